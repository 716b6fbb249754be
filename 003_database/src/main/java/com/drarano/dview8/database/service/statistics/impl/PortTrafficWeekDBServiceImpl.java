/*
 * Serves weekly port traffic by forwarding queries, inserts, deletes and error-count updates to
 * the week persistence after simple argument checks. It also refreshes the last-week summary
 * through the shared merge on the last-hour persistence, using a seven-day window that ends now.
 * Guarded queries return null instead of an empty list when their inputs are rejected.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PortTrafficLastWeek;
import com.drarano.dview8.common.model.monitor.PortTrafficWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastHourPersistence;
import com.drarano.dview8.database.repository.statistics.PortTrafficWeekPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficWeekDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortTrafficWeekDBServiceImpl implements PortTrafficWeekDBService {

	@Autowired
	private PortTrafficWeekPersistence portTrafficWeekPersistence;
	@Autowired
	private PortTrafficLastHourPersistence portTrafficLastHourPersistence;

	@Override
	public List<PortTrafficWeek> queryPortDertail(String deviceId, int type,Date start,Date end) {
		// A null device id or a non-positive type yields null, not an empty list.
		if (deviceId == null || type <= 0) {
			return null;
		}
		return portTrafficWeekPersistence.selectPortDertail(deviceId,type,start,end);
	}

	@Override
	public List<PortTrafficWeek> queryPortDertail(String deviceId, List<Integer> portIds, Date startTime, Date endTime) {
		// Only the case where all four arguments are null is rejected; any one non-null filter
		// lets the query run.
		if (deviceId == null && startTime == null && endTime == null && portIds == null) {
			return null;
		}
		return portTrafficWeekPersistence.selectPortDertail(deviceId, portIds, startTime, endTime);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		// A null or empty id list returns early without touching storage.
		if (Utils.isEmpty(deviceIds)) {
			return;
		}
		portTrafficWeekPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public void addDevicePortTrafficWeeks(List<PortTrafficWeek> portTrafficWeeks) {
		portTrafficWeekPersistence.addDevicePortTrafficWeeks(portTrafficWeeks);
	}

	@Override
	public void removeMigrationData() {
		portTrafficWeekPersistence.removeMigrationData();
	}

	@Override
	public List<PortTrafficWeek> queryPortTraffic(List<String> deviceIds, Date startTime, Date endTime,
			String... portIds) {
		return portTrafficWeekPersistence.queryPortTraffic(deviceIds, startTime, endTime, portIds);
	}

	@Override
	public void updatePortErrorPackage(String deviceId, Integer portId, Date time, double inError, double outError) {
		// The update runs only with a non-empty device id and non-null port and time; otherwise
		// the call is a silent no-op.
		if (!Utils.isEmpty(deviceId) && portId != null && time != null) {
			portTrafficWeekPersistence.updatePortErrorPackage(deviceId,portId,time,inError,outError);
		}
	}

	@Override
	public void dropData() {
		portTrafficWeekPersistence.dropData();
	}

	@Override
	public List<PortTrafficWeek> queryPortTraffic(Map<String, List<String>> devicePortIds, Date startTime, Date endTime,
			String... rrdList) {
		return portTrafficWeekPersistence.queryPortTraffic(devicePortIds, startTime, endTime, rrdList);
	}


	/**
	 * Same window and top count as PortTrafficLastHourDBServiceImpl.handleDataMergeLast.
	 */
	@Override
	public void handleLastWeekDataMerge() {
		// Seven days of 86,400,000 ms gives a window of 604,800,000 ms back from now. Week rows
		// are merged into last-week rows.
		Date now = new Date();
		portTrafficLastHourPersistence.dataMergeLast(null, new Date(now.getTime() - 86400000L * 7), now, PortTrafficWeek.class, PortTrafficLastWeek.class, 10);
	}
}
