/*
 * Checks managed2Unmanaged on a real DeviceCommonServiceImpl whose @Autowired fields are all
 * replaced by Mockito mocks before each test. A test pulls a mock back out by field name, either
 * to stub what it returns or to verify what the service wrote through it. Unstubbed mocks answer
 * with empty or default values, so each test sets up only the service it is about.
 */
package com.drarano.dview8.database.service.device.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.sflow.SflowAlertDBService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/** Unmanaging devices (managed2Unmanaged), with every data service it writes through stood in by a mock. */
class DeviceUnmanageTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a service with fresh mocks.
     */
    final DeviceCommonServiceImpl service = new DeviceCommonServiceImpl();
    final List<String> ids = Arrays.asList("dev-1", "dev-2");
    /**
     * An empty device list; the tests only check that it is handed on to updateDevices.
     */
    final List<Device> devices = new ArrayList<>();

    @BeforeEach
    void mockServices() {
        // Reflection over the declared fields covers every injected dependency without naming each
        // one; a newly added @Autowired field is mocked too.
        for (Field field : DeviceCommonServiceImpl.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Autowired.class)) {
                ReflectionTestUtils.setField(service, field.getName(), mock(field.getType()));
            }
        }
    }

    @Test
    void aPortBatchSettingWithoutPortsLetsTheUnmanageFinish() {
        PortBatchAlarmSettingDBService portBatchDb = (PortBatchAlarmSettingDBService) ReflectionTestUtils.getField(service, "portBatchAlarmSettingDb");
        // The setting is stubbed with no ports set. The unmanage must still go on to
        // updateDevices.
        when(portBatchDb.queryAll()).thenReturn(Collections.singletonList(new PortBatchAlarmSetting()));

        service.managed2Unmanaged(ids, devices, "admin");
        verify((DeviceDBService) ReflectionTestUtils.getField(service, "deviceDb")).updateDevices(devices);
    }

    @Test
    void anSflowAlertLosesTheInterfacesOfEveryUnmanagedDevice() {
        SflowAlert alert = new SflowAlert();
        alert.setSflowAlertId("alert-1");
        // Wrapped in a mutable ArrayList, because a list from Arrays.asList cannot have entries
        // removed.
        alert.setSourceInterfaces(new ArrayList<>(Arrays.asList("dev-1_1", "dev-2_1", "dev-3_1")));
        SflowAlertDBService sflowDb = (SflowAlertDBService) ReflectionTestUtils.getField(service, "sflowAlertDb");
        // Stubbed only for the exact list ids, so the service must query with those same IDs to
        // get the alert.
        when(sflowDb.querySflowAlertByDevcieIds(ids)).thenReturn(Collections.singletonList(alert));

        service.managed2Unmanaged(ids, devices, "admin");
        // dev-1_1 and dev-2_1 belong to unmanaged devices and are removed, while dev-3_1 stays;
        // the altered alert must then be saved.
        assertEquals(Collections.singletonList("dev-3_1"), alert.getSourceInterfaces());
        verify(sflowDb).updateSflowAlertes(Collections.singletonList(alert));
    }
}
