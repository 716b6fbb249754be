/*
 * Stores and reads monthly wireless access-point documents in DView8_WirelessAccessPoints_Month on
 * top of the generic PostgreSQL persistence base. Deletes and time-range selects build their
 * conditions with SqlConditionBuilder. Inserts are batched through the inherited batchInsert, and
 * pruning by create time is left to the base class.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessAccessPointsMonthPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class WirelessAccessPointsMonthPostgresDB extends DViewPersistencePostgresDB<WirelessAccessPointsMonth, String> implements WirelessAccessPointsMonthPersistence {

    @Override
    public void removeByDate(Date epoch) {
        super.deleteByCreateTime(epoch);

    }

    @Override
    public long deleteByDeviceIds(List<String> list) {

        // An empty or null list returns 0 without reaching the database, so no in condition over
        // zero ids is built here.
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
    public List<WirelessAccessPointsMonth> selectAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // A formatter is created per call because SimpleDateFormat is not thread-safe. Bounds keep
        // milliseconds and a colon-separated offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        //============================================== 构建 where 子句 ==============================================//
        Map<String[], Object> sqlOperators = new HashMap<>();
        if (deviceId != null){
            sqlOperators.put(new String[]{"deviceId","equal"},deviceId);
        }
        if (startTime != null){
            // Each key is its own String[], hashed by identity, so the start and end createTime
            // bounds are both kept.
            sqlOperators.put(new String[]{"createTime","greaterEqual"},sdf.format(startTime));
        }
        if (endTime != null){
            sqlOperators.put(new String[]{"createTime","lessEqual"},sdf.format(endTime));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(sqlOperators);

        String whereSQL = builder.getWhereClause();
        Object[] objects = builder.getParameters();
        //============================================== 创建 SQL 语句 ==============================================//
        String sql = "";
        // Sorting on the extracted createTime text is chronological only while every stored value
        // uses the same pattern and offset.
        sql = " SELECT document FROM DView8_WirelessAccessPoints_Month "  + whereSQL + " ORDER BY document ->> 'createTime' ASC ";

        return executeQuery(new ArrayList<>(), sql, objects);
    }

    @Override
    public void adds(List<WirelessAccessPointsMonth> wirelessAccessPointsMonths) {
        // The whole list goes to batchInsert in a single call, with no check for null or empty
        // input here.
        batchInsert(wirelessAccessPointsMonths);
    }
}
