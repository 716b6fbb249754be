/*
 * Writes and reads hourly flash utilisation rows through FlashUtiliHourPersistence and rolls
 * stored flash rows up to coarser periods. Most methods check their input with Utils.isEmpty or a
 * null test and then make a single persistence call. handleDataMerge first claims the period in
 * the merge log kept by CoreTaskLockPersistence. It then asks the hour persistence to merge one
 * level, chosen by the DataMergeEnum value, and deletes the claim again if anything throws.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.FlashUtiliDay;
import com.drarano.dview8.common.model.monitor.FlashUtiliHour;
import com.drarano.dview8.common.model.monitor.FlashUtiliMonth;
import com.drarano.dview8.common.model.monitor.FlashUtiliQuarter;
import com.drarano.dview8.common.model.monitor.FlashUtiliWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.monitor.FlashUtiliHourPersistence;
import com.drarano.dview8.database.service.monitor.FlashUtiliHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlashUtiliHourDBServiceImpl implements FlashUtiliHourDBService {
	
	private static final Logger logger = LoggerFactory.getLogger(FlashUtiliHourDBServiceImpl.class);
	
	/**
	 * Holds the merge log, which only handleDataMerge uses; its rows are keyed by a metric name, a
	 * merge code and a period start.
	 */
	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;
	
	@Autowired
	private FlashUtiliHourPersistence flashUtiliHourPersistence;

	@Override
	public FlashUtiliHour add(FlashUtiliHour flashUtiliHour) {
		// A null record comes back as null and nothing is inserted.
		if(flashUtiliHour == null) {
			return flashUtiliHour;
		}
		return flashUtiliHourPersistence.insert(flashUtiliHour);
	}
	
	@Override
	public List<FlashUtiliHour> adds(List<FlashUtiliHour> flashUtiliHourList) {
		if(Utils.isEmpty(flashUtiliHourList)) {
			return flashUtiliHourList;
		}
		return flashUtiliHourPersistence.batchInsert(flashUtiliHourList);
	}

	@Override
	public List<FlashUtiliHour> queryFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// Returns null, not an empty list, for an empty device id, so callers must null-check; the
		// time bounds are passed on unchecked.
		if(Utils.isEmpty(deviceId)) {
			return null;
		}
		return flashUtiliHourPersistence.selectFlashByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<FlashUtiliHour> queryFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		if(Utils.isEmpty(deviceId)) {
			return null;
		}
		return flashUtiliHourPersistence.selectFlashGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public FlashUtiliHour queryNewestFlashByDeviceId(String deviceId) {
		if(Utils.isEmpty(deviceId)) {
			return null;
		}
		return flashUtiliHourPersistence.selectNewestFlashByDeviceId(deviceId);
	}

	@Override
	public List<FlashUtiliHour> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
		if(Utils.isEmpty(deviceIds)) {
			return null;
		}
		return flashUtiliHourPersistence.selectMonitorTopN(deviceIds, startTime, endTime);
	}

	@Override
	public long removeByDeviceIds(List<String> mdeviceIds) {
		if(Utils.isEmpty(mdeviceIds)) {
			return 0;
		}
		return flashUtiliHourPersistence.deleteByDeviceIds(mdeviceIds);
	}

	@Override
	public void dropData() {
		flashUtiliHourPersistence.dropData();
	}
	
	/**
	 * Each (ref, stat, bt) triple is merged at most once; the merge log kept by
	 * coreTaskLockPersistence is the guard, and a merge that throws removes its row again.
	 */
	@Override
	public void handleDataMerge(DataMergeEnum dme, Date startTime, Date endTime, Date bt, Date et, List<String> deviceIds) {
		try {
			// The numeric code keys the merge log, while the branch below is chosen by comparing
			// the enum's string value.
			int stat = dme.getCode();
			// Separates flash claims from other metrics that share the same log.
			String ref = "flash";
			if(coreTaskLockPersistence.countMergeLog(ref, stat, bt) > 0) {
				return;
			}
			// The log row is written before the merge runs. A later call for the same bt then
			// returns early, unless the merge below throws and the catch removes the row.
			coreTaskLockPersistence.insertMergeLog(ref, stat, bt);
			// Timing starts after the claim, so handleTime covers just the merge.
			long startTimeStamp = System.currentTimeMillis();
			// Every level uses the hour persistence's dataMerge with a source and a target class;
			// Day_To_Week, for example, reads FlashUtiliDay rows and writes FlashUtiliWeek rows. A
			// value that matches none of the four branches merges nothing, yet the log row stays.
			if(DataMergeEnum.Hour_To_Day.getValue().equals(dme.getValue())) {
				Class<? extends FlashUtiliHour> sourceClass = FlashUtiliHour.class;
				Class<? extends FlashUtiliDay> targetClass = FlashUtiliDay.class;
				flashUtiliHourPersistence.dataMerge(startTime, endTime, bt, et, sourceClass, targetClass);
			} else if(DataMergeEnum.Day_To_Week.getValue().equals(dme.getValue())) {
				Class<? extends FlashUtiliDay> sourceClass = FlashUtiliDay.class;
				Class<? extends FlashUtiliWeek> targetClass = FlashUtiliWeek.class;
				flashUtiliHourPersistence.dataMerge(startTime, endTime, bt, et, sourceClass, targetClass);
			} else if(DataMergeEnum.Week_To_Month.getValue().equals(dme.getValue())) {
				Class<? extends FlashUtiliWeek> sourceClass = FlashUtiliWeek.class;
				Class<? extends FlashUtiliMonth> targetClass = FlashUtiliMonth.class;
				flashUtiliHourPersistence.dataMerge(startTime, endTime, bt, et, sourceClass, targetClass);
			} else if(DataMergeEnum.Month_To_Quarter.getValue().equals(dme.getValue())) {
				Class<? extends FlashUtiliMonth> sourceClass = FlashUtiliMonth.class;
				Class<? extends FlashUtiliQuarter> targetClass = FlashUtiliQuarter.class;
				flashUtiliHourPersistence.dataMerge(startTime, endTime, bt, et, sourceClass, targetClass);
			}
			if(LogPrintUtils.LogDataMerge) {
				logger.info("[DataMerge_{} @ {}] handleTime:{}ms", dme.getValue(), ref, System.currentTimeMillis() - startTimeStamp);
			}
		} catch (Exception e) {
			// Uses literals because ref and stat are scoped to the try. Deleting the row lets a
			// later call retry this bt; the exception is not rethrown, so the caller sees a normal
			// return.
			coreTaskLockPersistence.removeMergeLog("flash", dme.getCode(), bt);
			logger.info("[DataMerge_{} @ flash] ex:{}", dme.getValue(), Utils.getErrorMsg(e));
		}
	}

}
