/*
 * Tests how the device-data command job numbers its results. The job fetches its stored task by
 * the id of its own job task through the mocked task service and reads the CLI monitor template
 * from that task's JSON context. It then walks the item list and writes a JSON result onto its job
 * task, which the test decodes and checks by entry key.
 */
package com.drarano.dview8.coreserver.service.command.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.monitor.DeviceDataReturn;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.MonitorValue;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class DeviceDataCommandSendSouthJobTest {

    /** An item without values gets its own numbered entry; the next item's result follows it. */
    @Test
    void emptyItemKeepsItsOwnResultNumber() {
        MonitorTemplateItem templateItem = new MonitorTemplateItem();
        templateItem.setOidExpression("return 7");
        MonitorTemplate monitor = new MonitorTemplate();
        monitor.setMonitorName("cpu");
        monitor.setProtocol("CLI");
        monitor.setMonitorItem(templateItem);
        DeviceDataGet deviceDataGet = new DeviceDataGet();
        deviceDataGet.setMonitor(monitor);
        Task task = new Task();
        task.setTaskId("task-1");
        task.setContext(Utils.obj2JsonStr(deviceDataGet));
        TaskDBService taskDBService = mock(TaskDBService.class);
        // The job looks up the task by its own job task's id, so both tasks must carry "task-1".
        when(taskDBService.queryTaskById("task-1")).thenReturn(task);

        MonitorValue value = new MonitorValue();
        value.setName("load");
        value.setSnmpOid("load");
        value.setValue("7");
        MonitorItem withValue = new MonitorItem();
        withValue.setMonitorValues(Collections.singletonList(value));
        DeviceMonitorsSet content = new DeviceMonitorsSet();
        // The first item has no values and the second has one; the result keys are the monitor
        // name plus the item's 1-based position, giving "cpu-1" and "cpu-2".
        content.setMonitorItems(Arrays.asList(new MonitorItem(), withValue));

        DeviceDataCommandSendSouthJob job = new DeviceDataCommandSendSouthJob();
        job.setTaskDBService(taskDBService);
        Task jobTask = new Task();
        jobTask.setTaskId("task-1");
        job.setJob(jobTask);
        job.setJobContent(content);
        job.handle();

        // The result is read from the job's own task object, not from the task returned by the
        // mock.
        DeviceDataReturn result = Utils.jsonStr2Obj(jobTask.getResult(), DeviceDataReturn.class);
        // The item without values still gets its entry, holding the marker "empty".
        assertEquals("empty", result.getFormatData().get("cpu-1").get(0).get("data"));
        // Compared as the number 7, while the polled value holds the string "7".
        assertEquals(7, result.getFormatData().get("cpu-2").get(0).get("data"));
    }
}
