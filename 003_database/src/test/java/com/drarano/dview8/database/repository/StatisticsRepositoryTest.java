/*
 * Tests the ping and port-traffic statistics repositories against seven PostgreSQL roll-up tables
 * that are created once for the class. The repositories are built with new rather than injected,
 * and each is given the shared HikariCPDataSource before every test. Rows are inserted with plain
 * JDBC as jsonb documents whose deviceId starts with a random marker, and every table is cleared
 * by that prefix after each test. One test checks the top-N order by average response time. Two
 * run the hour-to-day merge and read the stored maximum and minimum back, and one reads a device's
 * port traffic with an empty port list.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PortTrafficDay;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.statistics.postgresdb.PingHourPostgresDB;
import com.drarano.dview8.database.repository.statistics.postgresdb.PingMonthPostgresDB;
import com.drarano.dview8.database.repository.statistics.postgresdb.PingQuarterPostgresDB;
import com.drarano.dview8.database.repository.statistics.postgresdb.PortTrafficDayPostgresDB;
import com.drarano.dview8.database.repository.statistics.postgresdb.PortTrafficHourPostgresDB;
import com.drarano.dview8.database.repository.statistics.postgresdb.PortTrafficWeekPostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The statistics roll-up tables: ping top-N by period, the hourly ping merge into the day table and
 * the wired traffic report's per-port reads.
 */
class StatisticsRepositoryTest extends PostgresRepositoryTest {

    /**
     * Drives both table creation and cleanup, so a table added here is created before the tests
     * and cleared after each one.
     */
    static final String[] STATISTICS_TABLES = {"DView8_Ping_Hour", "DView8_Ping_Day", "DView8_Ping_Month",
            "DView8_Ping_Quarter", "DView8_PortTraffic_Hour", "DView8_PortTraffic_Day", "DView8_PortTraffic_Week"};

    // made on the shared context's data source: a context of their own would open one more pool
    @Autowired
    HikariCPDataSource dataSource;
    /**
     * Plain instances that cannot reach the database until connect() gives them the data source.
     */
    final PingHourPostgresDB pingHours = new PingHourPostgresDB();
    final PingMonthPostgresDB pingMonths = new PingMonthPostgresDB();
    final PingQuarterPostgresDB pingQuarters = new PingQuarterPostgresDB();
    final PortTrafficHourPostgresDB portTrafficHours = new PortTrafficHourPostgresDB();
    final PortTrafficDayPostgresDB portTrafficDays = new PortTrafficDayPostgresDB();
    final PortTrafficWeekPostgresDB portTrafficWeeks = new PortTrafficWeekPostgresDB();

