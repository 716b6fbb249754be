/*
 * Spring service over WirelessErrorPacketsHourPersistence for hourly wireless error-packet
 * statistics. It offers by-id create, read, update and delete, batch insert, per-device and
 * latest-value queries, transmit and receive top-N rankings, and deletion. handleDataMerge also
 * rolls data up the period chain, hour to day, day to week, week to month and month to quarter,
 * picking source and target model classes from the merge type. A merge-log in
 * CoreTaskLockPersistence, keyed by "errorPackets", the merge code and keepTime, makes a later
 * call for the same key return early unless the earlier run threw.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsHourPersistence;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无线错包统计 (小时)
 */
@Service
public class WirelessErrorPacketsHourDBServiceImpl implements WirelessErrorPacketsHourDBService {
    private static final Logger logger = LoggerFactory.getLogger(WirelessErrorPacketsHourDBServiceImpl.class);

    /**
     * Used for every read and write, including dataMerge at all four roll-up levels, not only
     * hourly data.
     */
    @Autowired
    private WirelessErrorPacketsHourPersistence hourPersistence;

    /**
     * Holds the merge-log entries that guard handleDataMerge; no other method uses it.
     */
    @Autowired
    private CoreTaskLockPersistence lockPersistence;

    /**
     * No null check here, unlike modefyById: wc is handed to insert as given.
     */
    @Override
    public WirelessErrorPacketsHour add(WirelessErrorPacketsHour wc) {
        return hourPersistence.insert(wc);
    }

    /**
     * 根据ID删除
     */
    @Override
    public void removeById(String id) {
        hourPersistence.deleteById(id);
    }

    /**
     * 根据ID查询错包数据
     */
    @Override
    public WirelessErrorPacketsHour queryById(String id) {
        return hourPersistence.selectById(id);
    }

    /**
     * 根据ID更新错包数据
     */
    @Override
    public WirelessErrorPacketsHour modefyById(String id, WirelessErrorPacketsHour wc) {
        // Both the id and the new data are required. If either is null the method returns null and
        // no update is issued, so a null result can also mean skipped input.
        if (id == null || wc == null) {
            return null;
        }
        return hourPersistence.updateById(id, wc);
    }

    /**
     * 批量添加 (这里没有进行校验，包括参数、数据有效性等)
     */
    @Override
    public List<WirelessErrorPacketsHour> adds(List<WirelessErrorPacketsHour> re) {
        return hourPersistence.batchInsert(re);
    }

    /**
     * 根据设备id查询一组错包记录
     *
     * @param deviceId  设备ID
     * @param startTime 采集时间
     */
    @Override
    public List<WirelessErrorPacketsHour> queryErrorPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return hourPersistence.selectErrorPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * queryRxTopN and queryTxTopN forward as given with no empty-list guard; queryHourRxTopN and
     * queryHourTxTopN below return an empty list first.
     */
    @Override
    public List<WirelessErrorPacketsHour> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return hourPersistence.selectRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WirelessErrorPacketsHour> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return hourPersistence.selectTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    /**
     * 查询最新错包数据 (最后一次)
     *
     * @param deviceId 网络设备ID
     */
    @Override
    public WirelessErrorPacketsHour queryLatestByDeviceId(String deviceId) {
        // Here Utils.isEmpty is applied to a String, and an empty device id returns null instead
        // of querying.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return hourPersistence.selectLatestByDeviceId(deviceId);
    }

    /**
     * 批量查询最新错包数据 (最后一次)
     */
    @Override
    public List<WirelessErrorPacketsHour> queryLatestByDeviceIds(List<String> deviceIds) {
        // A new empty list, not null, is returned for no ids, so callers can iterate the result
        // directly.
        if (Utils.isEmpty(deviceIds)) {
            return Lists.newArrayList();
        }
        return hourPersistence.queryLatestByDeviceIds(deviceIds);
    }

    /**
     * 根据设备id列表来删除一组错包数据
     *
     * @param deviceIds 设备ID列表
     * @return 删除的记录个数
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Returns 0, meaning nothing deleted, and skips the persistence call when the list is
        // empty.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        return hourPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData(){
        hourPersistence.removeMigrationData();
    }

    /**
     * 删除所有数据
     */
    @Override
    public void dropData() {
        hourPersistence.dropData();
    }

