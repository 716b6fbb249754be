/*
 * Checks that CoreServerActionServiceImpl.createActionTask, given commands that pair a device with
 * a script, sends each device its own script. Collaborators are injected into private fields by
 * reflection, including BatchConfigParser's static network service, which is reset after each
 * test. The test decodes every Task passed to TaskDBService.addTask back into a BatchConfig and
 * maps each device in it to the first template's CLI command, then compares that map with the
 * commands given.
 */
package com.drarano.dview8.coreserver.service.maintenance.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceScriptAccount;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerBatchConfigService;
import com.drarano.dview8.coreserver.service.maintenance.job.BatchConfigParser;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

class CoreServerActionServiceImplTest {

    @AfterEach
    void clearParser() {
        // BatchConfigParser keeps networkDBService in a static field, so the mock set by a test
        // would otherwise stay in place for later tests in the same JVM.
        ReflectionTestUtils.setField(BatchConfigParser.class, "networkDBService", null);
    }

    @Test
    void eachDeviceReceivesItsOwnScript() {
        DeviceDBService devices = mock(DeviceDBService.class);
        // Answers queryIn with one device per requested id, all in net-1, so any id list the
        // service asks for resolves; the second argument is ignored.
        when(devices.queryIn(anyList(), any())).thenAnswer(i -> ((List<String>) i.getArgument(0)).stream()
                .map(CoreServerActionServiceImplTest::device).collect(Collectors.toList()));
        Network network = new Network();
        network.setNetworkId("net-1");
        network.setProbeId("probe-1");
        NetworkDBService networks = mock(NetworkDBService.class);
        // Every network lookup returns the single net-1 network on probe-1, matching the network
        // id that device() gives every device.
        when(networks.queryNetworksByNetworkIds(anyList(), any())).thenReturn(Arrays.asList(network));
        // Set on the class, not the service, because the field is static.
        ReflectionTestUtils.setField(BatchConfigParser.class, "networkDBService", networks);
        TaskDBService tasks = mock(TaskDBService.class);
        CoreServerActionServiceImpl service = new CoreServerActionServiceImpl();
        ReflectionTestUtils.setField(service, "deviceDBService", devices);
        ReflectionTestUtils.setField(service, "configTaskDBService", mock(ConfigTaskDBService.class));
        ReflectionTestUtils.setField(service, "quickConfigDBService", mock(QuickConfigDBService.class));
        ReflectionTestUtils.setField(service, "taskDBService", tasks);
        ReflectionTestUtils.setField(service, "coreServerBatchConfigService", mock(CoreServerBatchConfigService.class));

        // Two devices with different scripts: the assertions fail if either device ends up under
        // the other's command or under none.
        service.createActionTask(Arrays.asList(cmd("dev-1", "show version"), cmd("dev-2", "show clock")));

        ArgumentCaptor<Task> sent = ArgumentCaptor.forClass(Task.class);
        // atLeastOnce because the test does not fix how many tasks the commands are split into,
        // only which script each device receives.
        verify(tasks, atLeastOnce()).addTask(sent.capture());
        Map<String, String> scriptOfDevice = new HashMap<>();
        for (Task task : sent.getAllValues()) {
            // Each task's context is a BatchConfig as JSON; only the first config template is
            // read, so each task must carry its devices' script first.
            BatchConfig batch = Utils.jsonStr2Obj(task.getContext(), BatchConfig.class);
            for (ConfigDevice device : batch.getDevices()) {
                // A device listed in more than one task keeps the script of the last task read.
                scriptOfDevice.put(device.getId(), batch.getConfigTemplates().get(0).getCliCommand());
            }
        }
        assertEquals("show version", scriptOfDevice.get("dev-1"));
        assertEquals("show clock", scriptOfDevice.get("dev-2"));
    }

    /**
     * All devices share net-1 so each resolves to the one stubbed network.
     */
    private static Device device(String id) {
        Device device = new Device();
        device.setId(id);
        device.setNetworkId("net-1");
        return device;
    }

    /**
     * The account id is the only device identifier in the command, and the assertions expect it
     * back as the ConfigDevice id.
     */
    private static BasicAlarmDeviceCmd cmd(String deviceId, String script) {
        DeviceScriptAccount account = new DeviceScriptAccount();
        account.setId(deviceId);
        return new BasicAlarmDeviceCmd(script, account);
    }
}
