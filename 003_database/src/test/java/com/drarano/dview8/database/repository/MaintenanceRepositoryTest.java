/*
 * Tests three maintenance repositories. CLI connections read back whole by user and by id, a page
 * of maintenance files reports the full total, overdue config tasks are counted, and a page of
 * tasks holds page-size tasks whatever number of devices each carries. The tables are made over a
 * direct JDBC connection to the local dview8 database, each with an ID column and a JSONB
 * document. The config task rows are written as raw JSON so that fields such as executeDate and
 * createTime hold exact stored values. Every row carries the random marker in userId,
 * uploadedUsrName or taskName, and the rows are removed after each test.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.maintenance.CliConnection;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.database.repository.maintenance.postgresdb.CliConnectionPostgresDB;
import com.drarano.dview8.database.repository.maintenance.postgresdb.ConfigTaskPostgresDB;
import com.drarano.dview8.database.repository.maintenance.postgresdb.MaintenceFilePostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Maintenance rows: the CLI connections a user saves (/maintenance/cli/connection).
 */
@SpringJUnitConfig({CliConnectionPostgresDB.class, MaintenceFilePostgresDB.class, ConfigTaskPostgresDB.class})
class MaintenanceRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    CliConnectionPostgresDB cliConnections;
    @Autowired
    MaintenceFilePostgresDB maintenanceFiles;
    @Autowired
    ConfigTaskPostgresDB configTasks;

    // Random for each instance; it is the user, the uploader and the task name of the rows here,
    // so both the queries and the cleanup touch only them.
    final String marker = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void createTables() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            for (String table : new String[] {"DView8_CliConnection", "DView8_MaintenanceFile", "DView8_ConfigTask"}) {
                // IF NOT EXISTS lets repeated runs reuse existing tables without failing.
                st.execute("CREATE TABLE IF NOT EXISTS " + table + " (ID VARCHAR PRIMARY KEY NOT NULL, DOCUMENT JSONB NOT NULL)");
            }
        }
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_CliConnection", "userId", marker);
        deleteRows("DView8_MaintenanceFile", "uploadedUsrName", marker);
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

        // The comparison uses equals, so every field set above must survive the save and the read.
        assertEquals(Collections.singletonList(saved), cliConnections.queryByUserId(marker));
        assertEquals(saved, cliConnections.queryById(saved.getId()));
    }

    @Test
    void aPageOfFilesTellsTheTotalAndOverdueTasksAreFilteredFurther() throws Exception {
        List<MaintenanceFile> files = new ArrayList<>();
        for (String name : new String[] {"a.cfg", "b.cfg", "c.cfg"}) {
            MaintenanceFile file = new MaintenanceFile();
            file.setId(UUID.randomUUID().toString());
            file.setFileName(name);
            file.setUploadedUsrName(marker);
            files.add(file);
        }
        maintenanceFiles.saveMaintenceFiles(files);
        // Three files are filtered by uploader and read as page 1 of size 2: the content holds 2,
        // while the total counts all 3.
        PageUtils<MaintenanceFile> page = maintenanceFiles.pageMaintenanceFile(
            Collections.singletonMap("uploadedUsrName", marker), null, 1, 2, null);
        assertEquals(2, page.getContent().size());
        assertEquals(3L, page.getTotal());

        // a backup started an hour ago and still running is overdue
        String executeDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(System.currentTimeMillis() - 3_600_000L));
        // The row has status "1", type Backup, immediate execution and an executeDate one hour
        // before now, written with milliseconds and offset. Filtered by overTime and this task
        // name, it is expected to be counted once.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             PreparedStatement task = conn.prepareStatement("INSERT INTO DView8_ConfigTask VALUES (?, ?::jsonb)")) {
            String id = UUID.randomUUID().toString();
            task.setString(1, id);
            // The JSON is built by concatenation; the marker and the UUID contain no quotes, so
            // the text stays valid JSON.
            task.setString(2, "{\"configTaskId\":\"" + id + "\",\"taskName\":\"" + marker + "\",\"status\":\"1\","
                + "\"configType\":\"Backup\",\"immediatelyExecute\":true,\"executeDate\":\"" + executeDate + "\",\"devices\":[{\"id\":\"d1\"}]}");
            task.executeUpdate();
        }
        Map<String, Object> overdue = new HashMap<>();
        overdue.put("overTime", true);
        overdue.put("taskName", marker);
        assertEquals(1L, configTasks.countConfigTasks(overdue));
    }

    @Test
    void aPageOfTasksHoldsPageSizeTasksWhateverTheirDevices() throws Exception {
        // three tasks, made a day apart: with two devices, with none, with one
        String[] devices = {"[{\"id\":\"d1\"},{\"id\":\"d2\"}]", "[]", "[{\"id\":\"d3\"}]"};
        // createTime rises with i, so ids holds the tasks in ascending createTime order.
        List<String> ids = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             PreparedStatement task = conn.prepareStatement("INSERT INTO DView8_ConfigTask VALUES (?, ?::jsonb)")) {
            for (int i = 0; i < devices.length; i++) {
                String id = UUID.randomUUID().toString();
                ids.add(id);
                task.setString(1, id);
                task.setString(2, "{\"configTaskId\":\"" + id + "\",\"taskName\":\"" + marker + "\","
                    + "\"createTime\":\"2024-01-0" + (i + 1) + "T00:00:00.000Z\",\"devices\":" + devices[i] + "}");
                task.executeUpdate();
            }
        }
        Map<String, Object> page = new HashMap<>();
        // Sorted by createTime ascending with size 2, page 1 holds tasks 0 and 1 even though they
        // carry two and zero devices, and page 2 holds task 2.
        page.put("taskName", marker);
        page.put("sorts", Collections.singletonMap("createTime", "ASC"));
        page.put("pageNo", 1);
        page.put("pageSize", 2);
        assertEquals(ids.subList(0, 2), taskIds(configTasks.pageConfigTasks(page)));
        page.put("pageNo", 2);
        assertEquals(ids.subList(2, 3), taskIds(configTasks.pageConfigTasks(page)));
        // The count ignores paging and sees all three tasks.
        assertEquals(3, configTasks.countConfigTasks(page));
        page.put("pageNo", 1);
        // Filtering by d1, d2 and d3 drops task 1, which has no devices, so page 1 holds tasks 0
        // and 2.
        page.put("relationDeviceIds", Arrays.asList("d1", "d2", "d3"));
        assertEquals(Arrays.asList(ids.get(0), ids.get(2)), taskIds(configTasks.pageConfigTasks(page)));
    }

    private static List<String> taskIds(List<ConfigTask> tasks) {
        return tasks.stream().map(ConfigTask::getConfigTaskId).collect(Collectors.toList());
    }
}
