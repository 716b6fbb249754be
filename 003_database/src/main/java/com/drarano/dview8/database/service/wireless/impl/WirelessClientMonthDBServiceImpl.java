/*
 * Spring service over WirelessClientMonthPersistence for monthly wireless-client rows. It offers a
 * time-range query per device, a top-N ranking, a bulk add, and deletion by device ids or of all
 * data. All calls forward to the persistence bean with no defaults, and removeByDeviceIds alone
 * guards its input.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessClientMonthPersistence;
import com.drarano.dview8.database.service.wireless.WirelessClientMonthDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无线终端数据(月)
 */
@Service
public class WirelessClientMonthDBServiceImpl implements WirelessClientMonthDBService {

    @Autowired
    private WirelessClientMonthPersistence persistence;

    @Override
    public List<WirelessClientMonth> queryClientMonthsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return persistence.selectClientMonthsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list short-circuits to 0, so no delete reaches persistence.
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
    public List<Map<String, Object>> countMonthWirlessTopN(List<String> devIds, Integer topN, Boolean desc, Date startTime, Date limitTime) {
        return persistence.countMonthWirlessTopN(devIds, topN, desc, startTime, limitTime);
    }

    /**
     * 添加无线终端
     * @param list 待添加的无线终端列表
     */
    @Override
    public void adds(List<WirelessClientMonth> list){
        // The list is forwarded without an emptiness check.
        persistence.adds(list);
    }
}
