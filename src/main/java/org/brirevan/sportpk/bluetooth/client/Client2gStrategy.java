/*
 * Runs one BLE exchange with a peripheral. firstWrite sends a three-byte opening frame, and the
 * numbered packets the peripheral notifies back pass through checkHead, which keeps sequence
 * order, and CollectionData, which appends each body to a 160-byte buffer. A notification whose
 * third byte is 0xFF starts the write chain: each successful write callback runs nextWrite for the
 * next packet queued in the PrepareData singleton. A short packet starting with 0xAA runs success,
 * which checks the buffered frame, writes an acknowledgement and reports the text. A WaitingThread
 * timer reports waitingTimeout when a write callback is late.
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
import org.brirevan.sportpk.bluetooth.util.PrintUtils;
import org.brirevan.sportpk.bluetooth.util.WaitingThread;

public class Client2gStrategy implements ClientStrategy {

    private PrepareData mPrepareData;

    /**
     * Index of the next queued packet that nextWrite sends; firstWrite resets it to zero.
     */
    private int mPrepareDataLen;
    /**
     * Reassembly buffer for packet bodies, each being a kept packet minus its first three bytes.
     * Its position marks the end of the data. clear() only rewinds the position, so success, which
     * reads the backing array, sees bytes left by earlier rounds past the new data.
     */
    private ByteBuffer mOnceMultiplePackageByteBuffer = ByteBuffer.allocate(160);
    /**
     * Second byte of the last kept packet whose third byte is 0x01; success sends it minus 8 in
     * the acknowledgement.
     */
    private byte receivedDataLength;

    /**
     * Payload length read little-endian from bytes 9 and 10 of a packet with index 0 or 1. Once
     * the first three bytes are stripped, those bytes sit at buffer offsets 6 and 7, and
     * checkXorAndSum copies this many bytes from offset 8.
     */
    private short PacketDataLen = 0;

    /**
     * Milliseconds nextWrite allows between one queued write and the next before the timer reports
     * a timeout.
     */
    private static final int WaitTimeForWritingCallback = 1000;

    /**
     * Payload copied out by the last checkXorAndSum call that passed its length check.
     */
    private byte[] mValidDataPacket;
    private final Object checkHeadLock = new Object();
    /**
     * Sequence number checkHead expects in the third byte of the next 0xAB packet; it starts at 1
     * and clear() resets it.
     */
    private byte predicatePacket = 1;
    private ExecutorService mExecutor;

    /**
     * Current timeout timer, replaced by startWaitingThread and cancelled by stopWaitingThread.
     */
    private Thread waitingCallbackThread;
    
    private IClientStrategyCallback mCallback;

    /**
     * Characteristic from the latest write callback. Notifications use it for the write chain and
     * the acknowledgement, so it stays null until a write callback has arrived; writeChara logs
     * and returns on null.
     */
    private BluetoothGattCharacteristic writeChannel;

    public Client2gStrategy(IClientStrategyCallback callback){
        mCallback = callback;
        mPrepareDataLen = 0;
        mPrepareData = PrepareData.getInstance();
    }

    @Override
    public boolean nextWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        LogUtil.d(":", "mPrepareDataLen:" + mPrepareDataLen);
        // Each call sends one queued packet and advances the index. Once the index reaches the
        // queue length, further calls send nothing and stop the write timer, but still return true.
        if(mPrepareDataLen < mPrepareData.getPrepareDataForY12I6Len()) {
            // Restarting the timer before each write means the next nextWrite, run from this
            // write's callback, must come within WaitTimeForWritingCallback ms, or waitingTimeout
            // fires.
            stopWaitingThread();
            startWaitingThread(WaitTimeForWritingCallback);
            write(mPrepareData.getToBeSentDataForY12I6(mPrepareDataLen), gatt, characteristic);
            mPrepareDataLen++;
        } else {
            stopWaitingThread();
        }
        return true;
    }


    /**
     * Makes up to 10 attempts, setting the value and calling writeCharacteristic, and sleeps
     * DELAY_REWRITE after every attempt, including a successful one. Before each attempt it
     * returns false if gatt is null or BleClient's stop or interrupt flag is raised; a
     * NullPointerException is logged and the last result is returned.
     */
    @Override
    public boolean write(byte[] data, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        LogUtil.i("Transmission", BleDataUtils.bytesToHexStringWithSpace(data));
        if (characteristic == null) {
            LogUtil.d("Transmission", "characteristic == null");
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
                    e.printStackTrace();
                }
            } while (!ret && ++i < 10);
        } catch (NullPointerException e) {
            LogUtil.e("Transmission", e);
        }

        return ret;
    }

    /**
     * Resets the queue index and, on the executor, sends the opening frame under a 2000 ms timer.
     * Its first byte, 187, is 0xBB, so its own write callback returns early and does not call
     * nextWrite; the queued packets wait for a notification whose third byte is 0xFF.
     */
    @Override
    public void firstWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        mPrepareDataLen = 0;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("Transmission", "firstWrite");
                stopWaitingThread();
                startWaitingThread(2000);
                write(new byte[]{(byte) 187,
                        0,
                        (byte) 90
                }, gatt, characteristic);
            }
        });
    }

    /**
     * Interrupts the current timer and drops the reference; a timer already marked interrupted is
     * left in the field.
     */
    private void stopWaitingThread(){
        if (waitingCallbackThread != null && !waitingCallbackThread.isInterrupted()) {
            waitingCallbackThread.interrupt();
            waitingCallbackThread = null;
        }
    }

    /**
     * Overwrites the field with a new timer whose action calls waitingTimeout without checking
     * BleClient's stop flags. Callers stop the previous timer first, because a timer that is no
     * longer referenced can't be cancelled.
     */
    @SuppressWarnings("Duplicates")
    private void startWaitingThread(long millis){
        waitingCallbackThread = new WaitingThread(millis, "Have written but not callback, to restart.", "get write callback", new WaitingThread.Action() {
            @Override
            public void apply() {
                if (mCallback != null) {
                    mCallback.waitingTimeout();
                }
            }
        });
        waitingCallbackThread.start();
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        byte[] retData = characteristic.getValue();
        LogUtil.i("Transmission", BleDataUtils.bytesToHexStringWithSpace(retData));
        // Notifications starting with 0xBB are ignored entirely, and are neither parsed nor
        // allowed to start writes.
        if (retData.length > 0 && retData[0] == (byte)0xBB) {
            return;
        }
        // A third byte of 0xFF marks the peripheral's final packet. After
        // DELAY_BEFORE_FIRST_WRITE_TO_2G the executor starts the write chain on writeChannel,
        // while the packet itself is still parsed below on this thread.
        if (retData.length > 2 && retData[2] == (byte)0xFF) {
            LogUtil.d("Transmission", "get all packet, begin write");
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("Transmission", "onCharacteristicChanged");
                    SystemClock.sleep(BleProfile.DELAY_BEFORE_FIRST_WRITE_TO_2G);
                    nextWrite(gatt, writeChannel);
                }
            });
        }
        // writeChannel is passed rather than the notifying characteristic, so the acknowledgement
        // from success goes to the characteristic last written.
        ReadPacketFromPeripherial(retData, gatt, writeChannel);
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        // Saved before the early return, so the opening frame's callback also sets it.
        writeChannel = characteristic;
        byte[] retData = characteristic.getValue();
        LogUtil.i("Transmission", BleDataUtils.bytesToHexStringWithSpace(retData));
        // Frames starting with 0xAA (the acknowledgement) or 0xBB (the opening frame) don't
        // advance the chain.
        if(retData[0] == (byte)0xAA || retData[0] == (byte) 0xBB){
            return;
        }

        // Each successful write queues the next one, so the chain sends one packet per callback
        // until nextWrite runs out of packets.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("Transmission", "onCharacteristicWrite");
                    nextWrite(gatt, characteristic);
                }
            });
        } else {
            mCallback.writeFail();
        }
    }

    /**
     * Returns false for an empty buffer and otherwise true unless the first byte is 0xBB, whether
     * or not checkHead kept the packet.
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
        	CollectionData(vaildData, gatt, characteristic);
        }
        LogUtil.d(":", "Read Packet From Peripherial End");
        return (readBuff[0] & 0xFF) != 0xBB;
    }

    /**
     * A body that doesn't fit the remaining space is dropped whole, and earlier bodies stay in
     * place.
     */
    private void putPayLoad(byte[] payLoad) {
        if (payLoad.length > mOnceMultiplePackageByteBuffer.remaining()) {
            LogUtil.w("Transmission", "payload exceeds buffer, dropped");
            return;
        }
        mOnceMultiplePackageByteBuffer.put(payLoad);
    }

    private void CollectionData(byte[] mVaildData, BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic) {
        // Packets longer than three bytes are buffered whatever their header. Only a two- or
        // three-byte packet starting with 0xAA finishes the transfer, with its second byte passed
        // to success.
        if (mVaildData.length > 3) {
            if (mVaildData[2] == (byte)0x00) {
                // Only a packet of at least 11 bytes carries the length field; a shorter one keeps
                // the previous PacketDataLen.
                if (mVaildData.length >= 11) {
                    PacketDataLen = ByteBuffer.wrap(mVaildData, 9, 2)
                            .order(ByteOrder.LITTLE_ENDIAN).getShort();
                }
                System.out.println("PacketDataLen" + PacketDataLen);
                // Drops the first three bytes, so a 20-byte packet adds 17 bytes to the buffer.
                byte[] payLoad = new byte[mVaildData.length - 3];
                System.arraycopy(mVaildData, 3, payLoad, 0, payLoad.length);
                putPayLoad(payLoad);
            } else if(mVaildData[2] == (byte)0x01){
                receivedDataLength = mVaildData[1];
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

        } else if(mVaildData.length > 1 && mVaildData[0] == (byte)0xAA){
            success(mVaildData[1], gatt, characteristic);
        }
    }
    
    /**
     * Check, report and acknowledgement run only if the frame verifies; the buffer is cleared
     * either way.
     */
    public void success(byte dataLen, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
       // Passes the whole 160-byte backing array; checkXorAndSum reads only its first 8 +
       // PacketDataLen bytes.
       boolean checkRet =  checkXorAndSum(mOnceMultiplePackageByteBuffer.array());
        LogUtil.i("Finish", "checkRet=" + checkRet + " | receivedDataLength=" + receivedDataLength);
        if (checkRet) {
            Face2FaceActivity.isAddSuccessful = true;
            // Decodes the payload with the platform default charset.
            final String receiverString = new String(mValidDataPacket);
            LogUtil.d("Finish", "#################oops Receiver string:" + receiverString);
       mExecutor.execute(new Runnable() {
           @Override
           public void run() {
                LogUtil.d("Finish", "0");
               byte[] data = new byte[2];
               ByteBuffer bb = ByteBuffer.wrap(data);
               bb.order(ByteOrder.LITTLE_ENDIAN);
               bb.put((byte) (0xAA));
               // The acknowledgement is 0xAA followed by receivedDataLength minus 8, so 20 gives
               // 12; byte order has no effect on single bytes.
               bb.put((byte) ((receivedDataLength - 8)));
                   try {
                       Thread.sleep(200);
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
                   // Once sIsStop is raised, write() returns false at once, so the acknowledgement
                   // goes through writeChara, which doesn't check the flag.
                   BleClient.sIsStop = true;
               writeChara(data, gatt, characteristic);
               mCallback.ReceivePayLoad(receiverString);
           }
       });
            }
        // Runs before the executor task, which reads receivedDataLength later; clear() leaves that
        // field unchanged.
        clear();
    	}
    

    /**
     * Returns the packet if kept, otherwise null. A 0xAB packet of at least 3 bytes is kept when
     * its third byte equals predicatePacket or is 0xFF, and both cases advance predicatePacket.
     * For example, if 1 is expected, indexes 1 and 2 are kept, then 4 is dropped without
     * advancing, and later numbered packets other than 0xFF are dropped until clear(). 0xAA
     * packets are kept unchecked, and other headers are dropped.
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
        } else if(mVaildData[0] == (byte)0xAA){
            LogUtil.d("Transmission", "get aa");
            validPacket = mVaildData;
        } else {
            LogUtil.w("Transmission", "get illegal start header");
        }
        return validPacket;
    }

    /**
     * Layout: 0x7E at offset 0, the XOR byte at 1, a little-endian sum at 2 and 3, four bytes at 4
     * to 7 and the payload from 8. The sum covers bytes 4 to 7 plus the payload in a wrapping
     * short, and the XOR also takes in bytes 2 and 3. For example, bytes 4 to 7 of 01 00 03 00
     * with payload 61 62 63 sum to 298, so bytes 2 and 3 must be 2A 01, and the XOR comes to 0x49.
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

        // PacketDataLen must fit between offset 8 and the end of the array, so at most 152 for the
        // 160-byte buffer.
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
        // Reads a signed short, which matches the wrapped short sum bit for bit.
        short check = ByteBuffer.wrap(mVaild, 2, 2)
                .order(ByteOrder.LITTLE_ENDIAN).getShort();
        LogUtil.d(":", "xor:" + xor);
        LogUtil.d(":", "checkSum:" + checksum);
        LogUtil.d(":", "data xor:" + mVaild[1]);
        LogUtil.d(":", "data checkSum:" + check);
        return (checksum == check) && (xor == mVaild[1]);
    }

	/**
	 * Resets the expected sequence number and the buffer position; the buffer bytes, PacketDataLen
	 * and receivedDataLength are kept.
	 */
	@Override
	public void clear() {
	       predicatePacket = 1;
	       mOnceMultiplePackageByteBuffer.clear();
	}

	/**
	 * Must be set before firstWrite, because it and the callbacks hand their work to this
	 * executor.
	 */
	@Override
	public void setExecutor(ExecutorService executor) {
		mExecutor = executor;
	}

    /**
     * Unlike write, it ignores BleClient's stop flags and needs a non-null gatt. It makes up to 11
     * attempts and sleeps 570 ms after every attempt, including a successful one.
     */
    private void writeChara(byte[] data, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        if (characteristic == null)
        {
            LogUtil.e(":", "mwriteCharacteristic is null");
            return;
        }
        LogUtil.d(":", "###### writeChara #########");
        int i = 0;
        do
        {
            characteristic.setValue(data);
            boolean status = gatt.writeCharacteristic(characteristic);
            LogUtil.e(":", "mwriteCharacteristic: " + status + " data:" + new String(data));
            try
            {
                Thread.sleep(570);
            }
            catch (InterruptedException exception)
            {
                exception.printStackTrace();
            }
            if (status)
            {
                break;
            }
            i++;
        }
        while (i <= 10);
        PrintUtils.printHexString(data, ":");
    }
}
