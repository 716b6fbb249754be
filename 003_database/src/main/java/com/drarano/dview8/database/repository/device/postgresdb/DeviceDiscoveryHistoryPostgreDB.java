/*
 * Stores and lists device discovery number history documents in
 * DView8_DeviceDiscoveryNumberHistory through the inherited insert and executeQuery.
 */
package com.drarano.dview8.database.repository.device.postgresdb;

import com.drarano.dview8.common.model.history.DeviceDiscoveryNumberHistory;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.device.DeviceDiscoveryHistoryPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DeviceDiscoveryHistoryPostgreDB extends DViewPersistencePostgresDB<DeviceDiscoveryNumberHistory, String> implements DeviceDiscoveryHistoryPersistence {

    @Override
    public void insertOne(DeviceDiscoveryNumberHistory deviceDiscoveryNumberHistory) {
        // Delegates straight to the inherited insert with no checks.
        super.insert(deviceDiscoveryNumberHistory);
    }

    @Override
    public List<DeviceDiscoveryNumberHistory> selectByNetworkId(String networkId) {

        Map<String[], Object> conditions = new HashMap<>();
        // The networkId condition is added unconditionally, even for a null or empty argument, so
        // what such a value matches depends on how SqlConditionBuilder renders it.
        conditions.put(new String[]{"networkId", "equal"}, networkId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        String selectSql = " SELECT document FROM DView8_DeviceDiscoveryNumberHistory ";
        // All matching rows are returned in the order the query yields them, with no sort applied.
        List<DeviceDiscoveryNumberHistory> deviceDiscoveryNumberHistoryList = super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause, parameters);

        return deviceDiscoveryNumberHistoryList;
    }
}
