/*
 * Handles hour-level ping records: single and batch inserts, status and online counts,
 * response-time rankings, the newest sample, per-device history, deletions and two merge entry
 * points. Reads and writes go straight to the hour persistence object, apart from null-id guards,
 * an empty-list guard and a default end time. The deprecated handleHourDataMerge reads day rows
 * built from hour data, rescales each average and inserts them into the day store. handleDataMerge
 * picks source and target entity classes from a DataMergeEnum and gives the whole merge to a
 * single persistence call. Both merges first look up a merge log keyed on "ping", a code and
 * mergeTime, and skip work that is already logged.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.statistics.PingDayPersistence;
import com.drarano.dview8.database.repository.statistics.PingHourPersistence;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PingHourDBServiceImpl implements PingHourDBService {

	private static final Logger logger = LoggerFactory.getLogger(PingHourDBServiceImpl.class);

	@Autowired
	private PingHourPersistence pingHourPersistence;

	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;
	@Autowired
	private PingDayPersistence pingDayPersistence;

	/**
	 * 插入设备一小时内的PING状态和时延
	 *
	 * @param pingHour
	 */
	@Override
	public void addDevicePingStatusOneHour(PingHour pingHour) {
		// A null pingHour is dropped without an insert or an error.
		if (pingHour != null) {
			this.pingHourPersistence.insertOne(pingHour);
		}
	}

	@Override
	public void adds(List<PingHour> pingHours) {
		// An empty list skips the batch insert, so the persistence layer never gets an empty
		// batch.
		if (!Utils.isEmpty(pingHours)) {
			this.pingHourPersistence.insertBatch(pingHours);
		}
	}

	@Override
	public List<Map> queryPingStatusCount(List<String> deviceIds, Date startTime, Date endTime) {
		return this.pingHourPersistence.selectPingStatusCount(deviceIds, startTime, endTime);
	}

	@Override
	public List<Map> queryOnlineCount(List<String> deviceIds, Date startTime, Date endTime) {
		return this.pingHourPersistence.selectOnlineCount(deviceIds, startTime, endTime);
	}

	@Override
	public List<PingHour> queryResponseTimeTopN(List<String> deviceIds, Integer limit, Boolean descFlag, Date startTime) {
		// This overload has no end time, and only startTime bounds the ranking. The overload below
		// takes an end time and fills it in when it is null.
		return this.pingHourPersistence.selectResponseTimeTopN(deviceIds, limit, descFlag, startTime);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		pingHourPersistence.removeByDeviceIds(deviceIds);
	}

	@Override
	public List<PingHour> queryResponseTimeTopN(List<String> deviceIds, Boolean descFlag, Date startTime, Date endTime, Integer limit) {
		// nowDate is created on every call but used only when endTime is null. A missing end then
		// means the range ends at the moment of the call.
		Date nowDate = new Date();
		if (null == endTime) {
			endTime = nowDate;
		}
		return this.pingHourPersistence.selectResponseTimeTopN(deviceIds, descFlag, startTime, endTime, limit);
	}

	@Override
	public List<PingHour> queryResponseTimeByDevice(String deviceId, Date startTime, Date statTime) {
		// A null deviceId returns null rather than an empty list.
		if (null != deviceId) {
			return this.pingHourPersistence.selectResponseTimeByDevice(deviceId, startTime, statTime);
		} else {
			return null;
		}
	}

	@Override
	public PingHour queryNewestPingByDeviceId(String pkId) {
		// 时延最新的值
		if (null != pkId) {
			// Reached only for a non-null pkId. A null pkId returns null without querying.
			return this.pingHourPersistence.selectNewestPingByDeviceId(pkId);
		} else {
			return null;
		}
	}

	@Override
	public List<PingHour> queryResponseTime(List<String> deviceIds, Date startTime, Date stateTime, String... args) {
		// args is varargs, so a call without column names passes an empty array to the persistence
		// method.
		return this.pingHourPersistence.queryResponseTime(deviceIds, startTime, stateTime, args);
	}

	@Override
	public void removeMigrationData() {
		pingHourPersistence.removeMigrationData();
	}

	@Override
	public void dropData() {
		pingHourPersistence.dropData();
	}

	@Override
	@Deprecated
	public void handleHourDataMerge(List<String> deviceIds, Date createTime, Date startTime, Date mergeTime, Date expireTime) {
		try {
			// Code 1.0 keys this handler's merge log. Unlike handleDataMerge, the row is kept if
			// the merge throws, so that mergeTime is skipped from then on.
			double code = 1.0;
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
			List<PingDay> updates = pingHourPersistence.selectPingDayByDeviceIdsAndCreateTime(deviceIds, startTime, mergeTime);
			if (!Utils.isEmpty(updates)) {
				Integer pingCount;
				Long responseTimeAvg;
				Integer onlineCount;
				for (PingDay row : updates) {
					pingCount = row.getPingCount();
					responseTimeAvg = row.getResponseTimeAvg();
					// When all three fields are present and onlineCount is not 0, the average is
					// rescaled as avg*pingCount/onlineCount. For example, avg 30, pingCount 12 and
					// onlineCount 10 give 360/10 = 36. Long division truncates, so 10*5/3 gives
					// 16. Rows with a null field or zero online devices keep their average.
					onlineCount = row.getOnlineCount();
					// 处理在线0台
					if (onlineCount != null && pingCount != null && responseTimeAvg != null && onlineCount != 0) {
						// 这里不是PingCount
						row.setResponseTimeAvg((responseTimeAvg * pingCount) / onlineCount);
					}
					// createTime is set on every row, whether it was rescaled or not.
					row.setCreateTime(createTime);
				}
				// After this insert, day rows are pruned by expireTime. Pruning also runs when no
				// rows were found.
				pingDayPersistence.insertBatch(updates);
			}
			// 删除Day中过期的数据
			pingDayPersistence.removeByDate(expireTime);
			logger.info("[DataMerge @ PingHour] handleTime:{}ms", (System.currentTimeMillis() - s));
		} catch (Exception e) {
			// Failures are logged at info level and swallowed, and the merge log row written above
			// stays in place.
			logger.info("[DataMerge @ PingHour] ex:{}", Utils.getErrorMsg(e));
		}
	}

	@Override
	public List<PingHour> queryHourResponseTimeTopN(List<String> queryDeviceIds, Boolean descFlag, Date statTime, Date endTime, Integer limit) {
		// An empty device list returns a new empty list without a query.
		if (Utils.isEmpty(queryDeviceIds)) {
			return Lists.newArrayList();
		}
		return this.pingHourPersistence.queryHourResponseTimeTopN(queryDeviceIds, descFlag, statTime, endTime, limit);
	}

	/**
	 * General merge for every ping level through a single dataMerge call. Only the first call per
	 * "ping", code and mergeTime proceeds. The log is written before merging and removed again if
	 * the merge throws, so a later call for that mergeTime can merge it.
	 */
	@Override
	public void handleDataMerge(DataMergeEnum dme, Date createTime, Date startTime, Date mergeTime, Date expireTime, List<String> deviceIds) {
		try {
			// The enum's int code keys the log, so each merge level is logged separately even when
			// several levels share one mergeTime.
			int code = dme.getCode();
			long count = coreTaskLockPersistence.countMergeLog("ping", code, mergeTime);
			if (count > 0) {
				// 已被其他任务合并过
				return;
			} else {
				// 发布任务锁
				coreTaskLockPersistence.insertMergeLog("ping", code, mergeTime);
			}
			long s = System.currentTimeMillis();

			// These Hour-to-Day classes are also the defaults: if dme matches none of the four
			// values, they are kept and dataMerge still runs with them.
			Class sourceClz = PingHour.class;
			Class targetClz = PingDay.class;
			if (DataMergeEnum.Hour_To_Day.getValue().equals(dme.getValue())) {
				sourceClz = PingHour.class;
				targetClz = PingDay.class;
			} else if (DataMergeEnum.Day_To_Week.getValue().equals(dme.getValue())) {
				sourceClz = PingDay.class;
				targetClz = PingWeek.class;
			} else if (DataMergeEnum.Week_To_Month.getValue().equals(dme.getValue())) {
				sourceClz = PingWeek.class;
				targetClz = PingMonth.class;
			} else if (DataMergeEnum.Month_To_Quarter.getValue().equals(dme.getValue())) {
				sourceClz = PingMonth.class;
				targetClz = PingQuarter.class;
			}

			// The persistence layer performs the whole merge for every level, using the chosen
			// classes, the device list, the time window and expireTime.
			pingHourPersistence.dataMerge(deviceIds, createTime, startTime, mergeTime, expireTime, sourceClz, targetClz);
			// Timing is logged only when the LogDataMerge switch is on.
			if (LogPrintUtils.LogDataMerge) {
				logger.info("[DataMerge_{} @ Ping] handleTime:{}ms", dme.getValue(), (System.currentTimeMillis() - s));
			}
		} catch (Exception e) {
			// Removing the log row after a failure lets a later call with the same dme and
			// mergeTime try the merge again. The exception itself is logged, not rethrown.
			coreTaskLockPersistence.removeMergeLog("ping", dme.getCode(), mergeTime);
			logger.info("[DataMerge_{} @ Ping] ex:{}", dme.getValue(), Utils.getErrorMsg(e));
		}
	}
}
