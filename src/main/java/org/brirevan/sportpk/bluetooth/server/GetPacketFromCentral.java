/*
 * Reassembles a message that a BLE central writes in chunks, then checks it before passing it on.
 * ReadPacketFromCentral takes each written value. checkHead enforces chunk order by the sequence
 * byte, and CollectionData appends each chunk body to one 160-byte buffer, reporting
 * onWriteRequestFinish when the closing chunk arrives. The caller must then call success(). It
 * verifies the frame's magic byte, XOR and 16-bit sum, hands the text to ServerReceiveMsg and
 * resets for the next message. Rejections go to receivedInvalidData, and this class itself does
 * not clear already buffered bytes on rejection.
 */
package org.brirevan.sportpk.bluetooth.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;

import com.brirevan.log.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.brirevan.sportpk.activity.Face2FaceActivity;

public class GetPacketFromCentral {

    IServerStrategyCallback mServerCallback;

    GetPacketFromCentral(IServerStrategyCallback callback) {
        this.mServerCallback = callback;
    }
    /**
     * Assembled frame: the bytes from index 3 onward of every accepted chunk, in arrival order,
     * capped at 160 bytes. Only CleanPayloadBuf empties it.
     */
    private ByteBuffer mOnceMultiplePackageByteBuffer = ByteBuffer.allocate(160);
    private BluetoothGattServer gattServer;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic;
    private byte[] mValidDataPacket;
    private BluetoothDevice remoteDevice;
    /**
     * Payload length read little-endian from bytes 9–10 of a chunk numbered 0 or 1, which are
     * index 6–7 of the assembled frame.
     */
    private short PacketDataLen = 0;
    private byte dataLen = 0;
    /**
     * Sequence number the next chunk must carry in byte 2. It starts at 1 and rises per accepted
     * chunk, so chunks arrive as 1, 2, 3 … and 0xFF closes.
     */
    private byte predicatePacket = 1;

    /**
     * Returns false only for an empty write. A rejected chunk still returns true, because
     * rejection is signalled through the callback.
     */
    public boolean ReadPacketFromCentral(byte[] value) {
        LogUtil.d(":", "Read Packet From Central Start Data Len: " + value.length);
        if (value.length <= 0) {
            return false;
        }
        byte[] aftCheckHeadData = checkHead(value);
        if (aftCheckHeadData != null) {
            CollectionData(aftCheckHeadData);
        }
        LogUtil.d(":", "Read Packet From Central End");
        return true;
    }


    private void CollectionData(byte[] value) {

        int datalen = value.length;
        // A chunk holding the length field must reach byte 10. For example, a 10-byte chunk
        // numbered 1 is refused before anything is buffered.
        if ((value[2] == 0x00 || value[2] == 0x01) && datalen < 11) {
            mServerCallback.receivedInvalidData();
            return;
        }
        // The body is the length minus the 3 header bytes. With 150 bytes already buffered, only a
        // body of 10 bytes or fewer fits.
        if (datalen - 3 > mOnceMultiplePackageByteBuffer.remaining()) {
            mServerCallback.receivedInvalidData();
            return;
        }
        if (value[2] == 0x00) {
            PacketDataLen = ByteBuffer.wrap(value, 9, 2).order(
                    ByteOrder.LITTLE_ENDIAN).getShort();
            System.out.println("PacketDataLen" + PacketDataLen);

            byte[] mPayLoadBuf = new byte[datalen - 3];
            System.arraycopy(value, 3, mPayLoadBuf, 0, datalen - 3);

            mOnceMultiplePackageByteBuffer.put(mPayLoadBuf);
        } else if (value[2] == 0x01)
        {
            dataLen = (byte) (value[1] & 0xFF);
            PacketDataLen = ByteBuffer.wrap(value, 9, 2).order(
                    ByteOrder.LITTLE_ENDIAN).getShort();
            System.out.println("PacketDataLen" + PacketDataLen);
            byte[] mPayLoadBuf = new byte[datalen - 3];
            System.arraycopy(value, 3, mPayLoadBuf, 0, datalen - 3);

            mOnceMultiplePackageByteBuffer.put(mPayLoadBuf);
        } else {
            byte[] mPayLoadBuf = new byte[datalen - 3];
            System.arraycopy(value, 3, mPayLoadBuf, 0, datalen - 3);
            mOnceMultiplePackageByteBuffer.put(mPayLoadBuf);
        }
        // The closing chunk's body was appended above, so the frame is complete when this callback
        // fires.
        if (value[2] == (byte) 0xFF) {
            mServerCallback.onWriteRequestFinish();
        }
    }

