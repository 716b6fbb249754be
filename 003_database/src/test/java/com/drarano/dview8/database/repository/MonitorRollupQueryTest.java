/*
 * Checks the monitor read queries against rows written through the same repositories or, for PoE
 * day rows, straight into the table. Eleven repositories are made with new, and each gets the
 * Spring data source before every test. Every row carries a fresh UUID marker as deviceId, and
 * removeRows deletes by that marker from each table in MONITOR_TABLES. Values are picked so that
 * each assertion shows which row or table a query read: the newest rather than the largest,
 * numeric rather than text order, and null for lookups that find nothing.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.Storage;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.monitor.postgresdb.CPUUtiliHourPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.CPUUtiliMonthPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.CPUUtiliQuarterPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.CPUUtiliWeekPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.ChassisSlotPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.CustomMonitorDataHourPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.DevicePoEPowerDayPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.FanHourPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.PortPoEInfoPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.StoragePostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.TemperatureHourPostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Monitor queries the webapi shows (newest values, top-N, PoE pages) over the rows the coreserver jobs and roll-ups store.
 * The repositories run on the base class's data source, so no further Spring context (and pool) is made.
 */
class MonitorRollupQueryTest extends PostgresRepositoryTest {

    /**
     * These tables are created once for the class and swept by marker after each test. A table a
     * new test writes to has to be added here, or it is neither created nor cleaned by this class.
     */
    static final String[] MONITOR_TABLES = {"DView8_CPUUtil_Hour", "DView8_CPUUtil_Week", "DView8_CPUUtil_Month",
            "DView8_CPUUtil_Quarter", "DView8_PortPoEInfo", "DView8_Storage", "DView8_DevicePoEPower_Day",
            "DView8_Temperature_Hour", "DView8_ChassisSlot", "DView8_CustomMonitorData_Hour", "DView8_Fan_Hour"};

    @Autowired
    HikariCPDataSource dataSource;

    final CPUUtiliHourPostgresDB cpuHour = new CPUUtiliHourPostgresDB();
    final CPUUtiliWeekPostgresDB cpuWeek = new CPUUtiliWeekPostgresDB();
    final CPUUtiliMonthPostgresDB cpuMonth = new CPUUtiliMonthPostgresDB();
    final CPUUtiliQuarterPostgresDB cpuQuarter = new CPUUtiliQuarterPostgresDB();
    final PortPoEInfoPostgresDB portPoe = new PortPoEInfoPostgresDB();
    final StoragePostgresDB storage = new StoragePostgresDB();
    final DevicePoEPowerDayPostgresDB poeDay = new DevicePoEPowerDayPostgresDB();
    final TemperatureHourPostgresDB temperatureHour = new TemperatureHourPostgresDB();
    final ChassisSlotPostgresDB chassisSlot = new ChassisSlotPostgresDB();
    final CustomMonitorDataHourPostgresDB customHour = new CustomMonitorDataHourPostgresDB();
    final FanHourPostgresDB fanHour = new FanHourPostgresDB();

    /**
     * A fresh UUID per test instance gives rows that no other test or earlier run shares, so
     * queries filtered by it see only this test's rows.
     */
    final String marker = "junit-" + UUID.randomUUID();
    /**
     * The one-element device list that the list-taking queries filter by.
     */
    final List<String> device = Collections.singletonList(marker);

    @BeforeAll
    static void tables() throws Exception {
        createTables(MONITOR_TABLES);
    }

    @BeforeEach
    void useDataSource() {
        // This list has to name every repository field; one left out would get no data source
        // here.
        for (DViewPersistencePostgresDB<?, ?> repository : Arrays.asList(cpuHour, cpuWeek, cpuMonth, cpuQuarter, portPoe,
                storage, poeDay, temperatureHour, chassisSlot, customHour, fanHour)) {
            repository.setPostgresConnectionObj(dataSource);
        }
    }

    @AfterEach
    void removeRows() throws Exception {
        for (String table : MONITOR_TABLES) {
            // Every test row sets deviceId to the marker, which is what this delete matches on.
            deleteRows(table, "deviceId", marker);
        }
    }

    @Test
    void cpuQueriesReadTheirPeriodTableAndTheNewestRow() {
        // 90 is older and larger, while 20 is newer and smaller, so reading 20 shows that the
        // query picks by createTime, not by value.
        cpuHour.insert(cpuHour(90L, new Date(1_000_000L)));
        cpuHour.insert(cpuHour(20L, new Date(2_000_000L)));
        assertEquals(20L, cpuHour.queryNewestCPUByDeviceIds(device).get(0).getAvgValue());

        // Week, month and quarter rows get distinct values (30, 80, 40), so each read below shows
        // which table it came from.
        CPUUtiliWeek week = new CPUUtiliWeek();
        week.setDeviceId(marker);
        week.setAvgValue(30.0);
        week.setCreateTime(new Date());
        cpuWeek.insert(week);
        CPUUtiliMonth month = new CPUUtiliMonth();
        month.setDeviceId(marker);
        month.setAvgValue(80.0);
        month.setCreateTime(new Date());
        cpuMonth.insert(month);
        CPUUtiliQuarter quarter = new CPUUtiliQuarter();
        quarter.setDeviceId(marker);
        quarter.setAvgValue(40.0);
        quarter.setCreateTime(new Date());
        cpuQuarter.insert(quarter);

        // 30.0 can only come from the week table.
        assertEquals(30.0, cpuWeek.selectCpuGroupDeviceIdAndUnitId(marker, null, null).get(0).getAvgValue());
        // Top-N on the quarter repository has to give 40.0, not the month's 80.0, which would head
        // a ranking over both tables.
        assertEquals(40.0, cpuQuarter.queryMonitorTopN(device, null, null, 5).get(0).getAvgValue());
    }

