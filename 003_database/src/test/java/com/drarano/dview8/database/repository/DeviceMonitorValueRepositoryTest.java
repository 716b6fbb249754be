/*
 * Checks that the lookup by device and monitor template returns the row of the template asked for
 * when one device has values under two templates. The repository is built with new and given the
 * pool before each test. The rows are tagged by a random device id and deleted after each test,
 * and the table is created once.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.monitor.DeviceMonitorValue;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.device.postgresdb.DeviceMonitorValuePostgresDB;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The stored monitor values of a device, on DView8_DeviceMonitorValue. */
class DeviceMonitorValueRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    final DeviceMonitorValuePostgresDB values = new DeviceMonitorValuePostgresDB();

    final String deviceId = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void valueTable() throws Exception {
        createTables("DView8_DeviceMonitorValue");
    }

    @BeforeEach
    void connect() {
        values.setPostgresConnectionObj(dataSource);
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_DeviceMonitorValue", "deviceId", deviceId);
    }

    @Test
    void deviceAndTemplateSelectThatTemplatesValue() {
        // The two rows share the device and differ only in template, so a lookup that ignored the
        // template could return the wrong one.
        for (String template : new String[] {"template-a", "template-b"}) {
            DeviceMonitorValue value = new DeviceMonitorValue();
            value.setId(UUID.randomUUID().toString());
            value.setDeviceId(deviceId);
            value.setMonitorTemplateId(template);
            values.insert(value);
        }
        // Each template is asked for in turn, so a query that always returned the first or the
        // last row would fail one of the two checks.
        assertEquals("template-a", values.selectByDeviceIdAndMonitorTemplate(deviceId, "template-a", null).getMonitorTemplateId());
        assertEquals("template-b", values.selectByDeviceIdAndMonitorTemplate(deviceId, "template-b", null).getMonitorTemplateId());
    }
}
