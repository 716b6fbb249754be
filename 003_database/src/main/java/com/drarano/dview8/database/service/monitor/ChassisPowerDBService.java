/*
 * Declares single and batch insertion of ChassisPower records, per-device lookup, removal by a
 * list of device ids, migration cleanup and a whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.ChassisPower;

import java.util.List;

/**
 * Storage operations for ChassisPower records.
 */
public interface ChassisPowerDBService {

    ChassisPower add(ChassisPower power);

    List<ChassisPower> adds(List<ChassisPower> powers);

    long removeByDeviceIds(List<String> devIds);

    List<ChassisPower> queryByDeviceId(String devId);

    void removeMigrationData();

    void dropData();
}
