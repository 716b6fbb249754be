package com.drarano.dview8.webapi.service.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.report.ReportGeneratorDTO;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.report.DeviceHealthReport;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.webapi.service.report.impl.ReportServiceImpl;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * POST /report/generator with a one-off Device Health generator to run at once, through the real
 * ReportServiceImpl and DeviceHealthReport; the database services and the logged-in user are
 * mocks.
 */
class ImmediateReportGeneratorTest {

    private final ReportGeneratorDBService generators = mock(ReportGeneratorDBService.class);
    private final ReportDBService reports = mock(ReportDBService.class);
    private final DeviceDBService devices = mock(DeviceDBService.class);
    private final PingHourDBService pings = mock(PingHourDBService.class);

    @AfterEach
    void unbindUser() {
        ThreadContext.unbindSubject();
    }

    @Test
    @SuppressWarnings("unchecked")
    void immediateGeneratorIsMadeAtOnceWithEachDevicesValues() throws Exception {
        LoginUser user = new LoginUser();
        user.setUserId("59171d56-e6b4-4789-90ff-a7a27fd48548");
        user.setUserName("admin");
        user.setRoleLevel(1);
        Subject subject = mock(Subject.class);
        when(subject.getPrincipal()).thenReturn(user);
        ThreadContext.bind(subject);
        when(devices.queryIn(anyList(), any())).thenReturn(JSON.parseArray(
                "[{\"id\":\"d1\",\"ipAddr\":\"192.0.2.1\"},{\"id\":\"d2\",\"ipAddr\":\"192.0.2.2\"}]", Device.class));
        when(pings.queryResponseTime(anyList(), any(Date.class), any(Date.class), any())).thenReturn(JSON.parseArray(
                "[{\"deviceId\":\"d1\",\"responseTime\":3.0,\"createTime\":1700000600000},"
                        + "{\"deviceId\":\"d2\",\"responseTime\":5.0,\"createTime\":1700000600000}]", PingHour.class));

        ReportGeneratorDTO input = new ReportGeneratorDTO();
        input.setReportName("health now");
        input.setType("deviceHealth");
        input.setTimeInterval("REAL");
        input.setRecurrent(false);
        input.setImmediatelyExecute(true);
        input.setDeviceIds(Arrays.asList("d1", "d2"));
        input.setContents(Arrays.asList("responseTime"));
        input.setStartTime(1_700_000_000_000L);
        input.setEndTime(1_700_003_600_000L);
        service().addReportGenerator(input);

        ArgumentCaptor<List<Report>> saved = ArgumentCaptor.forClass(List.class);
        verify(reports).createReports(saved.capture());
        JSONArray rows = saved.getValue().get(0).getReportDatas();
        assertEquals(2, rows.size());
        JSONObject content = rows.getJSONObject(0).getJSONArray("content").getJSONObject(0);
        assertEquals("responseTime", content.getString("contentKey"));
        assertTrue(content.getJSONArray("data").toJSONString().contains("3.0"), content.toJSONString());

        ArgumentCaptor<List<ReportGenerator>> created = ArgumentCaptor.forClass(List.class);
        verify(generators).createReportGenerators(created.capture());
        assertEquals("5", created.getValue().get(0).getStatus());
        assertEquals(Arrays.asList("d1", "d2"), created.getValue().get(0).getDeviceIds());
    }

    private ReportServiceImpl service() {
        DeviceHealthReport deviceHealthReport = new DeviceHealthReport();
        ReflectionTestUtils.setField(deviceHealthReport, "deviceDBService", devices);
        ReflectionTestUtils.setField(deviceHealthReport, "pingHourDBService", pings);
        ReportServiceImpl service = new ReportServiceImpl();
        ReflectionTestUtils.setField(service, "reportGeneratorDBService", generators);
        ReflectionTestUtils.setField(service, "reportDBService", reports);
        ReflectionTestUtils.setField(service, "deviceHealthReport", deviceHealthReport);
        ReflectionTestUtils.setField(service, "systemInfoConfig", new SystemInfoConfig());
        return service;
    }
}
