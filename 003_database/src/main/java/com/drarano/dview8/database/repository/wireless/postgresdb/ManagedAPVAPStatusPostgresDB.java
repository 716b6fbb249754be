/*
 * Reads, updates and deletes virtual AP status documents in DView8_ManagedAP_VAP_Status. Filters
 * come from SqlConditionBuilder, deletes by device use one conditional delete, and migration
 * cleanup deletes its matches one id at a time.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatus;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.ManagedAPVAPStatusPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ManagedAPVAPStatusPostgresDB extends DViewPersistencePostgresDB<ManagedAPVAPStatus, String> implements ManagedAPVAPStatusPersistence {
    /**
     * Null arguments are skipped, so passing both as null builds no condition. Blank strings are
     * kept and compared for equality.
     */
    @Override
    public List<ManagedAPVAPStatus> selectBySwitchIdAndApId(String switchId, String apId) {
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

        String sql = " SELECT document FROM DView8_ManagedAP_VAP_Status " + whereClause;
        return super.executeQuery(new ArrayList<>(), sql, whereClauseParam);
    }

    /**
     * Compares switchId against deviceIds with the in operator in one deleteByCondition call; the
     * returned long is what that call reports.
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
     * Passes the map form produced by bean2Map to the base updateById overload, which takes field
     * values rather than the entity.
     */
    @Override
    public ManagedAPVAPStatus updateById(String id, ManagedAPVAPStatus newState) {
        return super.updateById(id, super.bean2Map(newState));
    }

    /**
     * The regex is fixed and applied with ~*, so no parameters are bound. Each matched document
     * costs one deleteById call.
     */
    @Override
    public void removeMigrationData() {
        String sql = " SELECT document FROM DView8_ManagedAP_VAP_Status  WHERE document ->> 'switchId' ~* '^000000-.*?-000000$'";
        List<ManagedAPVAPStatus> list = super.executeQuery(new ArrayList<>(), sql);
        for (ManagedAPVAPStatus status : list) {
            super.deleteById(status.getId());
        }
    }
}
