/*
 * Reads and deletes quarterly temperature records stored as JSON documents in the
 * DView8_Temperature_Month table, on top of the inherited PostgreSQL persistence base. The
 * filtering methods share one path: optional device and createTime filters go into a map,
 * SqlConditionBuilder turns that map into a WHERE clause plus positional parameters, and the SQL
 * goes either to the inherited executeQuery or straight to JDBC. The two aggregate queries build
 * result objects by hand from averaged columns, while the others return whole documents. Deletions
 * go through the inherited delete helpers.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.TemperatureMonthPersistence;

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

@Component
public class TemperatureMonthPostgresDB extends DViewPersistencePostgresDB<TemperatureMonth, String>
        implements TemperatureMonthPersistence {

    @Override
    public void removeByDate(final Date date) {
        // Delegates entirely to the inherited deleteByCreateTime, which decides which records
        // match the date.
        super.deleteByCreateTime(date);
    }

    @Override
    public List<TemperatureMonth> selectTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and this
        // Spring component is shared; the pattern keeps milliseconds and an ISO offset such as
        // +08:00.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryPatams = new HashMap<>();
        if (deviceId != null) {
            // Only a null ID skips this filter; an empty string still adds an equality condition,
            // unlike the Utils.isEmpty check in the grouped query below.
            queryPatams.put(new String[] { "deviceId", "equal" }, deviceId);
        }
        if (startTime != null) {
            // Map keys are fresh arrays, which compare by identity, so the lower and upper
            // createTime bounds stay two separate entries even though they name the same column;
            // both are passed as strings in the formatter's pattern.
            queryPatams.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
        }
        if (endTime != null) {
            queryPatams.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(queryPatams);
        String whereCondition = sqlBuilder.getWhereClause();
        Object[] paramsArr = sqlBuilder.getParameters();
        // The builder's WHERE clause is spliced in as text while its values travel separately as
        // parameters; rows come back in ascending order of the createTime text.
        String sql = " SELECT document FROM DView8_Temperature_Month " + whereCondition
                + " ORDER BY document ->> 'createTime' ASC";
        List<String> orderArr = new ArrayList<>();
        return executeQuery(orderArr, sql, paramsArr);
    }

    @Override
    public List<TemperatureMonth> selectTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryPatams = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            queryPatams.put(new String[] { "deviceId", "equal" }, deviceId);
        }
        if (startTime != null) {
            queryPatams.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
        }
        if (endTime != null) {
            queryPatams.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(queryPatams);
        String whereCondition = sqlBuilder.getWhereClause();
        Object[] paramsArr = sqlBuilder.getParameters();
        // Averages avgValue over rows that share device, unit, temperature ID and createTime text:
        // two documents alike in those four values with avgValue 10 and 20 give one row of 15,
        // while a different createTime keeps them apart.
        String sql = " SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue, "
                + " document ->> 'deviceId' deviceId, "
                + " document ->> 'unitId' unitId, "
                + " document ->> 'temperatureId' temperatureId, "
                + " document ->> 'createTime' createTime "
                + " FROM DView8_Temperature_Month " 
                + whereCondition
                + " GROUP BY document ->> 'deviceId', document ->> 'unitId' , document ->> 'temperatureId', document ->> 'createTime' "
                 + " ORDER BY document ->> 'createTime' ASC ";
        
        List<TemperatureMonth> temperatures = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
                PreparedStatement stmt = conn.prepareStatement(sql)) {
            // JDBC placeholders are 1-based, so parameter i binds to position i + 1, in the order
            // the builder returned them.
            for (int i = 0; i < paramsArr.length; i++) {
                stmt.setObject(i + 1, paramsArr[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                TemperatureMonth temp = new TemperatureMonth();
                temp.setAvgValue(rs.getDouble("avgValue"));
                temp.setDeviceId(rs.getString("deviceId"));
                // unitId and temperatureId arrive as JSON text and go through getLong; a SQL NULL
                // from a missing key reads as 0.
                temp.setUnitId(rs.getLong("unitId"));
                temp.setTemperatureId(rs.getLong("temperatureId"));
                // createTime is parsed back with the same pattern used for the bounds; text in any
                // other form throws ParseException.
                temp.setCreateTime(sdf.parse(rs.getString("createTime")));
                temperatures.add(temp);
            }

        } catch (SQLException | ParseException e) {
            // Either exception is printed and swallowed, and the method returns the rows built so
            // far, possibly none.
            e.printStackTrace();
        }
        return temperatures;
    }

    /**
     * Deletes all records of the given device IDs.
     * 
     * @param deviceIds The device IDs.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // When Utils.isEmpty reports the list empty, 0 is returned and no SQL runs; otherwise the
        // count comes from the inherited deleteByCondition.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        Map<String[], Object> queryPatams = new HashMap<>();
        queryPatams.put(new String[] { "deviceId", "in" }, deviceIds);
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(queryPatams);
        return super.deleteByCondition(sqlBuilder.getWhereClause(), sqlBuilder.getParameters());
    }

    @Override
    public void adds(List<TemperatureMonth> entries) {
        super.batchInsert(entries);
    }

    @Override
    public void removeMigrationData() {
        // Selects documents whose deviceId matches, case-insensitively through the ~* operator,
        // the pattern of a value starting with 000000- and ending with -000000.
        List<TemperatureMonth> records = this.executeQuery(new ArrayList<>(),
                " SELECT document FROM DView8_Temperature_Month "
                + " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
        for (TemperatureMonth record : records) {
            // Each match is removed by its own inherited deleteById call, so the number of deletes
            // equals the number of matched documents.
            super.deleteById(record.getId());
        }
    }

    @Override
    public List<TemperatureMonth> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime,
            String... sortParams) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryPatams = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            queryPatams.put(new String[] { "deviceId", "in" }, deviceIds);
        }
        if (startTime != null) {
            queryPatams.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
        }
        if (endTime != null) {
            queryPatams.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(queryPatams);
        String whereCondition = sqlBuilder.getWhereClause();
        Object[] paramsArr = sqlBuilder.getParameters();
        String sql = " SELECT document FROM DView8_Temperature_Month " + whereCondition + " ORDER BY document ->> 'createTime'";
        List<String> orderArr = new ArrayList<>();
        // Caller sort keys are copied into the list given to executeQuery, alongside the SQL's
        // ORDER BY createTime, which PostgreSQL runs ascending by default.
        for(String sortParam : sortParams){
            orderArr.add(sortParam);
        }
        return executeQuery(orderArr, sql, paramsArr);
    }

    @Override
    public List<TemperatureMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
            Integer topN) {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryPatams = new HashMap<>();
        // A null list skips the device filter, but an empty list is still added as an in
        // condition, unlike the Utils.isEmpty check in queryTemperatureByDeviceIdAndTime.
        if (deviceIds != null) {
            queryPatams.put(new String[] { "deviceId", "in" }, deviceIds);
        }
        if (startTime != null) {
            queryPatams.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
        }
        if (endTime != null) {
            queryPatams.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(queryPatams);
        String whereCondition = sqlBuilder.getWhereClause();
        Object[] paramsArr = sqlBuilder.getParameters();
        // Ranks devices by their mean avgValue over the window, highest first, and keeps the first
        // topN rows; topN is appended as text, so topN 5 gives LIMIT 5.
        String sql = " SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue, "
                + " document ->> 'deviceId' deviceId " 
                + " FROM DView8_Temperature_Month " + whereCondition
                + " GROUP BY document ->> 'deviceId' "
                + " ORDER BY avgValue DESC " 
                + " LIMIT " + topN;

        List<TemperatureMonth> temperatures = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
                PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < paramsArr.length; i++) {
                stmt.setObject(i + 1, paramsArr[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                TemperatureMonth temp = new TemperatureMonth();
                // Only deviceId and avgValue are filled; other fields keep their defaults, and a
                // NULL average reads as 0.0 through getDouble.
                temp.setDeviceId(rs.getString("deviceId"));
                temp.setAvgValue(rs.getDouble("avgValue"));
                temperatures.add(temp);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return temperatures;
    }

}
