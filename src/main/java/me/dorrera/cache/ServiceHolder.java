/*
 * Holds one process-wide WifiController in a static field, which is null until some code assigns
 * it.
 */
package me.dorrera.cache;

import me.dorrera.service.api.WifiController;

public final class ServiceHolder {
    public static WifiController controller;
}
