/*
 * Plain holder for an offer id, price text and duration, whose toString gives text such as
 * "id:a1;duration:30;price:1.99".
 */
package me.dorrera.androidApp.requests.data;

public final class TimedOffer {
    public String id;
    public String price;
    public int duration;

    @Override
    public final String toString() {
        return "id:" + id + ";duration:" + duration + ";price:" + price;
    }
}
