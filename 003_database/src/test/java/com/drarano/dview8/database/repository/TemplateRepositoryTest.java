/*
 * Checks three template-related repositories against live PostgreSQL tables. Each test writes JSON
 * rows straight through JDBC with insert, then drives a repository object and reads the result
 * back through it. The repositories are plain objects that connect hands the autowired data source
 * before every test, while insert and removeRows open their own driver connections. Every row ID
 * starts with the per-instance marker, so removeRows can clear exactly this test's rows with a
 * LIKE prefix match after each test.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.report.postgresdb.ReportLatestQueryItemPostgresDB;
import com.drarano.dview8.database.repository.template.postgresdb.ConfigurationCategoryPostgresDB;
import com.drarano.dview8.database.repository.template.postgresdb.DeviceTemplatePostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Template rows (device templates and their monitor template links, configuration categories) and
 * a report's latest query items.
 */
class TemplateRepositoryTest extends PostgresRepositoryTest {

    // made on the shared context's data source: a context of their own would open one more pool
    @Autowired
    HikariCPDataSource dataSource;
    /**
     * Created with new rather than by Spring, so they hold no data source until connect runs.
     * JUnit makes a new test instance for every test, so each test also gets fresh repository
     * objects.
     */
    final DeviceTemplatePostgresDB deviceTemplates = new DeviceTemplatePostgresDB();
    final ConfigurationCategoryPostgresDB configurationCategories = new ConfigurationCategoryPostgresDB();
    final ReportLatestQueryItemPostgresDB latestQueryItems = new ReportLatestQueryItemPostgresDB();

    /**
     * Unique per test instance and used as the ID, or the ID prefix, of every inserted row.
     * Cleanup's LIKE pattern, marker followed by %, then matches marker, marker-a and
     * marker-<uuid> alike, and nothing another run wrote.
     */
    final String marker = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void createTemplateTables() throws SQLException {
        // Runs once before any test of the class, with the three tables that the tests and cleanup
        // touch; it is static because @BeforeAll needs that under the per-method lifecycle.
        createTables("DView8_DeviceTemplate", "DView8_ConfigurationCategory", "DView8_ReportLatestQueryTrap");
    }

    /**
     * Must run before each test, because the repositories were built with new and have no
     * connection until they are given the data source.
     */
    @BeforeEach
    void connect() {
        deviceTemplates.setPostgresConnectionObj(dataSource);
        configurationCategories.setPostgresConnectionObj(dataSource);
        latestQueryItems.setPostgresConnectionObj(dataSource);
    }

    @AfterEach
    void removeRows() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres")) {
            for (String table : new String[] {"DView8_DeviceTemplate", "DView8_ConfigurationCategory", "DView8_ReportLatestQueryTrap"}) {
                // Only the value can be a JDBC parameter, so the table name is concatenated in;
                // the bound marker plus % makes the match a prefix match.
                try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + table + " WHERE ID LIKE ?")) {
                    ps.setString(1, marker + "%");
                    ps.executeUpdate();
                }
            }
        }
    }

    private void insert(String table, String id, String json) throws SQLException {
        // The ?::jsonb cast turns the bound text into jsonb on the server, so the JSON string must
        // parse or the insert fails with SQLException.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " (ID, DOCUMENT) VALUES (?, ?::jsonb)")) {
            ps.setString(1, id);
            ps.setString(2, json);
            ps.executeUpdate();
        }
    }

    @Test
    void unlinkingAMonitorTemplateKeepsTheDeviceTemplate() throws SQLException {
        // A device template linked to two monitor templates, m1 and m2.
        insert("DView8_DeviceTemplate", marker, "{\"deviceTemId\":\"" + marker + "\",\"monitorTemplateIds\":[\"m1\",\"m2\"]}");

        // Unlinking m1 from the listed template IDs must keep the row and drop only that element:
        // [m1, m2] becomes [m2].
        deviceTemplates.deleteMonitorTemplateId("m1", Collections.singletonList(marker));

        assertEquals(Collections.singletonList("m2"), deviceTemplates.queryDeviceTemplateById(marker).getMonitorTemplateIds());
    }

    @Test
    void traitsWithoutANoteAreRead() throws SQLException {
        // The first trait carries a note whose data uses an extended-JSON $binary form; the second
        // trait has no traitNote key at all.
        insert("DView8_ConfigurationCategory", marker, "{\"configCategoryId\":\"" + marker + "\",\"traits\":["
                + "{\"traitName\":\"with note\",\"traitNote\":{\"mimeType\":\"text/plain\",\"data\":{\"$binary\":{\"base64\":\"aGk=\"}}}},"
                + "{\"traitName\":\"plain\"}]}");

        ConfigurationCategory read = configurationCategories.queryConfigurationCategoryById(marker);

        // Both traits come back in stored order, so the note-less trait is read rather than
        // skipped, and it does not make the whole read fail.
        assertEquals(2, read.getTraits().size());
        assertEquals("plain", read.getTraits().get(1).getTraitName());
    }

    @Test
    void removingAReportsLatestItemsRemovesThemAll() throws SQLException {
        String earlier = marker + "-a";
        String report = marker + "-b";
        // Two rows for each report ID. Each row gets its own random ID behind the marker prefix,
        // so cleanup still finds all four.
        for (String reportId : Arrays.asList(earlier, earlier, report, report)) {
            insert("DView8_ReportLatestQueryTrap", marker + "-" + UUID.randomUUID(),
                    "{\"latestQueryReportId\":\"" + reportId + "\"}");
        }

        // Both rows of report must go while the earlier report's two rows stay, so the delete
        // matches on the report ID and removes every matching row, not just the first.
        latestQueryItems.removeReportLatestQueryItems(report, "trap");

        assertEquals(0, latestQueryItems.countReportLatestQueryItem(report, "trap"));
        assertEquals(2, latestQueryItems.countReportLatestQueryItem(earlier, "trap"));
    }
}
