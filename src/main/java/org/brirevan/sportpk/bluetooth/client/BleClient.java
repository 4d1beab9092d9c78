/*
 * Single-instance BLE GATT client that connects to one remote address, discovers services, finds a
 * notify characteristic and a write characteristic, then passes writes and notifications to
 * Role.sRole together with the current clientStrategy. The usual order is prepare,
 * setRemoteAddress, startConnect, the connection callback, service discovery on the GATT executor,
 * onServicesDiscovered, clientOnConnected, and then startWrite. A WaitingThread acts as a watchdog
 * at two stages. After startConnect it retries the connection, and after connecting it disconnects
 * if discovery does not report back. Static flags gate the callbacks and record which stages were
 * reached.
 */
package org.brirevan.sportpk.bluetooth.client;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemClock;

import com.brirevan.hardware.bluetooth.ble.operate.BleOperationExecutor;
import com.brirevan.hardware.bluetooth.ble.util.BleDataUtils;
import com.brirevan.hardware.bluetooth.ble.util.BleUtils;
import com.brirevan.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.brirevan.sportpk.bluetooth.BleProfile;
import org.brirevan.sportpk.bluetooth.Role;
import org.brirevan.sportpk.bluetooth.util.WaitingThread;

public enum BleClient {

    INSTANCE;

    /**
     * Set by stopConnect and cleared by startConnect. While true, the connection-state, write and
     * changed callbacks return early, so no disconnection is reported after a deliberate stop.
     */
    public static boolean sIsStop = false;

    /**
     * Set when the link drops and cleared by startConnect. In this class only
     * onCharacteristicWrite reads it, so writes stop after a disconnect while notifications are
     * still forwarded.
     */
    public static boolean sIsToInterrupt;

    /**
     * Stage markers reset by prepare and set as each callback arrives. HaveConnected goes back to
     * false on disconnect.
     */
    public static boolean BigData_HaveWritten = false;
    public static boolean BigData_HaveChanged = false;
    public static boolean BigData_HaveConnected = false;
    public static boolean BigData_HaveServiceDiscovered = false;

    public ClientStrategy clientStrategy;
    public String remoteAddress;
    public BluetoothGatt bluetoothGatt = null;
    private BluetoothGattCharacteristic writeChannel = null;
    /**
     * Guards against a repeated CONNECTED callback starting a second discovery and watchdog.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * One callback object is reused for every connectGatt call, so events from any GATT instance
     * reach these same handlers.
     */
    private final BluetoothGattCallback gattCallback = getBluetoothGattCallback();
    /**
     * Holds whichever watchdog is active: the connection timeout from startConnect or the
     * discovery timeout from the connected callback.
     */
    private Thread mWaitingThread;
    private IBleClientCallback mBleCallback;
    private ExecutorService mExecutor;
    /**
     * With a threshold of 3, the first attempt plus three retries are made, and the fourth timeout
     * reports disconnection.
     */
    private static final int ConnectTryThreshold = 3;
    private int ConnectTry;

