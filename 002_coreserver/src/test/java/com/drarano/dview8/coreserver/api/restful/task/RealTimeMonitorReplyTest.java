/*
 * Sends a probe reply with status 2 and no result through ProbeTaskFactory into a real
 * CoreServerMonitorServiceImpl. It covers an add-real-time-monitor and a remove-real-time-monitor
 * task. For each type, the task row returned by the mocked TaskDBService starts with status 9. The
 * test checks that the service saves that row back with status 2.
 */
package com.drarano.dview8.coreserver.api.restful.task;

import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.coreserver.service.debug.CoreServerDebugService;
import com.drarano.dview8.coreserver.service.monitor.impl.CoreServerMonitorServiceImpl;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import org.junit.jupiter.api.Test;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The probe's answer to an add-real-time-monitor and to a remove-real-time-monitor task (status 2,
 * no result) through ProbeTaskFactory and the real monitor service: the task row, handed to the
 * probe with status 9, ends with status 2.
 */
class RealTimeMonitorReplyTest {

    @Test
    void probesAnswerEndsTheAddAndTheRemoveTaskRows() {
        TaskDBService tasks = mock(TaskDBService.class);
        ThreadPoolTaskExecutor south = new ThreadPoolTaskExecutor();
        // initialize() must run before the monitor service submits work to this executor.
        south.initialize();
        CoreServerMonitorServiceImpl monitorService = new CoreServerMonitorServiceImpl();
        ReflectionTestUtils.setField(monitorService, "taskDBService", tasks);
        // The failure-task service is a mock returning Mockito defaults, so any call it gets has
        // no effect.
        ReflectionTestUtils.setField(monitorService, "failureTaskDBService", mock(FailureTaskDBService.class));
        ReflectionTestUtils.setField(monitorService, "southExecutor", south);
        ProbeTaskFactory factory = new ProbeTaskFactory();
        ReflectionTestUtils.setField(factory, "monitorService", monitorService);
        ReflectionTestUtils.setField(factory, "debugService", mock(CoreServerDebugService.class));

        for (String type : new String[] {"add-real-time-monitor", "remove-real-time-monitor"}) {
            Task row = TaskUtils.buildTask(type, "LocalProbe-junit");
            row.setTaskStatus("9");
            // queryTaskById returns the row, in status 9, for this task id.
            when(tasks.queryTaskById(row.getTaskId())).thenReturn(row);
            Task reply = TaskUtils.buildTask(type, "LocalProbe-junit");
            // The reply carries the row's task id and status 2 but no result, as the probe sends
            // it.
            reply.setTaskId(row.getTaskId());
            reply.setTaskStatus("2");

            factory.handleTask(reply);

            // timeout(5000) waits up to 5 seconds for a modifyTaskById call, because the update
            // may happen on an executor thread. The call must carry this id and status "2".
            verify(tasks, timeout(5000)).modifyTaskById(argThat(t -> row.getTaskId().equals(t.getTaskId()) && "2".equals(t.getTaskStatus())));
        }
        // Shuts down the executor's threads after both task types are checked.
        south.shutdown();
    }
}
