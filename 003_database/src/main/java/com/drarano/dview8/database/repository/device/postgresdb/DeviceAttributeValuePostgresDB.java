/*
 * Reads and deletes device attribute values stored as JSON documents in
 * DView8_DeviceAttributeValue. Each method builds a map whose keys are {field, operator} pairs and
 * whose values are the arguments. It passes the map to SqlConditionBuilder, then appends the
 * builder's where clause and parameter array to a fixed statement before calling the inherited
 * executeQuery or deleteByCondition. Condition maps are built fresh on each call, so calls share
 * no state.
 */
package com.drarano.dview8.database.repository.device.postgresdb;

import com.drarano.dview8.common.model.monitor.DeviceAttributeValue;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.device.DeviceAttributeValuePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DeviceAttributeValuePostgresDB extends DViewPersistencePostgresDB<DeviceAttributeValue, String> implements DeviceAttributeValuePersistence {

    @Override
    public DeviceAttributeValue queryDeviceByDeviceIdAndOid(String deviceId, String oid) {
        // Only non-empty arguments become conditions, so an empty deviceId or oid just drops that
        // filter.
        Map<String[], Object> conditinMap = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditinMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (!Utils.isEmpty(oid)) {
            conditinMap.put(new String[]{"oid", "equal"}, oid);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditinMap);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        String selectSql = " SELECT document FROM DView8_DeviceAttributeValue ";
        // Several rows can match, but only the first row the query returns is used, and no match
        // gives null.
        List<DeviceAttributeValue> lst = super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause, parameters);
        if (lst.size() == 0) {
            return null;
        }
        return lst.get(0);
    }

    @Override
    public List<DeviceAttributeValue> selectByDeviceIdAndOids(String deviceId, List<String> oids) {
        Map<String[], Object> conditinMap = new HashMap<>();
        // Unlike the lookup above, this checks only for null, so an empty string or an empty oid
        // list still becomes a condition.
        if (deviceId != null) {
            conditinMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (oids != null) {
            conditinMap.put(new String[]{"oid", "in"}, oids);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditinMap);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        String selectSql = " SELECT document FROM DView8_DeviceAttributeValue ";
        return super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause, parameters);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        long removeAffectedRows = 0L;
        Map<String[], Object> param = new HashMap<>();
        // A null or empty list returns 0 without touching the database, so this method never
        // issues a delete without a device filter.
        if (Utils.isEmpty(deviceIds)) {
            return removeAffectedRows;
        } else {
            param.put(new String[]{"deviceId", "in"}, deviceIds);
            SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
            sqlConditionBuilder.addConditions(param);
            String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
            Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数
            // The result is the row count that deleteByCondition reports for the generated where
            // clause.
            removeAffectedRows = super.deleteByCondition(sqlWhereClause,parameters);
        }
        return removeAffectedRows;
    }
}
