package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.model.monitor.WirelessClientHour;
import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.common.model.monitor.WirelessClientQuarter;
import com.drarano.dview8.common.model.monitor.WirelessClientWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessClientHourPersistence;
import com.drarano.dview8.database.service.wireless.WirelessClientHourDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无线终端数据(小时)
 */
@Service
public class WirelessClientHourDBServiceImpl implements WirelessClientHourDBService {

    private static final Logger logger = LoggerFactory.getLogger(WirelessClientHourDBServiceImpl.class);

    @Autowired
    private CoreTaskLockPersistence lockPersistence;

    @Autowired
    private WirelessClientHourPersistence hourPersistence;

    /**
     * 添加无线终端
     *
     * @param wc 待添加的无线终端
     * @return 添加成功的无线终端
     */
    @Override
    public WirelessClientHour add(WirelessClientHour wc) {
        // A null record is returned as is, without insert.
        if (wc == null) {
            return wc;
        }
        return hourPersistence.add(wc);
    }

    /**
     * 添加无线终端
     *
     * @param wcs 待添加的无线终端列表
     */
    @Override
    public List<WirelessClientHour> adds(List<WirelessClientHour> wcs) {
        // A null or empty list is returned as the same reference, without insert.
        if (Utils.isEmpty(wcs)) {
            return wcs;
        }
        return hourPersistence.adds(wcs);
    }

    /**
     * 删除无线终端
     *
     * @param deviceIds 待删除的无线终端对应的deviceId列表
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // No device IDs means no delete and a result of 0.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        return hourPersistence.removeByDeviceIds(deviceIds);
    }

    /**
     * 根据设备id查询一组无线终端记录
     *
     * @param deviceId  设备ID
     * @param startTime 采集时间
     */
    @Override
    public List<WirelessClientHour> queryClientHoursByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return hourPersistence.selectClientHoursByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * 删除所有数据
     */
    @Override
    public void dropData() {
        hourPersistence.dropData();
    }

    @Override
    public List<Map<String, Object>> countClientTopN(List<String> devIds, Integer topN, Boolean desc,
                                                     Date startTime, Date limitTime) {
        return hourPersistence.countClientTopN(devIds, topN, desc, startTime, limitTime);
    }

    /**
     * Rolls wireless-client statistics up one level (hour to day, day to week, week to month,
     * month to quarter). It is skipped when a merge-log entry already exists for "wirelessClient",
     * this merge code and keepTime; a merge that throws removes its entry again. removeDevIds is
     * not read here.
     */
    @Override
    public void handleDataMerge(DataMergeEnum dme, Date createTimeFrom, Date createTimeTo, Date keepTime, Date now, List<String> removeDevIds) {
        try {
            int initialType = dme.getCode();
            // A count above zero means this key is already logged, so the method returns without
            // merging.
            long lockCt = lockPersistence.countMergeLog("wirelessClient", initialType, keepTime);
            if (lockCt > 0L) return;
            // The log entry is written before the merge runs. Any later call with the same type
            // and keepTime then skips, unless this run's merge throws and the catch removes it.
            lockPersistence.insertMergeLog("wirelessClient", initialType, keepTime);
            long startTime = System.currentTimeMillis();
            // Every level goes through hourPersistence.dataMerge with source and target classes. A
            // value matching no branch merges nothing, but its log entry is already written.
            if (DataMergeEnum.Hour_To_Day.getValue().equals(dme.getValue())) {
                //小时合并到天
                hourPersistence.dataMerge(createTimeFrom, createTimeTo, keepTime, now, WirelessClientHour.class, WirelessClientDay.class);
            } else if (DataMergeEnum.Day_To_Week.getValue().equals(dme.getValue())) {
                //天合并到周
                hourPersistence.dataMerge(createTimeFrom, createTimeTo, keepTime, now, WirelessClientDay.class, WirelessClientWeek.class);
            } else if (DataMergeEnum.Week_To_Month.getValue().equals(dme.getValue())) {
                //周合并到月
                hourPersistence.dataMerge(createTimeFrom, createTimeTo, keepTime, now, WirelessClientWeek.class, WirelessClientMonth.class);
            } else if (DataMergeEnum.Month_To_Quarter.getValue().equals(dme.getValue())) {
                //月合并到季度
                hourPersistence.dataMerge(createTimeFrom, createTimeTo, keepTime, now, WirelessClientMonth.class, WirelessClientQuarter.class);
            }
            // Timing is logged only when the global data-merge log flag is on.
            if (LogPrintUtils.LogDataMerge) {
                logger.info("[DataMerge_{} @ wirelessClient] handleTime:{}ms", dme.getValue(), System.currentTimeMillis() - startTime);
            }
        } catch (Exception e) {
            // Exceptions are logged at info and not rethrown, so the caller cannot tell a failed
            // merge from a successful one.
            lockPersistence.removeMergeLog("wirelessClient", dme.getCode(), keepTime);
            logger.info("[DataMerge_{} @ wirelessClient] ex:{}", dme.getValue(), Utils.getErrorMsg(e));
        }
    }

}
