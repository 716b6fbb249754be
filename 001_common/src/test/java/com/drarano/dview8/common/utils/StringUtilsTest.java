package com.drarano.dview8.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

    /** MAC addresses taken from OID indexes, as the monitor jobs store them. */
    @Test
    void decIndexToMacHasNoTrailingColon() {
        // The first six decimal parts become lowercase hex pairs. Any later index parts are
        // dropped.
        assertEquals("00:04:dd:a4:1b:dd", StringUtils.get7_1DECIndex2MAC("0.4.221.164.27.221.7"));
        assertEquals("00:04:dd:a4:1b:dd", StringUtils.get8_2DECIndex2MAC("0.4.221.164.27.221.7.8"));
    }
}
