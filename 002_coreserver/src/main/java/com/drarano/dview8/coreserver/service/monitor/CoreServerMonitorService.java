/*
 * Declares the core server's monitoring entry points, grouped as northbound and southbound jobs,
 * log intake, device and port monitor sets, ping data and real-time monitor handling. Every
 * operation except initMonitorHandleThread takes a Task together with its payload and returns
 * nothing. The declarations carry no ordering between calls.
 */
package com.drarano.dview8.coreserver.service.monitor;

import com.drarano.dview8.common.model.basic.CacheType;
import com.drarano.dview8.common.model.monitor.DeviceAllMonitors;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.LogItem;
import com.drarano.dview8.common.model.monitor.PingHourExtension;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.task.Task;

import java.util.List;

public interface CoreServerMonitorService {
	
	/**
	 * 北向添加实时监控任务
	 * @param monitors 实时监控任务
	 * @param task 下发任务
	 */
	void addRealDeviceMonitorNorthJob(RealDeviceMonitors monitors, Task task);
	
	/**
	 * 北向移除实时监控任务
	 * @param monitors 实时监控任务
	 * @param task 下发任务
	 */
	void removeRealDeviceMonitorNorthJob(RealDeviceMonitors monitors, Task task);
	
	/**
	 * 北向更新实时监控任务
	 * @param monitors 实时监控任务
	 * @param task 下发任务
	 */
	void updateRealDeviceMonitorNorthJob(RealDeviceMonitors monitors, Task task);
	
	/**
	 * 修改缓存任务
	 * @param cacheType 缓存类型
	 * @param task 下发任务
	 */
	void updateCSCacheJob(CacheType cacheType, Task task);
	
	/**
	 * 南向添加实时监控任务
	 * @param task 下发任务
	 */
	void addRealDeviceMonitorSouthJob(Task task);
	
	/**
	 * 南向删除实时监控任务
	 * @param task 下发任务
	 */
	void removeRealDeviceMonitorSouthJob(Task task);
	
	/**
	 * @param task 下发任务
	 */
	void updateRealDeviceMonitorSouthJob(Task task);
	
	/**
	 * Receives SNMP trap entries as LogItem records together with the delivering Task.
	 */
	void receiveSnmpTrap(List<LogItem> items, Task task);
	
	/**
	 * Receives syslog entries in the same LogItem form as the trap method.
	 */
	void receiveSyslog(List<LogItem> items, Task task);
	
	/**
	 * Takes a list of per-device monitor sets with the delivering Task.
	 */
	void deviceMonitors(List<DeviceMonitorsSet> deviceMonitors, Task task);

	/**
	 * Takes a list of per-device port sets with the delivering Task.
	 */
	void monitorPorts(List<DevicePortsSet> ports, Task task);
	
	void addRealTimeMonitorNorthJob(RealTimeMonitorInfo realTimeMonitorInfo, Task task);
	
	/**
	 * Southbound real-time monitoring uses the same DeviceMonitorsSet list type as deviceMonitors.
	 */
	void addRealTimeMonitorSouthJob(List<DeviceMonitorsSet> devmonitors, Task task);
	
	void pingSouthJob(List<PingHourExtension> pingextensions, Task task); 
	
	/**
	 * Identifies the monitor to run only by a string code, unlike the other northbound methods,
	 * which take model objects.
	 */
	void handleImmediatelyMonitorNorthJob(String code, Task task);
	
	void handleRealTimeMonitorSouthJob(DeviceAllMonitors deviceAllMonitors, Task task);
    
    /**
     * Has no parameters and is the only operation here without a Task.
     */
    void initMonitorHandleThread();
}
