/*
 * Serves monthly CPU rows as a Spring bean by passing each call to CPUUtiliMonthPersistence
 * unchanged, apart from an empty-list check on device removal. Monthly rows can enter through adds
 * or through the hour service's Week_To_Month merge, which names CPUUtiliMonth as its destination.
 * The Month_To_Quarter step reads them again as its source.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.CPUUtiliMonthPersistence;
import com.drarano.dview8.database.service.monitor.CPUUtiliMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CPUUtilizationMonthDBServiceImpl implements CPUUtiliMonthDBService {

	@Autowired
	private CPUUtiliMonthPersistence cpuUtiliMonthPersistence;

	@Override
	public List<CPUUtiliMonth> queryCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliMonthPersistence.selectCpuByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<CPUUtiliMonth> queryCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliMonthPersistence.selectCpuGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
    public long removeByDeviceIds(List<String> deviceIds) {
	    // An empty device list returns 0 and sends no delete.
	    if (Utils.isEmpty(deviceIds)) {
	        return 0;
        }
        return cpuUtiliMonthPersistence.deleteByDeviceIds(deviceIds);
    }

	@Override
	public void adds(List<CPUUtiliMonth> cpuUtiliMonths) {
		// Unlike the hour service, no empty check guards this batch add, so an empty or null list
		// reaches the persistence layer as is.
		cpuUtiliMonthPersistence.adds(cpuUtiliMonths);
	}

	@Override
	public void removeMigrationData() {
		cpuUtiliMonthPersistence.removeMigrationData();
	}

	@Override
	public List<CPUUtiliMonth> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys) {
		return cpuUtiliMonthPersistence.queryMonitor(deviceIdList, startTime, endTime, keys);
	}

	@Override
	public void dropData() {
		cpuUtiliMonthPersistence.dropData();
	}
	
	@Override
	public List<CPUUtiliMonth> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN){
		// The caller's topN, possibly null, goes through unchecked; how it limits the rows is
		// decided by the persistence query.
		return cpuUtiliMonthPersistence.queryMonitorTopN(deviceIdList, startTime, endTime, topN);
	}
}
