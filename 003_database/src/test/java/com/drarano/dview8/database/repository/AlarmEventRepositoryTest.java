/*
 * Runs DeviceAlarmSettingPostgresDB, EventPostgresDB and EventHistoryPostgresDB against a
 * PostgreSQL database on localhost whose tables each hold an ID key and one JSONB DOCUMENT.
 * Settings are written through the repository, while alarms, alarm history and event history are
 * seeded as raw JSON over plain JDBC and then read back as events. Every row carries device or
 * network ids made with a random "junit-" prefix, so the filters in each assertion see only this
 * test's rows. removeRows deletes them after each test through the deleteRows helper of
 * PostgresRepositoryTest.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.database.repository.alarm.postgres.DeviceAlarmSettingPostgresDB;
import com.drarano.dview8.database.repository.event.postgresdb.EventHistoryPostgresDB;
import com.drarano.dview8.database.repository.event.postgresdb.EventPostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Trap and syslog batch rules bound to devices (DView8_DeviceAlarmSetting), and the events the
 * event pages list: those the coreserver keeps inside the alarm and alarm history documents.
 */
@SpringJUnitConfig({DeviceAlarmSettingPostgresDB.class, EventPostgresDB.class, EventHistoryPostgresDB.class})
class AlarmEventRepositoryTest extends PostgresRepositoryTest {

    // The three repositories are built from the classes named in @SpringJUnitConfig; settings
    // writes device alarm documents, while events and eventHistories only read rows the tests
    // insert.
    @Autowired
    DeviceAlarmSettingPostgresDB settings;
    @Autowired
    EventPostgresDB events;
    @Autowired
    EventHistoryPostgresDB eventHistories;

    // Random ids keep these rows apart from other data in the shared database, and removeRows
    // deletes by exactly these values.
    final String deviceId = "junit-" + UUID.randomUUID();
    final String otherDeviceId = "junit-" + UUID.randomUUID();
    // Only the seeded device row carries this network id; the event documents carry only deviceId,
    // so counts filtered by this network are expected to reach the events through that device row.
    final String networkId = "junit-" + UUID.randomUUID();

