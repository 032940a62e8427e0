package com.selroren.madsdk.util;

import java.security.MessageDigest;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" when the digest is not available.
     */
    public static String getMD5(String str) {
        try {
            // A null str throws inside the try, so it also ends in the catch and returns "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two hex digits. For example, byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(e);
            return "";
        }
    }
}
