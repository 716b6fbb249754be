/*
 * Stores and reads hour-level server status rows. It also rolls statistics up one level at a time:
 * hour to day, day to week, week to month and month to quarter. Each roll-up is guarded by a merge
 * log in CoreTaskLockPersistence, keyed by "serverStatus", the enum code and mergeTime, so one
 * period is merged once. The log entry is written before merging and removed on failure. Queries
 * also fill each row's crate timestamp from createTime.
 */
package com.drarano.dview8.database.service.coreserver.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.ServerStatusDay;
import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.common.model.monitor.ServerStatusMonth;
import com.drarano.dview8.common.model.monitor.ServerStatusQuarter;
import com.drarano.dview8.common.model.monitor.ServerStatusWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.coreserver.ServerStatusHourPersistence;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.service.coreserver.ServerStatusHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 小时数据
 */
@Service
public class ServerStatusHourDBServiceImpl implements ServerStatusHourDBService {
    private static final Logger logger = LoggerFactory.getLogger(ServerStatusHourDBServiceImpl.class);
    /**
     * Used only for the merge-log count, insert and remove that guard handleDataMerge.
     */
    @Autowired
    private CoreTaskLockPersistence coreTaskLockPersistence;
    @Autowired
    private ServerStatusHourPersistence serverStatusHourPersistence;

    @Override
    public void addServerStatusOneHour(ServerStatusHour time) {
        serverStatusHourPersistence.addServerStatusOneHour(time);
    }

    @Override
    public List<ServerStatusHour> queryServerStatusOneHourById(String ip, Date start, Date end) {
        List<ServerStatusHour> result = serverStatusHourPersistence.queryServerStatusOneHourById(ip, start, end);
        // Copies createTime's epoch milliseconds into each row in place; every row needs a
        // non-null createTime.
        result.stream().forEach(source -> {
            source.setCrateTimeStamp(source.getCreateTime().getTime());
        });
        return result;
    }

    @Override
    public ServerStatusHour queryPrevServerStatusOneHour(String ip, Date time) {
        return serverStatusHourPersistence.queryPrevServerStatusOneHour(ip, time);
    }

    @Override
    public void removeMigrationData() {
        serverStatusHourPersistence.removeMigrationData();
    }

    @Override
    public void handleDataMerge(DataMergeEnum mergeEnum, Date startTime, Date endTime, Date mergeTime, Date expireTime, List<String> ips) {
        try {
            // 判断当前是否可以合并
            int taskType = mergeEnum.getCode();
            // A count above zero means this task type and mergeTime were already recorded, so a
            // repeated call with the same enum and mergeTime returns without merging.
            long count = coreTaskLockPersistence.countMergeLog("serverStatus", taskType, mergeTime);
            if (count > 0) {
                return;
            }
            // The log entry is written before merging. If dataMerge throws, the catch below
            // removes the entry, so a later call with the same mergeTime can merge the period.
            coreTaskLockPersistence.insertMergeLog("serverStatus", taskType, mergeTime);

            // Start time, used only for the duration in the optional log line below.
            long start = System.currentTimeMillis();
            // Branches match on getValue strings, not on enum identity; an enum value that matches
            // no branch still leaves its log entry, so that mergeTime is recorded although nothing
            // was merged.
            if (DataMergeEnum.Hour_To_Day.getValue().equals(mergeEnum.getValue())) {
                Class sourceClass = ServerStatusHour.class;
                Class targetClass = ServerStatusDay.class;
                // All four branches call the same dataMerge on the hour persistence; only the
                // source and target model class pair differs, which gives the level being rolled
                // up and the level receiving it.
                serverStatusHourPersistence.dataMerge(startTime, endTime, mergeTime, expireTime, sourceClass, targetClass);
            }else if (DataMergeEnum.Day_To_Week.getValue().equals(mergeEnum.getValue())) {
                Class sourceClass = ServerStatusDay.class;
                Class targetClass = ServerStatusWeek.class;
                serverStatusHourPersistence.dataMerge(startTime, endTime, mergeTime, expireTime, sourceClass, targetClass);
            }else if (DataMergeEnum.Week_To_Month.getValue().equals(mergeEnum.getValue())) {
                Class sourceClass = ServerStatusWeek.class;
                Class targetClass = ServerStatusMonth.class;
                serverStatusHourPersistence.dataMerge(startTime, endTime, mergeTime, expireTime, sourceClass, targetClass);
            }else if (DataMergeEnum.Month_To_Quarter.getValue().equals(mergeEnum.getValue())) {
                Class sourceClass = ServerStatusMonth.class;
                Class targetClass = ServerStatusQuarter.class;
                serverStatusHourPersistence.dataMerge(startTime, endTime, mergeTime, expireTime, sourceClass, targetClass);
            }
            // The timing line is written only when the LogPrintUtils.LogDataMerge flag is set.
            if (LogPrintUtils.LogDataMerge) {
                logger.info("[DataMerge_{} @ serverStatus] handleTime:{}ms", mergeEnum.getValue(), (System.currentTimeMillis() - start));
            }
        } catch (Exception ex) {
            coreTaskLockPersistence.removeMergeLog("serverStatus", mergeEnum.getCode(), mergeTime);
            // The exception is logged at info level and not rethrown, so callers of
            // handleDataMerge never see a failure.
            logger.info("[DataMerge_{} @ serverStatus] ex:{}", mergeEnum.getValue(), Utils.getErrorMsg(ex));
        }
    }
}
