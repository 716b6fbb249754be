/*
 * Reads and deletes quarterly fan speed records kept as JSON documents in the DView8_Fan_Quarter
 * table. Each method puts its optional device and time filters into a map keyed by {field,
 * operator}, gets a WHERE clause and its parameter values from SqlConditionBuilder, and appends
 * its own ORDER BY, GROUP BY or LIMIT. Whole-document reads and deletes use inherited helpers. The
 * averaging queries run their own JDBC statement and map the columns into FanQuarter objects.
 * Filter times are formatted, and stored times parsed, with the same ISO-8601 pattern.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.FanQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.FanQuarterPersistence;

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
public class FanQuarterPostgresDB extends DViewPersistencePostgresDB<FanQuarter, String> implements FanQuarterPersistence {
    /**
     * Passes the time straight to the inherited deleteByCreateTime.
     */
    @Override
    public void removeByDate(Date createTime) {
        super.deleteByCreateTime(createTime);
    }

    /**
     * The fanId value is used as the deviceId filter. It is skipped only when it is null.
     */
    @Override
    public List<FanQuarter> selectFanByDeviceIdAndTime(String fanId, Date startTime, Date endTime) {
        // A fresh formatter per call keeps concurrent calls on this shared component from sharing
        // SimpleDateFormat's mutable state. It uses the JVM default time zone for the offset.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        String sql = " SELECT document FROM DView8_Fan_Quarter ";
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
        // Rows are sorted by the text value of createTime, which follows time order only while
        // every stored value uses the same format and offset.
        sql = sql + whereClause + " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public List<FanQuarter> selectFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        String sql = "SELECT AVG(CAST(document->>'avgSpeed' AS DECIMAL)) AS avgSpeed, " +
                " document->>'deviceId' deviceId, " +
                " document->>'unitId' unitId, " +
                " document->>'fanId' fanId, " +
                " document->>'createTime' createTime " +
                " FROM DView8_Fan_Quarter ";
        Map<String[], Object> conditionMap = new HashMap<>();
        // Utils.isEmpty decides whether the device filter applies. Without it, every device in the
        // time range is averaged.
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
        // Each group is one distinct device, unit, fan and createTime combination. The average
        // therefore covers only rows that repeat all four values, for example speeds 30 and 50
        // giving 40.
        sql = sql + whereClause +
                " GROUP BY document->>'deviceId', document->>'unitId', document->>'fanId', document->>'createTime' " +
                " ORDER BY createTime ASC ";
        List<FanQuarter> list = new ArrayList<>();
        // The connection and statement are closed automatically when the block exits, including on
        // exceptions.
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement pstmt = conn.prepareStatement(sql)
        ) {
            // Placeholders are numbered from 1 in JDBC, so the parameter at index 0 is bound to
            // position 1.
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                FanQuarter fan = new FanQuarter();
                fan.setDeviceId(rs.getString("deviceId"));
                // Unlike the monthly version, the columns are read with getLong and getDouble.
                // These return 0 for an SQL NULL instead of throwing.
                fan.setUnitId(rs.getLong("unitId"));
                fan.setFanId(rs.getLong("fanId"));
                fan.setAvgSpeed(rs.getDouble("avgSpeed"));
                // createTime is parsed with the same pattern that formatted the filters. A stored
                // value in another format raises ParseException.
                fan.setCreateTime(sdf.parse(rs.getString("createTime")));
                list.add(fan);
            }
        } catch (SQLException | ParseException e) {
            // The error is only printed. The caller gets whatever rows were added before the
            // failure, possibly none.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceids) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // No check on deviceids is made here. A null or empty list goes to SqlConditionBuilder
        // unchanged.
        conditionMap.put(new String[]{"deviceId", "in"}, deviceids);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    @Override
    public List<FanQuarter> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime,String... conditionStr) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        String sql = " SELECT document FROM DView8_Fan_Quarter ";
        Map<String[], Object> conditionMap = new HashMap<>();
        // With a null or empty id list the query covers all devices in the time range.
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
        List<String> fieldName = new ArrayList<>();
        // The optional field names are collected into a list for the inherited executeQuery. Zero
        // names give an empty list.
        for(String f : conditionStr){
            fieldName.add(f);
        }
        sql = sql + whereClause + " ORDER BY document ->> 'createTime'" ;
        return executeQuery(fieldName,sql, parameters);
    }

    @Override
    public List<FanQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Averages speed over all units and fans of a device that share a createTime, giving one
        // row per device and time.
        String sql = "SELECT AVG(CAST(document->>'avgSpeed' AS DECIMAL)) AS avgSpeed, " +
                " document->>'deviceId' deviceId, " +
                " document->>'createTime' createTime " +
                " FROM DView8_Fan_Quarter ";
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
        sql = sql + whereClause +
                " GROUP BY document->>'deviceId', document->>'createTime' " +
                " ORDER BY createTime DESC  LIMIT " +
                limit;
        List<FanQuarter> list = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement pstmt = conn.prepareStatement(sql)
        ) {
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                FanQuarter fan = new FanQuarter();
                fan.setDeviceId(rs.getString("deviceId"));
                // Unit and fan are not selected, so those fields of each FanQuarter stay unset.
                fan.setAvgSpeed(rs.getDouble("avgSpeed"));
                fan.setCreateTime(sdf.parse(rs.getString("createTime")));
                list.add(fan);
            }
        } catch (SQLException | ParseException e) {
            // SQL and parse errors are swallowed after printing, so an empty list can mean either
            // no data or a failure.
            e.printStackTrace();
        }
        return list;
    }
}
