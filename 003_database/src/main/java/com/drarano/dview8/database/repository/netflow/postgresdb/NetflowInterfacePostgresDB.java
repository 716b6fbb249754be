/*
 * Reads and writes netflow interface records stored as JSON documents in the Netflow_interface
 * table, using the generic persistence base class for batch inserts and updates. Lookups collect
 * optional filters in a map keyed by a field/operator pair. SqlConditionBuilder turns that map
 * into a WHERE clause and its parameter array, and the resulting SELECT runs through executeQuery.
 * A filter whose input is empty is left out, so an empty input widens the query instead of
 * matching nothing.
 */
package com.drarano.dview8.database.repository.netflow.postgresdb;

import com.drarano.dview8.common.model.netflow.NetflowInterface;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.netflow.NetflowInterfacePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class NetflowInterfacePostgresDB extends DViewPersistencePostgresDB<NetflowInterface, String> implements NetflowInterfacePersistence {


    @Override
    public List<NetflowInterface> queryDeviceInterfaceByIpAndIndex(List<String> typeIdList, List<String> indexList, List<String> fields) {
        // Each key is a fresh String[] array, and arrays hash by identity, so keys never replace
        // one another. The typeId values are compared against the document's deviceId field.
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(typeIdList)){
            conditionMap.put(new String[]{"deviceId", "in"}, typeIdList);
        }

        if (!Utils.isEmpty(indexList)){
            conditionMap.put(new String[]{"index", "in"}, indexList);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM Netflow_interface " + whereClause;
        return executeQuery(fields, sql, parameters);
    }

    @Override
    public void addDeviceInterfaces(List<NetflowInterface> netflowInterfaceList) {
        super.batchInsert(netflowInterfaceList);
    }

    /**
     * Returns the first matching document, or null when there is none. If both arguments are
     * empty, no condition is added and the query spans the whole table, so the first row the
     * database returns is used.
     */
    @Override
    public NetflowInterface queryDeviceInterfaceByIpAndIndex(String typeId, String index) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(typeId)){
            conditionMap.put(new String[]{"deviceId", "equal"}, typeId);
        }
        if (!Utils.isEmpty(index)){
            conditionMap.put(new String[]{"index", "equal"}, index);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM Netflow_interface " + whereClause;
        List<NetflowInterface> netflowInterfaceList = executeQuery(new ArrayList<>(),sql, parameters);
        if(netflowInterfaceList.size() == 0){
            return null;
        }
        return netflowInterfaceList.get(0);
    }

    @Override
    public void modifyDeviceInterfaces(List<NetflowInterface> list) {
        super.batchUpdateById(list);
    }
}
