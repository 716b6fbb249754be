/*
 * Reads, deletes and merges hourly memory-utilization records kept as JSON documents in the
 * PostgreSQL table DView8_MemoryUtili_Hour. Most methods follow one path. Optional filters go into
 * a map keyed by {field, operator} arrays. SqlConditionBuilder turns that map into a WHERE clause
 * plus positional parameters. The SQL then runs either through inherited helpers (executeQuery,
 * queryToList, deleteByCondition) or through a hand-written JDBC loop that copies selected columns
 * onto new MemoryUtiliHour objects. Range bounds on createTime are formatted as ISO-8601 text with
 * milliseconds and offset. dataMerge only picks the aggregate column expressions and hands the
 * merge itself to the base class.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.MemoryUtiliHourPersistence;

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

/**
 * Registered as a Spring component, so by default one instance serves all callers. That is why
 * each method builds its own SimpleDateFormat locally: that class keeps mutable state and is not
 * thread-safe, so it can't be shared as a field.
 */
@Component
public class MemoryUtiliHourPostgresDB extends DViewPersistencePostgresDB<MemoryUtiliHour, String> implements MemoryUtiliHourPersistence {
    /**
     * Deletion by creation time is done entirely by the inherited deleteByCreateTime; this
     * override adds no filter of its own.
     */
    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }
    @Override
    public List<MemoryUtiliHour> selectMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // Yields text with milliseconds and a zone offset, the same pattern used to parse stored
        // createTime values further down, so bounds and stored values are compared in one textual
        // form.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // Each key is a fresh String[] of field name and operator. Arrays hash by identity, so the
        // two createTime entries (greaterEqual and lessEqual) never overwrite each other. A null
        // argument just leaves its condition out, so passing all three null selects every row.
        Map<String[], Object> args = new HashMap<>();

        if (deviceId != null) {
            args.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTime != null) {
            args.put(new String[]{"createTime", "greaterEqual"}, formatter.format(startTime));
        }
        if (endTime != null) {
            args.put(new String[]{"createTime", "lessEqual"}, formatter.format(endTime));
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(args);

        String sqlWhereCondition = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        // ->> returns text, so rows are sorted by the createTime string, oldest first; that
        // matches time order while all stored values share one format and offset. The empty list
        // is passed as executeQuery's extra-field list.
        String sql = " SELECT document FROM DView8_MemoryUtili_Hour " + sqlWhereCondition + " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), sql, parameters);
    }
    @Override
    public List<MemoryUtiliHour> selectMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> args = new HashMap<>();

        // Here deviceId is tested with Utils.isEmpty, where the method above uses a plain null
        // test.
        if (!Utils.isEmpty(deviceId)) {
            args.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTime != null) {
            args.put(new String[]{"createTime", "greaterEqual"}, formatter.format(startTime));
        }
        if (endTime != null) {
            args.put(new String[]{"createTime", "lessEqual"}, formatter.format(endTime));
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(args);

        String sqlWhereCondition = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        Map<String, String> sort = new HashMap<>();
        sort.put("createTime", "ASC");
        // The sort is built by the inherited sqlSortString from the one-entry map, instead of a
        // literal ORDER BY as in the other finders.
        String sqlOrderByCondition = sqlSortString(sort, null, null);


        // Only four fields are projected out of each document, each aliased by its property name,
        // so the totals and other fields are never read by this query.
        String sql = "SELECT document->>'deviceId' deviceId," +
                " document->>'unitId' unitId," +
                 "document->>'createTime' createTime," +
                 "document->> 'value' value" +
                " FROM DView8_MemoryUtili_Hour " +
                sqlWhereCondition +
                sqlOrderByCondition;

        return  queryToList(sql, parameters);
    }
    @Override
    public MemoryUtiliHour selectNewestMemoryByDeviceId(String deviceId, String... fields) {
        Map<String[], Object> args = new HashMap<>();
        // deviceId is added unconditionally, unlike the other finders, so a null argument is
        // handed to the builder as is.
        args.put(new String[]{"deviceId", "equal"}, deviceId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(args);

        String sqlWhereCondition = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        // Sorted newest first by createTime text. Only element 0 is kept, so a device with no
        // documents yields null rather than an empty result.
        String sql = " SELECT document FROM DView8_MemoryUtili_Hour " + sqlWhereCondition + " ORDER BY document ->> 'createTime' DESC ";
        List<String> extra = new ArrayList<>();
        // The varargs field names are copied into a list because executeQuery takes them in that
        // form.
        for (String field : fields) {
            extra.add(field);
        }
        List<MemoryUtiliHour> memoryUtiliList = executeQuery(extra, sql, parameters);

        if (memoryUtiliList.size() == 0) return null;
        return memoryUtiliList.get(0);
    }
    @Override
    public List<MemoryUtiliHour> selectMonitorTopN(List<String> deviceIdList, Date createTimes, Date endTimes) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> args = new HashMap<>();

        if (!Utils.isEmpty(deviceIdList)) {
            args.put(new String[]{"deviceId", "in"}, deviceIdList);
        }
        if (createTimes != null) {
            args.put(new String[]{"createTime", "greaterEqual"}, inputFormat.format(createTimes));
        }
        if (endTimes != null) {
            args.put(new String[]{"createTime", "lessEqual"}, inputFormat.format(endTimes));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(args);

        String sqlWhereCondition = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        // For each device, ARRAY_AGG collects values newest first and [1] takes the first element
        // (PostgreSQL arrays start at 1), so each column holds the most recent reading, not an
        // average. For example, avgValue 30, 45, 50 in time order yields 50. Devices are then
        // ranked by that value, highest first, with no row limit.
        String sql = " SELECT " +
                " CAST((ARRAY_AGG(document->>'avgValue' ORDER BY document ->> 'createTime' DESC))[1] AS decimal) avgValue," +
                " CAST((ARRAY_AGG(document->>'totalTotalMemory' ORDER BY document ->> 'createTime' DESC))[1]AS decimal) totalTotalMemory," +
                " CAST((ARRAY_AGG(document->>'totalUsedMemory' ORDER BY document ->> 'createTime' DESC))[1] AS decimal) totalUsedMemory," +
                " CAST((ARRAY_AGG(document->>'totalFreeMemory' ORDER BY document ->> 'createTime' DESC))[1]AS decimal) totalFreeMemory," +
                " document->>'deviceId' deviceId " +
                " FROM DView8_MemoryUtili_Hour " +
                sqlWhereCondition +
                " GROUP BY document->>'deviceId' " +
                " ORDER BY avgValue DESC ";

        List<MemoryUtiliHour> memoryDataList = new ArrayList<>();

        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = conn.prepareStatement(sql)) {

            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                // JDBC placeholders are 1-based, so parameter i binds to position i + 1, in the
                // order the builder produced them alongside the WHERE clause.
                preparedStatement.setObject(i + 1, parameters[i]);
            }

            // The result set is not in the try header; it closes along with its statement when the
            // block exits.
            ResultSet resultSet = preparedStatement.executeQuery();

            while (resultSet.next()) {

                // getLong returns 0 for SQL NULL, so a device whose newest document lacks a field
                // gets 0 here rather than null.
                Long avgValue = resultSet.getLong("avgValue");
                Long totalTotalMemory = resultSet.getLong("totalTotalMemory");
                Long totalUsedMemory = resultSet.getLong("totalUsedMemory");
                Long totalFreeMemory = resultSet.getLong("totalFreeMemory");
                MemoryUtiliHour memoryUtiliHour = new MemoryUtiliHour();
                memoryUtiliHour.setAvgValue(avgValue);
                memoryUtiliHour.setTotalTotalMemory(totalTotalMemory);
                memoryUtiliHour.setTotalUsedMemory(totalUsedMemory);
                memoryUtiliHour.setTotalFreeMemory(totalFreeMemory);
                memoryUtiliHour.setDeviceId(resultSet.getString("deviceId"));

                memoryDataList.add(memoryUtiliHour);
            }
        } catch (SQLException e) {
            // The SQLException is only printed. The method then returns whatever rows were mapped
            // before the failure, possibly none, so callers can't tell an error from an empty
            // window.
            e.printStackTrace();
        }

        return memoryDataList;
    }
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> args = new HashMap<>();
        // The whole list becomes one 'in' condition. The returned count is whatever
        // deleteByCondition reports.
        args.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(args);

        String sqlWhereCondition = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        return deleteByCondition(sqlWhereCondition, parameters);
    }

    @Override
    public List<MemoryUtiliHour> selectNewestMemoryByDeviceId(String deviceId, Long createTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");


        Map<String[], Object> args = new HashMap<>();

        if (!Utils.isEmpty(deviceId)) {
            args.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // A createTime that is null, zero or negative adds no time filter. Otherwise the epoch
        // milliseconds are wrapped in a Date and passed with an 'equal' operator, as a Date object
        // rather than formatted text as in the range queries.
        if (createTime != null && createTime > 0) {
            args.put(new String[]{"createTime", "equal"}, new Date(createTime));
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(args);

        String sqlWhereCondition = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // GROUP BY on all three selected columns makes each (deviceId, unitId, createTime)
        // combination appear once. ORDER BY uses the createTime alias, so results run newest first
        // by text.
        String sql = "SELECT " +
                "document->>'deviceId' deviceId, " +
                " document->>'unitId' unitId, " +
                " document->>'createTime' createTime " +
                " FROM DView8_MemoryUtili_Hour " +
                sqlWhereCondition +
                " GROUP BY document->>'deviceId', document->>'unitId', document->>'createTime'" +
                " ORDER BY createTime DESC ";

        List<MemoryUtiliHour> memoryUtiliHours = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = conn.prepareStatement(sql)) {

            for (int i = 0; i < parameters.length; i++) {
                preparedStatement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                MemoryUtiliHour powerUtiliHour  = new MemoryUtiliHour();

                powerUtiliHour.setDeviceId(resultSet.getString("deviceId"));
                // Long.parseLong throws NumberFormatException for a missing or non-numeric unitId.
                // That unchecked exception is not caught below, so it leaves the method.
                Long unitId = Long.parseLong(resultSet.getString("unitId"));
                powerUtiliHour.setUnitId(unitId);
                // Parsing needs the stored text to carry milliseconds and an offset; the XXX part
                // accepts either Z or a form such as +08:00.
                Date createTimes = sdf.parse(resultSet.getString("createTime"));
                powerUtiliHour.setCreateTime(createTimes);

                memoryUtiliHours.add(powerUtiliHour);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }

        return memoryUtiliHours;
    }

    @Override
    public void removeMigrationData() {

        // ~* is PostgreSQL's case-insensitive regex match. It selects documents whose deviceId
        // starts with 000000- and ends with -000000, with anything in between.
        String sql = " SELECT document FROM DView8_MemoryUtili_Hour" +
                "  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";

        List<MemoryUtiliHour> unitDataList = executeQuery(new ArrayList<>(), sql);
        // Full documents are loaded first, then each match is deleted separately by id through the
        // inherited deleteById, one call per document.
        for (MemoryUtiliHour unitData : unitDataList) {
            super.deleteById(unitData.getId());
        }
    }

    @Override
    public List<MemoryUtiliHour> queryNewestMonitorByDeviceIds(List<String> deviceIds) {

        Map<String[], Object> args = new HashMap<>();

        // When Utils.isEmpty reports the list empty, no filter is added and every device in the
        // table is reported.
        if (!Utils.isEmpty(deviceIds)) {
            args.put(new String[]{"deviceId", "in"}, deviceIds);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(args);

        String sqlWhereCondition = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        // Groups by (deviceId, unitId) and keeps each group's newest avgValue, picked by the same
        // ARRAY_AGG(...)[1] idiom. There is no ORDER BY, so row order is not fixed.
        String sql = "SELECT " +
                "document->>'deviceId' deviceId, " +
                " document->>'unitId' unitId, " +
                " (ARRAY_AGG(document->>'avgValue' ORDER BY document ->> 'createTime' DESC))[1] avgValue " +
                " FROM DView8_MemoryUtili_Hour " +
                sqlWhereCondition +
                " GROUP BY document->>'deviceId', document->>'unitId' ";

        List<MemoryUtiliHour> miscellaneousList = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = conn.prepareStatement(sql)) {

            for (int i = 0; i < parameters.length; i++) {
                preparedStatement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                MemoryUtiliHour memoryUtiliHour = new MemoryUtiliHour();

                memoryUtiliHour.setDeviceId(resultSet.getString("deviceId"));
                // getLong yields 0 for a NULL unitId or avgValue, so a group with no value reads
                // as 0.
                memoryUtiliHour.setUnitId(resultSet.getLong("unitId"));
                memoryUtiliHour.setAvgValue(resultSet.getLong("avgValue"));

                miscellaneousList.add(memoryUtiliHour);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return miscellaneousList;
    }
    @Override
    public List<MemoryUtiliHour> queryMonitor(List<String> deviceIdList, Date createTimes, Date endTimes, String... fields) {
        // Works like selectMemoryByDeviceIdAndTime but filters by a device list and forwards the
        // field names to executeQuery.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        List<String> extra = new ArrayList<>();
        for (String field : fields) {
            extra.add(field);
        }
        Map<String[], Object> args = new HashMap<>();

        if (!Utils.isEmpty(deviceIdList)) {
            args.put(new String[]{"deviceId", "in"}, deviceIdList);
        }
        if (createTimes != null) {
            args.put(new String[]{"createTime", "greaterEqual"}, inputFormat.format(createTimes));
        }
        if (endTimes != null) {
            args.put(new String[]{"createTime", "lessEqual"}, inputFormat.format(endTimes));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(args);

        String sqlWhereCondition = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        // ORDER BY with no direction sorts ascending, so the earliest createTime text comes first.
        String sql = " SELECT document FROM DView8_MemoryUtili_Hour " + sqlWhereCondition + " ORDER BY document ->> 'createTime'";

        return executeQuery(extra, sql, parameters);
    }
    @Override
    public List<MemoryUtiliHour> queryHourMonitorTopN(List<String> deviceIdList, Date createTimes, Date endTimes,
                                                            Integer top) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> args = new HashMap<>();

        if (!Utils.isEmpty(deviceIdList)) {
            args.put(new String[]{"deviceId", "in"}, deviceIdList);
        }
        if (createTimes != null) {
            args.put(new String[]{"createTime", "greaterEqual"}, sdf.format(createTimes));
        }
        if (endTimes != null) {
            args.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTimes));
        }


        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(args);

        String sqlWhereCondition = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();


        // Unlike selectMonitorTopN, each column here is the mean over every document in the
        // window, not the latest one. For example, device A with avgValue 40 and 60 averages 50,
        // and device B with only 70 averages 70; with top set to 1, only B is returned.
        String sql = "SELECT" +
                " AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, " +
                " AVG(CAST(document->>'totalTotalMemory' AS DECIMAL)) AS totalTotalMemory, " +
                " AVG(CAST(document->>'totalUsedMemory' AS DECIMAL)) AS totalUsedMemory, " +
                " AVG(CAST(document->>'totalFreeMemory' AS DECIMAL)) AS totalFreeMemory, " +
                " document->>'deviceId' deviceId " +
                " FROM DView8_MemoryUtili_Hour " +
                sqlWhereCondition +
                " GROUP BY document->>'deviceId' " +
                " ORDER BY avgValue DESC " +
                " LIMIT " + top;


        List<MemoryUtiliHour> memoryUtiliHours = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = conn.prepareStatement(sql)) {

            for (int i = 0; i < parameters.length; i++) {
                preparedStatement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                MemoryUtiliHour diskUtiliHour = new MemoryUtiliHour();

                diskUtiliHour.setDeviceId(resultSet.getString("deviceId"));
                diskUtiliHour.setTotalTotalMemory(resultSet.getLong("totalTotalMemory"));
                diskUtiliHour.setTotalUsedMemory(resultSet.getLong("totalUsedMemory"));
                diskUtiliHour.setTotalFreeMemory(resultSet.getLong("totalFreeMemory"));
                diskUtiliHour.setAvgValue(resultSet.getLong("avgValue"));

                memoryUtiliHours.add(diskUtiliHour);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return memoryUtiliHours;
    }
    @Override
    public <T, N> void dataMerge(Date startTime, Date endTime, Date oldestCreateTime, Date now, Class<T> clazz, Class<N> type) {

        List<String> rawData = Arrays.asList();
        // Names the grouping by the quoted aliases "deviceId" and "unitId", which the last two
        // expressions of either list define, so each merged row covers one unit of one device.
        String what = "GROUP BY \"deviceId\", \"unitId\"";
        List<String> resultData;

        // Only MemoryUtiliHour takes the first branch, which aggregates each row's raw 'value'
        // into max, min and average. Any other class re-aggregates rows that already carry those
        // summaries.
        boolean isHour = clazz.equals(MemoryUtiliHour.class);
        if (isHour) {
            // For example, values 20, 30 and 40 in one group give maxValue 40, minValue 20 and
            // avgValue 30.00. DECIMAL(10,2) rounds averages to two decimals, leaving at most eight
            // digits before the point.
            resultData = Arrays.asList(
                    "MAX(CAST(document->>'value' AS DECIMAL)) AS \"maxValue\"",
                    "MIN(CAST(document->>'value' AS DECIMAL)) AS \"minValue\"",
                    "CAST(AVG(CAST(document->>'value' AS DECIMAL)) AS DECIMAL(10,2)) AS \"avgValue\"",
                    "CAST(AVG(CAST(document->>'totalTotalMemory' AS DECIMAL)) AS DECIMAL(10,2)) AS \"totalTotalMemory\"",
                    "CAST(AVG(CAST(document->>'totalUsedMemory' AS DECIMAL)) AS DECIMAL(10,2)) AS \"totalUsedMemory\"",
                    "CAST(AVG(CAST(document->>'totalFreeMemory' AS DECIMAL)) AS DECIMAL(10,2)) AS \"totalFreeMemory\"",
                    "document->>'deviceId' \"deviceId\"",
                    "document->>'unitId' \"unitId\""
            );
        } else {
            // Extremes are kept by taking MAX of maxValue and MIN of minValue, while the averages
            // are averaged with every source row weighted equally. For example, two rows with
            // maxValue 80 and 90, minValue 10 and 20, and avgValue 40 and 60 merge into 90, 10 and
            // 50.00.
            resultData = Arrays.asList(
                    "CAST(AVG(CAST(document->>'avgValue' AS DECIMAL)) AS DECIMAL(10,2)) AS \"avgValue\"",
                    "CAST(AVG(CAST(document->>'totalTotalMemory' AS DECIMAL)) AS DECIMAL(10,2)) AS \"totalTotalMemory\"",
                    "CAST(AVG(CAST(document->>'totalUsedMemory' AS DECIMAL)) AS DECIMAL(10,2)) AS \"totalUsedMemory\"",
                    "CAST(AVG(CAST(document->>'totalFreeMemory' AS DECIMAL)) AS DECIMAL(10,2)) AS \"totalFreeMemory\"",
                    "MAX(CAST(document->>'maxValue' AS DECIMAL)) AS \"maxValue\"",
                    "MIN(CAST(document->>'minValue' AS DECIMAL)) AS \"minValue\"",
                    "document->>'deviceId' \"deviceId\"",
                    "document->>'unitId' \"unitId\""
            );
        }
        // The base class runs the merge from these expressions, the grouping, the four time bounds
        // and both classes; isHour is forwarded along with them.
        super.dataMerge(resultData, what, startTime, endTime, oldestCreateTime, now, clazz, type, isHour);

    }
}
