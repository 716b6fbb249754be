/*
 * Stores and reads hourly temperature readings kept as JSON documents in the
 * DView8_Temperature_Hour table, as a Spring-managed repository keyed by String. Most queries
 * follow one path: optional device and createTime filters go into a map keyed by field name and
 * operator. SqlConditionBuilder turns that map into a WHERE clause plus positional values, and the
 * SQL built around it is either passed to the inherited executeQuery or run over JDBC with rows
 * mapped by hand into TemperatureHour objects. Time bounds are formatted as ISO-8601 text with
 * milliseconds and offset, and createTime read back is parsed with that same pattern. Deletion and
 * merging of readings over a time span are handed to the base class.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.TemperatureHourPersistence;

import java.sql.Array;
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
 * Registered as a Spring component so the TemperatureHourPersistence interface can be injected;
 * the generic base supplies connections, executeQuery, deleteById, deleteByCondition and dataMerge
 * used below.
 */
@Component
public class TemperatureHourPostgresDB extends DViewPersistencePostgresDB<TemperatureHour, String> implements TemperatureHourPersistence {

    /**
     * Deletion by time is delegated entirely to the base class's createTime-based delete.
     */
    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    /**
     * Returns whole documents for one device between two inclusive bounds, oldest first; a null
     * device or bound simply drops that filter, so all nulls return every row.
     */
    @Override
    public List<TemperatureHour> selectTemperatureByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {
        // A new SimpleDateFormat per call keeps the formatter local to this call. Its pattern
        // gives text such as 2020-01-02T03:04:05.000+08:00, the same shape the later parse calls
        // expect.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> param = new HashMap<>();
        // Unlike the grouped queries below, which use Utils.isEmpty, only null skips the device
        // filter here.
        if (deviceId != null) {
            param.put(new String[] { "deviceId", "equal" }, deviceId);
        }
        if (startDate != null) {
            param.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
        }
        if (endDate != null) {
            param.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(param);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        // The ->> operator yields text, so rows are ordered by the createTime string as stored
        // rather than by a timestamp value.
        String select = " SELECT document FROM DView8_Temperature_Hour " + whereClause + " ORDER BY document ->> 'createTime' ASC";
        return executeQuery(new ArrayList<>(), select, values);
    }

    /**
     * Averages currentValue per device, unit, temperature and exact createTime, so each result row
     * stands for one distinct timestamp of one sensor.
     */
    @Override
    public List<TemperatureHour> selectTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startDate, Date endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> param = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            param.put(new String[] { "deviceId", "equal" }, deviceId);
        }
        if (startDate != null) {
            param.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
        }
        if (endDate != null) {
            param.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(param);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        // Every non-aggregated output column must also appear in the GROUP BY; adding a column to
        // the SELECT list without adding it there makes PostgreSQL reject the query.
        String select = " SELECT AVG(CAST(document->>'currentValue' AS DECIMAL)) currentValue, "
                + " document ->> 'deviceId' deviceId, "
                + " document ->> 'unitId' unitId, "
                + " document ->> 'temperatureId' temperatureId, "
                + " document ->> 'createTime' createTime "
                + " FROM DView8_Temperature_Hour " + whereClause
                + " GROUP BY document ->> 'deviceId', document ->> 'unitId' , document ->> 'temperatureId', document ->> 'createTime' "
                + " ORDER BY document ->> 'createTime' ASC ";

        // Results are filled while rows are read, so if a SQLException or ParseException occurs
        // partway, the exception is only printed and the rows read before it are still returned.
        List<TemperatureHour> res = new ArrayList<>();
        try (Connection con = getPostgresConnectionObj().getConn()) {
            try (PreparedStatement statement = con.prepareStatement(select)) {
                // JDBC parameters are 1-based, so values[0] binds to the first placeholder the
                // builder wrote into whereClause.
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    TemperatureHour currentTemperature = new TemperatureHour();
                    currentTemperature.setCurrentValue(rs.getLong("currentValue"));
                    currentTemperature.setDeviceId(rs.getString("deviceId"));
                    currentTemperature.setUnitId(rs.getLong("unitId"));
                    currentTemperature.setTemperatureId(rs.getLong("temperatureId"));
                    // createTime comes back as JSON text and must match the sdf pattern; text in
                    // another shape raises ParseException and ends the loop through the catch
                    // below.
                    currentTemperature.setCreateTime(sdf.parse(rs.getString("createTime")));
                    res.add(currentTemperature);
                }
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Finds the maximum currentValue at each createTime of the device and keeps only the newest
     * timestamp group. With an empty deviceId no filter is added, so the newest group across all
     * devices is used.
     */
    @Override
    public TemperatureHour selectNewestTemperatureByDeviceId(String deviceId) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> param = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            param.put(new String[] { "deviceId", "equal" }, deviceId);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(param);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        // Grouping by device and createTime means several units reporting at the same instant
        // collapse into one row carrying their highest currentValue.
        String select = " SELECT MAX(CAST(document->>'currentValue' AS DECIMAL)) currentValue, "
                + " document ->> 'deviceId' deviceId, "
                + " document ->> 'createTime' createTime "
                + " FROM DView8_Temperature_Hour " + whereClause
                + " GROUP BY document ->> 'deviceId', document ->> 'createTime' "
                + " ORDER BY document ->> 'createTime' DESC ";

        List<TemperatureHour> res = new ArrayList<>();
        try (Connection con = getPostgresConnectionObj().getConn()) {
            try (PreparedStatement statement = con.prepareStatement(select)) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    TemperatureHour currentTemperature = new TemperatureHour();
                    currentTemperature.setCurrentValue(rs.getLong("currentValue"));
                    currentTemperature.setDeviceId(rs.getString("deviceId"));
                    currentTemperature.setCreateTime(sdf.parse(rs.getString("createTime")));
                    res.add(currentTemperature);
                }

            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        // Rows are sorted by createTime descending, so index 0 is the newest timestamp group. If
        // no row matches, or the query failed and was only printed, null is returned.
        return res.isEmpty() ? null : res.get(0);
    }

    /**
     * Returns, for each device and timestamp in the range, the highest currentValue, newest first.
     * The deviceId list feeds an "in" condition whenever it is not null.
     */
    @Override
    public List<TemperatureHour> selectMonitor(List<String> deviceId, Date beginTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> param = new HashMap<>();
        // Only null skips the device filter here; how an empty list is rendered is left to
        // SqlConditionBuilder.
        if (deviceId != null) {
            param.put(new String[] { "deviceId", "in" }, deviceId);
        }
        if (beginTime != null) {
            param.put(new String[] { "createTime", "greaterEqual" }, sdf.format(beginTime));
        }
        if (endTime != null) {
            param.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(param);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        String select = " SELECT MAX(CAST(document->>'currentValue' AS DECIMAL)) currentValue, "
                + " document ->> 'deviceId' deviceId, "
                + " document ->> 'createTime' createTime "
                + " FROM DView8_Temperature_Hour " + whereClause
                + " GROUP BY document ->> 'deviceId', document ->> 'createTime' "
                + " ORDER BY document ->> 'createTime' DESC ";

        List<TemperatureHour> res = new ArrayList<>();
        try (Connection con = getPostgresConnectionObj().getConn()) {
            try (PreparedStatement statement = con.prepareStatement(select)) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    TemperatureHour currentTemperature = new TemperatureHour();
                    currentTemperature.setCurrentValue(rs.getLong("currentValue"));
                    currentTemperature.setDeviceId(rs.getString("deviceId"));
                    currentTemperature.setCreateTime(sdf.parse(rs.getString("createTime")));
                    res.add(currentTemperature);
                }

            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Runs the same grouped query as selectMonitor; the only difference is that a list
     * Utils.isEmpty reports empty also drops the device filter, so every device in the range is
     * returned.
     */
    @Override
    public List<TemperatureHour> selectMonitorTopN(List<String> deviceId, Date beginTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> param = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            param.put(new String[] { "deviceId", "in" }, deviceId);
        }
        if (beginTime != null) {
            param.put(new String[] { "createTime", "greaterEqual" }, sdf.format(beginTime));
        }
        if (endTime != null) {
            param.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(param);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        // All matching groups are returned; the query carries no LIMIT, so any cut to a top N is
        // left to the caller.
        String select = " SELECT MAX(CAST(document->>'currentValue' AS DECIMAL)) currentValue, "
                + " document ->> 'deviceId' deviceId, "
                + " document ->> 'createTime' createTime "
                + " FROM DView8_Temperature_Hour " + whereClause
                + " GROUP BY document ->> 'deviceId', document ->> 'createTime' "
                + " ORDER BY document ->> 'createTime' DESC ";

        List<TemperatureHour> res = new ArrayList<>();
        try (Connection con = getPostgresConnectionObj().getConn()) {
            try (PreparedStatement statement = con.prepareStatement(select)) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    TemperatureHour currentTemperature = new TemperatureHour();
                    currentTemperature.setCurrentValue(rs.getLong("currentValue"));
                    currentTemperature.setDeviceId(rs.getString("deviceId"));
                    currentTemperature.setCreateTime(sdf.parse(rs.getString("createTime")));
                    res.add(currentTemperature);
                }

            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Produces one row per device, unit and temperature, carrying the newest currentValue,
     * highValue, lowValue and description in the time range.
     */
    @Override
    public List<TemperatureHour> selectLastTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startDate, Date endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> param = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            param.put(new String[] { "deviceId", "equal" }, deviceId);
        }
        if (startDate != null) {
            param.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
        }
        if (endDate != null) {
            param.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(param);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        // No ORDER BY on the outer query, so the order of the returned groups is whatever
        // PostgreSQL produces.
        String select = " SELECT document ->> 'deviceId' deviceId, "
                + " document ->> 'unitId' unitId, "
                + " document ->> 'temperatureId' temperatureId, "
                + " ARRAY_AGG(document->>'currentValue' ORDER BY document ->> 'createTime' DESC) currentValue, "
                + " ARRAY_AGG(document->>'highValue' ORDER BY document ->> 'createTime' DESC) highValue, "
                + " ARRAY_AGG(document->>'lowValue' ORDER BY document ->> 'createTime' DESC) lowValue, "
                + " ARRAY_AGG(document->>'description' ORDER BY document ->> 'createTime' DESC) description "
                + " FROM DView8_Temperature_Hour " + whereClause
                + " GROUP BY document ->> 'deviceId', document ->> 'unitId', document ->> 'temperatureId' ";

        List<TemperatureHour> res = new ArrayList<>();
        try (Connection con = getPostgresConnectionObj().getConn()) {
            try (PreparedStatement statement = con.prepareStatement(select)) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                ResultSet rs = statement.executeQuery();
                // Each ARRAY_AGG is ordered by createTime descending, so index 0 of each array
                // holds the newest row's values. All four arrays come from the same grouped
                // rows.
                while (rs.next()) {

                    Array currentValue = rs.getArray("currentValue");
                    // The driver returns a text[] aggregate as a String[], which is why the cast
                    // to String[] holds for every column here.
                    String[] currentValues = (String[]) currentValue.getArray();

                    Array highValue = rs.getArray("highValue");
                    String[] highValues = (String[]) highValue.getArray();

                    Array lowValue = rs.getArray("lowValue");
                    String[] lowValues = (String[]) lowValue.getArray();

                    Array description = rs.getArray("description");
                    String[] descriptions = (String[]) description.getArray();

                    TemperatureHour currentTemperature = new TemperatureHour();
                    currentTemperature.setDeviceId(rs.getString("deviceId"));
                    currentTemperature.setUnitId(rs.getLong("unitId"));
                    currentTemperature.setTemperatureId(rs.getLong("temperatureId"));
                    // Long.parseLong needs whole-number text such as "25". Text like "25.5" raises
                    // NumberFormatException, which the SQLException-only catch below does not
                    // handle, so it reaches the caller.
                    currentTemperature.setCurrentValue(Long.parseLong(currentValues[0]));
                    currentTemperature.setHighValue(Long.parseLong(highValues[0]));
                    currentTemperature.setLowValue(Long.parseLong(lowValues[0]));
                    currentTemperature.setDescription(descriptions[0]);
                    res.add(currentTemperature);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Deletes every hourly row belonging to any of the given devices and returns the count
     * reported by deleteByCondition.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
         // An empty or null list returns 0 before any SQL is built, so an empty "in" condition
         // never reaches the database.
         if(Utils.isEmpty(deviceIds)) return 0;
         Map<String[], Object> param = new HashMap<>();
         param.put(new String[] { "deviceId", "in" }, deviceIds);
         SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
         sqlConditionBuilder.addConditions(param);
         return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    /**
     * Returns the distinct device ids having at least one reading inside the band low <
     * currentValue <= high. For example, with low 20 and high 30, readings 20.0, 25.5 and 30.0
     * give false, true and true, so only the last two devices qualify.
     */
    @Override
    public List<String> selectByTemperature(List<String> deviceIds, Integer high, Integer low) {
        Map<String[], Object> param = new HashMap<>();
        if (deviceIds != null) {
            param.put(new String[] { "deviceId", "in" }, deviceIds);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(param);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        // Both bounds are appended after the builder's clause with AND and are not part of values,
        // so the placeholder count still matches the values array.
        if(low != null) {
            whereClause += " AND CAST(document ->> 'currentValue' AS DECIMAL) > "+ low;
        }
        if(high != null) {
            whereClause += " AND CAST(document ->> 'currentValue' AS DECIMAL) <= "+ high;
        }
        String select = " SELECT DISTINCT document ->> 'deviceId' deviceId" +
                " FROM DView8_Temperature_Hour " + whereClause;
        return executeQuery(select, values);
    }

    /**
     * Returns the maximum currentValue per device, unit, temperature and createTime, newest first,
     * optionally pinned to one exact createTime.
     */
    @Override
    public List<TemperatureHour> selectNewestTemperatureByDeviceId(String deviceId, Long lastCreateTime) {
        Map<String[], Object> param = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            param.put(new String[] { "deviceId", "equal" }, deviceId);
        }
        // lastCreateTime is epoch milliseconds; null, zero or negative values mean no time filter.
        // Unlike the range queries, the value is bound as a Date rather than formatted text.
        if(lastCreateTime != null && lastCreateTime > 0) {
            param.put(new String[] { "createTime", "equal" }, new Date(lastCreateTime));
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(param);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        // Grouping by unit and temperature as well keeps each sensor separate, so one timestamp
        // can yield several rows for the same device.
        String select = " SELECT MAX(CAST(document->>'currentValue' AS DECIMAL)) currentValue, "
                + " document ->> 'deviceId' deviceId, "
                + " document ->> 'unitId' unitId, "
                + " document ->> 'temperatureId' temperatureId, "
                + " document ->> 'createTime' createTime "
                + " FROM DView8_Temperature_Hour " + whereClause
                + " GROUP BY document ->> 'deviceId', document ->> 'unitId', document ->> 'temperatureId', document ->> 'createTime' "
                + " ORDER BY document ->> 'createTime' DESC ";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        List<TemperatureHour> res = new ArrayList<>();
        try (Connection con = getPostgresConnectionObj().getConn()) {
            try (PreparedStatement statement = con.prepareStatement(select)) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    TemperatureHour currentTemperature = new TemperatureHour();
                    currentTemperature.setDeviceId(rs.getString("deviceId"));
                    currentTemperature.setUnitId(rs.getLong("unitId"));
                    currentTemperature.setTemperatureId(rs.getLong("temperatureId"));
                    currentTemperature.setCurrentValue(rs.getLong("currentValue"));
                    currentTemperature.setCreateTime(sdf.parse(rs.getString("createTime")));
                    res.add(currentTemperature);
                }

            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Removes every row whose deviceId matches the case-insensitive pattern ~*, which requires the
     * id to begin with "000000-" and end with "-000000".
     */
    @Override
    public void removeMigrationData() {
        // Full documents are loaded first because deleteById needs each row's id; rows are then
        // deleted one at a time, so a failure partway leaves earlier deletions in place.
        List<TemperatureHour> removedData = executeQuery(new ArrayList<>(), " SELECT document" +
                " FROM DView8_Temperature_Hour" +
                "  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
        for(TemperatureHour td: removedData){
            super.deleteById(td.getId());
        }
    }

    /**
     * Returns the newest document per device, unit and temperature, limited to the given devices
     * when the list is not empty.
     */
    @Override
    public List<TemperatureHour> queryNewestMonitorByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> param = new HashMap<>();

        if(!Utils.isEmpty(deviceIds)) {
            param.put(new String[] { "deviceId", "in" }, deviceIds);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(param);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        // DISTINCT ON keeps the first row of each key group in ORDER BY order; because the keys
        // lead the ORDER BY and createTime follows descending, that first row is the newest
        // reading of each group.
        String select = " SELECT DISTINCT ON (document ->> 'deviceId' , document ->> 'unitId', document ->> 'temperatureId')  document " +
                " FROM DView8_Temperature_Hour " + whereClause + " ORDER BY document ->> 'deviceId', document ->> 'unitId', document ->> 'temperatureId', document ->> 'createTime' DESC ";
        // The field list handed to executeQuery names deviceId, unitId, temperatureId and
        // currentValue, the columns callers of this method receive.
        return executeQuery(new ArrayList<>(Arrays.asList("deviceId", "unitId", "temperatureId", "currentValue")), select, values);
    }

    /**
     * Returns documents for the listed devices within inclusive createTime bounds, oldest first,
     * passing the caller's field names to executeQuery.
     */
    @Override
    public List<TemperatureHour> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startDate, Date endDate, String... field) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> param = new HashMap<>();
        if(!Utils.isEmpty(deviceIds)) {
            param.put(new String[] { "deviceId", "in" }, deviceIds);
        }
        if (startDate != null) {
            param.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
        }
        if (endDate != null) {
            param.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(param);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        List<String> selectFields = new ArrayList<>();
        // Copies the varargs into a List because executeQuery takes its field names as a List.
        for(String select: field){
            selectFields.add(select);
        }
        String sql = " SELECT document FROM DView8_Temperature_Hour " + whereClause + " ORDER BY document ->> 'createTime'";
        return executeQuery(selectFields, sql, values);
    }

    /**
     * Builds the aggregate columns for merging readings from startTime to endTime into one period
     * and hands them, with the grouping, to the base dataMerge.
     */
    @Override
    public <T, N> void dataMerge(Date startTime, Date endTime, Date pStartTime, Date pEndTime, Class<T> alertDataModelClass, Class<N> id) {
        List<String> selectFields = Arrays.asList();
        // The quoted names refer to the output aliases defined in valueFields, so the aliases and
        // this GROUP BY must be renamed together.
        String groupFields = "GROUP BY \"deviceId\", \"unitId\", \"temperatureId\"";
        List<String> valueFields;
        // needMerge is true only for raw hourly TemperatureHour data; any other model class is
        // taken to already hold maxValue, minValue and avgValue fields.
        boolean needMerge = alertDataModelClass.equals(TemperatureHour.class);
        if (needMerge) {
            // Raw readings merge as highest highValue, lowest lowValue and the mean of
            // currentValue rounded to two decimals. For example, highValue 30 and 32, lowValue 18
            // and 20, and currentValue 25, 26 and 28 give 32, 18 and 26.33.
            valueFields = Arrays.asList(
                    "MAX(CAST( document->>'highValue' AS Decimal)) AS \"maxValue\", " +
                    " MIN(CAST( document->>'lowValue' AS Decimal)) AS \"minValue\", " +
                    " CAST(AVG(CAST( document->>'currentValue' AS Decimal)) AS DECIMAL(10,2)) AS \"avgValue\", " +
                    " document->>'deviceId' \"deviceId\" , " +
                    " document ->>'unitId' \"unitId\" , " +
                    " document ->>'temperatureId' \"temperatureId\" ");
        } else {
            // Already merged rows are combined again from their own maxValue, minValue and
            // avgValue fields under the same output aliases, so the base method sees one column
            // layout for either source.
            valueFields = Arrays.asList(
                    " MAX(CAST( document->>'maxValue' AS Decimal)) AS \"maxValue\", " +
                    " MIN(CAST( document->>'minValue' AS Decimal)) AS \"minValue\", " +
                    " CAST(AVG(CAST( document->>'avgValue' AS Decimal)) AS DECIMAL(10,2)) AS \"avgValue\", " +
                    " document->>'deviceId' \"deviceId\" , " +
                    " document ->>'unitId' \"unitId\" , " +
                    " document ->>'temperatureId' \"temperatureId\" ");
        }
        super.dataMerge(valueFields, groupFields, startTime, endTime, pStartTime, pEndTime, alertDataModelClass, id, needMerge);
    }
}
