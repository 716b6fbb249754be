package com.drarano.dview8.coreserver.service.discovery.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.device.Interfaces;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.cache.impl.CoreServerCacheServiceImpl;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * The interfaces a probe sends with a network's first discovery arrive before
 * DeviceManageControlThread has stored their device: while the discovery is running (the real
 * cache's discover task) the job waits for the device row; once it has ended, interfaces of an
 * unknown device are dropped at once. The database services are mocks.
 */
class InterfacesAddSouthJobTest {

    private final DeviceDBService deviceDBService = mock(DeviceDBService.class);
    private final InterfaceDBService interfaceDBService = mock(InterfaceDBService.class);
    /**
     * A real cache rather than a mock, so startDiscoverTask and finishDiscoverTask change the
     * state the job reads during handle().
     */
    private final CoreServerCacheServiceImpl cache = new CoreServerCacheServiceImpl();
    /**
     * Random per test instance, so the discover task and the stubbed lookups are keyed to a
     * network no other test uses.
     */
    private final String networkId = "junit-" + UUID.randomUUID();

    @Test
    void interfacesOfAFirstDiscoveryWaitForTheirDevice() {
        Device device = new Device();
        device.setId("dev-" + networkId);
        device.setIpAddr("1.0.15.1");
        // not stored yet at the first lookup, stored by the next one
        when(deviceDBService.queryByIpAndNetId("1.0.15.1", networkId)).thenReturn(null, device);
        // Opens the discover task for this network before handle(), so the job sees the network as
        // mid-discovery when the first lookup returns null.
        cache.startDiscoverTask(networkId, "task-" + networkId, new ArrayList<>(), new ArrayList<>());
        try {
            job(interfaces()).handle();
        } finally {
            // In finally so the task is closed even if handle() throws, and the cache is not left
            // in discovery state.
            cache.finishDiscoverTask(networkId);
        }

        // The one captured list must hold the single interface with the device id of the second
        // lookup's device, which shows the job looked again instead of dropping it on the first
        // null.
        ArgumentCaptor<List<Interface>> stored = ArgumentCaptor.forClass(List.class);
        verify(interfaceDBService).adds(stored.capture());
        assertEquals(1, stored.getValue().size());
        assertEquals(device.getId(), stored.getValue().get(0).getDeviceId());
    }

    @Test
    void interfacesOfAnUnknownDeviceAfterTheDiscoveryAreDropped() {
        // No discover task is open here and every lookup returns null, so the interface never gets
        // a device.
        when(deviceDBService.queryByIpAndNetId("1.0.15.1", networkId)).thenReturn(null);

        job(interfaces()).handle();

        // adds is still called, but with an empty list, so the drop happens before the interfaces
        // are stored.
        verify(interfaceDBService).adds(Collections.emptyList());
    }

    /**
     * One group with a single interface 'lo' at index 1, admin and link status Up, on the shared
     * network; the inner list is an ArrayList because a singletonList throws if it is modified.
     */
    private List<Interfaces> interfaces() {
        Interface lo = new Interface();
        lo.setIndex(1);
        lo.setName("lo");
        lo.setDeviceIp("1.0.15.1");
        lo.setNetworkId(networkId);
        lo.setAdminStatus("Up");
        lo.setLinkStatus("Up");
        Interfaces group = new Interfaces();
        group.setInterfaces(new ArrayList<>(Collections.singletonList(lo)));
        return Collections.singletonList(group);
    }

    /**
     * Wires a fresh job to the shared mocks and cache; the task only needs a create time, and the
     * common service is an unstubbed mock.
     */
    private InterfacesAddSouthJob job(List<Interfaces> content) {
        Task task = new Task();
        task.setCreateTime(new Date());
        InterfacesAddSouthJob job = new InterfacesAddSouthJob();
        job.setJob(task);
        job.setJobContent(content);
        job.setDeviceDBService(deviceDBService);
        job.setInterfaceDBService(interfaceDBService);
        job.setCoreServerCacheService(cache);
        job.setCoreServerCommonService(mock(CoreServerCommonService.class));
        return job;
    }
}
