/*
 * Finds and deletes trap-status JSON documents in DView8_TrapStatus by device id through the
 * inherited PostgreSQL persistence base. Filters on a list of devices are built as an "in"
 * condition with SqlConditionBuilder, and its WHERE clause and parameters go together into
 * executeQuery or deleteByCondition. The single-device lookup uses a hand-written jsonb test
 * instead.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.TrapStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.TrapStatusPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class TrapStatusPostgresDB extends DViewPersistencePostgresDB<TrapStatus, String> implements TrapStatusPersistence {

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty list, as judged by Utils.isEmpty, returns 0 before any condition or delete is
        // built.
        if(Utils.isEmpty(deviceIds)) return 0;
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId","in"}, deviceIds);
        SqlConditionBuilder wb = new SqlConditionBuilder();
        wb.addConditions(conditions);
        String where = wb.getWhereClause();
        Object[] objects = wb.getParameters();
        return this.deleteByCondition(where, objects);
    }

    @Override
    public TrapStatus selectByDeviceId(String deviceId) {
        List<TrapStatus> trapStatus  = this.executeQuery(new ArrayList<>(), " SELECT document FROM DView8_TrapStatus " +
                " WHERE document -> 'deviceId' ?? ?", deviceId);
        // With no ORDER BY, several matches return whichever row the database yields first, and no
        // match returns null.
        if(trapStatus.size() == 0){
            return null;
        }
        return trapStatus.get(0);
    }

    @Override
    public List<TrapStatus> selectByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId","in"}, deviceIds);
        SqlConditionBuilder wb = new SqlConditionBuilder();
        wb.addConditions(conditions);
        String where = wb.getWhereClause();
        Object[] objects = wb.getParameters();
        String sql = " SELECT document FROM DView8_TrapStatus " + where;
        return this.executeQuery(new ArrayList<>(), sql, objects);
    }

    @Override
    public List<TrapStatus> queryByDeviceIds(List<String> deviceIds, String... justIncludeFields) {

        List<String> justIncludes = new ArrayList<>();
        // The requested field names are copied into a list and passed as executeQuery's field
        // list, alongside the "in" filter on deviceId.
        for(String fieldName: justIncludeFields){
            justIncludes.add(fieldName);
        }
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId","in"}, deviceIds);
        SqlConditionBuilder wb = new SqlConditionBuilder();
        wb.addConditions(conditions);
        String where = wb.getWhereClause();
        Object[] objects = wb.getParameters();
       return this.executeQuery(justIncludes, " SELECT document FROM DView8_TrapStatus "+ where, objects);
    }
}
