/*
 * Stores and reads quarter-level wireless client records kept as JSON in the document column of
 * DView8_WirelessClient_Quarter, using the inherited DViewPersistencePostgresDB helpers. Reads
 * filter by device and a createTime window and return rows sorted by createTime ascending. Deletes
 * go by creation cutoff or by device list, and inserts go in batches. Each filtered method fills a
 * condition map, passes it to a fresh SqlConditionBuilder, and uses that builder's where clause
 * and parameter array as a pair. The top-N ranking runs its own JDBC statement because it returns
 * per-device averages, not documents.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessClientQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessClientQuarterPersistence;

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
public class WirelessClientQuarterPostgresDB extends DViewPersistencePostgresDB<WirelessClientQuarter, String> implements WirelessClientQuarterPersistence {
    @Override
    public void removeByDate(Date retentionTime) {
        // Passes the cutoff unchanged to the inherited deleteByCreateTime; no device filter
        // applies.
        super.deleteByCreateTime(retentionTime);
    }

    @Override
    public List<WirelessClientQuarter> selectClientQuartersByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {
        // A new formatter is made on each call because SimpleDateFormat holds mutable state and
        // cannot be shared between threads. XXX writes the offset of the JVM default zone, such as
        // +02:00.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Keys are new String[] arrays, which HashMap compares by identity, so no put replaces
        // another. An empty deviceId leaves the device filter out, so every device matches.
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // A null date leaves that side of the window open. If both dates are null, there is no
        // time filter.
        if (startDate != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(startDate));
        }
        if (endDate != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(endDate));
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        // The where clause and the parameters must come from the same builder, so each placeholder
        // lines up with its value.
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_WirelessClient_Quarter  " + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // When Utils.isEmpty reports no ids, 0 is returned and the database is never touched.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        return deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public List<WirelessClientQuarter> selectClientDaysByDeviceIdAndTime(List<String> deviceIds, Date startDate, Date endDate, String... fields) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        // Filters with "in" over the whole list. An empty list drops the device filter instead of
        // matching nothing.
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

        String sql = " SELECT document FROM DView8_WirelessClient_Quarter " + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";
        // The varargs are copied into the list that executeQuery takes. A call with no fields
        // passes an empty list, the same as the single-device query.
        List<String> defaultFields = new ArrayList<>();
        for (String field : fields) {
            defaultFields.add(field);
        }
        return executeQuery(defaultFields, sql, parameters);
    }

    /**
     * Averages authenticatedClientsCountAvg per device and returns the highest averages first, or
     * the lowest first when isDesc is false, as maps with devicesNum and deviceId strings. Rows of
     * 2 and 4 for one device give 3.
     */
    @Override
    public List<Map<String, Object>> countQuarterWirlessTopN(List<String> deviceIds, Integer limit, Boolean isDesc, Date beginTime, Date endTime) {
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

        // Rows without authenticatedClientsCountAvg yield NULL through ->> and CAST, and AVG skips
        // them. A device whose values are all missing gets a NULL average, which PostgreSQL sorts
        // first under DESC.
        String sql = " SELECT AVG(CAST(document ->> 'authenticatedClientsCountAvg' AS DECIMAL)) AS devicesNum ," +
                "document ->> 'deviceId' deviceId  " +
                "FROM DView8_WirelessClient_Quarter " + whereClause +
                " GROUP BY document ->> 'deviceId'  ORDER BY devicesNum " +
                (Boolean.FALSE.equals(isDesc) ? "ASC" : "DESC") + "  LIMIT " + limit;

        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(sql)) {

            for (int i = 0; i < parameters.length; i++) {
                // JDBC placeholders are 1-based, which is why the index is i + 1.
                statement.setObject(i + 1, parameters[i]);
            }

            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                Map<String, Object> di = new HashMap<>();
                // Both columns are read with getString, so devicesNum reaches callers as decimal
                // text, not a number.
                di.put("devicesNum", resultSet.getString("devicesNum"));
                di.put("deviceId",  resultSet.getString("deviceId"));
                result.add(di);
            }
        } catch (SQLException e) {
            // The exception is rethrown unchecked, so a failure does not look like an empty
            // result.
            throw new RuntimeException(e);
        }
        return result;
    }

    @Override
    public void adds(List<WirelessClientQuarter> list) {
        // Delegates the whole list to the inherited batchInsert.
        batchInsert(list);
    }
}
