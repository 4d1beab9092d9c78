/*
 * Declares the client-side steps of a GATT exchange. They cover starting and continuing a
 * multi-packet write, writing or reading a single packet, reacting to write and change events,
 * clearing state, and taking the executor to run work on.
 */
package org.brirevan.sportpk.bluetooth.client;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.concurrent.ExecutorService;

public interface ClientStrategy {

    void firstWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    boolean nextWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    boolean write(byte[] packet, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    boolean ReadPacketFromPeripherial(byte[] packet, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void clear();

    void setExecutor(ExecutorService executor);

    /**
     * Receives outcomes from a strategy: an assembled payload as a string, a failed write, or a
     * wait that ran out of time.
     */
    interface IClientStrategyCallback {

        void ReceivePayLoad(String payLoad);

        void writeFail();

        void waitingTimeout();
    }
}
