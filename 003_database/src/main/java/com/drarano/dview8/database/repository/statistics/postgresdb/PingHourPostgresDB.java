/*
 * Reads, aggregates and deletes ping records kept as JSON in the document column of the
 * DView8_Ping_Hour table, as a Spring component built on DViewPersistencePostgresDB. Plain
 * inserts, deletes and id lookups go straight to the base class. Each query method first collects
 * filters in a map keyed by a {field, operator} pair, lets SqlConditionBuilder turn them into a
 * WHERE clause plus a parameter array, and appends that clause to its own SELECT. Queries that
 * return whole documents run through the base class's executeQuery, while grouped or aggregate
 * queries open their own connection, bind parameters by position and build each result object by
 * hand. dataMerge picks a set of aggregate columns and hands the merge itself to the base class.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PingHourPersistence;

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
 * Ping-Hour 表DAO层实现类
 *
 */
@Component
public class PingHourPostgresDB extends DViewPersistencePostgresDB<PingHour, String> implements PingHourPersistence {

    /**
     * 根据创建时间维度删除数据
     *
     * @param lessEqual 小于等于时间
     */
    @Override
    public void removeByDate(Date lessEqual) {
        // Delegates entirely to the base class, which owns the create-time comparison.
        super.deleteByCreateTime(lessEqual);
    }

    /**
     * 根据dId查询数据
     *
     * @param dId id
     * @return 查询到的模型数据
     */
    @Override
    public PingHour selectByPingId(String dId) {
        // dId is passed as is as the String key of the base class's id lookup.
        return super.selectById(dId);
    }

    /**
     * 数据单条插入
     *
     * @param model 要新增的数据模型
     */
    @Override
    public void insertOne(PingHour model) {
        super.insert(model);
    }

    /**
     * 数据批量插入
     *
     * @param dataModelList 要新增的数据模型列表
     */
    @Override
    public void insertBatch(List<PingHour> dataModelList) {
        // The whole list goes to the base class in one call, and any splitting into batches
        // happens there.
        super.batchInsert(dataModelList);
    }

