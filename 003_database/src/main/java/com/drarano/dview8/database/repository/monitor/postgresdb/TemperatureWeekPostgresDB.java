/*
 * Reads and deletes weekly temperature records kept as JSON documents in the
 * DView8_Temperature_Week table, using the inherited PostgreSQL persistence base for connections,
 * deletes and document queries. Most query methods follow one pattern. Optional device and time
 * filters go into a map keyed by field and operator, and SqlConditionBuilder turns that map into a
 * WHERE clause plus a parameter array. The clause and the array are then passed together, so
 * placeholders and values stay paired. Times are formatted as text before filtering, and the two
 * aggregate queries run their own prepared statements and map columns by hand instead of reading
 * whole documents.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.TemperatureWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.TemperatureWeekPersistence;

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
 * Registered as a Spring component, so by default one instance is shared by all callers; each
 * method therefore builds its own SimpleDateFormat, because that class is not thread-safe.
 */
@Component
public class TemperatureWeekPostgresDB extends DViewPersistencePostgresDB<TemperatureWeek, String> implements TemperatureWeekPersistence {

    public TemperatureWeekPostgresDB() {
        super();
    }

    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    @Override
    public List<TemperatureWeek> selectTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // The pattern gives local time with milliseconds and an offset such as +08:00, or Z at
        // UTC, so filter values are compared as text in that exact shape.
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // Each key is a new String[], and arrays hash by identity, so no put overwrites another;
        // this is what lets createTime carry both a lower and an upper bound.
        Map<String[], Object> conditions = new HashMap<>();
        // Only null drops the device filter here, so an empty string still becomes an equality
        // condition, unlike the Utils.isEmpty check in the grouped query.
        if(deviceId != null){
            conditions.put(new String[]{"deviceId","equal"}, deviceId);
        }

        // Both time bounds are inclusive, and either can be left out to get an open-ended range.
        if (startTime != null) {
            conditions.put(new String[]{"createTime","greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime","lessEqual"},sdf.format(endTime));
        }

