/*
 * Drives addReportGenerator end to end for a one-off, run-now Device Health report. The real
 * ReportServiceImpl and DeviceHealthReport are wired by reflection to mocked generator, report,
 * device, ping and mail-server services, and a socket listener on a free local port plays the SMTP
 * server. The first test checks three things: the recipients the listener records, the report rows
 * saved through ReportDBService, and the generator row stored. The second checks that a missing
 * name or type is refused before any storage call. A mocked Shiro subject is bound before and
 * unbound after each test.
 */
package com.drarano.dview8.webapi.service.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.report.ReportGeneratorDTO;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.report.DeviceHealthReport;
import com.drarano.dview8.database.service.settings.MailServerDBService;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.webapi.service.report.impl.ReportServiceImpl;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * POST /report/generator with a one-off Device Health generator to run at once, through the real
 * ReportServiceImpl and DeviceHealthReport; the database services and the logged-in user are
 * mocks, the mail server row points at a small SMTP listener of the test.
 */
class ImmediateReportGeneratorTest {

    /**
     * The mocks are fields so service() and the verify calls share them; JUnit builds a new
     * instance per test, so each test starts with fresh mocks.
     */
    private final ReportGeneratorDBService generators = mock(ReportGeneratorDBService.class);
    private final ReportDBService reports = mock(ReportDBService.class);
    private final DeviceDBService devices = mock(DeviceDBService.class);
    private final PingHourDBService pings = mock(PingHourDBService.class);
    private final MailServerDBService mailServers = mock(MailServerDBService.class);
    /**
     * The listener thread writes this list while the test thread reads it, hence the synchronized
     * wrapper.
     */
    private final List<String> recipients = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void bindUser() {
        LoginUser user = new LoginUser();
        user.setUserId("59171d56-e6b4-4789-90ff-a7a27fd48548");
        user.setUserName("admin");
        user.setRoleLevel(1);
        Subject subject = mock(Subject.class);
        when(subject.getPrincipal()).thenReturn(user);
        ThreadContext.bind(subject);
    }

    @AfterEach
    void unbindUser() {
        ThreadContext.unbindSubject();
    }

    @Test
    @SuppressWarnings("unchecked")
    void immediateGeneratorIsMadeAtOnceWithEachDevicesValuesAndMailedToEachAddress() throws Exception {
        // Both devices are returned whatever the arguments, and their ids match the generator's
        // device ids.
        when(devices.queryIn(anyList(), any())).thenReturn(JSON.parseArray(
                "[{\"id\":\"d1\",\"ipAddr\":\"192.0.2.1\"},{\"id\":\"d2\",\"ipAddr\":\"192.0.2.2\"}]", Device.class));
        // Each device has one ping; d1's 3.0 is the value the saved report is checked for.
        when(pings.queryResponseTime(anyList(), any(Date.class), any(Date.class), any())).thenReturn(JSON.parseArray(
                "[{\"deviceId\":\"d1\",\"responseTime\":3.0,\"createTime\":1700000600000},"
                        + "{\"deviceId\":\"d2\",\"responseTime\":5.0,\"createTime\":1700000600000}]", PingHour.class));

        ReportGeneratorDTO input = new ReportGeneratorDTO();
        input.setReportName("health now");
        input.setType("deviceHealth");
        // Real-time interval, not recurrent and run at once is the combination under test.
        input.setTimeInterval("REAL");
        input.setRecurrent(false);
        input.setImmediatelyExecute(true);
        input.setDeviceIds(Arrays.asList("d1", "d2"));
        input.setContents(Arrays.asList("responseTime"));
        // Start and end are 3,600,000 ms apart, and the pings' createTime of 1_700_000_600_000
        // lies 600,000 ms after the start, inside the range.
        input.setStartTime(1_700_000_000_000L);
        input.setEndTime(1_700_003_600_000L);
        // Two semicolon-separated addresses; the listener must see one RCPT TO for each, in this
        // order.
        input.setEmails("a@x.test;b@x.test");
        // Port 0 lets the system pick a free port, which is then copied into the mail server row.
        // Closing the socket at the end of the block makes accept throw, which ends the listener
        // thread.
        try (ServerSocket smtp = new ServerSocket(0)) {
            // The listener starts before the service call so the mail connection finds someone
            // accepting.
            new Thread(() -> listen(smtp)).start();
            MailServer mailServer = new MailServer();
            mailServer.setServerName("127.0.0.1");
            mailServer.setPort(smtp.getLocalPort());
            mailServer.setFromEmail("dview8@x.test");
            when(mailServers.queryAll()).thenReturn(Arrays.asList(mailServer));
            // The call stays inside the block so the listener is alive while mail goes out. The
            // recipients check below does not wait, so it holds only if sending finishes before
            // this call returns.
            service().addReportGenerator(input);
        }
        // The addresses keep their angle brackets because the listener stores the RCPT TO argument
        // as sent, only trimmed.
        assertEquals(Arrays.asList("<a@x.test>", "<b@x.test>"), recipients);

        ArgumentCaptor<List<Report>> saved = ArgumentCaptor.forClass(List.class);
        verify(reports).createReports(saved.capture());
        // The first saved report's rows hold one row per device, so two devices give size 2.
        JSONArray rows = saved.getValue().get(0).getReportDatas();
        assertEquals(2, rows.size());
        // This is the first content block of the first row, the one for the only requested content
        // key.
        JSONObject content = rows.getJSONObject(0).getJSONArray("content").getJSONObject(0);
        assertEquals("responseTime", content.getString("contentKey"));
        // The serialized data is searched as text; on failure the message shows the whole content
        // block.
        assertTrue(content.getJSONArray("data").toJSONString().contains("3.0"), content.toJSONString());

        ArgumentCaptor<List<ReportGenerator>> created = ArgumentCaptor.forClass(List.class);
        verify(generators).createReportGenerators(created.capture());
        assertEquals("5", created.getValue().get(0).getStatus());
        // Device ids and the email string are stored exactly as given in the request.
        assertEquals(Arrays.asList("d1", "d2"), created.getValue().get(0).getDeviceIds());
        assertEquals("a@x.test;b@x.test", created.getValue().get(0).getEmails());
    }