    @Test
    void topNAndPagesRankAndCountNumbersAsNumbers() throws Exception {
        // Ports 1 to 12 get power 1,000 to 12,000. Text order would put "9000.0" above "12000.0",
        // while numeric order puts port 12 first.
        for (int port = 1; port <= 12; port++) {
            PortPoEInfo info = new PortPoEInfo();
            info.setDeviceId(marker);
            info.setPortIndex(port);
            info.setPower(port * 1000.0);
            portPoe.insert(info);
        }
        // The top 1 by power is 12000.0, the numeric maximum, returned as a Double.
        assertEquals(12000.0, portPoe.countPortPoeByPowerDevice(device, 1).get(0).get("power"));
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", marker);
        params.put("pageNo", 1);
        params.put("pageSize", 10);
        // With a page size of 10, the total still counts all 12 rows, and it comes back as a Long.
        assertEquals(12L, portPoe.pagePortPoEInfos(params).getTotal());

        // As text, 9 and 10 sort the other way ("9" above "10"), so a top utilization of 10 shows
        // a numeric ranking.
        for (long utilization : new long[]{9, 10}) {
            Storage item = new Storage();
            item.setDeviceId(marker);
            item.setUtilization(utilization);
            storage.insert(item);
        }
        assertEquals(10L, storage.selectMonitorTopN(device, null, null, true).get(0).getUtilization());

        // Day rows as the Hour_To_Day roll-up writes them: one port with two readings, one with one.
        insertDocument("DView8_DevicePoEPower_Day", "{\"deviceId\":\"" + marker + "\",\"portIndex\":\"1\",\"power\":10.00}");
        insertDocument("DView8_DevicePoEPower_Day", "{\"deviceId\":\"" + marker + "\",\"portIndex\":\"1\",\"power\":20.00}");
        // Port 2's single reading of 5.00 is below both of port 1's readings.
        insertDocument("DView8_DevicePoEPower_Day", "{\"deviceId\":\"" + marker + "\",\"portIndex\":\"2\",\"power\":5.00}");
        // Top 2 over these rows puts port 1 first with 15.0, the mean of 10.00 and 20.00 (a sum
        // would give 30.0), then port 2.
        List<Map<String, Object>> ports = poeDay.countPortPoeByPowerTopN(device, null, null, 2);
        assertEquals(15.0, ports.get(0).get("power"));
        // The portIndex stored as the string "2" has to come back as the Integer 2; a String or a
        // Long would not equal the boxed int.
        assertEquals(2, ports.get(1).get("portIndex"));
    }

    @Test
    void lastTemperatureIsTheNewestReadingAndMissingRowsGiveNull() {
        // Two readings, at 1,000,000 and 2,000,000 ms; the later one, 45, is expected back.
        temperatureHour.insert(temperature(30L, new Date(1_000_000L)));
        temperatureHour.insert(temperature(45L, new Date(2_000_000L)));
        assertEquals(45L, temperatureHour.selectLastTemperatureGroupDeviceIdAndUnitId(marker, null, null).get(0).getCurrentValue());

        // None of these three tables has a row for the marker, so each single-row lookup has to
        // give null rather than an empty object.
        assertNull(chassisSlot.selectByDeviceIdAndIndex(marker, 1));
        assertNull(customHour.queryByDevAndCategoryId(marker, "custom"));
        assertNull(fanHour.selectNewestFanByDeviceId(marker));
    }

    /**
     * Builds an hour row for the marker; callers pass distinct createTimes so that newest-first
     * order can be checked.
     */
    private CPUUtiliHour cpuHour(long avgValue, Date createTime) {
        CPUUtiliHour cpu = new CPUUtiliHour();
        cpu.setDeviceId(marker);
        cpu.setAvgValue(avgValue);
        cpu.setCreateTime(createTime);
        return cpu;
    }

    /**
     * High and low limits are fixed at 60 and 0; only the current value and the time vary.
     */
    private TemperatureHour temperature(long value, Date createTime) {
        TemperatureHour temperature = new TemperatureHour();
        temperature.setDeviceId(marker);
        temperature.setCurrentValue(value);
        temperature.setHighValue(60L);
        temperature.setLowValue(0L);
        temperature.setCreateTime(createTime);
        return temperature;
    }

    /**
     * Writes a raw JSON document through its own JDBC connection, bypassing the repository, so
     * fields keep exactly the types the text gives them, such as portIndex as a string. The
     * ?::jsonb cast makes PostgreSQL parse the bound text as JSONB, and each row gets a new UUID
     * id.
     */
    private static void insertDocument(String table, String json) throws Exception {
        // try-with-resources closes the statement and the connection even when the insert fails.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             PreparedStatement st = conn.prepareStatement("INSERT INTO " + table + " (ID, DOCUMENT) VALUES (?, ?::jsonb)")) {
            st.setString(1, UUID.randomUUID().toString());
            st.setString(2, json);
            st.executeUpdate();
        }
    }
}
