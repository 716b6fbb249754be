/*
 * Reads, updates, deletes and rolls up hourly WLAN traffic records held as JSON documents in
 * PostgreSQL table DView8_WLANUtiliBytes_Hour. Most queries put field/operator keys and values
 * into a map and hand it to SqlConditionBuilder, which yields a WHERE clause with placeholders
 * plus a matching parameter array. The SQL then goes either to the inherited executeQuery, which
 * maps whole documents, or through raw JDBC, where selected columns are copied into new
 * WLANUtiliBytesHour objects. Delete, update, day removal and merge are delegated to
 * DViewPersistencePostgresDB. The class declares no fields, and each call builds its own
 * formatter, builder and connection.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesHourPersistence;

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
 * <pre>
 * 无线流量使用信息-按小时表(WLANUtiliBytesHour)
 * </pre>
 */
@Component
public class WLANUtiliBytesHourPostgresDB extends DViewPersistencePostgresDB<WLANUtiliBytesHour, String> implements WLANUtiliBytesHourPersistence {

    /**
     * REQUIREMENT:按照天删除分区或数据
     *
     * @param utcDate 删除日期
     */
    @Override
    public void removeByDate(Date utcDate) {
        // Delegates to the inherited deleteByCreateTime with the date unchanged; no table name or
        // field is chosen here.
        super.deleteByCreateTime(utcDate);
    }

