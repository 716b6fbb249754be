/*
 * Persists hourly wireless access-point counts in DView8_WirelessAccessPoints_Hour and rolls rows
 * up through the base class's merge. Selects and deletes build conditions with SqlConditionBuilder
 * and run through the inherited query helpers. dataMerge picks aggregate expressions by source
 * class. From hourly rows it takes the max, min and average of the raw counts. From other sources
 * it combines the stored Max, Min and Avg fields. It then passes the expressions, grouping text
 * and dates to the inherited dataMerge.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessAccessPointsHourPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class WirelessAccessPointsHourPostgresDB extends DViewPersistencePostgresDB<WirelessAccessPointsHour, String> implements WirelessAccessPointsHourPersistence {

    @Override
    public void removeByDate(Date epoch) {
        super.deleteByCreateTime(epoch);
    }

    @Override
    public List<WirelessAccessPointsHour> selectByDeviceId(String deviceId) {
        // When Utils.isEmpty rejects the id, the result is null rather than an empty list, so
        // callers must check for null before iterating.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }

        //============================================== 构建 where 子句 ==============================================//
        Map<String[], Object> sqlOperators = new HashMap<>();
        sqlOperators.put(new String[]{"deviceId", "equal"}, deviceId);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(sqlOperators);

        String whereSQL = builder.getWhereClause();
        Object[] objects = builder.getParameters();
        //============================================== 创建 SQL 语句 ==============================================//
        String sql = "";
        // No ORDER BY is added, so rows for the device come back in no fixed order.
        sql = " SELECT document FROM DView8_WirelessAccessPoints_Hour " + whereSQL;

        return executeQuery(new ArrayList<>(), sql, objects);
    }

    @Override
    public long deleteByDeviceIds(List<String> list) {
        // An empty or null list returns 0 before any SQL is built or run.
        if (Utils.isEmpty(list)) {
            return 0;
        }
        Map<String[], Object> sqlOperators = new HashMap<>();
        sqlOperators.put(new String[]{"deviceId", "in"}, list);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(sqlOperators);
        return deleteByCondition(builder.getWhereClause(), builder.getParameters());
    }

    @Override
    public List<WirelessAccessPointsHour> selectAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // A formatter is made per call because SimpleDateFormat is not thread-safe across
        // concurrent callers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        //============================================== 构建 where 子句 ==============================================//
        Map<String[], Object> sqlOperators = new HashMap<>();
        if (deviceId != null) {
            // Separate String[] keys hash by identity, so the start and end createTime bounds
            // never replace each other.
            sqlOperators.put(new String[]{"deviceId", "equal"}, deviceId);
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
        //============================================== 创建 SQL 语句 ==============================================//
        String sql = "";
        // The ordering compares createTime as text, which is chronological only while all stored
        // values share one format and offset.
        sql = " SELECT document FROM DView8_WirelessAccessPoints_Hour " + whereSQL + " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), sql, objects);
    }

    @Override
    public <T, N> void dataMerge(Date startDate, Date startEpoch, Date endEpoch, Date endDate, Class<T> source, Class<N> target) {
        List<String> groupBy = Arrays.asList();
        // The alias is double-quoted because PostgreSQL folds unquoted names to lower case. The
        // quoted form matches the "deviceId" output column in the select list, which GROUP BY may
        // reference by name.
        String sql = "GROUP BY \"deviceId\"";

        // True only when merging straight from this hourly class. Any other source must carry the
        // Max, Min and Avg fields read below, and the flag is also passed on to the base class.
        boolean next2Hour = source.equals(WirelessAccessPointsHour.class);

        List<String> columns;
        if (next2Hour) {
            // Raw counts per device. For example, hourly totalAccessPointsCount values of 3, 5 and
            // 5 give max 5, min 3, and average 4.33 after the cast to DECIMAL(10,2). The list
            // holds one string containing every expression.
            columns = Arrays.asList(
                    " MAX(CAST( document->>'totalAccessPointsCount' AS Decimal)) AS \"totalAccessPointsCountMax\", " +
                            " MIN(CAST( document->>'totalAccessPointsCount' AS Decimal)) AS \"totalAccessPointsCountMin\", " +
                            " CAST(AVG(CAST( document->>'totalAccessPointsCount' AS Decimal)) AS DECIMAL(10,2)) AS \"totalAccessPointsCountAvg\", " +
                            " MAX(CAST( document->>'managedAccessPointsCount' AS Decimal)) AS \"managedAccessPointsCountMax\", " +
                            " MIN(CAST( document->>'managedAccessPointsCount' AS Decimal)) AS \"managedAccessPointsCountMin\", " +
                            " CAST(AVG(CAST( document->>'managedAccessPointsCount' AS Decimal)) AS DECIMAL(10,2)) AS \"managedAccessPointsCountAvg\", " +
                            " MAX(CAST( document->>'rogueAccessPointsCount' AS Decimal)) AS \"rogueAccessPointsCountMax\", " +
                            " MIN(CAST( document->>'rogueAccessPointsCount' AS Decimal)) AS \"rogueAccessPointsCountMin\", " +
                            " CAST(AVG(CAST( document->>'rogueAccessPointsCount' AS Decimal)) AS DECIMAL(10,2)) AS \"rogueAccessPointsCountAvg\", " +
                            " MAX(CAST( document->>'standaloneAccessPointsCount' AS Decimal)) AS \"standaloneAccessPointsCountMax\", " +
                            " MIN(CAST( document->>'standaloneAccessPointsCount' AS Decimal)) AS \"standaloneAccessPointsCountMin\", " +
                            " CAST(AVG(CAST( document->>'standaloneAccessPointsCount' AS Decimal)) AS DECIMAL(10,2)) AS \"standaloneAccessPointsCountAvg\", " +
                            " document->>'deviceId' \"deviceId\" ");
        } else {
            // Combines earlier aggregates. The max of the maxima and min of the minima stay exact,
            // but AVG over the stored averages counts each source row once. So averages of 2.00
            // over many hours and 4.00 over one hour still give 3.00.
            columns = Arrays.asList(
                    " MAX(CAST( document->>'totalAccessPointsCountMax' AS Decimal)) AS \"totalAccessPointsCountMax\", " +
                            " MIN(CAST( document->>'totalAccessPointsCountMin' AS Decimal)) AS \"totalAccessPointsCountMin\", " +
                            " CAST(AVG(CAST( document->>'totalAccessPointsCountAvg' AS Decimal)) AS DECIMAL(10,2)) AS \"totalAccessPointsCountAvg\", " +
                            " MAX(CAST( document->>'managedAccessPointsCountMax' AS Decimal)) AS \"managedAccessPointsCountMax\", " +
                            " MIN(CAST( document->>'managedAccessPointsCountMin' AS Decimal)) AS \"managedAccessPointsCountMin\", " +
                            " CAST(AVG(CAST( document->>'managedAccessPointsCountAvg' AS Decimal)) AS DECIMAL(10,2)) AS \"managedAccessPointsCountAvg\", " +
                            " MAX(CAST( document->>'rogueAccessPointsCountMax' AS Decimal)) AS \"rogueAccessPointsCountMax\", " +
                            " MIN(CAST( document->>'rogueAccessPointsCountMin' AS Decimal)) AS \"rogueAccessPointsCountMin\", " +
                            " CAST(AVG(CAST( document->>'rogueAccessPointsCountAvg' AS Decimal)) AS DECIMAL(10,2)) AS \"rogueAccessPointsCountAvg\", " +
                            " MAX(CAST( document->>'standaloneAccessPointsCountMax' AS Decimal)) AS \"standaloneAccessPointsCountMax\", " +
                            " MIN(CAST( document->>'standaloneAccessPointsCountMin' AS Decimal)) AS \"standaloneAccessPointsCountMin\", " +
                            " CAST(AVG(CAST( document->>'standaloneAccessPointsCountAvg' AS Decimal)) AS DECIMAL(10,2)) AS \"standaloneAccessPointsCountAvg\", " +
                            " document->>'deviceId' \"deviceId\" ");

        }
        // The base class receives the column expressions, the GROUP BY text, all four dates, both
        // classes and the hourly flag, and it decides how the dates bound the merge.
        super.dataMerge(columns, sql, startDate, startEpoch, endEpoch, endDate, source, target, next2Hour);
    }
}
