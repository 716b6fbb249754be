/*
 * Runs two sFlow repository operations against PostgreSQL rows that are written directly with
 * JDBC. Each row is inserted as an ID column plus a jsonb document built by string concatenation,
 * keyed by a random marker. Both tables are cleared by that marker after each test. One test
 * removes the syslog report items of a report id and counts what is left. The other stores one
 * 15-minute sampler row at a fixed time and reads it back through the day query for show type
 * "user".
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.sflow.SflowPacketOneDay;
import com.drarano.dview8.database.repository.sflow.postgresdb.ReportItemPostgresDB;
import com.drarano.dview8.database.repository.sflow.postgresdb.SflowPacketOneDayPostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;

/** sFlow report items are removed by report id; the device source list works for every show type. */
@ContextConfiguration(classes = {ReportItemPostgresDB.class, SflowPacketOneDayPostgresDB.class})
@DirtiesContext // closes this context's connection pool, so the suite stays under max_connections
class SflowRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    ReportItemPostgresDB reportItems;
    @Autowired
    SflowPacketOneDayPostgresDB oneDay;

    // Random for each instance; it is at once the row id, the report id and the packet id of
    // everything written here.
    final String marker = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void tables() throws Exception {
        // Static because BeforeAll runs before any instance of the class exists.
        createTables("DView8_ReportSyslog", "sFlow_samplerData_15min");
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_ReportSyslog", "reportId", marker);
        deleteRows("sFlow_samplerData_15min", "sFlowPacketId", marker);
    }

    @Test
    void syslogItemsOfARemovedReportAreDeleted() throws Exception {
        insert("DView8_ReportSyslog", "{\"id\":\"" + marker + "\",\"reportId\":\"" + marker + "\"}");
        // The item kind "syslog" goes with rows in DView8_ReportSyslog, which the count below
        // checks by the marker used as both ID and reportId.
        reportItems.removeReportItems(Collections.singletonList(marker), "syslog");
        try (Connection conn = connect(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM DView8_ReportSyslog WHERE ID = '" + marker + "'")) {
            // COUNT(*) always yields exactly one row, so the result of next() is not checked.
            rs.next();
            assertEquals(0, rs.getInt(1), "syslog items of the removed report");
        }
    }

    @Test
    void deviceSourcesOfADayAreListedForAShowTypeOtherThanIpOrMac() throws Exception {
        // One 1,500-byte row at a time no other row uses; show type "user" takes the plain query.
        Date time = new Date(981173106000L + Math.abs(marker.hashCode() % 1000));
        // The same text form the repositories store createTime in; XXX writes the JVM zone's
        // offset, for example +08:00, or Z for UTC.
        String createTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(time);
        insert("sFlow_samplerData_15min", "{\"sFlowPacketId\":\"" + marker + "\",\"createTime\":\"" + createTime
                + "\",\"originalLength\":1500}");
        // Start and end are the same instant, so the row is found only if both bounds include a
        // createTime equal to it down to the millisecond.
        List<SflowPacketOneDay> rows = oneDay.queryDeviceSourceDayV2(null, "user", null, time, time);
        assertEquals(1, rows.size(), "rows of that time");
        assertEquals(marker, rows.get(0).getSFlowPacketId());
        // originalLength comes back as a double, so the stored 1500 is compared as 1500.0.
        assertEquals(1500.0, rows.get(0).getOriginalLength());
    }

    private void insert(String table, String document) throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // VALUES fills the table's two columns in order, the id and then the document cast to
            // jsonb; the marker is reused as the row id.
            st.executeUpdate("INSERT INTO " + table + " VALUES ('" + marker + "', '" + document + "'::jsonb)");
        }
    }

    private static Connection connect() throws SQLException {
        // Opens a new connection outside the Spring pool on every call; each caller closes it with
        // try-with-resources.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
    }
}
