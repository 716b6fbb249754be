/*
 * Closes a real-time monitor through CommonMonitorServiceImpl and checks the task it submits to
 * the probe. Mocks resolve device dev-9 to network net-1 and that network to a probe id, and a
 * mocked Shiro subject supplies the user. The close request carries only the fields the open
 * request used. A captor on the mocked WebApiUtils records the RealTimeMonitorInfo, whose device,
 * kind, category and user are compared as one '#'-joined string.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PerformanceInDto;
import com.drarano.dview8.webapi.utils.WebApiUtils;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * POST /close/realmonitor with the body /performance_data opened the subscription with (device and
 * category, no kind): the remove task it hands to the probe names the subscription's "Monitor"
 * kind, which the probe's cache key (device#kind#category) needs to find and drop it.
 */
class RealTimeMonitorCloseTest {

    @AfterEach
    void unbind() {
        // Drops the subject bound in the test so it cannot leak into a later test on this thread.
        ThreadContext.unbindSubject();
    }

    @Test
    void closeWithTheOpenedBodyRemovesTheMonitorSubscription() throws Exception {
        Device device = new Device();
        device.setId("dev-9");
        device.setNetworkId("net-1");
        DeviceDBService devices = mock(DeviceDBService.class);
        // any() on the other two arguments lets the lookup succeed whatever extra filters the
        // service passes.
        when(devices.queryBy(eq("dev-9"), any(), any())).thenReturn(device);
        Network network = new Network();
        // The network must carry a probe id for the service to address the task; verify below
        // accepts any list in that position.
        network.setProbeId("LocalProbe-junit");
        NetworkDBService networks = mock(NetworkDBService.class);
        when(networks.queryById(eq("net-1"), anyList())).thenReturn(network);
        WebApiUtils webApiUtils = mock(WebApiUtils.class);
        LoginUser user = new LoginUser();
        // This id must come back as the last part of the joined key.
        user.setUserId("user-1");
        Subject subject = mock(Subject.class);
        when(subject.getPrincipal()).thenReturn(user);
        ThreadContext.bind(subject);
        CommonMonitorServiceImpl service = new CommonMonitorServiceImpl();
        ReflectionTestUtils.setField(service, "deviceDBService", devices);
        ReflectionTestUtils.setField(service, "networkDBService", networks);
        ReflectionTestUtils.setField(service, "webApiUtils", webApiUtils);
        PerformanceInDto close = new PerformanceInDto();
        close.setDeviceId("dev-9");
        // Date type and category are set but no monitor type, as in the body the subscription was
        // opened with.
        close.setDateType("Current");
        close.setCategoryType("CPU Utilization");

        service.closeRealTimeMonitor(close);

        ArgumentCaptor<RealTimeMonitorInfo> sent = ArgumentCaptor.forClass(RealTimeMonitorInfo.class);
        // isNull() requires the second, fifth and sixth arguments to be null, and eq() requires
        // the task name exactly; any other call fails verify.
        verify(webApiUtils).submitTask2CoreServerPro(sent.capture(), isNull(), eq("remove-real-time-monitor"), anyList(), isNull(), isNull());
        // Comparing one joined string puts all four fields in the failure message; a missing kind
        // would show as "dev-9#null#CPU Utilization#user-1".
        assertEquals("dev-9#Monitor#CPU Utilization#user-1", sent.getValue().getDeviceId() + "#" + sent.getValue().getMonitorType()
                + "#" + sent.getValue().getCategoryType() + "#" + sent.getValue().getUserId());
    }
}
