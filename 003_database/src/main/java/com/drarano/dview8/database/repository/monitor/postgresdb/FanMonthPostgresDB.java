/*
 * Reads and deletes monthly fan speed records kept as JSON documents in the DView8_Fan_Month
 * table. Each query turns optional device and time filters into a map of {field, operator} keys
 * and gives it to SqlConditionBuilder, which returns a WHERE clause and its bound parameters; the
 * method then adds its own ordering. Whole-document queries and deletes go through inherited
 * helpers. The two averaging queries open their own connection and build FanMonth objects from the
 * returned columns by hand. Times are written as filter values, and parsed back, with a single
 * ISO-8601 pattern that has milliseconds and an offset.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.FanMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.FanMonthPersistence;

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

@Component
public class FanMonthPostgresDB extends DViewPersistencePostgresDB<FanMonth, String> implements FanMonthPersistence {
    /**
     * Delegates entirely to the inherited deleteByCreateTime, so what counts as a match on the
     * given time is set there.
     */
    @Override
    public void removeByDate(Date createTime) {
        super.deleteByCreateTime(createTime);
    }

    /**
     * The fanId argument is matched against the documents' deviceId field, and only a null value
     * drops that filter. Null start or end times leave that side of the range open.
     */
    @Override
    public List<FanMonth> selectFanByDeviceIdAndTime(String fanId, Date startTime, Date endTime) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // this Spring component is shared between callers. It formats in the JVM's default time
        // zone.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        String sql = " SELECT document FROM DView8_Fan_Month ";
        // The keys are arrays, which compare by identity, so the two createTime entries stay
        // separate even though they name the same field.
        Map<String[], Object> conditionMap = new HashMap<>();
        if (fanId != null) {
            conditionMap.put(new String[]{"deviceId", "equal"}, fanId);
        }
        if(startTime != null)
            conditionMap.put(new String[]{"createTime","greaterEqual"},sdf.format(startTime));
        if(endTime != null)
            conditionMap.put(new String[]{"createTime","lessEqual"},sdf.format(endTime));
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        sql = sql + whereClause + " ORDER BY document ->> 'createTime' ASC ";
        // The empty list means no field names are passed to the inherited executeQuery.
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    /**
     * Unlike the whole-document query, this one skips the device filter when Utils.isEmpty reports
     * the id as empty, not only when it is null.
     */
    @Override
    public List<FanMonth> selectFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // The cast is needed because ->> returns text, and AVG needs a number.
        String sql = "SELECT AVG(CAST(document->>'avgSpeed' AS DECIMAL)) AS avgSpeed, " +
                " document->>'deviceId' deviceId, " +
                " document->>'unitId' unitId, " +
                " document->>'fanId' fanId, " +
                " document->>'createTime' createTime " +
                " FROM DView8_Fan_Month ";
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditionMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if(startTime != null)
            conditionMap.put(new String[]{"createTime","greaterEqual"},sdf.format(startTime));
        if(endTime != null)
            conditionMap.put(new String[]{"createTime","lessEqual"},sdf.format(endTime));
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // createTime is part of the grouping key, so AVG only merges rows that share device, unit,
        // fan and time. For example, two such rows with speeds 10 and 20 become one row with 15.
        // ORDER BY uses the text alias, so rows are sorted by the string form of createTime.
        sql = sql + whereClause +
                " GROUP BY document->>'deviceId', document->>'unitId', document->>'fanId', document->>'createTime' " +
                " ORDER BY createTime ASC ";
        List<FanMonth> list = new ArrayList<>();
        // try-with-resources closes the statement and the connection even if reading or parsing
        // fails.
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement pstmt = conn.prepareStatement(sql)
        ) {
            // JDBC parameter indexes start at 1, so array slot i is bound to placeholder i + 1.
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                FanMonth fan = new FanMonth();
                fan.setDeviceId(rs.getString("deviceId"));
                // Values come back as text and are parsed here. A missing unitId or fanId would
                // make parseLong throw NumberFormatException, and that exception is not caught
                // below.
                fan.setUnitId(Long.parseLong(rs.getString("unitId")));
                fan.setFanId(Long.parseLong(rs.getString("fanId")));
                fan.setAvgSpeed(Double.parseDouble(rs.getString("avgSpeed")));
                // The stored createTime must match the same pattern used for the filters.
                // Otherwise a ParseException ends the loop.
                fan.setCreateTime(sdf.parse(rs.getString("createTime")));
                list.add(fan);
            }
        } catch (SQLException | ParseException e) {
            // After an error the method still returns the list, holding only the rows read before
            // the failure.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceids) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // The "in" condition is added without checking the list, so a null or empty list is passed
        // to the builder as it is.
        conditionMap.put(new String[]{"deviceId", "in"}, deviceids);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    @Override
    public List<FanMonth> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime,String... conditionStr) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        String sql = " SELECT document FROM DView8_Fan_Month ";
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditionMap.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if(startTime != null)
            conditionMap.put(new String[]{"createTime","greaterEqual"},sdf.format(startTime));
        if(endTime != null)
            conditionMap.put(new String[]{"createTime","lessEqual"},sdf.format(endTime));
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // The varargs field names are copied into a list because the inherited executeQuery takes
        // a list. What it does with them is decided there.
        List<String> fieldName = new ArrayList<>();
        for(String f : conditionStr){
            fieldName.add(f);
        }
        // No direction is given, so PostgreSQL's default ascending order applies.
        sql = sql + whereClause + " ORDER BY document ->> 'createTime'" ;
        return executeQuery(fieldName,sql, parameters);
    }

    @Override
    public List<FanMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Compared with selectFanGroupDeviceIdAndUnitId, unit and fan are left out of both the
        // selected columns and the grouping.
        String sql = "SELECT AVG(CAST(document->>'avgSpeed' AS DECIMAL)) AS avgSpeed, " +
                " document->>'deviceId' deviceId, " +
                " document->>'createTime' createTime " +
                " FROM DView8_Fan_Month ";
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditionMap.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if(startTime != null)
            conditionMap.put(new String[]{"createTime","greaterEqual"},sdf.format(startTime));
        if(endTime != null)
            conditionMap.put(new String[]{"createTime","lessEqual"},sdf.format(endTime));
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // Rows of all units of one device at the same createTime are averaged into one row. LIMIT
        // counts these grouped rows across all devices, newest first, not N
        // per device.
        sql = sql + whereClause +
                " GROUP BY document->>'deviceId', document->>'createTime' " +
                " ORDER BY createTime DESC  LIMIT " +
                limit;
        List<FanMonth> list = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement pstmt = conn.prepareStatement(sql)
        ) {
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                FanMonth fan = new FanMonth();
                fan.setDeviceId(rs.getString("deviceId"));
                // Only deviceId, avgSpeed and createTime are filled. Unit and fan keep the
                // defaults of a new FanMonth.
                fan.setAvgSpeed(Double.parseDouble(rs.getString("avgSpeed")));
                fan.setCreateTime(sdf.parse(rs.getString("createTime")));
                list.add(fan);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return list;
    }
}
