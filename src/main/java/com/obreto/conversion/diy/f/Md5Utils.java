/*
 * Turns a string into its MD5 digest as uppercase hex: md5Hex hashes the string's default-charset
 * bytes and hands the 16 digest bytes to toHex, which writes two digits per byte.
 */
package com.obreto.conversion.diy.f;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(s.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 把字节数组转成大写十六进制字符串
     */
    public static String toHex(byte[] bytes) {
        final char HEX_DIGITS[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops sign-extended bits, so byte 0xA5 yields 'A' then '5'.
            ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }
}