    /**
     * 错包统计发送错包流量TopN
     */
    @Override
    public List<WirelessErrorPacketsHour> queryHourTxTopN(List<String> devIds, Integer maxResult, Boolean desc,
                                                          Date startTime, Date limitTime) {
        // maxResult is passed on as the top-N limit; with no devIds an empty list comes back and
        // no query runs.
        if (Utils.isEmpty(devIds)) {
            return Lists.newArrayList();
        }
        return hourPersistence.queryHourTxTopN(devIds, maxResult, desc, startTime, limitTime);
    }

    /**
     * 错包统计接收错包流量TopN
     */
    @Override
    public List<WirelessErrorPacketsHour> queryHourRxTopN(List<String> devIds, Integer maxResult, Boolean desc,
                                                          Date startTime, Date limitTime) {
        // Same guard as the transmit variant: an empty devIds list returns a new empty list
        // without querying.
        if (Utils.isEmpty(devIds)) {
            return Lists.newArrayList();
        }
        return hourPersistence.queryHourRxTopN(devIds, maxResult, desc, startTime, limitTime);
    }

    /**
     * removeDevIds is not read. Example: a Day_To_Week call with keepTime K counts log rows for
     * "errorPackets", the Day_To_Week code and K. If one exists, the method returns. Otherwise it
     * writes a log row, merges WirelessErrorPacketsDay into WirelessErrorPacketsWeek, and logs the
     * elapsed time when LogPrintUtils.LogDataMerge is set.
     */
    @Override
    public void handleDataMerge(DataMergeEnum dme, Date createTimeFrom, Date createTimeTo, Date keepTime, Date now, List<String> removeDevIds) {
        try {
            // The numeric code keys the merge-log, while the value string below chooses the merge
            // branch.
            int initialType = dme.getCode();
            // A count above zero means this type and keepTime were already logged, so the method
            // returns without merging or printing anything.
            long lockCt = lockPersistence.countMergeLog("errorPackets", initialType, keepTime);
            if (lockCt > 0L) return;
            // The log entry is written before the merge. Later calls with the same type and
            // keepTime therefore skip, unless this run's merge throws and the catch removes it.
            lockPersistence.insertMergeLog("errorPackets", initialType, keepTime);
            // Timing starts after the log insert, so the reported handleTime covers only the
            // merge.
            long startTime = System.currentTimeMillis();
            // Branches compare getValue strings. A value matching none of the four leaves the log
            // entry in place with no merge done.
            if (DataMergeEnum.Hour_To_Day.getValue().equals(dme.getValue())) {
                //小时合并到天
                hourPersistence.dataMerge(createTimeFrom, createTimeTo, keepTime, now, WirelessErrorPacketsHour.class, WirelessErrorPacketsDay.class);
            } else if (DataMergeEnum.Day_To_Week.getValue().equals(dme.getValue())) {
                //天合并到周
                hourPersistence.dataMerge(createTimeFrom, createTimeTo, keepTime, now, WirelessErrorPacketsDay.class, WirelessErrorPacketsWeek.class);
            } else if (DataMergeEnum.Week_To_Month.getValue().equals(dme.getValue())) {
                //周合并到月
                hourPersistence.dataMerge(createTimeFrom, createTimeTo, keepTime, now, WirelessErrorPacketsWeek.class, WirelessErrorPacketsMonth.class);
            } else if (DataMergeEnum.Month_To_Quarter.getValue().equals(dme.getValue())) {
                //月合并到季度
                hourPersistence.dataMerge(createTimeFrom, createTimeTo, keepTime, now, WirelessErrorPacketsMonth.class, WirelessErrorPacketsQuarter.class);
            }
            // The elapsed-time line is printed only when this static flag is set.
            if (LogPrintUtils.LogDataMerge) {
                logger.info("[DataMerge_{} @ errorPackets] handleTime:{}ms", dme.getValue(), System.currentTimeMillis() - startTime);
            }
        } catch (Exception e) {
            // Any exception thrown in the try block, including one from the log count or insert,
            // removes the entry for this key so a later call can run again. The error is logged at
            // info level and not rethrown.
            lockPersistence.removeMergeLog("errorPackets", dme.getCode(), keepTime);
            logger.info("[DataMerge_{} @ errorPackets] ex:{}", dme.getValue(), Utils.getErrorMsg(e));
        }
    }
}
