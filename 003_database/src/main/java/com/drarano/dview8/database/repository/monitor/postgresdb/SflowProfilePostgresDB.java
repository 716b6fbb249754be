/*
 * Reads and writes per-device sFlow profile documents in DView8_SflowProfile. Every lookup filters
 * on the document's deviceId through SqlConditionBuilder, using equal for a single device and in
 * for a list. The resulting where clause and parameters go to the inherited executeQuery or
 * deleteByCondition. Inserts and updates go straight to the inherited batch helpers.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.SflowProfile;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.SflowProfilePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SflowProfilePostgresDB extends DViewPersistencePostgresDB<SflowProfile, String> implements SflowProfilePersistence {

    @Override
    public SflowProfile querySflowProfileById(String deviceId) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"deviceId", "equal"}, deviceId);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        // There is no ORDER BY, so when several rows share the deviceId, the query does not fix
        // which one comes first.
        String sql = " SELECT document FROM DView8_SflowProfile  " + whereClause;
        List<SflowProfile> list = executeQuery(new ArrayList<>(), sql, parameters);
        // Null when the device has no profile.
        if (list.size() == 0) return null;
        return list.get(0);
    }

    @Override
    public void updateSflowProfiles(List<SflowProfile> sflowProfiles) {
        super.batchUpdateById(sflowProfiles);
    }

    @Override
    public void addSflowProfiles(List<SflowProfile> sflowProfiles) {

        super.batchInsert(sflowProfiles);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // The list goes to the in condition as is, with no empty check here; the count returned is
        // what deleteByCondition reports.
        conditionMap.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        return deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public List<SflowProfile> selectByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        // Returns whole documents because the select list passed to executeQuery is empty.
        String sql = " SELECT document FROM DView8_SflowProfile " + whereClause;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public List<SflowProfile> querySflowProfileByIds(List<String> deviceIds, String... params) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_SflowProfile " + whereClause;
        // The varargs are copied into the select list given to executeQuery, where the other
        // queries here pass an empty one; with no params this runs the same query as
        // selectByDeviceIds.
        List<String> selectStringS = new ArrayList<>();
        for (String param : params) {
            selectStringS.add(param);
        }
        return executeQuery(selectStringS, sql, parameters);
    }

}
