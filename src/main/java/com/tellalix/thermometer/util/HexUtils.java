/*
 * Converts between byte arrays and hexadecimal text and reads a two-byte big-endian number.
 * bytesToHex writes upper-case digits from HEX_CHARS, while hexToBytes parses either case through
 * hexCharToInt.
 */
package com.tellalix.thermometer.util;

public class HexUtils {

    private static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

    /**
     * 将16进制字符转换为byte型数字
     *
     * @param c
     * @return
     */
    public static int hexCharToInt(char c) {
        // Picks the range by comparing against 'a' and then 'A', so 'f' gives 15, 'B' gives 11 and
        // '7' gives 7; the 0x0f mask keeps every result in 0..15.
        if (c >= 'a')
            return (c - 'a' + 10) & 0x0f;
        if (c >= 'A')
            return (c - 'A' + 10) & 0x0f;
        else
            return (c - '0') & 0x0f;
    }

    /**
     * byte数组转字符串
     *
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        // A null array yields the four-character text "null".
        if (bytes == null) return "null";
        byte[] ret = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first: 0x1F becomes "1F" and (byte) 0xA0 becomes "A0"; the mask drops
            // the sign bits that the shift carries in.
            ret[i * 2] = HEX_CHARS[(bytes[i] >> 4) & 0x0f];
            ret[i * 2 + 1] = HEX_CHARS[bytes[i] & 0x0f];
        }
        return new String(ret);
    }

    /**
     * 字符串转byte数组
     *
     * @param hex
     * @return
     */
    public static byte[] hexToBytes(String hex) {
        // Two characters per byte, so "1fa0" gives {0x1F, 0xA0}; with an odd length the last
        // character is ignored.
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0, j = 0; i < ret.length; i++) {
            char c0 = hex.charAt(j++);
            char c1 = hex.charAt(j++);
            ret[i] = (byte) ((hexCharToInt(c0) << 4) | hexCharToInt(c1));
        }
        return ret;
    }

    /**
     * byte[]数组转int
     *
     * @param src
     * @return
     */
    public static int bytesToInt(byte[] src) {
        // Big-endian over the first two bytes only, each masked to unsigned: {0x01, 0x02} gives
        // 258, and the result lies in 0..65535.
        return ((src[0] & 0xFF) << 8
                | (src[1] & 0xFF));
    }
}
