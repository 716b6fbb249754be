/*
 * Holds quarterly WLAN byte-count documents in DView8_WLANUtiliBytes_Quarter and offers time-range
 * reads, deletes by date, by device list or by device-id pattern, and per-device top-N rankings.
 * Filters are collected as field/operator keys with values, turned by SqlConditionBuilder into a
 * WHERE clause and a matching parameter array, and bound either by the inherited executeQuery or
 * by a PreparedStatement run here. The ranking queries aggregate in SQL and return partly filled
 * objects that carry only deviceId and the two byte sums.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesQuarterPersistence;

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
public class WLANUtiliBytesQuarterPostgresDB
        extends DViewPersistencePostgresDB<WLANUtiliBytesQuarter, String>
        implements WLANUtiliBytesQuarterPersistence
{
    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    @Override
    public List<WLANUtiliBytesQuarter> selectBytesByDeviceIdAndTime(String deviceId, Date beginCreateTime, Date endCreateTime) {
        // The formatter is local because SimpleDateFormat instances carry mutable state. Dates
        // become text with milliseconds and an offset.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // String[] keys compare by identity, so two createTime conditions with different operators
        // can both be held in the map.
        Map<String[], Object> conditions = new HashMap<>();
        // Each null argument leaves out its own filter. Omitting both dates reads every time for
        // the device.
        if (deviceId != null) {
            conditions.put(new String[] {"deviceId", "equal"}, deviceId);
        }
        if (beginCreateTime != null) {
            // The lower and upper bounds are inclusive: greaterEqual and lessEqual.
            conditions.put(new String[] {"createTime", "greaterEqual"}, df.format(beginCreateTime));
        }
        if (endCreateTime != null) {
            conditions.put(new String[] {"createTime", "lessEqual"}, df.format(endCreateTime));
        }

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        // Clause and parameters must come from this one builder so that the positional values line
        // up with their placeholders.
        String sqlCondition = condition.getWhereClause();
        Object[] conditionObjs = condition.getParameters();

        // Sorted ascending on the createTime text, so the earliest record comes first.
        String sql = " SELECT document FROM DView8_WLANUtiliBytes_Quarter "
                + sqlCondition
                + " ORDER BY document ->> 'createTime' ASC ";

        return executeQuery(new ArrayList<>(), sql, conditionObjs);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        // deviceIds goes into an in-condition with no emptiness check. The long returned is
        // deleteByCondition's count.
        conditions.put(new String[] {"deviceId", "in"}, deviceIds);
        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        return deleteByCondition(condition.getWhereClause(), condition.getParameters());
    }

    @Override
    public void removeMigrationData() {
        // records whose device id has the form 000000-...-000000
        String sql = " SELECT document FROM DView8_WLANUtiliBytes_Quarter "
                + " WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";
        // ~* matches case-insensitively. For example, 000000-x-000000 qualifies and
        // 000001-x-000000 does not. Whole documents are fetched only to get their ids for
        // deleteById.
        List<WLANUtiliBytesQuarter> all = executeQuery(new ArrayList<>(),  sql);
        for (WLANUtiliBytesQuarter wlanUtiliBytesQuarter : all) {
            super.deleteById(wlanUtiliBytesQuarter.getId());
        }
    }

    @Override
    public List<WLANUtiliBytesQuarter> queryWLANUtili(List<String> deviceIds, Date beginCreateTime, Date endCreateTime, String... fieldName) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // A list that Utils.isEmpty treats as empty adds no device condition, so the query is then
        // limited by time alone.
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[] {"deviceId", "in"}, deviceIds);
        }
        if (beginCreateTime != null) {
            conditions.put(new String[] {"createTime", "greaterEqual"}, df.format(beginCreateTime));
        }
        if (endCreateTime != null) {
            conditions.put(new String[] {"createTime", "lessEqual"}, df.format(endCreateTime));
        }

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        String sqlCondition = condition.getWhereClause();
        Object[] conditionObjs = condition.getParameters();

        // There is no ORDER BY clause, so callers cannot rely on the row order.
        String sql = " SELECT document FROM DView8_WLANUtiliBytes_Quarter "
                + sqlCondition;

        // The field names are copied from the varargs array into a list. An empty call passes an
        // empty list.
        List<String> fields = new ArrayList<>();
        for(String str : fieldName){
            fields.add(str);
        }
        return executeQuery(fields, sql, conditionObjs);
    }

    /**
     * Totals transmittedDiffSum and receivedDiffSum per deviceId over the matching documents,
     * after casting the JSON text to DECIMAL, and returns the groups ranked by the transmitted
     * total. For example, rows of one device with 5 and 7 transmitted give a single entry of 12.0.
     */
    @Override
    public List<WLANUtiliBytesQuarter> queryTxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date beginCreateTime, Date endCreateTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // This condition is added unconditionally, so the ranking covers only the listed devices.
        conditions.put(new String[] {"deviceId", "in"}, deviceIds);
        if (beginCreateTime != null) {
            conditions.put(new String[] {"createTime", "greaterEqual"}, df.format(beginCreateTime));
        }
        if (endCreateTime != null) {
            conditions.put(new String[] {"createTime", "lessEqual"}, df.format(endCreateTime));
        }

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        String sqlCondition = condition.getWhereClause();
        Object[] conditionObjs = condition.getParameters();

        // true ranks the largest totals first and false the smallest. A null desc throws
        // NullPointerException on unboxing.
        String o = "DESC";
        if (!desc) {
            o = "ASC";
        }

        // The WHERE values go in as bound parameters, while limit and the sort direction are
        // spliced into the SQL text.
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum "
                + ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum "
                + ",document ->> 'deviceId' deviceId  FROM DView8_WLANUtiliBytes_Quarter "
                + sqlCondition + " GROUP BY document ->> 'deviceId' "
                + " ORDER BY transmittedDiffSum " + o + " LIMIT " + limit;

        List<WLANUtiliBytesQuarter> result = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)){
            for (int i = 0; i < conditionObjs.length; i++) {
                // PreparedStatement indexes are 1-based, so array slot i binds to placeholder i +
                // 1.
                statement.setObject((i + 1), conditionObjs[i]);
            }
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                WLANUtiliBytesQuarter info = new WLANUtiliBytesQuarter();
                info.setDeviceId(rs.getString("deviceId"));
                // Only deviceId and the two sums are set, read as doubles. The other fields keep
                // their constructor defaults.
                info.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
                info.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
                result.add(info);
            }
        } catch (SQLException e) {
            // The failure is only printed, and the list built so far is returned, which may be
            // empty.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Mirrors queryTxTopN but sorts by receivedDiffSum, ranking devices by received bytes while
     * still returning both totals.
     */
    @Override
    public List<WLANUtiliBytesQuarter> queryRxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date beginCreateTime, Date endCreateTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[] {"deviceId", "in"}, deviceIds);
        if (beginCreateTime != null) {
            conditions.put(new String[] {"createTime", "greaterEqual"}, df.format(beginCreateTime));
        }
        if (endCreateTime != null) {
            conditions.put(new String[] {"createTime", "lessEqual"}, df.format(endCreateTime));
        }

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        String sqlCondition = condition.getWhereClause();
        Object[] conditionObjs = condition.getParameters();

        // desc true sorts the largest received sums first and false the smallest first. Unboxing a
        // null desc throws NullPointerException.
        String o = "DESC";
        if (!desc) {
            o = "ASC";
        }

        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum "
                + ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum "
                + ",document ->> 'deviceId' deviceId  FROM DView8_WLANUtiliBytes_Quarter "
                + sqlCondition + " GROUP BY document ->> 'deviceId' "
                + " ORDER BY receivedDiffSum " + o + " LIMIT " + limit;

        List<WLANUtiliBytesQuarter> result = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)){
            for (int i = 0; i < conditionObjs.length; i++) {
                statement.setObject((i + 1), conditionObjs[i]);
            }
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                WLANUtiliBytesQuarter info = new WLANUtiliBytesQuarter();
                info.setDeviceId(rs.getString("deviceId"));
                info.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
                info.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
                result.add(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
