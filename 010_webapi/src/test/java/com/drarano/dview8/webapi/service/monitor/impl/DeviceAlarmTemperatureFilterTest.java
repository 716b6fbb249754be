/*
 * Runs the device listing of DeviceInfoServiceImpl for one visible network with an alarm-level
 * filter and temperature values, and checks the device id list it hands to pageDevices. The user's
 * authority tree comes from a mocked Shiro subject bound to the thread. The device, alarm, network
 * and probe services are mocks. A real TemperatureHourDBServiceImpl sits between the listing and a
 * mocked persistence, so the temperature step runs its own code while only storage is faked.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.database.repository.monitor.TemperatureHourPersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.impl.TemperatureHourDBServiceImpl;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * POST /devices_by_networks with the alarm level Critical, which no device has, and a
 * temperature filter: the list asks the database for no device at all.
 */
class DeviceAlarmTemperatureFilterTest {

    @AfterEach
    void unbind() {
        // ThreadContext is per thread, so the mocked subject would otherwise stay bound for later
        // tests on the same thread.
        ThreadContext.unbindSubject();
    }

    @Test
    void anUnmatchedAlarmLevelWithATemperatureFilterListsNoDevice() throws Exception {
        // The tree nests org, then site, then network, and "net-1" is the only network the user
        // may see.
        DataAuthorityTree network = new DataAuthorityTree();
        network.setId("net-1");
        DataAuthorityTree site = new DataAuthorityTree();
        site.setChildren(Arrays.asList(network));
        DataAuthorityTree org = new DataAuthorityTree();
        org.setChildren(Arrays.asList(site));
        LoginUser user = new LoginUser();
        user.setAuthority(org);
        Subject subject = mock(Subject.class);
        when(subject.getPrincipal()).thenReturn(user);
        ThreadContext.bind(subject);
        DeviceDBService devices = mock(DeviceDBService.class);
        // The mock answers only for exactly this list and run type; other arguments get Mockito's
        // default empty list.
        when(devices.queryByNetworkIdsAndRunType(Arrays.asList("net-1"), "1")).thenReturn(Arrays.asList("dev-1"));
        TemperatureHourPersistence hours = mock(TemperatureHourPersistence.class);
        // The temperature query would keep dev-1, so an empty id list can only come from the
        // alarm-level filter.
        when(hours.selectByTemperature(anyList(), anyInt(), anyInt())).thenReturn(Arrays.asList("dev-1"));
        TemperatureHourDBServiceImpl temperatures = new TemperatureHourDBServiceImpl();
        // setField finds private fields by name, so renaming a field in the service breaks the
        // test when it runs, not when it compiles.
        ReflectionTestUtils.setField(temperatures, "temperatureHourPersistence", hours);
        DeviceInfoServiceImpl service = new DeviceInfoServiceImpl();
        ReflectionTestUtils.setField(service, "deviceDBService", devices);
        // A bare AlarmDBService mock returns Mockito defaults, so no device carries the Critical
        // level.
        ReflectionTestUtils.setField(service, "alarmDBService", mock(AlarmDBService.class));
        ReflectionTestUtils.setField(service, "temperatureHourDBService", temperatures);
        ReflectionTestUtils.setField(service, "networkDBService", mock(NetworkDBService.class));
        ReflectionTestUtils.setField(service, "probeDBService", mock(ProbeDBService.class));

        service.listDevicesWithCriterias(null, null, null, null, null, null, Arrays.asList("net-1"), null,
                Arrays.asList("Critical"), null, null, null, null, 1, 10, 80, 20, null, null);

        // The raw Map class needs the unchecked generic assignment here.
        ArgumentCaptor<Map<String, Object>> query = ArgumentCaptor.forClass(Map.class);
        verify(devices).pageDevices(query.capture());
        // The key must be present and hold an empty list; a missing key gives null and fails the
        // equality.
        assertEquals(Collections.emptyList(), (List<?>) query.getValue().get("deviceIds"));
    }
}
