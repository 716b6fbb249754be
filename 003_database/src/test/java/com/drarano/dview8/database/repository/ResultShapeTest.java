/*
 * Checks the Java types two repositories give back for stored rows, which callers cast to:
 * device-number history grouped by create time, and the report data of a latest query. Both
 * repositories here are Spring beans added to the context and wired by @Autowired, so no data
 * source is set by hand. Rows are marked by networkId or userId with a fresh UUID and deleted by
 * those fields after each test.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.history.DeviceNumberHistory;
import com.drarano.dview8.common.model.report.ReportLatestQuery;
import com.drarano.dview8.database.repository.history.implPostgresdb.DeviceNumberHistoryPostgresDB;
import com.drarano.dview8.database.repository.report.postgresdb.ReportLatestQueryPostgresDB;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

/** The shapes that rows read back give their callers. */
@ContextConfiguration(classes = {DeviceNumberHistoryPostgresDB.class, ReportLatestQueryPostgresDB.class})
class ResultShapeTest extends PostgresRepositoryTest {

    @Autowired
    DeviceNumberHistoryPostgresDB histories;
    @Autowired
    ReportLatestQueryPostgresDB latestQueries;

    final String marker = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void tables() throws Exception {
        createTables("DView8_DeviceNumberHistory", "DView8_ReportLatestQuery");
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_DeviceNumberHistory", "networkId", marker);
        deleteRows("DView8_ReportLatestQuery", "userId", marker);
    }

    @Test
    void deviceNumberHistoryGivesCreateTimeAsDate() {
        // Rounded down to whole seconds (for example, 1,234,567 ms becomes 1,234,000), so the
        // exact Date comparison below does not rely on milliseconds surviving the round trip.
        Date createTime = new Date(System.currentTimeMillis() / 1000 * 1000);
        // The marker goes in as the network id that the query and removeRows use, and the type map
        // gives "Switch" a count of 2.
        histories.addDeviceNumberHistorys(Collections.singletonList(new DeviceNumberHistory(UUID.randomUUID().toString(),
                marker, 2L, 2L, 0L, 0L, "1", Collections.singletonMap("Switch", 2L), null, null, null, createTime, createTime)));

        List<Map<String, Object>> rows = histories.selectByNetworkIdsAndTypeGroupByCreateTime(Collections.singletonList(marker), "1", "Switch");
        // createTime has to come back as a java.util.Date equal to the one written, not as text or
        // a number.
        assertEquals(createTime, rows.get(0).get("createTime"));
        // Written as 2L but expected as an Integer: 2 is boxed to Integer, and a Long 2 would not
        // be equal.
        assertEquals(2, rows.get(0).get("count"));
    }

    @Test
    void reportDataReadBackAreMapsWithNumbersAsDouble() {
        JSONObject row = new JSONObject();
        // ifIndex goes in as an int and count as the string "7", so the read-back shows how each
        // kind is treated.
        row.put("ifIndex", 3);
        row.put("count", "7");
        ReportLatestQuery query = new ReportLatestQuery();
        query.setId(UUID.randomUUID().toString());
        query.setUserId(marker);
        query.setType("wiredTopN");
        query.setReportDatas(new JSONArray(Collections.singletonList(row)));
        latestQueries.insert(query);

        // ExportUtils and ReportServiceImpl take an AbstractMap element as the read-back form
        Object element = latestQueries.queryReportLatestQuery(marker, "wiredTopN").getReportDatas().get(0);
        // Checked both ways: the element must be an AbstractMap from java.util, not the fastjson
        // JSONObject that went in.
        assertTrue(element instanceof AbstractMap);
        assertFalse(element instanceof JSONObject);
        // The int 3 comes back as the Double 3.0, while the string "7" stays a string.
        assertEquals(3.0, ((Map<?, ?>) element).get("ifIndex"));
        assertEquals("7", ((Map<?, ?>) element).get("count"));
    }
}
