/*
 * Turns a batch of polled monitor items and WMI query results into per-device custom-monitor
 * records, hands them to the cache service, and raises alarms. handle first walks the job content
 * and then the wmiMonitors field. It skips response-time templates, templates missing from the
 * cache and templates without an item. buildMonitorData builds the records through a value, script
 * or WMI path chosen by the template protocol. Each device's records then go to buildAlarmParams,
 * which flattens them into string maps through extractValues. After both loops, saveMonitorData
 * marks each record by its category's merge support and puts one JSON bundle in the cache under
 * "Custom_Monitor". Alarms are sent only when at least one was built.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataHour;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Document;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * custom monitor.
 */
public class CustomMonitorJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	private static final Logger logger = LoggerFactory.getLogger(CustomMonitorJob.class);
	
	private CoreServerCacheService cacheService;
	private DeviceDBService deviceDBService;
	private CustomMonitorDataHourDBService dataHourDBService;
	private CoreServerAlarmService alarmService;
	private CoreServerCommonService commonService;
	
	/**
	 * WMI results processed by handle after the job content; when null or empty the WMI loop is
	 * skipped.
	 */
	private List<WmiWin32Info> wmiMonitors;
	
	@Override
	public boolean check() {
		// No precondition is tested; the job always reports itself ready.
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		List<MonitorItem> monitorList = getJobContent();
    	List<CustomMonitorDataHour> monitorDataList = new ArrayList<CustomMonitorDataHour>();
    	List<GeneralAlarmParam> alarmParams = new ArrayList<GeneralAlarmParam>();
    	
    	// An empty job content goes straight on to the WMI loop.
    	if (!Utils.isEmpty(monitorList)) {
    		for (MonitorItem m : monitorList) {
    			String monitorId = m.getMonitorId();
    			// Response-time monitors are not handled by this job; the id is compared ignoring
    			// case.
    			if(MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorId)) {
    				continue;
    			}
    			String deviceId = m.getDeviceId();
    			
    	    	MonitorTemplate mt = cacheService.getMonitorTemplate(monitorId);
    	    	if(mt == null) {
    	    		logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
    	    		continue;
    	    	}
    	    	
				if(mt.getMonitorItem() == null) {
					logger.error("Missing item field for the monitor template(id: {})", monitorId);
					continue;
				}
    			// A null WMI argument limits buildMonitorData to the SNMP/HTTP(S) branch; a null
    			// or empty result (other protocol, unusable params) drops the item with no record
    			// and no alarm.
    			List<CustomMonitorDataHour> list = buildMonitorData(null, m, mt);
    			if(Utils.isEmpty(list)) {
    				continue;
    			}
    			
    			monitorDataList.addAll(list);
    			buildAlarmParams(deviceId, monitorId, list, alarmParams);
    		}
    	}
    	
    	if(!Utils.isEmpty(wmiMonitors)) {
    		for (WmiWin32Info w : wmiMonitors) {
    			String monitorId = w.getMonitorTemplateId();
    			if(MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorId)) {
    				continue;
    			}
    			
    			String deviceId = w.getElementId();
    			MonitorTemplate mt = cacheService.getMonitorTemplate(monitorId);
    	    	if(mt == null) {
    	    		logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
    	    		continue;
    	    	}
				if(mt.getMonitorItem() == null) {
					logger.error("Missing item field for the monitor template(id: {})", monitorId);
					continue;
				}

    			// A null MonitorItem limits buildMonitorData to the WMI branch; the device id here
    			// is the WMI element id.
    			List<CustomMonitorDataHour> list = buildMonitorData(w, null, mt);
    			if(Utils.isEmpty(list)) {
    				continue;
    			}
    			
    			monitorDataList.addAll(list);
    			buildAlarmParams(deviceId, monitorId, list, alarmParams);
    		}
    	}

		// Alarm params were built above before saveMonitorData clears record ids and may replace
		// values of merge records.
		saveMonitorData(monitorDataList);
		if(!Utils.isEmpty(alarmParams))
			alarmService.generateCustomMonitorAlarms(alarmParams);
		return Boolean.TRUE;
	}

	@Override
	public void postHandle(Boolean obj) {
		
	}
	
	/**
	 * Builds at most one alarm param for a device and monitor, and only when commonService says
	 * alarms are generated for that pair. Each record is first reduced by extractValues in
	 * non-numeric mode, which keeps only single-row, single-column results as key-to-text pairs.
	 * If nothing is kept, the record is used unchanged. Every Map found in the value, or each Map
	 * element of a List value, is then appended as one alarm value.
	 */
	private void buildAlarmParams(String deviceId, String monitorId, 
			List<CustomMonitorDataHour> monitorDataList, List<GeneralAlarmParam> alarmParams) {
		boolean needGenerated = commonService.isGeneratedMonitorAlarm(deviceId, monitorId);
		if(!needGenerated)
			return;
		
		GeneralAlarmParam alarmParam = new GeneralAlarmParam();
		alarmParam.setDeviceId(deviceId);
		alarmParam.setCreateTimestamp(new Date().getTime());
		alarmParam.setTemplateId(monitorId);
		
		List<Map<String, String>> values = new ArrayList<Map<String, String>>();
		
		List<CustomMonitorDataHour> dataHourList = new ArrayList<CustomMonitorDataHour>();
		for(CustomMonitorDataHour dataHour : monitorDataList) {
			// Example: value [{"cpu":[{"load":"42"}]}] gives [{"load":"42"}], which becomes one
			// alarm map {"load":"42"}.
			List<Document> list = extractValues(dataHour, false);
			if(!Utils.isEmpty(list)) {
				CustomMonitorDataHour hour = new CustomMonitorDataHour();
				hour.setValue(list);
				dataHourList.add(hour);
			} else {
				// Fallback for results extraction cannot flatten, such as multi-row lists; only
				// their Map elements reach the alarm below.
				dataHourList.add(dataHour);
			}
		}
		
		for(CustomMonitorDataHour dataHour : dataHourList) {
			if(dataHour == null || dataHour.getValue() == null) {
				continue;
			}
				
			if(dataHour.getValue() instanceof Map) {
				values.add((Map<String, String>)dataHour.getValue());
			} else if(dataHour.getValue() instanceof List) {
				List<?> l = (List<?>)dataHour.getValue();
				for(Object entry : l) {
					if(entry instanceof Map) {
						values.add((Map<String, String>)entry);
					}
				}
			}
		}
		
		alarmParam.setValues(values);
		alarmParams.add(alarmParam);
	}

	/**
	 * Expects exactly one of w and i to be non-null; the template protocol picks the branch.
	 * Returns null when no branch applies, and an empty list when a WMI result set is empty.
	 */
	private List<CustomMonitorDataHour> buildMonitorData(WmiWin32Info w, MonitorItem i, MonitorTemplate t) {
		List<CustomMonitorDataHour> monitorList = null;
		if(t == null)
			return monitorList;
		
		MonitorTemplateItem monitorItem = t.getMonitorItem();
		
		//SNMP or HTTP(S)
		if(i != null && ("SNMP".equalsIgnoreCase(t.getProtocol()) || "HTTP(S)".equalsIgnoreCase(t.getProtocol()))) {
			// With no oid expression the template's fixed values are parsed; otherwise the
			// expression is run as a script.
			if(Utils.isEmpty(monitorItem.getOidExpression())) {
				//template defined oid by 'value'
				monitorList = buildDataFromValue(i, t);
			} else {
				//template defined oid by 'script'
				monitorList = buildDataFromScript(i, t);
			}
		}
		
		Map<String, List<Map<String, String>>> rs = null;
		//WMI
		if(w != null && "WMI".equalsIgnoreCase(t.getProtocol())) {
			rs = w.getRs();
			if(Utils.isEmpty(rs))
				return new ArrayList<CustomMonitorDataHour>();
			
			Date currentTime = new Date();
			monitorList = new ArrayList<CustomMonitorDataHour>();
			CustomMonitorDataHour cDataHour = new CustomMonitorDataHour();
			cDataHour.setCreateTime(currentTime.getTime());
			cDataHour.setDeviceId(w.getElementId());
			cDataHour.setId(Utils.getUUID());
			cDataHour.setCategoryId(t.getMonitorCategoryId());
			List<Document> list = new ArrayList<Document>();
			cDataHour.setValue(list);
			
			// Each result name becomes a single-key Document holding its row list, e.g. rs
			// {"disk":[{"free":"10"}]} gives value [{"disk":[{"free":"10"}]}], the single-row,
			// single-column shape extractValues can flatten.
			for(Entry<String, List<Map<String, String>>> entry : rs.entrySet()) {
				Document values = new Document();
				values.put(entry.getKey(), entry.getValue());
				list.add(values);
			}
			monitorList.add(cDataHour);
		}
		
		return monitorList;
	}
	
	
	
	/**
	 * Builds one record from the "monitorValue" map produced by MonitorDataParser.formatParams,
	 * turning each label and value into a single-key Document. Returns null when the params are
	 * empty or "monitorValue" is missing or not a Map.
	 */
	private List<CustomMonitorDataHour> buildDataFromValue(MonitorItem i, MonitorTemplate t) {
		List<CustomMonitorDataHour> cDataHourList = null;
		Map<String, Object> execParams = MonitorDataParser.formatParams(i, t);
		if(Utils.isEmpty(execParams))
			return cDataHourList;
		
		Object rsObj = execParams.get("monitorValue");
		if(rsObj == null || !(rsObj instanceof Map)) 
			return cDataHourList;
		
		@SuppressWarnings("unchecked")
		Map<String, String> rsMap = (Map<String, String>)rsObj;
		
		Date currentTime = new Date();
		// A positive item timestamp is kept; zero or negative falls back to the current time.
		if(i.getTimestamp() > 0) {
			currentTime = new Date(i.getTimestamp());
		}
		
		CustomMonitorDataHour cDataHour = new CustomMonitorDataHour();
		cDataHour.setCreateTime(currentTime.getTime());
		cDataHour.setDeviceId(i.getDeviceId());
		cDataHour.setId(Utils.getUUID());
		cDataHour.setCategoryId(t.getMonitorCategoryId());
		
		List<Document> valueList = new ArrayList<Document>();
		cDataHour.setValue(valueList);
		
		// An empty "monitorValue" map still yields one record, with an empty value list.
		if(!Utils.isEmpty(rsMap)) {
			for(Entry<String, String> entry : rsMap.entrySet()) {
				Document values = new Document();
				values.put(entry.getKey(), entry.getValue());
				valueList.add(values);
			}
		}
		
		List<CustomMonitorDataHour> cDataHourList2 = new ArrayList<CustomMonitorDataHour>();
		cDataHourList2.add(cDataHour);
		return cDataHourList2;
	}
	
	/**
	 * Runs the template's oid expression through MonitorDataParser.execMonitorScript with the
	 * "scriptVariable" params. A Map result is treated as one row and a List result as rows; any
	 * other result is logged. Once the script has run, exactly one record is returned.
	 */
	private List<CustomMonitorDataHour> buildDataFromScript(MonitorItem i, MonitorTemplate t) {
		List<CustomMonitorDataHour> cDataHourList = null;
		MonitorTemplateItem monitorItem = t.getMonitorItem();
		
		List<Map<String, Object>> testData = null;
		Document values = null;
		Map<String, Object> execParams = MonitorDataParser.formatParams(i, t);
		// Only null is rejected here; an empty params map has no "scriptVariable" and returns null
		// below.
		if(execParams == null)
			return cDataHourList;
		
		Object srvObj = execParams.get("scriptVariable");
		if(srvObj == null || !(srvObj instanceof Map)) 
			return cDataHourList;
		
		@SuppressWarnings("unchecked")
		Map<String, Object> scriptVariable = (Map<String, Object>)srvObj;
		Object scriptResult = MonitorDataParser.execMonitorScript(monitorItem.getOidExpression(), scriptVariable);
		
		if(scriptResult instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> rsMap = (Map<String, Object>)scriptResult;
			testData = new ArrayList<Map<String, Object>>();
			testData.add(rsMap);
		} else if(scriptResult instanceof List) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> rsList = (List<Map<String, Object>>)scriptResult;
			testData = rsList;
		} else {
			logger.error("The script execution results do not conform to the specified data structure for {}", t.getMonitorName());
		}
		
		// All rows merge into one Document, so later duplicate keys win: [{"a":1},{"a":2,"b":3}]
		// gives {"a":2,"b":3}.
		if(!Utils.isEmpty(testData)) {
			values = new Document();
			for(Map<String, Object> map : testData) {
				for(Entry<String, Object> entry : map.entrySet()) {
					values.put(entry.getKey(), entry.getValue());
				}
			}
		}
		
		Date currentTime = new Date();
		if(i.getTimestamp() > 0) {
			currentTime = new Date(i.getTimestamp());
		}
		
		cDataHourList = new ArrayList<CustomMonitorDataHour>();
		CustomMonitorDataHour cDataHour = new CustomMonitorDataHour();
		cDataHour.setCreateTime(currentTime.getTime());
		cDataHour.setDeviceId(i.getDeviceId());
		cDataHour.setId(Utils.getUUID());
		cDataHour.setCategoryId(t.getMonitorCategoryId());
		// Without usable results the record keeps no value but is still returned and saved.
		if(values != null)
			cDataHour.setValue(Arrays.asList(values));
		
		cDataHourList.add(cDataHour);
		return cDataHourList;
	}
	
	/**
	 * Works in two passes. The first looks up each record's category, stores its merge flag, and
	 * queues one delete marker per distinct device and category that does not support merging. The
	 * second clears ids and sorts records into merge and no-merge lists. Merge records get numeric
	 * name/value/createTime documents when extraction finds any. All three lists go to the cache
	 * as a single JSON object in a one-element list.
	 */
	private void  saveMonitorData(List<CustomMonitorDataHour> monitorList) {
		if(Utils.isEmpty(monitorList)) {
			return;
		}
		
		List<String> hasDeviceIds = new ArrayList<String>();
		List<CustomMonitorDataHour> readyDeleted = new ArrayList<CustomMonitorDataHour>();
		List<Document> result = null;
		Document doc = null;
		int size = 0;
		for(CustomMonitorDataHour cDataHour : monitorList) {
			if(cDataHour == null)
				continue;
			String deviceId = cDataHour.getDeviceId();
			String categoryId = cDataHour.getCategoryId();
			// Records lacking a device or category, or whose category is not cached, get no merge
			// flag set and no delete marker here.
			if(deviceId == null || categoryId == null)
				continue;
			
			MonitorCategory category = cacheService.getMonitorCategory(categoryId);
			if(category == null)
				continue;

			boolean isSupportDataMerge = category.getIsSupportDataMerge() == null ? false : category.getIsSupportDataMerge().booleanValue();
			cDataHour.setMerge(isSupportDataMerge);
			// Example: two non-merge records for device d1 and category c1 yield one marker keyed
			// "d1-c1".
			if(!isSupportDataMerge && !hasDeviceIds.contains(deviceId + "-" + categoryId)) {
				CustomMonitorDataHour entry = new CustomMonitorDataHour();
				entry.setDeviceId(deviceId);
				entry.setCategoryId(categoryId);
				readyDeleted.add(entry);
				
				hasDeviceIds.add(deviceId + "-" + categoryId);
			}
		}

		final List<CustomMonitorDataHour> valuesStoreNoMerge = new ArrayList<CustomMonitorDataHour>();
		final List<CustomMonitorDataHour> valuesStoreMerge = new ArrayList<CustomMonitorDataHour>();
		List<Document> values = null;
		for(CustomMonitorDataHour cDataHour : monitorList) {
			cDataHour.setId(null);
			if(cDataHour.isMerge()) {
				// Example: [{"cpu":[{"load":"42"}]}] becomes
				// [{"name":"load","value":42,"createTime":now}]; if no value is numeric the
				// original value is kept.
				values = extractValues(cDataHour, true);
				if(!Utils.isEmpty(values)) {
					cDataHour.setValue(values);
				}
				
				valuesStoreMerge.add(cDataHour);
			} else {
				valuesStoreNoMerge.add(cDataHour);
			}
		}	

		List<Object> data = new ArrayList<Object>();
    	JSONObject o = new JSONObject();
    	o.put("deletedHours", readyDeleted);
    	o.put("valuesStoreNoMerge", valuesStoreNoMerge);
    	o.put("valuesStoreMerge", valuesStoreMerge);
    	data.add(o);
    	
    	getCoreServerCacheService().putMonitorResultData("Custom_Monitor", data);
	}
	
	/**
	 * Reads each Document label whose value is a List with exactly one Map element that has
	 * exactly one key. Lists with more rows and maps with more keys are skipped. In numeric mode,
	 * numeric text becomes name/value/createTime documents parsed with Long.valueOf, and other
	 * values are dropped. In the other mode, each Document's pairs are gathered as text into one
	 * Document, kept when non-empty. Returns null only for a null record.
	 */
	private List<Document> extractValues(CustomMonitorDataHour cDataHour, boolean fromValueResult) {
		if(cDataHour == null) {
			return null;
		}
		
		// One timestamp is shared by all documents built in this call.
		Date currentTime = new Date();
		List<Document> values = new ArrayList<Document>();
		List<Document> hourValues = cDataHour.getValue();
		if(!Utils.isEmpty(hourValues)) {
			for(Document v : hourValues) {
				Set<String> labels = v.keySet();
				if(Utils.isEmpty(labels)) {
					continue;
				}
				
				Document hourValue = new Document();
				for(String label : labels) {
					if(!(v.get(label) instanceof List<?>)) {
						continue;
					}
					
					List<?> rs = (List<?>)v.get(label);
					if(Utils.isEmpty(rs) || rs.size() > 1) {
						continue;
					}
					
					for(Object r : rs) {
						if(!(r instanceof Map<?, ?>)) {
							continue;
						}
						
						
						@SuppressWarnings("unchecked")
						Map<String, Object> rsMap = (Map<String, Object>)r;
						Set<String> keys = rsMap.keySet();
						if(Utils.isEmpty(keys) || keys.size() > 1) {
							continue;
						}
						
						for(String key : keys) {
							String rsValue = rsMap.get(key).toString();
							if(fromValueResult && Utils.isNumeric(rsValue)) {
								Document value1 = new Document();
								value1.put("name", key);
								value1.put("value", Long.valueOf(rsValue));
								value1.put("createTime", currentTime.getTime());
								values.add(value1);
							} else {
								hourValue.put(key, rsValue);
							}
						}
					}
				}
				
				if(!fromValueResult && !Utils.isEmpty(hourValue.keySet())) {
					values.add(hourValue);
				}
			}
		}
		
		return values;
	}

	public CoreServerCacheService getCoreServerCacheService() {
		return cacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService cacheService) {
		this.cacheService = cacheService;
	}
	
	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public CustomMonitorDataHourDBService getCustomMonitorDataHourDBService() {
		return dataHourDBService;
	}

	public void setCustomMonitorDataHourDBService(CustomMonitorDataHourDBService dataHourDBService) {
		this.dataHourDBService = dataHourDBService;
	}

	public CoreServerAlarmService getCoreServerAlarmService() {
		return alarmService;
	}

	public void setCoreServerAlarmService(CoreServerAlarmService alarmService) {
		this.alarmService = alarmService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return commonService;
	}

	public void setCoreServerCommonService(CoreServerCommonService commonService) {
		this.commonService = commonService;
	}

	public List<WmiWin32Info> getWmiMonitors() {
		return wmiMonitors;
	}

	public void setWmiMonitors(List<WmiWin32Info> wmiMonitors) {
		this.wmiMonitors = wmiMonitors;
	}
}
