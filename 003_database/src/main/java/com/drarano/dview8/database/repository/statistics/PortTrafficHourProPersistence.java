/*
 * Declares the store for PortTrafficHourPro records: count them, bulk-insert them, read traffic by
 * device list or by a map of device to ports, and delete by a date.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficHourPro;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface PortTrafficHourProPersistence {

    long count();

    /**
     * 广度,读取多个设备多个端口
     */
    List<PortTrafficHourPro> queryPortTraffic(Map<String, List<String>> devicePorts, Date start, Date end, String... keys);

    List<PortTrafficHourPro> batchInsert(List<PortTrafficHourPro> portTrafficHourPropList);

    /**
     * This overload takes a plain device list; the other takes a map from each device to its
     * ports.
     */
    List<PortTrafficHourPro> queryPortTraffic(List<String> deviceId, Date startTime, Date endTime, String... thenType);

    void removeby(Date createTime);
}
