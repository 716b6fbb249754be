/*
 * Stores per-user preference settings as documents in DView8_UserPreferenceSettings, delegating
 * create, read, update and delete by id to the inherited PostgreSQL helpers. Its two queries find
 * settings by dashboard id. One checks a top-level userDashboardId field, and the other checks
 * entries of the userDashboardPreferences array.
 */
package com.drarano.dview8.database.repository.user.postgresdb;

import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.user.UserPreferenceSettingsPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class UserPreferenceSettingsPostgresDB extends DViewPersistencePostgresDB<UserPreferenceSettings, String> implements UserPreferenceSettingsPersistence
{

    @Override
    public UserPreferenceSettings queryUserPreferenceSettingsById(String id)
    {
        return super.selectById(id);
    }


    @Override
    public void updateUserPreferenceSettings(List<UserPreferenceSettings> userPreferenceSettings)
    {
        super.batchUpdateById(userPreferenceSettings);
    }

    @Override
    public void createUserPreferenceSettings(List<UserPreferenceSettings> userPreferenceSettings)
    {
        super.batchInsert(userPreferenceSettings);
    }

    @Override
    public void deleteUsersPreferenceSettings(List<String> userIds)
    {
        // The user ids are passed as the document ids to delete.
        super.deleteAll(userIds);
    }


    @Override
    public List<UserPreferenceSettings> queryAppleHomeByUserDashboardId(String userDashboardId)
    {
        String sql = " SELECT document FROM DView8_UserPreferenceSettings ";
        // ?? is the driver's escape for the jsonb ? operator, so this matches a userDashboardId
        // equal to the argument or an array containing it.
        String sortConditions = " WHERE document -> 'userDashboardId' ?? ?";
        sql = sql + sortConditions;
        return executeQuery(new ArrayList<>(), sql, userDashboardId);
    }

    @Override
    public List<UserPreferenceSettings> queryByUserDashboardId(List<String> userDashboardIds)
    {
        Map<Object, Object> queryParam = new HashMap<>();
        // The field key names the array and the element field, separated by a comma, for the
        // builder's arrayIn operator.
        queryParam.put(new String[] { "userDashboardPreferences,userDashboardId", "arrayIn" }, userDashboardIds);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions((Map) queryParam);
        String statement = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();

        // jsonb_array_elements yields one row per array element under the alias
        // userDashboardPreferences, which the built condition refers to. A document with several
        // matching elements is returned once for each.
        String sql = " SELECT document FROM DView8_UserPreferenceSettings ,jsonb_array_elements(document -> 'userDashboardPreferences') userDashboardPreferences " + statement;

        return executeQuery(new ArrayList<>(), sql, sqlParams);
    }

}
