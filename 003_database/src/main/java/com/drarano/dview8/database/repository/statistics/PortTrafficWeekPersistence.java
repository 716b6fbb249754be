/*
 * Declares the storage operations for week-level port traffic: reads by device list or by a map of
 * device to ports, deletion by device ids, by date or in full, updates of a port's error counts
 * for a date, detail reads for one or several interface indexes, sent and received top-N rankings,
 * and bulk adds.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficWeek;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface PortTrafficWeekPersistence {

    List<PortTrafficWeek> queryPortTraffic(List<String> deviceId, Date startTime, Date endTime, String... keys);

    /**
     * 广度,读取多个设备多个端口
     */
    List<PortTrafficWeek> queryPortTraffic(Map<String, List<String>> devicePorts, Date start, Date end, String... keys);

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

    /**
     * ifIndex is a nullable Integer, while errIn and errOut are primitive doubles and cannot be
     * null.
     */
    void updatePortErrorPackage(String portId, Integer ifIndex, Date date, double errIn, double errOut);

    List<PortTrafficWeek> selectPortDertail(String id, int ifIndex, Date startTime, Date endTime);

    /**
     * Argument order is deviceIds, limit, desc, start, end.
     */
    List<PortTrafficWeek> queryTxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime);

    List<PortTrafficWeek> queryRxTopN(List<String> deviceIds, Integer limit, Boolean desc,Date startTime, Date endTime);

    /**
     * Takes a list of interface indexes; the overload above takes one primitive int.
     */
    List<PortTrafficWeek> selectPortDertail(String id, List<Integer> ifIndexs, Date startTime, Date endTime);

    void removeMigrationData();

    /***
     * 添加端口流量
     * @param portTrafficHours
     */
    void addDevicePortTrafficWeeks(List<PortTrafficWeek> portTrafficHours);
}
