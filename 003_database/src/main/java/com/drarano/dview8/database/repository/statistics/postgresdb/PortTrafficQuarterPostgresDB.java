/*
 * Stores and queries quarter-level port traffic records kept as JSON documents in the
 * DView8_PortTraffic_Quarter table, on top of the generic PostgreSQL persistence base class. Most
 * methods build a map of conditions keyed by a field name and operator pair, turn it into a WHERE
 * clause and an ordered parameter array with SqlConditionBuilder, and then run the SQL through the
 * inherited executeQuery or delete and update helpers. The aggregate queries instead open a
 * connection themselves, bind the parameters and map each result row into a PortTrafficQuarter.
 * Times are compared as text formatted with one ISO-8601 pattern, so the stored createTime strings
 * are expected to share that format.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortTrafficQuarterPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PortTrafficQuarterPostgresDB extends DViewPersistencePostgresDB<PortTrafficQuarter, String> implements PortTrafficQuarterPersistence {

    /**
     * Delegates to the inherited delete by createTime.
     */
    @Override
    public void removeByDate(Date time) {
        super.deleteByCreateTime(time);
    }

    /**
     * 查询流量时序数据（按接口）
     * @param deviceId 设备Id
     * @param ifIndex 索引
     */
    @Override
    public List<PortTrafficQuarter> selectPortDertail(String deviceId, int ifIndex, Date startTime, Date endTime) {
        // A new SimpleDateFormat on each call keeps this non-thread-safe class from being shared
        // by concurrent callers of this single component bean.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // String[] keys hash by identity, so the two createTime entries with different operators
        // stay as separate conditions.
        Map<String[], Object> startTimeMap = new HashMap<>();
        // Each filter is optional: an empty deviceId, an ifIndex of zero or less, or a null bound
        // simply drops that condition, so all-empty arguments select the whole table.
        if (!Utils.isEmpty(deviceId)) {
            startTimeMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (ifIndex > 0) {
            startTimeMap.put(new String[]{"ifIndex", "equal"}, ifIndex);
        }
        if (startTime != null) {
            startTimeMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            startTimeMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(startTimeMap);
        String whereCause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // The order is on the createTime text, which is chronological only while every stored
        // value has the same format and offset.
        String sql = " SELECT document FROM DView8_PortTraffic_Quarter " + whereCause + " ORDER BY document ->> 'createTime' ASC";
        return this.executeQuery(new ArrayList<>(), sql, params);
    }

    @Override
    public List<PortTrafficQuarter> selectPortDertail(String deviceId, List<Integer> ifIndexList, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Same as the single-port lookup, but ifIndex is matched against a list, and an empty or
        // null list adds no port filter.
        Map<String[], Object> startTimeMap = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            startTimeMap.put(new String[]{"deviceId", "in"}, deviceId);
        }
        if (!Utils.isEmpty(ifIndexList)) {
            startTimeMap.put(new String[]{"ifIndex", "in"}, ifIndexList);
        }
        if (startTime != null) {
            startTimeMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            startTimeMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(startTimeMap);
        String whereCause = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_PortTraffic_Quarter " + whereCause + " ORDER BY document ->> 'createTime' ASC";
        return this.executeQuery(new ArrayList<>(), sql, params);
    }

    @Override
    public void deleteByDeviceIds(List<String> deviceIds) {
        // The device list is always added as a condition, even when it is empty or null.
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        super.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public void removeMigrationData() {
        // ~* is a case-insensitive regular expression match: the first, matching device IDs that
        // start with 000000- and end with -000000. Each matching row is then deleted by its
        // trafficId, one statement per row.
        List<PortTrafficQuarter> portTrafficList = executeQuery(new ArrayList<>(), " SELECT document FROM DView8_PortTraffic_Quarter  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
        for (PortTrafficQuarter portTraffic : portTrafficList) {
            super.deleteById(portTraffic.getTrafficId());
        }
    }

    @Override
    public void adds(List<PortTrafficQuarter> portTrafficQuarters) {
        super.batchInsert(portTrafficQuarters);
    }

    @Override
    public void updatePortErrorPackage(String deviceId, Integer ifIndex, java.util.Date date, double ifInErrorsSum, double ifOutErrorsSum) {
        // Finds the record for one port and, when a date is given, the one whose createTime text
        // equals that date in this format; a null date matches any time for the port.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        conditions.put(new String[]{"ifIndex", "equal"}, ifIndex);
        if (date != null) {
            conditions.put(new String[]{"createTime", "equal"}, sdf.format(date));
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereCause = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_PortTraffic_Quarter " + whereCause;
        List<PortTrafficQuarter> portTrafficQuarters = this.executeQuery(new ArrayList<>(), sql, params);
        // No matching record leaves the table unchanged.
        if (portTrafficQuarters.size() == 0) {
            return;
        }
        // Only the two error sums are passed to the update, and only the first matching record is
        // updated.
        Map<String, Object> updateDocument = new HashMap<>();
        updateDocument.put("ifInErrorsSum", ifInErrorsSum);
        updateDocument.put("ifOutErrorsSum", ifOutErrorsSum);
        super.updateById(portTrafficQuarters.get(0).getTrafficId(), updateDocument);
    }

    @Override
    public List<PortTrafficQuarter> queryPortTraffic(List<String> deviceIds, Date startTime, Date endTime, String... columns) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereCause = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();
        String sql = "";
        List<Object> allParams = new ArrayList<>();
        // Example: columns {"deviceId","ifInOctetsSum","ifOutOctetsSum"} selects SUM(CAST(document
        // ->> ? AS DECIMAL)) AS "ifInOctetsSum" and the same for "ifOutOctetsSum", binding the two
        // field names to the placeholders.
        if (columns.length >= 3) {
            sql = " SUM(CAST(document ->> ? AS DECIMAL)) AS " + quoteIdentifier(columns[1]) + "," + "SUM(CAST(document ->> ? AS DECIMAL)) AS " + quoteIdentifier(columns[2]);
            allParams.add(columns[1]);
            allParams.add(columns[2]);
        } else if (columns.length >= 2) {
            sql = " SUM(CAST(document ->> ? AS DECIMAL)) AS " + quoteIdentifier(columns[1]);
            allParams.add(columns[1]);
        } else {
            return new ArrayList<>();
        }
        // The field-name placeholders in the select list come before the WHERE placeholders in the
        // SQL text, so their values must be bound first.
        allParams.addAll(Arrays.asList(params));
        sql = "SELECT document ->> 'deviceId' deviceId," + sql + " FROM DView8_PortTraffic_Quarter " + whereCause + "GROUP BY document ->> 'deviceId' ";
        List<PortTrafficQuarter> portTrafficQuarters = new ArrayList<>();
        // try-with-resources closes the statement and connection; on an SQLException the trace is
        // printed and any rows read so far are returned.
        try (Connection con = this.getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = con.prepareStatement(sql)) {
            for (int i = 0; i < allParams.size(); i++) {
                preparedStatement.setObject(i + 1, allParams.get(i));
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                JSONObject jsonObject = new JSONObject();
                // Result column i+1 is stored under columns[i]: the first column is deviceId,
                // followed by the sums in the order of columns.
                for (int i = 0; i < columns.length; i++) {
                    jsonObject.put(columns[i], resultSet.getString(i + 1));
                }
                // trafficId is filled with the deviceId, so each returned object is keyed by
                // device rather than by a stored record.
                jsonObject.put("trafficId", resultSet.getString("deviceId"));
                // Gson maps the JSON keys that match PortTrafficQuarter fields, so the names in
                // columns should match those fields.
                PortTrafficQuarter portTrafficQuarter = new Gson().fromJson(jsonObject.toString(), PortTrafficQuarter.class);
                portTrafficQuarters.add(portTrafficQuarter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return portTrafficQuarters;
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so the alias is read as a
     * single identifier with its case kept, as PostgreSQL otherwise folds unquoted names to lower
     * case; for example a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public List<PortTrafficQuarter> queryPortTraffic(Map<String, List<String>> portKeys, Date startTime, Date endTime, String... columns) {
        List<String> columnList = new ArrayList<>();
        for (String column : columns) {
            columnList.add(column);
        }
        String keysCondition = "";
        // values bound to the placeholders of keysCondition, in order
        List<Object> keyParams = new ArrayList<>();
        if (!Utils.isEmpty(portKeys)) {
            // Example: {"d1": ["3","5"]} builds OR ( document ->> 'deviceId' = ? AND document ->>
            // 'ifIndex' IN (?,?) ) and adds d1, 3, 5 to keyParams.
            for (String deviceId : portKeys.keySet()) {
                String ifIndexParam = "";
                keyParams.add(deviceId);
                for (String ifIndex : portKeys.get(deviceId)) {
                    // Each port adds one placeholder; the leading comma is removed with
                    // substring(1) when the IN list is built.
                    ifIndexParam += ",?";
                    keyParams.add(ifIndex.toString());
                }
                // An empty port list matches every port of the device.
                keysCondition += "OR ( document ->> 'deviceId' = ? " + (ifIndexParam.isEmpty() ? "" : "AND document ->> 'ifIndex' IN (" + ifIndexParam.substring(1) + ") ") + ")";
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereCause = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();
        // The WHERE parameters come first because the device clauses are appended after the WHERE
        // clause in the SQL.
        List<Object> allParams = new ArrayList<>(Arrays.asList(params));
        allParams.addAll(keyParams);

        // substring(2) drops the leading "OR" of the first device clause. An empty or null key map
        // adds no key filter.
        String sql = " SELECT document FROM DView8_PortTraffic_Quarter " + whereCause + (keysCondition.isEmpty() ? "" : "AND (" + keysCondition.substring(2) + ")") + " ORDER BY document ->> 'createTime'";
        return this.executeQuery(columnList, sql, allParams.toArray());
    }

    @Override
    public List<PortTrafficQuarter> queryTxTopN(List<String> deviceIds, Integer top, Boolean desc, Date startTime, Date endTime) {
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
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereCause = conditionBuilder.getWhereClause();
        // With a null or empty device list every device is included.
        Object[] params = conditionBuilder.getParameters();
        // Sorting is always on ifOutOctetsSum. A true desc gives the largest senders
        // first, and false gives the smallest first.
        String orderByCause = "DESC";
        // desc is unboxed here, so a null value throws a NullPointerException.
        if (!desc) {
            orderByCause = "ASC";
        }
        // top is concatenated into the LIMIT; a null top gives LIMIT null, which PostgreSQL treats
        // as no limit.
        String sql = " SELECT SUM(CAST(document ->> 'ifOutOctetsSum' AS DECIMAL)) AS ifOutOctetsSum, "
                + "SUM(CAST(document ->> 'ifInOctetsSum' AS DECIMAL)) AS ifInOctetsSum, "
                + "document ->> 'deviceId' deviceId, "
                + "document ->> 'ifIndex' ifIndex "
                + " FROM DView8_PortTraffic_Quarter " + whereCause + " GROUP BY document ->> 'deviceId', document ->> 'ifIndex' "
                + " ORDER BY ifOutOctetsSum " + orderByCause
                + " LIMIT " + top;
        List<PortTrafficQuarter> portTrafficQuarters = new ArrayList<>();
        try (Connection con = getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = con.prepareStatement(sql)) {
            // Only the WHERE parameters are bound, since the select list and ordering use fixed
            // field names.
            for (int i = 0; i < params.length; i++) {
                preparedStatement.setObject(i + 1, params[i]);
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                PortTrafficQuarter portTrafficQuarter = new PortTrafficQuarter();
                portTrafficQuarter.setDeviceId(resultSet.getString("deviceId"));
                // ifIndex is read as text from the document, and getInt converts it to a number.
                portTrafficQuarter.setIfIndex(resultSet.getInt("ifIndex"));
                portTrafficQuarter.setIfOutOctetsSum(resultSet.getDouble("ifOutOctetsSum"));
                portTrafficQuarter.setIfInOctetsSum(resultSet.getDouble("ifInOctetsSum"));
                portTrafficQuarters.add(portTrafficQuarter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return portTrafficQuarters;
    }

    @Override
    public List<PortTrafficQuarter> queryRxTopN(List<String> deviceIds, Integer top, Boolean desc, Date startTime, Date endTime) {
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
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereCause = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();
        // Rows are grouped per deviceId and ifIndex and sorted on ifInOctetsSum. A true
        // desc gives the largest receivers first, and false gives the smallest first.
        String orderByCause = "DESC";
        if (!desc) {
            orderByCause = "ASC";
        }
        String sql = " SELECT SUM(CAST(document ->> 'ifOutOctetsSum' AS DECIMAL)) AS ifOutOctetsSum, "
                + "SUM(CAST(document ->> 'ifInOctetsSum' AS DECIMAL)) AS ifInOctetsSum, "
                + "document ->> 'deviceId' deviceId, "
                + "document ->> 'ifIndex' ifIndex "
                + " FROM DView8_PortTraffic_Quarter " + whereCause + " GROUP BY document ->> 'deviceId', document ->> 'ifIndex' "
                + " ORDER BY ifInOctetsSum " + orderByCause
                + " LIMIT " + top;
        List<PortTrafficQuarter> portTrafficQuarters = new ArrayList<>();
        // On an SQLException the trace is printed and any rows already mapped are returned.
        try (Connection con = getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                preparedStatement.setObject(i + 1, params[i]);
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                PortTrafficQuarter portTrafficQuarter = new PortTrafficQuarter();
                portTrafficQuarter.setDeviceId(resultSet.getString("deviceId"));
                // Each row carries only deviceId, ifIndex and the two octet sums; other fields
                // keep their defaults.
                portTrafficQuarter.setIfIndex(resultSet.getInt("ifIndex"));
                portTrafficQuarter.setIfOutOctetsSum(resultSet.getDouble("ifOutOctetsSum"));
                portTrafficQuarter.setIfInOctetsSum(resultSet.getDouble("ifInOctetsSum"));
                portTrafficQuarters.add(portTrafficQuarter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return portTrafficQuarters;
    }

}
