/*
 * Calls the current-task check for one device, with mocked stores, and captures the condition map
 * passed to countConfigTasks. It checks that the map's "status" entry is exactly the list "1",
 * "2".
 */
package com.drarano.dview8.webapi.service.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.webapi.service.device.impl.MonitorDeviceServiceImpl;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.MessageSource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * POST /check/device/current_task/{id} counts only the device's unfinished config tasks (status 1 or 2),
 * so tasks that have ended are not reported as still running.
 */
class DeviceCurrentTaskTest {

    @Test
    void onlyUnfinishedTasksAreCounted() {
        DeviceDBService devices = mock(DeviceDBService.class);
        // Mockito compares array arguments by content, so this fresh empty array matches the empty
        // field list the service passes. Without that match, the lookup would return null.
        when(devices.queryDeviceById("dev-1", new String[] {})).thenReturn(new Device());
        ConfigTaskDBService tasks = mock(ConfigTaskDBService.class);
        MonitorDeviceServiceImpl service = new MonitorDeviceServiceImpl();
        ReflectionTestUtils.setField(service, "deviceDBService", devices);
        ReflectionTestUtils.setField(service, "configTaskDBService", tasks);
        // The mocked MessageSource returns null messages. The result of the check is not asserted,
        // only the query it sends.
        ReflectionTestUtils.setField(service, "messageSource", mock(MessageSource.class));

        service.checkDeviceCurrentTask("dev-1");

        ArgumentCaptor<Map<String, Object>> query = ArgumentCaptor.forClass(Map.class);
        verify(tasks).countConfigTasks(query.capture());
        // List equality depends on order and type, so "2", "1" or a String array under "status"
        // would fail.
        assertEquals(Arrays.asList("1", "2"), query.getValue().get("status"));
    }
}
