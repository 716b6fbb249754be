/*
 * Service bean for half-hourly port traffic and the merges that roll it up. Simple reads and
 * writes forward to the hour persistence with light guards. handleDataMerge picks a source and
 * target model class from the DataMergeEnum value and runs the generic dataMerge under a merge-log
 * entry. handleHourDataMerge derives the window and key for that merge from a given time.
 * handleLastHourDataMerge refreshes the last-hour table through the last-hour persistence.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.PortTrafficDay;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.monitor.PortTrafficLastHour;
import com.drarano.dview8.common.model.monitor.PortTrafficMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;
import com.drarano.dview8.common.model.monitor.PortTrafficWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.statistics.PortTrafficHourPersistence;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastHourPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortTrafficHourDBServiceImpl implements PortTrafficHourDBService {
	
	private static final Logger log = LoggerFactory.getLogger(PortTrafficHourDBServiceImpl.class);
	
	@Autowired
	private PortTrafficHourPersistence portTrafficHourPersistence;
	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;
	@Autowired
	private PortTrafficLastHourPersistence portTrafficLastHourPersistence;
	
	@Override
	public void add(PortTrafficHour portTrafficHour) {
		if(portTrafficHour != null) {
			portTrafficHourPersistence.insert(portTrafficHour);
		}
	}
	
	@Override
	public void adds(List<PortTrafficHour> bytePPSHourList) {
		// Null or empty lists skip the batch insert.
		if(!Utils.isEmpty(bytePPSHourList)) {
			portTrafficHourPersistence.batchInsert(bytePPSHourList);
		}
	}

	@Override
	public PortTrafficHour queryNewestByDeviceIdAndIndex(String deviceId, int ifIndex,Date lastDate, Date upToDate) {
		// This returns null only when the id is null and the index is negative together. A null id
		// with a valid index still reaches persistence.
		if(deviceId == null && ifIndex < 0) {
			return null;
		}
		return portTrafficHourPersistence.selectNewestByDeviceIdAndIndex(deviceId, ifIndex,lastDate,upToDate);
	}
	
	@Override
	public List<PortTrafficHour> queryPortDetail(String deviceId, int ifIndex, Date lastDate, Date upToDate) {
		if(deviceId == null || ifIndex <= 0) {
			return null;
		}
		return portTrafficHourPersistence.selectPortDetail(deviceId, ifIndex, lastDate, upToDate);
	}

	@Override
	public List<PortTrafficHour> queryPortDertail(String deviceId,List<Integer> ifIndexs, Date lastDate, Date upToDate) {
		if(deviceId == null && lastDate==null && upToDate==null && ifIndexs==null) {
			return null;
		}
		return portTrafficHourPersistence.selectPortDertail(deviceId,ifIndexs, lastDate, upToDate);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		if(Utils.isEmpty(deviceIds)){
			return;
		}
		portTrafficHourPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public void removeMigrationData() {
		portTrafficHourPersistence.removeMigrationData();
	}

	@Override
	public long removeByDevIdAndIfIndex(List<PortTrafficHour> Pths) {
		// An empty list returns 0 without a call; otherwise the count comes from persistence.
		if(Utils.isEmpty(Pths)) {
			return 0;
		}
		return portTrafficHourPersistence.removeByDevIdAndIfIndex(Pths);
	}

	@Override
	public void dropData() {
		portTrafficHourPersistence.dropData();
	}

	@Override
	public void handleDataMerge(DataMergeEnum type, Date lastTime, Date upToTime, Date createTime, Date dataRemoveTime, List<String> deviceIds) {
		try {
			int taskType = type.getCode();
			// If the merge log already holds an entry for module "port", this type's code and
			// createTime, the call returns. Otherwise it writes one before merging.
			long beforeCount = coreTaskLockPersistence.countMergeLog("port", taskType, createTime);
			if(beforeCount > 0) {
				return;
			} 
			coreTaskLockPersistence.insertMergeLog("port", taskType, createTime);
			
			long start = System.currentTimeMillis();
			// The branches compare getValue strings, and only these four types merge. Any other
			// type just writes the merge-log entry and, when enabled, the timing log.
			if(DataMergeEnum.Hour_To_Day_PortTraffic.getValue().equals(type.getValue())) {
				portTrafficHourPersistence.dataMerge(lastTime, upToTime, createTime, dataRemoveTime, PortTrafficHour.class, PortTrafficDay.class);
			}else if(DataMergeEnum.Day_To_Week.getValue().equals(type.getValue())) {
				portTrafficHourPersistence.dataMerge(lastTime, upToTime, createTime, dataRemoveTime, PortTrafficDay.class, PortTrafficWeek.class);
			}else if(DataMergeEnum.Week_To_Month.getValue().equals(type.getValue())) {
				portTrafficHourPersistence.dataMerge(lastTime, upToTime, createTime, dataRemoveTime, PortTrafficWeek.class, PortTrafficMonth.class);
			}else if(DataMergeEnum.Month_To_Quarter.getValue().equals(type.getValue())) {
				portTrafficHourPersistence.dataMerge(lastTime, upToTime, createTime, dataRemoveTime, PortTrafficMonth.class, PortTrafficQuarter.class);
			}
			// Timing is logged only when the LogDataMerge flag is on.
			if(LogPrintUtils.LogDataMerge) {
				log.info("[DataMerge_{} @ port] handleTime:{}ms", type.getValue(), System.currentTimeMillis() - start);
			}
		} catch (Exception e) {
			// On failure, the entry written above is removed using the same module, code and
			// createTime, so the same merge can be attempted again.
			coreTaskLockPersistence.removeMergeLog("port", type.getCode(), createTime);
			log.info("[DataMerge_{} @ port] ex:{}", type.getValue(), Utils.getErrorMsg(e));
		}
	}
	

	/**
	 * The half-hour port merge of DataMergeJob (Hour_To_Day_PortTraffic), for the window before now.
	 */
	@Override
	public void handleHourDataMerge(Date now) {
		// Integer division floors now to a 30-minute boundary. At 10:47:12, nextHourTime is
		// 10:30:00, lastDate is 10:00:00 and nextDate is 10:30:00.
		long nextHourTime = now.getTime() / (30 * 60 * 1000) * (30 * 60 * 1000);
		Date lastDate = new Date(nextHourTime - 30 * 60 * 1000);
		Date nextDate = new Date(nextHourTime);
		Date nextMergeDate = new Date(nextHourTime - 15 * 60 * 1000 * 1000L);
		// By position the arguments become lastTime=now, upToTime=lastDate, createTime=nextDate
		// and dataRemoveTime=nextMergeDate. Because createTime is the merge-log key, calls at
		// 10:31 and 10:59 share the key 10:30, and the later one returns at the check.
		handleDataMerge(DataMergeEnum.Hour_To_Day_PortTraffic, now, lastDate, nextDate, nextMergeDate, null);
	}

	/**
	 * Same window and top count as PortTrafficLastHourDBServiceImpl.handleDataMergeLast.
	 */
	@Override
	public void handleLastHourDataMerge() {
		Date now = new Date();
		// This merges the last hour (3,600,000 ms) for all devices, with no merge-log check.
		portTrafficLastHourPersistence.dataMergeLast(null, new Date(now.getTime() - 3600000L), now, PortTrafficHour.class, PortTrafficLastHour.class, 10);
	}
}
