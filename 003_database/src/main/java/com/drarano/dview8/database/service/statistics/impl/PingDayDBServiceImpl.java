/*
 * Handles day-level ping records: status and response-time reads, top-N rankings, per-device
 * history and counts, inserts, deletions, and a day-to-week merge. Most methods pass their
 * arguments to the day persistence object unchanged, and a few guard on a null id first. The merge
 * checks a merge log in the task-lock persistence, keyed on "ping", a code and mergeTime, and
 * skips a mergeTime that already has a row. Otherwise it writes the row, copies week-shaped rows
 * read from the day store into the week store, and prunes week rows by expireTime.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.statistics.PingDayPersistence;
import com.drarano.dview8.database.repository.statistics.PingWeekPersistence;
import com.drarano.dview8.database.service.statistics.PingDayDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PingDayDBServiceImpl implements PingDayDBService {

	private static final Logger logger = LoggerFactory.getLogger(PingDayDBServiceImpl.class);

	@Autowired
	private PingDayPersistence pingDayPersistence;

	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;

	@Autowired
	private PingWeekPersistence pingWeekPersistence;

	/**
	 * 获取设备指定时间之后一天内的PING状态和时延
	 *
	 * @param deviceId
	 * @param afterTime
	 * @return
	 */
	@Override
	public List<PingDay> quertDevicePingStatusOneDayAfterDate(String deviceId, Date afterTime) {

		// The query runs when either deviceId or afterTime is non-null, so one of them may reach
		// the persistence call as null. Null comes back only when both are null.
		if ((deviceId != null) || (afterTime != null)) {
			return this.pingDayPersistence.selectDevicePingStatusOneDayAfterDate(deviceId, afterTime);
		} else {
			return null;
		}
	}

	@Override
	public List<PingDay> queryPingStatusOneDay(List<String> deviceIds, Date statTime) {
		return this.pingDayPersistence.selectPingStatusOneDay(deviceIds, statTime);
	}

	@Override
	public List<PingDay> queryResponseTimeTopN(List<String> deviceIds, Integer limit, Boolean descFlag, Date startTime, Date endTime) {
		return this.pingDayPersistence.selectResponseTimeTopN(deviceIds, limit, descFlag, startTime, endTime);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		pingDayPersistence.removeByDeviceIds(deviceIds);
	}

	@Override
	public List<PingDay> queryResponseTimeByDevice(String deviceId, Date startTime, Date statTime) {
		// A null deviceId returns null without querying, while countResponseTimeByDevice returns 0
		// for the same input.
		if (null != deviceId) {
			return this.pingDayPersistence.selectResponseTimeByDevice(deviceId, startTime, statTime);
		} else {
			return null;
		}
	}

	@Override
	public long countResponseTimeByDevice(String deviceId, Date startTime, Date statTime) {
		// With no deviceId the count is 0 and the database is not touched.
		if (null != deviceId) {
			return this.pingDayPersistence.countResponseTimeByDevice(deviceId, startTime, statTime);
		} else {
			return 0L;
		}
	}

	@Override
	public List<PingDay> queryResponseTime(List<String> deviceIds, Date startTime, Date stateTime, String... columns) {
		// columns is a varargs array. A call with no column names passes an empty array, and the
		// persistence method chooses the fields.
		return this.pingDayPersistence.queryResponseTime(deviceIds, startTime, stateTime, columns);
	}

	@Override
	public void removeMigrationData() {
		pingDayPersistence.removeMigrationData();
	}

	/**
	 * 插入设备一天内的PING状态和时延
	 *
	 * @param pingDay
	 */
	@Override
	public void add(PingDay pingDay) {
		// A null pingDay is ignored silently, with no insert and no error.
		if (pingDay != null) {
			this.pingDayPersistence.insert(pingDay);
		}
	}

	@Override
	public void dropData() {
		pingDayPersistence.dropData();
	}

	@Override
	public void handleDayDataMerge(List<String> deviceIds, Date createTime, Date startTime, Date mergeTime, Date expireTime) {
		try {
			// This handler keys its merge log on the double 2.0. The row it inserts is not removed
			// when the merge throws, so that mergeTime stays marked and later calls return at the
			// count check.
			double code = 2.0;
			long count = coreTaskLockPersistence.countMergeLog("ping", code, mergeTime);
			if (count > 0) {
				// 已被其他任务合并过
				return;
			} else {
				// 发布任务锁
				coreTaskLockPersistence.insertMergeLog("ping", code, mergeTime);
			}
			long s = System.currentTimeMillis();
			// 查询Day数据原始数据，用于合并
			List<PingWeek> updates = pingDayPersistence.selectPingWeekByDeviceIdsAndCreateTime(deviceIds, startTime, mergeTime);
			if (!Utils.isEmpty(updates)) {
				for (PingWeek row : updates) {
					row.setCreateTime(createTime);
				}
				// An empty result skips the insert, but the week pruning by expireTime below still
				// runs.
				pingWeekPersistence.insertBatch(updates);
			}
			// 删除Week中过期的数据
			pingWeekPersistence.removeByDate(expireTime);
			logger.info("[DataMerge @ PingDay] handleTime:{}ms", (System.currentTimeMillis() - s));
		} catch (Exception e) {
			// Exceptions are logged at info level and not rethrown, so a caller cannot tell a
			// failed merge from a skipped or successful one.
			logger.info("[DataMerge @ PingDay] ex:{}", Utils.getErrorMsg(e));
		}
	}
}
