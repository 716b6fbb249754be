/*
 * Stores and reads monthly PoE power records, kept as JSON documents in the
 * DView8_DevicePoEPower_Month table, on top of a generic PostgreSQL persistence base class. Insert
 * and delete calls hand off to base-class helpers. Each read method builds a condition map and
 * turns it into a parameterised WHERE clause with SqlConditionBuilder. It then appends that clause
 * to a hand-written aggregate query and maps each row into an entity or a small map. Each read
 * opens its own connection, and any caught failure is printed and yields only the rows collected
 * before it.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.DevicePoEPowerMonthPersistence;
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
 * 设备POE供电表记录持久化处理对象
 *
 */
@Component
public class DevicePoEPowerMonthPostgresDB extends DViewPersistencePostgresDB<DevicePoEPowerMonth, String> implements
        DevicePoEPowerMonthPersistence {

    @Override
    public void insertBatch(List<DevicePoEPowerMonth> dbDataList) {
        super.batchInsert(dbDataList);
    }

    @Override
    public void removeByDate(Date deadline) {
        super.deleteByCreateTime(deadline);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIdList) {
        // The key pairs a document field with an operator, which the builder reads to form the
        // test. The list is put in as given. The returned count is whatever deleteByCondition
        // reports.
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"},
                deviceIdList);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        return super.deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    @Override
    public List<DevicePoEPowerMonth> queryPowerByDeviceIdAndTime(String deviceId, Date startTime,
                                                                 Date endTime) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // this Spring component is shared as a singleton.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // The single device is wrapped in a list so the shared time-range helper can be reused for
        // one device.
        Map<String[], Object> conditions = buildTimeRangeConditions(Lists.newArrayList(deviceId), startTime, endTime);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // Grouping uses the raw createTime text, so rows of one device with identical timestamp
        // text are summed into one point. Ordering compares that text, not a parsed date.
        String sql = "SELECT SUM(CAST(document->>'power' AS DECIMAL)) AS power, "
                + " document->>'deviceId' deviceId, "
                + " document->>'createTime' createTime "
                + " FROM DView8_DevicePoEPower_Month "
                + whereSql
                + " GROUP BY document->>'deviceId', document->>'createTime' "
                + " ORDER BY document->>'createTime' ASC ";

        List<DevicePoEPowerMonth> result = new ArrayList<>();
        try (Connection connect = getPostgresConnectionObj().getConn();
             PreparedStatement pst = connect.prepareStatement(sql)) {
            // JDBC parameters are 1-based, hence i + 1. Clause and parameters come from the same
            // builder, so their order matches even though the HashMap iterates in no fixed order.
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            ResultSet rs = pst.executeQuery();
            while(rs.next()) {
                DevicePoEPowerMonth t = new DevicePoEPowerMonth();
                // The createTime text must match the formatter's pattern. Otherwise a
                // ParseException ends the loop, and the points already added are returned.
                t.setCreateTime(df.parse(rs.getString("createTime")));
                t.setDeviceId(rs.getString("deviceId"));
                // getDouble returns 0.0 when the sum is SQL NULL.
                t.setPower(rs.getDouble("power"));
                result.add(t);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> deviceIdList,
                                                            Date startTime, Date endTime, Integer topN) {
        Map<String[], Object> conditions = buildTimeRangeConditions(deviceIdList, startTime, endTime);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // With no conditions, the positive-power filter opens its own WHERE. Otherwise it is
        // joined to the built clause with AND.
        whereSql += (conditions.isEmpty() ? " WHERE " : "AND ") + "CAST(document ->> 'power' AS DECIMAL) > 0.0 ";
        // Counts rows with positive power per device, not distinct devices. A device with three
        // positive rows and two zero rows gets devicesNum 3. topN is concatenated into the text,
        // so a null topN renders as LIMIT null, which PostgreSQL treats as no limit.
        String sql = "SELECT COUNT(document->>'deviceId') AS devicesNum, "
                + " document->>'deviceId' deviceId "
                + " FROM DView8_DevicePoEPower_Month  "
                + whereSql
                + " GROUP BY document->>'deviceId' "
                + " ORDER BY devicesNum DESC "
                + " LIMIT " + topN;

        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection connect = getPostgresConnectionObj().getConn();
             PreparedStatement pst = connect.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            ResultSet rs = pst.executeQuery();
            while(rs.next()) {
                Map<String, Object> item = new HashMap<>();
                item.put("devicesNum", rs.getInt("devicesNum"));
                item.put("deviceId", rs.getString("deviceId"));
                result.add(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> countPoeByCurrentTopN(List<String> deviceIdList, Date startTime,
                                                           Date endTime, Integer topN) {
        // Unlike the other top-N queries, these conditions can also require the current field to
        // exist.
        Map<String[], Object> conditions = buildCurrentConditions(deviceIdList, startTime,
                endTime);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // Sums current per device and port. With no time bound the exists filter is not added, so
        // a port whose rows all lack current sums to NULL. NULLS LAST sorts it after all values,
        // and getDouble reads it as 0.0.
        String sql = "SELECT SUM(CAST(document ->> 'current' AS DECIMAL)) AS current, "
                + " document->>'deviceId' deviceId, "
                + " document->>'portIndex' portIndex "
                + " FROM DView8_DevicePoEPower_Month "
                + whereSql
                + " GROUP BY document->>'deviceId', document->>'portIndex' "
                + " ORDER BY current DESC NULLS LAST "
                + " LIMIT " + topN;
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection connect = getPostgresConnectionObj().getConn();
             PreparedStatement pst = connect.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            ResultSet rs = pst.executeQuery();
            while(rs.next()) {
                Map<String, Object> item = new HashMap<>();
                item.put("deviceId", rs.getString("deviceId"));
                // portIndex is text from the ->> operator, and the driver parses it into an int
                // here.
                item.put("portIndex", rs.getInt("portIndex"));
                item.put("current", rs.getDouble("current"));
                result.add(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> countPortPoeByPowerTopN(List<String> deviceIdList,
                                                             Date startTime, Date endTime, Integer topN) {
        Map<String[], Object> conditions = buildTimeRangeConditions(deviceIdList, startTime, endTime);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // Averages power per device and port over the matching rows. This ORDER BY has no NULLS
        // LAST, so in PostgreSQL a group whose power values are all missing sorts first under DESC
        // and reads back as 0.0.
        String sql = "SELECT AVG(CAST(document ->> 'power' AS DECIMAL)) AS power, "
                + " document->>'deviceId' deviceId, "
                + " document->>'portIndex' portIndex "
                + " FROM DView8_DevicePoEPower_Month  "
                + whereSql
                + " GROUP BY document->>'deviceId', document->>'portIndex' "
                + " ORDER BY power DESC "
                + " LIMIT " + topN;

        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection connect = getPostgresConnectionObj().getConn();
             PreparedStatement pst = connect.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            ResultSet rs = pst.executeQuery();
            while(rs.next()) {
                Map<String, Object> item = new HashMap<>();
                item.put("deviceId", rs.getString("deviceId"));
                // Same text-to-int reading of portIndex as in the current ranking.
                item.put("portIndex", rs.getInt("portIndex"));
                item.put("power", rs.getDouble("power"));
                result.add(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> countPoeByPowerTopN(List<String> deviceIdList,
                                                         Date startTime, Date endTime, Integer topN) {
        Map<String[], Object> conditions = buildTimeRangeConditions(deviceIdList, startTime, endTime);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // Sums power over all of a device's ports and months in range. For example, rows of 2.5
        // and 4.0 give powerTotal 6.5 for that device.
        String sql = "SELECT SUM(CAST(document ->> 'power' AS DECIMAL)) AS powerTotal, "
                + " document->>'deviceId' deviceId "
                + " FROM DView8_DevicePoEPower_Month  "
                + whereSql
                + " GROUP BY document->>'deviceId' "
                + " ORDER BY powerTotal DESC "
                + " LIMIT " + topN;

        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection connect = getPostgresConnectionObj().getConn();
             PreparedStatement pst = connect.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            ResultSet rs = pst.executeQuery();
            while(rs.next()) {
                Map<String, Object> item = new HashMap<>();
                item.put("deviceId", rs.getString("deviceId"));
                item.put("powerTotal", rs.getDouble("powerTotal"));
                result.add(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    private Map<String[], Object> buildTimeRangeConditions(List<String> deviceIdList,
                                                           Date startTime, Date endTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Keys are arrays, which HashMap compares by identity, so createTime can carry both a
        // lower and an upper bound as separate entries.
        Map<String[], Object> conditions = new HashMap<>();
        // An empty device list adds no device filter, so every device in the time range is
        // considered.
        if (!Utils.isEmpty(deviceIdList)){
            conditions.put(new String[]{"deviceId", "in"},
                    deviceIdList);
        }
        // Each bound is added on its own. A null start with a given end yields only the lessEqual
        // test. Dates are passed as formatted strings with milliseconds and offset.
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"},
                    df.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"},
                    df.format(endTime));
        }
        return conditions;
    }

    // The "current exists" condition is only added when at least one time bound is given.
    private Map<String[], Object> buildCurrentConditions(List<String> deviceIdList,
                                                         Date startTime, Date endTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceIdList)){
            conditions.put(new String[]{"deviceId", "in"},
                    deviceIdList);
        }
        // Given both bounds, three entries are added. With neither bound, only the device filter,
        // if any, remains.
        if (startTime != null && endTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"},
                    df.format(startTime));
            conditions.put(new String[]{"createTime", "lessEqual"},
                    df.format(endTime));
            conditions.put(new String[]{"current", "exists"},
                    true);
        } else if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"},
                    df.format(startTime));
            conditions.put(new String[]{"current", "exists"},
                    true);
        } else if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"},
                    df.format(endTime));
            conditions.put(new String[]{"current", "exists"},
                    true);
        }
        return conditions;
    }
}
