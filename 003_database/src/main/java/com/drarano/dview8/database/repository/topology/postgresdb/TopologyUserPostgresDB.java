/*
 * Stores topology user maps as JSON documents in DView8_TopologyUserMap. Inserts, updates,
 * deletes, lookup by id and counting go to the generic base persistence class. SQL is written here
 * only for lookups that filter or sort on fields inside the JSON. Single-result lookups take the
 * first row and return null when nothing matches.
 */
package com.drarano.dview8.database.repository.topology.postgresdb;

import com.drarano.dview8.common.model.topology.TopoUserMap;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.topology.TopologyUserPersistence;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TopologyUserPostgresDB extends DViewPersistencePostgresDB<TopoUserMap, String> implements TopologyUserPersistence {
    @Override
    public void addTopologyUsers(List<TopoUserMap> topoUserMapList) {
        super.batchInsert(topoUserMapList);
    }
    @Override
    public void modifyTopologyUser(List<TopoUserMap> topoUserMapList) {
        super.batchUpdateById(topoUserMapList);
    }
    @Override
    public void removeTopologyUsers(List<String> idList) {
        super.deleteAll(idList);
    }
    @Override
    public TopoUserMap queryTopologyUserById(String id) {
        return super.selectById(id);
    }
    @Override
    public TopoUserMap selectTopoUserById(String topoId, String...ids) {
        // "??" is the escaped form of the jsonb "?" (key/element exists) operator
        String sql = " SELECT document FROM DView8_TopologyUserMap  WHERE document -> 'customizedTopoId' ?? ? ";
        // Only topoId is bound to the single placeholder, and the ids go into the separate list
        // argument of executeQuery. The jsonb ? test on a string field is true when the field
        // equals the value, or when the field is an array holding it.
        List<Object> params = new ArrayList<>();
        for (String id : ids) {
            params.add(id);
        }
        List<TopoUserMap> topoUserMapList = this.executeQuery(params, sql, topoId.replace("'","''"));
        if(topoUserMapList.size() == 0) {
            return null;
        }
        return topoUserMapList.get(0);
    }
    @Override
    public List<TopoUserMap> queryTopologyUserAll() {
        // The ->> operator yields text, so the sort compares strings: an index of 10 sorts before
        // 9.
        String sql = " SELECT document FROM DView8_TopologyUserMap  ORDER BY document ->> 'index' ASC ";
        List<Object> params = new ArrayList<>();
        return this.executeQuery(params, sql);
    }
    @Override
    public TopoUserMap selectTopologyUserByName(String topoName) {
        String sql = " SELECT document FROM DView8_TopologyUserMap ";
        List<TopoUserMap> topoUserMapList ;
        // With an empty name no WHERE clause is added, so the first row of the whole table is
        // returned, or null if the table has no rows.
        if(!Utils.isEmpty(topoName)) {
            sql += " WHERE document -> 'name' ?? ?";
            topoUserMapList = this.executeQuery(new ArrayList<>(), sql, topoName);
        } else {
            topoUserMapList = this.executeQuery(new ArrayList<>(), sql);
        }
        if(topoUserMapList.size() == 0) {
            return null;
        }
        return topoUserMapList.get(0);
    }

    @Override
    public List<TopoUserMap> selectTopologyUserByDeviceId(String deviceId) {
        // The implicit join with jsonb_array_elements gives one row per node. A map with two nodes
        // matching the device id is returned twice, and a map with no nodes is never returned.
        // Without a device id, every map with nodes comes back once per node.
        String sql = " SELECT document FROM DView8_TopologyUserMap " + ",jsonb_array_elements(document -> 'topoUserNodes') topoUserNodes";
        if(!Utils.isEmpty(deviceId)) {
            sql += " WHERE topoUserNodes -> 'nodeId' ?? ?";
            return  this.executeQuery(new ArrayList<>(), sql,  deviceId);
        } else {
            return this.executeQuery(new ArrayList<>(), sql);
        }
    }

    @Override
    public Long selectCountTopologyNum() {
        return super.count();
    }
}
