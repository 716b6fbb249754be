/*
 * Routes each finished task to the monitor service according to its task type, registering itself
 * with an observable when constructed. Report-type tasks carry a JSON result that is parsed into
 * model lists, with an empty list used when parsing yields null or no items. Syslog, periodic
 * monitor, port and ping tasks then have their context and result fields cleared before the
 * service sees them. Periodic monitor, port and ping tasks are dropped when the matching business
 * switch is off, and unknown task types do nothing.
 */
package com.drarano.dview8.coreserver.service.monitor;

import com.drarano.dview8.common.model.monitor.DeviceAllMonitors;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSets;
import com.drarano.dview8.common.model.monitor.DevicePingStatuses;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.LogItem;
import com.drarano.dview8.common.model.monitor.PingHourExtension;
import com.drarano.dview8.common.model.monitor.SyslogItems;
import com.drarano.dview8.common.model.monitor.TrapItems;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.utils.BusinessSwitch;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class CoreServerMonitorObserver implements CoreServerObserver{
	
	/**
	 * Filled by field injection, which happens after the constructor has already registered this
	 * observer with the observable.
	 */
	@Autowired
	private CoreServerMonitorService coreServerMonitorService;
	private CoreServerObservable coreServerObservable;
	
	/**
	 * Registration happens here, so every observer built adds itself once to the given observable.
	 */
	public CoreServerMonitorObserver(CoreServerObservable coreServerObservable) {
		this.coreServerObservable = coreServerObservable;
		this.coreServerObservable.addObserver(this);
	}

	@Override
	public void handle(Task task) throws Exception {
		String taskType = task.getTaskType();
		String result = task.getResult();
		
		switch (taskType) {
	
			case "add-real-device-monitors":
				// 监控添加
				this.coreServerMonitorService.addRealDeviceMonitorSouthJob(task);
				break;
				
			case "remove-real-device-monitors":
				// 解除监控
				this.coreServerMonitorService.removeRealDeviceMonitorSouthJob(task);
				break;		
				
			case "update-real-device-monitors":
				// 更新监控
				this.coreServerMonitorService.updateRealDeviceMonitorSouthJob(task);
				break;
				
			case "device-trap":
				// SNMP Trap job process
				TrapItems input = Utils.jsonStr2Obj(result, TrapItems.class);
				List<LogItem> traps = new ArrayList<LogItem>();
				if (input != null && !Utils.isEmpty(input.getTrapItem())) {
					traps.addAll(input.getTrapItem());
				}
				
				this.coreServerMonitorService.receiveSnmpTrap(traps, task);
				break;
				
			case "device-syslog":
				SyslogItems logs = Utils.jsonStr2Obj(result, SyslogItems.class);
				List<LogItem> logItems = new ArrayList<>();
				if (logs != null && !Utils.isEmpty(logs.getSyslogItems())) {
					logItems.addAll(logs.getSyslogItems());
				}
				
				// Runs after the result has been parsed, since clearing sets the result to null.
				clearTaskInfo(task);
				// Syslog job process
				this.coreServerMonitorService.receiveSyslog(logItems, task);
				break;
				
			case "device-monitor":
				// Ignore period monitor job
				if (!BusinessSwitch.getInstance().isOpenMonitor()) {
					break;
				}
				// Device Monitor job process
				DeviceMonitorsSets deviceMonitorsSets = Utils.jsonStr2Obj(result, DeviceMonitorsSets.class);
				List<DeviceMonitorsSet> deviceMonitorsSetlst = new ArrayList<DeviceMonitorsSet>();
				if (deviceMonitorsSets != null && !Utils.isEmpty(deviceMonitorsSets.getDeviceMonitorsSets())) {
					deviceMonitorsSetlst.addAll(deviceMonitorsSets.getDeviceMonitorsSets());
				}
				
				// clear task info
				clearTaskInfo(task);
				this.coreServerMonitorService.deviceMonitors(deviceMonitorsSetlst, task);
				break;
				
			case "device-port":
				// Ignore period task
				if (!BusinessSwitch.getInstance().isOpenPort()) {
					break;
				}
				// Device Port job process
				List<DevicePortsSet> devicePortsSets1 = (List<DevicePortsSet>) Utils.jsonStr2List(result, DevicePortsSet.class);
				
				// clear task info
				clearTaskInfo(task);
				this.coreServerMonitorService.monitorPorts(devicePortsSets1, task);
				break;
				
			case "add-real-time-monitor":
				// South real time device monitor
				DeviceMonitorsSets realDeviceMonitorsSetlst = Utils.jsonStr2Obj(result, DeviceMonitorsSets.class);
				List<DeviceMonitorsSet> deviceMonitorsSetLst = new ArrayList<DeviceMonitorsSet>();
				if (realDeviceMonitorsSetlst != null && !Utils.isEmpty(realDeviceMonitorsSetlst.getDeviceMonitorsSets())) {
					deviceMonitorsSetLst.addAll(realDeviceMonitorsSetlst.getDeviceMonitorsSets());
				}
				
				this.coreServerMonitorService.deviceMonitors(deviceMonitorsSetLst, task);
				break;
			
			case "device-ping":
				// ping schedule job task.
				if (!BusinessSwitch.getInstance().isOpenPing()) {
					break;
				}
				// With a null or empty result this default object is used, and no parsing is
				// attempted.
				DevicePingStatuses devicePingStatuse = new DevicePingStatuses();
				if (result != null && !result.isEmpty()) {
					devicePingStatuse = Utils.jsonStr2Obj(result, DevicePingStatuses.class);
				}
				List<PingHourExtension> devicePingStatusReals = new ArrayList<PingHourExtension>();
				devicePingStatusReals.addAll(devicePingStatuse.getDevicePingStatuses());
				
				// clear task info
				clearTaskInfo(task);
				this.coreServerMonitorService.pingSouthJob(devicePingStatusReals, task);
				break;
			case "immediately_device_monitor":		
				
				//监控及上报
				DeviceAllMonitors rt = Utils.jsonStr2Obj(task.getResult(), DeviceAllMonitors.class);				
				
				if(null != rt){
					this.coreServerMonitorService.handleRealTimeMonitorSouthJob(rt, task);
				}
				break;
		}
	}

	private void clearTaskInfo(Task task) {
		// A null task is ignored. Otherwise context, result and both arrays are set to null, so
		// the service receives the task without its raw payload.
		if (task == null) {
			return;
		}
		
		task.setContext(null);
		task.setResult(null);
		task.setResultArray(null);
		task.setContextArray(null);
	}

}
