/*
 * Declares the storage contract for TopoUserMap records: batch add, modify and remove, lookups by
 * id, name or device id, listing all, a total count, and dropData.
 */
package com.drarano.dview8.database.service.topology;

import com.drarano.dview8.common.model.topology.TopoUserMap;

import java.util.List;

/**
 * Storage operations for TopologyUserMap records.
 */
public interface TopologyUserMapDBService {

    /**
     * Takes an id, then field names as varargs; queryTopologyUserById takes only the id.
     */
    TopoUserMap selectTopoUserById(String topoId, String... fields);

    void addTopologyUsers(List<TopoUserMap> topoUsers);

    void modifyTopologyUser(List<TopoUserMap> topoUsers);

    void removeTopologyUser(List<String> topoUserId);

    TopoUserMap queryTopologyUserById(String id);

    List<TopoUserMap> queryTopologyUserAll();

    TopoUserMap queryTopologyUserByName(String name);

    List<TopoUserMap> queryTopologyUserByDeviceId(String deviceId);

    /**
     * Takes no filter and returns a boxed Long.
     */
    Long queryCountTopologyNum();

    void dropData();
}
