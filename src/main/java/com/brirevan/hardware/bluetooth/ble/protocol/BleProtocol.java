/*
 * Frames a payload into packets of at most 20 bytes, each with one marker byte followed by up to
 * 19 data bytes, and rebuilds payloads from received chunks. rearrangeByteArr picks the
 * single-packet form for payloads under 20 bytes and otherwise splits them into start, middle and
 * end packets. mergeByteArrs joins chunks whose marker is already stripped, so every chunk but the
 * last must hold 19 bytes.
 */
package com.brirevan.hardware.bluetooth.ble.protocol;

import com.brirevan.hardware.bluetooth.util.Check;

import java.util.List;

/**
 * 蓝牙连接协议(协议缩短)
 */
public class BleProtocol {
    public static final byte SINGLE_DATA_START_BYTE = 0x00;   //一个单包的开始
    public static final byte MULTI_DATA_START_BYTE = 0x01;    //一个多包的开始
    public static final byte MULTI_DATA_MIDDLE_BYTE = 0x02;   //一个多包的中间
    public static final byte MULTI_DATA_END_BYTE = 0x03;      //一个多包的结尾

    /**
     * 将完整数据进行协议包封装
     *
     * @param res 原始byte数组
     * @return 封装后的协议byte数组
     */
    public static byte[][] rearrangeByteArr(byte[] res) {
        Check.preNonNull(res);
        byte[][] resultArr;
        int total_len = res.length;
        // A 19-byte payload becomes one 20-byte packet, while 20 bytes already switch to
        // multi-packet framing.
        if (total_len < 20) {
            resultArr = rearrangeSingleData(res, total_len);
        } else {
            resultArr = rearrangeMultiData(res, total_len);
        }
        return resultArr;
    }

    private static byte[][] rearrangeMultiData(byte[] res, int total_len) {
        //多包传输
        int remain = total_len % 19;//最后一包的数据长度
        int total_num = total_len / 19;//总包数
        int current_len = 0;
        if (remain != 0) {
            total_num += 1;
        }
        //给拼接后的协议包重新赋值
        byte[][] resultArr = new byte[total_num][];
        for (int i = 0; i < total_num; i++) {
            int current_totle_len = 20;
            // When remain is 0, for example with 38 bytes, the last packet is a full 20 bytes.
            if ((i == total_num - 1) && (remain != 0)) {
                current_totle_len = remain + 1;
            }
            byte[] btArr = new byte[current_totle_len];
            // Because total_len is at least 20, there are always at least two packets, so both a
            // start marker and an end marker appear.
            if (i == 0) {
                btArr[0] = MULTI_DATA_START_BYTE;
            } else {
                if (i == total_num - 1) {
                    btArr[0] = MULTI_DATA_END_BYTE;
                } else {
                    btArr[0] = MULTI_DATA_MIDDLE_BYTE;
                }
            }
            // current_len carries across packets, so res is read straight through with no gaps.
            for (int j = 1; j < current_totle_len; j++, current_len++) {
                btArr[j] = res[current_len];
            }
            resultArr[i] = btArr;
        }
        return resultArr;
    }

    private static byte[][] rearrangeSingleData(byte[] res, int total_len) {
        //单包传输
        byte[] btArr = new byte[total_len + 1];
        btArr[0] = SINGLE_DATA_START_BYTE;
        System.arraycopy(res, 0, btArr, 1, total_len);
        //给返回包重新赋值
        byte[][] resultArr = new byte[1][];
        resultArr[0] = btArr;
        return resultArr;
    }

    /**
     * 将多包拆分的数据进行合并(用于解析)
     *
     * @param btArr_list 拆分数据的byte数组list
     * @return 合并后的byte[]
     */
    public static byte[] mergeByteArrs(List<byte[]> btArr_list) {
        // Example: chunks of 19, 19 and 7 bytes give 45 bytes; an empty list makes get(-1) throw.
        byte[] mergeBtArr = new byte[19 * (btArr_list.size() - 1) + btArr_list.get(btArr_list.size() - 1).length];
        int index = 0;
        for (int i = 0; i < btArr_list.size() - 1; i++) {
            byte[] bt = btArr_list.get(i);
            System.arraycopy(bt, 0, mergeBtArr, index, 19);
            index = index + 19;
        }
        byte[] bt = btArr_list.get(btArr_list.size() - 1);
        System.arraycopy(bt, 0, mergeBtArr, index, bt.length);
        return mergeBtArr;
    }

    /**
     * Copies every byte after the marker of each packet into res in order, and res must be sized
     * by getByteArrLength.
     */
    private static void removeFirstOfByteArr(List<byte[]> btArr_list, byte[] res) {
        int index = 0;
        for (int i = 0; i < btArr_list.size(); i++) {
            byte[] bt = btArr_list.get(i);
            int copy_len = 20;
            if (i == btArr_list.size() - 1) {
                copy_len = bt.length;
            }
            for (int j = 1; j < copy_len; j++, index++) {
                res[index] = bt[j];
            }
        }
    }

    private static int getByteArrLength(List<byte[]> btArr_list) {
        // Example: packets of 20, 20 and 8 bytes give 19*2+8-1 = 45, the original payload length.
        return 19 * (btArr_list.size() - 1) + btArr_list.get(btArr_list.size() - 1).length - 1;
    }
}
