/*
 * Reads and deletes daily online-statistics records, kept as JSON documents in the
 * DView8_OnlineStatistics_Day table, through the inherited PostgreSQL persistence base. The read
 * turns optional createTime and networkId filters into a WHERE clause and a parameter array with
 * SqlConditionBuilder, then sorts by the document's createTime text.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsDay;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.OnlineStatisticsDayPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class OnlineStatisticsDayPostgresDB extends DViewPersistencePostgresDB<OnlineStatisticsDay, String> implements OnlineStatisticsDayPersistence {

    /**
     * 根据时间移除
     */
    @Override
    public void removeByDate(Date executeTime) {
        // Which rows count as matching the given date is decided entirely by the inherited
        // deleteByCreateTime.
        super.deleteByCreateTime(executeTime);
    }

    /**
     * 根据时间和NetId获取
     */
    @Override
    public List<OnlineStatisticsDay> selectAfterExcuteTime(Date createTime, List<String> networkIds) {
        String createTimeStr = null;
        // A new formatter per call: SimpleDateFormat is not thread-safe, and this Spring component
        // is shared. It formats in the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Each key is a new String[] of field and operator, and arrays compare by identity, so
        // keys never overwrite each other. A null argument adds no condition for that field.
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
        // ->> yields text, so this is a text sort. It matches time order only while stored values
        // share this format and offset.
        String querySql = " SELECT document FROM DView8_OnlineStatistics_Day " + whereClause + " ORDER BY document ->> 'createTime' ASC ";
        return executeQuery(new ArrayList<>(), querySql, parameters);
    }
}
