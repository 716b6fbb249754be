/*
 * Checks that ScheduleRangePostgresDB.queryByIds reads no ranges for an empty id list. One range
 * is inserted first under a fresh UUID id, which removeRows deletes afterwards.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.schedule.postgresdb.ScheduleRangePostgresDB;

import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The schedule ranges on DView8_ScheduleRange, read by the ids a rule or alarm setting names. */
class ScheduleRangeRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    /**
     * Made with new, so its data source comes from connect() before each test.
     */
    final ScheduleRangePostgresDB ranges = new ScheduleRangePostgresDB();

    final String id = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void rangeTable() throws Exception {
        createTables("DView8_ScheduleRange");
    }

    @BeforeEach
    void connect() {
        ranges.setPostgresConnectionObj(dataSource);
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_ScheduleRange", "id", id);
    }

    @Test
    void noIdsReadNoRange() {
        ScheduleRange range = new ScheduleRange();
        range.setId(id);
        // The range has only its id set. Its presence shows that the empty result comes from the
        // empty id list, not from an empty table.
        ranges.insert(range);
        assertTrue(ranges.queryByIds(Collections.emptyList()).isEmpty());
    }
}
