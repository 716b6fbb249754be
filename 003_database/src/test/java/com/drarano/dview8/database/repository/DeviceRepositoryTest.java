/*
 * Exercises the device repository on DView8_Device and the rack repository on DView8_Rack, both
 * injected by Spring. Each test creates devices through device(), all in one random network, and
 * reads them back through page, count and lookup calls. filter() limits those calls to that
 * network, so rows from elsewhere cannot match. Racks use the same random value as their group id,
 * and after each test devices are deleted by networkId and racks by groupId. Only DView8_Rack is
 * created in the before-all step.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.database.repository.device.postgresdb.DevicePostgresDB;
import com.drarano.dview8.database.repository.device.postgresdb.RackPostgresDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The device list of the webapi and the coreserver's device reads and writes, on DView8_Device. */
class DeviceRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    DevicePostgresDB devices;
    @Autowired
    RackPostgresDB racks;

    /**
     * One value scopes both tables: it is the network of every device and the group of every rack,
     * for querying and for cleanup.
     */
    final String networkId = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void rackTable() throws Exception {
        createTables("DView8_Rack");
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_Device", "networkId", networkId);
        deleteRows("DView8_Rack", "groupId", networkId);
    }

    /**
     * Builds a device with a new random id in this test's network, run type "0", creation time
     * now, and extra info carrying only the AC-managed flag. The tests use status 1 for devices
     * counted as Online and -1 for the others.
     */
    private Device device(String sysName, String ip, int status, String type, boolean acManagedAp) {
        Device d = new Device();
        d.setId(UUID.randomUUID().toString());
        d.setNetworkId(networkId);
        d.setSysName(sysName);
        d.setIpAddr(ip);
        d.setStatus(status);
        d.setDeviceType(type);
        d.setDeviceRunType("0");
        d.setCreateTime(new Date());
        DeviceExtInfo ext = new DeviceExtInfo();
        ext.setAcManagedAp(acManagedAp);
        d.setExtInfo(ext);
        return d;
    }

    /**
     * A fresh map on each call, so keys added for one query never leak into the next.
     */
    private Map<String, Object> filter() {
        Map<String, Object> filter = new HashMap<>();
        filter.put("network", Collections.singletonList(networkId));
        return filter;
    }

    @Test
    void devicesAreCreatedPagedUpdatedAndDeleted() {
        List<Device> created = Arrays.asList(
                device("sw-e", "192.0.2.15", 1, "Switch", false),
                device("sw-a", "192.0.2.11", 1, "Switch", false),
                device("ap-c", "192.0.2.13", -1, "AP", false),
                device("sw-d", "192.0.2.14", 1, "Host", false),
                device("sw-b", "192.0.2.12", -1, "Switch", false));
        devices.createDevices(new ArrayList<>(created));

        // page 2 of 2 rows, sorted by sysName
        Map<String, Object> filter = filter();
        // The sorted names are ap-c, sw-a, sw-b, sw-d and sw-e. Page 2 of size 2 skips the first
        // two and returns sw-b and sw-d.
        Map<String, String> sorts = new LinkedHashMap<>();
        sorts.put("sysName", "ASC");
        filter.put("sorts", sorts);
        filter.put("pageNo", 2);
        filter.put("pageSize", 2);
        assertEquals(Arrays.asList("sw-b", "sw-d"), names(devices.pageDevicesPro(filter)));
        // The count uses a fresh filter with no paging or sort and sees all five devices.
        assertEquals(5L, devices.pageCount(filter()));

        // status names become their stored numbers; ip is a contains match
        Map<String, Object> online = filter();
        // "Online" matches the three devices with status 1: sw-e, sw-a and sw-d.
        online.put("status", Collections.singletonList("Online"));
        assertEquals(3L, devices.pageCount(online));
        Map<String, Object> byIp = filter();
        byIp.put("ip", "2.13");
        assertEquals(Collections.singletonList("ap-c"), names(devices.pageDevicesPro(byIp)));

        // "Other" turns the type list into: anything except the named types not asked for
        Map<String, Object> other = filter();
        // With Other and AP asked for, the Switch and Host devices drop out and ap-c is the only
        // match.
        other.put("deviceTypes", Arrays.asList("Other", "AP"));
        assertEquals(Collections.singletonList("ap-c"), names(devices.pageDevicesPro(other)));

        // update keeps the other fields
        Device changed = devices.selectById(created.get(0).getId());
        changed.setSysName("sw-renamed");
        devices.updateDevices(Collections.singletonList(changed));
        Device read = devices.selectById(created.get(0).getId());
        assertEquals("sw-renamed", read.getSysName());
        assertEquals("192.0.2.15", read.getIpAddr());
        assertEquals(networkId, devices.queryDeviceByNetworkId(networkId).get(0).getNetworkId());

        // Deleting two of the five devices leaves three in the count, and the first id is no
        // longer found.
        devices.deleteDevices(Arrays.asList(created.get(0).getId(), created.get(1).getId()));
        assertNull(devices.selectById(created.get(0).getId()));
        assertEquals(3L, devices.pageCount(filter()));
    }

    @Test
    void filterAcManagedApLeavesOutTheApsAControllerManages() {
        // Both are online APs; only the one whose extra info marks it as managed by a controller
        // should drop out of the count and the page.
        devices.createDevices(new ArrayList<>(Arrays.asList(
                device("ap-managed", "192.0.2.21", 1, "AP", true),
                device("ap-alone", "192.0.2.22", 1, "AP", false))));

        Map<String, Object> filter = filter();
        filter.put("filterAcManagedAp", true);
        assertEquals(1L, devices.pageCount(filter));
        assertEquals(Collections.singletonList("ap-alone"), names(devices.pageDevicesPro(filter)));
    }

    @Test
    void devicesOfATemplateAndIdsByStatusAreFound() {
        Device online = device("other-on", "192.0.2.31", 1, "Other", false);
        // Only this device gets the template id Other, so the template lookup must return it
        // alone. The other device is offline, so the status lookup with -1 returns only its id.
        online.setDeviceTemId("Other");
        Device offline = device("sw-off", "192.0.2.32", -1, "Switch", false);
        devices.createDevices(new ArrayList<>(Arrays.asList(online, offline)));

        // what a new alarm rule of a category reads to give the devices of its templates their setting
        assertEquals(Collections.singletonList("other-on"), names(devices.selectByDeviceTemplateIds(Collections.singletonList("Other"))));
        assertEquals(Collections.singletonList(offline.getId()),
                devices.selectDeviceIdsByStatus(Arrays.asList(online.getId(), offline.getId()), -1));
    }

    @Test
    void pagesOfIdsAndQueriesWithConditionsComeBack() {
        List<Device> created = Arrays.asList(
                device("sw-a", "192.0.2.41", 1, "Switch", false),
                device("sw-b", "192.0.2.42", -1, "Switch", false),
                device("sw-c", "192.0.2.43", 1, "Switch", false));
        devices.createDevices(new ArrayList<>(created));
        List<String> ids = created.stream().map(Device::getId).collect(Collectors.toList());
        // With three ids, (1, 1) is expected to give one row and (1, 5) two, which fits the second
        // argument skipping one row: 3 - 1 = 2 left, under a limit of 5.
        assertEquals(1, devices.selectByIdsPage(ids, 1, 1).size());
        assertEquals(2, devices.selectByIdsPage(ids, 1, 5).size());

        Map<String, Object> filter = new HashMap<>();
        // This query takes its networks under "networkIds", not the "network" key that filter()
        // uses.
        filter.put("networkIds", Collections.singletonList(networkId));
        Map<String, String> sorts = new HashMap<>();
        sorts.put("sysName", "DESC");
        filter.put("sorts", sorts);
        // Sorted by sysName descending, the three devices come back as sw-c, sw-b, sw-a.
        assertEquals(Arrays.asList("sw-c", "sw-b", "sw-a"), names(devices.queryWithConditions(filter)));
        // A null filter is accepted. Other rows in the table may come back too, so the check only
        // asks that these three are among them.
        assertTrue(names(devices.queryWithConditions(null)).containsAll(Arrays.asList("sw-a", "sw-b", "sw-c")));
    }

    @Test
    void aCountBySystemNameCountsThePageItDescribes() {
        devices.createDevices(new ArrayList<>(Arrays.asList(
                device("core-1", "192.0.2.51", 1, "Switch", false),
                device("edge-2", "192.0.2.52", 1, "Switch", false))));

        // DeviceDBServiceImpl.queryDevices and queryCount with one Device as the filter
        Map<String, Object> filter = new HashMap<>();
        // The sysName "core" matches core-1 and not edge-2, so page 1 of size 10 and the count
        // both give one device.
        filter.put("networkId", networkId);
        filter.put("sysName", "core");
        assertEquals(1, devices.queryDevices(filter, 1, 10, new HashMap<>()).size());
        assertEquals(1L, devices.queryCount(filter));
    }

    @Test
    void aRackNameClashesOnlyWithTheOtherRacksOfItsGroup() {
        Rack own = new Rack();
        own.setId(UUID.randomUUID().toString());
        own.setName("rack-1");
        own.setHeight(42);
        own.setGroupId(networkId);
        Rack other = new Rack();
        other.setId(UUID.randomUUID().toString());
        other.setName("rack-2");
        other.setHeight(42);
        other.setGroupId(networkId);
        racks.insert(own);
        racks.insert(other);

        // editing a rack: keeping its own name is no clash, taking the other's is
        assertEquals(0, racks.isNameExist(own.getId(), networkId, "rack-1").size());
        assertEquals(1, racks.isNameExist(own.getId(), networkId, "rack-2").size());
    }

    private static List<String> names(List<Device> list) {
        return list.stream().map(Device::getSysName).collect(Collectors.toList());
    }
}
