/*
 * Runs DeviceTemplateAddNorthJob.handle with one template and the two devices found for its
 * sysObjectID. One device is managed (run type "1") and one is not ("0"). Each downstream call
 * must receive a list holding only the managed device. The template's category name is resolved to
 * its id through DeviceCategoryDBService. The device's network id is resolved through
 * NetworkDBService to the probe id that every push carries.
 */
package com.drarano.dview8.coreserver.service.template.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A device template that the webapi hands on ("add-device-templates") for devices that already
 * exist: the managed devices of its sysObjectID take it, their monitor and alarm settings follow it,
 * and the probe of their network gets the template, the devices and their monitors as after a
 * discovery. The database services and the task sender are mocks.
 */
class DeviceTemplateAddNorthJobTest {

    @Test
    void templateOfExistingDevicesReachesTheirProbe() {
        DeviceTemplate template = new DeviceTemplate();
        template.setDeviceTemId("tem-1");
        template.setDeviceOid("1.3.6.1.4.1.8072.9999.9999.15");
        template.setModelName("SimSwitch15");
        template.setDeviceCategory("Switch15");
        DeviceCategory category = new DeviceCategory();
        category.setDeviceCategoryId("cat-1");
        category.setDeviceCategory("Switch15");
        Device managed = device("dev-1", "1");
        Device unmanaged = device("dev-2", "0");
        Network network = new Network();
        network.setNetworkId("net-1");
        network.setProbeId("LocalProbe-test");

        DeviceDBService deviceDBService = mock(DeviceDBService.class);
        // The stub answers only a one-item list of exactly this OID, so the job must query by the
        // template's device OID.
        when(deviceDBService.queryDeviceBySysObjIds(Collections.singletonList("1.3.6.1.4.1.8072.9999.9999.15")))
                .thenReturn(Arrays.asList(managed, unmanaged));
        NetworkDBService networkDBService = mock(NetworkDBService.class);
        // Supplies the probe id. Each push is verified with the network id and the probe id
        // together.
        when(networkDBService.selectSimpleNetworkById("net-1")).thenReturn(network);
        TaskSendService taskSendService = mock(TaskSendService.class);
        DeviceCommonService deviceCommonService = mock(DeviceCommonService.class);
        CoreServerCacheService cache = mock(CoreServerCacheService.class);

        DeviceTemplateAddNorthJob job = new DeviceTemplateAddNorthJob();
        // A bare Task serves as the job; the work comes only from the job content.
        job.setJob(new Task());
        job.setJobContent(Collections.singletonList(template));
        job.setDeviceDBService(deviceDBService);
        job.setNetworkDBService(networkDBService);
        DeviceCategoryDBService deviceCategoryDBService = mock(DeviceCategoryDBService.class);
        when(deviceCategoryDBService.queryByName("Switch15")).thenReturn(category);
        job.setDeviceCategoryDBService(deviceCategoryDBService);
        // Left unstubbed, so any device type lookup returns null.
        job.setDeviceTypeService(mock(DeviceTypeDBService.class));
        job.setTaskSendService(taskSendService);
        job.setDeviceCommonService(deviceCommonService);
        job.setCoreServerCacheService(cache);
        job.handle();

        // Every verify below compares against a list equal to this one. Passing the unmanaged
        // device as well would fail each of them.
        List<Device> expected = Collections.singletonList(managed);
        assertEquals("tem-1", managed.getDeviceTemId());
        assertEquals("SimSwitch15", managed.getModuleType());
        // the category as a discovery sets it: the id and the name the device lists filter on
        assertEquals("cat-1", managed.getDeviceCategoryId());
        assertEquals("Switch15", managed.getDeviceType());
        verify(deviceDBService).updateDevices(expected);
        // The cache is keyed by the template id and holds the same template object.
        verify(cache).putDeviceTemplate("tem-1", template);
        verify(deviceCommonService).initDeviceMonitorSettings(expected);
        verify(deviceCommonService).initDeviceAlarmSettings(expected);
        verify(taskSendService).pushTemplates2Probe(expected, "net-1", "LocalProbe-test");
        verify(taskSendService).pushManagedDevs2Probe(expected, "net-1", "LocalProbe-test");
        verify(taskSendService).pushRealDeviceMonitors(expected, "net-1", "LocalProbe-test");
    }

    /**
     * Both devices sit in "net-1", so only the run type separates them.
     */
    private static Device device(String id, String runType) {
        Device device = new Device();
        device.setId(id);
        device.setNetworkId("net-1");
        device.setDeviceRunType(runType);
        return device;
    }
}
