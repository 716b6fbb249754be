/*
 * Stores and queries quarterly memory-utilisation records, held as JSON documents in the
 * DView8_MemoryUtili_Quarter table, through the generic PostgreSQL persistence base class. Each
 * filtered query builds a map of optional conditions, lets SqlConditionBuilder produce a WHERE
 * clause with a matching parameter array, and appends that clause to its SQL. Plain document
 * queries go through the base executeQuery. Grouped averages are run over JDBC and mapped field by
 * field into new MemoryUtiliQuarter objects. One ISO-8601 pattern formats the time bounds and also
 * parses createTime values read back, so stored text must follow it.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.MemoryUtiliQuarterPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Declared a Spring component so the quarter persistence interface can be satisfied by injection.
 */
@Component
public class MemoryUtiliQuarterPostgresDB extends DViewPersistencePostgresDB<MemoryUtiliQuarter, String> implements MemoryUtiliQuarterPersistence {

    @Override
    public void removeByDate(Date endDate) {
        super.deleteByCreateTime(endDate);
    }

    @Override
    public List<MemoryUtiliQuarter> selectMemoryByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {
        // A fresh formatter on every call keeps the non-thread-safe SimpleDateFormat out of shared
        // state. The pattern yields millisecond precision and an offset such as +08:00 or Z.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // An empty deviceId still produces an equality filter here, because only null is skipped.
        // Array keys hash by identity, so the two createTime entries stay separate map entries.
        if (deviceId != null) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startDate != null) {
            // Both bounds are inclusive in name and are sent as formatted strings.
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
        }
        if (endDate != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // The order follows createTime as text.
        String sql = " SELECT document FROM DView8_MemoryUtili_Quarter " + whereClause + " ORDER BY document ->> 'createTime' ASC ";


        // No field names are requested, in contrast with queryMonitor.
        return super.executeQuery(new ArrayList<>(),sql,params);
    }

    @Override
    public List<MemoryUtiliQuarter> selectMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 构建条件
        Map<String[], Object> conditions = new HashMap<>();
        // Here the device filter depends on Utils.isEmpty, not only on null.
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        // 构建SQL条件
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);

        String whereClause = sqlConditionBuilder.getWhereClause();
        // Clause and parameters share one builder, so binding the array in order fills the
        // clause's placeholders correctly.
        Object[] params = sqlConditionBuilder.getParameters();

        // 构建 SQL 查询
        String sql = "SELECT " +
                "AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue, " +
                " document->>'deviceId' deviceId, " +
                " document->>'unitId' unitId, " +
                " document->>'createTime' createTime " +
                " FROM DView8_MemoryUtili_Quarter " + whereClause +
                " GROUP BY document->>'deviceId', document->>'unitId', document->>'createTime' " +
                " ORDER BY createTime ASC ";

        // Averaging is per distinct deviceId, unitId and createTime text. Three rows of 30, 50 and
        // 70 with the same key give one row of 50.
        List<MemoryUtiliQuarter> memoryUtiliQuarters = new ArrayList<>();
        // Try-with-resources closes statement and connection, which also closes the ResultSet
        // opened from the statement.
        try (Connection conn = super.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // Index i + 1 because JDBC parameters are 1-based.
                stmt.setObject(i + 1, params[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                MemoryUtiliQuarter memoryUtiliQuarter = new MemoryUtiliQuarter();
                memoryUtiliQuarter.setAvgValue(rs.getDouble("avgValue"));
                memoryUtiliQuarter.setDeviceId(rs.getString("deviceId"));
                // unitId text is converted by getLong, and a missing unitId (SQL NULL) becomes 0.
                memoryUtiliQuarter.setUnitId(rs.getLong("unitId"));
                // Parsing reuses the filter pattern, so createTime text stored in another form
                // raises ParseException.
                memoryUtiliQuarter.setCreateTime(sdf.parse(rs.getString("createTime")));
                memoryUtiliQuarters.add(memoryUtiliQuarter);
            }
        } catch (SQLException | ParseException e) {
            // On failure the stack trace is printed and the partly filled list is still returned.
            e.printStackTrace();
        }
        return memoryUtiliQuarters;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        // deviceIds goes to the IN condition unchecked, and the deleted row count is returned.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        return super.deleteByCondition(whereClause,params);
    }

    @Override
    public void removeMigrationData() {
        // Selects documents whose deviceId matches, case-insensitively, 000000- at the start and
        // -000000 at the end, for example 000000-x-000000.
        String sql = " SELECT document FROM DView8_MemoryUtili_Quarter " +
                " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<MemoryUtiliQuarter> result = executeQuery(new ArrayList<>(), sql);
        for (MemoryUtiliQuarter cpuUtiliQuarter : result) {
            // Each matching document is removed by its id in a separate call.
            super.deleteById(cpuUtiliQuarter.getId());
        }

    }

    @Override
    public void adds(List<MemoryUtiliQuarter> infoHWCPUQuarters) {
        // The whole list is passed to the base batchInsert.
        super.batchInsert(infoHWCPUQuarters);
    }

    @Override
    public List<MemoryUtiliQuarter> queryMonitor(List<String> deviceIds, Date startTime, Date endTime, String... fields) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        List<String> opts = new ArrayList<>();
        // Requested field names become a list for executeQuery's first argument.
        for(String field : fields){
            opts.add(field);
        }
        Map<String[], Object> conditions = new HashMap<>();
        // A list that Utils.isEmpty reports empty removes the device filter, so all devices within
        // the time range come back.
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        return executeQuery(opts,
                " SELECT document FROM DView8_MemoryUtili_Quarter " + whereClause + " ORDER BY document ->> 'createTime'"
                ,params);
    }

    @Override
    public List<MemoryUtiliQuarter> selectMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        Map<String[], Object> conditions = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // 构建 SQL 查询
        String sql = "SELECT " +
                "AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, " +
                " AVG(CAST(document->>'totalTotalMemory' AS DECIMAL)) AS totalTotalMemory, " +
                " AVG(CAST(document->>'totalUsedMemory' AS DECIMAL)) AS totalUsedMemory, " +
                " AVG(CAST(document->>'totalFreeMemory' AS DECIMAL)) AS totalFreeMemory, " +
                " document->>'deviceId' deviceId " +
                " FROM DView8_MemoryUtili_Quarter " +
                whereClause +
                " GROUP BY document->>'deviceId' " +
                " ORDER BY avgValue DESC " +
                " LIMIT " + topN;

        // The query returns one row per device, averaging avgValue and the three memory totals,
        // sorted by average avgValue descending. topN is concatenated into the text as the LIMIT
        // instead of being bound.
        List<MemoryUtiliQuarter> results = new ArrayList<>();
        try (Connection conn = super.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                MemoryUtiliQuarter InfoHWCPUQuarter = new MemoryUtiliQuarter();
                InfoHWCPUQuarter.setDeviceId(rs.getString("deviceId"));
                // The memory averages come back as DECIMAL and are read as long, while avgValue is
                // read as double.
                InfoHWCPUQuarter.setTotalTotalMemory(rs.getLong("totalTotalMemory"));
                InfoHWCPUQuarter.setTotalUsedMemory(rs.getLong("totalUsedMemory"));
                InfoHWCPUQuarter.setTotalFreeMemory(rs.getLong("totalFreeMemory"));
                InfoHWCPUQuarter.setAvgValue(rs.getDouble("avgValue"));
                results.add(InfoHWCPUQuarter);
            }
        } catch (SQLException e) {
            // SQL errors are printed, and the rows gathered before the error are returned.
            e.printStackTrace();
        }
        return results;
    }
}
