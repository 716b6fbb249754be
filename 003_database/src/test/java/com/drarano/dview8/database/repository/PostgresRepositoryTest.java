package com.drarano.dview8.database.repository;

import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.alarm.postgres.AlarmPostgresDB;
import com.drarano.dview8.database.repository.device.postgresdb.DevicePostgresDB;
import com.drarano.dview8.database.repository.device.postgresdb.RackPostgresDB;
import com.drarano.dview8.database.repository.task.postgres.TaskPostgresDB;
import com.drarano.dview8.database.repository.user.postgresdb.UserInfoPostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Runs the real repositories on the real HikariCPDataSource against the local PostgreSQL
 * (127.0.0.1:5432, user postgres, trust authentication). HikariCPDataSource always opens the
 * database dview8, so the database and the tables used here are made when missing (the shape of
 * 005's schema: ID VARCHAR PRIMARY KEY, DOCUMENT JSONB). Each test writes rows under its own
 * marker and removes them again.
 */
@SpringJUnitConfig({HikariCPDataSource.class, DevicePostgresDB.class, TaskPostgresDB.class,
        AlarmPostgresDB.class, UserInfoPostgresDB.class, RackPostgresDB.class})
@TestPropertySource(properties = {"db.postgresql.server.hostAddr=127.0.0.1", "db.postgresql.server.hostPort=5432",
        "db.postgresql.server.username=postgres", "db.postgresql.server.password=postgres"})
public abstract class PostgresRepositoryTest {

    static final String[] TABLES = {"DView8_Device", "DView8_Task", "DView8_Alarm", "DView8_User", "DView8_UserExpand"};

    // JUnit runs this inherited @BeforeAll before a subclass's own, so dview8 exists before the
    // subclass makes its tables.
    @BeforeAll
    static void createDatabaseAndTables() throws SQLException {
        // Connects to the postgres database because dview8 may not exist yet; CREATE DATABASE
        // cannot run inside a transaction, so this relies on JDBC's default autocommit.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT 1 FROM pg_database WHERE datname = 'dview8'");
            if (!rs.next()) {
                st.execute("CREATE DATABASE dview8");
            }
        }
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            st.execute("CREATE EXTENSION IF NOT EXISTS \"uuid-ossp\"");
        }
        createTables(TABLES);
    }

    /** Makes the tables when missing (a test class's own tables go through here from its @BeforeAll). */
    static void createTables(String... tables) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            for (String table : tables) {
                // IF NOT EXISTS lets every test class and every run call this again; an existing
                // table of another shape is left as it is.
                st.execute("CREATE TABLE IF NOT EXISTS " + table + " (ID VARCHAR PRIMARY KEY NOT NULL, DOCUMENT JSONB NOT NULL)");
            }
        }
    }

    /** Removes the rows whose document field has the given value. */
    static void deleteRows(String table, String field, String value) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            // Only rows whose document holds the field with exactly this text value are removed;
            // rows without the field stay.
            st.executeUpdate("DELETE FROM " + table + " WHERE document ->> '" + field + "' = '" + value + "'");
        }
    }
}
