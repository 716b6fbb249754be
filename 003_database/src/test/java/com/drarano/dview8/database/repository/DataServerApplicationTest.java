/*
 * Starts the whole data server application with no web environment and proves it reaches
 * PostgreSQL through a round trip on the task persistence. A task is added, read back by id,
 * removed, and then looked up again by id. The database and tables are made in a static before-all
 * step through the shared helper of PostgresRepositoryTest.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.database.DataServerApplication;
import com.drarano.dview8.database.repository.task.TaskPersistence;

import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The data server's whole context (every repository and service of 003/004) starts on the local dview8
 * with no settings given, as the README starts it.
 */
@SpringBootTest(classes = DataServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
class DataServerApplicationTest {

    @BeforeAll
    static void createTables() throws Exception {
        PostgresRepositoryTest.createDatabaseAndTables();
    }

    @Autowired
    TaskPersistence tasks;

    @Test
    void startsAndReachesTheDatabase() {
        Task task = new Task(UUID.randomUUID().toString(), "junit-" + UUID.randomUUID(), "backup", "0", null, null, null, "{}");
        tasks.addTask(task);
        // The read-back is compared on the probe id only, which is enough to show that the row
        // came from the database.
        assertEquals(task.getProbeId(), tasks.queryTaskById(task.getTaskId()).getProbeId());
        tasks.removeTaskById(task.getTaskId());
        // After the removal, selecting by a one-element id list must give an empty list, not null.
        assertEquals(Collections.emptyList(), tasks.selectBytaskIds(Collections.singletonList(task.getTaskId())));
    }
}
