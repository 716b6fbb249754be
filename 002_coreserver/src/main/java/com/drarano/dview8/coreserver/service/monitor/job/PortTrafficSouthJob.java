/*
 * Passes one batch of device port traffic sets to PortTrafficUtils, stamped with the task's
 * external timestamp or, failing that, its creation time. An empty or null batch is logged and
 * still reported as handled. portTrafficUtils must be injected through its setter before handle
 * runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.monitor.impl.PortTrafficUtils;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortTrafficSouthJob extends CoreServerJob<List<DevicePortsSet>, Boolean> {

	private static final Logger log = LoggerFactory.getLogger(PortTrafficSouthJob.class);

	private PortTrafficUtils portTrafficUtils;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		Task task = this.getJob();
		List<DevicePortsSet> devicePortsList = this.getJobContent();
		if (Utils.isEmpty(devicePortsList)) {
			log.error("PortTraffic: The port traffic input is null, task ({})", this.getJob());
			return Boolean.TRUE;
		}
		long timeStamp = task.getExtTimestamp();
		Date createTime;
		// A non-positive external timestamp, such as 0, falls back to the task's creation time.
		if (timeStamp > 0) {
			createTime = new Date(timeStamp);
		} else {
			createTime = task.getCreateTime();
		}

		portTrafficUtils.handleDevicePortsMonitor(devicePortsList, false, createTime);
		// The status records how many device port sets were processed.
		getJob().setRunStatus(devicePortsList.size() + " PortTraffic");
		return Boolean.TRUE;
	}

	@Override
	public void postHandle(Boolean t) {
	}

	public PortTrafficUtils getPortTrafficUtils() {
		return portTrafficUtils;
	}

	public void setPortTrafficUtils(PortTrafficUtils portTrafficUtils) {
		this.portTrafficUtils = portTrafficUtils;
	}

}
