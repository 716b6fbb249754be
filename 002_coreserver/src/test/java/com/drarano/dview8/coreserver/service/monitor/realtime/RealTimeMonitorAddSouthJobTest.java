/*
 * Checks the failure path of RealTimeMonitorAddSouthJob: the probe's answer carries status "3" and
 * an error message, and after call() the task the mocked database returns for the same id holds
 * both, in place of its stored status "1".
 */
package com.drarano.dview8.coreserver.service.monitor.realtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import org.junit.jupiter.api.Test;

/**
 * The probe's answer to a real-time monitor subscription, through RealTimeMonitorAddSouthJob, with
 * the stored task a mock's.
 */
class RealTimeMonitorAddSouthJobTest {

    @Test
    void aSubscriptionTheProbeRefusedEndsFailedWithItsMessage() {
        Task stored = new Task();
        stored.setTaskId("junit-rt-task");
        stored.setTaskStatus("1");
        TaskDBService tasks = mock(TaskDBService.class);
        when(tasks.queryTaskById("junit-rt-task")).thenReturn(stored);
        Task answer = new Task();
        answer.setTaskId("junit-rt-task");
        answer.setTaskStatus("3");
        answer.setErrorMessage("Add Real-Time Device Monitor, input type is invalid.");

        RealTimeMonitorAddSouthJob job = new RealTimeMonitorAddSouthJob();
        // The answer goes in as the job, but the assertions read the stored object, so the job has
        // to find the stored task by the answer's id and write onto it.
        job.setJob(answer);
        job.setTaskDBService(tasks);
        job.setFailureTaskDBService(mock(FailureTaskDBService.class));
        // call() finishes its work before returning, since the assertions follow at once with no
        // waiting.
        job.call();

        assertEquals("3", stored.getTaskStatus());
        assertEquals("Add Real-Time Device Monitor, input type is invalid.", stored.getErrorMessage());
    }
}
