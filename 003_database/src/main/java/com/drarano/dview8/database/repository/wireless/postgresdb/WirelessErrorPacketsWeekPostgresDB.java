/*
 * Stores and queries weekly wireless error-packet records, which live as JSON documents in a
 * PostgreSQL table whose fields are read with the ->> operator. Most methods build a map from
 * field/operator pairs to values, let SqlConditionBuilder turn it into a WHERE clause with bound
 * parameters, then run the SQL through the inherited executeQuery or delete helpers. Time bounds
 * are formatted as ISO-8601 text with an offset and compared against the stored createTime text.
 * The two top-N methods instead aggregate per device with SUM and read rows over a direct JDBC
 * connection, filling only the device id and the two sums.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsWeekPersistence;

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

/**
 * The type Wireless error packets week postgres database.
 */
@Component
public class WirelessErrorPacketsWeekPostgresDB
        extends DViewPersistencePostgresDB<WirelessErrorPacketsWeek, String>
        implements WirelessErrorPacketsWeekPersistence {

    /**
     * Leading and trailing spaces keep this prefix apart from whatever clause is appended after
     * it.
     */
    private static final String SQL_SELECT = " SELECT document FROM DView8_WirelessErrorPkts_Week ";

    /**
     * 删除某一天的数据
     *
     * @param date 某一天
     */
    @Override
    public void removeByDate(Date date) {
        // The base class's deleteByCreateTime decides how stored rows are matched to the given
        // day.
        super.deleteByCreateTime(date);
    }

    /**
     * Each null argument drops its condition, so a null device id searches all devices within the
     * time bounds.
     */
    @Override
    public List<WirelessErrorPacketsWeek> selectErrorPacketsByDeviceIdAndTime(
            String theDeviceId, Date startTime, Date endTime) {
        // SimpleDateFormat is not thread-safe, so each call makes its own; XXX writes the zone as
        // an offset such as +08:00, or Z for UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Array keys use identity equality in a HashMap, so the two createTime bounds stay
        // separate entries even though they name the same field.
        Map<String[], Object> whereCondition = new HashMap<>();
        if (theDeviceId != null) {
            whereCondition.put(new String[]{"deviceId", "equal"}, theDeviceId);
        }

        if (startTime != null) {
            whereCondition.put(new String[]{"createTime", "greaterEqual"},
                    sdf.format(startTime));
        }

        if (endTime != null) {
            whereCondition.put(new String[]{"createTime", "lessEqual"},
                    sdf.format(endTime));
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(whereCondition);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] whereArgs = sqlConditionBuilder.getParameters();
        // Ordering compares createTime as text, which matches chronological order only while
        // stored values share one format and offset.
        String sql = SQL_SELECT + sqlWhere + " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), sql, whereArgs);
    }

    /**
     * Every document whose deviceId is in the list is removed, and the count comes from the base
     * deleteByCondition.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> whereCondition = new HashMap<>();
        whereCondition.put(new String[]{
                        "deviceId", "in"},
                deviceIds
        );

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(whereCondition);

        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] whereArgs = sqlConditionBuilder.getParameters();
        return super.deleteByCondition(sqlWhere, whereArgs);
    }

    @Override
    public void removeMigrationData() {
        // ~* is a case-insensitive regex match on ids that start with 000000- and end with
        // -000000. The lazy .*? changes nothing because both ends are anchored.
        String sql = SQL_SELECT + " WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<WirelessErrorPacketsWeek> list = executeQuery(new ArrayList<>(), sql);

        // Matches are first loaded and then deleted one id at a time, so n matching rows cost one
        // select plus n deletes.
        for (WirelessErrorPacketsWeek errorPktsDay : list) {
            super.deleteById(errorPktsDay.getId());
        }
    }

    /**
     * The varargs devices are passed to executeQuery as its field list, where the other queries
     * pass an empty list.
     */
    @Override
    public List<WirelessErrorPacketsWeek> selectErrorPacketsByDeviceIdsAndTime(List<String> deviceIds,
                                                                               Date start, Date end
                                                                                ,String...devices) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> whereCondition = new HashMap<>();
        // When Utils.isEmpty reports the list empty, the device filter is dropped instead of
        // matching nothing.
        if (!Utils.isEmpty(deviceIds)) {
            whereCondition.put(new String[]{"deviceId", "in"}, deviceIds);
        }

        if (start != null) {
            whereCondition.put(new String[]{"createTime", "greaterEqual"},
                    sdf.format(start));
        }

        if (end != null) {
            whereCondition.put(new String[]{"createTime", "lessEqual"},
                    sdf.format(end));
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(whereCondition);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] whereArgs = sqlConditionBuilder.getParameters();
        // No ORDER BY is added, so the database decides the row order.
        String sql = SQL_SELECT + sqlWhere;
        List<String> fields = new ArrayList<>();
        for (String device:devices) {
            fields.add(device);
        }
        return executeQuery(fields, sql, whereArgs);
    }
    /**
     * Sums both counters per device over the window and keeps the topN devices by transmitted
     * total. For example, two rows for one device with transmittedDiffSum 3 and 5 become a single
     * row with 8.
     */
    @Override
    public List<WirelessErrorPacketsWeek> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc,
                                                      Date start, Date end) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> whereCondition = new HashMap<>();
        // Unlike the other selects, deviceIds is always added, even when it is null or empty.
        whereCondition.put(new String[]{"deviceId", "in"}, deviceIds);
        if (start != null) {
            whereCondition.put(new String[]{"createTime", "greaterEqual"},
                    sdf.format(start));
        }
        if (end != null) {
            whereCondition.put(new String[]{"createTime", "lessEqual"},
                    sdf.format(end));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(whereCondition);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] whereArgs = sqlConditionBuilder.getParameters();
        String orderFlag = "DESC";
        // desc is unboxed here, so a null Boolean throws NullPointerException.
        if (!desc){
            orderFlag = "ASC";
        }
        // The JSON text values are cast to DECIMAL before summing. A value that is not numeric
        // makes the query fail and lands in the catch below. The deviceId alias is the column name
        // read back from each row.
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum " +
                ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum " +
                ",document ->> 'deviceId' deviceId" +
                "  FROM DView8_WirelessErrorPkts_Week " + sqlWhere + " GROUP BY document ->> 'deviceId' " +
                " ORDER BY transmittedDiffSum "+orderFlag+" LIMIT "+topN;
        List<WirelessErrorPacketsWeek> list = new ArrayList<>();
        // Try-with-resources closes the statement, and its result set with it, before the
        // connection. Parameters are bound 1-based in the order getParameters returns them.
        try (Connection conn = getPostgresConnectionObj().getConn()) {
            try(PreparedStatement ps = conn.prepareStatement(sql)){
                for (int i = 0; i < whereArgs.length; i++) {
                    ps.setObject(i + 1, whereArgs[i]);
                }
                ResultSet resultSet = ps.executeQuery();
                while (resultSet.next()){
                    WirelessErrorPacketsWeek errorPackets=new WirelessErrorPacketsWeek();
                    errorPackets.setDeviceId(resultSet.getString("deviceId"));
                    // getDouble yields 0 for a NULL sum, for example when every row of a device
                    // lacks that field.
                    errorPackets.setReceivedDiffSum(resultSet.getDouble("receivedDiffSum"));
                    errorPackets.setTransmittedDiffSum(resultSet.getDouble("transmittedDiffSum"));
                    list.add(errorPackets);
                }
            }
        }catch (SQLException throwables){
            throwables.printStackTrace();
        }
        return  list;
    }
    /**
     * Same aggregation as queryTxTopN, but the ranking is by the received total.
     */
    @Override
    public List<WirelessErrorPacketsWeek> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc,
                                                      Date start, Date end) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> whereCondition = new HashMap<>();
        whereCondition.put(new String[]{"deviceId", "in"}, deviceIds);
        if (start != null) {
            whereCondition.put(new String[]{"createTime", "greaterEqual"},
                    sdf.format(start));
        }
        if (end != null) {
            whereCondition.put(new String[]{"createTime", "lessEqual"},
                    sdf.format(end));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(whereCondition);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] whereArgs = sqlConditionBuilder.getParameters();
        String orderFlag = "DESC";
        if (!desc){
            orderFlag = "ASC";
        }
        // Ranking and LIMIT apply after grouping, so topN counts devices rather than weekly rows.
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum " +
                ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum " +
                ",document ->> 'deviceId' deviceId" +
                "  FROM DView8_WirelessErrorPkts_Week " + sqlWhere + " GROUP BY document ->> 'deviceId' " +
                " ORDER BY receivedDiffSum "+orderFlag+" LIMIT "+topN;
        List<WirelessErrorPacketsWeek> list = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn()) {
            try(PreparedStatement ps = conn.prepareStatement(sql)){
                for (int i = 0; i < whereArgs.length; i++) {
                    ps.setObject(i + 1, whereArgs[i]);
                }
                ResultSet resultSet = ps.executeQuery();
                while (resultSet.next()){
                    WirelessErrorPacketsWeek errorPktsDay=new WirelessErrorPacketsWeek();
                    errorPktsDay.setDeviceId(resultSet.getString("deviceId"));
                    errorPktsDay.setReceivedDiffSum(resultSet.getDouble("receivedDiffSum"));
                    errorPktsDay.setTransmittedDiffSum(resultSet.getDouble("transmittedDiffSum"));
                    list.add(errorPktsDay);
                }
            }
        }catch (SQLException throwables){
            throwables.printStackTrace();
        }
        return  list;
    }
}
