package org.brirevan.sportpk.bluetooth.server;

/**
 * Connection and message events reported by the BLE server side.
 */
public interface IBleServerCallback {
    void noRoleChanged();

    void serverOnConnected(Object mBtDevice);

    void serverOnDisconnected(Object mlocalDevice);

    void serverOnMessageReceived(String msg);

    void serverOnWriteRequest();
}