    /**
     * 根据设备id集合查询ping包状态数
     *
     * @param deviceIds 设备id
     * @return 查询到的列表
     */
    @Override
    public List<Map> selectPingStatusCount(List<String> deviceIds, Date begin, Date end) {
        // A new formatter is built on every call because SimpleDateFormat keeps mutable state and
        // is not thread-safe, while this singleton component is shared. The XXX part writes the
        // zone offset in +08:00 form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Keys are fresh String[] pairs, and arrays hash by identity, so the two createTime
        // entries with different operators never overwrite each other.
        Map values = new HashMap<>();
        if (begin != null) {
            values.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(begin));
        }
        if (end != null) {
            values.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(end));
        }
        // The time bounds are optional, but the device filter is always added, even for a null or
        // empty list; how that is rendered is left to the builder.
        values.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(values);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // The aliases are unquoted, so PostgreSQL folds them to lower case. Reading them back as
        // pingCount still works because JDBC column labels are matched case-insensitively. Devices
        // with no rows in the window do not appear in the result at all.
        String sql = " SELECT COUNT(document ->> 'deviceId') AS pingCount ,document ->> 'deviceId' deviceId " +
                "FROM DView8_Ping_Hour "
                + whereSql
                + " GROUP BY document ->> 'deviceId' ";

        List<Map> list = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql)
        ) {
            // Parameters are bound 1-based in the order the builder returned them, which has to
            // match the order of placeholders in its WHERE clause.
            for (int j = 0; j < params.length; ++j) {
                ps.setObject(j + 1, params[j]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Map map = new HashMap<>();
                // Both values are read as strings, so the count comes back as text such as "12"
                // under the keys id and pingCount.
                map.put("id", rs.getString("deviceId"));
                map.put("pingCount", rs.getString("pingCount"));
                list.add(map);
            }
        } catch (SQLException throwables) {
            // A SQLException is only printed, and the caller gets the rows collected before the
            // failure, possibly an empty list, which looks the same as no data.
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * 根据设备id集合查询一段时间内的在线次数
     *
     * @param deviceIds 设备id
     * @return 查询到的列表
     */
    @Override
    public List<Map> selectOnlineCount(List<String> deviceIds, Date begin, Date end) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map values = new HashMap<>();
        if (begin != null) {
            values.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(begin));
        }
        if (end != null) {
            values.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(end));
        }
        values.put(new String[]{"deviceId", "in"}, deviceIds);
        // Only a positive responseTime counts as online, and this is the one difference from
        // selectPingStatusCount. A device whose pings all have responseTime 0 is left out instead
        // of being returned with 0.
        values.put(new String[]{"responseTime", "greater"}, 0);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(values);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String sql = " SELECT COUNT(document ->> 'deviceId') AS onlineCount ,document ->> 'deviceId' deviceId " +
                "FROM DView8_Ping_Hour "
                + whereSql
                + " GROUP BY document ->> 'deviceId' ";

        List<Map> list = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql)
        ) {
            for (int j = 0; j < params.length; ++j) {
                ps.setObject(j + 1, params[j]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Map map = new HashMap<>();
                map.put("id", rs.getString("deviceId"));
                map.put("onlineCount", rs.getString("onlineCount"));
                list.add(map);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Returns up to n rows with responseTime above 0, descending when desc is true and ascending
     * when it is false. A null desc throws NullPointerException on unboxing. A null n yields
     * "LIMIT null", which PostgreSQL treats as no limit.
     */
    @Override
    public List<PingHour> selectResponseTimeTopN(List<String> deviceIds, Integer n, Boolean desc, Date date2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map values = new HashMap<>();

        //创建时间
        if (date2 != null) {
            // equal matches one exact formatted createTime, so only records stamped with exactly
            // that instant in this format are ranked.
            values.put(new String[]{"createTime", "equal"}, simpleDateFormat.format(date2));
        }
        //设备ID集合
        if (!Utils.isEmpty(deviceIds)) {
            // When the list is null or empty, no device filter is added, so the top N is taken
            // over all devices.
            values.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        values.put(new String[]{"responseTime", "greater"}, 0);

        //拼SQL
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(values);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sort2 = "";
        if (desc) {
            sort2 = "DESC";
        } else {
            sort2 = "ASC";
        }
        sql = " SELECT document FROM DView8_Ping_Hour " +
                sql +
                " ORDER BY document ->> 'responseTime' " + sort2 +
                " LIMIT " + n;

        // The empty list gives the base class no extra sort properties, since the ORDER BY is
        // already in the SQL.
        List<PingHour> list = super.executeQuery(new ArrayList<>(), sql, params);

        return list;
    }

    /**
     * Deletes every record of the given devices through the base class's conditional delete.
     */
    @Override
    public void removeByDeviceIds(List<String> deviceIds) {
        Map values = new HashMap<>();

        // Unlike the query methods, deviceIds is not checked for emptiness before the filter is
        // added.
        values.put(new String[]{"deviceId", "in"}, deviceIds);
        //拼SQL
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(values);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // The builder's clause and parameters are passed on unchanged, so exactly the rows matched
        // by that WHERE clause are deleted.
        super.deleteByCondition(sql, params);
    }

    /**
     * @param deviceIds 设备id集合，按设备id分组，并按responseTime降序排列
     * @param date2     起始时间
     * @param date3     结束时间
     * @param n         返回条数
     * @return PingHour（1.responseTime最大值 2.deviceId）
     */
    @Override
    public List<PingHour> selectResponseTimeTopN(List<String> deviceIds, Boolean desc, Date date2, Date date3, Integer n) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map values = new HashMap<>();

        if (date2 != null) {
            values.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(date2));
        }
        if (date3 != null) {
            values.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(date3));
        }
        //设备ID集合
        if (!Utils.isEmpty(deviceIds)) {
            // A null or empty list means every device is ranked.
            values.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        // Zero readings are dropped before grouping, so a device with no positive response never
        // appears.
        values.put(new String[]{"responseTime", "greater"}, 0);
        //拼SQL
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(values);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // ARRAY_AGG sorted descending puts each device's largest responseTime first, and ordering
        // by the array compares element by element. For example, A {30,12}, B {30,5} and C {18}
        // come out as A, B, C (C, B, A when desc is false), and each result keeps only its first
        // element.
        sql = " SELECT " +
                "ARRAY_AGG(CAST(document ->> 'responseTime' AS FLOAT) ORDER BY CAST(document ->> 'responseTime' AS FLOAT) DESC ) responseTime , " +
                "document ->> 'deviceId' deviceId " +
                "FROM DView8_Ping_Hour " +
                sql +
                " GROUP BY document ->> 'deviceId' " +
                " ORDER BY responseTime " + (Boolean.FALSE.equals(desc) ? "ASC" : "DESC") +
                " LIMIT " + n;
        //执行查询
        List<PingHour> list = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql)
        ) {
            for (int j = 0; j < params.length; ++j) {
                ps.setObject(j + 1, params[j]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Array array = rs.getArray("responseTime");
                // FLOAT means double precision in PostgreSQL, so the driver hands the aggregated
                // array back as Double[].
                Double[] responseTimes = (Double[]) array.getArray();
                // Only deviceId and responseTime are filled in, and the other PingHour fields keep
                // their defaults.
                PingHour pingHour = new PingHour();
                pingHour.setDeviceId(rs.getString("deviceId"));
                pingHour.setResponseTime(responseTimes[0]);
                list.add(pingHour);
            }
        } catch (SQLException throwables) {
            // On a SQLException the stack trace is printed and the list built so far is returned.
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * 查询ping包数据库-单个设备查询
     * @param deviceId 设备ID
     * @param date2    起始时间
     * @param date3    结束时间
     *
     * @return List<PingHour> responseTime具体时间下的数据
     */
    @Override
    public List<PingHour> selectResponseTimeByDevice(String deviceId, Date date2, Date date3) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map values = new HashMap<>();

        if (date2 != null) {
            values.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(date2));
        }
        if (date3 != null) {
            values.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(date3));
        }
        // deviceId is always added with equal, even when null. No responseTime > 0 filter is set
        // here, so zero readings take part in the result.
        values.put(new String[]{"deviceId", "equal"}, deviceId);
        //拼SQL
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(values);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // Grouping by both deviceId and createTime gives one row per distinct timestamp, with that
        // timestamp's highest reading first in the array. For example, readings 8 and 15 at one
        // createTime and 4 at the next give two rows, {15,8} and then {4}, ordered by the
        // createTime text.
        sql = " SELECT " +
                "ARRAY_AGG(CAST(document ->> 'responseTime' AS FLOAT) ORDER BY CAST(document ->> 'responseTime' AS FLOAT) DESC ) responseTime, " +
                "  document ->> 'deviceId' deviceId, " +
                " document ->> 'createTime' createTime " +
                " FROM DView8_Ping_Hour " +
                sql +
                " GROUP BY document ->> 'deviceId', document ->> 'createTime' " +
                " ORDER BY createTime ASC ";
        List<PingHour> list = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql)
        ) {
            for (int j = 0; j < params.length; ++j) {
                ps.setObject(j + 1, params[j]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Array array = rs.getArray("responseTime");
                Double[] responseTime = (Double[]) array.getArray();
                PingHour pingHour = new PingHour();
                pingHour.setDeviceId(rs.getString("deviceId"));
                // Element 0 is the largest reading recorded at that timestamp.
                pingHour.setResponseTime(responseTime[0]);
                // The stored createTime text is parsed with the same pattern used for the filters.
                // Text in any other layout throws ParseException, which stops the loop and returns
                // the rows read so far.
                pingHour.setCreateTime(simpleDateFormat.parse(rs.getString("createTime")));
                list.add(pingHour);
            }
        } catch (SQLException | ParseException throwables) {
            throwables.printStackTrace();
        }


        return list;
    }

    /**
     * @param deviceId 设备ID
     * @return 最新时间的PingHour数据，指定deviceId
     */
    @Override
    public PingHour selectNewestPingByDeviceId(String deviceId) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map values = new HashMap<>();

        //设备ID
        if (!Utils.isEmpty(deviceId)) {
            // With a null or empty deviceId no filter is added, and the newest row across all
            // devices is returned.
            values.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        //拼SQL
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(values);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // Each (deviceId, createTime) group yields its largest responseTime, and the groups are
        // sorted by createTime text, newest first. Only the first row is kept below.
        sql = " SELECT " +
                "MAX(CAST(document ->> 'responseTime' AS FLOAT)) responseTime, " +
                " document ->> 'deviceId' deviceId, " +
                " document ->> 'createTime' createTime " +
                " FROM DView8_Ping_Hour " +
                sql +
                " GROUP BY document ->> 'deviceId', document ->> 'createTime' " +
                " ORDER BY createTime DESC ";
        //执行查询
        List<PingHour> list = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql)
        ) {
            for (int j = 0; j < params.length; ++j) {
                ps.setObject(j + 1, params[j]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                PingHour pingHour = new PingHour();
                pingHour.setDeviceId(rs.getString("deviceId"));
                // getDouble returns 0 when MAX is SQL NULL, which happens when no row in the group
                // has a responseTime.
                pingHour.setResponseTime(rs.getDouble("responseTime"));
                pingHour.setCreateTime(simpleDateFormat.parse(rs.getString("createTime")));
                list.add(pingHour);
            }
        } catch (SQLException | ParseException throwables) {
            throwables.printStackTrace();
        }

        // An empty list, whether from no matching rows or from a swallowed exception, returns
        // null, so callers must check for null.
        if (list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * 查询ping包数据，根据deviceId，时间，和按时间排序
     *
     * @param deviceIds 设备ID集合
     * @param date2     起始时间
     * @param date3     结束时间，为空时取当前时间
     * @param orderBy   排序属性
     * @return 查询到的ping包数据
     */
    @Override
    public List<PingHour> queryResponseTime(List<String> deviceIds, Date date2, Date date3, String... orderBy) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map values = new HashMap<>();

        if (date2 != null) {
            values.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(date2));
        }
        if (date3 != null) {
            values.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(date3));
        } else {
            // With no end date the upper bound becomes the current time, so records stamped later
            // than the call are excluded.
            values.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(new Date()));
        }
        //设备ID集合
        if (!Utils.isEmpty(deviceIds)) {
            values.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        values.put(new String[]{"responseTime", "greater"}, 0);

        //拼SQL
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(values);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // The varargs are copied into a list for the base class's executeQuery, which receives
        // them apart from the ORDER BY on createTime text already in the SQL. With no arguments
        // the list is empty.
        List<String> sortProperties = new ArrayList<>();
        for (String property : orderBy) {
            sortProperties.add(property);
        }

        sql = " SELECT document FROM DView8_Ping_Hour " +
                sql +
                " ORDER BY document ->> 'createTime'";

        List<PingHour> list = super.executeQuery(sortProperties, sql, params);

        return list;
    }

    /**
     * 移除迁移工具添加数据
     */

    @Override
    public void removeMigrationData() {
        // ~* is PostgreSQL's case-insensitive regex match, here selecting deviceIds that begin
        // with 000000- and end with -000000.
        String sql = " SELECT document FROM DView8_Ping_Hour  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";

        List<PingHour> list = super.executeQuery(new ArrayList<>(), sql);
        //循环删除id
        for (PingHour pingHour : list) {
            // One delete is issued per loaded document, so k matching records cost k separate
            // base-class deletes by pingId.
            super.deleteById(pingHour.getPingId());
        }
    }

    /**
     * 根据设备id和创建时间查询响应时间和ping包统计数据
     *
     * @param deviceIds 设备id
     * @param date2     起始时间
     * @param date3     结束时间
     * @return 查询到的响应时间(long) 最高 最小 平均，ping包数 在线数
     */
    @Override
    public List<PingDay> selectPingDayByDeviceIdsAndCreateTime(List<String> deviceIds, Date date2, Date date3) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map values = new HashMap<>();
        //设备ID集合
        if (!Utils.isEmpty(deviceIds)) {
            // Every filter here is optional, so with none given all devices over all time are
            // summarized.
            values.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (date2 != null) {
            values.put(new String[]{"createTime", "greaterEqual"}, sf.format(date2));
        }
        if (date3 != null) {
            values.put(new String[]{"createTime", "lessEqual"}, sf.format(date3));
        }
        //拼SQL
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(values);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // MIN and AVG include zero readings here. COUNT skips nulls, so pingCount counts rows that
        // have a responseTime, while onlineCount adds 1 for each positive one. For example,
        // readings 0, 20 and 40 give max 40, min 0, avg 20, pingCount 3 and onlineCount 2.
        sql = "SELECT MAX(CAST(document ->> 'responseTime' AS FLOAT)) responseTimeMAX, " +
                "MIN(CAST(document ->> 'responseTime' AS FLOAT)) responseTimeMin, " +
                "AVG(CAST(document ->> 'responseTime' AS FLOAT)) responseTimeAvg, " +
                "COUNT(document ->> 'responseTime') pingCount, " +
                "SUM(CASE WHEN CAST(document ->> 'responseTime' AS FLOAT) > 0 THEN 1 ELSE 0 END ) onlineCount, " +
                "document ->> 'deviceId' deviceId " +
                " FROM DView8_Ping_Hour " +
                sql +
                " GROUP BY document ->> 'deviceId' ";
        //执行查询
        List<PingDay> list = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql)
        ) {
            for (int j = 0; j < params.length; ++j) {
                ps.setObject(j + 1, params[j]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                PingDay pingDay = new PingDay();
                // The aggregates are read with getLong, so PingDay holds whole-number response
                // times.
                pingDay.setResponseTimeMax(rs.getLong("responseTimeMAX"));
                pingDay.setResponseTimeMin(rs.getLong("responseTimeMin"));
                pingDay.setResponseTimeAvg(rs.getLong("responseTimeAvg"));
                pingDay.setPingCount(rs.getInt("pingCount"));
                pingDay.setOnlineCount(rs.getInt("onlineCount"));
                pingDay.setDeviceId(rs.getString("deviceId"));
                list.add(pingDay);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Ranks devices by mean response rather than by maximum, so a single slow ping counts for less
     * than it does in selectResponseTimeTopN.
     */
    @Override
    public List<PingHour> queryHourResponseTimeTopN(List<String> deviceIds, Boolean desc, Date date2, Date date3, Integer limit) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map values = new HashMap<>();

        //设备ID集合
        if (!Utils.isEmpty(deviceIds)) {
            values.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        // The zero filter makes the average cover only positive readings: values 0, 10 and 30
        // average to 20, not about 13.3.
        values.put(new String[]{"responseTime", "greater"}, 0);
        if (date2 != null) {
            values.put(new String[]{"createTime", "greaterEqual"}, sf.format(date2));
        }
        if (date3 != null) {
            values.put(new String[]{"createTime", "lessEqual"}, sf.format(date3));
        }

        //拼SQL
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(values);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // This takes the average of positive responseTime per device, ascending when desc is false
        // and descending otherwise, and up to limit devices are returned.
        sql = "SELECT AVG(CAST(document ->> 'responseTime' AS FLOAT)) responseTime, " +
                "document ->> 'deviceId' deviceId " +
                " FROM DView8_Ping_Hour " +
                sql +
                " GROUP BY document ->> 'deviceId' " +
                " ORDER BY responseTime " + (Boolean.FALSE.equals(desc) ? "ASC" : "DESC") +
                " LIMIT " + limit;
        //执行查询
        List<PingHour> list = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql)
        ) {
            for (int j = 0; j < params.length; ++j) {
                ps.setObject(j + 1, params[j]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                PingHour pingHour = new PingHour();
                // The per-device average is stored in the responseTime field, and only it and
                // deviceId are set.
                pingHour.setResponseTime(rs.getDouble("responseTime"));
                pingHour.setDeviceId(rs.getString("deviceId"));
                list.add(pingHour);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    @Override
    public <T, N> void dataMerge(List<String> deviceIds, Date date2, Date date3, Date date4, Date date5, Class<T> fromName, Class<N> intoName) {
        // This flag is true only when the source class is exactly PingHour.class. Any other class,
        // a subclass included, takes the rolled-up column set.
        boolean temporaryClass = fromName.equals(PingHour.class);

        List<String> selectColumns;
        if (temporaryClass) {
            // From raw pings, each device gets the max, min and rounded average of responseTime, a
            // count of rows that have one, and a count of positive ones. The aliases are quoted so
            // they keep their camelCase names instead of being folded to lower case.
            selectColumns = Arrays.asList(
                    "MAX(CAST(document ->> 'responseTime' AS DECIMAL)) AS \"responseTimeMax\"",
                    "MIN(CAST(document ->> 'responseTime' AS DECIMAL)) AS \"responseTimeMin\"",
                    "ROUND(AVG(CAST(document ->> 'responseTime' AS DECIMAL))) AS \"responseTimeAvg\"",
                    "COUNT(document ->> 'responseTime' ) \"pingCount\"",
                    "SUM(CASE WHEN CAST(document ->> 'responseTime' AS DECIMAL) > 0 THEN 1 ELSE 0 END ) AS \"onlineCount\"",
                    "document ->> 'deviceId' \"deviceId\""
            );
        } else {
            // From rows that are already summarized, max and min are taken again over the stored
            // extremes and the counts are summed. The average is the plain mean of the stored
            // averages, not weighted by pingCount: rows with averages 10 and 20 and pingCount 1
            // and 3 give 15.
            selectColumns = Arrays.asList(
                    "MAX(CAST(document ->> 'responseTimeMax' AS DECIMAL)) AS \"responseTimeMax\"",
                    "MIN(CAST(document ->> 'responseTimeMin' AS DECIMAL)) AS \"responseTimeMin\"",
                    "ROUND(AVG(CAST(document ->> 'responseTimeAvg' AS DECIMAL))) AS \"responseTimeAvg\"",
                    "SUM(CAST(document ->> 'pingCount' AS DECIMAL)) AS \"pingCount\"",
                    "SUM(CAST(document ->> 'onlineCount' AS DECIMAL)) AS \"onlineCount\"",
                    "document ->> 'deviceId' \"deviceId\""
            );
        }

        // Grouping only by deviceId yields one merged row per device within whatever window the
        // base class applies.
        String groupBy = "GROUP BY document ->> 'deviceId'";

        // The four dates and both classes are passed through unchanged, so the window and the way
        // fromName and intoName are used are decided by the base class.
        super.dataMerge(selectColumns, groupBy, date2, date3, date4, date5, fromName, intoName, temporaryClass);
    }
}
