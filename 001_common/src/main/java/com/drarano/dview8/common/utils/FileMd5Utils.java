/*
 * Helpers for files: the MD5 fingerprint of file content as hex, and a readable file size in 1024
 * steps.
 */
package com.drarano.dview8.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class FileMd5Utils {

    /**
     * The MD5 digest of the bytes as 32 lower-case hex digits.
     */
    public static String getFileMD5String(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps each byte in 0..255, so every byte gives exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A size in bytes as text: "512B", "1.5KB", "2.25MB", "1.01GB".
     */
    public static String transformFileSize(long size) {
        // "#.##" keeps at most two decimals and drops trailing zeros: 1536 gives 1.5KB, 1048576
        // gives 1MB; the decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024L) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
