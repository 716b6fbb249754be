/*
 * Declares the probe's monitoring entry points: registering devices, building a monitor task from
 * managed devices and their credentials, and applying per-device template and port settings, one
 * at a time or in batches.
 */
package com.drarano.dview8.probe.service.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.device.ManagedDevices;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.probe.model.monitor.MonitorDevices;

public interface MonitorService {

	Result<MonitorDevices> addManagedDevices(Task task, MonitorDevices devices);

	Result<Void> addRealDeviceMonitor(RealDeviceMonitors realDeviceMonitor);
	
	MonitorDevices buildMonitorTask(final ManagedDevices managedDevices);


	Result<Void> addRealDeviceMonitors(final RealDeviceMonitors realDeviceMonitors);

}
