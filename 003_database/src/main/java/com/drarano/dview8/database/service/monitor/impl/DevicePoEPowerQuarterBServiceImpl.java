/*
 * Spring service for the quarterly PoE power records. Each method hands its arguments unchanged to
 * DevicePoEPowerQuarterPersistence and returns what it gets back, so this class adds no checks,
 * defaults or caching of its own.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerQuarter;
import com.drarano.dview8.database.repository.monitor.DevicePoEPowerQuarterPersistence;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerQuarterDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <summary>
 * <para>Title: DevicePoEPowerQuarterBServiceImpl</para>
 * </summary>
 */
@Service
public class DevicePoEPowerQuarterBServiceImpl implements DevicePoEPowerQuarterDBService {
    /**
     * Injected by Spring; every method delegates through this one reference, and the class keeps
     * no other fields.
     */
    @Autowired
    private DevicePoEPowerQuarterPersistence devicePoEPowerQuarterPersistence;

    @Override
    public List<DevicePoEPowerQuarter> queryPowerByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return devicePoEPowerQuarterPersistence.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * A null or empty device list is not short-circuited here; it reaches the persistence call,
     * and the returned count comes from there.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        return devicePoEPowerQuarterPersistence.removeByDeviceIds(deviceIds);
    }

    /**
     * The whole drop is delegated; nothing here narrows it by device or time.
     */
    @Override
    public void dropData() {
        devicePoEPowerQuarterPersistence.dropData();
    }

    /**
     * The top-N counts forward the limit as an Integer, so a null limit also reaches the
     * persistence query. The map keys in the result are fixed by that query.
     */
    @Override
    public List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> deviceIds,
                                                            Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerQuarterPersistence.countPoeByPdDeviceTopN(deviceIds, startTime, endTime, limit);
    }

    @Override
    public List<Map<String, Object>> countPoeByCurrentTopN(List<String> deviceIds,
                                                           Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerQuarterPersistence.countPoeByCurrentTopN(deviceIds, startTime, endTime, limit);
    }

    @Override
    public List<Map<String, Object>> countPortPoeByPowerTopN(List<String> deviceIds,
                                                             Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerQuarterPersistence.countPortPoeByPowerTopN(deviceIds, startTime, endTime, limit);
    }

    @Override
    public List<Map<String, Object>> countPoeByPowerTopN(List<String> deviceIds,
                                                         Date startTime, Date endTime, Integer limit) {
        return devicePoEPowerQuarterPersistence.countPoeByPowerTopN(deviceIds, startTime, endTime, limit);
    }
}
