/*
 * Callbacks MinaClient raises for connection changes and for each received text line.
 */
package com.evterel.common.push;

public interface PushListener {
    void onConnected();
    void onDisConnected();
    void onReceiveData(String data);
}
