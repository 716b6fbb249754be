/*
 * Stores and queries hourly online-statistics records, kept as JSON documents in the
 * DView8_OnlineStatistics_Hour table. Every lookup follows the same path: optional filters go into
 * a map keyed by field/operator arrays, SqlConditionBuilder turns them into a WHERE clause and
 * parameters, and the inherited executeQuery or count runs the SQL. Writes use the inherited
 * insert, batchInsert and updateById, keyed by pingId. upsertByNetIdAndCreateTime pairs a lookup
 * with an insert or a partial update for each record. dataMerge builds averaging SELECT fields for
 * the inherited merge and passes a flag that depends on the destination class.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsHour;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.OnlineStatisticsHourPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class OnlineStatisticsHourPostgresDB extends DViewPersistencePostgresDB<OnlineStatisticsHour, String> implements OnlineStatisticsHourPersistence {
    /**
     * 根据时间移除
     */
    @Override
    public void removeByDate(Date executeTime) {
        // Which rows count as matching the date is decided by the inherited deleteByCreateTime.
        super.deleteByCreateTime(executeTime);
    }

    /**
     * 查询
     */
    @Override
    public OnlineStatisticsHour selectStatisticsById(String executeTime) {
        // Looks up by primary key. The argument is passed through as the id.
        return super.selectById(executeTime);
    }

    @Override
    public OnlineStatisticsHour selectByExecuteTime(Date executeTime) {
        String createTimeStr = null;
        // Created per call because SimpleDateFormat is not thread-safe and this bean is shared.
        // Times are formatted in the JVM default zone with milliseconds and offset, and must match
        // the stored createTime text exactly for "equal" to hit.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<>();
        if (executeTime != null) {
            createTimeStr = sdf.format(executeTime);
            queryMap.put(new String[]{"createTime", "equal"}, createTimeStr);

        }
        // With a null executeTime no condition is added, so the query is not narrowed by time.
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(queryMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String querySql = " SELECT document FROM DView8_OnlineStatistics_Hour " + whereClause;
        List<OnlineStatisticsHour> query = executeQuery(new ArrayList<>(), querySql, parameters);
        // No match gives null. With several matches the first row is returned, and the SQL has no
        // ORDER BY to fix which row that is.
        if (query.size() == 0) {
            return null;
        }
        return query.get(0);
    }

    /**
     * 创建统计
     */
    @Override
    public void createStatistics(OnlineStatisticsHour onlineStatisticsHour) {
        super.insert(onlineStatisticsHour);
    }

    /**
     * 更新统计
     */
    @Override
    public void updateStatistics(OnlineStatisticsHour onlineStatisticsHour) {
        // The whole bean is converted to a field map, so every mapped field is written. The row is
        // found by its pingId.
        Map<String, Object> listSQLParams = super.bean2Map(onlineStatisticsHour);
        super.updateById(onlineStatisticsHour.getPingId(), listSQLParams);
    }

    /**
     * 根据时间和NetId获取
     */
    @Override
    public List<OnlineStatisticsHour> selectAfterExecuteTime(Date createTime, List<String> networkIds) {
        String createTimeStr = null;
        // Same filter path as the other range reads. A null networkIds adds no network filter,
        // whereas an empty list still adds an "in" condition.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<>();
        if (createTime != null) {
            createTimeStr = sdf.format(createTime);
            queryMap.put(new String[]{"createTime", "greaterEqual"}, createTimeStr);

        }
        if (networkIds != null) {
            queryMap.put(new String[]{"networkId", "in"}, networkIds);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(queryMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String querySql = " SELECT document FROM DView8_OnlineStatistics_Hour " + whereClause + " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), querySql, parameters);
    }

    /**
     * 统计最近的在离线情况
     */
    @Override
    public long countLastOnlineStatistics(Date startTime) {
        // A null start returns 0 without touching the database, instead of counting every row.
        if (startTime == null) {
            return 0;
        }
        String createTimeStr = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<>();
        if (startTime != null) {
            createTimeStr = sdf.format(startTime);
            queryMap.put(new String[]{"createTime", "greaterEqual"}, createTimeStr);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(queryMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String querySql = " SELECT count(*) FROM DView8_OnlineStatistics_Hour " + whereClause;
        // Counts all rows with createTime at or after startTime, across every network.
        return count(querySql, parameters);
    }

    /**
     * 根据时间和NetId获取
     */
    @Override
    public List<OnlineStatisticsHour> selectByTimeAndNetIds(Date startTime, Date endTime, List<String> networkIds) {
        String createTimeStr = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<>();
        if (networkIds != null) {
            queryMap.put(new String[]{"networkId", "in"}, networkIds);
        }
        // Both time bounds use the key "createTime". Because each String[] key is a distinct
        // object, both survive in the map, giving an inclusive range: start and end together add
        // two conditions, and either one alone adds only its own bound.
        if (startTime != null) {
            queryMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            queryMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(queryMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String querySql = " SELECT document FROM DView8_OnlineStatistics_Hour " + whereClause + " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), querySql, parameters);
    }

    /**
     * 批量插入
     */
    @Override
    public void createStatisticsList(List<OnlineStatisticsHour> SQLList) {
        // Writes the list through the inherited batch insert. Each element is inserted as given.
        super.batchInsert(SQLList);
    }

    /**
     * 批量Update
     */
    @Override
    public void upsertByNetIdAndCreateTime(List<OnlineStatisticsHour> SQLList) {
        // One formatter is reused for the whole loop, which runs on a single thread. An empty list
        // does nothing, and a null list throws NullPointerException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        for (OnlineStatisticsHour dbOnlineStatisticsHour : SQLList) {
            Map<String[], Object> queryMap = new HashMap<>();
            // The networkId condition is always added, even when the value is null.
            queryMap.put(new String[]{"networkId", "equal"}, dbOnlineStatisticsHour.getNetworkId());
            // Without a createTime only networkId is matched, so the update branch then touches
            // every stored hour of that network.
            if (dbOnlineStatisticsHour.getCreateTime()!=null) {
                queryMap.put(new String[]{"createTime", "equal"}, sdf.format(dbOnlineStatisticsHour.getCreateTime()));
            }
            SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
            sqlConditionBuilder.addConditions(queryMap);
            String whereClause = sqlConditionBuilder.getWhereClause();
            Object[] parameters = sqlConditionBuilder.getParameters();
            String querySql = " SELECT document FROM DView8_OnlineStatistics_Hour " + whereClause + " ORDER BY document ->> 'createTime' ASC ";
            List<OnlineStatisticsHour> query = executeQuery(new ArrayList<>(), querySql, parameters);
            // No existing row for this network and hour, so the whole record is inserted.
            if (query.size() == 0) {
                super.insert(dbOnlineStatisticsHour);
            } else {
                // update
                Map<String, Object> listSQLParams = new HashMap<>();
                // Only the three counts are overwritten. Other stored fields, including createTime
                // and pingId, keep their values, and every matching row receives the same counts.
                listSQLParams.put("deviceCount", dbOnlineStatisticsHour.getDeviceCount());
                listSQLParams.put("offlineCount", dbOnlineStatisticsHour.getOfflineCount());
                listSQLParams.put("onlineCount", dbOnlineStatisticsHour.getOnlineCount());
                for (OnlineStatisticsHour dbOnlineStatisticsDay : query) {
                    super.updateById(dbOnlineStatisticsDay.getPingId(), listSQLParams);
                }
            }
        }
    }


    @Override
    public <T, N> void dataMerge(Date startTime1, Date endTime1, Date startTime2, Date endTime2, Class<T> desClazz, Class<N> srcClazz) {
        List<String> queryFields2 = Arrays.asList();
        List<String> queryFields;
        String groupBy = "GROUP BY \"networkId\"";
        // True only when the destination is the hourly class. It is passed to the inherited merge
        // as its last argument.
        boolean notClear = desClazz.equals(OnlineStatisticsHour.class);
        if (notClear) {
            // Raw hourly counts are averaged per network and rounded to whole numbers. For
            // example, deviceCount values 10, 11 and 11 average to 10.67, which rounds to 11.
            queryFields = Arrays.asList(" ROUND(AVG(CAST( document->>'deviceCount' AS Decimal(10,2)))) AS \"deviceCountAvg\", " +
                    " ROUND(AVG(CAST( document->>'onlineCount' AS Decimal))) AS \"onlineCountAvg\", " +
                    " ROUND(AVG(CAST( document->>'offlineCount' AS Decimal))) AS \"offlineCountAvg\", " +
                    " document->>'networkId' \"networkId\" "
            );
        } else {
            // For coarser destinations the source rows already hold averages, so the *Avg fields
            // are averaged again and rounded, under the same aliases.
            queryFields = Arrays.asList(" ROUND(AVG(CAST( document->>'deviceCountAvg' AS Decimal(10,2)))) AS \"deviceCountAvg\", " +
                    " ROUND(AVG(CAST( document->>'onlineCountAvg' AS Decimal))) AS \"onlineCountAvg\", " +
                    " ROUND(AVG(CAST( document->>'offlineCountAvg' AS Decimal))) AS \"offlineCountAvg\", " +
                    " document->>'networkId' \"networkId\" "
            );
        }
        // Both time windows and both classes go unchanged to the inherited merge, together with
        // the select list and the per-network GROUP BY.
        super.dataMerge(queryFields, groupBy, startTime1, endTime1, startTime2, endTime2, desClazz, srcClazz, notClear);
    }
}
