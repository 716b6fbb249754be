/*
 * Serves daily CPU rows as a Spring bean by handing each call to the injected
 * CPUUtiliDayPersistence, so query shapes and write semantics live in that persistence class. Only
 * device removal adds a guard of its own; every other method passes its arguments, empty or not,
 * straight through. No merge method is offered here. Daily rows arrive through adds or through the
 * hour service's Hour_To_Day merge, which names CPUUtiliDay as its destination.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.CPUUtiliDayPersistence;
import com.drarano.dview8.database.service.monitor.CPUUtiliDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CPUUtilizationDayDBServiceImpl implements CPUUtiliDayDBService {

	/**
	 * Set by Spring field injection, so constructing this class by hand leaves it null.
	 */
	@Autowired
	private CPUUtiliDayPersistence cpuUtiliDayPersistence;

	@Override
	public List<CPUUtiliDay> queryCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliDayPersistence.selectCpuByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<CPUUtiliDay> queryCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliDayPersistence.selectCpuGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
    public long removeByDeviceIds(List<String> deviceIds) {
	    // An empty list short-circuits to a count of 0 without touching the persistence layer.
	    if (Utils.isEmpty(deviceIds)) {
	        return 0;
        }
        return cpuUtiliDayPersistence.deleteByDeviceIds(deviceIds);
    }

	@Override
	public void adds(List<CPUUtiliDay> cpuUtiliDays) {
		cpuUtiliDayPersistence.adds(cpuUtiliDays);
	}

	@Override
	public void removeMigrationData() {
		cpuUtiliDayPersistence.removeMigrationData();
	}

	@Override
	public List<CPUUtiliDay> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys) {
		return cpuUtiliDayPersistence.queryMonitor(deviceIdList, startTime, endTime, keys);
	}

	@Override
	public void dropData() {
		cpuUtiliDayPersistence.dropData();
	}

	@Override
	public List<CPUUtiliDay> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN) {
		return cpuUtiliDayPersistence.queryMonitorTopN(deviceIdList, startTime, endTime, topN);
	}

}
