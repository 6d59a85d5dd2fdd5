/*
 * Hashes the UTF-8 bytes of a string with MD5 into lowercase hex, returning an empty string if MD5
 * is unavailable.
 */
package com.dalnozo.zxxt.Common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，32位小写十六进制
 */
public class GetMD5String {

    public static String getMD5Str(String str) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            for (byte b : bytes) {
                // 16 digest bytes give 32 characters; masking turns a byte such as -1 into 255, so
                // it prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
