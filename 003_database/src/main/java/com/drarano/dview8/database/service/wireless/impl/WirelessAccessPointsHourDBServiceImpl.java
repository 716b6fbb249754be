/*
 * Stores and reads hourly wireless access point records and rolls access point data up from hour
 * through day, week, month and quarter. Reads and writes go to one hour persistence, which also
 * runs the merges between higher levels. handleDataMerge checks a merge log row in a task lock
 * persistence, keyed by "wirelessAP", the merge kind's code and mergeTime. If a row exists the
 * merge is skipped. Otherwise the row is written before merging and removed if the merge throws.
 * The key text differs from the one the packet merges use.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsDay;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessAccessPointsHourPersistence;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessAccessPointsHourDBServiceImpl implements WirelessAccessPointsHourDBService {
	
	private static final Logger logger = LoggerFactory.getLogger(WirelessAccessPointsHourDBServiceImpl.class);
	
	@Autowired
	private CoreTaskLockPersistence taskLockPersistence;
	
	@Autowired
	private WirelessAccessPointsHourPersistence hourPersistence;
	

	@Override
	public WirelessAccessPointsHour add(WirelessAccessPointsHour hour) {
		// A null record is handed back as null without an insert.
		if (hour == null) return hour;
		return hourPersistence.insert(hour);
	}

	@Override
	public List<WirelessAccessPointsHour> adds(List<WirelessAccessPointsHour> records) {
		// Input that Utils.isEmpty reports as empty is returned unchanged without a batch insert.
		if (Utils.isEmpty(records)) return records;
		
		return hourPersistence.batchInsert(records);
	}

	@Override
	public List<WirelessAccessPointsHour> queryByDeviceId(String deviceId) {
		// An empty deviceId gives null rather than an empty list, so callers must check for null.
		if (Utils.isEmpty(deviceId)) return null;
		return hourPersistence.selectByDeviceId(deviceId);
	}

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// An empty ID list returns 0 with no delete.
		if (Utils.isEmpty(deviceIds)) return 0;
		return hourPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public List<WirelessAccessPointsHour> queryAccessPointsByDeviceIdAndTime(String deviceId, Date startTime,
			Date endTime) {
		return hourPersistence.selectAccessPointsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public void dropData() {
		hourPersistence.dropData();
	}
	
	/**
	 * Merges one period between two levels of access point data. Any exception inside the try is
	 * caught. removeMergeLog is called for this code and mergeTime and the message is logged at
	 * info level, so the method returns normally. A later call with the same mergeTime is then not
	 * blocked by a log row.
	 */
	@Override
	public void handleDataMerge(DataMergeEnum dme, Date startTime, Date endTime, Date mergeTime, Date timeoutTime,List<String> apMacs) {
		try {
			int code = dme.getCode();
			long count = taskLockPersistence.countMergeLog("wirelessAP",code,mergeTime) ;
			
			if (count>0) return;// a merge is already logged for this time, skip
			// The log row is written before merging. A merge that throws has it removed in the
			// catch below, so a later call with the same mergeTime can merge the period.
			taskLockPersistence.insertMergeLog("wirelessAP",code,mergeTime);
			
			long begin = System.currentTimeMillis();
			
			// Each branch sets the source and target record classes for dataMerge; for example,
			// Day_To_Week reads WirelessAccessPointsDay and writes WirelessAccessPointsWeek. Every
			// branch runs through the hour persistence.
			if(DataMergeEnum.Hour_To_Day.getValue().equals(dme.getValue())) {
				Class sourceClass =  WirelessAccessPointsHour.class;
				Class targetClass = WirelessAccessPointsDay.class;
				hourPersistence.dataMerge(startTime,endTime,mergeTime,timeoutTime,sourceClass,targetClass);
			}
			else if(DataMergeEnum.Day_To_Week.getValue().equals(dme.getValue())) {
				Class sourceClass =  WirelessAccessPointsDay.class;
				Class targetClass = WirelessAccessPointsWeek.class;
				hourPersistence.dataMerge(startTime,endTime,mergeTime,timeoutTime,sourceClass,targetClass);
			}else if(DataMergeEnum.Week_To_Month.getValue().equals(dme.getValue())) {
				Class sourceClass =  WirelessAccessPointsWeek.class;
				Class targetClass = WirelessAccessPointsMonth.class;
				hourPersistence.dataMerge(startTime,endTime,mergeTime,timeoutTime,sourceClass,targetClass);
			}else if(DataMergeEnum.Month_To_Quarter.getValue().equals(dme.getValue())) {
				Class sourceClass =  WirelessAccessPointsMonth.class;
				Class targetClass = WirelessAccessPointsQuarter.class;
				hourPersistence.dataMerge(startTime,endTime,mergeTime,timeoutTime,sourceClass,targetClass);
			}
			
				
			long end = System.currentTimeMillis();
			// Elapsed milliseconds are logged only when LogPrintUtils.LogDataMerge is on; a start
			// of 2000 and end of 2125 logs handleTime:125ms.
			if(LogPrintUtils.LogDataMerge) logger.info("[DataMerge_{} @ wirelessAP] handleTime:{}ms",dme.getValue(),(end-begin)); 
		} catch (Exception e) {
			taskLockPersistence.removeMergeLog("wirelessAP",dme.getCode(),mergeTime);
			logger.info("[DataMerge_{} @ wirelessAP] ex:{}",dme.getValue(),Utils.getErrorMsg(e)); 
		}
	}

}
