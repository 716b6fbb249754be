/*
 * Spring service over WirelessClientWeekPersistence for weekly wireless-client rows. It offers a
 * time-range query per device, a top-N ranking, a bulk add, and deletion by device ids or of all
 * data. Each method forwards to the persistence bean, and only removeByDeviceIds guards its input.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessClientWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessClientWeekPersistence;
import com.drarano.dview8.database.service.wireless.WirelessClientWeekDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无线终端数据(周)
 */
@Service
public class WirelessClientWeekDBServiceImpl implements WirelessClientWeekDBService {

    @Autowired
    private WirelessClientWeekPersistence persistence;

    @Override
    public List<WirelessClientWeek> queryClientWeeksByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return persistence.selectClientWeeksByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list returns 0 and no delete is sent to persistence.
        if(Utils.isEmpty(deviceIds)){
            return 0;
        }
        return persistence.removeByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        persistence.dropData();
    }

    @Override
    public List<Map<String, Object>> countWeekWirlessTopN(List<String> devIds, Integer topN, Boolean desc, Date startTime, Date limitTime) {
        return persistence.countWeekWirlessTopN(devIds, topN, desc, startTime, limitTime);
    }

    /**
     * 添加无线终端
     *
     * @param list 待添加的无线终端列表
     */
    @Override
    public void adds(List<WirelessClientWeek> list) {
        // The list is forwarded without an emptiness check, unlike removeByDeviceIds.
        persistence.adds(list);
    }
}
