/*
 * Turns a string into 20-byte BLE frames and stores them in one of two 164-byte buffers, one for
 * the I3 variant and one for Y12I6, with a frame count for each. Callers prepare a message with
 * one of the two Prepare methods, read the count, then fetch frames by index for sending.
 * cleanTempBuf resets both buffers and counts before the next message. getInstance returns one
 * lazily created instance, so callers using it share the buffers and counts.
 */
package org.brirevan.sportpk.bluetooth.data;

import com.brirevan.hardware.bluetooth.ble.util.BleDataUtils;
import com.brirevan.log.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.brirevan.sportpk.bluetooth.util.PrintUtils;

/**
 * Filename: PrepareData
 */
public class PrepareData {

    private static final String LOG_DATA_PACKET = "PrepareBytes";
    //数据包头引导字节
    private static final byte PACK_HEAD = (byte) 0xAB;
    //每帧包长度
    private static final int SIGNAL_PACK_MAX_LENGTH = 20;
    //magic数
    private static final byte MAGIC_BYTE = 0x7E;
    private static PrepareData mPerpareData;
    //多包拆分数据，第一包的长度
    private static final int MUILTI_FIRST_PACK_LEN = 9;
    //准备后的数据
    ByteBuffer mPrepareByteForI3 = ByteBuffer.allocate(164);
    /**
     * Capacity 164 holds at most 8 frames of 20 bytes (160), so one prepared message can be at
     * most 9 + 7*17 = 128 payload bytes; a longer string is refused.
     */
    ByteBuffer mPrepareByteForY12I6 = ByteBuffer.allocate(164);
    /**
     * Number of 20-byte frames written into mPrepareByteForI3 since the last cleanTempBuf;
     * writemultiPacket increments it only when version is 1.
     */
    private int mPrepareDataForI3Len = 0;
    /**
     * Same count for mPrepareByteForY12I6, incremented for any version other than 1.
     */
    private int mPrepareDataForY12I6Len = 0;

    /**
     * 单例
     *
     * @return
     */
    public static PrepareData getInstance() {
        // The unsynchronized test skips the lock once the instance exists; the second test inside
        // the lock stops two threads that both saw null from each creating one.
        if (mPerpareData == null) {
            synchronized (PrepareData.class) {
                if (mPerpareData == null) {
                    mPerpareData = new PrepareData();
                }
            }
        }
        return mPerpareData;
    }

    public void cleanTempBuf() {
        LogUtil.i(":", "CleanTempBuf");
        mPrepareDataForI3Len = 0;
        mPrepareDataForY12I6Len = 0;
        // clear resets position and limit but leaves the old bytes in the arrays, so only the
        // counts say how many frames are current; the position reset is what gives
        // writemultiPacket its full 164 bytes of remaining space again.
        mPrepareByteForI3.clear();
        mPrepareByteForY12I6.clear();
    }

    /**
     * 准备数据
     *
     * @param str
     * @return
     */
    public boolean PrepareDataForI3(String str) {
        LogUtil.v(":", "##### PrepareDataForI3 ####" +str);
        // getBytes uses the platform default charset, so the frame payload is the encoded byte
        // count, not the character count; a non-ASCII character can take several bytes.
        byte[]  bytes = str.getBytes();
        PrintUtils.printHexString(bytes,"### I3  ###");
        return writemultiPacket(bytes, mPrepareByteForI3, 1);
    }

    public boolean PrepareDataForY12I6(String str) {
        LogUtil.v(":", "##### PrepareDataForY12I6 ####:" + str);
        byte[]  bytes = str.getBytes();
        PrintUtils.printHexString(bytes,"### Y12I6 ###");
        // Version 0 makes these frames count toward mPrepareDataForY12I6Len.
        return writemultiPacket(bytes, mPrepareByteForY12I6, 0);
    }

    public int getToBeSentDataForI3Len() {
        LogUtil.v(":", "mPrepareDataForI3Len: " + mPrepareDataForI3Len);
        return mPrepareDataForI3Len;
    }

    /**
     * 给到需要发送的数据
     *
     * @param index
     * @return
     */
    public byte[] getToBeSentDataForI3(int index) {
        int len = SIGNAL_PACK_MAX_LENGTH;
        byte[] buffer = new byte[len];
        // Reads straight from the backing array at index*20, ignoring the buffer position, so
        // index must stay below the frame count; index 2 copies bytes 40 to 59, and from index 8
        // on the copy runs past the 164-byte array and throws.
        System.arraycopy(mPrepareByteForI3.array(), index * SIGNAL_PACK_MAX_LENGTH, buffer, 0, len);
        return buffer;
    }

    public int getToBeSentDataForY12I6Len() {
        LogUtil.v(":", "mPrepareDataForY12I6Len: " + mPrepareDataForY12I6Len);
        return mPrepareDataForY12I6Len;
    }

