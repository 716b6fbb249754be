/*
 * Spring service for the monthly PoE power records that forwards each call to the injected
 * DevicePoEPowerMonthPersistence with its arguments unchanged and returns that result as is. No
 * method checks or changes its input, so checks on device ids, time range or limit are left to the
 * persistence layer or the caller.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerMonth;
import com.drarano.dview8.database.repository.monitor.DevicePoEPowerMonthPersistence;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerMonthDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <summary>
 * <para>Title: DevicePoEPowerMonthBServiceImpl</para>
 * </summary>
 */
@Service
public class DevicePoEPowerMonthBServiceImpl implements DevicePoEPowerMonthDBService {
    /**
     * Injected by Spring and the only state the class holds; every method below depends on it.
     */
    @Autowired
    private DevicePoEPowerMonthPersistence devicePoEPowerMonthPersistence;

    @Override
    public List<DevicePoEPowerMonth> queryPowerByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return devicePoEPowerMonthPersistence.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * Returns the count reported by the persistence layer. A null or empty list is passed on, not
     * turned into 0 as the fan services do.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        return devicePoEPowerMonthPersistence.removeByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        devicePoEPowerMonthPersistence.dropData();
    }

    /**
     * The four count methods share one shape: a device-id list, a start and end time and a limit,
     * all forwarded untouched. Each returns rows as maps whose keys are set by the persistence
     * query.
     */
    @Override
    public List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> deviceIds,
                                                            Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerMonthPersistence.countPoeByPdDeviceTopN(deviceIds, startTime, endTime, limit);
    }

    @Override
    public List<Map<String, Object>> countPoeByCurrentTopN(List<String> deviceIds,
                                                           Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerMonthPersistence.countPoeByCurrentTopN(deviceIds, startTime, endTime, limit);
    }

    @Override
    public List<Map<String, Object>> countPortPoeByPowerTopN(List<String> deviceIds,
                                                             Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerMonthPersistence.countPortPoeByPowerTopN(deviceIds, startTime, endTime, limit);
    }

    @Override
    public List<Map<String, Object>> countPoeByPowerTopN(List<String> deviceIds,
                                                         Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerMonthPersistence.countPoeByPowerTopN(deviceIds, startTime, endTime, limit);
    }
}
