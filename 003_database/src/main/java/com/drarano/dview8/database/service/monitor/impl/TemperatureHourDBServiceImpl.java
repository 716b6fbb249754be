/*
 * Stores and reads hourly temperature rows through TemperatureHourPersistence and drives the
 * rollup of temperature data from one period table into the next. Most methods guard their input
 * and then forward it; the guarded queries answer an empty id or id list with null, except
 * queryNewestMonitorByDeviceIds, which answers with an empty list. handleDataMerge shares state
 * with other callers through a merge-log entry in CoreTaskLockPersistence. It checks that entry,
 * writes it, and only then runs the rollup, always through the hour repository whatever the source
 * and target classes are.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.common.model.monitor.TemperatureWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.monitor.TemperatureHourPersistence;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemperatureHourDBServiceImpl implements TemperatureHourDBService {
    
    /**
     * Used only by handleDataMerge, to report timings and failures.
     */
    private static final Logger logger = LoggerFactory.getLogger(TemperatureHourDBServiceImpl.class);

    /**
     * Holds the merge-log entries that stop handleDataMerge from rolling up the same period twice.
     */
    @Autowired
    private CoreTaskLockPersistence coreTaskLockPersistence;

    @Autowired
    private TemperatureHourPersistence temperatureHourPersistence;

    @Override
    public TemperatureHour add(TemperatureHour temperatureHour) {
        if (temperatureHour == null) {
            return temperatureHour;
        }
        return temperatureHourPersistence.insert(temperatureHour);
    }

    @Override
    public List<TemperatureHour> adds(List<TemperatureHour> temperatureHours) {
        if (Utils.isEmpty(temperatureHours)) {
            return temperatureHours;
        }
        return temperatureHourPersistence.batchInsert(temperatureHours);
    }

    @Override
    public List<TemperatureHour> queryTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // An empty id gives null rather than an empty list, so callers must null-check before
        // iterating.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return temperatureHourPersistence.selectTemperatureByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<TemperatureHour> queryTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return temperatureHourPersistence.selectTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public TemperatureHour queryNewestTemperatureByDeviceId(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return temperatureHourPersistence.selectNewestTemperatureByDeviceId(deviceId);
    }

    @Override
    public List<TemperatureHour> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
        // An empty id list returns null; startTime and endTime are passed on unchecked.
        if (Utils.isEmpty(deviceIds)) {
            return null;
        }
        return temperatureHourPersistence.selectMonitorTopN(deviceIds, startTime, endTime);
    }

    @Override
    public List<TemperatureHour> queryMonitor(List<String> deviceIds, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceIds)) {
            return null;
        }
        return temperatureHourPersistence.selectMonitor(deviceIds, startTime, endTime);
    }

    @Override
    public List<TemperatureHour> queryLastTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return temperatureHourPersistence.selectLastTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return temperatureHourPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<String> queryByTemperature(List<String> deviceIds, Integer minTemperature, Integer maxTemperature) {
        // Needs a non-empty id list and at least one bound; with both bounds null there is nothing
        // to filter on, so null is returned. A single null bound is passed along as null, e.g.
        // minTemperature 40 with maxTemperature null reaches selectByTemperature as (ids, 40,
        // null).
        if (Utils.isEmpty(deviceIds) || (minTemperature == null && maxTemperature == null)) {
            return null;
        }
        return temperatureHourPersistence.selectByTemperature(deviceIds, minTemperature, maxTemperature);
    }

    /**
     * This overload also passes checkTime and returns a list instead of one row; an empty id still
     * gives null.
     */
    @Override
    public List<TemperatureHour> queryNewestTemperatureByDeviceId(String deviceId, Long checkTime) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return temperatureHourPersistence.selectNewestTemperatureByDeviceId(deviceId, checkTime);
    }

    @Override
    public void removeMigrationData() {
        temperatureHourPersistence.removeMigrationData();
    }

    @Override
    public List<TemperatureHour> queryNewestMonitorByDeviceIds(List<String> deviceIds) {
        // Of the list queries here, only this one answers empty input with a new empty list
        // instead of null.
        if (Utils.isEmpty(deviceIds)) {
            return new ArrayList<>();
        }
        return temperatureHourPersistence.queryNewestMonitorByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        temperatureHourPersistence.dropData();
    }
    
    @Override
    public List<TemperatureHour> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime,String... projectionFields) {
        // No input check: deviceIds, the time range and projectionFields go to the repository as
        // given.
        return temperatureHourPersistence.queryTemperatureByDeviceIdAndTime(deviceIds, startTime, endTime, projectionFields);
    }
    
    /**
     * Runs one rollup step at most once per key made of "temperature", the merge code and
     * recordTime. The enum's value picks the source and target classes, e.g. Hour_To_Day reads
     * TemperatureHour into TemperatureDay, up through Month_To_Quarter. A value matching none of
     * the four branches leaves the log entry written without merging. Exceptions are caught and
     * logged, not rethrown, so the caller sees no difference between success and failure.
     */
    @Override
    public void handleDataMerge(DataMergeEnum dataMergeEnum, Date beginTime, Date endTime, Date recordTime, Date touchTime, List<String> deviceIds) {
        try {
            // The enum's code, not its value, is the sort part of the merge-log key.
            int sort = dataMergeEnum.getCode();
            long count = coreTaskLockPersistence.countMergeLog("temperature", sort, recordTime);
            // Any existing entry, even one written by another caller whose merge is still running,
            // ends this call without work.
            if (count > 0) {
                return;
            }
            // The log entry is written before the merge runs. A merge that then throws has it
            // removed in the catch below, so a later call with the same key can merge the period.
            coreTaskLockPersistence.insertMergeLog("temperature", sort, recordTime);
            // Timing starts after the log write, so handleTime covers branch selection and
            // dataMerge only.
            long executeTime = System.currentTimeMillis();
            if (DataMergeEnum.Hour_To_Day.getValue().equals(dataMergeEnum.getValue())) {
                Class<?> fromClazz = TemperatureHour.class;
                Class<?> toClazz = TemperatureDay.class;
                temperatureHourPersistence.dataMerge(beginTime, endTime, recordTime, touchTime, fromClazz, toClazz);
            } else if (DataMergeEnum.Day_To_Week.getValue().equals(dataMergeEnum.getValue())) {
                Class<?> fromClazz = TemperatureDay.class;
                Class<?> toClazz = TemperatureWeek.class;
                temperatureHourPersistence.dataMerge(beginTime, endTime, recordTime, touchTime, fromClazz, toClazz);
            } else if (DataMergeEnum.Week_To_Month.getValue().equals(dataMergeEnum.getValue())) {
                Class<?> fromClazz = TemperatureWeek.class;
                Class<?> toClazz = TemperatureMonth.class;
                temperatureHourPersistence.dataMerge(beginTime, endTime, recordTime, touchTime, fromClazz, toClazz);
            } else if (DataMergeEnum.Month_To_Quarter.getValue().equals(dataMergeEnum.getValue())) {
                Class<?> fromClazz = TemperatureMonth.class;
                Class<?> toClazz = TemperatureQuarter.class;
                temperatureHourPersistence.dataMerge(beginTime, endTime, recordTime, touchTime, fromClazz, toClazz);
            }
            // Timings are logged only when the LogDataMerge flag is set; failures in the catch are
            // logged regardless.
            if (LogPrintUtils.LogDataMerge) {
                logger.info("[DataMerge_{} @ temperature] handleTime:{}ms", dataMergeEnum.getValue(), System.currentTimeMillis() - executeTime);
            }
        } catch (Exception e) {
            // Removing the key lets a later call retry the same period; this also runs when
            // countMergeLog or insertMergeLog itself threw.
            coreTaskLockPersistence.removeMergeLog("temperature", dataMergeEnum.getCode(), recordTime);
            logger.info("[DataMerge_{} @ temperature] ex:{}", dataMergeEnum.getValue(), Utils.getErrorMsg(e));
        }
    }
}
