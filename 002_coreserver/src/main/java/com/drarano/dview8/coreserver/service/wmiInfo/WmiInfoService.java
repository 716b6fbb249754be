package com.drarano.dview8.coreserver.service.wmiInfo;

import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.task.Task;

import java.util.List;

/**
 * Queues WMI results as south jobs. Monitoring data and device discovery are submitted to separate
 * thread pools.
 */
public interface WmiInfoService {

    /**
     * WMI 模板监控南向任务
     *
     * @param wmiInfoList WMI模板监控输出数据对象
     * @param task        任务
     */
    void addWmiInfoSouthJob(List<WmiWin32Info> wmiInfoList, Task task);

    /**
     * WMI 设备发现南向任务
     *
     * @param wmiInfoList WMI模板监控输出数据对象
     * @param task        任务
     */
    void addDiscoveryByWmiJob(List<WmiWin32Info> wmiInfoList, Task task);
}