    /**
     * 给到需要发送的数据
     *
     * @param index
     * @return
     */
    public byte[] getToBeSentDataForY12I6(int index) {
        int len = SIGNAL_PACK_MAX_LENGTH;
        byte[] buffer = new byte[len];
        // Same indexing as the I3 getter, applied to the Y12I6 buffer.
        System.arraycopy(mPrepareByteForY12I6.array(), index * SIGNAL_PACK_MAX_LENGTH, buffer, 0, len);
        return buffer;
    }

    /**
     * Splits data into 20-byte frames: a first frame with an 11-byte header and 9 payload bytes,
     * then frames with a 3-byte header and 17 payload bytes. version 1 counts into the I3 length,
     * anything else into Y12I6. Data of 9 bytes or fewer goes in the first frame, followed by an
     * empty end frame. Returns false, preparing nothing, when the frames do not fit the buffer.
     */
    private boolean writemultiPacket(byte[] data, ByteBuffer prepareByte, int version) {
        LogUtil.i(LOG_DATA_PACKET, BleDataUtils.bytesToHexStringWithSpace(data));
        // Frames needed are one first frame plus max(1, (n+7)/17) more: n=5 needs 2 frames (40
        // bytes), n=26 needs 2 (9 bytes first, then one full 17-byte frame), n=27 needs 3; if that
        // exceeds the remaining space nothing is written.
        if ((1 + Math.max(1, (data.length + 7) / 17)) * SIGNAL_PACK_MAX_LENGTH > prepareByte.remaining()) {
            return false;
        }
        //数据包大小，不包括包头，包长本身的
        short usLen = (short) data.length;
        LogUtil.d(":", "#################packageLength:#######################" + usLen);
        //规则中数据包长度是低在前，高在后
        byte lowUsLen = (byte) usLen;
        byte highUsLen = (byte) (usLen >> 8);

        //xor,checkSum
        int pkgLen = data.length;
        short usCheckSum = 0;//数据区校验字节和
        byte xor = 0;//校验异或字节
        //----->start<-----
        //计算checkSum需要加上通讯协议字节，扩展协议字节，数据长度
        int checkSumAppend = 0x86 + 0 + (lowUsLen & 0xFF) + (highUsLen & 0xFF);
        // The 16-bit checksum starts from the control byte 0x86, the zero extension byte and both
        // length bytes, then adds each data byte as unsigned; the short wraps past 0xFFFF.
        usCheckSum += checkSumAppend;
        for (int i = 0; i < pkgLen; i++) {
            usCheckSum += (0xFF & data[i]);
            xor ^= data[i];
        }
        //注意：此处恢复结果有效性验证，进行位移会丢失最高位
        byte checkSumAppendXor = (byte) (0x86 ^ 0 ^ highUsLen ^ lowUsLen);
        // The final xor folds in both checksum bytes and the header bytes: for the one-byte string
        // "A" (0x41) the checksum is 0x86+1+0x41 = 0xC8, and xor = 0x41 ^ 0x00 ^ 0xC8 ^ 0x87 =
        // 0x0E.
        xor ^= (byte) ((byte) (usCheckSum >> 8) ^ (byte) usCheckSum ^ checkSumAppendXor);
        //----->end<-----

        /**********第一包(9)********** **********/
        LogUtil.d(":", "Packet Checksum:" + usCheckSum);
        LogUtil.d(":", "Packet Xor:" + xor);

        // First frame: head, length+8, version 1, magic, xor, checksum (2 bytes), control,
        // extension, data length (2 bytes) make 11 header bytes, leaving 9 for data.
        ByteBuffer PacketByteBuffer = ByteBuffer.allocate(SIGNAL_PACK_MAX_LENGTH);

        PacketByteBuffer.put(PACK_HEAD);
        PacketByteBuffer.put((byte) (data.length + 8));//包长度,1 byte，数据长度加8
        PacketByteBuffer.put((byte) 1);//包版本,1 byte
        PacketByteBuffer.put(MAGIC_BYTE);//magic,1 byte (0x7E)
        PacketByteBuffer.put(xor);//异或校验字节，1byte
        PacketByteBuffer.order(ByteOrder.LITTLE_ENDIAN).putShort(usCheckSum);//校验和,2 byte
        byte ctrlByte = (byte) 0x86;//根据协议字节定义，拆包
        PacketByteBuffer.put(ctrlByte);//通讯协议字节,1 byte
        PacketByteBuffer.put((byte) 0x0);//扩展协议字节,1 byte
        //注意：命令包中暂时不需要usCmdIdx(即usTotalNum)和usCurCmdIdx,所以大小记为9即可。
        PacketByteBuffer.order(ByteOrder.LITTLE_ENDIAN).putShort(usLen);//数据长度,2 byte

        byte bPayload[] = new byte[MUILTI_FIRST_PACK_LEN];
        // bPayload is freshly allocated, so data shorter than 9 bytes leaves the rest of the first
        // frame zero.
        System.arraycopy(data, 0, bPayload, 0, Math.min(data.length, MUILTI_FIRST_PACK_LEN));
        PacketByteBuffer.put(bPayload);//数据区,(SIGNAL_PKG_MAX_LENGTH-11) bytes 第一包数据长度

        byte[] singlePacketByte = PacketByteBuffer.array();
        LogUtil.i(LOG_DATA_PACKET, "firstBytes length=" + singlePacketByte.length + " : " + BleDataUtils.bytesToHexStringWithSpace(singlePacketByte));
            if (version == 1){
                mPrepareDataForI3Len++;
        } else {
                mPrepareDataForY12I6Len++;
            }
        // put advances prepareByte's position, so each frame lands 20 bytes after the previous one
        // in the order built here.
        prepareByte.put(singlePacketByte);

        /**********中间包(17)********** **********/
        boolean noRemainder = data.length > MUILTI_FIRST_PACK_LEN && (data.length - MUILTI_FIRST_PACK_LEN) % 17 == 0;
        // Java integer division truncates toward zero, so for n below 9 this is 0 and no middle
        // frame is built; n=30 gives 1.
        int interPacketCount = (data.length - MUILTI_FIRST_PACK_LEN) / 17;
        LogUtil.d(LOG_DATA_PACKET, "2 ===>> mSecondPacketCount：" + interPacketCount);
        ByteBuffer mPacketByteBuffer = ByteBuffer.allocate(SIGNAL_PACK_MAX_LENGTH);
        byte[] bPacketData = new byte[17];
        int index = 1;
        for (int i = 0; i < interPacketCount; i++) {
            mPacketByteBuffer.clear();
            index += 1;
            // Middle frames carry sequence numbers 2, 3, ... in their third byte; the last one
            // gets -1 (0xFF) when it also ends the data.
            byte lastFlag = (byte) index;
            if (i == interPacketCount - 1) {
                if (noRemainder) {
                    lastFlag = -1;
                }
            }

            mPacketByteBuffer.put(PACK_HEAD);
            mPacketByteBuffer.put((byte) (data.length + 8));//包长度,1 byte
            mPacketByteBuffer.put(lastFlag);//包序号,1 byte，-1(0xFF)是结束包标志
            // Frame i takes data bytes 9+17i through 25+17i; the loop count guarantees all 17
            // exist.
            System.arraycopy(data, i * 17 + MUILTI_FIRST_PACK_LEN, bPacketData, 0, 17);
            mPacketByteBuffer.put(bPacketData);

            byte[] mNextPacketByte = mPacketByteBuffer.array();
            LogUtil.i(LOG_DATA_PACKET, "middleBytes length=" + mNextPacketByte.length + " : " + BleDataUtils.bytesToHexStringWithSpace(mNextPacketByte));
            if (version == 1) {
                mPrepareDataForI3Len++;
            } else {
                mPrepareDataForY12I6Len++;
            }
            prepareByte.put(mNextPacketByte);
        }
        if (index == -1) {//数据包1~127已填充完，故封包完成
            return true;
        }
        if (noRemainder) {//第一包填充完后余数刚好是17的倍数，封包已完成
            return true;
        }
        //内部包已填充完毕，余数单独填充最后一个标志包-1(0xFF)(该包规格同内部包规格类似，但里面的数据包序号是固定-1(0xFF),代表结束包)
        ByteBuffer lastPacketBuffer = ByteBuffer.allocate(SIGNAL_PACK_MAX_LENGTH);
        lastPacketBuffer.put(PACK_HEAD);
        lastPacketBuffer.put((byte) (data.length + 8));// 包长度,1 byte
        lastPacketBuffer.put((byte) -1);
        byte[] lastPayload = new byte[Math.max(0, (data.length - MUILTI_FIRST_PACK_LEN) % 17)];
        System.arraycopy(data, Math.min(data.length, (data.length - MUILTI_FIRST_PACK_LEN) / 17 * 17 + MUILTI_FIRST_PACK_LEN),//取余数个数据
                lastPayload, 0, lastPayload.length);
        lastPacketBuffer.put(lastPayload);
        byte[] mPacketByte = lastPacketBuffer.array();
        if (version == 1) {
            mPrepareDataForI3Len++;
        } else {
            mPrepareDataForY12I6Len++;
        }
        LogUtil.i(LOG_DATA_PACKET, "lastBytes length=" + mPacketByte.length + " : " + BleDataUtils.bytesToHexStringWithSpace(mPacketByte));
        prepareByte.put(mPacketByte);
        return true;
    }

    /**
     * Returns the same count as getToBeSentDataForI3Len without logging; BleServer.nextNotify
     * compares its frame index against this value.
     */
    public int getPrepareDataForI3Len() {
        return mPrepareDataForI3Len;
    }

    public int getPrepareDataForY12I6Len() {
        return mPrepareDataForY12I6Len;
    }
}
