/*
 * Checks that MonitorTemplateUtils.buildMonResultListByOidMethod returns an OID's value list
 * unchanged when the OID has no method set, given value and index maps keyed by that OID.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.drarano.dview8.common.model.template.MonitorTemplateOID;

class MonitorTemplateUtilsTest {

    @Test
    void anOidWithNoKnownMethodKeepsItsValues() {
        MonitorTemplateOID oid = new MonitorTemplateOID();
        oid.setOid("1.3.6.1.2.1.2.2.1.10");
        Map<String, List<String>> values = Collections.singletonMap("1.3.6.1.2.1.2.2.1.10", Arrays.asList("5", "7"));
        Map<String, List<String>> indexes = Collections.singletonMap("1.3.6.1.2.1.2.2.1.10", Arrays.asList("1", "2"));
        // Indexes '1' and '2' are supplied, yet the result must be exactly the values '5' and '7',
        // in order.
        assertEquals(Arrays.asList("5", "7"), MonitorTemplateUtils.buildMonResultListByOidMethod(oid, 5, values, indexes));
    }
}
