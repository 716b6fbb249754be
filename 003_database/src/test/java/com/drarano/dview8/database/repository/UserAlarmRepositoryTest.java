/*
 * Checks two deletes of the user alarm repository: one by an update-time cutoff while the JVM's
 * default time zone changes, and one by an empty list of alarm IDs. The repository is a plain
 * object given the autowired data source before each test, and removeRows deletes the test's rows
 * by userId afterwards.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.alarm.UserAlarm;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.alarm.postgres.UserAlarmPostgresDB;

import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The alarms of a user on DView8_User_Alarm, stored by the servers in UTC and cleaned up by time. */
class UserAlarmRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    final UserAlarmPostgresDB alarms = new UserAlarmPostgresDB();

    /**
     * Used as both the alarm ID and the user ID, so selectUserAlarmByUserId counts only this
     * test's alarm.
     */
    final String id = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void alarmTable() throws Exception {
        createTables("DView8_User_Alarm");
    }

    @BeforeEach
    void connect() {
        alarms.setPostgresConnectionObj(dataSource);
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_User_Alarm", "userId", id);
    }

    @Test
    void anAlarmUpdatedAfterTheCutoffIsKeptOnAServerOutsideUtc() {
        TimeZone zone = TimeZone.getDefault();
        long updated = 1767243600000L; // 2026-01-01 05:00 UTC
        try {
            // Inserting under UTC writes the update time as a server running in UTC would write
            // it.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            UserAlarm alarm = new UserAlarm();
            alarm.setId(id);
            alarm.setUserId(id);
            alarm.setUpdateTime(new Date(updated));
            alarms.insert(alarm);
            // Switches to a zone nine hours ahead before deleting. The cutoff is one hour
            // (3,600,000 ms) before the update time, so the alarm is newer than the cutoff and
            // must survive whatever the zone.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            alarms.deleteByUpdateTime(new Date(updated - 3600000L));
        } finally {
            // The default zone is JVM-wide, so it is restored in finally; a failing call must not
            // leave later tests running in another zone.
            TimeZone.setDefault(zone);
        }
        assertEquals(1, alarms.selectUserAlarmByUserId(id).size());
    }

    @Test
    void noAlarmIdsDeleteNothing() {
        UserAlarm alarm = new UserAlarm();
        alarm.setId(id);
        alarm.setUserId(id);
        alarms.insert(alarm);
        // An empty ID list must not be read as no filter, so the one alarm stays.
        alarms.deleteByAlarmIds(Collections.emptyList());
        assertEquals(1, alarms.selectUserAlarmByUserId(id).size());
    }
}
