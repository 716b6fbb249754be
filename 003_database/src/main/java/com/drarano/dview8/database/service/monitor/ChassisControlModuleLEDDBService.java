/*
 * Declares insertion, per-device lookup and removal of ChassisControlModuleLED records. Removal
 * takes a list of device ids and returns a long, and dropData takes no arguments.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.ChassisControlModuleLED;

import java.util.List;

/**
 * Storage operations for ChassisControlModuleLED records.
 */
public interface ChassisControlModuleLEDDBService {

    ChassisControlModuleLED add(ChassisControlModuleLED module);

    List<ChassisControlModuleLED> adds(List<ChassisControlModuleLED> modules);

    long removeByDeviceIds(List<String> devIds);

    /**
     * Returns a list, so one device id can yield several module LED records.
     */
    List<ChassisControlModuleLED> queryByDeviceId(String devId);

    void dropData();
}
