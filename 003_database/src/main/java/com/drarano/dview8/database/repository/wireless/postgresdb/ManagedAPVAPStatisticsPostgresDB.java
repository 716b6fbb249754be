/*
 * Reads, updates and deletes virtual AP statistics documents in the
 * DView8_ManagedAP_VAP_Statistics table through the inherited persistence base. Filters are built
 * with SqlConditionBuilder, except for the fixed migration-cleanup query.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.ManagedAPVAPStatisticsPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ManagedAPVAPStatisticsPostgresDB extends DViewPersistencePostgresDB<ManagedAPVAPStatistics, String> implements ManagedAPVAPStatisticsPersistence {

    /**
     * Adds each filter only when its argument is non-null, so an empty string still becomes an
     * equality condition, unlike the Utils.isEmpty checks in the managed AP status lookups.
     */
    @Override
    public List<ManagedAPVAPStatistics> selectBySwitchIdAndApId(String switchId, String apId) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (switchId != null) {
            conditionMap.put(new String[]{"switchId", "equal"}, switchId);
        }
        if (apId != null) {
            conditionMap.put(new String[]{"apId", "equal"}, apId);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] whereClauseParam = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_ManagedAP_VAP_Statistics " + whereClause;
        return super.executeQuery(new ArrayList<>(), sql, whereClauseParam);
    }

    /**
     * Deletes through a single deleteByCondition call using the switchId in-list and returns the
     * count that call reports, without loading the documents first.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"switchId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        return super.deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    /**
     * Converts the bean to a field map with bean2Map and passes it to the base updateById
     * overload, whose result is returned.
     */
    @Override
    public ManagedAPVAPStatistics updateById(String id, ManagedAPVAPStatistics newState) {
        return super.updateById(id, super.bean2Map(newState));
    }

    /**
     * Selects documents whose switchId matches the constant 000000-…-000000 pattern
     * case-insensitively, then deletes them one id at a time.
     */
    @Override
    public void removeMigrationData() {
        String sql = " SELECT document FROM DView8_ManagedAP_VAP_Statistics  WHERE document ->> 'switchId' ~* '^000000-.*?-000000$'";
        List<ManagedAPVAPStatistics> list = super.executeQuery(new ArrayList<>(), sql);
        for (ManagedAPVAPStatistics status : list) {
            super.deleteById(status.getId());
        }
    }
}
