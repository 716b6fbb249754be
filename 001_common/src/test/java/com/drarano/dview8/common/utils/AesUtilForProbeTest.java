/*
 * Checks AesUtilForProbe with a string key. The same key restores the text, including Chinese
 * characters and a long pad. Encrypting twice gives different results, a different key does not
 * restore the text, and empty input stays empty.
 */
package com.drarano.dview8.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class AesUtilForProbeTest {

    @Test
    void roundTripWithKeyAndWrongKeyFails() throws Exception {
        String json = "{\"taskType\":\"add-discovery\",\"name\":\"交换机 #1\",\"pad\":\"" + "x".repeat(100) + "\"}";
        String cipher = AesUtilForProbe.encrypt("key-one", json);
        assertNotEquals(json, cipher);
        assertEquals(json, AesUtilForProbe.decrypt("key-one", cipher));
        // a random IV: the same text never gives the same cipher text
        assertNotEquals(cipher, AesUtilForProbe.encrypt("key-one", json));
        // A wrong key may throw or return garbage; mapping an exception to null lets both outcomes
        // pass the check below.
        String wrong;
        try {
            wrong = AesUtilForProbe.decrypt("key-two", cipher);
        } catch (Exception e) {
            wrong = null;
        }
        assertNotEquals(json, wrong);
        assertEquals("", AesUtilForProbe.encrypt("key-one", ""));
    }
}
