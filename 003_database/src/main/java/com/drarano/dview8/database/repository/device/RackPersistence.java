/*
 * Declares rack reads and writes on top of DViewPersistenceRepository with Rack and String type
 * arguments: single and batch updates, lookups by group id or device id, deletes by an id list,
 * and a migration clean-up.
 */
package com.drarano.dview8.database.repository.device;

import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of Rack documents.
 */
public interface RackPersistence extends DViewPersistenceRepository<Rack, String> {

    void update(Rack rack);

    List<String> selectDeviceIdsByGroupId(String groupId);

    List<Rack> selectByGroupId(String rackGroupId);

    List<Rack> selectByDeviceId(String deviceId);

    List<String> seleteRackIdsByGroupId(String rackGroupId);

    void deleteByIds(List<String> rackIds);

    /**
     * Returns the matching Rack list rather than a boolean, and takes an id first, before the
     * group id and the name.
     */
    List<Rack> isNameExist(String id, String groupId, String name);

    void batchUpdateRack(List<Rack> racks);

    List<Rack> selectByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    void adds(List<Rack> racks);

    long deleteInvalidDeviceStackIds(String deviceId, List<Integer> oids);

    List<String> queryAllDeviceIds();
}
