/*
 * Service bean for the last-hour port traffic table and for the merges that refresh every
 * last-period table. The top-N queries forward to persistence. handleDataMergeLast maps each
 * DataMergeEnum value to a look-back window and a source and target class. It then calls the
 * generic dataMergeLast of the same persistence, with a merge-log entry under module "portLast"
 * around the work.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.PortTrafficDay;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.monitor.PortTrafficLastDay;
import com.drarano.dview8.common.model.monitor.PortTrafficLastHour;
import com.drarano.dview8.common.model.monitor.PortTrafficLastMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficLastQuarter;
import com.drarano.dview8.common.model.monitor.PortTrafficLastWeek;
import com.drarano.dview8.common.model.monitor.PortTrafficMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;
import com.drarano.dview8.common.model.monitor.PortTrafficWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastHourPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficLastHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortTrafficLastHourDBServiceImpl implements PortTrafficLastHourDBService {
	
	private static final Logger log = LoggerFactory.getLogger(PortTrafficLastHourDBServiceImpl.class);
	
	@Autowired
	private PortTrafficLastHourPersistence portTrafficLastHourPersistence;
	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;

	@Override
	public List<PortTrafficLastHour> queryPortRxTopN(List<String> deviceIds, Integer top, Boolean desc) {
		return portTrafficLastHourPersistence.queryPortRxTopN(deviceIds, top, desc);
	}
	@Override
	public List<PortTrafficLastHour> queryPortTxTopN(List<String> deviceIds, Integer top, Boolean desc) {
		return portTrafficLastHourPersistence.queryPortTxTopN(deviceIds, top, desc);
	}
	@Override
	public void handleDataMergeLast(DataMergeEnum type, Date upToTime, List<String> deviceIds) {
		String module = "portLast";
		// The task type is 1 for every merge type, so the guard depends only on module and
		// upToTime. Exceptions from these lock calls happen outside the try and reach the caller.
		double taskType = 1;
		long beforeCount = coreTaskLockPersistence.countMergeLog(module, taskType, upToTime);
		if(beforeCount > 0) {
			return;
		} 
		coreTaskLockPersistence.insertMergeLog(module, taskType, upToTime);
		
		long start = System.currentTimeMillis();
		// The same 10 is passed to every dataMergeLast call below.
		int startIndex = 10;
		try {
			if(DataMergeEnum.Hour_To_Day_PortTraffic.getValue().equals(type.getValue())) {
				// Each window ends at upToTime and reaches back 1 hour, 1 day, 7 days (604,800,000
				// ms), 30 days, or 90 days (7,776,000,000 ms) for the quarter merge. The products
				// stay in long range because the first factor is a long literal.
				Date dayLast = new Date(upToTime.getTime() - 3600000L);
				portTrafficLastHourPersistence.dataMergeLast(deviceIds,dayLast, upToTime, PortTrafficHour.class, PortTrafficLastHour.class, startIndex);
			}else if(DataMergeEnum.Day_To_Week.getValue().equals(type.getValue())) {
				Date weekLast = new Date(upToTime.getTime() - 86400000L);
				portTrafficLastHourPersistence.dataMergeLast(deviceIds, weekLast, upToTime, PortTrafficDay.class, PortTrafficLastDay.class, startIndex);
			}else if(DataMergeEnum.Week_To_Month.getValue().equals(type.getValue())) {
				Date monthLast = new Date(upToTime.getTime() - 86400000L * 7);
				portTrafficLastHourPersistence.dataMergeLast(deviceIds, monthLast, upToTime, PortTrafficWeek.class, PortTrafficLastWeek.class, startIndex);
			}else if(DataMergeEnum.Month_To_Quarter.getValue().equals(type.getValue())) {
				
				// Month_To_Quarter runs two merges with different windows: month into last-month
				// and quarter into last-quarter.
				Date quarterLast = new Date(upToTime.getTime() - 86400000L * 30);
				portTrafficLastHourPersistence.dataMergeLast(deviceIds, quarterLast, upToTime, PortTrafficMonth.class, PortTrafficLastMonth.class, startIndex);
				
				Date yearLast = new Date(upToTime.getTime() - 86400000L * 30 * 3);
				portTrafficLastHourPersistence.dataMergeLast(deviceIds, yearLast, upToTime, PortTrafficQuarter.class, PortTrafficLastQuarter.class, startIndex);
			}
		}catch(Exception e) {
			// Merge failures are logged at error level and not rethrown, so the timing log and the
			// entry removal below still run.
			log.error("[DataMergeLast_{} @ portLast] Exception:{}", type.getValue(), Utils.getErrorMsg(e));
		}
		if(LogPrintUtils.LogDataMerge) {
			log.info("[DataMergeLast_{} @ portLast] handleTime:{}ms", type.getValue(), System.currentTimeMillis() - start);
		}
		// The entry is removed with the overload that takes no time, after every run whether or
		// not the merge succeeded.
		coreTaskLockPersistence.removeMergeLog(module, taskType);
	}
	
}
