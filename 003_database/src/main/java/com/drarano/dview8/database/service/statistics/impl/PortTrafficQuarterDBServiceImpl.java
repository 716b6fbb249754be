/*
 * Forwards quarterly port-traffic queries, batch inserts, deletes and error-count updates to the
 * quarter persistence. Guards apply only to the detail queries, the device delete and the error
 * update; the other methods pass their arguments through unchanged. Guarded queries can return
 * null, so callers must check for it.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.statistics.PortTrafficQuarterPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficQuarterDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortTrafficQuarterDBServiceImpl implements PortTrafficQuarterDBService {

	@Autowired
	private PortTrafficQuarterPersistence portTrafficQuarterPersistence;

	@Override
	public List<PortTrafficQuarter> queryPortDertail(String deviceId, int type,Date start,Date end) {
		// A null device id or a type of zero or less returns null without querying.
		if (deviceId == null || type <= 0) {
			return null;
		}
		return portTrafficQuarterPersistence.selectPortDertail(deviceId,type,start,end);
	}

	@Override
	public List<PortTrafficQuarter> queryPortDertail(String deviceId, List<Integer> portIds, Date startTime,
			Date endTime) {
		// Returns null only when every argument is null; a partial set of filters is forwarded
		// with its nulls.
		if (deviceId == null && startTime == null && endTime == null && portIds == null) {
			return null;
		}
		return portTrafficQuarterPersistence.selectPortDertail(deviceId, portIds, startTime, endTime);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		// Skips the delete for a null or empty list.
		if (Utils.isEmpty(deviceIds)) {
			return;
		}
		portTrafficQuarterPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public void removeMigrationData() {
		portTrafficQuarterPersistence.removeMigrationData();
	}

	@Override
	public void adds(List<PortTrafficQuarter> portTrafficQuarters) {
		portTrafficQuarterPersistence.adds(portTrafficQuarters);
	}

	@Override
	public void updatePortErrorPackage(String deviceId, Integer portId, Date time, double inError, double outError) {
		// Silently skipped unless the device id is non-empty and both port and time are set.
		if (!Utils.isEmpty(deviceId) && portId != null && time != null) {
			portTrafficQuarterPersistence.updatePortErrorPackage(deviceId,portId,time,inError,outError);
		}
	}

	@Override
	public void dropData() {
		portTrafficQuarterPersistence.dropData();
	}

	@Override
	public List<PortTrafficQuarter> queryPortTraffic(List<String> deviceIds, Date startTime, Date endTime,
			String... portIds) {
		return portTrafficQuarterPersistence.queryPortTraffic(deviceIds, startTime, endTime, portIds);
	}

	@Override
	public List<PortTrafficQuarter> queryPortTraffic(Map<String, List<String>> deviceIds, Date startTime, Date endTime,
			String... conditions) {
		return portTrafficQuarterPersistence.queryPortTraffic(deviceIds, startTime, endTime, conditions);
	}

}
