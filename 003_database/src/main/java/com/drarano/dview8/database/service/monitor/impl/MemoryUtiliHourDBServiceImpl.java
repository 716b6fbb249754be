/*
 * Writes and reads hourly memory utilisation rows through MemoryUtiliHourPersistence and rolls
 * stored memory rows up to coarser periods. Reads check for an empty device id or id list first.
 * Most return null in that case, but queryNewestMonitorByDeviceIds and queryHourMonitorTopN return
 * an empty list, and queryMonitor has no check. handleDataMerge claims a period in the
 * CoreTaskLockPersistence merge log and runs one merge level, picked by the DataMergeEnum value,
 * through the hour persistence. It deletes the claim when anything throws, so the period can be
 * retried.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;
import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.monitor.MemoryUtiliHourPersistence;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemoryUtiliHourDBServiceImpl implements MemoryUtiliHourDBService {
	
	private static final Logger logger = LoggerFactory.getLogger(MemoryUtiliHourDBServiceImpl.class);
	
	@Autowired
	private MemoryUtiliHourPersistence memoryUtiliHourPersistence;
	
	/**
	 * Used only by handleDataMerge, to count, insert and remove merge-log rows under the name
	 * "memory".
	 */
	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;

	@Override
	public MemoryUtiliHour add(MemoryUtiliHour memoryUtiliHour) {
		if(memoryUtiliHour == null) {
			return memoryUtiliHour;
		}
		return memoryUtiliHourPersistence.insert(memoryUtiliHour);
	}
	
	@Override
	public List<MemoryUtiliHour> adds(List<MemoryUtiliHour> memoryUtiliHourList) {
		if(Utils.isEmpty(memoryUtiliHourList)) {
			return memoryUtiliHourList;
		}
		return memoryUtiliHourPersistence.batchInsert(memoryUtiliHourList);
	}

	@Override
	public List<MemoryUtiliHour> queryMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// Returns null, not an empty list, when the device id is empty; startTime and endTime are
		// passed on unchecked.
		if(!Utils.isEmpty(deviceId)) {
			return memoryUtiliHourPersistence.selectMemoryByDeviceIdAndTime(deviceId, startTime, endTime);
		}
		return null;
	}

	@Override
	public List<MemoryUtiliHour> queryMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		if(!Utils.isEmpty(deviceId)) {
			return memoryUtiliHourPersistence.selectMemoryGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
		}
		return null;
	}

	@Override
	public MemoryUtiliHour queryNewestMemoryByDeviceId(String deviceId) {
		if(!Utils.isEmpty(deviceId)) {
			return memoryUtiliHourPersistence.selectNewestMemoryByDeviceId(deviceId);
		}
		return null;
	}

	@Override
	public List<MemoryUtiliHour> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
		if(!Utils.isEmpty(deviceIds)) {
			return memoryUtiliHourPersistence.selectMonitorTopN(deviceIds, startTime, endTime);
		}
		return null;
	}

	@Override
	public long removeByDeviceIds(List<String> mdeviceIds) {
		if(Utils.isEmpty(mdeviceIds)) {
			return 0;
		}
		return memoryUtiliHourPersistence.deleteByDeviceIds(mdeviceIds);
	}

	@Override
	public List<MemoryUtiliHour> queryNewestMemoryByDeviceId(String deviceId, Long start) {
		// This overload takes a Long start and returns a list, yet still returns null for an empty
		// id.
		if(Utils.isEmpty(deviceId)) {
			return null;
		}
		return memoryUtiliHourPersistence.selectNewestMemoryByDeviceId(deviceId, start);
	}

	@Override
	public void removeMigrationData() {
		memoryUtiliHourPersistence.removeMigrationData();
	}

	@Override
	public List<MemoryUtiliHour> queryNewestMonitorByDeviceIds(List<String> deviceIds) {
		if(Utils.isEmpty(deviceIds)) {
			// Returns a new empty list rather than null, so callers can iterate directly.
			return new ArrayList<>();
		}
		return memoryUtiliHourPersistence.queryNewestMonitorByDeviceIds(deviceIds);
	}

	@Override
	public List<MemoryUtiliHour> queryMonitor(List<String> deviceIds, Date startTime, Date endTime, String... filterFields) {
		// No check: deviceIds and filterFields go to the persistence call as given.
		return memoryUtiliHourPersistence.queryMonitor(deviceIds, startTime, endTime, filterFields);
	}

	@Override
	public void dropData() {
		memoryUtiliHourPersistence.dropData();
	}
	
	@Override
	public List<MemoryUtiliHour> queryHourMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
		if(Utils.isEmpty(deviceIds)) {
			// Guava's Lists.newArrayList gives a new mutable empty list, so empty ids produce an
			// empty result rather than null.
			return Lists.newArrayList();
		}
		return memoryUtiliHourPersistence.queryHourMonitorTopN(deviceIds, startTime, endTime, topN);
	}
	
	/**
	 * Each (ref, stat, bt) triple is merged at most once; the merge log in coreTaskLockPersistence
	 * records the claim, and a merge that throws removes it again.
	 */
	@Override
	public void handleDataMerge(DataMergeEnum dme, Date startTime, Date endTime, Date bt, Date et, List<String> deviceIds) {
		try {
			// The numeric code keys the merge log; the branch below is chosen by the enum's string
			// value instead.
			int stat = dme.getCode();
			// Keeps memory claims apart from other metrics in the same log, such as the flash
			// service's.
			String ref = "memory";
			// An existing row means this period was already claimed, so the call returns without
			// merging or logging.
			if(coreTaskLockPersistence.countMergeLog(ref, stat, bt) > 0) {
				return;
			}
			// The claim is written before the merge. A later call for the same bt then returns
			// early, unless the merge below throws and the catch removes the claim.
			coreTaskLockPersistence.insertMergeLog(ref, stat, bt);
			// Measured after the claim, so handleTime covers only the merge branch.
			long startTimeStamp = System.currentTimeMillis();
			// Each level is served by the hour persistence's dataMerge with a source and a target
			// class; Week_To_Month, for instance, reads MemoryUtiliWeek rows and writes
			// MemoryUtiliMonth rows. A value that matches no branch merges nothing but keeps the
			// claim.
			if(DataMergeEnum.Hour_To_Day.getValue().equals(dme.getValue())) {
				Class<? extends MemoryUtiliHour> sourceClass = MemoryUtiliHour.class;
				Class<? extends MemoryUtiliDay> targetClass = MemoryUtiliDay.class;
				memoryUtiliHourPersistence.dataMerge(startTime, endTime, bt, et, sourceClass, targetClass);
			} else if(DataMergeEnum.Day_To_Week.getValue().equals(dme.getValue())) {
				Class<? extends MemoryUtiliDay> sourceClass = MemoryUtiliDay.class;
				Class<? extends MemoryUtiliWeek> targetClass = MemoryUtiliWeek.class;
				memoryUtiliHourPersistence.dataMerge(startTime, endTime, bt, et, sourceClass, targetClass);
			} else if(DataMergeEnum.Week_To_Month.getValue().equals(dme.getValue())) {
				Class<? extends MemoryUtiliWeek> sourceClass = MemoryUtiliWeek.class;
				Class<? extends MemoryUtiliMonth> targetClass = MemoryUtiliMonth.class;
				memoryUtiliHourPersistence.dataMerge(startTime, endTime, bt, et, sourceClass, targetClass);
			} else if(DataMergeEnum.Month_To_Quarter.getValue().equals(dme.getValue())) {
				Class<? extends MemoryUtiliMonth> sourceClass = MemoryUtiliMonth.class;
				Class<? extends MemoryUtiliQuarter> targetClass = MemoryUtiliQuarter.class;
				memoryUtiliHourPersistence.dataMerge(startTime, endTime, bt, et, sourceClass, targetClass);
			}
			// The timing line is written only when the LogDataMerge switch is on.
			if(LogPrintUtils.LogDataMerge) {
				logger.info("[DataMerge_{} @ {}] handleTime:{}ms", dme.getValue(), ref, System.currentTimeMillis() - startTimeStamp);
			}
		} catch (Exception e) {
			// Uses the literal and dme.getCode() because ref and stat are scoped to the try. The
			// exception is swallowed, so the caller returns normally and only this info line
			// records the failure.
			coreTaskLockPersistence.removeMergeLog("memory", dme.getCode(), bt);
			logger.info("[DataMerge_{} @ memory] ex:{}", dme.getValue(), Utils.getErrorMsg(e));
		}
	}

}