        SqlConditionBuilder wb = new SqlConditionBuilder();
        wb.addConditions(conditions);
        String where = wb.getWhereClause();
        Object[] objects = wb.getParameters();
        // Rows are sorted by the createTime text as stored in the JSON, so the order follows
        // string comparison of the formatted timestamps.
        String sql = " SELECT document FROM DView8_Temperature_Week " + where + " ORDER BY document ->> 'createTime' ASC";
        return this.executeQuery(new ArrayList<>(), sql, objects);
    }

    @Override
    public List<TemperatureWeek> selectTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(deviceId)){
            conditions.put(new String[]{"deviceId","equal"}, deviceId);
        }

        if (startTime != null) {
            conditions.put(new String[]{"createTime","greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime","lessEqual"},sdf.format(endTime));
        }

        SqlConditionBuilder wb = new SqlConditionBuilder();
        wb.addConditions(conditions);
        String where = wb.getWhereClause();
        Object[] objects = wb.getParameters();

        // The average is taken for each distinct combination of deviceId, unitId, temperatureId
        // and createTime. Two rows sharing all four keys, with avgValue 20 and 30, come back as
        // one row with 25, while rows that differ in any key stay separate.
        String sql = " SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue, " +
                        " document ->> 'deviceId' deviceId, " +
                        " document ->> 'unitId' unitId, " +
                        " document ->> 'temperatureId' temperatureId, " +
                        " document ->> 'createTime' createTime " +
                        " FROM DView8_Temperature_Week " +
                        where +
                        " GROUP BY" +
                        " document ->> 'deviceId'," +
                        " document ->> 'unitId' ," +
                        " document ->> 'temperatureId'," +
                        " document ->> 'createTime' " +
                        " ORDER BY document ->> 'createTime' ASC ";
        List<TemperatureWeek> temperatureHours = new ArrayList<>();
        try (
            Connection connection = this.getPostgresConnectionObj().getConn();
            PreparedStatement preparedStatement = connection.prepareStatement(sql);
        ) {
            // Set parameters
            int index = 1;
            // Values are bound in the order getParameters returned them, starting at JDBC index 1,
            // to line up with the placeholders in the WHERE clause.
            for (Object param : objects) {
                preparedStatement.setObject(index++, param);
            }

            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                TemperatureWeek temperatureHour = new TemperatureWeek();
                // getDouble and getLong return 0 for SQL NULL, so a missing unitId or
                // temperatureId arrives as 0 rather than as an error.
                temperatureHour.setAvgValue(resultSet.getDouble("avgValue"));
                temperatureHour.setDeviceId(resultSet.getString("deviceId"));
                temperatureHour.setUnitId(resultSet.getLong("unitId"));
                temperatureHour.setTemperatureId(resultSet.getLong("temperatureId"));
                // createTime comes back as the stored JSON text and is parsed with the same
                // pattern used for the filters; text in any other shape raises ParseException.
                Date createTime = sdf.parse(resultSet.getString("createTime"));
                temperatureHour.setCreateTime(createTime);
                temperatureHours.add(temperatureHour);
            }
        }catch (SQLException | ParseException e){
            // On a SQL or parse failure the stack trace is printed and the rows mapped so far are
            // returned, so the caller gets a possibly partial list and no exception.
            e.printStackTrace();
        }

        return temperatureHours;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // When Utils.isEmpty reports the list empty, 0 is returned and no delete is issued.
        if(Utils.isEmpty(deviceIds)) return 0;
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId","in"}, deviceIds);
        SqlConditionBuilder wb = new SqlConditionBuilder();
        wb.addConditions(conditions);
        String where = wb.getWhereClause();
        Object[] objects = wb.getParameters();
        return this.deleteByCondition(where, objects);
    }

    // add all temperatureWeeks
    @Override
    public void adds(List<TemperatureWeek> temperatureWeeks) {
        super.batchInsert(temperatureWeeks);
    }

    @Override
    public void removeMigrationData() {
        // ~* is PostgreSQL's case-insensitive regular-expression match; it selects documents whose
        // deviceId starts with 000000- and ends with -000000.
        List<TemperatureWeek> temperatureWeeks  = this.executeQuery(new ArrayList<>(), " SELECT document FROM DView8_Temperature_Week " +
                " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
        for(TemperatureWeek temperatureWeek: temperatureWeeks){
            // Each match is deleted by its id in a separate call, so the number of delete calls
            // equals the number of matched documents.
            super.deleteById(temperatureWeek.getId());
        }
    }

    @Override
    public List<TemperatureWeek> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... fields) {
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(deviceIds)){
            conditions.put(new String[]{"deviceId","in"}, deviceIds);
        }

        if (startTime != null) {
            conditions.put(new String[]{"createTime","greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime","lessEqual"},sdf.format(endTime));
        }

        SqlConditionBuilder wb = new SqlConditionBuilder();
        wb.addConditions(conditions);
        String where = wb.getWhereClause();
        Object[] objects = wb.getParameters();
        String sql = " SELECT document FROM DView8_Temperature_Week " + where + " ORDER BY document ->> 'createTime'";
        List<String> justIncludeFields = new ArrayList<>();
        // The vararg field names are copied into a list and passed as executeQuery's field list,
        // where the other queries pass an empty list.
        for(String fieldName: fields){
            justIncludeFields.add(fieldName);
        }
        return this.executeQuery(justIncludeFields, sql, objects);
    }

    @Override
    public List<TemperatureWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit) {
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // Only null skips the device filter; an empty list is still handed to the builder as an
        // "in" condition.
        if(deviceIds != null){
            conditions.put(new String[]{"deviceId","in"}, deviceIds);
        }

        if (startTime != null) {
            conditions.put(new String[]{"createTime","greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime","lessEqual"},sdf.format(endTime));
        }

        SqlConditionBuilder wb = new SqlConditionBuilder();
        wb.addConditions(conditions);
        String where = wb.getWhereClause();
        Object[] objects = wb.getParameters();

        // Averages avgValue for each device across the time window, highest first, and keeps at
        // most limit rows. limit is concatenated into the SQL text rather than bound, so a null
        // limit becomes LIMIT null, which PostgreSQL treats as no limit.
        String sql = " SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue, " +
                " document ->> 'deviceId' deviceId " +
                " FROM DView8_Temperature_Week " +
                where +
                " GROUP BY document ->> 'deviceId' " +
                " ORDER BY avgValue DESC " +
                " LIMIT " + limit;

        List<TemperatureWeek> temperatureHours = new ArrayList<>();
        try (
                Connection connection = this.getPostgresConnectionObj().getConn();
                PreparedStatement preparedStatement = connection.prepareStatement(sql);
        ) {
            // Set parameters
            int index = 1;
            for (Object param : objects) {
                preparedStatement.setObject(index++, param);
            }

            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                TemperatureWeek temperatureHour = new TemperatureWeek();
                temperatureHour.setAvgValue(resultSet.getDouble("avgValue"));
                temperatureHour.setDeviceId(resultSet.getString("deviceId"));
                temperatureHours.add(temperatureHour);
            }
        }catch (SQLException e){
            // Only SQLException is caught because no parsing happens here; on failure the rows
            // read so far are returned.
            e.printStackTrace();
        }

        return temperatureHours;

    }
}
