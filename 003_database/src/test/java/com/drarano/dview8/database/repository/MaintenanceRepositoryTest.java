package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.maintenance.CliConnection;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.database.repository.maintenance.postgresdb.CliConnectionPostgresDB;
import com.drarano.dview8.database.repository.maintenance.postgresdb.ConfigTaskPostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Maintenance rows: the CLI connections a user saves (/maintenance/cli/connection) and the
 * per-device config tasks the webapi looks up before it adds a device's next task.
 */
@SpringJUnitConfig({CliConnectionPostgresDB.class, ConfigTaskPostgresDB.class})
class MaintenanceRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    CliConnectionPostgresDB cliConnections;

    @Autowired
    ConfigTaskPostgresDB configTasks;

    final String marker = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void createTables() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            for (String table : new String[] {"DView8_CliConnection", "DView8_ConfigTask"}) {
                st.execute("CREATE TABLE IF NOT EXISTS " + table + " (ID VARCHAR PRIMARY KEY NOT NULL, DOCUMENT JSONB NOT NULL)");
            }
        }
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_CliConnection", "userId", marker);
        deleteRows("DView8_ConfigTask", "taskName", marker);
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

    @Test
    void aDevicesTaskIsFoundWithItsDevice() {
        ConfigDevice device = new ConfigDevice();
        device.setId(marker + "-dev");
        ConfigTask task = new ConfigTask();
        task.setConfigTaskId(UUID.randomUUID().toString());
        task.setTaskName(marker);
        task.setConfigType("Firmware Upgrade");
        task.setStatus("3");
        task.setDevices(Collections.singletonList(device));
        configTasks.saveConfigTasks(Collections.singletonList(task));

        // the query and the fields ConfigTaskUtils.saveMultipleSubtasks uses
        Map<String, Object> query = new HashMap<>();
        query.put("configTypes", Collections.singletonList("Firmware Upgrade"));
        query.put("pageNo", 1);
        query.put("pageSize", 1);
        query.put("relationDeviceIds", Collections.singleton(device.getId()));
        List<ConfigTask> found = configTasks.pageConfigTasks(query, "devices", "recurrent", "immediatelyExecute",
                "specificDate", "scheduleId", "scheduleTaskInfoId", "generatedAlarm", "status");

        assertEquals(1, found.size());
        assertEquals(task.getConfigTaskId(), found.get(0).getConfigTaskId());
        assertEquals(device.getId(), found.get(0).getDevices().get(0).getId());
    }
}
