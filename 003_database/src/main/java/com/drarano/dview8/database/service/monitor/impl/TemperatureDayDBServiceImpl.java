/*
 * Passes daily temperature rows between callers and TemperatureDayPersistence with almost no logic
 * of its own. Only removeByDeviceIds checks its input. Every query, the batch add and both
 * clean-up calls go straight to the repository with their arguments untouched, so null or empty
 * values reach it as given.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.TemperatureDayPersistence;
import com.drarano.dview8.database.service.monitor.TemperatureDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemperatureDayDBServiceImpl implements TemperatureDayDBService {

    @Autowired
    private TemperatureDayPersistence temperatureDayPersistence;

    /**
     * No check on deviceId here, so the repository decides what an empty or null id means; the
     * hourly service returns null first instead.
     */
    @Override
    public List<TemperatureDay> queryTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return temperatureDayPersistence.selectTemperatureByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<TemperatureDay> queryTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return temperatureDayPersistence.selectTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // This is the one guarded method: an empty id list returns 0 without calling
        // deleteByDeviceIds.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return temperatureDayPersistence.deleteByDeviceIds(deviceIds);
    }

    /**
     * Nothing is returned, so callers get no inserted rows back, and an empty or null list is
     * forwarded as is.
     */
    @Override
    public void adds(List<TemperatureDay> temperatureDays) {
        temperatureDayPersistence.adds(temperatureDays);
    }

    @Override
    public void removeMigrationData() {
        temperatureDayPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        temperatureDayPersistence.dropData();
    }
    
    @Override
    public List<TemperatureDay> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... projectionFields) {
        return temperatureDayPersistence.queryTemperatureByDeviceIdAndTime(deviceIds, startTime, endTime, projectionFields);
    }

    @Override
    public List<TemperatureDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        // topN is passed through unchecked, so a null topN reaches queryDayMonitorTopN as null.
        return temperatureDayPersistence.queryDayMonitorTopN(deviceIds, startTime, endTime, topN);
    }
}
