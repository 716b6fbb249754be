/*
 * Reads, deletes and aggregates hourly wireless error-packet records kept as JSON in the document
 * column of DView8_WirelessErrorPkts_Hour, on top of the inherited PostgreSQL persistence base.
 * Most queries put filters into a map keyed by {field, operator} pairs and hand it to
 * SqlConditionBuilder. Its WHERE clause is spliced into the SQL, and the placeholders are then
 * bound from the same builder's parameter array. Plain document reads go through the inherited
 * executeQuery, while the aggregate and top-N queries run JDBC directly and copy selected columns
 * into new entities. Deletes first select matching documents, then delete each by id, and
 * dataMerge only picks the aggregate column list, leaving the merge itself to the base class.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsHourPersistence;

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

@Component
public class WirelessErrorPacketsHourPostgresDB
        extends DViewPersistencePostgresDB<WirelessErrorPacketsHour, String>
        implements WirelessErrorPacketsHourPersistence {

    @Override
    public void removeByDate(Date createTime) {
        // Delegates to the inherited deleteByCreateTime; which rows count as matching the date is
        // decided there.
        this.deleteByCreateTime(createTime);
    }

    @Override
    public List<WirelessErrorPacketsHour> selectErrorPacketsByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {
        // A fresh formatter per call, since SimpleDateFormat holds mutable state; the pattern
        // gives milliseconds and an ISO offset such as +08:00, or Z at zero offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // String[] keys hash by identity, so every put adds a new entry even when two arrays hold
        // the same field and operator.
        Map<String[], Object> conditions = new HashMap<>();
        // Each null argument adds no condition, leaving that side of the filter open; with all
        // three null nothing is added to the map.
        if (deviceId != null)
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        if (startDate != null)
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
        if (endDate != null)
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        // The WHERE text and the parameter array must come from the same builder, because the
        // placeholders in one are filled by position from the other.
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // ->> yields text, so ordering is by string; it matches time order only while the stored
        // createTime strings share this format and offset.
        String sql = " SELECT document FROM DView8_WirelessErrorPkts_Hour "+whereSql+ " ORDER BY document ->> 'createTime' ASC ";
        // The empty list fills the field-list argument that selectErrorPacketsByDeviceIdsAndTime
        // fills with requested field names.
        return executeQuery(new ArrayList<String>(), sql, params);
    }

    @Override
    public WirelessErrorPacketsHour updateById(String id, WirelessErrorPacketsHour wirelessErrorPackets) {
        // The entity is flattened by bean2Map first, because the inherited updateById takes a map
        // of fields.
        return super.updateById(id, super.bean2Map(wirelessErrorPackets));
    }

    @Override
    public WirelessErrorPacketsHour selectLatestByDeviceId(String deviceId) {
        // PgJDBC reads ?? as the literal jsonb ? operator and the lone ? as the bound deviceId; on
        // a JSON string value, ? is true when it equals the given text, so this matches deviceId
        // exactly. Sorting createTime descending with LIMIT 1 keeps the newest row.
        String sql = " SELECT document FROM DView8_WirelessErrorPkts_Hour  WHERE document -> 'deviceId' ?? ?  ORDER BY document ->> 'createTime' DESC  LIMIT 1";
        List<WirelessErrorPacketsHour> list = super.executeQuery(new ArrayList(), sql, deviceId);
        // A device with no rows gives null rather than an exception.
        return list.size() == 0 ? null : list.get(0);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // Whole documents are read only to learn their ids for the deletes below.
        String sql = " SELECT document FROM DView8_WirelessErrorPkts_Hour "+whereSql;

        List<WirelessErrorPacketsHour> list = executeQuery(new ArrayList(),sql,params);
        for (WirelessErrorPacketsHour wirelessErrorPackets : list) {
            // One deleteById call per matched document, in the order the query returned them.
            super.deleteById(wirelessErrorPackets.getId());
        }
        // The count is of documents found by the select, taken as the number deleted.
        return list.size();
    }

    @Override
    public void removeMigrationData() {
        // ~* is a case-insensitive regex match: deviceId must start with 000000- and end with
        // -000000, with anything between.
        String sql = " SELECT document FROM DView8_WirelessErrorPkts_Hour  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<WirelessErrorPacketsHour> list = executeQuery(new ArrayList(), sql);
        for (WirelessErrorPacketsHour obj : list) {
            super.deleteById(obj.getId());
        }
    }

    @Override
    public List<WirelessErrorPacketsHour> queryLatestByDeviceIds(List<String> deviceIds) {

        Map<String[], Object> conditions = new HashMap<>();
        // A null or empty list adds no condition, so the query covers every device.
        if (!Utils.isEmpty(deviceIds))
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // DISTINCT ON requires its expression to lead the ORDER BY, hence deviceId first;
        // createTime DESC then makes each device's first row, the one kept, its newest by string
        // order. The third sqlSortString argument is the number of requested ids, or null when
        // none were given; what it appends is decided by the base class.
        String sortSql = " ORDER BY document ->> 'deviceId', document ->> 'createTime' DESC "
                + sqlSortString(null,null,Utils.isEmpty(deviceIds) ? null : deviceIds.size());
        // Every non-aggregated field, including id, is in GROUP BY, so each stored document forms
        // its own group and ARRAY_AGG(...)[1] is just that row's deviceId. DISTINCT ON keeps each
        // device's newest row.
        String sql = " SELECT DISTINCT ON (document ->> 'deviceId') (ARRAY_AGG(document ->> 'deviceId'))[1] deviceId,  document ->> 'id' id,  document ->> 'createTime' createTime,  document ->> 'rxErrorPkts' rxErrorPkts,  document ->> 'txErrorPkts' txErrorPkts,  document ->> 'createTimestamp' createTimestamp  FROM DView8_WirelessErrorPkts_Hour "+whereSql+" GROUP BY document ->> 'deviceId' ,document ->> 'id' ,document ->> 'createTime' ,document ->> 'rxErrorPkts' ,document ->> 'txErrorPkts' ,document ->> 'createTimestamp' "+sortSql;
        // This pattern must match the stored createTime text, since each result row is parsed back
        // with it below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        List<WirelessErrorPacketsHour> list = new ArrayList<WirelessErrorPacketsHour>();
        // try-with-resources closes the statement and connection, and closing the statement also
        // closes its ResultSet.
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement pst = conn.prepareStatement(sql)) {
            // JDBC placeholders are 1-based, so params[0] binds to the first ?.
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i+1, params[i]);
            }
            ResultSet rs = pst.executeQuery();
            while(rs.next()) {
                WirelessErrorPacketsHour entity = new WirelessErrorPacketsHour();
                entity.setDeviceId(rs.getString("deviceId"));
                // A createTime that does not fit the pattern throws ParseException, which leaves
                // the loop; rows added before it are still returned.
                entity.setCreateTime(sdf.parse(rs.getString("createTime")));
                // getDouble and getLong return 0 when the column is SQL NULL, so a missing count
                // reads as 0.
                entity.setRxErrorPkts(rs.getDouble("rxErrorPkts"));
                entity.setTxErrorPkts(rs.getDouble("txErrorPkts"));
                entity.setCreateTimestamp(rs.getLong("createTimestamp"));
                list.add(entity);
            }
        } catch (SQLException | ParseException e) {
            // Errors are printed and not rethrown, so callers get an empty or partial list instead
            // of an exception.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<WirelessErrorPacketsHour> selectErrorPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startDate, Date endDate, String... queryFields) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceIds))
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        if (startDate != null)
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
        if (endDate != null)
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_WirelessErrorPkts_Hour "+whereSql;
        // Each requested field name is copied in order; calling with no queryFields passes an
        // empty list.
        List<String> fields = new ArrayList<>();
        for (String field: queryFields) {
            fields.add(field);
        }
        // There is no ORDER BY, so the database returns rows in no guaranteed order.
        List<WirelessErrorPacketsHour> list = executeQuery(fields, sql, params);
        return list;
    }

    @Override
    public <T, N> void dataMerge(Date startTime, Date endTime, Date createTimeS, Date createTimeE, Class<T> sourceCT, Class<N> targetCT) {
        List<String> groupByFledArr = Arrays.asList();
        // All aggregates below are computed per deviceId.
        String groupSql = "GROUP BY document->>'deviceId'";
        boolean isDay = false;
        List<String> fieldList;
        // For hourly sources the raw per-record fields are aggregated, while any other source
        // class is taken to already hold the Max/Min/Avg/Sum columns, which are rolled up again.
        // isDay is set only in this branch and passed on to the base class.
        if(sourceCT.equals(WirelessErrorPacketsHour.class)){  //如果是小时数据
            //要查询的字段和参数
            isDay = true;
            // Averages are cast to DECIMAL(10,2), rounding to two places: AVG of 1, 2 and 2 is
            // 1.6667 and becomes 1.67. txSpeedAvg is the one left uncast, and the speeds have no
            // Sum.
            fieldList = Arrays.asList(
                    "document ->>'deviceId' AS \"deviceId\"",
                    "MAX(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS \"receivedDiffMax\"",
                    "MIN(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS \"receivedDiffMin\"",
                    "CAST(AVG(CAST(document ->> 'receivedDiff' AS DECIMAL))AS DECIMAL(10,2)) AS \"receivedDiffAvg\"",
                    "SUM(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS \"receivedDiffSum\"",
                    "MAX(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS \"transmittedDiffMax\"",
                    "MIN(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS \"transmittedDiffMin\"",
                    "CAST(AVG(CAST(document ->> 'transmittedDiff' AS DECIMAL))AS DECIMAL(10,2)) AS \"transmittedDiffAvg\"",
                    "SUM(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS \"transmittedDiffSum\"",
                    "MAX(CAST(document ->> 'rxSpeed' AS DECIMAL)) AS \"rxSpeedMax\"",
                    "MIN(CAST(document ->> 'rxSpeed' AS DECIMAL)) AS \"rxSpeedMin\"",
                    "CAST(AVG(CAST(document ->> 'rxSpeed' AS DECIMAL))AS DECIMAL(10,2)) AS \"rxSpeedAvg\"",
                    "MAX(CAST(document ->> 'txSpeed' AS DECIMAL)) AS \"txSpeedMax\"",
                    "MIN(CAST(document ->> 'txSpeed' AS DECIMAL)) AS \"txSpeedMin\"",
                    "AVG(CAST(document ->> 'txSpeed' AS DECIMAL)) AS \"txSpeedAvg\""
            );
        }else{
            // Max of maxima, min of minima and sum of sums keep their meaning across periods, but
            // the average is a plain mean of the stored averages with each source row weighted
            // equally. Averages 2.00 and 4.00 give 3.00 however many records lay behind each.
            fieldList = Arrays.asList(
                    "document ->> 'deviceId' AS \"deviceId\"",
                    "MAX(CAST(document ->> 'receivedDiffMax' AS DECIMAL)) AS \"receivedDiffMax\"",
                    "MIN(CAST(document ->> 'receivedDiffMin' AS DECIMAL)) AS \"receivedDiffMin\"",
                    "CAST(AVG(CAST(document ->> 'receivedDiffAvg' AS DECIMAL))AS DECIMAL(10,2)) AS \"receivedDiffAvg\"",
                    "SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS \"receivedDiffSum\"",
                    "MAX(CAST(document ->> 'transmittedDiffMax' AS DECIMAL)) AS \"transmittedDiffMax\"",
                    "MIN(CAST(document ->> 'transmittedDiffMin' AS DECIMAL)) AS \"transmittedDiffMin\"",
                    "CAST(AVG(CAST(document ->> 'transmittedDiffAvg' AS DECIMAL))AS DECIMAL(10,2)) AS \"transmittedDiffAvg\"",
                    "SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS \"transmittedDiffSum\"",
                    "MAX(CAST(document ->> 'rxSpeedMax' AS DECIMAL)) AS \"rxSpeedMax\"",
                    "MIN(CAST(document ->> 'rxSpeedMin' AS DECIMAL)) AS \"rxSpeedMin\"",
                    "CAST(AVG(CAST(document ->> 'rxSpeedAvg' AS DECIMAL))AS DECIMAL(10,2)) AS \"rxSpeedAvg\"",
                    "MAX(CAST(document ->> 'txSpeedMax' AS DECIMAL)) AS \"txSpeedMax\"",
                    "MIN(CAST(document ->> 'txSpeedMin' AS DECIMAL)) AS \"txSpeedMin\"",
                    "AVG(CAST(document ->> 'txSpeedAvg' AS DECIMAL)) AS \"txSpeedAvg\""
            );
        }
        // The aliases match in both branches, so the target class receives the same column names
        // whichever source was merged.
        super.dataMerge(fieldList , groupSql, startTime, endTime, createTimeS, createTimeE, sourceCT, targetCT,isDay);
    }

    @Override
    public List<WirelessErrorPacketsHour> queryHourTxTopN(List<String> deviceIds, Integer top, Boolean maxValue, Date startDate, Date endDate){
        // 转换时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // deviceIds is added as given; a null or empty list is passed to the builder, which
        // decides what condition results.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        if (startDate != null)
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
        if (endDate != null)
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));

        // 通过条件构造器添加条件
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // 定义返回的sql
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS transmittedDiff " +
                     ",SUM(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS receivedDiff " +
                     ",document ->> 'deviceId' deviceId "+
                     " FROM DView8_WirelessErrorPkts_Hour "+whereSql+
                     " GROUP BY document ->> 'deviceId' " +
                     " ORDER BY transmittedDiff DESC NULLS LAST " +
                     " LIMIT " + top;

        // The query above sums each device's transmittedDiff and receivedDiff over the window and
        // ranks by the transmitted sum; a device whose values are all null sums to NULL and sorts
        // last. top is concatenated directly, and a null top renders LIMIT null, which PostgreSQL
        // treats as no limit.
        List<WirelessErrorPacketsHour> list = new ArrayList<WirelessErrorPacketsHour>();
        // 建立连接、通过sql构造pst、执行sql
        try (Connection conn = this.getPostgresConnectionObj().getConn(); PreparedStatement pst = conn.prepareStatement(sql)) {

            // 赋值动态条件
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            // 执行sql语句
            ResultSet rs = pst.executeQuery();
            while(rs.next()) {
                // A group with null deviceId collects documents lacking that key. Such rows and
                // null sums are skipped here after LIMIT has already counted them, so fewer than
                // top rows may come back.
                if (rs.getString("deviceId") == null
                        || rs.getString("transmittedDiff") == null) {
                    continue;
                }
                WirelessErrorPacketsHour instance = new WirelessErrorPacketsHour();
                instance.setDeviceId(rs.getString("deviceId"));
                // getDouble reads the DECIMAL sum as a double, so very large or very precise sums
                // can lose digits.
                instance.setTransmittedDiff(rs.getDouble("transmittedDiff"));
                list.add(instance);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<WirelessErrorPacketsHour> queryHourRxTopN(List<String> deviceIds, Integer top, Boolean maxValue, Date startDate, Date endDate){
        // 转换时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        if (startDate != null)
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
        if (endDate != null)
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();

        Object[] params = sqlConditionBuilder.getParameters();

        // This is the same aggregate as queryHourTxTopN, ranked by summed receivedDiff. The same
        // null-top and NULLs-last rules apply.
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS transmittedDiff " +
                     ",SUM(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS receivedDiff " +
                     ",document ->> 'deviceId' deviceId "+
                     " FROM DView8_WirelessErrorPkts_Hour "+whereSql+
                     " GROUP BY document ->> 'deviceId' " +
                     " ORDER BY receivedDiff DESC NULLS LAST " +
                     " LIMIT " + top;
        // Filters and binding follow queryHourTxTopN; only the ranking column differs.
        List<WirelessErrorPacketsHour> list = new ArrayList<WirelessErrorPacketsHour>();
        try (Connection conn = this.getPostgresConnectionObj().getConn(); PreparedStatement pst = conn.prepareStatement(sql)) {

            // 赋值动态条件
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            // 执行sql语句
            ResultSet rs = pst.executeQuery();
            while(rs.next()) {
                // Same skip as queryHourTxTopN, keyed on the received sum instead of the
                // transmitted one.
                if (rs.getString("deviceId") == null
                        || rs.getString("receivedDiff") == null) {
                    continue;
                }
                WirelessErrorPacketsHour instance = new WirelessErrorPacketsHour();
                instance.setDeviceId(rs.getString("deviceId"));
                instance.setReceivedDiff(rs.getDouble("receivedDiff"));
                list.add(instance);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<WirelessErrorPacketsHour> selectRxTopN(List<String> deviceIds, Integer top, Boolean maxValue, Date startDate, Date endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        if (startDate != null)
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
        if (endDate != null)
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // ARRAY_AGG ordered by createTime DESC, taking [1] (arrays are 1-based), keeps each
        // device's value from its latest row. The outer ORDER BY ranks that value cast to DECIMAL,
        // so "10" ranks above "9".
        String sql = " SELECT" +
                " document ->> 'deviceId' deviceId, " +
                " (ARRAY_AGG(document ->> 'receivedDiff' ORDER BY document ->> 'createTime' DESC ))[1] receivedDiff , " +
                " (ARRAY_AGG(document ->> 'transmittedDiff' ORDER BY document ->> 'createTime' DESC ))[1] transmittedDiff " +
                " FROM DView8_WirelessErrorPkts_Hour " +
                whereSql +
                " GROUP BY document ->> 'deviceId' " +
                " ORDER BY (ARRAY_AGG(CAST(document ->> 'receivedDiff' AS DECIMAL) ORDER BY document ->> 'createTime' DESC ))[1] DESC " +
                " LIMIT " + top;

        // DESC without NULLS LAST puts NULLs first in PostgreSQL, so devices whose latest
        // receivedDiff is null rank first and use up LIMIT slots before being skipped below. Since
        // the ORDER BY casts every matched row's receivedDiff to DECIMAL, a non-numeric value
        // fails the whole query with SQLException, and an empty list is returned.
        List<WirelessErrorPacketsHour> list = new ArrayList<WirelessErrorPacketsHour>();
        // 建立连接、通过sql构造pst、执行sql
        try (Connection conn = this.getPostgresConnectionObj().getConn(); PreparedStatement pst = conn.prepareStatement(sql)) {
            // 赋值动态条件
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            // 执行sql语句
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                // Only a null latest value drops a row here; a group with null deviceId is kept.
                if (rs.getString("receivedDiff") == null) {
                    continue;
                }
                WirelessErrorPacketsHour instance = new WirelessErrorPacketsHour();
                instance.setDeviceId(rs.getString("deviceId"));
                // The value is read as text and parsed, and the DECIMAL cast in the query has
                // already required it to be numeric.
                instance.setReceivedDiff(Double.valueOf(rs.getString("receivedDiff")));
                list.add(instance);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<WirelessErrorPacketsHour> selectTxTopN(List<String> deviceIds, Integer top, Boolean maxValue, Date startDate, Date endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        if (startDate != null)
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
        if (endDate != null)
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // This uses the same latest-row pick as selectRxTopN, ranked by the numeric value of
        // transmittedDiff, so "10" ranks above "9".
        String sql = " SELECT" +
                " document ->> 'deviceId' deviceId, " +
                " (ARRAY_AGG(document ->> 'receivedDiff' ORDER BY document ->> 'createTime' DESC ))[1] receivedDiff , " +
                " (ARRAY_AGG(document ->> 'transmittedDiff' ORDER BY document ->> 'createTime' DESC ))[1] transmittedDiff " +
                " FROM DView8_WirelessErrorPkts_Hour " +
                whereSql +
                " GROUP BY document ->> 'deviceId' " +
                " ORDER BY (ARRAY_AGG(CAST(document ->> 'transmittedDiff' AS DECIMAL) ORDER BY document ->> 'createTime' DESC ))[1] DESC " +
                " LIMIT " + top;

        // Same NULLs-first ranking and cast-failure behaviour as selectRxTopN, applied to
        // transmittedDiff.
        List<WirelessErrorPacketsHour> list = new ArrayList<WirelessErrorPacketsHour>();
        // 建立连接、通过sql构造pst、执行sql
        try (Connection conn = this.getPostgresConnectionObj().getConn(); PreparedStatement pst = conn.prepareStatement(sql)) {
            // 赋值动态条件
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            // 执行sql语句
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                // Unlike selectRxTopN, a null deviceId also drops the row.
                if (rs.getString("deviceId") == null || rs.getString("transmittedDiff") == null) {
                    continue;
                }
                WirelessErrorPacketsHour instance = new WirelessErrorPacketsHour();
                instance.setDeviceId(rs.getString("deviceId"));
                instance.setTransmittedDiff(Double.valueOf(rs.getString("transmittedDiff")));
                list.add(instance);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
