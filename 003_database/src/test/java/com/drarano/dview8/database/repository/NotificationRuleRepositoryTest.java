/*
 * Checks that NotificationRulePostgresDB treats an empty schedule range id, and an empty or null
 * user id, as no filter at all. Each test inserts one rule, counts the whole table with plain JDBC
 * and compares that count with the repository's result. Rules are named with a fresh UUID marker,
 * which removeRows deletes by.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.notification.postgresdb.NotificationRulePostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The schedule range reference count of notification rules, on DView8_NotificationRule. */
class NotificationRuleRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    final NotificationRulePostgresDB rules = new NotificationRulePostgresDB();

    final String name = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void ruleTable() throws Exception {
        createTables("DView8_NotificationRule");
    }

    @BeforeEach
    void connect() {
        rules.setPostgresConnectionObj(dataSource);
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_NotificationRule", "name", name);
    }

    /** Inserts a rule of this test and gives the number of all rules. */
    private long insertRuleAndCountAll() throws Exception {
        // The rule carries only an id and the test's name; removeRows matches on the name.
        NotificationRule rule = new NotificationRule();
        rule.setId(UUID.randomUUID().toString());
        rule.setName(name);
        rules.insert(rule);
        // The count comes from SQL over the whole table rather than from the repository under
        // test. It includes rows left by other tests or runs, which is why the tests compare
        // totals instead of expecting 1.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             ResultSet rs = conn.createStatement().executeQuery("SELECT count(*) FROM DView8_NotificationRule")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void countWithoutScheduleRangeIdCountsEveryRule() throws Exception {
        // Java evaluates arguments left to right, so the rule is inserted and counted before the
        // repository counts.
        assertEquals(insertRuleAndCountAll(), rules.countByScheduleRangeId(""));
    }

    @Test
    void queryWithoutUserIdReturnsEveryRule() throws Exception {
        long all = insertRuleAndCountAll();
        assertEquals(all, rules.queryByUserId("").size());
        // null has to behave like the empty string and return every rule.
        assertEquals(all, rules.queryByUserId(null).size());
    }
}
