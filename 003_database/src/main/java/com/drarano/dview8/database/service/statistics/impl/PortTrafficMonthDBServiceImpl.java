/*
 * Wraps the persistence layer for monthly port traffic with light argument guards and passes
 * reads, writes, deletes and error-count updates straight through. It also builds rolling
 * last-month and last-quarter summaries by calling the merge on the last-hour persistence, with a
 * window ending at the current time. Some guarded queries return null instead of reaching storage,
 * so callers must handle null as well as empty results.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PortTrafficLastMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficLastQuarter;
import com.drarano.dview8.common.model.monitor.PortTrafficMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastHourPersistence;
import com.drarano.dview8.database.repository.statistics.PortTrafficMonthPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficMonthDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortTrafficMonthDBServiceImpl implements PortTrafficMonthDBService {

	@Autowired
	private PortTrafficMonthPersistence portTrafficMonthPersistence;
	@Autowired
	private PortTrafficLastHourPersistence portTrafficLastHourPersistence;

	@Override
	public List<PortTrafficMonth> queryPortDertail(String deviceId, int type,Date start,Date end) {
		// A null device id or a type of zero or less returns null rather than an empty list.
		if (deviceId == null || type <= 0) {
			return null;
		}
		return portTrafficMonthPersistence.selectPortDertail(deviceId,type,start,end);
	}

	@Override
	public List<PortTrafficMonth> queryPortDertail(String deviceId, List<Integer> portIds, Date startTime,
			Date endTime) {
		// Null is returned only when all four arguments are null; if any one is set, the rest go
		// to the query as null.
		if (deviceId == null && startTime == null && endTime == null && portIds == null) {
			return null;
		}
		return portTrafficMonthPersistence.selectPortDertail(deviceId, portIds, startTime, endTime);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		// A null or empty id list skips the delete, so storage is not called with an empty set.
		if (Utils.isEmpty(deviceIds)) {
			return;
		}
		portTrafficMonthPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public void addDevicePortTrafficMonths(List<PortTrafficMonth> portTrafficMonths) {
		portTrafficMonthPersistence.addDevicePortTrafficMonths(portTrafficMonths);
	}

	@Override
	public void removeMigrationData() {
		portTrafficMonthPersistence.removeMigrationData();
	}

	@Override
	public List<PortTrafficMonth> queryPortTraffic(List<String> deviceIds, Date startTime, Date endTime,
			String... portIds) {
		return portTrafficMonthPersistence.queryPortTraffic(deviceIds, startTime, endTime, portIds);
	}

	@Override
	public void updatePortErrorPackage(String deviceId, Integer portId, Date time, double inError, double outError) {
		// Nothing is written, and nothing is reported, when the device id is empty or the port or
		// time is null.
		if (!Utils.isEmpty(deviceId) && portId != null && time != null) {
			portTrafficMonthPersistence.updatePortErrorPackage(deviceId,portId,time,inError,outError);
		}
	}

	@Override
	public void dropData() {
		portTrafficMonthPersistence.dropData();
	}

	@Override
	public List<PortTrafficMonth> queryPortTraffic(Map<String, List<String>> devicePortIds, Date startTime, Date endTime,
			String... rrdList) {
		return portTrafficMonthPersistence.queryPortTraffic(devicePortIds, startTime, endTime, rrdList);
	}


	/**
	 * Same window and top count as PortTrafficLastHourDBServiceImpl.handleDataMergeLast.
	 */
	@Override
	public void handleLastMonthDataMerge() {
		// The window is 30 days of 86,400,000 ms, so 2,592,000,000 ms back from now, which exceeds
		// the int range and so needs the long literal. Month rows are the source and last-month
		// rows the target.
		Date now = new Date();
		portTrafficLastHourPersistence.dataMergeLast(null, new Date(now.getTime() - 86400000L * 30), now, PortTrafficMonth.class, PortTrafficLastMonth.class, 10);
	}

	@Override
	public void handleLastQuarterDataMerge() {
		// The window is 90 days, or 7,776,000,000 ms. Quarter rows, not month rows, feed the
		// last-quarter target even though this is the month service.
		Date now = new Date();
		portTrafficLastHourPersistence.dataMergeLast(null, new Date(now.getTime() - 86400000L * 30 * 3), now, PortTrafficQuarter.class, PortTrafficLastQuarter.class, 10);
	}
}
