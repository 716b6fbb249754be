/*
 * Declares storage for TopoUserMap records on the generic repository with String keys. It adds
 * list adds, modifies and removes, lookup by id or by name, a full listing, a listing by device id
 * and a total count. Another lookup takes a topology id with optional extra ids.
 */
package com.drarano.dview8.database.repository.topology;

import com.drarano.dview8.common.model.topology.TopoUserMap;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of TopoUserMap documents.
 */
public interface TopologyUserPersistence extends DViewPersistenceRepository<TopoUserMap, String> {

    void addTopologyUsers(List<TopoUserMap> topoUserMapList);

    void modifyTopologyUser(List<TopoUserMap> topoUserMapList);

    void removeTopologyUsers(List<String> idList);

    TopoUserMap queryTopologyUserById(String id);

    /**
     * The ids varargs can be left out, leaving the topology id alone.
     */
    TopoUserMap selectTopoUserById(String topoId, String... ids);

    List<TopoUserMap> queryTopologyUserAll();

    TopoUserMap selectTopologyUserByName(String topoName);

    List<TopoUserMap> selectTopologyUserByDeviceId(String deviceId);

    Long selectCountTopologyNum();
}
