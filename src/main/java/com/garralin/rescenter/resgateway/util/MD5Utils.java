/*
 * Static helper that hashes a string with MD5 over its UTF-8 bytes; a null argument throws at
 * getBytes.
 */
package com.garralin.rescenter.resgateway.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /**
     * UTF-8 字节的 MD5, 32 位小写十六进制
     */
    public static String getMD5(String str) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger treat the digest as positive, and %032x pads with zeros so
            // that digests starting with zero bytes still give 32 characters.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
