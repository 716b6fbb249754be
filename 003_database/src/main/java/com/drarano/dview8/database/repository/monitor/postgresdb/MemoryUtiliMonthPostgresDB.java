/*
 * Stores and queries monthly memory-utilisation records, kept as JSON documents in the
 * DView8_MemoryUtili_Month table, on top of the generic PostgreSQL persistence base class. Most
 * query methods follow one path. Optional filters go into a condition map, and SqlConditionBuilder
 * turns that map into a WHERE clause and a parameter array. The SQL then goes either to the base
 * executeQuery, which returns whole documents, or straight through JDBC when the query returns
 * aggregated columns. Time filters and the parsing of returned createTime values share one
 * ISO-8601 pattern, so stored createTime text is expected in that same shape.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.MemoryUtiliMonthPersistence;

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
 * Registered as a Spring component so it can be injected wherever the month persistence interface
 * is required.
 */
@Component
public class MemoryUtiliMonthPostgresDB extends DViewPersistencePostgresDB<MemoryUtiliMonth, String> implements MemoryUtiliMonthPersistence {

    @Override
    public void removeByDate(Date endDate) {
        super.deleteByCreateTime(endDate);
    }

    @Override
    public List<MemoryUtiliMonth> selectMemoryByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {
        // A new SimpleDateFormat is built on each call because that class is not thread-safe. The
        // XXX part writes the zone offset, such as +08:00, or Z for UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // Only null skips the device filter here, so an empty string still becomes an equality
        // condition. Each map key is a fresh array, and arrays hash by identity, so keys never
        // collide, not even the two createTime bounds.
        if (deviceId != null) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startDate != null) {
            // The bound is passed as formatted text rather than as a Date value.
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
        }
        if (endDate != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // Sorting uses the createTime text, not a parsed timestamp.
        String sql = " SELECT document FROM DView8_MemoryUtili_Month " + whereClause + " ORDER BY document ->> 'createTime' ASC ";


        // An empty field list is passed here, while queryMonitor fills this argument with
        // requested field names.
        return super.executeQuery(new ArrayList<>(),sql,params);
    }

    @Override
    public List<MemoryUtiliMonth> selectMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 构建条件
        Map<String[], Object> conditions = new HashMap<>();
        // Utils.isEmpty decides whether the device filter applies, unlike the plain null check in
        // selectMemoryByDeviceIdAndTime.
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
        // The clause and the parameters come from the same builder, so the bind loop below can
        // fill placeholders in array order.
        Object[] params = sqlConditionBuilder.getParameters();

        // 构建 SQL 查询
        String sql = "SELECT " +
                "AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue, " +
                "document->>'deviceId' deviceId, " +
                " document->>'unitId' unitId, " +
                " document->>'createTime' createTime " +
                " FROM DView8_MemoryUtili_Month " + whereClause +
                " GROUP BY document->>'deviceId', document->>'unitId', document->>'createTime' " +
                " ORDER BY createTime ASC ";

        // Rows merge only when deviceId, unitId and createTime text all match. For example, two
        // rows with avgValue 40 and 60 for the same device, unit and instant come back as one row
        // with 50.
        List<MemoryUtiliMonth> infoHWMemoryMonths = new ArrayList<>();
        // Connection and statement close when the block ends, and closing the statement also
        // closes its ResultSet.
        try (Connection conn = super.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameter indexes start at 1, hence i + 1.
                stmt.setObject(i + 1, params[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                MemoryUtiliMonth infoHWMemoryMonth = new MemoryUtiliMonth();
                infoHWMemoryMonth.setAvgValue(rs.getDouble("avgValue"));
                infoHWMemoryMonth.setDeviceId(rs.getString("deviceId"));
                // unitId arrives as JSON text and is read as a long. A document without unitId
                // yields SQL NULL, which getLong turns into 0.
                infoHWMemoryMonth.setUnitId(rs.getLong("unitId"));
                // The createTime text is parsed with the same pattern used for the filters, and
                // text in any other shape throws ParseException.
                infoHWMemoryMonth.setCreateTime(sdf.parse(rs.getString("createTime")));
                infoHWMemoryMonths.add(infoHWMemoryMonth);
            }
        } catch (SQLException | ParseException e) {
            // A SQL or parse failure is only printed, and the method still returns the rows
            // collected before it, possibly none.
            e.printStackTrace();
        }
        return infoHWMemoryMonths;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        // The list is used as given, with no emptiness check like the one in the query methods.
        // The returned count comes from deleteByCondition.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        return super.deleteByCondition(whereClause,params);
    }

    @Override
    public void adds(List<MemoryUtiliMonth> infoHWMemoryMonths) {
        super.batchInsert(infoHWMemoryMonths);
    }

    @Override
    public void removeMigrationData() {
        // Matches deviceId text case-insensitively (~*) that begins with 000000- and ends with
        // -000000, such as 000000-a1-000000. Each match is then deleted by id one at a time, so N
        // matches cost one query plus N deletes.
        String sql = " SELECT document FROM DView8_MemoryUtili_Month " +
                " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<MemoryUtiliMonth> result = executeQuery(new ArrayList<>(), sql);
        for (MemoryUtiliMonth cpuUtiliMonth : result) {
            super.deleteById(cpuUtiliMonth.getId());
        }

    }

    @Override
    public List<MemoryUtiliMonth> queryMonitor(List<String> deviceIds, Date startTime, Date endTime, String... fields) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        List<String> opts = new ArrayList<>();
        // The varargs field names are copied into a list because executeQuery takes them as its
        // first argument.
        for(String field : fields){
            opts.add(field);
        }
        Map<String[], Object> conditions = new HashMap<>();
        // When Utils.isEmpty reports the list empty, the IN filter is dropped and every device in
        // the time range is returned.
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
                " SELECT document FROM DView8_MemoryUtili_Month " + whereClause + " ORDER BY document ->> 'createTime'"
                ,params);
    }

    @Override
    public List<MemoryUtiliMonth> selectMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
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
                " FROM DView8_MemoryUtili_Month " +
                whereClause +
                " GROUP BY document->>'deviceId' " +
                " ORDER BY avgValue DESC " +
                " LIMIT " + topN;

        // This query returns one row per device, with its four columns averaged over the filtered
        // rows and ranked by average avgValue, highest first. topN is written into the SQL text as
        // the LIMIT rather than bound as a parameter.
        List<MemoryUtiliMonth> results = new ArrayList<>();
        try (Connection conn = super.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                MemoryUtiliMonth infoHWCPUMonth = new MemoryUtiliMonth();
                infoHWCPUMonth.setDeviceId(rs.getString("deviceId"));
                // The three memory averages are DECIMAL results read through getLong, while
                // avgValue is read through getDouble.
                infoHWCPUMonth.setTotalTotalMemory(rs.getLong("totalTotalMemory"));
                infoHWCPUMonth.setTotalUsedMemory(rs.getLong("totalUsedMemory"));
                infoHWCPUMonth.setTotalFreeMemory(rs.getLong("totalFreeMemory"));
                infoHWCPUMonth.setAvgValue(rs.getDouble("avgValue"));
                results.add(infoHWCPUMonth);
            }
        } catch (SQLException e) {
            // Failures are printed, and the rows read so far are returned.
            e.printStackTrace();
        }
        return results;
    }

}