    /**
     * REQUIREMENT: 按照设备ID查询流量信息
     *
     * @param deviceId                 设备ID
     * @param startTimeWithTimeZoneUtc 开始时间
     * @param endTimeWithTimeZoneUtc   截止时间
     * @return 按小时统计的流量信息
     */
    @Override
    public List<WLANUtiliBytesHour> selectBytesByDeviceIdAndTime(String deviceId, Date startTimeWithTimeZoneUtc, Date endTimeWithTimeZoneUtc) {
        // 查询条件Map
        Map<String[], Object> conditions = new HashMap<>();
        // 日期转换
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 添加查询条件
        if (deviceId != null) {
            // A null deviceId adds no condition, so every device within the time bounds matches.
            // The keys are new arrays, which HashMap compares by identity, so each put adds its
            // own entry even when two keys share the field name.
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTimeWithTimeZoneUtc != null) {
            // Both bounds are inclusive and are sent as text in the pattern above. No zone is set
            // on sdf, so the text carries the offset of the JVM default zone, such as +08:00 or Z.
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTimeWithTimeZoneUtc));
        }
        if (endTimeWithTimeZoneUtc != null) {
            // With both dates null, the WHERE clause holds at most the device filter.
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTimeWithTimeZoneUtc));
        }

        // 创建查询构建器
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        // addConditions must run before getWhereClause and getParameters, since both read what it
        // stored. The parameters are later bound to the clause's placeholders in array order.
        conditionBuilder.addConditions(conditions);

        // WHERE内容
        String whereClause = conditionBuilder.getWhereClause();

        // 参数对象
        Object[] parameters = conditionBuilder.getParameters();

        // 排序字段
        String orderField = "document ->> 'createTime'";

        // 生成SQL语句
        String sql = " SELECT document " +
                "FROM DView8_WLANUtiliBytes_Hour " +
                whereClause +
                " ORDER BY " + orderField + " ASC ";

        // 查询获取数据
        List<WLANUtiliBytesHour> result = super.executeQuery(new ArrayList<>(), sql, parameters);

        // Rows are ordered by createTime as text, ascending, so the oldest hour comes first. The
        // first argument to executeQuery is an empty list because the ordering is already written
        // into the SQL.
        return result;
    }

    /**
     * REQUIREMENT: WLAN 接收流量TopN排行, 按接收流量降序排列
     *
     * @param deviceIds                设备ID集
     * @param topN                     Top数量
     * @param isDistinct               是否筛除重复值
     * @param startTimeWithTimezoneUtc 开始时间
     * @param endTimeWithTimezoneUtc   截止时间
     * @return TopN排名
     */
    @Override
    public List<WLANUtiliBytesHour> selectRxTopN(List<String> deviceIds, Integer topN, Boolean isDistinct, Date startTimeWithTimezoneUtc, Date endTimeWithTimezoneUtc) {
        // 日期转换
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 查询条件Map
        Map<String[], Object> conditions = new HashMap<>();
        // 添加查询条件
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        // deviceIds is put without a null or empty check, unlike queryWLANUtili and queryLatest,
        // so whatever the builder makes of that value becomes the device filter.
        if (startTimeWithTimezoneUtc != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTimeWithTimezoneUtc));
        }
        if (endTimeWithTimezoneUtc != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTimeWithTimezoneUtc));
        }

        // 创建查询构建器
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        // WHERE内容
        String whereClause = conditionBuilder.getWhereClause();

        // 参数对象
        Object[] parameters = conditionBuilder.getParameters();

        // 生成SQL语句
        String sql = " SELECT document ->> 'deviceId' deviceId, " +
                " (ARRAY_AGG(document ->> 'receivedDiff' ORDER BY document ->> 'createTime' DESC ))[1] receivedDiff , " +
                " (ARRAY_AGG(document ->> 'transmittedDiff' ORDER BY document ->> 'createTime' DESC ))[1] transmittedDiff " +
                " FROM DView8_WLANUtiliBytes_Hour " +
                whereClause + " " +
                "GROUP BY document ->> 'deviceId' " +
                " ORDER BY (ARRAY_AGG(CAST(document ->> 'receivedDiff' AS DECIMAL) ORDER BY document ->> 'createTime' DESC ))[1] DESC " +
                " LIMIT " + topN;

        // 查询数据
        List<WLANUtiliBytesHour> result = new ArrayList<>();
        // For each device, ARRAY_AGG ordered by createTime DESC and indexed [1] takes the newest
        // row's value. For example, rows at 10:00 with rx=5 and at 11:00 with rx=2 yield
        // receivedDiff 2. The ranking uses that newest receivedDiff cast to DECIMAL, not a total,
        // and LIMIT keeps topN groups. The connection and statement close when the block ends, and
        // the ResultSet closes with the statement.
        try (Connection conn = this.getPostgresConnectionObj().getConn(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                // JDBC indexes are 1-based, so parameters[0] fills the first placeholder.
                stmt.setObject(i + 1, parameters[i]);
            }
            // 查询数据
            ResultSet rs = stmt.executeQuery();
            // 获取结果
            while (rs.next()) {
                // 根据附加字段判断，如果为null则省略
                if (rs.getString("transmittedDiff") == null || rs.getString("receivedDiff") == null) {
                    // PostgreSQL sorts nulls first under DESC. A device whose newest value is null
                    // can therefore take a LIMIT slot and then be skipped here, leaving fewer than
                    // topN rows.
                    continue;
                }
                // 创建对象
                WLANUtiliBytesHour obj = new WLANUtiliBytesHour();
                obj.setDeviceId(rs.getString("deviceId"));
                // The aggregated values come back as text and Double.valueOf parses them. Text
                // that is not a number throws NumberFormatException, which the SQLException catch
                // does not handle.
                obj.setTransmittedDiff(Double.valueOf(rs.getString("transmittedDiff")));
                obj.setReceivedDiff(Double.valueOf(rs.getString("receivedDiff")));
                // 加入结果集
                result.add(obj);
            }
        } catch (SQLException e) {
            // On SQLException the trace is printed and the rows built so far are returned,
            // possibly an empty list; the caller receives no exception.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * REQUIREMENT: WLAN 发送流量TopN排行, 按发送流量降序排列
     *
     * @param deviceIds                设备ID集
     * @param topN                     Top数量
     * @param isDistinct               是否筛除重复值
     * @param startTimeWithTimezoneUtc 开始时间
     * @param endTimeWithTimezoneUtc   截止时间
     * @return TopN排名
     */
    @Override
    public List<WLANUtiliBytesHour> selectTxTopN(List<String> deviceIds, Integer topN, Boolean isDistinct, Date startTimeWithTimezoneUtc, Date endTimeWithTimezoneUtc) {
        // 日期转换
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 查询条件Map
        Map<String[], Object> conditions = new HashMap<>();
        // 添加查询条件
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        if (startTimeWithTimezoneUtc != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTimeWithTimezoneUtc));
        }
        if (endTimeWithTimezoneUtc != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTimeWithTimezoneUtc));
        }

        // 创建查询构建器
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        // WHERE内容
        String whereClause = conditionBuilder.getWhereClause();

        // 参数对象
        Object[] parameters = conditionBuilder.getParameters();

        // 生成SQL语句
        String sql = " SELECT document ->> 'deviceId' deviceId, " +
                " (ARRAY_AGG(document ->> 'receivedDiff' ORDER BY document ->> 'createTime' DESC ))[1] receivedDiff , " +
                " (ARRAY_AGG(document ->> 'transmittedDiff' ORDER BY document ->> 'createTime' DESC ))[1] transmittedDiff " +
                " FROM DView8_WLANUtiliBytes_Hour " +
                whereClause + " " +
                "GROUP BY document ->> 'deviceId' " +
                " ORDER BY (ARRAY_AGG(CAST(document ->> 'transmittedDiff' AS DECIMAL) ORDER BY document ->> 'createTime' DESC ))[1] DESC " +
                " LIMIT " + topN;

        // 查询数据
        List<WLANUtiliBytesHour> result = new ArrayList<>();
        // Same query shape as selectRxTopN, except that devices are ranked by their newest
        // transmittedDiff. Both returned values still come from each device's newest row.
        try (Connection conn = this.getPostgresConnectionObj().getConn(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                stmt.setObject(i + 1, parameters[i]);
            }
            // 查询数据
            ResultSet rs = stmt.executeQuery();
            // 获取结果
            while (rs.next()) {
                // 根据附加字段判断，如果为null则省略
                if (rs.getString("transmittedDiff") == null || rs.getString("receivedDiff") == null) {
                    // The same null rule applies: with DESC sorting nulls first, rows skipped here
                    // can shrink the result below topN.
                    continue;
                }

                // 创建对象
                WLANUtiliBytesHour obj = new WLANUtiliBytesHour();
                obj.setDeviceId(rs.getString("deviceId"));
                obj.setTransmittedDiff(Double.valueOf(rs.getString("transmittedDiff")));
                obj.setReceivedDiff(Double.valueOf(rs.getString("receivedDiff")));
                // 加入结果集
                result.add(obj);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * REQUIREMENT: 更新无线流量使用信息-按小时
     *
     * @param wLANUtiliBytesHourId 待更新数据ID
     * @param wLANUtiliBytesHour   待更新数据
     * @return 更新完成的数据
     */
    @Override
    public WLANUtiliBytesHour updateById(String wLANUtiliBytesHourId, WLANUtiliBytesHour wLANUtiliBytesHour) {
        // bean2Map turns the bean into a field map, and the inherited updateById applies that map
        // to the record with the given ID. The returned object is whatever that call gives back.
        return super.updateById(wLANUtiliBytesHourId, super.bean2Map(wLANUtiliBytesHour));
    }

    /**
     * REQUIREMENT: WLAN流量统计, 查询最新的数据
     *
     * @param deviceId 设备ID
     * @return 最新按小时统计的流量信息
     */
    @Override
    public WLANUtiliBytesHour selectLatest(String deviceId) {
        // 生成SQL语句
        String sql = " SELECT document " +
                "FROM DView8_WLANUtiliBytes_Hour " +
                " WHERE document -> 'deviceId' ?? ? " +
                " ORDER BY document ->> 'createTime' DESC LIMIT 1 ";

        // 查询最新单个数据对象
        List<WLANUtiliBytesHour> list = super.executeQuery(new ArrayList<>(), sql, deviceId);

        // 如果没有查询到数据, 返回空
        if (list.size() == 0) {
            // In the SQL, ?? is the PostgreSQL JDBC escape for the jsonb ? operator, so only the
            // last ? is bound. Against a jsonb string it is true when the string equals deviceId.
            // When nothing matches, callers get null rather than an object.
            return null;
        }

        // 取唯一值
        return list.get(0);
    }

    /**
     * REQUIREMENT: 根据设备ID删除记录
     *
     * @param deviceIds 设备ID集
     * @return 删除的数量
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // 查询条件Map
        Map<String[], Object> conditions = new HashMap<>();
        // 添加查询条件
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        // 创建查询构建器
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        // No time bounds apply here, so every record of the listed devices is removed. The count
        // comes from the inherited deleteByCondition.
        conditionBuilder.addConditions(conditions);
        // WHERE内容
        String whereClause = conditionBuilder.getWhereClause();
        // 参数对象
        Object[] parameters = conditionBuilder.getParameters();
        // 删除数据并返回删除结果
        return this.deleteByCondition(whereClause, parameters);
    }

    /**
     * REQUIREMENT: 删除迁移数据
     */
    @Override
    public void removeMigrationData() {
        // 生成SQL语句
        String sql = " SELECT document " +
                "FROM DView8_WLANUtiliBytes_Hour " +
                " WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";

        // 获取待删除的数据
        List<WLANUtiliBytesHour> objList = super.executeQuery(new ArrayList<>(), sql);

        // 逐一删除
        for (WLANUtiliBytesHour obj : objList) {
            // The match is case-insensitive (~*) and anchored, selecting device IDs that start
            // with 000000- and end with -000000. Each selected record is then removed by its own
            // deleteById call, one per record.
            super.deleteById(obj.getId());
        }
    }

    /**
     * REQUIREMENT: 查询数据
     *
     * @param deviceIds                设备ID
     * @param startTimeWithTimezoneUtc 开始时间
     * @param endTimeWithTimezoneUtc   结束时间
     * @param orderFields              排序字段
     * @return 查询结果
     */
    @Override
    public List<WLANUtiliBytesHour> queryWLANUtili(List<String> deviceIds, Date startTimeWithTimezoneUtc, Date endTimeWithTimezoneUtc, String... orderFields) {
        // 日期转换
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // 查询条件Map
        Map<String[], Object> conditions = new HashMap<>();
        // 添加查询条件
        if (!Utils.isEmpty(deviceIds)) {
            // A null or empty list adds no device filter here, so all devices in the time range
            // match.
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (startTimeWithTimezoneUtc != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTimeWithTimezoneUtc));
        }
        if (endTimeWithTimezoneUtc != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTimeWithTimezoneUtc));
        }
        // 创建查询构建器
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        // WHERE内容
        String whereClause = conditionBuilder.getWhereClause();
        // 参数对象
        Object[] parameters = conditionBuilder.getParameters();

        // 生成SQL语句
        String sql = " SELECT document " +
                "FROM DView8_WLANUtiliBytes_Hour " +
                whereClause;

        // 排序字段
        List<String> orderFieldList = new ArrayList<>();
        // The varargs are copied into the list passed as executeQuery's first argument. With no
        // orderFields the list is empty, and the SQL itself has no ORDER BY.
        for (String orderField : orderFields) {
            orderFieldList.add(orderField);
        }

        // 查询数据
        List<WLANUtiliBytesHour> result = super.executeQuery(orderFieldList, sql, parameters);

        return result;
    }

    /**
     * REQUIREMENT: 查询最新一条数据
     *
     * @param deviceIds 设备ID
     * @return 查询结果
     */
    @Override
    public List<WLANUtiliBytesHour> queryLatest(List<String> deviceIds) {
        // 查询条件Map
        Map<String[], Object> conditions = new HashMap<>();
        // 添加查询条件
        if (!Utils.isEmpty(deviceIds)) {
            // With no filter, the LIMIT below becomes 0 for an empty list, returning nothing. For
            // a null list it becomes the text null, which PostgreSQL treats as no limit, so the
            // newest row of every device comes back.
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        // 创建查询构建器
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        // WHERE内容
        String whereClause = conditionBuilder.getWhereClause();
        // 参数对象
        Object[] parameters = conditionBuilder.getParameters();

        // 生成SQL语句
        String sql = " SELECT DISTINCT ON (document->>'deviceId')" +
                " (ARRAY_AGG(document->>'deviceId'))[1] deviceId, " +
                " document ->> 'id' id, " +
                " document ->> 'createTime' createTime, " +
		" document ->> 'rxBytes' rxBytes, " +
                " document ->> 'txBytes' txBytes, " +
		" document ->> 'createTimestamp' createTimestamp " +
		" FROM DView8_WLANUtiliBytes_Hour " +
                whereClause +
		" GROUP BY document->>'deviceId', document->>'id', document->>'createTime', document->>'rxBytes', document->>'txBytes', document->>'createTimestamp' " +
		" ORDER BY document->>'deviceId', document->>'createTime' DESC " +
                " LIMIT " + (deviceIds == null ? null : deviceIds.size());

        // 时间转换
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 结果集
        List<WLANUtiliBytesHour> result = new ArrayList<>();
        // 查询数据
        try (Connection conn = this.getPostgresConnectionObj().getConn(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                // Parameters are bound in the order getParameters returned them, 1-based.
                stmt.setObject(i + 1, parameters[i]);
            }
            // 查询数据
            ResultSet rs = stmt.executeQuery();
            // 获取结果
            while (rs.next()) {
                // 创建对象
                WLANUtiliBytesHour obj = new WLANUtiliBytesHour();
                // The GROUP BY lists every selected field including id, so each group is a single
                // record and ARRAY_AGG(deviceId)[1] is just that record's deviceId. Rows come
                // one per listed device, its newest, capped at the number of IDs.
                obj.setDeviceId(rs.getString("deviceId"));
                // The createTime text must match the pattern, offset included. A ParseException
                // leaves the loop, is printed by the catch, and the rows built so far are
                // returned.
                obj.setCreateTime(sdf.parse(rs.getString("createTime")));
                // getDouble and getLong convert the text columns, and a SQL NULL reads as 0, so a
                // missing value looks the same as zero. Only rxBytes, txBytes, createTime and
                // createTimestamp are set here, not the diff fields the TopN methods fill.
                obj.setRxBytes(rs.getDouble("rxBytes"));
                obj.setTxBytes(rs.getDouble("txBytes"));
                obj.setCreateTimestamp(rs.getLong("createTimestamp"));
                // 加入结果集
                result.add(obj);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }

        // The list holds one object per returned row, in the query's order: by deviceId, then
        // newest first.
        return result;
    }

    /**
     * Builds one aggregate select list, grouped by deviceId, and passes it to the inherited
     * dataMerge. When the source is the hourly class, raw receivedDiff, transmittedDiff, rxSpeed
     * and txSpeed are reduced to Max, Min, Avg and Sum, with no Sum for the speeds. Otherwise the
     * stored Max, Min, Avg and Sum fields are combined as max of maxes, min of mins, sum of sums
     * and an unweighted average of averages. For example, averages of 10 and 20 give 15 whatever
     * their row counts. Averages are cast to DECIMAL(10,2). The last argument is true only for the
     * hourly source.
     */
    @Override
    public <T, N> void dataMerge(Date start, Date end, Date createTimeWithTimeZoneUtc_start,
                                 Date createTimeWithTimeZoneUtc_end, Class<T> collectionClass, Class<N> objClass) {

        // ..................................................................
        // 变量定义
        // ..................................................................

        // 补充查询条件
        List<String> groupByFields = Arrays.asList();

        // groupBy语句
        String groupByStatement = "GROUP BY document ->> 'deviceId'";

        // ..................................................................
        // 根据待操作的类判断补充查询条件
        // ..................................................................

        // 要执行Merge的是按小时统计的数据
        if (collectionClass.equals(WLANUtiliBytesHour.class)) {

            // 补充查询条件
            groupByFields = Arrays.asList(
                    "document ->>'deviceId' AS \"deviceId\", " +

                            "MAX(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS \"receivedDiffMax\", " +
                            "MIN(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS \"receivedDiffMin\", " +
                            "CAST(AVG(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS DECIMAL(10,2)) AS \"receivedDiffAvg\", " +
                            "SUM(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS \"receivedDiffSum\", " +

                            "MAX(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS \"transmittedDiffMax\", " +
                            "MIN(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS \"transmittedDiffMin\", " +
                            "CAST(AVG(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS DECIMAL(10,2)) AS \"transmittedDiffAvg\", " +
                            "SUM(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS \"transmittedDiffSum\", " +

                            "MAX(CAST(document ->> 'rxSpeed' AS DECIMAL)) AS \"rxSpeedMax\", " +
                            "MIN(CAST(document ->> 'rxSpeed' AS DECIMAL)) AS \"rxSpeedMin\", " +
                            "CAST(AVG(CAST(document ->> 'rxSpeed' AS DECIMAL)) AS DECIMAL(10,2)) AS \"rxSpeedAvg\", " +

                            "MAX(CAST(document ->> 'txSpeed' AS DECIMAL)) AS \"txSpeedMax\", " +
                            "MIN(CAST(document ->> 'txSpeed' AS DECIMAL)) AS \"txSpeedMin\", " +
                            "CAST(AVG(CAST(document ->> 'txSpeed' AS DECIMAL)) AS DECIMAL(10,2)) AS \"txSpeedAvg\""
            );

        } else {
            // 补充查询条件
            groupByFields = Arrays.asList(
                    " document ->> 'deviceId' AS \"deviceId\", " +

                            "MAX(CAST(document ->> 'receivedDiffMax' AS DECIMAL)) AS \"receivedDiffMax\", " +
                            "MIN(CAST(document ->> 'receivedDiffMin' AS DECIMAL)) AS \"receivedDiffMin\", " +
                            "CAST(AVG(CAST(document ->> 'receivedDiffAvg' AS DECIMAL)) AS DECIMAL(10,2)) AS \"receivedDiffAvg\", " +
                            "SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS \"receivedDiffSum\", " +

                            "MAX(CAST(document ->> 'transmittedDiffMax' AS DECIMAL)) AS \"transmittedDiffMax\", " +
                            "MIN(CAST(document ->> 'transmittedDiffMin' AS DECIMAL)) AS \"transmittedDiffMin\", " +
                            "CAST(AVG(CAST(document ->> 'transmittedDiffAvg' AS DECIMAL)) AS DECIMAL(10,2)) AS \"transmittedDiffAvg\", " +
                            "SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS \"transmittedDiffSum\", " +

                            "MAX(CAST(document ->> 'rxSpeedMax' AS DECIMAL)) AS \"rxSpeedMax\", " +
                            "MIN(CAST(document ->> 'rxSpeedMin' AS DECIMAL)) AS \"rxSpeedMin\", " +
                            "CAST(AVG(CAST(document ->> 'rxSpeedAvg' AS DECIMAL)) AS DECIMAL(10,2)) AS \"rxSpeedAvg\", " +

                            "MAX(CAST(document ->> 'txSpeedMax' AS DECIMAL)) AS \"txSpeedMax\", " +
                            "MIN(CAST(document ->> 'txSpeedMin' AS DECIMAL)) AS \"txSpeedMin\", " +
                            "CAST(AVG(CAST(document ->> 'txSpeedAvg' AS DECIMAL)) AS DECIMAL(10,2)) AS \"txSpeedAvg\""
            );

        }

        // ..................................................................
        // 执行数据Merge
        // ..................................................................

        super.dataMerge(
                groupByFields,
                groupByStatement,
                start,
                end,
                createTimeWithTimeZoneUtc_start,
                createTimeWithTimeZoneUtc_end,
                collectionClass,
                objClass,
                collectionClass.equals(WLANUtiliBytesHour.class)
        );

    }

    /**
     * Unlike selectTxTopN, which ranks each device by its newest hour, this sums transmittedDiff
     * and receivedDiff over every row in the range; rows with tx=3 and tx=4 give 7. ORDER BY uses
     * the output alias, and NULLS LAST places devices without a numeric total after those that
     * have one.
     */
    @Override
    public List<WLANUtiliBytesHour> queryHourTxTopN(List<String> deviceIds, Integer topN, Boolean isDistinct, Date startTimeWithTimezoneUtc, Date endTimeWithTimezoneUtc) {
        // 日期转换
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 查询条件Map
        Map<String[], Object> conditions = new HashMap<>();
        // 添加查询条件
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        if (startTimeWithTimezoneUtc != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTimeWithTimezoneUtc));
        }
        if (endTimeWithTimezoneUtc != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTimeWithTimezoneUtc));
        }

        // 创建查询构建器
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        // WHERE内容
        String whereClause = conditionBuilder.getWhereClause();

        // 参数对象
        Object[] parameters = conditionBuilder.getParameters();

        // 生成SQL语句
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS transmittedDiff " +
                ",SUM(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS receivedDiff " +
                ",document ->> 'deviceId' deviceId " +
                " FROM DView8_WLANUtiliBytes_Hour " +
                whereClause +
                " GROUP BY document ->> 'deviceId' " +
                " ORDER BY transmittedDiff DESC NULLS LAST " +
                " LIMIT " + topN;

        // 查询数据
        List<WLANUtiliBytesHour> result = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                stmt.setObject(i + 1, parameters[i]);
            }
            // 查询数据
            ResultSet rs = stmt.executeQuery();
            // 获取结果
            while (rs.next()) {
                // 根据附加字段判断，如果为null则省略
                if (rs.getString("deviceId") == null || rs.getString("receivedDiff") == null || rs.getString("transmittedDiff") == null) {
                    // A SUM is null only when every value in the group is null or missing. With
                    // NULLS LAST such rows sort to the end, so this skip removes only trailing
                    // rows.
                    continue;
                }

                // 创建对象
                WLANUtiliBytesHour obj = new WLANUtiliBytesHour();
                obj.setDeviceId(rs.getString("deviceId"));
                obj.setReceivedDiff(rs.getDouble("receivedDiff"));
                // getDouble reads the DECIMAL sums directly, so no text parsing is involved,
                // unlike the newest-value TopN methods.
                obj.setTransmittedDiff(rs.getDouble("transmittedDiff"));
                // 加入结果集
                result.add(obj);
            }
        } catch (SQLException e) {
            // As in the other JDBC methods, the error is printed and the partial or empty list is
            // returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same summed totals as queryHourTxTopN, but devices are ranked by total receivedDiff, with
     * NULLS LAST and the same null-skip rule.
     */
    @Override
    public List<WLANUtiliBytesHour> queryHourRxTopN(List<String> deviceIds, Integer topN, Boolean isDistinct, Date startTimeWithTimezoneUtc, Date endTimeWithTimezoneUtc) {
        // 日期转换
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 查询条件Map
        Map<String[], Object> conditions = new HashMap<>();
        // 添加查询条件
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        if (startTimeWithTimezoneUtc != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTimeWithTimezoneUtc));
        }
        if (endTimeWithTimezoneUtc != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTimeWithTimezoneUtc));
        }

        // 创建查询构建器
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);

        // WHERE内容
        String whereClause = conditionBuilder.getWhereClause();

        // 参数对象
        Object[] parameters = conditionBuilder.getParameters();

        // 生成SQL语句
        String sql = " SELECT SUM(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS transmittedDiff " +
                ",SUM(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS receivedDiff " +
                ",document ->> 'deviceId' deviceId " +
                " FROM DView8_WLANUtiliBytes_Hour " +
                whereClause +
                " GROUP BY document ->> 'deviceId' " +
                " ORDER BY receivedDiff DESC NULLS LAST " +
                " LIMIT " + topN;

        // 查询数据
        List<WLANUtiliBytesHour> result = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                stmt.setObject(i + 1, parameters[i]);
            }
            // 查询数据
            ResultSet rs = stmt.executeQuery();
            // 获取结果
            while (rs.next()) {
                // 根据附加字段判断，如果为null则省略
                if (rs.getString("deviceId") == null || rs.getString("receivedDiff") == null || rs.getString("transmittedDiff") == null) {
                    continue;
                }

                // 创建对象
                WLANUtiliBytesHour obj = new WLANUtiliBytesHour();
                obj.setDeviceId(rs.getString("deviceId"));
                obj.setReceivedDiff(rs.getDouble("receivedDiff"));
                obj.setTransmittedDiff(rs.getDouble("transmittedDiff"));
                // 加入结果集
                result.add(obj);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // At most topN rows are returned, fewer when devices lack a total or fewer devices match.
        return result;
    }

}
