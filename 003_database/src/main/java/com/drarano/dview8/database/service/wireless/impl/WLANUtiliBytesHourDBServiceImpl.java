/*
 * Spring service for hour-level WLAN byte records and the entry point for rolling byte data up
 * into coarser periods. CRUD, queries and top-N lookups delegate to WLANUtiliBytesHourPersistence;
 * the list form of queryLatest and the hour top-N methods return a new empty list when no device
 * ids are given. handleDataMerge combines that persistence with CoreTaskLockPersistence. A
 * merge-log row keyed by "bytes", the merge type code and the merge time marks a period as taken.
 * The DataMergeEnum value then picks the dataMerge call that moves rows from one granularity class
 * to the next, and a failure removes the row again.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesHourPersistence;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WLANUtiliBytesHourDBServiceImpl implements WLANUtiliBytesHourDBService {

    /**
     * Written to only by handleDataMerge, for timing and failure messages.
     */
    private static final Logger logger = LoggerFactory.getLogger(WLANUtiliBytesHourDBServiceImpl.class);

    @Autowired
    private WLANUtiliBytesHourPersistence wlanUtiliBytesHourPersistence;

    /**
     * Holds the merge-log rows that stop handleDataMerge from repeating a merge; no other method
     * here uses it.
     */
    @Autowired
    private CoreTaskLockPersistence coreTaskLockPersistence;

    @Override
    public WLANUtiliBytesHour add(WLANUtiliBytesHour hour) {
        return wlanUtiliBytesHourPersistence.insert(hour);
    }

    @Override
    public void removeById(String id) {
        wlanUtiliBytesHourPersistence.deleteById(id);
    }

    @Override
    public WLANUtiliBytesHour queryById(String id) {
        return wlanUtiliBytesHourPersistence.selectById(id);
    }

    @Override
    public WLANUtiliBytesHour modefyById(String id, WLANUtiliBytesHour hour) {
        // Both id and record must be non-null, otherwise null is returned without an update.
        if (id != null && hour != null) {
            return wlanUtiliBytesHourPersistence.updateById(id, hour);
        }
        return null;
    }

    @Override
    public List<WLANUtiliBytesHour> adds(List<WLANUtiliBytesHour> hourList) {
        return wlanUtiliBytesHourPersistence.batchInsert(hourList);
    }

    @Override
    public List<WLANUtiliBytesHour> queryBytesByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliBytesHourPersistence.selectBytesByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<WLANUtiliBytesHour> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return this.wlanUtiliBytesHourPersistence.selectRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WLANUtiliBytesHour> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return this.wlanUtiliBytesHourPersistence.selectTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public WLANUtiliBytesHour queryLatest(String deviceId) {
        // The single-device form returns null for an empty id, while the list form below returns
        // an empty list for empty ids, so callers handle the two differently.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return wlanUtiliBytesHourPersistence.selectLatest(deviceId);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return wlanUtiliBytesHourPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        wlanUtiliBytesHourPersistence.removeMigrationData();
    }

    @Override
    public List<WLANUtiliBytesHour> queryWLANUtili(List<String> deviceIds, Date startTime, Date endTime, String... columns) {
        return wlanUtiliBytesHourPersistence.queryWLANUtili(deviceIds, startTime, endTime, columns);
    }

    @Override
    public void dropData() {
        wlanUtiliBytesHourPersistence.dropData();
    }

    @Override
    public List<WLANUtiliBytesHour> queryLatest(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            // Returns a new empty list so callers can iterate without a null check.
            return Lists.newArrayList();
        }
        return wlanUtiliBytesHourPersistence.queryLatest(deviceIds);
    }

    @Override
    public List<WLANUtiliBytesHour> queryHourTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        // Unlike queryTxTopN and queryRxTopN above, which pass any list through, the hour top-N
        // variants stop on empty ids and return an empty list.
        if (Utils.isEmpty(deviceIds)) {
            return Lists.newArrayList();
        }
        return this.wlanUtiliBytesHourPersistence.queryHourTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WLANUtiliBytesHour> queryHourRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceIds)) {
            return Lists.newArrayList();
        }
        return this.wlanUtiliBytesHourPersistence.queryHourRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    /**
     * This runs once per ("bytes", mergeEnum code, mergeTime): a second call with the same triple
     * returns at once, unless the first one's merge threw. Any exception is logged at info level
     * and swallowed, so callers never learn that a merge failed.
     */
    @Override
    public void handleDataMerge(DataMergeEnum mergeEnum, Date beginTime, Date endTime, Date mergeTime, Date cutoffTime, List<String> deviceIds) {
        try {
            int code = mergeEnum.getCode();
            // The same "bytes" literal and code are used here, in insertMergeLog and in
            // removeMergeLog in the catch; if they differed, the catch would not clear the row
            // written below and the period could never be retried.
            long count = coreTaskLockPersistence.countMergeLog("bytes", code, mergeTime);
            if (count > 0) {
                return;
            }
            // 先锁定当前合并时间数据合并记录
            coreTaskLockPersistence.insertMergeLog("bytes", code, mergeTime);

            // The log row is written before merging. A merge that throws has it removed in the
            // catch below, so a later call for the same mergeTime can merge the period.
            long beginMillis = System.currentTimeMillis();
            // Each branch compares the passed enum's getValue() with a constant's and names a
            // source and target class: hour to day, day to week, week to month, month to quarter.
            // A value matching none of the four merges nothing but still keeps the log row and
            // logs the timing, so that period is then treated as done.
            if (DataMergeEnum.Hour_To_Day.getValue().equals(mergeEnum.getValue())) {
                // Every level's merge goes through this hour persistence's generic dataMerge with
                // class arguments; the day, week and month services are not involved.
                wlanUtiliBytesHourPersistence.dataMerge(beginTime, endTime, mergeTime, cutoffTime, WLANUtiliBytesHour.class, WLANUtiliBytesDay.class);
            }
            else if (DataMergeEnum.Day_To_Week.getValue().equals(mergeEnum.getValue())) {
                wlanUtiliBytesHourPersistence.dataMerge(beginTime, endTime, mergeTime, cutoffTime, WLANUtiliBytesDay.class, WLANUtiliBytesWeek.class);
            }
            else if (DataMergeEnum.Week_To_Month.getValue().equals(mergeEnum.getValue())) {
                wlanUtiliBytesHourPersistence.dataMerge(beginTime, endTime, mergeTime, cutoffTime, WLANUtiliBytesWeek.class, WLANUtiliBytesMonth.class);
            }
            else if (DataMergeEnum.Month_To_Quarter.getValue().equals(mergeEnum.getValue())) {
                wlanUtiliBytesHourPersistence.dataMerge(beginTime, endTime, mergeTime, cutoffTime, WLANUtiliBytesMonth.class, WLANUtiliBytesQuarter.class);
            }
            // Timing is logged only when LogPrintUtils.LogDataMerge is set; handleTime is
            // wall-clock milliseconds since beginMillis, so a merge started at 1000 and ended at
            // 1350 logs 350ms.
            if (LogPrintUtils.LogDataMerge) {
                logger.info("[DataMerge_{} @ bytes] handleTime:{}ms", mergeEnum.getValue(), (System.currentTimeMillis() - beginMillis));
            }
        } catch (Exception e) {
            // This removal also runs when countMergeLog or insertMergeLog itself threw, not only
            // when dataMerge failed.
            coreTaskLockPersistence.removeMergeLog("bytes", mergeEnum.getCode(), mergeTime);
            logger.info("[DataMerge_{} @ bytes] ex:{}", mergeEnum.getValue(), Utils.getErrorMsg(e));
        }

    }

}
