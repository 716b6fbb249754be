/*
 * Stores and reads week-level wireless client records kept as JSON in the document column of
 * DView8_WirelessClient_Week, using the inherited DViewPersistencePostgresDB helpers. Reads filter
 * by one or several devices and a createTime window and return rows sorted by createTime
 * ascending. Removal goes by creation cutoff or by device list, and adds go through a batch
 * insert. Each filtered method builds a condition map, turns it into a where clause and a matching
 * parameter array through one SqlConditionBuilder, and runs the result. The top-N ranking uses its
 * own JDBC statement to return a per-device mean.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessClientWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessClientWeekPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class WirelessClientWeekPostgresDB extends DViewPersistencePostgresDB<WirelessClientWeek, String> implements WirelessClientWeekPersistence {
    @Override
    public void removeByDate(Date retentionTime) {
        // The cutoff goes straight to the inherited deleteByCreateTime.
        super.deleteByCreateTime(retentionTime);
    }

    @Override
    public List<WirelessClientWeek> selectClientWeeksByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {
        // The formatter is local because SimpleDateFormat is not thread-safe. Dates are written
        // with the offset of the JVM default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        // A null or empty deviceId adds no device condition, so the query spans all devices.
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // Each bound is added only when its date is non-null, so either end of the window can stay
        // open.
        if (startDate != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(startDate));
        }
        if (endDate != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(endDate));
        }
        // The clause and the parameters below must both come from this builder; taking them from
        // different builders would misalign the placeholders and the values.
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_WirelessClient_Week " + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list returns 0 before any condition is built.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        // The return value is whatever count deleteByCondition reports.
        return deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public List<WirelessClientWeek> selectClientDaysByDeviceIdAndTime(List<String> deviceIds, Date startDate, Date endDate, String... fields) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        // The list becomes one "in" condition. An empty list means no device filter, not an empty
        // result.
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (startDate != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(startDate));
        }
        if (endDate != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(endDate));
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_WirelessClient_Week " + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";
        // The requested fields are copied into a list for executeQuery. With no fields, the list
        // is empty.
        List<String> defaultFields = new ArrayList<>();
        for (String field : fields) {
            defaultFields.add(field);
        }
        return executeQuery(defaultFields, sql, parameters);
    }

    /**
     * Ranks devices by their mean authenticatedClientsCountAvg over the window, highest first unless
     * isDesc is false, then lowest first. The
     * values 1, 2 and 6 average to 3.
     */
    @Override
    public List<Map<String, Object>> countWeekWirlessTopN(List<String> deviceIds, Integer limit, Boolean isDesc, Date beginTime, Date endTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (beginTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(beginTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(endTime));
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        // ->> returns text, so the CAST to DECIMAL is needed before AVG. Missing values become
        // NULL and are left out of the mean, so 2, missing and 4 average to 3.
        String sql = " SELECT AVG(CAST(document ->> 'authenticatedClientsCountAvg' AS DECIMAL)) AS devicesNum ," +
                "document ->> 'deviceId' deviceId  " +
                "FROM DView8_WirelessClient_Week " + whereClause +
                " GROUP BY document ->> 'deviceId'  ORDER BY devicesNum "
                + (Boolean.FALSE.equals(isDesc) ? "ASC" : "DESC") + "  LIMIT " + limit;

        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(sql)) {

            // Parameters are bound in array order from index 1, matching the placeholders in the
            // where clause.
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }

            // The ResultSet is closed when its statement closes at the end of the try block.
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                Map<String, Object> di = new HashMap<>();
                // Both values go into the map as strings, including the average.
                di.put("devicesNum", resultSet.getString("devicesNum"));
                di.put("deviceId",  resultSet.getString("deviceId"));
                result.add(di);
            }
        } catch (SQLException e) {
            // The exception is rethrown unchecked, so callers can tell a failed query
            // from a window with no data.
            throw new RuntimeException(e);
        }
        return result;
    }

    @Override
    public void adds(List<WirelessClientWeek> list) {
        // Hands the list to the inherited batchInsert.
        batchInsert(list);
    }
}
