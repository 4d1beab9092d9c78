/*
 * Runs a BLE exchange with a peripheral: it writes the packets queued in the PrepareData
 * singleton, one per write callback, then reassembles the numbered packets notified back and
 * reports the verified payload. firstWrite waits DELAY_BEFORE_FIRST_WRITE and calls nextWrite, and
 * each successful onCharacteristicWrite waits DELAY_BETWEEN_WRITE and calls it again on the
 * executor. A 2000 ms WaitingThread watches each write and then the first notification.
 * Notifications pass through checkHead and CollectionData into a 160-byte buffer, and the packet
 * whose third byte is 0xFF runs success.
 */
package org.brirevan.sportpk.bluetooth.client;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.SystemClock;

import com.brirevan.hardware.bluetooth.ble.util.BleDataUtils;
import com.brirevan.log.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;

import org.brirevan.sportpk.activity.Face2FaceActivity;
import org.brirevan.sportpk.bluetooth.BleProfile;
import org.brirevan.sportpk.bluetooth.data.PrepareData;
import org.brirevan.sportpk.bluetooth.util.WaitingThread;

public class ClientAndroidStrategy implements ClientStrategy{

    private PrepareData mPrepareData;

    /**
     * Queue index. One past the end means the notification timer has been armed, and only the
     * constructor sets it to zero.
     */
    private int mPrepareDataLen;
    /**
     * Holds kept packets minus their first three bytes; clear() only rewinds the position, so old
     * bytes remain past new data.
     */
    private ByteBuffer mOnceMultiplePackageByteBuffer = ByteBuffer.allocate(160);

    /**
     * Payload length read little-endian from bytes 9 and 10 of a packet with index 0 or 1; once
     * stripped, these land at buffer offsets 6 and 7.
     */
    private short PacketDataLen = 0;

    private byte[] mValidDataPacket;
    private final Object checkHeadLock = new Object();
    /**
     * Next sequence number checkHead accepts; it starts at 1 and clear() resets it.
     */
    private byte predicatePacket = 1;
    private ExecutorService mExecutor;
    
    private IClientStrategyCallback mCallback;

    /**
     * Timer armed by nextWrite and cancelled by either GATT callback.
     */
    private Thread waitingCallbackThread;

    public ClientAndroidStrategy(IClientStrategyCallback callback) {
        mCallback = callback;
        mPrepareDataLen = 0;
        mPrepareData = PrepareData.getInstance();
    }

    @Override
    public boolean nextWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        LogUtil.d(":", "mPrepareDataLen:" + mPrepareDataLen);

