/*
 * Stores and reads hourly SIM traffic documents in the DView8_SIMTraffic_Hour table, whose rows
 * hold a JSON document queried with the ->> operator. Filters are written as a map from [field,
 * operator] pairs to values and handed to SqlConditionBuilder. Its where clause and parameter
 * array then go together to the inherited executeQuery or deleteByCondition. Rows can be deleted
 * by create time, by device list or by a deviceId pattern. dataMerge groups rows per device and
 * SIM use status and passes the grouping to the inherited merge routine, picking raw or
 * already-aggregated source fields by the requested type.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.SIMTrafficHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.SIMTrafficPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SIMTrafficPostgresDB extends DViewPersistencePostgresDB<SIMTrafficHour, String> implements SIMTrafficPersistence {
    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    @Override
    public long deleteByDeviceIds(List<String> ids) {
        // Returns 0 without building any query when Utils.isEmpty reports the list empty.
        if (Utils.isEmpty(ids)) {
            return 0;
        }
        Map<String[], Object> conditionMap = new HashMap<>();
        // Each key is a new array, and arrays hash by identity, so puts never replace one another,
        // even for the same field; the whole list is the value for the in operator.
        conditionMap.put(new String[]{"deviceId", "in"}, ids);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        return deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public void removeMigrationData() {
        // Matches deviceId case-insensitively (~*) against values that start with 000000- and end
        // with -000000; the query binds no parameters.
        List<SIMTrafficHour> list = executeQuery(new ArrayList<>(), " SELECT document FROM DView8_SIMTraffic_Hour  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
        for (SIMTrafficHour simTrafficHour : list) {
            // Matches are removed one at a time by id, so N matching rows cost N delete calls.
            super.deleteById(simTrafficHour.getId());
        }
    }

    @Override
    public SIMTrafficHour queryLatest(String deviceId) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"deviceId", "equal"}, deviceId);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_SIMTraffic_Hour "
                + whereClause
                + " ORDER BY document->>'createTime' DESC LIMIT 1; ";
        List<SIMTrafficHour> list = executeQuery(new ArrayList<>(), sql, parameters);
        // A device with no rows gives null, not an exception.
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public List<SIMTrafficHour> queryMonitor(String deviceId, Date startDate, Date endDate) {

        // Created per call because SimpleDateFormat is not thread-safe and this Spring component
        // is shared; dates render in the JVM default zone with milliseconds and an offset such as
        // +08:00.
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditionMap = new HashMap<>();
        // A null or empty deviceId drops the device filter, so the query spans all devices.
        if (!Utils.isEmpty(deviceId)) {
            conditionMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startDate != null)
            conditionMap.put(new String[]{"createTime", "greaterEqual"}, sdfTime.format(startDate));
        if (endDate != null)
            conditionMap.put(new String[]{"createTime", "lessEqual"}, sdfTime.format(endDate));

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);

        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_SIMTraffic_Hour "
                + whereClause;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public <T, N> void dataMerge(
            Date endDate, Date startDate, Date date, Date otherDate, Class<T> tClass, Class<N> nClass) {
        List<String> selectStringS = Arrays.asList();
        // Groups by the output aliases defined at the end of each select list, so renaming those
        // aliases breaks the grouping.
        String selectGroupStrString = "GROUP BY \"deviceId\", \"statSIMUseStatus\"";
        // True only for the hourly type; it picks the source fields below and is also passed on to
        // the inherited dataMerge.
        boolean d = tClass.equals(SIMTrafficHour.class) ? true : false;

        if (d) {
            // Aggregates the raw statSIMTotal* fields: speeds get MAX, MIN and AVG, and volumes
            // get AVG and SUM; each AVG is cast to DECIMAL(20,2), so 1.2345 becomes 1.23.
            selectStringS = Arrays.asList(
                    " " +
                            "MAX(CAST( document->>'statSIMTotalDLSpeed' AS Decimal)) AS \"statSIMTotalDLSpeedMax\",  " +
                            "MIN(CAST( document->>'statSIMTotalDLSpeed' AS Decimal)) AS \"statSIMTotalDLSpeedMin\",  " +
                            "CAST(AVG(CAST( document->>'statSIMTotalDLSpeed' AS Decimal)) AS DECIMAL(20,2)) AS \"statSIMTotalDLSpeedAvg\",  " +
                            "MAX(CAST( document->>'statSIMTotalULSpeed' AS Decimal)) AS \"statSIMTotalULSpeedMax\",  " +
                            "MIN(CAST( document->>'statSIMTotalULSpeed' AS Decimal)) AS \"statSIMTotalULSpeedMin\",  " +
                            "CAST(AVG(CAST( document->>'statSIMTotalULSpeed' AS Decimal)) AS DECIMAL(20,2)) AS \"statSIMTotalULSpeedAvg\",  " +
                            "CAST(AVG(CAST( document->>'statSIMTotalDL' AS Decimal)) AS DECIMAL(20,2)) AS \"statSIMTotalDLAvg\",  " +
                            "SUM(CAST( document->>'statSIMTotalDL' AS Decimal)) AS \"statSIMTotalDLSum\",  " +
                            "CAST(AVG(CAST( document->>'statSIMTotalUL' AS Decimal)) AS DECIMAL(20,2)) AS \"statSIMTotalULAvg\",  " +
                            "SUM(CAST( document->>'statSIMTotalUL' AS Decimal)) AS \"statSIMTotalULSum\",  " +
                            "document->>'deviceId' \"deviceId\" ,  document ->>'statSIMUseStatus' \"statSIMUseStatus\" "
            );
        } else {
            // Other types already carry Max, Min, Avg and Sum fields, so these become max of
            // maxima, min of minima, mean of means and sum of sums, each source row counting once;
            // the DL and UL Avg columns here average the per-row Sum values. The aliases match the
            // hourly list, so the output shape is the same.
            selectStringS = Arrays.asList(
                    " " +
                            "MAX(CAST( document->>'statSIMTotalDLSpeedMax' AS Decimal)) AS \"statSIMTotalDLSpeedMax\",  " +
                            "MIN(CAST( document->>'statSIMTotalDLSpeedMin' AS Decimal)) AS \"statSIMTotalDLSpeedMin\",  " +
                            "CAST(AVG(CAST( document->>'statSIMTotalDLSpeedAvg' AS Decimal)) AS DECIMAL(20,2)) AS \"statSIMTotalDLSpeedAvg\",  " +
                            "MAX(CAST( document->>'statSIMTotalULSpeedMax' AS Decimal)) AS \"statSIMTotalULSpeedMax\",  " +
                            "MIN(CAST( document->>'statSIMTotalULSpeedMin' AS Decimal)) AS \"statSIMTotalULSpeedMin\",  " +
                            "CAST(AVG(CAST( document->>'statSIMTotalULSpeedAvg' AS Decimal)) AS DECIMAL(20,2)) AS \"statSIMTotalULSpeedAvg\",  " +
                            "CAST(AVG(CAST( document->>'statSIMTotalDLSum' AS Decimal)) AS DECIMAL(20,2)) AS \"statSIMTotalDLAvg\",  " +
                            "SUM(CAST( document->>'statSIMTotalDLSum' AS Decimal)) AS \"statSIMTotalDLSum\",  " +
                            "CAST(AVG(CAST( document->>'statSIMTotalULSum' AS Decimal)) AS DECIMAL(20,2)) AS \"statSIMTotalULAvg\",  " +
                            "SUM(CAST( document->>'statSIMTotalULSum' AS Decimal)) AS \"statSIMTotalULSum\",  " +
                            "document->>'deviceId' \"deviceId\" ,  document ->>'statSIMUseStatus' \"statSIMUseStatus\" "
            );
        }
        // Passes the select list, the grouping and the four dates in this order, plus the hourly
        // flag.
        super.dataMerge(selectStringS, selectGroupStrString
                , endDate, startDate, date, otherDate, tClass, nClass, d);


    }

}
