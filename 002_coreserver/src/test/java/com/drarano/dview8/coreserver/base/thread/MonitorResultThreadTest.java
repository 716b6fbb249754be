/*
 * Tests the coreserver's write path for monitor results and monitor alarms against a real
 * PostgreSQL database. A class-wide setup creates the database and four tables if they are
 * missing. Each test tags its rows with a device id unique to the test instance, and a cleanup
 * after each test deletes the rows with that id from the CPU, custom and alarm tables, so reruns
 * start empty. The first test pushes a CPU result and a hand-built custom result into the cache's
 * monitor queue, drains it, and has one result thread write the batch synchronously. The alarm
 * tests seed an alarm, run the alarm-result thread on its own thread, and poll until the alarm row
 * is gone.
 */
package com.drarano.dview8.coreserver.base.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataHour;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.MonitorValue;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.utils.Document;
import com.drarano.dview8.coreserver.base.cache.TemplateCacheService;
import com.drarano.dview8.coreserver.base.cache.impl.CoreServerCacheServiceImpl;
import com.drarano.dview8.coreserver.service.alarm.job.NotificationGenerateUtils;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.monitor.job.CPUUtilizationJob;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.alarm.postgres.AlarmPostgresDB;
import com.drarano.dview8.database.repository.lock.postgresdb.CoreTaskLockPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.CPUUtiliHourPostgresDB;
import com.drarano.dview8.database.repository.monitor.postgresdb.CustomMonitorDataHourPostgresDB;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.alarm.impl.AlarmDBServiceImpl;
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;
import com.drarano.dview8.database.service.monitor.impl.CPUUtilizationHourDBServiceImpl;
import com.drarano.dview8.database.service.monitor.impl.CustomMonitorDataHourDBServiceImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A monitor result from the probe through the coreserver's own classes: the CPU job parses the
 * polled value into the monitor result queue of the real cache, the monitor-result thread writes
 * the queued batch through the real hour-table services into the local PostgreSQL (127.0.0.1:5432,
 * database dview8). Only the template cache and the alarm check are mocks. Beside it, the monitor
 * alarms that the alarm check hands over are stored the same way by the monitor-alarm thread.
 */
@SpringJUnitConfig({HikariCPDataSource.class, CPUUtiliHourPostgresDB.class, CPUUtilizationHourDBServiceImpl.class,
        CustomMonitorDataHourPostgresDB.class, CustomMonitorDataHourDBServiceImpl.class, CoreTaskLockPostgresDB.class,
        AlarmPostgresDB.class, AlarmDBServiceImpl.class})
@TestPropertySource(properties = {"db.postgresql.server.hostAddr=127.0.0.1", "db.postgresql.server.hostPort=5432",
        "db.postgresql.server.username=postgres", "db.postgresql.server.password=postgres"})
class MonitorResultThreadTest {

    // The database the tests check; setup, cleanup and the column helper open their own JDBC
    // connections to it, apart from the Spring data source the services use.
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/dview8";
    // Every table gets the same layout, a VARCHAR id and a JSONB document, which is why the
    // queries below read fields with the ->> operator.
    private static final String[] TABLES = {"DView8_CPUUtil_Hour", "DView8_CustomMonitorData_Hour", "DView8_Merge_Log", "DView8_Alarm"};

    // Injected from the Spring context built from the listed classes, then handed to the threads
    // by reflection so their writes go through the real services and repositories.
    @Autowired
    CPUUtiliHourDBService cpuUtiliHourDBService;
    @Autowired
    CustomMonitorDataHourDBService customMonitorDataHourDBService;
    @Autowired
    AlarmDBService alarmDBService;

    // JUnit Jupiter creates a new instance for each test method by default, so each test gets a
    // fresh id and the cleanup removes only that test's rows.
    private final String deviceId = "junit-" + UUID.randomUUID();

