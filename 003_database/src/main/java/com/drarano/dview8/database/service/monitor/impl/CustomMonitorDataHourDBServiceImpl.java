/*
 * Handles hour-level CustomMonitorDataHour records, forwarding inserts, upserts, queries and
 * deletes to the injected CustomMonitorDataHourPersistence, and drives the roll-up of
 * custom-monitor data from one granularity to the next. handleDataMerge uses merge-log entries in
 * CoreTaskLockPersistence, keyed by "customMonitor", the enum's code and the merge time flag, to
 * skip a period whose entry already exists. It then asks the hour persistence to merge source
 * records into a target type, chained hour to day, day to week, week to month and month to
 * quarter.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataDay;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataHour;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataMonth;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataQuarter;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.monitor.CustomMonitorDataHourPersistence;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomMonitorDataHourDBServiceImpl implements CustomMonitorDataHourDBService {

    /**
     * Used only by handleDataMerge, for the timing line and the failure message.
     */
    private static final Logger log = LoggerFactory.getLogger(CustomMonitorDataHourDBServiceImpl.class);

    /**
     * Holds the merge-log entries that mark a period as claimed; the plain record methods never
     * use it.
     */
    @Autowired
    private CoreTaskLockPersistence coreTaskLockPersistence;

    @Autowired
    private CustomMonitorDataHourPersistence customMonitorDataHourPersistence;

    @Override
    public CustomMonitorDataHour selectById(String id) {
        return customMonitorDataHourPersistence.selectById(id);
    }

    @Override
    public CustomMonitorDataHour insert(CustomMonitorDataHour customMonitorDataHour) {
        return customMonitorDataHourPersistence.insert(customMonitorDataHour);
    }

    @Override
    public List<CustomMonitorDataHour> batchInsert(List<CustomMonitorDataHour> customMonitorDataHourList) {
        return customMonitorDataHourPersistence.batchInsert(customMonitorDataHourList);
    }

    @Override
    public long deleteByDeviceIds(List<String> topoIds) {
        // Like the other delete methods here, topoIds is not screened, so an empty list goes to
        // the persistence; contrast removeByDeviceIds below.
        return customMonitorDataHourPersistence.deleteByDeviceIds(topoIds);
    }

    @Override
    public long deleteByCategoryAndDevId(List<CustomMonitorDataHour> customMonitorDataHourList) {
        return customMonitorDataHourPersistence.deleteByCategoryAndDevId(customMonitorDataHourList);
    }

    @Override
    public List<CustomMonitorDataHour> groupByDevAndCategoryId() {
        return customMonitorDataHourPersistence.groupByDevAndCategoryId();
    }

    @Override
    public List<CustomMonitorDataHour> queryByDevOrCategoryId(String startTime, String endTime) {
        return customMonitorDataHourPersistence.queryByDevOrCategoryId(startTime, endTime);
    }

    @Override
    public long deleteByCategoryIdsOrDate(List<String> categoryIds, Date retentionDate) {
        return customMonitorDataHourPersistence.deleteByCategoryIdsOrDate(categoryIds, retentionDate);
    }

    @Override
    public int upsertByDevAndCategoryId(List<CustomMonitorDataHour> customMonitorDataHourList) {
        // The whole list goes over in one call, unscreened for null or empty, and the
        // persistence's int result is returned as is.
        return customMonitorDataHourPersistence.upsertByDevAndCategoryId(customMonitorDataHourList);
    }

    @Override
    public CustomMonitorDataHour queryByDevAndCategoryId(String devId, String categoryId) {
        return customMonitorDataHourPersistence.queryByDevAndCategoryId(devId, categoryId);
    }

    @Override
    public void dropData() {
        customMonitorDataHourPersistence.dropData();
    }

    @Override
    public void removeByDeviceIds(List<String> devIds) {
        // Runs only for a non-empty list and returns nothing.
        if (!Utils.isEmpty(devIds)) {
            customMonitorDataHourPersistence.removeByDeviceIds(devIds);
        }
    }

    @Override
    public void handleDataMerge(DataMergeEnum dataMergeEnum, Date startTime, Date endTime, Date mergeTimeFlag,
        Date recentTime, List<String> allDeviceId) {
        // Any Exception raised in this try, from the merge-log calls or from the merge itself, is
        // caught below and only logged, so callers get no failure signal.
        try {
            // The numeric code keys the merge log, while the string value picks the branch below
            // and labels the log lines.
            int maintenanceType = dataMergeEnum.getCode();
            long count =
                coreTaskLockPersistence.countMergeLog("customMonitor", maintenanceType,
                    mergeTimeFlag);
            // A non-zero count means an entry for this source, code and flag already exists, so
            // the period is taken as merged or under way and nothing runs.
            if (count > 0) {
                return;
            }
            // The log entry is written before the merge runs. If dataMerge then throws, the catch
            // below removes it, so a later call with the same flag can merge the period.
            coreTaskLockPersistence.insertMergeLog("customMonitor", maintenanceType,
                mergeTimeFlag);
            long startHandleTime = System.currentTimeMillis();
            // Branches compare string values with equals; an enum value matching none of the four
            // skips the merge, and its log entry stays in place because nothing throws.
            if (DataMergeEnum.Hour_To_Day.getValue().equals(dataMergeEnum.getValue())) {
                Class sourceClass = CustomMonitorDataHour.class;
                Class targetClass = CustomMonitorDataDay.class;
                // dataMerge takes the source and target classes, so one persistence method serves
                // all four steps; here hour records are the source and day records the target.
                customMonitorDataHourPersistence.dataMerge(startTime, endTime, mergeTimeFlag, recentTime, sourceClass,
                    targetClass);
            } else if (DataMergeEnum.Day_To_Week.getValue().equals(dataMergeEnum.getValue())) {
                Class sourceClass = CustomMonitorDataDay.class;
                Class targetClass = CustomMonitorDataWeek.class;
                customMonitorDataHourPersistence.dataMerge(startTime, endTime, mergeTimeFlag, recentTime, sourceClass,
                    targetClass);

            } else if (DataMergeEnum.Week_To_Month.getValue().equals(dataMergeEnum.getValue())) {
                // Week records, produced by the previous step, now feed the month table.
                Class sourceClass = CustomMonitorDataWeek.class;
                Class targetClass = CustomMonitorDataMonth.class;
                customMonitorDataHourPersistence.dataMerge(startTime, endTime, mergeTimeFlag, recentTime, sourceClass,
                    targetClass);
            } else if (DataMergeEnum.Month_To_Quarter.getValue().equals(dataMergeEnum.getValue())) {
                // Quarter is the last step; no branch uses quarter records as a source.
                Class sourceClass = CustomMonitorDataMonth.class;
                Class targetClass = CustomMonitorDataQuarter.class;
                customMonitorDataHourPersistence.dataMerge(startTime, endTime, mergeTimeFlag, recentTime, sourceClass,
                    targetClass);
            }
            // Elapsed wall-clock milliseconds; a start at 1,000 and an end at 1,250 log 250ms.
            long handleTime = System.currentTimeMillis() - startHandleTime;
            // Timing is logged only when the LogPrintUtils.LogDataMerge flag is set; the merge
            // runs either way.
            if (LogPrintUtils.LogDataMerge) {
                log.info("[DataMerge_{} @ customMonitor] handleTime:{}ms", dataMergeEnum.getValue(), handleTime);
            }
        } catch (Exception e) {
            coreTaskLockPersistence.removeMergeLog("customMonitor", dataMergeEnum.getCode(), mergeTimeFlag);
            String errMsg = Utils.getErrorMsg(e);
            // The failure is logged at info level, using the message from Utils.getErrorMsg, and
            // not rethrown.
            log.info("[DataMerge_{} @ customMonitor] ex:{}", dataMergeEnum.getValue(), errMsg);
        }
    }

}
