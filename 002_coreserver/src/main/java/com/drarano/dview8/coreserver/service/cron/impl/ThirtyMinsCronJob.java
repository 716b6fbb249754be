/*
 * When its flag is set, the job merges hourly port-traffic data for the current time and then for
 * the previous hour, and records the run time through the debug service. The services and the flag
 * come in through setters before it runs; check always allows the run and postHandle does nothing.
 */
package com.drarano.dview8.coreserver.service.cron.impl;

import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.debug.CoreServerDebugService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;

import java.util.Date;

public class ThirtyMinsCronJob extends CoreServerJob<String, Boolean> {

	private PortTrafficHourDBService portTrafficHourDBService;
	private CoreServerDebugService coreServerDebugService;

	/**
	 * Defaults to false, so handle merges nothing until setExeMergeHourData(true) is called.
	 */
	boolean exeMergeHourData;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() throws Exception {
		if (exeMergeHourData) {
			// One timestamp serves both the merge and the recorded run time, so the two match.
			Date now = new Date();
			portTrafficHourDBService.handleHourDataMerge(now);
			// merge上一小时数据
			portTrafficHourDBService.handleLastHourDataMerge();
			coreServerDebugService.recordTaskRunTime("LockKey_mergePortDataHourToDay", now);
		}

		// Returns true whether or not any merge ran.
		return true;
	}

	@Override
	public void postHandle(Boolean aBoolean) {
	}

	public void setExeMergeHourData(final boolean exeMergeHourData) {
		this.exeMergeHourData = exeMergeHourData;
	}

	public void setPortTrafficHourDBService(final PortTrafficHourDBService portTrafficHourDBService) {
		this.portTrafficHourDBService = portTrafficHourDBService;
	}

	public void setCoreServerDebugService(final CoreServerDebugService coreServerDebugService) {
		this.coreServerDebugService = coreServerDebugService;
	}

}
