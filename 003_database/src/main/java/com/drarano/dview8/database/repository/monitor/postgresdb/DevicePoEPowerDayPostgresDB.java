/*
 * Reads and deletes daily PoE power records stored as JSON documents in the
 * DView8_DevicePoEPower_Day table, and ranks devices and ports by power, current or record count.
 * Each query method turns its device list and optional time bounds into a condition map through
 * buildDeviceTimeConditions or buildCurrentConditions. It hands that map to SqlConditionBuilder to
 * get a WHERE clause and ordered parameters, then binds those parameters into a PreparedStatement
 * around hand-written aggregate SQL. Rows become DevicePoEPowerDay objects or maps keyed by the
 * SQL column aliases, while inserts and date-based deletes go straight to the inherited
 * persistence helpers.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.DevicePoEPowerDayPersistence;
import com.google.common.collect.Lists;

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
 * Spring-managed bean; the base class supplies the Postgres connection and the delete and batch
 * insert helpers that this class delegates to.
 */
@Component
public class DevicePoEPowerDayPostgresDB extends DViewPersistencePostgresDB<DevicePoEPowerDay, String> implements DevicePoEPowerDayPersistence {


    /**
     * Delegates to the inherited deleteByCreateTime with the given date unchanged.
     */
    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    @Override
    public List<DevicePoEPowerDay> queryPowerByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // A fresh formatter per call, since SimpleDateFormat is not thread-safe; it uses the same
        // pattern that the condition builders use to format the time bounds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // The single device id is wrapped in a list so the shared builder can emit an "in"
        // condition; a null start or end leaves that side of the range open.
        Map<String[], Object> conditionMap = this.buildDeviceTimeConditions(Lists.newArrayList(deviceId), startTime, endTime);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        // Groups by device and createTime, so all rows of a device that share one timestamp
        // collapse into a single entry; for example two rows at the same createTime with power 1.0
        // and 2.0 yield one entry with power 3.0. Entries come back oldest first.
        String countPoeSql = "SELECT SUM(CAST(document->>'power' AS DECIMAL)) AS power, " +
                " document->>'deviceId' deviceId, " +
                " document->>'createTime' createTime " +
                " FROM DView8_DevicePoEPower_Day " +
                whereClause +
                " GROUP BY document->>'deviceId',document->>'createTime' " +
                " ORDER BY document->>'createTime' ASC ";
        List<DevicePoEPowerDay> resultList = new ArrayList<>();
        // Connection and statement close through try-with-resources; parameter i is bound at i+1
        // because JDBC indexes start at 1, in the order the builder returned them.
        try (Connection connection = this.getPostgresConnectionObj().getConn()){
            try (PreparedStatement stmt = connection.prepareStatement(countPoeSql)) {
                for(int i =0; i< parameters.length; i++){
                    stmt.setObject(i+1, parameters[i]);
                }
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    DevicePoEPowerDay devicePoEPowerDay = new DevicePoEPowerDay();
                    // createTime comes back as the stored JSON text and is parsed with the
                    // formatter's pattern; text in any other layout throws ParseException, which
                    // stops reading further rows.
                    devicePoEPowerDay.setCreateTime(sdf.parse(rs.getString("createTime")));
                    devicePoEPowerDay.setDeviceId(rs.getString("deviceId"));
                    devicePoEPowerDay.setPower(Double.valueOf(rs.getString("power")));
                    resultList.add(devicePoEPowerDay);
                }
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // Only a device "in" condition is built here, and the list is passed exactly as given,
        // with no emptiness check like the one in the query builders.
        conditionMap.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        // Returns whatever count deleteByCondition reports for the built clause and parameters.
        return this.deleteByCondition(whereClause, parameters);
    }

