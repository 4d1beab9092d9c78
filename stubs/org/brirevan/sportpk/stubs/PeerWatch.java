package org.brirevan.sportpk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.brirevan.sportpk.bluetooth.data.PrepareData;
import org.brirevan.sportpk.bluetooth.server.GetPacketFromCentral;
import org.brirevan.sportpk.bluetooth.server.IServerStrategyCallback;
import org.brirevan.sportpk.bluetooth.util.Compare;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the peer watch in face-to-face PK: another watch running Sport PK (or a 2G watch)
 * within Bluetooth range, played over Robolectric's Bluetooth shadows. {@link #appear()} puts it
 * in range: the app's LE scan then finds its advertisement (manufacturer id 0x3349 "2017\0", or
 * 21592 "C2017" for a 2G watch). Against the app it plays the part the addresses give it: GATT
 * server (services 0x1802/0x2A06 written by the app, 0x180F/0x2A19 notified to it) when the app
 * is LEFT or FOR_2G, GATT client (connects to the app's server and writes 0x2A06, hears its
 * notifications) when the app is RIGHT. Its own "uuid##name" (2G: "uuid##number##name##0000##")
 * is framed with the project's PrepareData; what the app sends is taken apart and checked with
 * the project's GetPacketFromCentral and kept in {@link #heard()} when the check passes.
 * <p>
 * Register the two shadows below in the test's @Config: {@link AirGattServer} (fires
 * onServiceAdded like the Bluetooth stack, hands the app's notifications to the peer and answers
 * onNotificationSent) and {@link AirLeScanner} (a scan hears the peer in range).
 */
public class PeerWatch {

    static final UUID WRITE_SERVICE = UUID.fromString("00001802-0000-1000-8000-00805F9B34FB");
    static final UUID WRITE_CHAR = UUID.fromString("00002A06-0000-1000-8000-00805F9B34FB");
    static final UUID NOTIFY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    static final UUID NOTIFY_CHAR = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
    private static final String NUMBER_2G = "13800000002";

    /** The Bluetooth stack's callback thread. */
    private static final ExecutorService STACK = Executors.newSingleThreadExecutor();
    private static volatile PeerWatch inRange;

    private final String address;
    private final String name;
    private final boolean is2g;
    private boolean silent;
    private final String uuid = UUID.randomUUID().toString().replace("-", "");
    private final PrepareData frames = new PrepareData();
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private volatile int refused;
    private volatile GetPacketFromCentral inbox;
    /** Link where the peer is server: the app's GATT client and its callback. */
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback appCallback;
    private volatile BluetoothGattCharacteristic notifyChar;
    /** Link where the peer is client: the app's GATT server. */
    private volatile AirGattServer appServer;

    public PeerWatch(String address, String name, boolean is2g) {
        this.address = address;
        this.name = name;
        this.is2g = is2g;
        frames.cleanTempBuf();
        if (is2g) {
            frames.PrepareDataForY12I6(uuid + "##" + NUMBER_2G + "##" + name + "##0000##");
        } else {
            frames.PrepareDataForI3(uuid + "##" + name);
        }
    }

    /** Scans find it, but it never connects to the app's server: a watch that walks away. */
    public PeerWatch silent() {
        silent = true;
        return this;
    }

    /** Comes into range: scans find it, and a GATT connection to it reaches it. */
    public PeerWatch appear() {
        shadowOf(device()).setGattConnectionInterceptor(this::onConnectGatt);
        inRange = this;
        return this;
    }

    /** No peer watch in range any more. */
    public static void leave() {
        inRange = null;
    }

    /** What the app sent, for each message that passed the check. */
    public List<String> heard() {
        return heard;
    }

    /** Frames of the app that failed the sequence check. */
    public int refused() {
        return refused;
    }

    /** The pkId both watches register: the greater of the two uuids exchanged. */
    public String pkId() {
        String appUuid = heard.get(heard.size() - 1).split("##")[0];
        return appUuid.compareTo(uuid) > 0 ? appUuid : uuid;
    }

    private BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    private ScanResult advertisement() {
        int id = is2g ? 21592 : 0x3349;
        byte[] data = is2g ? new byte[]{'C', '2', '0', '1', '7'} : new byte[]{'2', '0', '1', '7', 0};
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer record = ByteBuffer.allocate(6 + data.length + nameBytes.length);
        record.put((byte) (3 + data.length)).put((byte) 0xFF).put((byte) id).put((byte) (id >> 8)).put(data);
        record.put((byte) (1 + nameBytes.length)).put((byte) 0x09).put(nameBytes);
        return new ScanResult(device(), ScanRecord.parseFromBytes(record.array()), -50, System.nanoTime());
    }

    private int frameCount() {
        return is2g ? frames.getPrepareDataForY12I6Len() : frames.getPrepareDataForI3Len();
    }

    private byte[] frame(int index) {
        return is2g ? frames.getToBeSentDataForY12I6(index) : frames.getToBeSentDataForI3(index);
    }

