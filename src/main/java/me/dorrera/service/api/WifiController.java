/*
 * Operations for connecting, disconnecting and switching Wi-Fi on or off.
 */
package me.dorrera.service.api;

public interface WifiController {
    void connect();
    void setEnabled(boolean enabled);
    void disconnect();
}