    // Must be static because @BeforeAll runs once before any instance exists under the default
    // per-method lifecycle.
    @BeforeAll
    static void createDatabaseAndTables() throws SQLException {
        // Connects to the maintenance database, not to dview8, because the connection would fail
        // if dview8 does not exist yet.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT 1 FROM pg_database WHERE datname = 'dview8'");
            // PostgreSQL has no CREATE DATABASE IF NOT EXISTS, so the pg_database catalog is
            // checked first; JDBC's default autocommit lets CREATE DATABASE run outside a
            // transaction.
            if (!rs.next()) {
                st.execute("CREATE DATABASE dview8");
            }
        }
        try (Connection conn = DriverManager.getConnection(URL, "postgres", "postgres"); Statement st = conn.createStatement()) {
            for (String table : TABLES) {
                // IF NOT EXISTS makes reruns harmless; a table that already exists is left as it
                // is, even if its columns differ.
                st.execute("CREATE TABLE IF NOT EXISTS " + table + " (ID VARCHAR PRIMARY KEY NOT NULL, DOCUMENT JSONB NOT NULL)");
            }
        }
    }

    // Runs after each test even when the test fails, so leftover rows from a failed run do not
    // break the next assertion on the same tables.
    @AfterEach
    void removeRows() throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL, "postgres", "postgres");
             PreparedStatement cpu = conn.prepareStatement("DELETE FROM DView8_CPUUtil_Hour WHERE document ->> 'deviceId' = ?");
             PreparedStatement custom = conn.prepareStatement("DELETE FROM DView8_CustomMonitorData_Hour WHERE document ->> 'deviceId' = ?");
             PreparedStatement alarm = conn.prepareStatement("DELETE FROM DView8_Alarm WHERE document ->> 'deviceId' = ?")) {
            // Only rows whose document deviceId equals this instance's id are removed; rows of
            // other runs or of a live system stay.
            cpu.setString(1, deviceId);
            cpu.executeUpdate();
            custom.setString(1, deviceId);
            custom.executeUpdate();
            alarm.setString(1, deviceId);
            alarm.executeUpdate();
        }
    }

    @Test
    void cpuAndCustomMonitorResultsEndInTheirHourTables() throws Exception {
        // A plain instance rather than a Spring bean; its template service is set by reflection to
        // the mock so template lookups need no database.
        CoreServerCacheServiceImpl cache = new CoreServerCacheServiceImpl();
        TemplateCacheService templates = mock(TemplateCacheService.class);
        ReflectionTestUtils.setField(cache, "templateCacheService", templates);
        cache.setDbConnectAvailable(true);
        // Emptied first so that the drain below sees only what this test queued.
        cache.getMonitorRsDatas().clear();

        // the CPU monitor template as a user makes it: ssCpuUser.0 named as the CPU job reads it
        MonitorTemplateOID oid = new MonitorTemplateOID();
        // Must equal the polled value's OID set below, because that OID is what pairs the polled
        // value with the template entry.
        oid.setOid("1.3.6.1.4.1.2021.11.9.0");
        oid.setName("CPULoadPercent");
        oid.setValueType("INTEGER");
        MonitorTemplateItem item = new MonitorTemplateItem();
        item.setSnmpOidList(Collections.singletonList(oid));
        MonitorTemplate template = new MonitorTemplate();
        template.setMonitorTemId("junit-cpu-template");
        template.setMonitorCategoryId("CPU Utilization");
        template.setProtocol("SNMP");
        template.setMonitorItem(item);
        // Only this template id is stubbed; any other id returns the mock default null.
        when(templates.getMonitorTemplate("junit-cpu-template")).thenReturn(template);

        // what the probe's MonitorUtils polls for it
        MonitorValue value = new MonitorValue();
        value.setSnmpOid("1.3.6.1.4.1.2021.11.9.0");
        // The string "37" is expected back unchanged in the value field of the CPU hour row.
        value.setValue("37");
        value.setValueCategory("SingleValue");
        MonitorItem polled = new MonitorItem();
        polled.setDeviceId(deviceId);
        polled.setDeviceIp("1.0.15.1");
        polled.setMonitorId("junit-cpu-template");
        polled.setMonitorValues(Collections.singletonList(value));
        polled.setTimestamp(System.currentTimeMillis());

        CPUUtilizationJob cpuJob = new CPUUtilizationJob();
        cpuJob.setJob(new Task());
        cpuJob.setJobContent(Collections.singletonList(polled));
        cpuJob.setCoreServerCacheService(cache);
        CoreServerCommonService common = mock(CoreServerCommonService.class);
        // Returning false for any pair of strings keeps the job from taking its alarm path, so
        // only the result is queued.
        when(common.isGeneratedMonitorAlarm(anyString(), anyString())).thenReturn(false);
        cpuJob.setCoreServerCommonService(common);
        // Runs synchronously; when it returns, the parsed CPU result sits in the cache's monitor
        // queue.
        cpuJob.handle();

        // a custom monitor's result in the same batch, in the form CustomMonitorJob.saveMonitorData hands over
        CustomMonitorDataHour hour = new CustomMonitorDataHour();
        hour.setDeviceId(deviceId);
        hour.setCategoryId("junit-custom-category");
        Document doc = new Document();
        doc.put("load", "5");
        hour.setValue(Collections.singletonList(doc));
        hour.setCreateTime(System.currentTimeMillis());
        JSONObject custom = new JSONObject();
        // All three keys are present and only valuesStoreNoMerge carries a row, so a single row
        // without merge or deletion is expected.
        custom.put("deletedHours", new ArrayList<>());
        custom.put("valuesStoreNoMerge", Collections.singletonList(hour));
        custom.put("valuesStoreMerge", new ArrayList<>());
        cache.putMonitorResultData("Custom_Monitor", Collections.singletonList(custom));

        // what MonitorResultAggregateThread hands one MonitorResultThread
        List<JSONObject> batch = new ArrayList<>();
        // drainTo moves both queued entries, the CPU result and the custom result, into one batch
        // and leaves the queue empty.
        cache.getMonitorRsDatas().drainTo(batch);
        MonitorResultThread thread = new MonitorResultThread();
        // The thread is not a Spring bean here, so its collaborators are set by reflection using
        // the field names as they stand.
        ReflectionTestUtils.setField(thread, "coreServerCacheService", cache);
        ReflectionTestUtils.setField(thread, "cpuUtiliHourDBService", cpuUtiliHourDBService);
        ReflectionTestUtils.setField(thread, "customMonitorDataHourDBService", customMonitorDataHourDBService);
        thread.setJob(new Task());
        thread.setJobContent(batch);
        // Runs in the test thread, so the rows are written by the time the queries below run.
        thread.handle();

        // The column helper returns the rows for this device id, so a single "37" means exactly
        // one CPU row was written for it.
        assertEquals(Arrays.asList("37"), column("SELECT document ->> 'value' FROM DView8_CPUUtil_Hour WHERE document ->> 'deviceId' = ?"));
        assertEquals(Arrays.asList("junit-custom-category"),
                column("SELECT document ->> 'categoryId' FROM DView8_CustomMonitorData_Hour WHERE document ->> 'deviceId' = ?"));
    }

    @Test
    void relievedMonitorAlarmLeavesTheActiveAlarms() throws Exception {
        // the device-down alarm as MonitorAlarmCommonUtils raised it
        Alarm alarm = new Alarm();
        // A random id keeps reruns from hitting the table's primary key.
        alarm.setId(UUID.randomUUID().toString());
        alarm.setDeviceId(deviceId);
        alarm.setLevel("Critical");
        alarm.setCategoryId("Response Time");
        alarm.setCreateTime(new Date());
        alarm.setUpdateTime(new Date());
        // Seeded straight into the alarm table through the real service, so the thread must delete
        // an existing row.
        alarmDBService.addAlarms(Collections.singletonList(alarm));

        // what MonitorAlarmCommonUtils hands over when the device answers again and the alarm is relieved
        CoreServerCacheServiceImpl cache = new CoreServerCacheServiceImpl();
        cache.setDbConnectAvailable(true);
        // Cleared so the thread only processes the entry queued below.
        cache.getAlarmRsDatas().clear();
        JSONObject rsData = new JSONObject();
        // Every key is given, with empty lists except deleteAlarmIds, which holds the one seeded
        // id.
        rsData.put("addAlarms", new ArrayList<Alarm>());
        rsData.put("updateAlarms", new ArrayList<Alarm>());
        rsData.put("addAlarmHistory", new ArrayList<>());
        rsData.put("deleteAlarmIds", Collections.singletonList(alarm.getId()));
        rsData.put("alarms", new ArrayList<Alarm>());
        cache.putAlarmRsData(rsData);

        MonitorAlarmResultThread thread = new MonitorAlarmResultThread();
        ReflectionTestUtils.setField(thread, "cacheService", cache);
        ReflectionTestUtils.setField(thread, "alarmDBService", alarmDBService);
        ReflectionTestUtils.setField(thread, "alarmHistoryDBService", mock(AlarmHistoryDBService.class));
        ReflectionTestUtils.setField(thread, "notificationGenerateUtils", mock(NotificationGenerateUtils.class));
        // Set by reflection because no property injection runs outside Spring.
        ReflectionTestUtils.setField(thread, "maxElements", 1000);
        thread.setJob(new Task());
        // the thread drains the queue until it is interrupted
        Thread runner = new Thread(thread::handle);
        runner.start();
        // Polls at most 50 times at 100 ms, about 5 seconds in total, and stops as soon as the
        // alarm row is gone.
        for (int i = 0; i < 50 && alarmDBService.queryAlarmById(alarm.getId()) != null; i++) {
            Thread.sleep(100);
        }
        // The interrupt ends the drain loop, and join waits up to 10 seconds so the assertion does
        // not race with a write still in progress.
        runner.interrupt();
        runner.join(10_000);

        // Fails if the loop above timed out with the row still present.
        assertNull(alarmDBService.queryAlarmById(alarm.getId()));
    }

    @Test
    void aFailedHistoryWriteStillRelievesTheAlarm() throws Exception {
        Alarm alarm = new Alarm();
        alarm.setId(UUID.randomUUID().toString());
        alarm.setDeviceId(deviceId);
        alarm.setLevel("Critical");
        alarm.setCategoryId("Response Time");
        alarm.setCreateTime(new Date());
        alarm.setUpdateTime(new Date());
        alarmDBService.addAlarms(Collections.singletonList(alarm));

        // the relief of the alarm with its history entry, whose write fails
        CoreServerCacheServiceImpl cache = new CoreServerCacheServiceImpl();
        cache.setDbConnectAvailable(true);
        cache.getAlarmRsDatas().clear();
        JSONObject rsData = new JSONObject();
        rsData.put("addAlarms", new ArrayList<Alarm>());
        rsData.put("updateAlarms", new ArrayList<Alarm>());
        // One empty history entry makes the thread attempt a history write, which the stub below
        // turns into a failure.
        rsData.put("addAlarmHistory", Collections.singletonList(new AlarmHistory()));
        rsData.put("deleteAlarmIds", Collections.singletonList(alarm.getId()));
        rsData.put("alarms", new ArrayList<Alarm>());
        cache.putAlarmRsData(rsData);
        AlarmHistoryDBService histories = mock(AlarmHistoryDBService.class);
        // Any list passed in makes the write throw, so the test shows the delete of the alarm does
        // not depend on the history write succeeding.
        doThrow(new IllegalStateException("connection reset")).when(histories).addAlarmHistories(anyList());

        MonitorAlarmResultThread thread = new MonitorAlarmResultThread();
        ReflectionTestUtils.setField(thread, "cacheService", cache);
        ReflectionTestUtils.setField(thread, "alarmDBService", alarmDBService);
        ReflectionTestUtils.setField(thread, "alarmHistoryDBService", histories);
        ReflectionTestUtils.setField(thread, "notificationGenerateUtils", mock(NotificationGenerateUtils.class));
        ReflectionTestUtils.setField(thread, "maxElements", 1000);
        thread.setJob(new Task());
        Thread runner = new Thread(thread::handle);
        runner.start();
        for (int i = 0; i < 50 && alarmDBService.queryAlarmById(alarm.getId()) != null; i++) {
            Thread.sleep(100);
        }
        runner.interrupt();
        runner.join(10_000);

        // Passes only if the deletion still reached the database after the history write threw.
        assertNull(alarmDBService.queryAlarmById(alarm.getId()));
    }

    // Runs the given SQL with this instance's device id as its single parameter and returns the
    // first column as strings, in result order; no rows gives an empty list.
    private List<String> column(String sql) throws SQLException {
        List<String> values = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection(URL, "postgres", "postgres"); PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, deviceId);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }
}
