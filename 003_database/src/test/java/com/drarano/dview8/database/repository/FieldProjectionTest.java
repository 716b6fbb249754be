/*
 * Checks that the field names passed to pageConfigTasks select top-level keys of the stored
 * document. One task with one device is stored under a random config type, then found by that type
 * and the device id with a page size of 1. Naming "devices" brings back the whole device list,
 * while "devices._id" or the differently cased "ConfigType" leaves the field null. Rows are
 * deleted by configType after each test, and the table is created once.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.database.repository.maintenance.postgresdb.ConfigTaskPostgresDB;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

/**
 * The field names handed to a select are the document's own top-level keys, spelled as stored: a
 * key comes back whole, a Mongo path ("devices._id") or a misspelt key matches nothing.
 */
@ContextConfiguration(classes = ConfigTaskPostgresDB.class)
class FieldProjectionTest extends PostgresRepositoryTest {

    @Autowired
    ConfigTaskPostgresDB configTasks;

    /**
     * The random config type scopes both the query and the cleanup to this test's row.
     */
    final String configType = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void tables() throws Exception {
        createTables("DView8_ConfigTask");
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_ConfigTask", "configType", configType);
    }

    @Test
    void selectsNameTopLevelKeys() {
        ConfigDevice device = new ConfigDevice();
        device.setId(configType + "-device");
        ConfigTask task = new ConfigTask();
        task.setConfigTaskId(UUID.randomUUID().toString());
        task.setConfigType(configType);
        task.setDevices(Collections.singletonList(device));
        configTasks.insert(task);

        // the lookup of a device's existing backup task (ConfigTaskUtils.batchSaveOrUpdateMultipleSubtasks)
        Map<String, Object> query = new HashMap<>();
        query.put("configTypes", Collections.singletonList(configType));
        query.put("relationDeviceIds", Collections.singleton(device.getId()));
        query.put("pageNo", 1);
        query.put("pageSize", 1);
        // Only devices, recurrent and status are named, yet the id still comes back, as the next
        // assertion relies on.
        ConfigTask found = configTasks.pageConfigTasks(query, "devices", "recurrent", "status").get(0);
        assertEquals(task.getConfigTaskId(), found.getConfigTaskId());
        assertEquals(device.getId(), found.getDevices().get(0).getId());
        // A dotted path is not a top-level key, so devices is null.
        assertNull(configTasks.pageConfigTasks(query, "devices._id").get(0).getDevices());
        // Keys are matched case-sensitively, so ConfigType does not select configType.
        assertNull(configTasks.pageConfigTasks(query, "ConfigType").get(0).getConfigType());
    }
}
