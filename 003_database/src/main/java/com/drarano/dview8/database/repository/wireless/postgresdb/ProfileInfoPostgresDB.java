/*
 * Reads and deletes AP profile documents in DView8_ManagedAP_Profile by device id and profile id.
 * Each filter is built with SqlConditionBuilder and run through the inherited persistence base.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.ProfileInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.ProfileInfoPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ProfileInfoPostgresDB extends DViewPersistencePostgresDB<ProfileInfo, String> implements ProfileInfoPersistence {

    /**
     * Returns 0 without touching the database when Utils.isEmpty reports deviceIds empty, so no in
     * condition is built from an empty list. Otherwise a single deleteByCondition call removes all
     * matching profiles and its count is returned.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        Map<String[], Object> conditionMap = new HashMap<>();

        conditionMap.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionMap);
        return super.deleteByCondition(builder.getWhereClause(), builder.getParameters());
    }

    /**
     * Adds deviceId as an equality condition without an empty check, unlike the managed AP status
     * lookups, so a blank or null value reaches the builder as is.
     */
    @Override
    public List<ProfileInfo> selectByDeviceId(String deviceId) {
        Map<String[], Object> conditionMap = new HashMap<>();

        conditionMap.put(new String[]{"deviceId", "equal"}, deviceId);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionMap);
        String whereClause = builder.getWhereClause();
        Object[] whereClauseParams = builder.getParameters();
        String sql = " SELECT document FROM DView8_ManagedAP_Profile " + whereClause;
        List<ProfileInfo> list = super.executeQuery(new ArrayList<>(), sql, whereClauseParams);
        return list;
    }

    /**
     * Always adds both conditions. Returns the first matching row, or null when none matches. No
     * sort keys are passed, so which row comes first among duplicates is not fixed here.
     */
    @Override
    public ProfileInfo selectByDeviceIdAndProfile(String deviceId, String profileId) {
        Map<String[], Object> conditionMap = new HashMap<>();

        conditionMap.put(new String[]{"deviceId", "equal"}, deviceId);
        conditionMap.put(new String[]{"profileId", "equal"}, profileId);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionMap);
        String whereClause = builder.getWhereClause();
        Object[] whereClauseParams = builder.getParameters();
        String sql = " SELECT document FROM DView8_ManagedAP_Profile " + whereClause;
        List<ProfileInfo> list = super.executeQuery(new ArrayList<>(), sql, whereClauseParams);
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }
}
