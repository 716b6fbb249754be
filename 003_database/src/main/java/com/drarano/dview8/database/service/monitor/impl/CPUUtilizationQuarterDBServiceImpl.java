/*
 * Serves quarterly CPU rows, the last level of the CPU roll-up: the hour service's
 * Month_To_Quarter merge writes CPUUtiliQuarter rows, and no step there reads them as a source.
 * Each method hands its arguments to CPUUtiliQuarterPersistence; only removeByDeviceIds checks its
 * input first.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.CPUUtiliQuarterPersistence;
import com.drarano.dview8.database.service.monitor.CPUUtiliQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CPUUtilizationQuarterDBServiceImpl implements CPUUtiliQuarterDBService {

	/**
	 * Injected by Spring; every method here depends on it.
	 */
	@Autowired
	private CPUUtiliQuarterPersistence cpuUtiliQuarterPersistence;

	@Override
	public List<CPUUtiliQuarter> queryCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliQuarterPersistence.selectCpuByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<CPUUtiliQuarter> queryCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliQuarterPersistence.selectCpuGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
    public long removeByDeviceIds(List<String> deviceIds) {
	    // Returning 0 for an empty list keeps the persistence layer from running a delete with no
	    // devices.
	    if (Utils.isEmpty(deviceIds)) {
	        return 0;
        }
        return cpuUtiliQuarterPersistence.deleteByDeviceIds(deviceIds);
    }

	@Override
	public void removeMigrationData() {
		cpuUtiliQuarterPersistence.removeMigrationData();
	}

	@Override
	public void adds(List<CPUUtiliQuarter> cpuUtiliQuarters) {
		// Passed through without a null or empty check.
		cpuUtiliQuarterPersistence.adds(cpuUtiliQuarters);
	}

	@Override
	public void dropData() {
		cpuUtiliQuarterPersistence.dropData();
	}

	@Override
	public List<CPUUtiliQuarter> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys) {
		return cpuUtiliQuarterPersistence.queryMonitor(deviceIdList, startTime, endTime, keys);
	}

	@Override
	public List<CPUUtiliQuarter> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN) {
		// Device list, window and topN are forwarded as given, with no empty-list fallback like
		// the hour service's queryHourMonitorTopN.
		return cpuUtiliQuarterPersistence.queryMonitorTopN(deviceIdList, startTime, endTime, topN);
	}

}
