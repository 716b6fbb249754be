/*
 * Reads and deletes weekly WLAN packet-utilisation documents stored as JSON in
 * DView8_WLANUtiliPkts_Week, on top of the generic PostgreSQL persistence base. Query methods
 * collect optional filters into a map keyed by field/operator pairs and hand it to
 * SqlConditionBuilder. They then append its where clause to a fixed SELECT and bind its
 * parameters. Plain selects go through the inherited executeQuery. The two top-N methods open
 * their own connection, group rows by device, sum the transmit and receive counters, and copy only
 * those sums into fresh model objects.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsWeekPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class WLANUtiliPacketsWeekPostgresDB extends DViewPersistencePostgresDB<WLANUtiliPacketsWeek, String> implements WLANUtiliPacketsWeekPersistence {

    @Override
    public void removeByDate(Date epoch) {
        super.deleteByCreateTime(epoch);
    }

    @Override
    public List<WLANUtiliPacketsWeek> selectPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // must not be shared across concurrent queries. The pattern keeps milliseconds and a
        // colon-separated zone offset, and formats in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        //============================================== 构建 where 子句 ==============================================//
        Map<String[], Object> sqlOperators = new HashMap<>();
        // All three filters are optional, so with every argument null the map stays empty and no
        // condition is added here.
        if (deviceId != null) {
            sqlOperators.put(new String[]{"deviceId", "equal"}, deviceId);
        }

        if (startTime != null) {
            // Each key is a new String[], and arrays hash by identity, so the start and end
            // createTime entries never overwrite each other even though their field and value
            // types match.
            sqlOperators.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            sqlOperators.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(sqlOperators);

        String whereSQL = builder.getWhereClause();
        // The parameters come from the same builder as the clause, so their order matches its
        // placeholders whatever order the HashMap gave the entries in.
        Object[] objects = builder.getParameters();

        //============================================== 创建 SQL 语句 ==============================================//
        String sql = " SELECT document FROM DView8_WLANUtiliPkts_Week " + whereSQL + " ORDER BY document ->> 'createTime' ASC ";

        // Ordering by document ->> 'createTime' sorts extracted text, which is chronological only
        // while every stored value has the same format and offset.
        return executeQuery(new ArrayList<>(), sql, objects);
    }

    @Override
    public long deleteByDeviceIds(List<String> list) {

        Map<String[], Object> sqlOperators = new HashMap<>();
        // The whole list becomes a single in condition, and the row count from deleteByCondition
        // is returned to the caller.
        sqlOperators.put(new String[]{"deviceId", "in"}, list);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(sqlOperators);
        return deleteByCondition(builder.getWhereClause(), builder.getParameters());

    }

    @Override
    public void removeMigrationData() {

        // ~* is PostgreSQL's case-insensitive regex match, so this selects documents whose
        // deviceId starts with 000000- and ends with -000000, with anything between.
        String sql = " SELECT document FROM DView8_WLANUtiliPkts_Week  WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";

        List<WLANUtiliPacketsWeek> execute = executeQuery(new ArrayList<>(), sql);

        Iterator<WLANUtiliPacketsWeek> iterator = execute.iterator();
        while (iterator.hasNext()) {
            WLANUtiliPacketsWeek next = iterator.next();
            // All matches are first loaded into memory and then removed one deleteById call at a
            // time, so N matching rows cost N delete statements.
            super.deleteById(next.getId());
        }
    }

    @Override
    public List<WLANUtiliPacketsWeek> selectPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... fields) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        //============================================== 构建 where 子句 ==============================================//
        Map<String[], Object> sqlOperators = new HashMap<>();
        // When Utils.isEmpty reports the list empty, the device filter is dropped, so every device
        // inside the time bounds is read.
        if (!Utils.isEmpty(deviceIds)) {
            sqlOperators.put(new String[]{"deviceId", "in"}, deviceIds);
        }

        if (startTime != null) {
            sqlOperators.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            sqlOperators.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(sqlOperators);

        String whereSQL = builder.getWhereClause();
        Object[] objects = builder.getParameters();

        //==============================================// 创建 SQL 语句 ==============================================//
        String sql = " SELECT document FROM DView8_WLANUtiliPkts_Week " + whereSQL;

        List<String> columns = new ArrayList<>();
        // With no varargs, fields is an empty array and the column list stays empty, like the
        // other selects. An explicit null array would throw a NullPointerException here.
        for (String string : fields) {
            columns.add(string);
        }

        // No ORDER BY is appended, so rows come back in whatever order PostgreSQL returns them.
        return executeQuery(columns, sql, objects);

    }

    @Override
    public List<WLANUtiliPacketsWeek> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> sqlOperators = new HashMap<>();

        // Unlike selectPacketsByDeviceIdsAndTime, the device list is added even when empty or
        // null, and the builder decides what that yields.
        sqlOperators.put(new String[]{"deviceId", "in"}, deviceIds);

        if (beginTime != null) {
            sqlOperators.put(new String[]{"createTime", "greaterEqual"}, sdf.format(beginTime));
        }
        if (endTime != null) {
            sqlOperators.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(sqlOperators);

        String whereSQL = builder.getWhereClause();
        Object[] objects = builder.getParameters();

        //============================================== 创建 SQL 语句 ==============================================//

        // 添加查询条件
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum ," +
                "SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum ," +
                "document ->> 'deviceId' deviceId " +
                " FROM DView8_WLANUtiliPkts_Week " + whereSQL +
                " GROUP BY document ->> 'deviceId' ";
        // 添加排序
        String sortBy = "DESC";
        // desc must not be null, because unboxing a null Boolean throws NullPointerException.
        // true sorts the largest sums first.
        if (!desc) {
            sortBy = "ASC";
        }
        // topN is appended as text, so a null Integer becomes LIMIT null, which PostgreSQL treats
        // as no limit. Example: device A has weekly rows of 10 and 20, summing to 30, and device B
        // has one row of 50. With desc true and topN 1, only B is returned. Equal sums have no
        // defined order.
        sql += " ORDER BY transmittedDiffSum " + sortBy + " LIMIT " + topN;

        List<WLANUtiliPacketsWeek> list = new ArrayList<>();

        // try-with-resources closes the statement and connection even when the query fails, and
        // closing the statement also closes its ResultSet.
        try (Connection conn = (getPostgresConnectionObj()).getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            // 绑定参数
            for (int i = 0; i < objects.length; i++) {
                // JDBC parameter indexes start at 1, hence i + 1.
                stmt.setObject(i + 1, objects[i]);
            }

            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // Only deviceId and the two sums are set, and every other field keeps the model's
                // default.
                WLANUtiliPacketsWeek wlanUtiliPacketsWeek = new WLANUtiliPacketsWeek();
                String string = rs.getString("deviceId");
                wlanUtiliPacketsWeek.setDeviceId(string);
                // getDouble returns 0 for SQL NULL, so a device whose rows all lack
                // receivedDiffSum reports 0.0 rather than null.
                wlanUtiliPacketsWeek.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
                wlanUtiliPacketsWeek.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
                list.add(wlanUtiliPacketsWeek);
            }
        } catch (SQLException e) {
            // The SQLException is printed and swallowed. The caller gets only the rows read before
            // the failure, possibly an empty list, with no error signal.
            e.printStackTrace();
        }

        return list;

    }

    @Override
    public List<WLANUtiliPacketsWeek> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> sqlOperators = new HashMap<>();
        // As in queryTxTopN, the device list is put in unconditionally, even when empty or null.
        sqlOperators.put(new String[]{"deviceId", "in"}, deviceIds);

        if (beginTime != null) {
            sqlOperators.put(new String[]{"createTime", "greaterEqual"}, sdf.format(beginTime));
        }
        if (endTime != null) {
            sqlOperators.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(sqlOperators);

        String whereSQL = builder.getWhereClause();
        Object[] objects = builder.getParameters();

        //============================================== 创建 SQL 语句 ==============================================//

        // 添加查询条件
        String sql = "";
        sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum ," +
                "SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum ," +
                "document ->> 'deviceId' deviceId " +
                " FROM DView8_WLANUtiliPkts_Week " + whereSQL +
                " GROUP BY document ->> 'deviceId' ";
        // 添加排序
        String sortBy = "DESC";
        // desc must not be null, because unboxing a null Boolean throws. true sorts the largest
        // sums first.
        if (!desc) {
            sortBy = "ASC";
        }
        // Identical to the transmit query except for ranking by the receive sum.
        // transmittedDiffSum is still filled, so callers get both totals.
        sql += " ORDER BY receivedDiffSum " + sortBy + " LIMIT " + topN;

        List<WLANUtiliPacketsWeek> list = new ArrayList<>();

        try (Connection conn = (getPostgresConnectionObj()).getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            // 绑定参数
            for (int i = 0; i < objects.length; i++) {
                stmt.setObject(i + 1, objects[i]);
            }

            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                WLANUtiliPacketsWeek wlanUtiliPacketsWeek = new WLANUtiliPacketsWeek();
                String string = rs.getString("deviceId");
                wlanUtiliPacketsWeek.setDeviceId(string);
                wlanUtiliPacketsWeek.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
                wlanUtiliPacketsWeek.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
                list.add(wlanUtiliPacketsWeek);
            }
        } catch (SQLException e) {
            // Errors are swallowed as in queryTxTopN, so a failure looks like a short or empty
            // result.
            e.printStackTrace();
        }

        return list;
    }
}
