/*
 * Hour-level power records are inserted, deleted and queried through PowerHourPersistence, with
 * early returns on null or empty input. The insert methods return what the persistence layer gives
 * back, or their own argument unchanged when there is nothing to insert.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.PowerHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.PowerHourPersistence;
import com.drarano.dview8.database.service.monitor.PowerHourDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PowerHourDBServiceImpl implements PowerHourDBService {

    @Autowired
    private PowerHourPersistence powerHourPersistence;

    @Override
    public PowerHour add(PowerHour powerHour) {
        // A null record comes back as null and no insert is attempted.
        if (powerHour == null){return powerHour;}
        return powerHourPersistence.insert(powerHour);
    }

    @Override
    public List<PowerHour> adds(List<PowerHour> powerHours) {
        // An empty input is returned as the very same list reference rather than a new list, so a
        // null argument comes back as null.
        if (Utils.isEmpty(powerHours)){ return powerHours;}
        return powerHourPersistence.batchInsert(powerHours);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)){
            // Returning 0 keeps the result meaning "rows removed" when no delete runs.
            return 0;
        }
        return powerHourPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<PowerHour> queryLastPowerGroupDeviceIdAndUnitId(String s, Date startTime, Date endTime) {
        // Parameter s goes first to the persistence query, along with the time range; the
        // persistence layer decides grouping and which record counts as the last one.
        return powerHourPersistence.selectLastPowerGroupDeviceIdAndUnitId(s,startTime,endTime);
    }

    @Override
    public void removeMigrationData() {
        powerHourPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        powerHourPersistence.dropData();
    }


}
