/*
 * Checks two wireless repositories: the client-day top-N ranking in both directions, and the
 * newest error-packet row for each device. Both repositories are plain objects given the autowired
 * data source before each test. Each test uses two random device IDs, busy and quiet, and
 * removeRows deletes their rows from both tables afterwards.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.wireless.postgresdb.WirelessClientDayPostgresDB;
import com.drarano.dview8.database.repository.wireless.postgresdb.WirelessErrorPacketsHourPostgresDB;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Wireless rankings the dashboard shows and the newest rows the coreserver's wireless jobs diff against. */
class WirelessRepositoryTest extends PostgresRepositoryTest {

    /**
     * Used by both createTables and removeRows, so every table that is created is also cleaned.
     */
    static final String[] WIRELESS_TABLES = {"DView8_WirelessClient_Day", "DView8_WirelessErrorPkts_Hour"};

    @Autowired
    HikariCPDataSource dataSource;

    final WirelessClientDayPostgresDB clientDay = new WirelessClientDayPostgresDB();
    final WirelessErrorPacketsHourPostgresDB errorHour = new WirelessErrorPacketsHourPostgresDB();

    final String busy = "junit-" + UUID.randomUUID();
    final String quiet = "junit-" + UUID.randomUUID();
    /**
     * Passed as the device filter, so the queries see only this test's rows even when the tables
     * hold others.
     */
    final List<String> devices = Arrays.asList(busy, quiet);

    @BeforeAll
    static void tables() throws Exception {
        createTables(WIRELESS_TABLES);
    }

    @BeforeEach
    void useDataSource() {
        clientDay.setPostgresConnectionObj(dataSource);
        errorHour.setPostgresConnectionObj(dataSource);
    }

    @AfterEach
    void removeRows() throws Exception {
        for (String table : WIRELESS_TABLES) {
            for (String device : devices) {
                deleteRows(table, "deviceId", device);
            }
        }
    }

    @Test
    void clientTopNFollowsTheCallersDescendingFlag() {
        // busy's 12.0 against quiet's 3.0 sets the order. With N = 1, descending returns only busy
        // and ascending returns only quiet.
        clientDay.insert(new WirelessClientDay(null, busy, null, null, null, 12.0, new Date()));
        clientDay.insert(new WirelessClientDay(null, quiet, null, null, null, 3.0, new Date()));
        assertEquals(busy, clientDay.countDayWirlessTopN(devices, 1, true, null, null).get(0).get("deviceId"));
        assertEquals(quiet, clientDay.countDayWirlessTopN(devices, 1, false, null, null).get(0).get("deviceId"));
    }

    @Test
    void latestErrorPacketsAreEachDevicesNewestRow() {
        // quiet has one row, and busy has two; busy's later row, at 3,000,000 ms, holds 2.0.
        errorHour.insert(errorPackets(quiet, 5.0, new Date(1_000_000L)));
        errorHour.insert(errorPackets(busy, 1.0, new Date(2_000_000L)));
        errorHour.insert(errorPackets(busy, 2.0, new Date(3_000_000L)));
        // One row per device is expected, each the newest: 2.0 for busy from its later time, not
        // 1.0, and 5.0 for quiet from its only row.
        List<WirelessErrorPacketsHour> latest = errorHour.queryLatestByDeviceIds(devices);
        assertEquals(2, latest.size());
        for (WirelessErrorPacketsHour row : latest) {
            assertEquals(row.getDeviceId().equals(busy) ? 2.0 : 5.0, row.getRxErrorPkts());
        }
    }

    /**
     * Fills only the fields that the query and the checks use.
     */
    private static WirelessErrorPacketsHour errorPackets(String deviceId, double rxErrorPkts, Date createTime) {
        WirelessErrorPacketsHour row = new WirelessErrorPacketsHour();
        row.setDeviceId(deviceId);
        row.setRxErrorPkts(rxErrorPkts);
        row.setCreateTime(createTime);
        return row;
    }
}
