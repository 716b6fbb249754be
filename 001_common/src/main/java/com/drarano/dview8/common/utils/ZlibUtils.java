/*
 * Compresses bytes with zlib deflate and expands them again, and wraps both for text: the string
 * forms go through UTF-8 bytes and Base64, so decompress(String) undoes compress(String). Each
 * call makes its own Deflater or Inflater and releases it with end(), so calls share no native
 * state.
 */
package com.drarano.dview8.common.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (deflate) compression of bytes, and of text as Base64 of the compressed UTF-8 bytes (the
 * form in which panel SVGs are stored).
 */
public class ZlibUtils {

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // The initial capacity is only a guess (half the input, at least 64 bytes); the stream
        // grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(data.length / 2, 64));
        byte[] buf = new byte[4096];
        // Without the finish() call above, finished() would never turn true and this loop would
        // not end.
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(data.length * 2, 64));
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Zero output while the inflater wants more input or a preset dictionary means
                // truncated input or an unsupplied dictionary; breaking returns what was inflated
                // so far instead of looping forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            // Malformed input surfaces as IllegalArgumentException, with the DataFormatException
            // kept as the cause.
            throw new IllegalArgumentException("Data is not zlib compressed: " + e.getMessage(), e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    public static String compress(String text) {
        return Base64.getEncoder().encodeToString(compress(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decompress(String base64) {
        return new String(decompress(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
