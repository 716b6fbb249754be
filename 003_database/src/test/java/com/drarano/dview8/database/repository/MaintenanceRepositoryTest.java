package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.maintenance.CliConnection;
import com.drarano.dview8.database.repository.maintenance.postgresdb.CliConnectionPostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Maintenance rows: the CLI connections a user saves (/maintenance/cli/connection).
 */
@SpringJUnitConfig({CliConnectionPostgresDB.class})
class MaintenanceRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    CliConnectionPostgresDB cliConnections;

    final String marker = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void createTables() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            for (String table : new String[] {"DView8_CliConnection"}) {
                st.execute("CREATE TABLE IF NOT EXISTS " + table + " (ID VARCHAR PRIMARY KEY NOT NULL, DOCUMENT JSONB NOT NULL)");
            }
        }
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_CliConnection", "userId", marker);
    }

    @Test
    void savedCliConnectionReadsBackWhole() {
        CliConnection saved = new CliConnection();
        saved.setId(UUID.randomUUID().toString());
        saved.setUserId(marker);
        saved.setName("lab switch");
        saved.setIp("1.0.0.5");
        saved.setPort("22");
        saved.setProtocol("SSH");
        saved.setUserName("admin");
        saved.setSite("site-1");
        saved.setSiteName("Lab");
        saved.setNetworkId("net-1");
        cliConnections.saveCliConnections(Collections.singletonList(saved));

        assertEquals(Collections.singletonList(saved), cliConnections.queryByUserId(marker));
        assertEquals(saved, cliConnections.queryById(saved.getId()));
    }
}
