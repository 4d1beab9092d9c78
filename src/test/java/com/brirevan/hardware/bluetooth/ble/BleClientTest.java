/*
 * Runs one scenario under Robolectric against BleClient and against BleDebugClient, which is
 * accepted wherever a BleClient is. The scenario covers the advertise code derived from the number
 * string, then connecting, discovering and writing through a strategy, and finally a strategy
 * swap. RecordingStrategy fills each operation and event slot of BleClientStrategy with an object
 * that acts on the gatt or records the event under the strategy's name. The final asserts compare
 * both strategies' lists, which shows which one received each call and event.
 */
package com.brirevan.hardware.bluetooth.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.brirevan.hardware.bluetooth.ble.client.BleClient;
import com.brirevan.hardware.bluetooth.ble.client.BleDebugClient;
import com.brirevan.hardware.bluetooth.ble.protocol.BleConstants;
import com.brirevan.hardware.bluetooth.ble.strategy.BleClientStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BLE client: advertise code from the number, and GATT calls and events through its strategy. */
@RunWith(RobolectricTestRunner.class)
public class BleClientTest {

    /** A caller's strategy: connects, writes the wear write characteristic, records events. */
    static class RecordingStrategy extends BleClientStrategy {
        /**
         * Events in arrival order, each prefixed with the strategy name, so the records of two
         * strategies can be told apart.
         */
        final List<String> events = new ArrayList<>();

        RecordingStrategy(String name) {
            connect = new Connect() {
                public BluetoothGatt apply(Context context, BluetoothDevice device, BluetoothGattCallback cb) {
                    // autoConnect false asks for a direct connection to the device the client was
                    // given.
                    return device.connectGatt(context, false, cb);
                }
                public int getId() { return 1; }
            };
            writeCharacteristic = new WriteCharacteristic() {
                public void apply(BluetoothGatt gatt, byte[] value) {
                    // getService gives null until discovery has found the wear data service, so
                    // this write needs discoverServices to have run first.
                    BluetoothGattCharacteristic c = gatt.getService(BleConstants.WEAR_DATA_SERVICE)
                            .getCharacteristic(BleConstants.WEAR_WRITE_CHARACTERISTIC);
                    c.setValue(value);
                    gatt.writeCharacteristic(c);
                }
                public int getId() { return 2; }
            };
            onConnectionStateChange = new OnConnectionStateChange() {
                public void apply(BluetoothGatt gatt, int status, int newState) {
                    events.add(name + " state " + newState);
                }
                public int getId() { return 3; }
            };
            onServicesDiscovered = new OnServicesDiscovered() {
                public void apply(BluetoothGatt gatt, int status) {
                    events.add(name + " discovered " + gatt.getServices().size());
                }
                public int getId() { return 4; }
            };
            onCharacteristicWrite = new OnCharacteristicWrite() {
                public void apply(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                    events.add(name + " wrote " + Arrays.toString(c.getValue()));
                }
                public int getId() { return 5; }
            };
        }
    }

    private void connectDiscoverAndWrite(BleClient client) {
        // Both client types must derive these same six bytes from the same number string.
        assertArrayEquals(new byte[]{0x13, (byte) 0x80, 0x01, 0x38, 0x00, 0x0F}, client.getAdvertiseCode());

        RecordingStrategy first = new RecordingStrategy("first");
        // The strategy is set before connect, since connect goes through the strategy's connect
        // slot.
        client.setCurrentBleStrategy(first);
        BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        client.setBluetoothDevice(peer);
        client.connect(RuntimeEnvironment.getApplication());
        BluetoothGatt gatt = client.getBluetoothGatt();
        assertSame(peer, gatt.getDevice());

        // The peer watch: the link comes up and it offers the wear data service.
        gatt.connect();
        BluetoothGattService service = new BluetoothGattService(BleConstants.WEAR_DATA_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConstants.WEAR_WRITE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The shadow discovers only services added beforehand, so the discovery event then counts
        // exactly one service.
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();

        // The bytes go through the first strategy's write; the shadow records them and fires
        // onCharacteristicWrite with the same value.
        client.writeCharacteristic(new byte[]{0, 7, 9});
        assertArrayEquals(new byte[]{0, 7, 9}, shadowOf(gatt).getLatestWrittenBytes());

        // A strategy swapped in takes the next calls and events.
        RecordingStrategy second = new RecordingStrategy("second");
        // From here the client sends calls and events to the second strategy; the first gets
        // nothing more.
        client.setCurrentBleStrategy(second);
        client.writeCharacteristic(new byte[]{1});

        // The first strategy saw one state change, one discovery and its own write only; the event
        // of the second write went to the second strategy alone.
        assertEquals(Arrays.asList("first state " + BluetoothProfile.STATE_CONNECTED, "first discovered 1",
                "first wrote [0, 7, 9]"), first.events);
        assertEquals(Arrays.asList("second wrote [1]"), second.events);
    }

    @Test
    public void clientPassesCallsAndGattEventsToItsStrategy() {
        connectDiscoverAndWrite(new BleClient("138-0013-8000"));
    }

    @Test
    public void debugClientLogsAndPassesThemToo() {
        // The debug client must give the same code and pass on the same calls and events as the
        // plain client.
        connectDiscoverAndWrite(new BleDebugClient("138-0013-8000"));
    }
}
