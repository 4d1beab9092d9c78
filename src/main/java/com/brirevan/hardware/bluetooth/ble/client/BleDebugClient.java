/*
 * Adds debug logging to BleClient: its GATT callback writes each event and its arguments to
 * LogUtil.d under the class's simple name. It then forwards the same arguments to the current
 * strategy exactly as the base callback does. Because BleClient's constructor calls
 * generateGattCallback, this logging callback is the one stored in mGattCallback for every
 * instance.
 */
package com.brirevan.hardware.bluetooth.ble.client;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.brirevan.hardware.bluetooth.ble.util.BleDataUtils;
import com.brirevan.log.LogUtil;

/**
 * BleDebugClient（子类，打印GATT回调日志）
 *
 */
public class BleDebugClient extends BleClient {

    /*
        string
     */
    private static final String TAG = BleDebugClient.class.getSimpleName();

    /*
        constructor
     */
    public BleDebugClient(String number) {
        // The superclass constructor installs the callback defined below; TAG is static, so it is
        // already set when that happens.
        super(number);
    }

    /*
        override gatt callback
     */
    @Override
    protected BluetoothGattCallback generateGattCallback() {
        // Every override logs before delegating, so an event still appears in the log even if the
        // strategy function then throws.
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                LogUtil.d(TAG, "onConnectionStateChange: " + BleDataUtils.logText("gatt", gatt, "status", status, "newState", newState));
                mCurrentBleStrategy.onConnectionStateChange.apply(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                LogUtil.d(TAG, "onServicesDiscovered: " + BleDataUtils.logText("gatt", gatt, "status", status));
                mCurrentBleStrategy.onServicesDiscovered.apply(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Reads the characteristic's UUID and current value at callback time, and formats
                // the bytes with BleDataUtils.bytesToStringWithSpace for the log line.
                LogUtil.d(TAG, "onCharacteristicRead: " + BleDataUtils.logText("gatt", gatt, "characteristic", characteristic.getUuid()
                        , "characteristicValue", BleDataUtils.bytesToStringWithSpace(characteristic.getValue()), "status", status));
                mCurrentBleStrategy.onCharacteristicRead.apply(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Same layout as the read log; the value is whatever the characteristic object
                // holds when this callback runs.
                LogUtil.d(TAG, "onCharacteristicWrite: " + BleDataUtils.logText("gatt", gatt, "characteristic", characteristic.getUuid()
                        , "characteristicValue", BleDataUtils.bytesToStringWithSpace(characteristic.getValue()), "status", status));
                mCurrentBleStrategy.onCharacteristicWrite.apply(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // No status is logged here because onCharacteristicChanged carries none.
                LogUtil.d(TAG, "onCharacteristicChanged: " + BleDataUtils.logText("gatt", gatt, "characteristic", characteristic.getUuid()
                        , "characteristicValue", BleDataUtils.bytesToStringWithSpace(characteristic.getValue())));
                mCurrentBleStrategy.onCharacteristicChanged.apply(gatt, characteristic);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // Only the descriptor's UUID is logged, not its value.
                LogUtil.d(TAG, "onDescriptorRead: " + BleDataUtils.logText("gatt", gatt, "descriptor", descriptor.getUuid(), "status", status));
                mCurrentBleStrategy.onDescriptorRead.apply(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                LogUtil.d(TAG, "onDescriptorWrite: " + BleDataUtils.logText("gatt", gatt, "descriptor", descriptor.getUuid(), "status", status));
                mCurrentBleStrategy.onDescriptorWrite.apply(gatt, descriptor, status);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                LogUtil.d(TAG, "onReliableWriteCompleted: " + BleDataUtils.logText("gatt", gatt, "status", status));
                mCurrentBleStrategy.onReliableWriteCompleted.apply(gatt, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                // rssi and status are logged as the raw ints the callback receives.
                LogUtil.d(TAG, "onReadRemoteRssi: " + BleDataUtils.logText("gatt", gatt, "rssi", rssi, "status", status));
                mCurrentBleStrategy.onReadRemoteRssi.apply(gatt, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                // The logged mtu is the value the callback reports; the strategy's onMtuChanged
                // decides what to do with it.
                LogUtil.d(TAG, "onMtuChanged: " + BleDataUtils.logText("gatt", gatt, "mtu", mtu, "status", status));
                // Like every other forwarder here, this returns nothing, so any result of the
                // strategy function is discarded.
                mCurrentBleStrategy.onMtuChanged.apply(gatt, mtu, status);
            }
        };
    }
}
