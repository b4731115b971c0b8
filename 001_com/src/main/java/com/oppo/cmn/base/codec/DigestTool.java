package com.oppo.cmn.base.codec;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way digest of a string: MD5 of its UTF-8 bytes, as 32 lower-case hex digits.
 */
public final class DigestTool {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DigestTool() {
    }

    public static String digest(String str) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] bytes = md.digest(str.getBytes(Charset.forName("UTF-8")));
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(hex);
    }
}
