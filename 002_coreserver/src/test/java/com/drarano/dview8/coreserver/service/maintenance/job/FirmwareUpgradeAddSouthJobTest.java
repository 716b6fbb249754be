/*
 * Drives FirmwareUpgradeAddSouthJob for one device and checks its failure path. The first test
 * seeds a running firmware task with Manual reboot as JSON, gives BatchConfigParser unstubbed
 * mocks for every static database service and then the stateful config-task mock, and feeds the
 * job one batch with TFTP_Done before SNMP_Done; it expects status '3' and the manual-reboot
 * waiting message on both the task and the device result. The second test calls postHandle(false)
 * and checks the task row written back.
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A firmware upgrade without a system reboot, through FirmwareUpgradeAddSouthJob and the real
 * BatchConfigParser/FirmwareResultParser, with the config task kept in a map as the database would.
 * A device that fetches the file while it answers the upgrade command makes the probe report the
 * transfer (TFTP_Done) before the command (SNMP_Done), in one batch.
 */
class FirmwareUpgradeAddSouthJobTest {

    /**
     * Used as each result's schedule id, linking results to the seeded task.
     */
    private static final String TASK_ID = "junit-fw-task";
    /**
     * Shared by the seeded execution and every result the job receives.
     */
    private static final String EXECUTE_TIME = "2026-01-01 10:00:00";

    /** the stored config task, as JSON */
    private String stored;

    @AfterEach
    void clearParser() {
        // Runs after each test so the parser's static services do not stay set for other tests.
        setParserServices(true);
    }

    /** BatchConfigParser's static database services: empty mocks, or null again */
    private static void setParserServices(boolean clear) {
        // Selects static fields whose type's simple name ends in DBService; mock(field.getType())
        // builds a mock of exactly that field's type.
        for (Field field : BatchConfigParser.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType().getSimpleName().endsWith("DBService")) {
                // With clear false, every such service becomes an unstubbed mock, so parser calls
                // on services other than configTaskDBService get Mockito defaults instead of
                // meeting null.
                ReflectionTestUtils.setField(BatchConfigParser.class, field.getName(), clear ? null : mock(field.getType()));
            }
        }
    }

    @Test
    void upgradeWithoutSystemRebootEndsWhenTheCommandReportComesAfterTheTransfer() {
        ConfigDevice device = new ConfigDevice();
        device.setId("dev-1");
        // The device's existing result for this execution is Running with no outcome.
        DeviceConfigResult running = result("Running", null);
        SingleExecutionConfigResult execution = new SingleExecutionConfigResult();
        execution.setExecuteTime(EXECUTE_TIME);
        execution.setDeliverStatus("Running");
        execution.setConfigResults(new ArrayList<>(Arrays.asList(running)));
        ConfigTask task = new ConfigTask();
        task.setConfigTaskId(TASK_ID);
        task.setConfigType("Firmware Upgrade");
        // Manual reboot is the case under test; the expected end state is the
        // waiting-to-reboot-manually message.
        task.setRebootType("Manual");
        task.setStatus("1");
        task.setLatestResult("Running");
        task.setDevices(new ArrayList<>(Arrays.asList(device)));
        task.setTaskHistories(new ArrayList<>());
        task.setAllConfigResults(new ArrayList<>(Arrays.asList(execution)));
        // Kept as JSON so each query returns a new object and only updateConfigTask changes what
        // later reads see.
        stored = Utils.obj2JsonStr(task);

        ConfigTaskDBService configTasks = mock(ConfigTaskDBService.class);
        when(configTasks.queryConfigTaskById(anyString())).thenAnswer(i -> Utils.jsonStr2Obj(stored, ConfigTask.class));
        doAnswer(i -> stored = Utils.obj2JsonStr(i.getArgument(0))).when(configTasks).updateConfigTask(any(ConfigTask.class));
        // Order matters: this call replaces every DBService field, configTaskDBService included,
        // so the stateful mock must be set after it.
        setParserServices(false);
        ReflectionTestUtils.setField(BatchConfigParser.class, "configTaskDBService", configTasks);

        SingleExecutionConfigResult batch = new SingleExecutionConfigResult();
        // Transfer result first, command result second, both successful, in a single batch.
        batch.setConfigResults(new ArrayList<>(Arrays.asList(result("TFTP_Done", true), result("SNMP_Done", true))));
        FirmwareUpgradeAddSouthJob job = new FirmwareUpgradeAddSouthJob();
        // Builds the job's task for the firmware type and the given probe name.
        job.setJob(TaskUtils.buildTask("Firmware Upgrade", "LocalProbe-junit"));
        job.setJobContent(batch);
        // The same config-task mock the parser uses, so job and parser see one stored task.
        job.setConfigTaskDBService(configTasks);
        // An unstubbed task service; this test only checks the config task.
        job.setDataServerTaskService(mock(TaskDBService.class));

        // the job waits 90 s before it records the manual-reboot state; an interrupt ends the wait
        Thread.currentThread().interrupt();
        try {
            job.call();
        } finally {
            // Clears the interrupt flag whether or not the job consumed it, so the test thread
            // does not carry it into later tests.
            Thread.interrupted();
        }

        ConfigTask after = Utils.jsonStr2Obj(stored, ConfigTask.class);
        // Status '3' with the waiting message shows the command report, arriving after the
        // transfer, still completed the upgrade step.
        assertEquals("3", after.getStatus());
        assertEquals("Upgrading: Waiting to reboot manually", after.getLatestResult());
        // The device's own result must carry the same message as the task.
        assertEquals("Upgrading: Waiting to reboot manually",
                after.getAllConfigResults().get(0).getConfigResults().get(0).getDeliverStatus());
    }

    @Test
    void aFailedJobStoresTheFailedStatus() {
        // No config task is seeded: this path works on the Task row queried by the job's task id.
        Task job = TaskUtils.buildTask("Firmware Upgrade", "LocalProbe-junit");
        Task storedTask = new Task();
        storedTask.setTaskId(job.getTaskId());
        // Starts at '1', so the asserted '3' can only come from postHandle.
        storedTask.setTaskStatus("1");
        TaskDBService tasks = mock(TaskDBService.class);
        when(tasks.queryTaskById(job.getTaskId())).thenReturn(storedTask);
        FirmwareUpgradeAddSouthJob southJob = new FirmwareUpgradeAddSouthJob();
        southJob.setJob(job);
        southJob.setDataServerTaskService(tasks);
        // Unstubbed; the test checks only the task row.
        southJob.setFailureTaskDBService(mock(FailureTaskDBService.class));

        // false is passed for a job that did not succeed.
        southJob.postHandle(false);

        ArgumentCaptor<Task> saved = ArgumentCaptor.forClass(Task.class);
        // verify without a count means modifyTaskById must be called exactly once.
        verify(tasks).modifyTaskById(saved.capture());
        assertEquals("3", saved.getValue().getTaskStatus());
    }

    private static DeviceConfigResult result(String deliverStatus, Boolean success) {
        DeviceConfigResult r = new DeviceConfigResult();
        r.setDeviceId("dev-1");
        r.setDeviceIp("1.0.0.9");
        r.setConfigType("Firmware Upgrade");
        r.setConfigScheduleId(TASK_ID);
        r.setExecuteTime(EXECUTE_TIME);
        r.setDeliverStatus(deliverStatus);
        r.setConfigSuccess(success);
        return r;
    }
}
