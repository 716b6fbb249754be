/*
 * Reads and writes daily CPU utilisation records kept as JSON in the document column of
 * DView8_CPUUtil_Day, on top of the generic PostgreSQL persistence base class. Each query turns
 * its non-null arguments into a map of {field, operator} conditions and hands that map to
 * SqlConditionBuilder, which returns a WHERE clause and a matching parameter array. The method
 * then either lets the base executeQuery map whole documents or runs its own aggregate SQL over
 * JDBC and fills model objects by hand. Time bounds are bound as ISO-8601 strings with
 * milliseconds and offset.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CPUUtiliDayPersistence;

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
 * Spring component; the base class is typed to CPUUtiliDay documents keyed by String ids, and the
 * deletion and insert helpers used here come from it.
 */
@Component
public class CPUUtiliDayPostgresDB extends DViewPersistencePostgresDB<CPUUtiliDay, String> implements CPUUtiliDayPersistence {


    /**
     * 删除
     *
     * @param date
     */
    @Override
    public void removeByDate(Date date) {
        // Which rows match the given date is decided by the base deleteByCreateTime.
        super.deleteByCreateTime(date);
    }

    /**
     * 根据id和时间范围获取cpu利用率
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public List<CPUUtiliDay> selectCpuByDeviceIdAndTime(String id, Date startTime, Date endTime) {
        // Each call makes its own formatter because SimpleDateFormat must not be shared across
        // threads; the bounds are sent as text in this pattern, not as Date objects.
        SimpleDateFormat sdf_all = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Keys are String arrays, which hash by identity, so the two createTime entries never
        // overwrite each other; the builder yields whereSql and parameterList together, so the
        // placeholders and their values stay paired.
        Map<String[], Object> conditions = new HashMap<>();
        // A null argument simply drops its condition: with a null id every device matches, and
        // with both times null the range is open.
        if (id != null) {
            conditions.put(new String[]{"deviceId", "equal"}, id);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf_all.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf_all.format(endTime));
        }
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(conditions);
        String whereSql = sql.getWhereClause();
        Object[] parameterList = sql.getParameters();
        Map<String, String> orderByColumn = new HashMap<>();
        orderByColumn.put("createTime", "ASC");
        String sortString = sqlSortString(orderByColumn, null, null);
        String sqlString = " SELECT document FROM DView8_CPUUtil_Day " + whereSql + sortString;
        // An empty field list is passed here, whereas queryMonitor forwards the caller's field
        // names.
        List<CPUUtiliDay> list = executeQuery(new ArrayList<String>(), sqlString, parameterList);
        return list;
    }


    /**
     * 根据id和时间范围、unitId获取cpu利用率
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public List<CPUUtiliDay> selectCpuGroupDeviceIdAndUnitId(String id, Date startTime, Date endTime, String ... fields) {
        List<CPUUtiliDay> result = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        // Utils.isEmpty is used instead of a null check, so the device filter is left out whenever
        // it reports the id as empty.
        if (!Utils.isEmpty(id)) {
            conditions.put(new String[]{"deviceId", "equal"}, id);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(conditions);
        String whereSql = sql.getWhereClause();
        Object[] parameterList = sql.getParameters();
        // Groups on the output aliases, so rows of one device and unit that carry the same
        // createTime text collapse into one averaged row; for example, two such rows with avgValue
        // 10 and 20 give one row with 15, ordered by the createTime text.
        String sqlString = "" +
                " SELECT AVG( CAST(document->>'avgValue' AS Decimal)) avgValue " +
                ",document->>'deviceId' deviceId " +
                ",document->>'unitId' unitId " +
                ",document->>'createTime' createTime " +
                " FROM DView8_CPUUtil_Day "
                + whereSql + " GROUP BY deviceId , unitId, createTime  ORDER BY createTime ASC " ;
        // Try-with-resources closes the statement and the connection even when reading a row
        // fails.
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(sqlString)) {
            // 设置查询参数
            for (int i = 0; i < parameterList.length; i++) {
                // JDBC placeholders are numbered from 1, hence i + 1.
                statement.setObject(i + 1, parameterList[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    // getDouble returns 0 when the SQL value is NULL, so a group with no numeric
                    // avgValue reads as 0.0.
                    Double avgValue = resultSet.getDouble("avgValue");
                    String deviceId = resultSet.getString("deviceId");
                    String unitId = resultSet.getString("unitId");
                    String createTime = resultSet.getString("createTime");
                    CPUUtiliDay row = new CPUUtiliDay();
                    row.setAvgValue(avgValue);
                    row.setDeviceId(deviceId);
                    // A missing unitId makes Long.valueOf throw NumberFormatException, which
                    // neither catch clause handles, so it reaches the caller.
                    row.setUnitId(Long.valueOf(unitId));
                    // The stored createTime text is parsed back with the same pattern; if parsing
                    // fails, the ParseException is printed and the rows built so far are returned.
                    row.setCreateTime(sdf.parse(createTime));
                    result.add(row);
                }
            }

        } catch (SQLException e) {
            // On a database error the stack trace is printed and the caller gets the rows
            // collected so far, often an empty list, rather than an exception.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 批量删除
     *
     * @param deviceIds
     * @return
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        String field = "deviceId";
        // The whole id list goes into a single "in" condition, and the returned value is the count
        // reported by deleteByCondition.
        conditions.put(new String[]{field, "in"}, deviceIds);
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(conditions);
        return deleteByCondition(sql.getWhereClause(), sql.getParameters());
    }

    /**
     * 批量写入
     * @param cpuUtiliDays
     */
    @Override
    public void adds(List<CPUUtiliDay> cpuUtiliDays) {
        // Delegates to the base batch insert; whatever that returns is not passed on.
        super.batchInsert(cpuUtiliDays);
    }

