/*
 * Checks that showTaskSetingByTaskId shows a device's login password only to a user who may write
 * to the device's network. The helper builds one task with one device on network net-1 and a user
 * whose authority tree marks net-1 as writable or not. It binds that user through a Shiro subject,
 * runs the service and returns the password of the device it gets back. The two tests differ only
 * in that one flag.
 */
package com.drarano.dview8.webapi.service.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.webapi.service.maintenance.impl.TaskManagementServiceImpl;

import java.util.List;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * GET of a task's settings gives a device's login password only to a user who may edit the
 * device's network; a user who may only read it gets none.
 */
class TaskSettingPasswordTest {

    @AfterEach
    void unbind() {
        // Removes the mock subject from this thread so it cannot become the current user of a
        // later test.
        ThreadContext.unbindSubject();
    }

    /**
     * Everything but mayWrite is the same on both calls, so any difference in the returned
     * password can only come from the write flag.
     */
    private static String passwordShown(boolean mayWrite) throws Exception {
        ConfigDevice device = new ConfigDevice();
        device.setId("dev-1");
        device.setNetworkId("net-1");
        device.setUserName("admin");
        device.setPassword("dev-secret");
        ConfigTask task = new ConfigTask();
        task.setConfigTaskId("task-1");
        task.setConfigType("Backup");
        task.setDevices(List.of(device));
        ConfigTaskDBService tasks = mock(ConfigTaskDBService.class);
        when(tasks.queryConfigTaskById("task-1")).thenReturn(task);
        Device deviceDB = new Device();
        deviceDB.setId("dev-1");
        deviceDB.setNetworkId("net-1");
        DeviceDBService devices = mock(DeviceDBService.class);
        // Stubbed for any arguments and returns one device on net-1. This is how the task's device
        // is linked to a network whose permission is looked up.
        when(devices.queryIn(anyMap(), any())).thenReturn(List.of(deviceDB));
        DataAuthorityTree network = new DataAuthorityTree();
        network.setId("net-1");
        // The flag both tests turn on: true lets the password through, false must make it null.
        network.setIsWrite(mayWrite);
        DataAuthorityTree site = new DataAuthorityTree();
        // The network sits two levels below the root of the tree (org, then site, then network),
        // so the permission lookup must search below the top level to find net-1.
        site.setChildren(List.of(network));
        DataAuthorityTree org = new DataAuthorityTree();
        org.setChildren(List.of(site));
        LoginUser user = new LoginUser();
        user.setUserId("user-1");
        user.setAuthority(org);
        Subject subject = mock(Subject.class);
        when(subject.getPrincipal()).thenReturn(user);
        ThreadContext.bind(subject);
        TaskManagementServiceImpl service = new TaskManagementServiceImpl();
        ReflectionTestUtils.setField(service, "configTaskDBService", tasks);
        ReflectionTestUtils.setField(service, "deviceDBService", devices);
        // The task has one device, so element 0 is that device as the service returns it.
        return service.showTaskSetingByTaskId("task-1").getValue().getDevices().get(0).getPassword();
    }

    @Test
    void aUserWhoMayOnlyReadTheNetworkGetsNoDevicePassword() throws Exception {
        assertNull(passwordShown(false));
    }

    @Test
    void aUserWhoMayEditTheNetworkStillGetsIt() throws Exception {
        assertEquals("dev-secret", passwordShown(true));
    }
}
