/*
 * Declares the storage operations for quarter-level port traffic: deletion by device ids, by date
 * or in full, updates of a port's error counts, reads by device list or by a map of device to
 * ports, sent and received top-N rankings, detail reads for one or several interface indexes, and
 * bulk adds.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface PortTrafficQuarterPersistence {

    void deleteByDeviceIds(List<String> deviceIds);

    /**
     * Remove data by date.
     *
     * @param createTime  the create time
     */
    void removeByDate(Date createTime);

    /**
     * Drop data.
     */
    void dropData();

    void updatePortErrorPackage(String portId, Integer ifIndex, Date date, double errIn, double errOut);

    /**
     * keys is varargs, so callers may omit it and the implementation then receives an empty array.
     */
    List<PortTrafficQuarter> queryPortTraffic(List<String> deviceId, Date startTime, Date endTime, String... keys);

    /**
     * 广度,读取多个设备多个端口
     */
    List<PortTrafficQuarter> queryPortTraffic(Map<String, List<String>> devicePorts, Date start, Date end, String... keys);

    /**
     * Argument order is deviceIds, limit, desc, start, end.
     */
    List<PortTrafficQuarter> queryTxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime);

    List<PortTrafficQuarter> queryRxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime);

    List<PortTrafficQuarter> selectPortDertail(String id, int ifIndex, Date startTime, Date endTime);

    /**
     * Takes a list of interface indexes where the overload above takes a single int.
     */
    List<PortTrafficQuarter> selectPortDertail(String id, List<Integer> ifIndexs, Date startTime, Date endTime);

    void removeMigrationData();

    /***
     * 添加端口流量
     * @param portTrafficHours
     */
    void adds(List<PortTrafficQuarter> portTrafficHours);
}
