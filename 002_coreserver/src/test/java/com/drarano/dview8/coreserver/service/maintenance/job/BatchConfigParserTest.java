/*
 * Exercises BatchConfigParser's static updates of one Quick Config task shared by two devices.
 * storeTask serialises a task with one execution and its per-device results into the stored field
 * and installs a mocked ConfigTaskDBService whose reads parse that JSON afresh and whose updates
 * overwrite it, so every read sees the last write as a database row would. The tests then call the
 * parser directly and read back either the stored JSON or the task object they passed in.
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A two-device Quick Config task, with the config task kept as JSON as the database would.
 */
class BatchConfigParserTest {

    /**
     * Used as both the task id and each result's schedule id, which links the results to the task.
     */
    private static final String TASK_ID = "junit-batch-task";
    /**
     * The execution, the batch and every result share this time; the result keys in the second
     * test are this time, '#' and a device id.
     */
    private static final String EXECUTE_TIME = "2026-01-01 10:00:00";

    /** the stored config task, as JSON */
    private String stored;

    @AfterEach
    void clearParser() {
        // Nulls every static field whose type is a DBService, whichever ones a test set, so mocks
        // do not carry over to other tests of the static parser.
        for (Field field : BatchConfigParser.class.getDeclaredFields()) {
            // Matched by type-name suffix, so any static DBService field on the parser is cleared
            // without naming it here.
            if (Modifier.isStatic(field.getModifiers()) && field.getType().getSimpleName().endsWith("DBService")) {
                ReflectionTestUtils.setField(BatchConfigParser.class, field.getName(), null);
            }
        }
    }

    /**
     * Must run before the parser is called: it both builds the stored task and installs the mock
     * through which the parser reads it.
     */
    private void storeTask(DeviceConfigResult... results) {
        SingleExecutionConfigResult execution = new SingleExecutionConfigResult();
        execution.setExecuteTime(EXECUTE_TIME);
        execution.setDeliverStatus("Delivering");
        execution.setConfigResults(new ArrayList<>(Arrays.asList(results)));
        ConfigTask task = new ConfigTask();
        task.setConfigTaskId(TASK_ID);
        task.setConfigType("Quick Config");
        task.setStatus("1");
        task.setLatestResult("Delivering");
        task.setDevices(new ArrayList<>(Arrays.asList(device("dev-1"), device("dev-2"))));
        task.setTaskHistories(new ArrayList<>());
        task.setAllConfigResults(new ArrayList<>(Arrays.asList(execution)));
        // Kept as JSON so each query returns a new object, and the parser's in-place edits count
        // only once it calls updateConfigTask.
        stored = Utils.obj2JsonStr(task);

        ConfigTaskDBService configTasks = mock(ConfigTaskDBService.class);
        when(configTasks.queryConfigTaskById(anyString())).thenAnswer(i -> Utils.jsonStr2Obj(stored, ConfigTask.class));
        // Each update replaces the JSON, so a later query sees it; an update made from a stale
        // copy would overwrite the other device's change.
        doAnswer(i -> stored = Utils.obj2JsonStr(i.getArgument(0))).when(configTasks).updateConfigTask(any(ConfigTask.class));
        ReflectionTestUtils.setField(BatchConfigParser.class, "configTaskDBService", configTasks);
    }

    @Test
    void batchStatusIsStampedOncePerDeviceOfASharedTask() {
        // Both devices are still Delivering with no success value.
        storeTask(result("dev-1", "Delivering", null), result("dev-2", "Delivering", null));
        BatchConfig batch = new BatchConfig();
        batch.setExecuteTime(EXECUTE_TIME);
        batch.setDevices(new ArrayList<>(Arrays.asList(device("dev-1"), device("dev-2"))));

        // One call for a batch holding both devices of the same task at the same execute time.
        BatchConfigParser.updateTaskAndDeviceResult(batch, "Delivering", false);

        ConfigTask after = Utils.jsonStr2Obj(stored, ConfigTask.class);
        // Each device's failed messages must equal exactly one 'Delivering'; a device stamped
        // twice, or not at all, fails the comparison.
        for (DeviceConfigResult dcr : after.getAllConfigResults().get(0).getConfigResults()) {
            assertEquals(Arrays.asList("Delivering"), dcr.getFailedMessages());
        }
    }

    @Test
    void aLaterRetriedDeviceKeepsTheUpdateOfAnEarlierOne() {
        // dev-2 starts as Failed To Deliver with success false, so it is the retried device; dev-1
        // is still Delivering.
        storeTask(result("dev-1", "Delivering", null), result("dev-2", "Failed To Deliver", false));
        ConfigTask task = Utils.jsonStr2Obj(stored, ConfigTask.class);
        Map<String, DeviceConfigResult> incoming = new HashMap<>();
        // Keys are execute time, '#' and device id; both devices now report Done with success
        // true.
        incoming.put(EXECUTE_TIME + "#dev-1", result("dev-1", "Done", true));
        incoming.put(EXECUTE_TIME + "#dev-2", result("dev-2", "Done", true));

        // The set names the single execution time to update.
        BatchConfigParser.updateConfigResult(task, incoming, new HashSet<>(Arrays.asList(EXECUTE_TIME)), new ArrayList<>());

        // The task only reaches Done and moves from status '1' to '3' if dev-1's update is kept
        // when dev-2's is applied.
        assertEquals("Done", task.getLatestResult());
        assertEquals("3", task.getStatus());
    }

    private static ConfigDevice device(String id) {
        ConfigDevice device = new ConfigDevice();
        device.setId(id);
        device.setConfigTaskId(TASK_ID);
        return device;
    }

    /**
     * success is a Boolean so null can be passed for results without an outcome yet.
     */
    private static DeviceConfigResult result(String deviceId, String deliverStatus, Boolean success) {
        DeviceConfigResult r = new DeviceConfigResult();
        r.setDeviceId(deviceId);
        r.setConfigType("Quick Config");
        r.setConfigScheduleId(TASK_ID);
        r.setExecuteTime(EXECUTE_TIME);
        r.setDeliverStatus(deliverStatus);
        r.setConfigSuccess(success);
        return r;
    }
}
