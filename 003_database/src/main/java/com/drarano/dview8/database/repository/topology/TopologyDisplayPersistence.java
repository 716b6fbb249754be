/*
 * Declares storage for TopoDefaultMap records on the generic repository with String keys. It adds
 * list adds, modifies and removes, lookup by id or by network id, a full listing, and removal of
 * migration data. Another lookup takes a network id with optional default topology ids.
 */
package com.drarano.dview8.database.repository.topology;

import com.drarano.dview8.common.model.topology.TopoDefaultMap;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of TopoDefaultMap documents.
 */
public interface TopologyDisplayPersistence extends DViewPersistenceRepository<TopoDefaultMap, String> {

    void addTopologyDisplays(List<TopoDefaultMap> topologyDisplays);

    void modifyTopologyDisplays(List<TopoDefaultMap> topologyDisplays);

    void removeTopologyDisplays(List<String> nodeIds);

    TopoDefaultMap queryTopologyDisplayById(String id);

    TopoDefaultMap queryTopologyDisplayByNetworkId(String networkId);

    List<TopoDefaultMap> queryTopologyAll();

    void removeMigrationData();

    /**
     * defaultTopoIds is varargs, so it can be left out, leaving the network id alone.
     */
    TopoDefaultMap selectTopoById(String networkId, String... defaultTopoIds);
}
