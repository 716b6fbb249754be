/*
 * Drives one Device Health report generator through handleReportGeneratorTask and checks the three
 * results of the work: the saved report, the generator written back, and one mail per address. The
 * schedule task holds only the generator's id. The generator, its devices and their hourly ping
 * rows come from mocks that the service and DeviceHealthReport share. The service is given a real
 * ThreadPoolTaskExecutor, so the work may still be running when handleReportGeneratorTask returns.
 * For that reason every verify waits up to five seconds instead of checking at once.
 */
package com.drarano.dview8.coreserver.service.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.coreserver.service.report.impl.CoreServerReportServiceImpl;
import com.drarano.dview8.coreserver.utils.EmailUtils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.report.DeviceHealthReport;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A one-off Device Health generator reaching its time, handed to the report pool as the schedule
 * scan hands it: the real CoreServerReportServiceImpl, ReportSouthJob and DeviceHealthReport, with
 * the database services and the mail sender as mocks.
 */
class ReportGeneratorTaskTest {

    /**
     * Mocks shared by the service and the report; the device mock goes into both, so both see the
     * same two devices.
     */
    private final ReportGeneratorDBService generators = mock(ReportGeneratorDBService.class);
    private final ReportDBService reports = mock(ReportDBService.class);
    private final DeviceDBService devices = mock(DeviceDBService.class);
    private final PingHourDBService pings = mock(PingHourDBService.class);
    private final EmailUtils emailUtils = mock(EmailUtils.class);

    @Test
    @SuppressWarnings("unchecked")
    void generatorAtItsTimeReportsItsDevicesKeepsThemAndMailsEachAddress() {
        ReportGenerator generator = new ReportGenerator();
        generator.setGeneratorId("junit-generator");
        generator.setReportName("core health");
        generator.setType("deviceHealth");
        generator.setRecurrent(false);
        generator.setImmediatelyExecute(false);
        generator.setDeviceIds(new ArrayList<>(Arrays.asList("d1", "d2")));
        generator.setContents(new ArrayList<>(Arrays.asList("responseTime")));
        generator.setTimeInterval("REAL");
        // The window is one hour: 1,700,003,600,000 − 1,700,000,000,000 = 3,600,000 ms, and the
        // next execute time equals its end.
        generator.setStartTime(new Date(1_700_000_000_000L));
        generator.setEndTime(new Date(1_700_003_600_000L));
        generator.setNextExecuteTime(new Date(1_700_003_600_000L));
        // Two addresses separated by "; ". The verifies below expect each one alone, without the
        // space.
        generator.setEmails("ops@example.test; lead@example.test");
        generator.setCreator("admin");
        when(generators.queryReportGeneratorById("junit-generator")).thenReturn(generator);
        // queryIn returns both devices whatever list it is asked for, so the report covers two
        // devices.
        when(devices.queryIn(anyList(), any())).thenReturn(Arrays.asList(device("d1"), device("d2")));
        // One ping row per device, at 3.0 and 5.0, both stamped ten minutes into the window.
        when(pings.queryResponseTime(anyList(), any(Date.class), any(Date.class), any()))
                .thenReturn(Arrays.asList(ping("d1", 3.0), ping("d2", 5.0)));

        ScheduleTaskInfo task = new ScheduleTaskInfo();
        task.setBusinessId("junit-generator");
        service().handleReportGeneratorTask(task);

        // The raw List.class captor is why the method carries the unchecked suppression.
        ArgumentCaptor<List<Report>> saved = ArgumentCaptor.forClass(List.class);
        verify(reports, timeout(5000)).createReports(saved.capture());
        // The rows of the first saved report: one per device, so two here.
        JSONArray rows = saved.getValue().get(0).getReportDatas();
        assertEquals(2, rows.size());
        // Each row's "content" array names the content key chosen on the generator.
        JSONObject content = rows.getJSONObject(0).getJSONArray("content").getJSONObject(0);
        assertEquals("responseTime", content.getString("contentKey"));
        assertEquals(2, saved.getValue().get(0).getDeviceInfos().size());

        ArgumentCaptor<List<ReportGenerator>> updated = ArgumentCaptor.forClass(List.class);
        // The generator is written back with its device ids unchanged and status "5".
        verify(generators, timeout(5000)).updateReportGenerators(updated.capture());
        assertEquals(Arrays.asList("d1", "d2"), updated.getValue().get(0).getDeviceIds());
        assertEquals("5", updated.getValue().get(0).getStatus());

        // The second argument holds the report name with its space removed ("core health" becomes
        // "corehealth") followed by "_". The third names the device count.
        verify(emailUtils, timeout(5000)).sendEmail(eq("ops@example.test"), contains("DeviceHealth Report corehealth_"), contains("for 2 device"));
        verify(emailUtils, timeout(5000)).sendEmail(eq("lead@example.test"), contains("DeviceHealth Report corehealth_"), contains("for 2 device"));
    }

    /**
     * No Spring context runs, so the collaborators are set into private fields by reflection. Each
     * field name must match the field in the class, or setField fails.
     */
    private CoreServerReportServiceImpl service() {
        DeviceHealthReport deviceHealthReport = new DeviceHealthReport();
        ReflectionTestUtils.setField(deviceHealthReport, "deviceDBService", devices);
        ReflectionTestUtils.setField(deviceHealthReport, "pingHourDBService", pings);
        // A ThreadPoolTaskExecutor accepts tasks only after initialize() has run.
        ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        pool.initialize();
        CoreServerReportServiceImpl service = new CoreServerReportServiceImpl();
        ReflectionTestUtils.setField(service, "reportGeneratorDBService", generators);
        ReflectionTestUtils.setField(service, "reportDBService", reports);
        ReflectionTestUtils.setField(service, "deviceDBService", devices);
        ReflectionTestUtils.setField(service, "deviceHealthReport", deviceHealthReport);
        ReflectionTestUtils.setField(service, "emailUtils", emailUtils);
        ReflectionTestUtils.setField(service, "reportTaskExecutor", pool);
        return service;
    }

    /**
     * The address ends with the digits of the id: "d1" gives 192.0.2.1.
     */
    private static Device device(String id) {
        Device device = new Device();
        device.setId(id);
        device.setIpAddr("192.0.2." + id.substring(1));
        device.setSysName("switch-" + id);
        return device;
    }

    private static PingHour ping(String deviceId, double responseTime) {
        PingHour ping = new PingHour();
        ping.setDeviceId(deviceId);
        ping.setResponseTime(responseTime);
        // 1,700,000,600,000 ms is 600,000 ms, or ten minutes, after the window's start.
        ping.setCreateTime(new Date(1_700_000_600_000L));
        return ping;
    }
}
