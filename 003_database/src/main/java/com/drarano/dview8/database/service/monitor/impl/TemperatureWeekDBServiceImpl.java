/*
 * Forwards weekly temperature rows to TemperatureWeekPersistence for reads, batch inserts, deletes
 * and clean-up. Only removeByDeviceIds checks its input. The remaining methods pass every argument
 * straight through and return the repository's result unchanged.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.TemperatureWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.TemperatureWeekPersistence;
import com.drarano.dview8.database.service.monitor.TemperatureWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemperatureWeekDBServiceImpl implements TemperatureWeekDBService {

    @Autowired
    private TemperatureWeekPersistence temperatureWeekPersistence;

    @Override
    public List<TemperatureWeek> queryTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // There is no guard on deviceId, so empty or null ids reach the repository, unlike the
        // hourly service, which returns null first.
        return temperatureWeekPersistence.selectTemperatureByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<TemperatureWeek> queryTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return temperatureWeekPersistence.selectTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // The only guarded method: an empty id list gives 0 and no delete is issued.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return temperatureWeekPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void adds(List<TemperatureWeek> temperatureWeeks) {
        // Returns nothing; an empty or null list is forwarded without a check.
        temperatureWeekPersistence.adds(temperatureWeeks);
    }

    @Override
    public void removeMigrationData() {
        // No argument narrows the removal; its scope is left entirely to the repository.
        temperatureWeekPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        temperatureWeekPersistence.dropData();
    }

    @Override
    public List<TemperatureWeek> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime,
            String... projectionFields) {
        // The id list, time range and projectionFields are all forwarded with no emptiness check.
        return temperatureWeekPersistence.queryTemperatureByDeviceIdAndTime(deviceIds, startTime, endTime, projectionFields);
    }

    @Override
    public List<TemperatureWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        // topN goes through unchecked, so null reaches queryWeekMonitorTopN as null.
        return temperatureWeekPersistence.queryWeekMonitorTopN(deviceIds, startTime, endTime, topN);
    }
}
