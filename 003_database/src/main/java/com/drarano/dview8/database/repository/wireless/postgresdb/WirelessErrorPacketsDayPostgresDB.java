/*
 * Stores and reads daily wireless error packet records kept as JSON in the document column of
 * DView8_WirelessErrorPkts_Day, using the inherited DViewPersistencePostgresDB helpers. Document
 * reads filter by device and a createTime window and return rows sorted by createTime ascending.
 * Two ranking queries sum transmittedDiffSum and receivedDiffSum per device over a window. They
 * differ only in which sum they sort by, and each fills new WirelessErrorPacketsDay objects with
 * the two sums and the device id. Deletion goes by cutoff, by device list, or by a device-id
 * pattern, the last one row at a time through deleteById. Each filtered method builds one
 * SqlConditionBuilder and uses its clause and parameters together.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsDayPersistence;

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
public class WirelessErrorPacketsDayPostgresDB extends DViewPersistencePostgresDB<WirelessErrorPacketsDay, String> implements WirelessErrorPacketsDayPersistence {

    @Override
    public void removeByDate(Date retentionTime) {
        // Forwards the cutoff to the inherited deleteByCreateTime.
        super.deleteByCreateTime(retentionTime);
    }

    @Override
    public List<WirelessErrorPacketsDay> selectErrorPacketsByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {
        // SimpleDateFormat is not thread-safe, so each call makes its own. Dates are written with
        // the JVM default zone offset.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        // Only null skips the device filter here. An empty string still adds an equal condition on
        // deviceId, unlike the Utils.isEmpty checks elsewhere.
        if (deviceId != null) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // A null bound leaves that side of the window open.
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

        String sql = " SELECT document FROM DView8_WirelessErrorPkts_Day " + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {

        Map<String[], Object> conditions = new HashMap<>();
        // The list goes straight into an "in" condition with no emptiness check. What an empty
        // list produces depends on SqlConditionBuilder.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        // Returns the count reported by deleteByCondition.
        return deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public void removeMigrationData() {
        String sql = " SELECT document FROM DView8_WirelessErrorPkts_Day " +
                " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        // This call takes no parameter array because the pattern is written into the SQL.
        List<WirelessErrorPacketsDay> errorPacketsDays = executeQuery(new ArrayList<>(), sql);
        for (WirelessErrorPacketsDay errorPacketsDay : errorPacketsDays) {
            // Each matched row is deleted by its id with its own call, so 50 matches mean 50
            // deletes.
            super.deleteById(errorPacketsDay.getId());
        }
    }

    @Override
    public List<WirelessErrorPacketsDay> selectErrorPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startDate, Date endDate, String... fields) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        // An empty list adds no device filter, so all devices in the window match.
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

        String sql = " SELECT document FROM DView8_WirelessErrorPkts_Day  " + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";
        // The varargs are copied into the field list for executeQuery. No fields gives an empty
        // list.
        List<String> defaultFields = new ArrayList<>();
        for (String field : fields) {
            defaultFields.add(field);
        }
        return executeQuery(defaultFields, sql, parameters);
    }

    @Override
    public List<WirelessErrorPacketsDay> queryTxTopN(List<String> deviceIds, Integer limit, Boolean isDesc, Date beginTime, Date endTime) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions1 = new HashMap<>();
        // The device list is always added as an "in" condition, even when empty.
        conditions1.put(new String[]{"deviceId", "in"}, deviceIds);
        if (beginTime != null) {
            conditions1.put(new String[]{"createTime", "greaterEqual"}, sdf2.format(beginTime));
        }
        if (endTime != null) {
            conditions1.put(new String[]{"createTime", "lessEqual"}, sdf2.format(endTime));
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions1);

        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        String sort = "DESC";
        // isDesc is unboxed here, so it must be non-null, or a NullPointerException is thrown.
        // false gives ASC.
        if (!isDesc) {
            sort = "ASC";
        }
        // Both sums are returned, and only the ORDER BY column differs from queryRxTopN. If device
        // A has tx 5 and rx 1 and device B has tx 2 and rx 9, this query with DESC lists A before
        // B.
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum ," +
                "SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum ," +
                "document ->> 'deviceId' deviceId  " +
                "FROM DView8_WirelessErrorPkts_Day  " + whereClause +
                " GROUP BY document ->> 'deviceId'  ORDER BY transmittedDiffSum " + sort +" LIMIT " + limit;

        List<WirelessErrorPacketsDay> wirelessErrorPacketsDayList = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)) {

            for (int i = 0; i < parameters.length; i++) {
                // Binds the builder's values in order, starting at JDBC index 1.
                statement.setObject(i + 1, parameters[i]);
            }

            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                WirelessErrorPacketsDay w = new WirelessErrorPacketsDay();
                w.setDeviceId(resultSet.getString("deviceId"));
                // getDouble returns 0 for SQL NULL, so a device whose values are all missing shows
                // 0.0.
                w.setReceivedDiffSum(resultSet.getDouble("receivedDiffSum"));
                w.setTransmittedDiffSum(resultSet.getDouble("transmittedDiffSum"));
                wirelessErrorPacketsDayList.add(w);
            }
        } catch (SQLException e) {
            // The exception is printed, not thrown, so callers get only the rows read before the
            // failure, often none.
            e.printStackTrace();
        }
        return wirelessErrorPacketsDayList;
    }

    @Override
    public List<WirelessErrorPacketsDay> queryRxTopN(List<String> deviceIds, Integer limit, Boolean isDesc, Date beginTime, Date endTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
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

        String sort = "DESC";
        // As in queryTxTopN, a null isDesc cannot be unboxed and throws.
        if (!isDesc) {
            sort = "ASC";
        }
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum ," +
                "SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum ," +
                "document ->> 'deviceId' deviceId  " +
                "FROM DView8_WirelessErrorPkts_Day  " + whereClause +
                " GROUP BY document ->> 'deviceId'  ORDER BY receivedDiffSum " + sort + " LIMIT " + limit;

        List<WirelessErrorPacketsDay> wirelessErrorPacketsDayList = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(sql)) {

            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }

            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                WirelessErrorPacketsDay w = new WirelessErrorPacketsDay();
                w.setDeviceId(resultSet.getString("deviceId"));
                w.setReceivedDiffSum(resultSet.getDouble("receivedDiffSum"));
                // The result objects carry only deviceId and the two sums.
                w.setTransmittedDiffSum(resultSet.getDouble("transmittedDiffSum"));
                wirelessErrorPacketsDayList.add(w);
            }
        } catch (SQLException e) {
            // Errors are printed and an empty or partial list is returned, the same as in
            // queryTxTopN.
            e.printStackTrace();
        }
        return wirelessErrorPacketsDayList;
    }
}
