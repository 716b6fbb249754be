/*
 * Stores and reads hourly CPU rows through CPUUtiliHourPersistence and drives the CPU roll-ups
 * from hour to day and on up to quarter. Most methods delegate after an emptiness check, but the
 * empty result differs per method. handleDataMerge keys a merge log in CoreTaskLockPersistence by
 * "cpu", the merge code and obtainTime, so one period is merged once, and a failure is logged
 * instead of thrown.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.monitor.CPUUtiliHourPersistence;
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CPUUtilizationHourDBServiceImpl implements CPUUtiliHourDBService {
    private static final Logger logger = LoggerFactory.getLogger(CPUUtilizationHourDBServiceImpl.class);

    @Autowired
    private CPUUtiliHourPersistence cpuUtiliHourPersistence;

    /**
     * Holds the merge log that handleDataMerge checks, writes and, on failure, deletes; no other
     * method here touches it.
     */
    @Autowired
    private CoreTaskLockPersistence coreTaskLockPersistence;

    @Override
    public CPUUtiliHour add(CPUUtiliHour cpu) {
        if (cpu == null) {
            return cpu;
        }
        return cpuUtiliHourPersistence.insert(cpu);
    }

    @Override
    public List<CPUUtiliHour> adds(List<CPUUtiliHour> cpus) {
        // An empty input is handed back as the same object rather than a new list, so no batch
        // insert runs for it.
        if (Utils.isEmpty(cpus)) {
            return cpus;
        }

        return cpuUtiliHourPersistence.batchInsert(cpus);
    }

    @Override
    public List<CPUUtiliHour> queryCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return cpuUtiliHourPersistence.selectCpuByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<CPUUtiliHour> queryCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return cpuUtiliHourPersistence.selectCpuGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public CPUUtiliHour queryNewestCPUByDeviceId(String deviceId) {
        if (!Utils.isEmpty(deviceId)) {
            return cpuUtiliHourPersistence.selectNewestCPUByDeviceId(deviceId);
        }
        return null;
    }
    
    @Override
    public List<CPUUtiliHour> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime) {
        // Returns null, not an empty list, when no devices are given, unlike
        // queryNewestCPUByDeviceIds and queryHourMonitorTopN below; callers iterating the result
        // must check for null.
        if (!Utils.isEmpty(deviceIdList)) {
            return cpuUtiliHourPersistence.selectMonitorTopN(deviceIdList, startTime, endTime);
        }
        return null;
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        return cpuUtiliHourPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<CPUUtiliHour> queryNewestCPUByDeviceId(String deviceId, Long limit) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return cpuUtiliHourPersistence.selectNewestCPUByDeviceId(deviceId, limit);
    }

    @Override
    public void removeMigrationData() {
        cpuUtiliHourPersistence.removeMigrationData();
    }

    @Override
    public List<CPUUtiliHour> queryNewestCPUByDeviceIds(List<String> deviceIds) {
        if (!Utils.isEmpty(deviceIds)) {
            return cpuUtiliHourPersistence.queryNewestCPUByDeviceIds(deviceIds);
        }
        return new ArrayList<>();
    }

    @Override
    public List<CPUUtiliHour> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys) {
        return cpuUtiliHourPersistence.queryMonitor(deviceIdList, startTime, endTime, keys);
    }

    @Override
    public void dropData() {
        cpuUtiliHourPersistence.dropData();
    }

	@Override
	public List<CPUUtiliHour> queryHourMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN) {
		// Guava's Lists.newArrayList gives an empty mutable list, so the top-N caller never sees
		// null for an empty device list.
		if (Utils.isEmpty(deviceIdList)) {
			return Lists.newArrayList();
		}
		return cpuUtiliHourPersistence.queryHourMonitorTopN(deviceIdList, startTime, endTime, topN);
	}

	@Override
	public void handleDataMerge(DataMergeEnum dataMergeEnum, Date beginTime, Date endTime, Date obtainTime, Date mergeTime, List<String> deviceIds) {
		try {
			// The numeric code, not the enum's value string, is part of the merge-log key,
			// together with the "cpu" tag and obtainTime.
			final int code = dataMergeEnum.getCode();
			// A count above zero means a row for this tag, code and obtainTime already exists, so
			// the merge is skipped; a second Hour_To_Day call with the same obtainTime returns
			// here without touching any data.
			if (coreTaskLockPersistence.countMergeLog("cpu", code, obtainTime) > 0) {
				return;
			}
			// The row is written before merging. If this merge throws, the catch below removes it,
			// so a later call with the same key can merge the period.
			coreTaskLockPersistence.insertMergeLog("cpu", code, obtainTime);

			// Timing starts after the log row is written, so the logged handleTime covers only the
			// merge itself.
			long start = System.currentTimeMillis();
			// Branches compare the enum's getValue strings. Each picks the source and destination
			// row classes for one step (hour to day, day to week, week to month, month to
			// quarter), and all four use the hour persistence's dataMerge. A value matching none
			// of them merges nothing, and the log row written above remains.
			if (DataMergeEnum.Hour_To_Day.getValue().equals(dataMergeEnum.getValue())) {
                Class srcClass = CPUUtiliHour.class;
                Class dstClass = CPUUtiliDay.class;
                cpuUtiliHourPersistence.dataMerge(beginTime, endTime, obtainTime, mergeTime, srcClass, dstClass);
            } else if (DataMergeEnum.Day_To_Week.getValue().equals(dataMergeEnum.getValue())) {
                Class srcClass = CPUUtiliDay.class;
                Class dstClass = CPUUtiliWeek.class;
                cpuUtiliHourPersistence.dataMerge(beginTime, endTime, obtainTime, mergeTime, srcClass, dstClass);
            } else if (DataMergeEnum.Week_To_Month.getValue().equals(dataMergeEnum.getValue())) {
                Class srcClass = CPUUtiliWeek.class;
                Class dstClass = CPUUtiliMonth.class;
                cpuUtiliHourPersistence.dataMerge(beginTime, endTime, obtainTime, mergeTime, srcClass, dstClass);
            } else if (DataMergeEnum.Month_To_Quarter.getValue().equals(dataMergeEnum.getValue())) {
                Class srcClass = CPUUtiliMonth.class;
                Class dstClass = CPUUtiliQuarter.class;
                cpuUtiliHourPersistence.dataMerge(beginTime, endTime, obtainTime, mergeTime, srcClass, dstClass);
            }

			// The timing line is written only while the static LogPrintUtils.LogDataMerge flag is
			// true.
			if (LogPrintUtils.LogDataMerge) {
				logger.info("[DataMerge_{} @ cpu] handleTime:{}ms", dataMergeEnum.getValue(), System.currentTimeMillis() - start);
			}
		} catch(Exception e) {
			// swallow ex
			coreTaskLockPersistence.removeMergeLog("cpu", dataMergeEnum.getCode(), obtainTime);
			// Logged at info and not rethrown, so a failed merge returns normally to the caller
			// and leaves only this line as a trace.
			logger.info("[DataMerge_{} @ cpu] ex:{}", dataMergeEnum.getValue(), Utils.getErrorMsg(e));
		}
	}

}