    /**
     * Builds the String with the platform default charset. It resets the buffer and sequence
     * whether or not verification passed.
     */
    public void success() {

        if (checkXorAndSum((mOnceMultiplePackageByteBuffer.array()))) {
            Face2FaceActivity.isAddSuccessful = true;
            String message = new String(mValidDataPacket);
            LogUtil.d("Finish", "#################oops Receiver string:" + message);
            mServerCallback.ServerReceiveMsg(message);
        }
        CleanPayloadBuf();
    }


    /**
     * 0xFF counts as a valid sequence number only after chunk 1 has been accepted, so a lone 0xFF
     * chunk is refused.
     */
    private byte[] checkHead(byte[] value) {
        if (value.length < 3) {
            return null;
        } else {
            if ((value[0] & 0xFF) != 0xAB) {
                return null;
            } else {
                if ((value[2] == predicatePacket)
                        || (value[2] == (byte) 0xFF && predicatePacket != 1)) {
                    LogUtil.d(":", "get predicatePacket=" + predicatePacket);
                    predicatePacket++;
                } else {
                    LogUtil.d(":", "predicatePacket=" + predicatePacket
                            + " but get " + value[1]);
                    mServerCallback.receivedInvalidData();
                    return null;
                }
                return value;
            }
        }
    }

    /**
     * Frame layout: 0x7E at 0, XOR at 1, little-endian sum at 2–3, header at 4–7, payload from 8.
     * Reads the backing array from index 0, whatever the buffer position.
     */
    private boolean checkXorAndSum(byte[] packet) {
        if ((packet[0] & 0xFF) != 0x7e) {
            LogUtil.e(":", "Magic Bytes inVaild");
            return false;
        }

        LogUtil.d(":", " Command Byte : " + (packet[4] & 0xFF));
        LogUtil.d(":", " Fast Data Byte : " + (packet[5] & 0xFF));
        LogUtil.d(":", " PayLoad Low eight Bit : " + (packet[6] & 0xFF));
        LogUtil.d(":", " PayLoad Hight Hight eight : " + (packet[7] & 0xFF));

        // The short addition wraps modulo 65536, matching the signed short read from bytes 2–3.
        // Example: header 01 00 02 00 plus payload 68 69 sums to 0xD4, so bytes 2–3 must be D4 00.
        short checkSum = 0;
        checkSum += (packet[4] & 0xFF);
        checkSum += (packet[5] & 0xFF);
        checkSum += (packet[6] & 0xFF);
        checkSum += (packet[7] & 0xFF);

        byte tempXor = 0;

        // The XOR also covers the checksum bytes. In the example, D4^00^01^00^02^00^68^69 = 0xD6,
        // which must equal byte 1.
        tempXor ^= packet[2];
        tempXor ^= packet[3];

        tempXor ^= packet[4];
        tempXor ^= packet[5];
        tempXor ^= packet[6];
        tempXor ^= packet[7];

        // Keeps the copy inside the array: at most 160 − 8 = 152 payload bytes.
        if (PacketDataLen < 0 || PacketDataLen > packet.length - 8) {
            LogUtil.e(":", "PacketDataLen inVaild: " + PacketDataLen);
            return false;
        }

        mValidDataPacket = new byte[PacketDataLen];
        ByteBuffer mValidDataPacketByteBuf = ByteBuffer.wrap(mValidDataPacket);
        for (short j = 0; j < PacketDataLen; j++) {
            mValidDataPacketByteBuf.put(packet[j + 8]);
        }

        for (byte b : mValidDataPacket) {
            checkSum += (b & 0xFF);
            tempXor ^= b;
        }

        short packetSUM = ByteBuffer.wrap(packet, 2, 2).order(
                ByteOrder.LITTLE_ENDIAN).getShort();
        LogUtil.d(":", "xor:" + tempXor);
        LogUtil.d(":", "checkSum:" + checkSum);
        LogUtil.d(":", "data xor:"+packet[1]);
        LogUtil.d(":", "data checkSum:"+packetSUM);
        return (checkSum == packetSUM && tempXor == packet[1]);
    }

    /**
     * The cast binds the call to Buffer.clear(), which exists on every runtime.
     */
    public void CleanPayloadBuf() {
        predicatePacket = 1;
        ((Buffer) mOnceMultiplePackageByteBuffer).clear();
    }
}
