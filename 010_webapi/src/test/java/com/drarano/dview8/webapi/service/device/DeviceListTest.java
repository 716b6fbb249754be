/*
 * Checks the two device-list queries of DiscoveryDeviceServiceImpl against real PostgreSQL rows.
 * Spring builds only the data source, the device DB service and its repository. The service is
 * constructed by hand and gets the database service by reflection. Before each test, two devices
 * are inserted under a random network id. After each test, a plain JDBC statement deletes every
 * row with that id, so the tests leave no data behind.
 */
package com.drarano.dview8.webapi.service.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;

import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.device.postgresdb.DevicePostgresDB;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.impl.DeviceDBServiceImpl;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkDeviceInDto;
import com.drarano.dview8.webapi.service.device.impl.DiscoveryDeviceServiceImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The device lists /queryDevices and /network_devices through the real DiscoveryDeviceServiceImpl,
 * with the devices stored in and read back from the local PostgreSQL (127.0.0.1:5432).
 */
@SpringJUnitConfig({HikariCPDataSource.class, DeviceDBServiceImpl.class, DevicePostgresDB.class})
@TestPropertySource(properties = {"db.postgresql.server.hostPort=5432", "db.postgresql.server.username=postgres",
        "db.postgresql.server.password=postgres"})
class DeviceListTest {

    // JUnit makes a new instance for each test method by default, so each test gets its own id.
    // Its rows cannot clash with other data in the table, and the cleanup can delete exactly them.
    private final String networkId = "junit-" + UUID.randomUUID();

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DevicePostgresDB devices;

    // Created with new and not by Spring, so none of its fields are injected; the @BeforeEach must
    // set the ones these calls reach before any test runs.
    private final DiscoveryDeviceServiceImpl service = new DiscoveryDeviceServiceImpl();

    @BeforeEach
    void twoManagedDevices() {
        ReflectionTestUtils.setField(service, "deviceDBService", deviceDBService);
        // The network service is a bare mock, so every call to it returns Mockito's defaults
        // (null, empty or zero).
        ReflectionTestUtils.setField(service, "networkDBService", mock(NetworkDBService.class));
        // Both devices share the network id, run type "1" and uptime; only their sysNames differ,
        // by the suffixes "-a" and "-b".
        devices.createDevices(Arrays.asList(device(networkId + "-a"), device(networkId + "-b")));
    }

    @AfterEach
    void removeRows() throws Exception {
        // Connects directly to the dview8 database instead of going through the repository. The
        // WHERE clause matches the networkId field inside the JSONB document column.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            st.executeUpdate("DELETE FROM DView8_Device WHERE document ->> 'networkId' = '" + networkId + "'");
        }
    }

    private Device device(String sysName) {
        Device d = new Device();
        d.setId(UUID.randomUUID().toString());
        d.setNetworkId(networkId);
        d.setSysName(sysName);
        d.setIpAddr("192.0.2.1");
        d.setDeviceRunType("1");
        // The uptime assertion below expects this to format as "1 days, 00:00:00". That fits
        // 8,640,000 read as hundredths of a second: 8,640,000 / 100 = 86,400 s = 24 h.
        d.setSysUpTime(8640000L);
        return d;
    }

    @Test
    void queryDevicesCountsTheRowsOfItsSysNameFilter() {
        Device filter = new Device();
        filter.setDeviceRunType("1");
        // Only the "-a" device has this sysName, so both the page and the total must count 1 and
        // not 2.
        filter.setSysName(networkId + "-a");
        PageUtils<Device> page = new PageUtils<>();
        page.setPageNo(1);
        page.setPageSize(10);
        page.setEntity(filter);

        Map<String, Object> answer = service.showDevicesByPage(page, false).getValue();

        assertEquals(1, ((List<?>) answer.get("devices")).size());
        // Compared as the Long 1L through assertEquals(Object, Object), so the total must come
        // back boxed as a Long; an Integer 1 would not be equal.
        assertEquals(1L, answer.get("total"));
    }

    @Test
    void networkDevicesRowsCarryTheirUpTime() {
        NetworkDeviceInDto entity = new NetworkDeviceInDto();
        // The second id has no devices, so both rows must come from the first network; a list with
        // an empty network in it must not drop the others.
        entity.setNetworkIds(Arrays.asList(networkId, networkId + "-none"));
        entity.setDeviceRunType("1");
        PagesInDto<NetworkDeviceInDto> page = new PagesInDto<>();
        page.setPageNo(1);
        page.setPageSize(10);
        page.setEntity(entity);

        List<DeviceDto> rows = (List<DeviceDto>) service.showDevicesByNetwork(page).getValue().get("devices");

        assertEquals(2, rows.size());
        // Both devices have the same uptime, so the row order the query returns does not affect
        // this check.
        assertEquals("1 days, 00:00:00", rows.get(0).getSysUpTime());
    }
}
