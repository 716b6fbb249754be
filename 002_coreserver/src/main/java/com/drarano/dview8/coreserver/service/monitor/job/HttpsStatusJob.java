/*
 * Runs one pass of HTTPS web-management monitoring over the job's monitor items. Each item
 * resolves into a DeviceExtInfo carrying the device id and an HTTPS status string. handle fetches
 * each item's template from the cache service, and buildDeviceExtInfo routes to parseMonitorValue
 * when the template item has no OID expression, or to parseScriptResult, which runs that
 * expression as a script. Built records go to the cache under HTTPS_STATUS in one call, and items
 * the common service flags for alarms are collected and sent to the alarm service together.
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

/**
 * Monitor Job: Whether the secure version web management is turned on
 */
public class HttpsStatusJob  extends CoreServerJob<List<MonitorItem>, Boolean> {
	private static final Logger logger = LoggerFactory.getLogger(HttpsStatusJob.class);

	/**
	 * Serves as the group key in the raw monitor map, the key inside each entry and script result
	 * map, and the alarm value key.
	 */
	private static final String WEB_HTTPS_STATUS_KEY = "webHttpsStatus";
	private static final String WEB_HTTPS_STATUS_ALT_KEY = "webHttpsStatus";

	/**
	 * Set through the setters below; handle uses the cache, common and alarm services without null
	 * checks, so they must be injected before a run.
	 */
	private CoreServerCacheService cacheService;
	private DeviceDBService deviceDBService;

	private CoreServerAlarmService alarmService;

	private CoreServerCommonService commonService;

	@Override
	public boolean check() {
		// Imposes no precondition, so handle runs on every trigger.
		return Boolean.TRUE;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Boolean handle() {
		// Must not be null; an empty list still writes an empty record list to the cache.
		List<MonitorItem> monitorItems = getJobContent();

		List<DeviceExtInfo> deviceExtInfos = new ArrayList<DeviceExtInfo>(); // monitoring data for the cache

		List<GeneralAlarmParam> generalAlarmParams = new ArrayList<>();
		// One timestamp per run, shared by every alarm created in it.
		Date startTime = new Date();

		DeviceExtInfo deviceExtInfo = null;
		String deviceId = null;
		String monitorId = null;
		MonitorTemplate monitorTemplate;
		List<Map<String, Object>> paramList;

		for(MonitorItem monitorItem : monitorItems) {
			monitorId = monitorItem.getMonitorId();
			deviceId = monitorItem.getDeviceId();

			// get monitor information from the cache
			monitorTemplate = cacheService.getMonitorTemplate(monitorId);

			// Items with no cached template, or whose template lacks an item, are logged and
			// skipped without data or an alarm.
			if(monitorTemplate == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}

			if(monitorTemplate.getMonitorItem() == null) {
				logger.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}

			// Format monitoring data into a specified object
			deviceExtInfo = buildDeviceExtInfo(monitorItem, monitorTemplate);

			// Null means no usable data, so the item is left out of the cache list and the alarms.
			if(deviceExtInfo == null) {
				continue;
			}

			deviceExtInfos.add(deviceExtInfo);

			// generate an alarm
			if(commonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
				GeneralAlarmParam alarmParam = new GeneralAlarmParam();
				alarmParam.setDeviceId(deviceId);
				alarmParam.setDeviceIp(monitorItem.getDeviceIp());
				alarmParam.setCreateTimestamp(startTime.getTime());
				alarmParam.setTemplateId(monitorId);

				paramList = new ArrayList<>();
				Map<String, Object> alarmParams = new HashMap<>();
				// Holds only the HTTPS status, which stays null when no entry supplied a value.
				alarmParams.put(WEB_HTTPS_STATUS_KEY, deviceExtInfo.getWebHttpsStatus());
				paramList.add(alarmParams);

				alarmParam.setValues(paramList);
				generalAlarmParams.add(alarmParam);
			}
		}

		// Store the results in the cache
		cacheService.putMonitorResultData(MonitorCategoryEnum.HTTPS_STATUS.getValue(), deviceExtInfos);

		// Generate a general alarm
		if(! Utils.isEmpty(generalAlarmParams)) {
			alarmService.generateGeneralMonitorAlarms(generalAlarmParams);
		}

		// Reports the number of items received, including skipped ones; for example, 3 items give
		// "3 Https".
		getJob().setRunStatus(monitorItems.size() + " Https");

		return Boolean.TRUE;
	}

	@Override
	public void postHandle(Boolean result) {

	}

	/**
	 * Construct the HTTPS status monitoring data of the WEB service
	 * @param monitorItem monitoring items
	 * @param monitorTemplate monitor template
	 * @return DeviceExtInfo object
	 */
	@SuppressWarnings("unchecked")
	private DeviceExtInfo buildDeviceExtInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		DeviceExtInfo result = null;

		// Empty OID expression means the monitor value already holds the data; otherwise the
		// expression is run as a script.
		if(monitorItem == null || monitorTemplate == null) {
			return result;
		}

		if(Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			result = parseMonitorValue(monitorItem, monitorTemplate);
		} else {
			result = parseScriptResult(monitorItem, monitorTemplate);
		}

		return result;
	}

