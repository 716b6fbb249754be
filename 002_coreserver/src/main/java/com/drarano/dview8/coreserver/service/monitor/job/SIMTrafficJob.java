/*
 * Turns each monitor item handed to the job into SIM traffic records and caches them. For each
 * item, handle looks up the item's monitor template in the cache service and skips it if the
 * template or its template item is missing. When the template item has no OID expression, the
 * counters come straight from the formatted "monitorValue" map. Otherwise that expression runs as
 * a script over "scriptVariable". computeTrafficRates then compares each record with the latest
 * stored record for its device from simTrafficDBService to fill in diffs and per-second speeds.
 * All records from one run go to the cache in a single call, so both services must be set before
 * handle runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.SIMTrafficHour;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficDBService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SIMTrafficJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	private final static Logger logger = LoggerFactory.getLogger(SIMTrafficJob.class);
	
	/**
	 * The same three keys are read in both parse paths and are matched case-insensitively, because
	 * each lookup map is wrapped in a CaseInsensitiveMap first.
	 */
	private final static String useStatusKey = "StatSIMUseStatus"; // SIM use status
	private final static String totalDlKey = "StatSIMTotalDL"; // Downlink data volume
	private final static String totalUlKey = "StatSIMTotalUL"; // Uplink data volume
	
	private CoreServerCacheService coreServerCacheService;
	
	private DeviceDBService deviceDBService;
	private SIMTrafficDBService simTrafficDBService;

	@Override
	public boolean check() {
		// The job content is never rejected here, so every list reaching the job goes to handle.
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		// The content list is iterated directly, so it must be non-null; a null element would fail
		// on its getMonitorId call.
		List<MonitorItem> monitorItems = getJobContent();
		List<SIMTrafficHour> simTrafficHours = new ArrayList<>();
		
		for (MonitorItem monitorItem : monitorItems) {
			String templateId = monitorItem.getMonitorId();
			String deviceId = monitorItem.getDeviceId();
			MonitorTemplate monitorTemplate = coreServerCacheService.getMonitorTemplate(templateId);
			
			// Check the data
			if (monitorTemplate == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", templateId, deviceId);
				continue;
			}
			if (monitorTemplate.getMonitorItem() == null) {
				logger.error("Missing item field for the monitor template(id: {})", templateId);
				continue;
			}
			
			// The result can be null or empty when parsing yields nothing; either way the item
			// adds no records.
			List<SIMTrafficHour> result = parseTrafficHours(monitorItem, monitorTemplate);
			
			if (Utils.isEmpty(result)) {
				continue;
			}
			simTrafficHours.addAll(result);
		}
		// This is called even when no record was produced, so the category then receives an empty
		// list.
		coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue(), simTrafficHours);
		
		// The count covers every input item, including those skipped for a missing template or
		// empty result.
		getJob().setRunStatus(monitorItems.size() + " SIMTraffics");
		return Boolean.TRUE;
	}

	@Override
	public void postHandle(Boolean result) {
		
	}
	
	// Parse the SIMTraffic based on the monitor data and template
	private List<SIMTrafficHour> parseTrafficHours(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		// Null is returned only for a null item or template; every parse path returns a list,
		// possibly empty.
		List<SIMTrafficHour> result = null;
		
		// Check the monitor data and template
		if (monitorItem == null || monitorTemplate == null) {
			return result;
		}
		
		// The OID expression selects the path. An empty expression means the device values are
		// used as they stand, and any text is run as a script.
		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			result = parseTrafficFromValue(monitorItem, monitorTemplate);
		} else {
			result = parseTrafficFromScript(monitorItem, monitorTemplate);
		}
		
		// Rates are filled in place on the returned records, so diffs and speeds are set before
		// handle caches them.
		computeTrafficRates(result);
		return result;
	}
	
	@SuppressWarnings({"unchecked" })
	private List<SIMTrafficHour> parseTrafficFromValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<SIMTrafficHour> result = new ArrayList<>();
		
		// Get the monitor template parameters
		Map<String, Object> templateParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		if (Utils.isEmpty(templateParams)) {
			return result;
		}
		Object tempValue = templateParams.get("monitorValue");
		
		// Check the data type
		if (tempValue == null || !(tempValue instanceof java.util.Map)) {
			return result;
		}
		Map<String, Object> tempParams = (Map<String, Object>) tempValue;
		if (Utils.isEmpty(tempParams)) {
			return result;
		}
		// With the wrapper, a device key such as "statsimtotaldl" still matches totalDlKey.
		tempParams = new CaseInsensitiveMap(tempParams);
		
		// Each key is expected to hold a list of maps; a value of another type fails these
		// unchecked casts.
		List<Map<String, Object>> useStatusList = (List<Map<String, Object>>) tempParams.get(useStatusKey);
		List<Map<String, Object>> totalDlList = (List<Map<String, Object>>) tempParams.get(totalDlKey);
		List<Map<String, Object>> totalUlList = (List<Map<String, Object>>) tempParams.get(totalUlKey);
		
		// Fetch data from list
		Object useStatus = null;
		Object totalDl = null;
		Object totalUl = null;
		// Each counter takes the first non-null entry of any key in its list, so the inner key
		// names are ignored.
		useStatus = firstNonNullValue(useStatusList);
		totalDl = firstNonNullValue(totalDlList);
		totalUl = firstNonNullValue(totalUlList);
		
		// The sample's own timestamp in milliseconds sets both time fields, so rate durations
		// measure time between samples, not processing time.
		Date timeStamp = new Date(monitorItem.getTimestamp());
		List<SIMTrafficHour> simArrance = new ArrayList<>();
		SIMTrafficHour simTraffic = new SIMTrafficHour();
		
		// A missing or non-numeric value, such as "N/A", leaves the field unset and does not drop
		// the record.
		if (useStatus != null && Utils.isNumeric(useStatus.toString())) {
			simTraffic.setStatSIMUseStatus(Integer.valueOf(useStatus.toString()));
		}
		if (totalDl != null && Utils.isNumeric(totalDl.toString())) {
			simTraffic.setStatSIMTotalDL(Long.valueOf(totalDl.toString()));
		}
		if (totalUl != null && Utils.isNumeric(totalUl.toString())) {
			simTraffic.setStatSIMTotalUL(Long.valueOf(totalUl.toString()));
		}
		simTraffic.setDeviceId(monitorItem.getDeviceId());
		simTraffic.setCreateTime(timeStamp);
		simTraffic.setCreateTimestamp(timeStamp.getTime());
		// The value path always yields exactly one record per item, even when all three counters
		// are absent.
		simArrance.add(simTraffic);
		result = simArrance;
		
		return result;
	}
	
	private List<SIMTrafficHour> parseTrafficFromScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<SIMTrafficHour> result = new ArrayList<>();
		
		MonitorTemplateItem tempItem = monitorTemplate.getMonitorItem();
		// Get the monitor template parameters
		Map<String, Object> templateParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		Object tempValue = templateParams.get("scriptVariable");
		
		// Check the data type
		if (tempValue == null || !(tempValue instanceof java.util.Map)) {
			return result;
		}
		Map<String, Object> tempParams = (Map<String, Object>) tempValue;
		
		// Evaluate the script
		Object scriptValue = MonitorDataParser.execMonitorScript(tempItem.getOidExpression(), tempParams);
		
		List<Map<String, Object>> scriptValues = null;
		// A single map is wrapped in a one-element list so the loop below handles both shapes.
		if (scriptValue instanceof java.util.Map) {
			scriptValues = new ArrayList<>();
			scriptValues.add((Map<String, Object>) scriptValue);
		} else if (scriptValue instanceof java.util.List) {
			scriptValues = (List<Map<String, Object>>) scriptValue;
		} else {
			// Any other result, null included, leaves scriptValues null, and the empty check then
			// returns an empty list.
			logger.error("The script execution results do not conform to the specified data structure for the Can SIMTraffic");
		}
		if (Utils.isEmpty(scriptValues)) {
			return result;
		}
		
		Object useStatus = null, totalDl = null, totalUl =null;
		Date timeStamp = new Date(monitorItem.getTimestamp());
		List<SIMTrafficHour> simArrance = new ArrayList<>();
		// Each non-null map becomes one record with the item's device id and timestamp; keys
		// absent from a map leave those fields unset.
		for (Map<String, Object> values : scriptValues) {
			if (values == null) {
				continue;
			}
			values = new CaseInsensitiveMap(values);
			
			useStatus = values.get(useStatusKey);
			totalDl = values.get(totalDlKey);
			totalUl = values.get(totalUlKey);
			
			// Create SIMTrafficHour object
			SIMTrafficHour simTraffic = new SIMTrafficHour();
			if (useStatus != null && Utils.isNumeric(useStatus.toString())) {
				simTraffic.setStatSIMUseStatus(Integer.valueOf(useStatus.toString()));
			}
			if (totalDl != null && Utils.isNumeric(totalDl.toString())) {
				simTraffic.setStatSIMTotalDL(Long.valueOf(totalDl.toString()));
			}
			if (totalUl != null && Utils.isNumeric(totalUl.toString())) {
				simTraffic.setStatSIMTotalUL(Long.valueOf(totalUl.toString()));
			}
			simTraffic.setDeviceId(monitorItem.getDeviceId());
			simTraffic.setCreateTime(timeStamp);
			simTraffic.setCreateTimestamp(timeStamp.getTime());
			
			simArrance.add(simTraffic);
		}
		result = simArrance;
		
		return result;
	}
	
	/**
	 * Scans maps in list order, and values in each map's iteration order, returning the first
	 * non-null value. For [{a: null}, {b: 5}] it returns 5; for an empty list or all-null values
	 * it returns null.
	 */
	private Object firstNonNullValue(List<Map<String, Object>> list) {
		Object result = null;
		
		if (Utils.isEmpty(list)) {
			return result;
		}
		
		for (Map<String, Object> map : list) {
			if (map == null) {
				continue;
			}
			Collection<Object> values = map.values();
			if (values == null || values.isEmpty()) {
				continue;
			}
			
			for (Object value : values) {
				if (value != null) {
					result = value;
					break;
				}
			}
			
			// Found the first non-null value, stop
			if (result != null) {
				return result;
			}
		}
		
		return result;
	}
	
	/**
	 * Fills diff and per-second speed fields on each record by comparing its counters and
	 * timestamp with the latest stored record for the same device.
	 */
	private void computeTrafficRates(List<SIMTrafficHour> trafficList) {
		if (Utils.isEmpty(trafficList)) {
			return ;
		}
		
		double statSIMTotalDLDiff = 0.0, statSIMTotalULDiff = 0.0, statSIMTotalDLSpeed = 0.0, statSIMTotalULSpeed = 0.0;
		long duration = 0L;
		for (SIMTrafficHour trafficHour : trafficList) {
			if (trafficHour == null) {
				continue;
			}
			String deviceId = trafficHour.getDeviceId();
			// Each record costs one database query; a device with no stored record keeps its diff
			// and speed fields unset.
			SIMTrafficHour prevTrafficHour = simTrafficDBService.queryLatest(deviceId);
			if (prevTrafficHour == null) {
				continue;
			}
			statSIMTotalDLDiff = trafficHour.getStatSIMTotalDL() - prevTrafficHour.getStatSIMTotalDL();
			statSIMTotalULDiff = trafficHour.getStatSIMTotalUL() - prevTrafficHour.getStatSIMTotalUL();
			duration = trafficHour.getCreateTimestamp() - prevTrafficHour.getCreateTimestamp();
			// A gap of one second or less is skipped, including a negative gap when the stored
			// record is newer, so speeds never divide by a tiny, zero or negative duration.
			if (duration <= 1000L) {
				logger.debug("Disordered monitoring data of WLANUtiliBytesHour for the device(id: {})", deviceId);
				continue;
			}
			// A drop in a counter, as after a counter reset, is recorded as zero traffic rather
			// than a negative amount.
			if (statSIMTotalDLDiff < 0) {
				statSIMTotalDLDiff = 0.0;
			}
			if (statSIMTotalULDiff < 0) {
				statSIMTotalULDiff = 0.0;
			}
			
			// The duration is in milliseconds, so this gives units per second. For example, DL
			// 5000 then 8000 over 60000 ms gives a diff of 3000 and a speed of 3000 * 1000 / 60000
			// = 50.
			statSIMTotalDLSpeed = statSIMTotalDLDiff * 1000.0 / duration;
			statSIMTotalULSpeed = statSIMTotalULDiff * 1000.0 / duration;
			
			trafficHour.setStatSIMTotalDLDiff(statSIMTotalDLDiff);
			trafficHour.setStatSIMTotalULDiff(statSIMTotalULDiff);
			trafficHour.setStatSIMTotalDLSpeed(statSIMTotalDLSpeed);
			trafficHour.setStatSIMTotalULSpeed(statSIMTotalULSpeed);
		}
	}

	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	/**
	 * The job reads the cache and SIM traffic services through the fields these setters fill.
	 */
	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public SIMTrafficDBService getSimTrafficDBService() {
		return simTrafficDBService;
	}

	public void setSimTrafficDBService(SIMTrafficDBService simTrafficDBService) {
		this.simTrafficDBService = simTrafficDBService;
	}

}
