/*
 * A Spring service for hour-level PoE power records; most methods delegate unchanged to
 * DevicePoEPowerHourPersistence. handleDataMerge rolls data up one level at a time: Hour to Day,
 * Day to Week, Week to Month and Month to Quarter. It picks the source and target record classes
 * from the merge type and hands both to the same dataMerge call. CoreTaskLockPersistence holds a
 * merge log keyed by collection name, merge type code and groupTime, and that log gates each merge
 * so it runs once per period.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerDay;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerHour;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerMonth;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerQuarter;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerWeek;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.repository.monitor.DevicePoEPowerHourPersistence;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DevicePoEPowerHourDBServiceImpl implements DevicePoEPowerHourDBService {

	private static final Logger logger = LoggerFactory.getLogger(DevicePoEPowerHourDBServiceImpl.class);

	@Autowired
	private DevicePoEPowerHourPersistence devicePoEPowerHourPersistence;
	
	/**
	 * Holds the merge log that handleDataMerge checks, writes and, on failure, removes.
	 */
	@Autowired
	private CoreTaskLockPersistence coreTaskLockPersistence;

	@Override
	public List<DevicePoEPowerHour> adds(List<DevicePoEPowerHour> devicePoEPowerHours) {
		// No guard: null or empty lists go to persistence as given.
		return this.devicePoEPowerHourPersistence.adds(devicePoEPowerHours);
	}

	@Override
	public List<DevicePoEPowerHour> queryPowerByDeviceIdAndTime(String deviceId, Date startTime,
			Date endTime) {
		return this.devicePoEPowerHourPersistence.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		return this.devicePoEPowerHourPersistence.removeByDeviceIds(deviceIds);
	}

	@Override
	public void dropData() {
		this.devicePoEPowerHourPersistence.dropData();
	}
	
	/**
	 * The top-N methods pass topn and the time window through unchanged; ranking is done in
	 * persistence.
	 */
	@Override
	public List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> deviceIds,
			Date startTime, Date endTime, Integer topn) {
		  
		return this.devicePoEPowerHourPersistence.countPoeByPdDeviceTopN(deviceIds, startTime, endTime, topn);
			   
	}

	@Override
	public List<Map<String, Object>> countPoeByCurrentTopN(List<String> deviceIds, Date startTime,
			Date endTime, Integer topn) {
		 
		return this.devicePoEPowerHourPersistence.countPoeByCurrentTopN(deviceIds, startTime, endTime, topn);
	}

	@Override
	public List<Map<String, Object>> countPortPoeByPowerTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topn) {
		  
		return this.devicePoEPowerHourPersistence.countPortPoeByPowerTopN(deviceIds, startTime, endTime, topn);
	}
	
	
	@Override
	public List<Map<String, Object>> countPoeByPowerTopN(List<String> deviceIds, Date startTime,
			Date endTime, Integer topn) {
		 
		return this.devicePoEPowerHourPersistence.countPoeByPowerTopN(deviceIds, startTime, endTime, topn);
	}

	
	/**
	 * Runs at most once per merge type and groupTime. The merge log is checked and then written
	 * before any merging starts. If the merge later throws, the log entry is removed again, so a
	 * later call for the same groupTime can merge the period.
	 */
	@Override
	public void handleDataMerge(DataMergeEnum dataMergeType, Date startTime, Date endTime, Date groupTime, Date coverDeleteTime,
			List<String> deviceIds) {

		try {
			// Collection key for the merge log. The catch block repeats the same literal, and both
			// must match, or a failed merge would leave its log entry behind.
			String collection_type = "poePowers";
			// The numeric code identifies the merge type in all three merge log calls.
			int type = dataMergeType.getCode();
			long c = this.coreTaskLockPersistence.countMergeLog(collection_type, type, groupTime);
			if(c > 0L) {
				//already merged for this group time
				return;
			}
			//record the merge so that it runs only once for this group time
			this.coreTaskLockPersistence.insertMergeLog(collection_type, type, groupTime);
			
			// Start time for the optional timing log below.
			long s = System.currentTimeMillis();
			// Types are matched by getValue. A type outside these four still leaves a log entry
			// but merges nothing. For example, Day_To_Week passes DevicePoEPowerDay as source and
			// DevicePoEPowerWeek as target.
			if (DataMergeEnum.Hour_To_Day.getValue().equals(dataMergeType.getValue())) {

	            Class<?> fromCls = DevicePoEPowerHour.class;

	            Class<?> toCls = DevicePoEPowerDay.class;

	            // All four branches call the hour persistence's dataMerge with the same arguments
	            // apart from the two classes; startTime, endTime, groupTime and coverDeleteTime
	            // pass through unchanged.
	            this.devicePoEPowerHourPersistence.dataMerge(startTime, endTime, groupTime,coverDeleteTime, fromCls, toCls);
				
			} else if (DataMergeEnum.Day_To_Week.getValue().equals(dataMergeType.getValue())) {

	            Class<?> fromCls = DevicePoEPowerDay.class;

	            Class<?> toCls = DevicePoEPowerWeek.class;

	            this.devicePoEPowerHourPersistence.dataMerge(startTime, endTime, groupTime,coverDeleteTime, fromCls, toCls);
				
			} else if (DataMergeEnum.Week_To_Month.getValue().equals(dataMergeType.getValue())) {

	            Class<?> fromCls = DevicePoEPowerWeek.class;

	            Class<?> toCls = DevicePoEPowerMonth.class;

	            this.devicePoEPowerHourPersistence.dataMerge(startTime, endTime, groupTime, coverDeleteTime, fromCls, toCls);
				
			} else if (DataMergeEnum.Month_To_Quarter.getValue().equals(dataMergeType.getValue())) {
				
	            Class<?> fromCls = DevicePoEPowerMonth.class;

	            Class<?> toCls = DevicePoEPowerQuarter.class;

	            this.devicePoEPowerHourPersistence.dataMerge(startTime, endTime, groupTime, coverDeleteTime, fromCls, toCls);
			}
			
			// Timing is logged only when the LogDataMerge switch is on.
			if (LogPrintUtils.LogDataMerge) {
	        	long e = System.currentTimeMillis();
	            logger.info("[DataMerge_{} @ {}] handleTime:{}ms", dataMergeType.getValue(), collection_type, (e - s));
	        }

		} catch (Exception ex) {
			this.coreTaskLockPersistence.removeMergeLog("poePowers", dataMergeType.getCode(), groupTime);
			logger.info("[DataMerge_{} @ poePowers] ex:{}", dataMergeType.getValue(), Utils.getErrorMsg(ex));
		}
	}
}
