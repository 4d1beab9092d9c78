/*
 * Callbacks a BLE server reports: role, connection, received message and write-request events.
 */
package org.brirevan.sportpk.bluetooth.server;

public interface IBleServerCallback {
    void noRoleChanged();

    void serverOnConnected(Object device);

    void serverOnDisconnected(Object device);

    void serverOnMessageReceived(String msg);

    void serverOnWriteRequest();
}
