/*
 * Keeps default topology map documents in DView8_TopologyDefaultMap through the inherited CRUD
 * helpers and adds lookups by network. It also clears migration records from two other tables,
 * DView8_TopologyUserMap and DView8_TopoLink. Those deletes run as raw statements on a connection
 * taken from the base class.
 */
package com.drarano.dview8.database.repository.topology.postgresdb;

import com.drarano.dview8.common.model.topology.TopoDefaultMap;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.topology.TopologyDisplayPersistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TopologyDisplayPostgresDB extends DViewPersistencePostgresDB<TopoDefaultMap, String> implements TopologyDisplayPersistence {

    @Override
    public void addTopologyDisplays(List<TopoDefaultMap> topologyDisplays) {
        super.batchInsert(topologyDisplays);
    }

    @Override
    public void modifyTopologyDisplays(List<TopoDefaultMap> topologyDisplays) {
        super.batchUpdateById(topologyDisplays);
    }

    @Override
    public void removeTopologyDisplays(List<String> nodeIds) {
        super.deleteAll(nodeIds);
    }

    @Override
    public TopoDefaultMap queryTopologyDisplayById(String id) {
        return super.selectById(id);
    }

    @Override
    public TopoDefaultMap queryTopologyDisplayByNetworkId(String networkId) {
        String sql = " SELECT document FROM DView8_TopologyDefaultMap ";
        if(!Utils.isEmpty(networkId)){
            sql += " WHERE document -> 'networkId' ?? ?";
        }
        // networkId is bound only when the WHERE was appended. With an empty id, the first map in
        // the table is returned, or null if the table is empty.
        List<TopoDefaultMap> topoDefaultMaps = !Utils.isEmpty(networkId) ? executeQuery(new ArrayList<>(), sql, networkId) : executeQuery(new ArrayList<>(), sql);
        if(topoDefaultMaps.size() == 0) {
            return null;
        }
        return topoDefaultMaps.get(0);

    }

    @Override
    public List<TopoDefaultMap> queryTopologyAll() {
        return super.selectAll();
    }

    @Override
    public void removeMigrationData(){
        // ~* is a case-insensitive regex match. Rows whose id begins with 000000- and ends with
        // -000000 are deleted.
        String sql0 = " DELETE FROM DView8_TopologyUserMap  WHERE document ->> 'customizedTopoId' ~* '^000000-.*?-000000$'";
        String sql1 = " DELETE FROM DView8_TopoLink  WHERE document ->> 'linkId' ~* '^000000-.*?-000000$'";
        // try-with-resources closes both the statement and the connection. An SQLException is
        // printed and not rethrown, so callers see no error. If the first delete fails, the second
        // one is skipped.
        try(Connection c = this.getPostgresConnectionObj().getConn(); Statement st = c.createStatement()) {
            st.execute(sql0);
            st.execute(sql1);
        }catch(SQLException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public TopoDefaultMap selectTopoById(String networkId, String... defaultTopoIds){
        String sql = " SELECT document FROM DView8_TopologyDefaultMap  WHERE document -> 'networkId' ?? ? ";
        List<Object> values = new ArrayList<>();
        for (String defaultTopoId :defaultTopoIds){
            values.add(defaultTopoId);
        }
        List<TopoDefaultMap> topoDefaultMap = executeQuery(values, sql, networkId);
        if(topoDefaultMap.size() == 0){
            return null;
        }
        return topoDefaultMap.get(0);
    }
}
