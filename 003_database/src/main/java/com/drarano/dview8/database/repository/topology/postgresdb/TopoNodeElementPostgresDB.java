/*
 * Stores topology nodes as JSON documents in DView8_TopoNode through the inherited batch insert,
 * batch update, delete and select-by-id calls. Only the network lookup writes its own SQL.
 */
package com.drarano.dview8.database.repository.topology.postgresdb;

import com.drarano.dview8.common.model.topology.TopoNodeElement;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.topology.TopoNodeElementPersistence;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TopoNodeElementPostgresDB extends DViewPersistencePostgresDB<TopoNodeElement, String> implements TopoNodeElementPersistence {

    @Override
    public void addTopoNodeElements(List<TopoNodeElement> topoNodeElements) {
        super.batchInsert(topoNodeElements);
    }

    @Override
    public void modifyTopoNodeElements(List<TopoNodeElement> topoNodeElement) {
        super.batchUpdateById(topoNodeElement);
    }

    @Override
    public void removeTopoNodeElements(List<String> nodeIds) {
        super.deleteAll(nodeIds);
    }

    @Override
    public TopoNodeElement queryTopoNodeElementByNodeId(String nodeId) {
        return super.selectById(nodeId);
    }

    @Override
    public List<TopoNodeElement> queryTopoNodeElementByNetworkId(String networkId) {
        String sql = " SELECT document FROM DView8_TopoNode ";
        // With a networkId, the doubled ?? reaches PostgreSQL as the jsonb ? operator, which
        // matches a networkId string or an array containing it. An empty id reads every node.
        if(!Utils.isEmpty(networkId)){
            sql += "WHERE document -> 'networkId' ?? ?";
            return executeQuery(new ArrayList<>(), sql, networkId);
        }else{
            return executeQuery(new ArrayList<>(), sql);
        }
    }
}
