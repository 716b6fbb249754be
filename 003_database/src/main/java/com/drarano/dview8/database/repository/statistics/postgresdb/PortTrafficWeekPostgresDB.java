/*
 * Reads and writes weekly per-port traffic records stored as JSON documents in the
 * DView8_PortTraffic_Week table, reading each field through the document ->> operator. Most
 * filtering methods collect conditions in a map keyed by {field, operator} pairs.
 * SqlConditionBuilder turns that map into a WHERE clause plus positional parameters, which go to
 * the inherited executeQuery or deleteByCondition. Date bounds are first formatted as ISO-8601
 * text with milliseconds and offset. The aggregate queries open their own connection, bind the
 * builder's parameters in order, and map the grouped rows into PortTrafficWeek objects by hand,
 * while inserts, deletes by time or id, and updates by id go to the base class.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.monitor.PortTrafficWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortTrafficWeekPersistence;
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

/**
 * A Spring component, so it is created and injected as a bean. The generic arguments make
 * PortTrafficWeek the stored type and String the id type, which deleteById and updateById receive
 * from getTrafficId().
 */
@Component
public class PortTrafficWeekPostgresDB extends DViewPersistencePostgresDB<PortTrafficWeek, String> implements PortTrafficWeekPersistence {

    @Override
    public void removeByDate(Date date) {
        // Delegates to the base class delete keyed on creation time; how the date is compared is
        // decided there.
        super.deleteByCreateTime(date);
    }

