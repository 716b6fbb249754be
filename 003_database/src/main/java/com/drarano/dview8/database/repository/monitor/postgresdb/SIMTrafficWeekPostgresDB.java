/*
 * Stores and reads weekly SIM traffic documents in DView8_SIMTraffic_Week through the inherited
 * PostgreSQL helpers. Every filter is built as [field, operator] keys for SqlConditionBuilder,
 * whose where clause and parameters go together into the query or delete call.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.SIMTrafficWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.SIMTrafficWeekPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SIMTrafficWeekPostgresDB extends DViewPersistencePostgresDB<SIMTrafficWeek, String> implements SIMTrafficWeekPersistence {

    @Override
    public void removeByDate(Date date) {
        // Hands the date unchanged to the inherited create-time delete.
        super.deleteByCreateTime(date);
    }

    @Override
    public void adds(List<SIMTrafficWeek> list) {
        super.batchInsert(list);
    }

    @Override
    public void removeMigrationData() {
        // Finds rows whose deviceId matches ^000000-.*?-000000$ case-insensitively, then deletes
        // each by id in a loop.
        List<SIMTrafficWeek> list = executeQuery(new ArrayList<>(), " SELECT document FROM DView8_SIMTraffic_Week  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
        for (SIMTrafficWeek simTrafficWeek : list) {
            super.deleteById(simTrafficWeek.getId());
        }
    }

    @Override
    public List<SIMTrafficWeek> queryMonitor(String deviceId, Date startDate, Date endDate) {
        // A fresh formatter per call, since SimpleDateFormat must not be shared between threads;
        // output carries milliseconds and the zone offset.
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditionMap = new HashMap<>();
        // A null or empty deviceId removes the device filter.
        if (!Utils.isEmpty(deviceId)) {
            conditionMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }

        // Either bound is skipped when null; both can be present because each key is a new array.
        if (startDate != null)
            conditionMap.put(new String[]{"createTime", "greaterEqual"}, sdfTime.format(startDate));
        if (endDate != null)
            conditionMap.put(new String[]{"createTime", "lessEqual"}, sdfTime.format(endDate));

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);

        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_SIMTraffic_Week "
                + whereClause;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public long deleteByDeviceIds(List<String> ids) {
        // An empty id list returns 0 before any SQL is built.
        if (Utils.isEmpty(ids)) {
            return 0;
        }
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"deviceId", "in"}, ids);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        return deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }
}
