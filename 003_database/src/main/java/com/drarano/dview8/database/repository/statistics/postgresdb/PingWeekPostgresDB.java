/*
 * Stores weekly ping statistics as JSON documents in the DView8_Ping_Week table and answers report
 * queries over them. Each query method builds a map from field/operator pairs to values. It hands
 * the map to SqlConditionBuilder to get a WHERE clause plus positional parameters, then appends
 * that clause to its SQL. Plain document reads go through the inherited executeQuery. The two
 * aggregate queries open their own JDBC connection and map grouped columns onto PingWeek or
 * PingMonth by hand. Inserts and deletes by time, id or condition go to the base class.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PingWeekPersistence;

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
public class PingWeekPostgresDB extends DViewPersistencePostgresDB<PingWeek, String> implements PingWeekPersistence {


    @Override
    public void insertBatch(List<PingWeek> pingWeeks) {
        super.batchInsert(pingWeeks);
    }

    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    @Override
    public List<PingWeek> selectResponseTimeTopN(List<String> deviceIds, Integer top, Boolean desc, Date startDate, Date endDate) {
        // SimpleDateFormat is not thread-safe, so each call builds its own. The XXX pattern writes
        // the zone offset as, for example, "+08:00", or "Z" for UTC, and the bounds are sent as
        // text in that form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // String[] keys use identity equality, so every put adds a separate entry even when
        // another key holds the same field and operator.
        Map<String[], Object> map = new HashMap<>();
        if (startDate != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, format.format(startDate));
        }
        if (endDate != null) {
            map.put(new String[]{"createTime", "lessEqual"}, format.format(endDate));
        }
        if (!Utils.isEmpty(deviceIds)) {
            map.put(new String[]{"deviceId", "in"}, deviceIds);
        }

        // Rows whose weekly average is not above 0 are left out before averaging, so they cannot
        // pull a device's mean down.
        map.put(new String[]{"responseTimeAvg", "greater"}, 0);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        // Returns one row per device: the mean of its weekly averages inside the window, ranked by
        // that mean and cut to top rows.
        String sql = " SELECT AVG(CAST(document ->> 'responseTimeAvg' AS DECIMAL)) responseTimeAvg, document ->> 'deviceId' deviceId  FROM DView8_Ping_Week " + whereClause
                + " GROUP BY document ->> 'deviceId'  ORDER BY responseTimeAvg " + (Boolean.FALSE.equals(desc) ? "ASC" : "DESC") + " LIMIT " + top;
        List<PingWeek> weekList = new ArrayList<>();

        try (
                Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {

            // JDBC parameters are 1-based, so element 0 of the builder's array binds to the first
            // placeholder.
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                PingWeek pingWeek = new PingWeek();
                pingWeek.setDeviceId(rs.getString("deviceId"));
                // The decimal average is read back as a long.
                pingWeek.setResponseTimeAvg(rs.getLong("responseTimeAvg"));
                weekList.add(pingWeek);
            }

        } catch (SQLException e) {
            // A SQL failure is printed, not thrown, so callers get the rows read so far, usually
            // an empty list.
            e.printStackTrace();
        }
        return weekList;
    }


    @Override
    public void removeByDeviceIds(List<String> deviceIds) {

        Map<String[], Object> map = new HashMap<>();
        // Whatever list is passed becomes the in-condition with no emptiness check, so the rows
        // removed follow from how SqlConditionBuilder renders it.
        map.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);

        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        super.deleteByCondition(whereClause, parameters);
    }

    @Override
    public List<PingWeek> selectResponseTimeByDevice(String deviceId, Date startDate, Date endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        if (startDate != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, format.format(startDate));
        }
        if (endDate != null) {
            map.put(new String[]{"createTime", "lessEqual"}, format.format(endDate));
        }
        // A null deviceId drops the device filter, so weeks for every device inside the window are
        // returned.
        if (deviceId != null) {
            map.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        String sql = " SELECT document FROM DView8_Ping_Week " + whereClause;
        // An empty field list is passed here, whereas queryResponseTime forwards the caller's
        // field names.
        List<PingWeek> pingData = executeQuery(new ArrayList<>(), sql, parameters);
        return pingData;
    }

    @Override
    public List<PingWeek> queryResponseTime(List<String> deviceIds, Date startTime, Date endTime, String... fields) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            map.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        // Zero or negative averages are filtered out the same way as in selectResponseTimeTopN.
        map.put(new String[]{"responseTimeAvg", "greater"}, 0);
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, format.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, format.format(endTime));
        } else {
            // With no end time the window closes at the current moment. A missing start time
            // leaves the window open into the past.
            map.put(new String[]{"createTime", "lessEqual"}, format.format(new Date()));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        List<String> selectedFields = new ArrayList<>();
        // Copies the varargs into a list; a call with no field names yields an empty list.
        for (String field : fields) {
            selectedFields.add(field);
        }
        // Results come back ordered by the createTime text stored in each document.
        String sql = " SELECT document FROM DView8_Ping_Week " + whereClause + " ORDER BY document ->> 'createTime'";
        List<PingWeek> pingData = executeQuery(selectedFields, sql, parameters);
        return pingData;
    }

    @Override
    public void removeMigrationData() {
        // ~* is PostgreSQL's case-insensitive regex match. It picks documents whose deviceId
        // begins with "000000-" and ends with "-000000".
        String sql = " SELECT document FROM DView8_Ping_Week  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<PingWeek> pingData = executeQuery(new ArrayList<>(), sql);
        for (PingWeek pingWeek : pingData) {
            // Matching rows are removed one at a time by pingId, so there is one delete per row.
            super.deleteById(pingWeek.getPingId());
        }

    }


    @Override
    public List<PingMonth> selectPingMonthByDeviceIdsAndCreateTime(List<String> deviceIds, Date startTime, Date endTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        // Unlike the time bounds, the device list is added with no null or empty check.
        map.put(new String[]{"deviceId", "in"}, deviceIds);
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, format.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, format.format(endTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        // Rolls each device's weeks into one month-shaped row: the highest maximum, the lowest
        // minimum, the unweighted mean of weekly averages, and summed counts. For two weeks
        // averaging 10 and 30, the result is 20 whatever their ping counts.
        String sql = " SELECT MAX(CAST(document ->> 'responseTimeMax' AS DECIMAL)) AS responseTimeMax, MIN(CAST(document ->> 'responseTimeMin' AS DECIMAL)) AS responseTimeMin, AVG(CAST(document ->> 'responseTimeAvg' AS DECIMAL)) AS responseTimeAvg, SUM(CAST(document ->> 'pingCount' AS DECIMAL)) AS pingCount, SUM(CAST(document ->> 'onlineCount' AS DECIMAL)) AS onlineCount, document ->> 'deviceId' deviceId  FROM DView8_Ping_Week " +
                whereClause + " GROUP BY document ->> 'deviceId' ";
        List<PingMonth> pingMonthList = new ArrayList<>();

        try (
                Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {

            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject(i + 1, parameters[i]);
            }
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                PingMonth pingMonth = new PingMonth();
                pingMonth.setResponseTimeMax(rs.getLong("responseTimeMax"));
                pingMonth.setResponseTimeMin(rs.getLong("responseTimeMin"));
                pingMonth.setResponseTimeAvg(rs.getLong("responseTimeAvg"));

                // The summed counts are read back as int.
                pingMonth.setPingCount(rs.getInt("pingCount"));
                pingMonth.setOnlineCount(rs.getInt("onlineCount"));
                pingMonth.setDeviceId(rs.getString("deviceId"));
                pingMonthList.add(pingMonth);
            }

        } catch (SQLException e) {
            // As in the top-N query, errors are printed and the list built so far is returned.
            e.printStackTrace();
        }
        return pingMonthList;
    }
}