    @Test
    void immediateGeneratorWithoutNameOrTypeIsRefusedAsTheOtherGeneratorsAre() {
        // A real bundle named "messages" from the class path turns the error keys into the English
        // texts compared below.
        ResourceBundleMessageSource messages = new ResourceBundleMessageSource();
        messages.setBasename("messages");
        ReportServiceImpl service = service();
        // Only this test sets messageSource; the first test never reaches validation errors.
        ReflectionTestUtils.setField(service, "messageSource", messages);
        ReportGeneratorDTO input = new ReportGeneratorDTO();
        input.setType("deviceHealth");
        input.setRecurrent(false);
        input.setImmediatelyExecute(true);
        // First attempt: the type is set but the name is missing.
        assertEquals("The name is empty.",
                assertThrows(ServiceException.class, () -> service.addReportGenerator(input)).getMsg());
        // Second attempt: the name is set and the type is cleared, so the type check is what
        // fails.
        input.setReportName("health now");
        input.setType(null);
        assertEquals("The type is empty.",
                assertThrows(ServiceException.class, () -> service.addReportGenerator(input)).getMsg());
        // Both refusals must happen before the generator or report service is touched.
        verifyNoInteractions(generators, reports);
    }

    /** Answers each SMTP command as a server that takes the mail, keeping each RCPT TO address. */
    private void listen(ServerSocket smtp) {
        // Accepts one connection after another until the test closes the server socket.
        while (!smtp.isClosed()) {
            try (Socket socket = smtp.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                 PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
                // The SMTP client waits for a 220 greeting before sending its first command.
                out.print("220 test\r\n");
                out.flush();
                boolean data = false;
                // Reads commands until the client closes its side and readLine returns null.
                for (String line; (line = in.readLine()) != null; ) {
                    // Inside DATA, body lines are skipped without a reply until the lone "." that
                    // ends the message.
                    if (data && !".".equals(line)) {
                        continue;
                    }
                    if (line.startsWith("RCPT TO:")) {
                        recipients.add(line.substring(8).trim());
                    }
                    // Only an exact "DATA" line sets the flag; the closing "." line clears it
                    // again and is answered with 250.
                    data = "DATA".equals(line);
                    // 354 asks for the message body; every other command, including the greeting
                    // and QUIT, gets 250.
                    out.print((data ? "354 go" : "250 ok") + "\r\n");
                    out.flush();
                }
            } catch (Exception closed) {
                return;
            }
        }
    }

    /**
     * Builds a new service over the shared mocks; DeviceHealthReport is real, so its handling of
     * the ping data is part of the test.
     */
    private ReportServiceImpl service() {
        DeviceHealthReport deviceHealthReport = new DeviceHealthReport();
        ReflectionTestUtils.setField(deviceHealthReport, "deviceDBService", devices);
        ReflectionTestUtils.setField(deviceHealthReport, "pingHourDBService", pings);
        ReportServiceImpl service = new ReportServiceImpl();
        ReflectionTestUtils.setField(service, "reportGeneratorDBService", generators);
        ReflectionTestUtils.setField(service, "reportDBService", reports);
        ReflectionTestUtils.setField(service, "deviceHealthReport", deviceHealthReport);
        // A real SystemInfoConfig with its default field values.
        ReflectionTestUtils.setField(service, "systemInfoConfig", new SystemInfoConfig());
        ReflectionTestUtils.setField(service, "mailServerDBService", mailServers);
        return service;
    }
}
