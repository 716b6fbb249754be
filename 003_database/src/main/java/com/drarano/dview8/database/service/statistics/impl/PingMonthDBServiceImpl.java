/*
 * Handles month-level ping records: top-N response times, per-device history, column-selected
 * reads, inserts, deletions, and a month-to-quarter merge. Reads and writes go to the month
 * persistence object with only null checks added. The merge checks a "ping" merge log with code
 * 4.0 and mergeTime, and skips the work if a row exists. Otherwise it copies quarter rows built
 * from month data into the quarter store and prunes quarter rows by expireTime.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.statistics.PingMonthPersistence;
import com.drarano.dview8.database.repository.statistics.PingQuarterPersistence;
import com.drarano.dview8.database.service.statistics.PingMonthDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PingMonthDBServiceImpl implements PingMonthDBService {

	private static final Logger logger = LoggerFactory.getLogger(PingMonthDBServiceImpl.class);

	@Autowired
	private PingMonthPersistence pingMonthPersistence;
	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;
	@Autowired
	private PingQuarterPersistence pingQuarterPersistence;

	/**
	 * 获取设备一月内的时延top N
	 * 
	 * @param deviceIds
	 * @param limit
	 * @param descFlag
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	@Override
	public List<PingMonth> queryResponseTimeTopN(List<String> deviceIds, Integer limit, Boolean descFlag, Date startTime, Date endTime) {
		return this.pingMonthPersistence.selectResponseTimeTopN(deviceIds, limit, descFlag, startTime, endTime);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		pingMonthPersistence.removeByDeviceIds(deviceIds);
	}

	/**
	 * 查询设备一月内的PING时延历史数据
	 *
	 * @param deviceId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	@Override
	public List<PingMonth> queryResponseTimeByDevice(String deviceId, Date startTime, Date endTime) {
		// A null deviceId returns null without querying, so callers must null-check the list.
		if (null != deviceId) {
			return this.pingMonthPersistence.selectResponseTimeByDevice(deviceId, startTime, endTime);
		} else {
			return null;
		}
	}

	@Override
	public List<PingMonth> queryResponseTime(List<String> deviceIds, Date startTime, Date stateTime, String... columns) {
		// columns is varargs. Calling without names hands an empty array to the persistence
		// method.
		return this.pingMonthPersistence.queryResponseTime(deviceIds, startTime, stateTime, columns);
	}

	@Override
	public void removeMigrationData() {
		pingMonthPersistence.removeMigrationData();
	}

	/**
	 * 插入设备一月内的PING时延
	 *
	 * @param pingMonth
	 */
	@Override
	public void add(PingMonth pingMonth) {
		// A null pingMonth is ignored without an error.
		if (pingMonth != null) {
			this.pingMonthPersistence.insert(pingMonth);
		}
	}

	@Override
	public void dropData() {
		pingMonthPersistence.dropData();
	}

	@Override
	public void handleMonthDataMerge(List<String> deviceIds, Date createTime, Date startTime, Date mergeTime, Date expireTime) {
		try {
			// The log row inserted under code 4.0 is not removed when the merge throws, so that
			// mergeTime is skipped on later calls.
			double code = 4.0;
			long count = coreTaskLockPersistence.countMergeLog("ping", code, mergeTime);
			if (count > 0) {
				// 已被其他任务合并过
				return;
			} else {
				// 发布任务锁
				coreTaskLockPersistence.insertMergeLog("ping", code, mergeTime);
			}
			long s = System.currentTimeMillis();
			// 查询Month数据原始数据，用于合并
			List<PingQuarter> updates = pingMonthPersistence.selectPingQuarterByDeviceIdsAndCreateTime(deviceIds, startTime, mergeTime);
			if (!Utils.isEmpty(updates)) {
				for (PingQuarter row : updates) {
					row.setCreateTime(createTime);
				}
				// An empty result skips the insert, but quarter rows are still pruned by
				// expireTime afterwards.
				pingQuarterPersistence.insertBatch(updates);
			}
			// 删除Quarter中过期的数据
			pingQuarterPersistence.removeByDate(expireTime);
			logger.info("[DataMerge @ PingMonth] handleTime:{}ms", (System.currentTimeMillis() - s));
		} catch (Exception e) {
			// Any exception ends up here as an info log. The caller sees a normal return.
			logger.info("[DataMerge @ PingMonth] ex:{}", Utils.getErrorMsg(e));
		}
	}
}
