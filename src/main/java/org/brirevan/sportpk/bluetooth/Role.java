package org.brirevan.sportpk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.os.SystemClock;

import com.brirevan.log.LogUtil;

import java.util.concurrent.ExecutorService;

import org.brirevan.sportpk.bluetooth.client.BleClient;
import org.brirevan.sportpk.bluetooth.client.Client2gStrategy;
import org.brirevan.sportpk.bluetooth.client.ClientAndroidStrategy;
import org.brirevan.sportpk.bluetooth.client.ClientStrategy;
import org.brirevan.sportpk.bluetooth.client.IBleClientCallback;
import org.brirevan.sportpk.bluetooth.server.BleServer;
import org.brirevan.sportpk.bluetooth.server.GetPacketFromCentral;
import org.brirevan.sportpk.bluetooth.server.IBleServerCallback;
import org.brirevan.sportpk.bluetooth.util.WaitingThread;

/**
 * The part this watch plays in the face-to-face exchange. BleManager decides it from the scan
 * result: against an Android watch the lower address becomes LEFT (GATT client, writes its frames
 * first, then reads the peer's notifications) and the higher one RIGHT (GATT server, reads the
 * writes, then answers with notifications); against a 2G watch this side is FOR_2G (GATT client
 * with the 2G strategy). UNKNOWN is the state before any decision: the GATT server is already
 * open, and a peer that connects has taken LEFT, so UNKNOWN answers like RIGHT.
 * <p>
 * BleServer and BleClient hand their GATT events to the current role, Role.sRole.
 */
public enum Role {
    UNKNOWN, LEFT, RIGHT, FOR_2G;

    private static final String TAG = "Role";
    /**
     * Time a connected client has to write its first frame before the server restarts.
     */
    private static final long SERVER_WAITING_FOR_WRITE = 5000;

    /**
     * Written by BleManager and read from GATT callback threads, hence volatile.
     */
    public static volatile Role sRole = UNKNOWN;

    /**
     * UNKNOWN counts as server because the GATT server is already open before any role is decided.
     */
    private boolean isServer() {
        return this == RIGHT || this == UNKNOWN;
    }

    /**
     * A server role takes the device as its peer, reports the connection and waits for the
     * first write; a client role is closing its server, so the inbound link is dropped.
     */
    public void onServerConnected(final BluetoothDevice device, BluetoothGattServer gattServer,
                                  final BleServer server) {
        if (!isServer()) {
            LogUtil.i(TAG, name() + " is client, drop server connection " + device.getAddress());
            gattServer.cancelConnection(device);
            return;
        }
        // The peer and the connected flag are set before the callback, so the callback sees the
        // connection state.
        server.addFriendDevice = device;
        server.connected.set(true);
        if (server.bleServerCallback != null) {
            server.bleServerCallback.serverOnConnected(device);
        }
        // BleServer interrupts this thread on the first write request and on disconnect.
        server.interruptWaitingThread();
        // The earlier thread was interrupted first, so a wait left from an older connection cannot
        // restart this one.
        server.waitingThread = new WaitingThread(SERVER_WAITING_FOR_WRITE,
                "Connected but no write request, restart", "get write request",
                new WaitingThread.Action() {
                    @Override
                    public void apply() {
                        // Only reached after 5000 ms with no write request. noRoleChanged asks for
                        // the exchange to restart.
                        if (server.bleServerCallback != null) {
                            server.bleServerCallback.noRoleChanged();
                        }
                    }
                });
        server.waitingThread.start();
    }

    /**
     * A server role acknowledges the write and adds the frame to the peer's message until its
     * own answer has started.
     */
    public void onServerWriteRequest(byte[] value, BluetoothDevice device, int requestId, int offset,
                                     boolean firstNotified, IBleServerCallback callback,
                                     GetPacketFromCentral packetFromCentral,
                                     BluetoothGattServer gattServer, BleServer server) {
        if (!isServer()) {
            LogUtil.w(TAG, name() + " ignores server write request");
            return;
        }
        // Set before any early return, so it also counts frames that are ignored below.
        BleServer.BigData_HaveWriteRequest = true;
        // Every write is acknowledged, even one that is dropped, so the client's write callbacks
        // keep coming.
        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        if (firstNotified) {
            LogUtil.d(TAG, "answer already started, frame ignored");
            return;
        }
        // The last frame (0xFF) makes GetPacketFromCentral start the answer through firstNotify.
        packetFromCentral.ReadPacketFromCentral(value);
    }

