/*
 * Stores and reads hourly WLAN packet records and rolls packet data up through the day, week,
 * month and quarter levels. Most methods pass their arguments straight to one hour persistence.
 * Some first answer empty input with null, zero or an empty list and skip the query.
 * handleDataMerge also uses a task lock persistence. It checks for a merge log row keyed by
 * "packets", the merge kind's code and mergeTime, and skips the merge if one exists. Otherwise it
 * writes the row before merging and removes it again if the merge throws.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsHourPersistence;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsHourDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WLANUtiliPacketsHourDBServiceImpl implements WLANUtiliPacketsHourDBService{
	
	private static final Logger logger = LoggerFactory.getLogger(WLANUtiliPacketsHourDBServiceImpl.class);
	
	/**
	 * Handles every read, write and merge in this service, including merges between the higher
	 * levels, not only hourly ones.
	 */
	@Autowired
	private WLANUtiliPacketsHourPersistence hourPersistence;
	
	/**
	 * Holds the merge log rows that handleDataMerge counts, inserts and removes.
	 */
	@Autowired
	private CoreTaskLockPersistence taskLockPersistence;

	@Override
	public WLANUtiliPacketsHour add(WLANUtiliPacketsHour wLANUtiliPacketsHour) {
		return hourPersistence.insert(wLANUtiliPacketsHour);
	}

	@Override
	public void removeById(String id) {
		hourPersistence.deleteById(id);
	}

	@Override
	public WLANUtiliPacketsHour queryById(String id) {
		return hourPersistence.selectById(id);
	}

	@Override
	public WLANUtiliPacketsHour modefyById(String id, WLANUtiliPacketsHour hour) {
		// If either argument is null, the method returns null and never reaches the persistence.
		if (id != null && hour != null) {
			return hourPersistence.updateById(id, hour);
		}
		return null;
	}

	@Override
	public List<WLANUtiliPacketsHour> adds(List<WLANUtiliPacketsHour> records) {
		return hourPersistence.batchInsert(records);
	}

	@Override
	public List<WLANUtiliPacketsHour> queryPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		return hourPersistence.selectPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<WLANUtiliPacketsHour> queryRxTopN(List<String> macs, Integer ssidType, Boolean desc, Date startTime,
			Date endTime) {
		return this.hourPersistence.selectRxTopN(macs, ssidType, desc, startTime, endTime);
	}

	@Override
	public List<WLANUtiliPacketsHour> queryTxTopN(List<String> macs, Integer ssidType, Boolean desc, Date startTime,
			Date endTime) {
		return this.hourPersistence.selectTxTopN(macs, ssidType, desc, startTime, endTime);
	}
	
	
    @Override
    public WLANUtiliPacketsHour queryLatestByDeviceId(String deviceId) {
    	// A deviceId that Utils.isEmpty reports as empty gives null without a query.
    	if (Utils.isEmpty(deviceId)) return null;
    	return hourPersistence.selectLatestByDeviceId(deviceId);
    }
    

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// An empty ID list returns 0 without touching the store; otherwise the persistence's count
		// is returned.
		if (Utils.isEmpty(deviceIds)) return 0;
		return hourPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public void removeMigrationData() {
		hourPersistence.removeMigrationData();
	}

	@Override
	public void dropData() {
		hourPersistence.dropData();
	}
	
	

	@Override
	public List<WLANUtiliPacketsHour> queryLatestByDeviceIds(List<String> deviceIds) {
		// Empty input gives a fresh empty list rather than null, so callers can iterate the result
		// either way.
		if (Utils.isEmpty(deviceIds)) return Lists.newArrayList();
		return hourPersistence.queryLatestByDeviceIds(deviceIds);
	}

	@Override
	public List<WLANUtiliPacketsHour> queryHourTxTopN(List<String> apMacs, Integer type, Boolean onlyPhysicialPort,
			Date startTime, Date endTime) {
		// Unlike queryTxTopN above, these hour queries return an empty list for an empty MAC list
		// instead of querying.
		if (Utils.isEmpty(apMacs)) return Lists.newArrayList();
		return this.hourPersistence.queryHourTxTopN(apMacs, type, onlyPhysicialPort, startTime, endTime);
	}

	@Override
	public List<WLANUtiliPacketsHour> queryHourRxTopN(List<String> apMacs, Integer type, Boolean onlyPhysicialPort,
			Date startTime, Date endTime) {
		// Same empty-list guard as the Tx query just above.
		if (Utils.isEmpty(apMacs)) return Lists.newArrayList();
		return this.hourPersistence.queryHourRxTopN(apMacs, type, onlyPhysicialPort, startTime, endTime);
	}
	
	/**
	 * Merges one period from one level into the next and times the work. Any exception raised
	 * inside the try is caught. That covers the count, the log insert and the merge.
	 * removeMergeLog is then called for this code and mergeTime, and the message is logged at info
	 * level, so the caller always sees a normal return.
	 */
	@Override
	public void handleDataMerge(DataMergeEnum dme, Date sTime, Date eTime, Date mergeTime, Date timeoutTime,List<String> apMacs) {
		try {
			int code = dme.getCode();
			long count = taskLockPersistence.countMergeLog("packets",code,mergeTime) ;
			
			if (count>0) return;// a merge is already logged for this time, skip
			// The log row is written before the merge runs. A merge that throws has it removed in
			// the catch below, so a later call for this mergeTime can merge the period.
			taskLockPersistence.insertMergeLog("packets",code,mergeTime);
			
			long begin = System.currentTimeMillis();
			
			// Branches compare the enum values returned by getValue. For example, Hour_To_Day
			// reads WLANUtiliPacketsHour as the source and writes WLANUtiliPacketsDay. Each later
			// kind moves both classes one level up, ending with Month_To_Quarter.
			if(DataMergeEnum.Hour_To_Day.getValue().equals(dme.getValue())) {
				hourPersistence.dataMerge(sTime,eTime,mergeTime,timeoutTime,WLANUtiliPacketsHour.class,WLANUtiliPacketsDay.class);
			}
			else if(DataMergeEnum.Day_To_Week.getValue().equals(dme.getValue())) {
				hourPersistence.dataMerge(sTime,eTime,mergeTime,timeoutTime,WLANUtiliPacketsDay.class,WLANUtiliPacketsWeek.class);
			}else if(DataMergeEnum.Week_To_Month.getValue().equals(dme.getValue())) {
				hourPersistence.dataMerge(sTime,eTime,mergeTime,timeoutTime,WLANUtiliPacketsWeek.class,WLANUtiliPacketsMonth.class);
			}else if(DataMergeEnum.Month_To_Quarter.getValue().equals(dme.getValue())) {
				hourPersistence.dataMerge(sTime,eTime,mergeTime,timeoutTime,WLANUtiliPacketsMonth.class,WLANUtiliPacketsQuarter.class);
			}
			
				
			long end = System.currentTimeMillis();
			// Timing is logged only when LogPrintUtils.LogDataMerge is set; begin 1000 and end
			// 1350 would log handleTime:350ms.
			if(LogPrintUtils.LogDataMerge) logger.info("[DataMerge_{} @ packets] handleTime:{}ms",dme.getValue(),(end-begin)); 
		} catch (Exception e) {
			taskLockPersistence.removeMergeLog("packets",dme.getCode(),mergeTime);
			logger.info("[DataMerge_{} @ packets] ex:{}",dme.getValue(),Utils.getErrorMsg(e)); 
		}
	}
}
