/*
 * Receives GetPacketFromCentral outcomes: final chunk arrived, validated message, or rejected
 * data.
 */
package org.brirevan.sportpk.bluetooth.server;

public interface IServerStrategyCallback {
    void onWriteRequestFinish();
    void ServerReceiveMsg(String receiveStr);
    void receivedInvalidData();
}
