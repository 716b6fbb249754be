/*
 * Reads and writes hourly PoE power records kept as JSON documents in the
 * DView8_DevicePoEPower_Hour table, through a Spring component built on the shared Postgres
 * persistence base class. Each query method follows the same path: buildConditions or
 * buildCurrentConditions turns the device list and time bounds into a condition map,
 * SqlConditionBuilder renders that map as a WHERE clause with positional parameters, and the
 * method binds those parameters in order and maps each result row into an entity or a key/value
 * map. Deletes, batch inserts and the hourly roll-up in dataMerge are passed to base-class
 * methods.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.DevicePoEPowerHourPersistence;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DevicePoEPowerHourPostgresDB extends DViewPersistencePostgresDB<DevicePoEPowerHour, String> implements DevicePoEPowerHourPersistence {
    /**
     * Removes rows by creation time through the base class; the matching rule on createTime lives
     * there.
     */
    @Override
    public void removeByDate(Date createTime) {
        this.deleteByCreateTime(createTime);
    }

    /**
     * Passes the whole list to the base batch insert and returns what that returns.
     */
    @Override
    public List<DevicePoEPowerHour> adds(List<DevicePoEPowerHour> entitys) {
        return this.batchInsert(entitys);
    }

    /**
     * Returns one entry per distinct createTime for a single device, summing power over all its
     * ports in that hour; for example, two ports reporting 1.5 and 2.0 in the same hour give a
     * single entry with power 3.5, and entries come back oldest first.
     */
    @Override
    public List<DevicePoEPowerHour> queryPowerByDeviceIdAndTime(String deviceId, Date startTimestamp, Date endTimestamp) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // this component's methods can run concurrently.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // The single device id is wrapped in a list so the shared condition builder can emit its
        // usual "in" filter.
        Map<String[], Object> conditions = this.buildConditions(Lists.newArrayList(deviceId), startTimestamp, endTimestamp);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sql = "SELECT " +
                "SUM(CAST(document->>'power' AS DECIMAL)) AS power, " +
                " document->>'deviceId' deviceId, " +
                " document->>'createTime' createTime " +
                " FROM DView8_DevicePoEPower_Hour " +
                whereClause +
                " GROUP BY document->>'deviceId', document->>'createTime' " +
                " ORDER BY document->>'createTime' ASC " ;

        List<DevicePoEPowerHour> devicePoEPowerHours = new ArrayList<>();
        // Any SQLException or ParseException is printed and the rows mapped up to that point are
        // returned, so callers get a shorter or empty list rather than an exception.
        try (Connection conn = this.getPostgresConnectionObj().getConn()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    // JDBC parameters are 1-based while the builder's array is 0-based, hence i +
                    // 1.
                    ps.setObject(i + 1, params[i]);
                }
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    DevicePoEPowerHour devicePoEPowerHour = new DevicePoEPowerHour();
                    // The stored createTime text must match the formatter's pattern; if one row's
                    // text does not, parsing throws, the loop stops and only earlier rows are
                    // kept.
                    devicePoEPowerHour.setCreateTime(sdf.parse(rs.getString("createTime")));
                    devicePoEPowerHour.setDeviceId(rs.getString("deviceId"));
                    // getDouble yields 0.0 when the summed power is SQL NULL.
                    devicePoEPowerHour.setPower(rs.getDouble("power"));
                    devicePoEPowerHours.add(devicePoEPowerHour);
                }
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return devicePoEPowerHours;
    }

    /**
     * Deletes every row whose deviceId is in the given list and returns the count reported by the
     * base delete.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> eqConditions = new HashMap<>();
        eqConditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(eqConditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        return this.deleteByCondition(whereClause, params);
    }

    @Override
    public List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        Map<String[], Object> conditions = this.buildConditions(deviceIds, startTime, endTime);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // This appends straight after the builder's clause, joining with AND when it holds
        // conditions and starting a WHERE otherwise. Only rows with positive power are counted.
        String extendWhereClause = whereClause + (conditions.isEmpty() ? " WHERE " : "AND ")
                + "CAST(document ->> 'power' AS DECIMAL) > 0.0 ";

        // topN is concatenated into the SQL text, not bound, so it adds no entry to params and the
        // bind loop below stays aligned with the builder's parameters.
        String sql = "SELECT " +
                "COUNT(document->>'deviceId') AS devicesNum, " +
                " document->>'deviceId' deviceId " +
                " FROM DView8_DevicePoEPower_Hour " +
                extendWhereClause +
                " GROUP BY document->>'deviceId' " +
                " ORDER BY devicesNum DESC " +
                " LIMIT " + topN;

        List<Map<String, Object>> list = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    Map<String, Object> rows = new HashMap<>();
                    // devicesNum is read with getInt, which narrows the COUNT result.
                    rows.put("devicesNum",rs.getInt("devicesNum"));
                    rows.put("deviceId",rs.getString("deviceId"));
                    list.add(rows);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<Map<String, Object>> countPoeByCurrentTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        Map<String[], Object> conditions = this.buildCurrentConditions(deviceIds, startTime, endTime);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // Groups are per device and port, so one device can appear several times; NULLS LAST
        // pushes groups whose current sums to NULL below every group with a value.
        String sql = "SELECT " +
                "SUM(CAST(document ->> 'current' AS DECIMAL)) AS current, " +
                " document->>'deviceId' deviceId, " +
                " document->>'portIndex' portIndex" +
                " FROM DView8_DevicePoEPower_Hour " +
                whereClause +
                " GROUP BY document->>'deviceId', document->>'portIndex' " +
                " ORDER BY current DESC NULLS LAST " +
                " LIMIT " + topN;

        List<Map<String, Object>> list = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    Map<String, Object> rows = new HashMap<>();
                    rows.put("deviceId",rs.getString("deviceId"));
                    // portIndex comes back from the JSON as text, and getInt converts it; a
                    // missing index reads as 0.
                    rows.put("portIndex",rs.getInt("portIndex"));
                    rows.put("current",rs.getDouble("current"));
                    list.add(rows);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<Map<String, Object>> countPortPoeByPowerTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        Map<String[], Object> conditions = this.buildConditions(deviceIds, startTime, endTime);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sql = "SELECT " +
                "AVG(CAST(document ->> 'power' AS DECIMAL)) AS power, " +
                " document->>'deviceId' deviceId, " +
                " document->>'portIndex' portIndex" +
                " FROM DView8_DevicePoEPower_Hour " +
                whereClause +
                " GROUP BY document->>'deviceId', document->>'portIndex' " +
                " ORDER BY power DESC " +
                " LIMIT " + topN;

        List<Map<String, Object>> list = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    Map<String, Object> rows = new HashMap<>();
                    rows.put("deviceId",rs.getString("deviceId"));
                    rows.put("portIndex",rs.getInt("portIndex"));
                    rows.put("power",rs.getDouble("power"));
                    list.add(rows);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds the filter map shared by most queries, adding only the parts whose inputs are
     * present, so null or empty arguments widen the query; with no device ids and both times null
     * the map is empty and every row matches.
     */
    private Map<String[], Object> buildConditions(List<String> deviceIds, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Keys are String arrays holding a field name and an operator; arrays hash by identity, so
        // the two createTime keys never collide and both bounds stay in the map.
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (startTime != null) {
            // Bounds are compared as formatted text in the stored ISO-like pattern, which orders
            // correctly only while both sides use the same offset and precision.
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        return conditions;
    }

    /**
     * Same device and time filters as buildConditions, but whenever at least one time bound is
     * given it also requires the document to carry a current field; with both bounds null no such
     * requirement is added.
     */
    private Map<String[], Object> buildCurrentConditions(List<String> deviceIds, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (startTime != null && endTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
            conditions.put(new String[]{"current", "exists"}, true);
        } else if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
            conditions.put(new String[]{"current", "exists"}, true);
        } else if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
            conditions.put(new String[]{"current", "exists"}, true);
        }
        return conditions;
    }

    @Override
    public List<Map<String, Object>> countPoeByPowerTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        Map<String[], Object> conditions = this.buildConditions(deviceIds, startTime, endTime);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sql = "SELECT " +
                "SUM(CAST(document ->> 'power' AS DECIMAL)) AS powerTotal, " +
                " document->>'deviceId' deviceId " +
                " FROM DView8_DevicePoEPower_Hour " +
                whereClause +
                " GROUP BY document->>'deviceId' " +
                " ORDER BY powerTotal DESC " +
                " LIMIT " + topN;

        List<Map<String, Object>> list = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    Map<String, Object> rows = new HashMap<>();
                    rows.put("deviceId",rs.getString("deviceId"));
                    // A device whose sum is NULL reads as 0.0 here, yet the SQL ORDER BY ranks
                    // NULLs as largest in a descending sort.
                    rows.put("powerTotal",rs.getDouble("powerTotal"));
                    list.add(rows);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    @Override
    public <T, N> void dataMerge(Date startInfoTime,
                                 Date endInfoTime,
                                 Date startTimestamp,
                                 Date endTimestamp,
                                 Class<T> inputType,
                                 Class<N> origailType) {

        List<String> otherColumns = Arrays.asList();
        // Grouping by device and port means each merged row stands for one port over the merged
        // window.
        String groupBy = "GROUP BY document->>'deviceId' ,document->>'portIndex'";
        // isPower is true only when the target type is exactly DevicePoEPowerHour, and it is
        // handed on so the base merge can tell which kind of record it is building.
        boolean isPower = inputType.equals(DevicePoEPowerHour.class);
        // Power and current are averaged as decimals and cast to DECIMAL(10,2), so the merged
        // values keep two decimal places; the quoted aliases keep the camel-case keys deviceId and
        // portIndex, which PostgreSQL would otherwise fold to lower case.
        List<String> avgColumns = isPower ?
                Arrays.asList("CAST(AVG(CAST(document ->> 'power' AS DECIMAL)) AS DECIMAL(10,2)) AS \"power\"",
                        "CAST(AVG(CAST(document ->> 'current' AS DECIMAL)) AS DECIMAL(10,2)) AS \"current\"",
                        "document->>'deviceId' \"deviceId\"",
                        "document->>'portIndex' \"portIndex\"")
                : Arrays.asList("CAST(AVG(CAST(document ->> 'power' AS DECIMAL)) AS DECIMAL(10,2)) AS \"power\"",
                "CAST(AVG(CAST(document ->> 'current' AS DECIMAL)) AS DECIMAL(10,2)) AS \"current\"",
                "document->>'deviceId' \"deviceId\"",
                "document->>'portIndex' \"portIndex\"");
        super.dataMerge(avgColumns, groupBy, startInfoTime, endInfoTime, startTimestamp, endTimestamp, inputType, origailType, isPower);
    }
}
