/*
 * Queries and deletes quarterly temperature records held as JSON documents in the
 * DView8_Temperature_Quarter table, using the inherited PostgreSQL persistence base for
 * connections, document queries and deletes. Each filtering method puts optional deviceId and
 * createTime conditions into a map, lets SqlConditionBuilder produce a WHERE clause and matching
 * parameter array, and then runs the SQL. Plain selects return whole documents through the
 * inherited executeQuery, while the grouped and top-N queries run over JDBC and fill
 * TemperatureQuarter objects column by column. Nothing is kept between calls; each method works
 * only on its locals.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.TemperatureQuarterPersistence;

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
public class TemperatureQuarterPostgresDB extends DViewPersistencePostgresDB<TemperatureQuarter, String>
        implements TemperatureQuarterPersistence {

    @Override
    public void removeByDate(final Date date) {
        // Passes the date to the inherited deleteByCreateTime, where the matching rule lives.
        super.deleteByCreateTime(date);
    }

    @Override
    public List<TemperatureQuarter> selectTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // Kept local to the call since SimpleDateFormat is not thread-safe and the component
        // instance is shared; the pattern carries milliseconds and an ISO offset.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryPatams = new HashMap<>();
        // Only null skips the device filter here, so an empty string becomes an equality condition
        // against deviceId.
        if (deviceId != null) {
            queryPatams.put(new String[] { "deviceId", "equal" }, deviceId);
        }
        if (startTime != null) {
            // Each key is a new array, and arrays hash by identity, so the start and end entries
            // for createTime never overwrite each other in the map.
            queryPatams.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
        }
        if (endTime != null) {
            queryPatams.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(queryPatams);
        String whereCondition = sqlBuilder.getWhereClause();
        Object[] paramsArr = sqlBuilder.getParameters();
        // The WHERE text comes from the builder and its values are bound through paramsArr;
        // results are ordered by createTime as text, ascending.
        String sql = " SELECT document FROM DView8_Temperature_Quarter " + whereCondition
                + " ORDER BY document ->> 'createTime' ASC";
        List<String> orderArr = new ArrayList<>();
        return executeQuery(orderArr, sql, paramsArr);
    }

    @Override
    public List<TemperatureQuarter> selectTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime,
            Date endTime) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryPatams = new HashMap<>();
        // Here the device filter is dropped whenever Utils.isEmpty reports the ID empty, not just
        // when it is null.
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
        // Groups by deviceId, unitId, temperatureId and createTime text, averaging avgValue per
        // group: documents equal in all four with avgValue 4 and 8 merge into one row of 6, while
        // any differing key yields separate rows.
        String sql = " SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue, "
                + " document ->> 'deviceId' deviceId, " 
                + " document ->> 'unitId' unitId, "
                + " document ->> 'temperatureId' temperatureId, "
                + " document ->> 'createTime' createTime "
                + " FROM DView8_Temperature_Quarter " 
                + whereCondition 
                + " GROUP BY document ->> 'deviceId', document ->> 'unitId' , document ->> 'temperatureId', document ->> 'createTime' "
                + " ORDER BY document ->> 'createTime' ASC ";

        List<TemperatureQuarter> temperatures = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
                PreparedStatement stmt = conn.prepareStatement(sql)) {
            // Positions start at 1 in JDBC, hence i + 1; values are bound in the builder's
            // parameter order.
            for (int i = 0; i < paramsArr.length; i++) {
                stmt.setObject(i + 1, paramsArr[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                TemperatureQuarter temp = new TemperatureQuarter();
                temp.setAvgValue(rs.getDouble("avgValue"));
                temp.setDeviceId(rs.getString("deviceId"));
                // getLong reads the JSON text columns; a key missing from the document gives SQL
                // NULL, which reads as 0.
                temp.setUnitId(rs.getLong("unitId"));
                temp.setTemperatureId(rs.getLong("temperatureId"));
                // The createTime text must match the formatter's pattern or a ParseException ends
                // the loop.
                temp.setCreateTime(sdf.parse(rs.getString("createTime")));
                temperatures.add(temp);
            }

        } catch (SQLException | ParseException e) {
            // Failures are printed and not rethrown, so callers get whatever rows were collected
            // before the error, possibly an empty list.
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
        // A list that Utils.isEmpty reports empty returns 0 at once, and no delete statement runs.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        Map<String[], Object> queryPatams = new HashMap<>();
        queryPatams.put(new String[] { "deviceId", "in" }, deviceIds);
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(queryPatams);
        // The result is the count returned by the inherited deleteByCondition for the deviceId in
        // condition.
        return super.deleteByCondition(sqlBuilder.getWhereClause(), sqlBuilder.getParameters());
    }

    @Override
    public void adds(List<TemperatureQuarter> entries) {
        super.batchInsert(entries);
    }

    @Override
    public void removeMigrationData() {
        // The ~* operator matches case-insensitively; the pattern selects device IDs that begin
        // with 000000- and end with -000000.
        List<TemperatureQuarter> records = this.executeQuery(new ArrayList<>(),
                " SELECT document FROM DView8_Temperature_Quarter "
                + " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
        for (TemperatureQuarter record : records) {
            // Matches are deleted one at a time by ID through the inherited deleteById, one call
            // per selected document.
            super.deleteById(record.getId());
        }
    }

    @Override
    public List<TemperatureQuarter> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime,
            Date endTime, String... sortParams) {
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
        List<String> orderArr = new ArrayList<>();
        // The varargs sort keys are copied into orderArr for executeQuery; with no sort keys the
        // list stays empty.
        for(String sortParam : sortParams){
            orderArr.add(sortParam);
        }
        // The SQL orders explicitly by createTime text ascending, alongside whatever executeQuery
        // does with orderArr.
        return executeQuery(orderArr, " SELECT document FROM DView8_Temperature_Quarter " + whereCondition + " ORDER BY document ->> 'createTime' ASC", paramsArr);

    }

    @Override
    public List<TemperatureQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
            Integer topN) {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryPatams = new HashMap<>();
        // Only null skips the device filter; an empty list is still passed to the builder as an in
        // condition.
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
        // Averages avgValue per device, sorts highest first and keeps topN rows; topN is
        // concatenated into the text, so a topN of 3 yields LIMIT 3.
        String sql = " SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue, "
                + " document ->> 'deviceId' deviceId "
                + " FROM DView8_Temperature_Quarter " + whereCondition
                + " GROUP BY document ->> 'deviceId' " 
                + " ORDER BY avgValue DESC " 
                + " LIMIT " + topN;

        List<TemperatureQuarter> temperatures = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
                PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < paramsArr.length; i++) {
                stmt.setObject(i + 1, paramsArr[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                TemperatureQuarter temp = new TemperatureQuarter();
                // Only the average and deviceId are set; a NULL average reads as 0.0 through
                // getDouble, and the other fields keep their defaults.
                temp.setAvgValue(rs.getDouble("avgValue"));
                temp.setDeviceId(rs.getString("deviceId"));
                temperatures.add(temp);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return temperatures;
    }

}
