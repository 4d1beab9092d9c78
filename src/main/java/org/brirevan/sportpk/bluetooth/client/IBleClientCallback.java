/*
 * Receives client events: connection changes, incoming messages, a missing service, a completed
 * friend add and text to send.
 */
package org.brirevan.sportpk.bluetooth.client;

public interface IBleClientCallback {

    void clientOnConnected(Object device);

    void clientOnDisconnected(Object device);

    void clientOnMessageReceived(String message);

    void discoverNullService();

    void addFriendSuccessful();

    void SendMsgToPeripheral(String mSendData);
}
