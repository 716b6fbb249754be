/*
 * Adds, updates, looks up and deletes VLAN 802.1Q JSON documents in DView8_Vlan8021Q through the
 * inherited PostgreSQL persistence base. Inserts and updates are handed straight to the batch
 * helpers. Every lookup and delete filters on the document's deviceId field, either with the jsonb
 * ? operator or with an "in" condition built by SqlConditionBuilder.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.Vlan8021Q;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.Vlan8021QPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class Vlan8021QPostgresDB extends DViewPersistencePostgresDB<Vlan8021Q, String> implements Vlan8021QPersistence {

    @Override
    public Vlan8021Q queryVlan8021QById(String id) {

        List<Vlan8021Q> vlan8021QS  = this.executeQuery(new ArrayList<>(), " SELECT document FROM DView8_Vlan8021Q " +
                " WHERE document -> 'deviceId' ?? ?", id);
        if(!Utils.isEmpty(vlan8021QS)){
            return vlan8021QS.get(0);
        }
        return null;
    }

    @Override
    public void addVlan8021Qs(List<Vlan8021Q> vlan8021Qs) {
        super.batchInsert(vlan8021Qs);
    }

    @Override
    public void updateVlan8021Qs(List<Vlan8021Q> vlan8021Qs) {
        super.batchUpdateById(vlan8021Qs);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId","in"}, deviceIds);
        SqlConditionBuilder wb = new SqlConditionBuilder();
        wb.addConditions(conditions);
        // The list goes to the builder as given, with no emptiness check, and the clause and
        // parameters come from the same builder so they stay paired.
        return this.deleteByCondition(wb.getWhereClause(), wb.getParameters());
    }

    @Override
    public List<Vlan8021Q> queryVlan8021QByIds(List<String> ids) {
        Map<String[], Object> conditions = new HashMap<>();
        // The ids are matched against the deviceId field, just as in queryVlan8021QById, not
        // against the document id.
        conditions.put(new String[]{"deviceId","in"}, ids);
        SqlConditionBuilder wb = new SqlConditionBuilder();
        wb.addConditions(conditions);
        String where = wb.getWhereClause();
        Object[] objects = wb.getParameters();

        String sql = " SELECT document FROM DView8_Vlan8021Q " + where;
        return this.executeQuery(new ArrayList<>(), sql, objects);
    }
}
