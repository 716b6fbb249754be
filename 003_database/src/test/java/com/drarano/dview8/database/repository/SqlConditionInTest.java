/*
 * Checks that the in, notIn, inIndex and or operators accept a single value in place of a
 * Collection, and that the device page returns as many rows as the device count reports. Before
 * each test, three devices are inserted through DevicePostgresDB.insert under a random networkId,
 * and after each test they are deleted by it. Each device's template id is built from the first
 * letter of its sysName, so both edge devices share one template.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.database.repository.device.postgresdb.DevicePostgresDB;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The in family of SqlConditionBuilder with a value that is not a Collection (MibModulePostgresDB
 * passes single values): a single value means that one value. And the device page of /queryDevices
 * returns the rows that its count counts.
 */
class SqlConditionInTest extends PostgresRepositoryTest {

    @Autowired
    DevicePostgresDB devices;

    /**
     * Random for each instance; every inserted device carries it, and every query here filters on
     * it.
     */
    final String networkId = "junit-" + UUID.randomUUID();

    @BeforeEach
    void insertRows() {
        for (String sysName : Arrays.asList("core-1", "edge-2", "edge-3")) {
            Device d = new Device();
            d.setId(UUID.randomUUID().toString());
            d.setNetworkId(networkId);
            d.setSysName(sysName);
            d.setDeviceRunType("1");
            // The first letter of the name gives template-c for core-1 and template-e for both
            // edge rows, so one template value matches two devices.
            d.setDeviceTemId("template-" + sysName.charAt(0));
            devices.insert(d);
        }
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_Device", "networkId", networkId);
    }

    private List<String> names(String field, String op, Object value) {
        Map<String[], Object> m = new LinkedHashMap<>();
        m.put(new String[]{"networkId", "equal"}, networkId);
        m.put(new String[]{field, op}, value);
        // Sorted so the assertions do not depend on the order the query returns rows in.
        return devices.query(m).stream().map(Device::getSysName).sorted().collect(Collectors.toList());
    }

    @Test
    void aSingleValueMeansThatOneValue() {
        assertEquals(Collections.singletonList("core-1"), names("sysName", "in", "core-1"));
        assertEquals(Arrays.asList("edge-2", "edge-3"), names("sysName", "notIn", "core-1"));
        // A single string with inIndex is matched against the value itself, giving both edge
        // devices.
        assertEquals(Arrays.asList("edge-2", "edge-3"), names("deviceTemId", "inIndex", "template-e"));
        assertEquals(Collections.singletonList("core-1"), names("deviceTemId", "or", "template-c"));
    }

    @Test
    void devicePageReturnsTheRowsItsCountCounts() {
        // showDevicesByPage with no template and one network chosen, beside DeviceDBServiceImpl.queryCount
        Map<String, Object> count = new HashMap<>();
        count.put("networkId", networkId);
        // The deviceTemId key is present with null, which is how the count receives the case where
        // no template is chosen.
        count.put("deviceTemId", null);
        Map<String, Object> page = new HashMap<>();
        page.put("deviceRunType", "1");
        page.put("deviceTemIds", null);
        // The page takes the networks as a list while the count takes one id; both must select the
        // same three rows.
        page.put("network", Collections.singletonList(networkId));
        page.put("pageNo", 1);
        page.put("pageSize", 10);
        assertEquals(3L, devices.queryCount(count));
        // A page size of 10 holds all three rows, so the page length must equal the count of 3.
        assertEquals(3, devices.pageDevicesPro(page, "sysName").size());
    }
}
