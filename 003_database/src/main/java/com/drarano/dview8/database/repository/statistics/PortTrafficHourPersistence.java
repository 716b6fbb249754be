/*
 * Declares the storage operations for hour-level port traffic: inserts, deletion by date, by
 * device ids, by device and interface index pairs or in full, reads of the newest record or detail
 * rows for a port within a time range, lookup by id, and a generic merge between time ranges and
 * record classes.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficHour;

import java.util.Date;
import java.util.List;

public interface PortTrafficHourPersistence {
    PortTrafficHour insert(PortTrafficHour portTraffic);

    void removeByDate(Date createTime);

    /**
     *根据设备和端口索引找最新端口信息
     * @param deviceId
     * @param ifIndex
     * @param startTime
     * @param endTime
     * @return
     */
    PortTrafficHour selectNewestByDeviceIdAndIndex(String deviceId, int ifIndex, Date startTime, Date endTime);

    /**
     * Takes one interface index; selectPortDertail below takes a list of indexes for the same
     * device and range.
     */
    List<PortTrafficHour> selectPortDetail(String id, int ifIndex, Date startTime, Date endTime);

    List<PortTrafficHour> selectPortDertail(String id, List<Integer> ifIndexs, Date startTime, Date endTime);

    void deleteByDeviceIds(List<String> ids);

    PortTrafficHour queryById(String indexId);

    /**
     * Unlike insert, which returns one record, this returns a list for the whole batch.
     */
    List<PortTrafficHour> batchInsert(List<PortTrafficHour> hourList);

    /**
     * 批量删除返回删除的数量
     * @param portTraffics
     * @return
     */
    long removeByDevIdAndIfIndex(List<PortTrafficHour> portTraffics);

    void removeMigrationData();

    <T,N> void dataMerge(Date sourceStartTime, Date sourceEndTime, Date targetTargetStartTime, Date targetTargetEndTime, Class<T> sourceClass, Class<N> targetClass);

    /**
     * Drop data.
     */
    void dropData();
}