    /**
     * Returns one port's weekly records in ascending createTime order. Each argument is optional:
     * an empty deviceId, an ifIndex of zero or less, or a null date drops that condition, so
     * leaving all of them empty selects every row.
     */
    @Override
    public List<PortTrafficWeek> selectPortDertail(String deviceId, int ifIndex, Date startDate, Date endDate) {

        //传入时间格式
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        //拼接sql的参数条件
        Map<String[], Object> params = new HashMap<>();

        if (!Utils.isEmpty(deviceId)) {
            params.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // ifIndex is a primitive, so 0 stands for "no port filter"; for example ifIndex = 0 with a
        // device id returns every port of that device.
        if (ifIndex > 0) {
            params.put(new String[]{"ifIndex", "equal"}, ifIndex);
        }
        if (startDate != null) {
            // Both bounds are inclusive and are handed to the builder as text in the pattern above
            // rather than as Date objects.
            params.put(new String[]{"createTime", "greaterEqual"}, sdfInput.format(startDate));
        }
        if (endDate != null) {
            params.put(new String[]{"createTime", "lessEqual"}, sdfInput.format(endDate));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(params);

        // The clause and the parameter array come from the same builder, so placeholder positions
        // and values stay in step.
        String whereClause = builder.getWhereClause();
        Object[] values = builder.getParameters();
        // Sorting uses the createTime text taken from the document, so rows follow the order of
        // the stored strings.
        String sql = " SELECT document FROM DView8_PortTraffic_Week " + whereClause + " ORDER BY document ->> 'createTime' ASC";
        return executeQuery(new ArrayList<>(), sql, values);
    }

    /**
     * Same as the single-port overload, but ports are filtered with an IN list; when Utils.isEmpty
     * reports the list empty, no port condition is added.
     */
    @Override
    public List<PortTrafficWeek> selectPortDertail(String deviceId, List<Integer> ifIndexes, Date startDate, Date endDate) {

        //传入时间格式
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        //拼接sql的参数条件
        Map<String[], Object> params = new HashMap<>();

        if (!Utils.isEmpty(deviceId)) {
            params.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (!Utils.isEmpty(ifIndexes)) {
            params.put(new String[]{"ifIndex", "in"}, ifIndexes);
        }
        if (startDate != null) {
            params.put(new String[]{"createTime", "greaterEqual"}, sdfInput.format(startDate));
        }
        if (endDate != null) {
            params.put(new String[]{"createTime", "lessEqual"}, sdfInput.format(endDate));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(params);

        String whereClause = builder.getWhereClause();
        Object[] values = builder.getParameters();
        String sql = " SELECT document FROM DView8_PortTraffic_Week " + whereClause + " ORDER BY document ->> 'createTime' ASC";
        return executeQuery(new ArrayList<>(), sql, values);
    }

    @Override
    public void deleteByDeviceIds(List<String> deviceIds) {
        //拼接sql的参数条件
        Map<String[], Object> params = new HashMap<>();
        // Rows whose deviceId is in the given list are removed in one statement through the base
        // class.
        params.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(params);
        deleteByCondition(builder.getWhereClause(), builder.getParameters());
    }

    @Override
    public void addDevicePortTrafficWeeks(List<PortTrafficWeek> portTrafficWeekList) {
        // Inserts the whole list through the base class batch insert.
        super.batchInsert(portTrafficWeekList);
    }

    @Override
    public void removeMigrationData() {
        // The case-insensitive regex matches device ids that begin with 000000- and end with
        // -000000, whatever lies between.
        String sql = " SELECT document FROM DView8_PortTraffic_Week  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<PortTrafficWeek> list = executeQuery(new ArrayList<>(), sql);
        // Rows are loaded first and then deleted one at a time by trafficId, so n matching rows
        // cost one query plus n deletes.
        for (PortTrafficWeek e : list) {
            super.deleteById(e.getTrafficId());
        }
    }

    /**
     * Sums up to two numeric document fields per device over the date range. fields[0] names the
     * JSON key that receives the device id, and fields[1] and fields[2] name the summed fields.
     * With fewer than two names nothing is queried and an empty list is returned.
     */
    @Override
    public List<PortTrafficWeek> queryPortTraffic(List<String> deviceIds, Date startDate, Date endDate, String... fields) {
        //传入时间格式
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        //拼接sql的参数条件
        Map<String[], Object> params = new HashMap<>();

        // Unlike the optional filters, the device list is always added.
        params.put(new String[]{"deviceId", "in"}, deviceIds);

        if (startDate != null) {
            params.put(new String[]{"createTime", "greaterEqual"}, sdfInput.format(startDate));
        }
        if (endDate != null) {
            params.put(new String[]{"createTime", "lessEqual"}, sdfInput.format(endDate));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(params);

        String whereClause = builder.getWhereClause();
        Object[] values = builder.getParameters();

        String selectSql = "";
        // Example: fields = {"deviceId", "ifInOctetsSum", "ifOutOctetsSum"} selects deviceId,
        // SUM(ifInOctetsSum) and SUM(ifOutOctetsSum) as columns 1 to 3, each aliased by its field
        // name.
        if (fields.length >= 3) {
            selectSql += " SUM(CAST(document ->> '" + fields[1] + "' AS DECIMAL)) AS " + fields[1]
              + ",SUM(CAST(document ->> '" + fields[2] + "' AS DECIMAL)) AS " + fields[2];
        } else if (fields.length >= 2) {
            selectSql += " SUM(CAST(document ->> '" + fields[1] + "' AS DECIMAL)) AS " + fields[1];
        } else {
            return new ArrayList<>();
        }

        // Produces one row per device id. deviceId must stay the first column, followed by the
        // sums, because the loop below reads columns by position.
        String sql = "SELECT document ->> 'deviceId' deviceId," + selectSql + " FROM DView8_PortTraffic_Week " + whereClause + "GROUP BY document ->> 'deviceId' ";

        List<PortTrafficWeek> list = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            // JDBC numbers placeholders from 1, hence i + 1, and the values are bound in the order
            // the builder returned them.
            for (int i = 0; i < values.length; i++) {
                preparedStatement.setObject(i + 1, values[i]);
            }

            ResultSet rs = preparedStatement.executeQuery();
            while (rs.next()) {
                JSONObject jsonObject = new JSONObject();

                // Column i + 1 is stored under fields[i], pairing the example's deviceId,
                // ifInOctetsSum and ifOutOctetsSum with columns 1, 2 and 3.
                for (int i = 0; i < fields.length; i++) {
                    jsonObject.put(fields[i], rs.getString(i + 1));
                }
                // trafficId carries the device id, because a grouped row has no record id of its
                // own.
                jsonObject.put("trafficId", rs.getString("deviceId"));

                // Gson converts the JSON object to PortTrafficWeek, so only keys that match the
                // model's field names are filled.
                PortTrafficWeek portTrafficWeek = new Gson().fromJson(jsonObject.toString(), PortTrafficWeek.class);
                list.add(portTrafficWeek);
            }

        } catch (SQLException e) {
            // On a SQL error the stack trace is printed and the rows read so far are returned,
            // possibly none.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Writes the two error sums into one weekly record of a port. The record is found by deviceId,
     * ifIndex and, when given, the exact createTime text; if nothing matches, the call does
     * nothing.
     */
    @Override
    public void updatePortErrorPackage(String deviceId, Integer ifIndex, Date portTrafficWeek, double ifInErrorsSum, double ifOutErrorsSum) {
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> params = new HashMap<>();

        params.put(new String[]{"deviceId", "equal"}, deviceId);
        params.put(new String[]{"ifIndex", "equal"}, ifIndex);
        if (portTrafficWeek != null) {
            params.put(new String[]{"createTime", "equal"}, sdfInput.format(portTrafficWeek));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(params);

        String whereClause = builder.getWhereClause();
        Object[] values = builder.getParameters();
        String sql = " SELECT document FROM DView8_PortTraffic_Week " + whereClause;
        List<PortTrafficWeek> list = executeQuery(new ArrayList<>(), sql, values);
        if (list.size() == 0) return;

        Map<String, Object> fields = new HashMap<>();
        fields.put("ifInErrorsSum", ifInErrorsSum);
        fields.put("ifOutErrorsSum", ifOutErrorsSum);
        // Only the first matching record is updated, by its trafficId, and only ifInErrorsSum and
        // ifOutErrorsSum are passed to updateById. The query has no ORDER BY, so when several rows
        // match, the database decides which one is first.
        super.updateById(list.get(0).getTrafficId(), fields);
    }

    /**
     * Returns records for chosen ports of several devices within the date range, ordered by
     * createTime. portMaps maps a device id to its port indexes as strings, and fields is passed
     * to executeQuery as the list of fields to retrieve.
     */
    @Override
    public List<PortTrafficWeek> queryPortTraffic(Map<String, List<String>> portMaps, Date startDate, Date endDate, String... fields) {

        List<String> retrieveFields = new ArrayList<>();
        for (String field : fields) {
            retrieveFields.add(field);
        }
        String sqlCondition = "";
        List<Object> conditionValues = new ArrayList<>();
        if (!Utils.isEmpty(portMaps)) {
            // (deviceId, ifIndex) OR (deviceId, ifIndex)
            for (String deviceId : portMaps.keySet()) {
                // The device id is added before its port values, matching the placeholder order
                // inside its group.
                conditionValues.add(deviceId);
                String ifindexCondition = "";
                for (String ifindex : portMaps.get(deviceId)) {
                    ifindexCondition += ",?";
                    conditionValues.add(ifindex.toString());
                }
                // For {"d1": ["1", "2"]} this appends "OR ( ... deviceId = ? AND ... ifIndex IN
                // (?,?) )". substring(1) drops the leading comma. An empty port list matches every
                // port of the device.
                sqlCondition += "OR ( document ->> 'deviceId' = ? " + (ifindexCondition.isEmpty() ? "" : "AND document ->> 'ifIndex' IN (" + ifindexCondition.substring(1) + ") ") + ")";
            }
        }

        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> timeCondition = new HashMap<>();

        if (startDate != null) {
            timeCondition.put(new String[]{"createTime", "greaterEqual"}, sdfInput.format(startDate));
        }
        if (endDate != null) {
            timeCondition.put(new String[]{"createTime", "lessEqual"}, sdfInput.format(endDate));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(timeCondition);

        String whereClause = builder.getWhereClause();
        Object[] values = builder.getParameters();
        // port condition placeholders follow the time condition placeholders
        List<Object> allValues = new ArrayList<>(Arrays.asList(values));
        // Example: with both dates set and {"d1": ["1", "2"]}, the values are the two time bounds
        // followed by d1, "1" and "2".
        allValues.addAll(conditionValues);
        // substring(2) removes the leading "OR" of the first group. An empty or null port map adds
        // no port filter.
        String sql = " SELECT document FROM DView8_PortTraffic_Week " + whereClause +
          (sqlCondition.isEmpty() ? "" : "AND (" + sqlCondition.substring(2) + ")") + " ORDER BY document ->> 'createTime'";
        // executeQuery receives the combined values in the order their placeholders appear: the
        // time bounds inside whereClause first, then the port groups.
        return executeQuery(retrieveFields, sql, allValues.toArray());
    }

    /**
     * Ranks device-port pairs by summed outbound octets over the date range and returns at most
     * limit of them. Rows are grouped by deviceId and ifIndex; descending set to false gives
     * ascending order, and any other value gives descending order.
     */
    @Override
    public List<PortTrafficWeek> queryTxTopN(List<String> deviceIdList, Integer limit, Boolean descending, Date startDate, Date endDate) {
        //传入时间格式
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        //拼接sql的参数条件
        Map<String[], Object> params = new HashMap<>();

        if (!Utils.isEmpty(deviceIdList)) {
            params.put(new String[]{"deviceId", "in"}, deviceIdList);
        }
        if (startDate != null) {
            params.put(new String[]{"createTime", "greaterEqual"}, sdfInput.format(startDate));
        }
        if (endDate != null) {
            params.put(new String[]{"createTime", "lessEqual"}, sdfInput.format(endDate));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(params);

        String whereClause = builder.getWhereClause();
        Object[] values = builder.getParameters();

        String operator = "DESC";
        if (!descending) {
            operator = "ASC";
        }

        // limit and the sort direction are written into the SQL text rather than bound, so only
        // the builder's values are bound below.
        String sql = " SELECT SUM(CAST(document ->> 'ifOutOctetsSum' AS DECIMAL)) AS ifOutOctetsSum, SUM(CAST(document ->> 'ifInOctetsSum' AS DECIMAL)) AS ifInOctetsSum, document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex  FROM DView8_PortTraffic_Week " + whereClause + " GROUP BY document ->> 'deviceId', document ->> 'ifIndex'  ORDER BY ifOutOctetsSum " + operator + " LIMIT " + limit;

        List<PortTrafficWeek> list = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                preparedStatement.setObject(i + 1, values[i]);
            }

            ResultSet rs = preparedStatement.executeQuery();
            while (rs.next()) {
                // Each result carries only deviceId, ifIndex and the two summed octet counts; the
                // other fields keep their defaults.
                PortTrafficWeek portTrafficWeek = new PortTrafficWeek();
                portTrafficWeek.setDeviceId(rs.getString("deviceId"));
                portTrafficWeek.setIfIndex(rs.getInt("ifIndex"));
                portTrafficWeek.setIfOutOctetsSum(rs.getDouble("ifOutOctetsSum"));
                portTrafficWeek.setIfInOctetsSum(rs.getDouble("ifInOctetsSum"));
                list.add(portTrafficWeek);
            }

        } catch (SQLException e) {
            // As in queryPortTraffic, a SQL error is printed and whatever was collected is
            // returned.
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Same filtering and grouping as queryTxTopN, ranked by inbound instead of outbound octets.
     */
    @Override
    public List<PortTrafficWeek> queryRxTopN(List<String> deviceIdList, Integer limit, Boolean descending, Date startDate, Date endDate) {

        //传入时间格式
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        //拼接sql的参数条件
        Map<String[], Object> params = new HashMap<>();

        if (!Utils.isEmpty(deviceIdList)) {
            params.put(new String[]{"deviceId", "in"}, deviceIdList);
        }
        if (startDate != null) {
            params.put(new String[]{"createTime", "greaterEqual"}, sdfInput.format(startDate));
        }
        if (endDate != null) {
            params.put(new String[]{"createTime", "lessEqual"}, sdfInput.format(endDate));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(params);

        String whereClause = builder.getWhereClause();
        Object[] values = builder.getParameters();

        String operator = "DESC";
        if (!descending) {
            operator = "ASC";
        }

        // Same aggregation per device and port as queryTxTopN, but ranked by summed inbound
        // octets.
        String sql = " SELECT SUM(CAST(document ->> 'ifOutOctetsSum' AS DECIMAL)) AS ifOutOctetsSum, SUM(CAST(document ->> 'ifInOctetsSum' AS DECIMAL)) AS ifInOctetsSum, document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex  FROM DView8_PortTraffic_Week " + whereClause + " GROUP BY document ->> 'deviceId', document ->> 'ifIndex'  ORDER BY ifInOctetsSum " + operator + " LIMIT " + limit;

        List<PortTrafficWeek> list = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                preparedStatement.setObject(i + 1, values[i]);
            }

            ResultSet rs = preparedStatement.executeQuery();
            while (rs.next()) {
                PortTrafficWeek portTrafficWeek = new PortTrafficWeek();
                portTrafficWeek.setDeviceId(rs.getString("deviceId"));
                portTrafficWeek.setIfIndex(rs.getInt("ifIndex"));
                portTrafficWeek.setIfOutOctetsSum(rs.getDouble("ifOutOctetsSum"));
                portTrafficWeek.setIfInOctetsSum(rs.getDouble("ifInOctetsSum"));
                list.add(portTrafficWeek);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

}