    private BluetoothGattCallback getBluetoothGattCallback(){
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                LogUtil.i("Connection", BleDataUtils.logText("status", status, "newState", newState, "address=", gatt.getDevice().getAddress()));
                // Any state callback counts as an answer, so the retry count restarts for the next
                // connection attempt.
                ConnectTry = 0;
                if (sIsStop) {
                    LogUtil.i("Connection", "isStop");
                    return;
                }
                // Stops the connection watchdog so its timeout cannot start a retry on a link that
                // has already answered.
                interruptWaitingThread();

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BigData_HaveConnected = true;
                    if (connected.get()) {
                        LogUtil.d(":", "have connected");
                        return;
                    }
                    connected.compareAndSet(false, true);
                    // Only a link to remoteAddress goes on to discovery, and the comparison is a
                    // case-sensitive String.equals. A link to any other device is disconnected.
                    if(gatt.getDevice().getAddress().equals(remoteAddress)){
                        BleOperationExecutor.GATT.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Discovery runs on the GATT executor after DELAY_AFTER_CONNECTED,
                                // which keeps the binder callback thread from sleeping.
                                SystemClock.sleep(BleProfile.DELAY_AFTER_CONNECTED);
                                LogUtil.i("Connection", "discoverServices: " + gatt.discoverServices());
                            }
                        });

                        // If onServicesDiscovered does not arrive in time, the link is
                        // disconnected. The disconnected state callback then reports the loss.
                        mWaitingThread = new WaitingThread(BleProfile.ClientWaitingForServiceDiscovered, "寻找service失败", "not need to rediscover service",
                                new WaitingThread.Action() {
                                    @Override
                                    public void apply() {
                                        gatt.disconnect();
                                    }
                                });
                        mWaitingThread.start();
                    }else{
                        gatt.disconnect();
                    }
                } else {
                    // Disconnect path. It sets sIsToInterrupt so pending write callbacks are
                    // ignored, then notifies the listener with a null argument.
                    BigData_HaveConnected = false;
                    connected.compareAndSet(true, false);
                    LogUtil.d("Transmission", "stop current transmission");
                    BleClient.sIsToInterrupt = true;
                    if (mBleCallback != null) {
                        mBleCallback.clientOnDisconnected(null);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                LogUtil.i(":", "onServicesDiscovered");
                BigData_HaveServiceDiscovered = true;
                // Stops the discovery watchdog before the status check, so a failed discovery does
                // not also trigger a timeout disconnect.
                if(mWaitingThread!=null && !mWaitingThread.isInterrupted()){
                    mWaitingThread.interrupt();
                }

                if (status != BluetoothGatt.GATT_SUCCESS) {
                    LogUtil.e(":", "Discover Services failed");
                    return;
                }
                BluetoothGattService service = gatt.getService(UUID.fromString("0000180F-0000-1000-8000-00805F9b34FB"));
                if (service != null) {

                    BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB"));
                    if (notifyCharacteristic != null) {
                        LogUtil.i(":", "SetNotification");
                        // Notification is enabled on the callback's gatt, the link that was
                        // discovered, even if a reconnect has replaced the stored bluetoothGatt.
                        gatt.setCharacteristicNotification(notifyCharacteristic, true);
                    } else {
                        LogUtil.e(":", "The notify characteristic is null");
                        gatt.disconnect();
                    }

                    // Looked up on the callback's gatt, the same link as the notify setup.
                    BluetoothGattService writeService = gatt.getService(UUID.fromString("00001802-0000-1000-8000-00805F9B34FB"));
                    // Without the 0x1802 service there is no write characteristic either.
                    writeChannel = writeService == null ? null : writeService.getCharacteristic(UUID.fromString("00002A06-0000-1000-8000-00805F9B34FB"));
                    if (writeChannel == null) {
                        LogUtil.e(":", "The write characteristic is null");
                        gatt.disconnect();
                    }
                    LogUtil.e("mWriteCharacteristic", "BleClient onServicesDiscovered " + Thread.currentThread().getName() + " threadId:" + Thread.currentThread().getId());
                    // Signals that the link is ready. startWrite depends on writeChannel set just
                    // above.
                    if (mBleCallback != null) {
                        mBleCallback.clientOnConnected(null);
                    }
                } else {
                    LogUtil.e(":", "获得null service");
                    gatt.disconnect();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                LogUtil.d("Transmission", "client onCharacteristicWrite");
                BigData_HaveWritten = true;
                // Write callbacks are dropped after stopConnect or after the link drops.
                if (sIsStop || sIsToInterrupt) {
                    LogUtil.i(":", "isStop");
                    return;
                }
                Role.sRole.onClientWrite(clientStrategy, gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                BigData_HaveChanged = true;
                if (sIsStop) {
                    LogUtil.i(":", "isStop");
                    return;
                }
                Role.sRole.onClientCharacteristicChanged(clientStrategy, gatt, characteristic);
            }
        };
    }

    /**
     * 安全中断等待线程
     */
    private void interruptWaitingThread() {
        // Clears the field after interrupting, so later calls do nothing until a new watchdog is
        // stored.
        if (mWaitingThread != null&& !mWaitingThread.isInterrupted()) {
            mWaitingThread.interrupt();
            mWaitingThread = null;
        }
    }

    public void setBleClientCallback(IBleClientCallback callback) {
        mBleCallback = callback;
    }

    /**
     * Clears the stop flags and closes any previous GATT before a new connectGatt with autoConnect
     * false over LE transport. It returns false without starting a watchdog when connectGatt
     * yields null or connect() fails. Otherwise it returns true and starts a 3000 ms watchdog
     * whose timeout either retries or reports disconnection.
     */
    public boolean startConnect(final Context context, final String address) {
        LogUtil.i("Client", "");
        sIsStop = false;
        sIsToInterrupt = false;
        connected.compareAndSet(true, false);
        // Closing releases the previous GATT client. Each retry from the watchdog relies on this
        // before opening another.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = BleUtils.getAdapter(context)
                .getRemoteDevice(address).connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (bluetoothGatt == null || !bluetoothGatt.connect()) {
            LogUtil.w(":", "connect return false");
            return false;
        }
        LogUtil.i(":", "To connect");
        interruptWaitingThread();
        mWaitingThread = new WaitingThread(3000, "Waiting connection no result, do same as disconnection."
                , "get connection callback", new WaitingThread.Action() {
            @Override
            public void apply() {
                // Trace: timeouts move ConnectTry 0→1→2→3, each time calling startConnect again.
                // At the fourth timeout it equals 3, is reset to 0, and the disconnection is
                // reported.
                if(ConnectTry == ConnectTryThreshold){
                    LogUtil.d(":", "apply: try over "+ConnectTryThreshold+" times");
                    ConnectTry = 0;
                    if (mBleCallback != null) {
                        mBleCallback.clientOnDisconnected(null);
                    }
                }else{
                    LogUtil.d(":", "apply: retry connect");
                    ConnectTry++;
                    // Each retry closes the previous GATT before it opens a new one.
                    startConnect(context,address);
                }
            }
        });
        mWaitingThread.start();
        return true;
    }

    /**
     * Sets sIsStop first so the callbacks caused by disconnecting are ignored. It then clears the
     * strategy, disconnects only when connected, stops the watchdog and closes the GATT.
     * bluetoothGatt keeps its reference, and the next startConnect closes it again.
     */
    public void stopConnect() {
        LogUtil.i("Finish", "");
        sIsStop = true;
        if (clientStrategy != null) {
            clientStrategy.clear();
        }
        if (connected.get()) {
            bluetoothGatt.disconnect();
            LogUtil.i("Finish", "断开gatt");
        }
        interruptWaitingThread();
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            LogUtil.i("Finish", "关闭gatt");
        }
        connected.compareAndSet(true, false);
    }

    /**
     * Looks up BluetoothGatt's hidden "refresh" method by reflection and invokes it on gatt.
     * Reflection failures are only logged.
     */
    private void callGattRefresh(BluetoothGatt gatt) {
        LogUtil.d(":", "callGattRefresh: ");
        try {
            Method refresh = BluetoothGatt.class.getDeclaredMethod("refresh");
            refresh.invoke(gatt);
        } catch (NoSuchMethodException e) {
            LogUtil.d(":", "NoSuchMethodException ");
        } catch (IllegalAccessException e) {
            LogUtil.d(":", "IllegalAccessException ");
        } catch (InvocationTargetException e) {
            LogUtil.d(":", "InvocationTargetException ");
        }
    }

    /**
     * Hands the listener, this client, the executor from prepare, the current GATT and
     * writeChannel to Role.sRole.onFirstWrite, and always returns true. It needs clientOnConnected
     * to have fired so that writeChannel is set.
     */
    public boolean startWrite(int roleOfClient) {
        LogUtil.d(":", "0");
        Role.sRole.onFirstWrite(mBleCallback, this, mExecutor
                , bluetoothGatt, writeChannel);

        return true;
    }

    /**
     * Resets the stage markers and stores the executor that startWrite passes on.
     */
    public void prepare(ExecutorService executor) {
        BigData_HaveWritten = false;
        BigData_HaveChanged = false;
        BigData_HaveConnected = false;
        BigData_HaveServiceDiscovered = false;
        mExecutor = executor;
    }

    public void setRemoteAddress(String address){
        remoteAddress = address;
    }
}
