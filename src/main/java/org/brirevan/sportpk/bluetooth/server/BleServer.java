/*
 * Runs the GATT server side of the exchange as a single enum instance. startGattServer opens the
 * server and registers the write service, then the read/notify service once the first is
 * confirmed, and reports readiness through IServerCallback. Connections, write requests and sent
 * notifications are passed to Role.sRole, with write requests also carrying the
 * GetPacketFromCentral handler that reports back through the strategy callback. Sending back
 * starts with firstNotify, then repeated nextNotify calls push the prepared I3 frames from
 * PrepareData one per call through the notify characteristic. IsStop, mIsToInterrupt and connected
 * gate the callbacks and the sending.
 */
package org.brirevan.sportpk.bluetooth.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.SystemClock;

import com.brirevan.hardware.bluetooth.ble.util.BleDataUtils;
import com.brirevan.hardware.bluetooth.ble.util.BleUtils;
import com.brirevan.log.LogUtil;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.brirevan.sportpk.bluetooth.Role;
import org.brirevan.sportpk.bluetooth.data.PrepareData;

public enum BleServer {

    INSTANCE;
    private static final String LOG_TAG = ":";
    private static final String LOG_CONNECTION = "Connection";
    /**
     * Set by stopGattServer and when a message is delivered; cleared only once both services are
     * registered. While true, connection, write and notification callbacks return early and
     * nextNotify sends nothing.
     */
    public boolean IsStop = false;
    /**
     * A disconnect is handled only while this is true; it is cleared there, so one connection's
     * teardown runs once.
     */
    public AtomicBoolean connected = new AtomicBoolean(false);
    public BluetoothDevice addFriendDevice;
    /**
     * Interrupted and dropped on every write request and on a handled disconnect with a callback
     * registered.
     */
    public Thread waitingThread;
    /**
     * These static flags are reset together by prepare; in this class only BigData_HaveConnected
     * changes afterwards, on each connect and disconnect.
     */
    public static boolean BigData_HaveSent = false;
    public static boolean BigData_HaveWriteRequest = false;
    public static boolean BigData_HaveConnected = false;
    public String remoteAddress;
    public IBleServerCallback bleServerCallback;
    private BluetoothGattServer gattServer;
    private ExecutorService mExecutor;
    /**
     * Index of the next I3 frame for nextNotify; firstNotify resets it to 0.
     */
    private int mPacketToBeWritten = 0;
    private PrepareData mPrepareData;
    /**
     * Set when addFriendDevice disconnects, which stops nextNotify from sending; cleared on start
     * and when both services are added.
     */
    private boolean mIsToInterrupt;
    /**
     * Counts onServiceAdded calls for the current start: the first adds the read service, the
     * second completes setup and resets it to 0.
     */
    private int onServiceAddedNum = 0;
    /**
     * Lets firstNotify run once per start; startGattServer resets it, and its current value is
     * handed to Role on each write request.
     */
    private boolean mFirstNotified = false;
    /**
     * i3通信服务，i3只写
     */
    private final BluetoothGattService gattServiceWrite = new BluetoothGattService(UUID.fromString("00001802-0000-1000-8000-00805F9B34FB"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    /**
     * Writes from the central arrive on this characteristic without a response; the UUIDs here are
     * 16-bit values in the Bluetooth base UUID range.
     */
    private final BluetoothGattCharacteristic writeCharacteristic =
            new BluetoothGattCharacteristic(UUID.fromString("00002A06-0000-1000-8000-00805F9B34FB"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
    /**
     * i3通信服务，i3只读
     */
    private final BluetoothGattService gattServiceRead = new BluetoothGattService(UUID.fromString("0000180F-0000-1000-8000-00805F9b34FB"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    /**
     * Outgoing frames reach the central as notifications of this characteristic, which starts with
     * a single zero byte as its value.
     */
    private final BluetoothGattCharacteristic notifyCharacteristic =
            new BluetoothGattCharacteristic(UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ);

    private final GetPacketFromCentral mGetPacketFromCentral;
    private IServerCallback mIServerCallback;
    private final BluetoothGattServerCallback serverCallback;

    /**
     * Builds both services once for the enum's lifetime, so every start registers the same service
     * objects again.
     */
    BleServer() {
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        gattServiceWrite.addCharacteristic(writeCharacteristic);

        notifyCharacteristic.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        gattServiceRead.addCharacteristic(notifyCharacteristic);
        // The handler reports through the strategy callback below, which can set IsStop, start
        // notifying or drop the connection.
        mGetPacketFromCentral = new GetPacketFromCentral(getIServerStrategyCallback());
        serverCallback = getBluetoothGattServerCallback();
    }

    public void setBleServerCallback(IBleServerCallback bleServerCallback) {
        this.bleServerCallback = bleServerCallback;
    }

    private BluetoothGattServerCallback getBluetoothGattServerCallback() {
        return new BluetoothGattServerCallback() {
            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                LogUtil.i(LOG_CONNECTION, BleDataUtils.logText("status", status, "newState", newState, "address", device.getAddress()));
                // Stopped servers ignore connection changes, which covers the disconnect caused by
                // stopGattServer's own cancelConnection.
                if (IsStop) {
                    LogUtil.i(LOG_CONNECTION, "isStop");
                    return;
                }

                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    BigData_HaveConnected = true;
                    LogUtil.i(LOG_CONNECTION, "connected");
                    Role.sRole.onServerConnected(device, gattServer, BleServer.this);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    BigData_HaveConnected = false;
                    LogUtil.i(LOG_CONNECTION, "disconnected");
                    // A second disconnect event for the same connection finds connected false and
                    // does nothing.
                    if (!connected.get()) {
                        return;
                    }
                    connected.compareAndSet(true, false);
                    // Only addFriendDevice's disconnect interrupts the outgoing transfer; any
                    // other device leaves nextNotify running.
                    if (addFriendDevice != null && addFriendDevice.getAddress().equals(device.getAddress())) {
                        LogUtil.d("Transmission", "stop current transmission");
                        mIsToInterrupt = true;
                    }
                    // The waiting thread is interrupted only when a callback is registered, and
                    // the callback gets null rather than the device.
                    if (bleServerCallback != null) {
                        interruptWaitingThread();
                        bleServerCallback.serverOnDisconnected(null);
                    }
                }
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service) {
                LogUtil.i(LOG_TAG, "onServiceAddedNum=" + onServiceAddedNum + ", onServiceAdded=" + service.getUuid());
                onServiceAddedNum++;

                // Android's GATT server takes one addService at a time, so the read service is
                // added only from this callback, after a 200 ms pause on the callback thread.
                if (onServiceAddedNum == 1) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The server may have been stopped during the sleep.
                    BluetoothGattServer server = gattServer;
                    if (server != null) {
                        server.addService(gattServiceRead);
                    }
                }

                // Both services are in place, so the server is re-armed and the listener is told.
                if (onServiceAddedNum == 2) {
                    IsStop = false;
                    mIsToInterrupt = false;
                    onServiceAddedNum = 0;
                    if (mIServerCallback != null) {
                        mIServerCallback.onServiceAddedSucceed();
                    }
                }
            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                // The interrupt comes before the IsStop test, so even a write arriving after a
                // stop ends the wait.
                interruptWaitingThread();
                if (IsStop) {
                    LogUtil.i(LOG_TAG, "isStop");
                    return;
                }
                if (bleServerCallback != null) {
                    bleServerCallback.serverOnWriteRequest();
                }
                // Role.sRole gets the raw value with request id and offset, a snapshot of
                // mFirstNotified and the packet handler.
                Role.sRole.onServerWriteRequest(value, device, requestId, offset, mFirstNotified, bleServerCallback, mGetPacketFromCentral, gattServer, BleServer.this);
            }

            @Override
            public void onNotificationSent(BluetoothDevice device, int status) {
                LogUtil.i(LOG_TAG, "onNotificationSent, status=" + status);
                if (IsStop) {
                    LogUtil.i(LOG_TAG, "isStop");
                    return;
                }
                // What follows a sent notification is left to Role.sRole, given the status and the
                // executor.
                Role.sRole.onServerNotifySent(status, mExecutor, BleServer.this);
            }
        };
    }

    private IServerStrategyCallback getIServerStrategyCallback() {
        return new IServerStrategyCallback() {
            @Override
            public void ServerReceiveMsg(String payLoad) {
                // IsStop is set before delivery, so after a whole message arrives later callbacks
                // are ignored until the next start; with no callback registered the message is
                // dropped and the server stays live.
                if (bleServerCallback != null) {
                    IsStop = true;
                    bleServerCallback.serverOnMessageReceived(payLoad);
                }
            }

            @Override
            public void onWriteRequestFinish() {
                // A finished incoming message starts the outgoing transfer, at most once per
                // start.
                firstNotify();
            }


            @Override
            public void receivedInvalidData() {
                // Invalid data drops the link to addFriendDevice; with no such device nothing
                // happens.
                if (gattServer != null) {
                    if (addFriendDevice != null) {
                        gattServer.cancelConnection(addFriendDevice);
                    }
                }
            }
        };
    }

    /**
     * Resets per-session state before opening, since the enum instance outlives each session;
     * returns true once the server opens even if adding the first service fails.
     */
    public boolean startGattServer(Context context) {
        LogUtil.i("Server", "start");
        addFriendDevice = null;
        remoteAddress = null;
        mIsToInterrupt = false;
        // A start stopped between its two services left the counter at 1.
        onServiceAddedNum = 0;

        mFirstNotified = false;

        BluetoothManager manager = BleUtils.getManager(context);
        // serverCallback is the one built in the constructor, so every server opened reports to
        // the same handlers.
        gattServer = manager.openGattServer(context, serverCallback);
        if (gattServer != null) {
            boolean isAdded = gattServer.addService(gattServiceWrite);
            LogUtil.d(LOG_TAG, "startGattServer: isAdded=" + isAdded);
            return true;
        } else {
            LogUtil.w(LOG_TAG, "GattServer open failed");
            return false;
        }
    }

    public void stopGattServer() {
        LogUtil.i("Finish", "stop");
        IsStop = true;
        // The connection is cancelled only while connected with a known device; if clearServices
        // or close throws, the error is logged and gattServer stays set.
        if (gattServer != null) {
            if (connected.get() && addFriendDevice != null) {
                LogUtil.i("Finish", "断开server");
                gattServer.cancelConnection(addFriendDevice);
                addFriendDevice = null;
            }

            try {
                gattServer.clearServices();
                gattServer.close();
                gattServer = null;
            } catch (Exception e) {
                LogUtil.e("BleServer ", e);
            }
        }
        // The payload buffer is cleared even when no server was open.
        mGetPacketFromCentral.CleanPayloadBuf();
    }


    /**
     * Sends one frame per call: while frames remain it loads frame mPacketToBeWritten into the
     * characteristic and notifies the central; when the index equals the frame count it calls
     * success, and past that it does nothing. For a 30-byte message (3 frames), three calls send
     * frames 0 to 2 and the fourth reports success. firstNotify must run first, since it sets
     * mPrepareData.
     */
    public void nextNotify() {
        LogUtil.d(LOG_TAG, "x");
        if (mPacketToBeWritten < mPrepareData.getPrepareDataForI3Len()) {
            LogUtil.i("Transmission", "nextNotify continue");
            byte[] pendingData = mPrepareData.getToBeSentDataForI3(mPacketToBeWritten);
            LogUtil.i("Transmission", BleDataUtils.bytesToHexStringWithSpace(pendingData));
            notifyCharacteristic.setValue(pendingData);
            // The index advances before the abort checks, so a frame skipped because of a stop,
            // interrupt or missing device still counts as consumed.
            mPacketToBeWritten++;

            LogUtil.i(LOG_TAG, "IsStop=" + IsStop + " IsToInterrupt=" + mIsToInterrupt);
            if (gattServer == null || IsStop || mIsToInterrupt) {
                return;
            }

            if (!connected.get()) {
                return;
            }
            if (addFriendDevice == null) {
                LogUtil.d("BleService", "addFriendDevice is null");
                return;
            }
            // A false confirm flag sends a notification rather than an indication; the result is
            // only logged, so a failed send is not retried here.
            boolean notifyFlag = gattServer.notifyCharacteristicChanged(
                    addFriendDevice, notifyCharacteristic, false);
            LogUtil.i("Transmission", "notifyFlag: " + notifyFlag);
        } else if (mPacketToBeWritten == mPrepareData.getPrepareDataForI3Len()) {
            LogUtil.i("Transmission", "nextNotify end");
            mGetPacketFromCentral.success();
        }
    }

    /**
     * Must run before firstNotify, whose delayed send uses the executor stored here.
     */
    public void prepare(ExecutorService executor) {
        LogUtil.d(LOG_TAG, "server prepare");

        BigData_HaveSent = false;
        BigData_HaveWriteRequest = false;
        BigData_HaveConnected = false;

        mExecutor = executor;
    }

    public void setIServerCallback(IServerCallback mIServerCallback) {
        this.mIServerCallback = mIServerCallback;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    // 第一次通知
    public void firstNotify() {
        // Repeated calls in one session schedule only one start; the first frame goes out 200 ms
        // later on mExecutor, not on the calling thread.
        LogUtil.d("Transmission", "mFirstNotified=" + mFirstNotified);
        if (mFirstNotified) {
            return;
        }
        mFirstNotified = true;
        mPacketToBeWritten = 0;
        // Frames come from the shared PrepareData instance, which must already hold the prepared
        // I3 frames.
        mPrepareData = PrepareData.getInstance();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(200);
                nextNotify();
            }
        });
    }


    /**
     * Interrupts and forgets the waiting thread; a thread already marked interrupted keeps its
     * reference.
     */
    public void interruptWaitingThread() {
        if (waitingThread != null && !waitingThread.isInterrupted()) {
            waitingThread.interrupt();
            waitingThread = null;
        }
    }

    /**
     * Called once both services have been registered after a start.
     */
    public interface IServerCallback {
        void onServiceAddedSucceed();
    }
}
