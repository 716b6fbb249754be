/*
 * Persists PrivatePort records as JSON documents in the DView8_PrivatePort table through the
 * shared base class. Each query method puts field/operator pairs in a map and hands them to
 * SqlConditionBuilder. It then takes the WHERE clause and its parameters from that same builder,
 * so placeholders and values stay paired. Lookups by device return rows sorted numerically on a
 * JSON field. Migration cleanup first selects matching documents and then deletes them one at a
 * time by id.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.PrivatePortPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PrivatePortPostgresDB extends DViewPersistencePostgresDB<PrivatePort, String> implements PrivatePortPersistence {
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // A null or empty list returns 0 before any SQL runs, so no statement with an empty IN
        // list is ever sent.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }

        //构造查询参数
        Map<String[], Object> queryParams = new HashMap<>();
        // The key is a fresh array, and arrays hash by identity, so reusing the same field and
        // operator pair would add a second entry rather than replace the first.
        queryParams.put(new String[]{"deviceId", "in"}, deviceIds);

        //构建查询参数
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(queryParams);

        return deleteByCondition(conditionBuilder.getWhereClause(),
                conditionBuilder.getParameters());
    }

    @Override
    public List<PrivatePort> queryByDeviceId(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            // Callers get null, not an empty list, for a null or empty device id and must check
            // for it.
            return null;
        }

        //构造查询参数
        Map<String[], Object> queryParams = new HashMap<>();
        queryParams.put(new String[]{"deviceId", "equal"}, deviceId);

        //构建查询参数
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(queryParams);

        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        // The JSON value is text, so it is cast to decimal to sort by number: ifIndex values 2,
        // 10, 9 come back as 2, 9, 10, where a text sort would give 10, 2, 9.
        String orderByClause = " ORDER BY CAST(document ->> 'ifIndex' AS decimal) ASC ";
        String cmd = " SELECT document FROM DView8_PrivatePort " +
                whereClause +
                orderByClause;
        return executeQuery(new ArrayList<>(), cmd, parameters);
    }

    @Override
    public List<PrivatePort> queryByDeviceIdAndIfIndex(String deviceId, int ifIndex) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }

        //构造查询参数
        Map<String[], Object> queryParams = new HashMap<>();
        queryParams.put(new String[]{"deviceId", "in"}, deviceId);
        queryParams.put(new String[]{"ifIndex", "equal"}, ifIndex);

        //构建查询参数
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(queryParams);

        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        // Rows for one interface are ordered by unitID, cast to decimal in the same way.
        String orderByClause = " ORDER BY CAST(document ->> 'unitID' AS decimal) ASC ";
        String cmd = " SELECT document FROM DView8_PrivatePort " +
                whereClause +
                orderByClause;
        return executeQuery(new ArrayList<>(), cmd, parameters);
    }

    @Override
    public void removeMigrationData() {
        List<PrivatePort> result = executeQuery(new ArrayList<>(),
                " SELECT document FROM DView8_PrivatePort   WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
        // Each matched row gets its own deleteById call, so cleanup issues one delete statement
        // per row.
        for (PrivatePort item : result) {
            super.deleteById(item.getId());
        }
    }

    @Override
    public List<PrivatePort> queryByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            // Like queryByDeviceId, a null or empty input yields null rather than an empty list.
            return null;
        }

        //构造查询参数
        Map<String[], Object> queryParams = new HashMap<>();
        queryParams.put(new String[]{"deviceId", "in"}, deviceIds);

        //构建查询参数
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(queryParams);

        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String orderByClause = " ORDER BY CAST(document ->> 'ifIndex' AS decimal) ASC ";
        String cmd = " SELECT document FROM DView8_PrivatePort " +
                whereClause +
                orderByClause;
        return executeQuery(new ArrayList<>(), cmd, parameters);
    }
}
