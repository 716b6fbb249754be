/*
 * Tests that a rediscovery switching an existing device to another template pushes that device to
 * the probe. The mocked services return the network, the stored device and a template found by
 * sysObjectID. The job's handle then runs in the test thread, and the test captures the device
 * list pushed with the templates. It checks that the same list, carrying the new template id, also
 * goes into the managed-device and monitor pushes.
 */
package com.drarano.dview8.coreserver.service.discovery.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DiscoveryDevice;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.alarm.job.MonitorAlarmCommonUtils;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * A rediscovery that gives an existing managed device another template (its sysObjectID now
 * matches a template it did not carry): the device is stored with the new template and the probe
 * of its network gets the template, the device and its monitors, as for a newly managed device.
 * The database services, the cache and the task sender are mocks.
 */
class DiscoveryAddSouthJobTest {

    /**
     * Shared by the stored device, the found device and the template lookup; this match is what
     * points the device to the new template.
     */
    private static final String SOID = "1.3.6.1.4.1.8072.9999.9999.15";

    @Test
    void rediscoveredDeviceWithAnotherTemplateReachesTheProbe() {
        Network network = new Network();
        network.setNetworkId("net-1");
        // The network manages found devices on its own.
        network.setAutoManaged(true);
        Device stored = new Device();
        stored.setId("dev-1");
        stored.setIpAddr("1.0.15.1");
        stored.setSysObjectId(SOID);
        stored.setDeviceRunType("1");
        // Differs from the template the lookup returns, so the stored template id must change.
        stored.setDeviceTemId("tem-old");
        DeviceTemplate template = new DeviceTemplate();
        template.setDeviceTemId("tem-new");
        template.setModelName("SimSwitch15");

        NetworkDBService networkDBService = mock(NetworkDBService.class);
        // Answers for the network id with any list as the second argument.
        when(networkDBService.queryById(eq("net-1"), anyList())).thenReturn(network);
        DeviceDBService deviceDBService = mock(DeviceDBService.class);
        when(deviceDBService.queryDeviceInNetworkIds(eq(Collections.singletonList("net-1")), any(), any(), any()))
                .thenReturn(Collections.singletonList(stored));
        when(deviceDBService.queryDeviceIn(Collections.singletonList("dev-1")))
                .thenReturn(Collections.singletonList(stored));
        CoreServerCacheService cache = mock(CoreServerCacheService.class);
        // A lookup by this sysObjectID yields the template with id "tem-new".
        when(cache.loadTemplateBySOID(SOID)).thenReturn(template);
        TaskSendService taskSendService = mock(TaskSendService.class);

        DiscoveryDevice found = new DiscoveryDevice();
        found.setIpAddr("1.0.15.1");
        found.setSysObjectId(SOID);
        found.setNetworkId("net-1");
        // Reported as reachable by SNMP in this rediscovery.
        found.setDiscoveryStatus(DViewConstant.DeviceDiscoveryStatus.SNMP_REACHABLE);
        Task task = new Task();
        task.setTaskId("task-rediscovery");
        // The task's business id is the network id; it and the probe id are the arguments each
        // push must receive.
        task.setBusinessId("net-1");
        task.setProbeId("LocalProbe-test");

        DiscoveryAddSouthJob job = new DiscoveryAddSouthJob();
        job.setJob(task);
        job.setJobContent(Collections.singletonList(found));
        job.setNetworkDBService(networkDBService);
        job.setDeviceDBService(deviceDBService);
        job.setProbeDBService(mock(ProbeDBService.class));
        job.setDeviceTypeDBService(mock(DeviceTypeDBService.class));
        job.setCoreServerCacheService(cache);
        job.setTaskSendService(taskSendService);
        job.setMonitorAlarmCommonUtils(mock(MonitorAlarmCommonUtils.class));
        job.handle();

        @SuppressWarnings("unchecked")
        ArgumentCaptor<List<Device>> pushed = ArgumentCaptor.forClass(List.class);
        // Captured once, so the other two pushes can be checked against the very same device list.
        verify(taskSendService).pushTemplates2Probe(pushed.capture(), eq("net-1"), eq("LocalProbe-test"));
        assertEquals(1, pushed.getValue().size());
        assertEquals("dev-1", pushed.getValue().get(0).getId());
        // The device in the pushed list already carries the new template id.
        assertEquals("tem-new", pushed.getValue().get(0).getDeviceTemId());
        // Mockito compares arguments with equals, so this call must receive a list equal to the
        // one captured above.
        verify(taskSendService).pushManagedDevs2Probe(pushed.getValue(), "net-1", "LocalProbe-test");
        verify(taskSendService).pushRealDeviceMonitors(pushed.getValue(), "net-1", "LocalProbe-test");
    }
}
