/*
 * Reads and deletes quarter-interval PoE power rows that are stored as JSON documents in the
 * DView8_DevicePoEPower_Quarter table, building on the generic PostgreSQL persistence base. Each
 * query method follows the same path. A private helper turns a device list and optional time
 * bounds into a condition map, and SqlConditionBuilder renders that map into a WHERE clause plus
 * an ordered parameter array. The SQL is assembled around that clause, the parameters are bound by
 * position, and each result row becomes a model object or a map. Deletes by date and batch inserts
 * are handed to base-class methods. SQL errors are printed, and the list built so far is returned
 * instead of thrown.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.DevicePoEPowerQuarterPersistence;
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
 * PoE授电信息 POSTGRESDB 实现类
 *
 */
@Component
public class DevicePoEPowerQuarterPostgresDB extends DViewPersistencePostgresDB<DevicePoEPowerQuarter, String>
        implements DevicePoEPowerQuarterPersistence {

    @Override
    public void removeByDate(Date createTime) {
        this.deleteByCreateTime(createTime);
    }

    /**
     * Returns total power per createTime for one device, in ascending createTime order. All rows
     * that share a deviceId and createTime are summed, so two rows with power 3.5 and 2.0 come
     * back as one object with power 5.5.
     */
    @Override
    public List<DevicePoEPowerQuarter> queryPowerByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // A local formatter is used because SimpleDateFormat is not thread-safe. It parses the
        // createTime text back into a Date, so the stored text must match this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = buildDeviceTimeConditions(Lists.newArrayList(deviceId), startTime, endTime);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        String sql = "SELECT SUM(CAST(document->>'power' AS DECIMAL)) AS power, "
                + " document->>'deviceId' deviceId, "
                + " document->>'createTime' createTime "
                + " FROM DView8_DevicePoEPower_Quarter"
                // 加上实际的where条件
                + " " + whereClause
                + " GROUP BY document->>'deviceId', document->>'createTime' "
                + " ORDER BY document->>'createTime' ASC ";
        List<DevicePoEPowerQuarter> resultList = new ArrayList<>();
        // Try-with-resources closes the statement and the connection; the ResultSet is closed
        // together with its statement.
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            // JDBC indices start at 1, and the parameters are bound in the order the builder
            // produced them, which must match the placeholder order in whereClause.
            for (int i = 0; i < parameters.length; i++) {
                stmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                DevicePoEPowerQuarter power = new DevicePoEPowerQuarter();
                // If one createTime fails to parse, the loop stops at that row, but the rows
                // already added are still returned.
                power.setCreateTime(sdf.parse(rs.getString("createTime")));
                power.setDeviceId(rs.getString("deviceId"));
                // getDouble yields 0.0 when the SUM is SQL NULL.
                power.setPower(rs.getDouble("power"));
                resultList.add(power);
            }
        } catch (SQLException | ParseException e) {
            // The error is only printed, so callers cannot tell a failed query from one that
            // matched nothing.
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Deletes every row whose deviceId is in the list and returns the count reported by
     * deleteByCondition.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        return deleteByCondition(builder.getWhereClause(), builder.getParameters());
    }

    /**
     * Ranks devices by how many quarter rows they have with positive power. For example, a device
     * with four such rows gets devicesNum 4, and only the first top devices are kept.
     */
    @Override
    public List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> sourceDeviceList, Date startTime, Date endTime, Integer top) {
        Map<String[], Object> conditions = buildDeviceTimeConditions(sourceDeviceList, startTime, endTime);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        // 只对功率大于0的记录计数
        whereClause += (conditions.isEmpty() ? " WHERE " : "AND ") + "CAST(document ->> 'power' AS DECIMAL) > 0.0 ";
        String sql = "SELECT COUNT(document->>'deviceId') AS devicesNum, "
                + " document->>'deviceId' deviceId "
                + " FROM DView8_DevicePoEPower_Quarter"
                // 加上实际的where条件
                + " " + whereClause
                + " GROUP BY document->>'deviceId' "
                + " ORDER BY devicesNum DESC "
                + " LIMIT " + top;
        List<Map<String, Object>> resultList = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                stmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                // COUNT is read as an int under the same key the SQL aliases it to.
                row.put("devicesNum", rs.getInt("devicesNum"));
                row.put("deviceId", rs.getString("deviceId"));
                resultList.add(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Sums current per device and port and returns the largest totals first. NULLS LAST puts
     * groups that have no current value at the end, so they fall outside the limit first.
     */
    @Override
    public List<Map<String, Object>> countPoeByCurrentTopN(List<String> sourceDeviceList, Date startTime, Date endTime, Integer top) {
        // Unlike the other queries, this one uses buildCurrentConditions, so once any time bound
        // is given, rows without a current field are excluded.
        Map<String[], Object> conditions = buildCurrentConditions(sourceDeviceList, startTime, endTime);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        String sql = "SELECT SUM(CAST(document ->> 'current' AS DECIMAL)) AS current, "
                + " document->>'deviceId' deviceId, "
                + " document->>'portIndex' portIndex "
                + "FROM DView8_DevicePoEPower_Quarter"
                // 加上实际的where条件
                + " " + whereClause
                + " GROUP BY document->>'deviceId', document->>'portIndex' "
                + " ORDER BY current DESC NULLS LAST "
                + " LIMIT " + top;
        List<Map<String, Object>> resultList = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                stmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                row.put("deviceId", rs.getString("deviceId"));
                row.put("portIndex", rs.getInt("portIndex"));
                // A NULL sum reads as 0.0 here, so such a group looks the same as a real zero.
                row.put("current", rs.getDouble("current"));
                resultList.add(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Builds the same device and time conditions as buildDeviceTimeConditions, and also adds a
     * current-exists condition whenever at least one time bound is set. With both bounds null,
     * only the device filter, if any, remains.
     */
    private Map<String[], Object> buildCurrentConditions(List<String> sourceDeviceList, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();

        // 添加deviceId条件(如果非空)
        if (!Utils.isEmpty(sourceDeviceList)) {
            // The String[] keys compare by identity, so every put adds a separate entry and the
            // two createTime bounds never overwrite each other.
            conditions.put(new String[]{"deviceId", "in"}, sourceDeviceList);
        }

        // 添加时间范围条件
        if (startTime != null && endTime != null) {
            // Both bounds are passed as formatted text with milliseconds and a zone offset, not as
            // Date objects.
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

    /**
     * Ranks device ports by average power. A port whose rows hold 2.0 and 4.0 scores 3.0, and the
     * first top ports are kept.
     */
    @Override
    public List<Map<String, Object>> countPortPoeByPowerTopN(List<String> sourceDeviceList, Date startTime, Date endTime, Integer top) {
        Map<String[], Object> conditions = buildDeviceTimeConditions(sourceDeviceList, startTime, endTime);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        // Because these are averages, a port with few high readings can rank above a port with
        // many moderate ones.
        String sql = "SELECT AVG(CAST(document ->> 'power' AS DECIMAL)) AS power, "
                + " document->>'deviceId' deviceId, "
                + " document->>'portIndex' portIndex "
                + "FROM DView8_DevicePoEPower_Quarter"
                // 加上实际的where条件
                + " " + whereClause
                + " GROUP BY document->>'deviceId', document->>'portIndex' "
                + " ORDER BY power DESC "
                + " LIMIT " + top;
        List<Map<String, Object>> resultList = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                stmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                row.put("deviceId", rs.getString("deviceId"));
                // portIndex is read from JSON text as an int.
                row.put("portIndex", rs.getInt("portIndex"));
                row.put("power", rs.getDouble("power"));
                resultList.add(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Adds each filter only when it is present: a non-empty device list, a start bound, and an end
     * bound are each added on their own. With none of them present, the map is empty and the query
     * covers the whole table.
     */
    private Map<String[], Object> buildDeviceTimeConditions(List<String> sourceDeviceList, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(sourceDeviceList)) {
            conditions.put(new String[]{"deviceId", "in"}, sourceDeviceList);
        }
        if (startTime != null) {
            // Start and end use the same createTime field with different operator tags, and the
            // inclusive comparisons give a closed range.
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        return conditions;
    }

    /**
     * Ranks devices by their summed power over the chosen window, for example rows of 1.5 and 2.5
     * give a powerTotal of 4.0, and returns the first top devices.
     */
    @Override
    public List<Map<String, Object>> countPoeByPowerTopN(List<String> sourceDeviceList, Date startTime, Date endTime, Integer top) {
        // 获取查询条件
        Map<String[], Object> conditions = buildDeviceTimeConditions(sourceDeviceList, startTime, endTime);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        String sql = "SELECT SUM(CAST(document ->> 'power' AS DECIMAL)) AS powerTotal, "
                        + " document->>'deviceId' deviceId "
                        + " FROM DView8_DevicePoEPower_Quarter"
                        // 加上实际的where条件
                        + " " + whereClause
                        + " GROUP BY document->>'deviceId' "
                        + " ORDER BY powerTotal DESC "
                        + " LIMIT " + top;
        List<Map<String, Object>> resultList = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                stmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                row.put("deviceId", rs.getString("deviceId"));
                // The powerTotal key matches the SQL alias that ORDER BY sorts on.
                row.put("powerTotal", rs.getDouble("powerTotal"));
                resultList.add(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public void insertBatch(List<DevicePoEPowerQuarter> poEPowerQuarterList) {
        // Delegates the whole list to the base class batchInsert in a single call.
        this.batchInsert(poEPowerQuarterList);
    }
}
