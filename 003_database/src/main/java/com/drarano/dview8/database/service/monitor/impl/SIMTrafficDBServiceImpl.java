/*
 * Stores hourly SIM traffic rows and rolls them up into coarser tables. handleDataMerge maps each
 * DataMergeEnum step to a source and target class: hour to day, day to week, week to month, month
 * to quarter. It uses a merge log in CoreTaskLockPersistence so that a period is processed once.
 * The other methods check their input and delegate to SIMTrafficPersistence. The logger reports
 * only merge timing and merge errors.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.SIMTrafficDay;
import com.drarano.dview8.common.model.monitor.SIMTrafficHour;
import com.drarano.dview8.common.model.monitor.SIMTrafficMonth;
import com.drarano.dview8.common.model.monitor.SIMTrafficQuarter;
import com.drarano.dview8.common.model.monitor.SIMTrafficWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.monitor.SIMTrafficPersistence;
import com.drarano.dview8.database.service.monitor.SIMTrafficDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SIMTrafficDBServiceImpl implements SIMTrafficDBService {
    private static final Logger logger = LoggerFactory.getLogger(SIMTrafficDBServiceImpl.class);

    @Autowired
    private CoreTaskLockPersistence coreTaskLockPersistence;

    @Autowired
    private SIMTrafficPersistence simTrafficPersistence;

    @Override
    public SIMTrafficHour add(SIMTrafficHour simTrafficHour) {
        // A null record is returned as is, without an insert.
        if (simTrafficHour == null){
            return simTrafficHour;
        }
        return simTrafficPersistence.insert(simTrafficHour);
    }

    @Override
    public List<SIMTrafficHour> adds(List<SIMTrafficHour> simTrafficHours) {
        // A null or empty list is returned unchanged, and the batch insert is skipped.
        if (Utils.isEmpty(simTrafficHours)){
            return simTrafficHours;
        }
        return simTrafficPersistence.batchInsert(simTrafficHours);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Empty id lists report zero deletions without querying.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return simTrafficPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        simTrafficPersistence.removeMigrationData();
    }

    @Override
    public SIMTrafficHour queryLatest(String deviceId) {
        // No guard here: a null or empty deviceId goes straight to the persistence query.
        return simTrafficPersistence.queryLatest(deviceId);
    }

    @Override
    public List<SIMTrafficHour> queryMonitor(String deviceId, Date startTime, Date endTime) {
        // Only a non-empty deviceId is queried; otherwise the result is null rather than an empty
        // list.
        if (!Utils.isEmpty(deviceId)){
            return simTrafficPersistence.queryMonitor(deviceId,startTime,endTime);
        }
        return null;
    }

    @Override
    public void dropData() {
        simTrafficPersistence.dropData();
    }

    /**
     * Runs one roll-up step. A merge log row keyed by "simTraffic", the merge type code and
     * mergedEndDate lets each period merge at most once; a merge that throws removes its row
     * again. Exceptions are logged at info level and swallowed, so callers never see a failure.
     */
    @Override
    public void handleDataMerge(DataMergeEnum dataMergeEnum, Date startDate, Date endDate,
                                Date mergedEndDate, Date lastTime, List<String> deviceIds) {
        try {
            int mergeTypeCode = dataMergeEnum.getCode();
            // This key must equal the literal used in the catch block, because this local is not
            // in scope there and the removal has to hit the same log row.
            String entityTable = "simTraffic";
            // skip when this merge period has already been logged
            long mergeLogCount = coreTaskLockPersistence.countMergeLog(entityTable,mergeTypeCode,mergedEndDate);
            if (mergeLogCount > 0){
                return ;
            }
            // The log row is written before the merge runs. If dataMerge throws, the catch below
            // removes it, so a later call for this mergedEndDate can merge the period.
            coreTaskLockPersistence.insertMergeLog(entityTable,mergeTypeCode,mergedEndDate);
            // Start time for the handleTime figure logged after the merge.
            long s = System.currentTimeMillis();
            // Branches compare getValue, not enum identity. A step matching no branch runs no
            // merge, but its log row stays written, so that mergedEndDate counts as merged.
            if (DataMergeEnum.Hour_To_Day.getValue().equals(dataMergeEnum.getValue())){
                // Every branch makes the same dataMerge call; only the source and target class
                // pair differs, one level coarser each step.
                Class fromCalss = SIMTrafficHour.class;
                Class toCalss = SIMTrafficDay.class;
                simTrafficPersistence.dataMerge(startDate,endDate,
                    mergedEndDate,lastTime,fromCalss,toCalss);
            }else if (DataMergeEnum.Day_To_Week.getValue().equals(dataMergeEnum.getValue())){
                Class fromCalss = SIMTrafficDay.class;
                Class toCalss = SIMTrafficWeek.class;
                simTrafficPersistence.dataMerge(startDate,endDate,
                    mergedEndDate,lastTime,fromCalss,toCalss);
            }else if (DataMergeEnum.Week_To_Month.getValue().equals(dataMergeEnum.getValue())){
                Class fromCalss = SIMTrafficWeek.class;
                Class toCalss = SIMTrafficMonth.class;
                simTrafficPersistence.dataMerge(startDate,endDate,
                    mergedEndDate,lastTime,fromCalss,toCalss);
            }else if (DataMergeEnum.Month_To_Quarter.getValue().equals(dataMergeEnum.getValue())){
                Class fromCalss = SIMTrafficMonth.class;
                Class toCalss = SIMTrafficQuarter.class;
                simTrafficPersistence.dataMerge(startDate,endDate,
                    mergedEndDate,lastTime,fromCalss,toCalss);
            }
            // Timing is logged only when the LogDataMerge flag is set. For example, a start at
            // 1000 ms and an end at 1250 ms logs handleTime:250ms.
            if (LogPrintUtils.LogDataMerge){
                logger.info("[DataMerge_{} @ simTraffic] handleTime:{}ms",dataMergeEnum.getValue(),System.currentTimeMillis() - s);
            }
        } catch (Exception ex) {
            coreTaskLockPersistence.removeMergeLog("simTraffic",dataMergeEnum.getCode(),mergedEndDate);
            logger.info("[DataMerge_{} @ simTraffic] ex:{}",dataMergeEnum.getValue(), Utils.getErrorMsg(ex));
        }
    }
}