    private GetPacketFromCentral newInbox() {
        IServerStrategyCallback callback = new IServerStrategyCallback() {
            @Override
            public void onWriteRequestFinish() {
                lastFrameIn();
            }

            @Override
            public void ServerReceiveMsg(String message) {
                heard.add(message);
            }

            @Override
            public void receivedInvalidData() {
                refused++;
            }
        };
        try {
            Constructor<GetPacketFromCentral> constructor =
                    GetPacketFromCentral.class.getDeclaredConstructor(IServerStrategyCallback.class);
            constructor.setAccessible(true);
            return constructor.newInstance(callback);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app connects to the peer as GATT client: the peer offers its two services. */
    private void onConnectGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattService write = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService read = new BluetoothGattService(NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        read.addCharacteristic(notify);
        shadow.addDiscoverableService(write);
        shadow.addDiscoverableService(read);
        shadow.allowCharacteristicNotification(notify);
        final BluetoothGattCallback app = shadow.getGattCallback();
        appServer = null;
        inbox = newInbox();
        gatt = newGatt;
        appCallback = app;
        notifyChar = notify;
        // The air between the app's client and this server: each write reaches the peer first.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                hear(c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
            }
        });
    }

    /** The app's server has both services (it advertises): the lower address connects to it. */
    private void onServerReady(final BluetoothGattServer server, final AirGattServer shadow) {
        String appAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
        if (silent || is2g || Compare.compareAddress(address, appAddress) >= 0) {
            return;
        }
        radio.execute(() -> {
            pause(700);
            gatt = null;
            inbox = newInbox();
            appServer = shadow;
            shadow.notifyConnection(device());
            pause(400);
            BluetoothGattService service = server.getService(WRITE_SERVICE);
            if (service == null) {
                return;
            }
            BluetoothGattCharacteristic writeChar = service.getCharacteristic(WRITE_CHAR);
            for (int i = 0; i < frameCount(); i++) {
                shadow.notifyOnCharacteristicWriteRequest(device(), i, writeChar, false, false, 0, frame(i));
                pause(50);
            }
        });
    }

    /** A write of the app (peer is server) or a notification of the app (peer is client). */
    private void hear(byte[] value) {
        if (is2g && value.length > 0 && (value[0] & 0xFF) == 0xBB) {
            // The 2G opening frame: the 2G watch sends its frames first.
            radio.execute(() -> {
                pause(200);
                for (int i = 0; i < frameCount(); i++) {
                    notifyApp(frame(i));
                    pause(100);
                }
            });
            return;
        }
        inbox.ReadPacketFromCentral(value);
    }

    /** The app's last frame (0xFF) came in. */
    private void lastFrameIn() {
        final GetPacketFromCentral packets = inbox;
        if (appServer != null) {
            packets.success();
        } else if (is2g) {
            packets.success();
            radio.execute(() -> {
                pause(100);
                notifyApp(new byte[]{(byte) 0xAA, (byte) frameCount()});
            });
        } else {
            // Answer as BleServer does: own frames as notifications, then check the app's message.
            radio.execute(() -> {
                pause(200);
                for (int i = 0; i < frameCount(); i++) {
                    notifyApp(frame(i));
                    pause(50);
                }
                packets.success();
            });
        }
    }

    private void notifyApp(byte[] value) {
        notifyChar.setValue(value);
        appCallback.onCharacteristicChanged(gatt, notifyChar);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The Bluetooth stack under the app's GATT server: onServiceAdded after each service is
     * added, and a notification reaches the peer in range, then onNotificationSent.
     */
    @Implements(BluetoothGattServer.class)
    public static class AirGattServer extends ShadowBluetoothGattServer {

        @RealObject
        private BluetoothGattServer realServer;

        @Implementation
        @Override
        protected boolean addService(final BluetoothGattService service) {
            boolean added = super.addService(service);
            final BluetoothGattServerCallback callback = getGattServerCallback();
            STACK.execute(() -> {
                if (isClosed() || callback == null) {
                    return;
                }
                callback.onServiceAdded(BluetoothGatt.GATT_SUCCESS, service);
                PeerWatch peer = inRange;
                if (peer != null && !isClosed() && getService(WRITE_SERVICE) != null
                        && getService(NOTIFY_SERVICE) != null) {
                    peer.onServerReady(realServer, this);
                }
            });
            return added;
        }

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device,
                                                      BluetoothGattCharacteristic characteristic,
                                                      boolean confirm) {
            PeerWatch peer = inRange;
            if (peer != null && peer.appServer == this && peer.address.equals(device.getAddress())) {
                peer.hear(characteristic.getValue().clone());
            }
            // Here onNotificationSent is called at once on the caller's thread and always with
            // GATT_SUCCESS, and true is always returned. On Android the stack reports it later, on
            // its own thread.
            getGattServerCallback().onNotificationSent(device, BluetoothGatt.GATT_SUCCESS);
            return true;
        }
    }

    /** A scan hears the peer in range when one of the scan's filters matches its advertisement. */
    @Implements(BluetoothLeScanner.class)
    public static class AirLeScanner extends ShadowBluetoothLeScanner {

        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            super.startScan(filters, settings, callback);
            PeerWatch peer = inRange;
            if (peer == null) {
                return;
            }
            ScanResult result = peer.advertisement();
            // An empty filter list finds no peer here, whereas Android treats no filters as
            // matching every advertisement.
            for (ScanFilter filter : filters) {
                if (filter.matches(result)) {
                    // Here one result is reported once per startScan. An Android scan keeps
                    // reporting for as long as it runs.
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    return;
                }
            }
        }
    }
}
