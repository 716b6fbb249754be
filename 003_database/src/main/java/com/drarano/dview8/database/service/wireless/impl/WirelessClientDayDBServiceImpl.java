/*
 * Spring service over WirelessClientDayPersistence for daily wireless-client rows. It queries a
 * device's rows in a time range, ranks devices with a top-N count, bulk-adds rows, and deletes
 * rows by device or all at once. Each method forwards to the persistence bean, and only
 * removeByDeviceIds checks its input first.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessClientDayPersistence;
import com.drarano.dview8.database.service.wireless.WirelessClientDayDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无线终端数据(日)
 */
@Service
public class WirelessClientDayDBServiceImpl implements WirelessClientDayDBService {

    @Autowired
    private WirelessClientDayPersistence persistence;

    /**
     * 根据设备id查询一组无线终端记录
     *
     * @param deviceId  设备ID
     * @param startTime 采集时间
     */
    @Override
    public List<WirelessClientDay> queryClientDaysByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return persistence.selectClientDaysByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * 根据设备id列表来删除一组无线终端数据
     *
     * @param deviceIds 设备ID列表
     * @return 删除的记录个数
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Returns 0 without a delete when the id list is empty.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        return persistence.removeByDeviceIds(deviceIds);
    }

    /**
     * 删除所有数据
     */
    @Override
    public void dropData() {
        persistence.dropData();
    }

    /**
     * topN, desc and both dates go to persistence unchanged; no defaults are supplied here for
     * null values.
     */
    @Override
    public List<Map<String, Object>> countDayWirlessTopN(List<String> devIds, Integer topN, Boolean desc,
                                                              Date startTime, Date limitTime) {
        return persistence.countDayWirlessTopN(devIds, topN, desc, startTime, limitTime);
    }

    /**
     * 添加无线终端
     * @param list 待添加的无线终端列表
     */
    @Override
    public void adds(List<WirelessClientDay> list){
        // No emptiness check here, unlike removeByDeviceIds: the list is passed on exactly as
        // given.
        persistence.adds(list);
    }
}
