/*
 * Spring service for the weekly PoE power records that passes every call straight to
 * DevicePoEPowerWeekPersistence. It mirrors the monthly and quarterly services method for method,
 * with no argument checks, so any rule on ids, times or limits must be kept by the caller or the
 * persistence layer.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerWeek;
import com.drarano.dview8.database.repository.monitor.DevicePoEPowerWeekPersistence;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerWeekDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <summary>
 * <para>Title: DevicePoEPowerWeekDBServiceImpl</para>
 * </summary>
 */
@Service
public class DevicePoEPowerWeekDBServiceImpl implements DevicePoEPowerWeekDBService {
    /**
     * Injected by Spring; the class's only state, used by every method.
     */
    @Autowired
    private DevicePoEPowerWeekPersistence devicePoEPowerWeekPersistence;

    @Override
    public List<DevicePoEPowerWeek> queryPowerByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return devicePoEPowerWeekPersistence.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * The list goes through without an empty check, and the removed count is whatever the
     * persistence layer returns.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        return devicePoEPowerWeekPersistence.removeByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        devicePoEPowerWeekPersistence.dropData();
    }

    /**
     * Each count method forwards the id list, the time range and the limit untouched. The maps
     * returned carry columns chosen by the persistence query, not by this class.
     */
    @Override
    public List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> deviceIds,
                                                            Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerWeekPersistence.countPoeByPdDeviceTopN(deviceIds, startTime, endTime, limit);
    }

    @Override
    public List<Map<String, Object>> countPoeByCurrentTopN(List<String> deviceIds,
                                                           Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerWeekPersistence.countPoeByCurrentTopN(deviceIds, startTime, endTime, limit);
    }

    @Override
    public List<Map<String, Object>> countPortPoeByPowerTopN(List<String> deviceIds,
                                                             Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerWeekPersistence.countPortPoeByPowerTopN(deviceIds, startTime, endTime, limit);
    }

    @Override
    public List<Map<String, Object>> countPoeByPowerTopN(List<String> deviceIds,
                                                         Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerWeekPersistence.countPoeByPowerTopN(deviceIds, startTime, endTime, limit);
    }
}
