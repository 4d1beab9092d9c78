/*
 * Groups optional, replaceable pieces of BLE client behaviour, with one public field per GATT
 * operation and per BluetoothGattCallback event. Each field's type is a single-method interface
 * that extends ISubstrategy, so every piece carries an int ID. Fields start null and are assigned
 * one by one, so a strategy may fill any subset of them, and code reading a field has to allow for
 * null.
 */
package com.brirevan.hardware.bluetooth.ble.strategy;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

public class BleClientStrategy implements IStrategy {

    public ReadCharacteristic readCharacteristic;

    public interface ReadCharacteristic extends ISubstrategy {

        void apply(BluetoothGatt gatt);

    }

    public WriteCharacteristic writeCharacteristic;

    public interface WriteCharacteristic extends ISubstrategy {

        /**
         * The value to write is passed separately from the gatt rather than taken from a
         * characteristic object.
         */
        void apply(BluetoothGatt gatt, byte[] value);

    }

    public ReadRemoteRssi readRemoteRssi;

    public interface ReadRemoteRssi extends ISubstrategy {

        /**
         * Takes no arguments, so an implementation has to supply any GATT handle it needs itself.
         */
        void apply();

    }

    public Connect connect;

    public interface Connect extends ISubstrategy {

        /**
         * Unlike the other pieces, this one returns a value: a BluetoothGatt built from the given
         * context, device and callback.
         */
        BluetoothGatt apply(Context context, BluetoothDevice device, BluetoothGattCallback gattCallback);

    }

    public OnConnectionStateChange onConnectionStateChange;

    public interface OnConnectionStateChange extends ISubstrategy {

        /**
         * The parameters match BluetoothGattCallback.onConnectionStateChange; each event piece
         * below likewise mirrors its callback method.
         */
        void apply(BluetoothGatt gatt, int status, int newState);

    }

    public OnServicesDiscovered onServicesDiscovered;

    public interface OnServicesDiscovered extends ISubstrategy {

        void apply(BluetoothGatt gatt, int status);

    }

    public OnCharacteristicRead onCharacteristicRead;

    public interface OnCharacteristicRead extends ISubstrategy {

        void apply(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    }

    public OnCharacteristicWrite onCharacteristicWrite;

    public interface OnCharacteristicWrite extends ISubstrategy {

        void apply(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    }

    public OnCharacteristicChanged onCharacteristicChanged;

    public interface OnCharacteristicChanged extends ISubstrategy {

        void apply(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    }

    public OnDescriptorRead onDescriptorRead;

    public interface OnDescriptorRead extends ISubstrategy {

        void apply(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    }

    public OnDescriptorWrite onDescriptorWrite;

    public interface OnDescriptorWrite extends ISubstrategy {

        void apply(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    }

    public OnReliableWriteCompleted onReliableWriteCompleted;

    public interface OnReliableWriteCompleted extends ISubstrategy {

        void apply(BluetoothGatt gatt, int status);

    }

    public OnReadRemoteRssi onReadRemoteRssi;

    public interface OnReadRemoteRssi extends ISubstrategy {

        void apply(BluetoothGatt gatt, int rssi, int status);

    }

    public OnMtuChanged onMtuChanged;

    public interface OnMtuChanged extends ISubstrategy {

        void apply(BluetoothGatt gatt, int mtu, int status);

    }

}
