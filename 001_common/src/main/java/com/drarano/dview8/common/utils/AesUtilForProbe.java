package com.drarano.dview8.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the messages between probe and core server with the key both sides pass: AES/CBC with
 * a random IV put in front of the cipher text, all as Base64. The AES key is the SHA-256 digest
 * of the key text, so a key of any length can be used. Empty text passes unchanged.
 */
public class AesUtilForProbe {

    /**
     * AES in CBC mode needs an IV of one 16-byte block; PKCS5 padding lets text of any length be
     * encrypted.
     */
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String key, String text) throws Exception {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // A fresh random IV for each message, so the same text never encrypts the same way twice.
        // decrypt reads the IV back from the first 16 bytes.
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String key, String text) throws Exception {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Whitespace around the text is trimmed. The first 16 decoded bytes are the IV and the
        // rest is the cipher text, so the order must match encrypt.
        byte[] in = Base64.getDecoder().decode(text.trim());
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // The digest is always 32 bytes, so this is always AES-256. A null key throws.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
