/*
 * Stores and reads quarter-level SIM traffic documents in DView8_SIMTraffic_Quarter, in the same
 * way as the hourly repository. Filters go in as [field, operator] keys to SqlConditionBuilder,
 * and its where clause and parameters feed the inherited query and delete helpers.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.SIMTrafficQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.SIMTrafficQuarterPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SIMTrafficQuarterPostgresDB extends DViewPersistencePostgresDB<SIMTrafficQuarter, String> implements SIMTrafficQuarterPersistence {

    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    @Override
    public void removeMigrationData() {
        // Uses the same case-insensitive deviceId pattern as the hourly table; each match is then
        // deleted on its own by id.
        List<SIMTrafficQuarter> list = executeQuery(new ArrayList<>(), " SELECT document FROM DView8_SIMTraffic_Quarter  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
        for (SIMTrafficQuarter simTrafficQuarter : list) {
            super.deleteById(simTrafficQuarter.getId());
        }
    }

    @Override
    public void adds(List<SIMTrafficQuarter> simTrafficQuarterList) {
        // Passes the list unchanged to the inherited batch insert.
        super.batchInsert(simTrafficQuarterList);
    }


    @Override
    public List<SIMTrafficQuarter> queryMonitor(String deviceId, Date startDate, Date endDate) {
        // Built per call because SimpleDateFormat keeps mutable state and must not be shared
        // between threads.
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditionMap = new HashMap<>();
        // Without a deviceId, the query covers every device in the time range.
        if (!Utils.isEmpty(deviceId)) {
            conditionMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // Each bound is added only when its date is given; the two createTime keys are separate
        // arrays, so both filters stay in the HashMap.
        if (startDate != null)
            conditionMap.put(new String[]{"createTime", "greaterEqual"}, sdfTime.format(startDate));
        if (endDate != null)
            conditionMap.put(new String[]{"createTime", "lessEqual"}, sdfTime.format(endDate));

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);

        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_SIMTraffic_Quarter "
                + whereClause;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public long deleteByDeviceIds(List<String> ids) {
        // Returns 0 without a query when Utils.isEmpty reports the list empty.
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