        // Each queued packet is written under a 2000 ms timer that its write callback cancels;
        // nextWrite itself doesn't stop an earlier timer.
        if (mPrepareDataLen < mPrepareData.getPrepareDataForI3Len()) {
            LogUtil.d(":", "new waitingCallbackThread");
            waitingCallbackThread = new WaitingThread(2000, "Have written but not callback, to restart.", "get write callback", new WaitingThread.Action() {
                @Override
                public void apply() {
                    // No timeout is reported once BleClient's stop or interrupt flag is raised.
                    if (!BleClient.sIsStop && !BleClient.sIsToInterrupt) {
                        if(mCallback != null){
                            mCallback.waitingTimeout();
                        }
                    }
                }
            });
            waitingCallbackThread.start();
            write(mPrepareData.getToBeSentDataForI3(mPrepareDataLen), gatt, characteristic);
            mPrepareDataLen++;
        } else if (mPrepareDataLen ==  mPrepareData.getPrepareDataForI3Len()) {
            waitingCallbackThread = new WaitingThread(2000, "Have finish written but not notify received, to restart.", "get first notify callback", new WaitingThread.Action() {
                @Override
                public void apply() {
                    if (!BleClient.sIsStop && !BleClient.sIsToInterrupt) {
                        if(mCallback != null){
                            mCallback.waitingTimeout();
                        }
                    }
                }
            });
            waitingCallbackThread.start();
            mPrepareDataLen++;
        } else {
            return false;
        }
        return true;
    }


    /**
     * Makes up to 10 attempts, each setting the value, checking gatt and the flags, then sleeping
     * DELAY_REWRITE, including after success. A NullPointerException is logged and ends the loop.
     */
    @Override
    public boolean write(byte[] data, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        LogUtil.i("Transmission", "x");
        if (characteristic == null) {
            return false;
        }
        boolean ret = false;
        int i = 0;
        try {
            do {
                characteristic.setValue(data);
                if (gatt == null || BleClient.sIsStop || BleClient.sIsToInterrupt) {
                    return false;
                } else {
                    ret = gatt.writeCharacteristic(characteristic);
                }
                try {
                    Thread.sleep(BleProfile.DELAY_REWRITE);
                } catch (InterruptedException e) {
                    LogUtil.w(":",e);
                }
            } while (!ret && ++i < 10);
        } catch (NullPointerException e) {
            LogUtil.e(":",e);
        }
        // Returns false when every retry has failed, for a null characteristic or gatt, or a raised
        // stop flag.
        return ret;
    }

    /**
     * Sends no opening frame: after DELAY_BEFORE_FIRST_WRITE the executor writes the first queued
     * packet. An interrupt during the sleep skips that write.
     */
    @Override
    public void firstWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        LogUtil.d(":","firstWrite: ");
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(BleProfile.DELAY_BEFORE_FIRST_WRITE);
                    nextWrite(gatt,characteristic);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] retData = characteristic.getValue();
        LogUtil.i("Transmission", BleDataUtils.bytesToHexStringWithSpace(retData));
        // Any notification counts as the awaited response and cancels the timer, even one whose
        // header checkHead later rejects.
        if(waitingCallbackThread != null && !waitingCallbackThread.isInterrupted()){
            LogUtil.d(":","waitingCallbackThread interrupt");
            waitingCallbackThread.interrupt();
            waitingCallbackThread = null;
        }
        // Notifications starting with 0xBB aren't filtered here; checkHead logs them as an illegal
        // header and drops them.
        ReadPacketFromPeripherial(retData,gatt,characteristic);
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.d(":", "onCharacteristicWrite: ");
        // Cancels the per-packet timer before the next nextWrite arms a new one.
        if(waitingCallbackThread != null && !waitingCallbackThread.isInterrupted()){
            LogUtil.d(":","waitingCallbackThread interrupt");
            waitingCallbackThread.interrupt();
            waitingCallbackThread = null;
        }
        LogUtil.i("Transmission", "value=" + BleDataUtils.bytesToHexStringWithSpace(characteristic.getValue()));
        // No header is inspected here, so every successful write callback advances the chain.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(BleProfile.DELAY_BETWEEN_WRITE);
                    nextWrite(gatt, characteristic);
                }
            });

        } else {
            mCallback.writeFail();
        }
    }

    /**
     * Returns false for an empty buffer and otherwise true unless the first byte is 0xBB, whatever
     * checkHead decides.
     */
    @Override
    public boolean ReadPacketFromPeripherial(byte[] readBuff,
                                             BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic) {
        LogUtil.d(":", "Read Packet From Peripherial Start Data Len: " + readBuff.length);
        if (readBuff.length <= 0)
            return false;
        byte[] vaildData = checkHead(readBuff);
        if (vaildData != null) {
        	CollectionData(vaildData);
        }
        LogUtil.d(":", "Read Packet From Peripherial End");
        return (readBuff[0] & 0xFF) != 0xBB;
    }

    /**
     * A body that doesn't fit the remaining space is dropped whole.
     */
    private void putPayLoad(byte[] payLoad) {
        if (payLoad.length > mOnceMultiplePackageByteBuffer.remaining()) {
            LogUtil.w("Transmission", "payload exceeds buffer, dropped");
            return;
        }
        mOnceMultiplePackageByteBuffer.put(payLoad);
    }

    /**
     * Packets of three bytes or fewer are ignored, including short 0xAA ones. Longer packets, 0xAA
     * included, lose their first three bytes and the rest is buffered.
     */
    private void CollectionData(byte[] mVaildData) {
        if (mVaildData.length > 3) {
            if (mVaildData[2] == (byte)0x00) {
                if (mVaildData.length >= 11) {
                    PacketDataLen = ByteBuffer.wrap(mVaildData, 9, 2)
                            .order(ByteOrder.LITTLE_ENDIAN).getShort();
                }
                System.out.println("PacketDataLen" + PacketDataLen);
                byte[] payLoad = new byte[mVaildData.length - 3];
                System.arraycopy(mVaildData, 3, payLoad, 0, payLoad.length);
                putPayLoad(payLoad);
            } else if(mVaildData[2] == (byte)0x01){
                // A packet shorter than 11 bytes keeps the previous PacketDataLen.
                if (mVaildData.length >= 11) {
                    PacketDataLen = ByteBuffer.wrap(mVaildData, 9, 2)
                            .order(ByteOrder.LITTLE_ENDIAN).getShort();
                }
                System.out.println("PacketDataLen" + PacketDataLen);
                byte[] payLoad = new byte[mVaildData.length - 3];
                System.arraycopy(mVaildData, 3, payLoad, 0, payLoad.length);
                putPayLoad(payLoad);
            } else {
                System.out.println("#####################");
                byte[] payLoad = new byte[mVaildData.length - 3];
                System.arraycopy(mVaildData, 3, payLoad, 0, payLoad.length);
                putPayLoad(payLoad);
            }

            // The 0xFF packet is buffered first and then ends the transfer, so the check sees its
            // bytes too.
            if (mVaildData[2] == (byte) 0xFF) {
                success();
            }
        }
    }
    
    /**
     * Verifies the buffer, sets Face2FaceActivity.isAddSuccessful and reports the text on the
     * calling thread. It sends no acknowledgement and doesn't raise BleClient's stop flag.
     */
    public void success(){
       // Reads the whole backing array; bytes past the current data are zero or left from earlier
       // rounds.
       boolean checkRet =  checkXorAndSum(mOnceMultiplePackageByteBuffer.array());
        LogUtil.i("Finish", "checkRet=" + checkRet);
        if (checkRet) {
            Face2FaceActivity.isAddSuccessful = true;
            // Decodes the payload with the platform default charset.
            final String receiverString = new String(mValidDataPacket);
            LogUtil.d("Finish", "#################oops Receiver string:" + receiverString);

            mCallback.ReceivePayLoad(receiverString);
        }

        // Runs whether or not the check passed, so a frame that fails is discarded and the
        // sequence restarts at 1.
        clear();
    }

    /**
     * Resets the expected sequence number and the buffer position; PacketDataLen is kept.
     */
    @Override
    public void clear() {
        predicatePacket = 1;
        mOnceMultiplePackageByteBuffer.clear();
    }

    /**
     * Must be set before firstWrite, because it and each write callback hand their work to this
     * executor.
     */
    @Override
    public void setExecutor(ExecutorService executor) {
        mExecutor = executor;
    }

    /**
     * Keeps a 0xAB packet of at least 3 bytes only if its third byte equals predicatePacket or is
     * 0xFF, and advances the count either way. 0xAA packets pass unchecked, and other headers give
     * null. For example, with 2 expected, index 2 is kept and 3 becomes expected, while a repeated
     * 1 is dropped.
     */
    private byte[] checkHead(byte[] mVaildData) {
        int mVaildLen = mVaildData.length;
        byte[] validPacket = null;
        if (mVaildLen <= 0){
        	return validPacket;
        }
        if (mVaildData[0] == (byte) 0xAB && mVaildLen > 2) {
            synchronized (checkHeadLock) {
                if (mVaildData[2] == predicatePacket || mVaildData[2] == (byte) 0xFF) {
                    LogUtil.d(":", "get predicatePacket=" + predicatePacket);
                    validPacket = mVaildData;
                    ++predicatePacket;
                } else {
                    LogUtil.d(":", "predicatePacket=" + predicatePacket +" but get "+mVaildData[2]);
                }
            }
        } else if ((mVaildData[0] == (byte) 0xAA )) {
            validPacket = mVaildData;
        } else {
            LogUtil.w("Transmission", "get illegal start header");
        }
        return validPacket;
    }

    /**
     * Returns true only if the short sum of bytes 4 to 7 plus the payload equals bytes 2 and 3
     * read little-endian, and the XOR of bytes 2 to 7 plus the payload equals byte 1; byte 0 must
     * be 0x7E. For example, bytes 4 to 7 of 02 00 01 00 with payload 41 sum to 0x44, so bytes 2
     * and 3 are 44 00, and the XOR 44^02^01^41 gives 0x06.
     */
    private boolean checkXorAndSum(byte[] mVaild) {
        
        if ((mVaild[0] & 0xFF) != 0x7E) {
            LogUtil.e(":", "Magic Bytes inVaild");
            return false;
        }
        short checksum = 0x0;
        byte xor = 0x0;
        LogUtil.d(":", " Command Byte : " + (mVaild[4] & 0xFF));
        LogUtil.d(":", " Fast Data Byte : " + (mVaild[5] & 0xFF));
        LogUtil.d(":", " PayLoad Low eight Bit : " + (mVaild[6] & 0xFF));
        LogUtil.d(":", " PayLoad Hight Hight eight : " + (mVaild[7] & 0xFF));
        checksum += (mVaild[4] & 0xFF);
        checksum += (mVaild[5] & 0xFF);
        checksum += (mVaild[6] & 0xFF);
        checksum += (mVaild[7] & 0xFF);
        xor = (byte) (xor ^ mVaild[2]);
        xor = (byte) (xor ^ mVaild[3]);
        xor = (byte) (xor ^ mVaild[4]);
        xor = (byte) (xor ^ mVaild[5]);
        xor = (byte) (xor ^ mVaild[6]);
        xor = (byte) (xor ^ mVaild[7]);

        // When PacketDataLen falls outside 0 to length minus 8, the check fails and
        // mValidDataPacket keeps its previous value.
        if (PacketDataLen < 0 || PacketDataLen > mVaild.length - 8) {
            LogUtil.e(":", "PayLoad length inVaild: " + PacketDataLen);
            return false;
        }
        mValidDataPacket = new byte[PacketDataLen];
        ByteBuffer mStrBytes = ByteBuffer.wrap(mValidDataPacket);
        for (short i = 0; i < PacketDataLen; ++i) {
            mStrBytes.put(mVaild[i + 8]);
        }
        for (byte item : mValidDataPacket) {
            checksum += (item & 0xFF);
            xor = (byte) (xor ^ item);
        }
        short check = ByteBuffer.wrap(mVaild, 2, 2)
                .order(ByteOrder.LITTLE_ENDIAN).getShort();
        LogUtil.d(":", "xor:" + xor);
        LogUtil.d(":", "checkSum:" + checksum);
        LogUtil.d(":", "data xor:" + mVaild[1]);
        LogUtil.d(":", "data checkSum:" + check);
        return (checksum == check) && (xor == mVaild[1]);
    }

}