    @Override
    public void removeMigrationData() {
        // ~* is PostgreSQL's case-insensitive regex match: it selects deviceIds that start with
        // "000000-" and end with "-000000", e.g. "000000-ab-000000"; each matching row is then
        // deleted by id, one call per row.
        String sql = " SELECT document FROM DView8_CPUUtil_Day  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<CPUUtiliDay> list = executeQuery(new ArrayList<String>(), sql);
        for (CPUUtiliDay row : list) {
            super.deleteById(row.getId());
        }
    }

    @Override
    public List<CPUUtiliDay> queryMonitor(List<String> deviceId, Date startTime, Date endTime, String ...fields) {
        SimpleDateFormat sdf_all = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceId);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf_all.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf_all.format(endTime));
        }
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(conditions);
        String whereSql = sql.getWhereClause();
        Object[] parameterList = sql.getParameters();
        List<String> needQueryList = new ArrayList<>();
        // An explicit null array for fields makes this loop throw NullPointerException; passing no
        // fields gives an empty list.
        for (String field : fields) {
            needQueryList.add(field);
        }
        List<CPUUtiliDay> list = executeQuery(needQueryList , " SELECT document FROM DView8_CPUUtil_Day " + whereSql + " ORDER BY document ->> 'createTime'", parameterList);
        return list;
    }

    @Override
    public List<CPUUtiliDay> queryMonitorTopN(List<String> deviceId, Date startTime, Date endTime, Integer topN) {
        List<CPUUtiliDay> result = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceId);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(conditions);
        String whereSql = sql.getWhereClause();
        Object[] parameterList = sql.getParameters();
        String sqlString = "" +
                " SELECT AVG( CAST(document->>'avgValue' AS Decimal)) avgValue " +
                ",document->>'deviceId' deviceId " +
                " FROM DView8_CPUUtil_Day "
                + whereSql + " GROUP BY deviceId  ORDER BY avgValue DESC  LIMIT " + topN;
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(sqlString)) {
            // 设置查询参数
            for (int i = 0; i < parameterList.length; i++) {
                statement.setObject(i + 1, parameterList[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    Double avgValue = resultSet.getDouble("avgValue");
                    String deviceId1 = resultSet.getString("deviceId");
                    CPUUtiliDay row = new CPUUtiliDay();
                    row.setAvgValue(avgValue);
                    row.setDeviceId(deviceId1);
                    result.add(row);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<CPUUtiliWeek> selectCpuWeekByDeviceIdsAndCreateTime(List<String> cpuIds, Date startTime, Date endTime) {
        List<CPUUtiliWeek> result = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        // Unlike the other queries, all three conditions are always added, so null startTime or
        // endTime makes sdf.format throw NullPointerException.
        conditions.put(new String[]{"deviceId", "in"}, cpuIds);
        conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(conditions);
        String whereSql = sql.getWhereClause();
        Object[] parameterList = sql.getParameters();
        String sqlString = "" +
                " SELECT AVG( CAST(document->>'avgValue' AS Decimal)) avgValue " +
                " ,MIN( CAST(document->>'minValue' AS Decimal)) minValue " +
                " ,MAX( CAST(document->>'maxValue' AS Decimal)) maxValue " +
                ",document->>'deviceId' deviceId " +
                ",document->>'unitId' unitId " +
                ",document->>'cpuId' cpuId " +
                " FROM DView8_CPUUtil_Day "
                + whereSql + " GROUP BY deviceId ,unitId , cpuId " ;
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(sqlString)) {
            // 设置查询参数
            for (int i = 0; i < parameterList.length; i++) {
                statement.setObject(i + 1, parameterList[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    Double avgValue = resultSet.getDouble("avgValue");
                    Double minValue = resultSet.getDouble("minValue");
                    Double maxValue = resultSet.getDouble("maxValue");
                    String deviceId = resultSet.getString("deviceId");
                    String unitId = resultSet.getString("unitId");
                    String cpuId = resultSet.getString("cpuId");
                    CPUUtiliWeek row = new CPUUtiliWeek();
                    row.setAvgValue(avgValue);
                    row.setMinValue(minValue);
                    row.setMaxValue(maxValue);
                    row.setDeviceId(deviceId);
                    row.setUnitId(Long.valueOf(unitId));
                    // As with unitId, a missing cpuId makes Long.valueOf throw
                    // NumberFormatException, which reaches the caller.
                    row.setCpuId(Long.valueOf(cpuId));
                    result.add(row);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
