/*
 * Stores report rows through the real report item service and then downloads them as a spreadsheet
 * through ReportServiceImpl, checking the cell text. A Spring context holds only the data source,
 * the item service and its PostgreSQL repository, and the rows go to and from a local server.
 * Report metadata comes from a mocked ReportDBService and the user from a mocked Shiro subject.
 * Each test instance has its own random reportId, and cleanup deletes rows with that id from the
 * trap and port-traffic tables.
 */
package com.drarano.dview8.webapi.service.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.sflow.postgresdb.ReportItemPostgresDB;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.sflow.ReportItemDBService;
import com.drarano.dview8.database.service.sflow.impl.ReportItemDBServiceImpl;
import com.drarano.dview8.webapi.service.report.impl.ReportServiceImpl;
import com.drarano.dview8.webapi.utils.ExportUtils;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Saved reports downloaded by reportId through the real ReportServiceImpl: their rows are stored
 * in and read back from the local PostgreSQL (127.0.0.1:5432) by the report item service, so a
 * trap's time and a port's ifIndex come back as numbers (Gson's Double).
 */
@SpringJUnitConfig({HikariCPDataSource.class, ReportItemDBServiceImpl.class, ReportItemPostgresDB.class})
@TestPropertySource(properties = {"db.postgresql.server.hostPort=5432", "db.postgresql.server.username=postgres",
        "db.postgresql.server.password=postgres"})
class SavedReportDownloadTest {

    // The random suffix keeps runs from touching each other's rows or other rows in the same
    // tables.
    private final String reportId = "test-saved-report-" + UUID.randomUUID();

    @Autowired
    private ReportItemDBService reportItemDBService;

    @AfterEach
    void cleanUp() throws Exception {
        ThreadContext.unbindSubject();
        // Cleanup opens its own JDBC connection to the dview8 database rather than using the pool
        // from the Spring context.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres")) {
            for (String table : new String[] {"dview8_reporttrap", "dview8_reportporttraffic"}) {
                // The table name comes only from the fixed array, and reportId is bound as a
                // parameter; ->> reads the reportId field of each row's JSON document as text.
                try (PreparedStatement delete = conn.prepareStatement("delete from " + table + " where document->>'reportId' = ?")) {
                    delete.setString(1, reportId);
                    delete.executeUpdate();
                }
            }
        }
    }

    @Test
    void savedTrapReportDownloadsWithEachTrapsTime() throws Exception {
        // One device with a single LinkUp trap whose time is 1700000600000 ms.
        JSONArray devices = JSON.parseArray("[{\"deviceId\":\"d1\",\"deviceIP\":\"192.0.2.1\",\"systemName\":\"sw1\","
                + "\"data\":[{\"time\":1700000600000,\"snmpVersion\":\"snmpv2c/v3\",\"genericType\":\"LinkUp\","
                + "\"trapOid\":\"1.3.6.1.6.3.1.1.5.4\",\"content\":[]}]}]");
        reportItemDBService.buildReportItem(reportId, "trap", devices, new ArrayList<>());

        String cells = downloadXls("trap");

        // The expected text is that time formatted in the request's GMT+08:00 zone, so the number
        // read back from the database must still format as a time; changing the zone changes the
        // expected text.
        assertTrue(cells.contains("2023-11-15 06:23:20"), cells);
    }

    @Test
    void savedWiredTrafficReportDownloadsWithEachPortsIndex() throws Exception {
        // One port named eth3 with ifIndex 3, and an empty traffic series.
        JSONArray ports = JSON.parseArray("[{\"deviceId\":\"d1\",\"deviceIP\":\"192.0.2.1\",\"systemName\":\"sw1\","
                + "\"ifname\":\"eth3\",\"ifIndex\":3,\"count\":\"1\",\"content\":[{\"contentKey\":\"traffic\",\"data\":[]}]}]");
        reportItemDBService.buildReportItem(reportId, "wiredTraffic", ports, new ArrayList<>());

        String cells = downloadXls("wiredTraffic");

        // The label joins address, port name and index as "ip : name[index]"; an index rendered as
        // 3.0 would give "[3.0]" and fail.
        assertTrue(cells.contains("192.0.2.1 : eth3[3]"), cells);
    }

    // Builds a service for one download of this test's reportId and returns every cell's text.
    private String downloadXls(String type) throws Exception {
        Report saved = new Report();
        saved.setReportId(reportId);
        saved.setType(type);
        // The saved report is marked not expired.
        saved.setIsExpired(false);
        ReportDBService reports = mock(ReportDBService.class);
        when(reports.queryReportById(reportId)).thenReturn(saved);
        Subject subject = mock(Subject.class);
        // An empty LoginUser is enough for the download path here.
        when(subject.getPrincipal()).thenReturn(new LoginUser());
        ThreadContext.bind(subject);
        ReportServiceImpl service = new ReportServiceImpl();
        ReflectionTestUtils.setField(service, "reportDBService", reports);
        ReflectionTestUtils.setField(service, "reportItemDBService", reportItemDBService);
        // A real ExportUtils builds the workbook that the response carries.
        ReflectionTestUtils.setField(service, "exportUtils", new ExportUtils());
        JSONObject request = new JSONObject();
        request.put("reportId", reportId);
        request.put("type", type);
        request.put("exportType", "xls");
        request.put("showType", "table");
        request.put("timeZone", "GMT+08:00");
        MockHttpServletResponse response = new MockHttpServletResponse();

        service.downloadReport(request, response);

        // Checks the 200 status before the response body is parsed.
        assertEquals(200, response.getStatus());
        StringBuilder cells = new StringBuilder();
        // The response bytes are parsed with XSSFWorkbook, so the download must be in the .xlsx
        // format even though the request names "xls".
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            // Every cell of every sheet is appended with a '|' separator, in sheet, row, cell
            // order, so contains() can search the whole workbook.
            book.forEach(sheet -> sheet.forEach(row -> row.forEach(cell -> cells.append(cell).append('|'))));
        }
        return cells.toString();
    }
}