    /**
     * A server role sends the next frame of its answer after each sent notification; after the
     * last one BleServer.nextNotify checks the peer's message.
     */
    public void onServerNotifySent(int status, ExecutorService executor, final BleServer server) {
        if (!isServer()) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // The client's timeout then restarts the exchange.
            LogUtil.w(TAG, "notification failed, status=" + status);
            return;
        }
        // Set only after a successful notification, so a failure leaves the flag unchanged.
        BleServer.BigData_HaveSent = true;
        // A shut-down executor would throw RejectedExecutionException, so no further frame is
        // sent.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The pause runs on the executor thread, not on the GATT callback thread that
                // called this method.
                SystemClock.sleep(BleProfile.DELAY_BETWEEN_WRITE);
                server.nextNotify();
            }
        });
    }

    /**
     * A client role gives the client a fresh strategy of its kind (its frame index starts at 0)
     * and starts writing: LEFT the I3 frames, FOR_2G the 2G opening frame.
     */
    public void onFirstWrite(IBleClientCallback callback, BleClient client, ExecutorService executor,
                             BluetoothGatt gatt, BluetoothGattCharacteristic writeChannel) {
        // A new strategy is made on every call, so a restarted exchange never reuses an old frame
        // index.
        ClientStrategy.IClientStrategyCallback strategyCallback = newStrategyCallback(callback, gatt);
        ClientStrategy strategy;
        switch (this) {
            case LEFT:
                strategy = new ClientAndroidStrategy(strategyCallback);
                break;
            case FOR_2G:
                strategy = new Client2gStrategy(strategyCallback);
                break;
            // RIGHT and UNKNOWN only answer as server, so the client keeps its current strategy.
            default:
                LogUtil.w(TAG, name() + " does not write as client");
                return;
        }
        strategy.setExecutor(executor);
        // Assigned before firstWrite, so GATT callbacks caused by that write reach this strategy.
        client.clientStrategy = strategy;
        strategy.firstWrite(gatt, writeChannel);
    }

    public void onClientWrite(ClientStrategy strategy, BluetoothGatt gatt,
                              BluetoothGattCharacteristic characteristic, int status) {
        // A client callback that reaches a server role is only logged; the strategy is not
        // touched.
        if (isServer()) {
            LogUtil.w(TAG, name() + " ignores client write callback");
            return;
        }
        strategy.onCharacteristicWrite(gatt, characteristic, status);
    }

    public void onClientCharacteristicChanged(ClientStrategy strategy, BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        if (isServer()) {
            LogUtil.w(TAG, name() + " ignores notification");
            return;
        }
        strategy.onCharacteristicChanged(gatt, characteristic);
    }

    /**
     * The peer's payload goes to clientOnMessageReceived. A failed write or a timeout drops the
     * link while the session is live; the client's disconnect callback then restarts the exchange.
     */
    private static ClientStrategy.IClientStrategyCallback newStrategyCallback(
            final IBleClientCallback callback, final BluetoothGatt gatt) {
        // The callback keeps the gatt it was built with, so a later connection is never
        // disconnected through it.
        return new ClientStrategy.IClientStrategyCallback() {
            @Override
            public void ReceivePayLoad(String payLoad) {
                callback.clientOnMessageReceived(payLoad);
            }

            @Override
            public void writeFail() {
                disconnect("write failed");
            }

            @Override
            public void waitingTimeout() {
                disconnect("waiting timeout");
            }

            private void disconnect(String reason) {
                // No disconnect while stopping or interrupting, so the disconnect callback cannot
                // restart an exchange that is being closed.
                if (!BleClient.sIsStop && !BleClient.sIsToInterrupt) {
                    LogUtil.i(TAG, reason + ", disconnect");
                    gatt.disconnect();
                }
            }
        };
    }
}
