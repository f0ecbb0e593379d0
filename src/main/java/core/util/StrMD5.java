/*
 * Hashes a string's UTF-8 bytes with MessageDigest once, in the constructor, and keeps the hex
 * text for getResult.
 */
package core.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串的 MD5（32 位小写十六进制）。
 */
public class StrMD5 {

    private final String result;

    public StrMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension and %02x pads to two digits, e.g. byte -1
                // gives ff and byte 10 gives 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getResult() {
        return result;
    }
}