    /**
     * Prefix of every deviceId written; suffixes such as -fast, -merged or -ports keep the devices
     * of different tests apart.
     */
    final String marker = "junit-" + UUID.randomUUID();
    /**
     * The text form the repositories store createTime in, with the offset of the JVM's zone.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    @BeforeAll
    static void createStatisticsTables() throws SQLException {
        // Static because BeforeAll runs before any instance exists.
        createTables(STATISTICS_TABLES);
    }

    @BeforeEach
    void connect() {
        for (DViewPersistencePostgresDB<?, ?> repository : Arrays.asList(pingHours, pingMonths, pingQuarters,
                portTrafficHours, portTrafficDays, portTrafficWeeks)) {
            // Needed before any repository call, since these objects do not receive Spring
            // injection.
            repository.setPostgresConnectionObj(dataSource);
        }
    }

    @AfterEach
    void removeRows() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres")) {
            for (String table : STATISTICS_TABLES) {
                // LIKE with the marker plus % matches every suffixed deviceId, such as marker-fast
                // or marker-slow.
                try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + table + " WHERE document ->> 'deviceId' LIKE ?")) {
                    ps.setString(1, marker + "%");
                    ps.executeUpdate();
                }
            }
        }
    }

    private void insert(String table, String json) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " (ID, DOCUMENT) VALUES (?, ?::jsonb)")) {
            // A random row id; the tests find rows by the deviceId inside the document.
            ps.setString(1, UUID.randomUUID().toString());
            ps.setString(2, json);
            ps.executeUpdate();
        }
    }

    @Test
    void pingTopNFollowsTheDescendingFlag() throws SQLException {
        String fast = marker + "-fast";
        String slow = marker + "-slow";
        // The same two rows go into both tables, so the month and quarter repositories are checked
        // alike.
        for (String table : new String[] {"DView8_Ping_Month", "DView8_Ping_Quarter"}) {
            insert(table, "{\"deviceId\":\"" + fast + "\",\"responseTimeAvg\":10}");
            insert(table, "{\"deviceId\":\"" + slow + "\",\"responseTimeAvg\":50}");
        }
        List<String> ids = Arrays.asList(fast, slow);
        // the callers pass isDescendingOrder: false asks for the fastest devices
        assertEquals(fast, pingMonths.selectResponseTimeTopN(ids, 1, false, null, null).get(0).getDeviceId());
        // Top 1 with the flag true gives the slower device, average 50 against 10.
        assertEquals(slow, pingMonths.selectResponseTimeTopN(ids, 1, true, null, null).get(0).getDeviceId());
        assertEquals(fast, pingQuarters.selectResponseTimeTopN(ids, 1, false, null, null).get(0).getDeviceId());
        assertEquals(slow, pingQuarters.selectResponseTimeTopN(ids, 1, true, null, null).get(0).getDeviceId());
    }

    @Test
    void hourMergeStoresResponseTimeMax() throws SQLException {
        String device = marker + "-merged";
        Date hour = new Date(981172800000L); // 2001-02-03T04:00:00Z, clear of any other rows
        // Two samples ten minutes into the hour, 5 and 9; the merged day row must keep the larger
        // one.
        for (int responseTime : new int[] {5, 9}) {
            insert("DView8_Ping_Hour", "{\"deviceId\":\"" + device + "\",\"responseTime\":" + responseTime
                    + ",\"createTime\":\"" + sdf.format(new Date(hour.getTime() + 600_000L)) + "\"}");
        }
        // The times passed are the hour, one hour later and epoch zero, followed by the source and
        // target row classes; both samples at hour plus ten minutes lie inside that hour.
        pingHours.dataMerge(Collections.singletonList(device), new Date(hour.getTime() + 3_600_000L), hour,
                new Date(hour.getTime() + 3_600_000L), new Date(0L), PingHour.class, PingDay.class);

        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT document ->> 'responseTimeMax' FROM DView8_Ping_Day WHERE document ->> 'deviceId' = ?")) {
            ps.setString(1, device);
            ResultSet rs = ps.executeQuery();
            rs.next();
            // ->> returns the value as text, so the maximum 9 is compared as "9".
            assertEquals("9", rs.getString(1));
        }
    }

    @Test
    void wholeDevicePortTrafficIsRead() throws SQLException {
        String device = marker + "-ports";
        // The current time, so the window below, one minute either side, contains both rows.
        Date time = new Date();
        for (String table : new String[] {"DView8_PortTraffic_Day", "DView8_PortTraffic_Week"}) {
            insert(table, "{\"trafficId\":\"" + UUID.randomUUID() + "\",\"deviceId\":\"" + device
                    + "\",\"ifIndex\":3,\"createTime\":\"" + sdf.format(time) + "\"}");
        }
        // the scheduled report asks for every port of a device with an empty port list
        Date start = new Date(time.getTime() - 60_000L);
        Date end = new Date(time.getTime() + 60_000L);
        // With an empty port list the device's stored row on ifIndex 3 is still returned: exactly
        // one row from each table.
        assertEquals(1, portTrafficDays.queryPortTraffic(Collections.singletonMap(device, Collections.emptyList()),
                start, end, "deviceId", "ifIndex").size());
        assertEquals(1, portTrafficWeeks.queryPortTraffic(Collections.singletonMap(device, Collections.emptyList()),
                start, end, "deviceId", "ifIndex").size());
    }

    @Test
    void hourPortTrafficMergeStoresSpeedMaxAndMin() throws SQLException {
        String device = marker + "-traffic";
        Date hour = new Date(981172800000L); // 2001-02-03T04:00:00Z, clear of any other rows
        // Received speeds 10 and 30 on the same port in the same hour; the day row must hold 30 as
        // the maximum and 10 as the minimum.
        for (int speed : new int[] {10, 30}) {
            insert("DView8_PortTraffic_Hour", "{\"trafficId\":\"" + UUID.randomUUID() + "\",\"deviceId\":\"" + device
                    + "\",\"ifIndex\":1,\"receivedSpeed\":" + speed + ",\"createTime\":\""
                    + sdf.format(new Date(hour.getTime() + 600_000L)) + "\"}");
        }
        // Unlike the ping merge, this call takes no device list, so the result is found afterwards
        // by this test's deviceId.
        portTrafficHours.dataMerge(new Date(hour.getTime() + 3_600_000L), hour, new Date(hour.getTime() + 3_600_000L),
                new Date(0L), PortTrafficHour.class, PortTrafficDay.class);

        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             PreparedStatement ps = conn.prepareStatement("SELECT document ->> 'receivedSpeedMax', document ->> 'receivedSpeedMin'"
                     + " FROM DView8_PortTraffic_Day WHERE document ->> 'deviceId' = ?")) {
            ps.setString(1, device);
            ResultSet rs = ps.executeQuery();
            rs.next();
            // Both values come back as text through ->>, so they are compared as strings.
            assertEquals("30", rs.getString(1));
            assertEquals("10", rs.getString(2));
        }
    }
}
