/*
 * Parses spanning-tree status from a batch of monitor results into one DeviceExtInfo per device.
 * It caches them under the STP_STATUS category and raises general alarms for flagged devices.
 * handle resolves each item's template from the cache and calls parseExtInfo. parseExtInfo reads
 * the collected "spanning" field when the template item's oidExpression is empty, and otherwise
 * runs that expression as a script and reads the rows it returns. Both paths start with
 * supportSpanning false and keep the last non-null spanning value. The cache and common services
 * must be set before handle runs, and the alarm service must be set whenever an alarm is raised.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STPStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {

	private static final Logger logger = LoggerFactory.getLogger(STPStatusJob.class);
	
	// Monitor data field
	private static final String spanningKey = "spanning";
	
	// Alarm field
	private static final String spanningStatusKey = "spanningStatus";
		
	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService deviceDBService;
	private CoreServerAlarmService coreServerAlarmService;
	private CoreServerCommonService coreServerCommonService;

	/* (non-Javadoc)
	 * @see com.drarano.dview8.coreserver.base.thread.CoreServerJob#check()
	 */
	@Override
	public boolean check() {
		return Boolean.TRUE;
	}

	/* (non-Javadoc)
	 * @see com.drarano.dview8.coreserver.base.thread.CoreServerJob#handle()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Boolean handle() {
		List<MonitorItem> items = (List<MonitorItem>) this.getJobContent();
		List<DeviceExtInfo> deviceExtInfos = new ArrayList<DeviceExtInfo>();
		List<GeneralAlarmParam> alarmParams = new ArrayList<GeneralAlarmParam>();
		
		// One creation time is shared by every alarm raised in this batch.
		Date now = new Date();
		String deviceId;
		String templateId;
		MonitorTemplateItem monitorItem = null;
		MonitorTemplate template = null;
		DeviceExtInfo deviceExtInfo = null;
		for(MonitorItem item : items) {
			templateId = item.getMonitorId();
			deviceId = item.getDeviceId();
			// Query monitor template from CACHE
			template = coreServerCacheService.getMonitorTemplate(templateId);
			// Items lacking a cached template or template item are logged and skipped but still
			// counted in the run status.
			if(template == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", templateId, deviceId);
				continue;
			}
			monitorItem = template.getMonitorItem();
			if(monitorItem == null) {
				logger.error("Missing item field for the monitor template(id: {})", templateId);
				continue;
			}
			// Null means no usable spanning data; the item is dropped without a cache entry or
			// alarm.
			deviceExtInfo = parseExtInfo(item, template);
			if(deviceExtInfo == null) {
				continue;
			}
			deviceExtInfos.add(deviceExtInfo);
			// judge alarm
			if(coreServerCommonService.isGeneratedMonitorAlarm(deviceId, templateId)) {
				GeneralAlarmParam generalAlarm = new GeneralAlarmParam();
				generalAlarm.setDeviceId(deviceId);
				generalAlarm.setDeviceIp(item.getDeviceIp());
				generalAlarm.setCreateTimestamp(now.getTime());
				generalAlarm.setTemplateId(templateId);
				List<Map<String, Object>> valueList = new ArrayList<Map<String, Object>>();
				Map<String, Object> valueMap = new HashMap<String, Object>();
				// Each alarm carries one value map with the single entry spanningStatus, taken
				// from the parsed status string, which stays unset when no row supplied a non-null
				// value.
				valueMap.put(spanningStatusKey, deviceExtInfo.getSpanningStatus());
				valueList.add(valueMap);
				generalAlarm.setValues(valueList);
				alarmParams.add(generalAlarm);
			}
		}
		// The call is made even when no item parsed, in which case an empty list is passed.
		coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.STP_STATUS.getValue(), deviceExtInfos);
		// judge and generate general alarms
		if(!Utils.isEmpty(alarmParams)) {
			coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
		}
		// Set job runtime status
		this.getJob().setRunStatus(items.size()+ " STP");
		// The run status counts every item received, so 3 items with 1 skipped still give "3 STP".
		return Boolean.TRUE;
	}

	/* (non-Javadoc)
	 * @see com.drarano.dview8.coreserver.base.thread.CoreServerJob#postHandle(java.lang.Object)
	 */
	@Override
	public void postHandle(Boolean subResult) {

	}
	
	/**
	 * Chooses the parser by the template item's oidExpression: when it is empty the collected data
	 * is read, otherwise it is run as a script; a null item or template gives null.
	 */
	private DeviceExtInfo parseExtInfo(MonitorItem item, MonitorTemplate template) {
		if(item == null || template == null) {
			return null;
		}
		if(Utils.isEmpty(template.getMonitorItem().getOidExpression())) {
			return parseMonitorValue(item, template);
		} else {
			return parseScriptResult(item, template);
		}
	}

	@SuppressWarnings("unchecked")
	private DeviceExtInfo parseMonitorValue(MonitorItem item, MonitorTemplate template) {
		// The collected data must arrive under "monitorValue" as a non-empty map; anything else
		// yields null.
		Map<String, Object> formatParams = MonitorDataParser.formatParams(item, template);
		if(Utils.isEmpty(formatParams)) {
			return null;
		}
		Object value = formatParams.get("monitorValue");
		if(value == null || !(value instanceof Map)) {
			return null;
		}
		Map<String, Object> data = (Map<String, Object>) value;
		if(Utils.isEmpty(data)) {
			return null;
		}
		// The field name is matched ignoring case at the top level only; within each row the key
		// must be exactly "spanning".
		Map<String, Object> dataIgnoreCase = new CaseInsensitiveMap(data);
		// init ext info
		DeviceExtInfo deviceExtInfo = new DeviceExtInfo();
		deviceExtInfo.setDeviceId(item.getDeviceId());
		deviceExtInfo.setSupportSpanning(Boolean.FALSE);
		// parse spanning
		if(dataIgnoreCase.containsKey(spanningKey)) {
			// The presence of the key alone marks spanning support, even when its list is empty; a
			// value that is not a List throws ClassCastException on the next line.
			deviceExtInfo.setSupportSpanning(Boolean.TRUE);
			List<Map<String, Object>> modeList = (List<Map<String, Object>>) dataIgnoreCase.get(spanningKey);
			if(!Utils.isEmpty(modeList)) {
				for(Map<String, Object> mode : modeList) {
					if(mode == null) {
						continue;
					}
					if(mode.get(spanningKey) != null) {
						// The status is stored as text, and each row with a non-null value
						// overwrites the last, so rows [{spanning: 1}, {spanning: 2}] end with
						// status "2".
						deviceExtInfo.setSpanningStatus(mode.get(spanningKey).toString());
					}
				}
			}
		}
		return deviceExtInfo;
	}

	/**
	 * Runs oidExpression over the "scriptVariable" map from formatParams. A null formatParams, a
	 * missing or non-map variable, or a script result that is empty or neither a map nor a list
	 * returns null.
	 */
	@SuppressWarnings("unchecked")
	private DeviceExtInfo parseScriptResult(MonitorItem item, MonitorTemplate template) {
		MonitorTemplateItem monitorItem = template.getMonitorItem();
		Map<String, Object> formatParams = MonitorDataParser.formatParams(item, template);
		if(formatParams == null) {
			return null;
		}
		Object specialValue = formatParams.get("scriptVariable");
		List<Map<String, Object>> resultList = null;
		if(specialValue != null && specialValue instanceof Map) {
			Map<String, Object> specialMap = (Map<String, Object>) specialValue;
			Object result = MonitorDataParser.execMonitorScript(monitorItem.getOidExpression(), specialMap);
			// A lone map becomes a one-row list so both result shapes share the loop.
			if(result instanceof Map) {
				resultList = new ArrayList<Map<String, Object>>();
				resultList.add((Map<String, Object>)result);
			} else if(result instanceof List) {
				resultList = (List<Map<String, Object>>) result;
			} else {
				// This case is only logged; resultList stays null and the next check returns null.
				logger.error("The script execution results do not conform to the specified data structure for the STPStatus");
			}
			if(Utils.isEmpty(resultList)) {
				return null;
			}
			// init ext info
			DeviceExtInfo deviceExtInfo = new DeviceExtInfo();
			deviceExtInfo.setDeviceId(item.getDeviceId());
			deviceExtInfo.setSupportSpanning(Boolean.FALSE);
			for(Map<String, Object> modeData : resultList) {
				if(modeData == null) {
					continue;
				}
				// Rows are flat maps read with exact case; any row with the key marks support, and
				// the last non-null value becomes the status.
				if(modeData.containsKey(spanningKey)) {
					deviceExtInfo.setSupportSpanning(Boolean.TRUE);
					if(modeData.get(spanningKey) != null) {
						deviceExtInfo.setSpanningStatus(modeData.get(spanningKey).toString());
					}
				}
			}
			return deviceExtInfo;
		}
		return null;
	}


	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public CoreServerAlarmService getCoreServerAlarmService() {
		return coreServerAlarmService;
	}

	public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
		// The alarm service is needed only when some item is flagged for an alarm.
		this.coreServerAlarmService = coreServerAlarmService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return coreServerCommonService;
	}

	public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
		this.coreServerCommonService = coreServerCommonService;
	}

	
}
