/*
 * Declares storage calls for StackInfo records by device id: inserts, removal, counts, lookups for
 * one or many devices with optional field projection, the unit ids of one device, and clean-up of
 * migration or all data.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.StackInfo;

import java.util.List;

/**
 * Storage operations for StackInfo records.
 */
public interface StackInfoDBService {

    StackInfo add(StackInfo stackInfo);

    List<StackInfo> adds(List<StackInfo> stackInfos);

    long removeByDeviceIds(List<String> deviceIds);

    List<StackInfo> queryByDeviceId(String deviceId);

    long countByDeviceId(String deviceId);

    void removeMigrationData();

    List<StackInfo> queryByDeviceIds(List<String> deviceIds);

    List<StackInfo> queryByDeviceIds(List<String> deviceIds, String... fields);

    List<StackInfo> queryByDeviceId(String deviceId, String... fields);

    List<Integer> queryUnitIdByDeviceId(String deviceId);

    void dropData();
}
