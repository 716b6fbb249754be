/*
 * Serves weekly CPU rows as a thin Spring layer over CPUUtiliWeekPersistence. Weekly rows sit in
 * the middle of the CPU roll-up: the hour service's Day_To_Week merge writes CPUUtiliWeek rows,
 * and its Week_To_Month merge reads them as the source. Only removeByDeviceIds guards its input;
 * the rest delegate directly.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.CPUUtiliWeekPersistence;
import com.drarano.dview8.database.service.monitor.CPUUtiliWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CPUUtilizationWeekDBServiceImpl implements CPUUtiliWeekDBService {

	@Autowired
	private CPUUtiliWeekPersistence cpuUtiliWeekPersistence;

    @Override
    public List<CPUUtiliWeek> queryCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return cpuUtiliWeekPersistence.selectCpuByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<CPUUtiliWeek> queryCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return cpuUtiliWeekPersistence.selectCpuGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // 0 means no devices were given; a real delete count comes only from the persistence call.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        return cpuUtiliWeekPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void adds(List<CPUUtiliWeek> cpuUtiliWeeks) {
        // Returns nothing, unlike the hour service's adds, so callers cannot read back stored rows
        // from here.
        cpuUtiliWeekPersistence.adds(cpuUtiliWeeks);
    }

    @Override
    public void removeMigrationData() {
        cpuUtiliWeekPersistence.removeMigrationData();
    }

    @Override
    public List<CPUUtiliWeek> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys) {
        // The keys varargs array is forwarded intact, and it is empty when the caller lists no
        // keys.
        return cpuUtiliWeekPersistence.queryMonitor(deviceIdList, startTime, endTime, keys);
    }

    @Override
    public void dropData() {
        cpuUtiliWeekPersistence.dropData();
    }
    
	@Override
	public List<CPUUtiliWeek> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN){
		return cpuUtiliWeekPersistence.queryMonitorTopN(deviceIdList, startTime, endTime, topN);
	}
}