    @Override
    public List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> deviceIds, Date startTime, Date endTime, Integer rows) {
        // A null or empty device list adds no device filter, so the ranking then covers every
        // device in the time range.
        Map<String[], Object> conditionMap = this.buildDeviceTimeConditions(deviceIds, startTime, endTime);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        // 添加能耗大于0的数据
        whereClause += (conditionMap.isEmpty() ? " WHERE " : "AND ") + "CAST(document ->> 'power' AS DECIMAL) > 0.0 ";

        // Counts, per device, only the rows whose power is above zero; that filter opens its own
        // WHERE when no condition was built and is joined with AND otherwise. For example a device
        // with rows of power 0, 1.2 and 3.4 gets devicesNum 2. Devices are ranked by that count,
        // highest first, and rows caps the list length.
        String countPoeSql = "SELECT COUNT(document->>'deviceId') AS devicesNum, " +
                " document->>'deviceId' deviceId " +
                " FROM DView8_DevicePoEPower_Day " +
                whereClause +
                " GROUP BY document->>'deviceId' " +
                " ORDER BY devicesNum DESC " +
                " LIMIT " + rows ;
        List<Map<String, Object>> resultList = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn()){
            try (PreparedStatement stmt = connection.prepareStatement(countPoeSql)) {
                for(int i =0; i< parameters.length; i++){
                    stmt.setObject(i+1, parameters[i]);
                }
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("devicesNum", rs.getInt("devicesNum"));
                    resultMap.put("deviceId", rs.getString("deviceId"));
                    resultList.add(resultMap);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public List<Map<String, Object>> countPoeByCurrentTopN(List<String> deviceIds, Date startTime, Date endTime, Integer rows) {
        // Uses buildCurrentConditions, which also requires a current field whenever at least one
        // time bound is given.
        Map<String[], Object> conditionMap = this.buildCurrentConditions(deviceIds, startTime, endTime);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        // Current is summed per device and port, so a port appears once.
        String countPoeSql = "SELECT SUM(CAST(document ->> 'current' AS DECIMAL)) AS current, " +
                " document->>'deviceId' deviceId, " +
                " document->>'portIndex' portIndex" +
                " FROM DView8_DevicePoEPower_Day " +
                whereClause +
                " GROUP BY document->>'deviceId', document->>'portIndex' " +
                " ORDER BY current DESC NULLS LAST " +
                " LIMIT " + rows ;
        List<Map<String, Object>> resultList = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn()){
            try (PreparedStatement stmt = connection.prepareStatement(countPoeSql)) {
                for(int i =0; i< parameters.length; i++){
                    stmt.setObject(i+1, parameters[i]);
                }
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("deviceId", rs.getString("deviceId"));
                    // portIndex is stored as JSON text and read through getInt, so a missing index
                    // reads as 0.
                    resultMap.put("portIndex", rs.getInt("portIndex"));
                    // A null sum, as for a port with no current values, reads as 0.0 through
                    // getDouble and sorts after every real value because of NULLS LAST.
                    resultMap.put("current", rs.getDouble("current"));
                    resultList.add(resultMap);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Builds the same device and time conditions as buildDeviceTimeConditions, but any given bound
     * also adds an exists condition on current. With both bounds null no existence condition is
     * added, so rows without a current value can then be included.
     */
    private Map<String[], Object> buildCurrentConditions(List<String> deviceIds, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditionMap.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (startTime != null && endTime != null) {
            conditionMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
            conditionMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
            conditionMap.put(new String[]{"current", "exists"}, true);
        } else if (startTime != null) {
            conditionMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
            conditionMap.put(new String[]{"current", "exists"}, true);
        } else if (endTime != null) {
            conditionMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
            conditionMap.put(new String[]{"current", "exists"}, true);
        }
        return conditionMap;
    }

    @Override
    public List<Map<String, Object>> countPortPoeByPowerTopN(List<String> deviceIds, Date startTime, Date endTime, Integer rows) {
        // Same device and time filter as the device-level power ranking, with no positive-power
        // filter added.
        Map<String[], Object> conditionMap = this.buildDeviceTimeConditions(deviceIds, startTime, endTime);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        // Power is averaged over the rows of each port in the range, so a port appears once with
        // its average.
        String countPoeSql = "SELECT AVG(CAST(document ->> 'power' AS DECIMAL)) AS power, " +
                " document->>'deviceId' deviceId, " +
                " document->>'portIndex' portIndex" +
                " FROM DView8_DevicePoEPower_Day " +
                whereClause +
                " GROUP BY document->>'deviceId', document->>'portIndex' " +
                " ORDER BY power DESC " +
                " LIMIT " + rows ;
        List<Map<String, Object>> resultList = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn()){
            try (PreparedStatement stmt = connection.prepareStatement(countPoeSql)) {
                for(int i =0; i< parameters.length; i++){
                    stmt.setObject(i+1, parameters[i]);
                }
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("deviceId", rs.getString("deviceId"));
                    resultMap.put("portIndex", rs.getInt("portIndex"));
                    // For example a port with rows of power 2.0 and 4.0 in the range reports 3.0
                    // and is ranked by that value.
                    resultMap.put("power", rs.getDouble("power"));
                    resultList.add(resultMap);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Produces condition entries keyed by a {field, operator} pair. Each key is a fresh array, and
     * arrays use identity equality, so the greaterEqual and lessEqual createTime entries stay
     * separate in the HashMap instead of overwriting each other. A null or empty device list or a
     * null bound contributes no entry, and an all-null call yields an empty map, which
     * countPoeByPdDeviceTopN treats as having no WHERE clause.
     */
    private Map<String[], Object> buildDeviceTimeConditions(List<String> deviceIds, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditionMap.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (startTime != null) {
            // Bounds are inclusive on both ends and passed as text formatted in the pattern that
            // queryPowerByDeviceIdAndTime uses to parse createTime.
            conditionMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditionMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        return conditionMap;
    }

    @Override
    public List<Map<String, Object>> countPoeByPowerTopN(List<String> deviceIds, Date startTime, Date endTime, Integer rows) {
        Map<String[], Object> conditionMap = this.buildDeviceTimeConditions(deviceIds, startTime, endTime);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        // Sums power per device over the range and ranks devices highest first; for example rows
        // of 1.5 and 2.5 for one device give powerTotal 4.0. The rows value is placed directly
        // into the LIMIT text.
        String countPoeSql = "SELECT SUM(CAST(document ->> 'power' AS DECIMAL)) AS powerTotal, " +
                " document->>'deviceId' deviceId " +
                " FROM DView8_DevicePoEPower_Day " +
                whereClause +
                " GROUP BY document->>'deviceId' " +
                " ORDER BY powerTotal DESC " +
                " LIMIT " + rows ;
        List<Map<String, Object>> resultList = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn()){
            try (PreparedStatement stmt = connection.prepareStatement(countPoeSql)) {
                for(int i =0; i< parameters.length; i++){
                    stmt.setObject(i+1, parameters[i]);
                }
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("deviceId", rs.getString("deviceId"));
                    // powerTotal is read with getDouble, so a null sum reads as 0.0.
                    resultMap.put("powerTotal", rs.getDouble("powerTotal"));
                    resultList.add(resultMap);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public void insertBatch(List<DevicePoEPowerDay> insertList) {
        // Delegates to the inherited batchInsert with the list unchanged.
        super.batchInsert(insertList);
    }
}
