/*
 * Checks how BleProtocol.rearrangeByteArr splits data into packets of one marker byte plus up to
 * 19 data bytes, and that mergeByteArrs rebuilds the data from the payloads once the markers are
 * stripped.
 */
package com.brirevan.hardware.bluetooth.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brirevan.hardware.bluetooth.ble.protocol.BleProtocol;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BLE packet split: marker bytes and packet sizes, and the merge the receiving side does. */
public class BleProtocolTest {

    private static byte[] data(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Values 1, 2, 3 and on make any dropped, doubled or reordered byte show up in the
            // merge check.
            data[i] = (byte) (i + 1);
        }
        return data;
    }

    /** Splits, checks each packet's marker and length, strips the markers and merges them back. */
    private static void assertSplit(int length, byte[] markers, int[] sizes) {
        byte[] data = data(length);
        byte[][] packets = BleProtocol.rearrangeByteArr(data);
        assertEquals(markers.length, packets.length);
        List<byte[]> payloads = new ArrayList<>();
        for (int i = 0; i < packets.length; i++) {
            assertEquals("marker of packet " + i, markers[i], packets[i][0]);
            assertEquals("size of packet " + i, sizes[i], packets[i].length);
            payloads.add(Arrays.copyOfRange(packets[i], 1, packets[i].length));
        }
        assertArrayEquals(data, BleProtocol.mergeByteArrs(payloads));
    }

    @Test
    public void upTo19BytesGoInOneSinglePacket() {
        assertSplit(19, new byte[]{BleProtocol.SINGLE_DATA_START_BYTE}, new int[]{20});
        // Empty data still gives one packet, holding only the marker.
        assertSplit(0, new byte[]{BleProtocol.SINGLE_DATA_START_BYTE}, new int[]{1});
    }

    @Test
    public void from20BytesPacketsOf19DataBytesGetStartMiddleAndEndMarkers() {
        byte s = BleProtocol.MULTI_DATA_START_BYTE;
        byte m = BleProtocol.MULTI_DATA_MIDDLE_BYTE;
        byte e = BleProtocol.MULTI_DATA_END_BYTE;
        // For 20 bytes, 19 go in the start packet and 1 in the end packet; with a marker each, the
        // sizes are 20 and 2.
        assertSplit(20, new byte[]{s, e}, new int[]{20, 2});
        // A multiple of 19 fills the last packet too.
        assertSplit(38, new byte[]{s, e}, new int[]{20, 20});
        // 45 = 19 + 19 + 7, which gives one middle packet and an end packet of 7 + 1 = 8 bytes.
        assertSplit(45, new byte[]{s, m, e}, new int[]{20, 20, 8});
    }
}
