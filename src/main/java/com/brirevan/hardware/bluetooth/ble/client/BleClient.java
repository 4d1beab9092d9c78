/*
 * Drives a BLE GATT client by handing every operation and every GATT callback event to a swappable
 * BleClientStrategy. The constructor derives the advertise code from the number, then builds the
 * strategy holders, the first strategy and the GATT callback through protected factory methods
 * that subclasses override. A caller sets the device and then calls connect; the BluetoothGatt
 * that connect returns is stored and later used by writeCharacteristic. The callback reads
 * mCurrentBleStrategy on every event, so setCurrentBleStrategy changes how later events are
 * handled.
 */
package com.brirevan.hardware.bluetooth.ble.client;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.brirevan.hardware.bluetooth.ble.strategy.BleClientStrategy;
import com.brirevan.hardware.bluetooth.ble.strategy.IBleStrategyHolder;
import com.brirevan.hardware.bluetooth.ble.util.BleDataUtils;
import com.brirevan.hardware.bluetooth.util.Check;

import java.util.HashSet;
import java.util.Set;

/**
 * BleClient（父类）
 *
 */
public class BleClient {

    /*
        advertise code
     */
    protected final byte[] mAdvertiseCode;

    /*
        bluetooth
     */
    protected BluetoothDevice mBluetoothDevice;
    /**
     * Null until connect has run, and writeCharacteristic passes it to the strategy as it is.
     */
    protected BluetoothGatt mBluetoothGatt;

    /*
        strategies
     */
    protected Set<IBleStrategyHolder> mStrategyHolders;
    /**
     * Read afresh by every callback method and every operation, so replacing it redirects all
     * later events without rebuilding the callback.
     */
    protected BleClientStrategy mCurrentBleStrategy;

    /*
        listeners
     */
    protected BluetoothGattCallback mGattCallback;

    /*
        status
     */
    protected BleClientStatus mBleClientStatus;

    /*
   ====================================================================================================================
        constructor
   ====================================================================================================================
    */
    public BleClient(String number) {
        // The factory calls below run from this constructor, so a subclass override executes
        // before the subclass's own instance fields are initialized. It can rely only on static
        // state or the base fields assigned before it.
        mAdvertiseCode = BleDataUtils.bindNumberToAdvertiseCode(number);
        mStrategyHolders = generateStrategyHolders();
        mCurrentBleStrategy = generateClientStrategy();
        mGattCallback = generateGattCallback();
    }

    /*
   ====================================================================================================================
        generate strategies
   ====================================================================================================================
    */
    protected HashSet<IBleStrategyHolder> generateStrategyHolders() {
        // The base client holds no strategy holders; subclasses supply them, and the HashSet drops
        // holders that are equal by equals.
        return new HashSet<>();
    }

    protected BleClientStrategy generateClientStrategy() {
        return new BleClientStrategy();
    }

    /*
   ====================================================================================================================
        gatt callback
   ====================================================================================================================
    */
    protected BluetoothGattCallback generateGattCallback() {
        // Each override forwards its arguments unchanged to the matching function on whichever
        // strategy is current when the event arrives.
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                mCurrentBleStrategy.onConnectionStateChange.apply(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                mCurrentBleStrategy.onServicesDiscovered.apply(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                mCurrentBleStrategy.onCharacteristicRead.apply(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                mCurrentBleStrategy.onCharacteristicWrite.apply(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                mCurrentBleStrategy.onCharacteristicChanged.apply(gatt, characteristic);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                mCurrentBleStrategy.onDescriptorRead.apply(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                mCurrentBleStrategy.onDescriptorWrite.apply(gatt, descriptor, status);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                mCurrentBleStrategy.onReliableWriteCompleted.apply(gatt, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                mCurrentBleStrategy.onReadRemoteRssi.apply(gatt, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                mCurrentBleStrategy.onMtuChanged.apply(gatt, mtu, status);
            }
        };
    }

    /*
   ====================================================================================================================
        common methods
   ====================================================================================================================
    */
    public byte[] getAdvertiseCode() {
        return mAdvertiseCode;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = Check.preNonNull(bluetoothDevice);
    }

    public void connect(Context context) {
        // Uses the device from setBluetoothDevice, so if that was never called the strategy
        // receives a null device. The returned gatt replaces any earlier value of mBluetoothGatt.
        mBluetoothGatt = mCurrentBleStrategy.connect.apply(context, mBluetoothDevice, mGattCallback);
    }

    public void writeCharacteristic(byte[] data) {
        // Before connect, mBluetoothGatt is null, and that null is what the strategy receives.
        mCurrentBleStrategy.writeCharacteristic.apply(mBluetoothGatt, data);
    }

    public void readRemoteRssi() {
        // No client state is passed to the strategy here, unlike connect and writeCharacteristic.
        mCurrentBleStrategy.readRemoteRssi.apply();
    }

    /*
   ====================================================================================================================
        getter setter
   ====================================================================================================================
    */
    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public BleClientStrategy getCurrentBleStrategy() {
        return mCurrentBleStrategy;
    }

    public void setCurrentBleStrategy(BleClientStrategy bleStrategy) {
        // Takes effect from the next callback event or operation, because neither the callback nor
        // the operations keep their own copy of the strategy.
        mCurrentBleStrategy = Check.preNonNull(bleStrategy);
    }

    public Set<IBleStrategyHolder> getStrategyHolders() {
        // Returns the live set rather than a copy, so changes the caller makes affect
        // getStrategyHolderById.
        return mStrategyHolders;
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    /*
   ====================================================================================================================
        helper methods
   ====================================================================================================================
    */
    public IBleStrategyHolder getStrategyHolderById(int id) {
        // Linear search. HashSet iteration order is unspecified, so if two holders share an id
        // either one may be returned; null means none matched.
        for (IBleStrategyHolder strategyHolder : mStrategyHolders) {
            if (strategyHolder.getId() == id) {
                return strategyHolder;
            }
        }
        return null;
    }

    /*
   ====================================================================================================================
        inner classes
   ====================================================================================================================
    */
    public static class BleClientStatus {
        /**
         * Plain mutable flags that callers set and read directly, with no synchronization.
         */
        public boolean isConnecting;
        public boolean isConnected;
        public boolean isDiscoveringServices;
        public boolean isDiscoveredServices;
        public boolean isPreparedStrategy;
    }

}
