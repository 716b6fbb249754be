/*
 * Reads and deletes monthly WLAN byte-count records, which are stored as JSON documents in the
 * DView8_WLANUtiliBytes_Month table, using the generic document persistence it extends. Each
 * filtered query follows the same path. Optional device and createTime bounds go into a map,
 * SqlConditionBuilder turns that map into a WHERE clause plus a parameter array, and the inherited
 * executeQuery or a hand-run PreparedStatement binds them. The two top-N queries skip document
 * mapping: they sum bytes per device in SQL and fill only three fields of each result.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesMonthPersistence;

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
public class WLANUtiliBytesMonthPostgresDB
        extends DViewPersistencePostgresDB<WLANUtiliBytesMonth, String>
        implements WLANUtiliBytesMonthPersistence
{
    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    @Override
    public List<WLANUtiliBytesMonth> selectBytesByDeviceIdAndTime(String deviceId, Date beginCreateTime, Date endCreateTime) {
        // Each call builds its own formatter because SimpleDateFormat keeps mutable state. The
        // pattern keeps milliseconds and a zone offset such as +08:00 or Z.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Keys are field/operator String[] pairs. Arrays hash by identity, so the two createTime
        // entries stay separate and neither replaces the other.
        Map<String[], Object> conditions = new HashMap<>();
        // A null argument drops only its own filter, so calling with all three null reads every
        // row of the table.
        if (deviceId != null) {
            conditions.put(new String[] {"deviceId", "equal"}, deviceId);
        }
        if (beginCreateTime != null) {
            // Both bounds are inclusive and are passed as formatted text, not as Date objects.
            conditions.put(new String[] {"createTime", "greaterEqual"}, df.format(beginCreateTime));
        }
        if (endCreateTime != null) {
            conditions.put(new String[] {"createTime", "lessEqual"}, df.format(endCreateTime));
        }

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        // The clause and the parameter array come from the same builder, so the placeholders and
        // the values match.
        String sqlCondition = condition.getWhereClause();
        Object[] conditionObjs = condition.getParameters();

        // Rows come back oldest first, ordered by the text of createTime.
        String sql = " SELECT document FROM DView8_WLANUtiliBytes_Month "
                + sqlCondition
                + " ORDER BY document ->> 'createTime' ASC ";

        return executeQuery(new ArrayList<>(), sql, conditionObjs);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        // The in-condition is added whatever deviceIds holds. The returned count is the value
        // deleteByCondition reports.
        conditions.put(new String[] {"deviceId", "in"}, deviceIds);
        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        return deleteByCondition(condition.getWhereClause(), condition.getParameters());
    }

    @Override
    public void removeMigrationData() {
        // records whose device id has the form 000000-...-000000
        String sql = " SELECT document FROM DView8_WLANUtiliBytes_Month "
                + "  WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";
        // In PostgreSQL, ~* is a case-insensitive regex match. So 000000-ab12-000000 matches, but
        // 000000-ab12 does not. Matching documents are loaded in full and then deleted one id per
        // call.
        List<WLANUtiliBytesMonth> all = executeQuery(new ArrayList<>(),  sql);
        for (WLANUtiliBytesMonth wlanUtiliBytesMonth : all) {
            super.deleteById(wlanUtiliBytesMonth.getId());
        }
    }

    @Override
    public List<WLANUtiliBytesMonth> queryWLANUtili(List<String> deviceIds, Date beginCreateTime, Date endCreateTime, String... fieldName) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // When Utils.isEmpty reports the list empty, no device filter is added, and documents from
        // every device in the time range qualify.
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

        // There is no ORDER BY, so the rows come back in whatever order PostgreSQL returns them.
        String sql = " SELECT document FROM DView8_WLANUtiliBytes_Month "
                + sqlCondition;

        // The varargs are copied into a list for executeQuery. With no field names the list is
        // empty, which is the same argument the other document queries pass.
        List<String> fields = new ArrayList<>();
        for(String str : fieldName){
            fields.add(str);
        }
        return executeQuery(fields, sql, conditionObjs);
    }

    /**
     * Ranks devices by transmitted bytes. Each matching document's transmittedDiffSum and
     * receivedDiffSum are cast from JSON text to DECIMAL and summed per deviceId, and at most
     * limit groups are kept. For example, device rows with transmitted 10 and 20 become one result
     * with transmittedDiffSum 30.0.
     */
    @Override
    public List<WLANUtiliBytesMonth> queryTxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date beginCreateTime, Date endCreateTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // The in-condition is always added here, so only listed devices can appear in the ranking.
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

        // true puts the largest totals first and false the smallest. desc must not be null,
        // because unboxing a null Boolean throws NullPointerException.
        String o = "DESC";
        if (!desc) {
            o = "ASC";
        }

        // Only the WHERE values are bound as parameters. The limit is concatenated into the text,
        // and ORDER BY refers to the transmittedDiffSum alias from the select list.
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum "
                + ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum "
                + ",document ->> 'deviceId' deviceId  FROM DView8_WLANUtiliBytes_Month "
                + sqlCondition + " GROUP BY document ->> 'deviceId' "
                + " ORDER BY transmittedDiffSum " + o + " LIMIT " + limit;

        List<WLANUtiliBytesMonth> result = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)){
            for (int i = 0; i < conditionObjs.length; i++) {
                // JDBC parameter indexes start at 1, hence i + 1. Values are bound in the order
                // the builder returned them.
                statement.setObject((i + 1), conditionObjs[i]);
            }
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                WLANUtiliBytesMonth info = new WLANUtiliBytesMonth();
                info.setDeviceId(rs.getString("deviceId"));
                // The DECIMAL totals are read as doubles. The object's id, createTime and other
                // fields stay at their defaults.
                info.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
                info.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
                result.add(info);
            }
        } catch (SQLException e) {
            // The exception is printed and not rethrown, so the caller gets whatever rows were
            // collected before the failure, possibly none.
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Same as queryTxTopN except that ORDER BY uses receivedDiffSum, so devices are ranked by
     * received bytes. Both sums are still returned.
     */
    @Override
    public List<WLANUtiliBytesMonth> queryRxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date beginCreateTime, Date endCreateTime) {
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

        // true gives DESC, which puts the largest received totals first. A null desc throws
        // NullPointerException on unboxing.
        String o = "DESC";
        if (!desc) {
            o = "ASC";
        }

        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum "
                + ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum "
                + ",document ->> 'deviceId' deviceId  FROM DView8_WLANUtiliBytes_Month "
                + sqlCondition + " GROUP BY document ->> 'deviceId' "
                + " ORDER BY receivedDiffSum " + o + " LIMIT " + limit;

        List<WLANUtiliBytesMonth> result = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)){
            for (int i = 0; i < conditionObjs.length; i++) {
                statement.setObject((i + 1), conditionObjs[i]);
            }
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                WLANUtiliBytesMonth info = new WLANUtiliBytesMonth();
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