	/**
	 * Resolves monitoring data based on monitoring return values
	 * @param monitorItem monitoring items
	 * @param monitorTemplate monitor template
	 * @return DeviceExtInfo object
	 */
	@SuppressWarnings("unchecked")
	private DeviceExtInfo parseMonitorValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		DeviceExtInfo result = null;
		// A null or empty parameter map ends parsing with no record.
		Map<String, Object> paramMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);

		if(Utils.isEmpty(paramMap)) {
			return result;
		}

		Object data = paramMap.get("monitorValue");

		// monitorValue must map keys to lists of entry maps; any other type returns null.
		if(data != null && data instanceof Map) {
			Map<String, List<Map<String, Object>>> dataMap = (Map<String, List<Map<String, Object>>>)data;

			if(Utils.isEmpty(dataMap)) {
				return result;
			}

			// Top-level key lookup ignores case, but each entry map is read with the exact-case
			// key.
			CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap(dataMap);
			result = new DeviceExtInfo();
			result.setDeviceId(monitorItem.getDeviceId());

			/**
			 * Resolve HTTPS WEB Service Status
			 */
			if(caseInsensitiveMap.containsKey(WEB_HTTPS_STATUS_KEY)) {
				List<Map<String, Object>> webStatusList = (List<Map<String, Object>>)caseInsensitiveMap.get(WEB_HTTPS_STATUS_KEY);

				if(! Utils.isEmpty(webStatusList)) {
					// Each non-null entry overwrites the last, so the final value in the list is
					// kept.
					for(Map<String, Object> webStatusMap : webStatusList) {
						if(webStatusMap == null || webStatusMap.get(WEB_HTTPS_STATUS_KEY) == null) {
							continue;
						}

						result.setWebHttpsStatus(webStatusMap.get(WEB_HTTPS_STATUS_KEY).toString());
					}
				}
			}
		}

		return result;
	}

	/**
	 * Resolves monitoring data based on script execution results
	 * @param monitorItem	monitoring items
	 * @param monitorTemplate monitor template
	 * @return DeviceExtInfo object
	 */
	@SuppressWarnings("unchecked")
	private DeviceExtInfo parseScriptResult(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		DeviceExtInfo result = null;
		MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
		Map<String, Object> paramMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);

		// Only a null map stops here; an empty map lacks scriptVariable and leads to a null
		// result.
		if(paramMap == null) {
			return result;
		}

		Object scriptParams = paramMap.get("scriptVariable");

		if(scriptParams != null && scriptParams instanceof Map) {
			Map<String, Object> scriptParamMap = (Map<String, Object>)scriptParams;
			// The OID expression is executed as a script, with the scriptVariable map as its
			// inputs.
			Object scriptResult = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptParamMap);

			List<Map<String, Object>> dataList = null;

			// A single result map becomes a one-element list; any other type is logged and leaves
			// dataList null.
			if(scriptResult instanceof Map) {
				Map<String, Object> scriptResultMap = (Map<String, Object>)scriptResult;
				dataList = new ArrayList<>();
				dataList.add(scriptResultMap);
			} else if(scriptResult instanceof List) {
				dataList = (List<Map<String, Object>>)scriptResult;
			} else {
				logger.error("The script execution results do not conform to the specified data structure for the STPStatus");
			}

			if(Utils.isEmpty(dataList)) {
				return result;
			}

			// A record is returned for any non-empty script result, even when no map holds the
			// status key.
			result = new DeviceExtInfo();
			result.setDeviceId(monitorItem.getDeviceId());

			for(Map<String, Object> dataMap : dataList) {
				if(dataMap == null) {
					continue;
				}

				// Later maps overwrite earlier ones, so the last non-null status in the list wins.
				if(dataMap.containsKey(WEB_HTTPS_STATUS_KEY) && dataMap.get(WEB_HTTPS_STATUS_KEY) != null) {
					result.setWebHttpsStatus(dataMap.get(WEB_HTTPS_STATUS_KEY).toString());
				}
			}
		}

		return result;
	}

	/**
	 * Accessor names differ from the field names; cacheService, for example, is set through
	 * setCoreServerCacheService.
	 */
	public CoreServerCacheService getCoreServerCacheService() {
		return cacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.cacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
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

	public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
		this.commonService = coreServerCommonService;
	}

}
