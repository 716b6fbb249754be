/*
 * Stand-in for the licence library's aesDecode.AesDecode, which no package registry serves.
 * It is not that library: it only encrypts and decrypts text with an AES key that it generates
 * itself on first use and keeps in a file (system property aesDecode.keyFile, default
 * ~/.dview8/aesDecode.key), so text round-trips across restarts and between the programs of one
 * machine that share the database, and nothing encrypted elsewhere decrypts). No licence or activation code is ever made with it, and no
 * licence check passes through it.
 */
package aesDecode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecode {

    private static final SecretKey KEY = newKey();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static SecretKey newKey() {
        Path file = Paths.get(System.getProperty("aesDecode.keyFile",
                System.getProperty("user.home") + "/.dview8/aesDecode.key"));
        try {
            if (!Files.exists(file)) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                Files.createDirectories(file.toAbsolutePath().getParent());
                Path tmp = Files.createTempFile(file.toAbsolutePath().getParent(), "aesDecode", ".tmp");
                Files.write(tmp, Base64.getEncoder().encode(generator.generateKey().getEncoded()));
                try {
                    // the first program to get here wins; the others read its key
                    Files.createLink(file, tmp);
                } catch (FileAlreadyExistsException e) {
                    // another program made it first
                } finally {
                    Files.deleteIfExists(tmp);
                }
            }
            return new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(file)), "AES");
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public String decrypt(String text) throws Exception {
        byte[] in = Base64.getDecoder().decode(text.trim());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
