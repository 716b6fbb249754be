/*
 * Declares storage for TopoNodeElement records on the generic repository with String keys, adding
 * list adds, modifies and removes by node ids, lookup by node id, and a listing by network id.
 */
package com.drarano.dview8.database.repository.topology;

import com.drarano.dview8.common.model.topology.TopoNodeElement;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of TopoNodeElement documents.
 */
public interface TopoNodeElementPersistence extends DViewPersistenceRepository<TopoNodeElement, String> {

    void addTopoNodeElements(List<TopoNodeElement> topoNodeElements);

    void modifyTopoNodeElements(List<TopoNodeElement> topoNodeElement);

    void removeTopoNodeElements(List<String> nodeIds);

    TopoNodeElement queryTopoNodeElementByNodeId(String nodeId);

    List<TopoNodeElement> queryTopoNodeElementByNetworkId(String networkId);
}
