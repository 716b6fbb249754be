/*
 * Stores racks and answers the lookups that tie them to rack groups and devices, by single id or
 * in batches, along with migration clean-up and a full drop.
 */
package com.drarano.dview8.database.service.device;

import com.drarano.dview8.common.model.device.Rack;

import java.util.List;

/**
 * Storage operations for Rack records.
 */
public interface RackDBService {

    Rack add(Rack rack);

    Rack queryById(String id);

    void modify(Rack rack);

    List<String> queryDeviceIdsByGroupId(String groupId);

    List<Rack> queryByGroupId(String id);

    List<Rack> queryByDeviceId(String deviceId);

    List<String> queryRackIdsByGroupId(String groupId);

    void deleteById(String id);

    void deleteByIds(List<String> rackIds);

    /**
     * Name check that returns the matching racks as a list rather than a Boolean; id and groupId
     * are passed along with the name.
     */
    List<Rack> isNameExist(String id, String groupId, String rackName);

    void batchModify(List<Rack> racks);

    List<Rack> queryAll();

    List<Rack> queryByIds(List<String> rackIds);

    List<Rack> queryByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    void adds(List<Rack> rackList);

    long deleteInvalidDeviceStackIds(String deviceId, List<Integer> stacks);

    List<String> queryAllDeviceIds();

    void dropData();
}
