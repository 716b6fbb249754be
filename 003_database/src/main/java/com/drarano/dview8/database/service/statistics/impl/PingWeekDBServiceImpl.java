/*
 * Service bean for weekly ping statistics: most methods forward straight to the week persistence,
 * some with null checks. handleWeekDataMerge reads week data through the week persistence as
 * PingMonth rows and writes them through the month persistence. A merge-log entry in the core task
 * lock persistence guards that merge.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.statistics.PingMonthPersistence;
import com.drarano.dview8.database.repository.statistics.PingWeekPersistence;
import com.drarano.dview8.database.service.statistics.PingWeekDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PingWeekDBServiceImpl implements PingWeekDBService {
	
	private static final Logger log = LoggerFactory.getLogger(PingWeekDBServiceImpl.class);
	
	@Autowired
	private PingWeekPersistence pingWeekPersistence;
	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;
	@Autowired
	private PingMonthPersistence pingMonthPersistence;
	
	@Override
	public List<PingWeek> queryResponseTimeTopN(List<String> aliveUuids, Integer top, Boolean desc, Date beginTime, Date endTime) {
		return pingWeekPersistence.selectResponseTimeTopN(aliveUuids, top, desc, beginTime, endTime);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		pingWeekPersistence.removeByDeviceIds(deviceIds);
	}

	@Override
	public List<PingWeek> queryResponseTimeByDevice(String deviceId, Date beginTime, Date endTime) {
		// A null device id returns null, not an empty list, so callers must check for null.
		if(deviceId == null) {
			return null;
		}
		return pingWeekPersistence.selectResponseTimeByDevice(deviceId, beginTime, endTime);
	}

	@Override
	public List<PingWeek> queryResponseTime(List<String> aliveUuids, Date beginTime, Date endTime, String... field) {
		return pingWeekPersistence.queryResponseTime(aliveUuids, beginTime, endTime, field);
	}

	@Override
	public void removeMigrationData() {
		pingWeekPersistence.removeMigrationData();
	}

	@Override
	public void add(PingWeek pw) {
		// A null row is ignored rather than passed to insert.
		if(pw != null) {
			pingWeekPersistence.insert(pw);
		}
	}

	@Override
	public void dropData() {
		pingWeekPersistence.dropData();
	}

	@Override
	public void handleWeekDataMerge(List<String> aliveUuids, Date createTime, Date beginTime, Date dataRemoveTime, Date monthTime) {
		try {
			Double taskType = 3.0;
			// The merge log is keyed by module "ping", task type 3.0 and dataRemoveTime. If an
			// entry already exists the merge is skipped; otherwise one is written before any data
			// moves.
			long beforeCount = coreTaskLockPersistence.countMergeLog("ping", taskType, dataRemoveTime);
			if(beforeCount > 0) {
				return;
			}
			coreTaskLockPersistence.insertMergeLog("ping", taskType, dataRemoveTime);
			//记录开始执行数据合并时间
			long start = System.currentTimeMillis();
			List<PingMonth> pmList = pingWeekPersistence.selectPingMonthByDeviceIdsAndCreateTime(aliveUuids, beginTime, dataRemoveTime);
			// Each month row is stamped with createTime before the batch insert. An empty or null
			// result skips the insert, but removeByDate with monthTime still runs.
			if(!Utils.isEmpty(pmList)) {
				for(PingMonth pm : pmList) {
					pm.setCreateTime(createTime);
				}
				pingMonthPersistence.insertBatch(pmList);
			}
			pingMonthPersistence.removeByDate(monthTime);
			log.info("[DataMerge @ PingWeek] handleTime:{}ms", System.currentTimeMillis() - start);
		} catch (Exception e) {
			// Any exception, including one from the lock calls, is caught and logged at info
			// level, so callers never see a failure.
			log.info("[DataMerge @ PingWeek] ex:{}", Utils.getErrorMsg(e));
		}
	}
}
