/*
 * Standard Base64 (A–Z, a–z, 0–9, +, / with = padding) encoding and decoding, built on two lookup
 * tables filled once in the static block. decode strips whitespace, checks length and padding, and
 * returns null for any malformed input. encode packs every three bytes into four characters and
 * pads the last group. RsaSigner uses decode for the key text and encode for the signature bytes.
 */
package com.obreto.conversion.diy.f.f;

public final class Base64Codec {

    private final static char PAD = '=';
    /**
     * Maps each ASCII code to its 6-bit value, or to -1 for characters outside the alphabet,
     * including '='.
     */
    private static byte[] decodeTable = new byte[128];
    private static char[] encodeTable = new char[64];

    static {
        int i, j;
        for (i = 0; i < 128; i++) decodeTable[i] = -1;
        for (i = 'Z'; i >= 'A'; i--) decodeTable[i] = (byte) (i - 'A');
        for (i = 'z'; i >= 'a'; i--) decodeTable[i] = (byte) (i - 'a' + 26);
        for (i = '9'; i >= '0'; i--) decodeTable[i] = (byte) (i - '0' + 52);
        decodeTable['+'] = (byte) 62;
        decodeTable['/'] = (byte) 63;

        for (i = 0; i <= 25; i++) encodeTable[i] = (char) ('A' + i);
        for (i = 26, j = 0; i <= 51; i++, j++) encodeTable[i] = (char) ('a' + j);
        for (i = 52, j = 0; i <= 61; i++, j++) encodeTable[i] = (char) ('0' + j);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    private static boolean isPadding(char c) {
        return ((c) == PAD);
    }

    private static boolean isValidChar(char c) {
        // The < 128 check comes first so a non-ASCII char never indexes past the table.
        return ((c) < 128 && decodeTable[(c)] != -1);
    }

    private static boolean isWhitespace(char c) {
        return ((c) == ' ' || (c) == '\r' || (c) == '\n' || (c) == '\t');
    }

    /**
     * Compacts the array in place, moving non-whitespace characters to the front, and returns how
     * many remain; entries past that count are stale.
     */
    private static int removeWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }
        int len = data.length;
        int pos = 0;
        for (int i = 0; i < len; ++i) {
            if (!isWhitespace(data[i])) {
                data[pos++] = data[i];
            }
        }
        return pos;
    }

    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }
        char[] d = s.toCharArray();

        // Remove whitespace
        int len = removeWhitespace(d);
        // Four characters encode three bytes, so a whitespace-free length that isn't a multiple of
        // 4 is rejected as null.
        if (len % 4 != 0) {
            return null;// length not mul of 4
        }
        // len of data to decode
        len /= 4;
        if (len == 0) {
            // Empty or all-whitespace input decodes to an empty array, not null.
            return new byte[0];// empty array
        }
        byte[] data = new byte[len * 3]; // 3 bytes per decoded unit
        int i = 0, j = 0, k = 0;

        // 4 cases:
        // all data
        // one padding
        // two padding
        // illegal padding

        // all units but the last
        for (i = 0; i < len - 1; i++) {
            char c0, c1, c2, c3;

            if (!isValidChar(c0 = d[j++])
                    || !isValidChar(c1 = d[j++])
                    || !isValidChar(c2 = d[j++])
                    || !isValidChar(c3 = d[j++])) {
                return null;
            }
            byte l0 = decodeTable[c0];
            byte l1 = decodeTable[c1];
            byte l2 = decodeTable[c2];
            byte l3 = decodeTable[c3];
            // The three bytes are built from the four 6-bit values: l0's six bits plus l1's top
            // two, then l1's low four plus l2's top four, then l2's low two plus l3. The byte cast
            // drops bits shifted above bit 7.
            data[k++] = (byte) (l0 << 2 | l1 >> 4);
            data[k++] = (byte) ((l1 & 0x0f) << 4 | (l2 >> 2) & 0x0f);
            data[k++] = (byte) (l2 << 6 | l3);
        }
        //last unit
        char c0, c1, c2, c3;
        // Padding may only occupy the last two positions, so the first two characters of the last
        // group must be real Base64 characters.
        if (!isValidChar(c0 = d[j++]) || !isValidChar(c1 = d[j++])) {
            return null;
        }
        c2 = d[j++];
        c3 = d[j++];
        if (isValidChar(c2) && isValidChar(c3)) { // no padding,fullfil
            byte l0 = decodeTable[c0];
            byte l1 = decodeTable[c1];
            byte l2 = decodeTable[c2];
            byte l3 = decodeTable[c3];

            data[k++] = (byte) (l0 << 2 | l1 >> 4);
            data[k++] = (byte) ((l1 & 0x0f) << 4 | (l2 >> 2) & 0x0f);
            data[k++] = (byte) (l2 << 6 | l3);
        } else if (isPadding(c2) && isPadding(c3)) { // ==
            // With two pads, only l1's top two bits carry data; nonzero low bits mean
            // non-canonical input and are rejected.
            if ((decodeTable[c1] & 0xf) != 0) {//rightmost 4 bit must eq 0;
                return null;
            }
            byte l0 = decodeTable[c0];
            byte[] tmp = new byte[(len - 1) * 3 + 1];
            System.arraycopy(data, 0, tmp, 0, (len - 1) * 3);
            tmp[k++] = (byte) (l0 << 2 | decodeTable[c1] >> 4);
            data = tmp;
        } else if (!isPadding(c2) && isPadding(c3)) { // =
            // With one pad, l2's low two bits are unused and must be zero. Example: "TWE=" gives
            // 19, 22 and 4, which decode to bytes 0x4D and 0x61.
            if ((decodeTable[c2] & 0x3) != 0) {//rightmost 2 bit must eq 0;
                return null;
            }
            byte l0 = decodeTable[c0];
            byte l1 = decodeTable[c1];

            byte l2 = decodeTable[c2];
            byte[] tmp = new byte[(len - 1) * 3 + 2];
            System.arraycopy(data, 0, tmp, 0, (len - 1) * 3);
            tmp[k++] = (byte) (l0 << 2 | l1 >> 4);
            tmp[k++] = (byte) ((l1 & 0x0f) << 4 | (l2 >> 2) & 0x0f);
            data = tmp;
        } else {
            // Any other last-group shape, such as "AB=C" or an invalid character, is rejected.
            return null;
        }
        return data;
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        int numBits = data.length * 8;
        if (numBits == 0) {
            return "";
        }
        // lastSize is 0, 8 or 16 bits; a non-zero remainder adds one padded group, so 2 bytes give
        // 4 characters and 4 bytes give 8.
        int lastSize = numBits % 24;
        int fullGroups = numBits / 24;
        int len = (lastSize != 0 ? fullGroups + 1 : fullGroups) * 4;
        char[] d = new char[len];

        byte val0, val1, val2, val3;
        int i = 0, j = 0;
        for (i = 0, j = 0; i < fullGroups; i++) {
            byte b0 = data[j++];
            byte b1 = data[j++];
            byte b2 = data[j++];
            byte mask = 0x000F;
            val0 = (byte) (b1 & mask);

            mask = 0x0003;
            val1 = (byte) (b0 & mask);

            // Java's >> sign-extends negative bytes, so the XOR clears the copied sign bits: for
            // b0 = 0xFF, b0 >> 2 is -1, and -1 ^ 0xc0 cast to byte is 0x3F, i.e. 63.
            if ((b0 & 0x80) == 0) {
                val2 = (byte) (b0 >> 2);
            } else {
                val2 = (byte) (b0 >> 2 ^ 0xc0);
            }
            if ((b1 & 0x80) == 0) {
                val3 = (byte) (b1 >> 4);
            } else {
                val3 = (byte) (b1 >> 4 ^ 0xf0);
            }
            byte val4, val5;
            if ((b2 & 0x80) == 0) {
                val4 = (byte) (b2 >> 6);
            } else {
                val4 = (byte) (b2 >> 6 ^ 0xfc);
            }

            mask = 0x003F;
            val5 = (byte) (b2 & mask);

            d[i * 4] = encodeTable[val2];
            d[i * 4 + 1] = encodeTable[val1 << 4 | val3];
            d[i * 4 + 2] = encodeTable[val0 << 2 | val4];
            d[i * 4 + 3] = encodeTable[val5];
        }
        if (lastSize == 8) { // 8 bits in last byte,2 chunks
            byte b0 = data[j++];
            byte mask = 0x0003;
            val1 = (byte) (b0 & mask);

            if ((b0 & 0x80) == 0) {
                val2 = (byte) (b0 >> 2);
            } else {
                val2 = (byte) (b0 >> 2 ^ 0xc0);
            }
            d[i * 4] = encodeTable[val2];
            d[i * 4 + 1] = encodeTable[val1 << 4];
            // One leftover byte yields two characters plus "==", e.g. byte 0x4D encodes as "TQ==".
            d[i * 4 + 2] = PAD;
            d[i * 4 + 3] = PAD;
        } else if (lastSize == 16) { // 16 bits,3 chunks
            byte b0 = data[j++];
            byte b1 = data[j++];
            byte mask = 0x000F;
            val0 = (byte) (b1 & mask);

            mask = 0x0003;
            val1 = (byte) (b0 & mask);

            if ((b0 & 0x80) == 0) {
                val2 = (byte) (b0 >> 2);
            } else {
                val2 = (byte) (b0 >> 2 ^ 0xc0);
            }
            if ((b1 & 0x80) == 0) {
                val3 = (byte) (b1 >> 4);
            } else {
                val3 = (byte) (b1 >> 4 ^ 0xf0);
            }
            d[i * 4] = encodeTable[val2];
            d[i * 4 + 1] = encodeTable[val1 << 4 | val3];
            d[i * 4 + 2] = encodeTable[val0 << 2];
            // Two leftover bytes give three characters and one pad; 0x4D 0x61 encodes as "TWE=".
            d[i * 4 + 3] = PAD;
        }

        return new String(d);
    }

}
