/*
 * Stores and queries hourly port traffic records, kept as JSON documents in the document column of
 * DView8_PortTraffic_Hour and read field by field with the ->> text operator. Most methods build a
 * map of {field, operator} keys to values and hand it to SqlConditionBuilder, which returns a
 * WHERE clause and its positional parameters. The SQL then runs through the inherited executeQuery
 * or deleteByCondition. Time bounds are formatted as strings by a local SimpleDateFormat and
 * compared as text. dataMerge rolls rows up per deviceId and ifIndex, and the source record class
 * decides which aggregate columns it uses.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortTrafficHourPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Spring component bound to PortTrafficHour documents with String ids; every statement here goes
 * through the inherited persistence helpers.
 */
@Component
public class PortTrafficHourPostgresDB extends DViewPersistencePostgresDB<PortTrafficHour, String>
        implements PortTrafficHourPersistence {

    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    @Override
    public PortTrafficHour queryById(String recordId) {
        return super.selectById(recordId);
    }

    @Override
    public PortTrafficHour selectNewestByDeviceIdAndIndex(String deviceId, int ifIndex, Date startTime, Date endTime) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // cannot be shared between threads; the pattern gives milliseconds and an ISO zone offset.
        SimpleDateFormat invertedSourceTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // HashMap compares String array keys by identity, so the two createTime entries stay
        // separate even though they name the same field.
        Map<String[], Object> map = new HashMap<>();
        // The time window applies only when both ends are given; if either is null the query
        // covers every hour stored for the port.
        if (startTime != null && endTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, invertedSourceTimeFormat.format(startTime));
            map.put(new String[]{"createTime", "lessEqual"}, invertedSourceTimeFormat.format(endTime));
        }
        map.put(new String[]{"deviceId", "equal"}, deviceId);
        map.put(new String[]{"ifIndex", "equal"}, ifIndex);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String conditionSQL = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // The sort is on the createTime text, so newest-first depends on the stored strings
        // sharing this fixed-width format; LIMIT 1 keeps only the top row.
        String sql = " SELECT document FROM DView8_PortTraffic_Hour " + conditionSQL +
                " ORDER BY document ->> 'createTime' DESC LIMIT 1";
        List<PortTrafficHour> pluginInfoList = executeQuery(new ArrayList<>(), sql, params);
        // With no matching row the method returns null rather than throwing, so callers must check
        // for it.
        if (pluginInfoList.size() == 0) {
            return null;
        }
        return pluginInfoList.get(0);
    }

    @Override
    public List<PortTrafficHour> selectPortDetail(String deviceId, int ifIndex, Date startTime, Date endTime) {
        SimpleDateFormat invertedSourceTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        // Each filter is optional: an empty deviceId, a null start or a null end drops that
        // condition, and leaving more of them unset widens the result.
        if (!Utils.isEmpty(deviceId)) {
            map.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // An ifIndex of 0 or below means any port of the device.
        if (ifIndex > 0) {
            map.put(new String[]{"ifIndex", "equal"}, ifIndex);
        }
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, invertedSourceTimeFormat.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, invertedSourceTimeFormat.format(endTime));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String conditionSQL = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_PortTraffic_Hour " + conditionSQL +
                " ORDER BY document ->> 'createTime' ASC";
        return executeQuery(new ArrayList<>(), sql, params);
    }

    @Override
    public List<PortTrafficHour> selectPortDertail(String deviceId, List<Integer> ifIndexList, Date startTime, Date endTime) {
        SimpleDateFormat invertedSourceTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        // Unlike selectPortDetail, only null skips the deviceId filter, so an empty string is
        // still matched literally.
        if (deviceId != null) {
            map.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // A non-null ifIndexList becomes a single IN condition over its values.
        if (ifIndexList != null) {
            map.put(new String[]{"ifIndex", "in"}, ifIndexList);
        }
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, invertedSourceTimeFormat.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, invertedSourceTimeFormat.format(endTime));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String conditionSQL = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_PortTraffic_Hour " + conditionSQL +
                " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), sql, params);
    }

    @Override
    public void deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> map = new HashMap<>();
        // The IN condition is added without any check, so deviceIds goes to the builder exactly as
        // received.
        map.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String conditionSQL = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        deleteByCondition(conditionSQL, params);
    }

    @Override
    public long removeByDevIdAndIfIndex(List<PortTrafficHour> portTrafficList) {
        // Runs one delete per record, matching on deviceId and ifIndex only, and adds up the
        // counts deleteByCondition returns. For example, three records where one has a null
        // deviceId give two deletes, and if those remove 4 and 0 rows the result is 4.
        long total = 0;
        // A null or empty list returns 0 without touching the database.
        if (Utils.isEmpty(portTrafficList)) {
            return total;
        }
        for (PortTrafficHour portTraffic : portTrafficList) {
            if (portTraffic != null && !Utils.isEmpty(portTraffic.getDeviceId())) {
                Map<String[], Object> map = new HashMap<>();
                map.put(new String[]{"deviceId", "equal"}, portTraffic.getDeviceId());
                map.put(new String[]{"ifIndex", "equal"}, portTraffic.getIfIndex());
                SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
                sqlConditionBuilder.addConditions(map);
                String conditionSQL = sqlConditionBuilder.getWhereClause();
                Object[] params = sqlConditionBuilder.getParameters();
                total += deleteByCondition(conditionSQL, params);
            }
        }
        return total;
    }

    @Override
    public void removeMigrationData() {
        // ~* is PostgreSQL's case-insensitive regex match; the pattern selects deviceIds that
        // start with 000000- and end with -000000.
        String sql = " SELECT document FROM DView8_PortTraffic_Hour  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<PortTrafficHour> portTrafficHourList = executeQuery(new ArrayList<>(), sql);
        // Matching rows are loaded in full and then removed one at a time by trafficId, so each
        // match costs its own delete.
        for (PortTrafficHour portTrafficHour : portTrafficHourList) {
            super.deleteById(portTrafficHour.getTrafficId());
        }
    }

    @Override
    public <T, N> void dataMerge(Date targetStartTime, Date targetEndTime, Date sourceStartTime, Date sourceEndTime,
            Class<T> sourceClassName, Class<N> targetClassName) {
        // The empty list is only a placeholder; both branches replace it.
        List<String> selectFields = Arrays.asList();
        // The merge yields one row per deviceId and ifIndex pair, and both field lists also select
        // these two keys so the merged row carries them.
        String groupField = "GROUP BY document ->> 'deviceId', document ->> 'ifIndex'";
        // The source class picks the column set: raw hourly records on one branch, already merged
        // records on the other.
        boolean isUpDataSourceData = sourceClassName.equals(PortTrafficHour.class);
        if (isUpDataSourceData) {
            // From raw hourly rows, the Diff counters and portInUnknowProtos are summed into Sum
            // fields, and speed and pps values get MAX, MIN and an AVG rounded to DECIMAL(20,2).
            // For example, receivedSpeed 5, 7 and 9 for one port gives max 9, min 5 and avg 7.00,
            // and ifInOctetsDiff 10, 20 and 30 gives ifInOctetsSum 60.
            selectFields = Arrays.asList(
                    " SUM(CAST(document ->> 'ifInOctetsDiff' AS DECIMAL)) AS \"ifInOctetsSum\", SUM(CAST(document ->> 'ifOutOctetsDiff' AS DECIMAL)) AS \"ifOutOctetsSum\", SUM(CAST(document ->> 'ifInUcastPktsDiff' AS DECIMAL)) AS \"ifInUcastPktsSum\", SUM(CAST(document ->> 'ifInNUcastPktsDiff' AS DECIMAL)) AS \"ifInNUcastPktsSum\", SUM(CAST(document ->> 'ifInErrorsDiff' AS DECIMAL)) AS \"ifInErrorsSum\", SUM(CAST(document ->> 'ifInDiscardsDiff' AS DECIMAL)) AS \"ifInDiscardsSum\", SUM(CAST(document ->> 'ifOutUcastPktsDiff' AS DECIMAL)) AS \"ifOutUcastPktsSum\", SUM(CAST(document ->> 'ifOutNUcastPktsDiff' AS DECIMAL)) AS \"ifOutNUcastPktsSum\", SUM(CAST(document ->> 'ifOutErrorsDiff' AS DECIMAL)) AS \"ifOutErrorsSum\", SUM(CAST(document ->> 'ifOutDiscardsDiff' AS DECIMAL)) AS \"ifOutDiscardsSum\", SUM(CAST(document ->> 'portInUnknowProtos' AS DECIMAL)) AS \"portInUnknowProtosSum\", MAX(CAST(document ->> 'receivedSpeed' AS DECIMAL)) AS \"receivedSpeedMax\", MIN(CAST(document ->> 'receivedSpeed' AS DECIMAL)) AS \"receivedSpeedMin\", CAST(AVG(CAST(document ->> 'receivedSpeed' AS DECIMAL)) AS DECIMAL(20,2)) AS \"receivedSpeedAvg\", MAX(CAST(document ->> 'transmittedSpeed' AS DECIMAL)) AS \"transmittedSpeedMax\", MIN(CAST(document ->> 'transmittedSpeed' AS DECIMAL)) AS \"transmittedSpeedMin\", CAST(AVG(CAST(document ->> 'transmittedSpeed' AS DECIMAL)) AS DECIMAL(20,2)) AS \"transmittedSpeedAvg\", MAX(CAST(document ->> 'ifOutPps' AS DECIMAL)) AS \"ifOutPpsMax\", MIN(CAST(document ->> 'ifOutPps' AS DECIMAL)) AS \"ifOutPpsMin\", CAST(AVG(CAST(document ->> 'ifOutPps' AS DECIMAL)) AS DECIMAL(20,2)) AS \"ifOutPpsAvg\", MAX(CAST(document ->> 'ifInPps' AS DECIMAL)) AS \"ifInPpsMax\", MIN(CAST(document ->> 'ifInPps' AS DECIMAL)) AS \"ifInPpsMin\", CAST(AVG(CAST(document ->> 'ifInPps' AS DECIMAL)) AS DECIMAL(20,2)) AS \"ifInPpsAvg\", document ->> 'deviceId' \"deviceId\" , document ->> 'ifIndex' \"ifIndex\" ");
        } else {
            // From merged rows, sums are summed again, maxima take MAX, minima take MIN, and
            // averages are averaged with equal weight per row. The aliases match the raw branch,
            // so both branches yield the same target fields. For example, receivedSpeedAvg values
            // of 4.00 and 8.00 give 6.00, whatever the sample count behind each row.
            selectFields = Arrays.asList(
                    " SUM(CAST(document ->> 'ifInOctetsSum' AS DECIMAL)) AS \"ifInOctetsSum\", SUM(CAST(document ->> 'ifOutOctetsSum' AS DECIMAL)) AS \"ifOutOctetsSum\", SUM(CAST(document ->> 'ifInUcastPktsSum' AS DECIMAL)) AS \"ifInUcastPktsSum\", SUM(CAST(document ->> 'ifInNUcastPktsSum' AS DECIMAL)) AS \"ifInNUcastPktsSum\", SUM(CAST(document ->> 'ifInErrorsSum' AS DECIMAL)) AS \"ifInErrorsSum\", SUM(CAST(document ->> 'ifInDiscardsSum' AS DECIMAL)) AS \"ifInDiscardsSum\", SUM(CAST(document ->> 'ifOutUcastPktsSum' AS DECIMAL)) AS \"ifOutUcastPktsSum\", SUM(CAST(document ->> 'ifOutNUcastPktsSum' AS DECIMAL)) AS \"ifOutNUcastPktsSum\", SUM(CAST(document ->> 'ifOutErrorsSum' AS DECIMAL)) AS \"ifOutErrorsSum\", SUM(CAST(document ->> 'ifOutDiscardsSum' AS DECIMAL)) AS \"ifOutDiscardsSum\", SUM(CAST(document ->> 'portInUnknowProtosSum' AS DECIMAL)) AS \"portInUnknowProtosSum\", MAX(CAST(document ->> 'receivedSpeedMax' AS DECIMAL)) AS \"receivedSpeedMax\", MIN(CAST(document ->> 'receivedSpeedMin' AS DECIMAL)) AS \"receivedSpeedMin\", CAST(AVG(CAST(document ->> 'receivedSpeedAvg' AS DECIMAL)) AS DECIMAL(20,2)) AS \"receivedSpeedAvg\", MAX(CAST(document ->> 'transmittedSpeedMax' AS DECIMAL)) AS \"transmittedSpeedMax\", MIN(CAST(document ->> 'transmittedSpeedMin' AS DECIMAL)) AS \"transmittedSpeedMin\", CAST(AVG(CAST(document ->> 'transmittedSpeedAvg' AS DECIMAL)) AS DECIMAL(20,2)) AS \"transmittedSpeedAvg\", MAX(CAST(document ->> 'ifOutPpsMax' AS DECIMAL)) AS \"ifOutPpsMax\", MIN(CAST(document ->> 'ifOutPpsMin' AS DECIMAL)) AS \"ifOutPpsMin\", CAST(AVG(CAST(document ->> 'ifOutPpsAvg' AS DECIMAL)) AS DECIMAL(20,2)) AS \"ifOutPpsAvg\", MAX(CAST(document ->> 'ifInPpsMax' AS DECIMAL)) AS \"ifInPpsMax\", MIN(CAST(document ->> 'ifInPpsMin' AS DECIMAL)) AS \"ifInPpsMin\", CAST(AVG(CAST(document ->> 'ifInPpsAvg' AS DECIMAL)) AS DECIMAL(20,2)) AS \"ifInPpsAvg\", document ->> 'deviceId' \"deviceId\", document ->> 'ifIndex' \"ifIndex\" ");
        }

        // The time windows, both classes and the branch flag pass unchanged to the inherited
        // dataMerge, which runs the aggregation with these columns and grouping.
        super.dataMerge(selectFields, groupField, targetStartTime, targetEndTime, sourceStartTime, sourceEndTime,
                sourceClassName, targetClassName, isUpDataSourceData);
    }
}
