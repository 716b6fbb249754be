/*
 * Encrypts and decrypts strings with AES in CBC mode. Each public call builds a fresh Cipher
 * through cipher(), which falls back to the configured default key and iv, and text is converted
 * as UTF-8. Spring writes the defaults into static fields through the private @Value setters, so
 * the static methods see them only after the bean has been created. A missing key or iv raises
 * IllegalStateException, and every other failure becomes IllegalArgumentException.
 */
package com.drarano.dview8.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * AES in CBC mode (PKCS5 padding), the cipher text as Base64. A null key or iv stands for the
 * default one, set by the settings aes.cbc.key (16, 24 or 32 characters) and aes.cbc.iv (16
 * characters) when the bean is created; without them only calls that give a key and iv work.
 */
@Component
public class AESUtils {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    /**
     * These fields are static so the static methods can read them. They stay null until Spring
     * calls the setters below.
     */
    private static String defaultKey;
    private static String defaultIv;

    /**
     * The #{null} default makes a missing property inject null instead of failing at start-up.
     */
    @Value("${aes.cbc.key:#{null}}")
    private void setDefaultKey(String key) {
        AESUtils.defaultKey = key;
    }

    @Value("${aes.cbc.iv:#{null}}")
    private void setDefaultIv(String iv) {
        AESUtils.defaultIv = iv;
    }

    public static String encryptCbcMode(String content, String key, String iv) {
        // Null content returns null before any key or iv is looked up.
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            // Example: with a 16-character key, 5 bytes of text are padded to one 16-byte block,
            // which encodes to 24 Base64 characters.
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (IllegalStateException e) {
            // This is rethrown unchanged so a missing key or iv is not relabelled as an encryption
            // failure by the catch below.
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("AES encryption failed: " + e.getMessage(), e);
        }
    }

    public static String decryptCbcMode(String content, String key, String iv) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
            // trim removes surrounding whitespace such as a trailing newline, which the basic
            // Base64 decoder would otherwise reject.
            return new String(cipher.doFinal(Base64.getDecoder().decode(content.trim())), StandardCharsets.UTF_8);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            // Bad Base64, a wrong key or iv (typically a padding error) and a bad key length all
            // end up here.
            throw new IllegalArgumentException("AES decryption failed: " + e.getMessage(), e);
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        // Key and iv fall back independently, so a caller may pass one of them and take the
        // default for the other.
        String k = key != null ? key : defaultKey;
        String v = iv != null ? iv : defaultIv;
        if (k == null || v == null) {
            throw new IllegalStateException("No AES key/iv given and none configured (aes.cbc.key, aes.cbc.iv).");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        // The lengths that matter are UTF-8 byte counts: the iv must encode to exactly 16 bytes
        // and the key to 16, 24 or 32 bytes. Otherwise init throws, and the public methods report
        // that as IllegalArgumentException.
        cipher.init(mode, new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(v.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
