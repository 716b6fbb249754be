/*
 * Declares the port status store: read one port's PortStatusPro by device id and interface index,
 * bulk-add PortStatus records, and delete by device ids or in full.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.monitor.PortStatusPro;

import java.util.List;

public interface PortStatusPersistence {

    /**
     * ifIndex is a primitive int, so a port index can never be null here.
     */
    PortStatusPro queryPortStatus(String deviceId,int ifIndex);

    void addPortStatus(List<PortStatus> list);

    void removeByDeviceIds(List<String> deviceIds);

    /**
     * Drop data.
     */
    void dropData();

    void dropPortStatusCollection();

    void setPortStatusByDeviceIds(List<String> idList, String updateUser, String s);
}
