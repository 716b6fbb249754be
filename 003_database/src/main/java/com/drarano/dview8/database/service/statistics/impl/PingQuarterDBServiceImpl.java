/*
 * Handles quarter-level ping records: top-N response times, per-device history, column-selected
 * reads, inserts and deletions, each handed to the quarter persistence object. Its own logic is
 * limited to two guards: a null deviceId returns null from the history query, and a null record is
 * not inserted.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.database.repository.statistics.PingQuarterPersistence;
import com.drarano.dview8.database.service.statistics.PingQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PingQuarterDBServiceImpl implements PingQuarterDBService {

	@Autowired
	private PingQuarterPersistence pingQuarterPersistence;

	/**
	 * 获取设备一季度内的时延top N
	 * 
	 * @param deviceIds
	 * @param limit
	 * @param descFlag
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	@Override
	public List<PingQuarter> queryResponseTimeTopN(List<String> deviceIds, Integer limit, Boolean descFlag, Date startTime, Date endTime) {
		return this.pingQuarterPersistence.selectResponseTimeTopN(deviceIds, limit, descFlag, startTime, endTime);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		pingQuarterPersistence.removeByDeviceIds(deviceIds);
	}

	/**
	 * 查询设备一季度内的PING时延历史数据
	 *
	 * @param deviceId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	@Override
	public List<PingQuarter> queryResponseTimeByDevice(String deviceId, Date startTime, Date endTime) {
		// A null deviceId gives null, not an empty list, and no query runs.
		if (null != deviceId) {
			return this.pingQuarterPersistence.selectResponseTimeByDevice(deviceId, startTime, endTime);
		} else {
			return null;
		}
	}

	@Override
	public void removeMigrationData() {
		pingQuarterPersistence.removeMigrationData();
	}

	/**
	 * 插入设备一季度内的PING时延
	 *
	 * @param pingQuarter
	 */
	@Override
	public void add(PingQuarter pingQuarter) {
		// A null pingQuarter is skipped silently.
		if (pingQuarter != null) {
			this.pingQuarterPersistence.insert(pingQuarter);
		}
	}

	@Override
	public void dropData() {
		pingQuarterPersistence.dropData();
	}

	@Override
	public List<PingQuarter> queryResponseTime(List<String> deviceIds, Date startTime, Date stateTime, String... columns) {
		// columns is varargs, so a call with no column names passes an empty array, and the
		// persistence query decides which fields are read.
		return this.pingQuarterPersistence.queryResponseTime(deviceIds, startTime, stateTime, columns);
	}
}
