/*
 * Calls the private static ipv6Exc of SflowAddSouthJob by reflection with full eight-group IPv6
 * strings and checks the compressed results. Leading zeros are dropped, and where two zero runs
 * tie, only the first becomes "::".
 */
package com.drarano.dview8.coreserver.service.sflow.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class SflowAddSouthJobTest {

    @Test
    void ipv6AddressesWithSeveralZeroRunsKeepTheirValue() {
        assertEquals("2001:db8::1:0:0:1", ipv6("2001:0db8:0000:0000:0001:0000:0000:0001"));
        assertEquals("::1", ipv6("0000:0000:0000:0000:0000:0000:0000:0001"));
        assertEquals("fe80::", ipv6("fe80:0000:0000:0000:0000:0000:0000:0000"));
    }

    /** the agent and flow addresses are compressed by ipv6Exc before they are stored */
    private static String ipv6(String groups) {
        return ReflectionTestUtils.invokeMethod(SflowAddSouthJob.class, "ipv6Exc", groups);
    }
}
