/*
 * Calls StackInfoJob's private syncSlavePoeTemplates by reflection for a three-unit stack and
 * checks the extended info written for the device. Cache stubs map each slave unit's module name
 * and hardware version to a device template, and each template to one monitor and one config
 * template; only the PoE-Unit's templates have the PoE category. The test captures the
 * DeviceExtInfo list passed to updateSpecifiedExtInfo and expects the slave PoE flag and both PoE
 * template ids from unit 2, even though unit 3 comes after it without PoE.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The slave PoE templates a stack's units give their device. Database services are mocks.
 */
class StackInfoJobTest {

    @Test
    void aLaterSlaveWithoutPoeKeepsThePoeTemplatesOfAnEarlierSlave() {
        // Unit 2 is a PoE model; unit 3, after it, has templates but none for PoE.
        String poe = MonitorCategoryEnum.PORT_POE_INFO.getValue();
        Device device = new Device();
        device.setId("d1");
        device.setSysObjectId("1.3.6.1.4.1.171.10.1");
        // Gives the device an extended-info object for the job to fill.
        device.setExtInfo(new DeviceExtInfo());
        CoreServerCacheService cache = mock(CoreServerCacheService.class);
        DeviceDBService devices = mock(DeviceDBService.class);
        ConfigurationTemplateDBService configs = mock(ConfigurationTemplateDBService.class);
        // Any device query returns d1.
        when(devices.queryBy(any(), any())).thenReturn(device);
        // The master's template is found by the device's sysObjectId, not by a unit's module name.
        when(cache.getDeviceTemplateBySOID("1.3.6.1.4.1.171.10.1")).thenReturn(deviceTemplate("master", "masterCfg"));
        // Slave templates are found by module name and hardware version; unit 2 maps to the 'poe'
        // monitor and 'poeCfg' config templates.
        when(cache.getDeviceTemplateByModuleNameAndHw("PoE-Unit", "A1")).thenReturn(deviceTemplate("poe", "poeCfg"));
        // Unit 3 maps to templates too, but to 'cpu' and 'vlanCfg', none of them PoE.
        when(cache.getDeviceTemplateByModuleNameAndHw("Plain-Unit", "A1")).thenReturn(deviceTemplate("cpu", "vlanCfg"));
        // Matches only a single-element list equal to this one; any other list gets Mockito's
        // empty-list default.
        when(cache.getMonitorTemplates(Collections.singletonList("poe"))).thenReturn(monitorTemplate("poe", poe));
        when(cache.getMonitorTemplates(Collections.singletonList("cpu"))).thenReturn(monitorTemplate("cpu", "cpu"));
        // Config templates are looked up by id the same way, each returning one template with its
        // category.
        when(configs.queryConfigurationTemplateIn(Collections.singletonList("poeCfg"))).thenReturn(configTemplate("poeCfg", poe));
        when(configs.queryConfigurationTemplateIn(Collections.singletonList("vlanCfg"))).thenReturn(configTemplate("vlanCfg", "vlan"));
        StackInfoJob job = new StackInfoJob();
        job.setCoreServerCacheService(cache);
        job.setDeviceDBService(devices);
        job.setConfigTemplateDBService(configs);
        // The remaining services are unstubbed mocks; the test inspects only the device service.
        job.setDeviceMonitorSettingDBService(mock(DeviceMonitorSettingDBService.class));
        job.setTaskDBService(mock(TaskDBService.class));
        job.setTaskSendService(mock(TaskSendService.class));

        // Arguments are the device id, the units in stack order, and 'p1'; unit 1 has no
        // module-name stub.
        ReflectionTestUtils.invokeMethod(job, "syncSlavePoeTemplates", "d1",
                Arrays.asList(unit(1, "Master-Unit"), unit(2, "PoE-Unit"), unit(3, "Plain-Unit")), "p1");

        @SuppressWarnings("unchecked")
        ArgumentCaptor<List<DeviceExtInfo>> written = ArgumentCaptor.forClass(List.class);
        // Only the extended-info list is checked; the second argument is matched by anyList.
        verify(devices).updateSpecifiedExtInfo(written.capture(), anyList());
        DeviceExtInfo slave = written.getValue().get(0);
        // Compared as one list so a failure shows all three fields; unit 3 must not reset them to
        // false or another id.
        assertEquals(Arrays.asList(true, "poe", "poeCfg"), Arrays.asList(slave.isSlaveSupportPoE(),
                slave.getSlavePoEMonitorTemplateId(), slave.getSlavePoEConfigTemplateId()));
    }

    /**
     * Every unit has hardware version A1, so the module name alone selects the stub.
     */
    private static StackInfo unit(int id, String model) {
        StackInfo unit = new StackInfo();
        unit.setUnitId(id);
        unit.setUnitModuleName(model);
        unit.setUnitHwVersion("A1");
        return unit;
    }

    private static DeviceTemplate deviceTemplate(String monitorId, String configId) {
        DeviceTemplate template = new DeviceTemplate();
        template.setMonitorTemplateIds(new ArrayList<>(Collections.singletonList(monitorId)));
        template.setConfigTemplateIds(Collections.singletonList(configId));
        return template;
    }

    /**
     * The category id marks a template as PoE: PORT_POE_INFO's value for unit 2, 'cpu' for unit 3.
     */
    private static List<MonitorTemplate> monitorTemplate(String id, String category) {
        MonitorTemplate template = new MonitorTemplate();
        template.setMonitorTemId(id);
        template.setMonitorCategoryId(category);
        return Collections.singletonList(template);
    }

    /**
     * Same shape for config templates: the 'poe' category for poeCfg, 'vlan' for vlanCfg.
     */
    private static List<ConfigurationTemplate> configTemplate(String id, String category) {
        ConfigurationTemplate template = new ConfigurationTemplate();
        template.setConfigId(id);
        template.setConfigCategoryId(category);
        return Collections.singletonList(template);
    }
}
