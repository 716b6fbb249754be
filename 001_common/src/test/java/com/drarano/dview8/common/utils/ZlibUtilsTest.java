/*
 * Round-trips data through ZlibUtils in two forms: random bytes through the byte[] methods, and a
 * large SVG string through the String methods. Input that is not zlib data must be rejected with
 * IllegalArgumentException.
 */
package com.drarano.dview8.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ZlibUtilsTest {

    /** Probe results travel as compressed bytes; panel SVGs are stored as compressed text. */
    @Test
    void bytesAndTextRoundTrip() {
        byte[] data = new byte[50_000];
        // The fixed seed makes the data repeatable. Random bytes barely compress, so only the
        // round trip is checked here.
        new Random(7).nextBytes(data);
        byte[] packed = ZlibUtils.compress(data);
        assertArrayEquals(data, ZlibUtils.decompress(packed));

        String svg = "<svg><text>端口 1</text>" + "<rect x=\"1\" y=\"2\"/>".repeat(2000) + "</svg>";
        String stored = ZlibUtils.compress(svg);
        // The repeated markup must shrink to under a tenth of its length in stored text form. The
        // exact equality then shows the non-ASCII characters survive.
        assertTrue(stored.length() < svg.length() / 10);
        assertEquals(svg, ZlibUtils.decompress(stored));

        assertThrows(IllegalArgumentException.class,
                () -> ZlibUtils.decompress("not zlib data".getBytes(StandardCharsets.UTF_8)));
    }
}
