/*
 * Declares storage operations for managed valid AP records: single and batch insert that return
 * the stored objects, deletion by device ids or by one id, lookup by switch device id, per-device
 * counts returned as column maps, and batch update.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.ManagedValidAP;

import java.util.List;
import java.util.Map;

public interface ManagedValidAPPersistence {


    /**
     * 插入
     * @param mvapHour
     */
    public ManagedValidAP insert(ManagedValidAP mvapHour);


    /**
     * 批量插入
     * @param mvapHour
     */
    public List<ManagedValidAP> batchInsert(List<ManagedValidAP> mvapHour);

    /**
     * 批量删除
     * @param deviceIds
     * @return
     */
    long deleteByDeviceIds(List<String> deviceIds);

    List<ManagedValidAP> selectBySwitchId(String deviceId);

    List<Map<String, Object>> countManagedApByDevice(List<String> deviceId);

    ManagedValidAP deleteById(String id);

    int updates(List<ManagedValidAP> updateList);

    void dropData();
}
