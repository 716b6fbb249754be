/*
 * Checks that saving an attribute value twice for the same device and OID leaves one stored row
 * holding the later value. The repository and the service are both built with new. Before each
 * test the repository gets the pool and is placed in the service's private field by reflection, so
 * the calls go service, then repository, then table. The rows are keyed by a random device id and
 * deleted after each test, and the table is created once.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.monitor.DeviceAttributeValue;
import com.drarano.dview8.common.model.monitor.MonitorValue;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.device.postgresdb.DeviceAttributeValuePostgresDB;
import com.drarano.dview8.database.service.device.impl.DeviceAttributeValueDBServiceImpl;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/** A device's stored attribute values, one per device and OID, on DView8_DeviceAttributeValue. */
class DeviceAttributeValueRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    final DeviceAttributeValuePostgresDB values = new DeviceAttributeValuePostgresDB();
    final DeviceAttributeValueDBServiceImpl service = new DeviceAttributeValueDBServiceImpl();

    final String deviceId = "junit-" + UUID.randomUUID();
    /**
     * A fixed OID shared by both saves; only its equality between the saves and the query matters
     * here.
     */
    final String oid = "1.3.6.1.4.1.171.12.11.1.9.4.1.11";

    @BeforeAll
    static void attributeValueTable() throws Exception {
        createTables("DView8_DeviceAttributeValue");
    }

    @BeforeEach
    void connect() {
        values.setPostgresConnectionObj(dataSource);
        // The service is not a Spring bean here, so its repository is set by reflection. The
        // string must match the service's field name exactly, or setField fails.
        ReflectionTestUtils.setField(service, "deviceAttributeValuePersistence", values);
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_DeviceAttributeValue", "deviceId", deviceId);
    }

    private DeviceAttributeValue firmware(String version) {
        MonitorValue value = new MonitorValue();
        value.setSnmpOid(oid);
        value.setValue(version);
        // Each call builds a fresh object with the same device id and OID, so the two saves differ
        // only in the value.
        return new DeviceAttributeValue(null, deviceId, oid, value);
    }

    @Test
    void savingAnAttributeAgainReplacesItsValue() {
        service.add0rUpadate(firmware("3.00.012"));
        service.add0rUpadate(firmware("3.10.005"));

        // Querying by the one OID must give a single row, showing that the second save replaced
        // 3.00.012 instead of adding a second row.
        List<DeviceAttributeValue> stored = service.queryByDeviceIdAndOids(deviceId, Collections.singletonList(oid));
        assertEquals(1, stored.size());
        assertEquals("3.10.005", stored.get(0).getAttributeValue().getValue());
    }
}
