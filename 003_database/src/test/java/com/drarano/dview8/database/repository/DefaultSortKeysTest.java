/*
 * Checks the orders that repositories fall back on when the caller gives no sort, and the
 * allow-list behind them. The active-directory service, given a null sort, pages by id. The sFlow
 * alarm page, given an empty sort map, puts the newest lastUpdate first, and its count agrees with
 * the same filters. sqlSortString accepts eleven fixed keys and rejects _id. The context holds
 * only the two repositories and the service. The rows are tagged with a random marker in orgId and
 * deviceId and are deleted after each test.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarano.dview8.common.model.sflow.SflowAlarm;
import com.drarano.dview8.common.model.user.ActiveDirectory;
import com.drarano.dview8.database.repository.sflow.postgresdb.SflowAlarmPostgresDB;
import com.drarano.dview8.database.repository.user.postgresdb.ActiveDirectoryPostgresDB;
import com.drarano.dview8.database.service.user.impl.ActiveDirectoryDBServiceImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

/**
 * The sorts that repositories and services put in when the caller gives none go through the sort
 * allow-list of DViewPersistencePostgresDB.sqlSortString.
 */
@ContextConfiguration(classes = {ActiveDirectoryPostgresDB.class, ActiveDirectoryDBServiceImpl.class, SflowAlarmPostgresDB.class})
class DefaultSortKeysTest extends PostgresRepositoryTest {

    @Autowired
    ActiveDirectoryDBServiceImpl activeDirectories;
    @Autowired
    SflowAlarmPostgresDB sflowAlarms;

    // Random for each instance, so the filters and the after-each deletes on orgId and deviceId
    // see only this test's rows.
    final String marker = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void tables() throws Exception {
        createTables("DView8_ActiveDirectory", "sFlow_alarm");
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_ActiveDirectory", "orgId", marker);
        deleteRows("sFlow_alarm", "deviceId", marker);
    }

    @Test
    void activeDirectoryPageIsOrderedByIdWithoutASort() {
        // The ids are inserted out of order (a, c, b), so a page that merely kept insertion order
        // would not match the expected result.
        for (String id : Arrays.asList(marker + "-a", marker + "-c", marker + "-b")) {
            ActiveDirectory ad = new ActiveDirectory();
            ad.setId(id);
            ad.setOrgId(marker);
            ad.setServer("127.0.0.1");
            activeDirectories.createActiveDirectory(ad);
        }
        // Page 1 of size 2 with no sort is expected to be c then b, which is id order with the
        // highest first.
        List<ActiveDirectory> page = activeDirectories.queryActiveDirectory(marker, null, null, null, 1, 2, null);
        assertEquals(Arrays.asList(marker + "-c", marker + "-b"), page.stream().map(ActiveDirectory::getId).collect(Collectors.toList()));
    }

    @Test
    void sflowAlarmPageIsNewestFirstWithoutASortAndCounted() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            SflowAlarm alarm = new SflowAlarm();
            alarm.setSflowAlarmId(marker + "-" + i);
            alarm.setDeviceId(marker);
            // Alarm i is dated (3 - i) minutes ago, which gives 3, 2 and 1 minutes for i = 0, 1
            // and 2, so alarm 2 is the newest.
            alarm.setLastUpdate(new Date(now - (3 - i) * 60_000L));
            sflowAlarms.insert(alarm);
        }
        List<String> device = Collections.singletonList(marker);
        // Newest first, page 1 of size 2 gives alarms 2 and 1. The count with the same filters
        // then sees all three.
        List<SflowAlarm> page = sflowAlarms.querySflowAlarmByPage(null, null, null, null, null, null, null, device, 1, 2, new HashMap<>());
        assertEquals(Arrays.asList(marker + "-2", marker + "-1"), page.stream().map(SflowAlarm::getSflowAlarmId).collect(Collectors.toList()));
        assertEquals(3L, sflowAlarms.likeCount(null, null, null, null, null, null, null, device));
    }

    @Test
    void allowListTakesTheFieldsTheRepositoriesSortOnAndRefusesOthers() {
        // LinkedHashMap keeps the eleven keys in the order they are put in, and each key is asked
        // for ascending.
        Map<String, String> fixedKeys = new LinkedHashMap<>();
        for (String key : Arrays.asList("id", "lastUpdate", "nmscardIfIndex", "nmscardIfCardIndex", "updateTimeStamp",
                "levelOrder", "ssid", "configResult", "configFunction", "aClass", "adminMode")) {
            fixedKeys.put(key, "ASC");
        }
        // Every key is accepted, so the sort string has eleven comma-separated parts, one per key.
        assertEquals(11, sflowAlarms.sqlSortString(fixedKeys, null, null).split(",").length);
        // _id is not on the allow-list, so the call throws IllegalArgumentException instead of
        // building a clause.
        assertThrows(IllegalArgumentException.class, () -> sflowAlarms.sqlSortString(Collections.singletonMap("_id", "DESC"), null, null));
    }
}
