/*
 * Forwards quarterly temperature rows to TemperatureQuarterPersistence for range reads, grouped
 * reads, top-N reads, batch inserts, deletes and clean-up. Apart from removeByDeviceIds, no method
 * inspects its arguments. Each result is whatever the repository returns, with no wrapping or
 * defaulting.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.TemperatureQuarterPersistence;
import com.drarano.dview8.database.service.monitor.TemperatureQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemperatureQuarterDBServiceImpl implements TemperatureQuarterDBService {

    @Autowired
    private TemperatureQuarterPersistence temperatureQuarterPersistence;

    @Override
    public List<TemperatureQuarter> queryTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // deviceId is not screened, so a null or empty id is handled, or not, by the repository
        // alone.
        return temperatureQuarterPersistence.selectTemperatureByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<TemperatureQuarter> queryTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return temperatureQuarterPersistence.selectTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list returns 0 without calling deleteByDeviceIds; this is the only input
        // guard in the class.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return temperatureQuarterPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void adds(List<TemperatureQuarter> temperatureQuarters) {
        // No result is returned, and an empty or null list still goes to the repository.
        temperatureQuarterPersistence.adds(temperatureQuarters);
    }

    @Override
    public void removeMigrationData() {
        // Takes no arguments; the repository alone decides which rows count as migration data.
        temperatureQuarterPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        temperatureQuarterPersistence.dropData();
    }

    @Override
    public List<TemperatureQuarter> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime,
            String... projectionFields) {
        // The projection overload takes a list of ids and forwards projectionFields untouched,
        // with no empty-list shortcut.
        return temperatureQuarterPersistence.queryTemperatureByDeviceIdAndTime(deviceIds, startTime, endTime, projectionFields);
    }

    @Override
    public List<TemperatureQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        // topN is forwarded as given, including null, along with an unchecked id list and time
        // range.
        return temperatureQuarterPersistence.queryQuarterMonitorTopN(deviceIds, startTime, endTime, topN);
    }
}
