/*
 * Runs AlarmPostgresDB against DView8_Alarm, writing Alarm objects through its insert calls and
 * checking how its select and count calls filter, page, sort and match levels. Updates and deletes
 * are checked by reading rows back by id. All rows share one random deviceId and timestamps
 * measured back from one fixed instant, so expected orders follow from the minute offsets.
 * removeRows deletes the device's rows after each test.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.database.repository.alarm.postgres.AlarmPostgresDB;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Alarms on DView8_Alarm: the coreserver raises and updates them, the webapi lists and counts them. */
class AlarmRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    AlarmPostgresDB alarms;

    final String deviceId = "junit-" + UUID.randomUUID();
    /**
     * Fixed once per test instance, so every offset in alarm() and every from date in the tests is
     * measured from the same instant.
     */
    final long now = System.currentTimeMillis();

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_Alarm", "deviceId", deviceId);
    }

    /**
     * Sets createTime and updateTime to the same instant minutesAgo before now; for example, 3
     * gives now − 180000 ms. The id is a fresh random UUID.
     */
    private Alarm alarm(String level, String message, String categoryId, long minutesAgo) {
        Alarm a = new Alarm();
        a.setId(UUID.randomUUID().toString());
        a.setDeviceId(deviceId);
        a.setLevel(level);
        a.setMessage(message);
        a.setCategoryId(categoryId);
        a.setCreateTime(new Date(now - minutesAgo * 60_000L));
        a.setUpdateTime(new Date(now - minutesAgo * 60_000L));
        return a;
    }

    @Test
    void alarmsAreListedCountedUpdatedAndDeleted() {
        // Offsets set the order: ge2 (1 minute ago) is newest, then ge1 (2), then cpu (3); cpu is
        // inserted singly and the port alarms as a batch, so both insert calls are covered.
        Alarm cpu = alarm("Critical", "CPU high", "monitor", 3);
        Alarm ge1 = alarm("Warning", "Port ge1 down", "port", 2);
        Alarm ge2 = alarm("Critical", "Port ge2 down", "port", 1);
        alarms.insertAlarm(cpu);
        alarms.insertAlarms(Arrays.asList(ge1, ge2));
        List<String> device = Collections.singletonList(deviceId);
        Map<String, String> newestFirst = new LinkedHashMap<>();
        newestFirst.put("updateTime", "DESC");

        // message is a case-insensitive contains match; one row a page, newest first
        assertEquals(ids(ge2), ids(alarms.selectAlarmBy(device, null, "port", null, null, null, null, 1, 1, newestFirst, null)));
        // Page 2 of size 1 of the same two "port" matches gives the older one, ge1.
        assertEquals(ids(ge1), ids(alarms.selectAlarmBy(device, null, "port", null, null, null, null, 2, 1, newestFirst, null)));
        List<String> critical = Collections.singletonList("Critical");
        // The Critical level list keeps ge2 and cpu, newest first, and the count below agrees at
        // 2.
        assertEquals(ids(ge2, cpu), ids(alarms.selectAlarmBy(device, null, null, critical, null, null, null, null, null, newestFirst, null)));
        assertEquals(2L, alarms.countAlarmBy(device, null, null, critical, null, null, null, null));
        // A start 150 s back (2.5 minutes) excludes cpu at 3 minutes and keeps ge1 at 2 and ge2 at
        // 1, both for the port category list and for the counted range ending at the current time.
        Date from = new Date(now - 150_000L);
        assertEquals(ids(ge2, ge1), ids(alarms.selectAlarmBy(device, Collections.singletonList("port"), null, null, from, null, null, null, null, newestFirst, null)));
        assertEquals(2L, alarms.countAlarmBy(device, null, null, null, from, new Date(), null, null));
        // The two newest alarms of the device, newest first: ge2, then ge1.
        assertEquals(ids(ge2, ge1), ids(alarms.selectTopNAlarm(deviceId, 2)));
        // the level is a whole-value, case-insensitive match
        assertEquals(2L, alarms.selectCountByDeviceIdAndAlramLevel(deviceId, "critical"));
        // Upper-case "CRITICAL" counts the same two alarms as lower-case "critical" did.
        assertEquals(2L, alarms.countByDeviceIdAndLevel(device, "CRITICAL", null));

        // Only the level is changed on the object; the read-back checks the new level and that the
        // message was kept.
        cpu.setLevel("Warning");
        alarms.updateAlarm(cpu);
        Alarm read = alarms.selectAlarmById(cpu.getId());
        assertEquals("Warning", read.getLevel());
        assertEquals("CPU high", read.getMessage());

        // Deleting cpu and ge1 leaves only ge2, so the device count drops to 1.
        alarms.deleteAlarms(Arrays.asList(cpu.getId(), ge1.getId()));
        assertNull(alarms.selectAlarmById(cpu.getId()));
        assertEquals(1L, alarms.countAlarmBy(device, null, null, null, null, null, null, null));
    }

    @Test
    void alarmsOfDevicesComeNewestFirstAndThePortAlarmOfAnIndexIsFound() {
        // older and newer share ifIndex 3 and template inTraffic, so only their updateTime tells
        // them apart when the latest port alarm is asked for.
        Alarm older = alarm("Warning", "ge3 traffic", "Wired Traffic", 2);
        older.setIfIndex(3);
        older.setTemplateId("inTraffic");
        Alarm cpu = alarm("Critical", "CPU high", "monitor", 3);
        Alarm newer = alarm("Critical", "ge3 traffic", "Wired Traffic", 1);
        newer.setIfIndex(3);
        newer.setTemplateId("inTraffic");
        // The insert order (older, cpu, newer) differs from time order, so the expected result
        // shows the listing is sorted by time, not by insertion.
        alarms.insertAlarms(Arrays.asList(older, cpu, newer));

        // All three come back newest first: newer at 1 minute, older at 2, cpu at 3.
        assertEquals(ids(newer, older, cpu), ids(alarms.selectAlarmByDevices(Collections.singletonList(deviceId), null, 1, 10)));
        // PortAlarmJob asks with (device, ifIndex, the port setting's type)
        assertEquals(newer.getId(), alarms.selectLatelyPortAlarm(deviceId, "3", "inTraffic").getId());
    }

    /**
     * Builds the expected id list from alarms in the order given, for comparison with ids(List)
     * over a repository result.
     */
    private static List<String> ids(Alarm... list) {
        return Arrays.stream(list).map(Alarm::getId).collect(Collectors.toList());
    }

    private static List<String> ids(List<Alarm> list) {
        return list.stream().map(Alarm::getId).collect(Collectors.toList());
    }
}
