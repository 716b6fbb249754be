/*
 * Spring service for hourly fan records that stores new rows, answers range and newest-value
 * queries, deletes by device, and rolls fan data up from one granularity to the next. Reads and
 * writes go to FanHourPersistence. handleDataMerge also keeps a merge log row in
 * CoreTaskLockPersistence, keyed by "fan", the merge type code and stableEndTime, so a repeat call
 * for a period already logged does nothing.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.FanDay;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.FanMonth;
import com.drarano.dview8.common.model.monitor.FanQuarter;
import com.drarano.dview8.common.model.monitor.FanWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.monitor.FanHourPersistence;
import com.drarano.dview8.database.service.monitor.FanHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <summary>
 * <para>Title: FanHourDBServiceImpl</para>
 * </summary>
 */
@Service
public class FanHourDBServiceImpl implements FanHourDBService {
    private static final Logger logger = LoggerFactory.getLogger(FanHourDBServiceImpl.class);
    /**
     * Holds the merge log; only handleDataMerge uses it.
     */
    @Autowired
    private CoreTaskLockPersistence coreTaskLockPersistence;
    @Autowired
    private FanHourPersistence fanHourPersistence;

    /**
     * Returns null for a null argument without writing anything; otherwise it returns what insert
     * returns.
     */
    @Override
    public FanHour add(FanHour fanHour) {
        if (fanHour == null)
            return fanHour;
        return fanHourPersistence.insert(fanHour);
    }

    /**
     * An input that Utils.isEmpty treats as empty comes back unchanged, and no batch insert is
     * issued.
     */
    @Override
    public List<FanHour> adds(List<FanHour> fanHours) {
        if (Utils.isEmpty(fanHours))
            return fanHours;
        return fanHourPersistence.batchInsert(fanHours);
    }

    /**
     * Returns null rather than an empty list for an empty deviceId, so callers must check for
     * null. The same holds for the following single-device queries, and for queryMonitorTopN with
     * an empty id list.
     */
    @Override
    public List<FanHour> queryFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceId))
            return null;
        return fanHourPersistence.selectFanByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<FanHour> queryFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceId))
            return null;
        return fanHourPersistence.selectFanGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public FanHour queryNewestFanByDeviceId(String deviceId) {
        if (Utils.isEmpty(deviceId))
            return null;
        return fanHourPersistence.selectNewestFanByDeviceId(deviceId);
    }

    @Override
    public List<FanHour> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceIds))
            return null;
        return fanHourPersistence.selectMonitorTopN(deviceIds, startTime, endTime);
    }

    @Override
    public List<FanHour> queryLastFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceId))
            return null;
        return fanHourPersistence.selectLastFanGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    /**
     * An empty id list returns 0 and skips the delete.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds))
            return 0;
        return fanHourPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        fanHourPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        fanHourPersistence.dropData();
    }

    /**
     * Unlike the single-device overload, nothing is checked here. Empty lists and an empty unitIds
     * array reach the persistence call.
     */
    @Override
    public List<FanHour> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... unitIds) {
        return fanHourPersistence.queryFanByDeviceIdAndTime(deviceIds, startTime, endTime, unitIds);
    }

    @Override
    public void handleDataMerge(DataMergeEnum dataMergeEnum, Date startTime, Date endTime, Date stableEndTime, Date migrationTime, List<String> migrationDeviceIds) {
        try {
            // Part of the log key, so one stableEndTime can be logged separately for each merge
            // type.
            int type = dataMergeEnum.getCode();
            // skip if this merge has already been logged
            if (coreTaskLockPersistence.countMergeLog("fan", type, stableEndTime) > 0)
                return;
            // The log row is written before the merge runs. A merge that throws afterwards has it
            // removed in the catch below, so the next call with the same type and stableEndTime
            // can merge the period.
            coreTaskLockPersistence.insertMergeLog("fan", type, stableEndTime);
            // Timing starts after the log row is written, so handleTime measures only the merge
            // branch.
            long start = System.currentTimeMillis();


            // Each branch picks source and target entity classes (hour into day, day into week,
            // week into month, month into quarter) and passes them to
            // fanHourPersistence.dataMerge, which serves all four levels. A type matching no
            // branch runs no merge, but its log row remains.
            if (DataMergeEnum.Hour_To_Day.getValue().equals(dataMergeEnum.getValue())) {
                Class<FanHour> originalEntity = FanHour.class;
                Class<FanDay> mergeEntity = FanDay.class;
                fanHourPersistence.dataMerge(startTime, endTime, stableEndTime, migrationTime,
                        originalEntity, mergeEntity);
            } else if (DataMergeEnum.Day_To_Week.getValue().equals(dataMergeEnum.getValue())) {
                Class<FanDay> originalEntity = FanDay.class;
                Class<FanWeek> mergeEntity = FanWeek.class;
                fanHourPersistence.dataMerge(startTime, endTime, stableEndTime, migrationTime,
                        originalEntity, mergeEntity);
            } else if (DataMergeEnum.Week_To_Month.getValue().equals(dataMergeEnum.getValue())) {
                Class<FanWeek> originalEntity = FanWeek.class;
                Class<FanMonth> mergeEntity = FanMonth.class;
                fanHourPersistence.dataMerge(startTime, endTime, stableEndTime, migrationTime,
                        originalEntity, mergeEntity);
            } else if (DataMergeEnum.Month_To_Quarter.getValue().equals(dataMergeEnum.getValue())) {
                Class<FanMonth> originalEntity = FanMonth.class;
                Class<FanQuarter> mergeEntity = FanQuarter.class;
                fanHourPersistence.dataMerge(startTime, endTime, stableEndTime, migrationTime,
                        originalEntity, mergeEntity);
            }

            // Logged only when the LogDataMerge flag is on; a start of 1000 ms and an end of 1350
            // ms reports 350ms.
            if (LogPrintUtils.LogDataMerge) {
                long time = System.currentTimeMillis() - start;
                logger.info("[DataMerge_{} @ fan] handleTime:{}ms", dataMergeEnum.getValue(), time);
            }
        } catch (Exception e) {
            // Removing the row lets a later call retry the period. The exception is logged at info
            // level and not rethrown, so the caller does not learn the merge failed.
            coreTaskLockPersistence.removeMergeLog("fan", dataMergeEnum.getCode(), stableEndTime);
            logger.info("[DataMerge_{} @ fan] ex:{}", dataMergeEnum.getValue(), Utils.getErrorMsg(e));
        }
    }
}