    // Runs once before any test over a direct JDBC connection; IF NOT EXISTS lets repeated runs
    // pass over tables that are already there.
    @BeforeAll
    static void createTables() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            for (String table : new String[] {"DView8_DeviceAlarmSetting", "DView8_AlarmHistory", "DView8_EventHistory"}) {
                // Table names come from the fixed array above and are joined into the SQL, since a
                // JDBC parameter cannot stand for a table name.
                st.execute("CREATE TABLE IF NOT EXISTS " + table + " (ID VARCHAR PRIMARY KEY NOT NULL, DOCUMENT JSONB NOT NULL)");
            }
        }
    }

    // Runs after every test, including failed ones, so the next run starts without leftovers; both
    // device ids are cleared because bindingBatchRulesMakesTheDocumentOfADeviceThatHasNone writes
    // a document for each, and the device row is removed by its networkId.
    @AfterEach
    void removeRows() throws Exception {
        for (String device : new String[] {deviceId, otherDeviceId}) {
            deleteRows("DView8_DeviceAlarmSetting", "deviceId", device);
            deleteRows("DView8_Alarm", "deviceId", device);
            deleteRows("DView8_AlarmHistory", "deviceId", device);
            deleteRows("DView8_EventHistory", "deviceId", device);
        }
        deleteRows("DView8_Device", "networkId", networkId);
    }

    @Test
    void bindingBatchRulesMakesTheDocumentOfADeviceThatHasNone() {
        TrapAlarmSetting own = new TrapAlarmSetting();
        own.setId("own-rule");
        own.setIsOpen(true);
        // Gives deviceId a settings document first, so the batch bind below meets one device that
        // has a document and one that has none.
        settings.addTrapAlarmSetting(deviceId, own);
        // The batch rules get only an id and isOpen; the assertions below find them by id alone.
        TrapAlarmSetting trapRef = new TrapAlarmSetting();
        trapRef.setId("trap-batch");
        trapRef.setIsOpen(true);
        SyslogAlarmSetting syslogRef = new SyslogAlarmSetting();
        syslogRef.setId("syslog-batch");
        syslogRef.setIsOpen(true);

        // The expected 2L counts both devices, so otherDeviceId, which had no document, must be
        // given one rather than skipped.
        assertEquals(2L, settings.addTrapAlarmSettings(Arrays.asList(deviceId, otherDeviceId), trapRef));
        assertEquals(2L, settings.addSyslogAlarmSettings(Arrays.asList(deviceId, otherDeviceId), syslogRef));

        DeviceAlarmSetting bound = settings.selectByDeviceId(deviceId);
        // Binding appends: the earlier own-rule stays first in the trap list and trap-batch
        // follows it.
        assertEquals(Arrays.asList("own-rule", "trap-batch"),
            bound.getTrapAlarmSettings().stream().map(TrapAlarmSetting::getId).collect(Collectors.toList()));
        // otherDeviceId had no row before the bind; its new document holds trap-batch and
        // syslog-batch as the first entry of each list.
        DeviceAlarmSetting made = settings.selectByDeviceId(otherDeviceId);
        assertEquals("trap-batch", made.getTrapAlarmSettings().get(0).getId());
        assertEquals("syslog-batch", made.getSyslogAlarmSettings().get(0).getId());
    }

    @Test
    void eventsAreReadFromTheAlarmsAndTheirHistory() throws Exception {
        // The alarm holds Critical0 at now and Warning1 at now + 1000, and the alarm history holds
        // Critical0 at now − 120000, two minutes earlier.
        long now = System.currentTimeMillis();
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             PreparedStatement device = conn.prepareStatement("INSERT INTO DView8_Device VALUES (?, ?::jsonb)");
             PreparedStatement alarm = conn.prepareStatement("INSERT INTO DView8_Alarm VALUES (?, ?::jsonb)");
             PreparedStatement history = conn.prepareStatement("INSERT INTO DView8_AlarmHistory VALUES (?, ?::jsonb)")) {
            device.setString(1, deviceId);
            device.setString(2, "{\"id\":\"" + deviceId + "\",\"networkId\":\"" + networkId + "\"}");
            device.executeUpdate();
            alarm.setString(1, "alarm-" + deviceId);
            alarm.setString(2, alarmDocument(now, "Critical", "Warning"));
            alarm.executeUpdate();
            history.setString(1, "history-" + deviceId);
            history.setString(2, alarmDocument(now - 120_000L, "Critical"));
            history.executeUpdate();
        }
        List<String> network = Collections.singletonList(networkId);

        // Only the events inside this alarm are read, page 1 with size 10, oldest updateTime
        // first: Critical0 at now, then Warning1 one second later.
        assertEquals(Arrays.asList("Critical0", "Warning1"),
            ids(events.selectPageByAlarmId("alarm-" + deviceId, 1, 10, Collections.singletonMap("updateTime", "ASC"))));
        assertEquals(2L, events.countByAlarmId("alarm-" + deviceId));
        // Critical events across the network: one from the alarm and one from the alarm history,
        // so 2, with Warning1 left out.
        assertEquals(2L, events.countHistoryEventcByLevel(null, "Critical", network));
        // With every filter null except the network list, all three seeded events count: two from
        // the alarm and one from its history.
        assertEquals(3L, events.countEventByPage(null, null, null, null, null, null, null, null, null, null, null, null, network));
        // A start one minute back drops the history event from two minutes ago, and the Critical
        // level filter drops Warning1, so only Critical0 of deviceId remains.
        Date fromOneMinuteAgo = new Date(now - 60_000L);
        assertEquals(Arrays.asList("Critical0"), ids(events.selectByPage(deviceId, Collections.singletonList("rule-1"),
            Collections.singletonList("Critical"), fromOneMinuteAgo, null, 1, 10, Collections.singletonMap("updateTime", "DESC"))));
    }

    @Test
    void aMonitorSettingIsAddedToADeviceWithoutDocumentAndThenEdited() {
        // The device has no settings document yet, so the expected 1L means adding the cpu setting
        // creates one.
        MonitorAlarmSetting cpu = new MonitorAlarmSetting();
        cpu.setCategoryId("cpu");
        cpu.setIsOpen(false);
        cpu.setAlarmItems(new ArrayList<>());
        assertEquals(1L, settings.addMonitorAlarmSetting(deviceId, cpu));
        // The edit object sets only isOpen and curbScheduleIds; the category to edit comes from
        // the "cpu" argument, not from the edit.
        MonitorAlarmSetting edit = new MonitorAlarmSetting();
        edit.setIsOpen(true);
        edit.setCurbScheduleIds(Collections.singletonList("range-1"));
        assertEquals(1L, settings.updateMonitorAlarmSetting(deviceId, null, "cpu", edit));

        // Read back: both edited fields took the new values.
        MonitorAlarmSetting stored = settings.selectByDeviceId(deviceId).getMonitorAlarmSettings().get(0);
        assertEquals(true, stored.getIsOpen());
        assertEquals(Collections.singletonList("range-1"), stored.getCurbScheduleIds());
    }

    @Test
    void eventsFromAStartTimeAndArchivedEventsWithoutAlarmAreFound() throws Exception {
        long now = System.currentTimeMillis();
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             PreparedStatement alarm = conn.prepareStatement("INSERT INTO DView8_Alarm VALUES (?, ?::jsonb)");
             PreparedStatement history = conn.prepareStatement("INSERT INTO DView8_EventHistory VALUES (?, ?::jsonb)")) {
            // Same alarm as in eventsAreReadFromTheAlarmsAndTheirHistory: Critical0 at now and
            // Warning1 at now + 1000.
            alarm.setString(1, "alarm-" + deviceId);
            alarm.setString(2, alarmDocument(now, "Critical", "Warning"));
            alarm.executeUpdate();
            // Two event history rows for the device, one with no alarm and one pointing at the
            // alarm, so the no-alarm queries below have one row to find and one to skip.
            for (String alarmId : new String[] {null, "alarm-" + deviceId}) {
                history.setString(1, UUID.randomUUID().toString());
                // A null alarmId is written as a bare JSON null, not the quoted string "null", so
                // the document holds a real null.
                history.setString(2, "{\"deviceId\":\"" + deviceId + "\",\"alarmId\":" + (alarmId == null ? "null" : "\"" + alarmId + "\"") + "}");
                history.executeUpdate();
            }
        }
        // a start time equal to an event's own time takes that event in
        assertEquals(Arrays.asList("Warning1", "Critical0"), ids(events.selectByPage(deviceId, null, null, new Date(now), null, 1, 10,
            Collections.singletonMap("updateTime", "DESC"))));
        // Only the history row whose alarmId is null counts; the row pointing at the alarm is left
        // out of both the count and the page.
        assertEquals(1L, eventHistories.countNoAlarmByDevice(deviceId, null, null, null, null));
        assertEquals(1, eventHistories.selectNoAlarmByDevice(deviceId, null, null, null, null, 1, 10).size());
    }

    /** An alarm document of rule-1 with one event a level, a second apart from the given time. */
    private String alarmDocument(long time, String... levels) {
        // Example: alarmDocument(now, "Critical", "Warning") gives Critical0 at now and Warning1
        // at now + 1000; each event id is its level plus its index, so repeated levels still get
        // distinct ids.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < levels.length; i++) {
            list.add("{\"id\":\"" + levels[i] + i + "\",\"level\":\"" + levels[i] + "\",\"message\":\"m\",\"repetitions\":0,"
                + "\"updateTimestamp\":" + (time + i * 1000L) + "}");
        }
        // The document uses this test's deviceId and templateId rule-1, the value passed in the
        // rule list to selectByPage, with categoryId Trap.
        return "{\"deviceId\":\"" + deviceId + "\",\"templateId\":\"rule-1\",\"categoryId\":\"Trap\",\"events\":["
            + String.join(",", list) + "]}";
    }

    // Keeps result order, so assertEquals against a list checks the sort order as well as
    // membership.
    private static List<String> ids(List<Event> list) {
        return list.stream().map(Event::getId).collect(Collectors.toList());
    }
}
