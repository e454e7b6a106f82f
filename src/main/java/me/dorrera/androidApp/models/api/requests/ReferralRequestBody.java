/*
 * Carries one referral code string, fixed at construction, with a getter and a toString that wraps
 * the code in quotes.
 */
package me.dorrera.androidApp.models.api.requests;

public final class ReferralRequestBody {
    private final String referral_code;

    public ReferralRequestBody(String referral_code) {
        this.referral_code = referral_code;
    }

    public final String getReferral_code() {
        return this.referral_code;
    }

    public String toString() {
        return "ReferralRequestBody(referral_code='" + this.referral_code + "')";
    }
}
