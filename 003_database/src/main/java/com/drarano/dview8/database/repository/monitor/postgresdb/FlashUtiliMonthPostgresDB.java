/*
 * Reads and deletes monthly flash-utilization records stored as JSON documents in the
 * DView8_FlashUtili_Month table. Each query turns its optional device and time arguments into a
 * map of field/operator conditions. SqlConditionBuilder turns that map into a WHERE clause plus
 * positional parameters. Plain reads go through the inherited executeQuery, while grouped and
 * ranked reads bind parameters themselves and fill FlashUtiliMonth objects from avgValue,
 * deviceId, unitId and createTime. Stored createTime text must match the shared date pattern, both
 * to compare correctly against the bounds and to be parsed back.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.FlashUtiliMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.FlashUtiliMonthPersistence;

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
public class FlashUtiliMonthPostgresDB extends DViewPersistencePostgresDB<FlashUtiliMonth, String> implements FlashUtiliMonthPersistence {

    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    @Override
    public List<FlashUtiliMonth> selectFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // The formatter is local because SimpleDateFormat is not thread-safe, and the pattern must
        // match how createTime is stored.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        // Only null skips the device filter here. An empty string still produces an equality
        // condition on deviceId.
        if (deviceId != null) {
            map.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, df.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, df.format(endTime));
        }
        SqlConditionBuilder sqlCB = new SqlConditionBuilder();
        sqlCB.addConditions(map);
        String whereClause = sqlCB.getWhereClause();
        Object[] parameter = sqlCB.getParameters();
        // Returns whole documents mapped by the base class, sorted by the createTime text in
        // ascending order.
        String sql = " SELECT document FROM DView8_FlashUtili_Month " + whereClause + " ORDER BY document ->> 'createTime' ASC ";
        List<FlashUtiliMonth> list = executeQuery(new ArrayList<>(), sql, parameter);
        return list;
    }

    /**
     * Average flash utilization grouped by device, unit and time.
     */
    @Override
    public List<FlashUtiliMonth> selectFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        // Utils.isEmpty treats an empty id like a missing one, so all devices are included.
        if (!Utils.isEmpty(deviceId)) {
            map.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, df.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, df.format(endTime));
        }
        SqlConditionBuilder sqlCB = new SqlConditionBuilder();
        sqlCB.addConditions(map);
        String whereClause = sqlCB.getWhereClause();
        Object[] parameter = sqlCB.getParameters();

        // Month rows are already aggregated, so this averages their avgValue fields per (deviceId,
        // unitId, createTime). The result is read as a double, so fractions are kept.
        String sql = "SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, "
                + " document->>'deviceId' deviceId, "
                + " document->>'unitId' unitId, "
                + " document->>'createTime' createTime "
                + " FROM DView8_FlashUtili_Month "
                + whereClause
                + " GROUP BY document->>'deviceId', document->>'unitId', document->>'createTime' "
                + " ORDER BY createTime ASC ";
        List<FlashUtiliMonth> list = new ArrayList<>();
        // The connection and statement are released when the block ends, and the ResultSet closes
        // with the statement.
        try (Connection conn = super.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql);) {
            for (int i = 0; i < parameter.length; i++) {
                stmt.setObject(i + 1, parameter[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                FlashUtiliMonth flashUtil = new FlashUtiliMonth();
                flashUtil.setDeviceId(rs.getString("deviceId"));
                flashUtil.setUnitId(rs.getLong("unitId"));
                flashUtil.setCreateTime(df.parse(rs.getString("createTime")));
                flashUtil.setAvgValue(rs.getDouble("avgValue"));
                list.add(flashUtil);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> map = new HashMap<>();
        // The list is added unconditionally, and SqlConditionBuilder decides what an empty or null
        // list becomes.
        map.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlCB = new SqlConditionBuilder();
        sqlCB.addConditions(map);
        return deleteByCondition(sqlCB.getWhereClause(), sqlCB.getParameters());
    }

    @Override
    public List<FlashUtiliMonth> queryMonthMonitorTopN(List<String> deviceId, Date startTime, Date endTime, Integer topN) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            map.put(new String[]{"deviceId", "in"}, deviceId);
        }
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, df.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, df.format(endTime));
        }
        SqlConditionBuilder sqlCB = new SqlConditionBuilder();
        sqlCB.addConditions(map);
        String whereClause = sqlCB.getWhereClause();
        Object[] parameter = sqlCB.getParameters();
        // Ranks (deviceId, createTime) groups by their average avgValue, highest first, and keeps
        // the first topN. For example, topN 5 returns at most five groups. topN is appended as
        // text, and in PostgreSQL a LIMIT of null means no limit.
        String sql = "SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, "
                + " document->>'deviceId' deviceId, "
                + " document->>'createTime' createTime "
                + " FROM DView8_FlashUtili_Month "
                + whereClause
                + " GROUP BY document->>'deviceId', document->>'createTime' "
                + " ORDER BY avgValue DESC "
                + " LIMIT " + topN;
        List<FlashUtiliMonth> list = new ArrayList<>();
        try (Connection conn = super.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql);) {
            for (int i = 0; i < parameter.length; i++) {
                stmt.setObject(i + 1, parameter[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                FlashUtiliMonth flashDailyWeeklyMonth = new FlashUtiliMonth();
                flashDailyWeeklyMonth.setDeviceId(rs.getString("deviceId"));
                flashDailyWeeklyMonth.setAvgValue(rs.getDouble("avgValue"));
                // createTime must parse with df. Otherwise ParseException stops the loop and only
                // the earlier rows are returned.
                flashDailyWeeklyMonth.setCreateTime(df.parse(rs.getString("createTime")));
                list.add(flashDailyWeeklyMonth);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return list;
    }
}
