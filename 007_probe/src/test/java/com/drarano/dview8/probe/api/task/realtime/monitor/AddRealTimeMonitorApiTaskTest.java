/*
 * Checks that an add-real-time-monitor task for a Port monitor ends as a failure when its info has
 * a device, a user and no ifIndex. The task runs with a real RealTimeMonitorService, and the
 * mocked output provider records which report it was given. The test needs exactly a failure
 * report for the same Task object and no success report at all.
 */
package com.drarano.dview8.probe.api.task.realtime.monitor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.service.realtime.monitor.RealTimeMonitorService;

import org.junit.jupiter.api.Test;

/**
 * An add-real-time-monitor task from the coreserver, run by the probe's task with the real monitor
 * service; only the output provider (the post back to the coreserver) is a mock.
 */
class AddRealTimeMonitorApiTaskTest {

    @Test
    void portSubscriptionWithoutIfIndexIsReportedFailed() throws Exception {
        // Device, monitor type and user are set; ifIndex is left unset, which is the condition the
        // test name expects to be reported as failed.
        RealTimeMonitorInfo info = new RealTimeMonitorInfo();
        info.setDeviceId("device-1");
        info.setMonitorType("Port");
        info.setUserId("user-1");
        Task inputTask = TaskUtils.buildTask("add-real-time-monitor", "LocalProbe-junit");
        ProbeOutputProvider outputProvider = mock(ProbeOutputProvider.class);
        AddRealTimeMonitorApiTask task = new AddRealTimeMonitorApiTask();
        task.setRealTimeMonitorMgrProvider(new RealTimeMonitorService());
        task.setOutputProvider(outputProvider);
        // The third argument of create is null here; call() is then run directly, so the task
        // works on the test thread and returns its Result.
        task.create(info, inputTask, null);

        Result<Void> result = task.call();

        assertFalse(result.isSuccess());
        // eq(inputTask) ties the failure report to the very task passed to create; the code and
        // message may be anything.
        verify(outputProvider).handleFailed(anyInt(), anyString(), eq(inputTask));
        verify(outputProvider, never()).handleSuccess(any());
    }
}
