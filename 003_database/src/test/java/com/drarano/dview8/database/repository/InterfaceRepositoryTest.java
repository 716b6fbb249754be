/*
 * Checks that upserting an interface that is not yet stored creates a row that the lookup by
 * device id and index then finds. The repository is built with new and given the pool before each
 * test. The rows are tagged by a random device id and deleted after each test, and the table is
 * created once.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.device.postgresdb.InterfacePostgresDB;

import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The interfaces of a device on DView8_Interface, written by device id and ifIndex. */
class InterfaceRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    final InterfacePostgresDB interfaces = new InterfacePostgresDB();

    final String deviceId = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void interfaceTable() throws Exception {
        createTables("DView8_Interface");
    }

    @BeforeEach
    void connect() {
        interfaces.setPostgresConnectionObj(dataSource);
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_Interface", "deviceId", deviceId);
    }

    @Test
    void anUpsertedNewInterfaceIsFoundByItsDeviceAndIndex() {
        Interface intf = new Interface();
        intf.setDeviceId(deviceId);
        intf.setIndex(3);
        // No row exists yet for this device and index 3, so the upsert has to insert and not only
        // update.
        interfaces.upsertByDevIdAndIfIndex(Collections.singletonList(intf));
        // The index is set as the int 3 but looked up as the string "3".
        assertNotNull(interfaces.queryByDevIdAndIndex(deviceId, "3"));
    }
}
