/*
 * Checks HexUtils' conversions between bytes and hex text, and its reading of two bytes as an
 * unsigned big-endian int.
 */
package com.tellalix.thermometer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilsTest {

    @Test
    public void hexAndBytesConvertBothWays() {
        byte[] bytes = {0x00, (byte) 0xF3, 0x2c, (byte) 0x80};
        // Output is uppercase, and input is accepted in mixed case.
        assertEquals("00F32C80", HexUtils.bytesToHex(bytes));
        assertArrayEquals(bytes, HexUtils.hexToBytes("00f32C80"));
        // An odd trailing digit is ignored.
        assertArrayEquals(new byte[]{(byte) 0xAB}, HexUtils.hexToBytes("ABC"));
    }

    @Test
    public void twoBytesReadAsUnsignedBigEndian() {
        // Only the first two bytes count: 0x01 × 256 + 0x2C = 256 + 44 = 300, and 0x7F is ignored.
        assertEquals(300, HexUtils.bytesToInt(new byte[]{0x01, 0x2C, 0x7F}));
        // 0xFFFF reads as 65535, not −1, so the bytes are unsigned.
        assertEquals(65535, HexUtils.bytesToInt(new byte[]{(byte) 0xFF, (byte) 0xFF}));
    }
}
