/*
 * Reads each device's SNTP state from monitor data, caches it as extended device info, and raises
 * SNTP alarms. For each item, handle resolves the template from the cache service and parses a
 * DeviceExtInfo with a support flag and status. Parsing reads the formatted "monitorValue" map
 * directly, or runs the template's OID expression as a script. When the common service reports
 * that alarms are on for the device and template, an alarm parameter carrying the status is
 * queued. After the loop, all statuses are cached under the SNTP status category in one call and
 * the alarms go to the alarm service in one batch.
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

public class SNTPStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	private final static Logger logger = LoggerFactory.getLogger(SNTPStatusJob.class);

	/**
	 * sntpStateKey is read from the device data, while sntpStatusKey names the value inside the
	 * alarm parameters.
	 */
	private final static String sntpStateKey = "sntpState"; // SNTPState
	private final static String sntpStatusKey = "sntpStatus"; // SNTPStatus

	private CoreServerCacheService coreServerCacheService;

	private DeviceDBService deviceDBService;
	private CoreServerAlarmService coreServerAlarmService;
	private CoreServerCommonService coreServerCommonService;

	@Override
	public boolean check() {
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		List<MonitorItem> monitorItems = getJobContent();
		List<DeviceExtInfo> sntpStatuses = new ArrayList<>();
		List<GeneralAlarmParam> alarmParams = new ArrayList<>();
		// This is taken once before the loop, so every alarm from one run shares the same creation
		// timestamp.
		Date current = new Date();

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

			// A null result means the data could not be parsed; such an item yields neither a
			// cached status nor an alarm.
			DeviceExtInfo sntpStatus = parseExtInfo(monitorItem, monitorTemplate);
			if (sntpStatus == null) {
				continue;
			}
			sntpStatuses.add(sntpStatus);

			// Generate the alarm
			if (!coreServerCommonService.isGeneratedMonitorAlarm(deviceId, templateId)) {
				continue;
			}

			GeneralAlarmParam generalAlarmParam = new GeneralAlarmParam();
			generalAlarmParam.setDeviceId(deviceId);
			generalAlarmParam.setDeviceIp(monitorItem.getDeviceIp());
			generalAlarmParam.setCreateTimestamp(current.getTime());
			generalAlarmParam.setTemplateId(templateId);

			// The alarm carries a single map holding the parsed status, which is null when the
			// device sent the key without a value.
			List<Map<String, Object>> values = new ArrayList<>();
			Map<String, Object> tempValues = new HashMap<>();
			tempValues.put(sntpStatusKey, sntpStatus.getSntpStatus());
			values.add(tempValues);
			generalAlarmParam.setValues(values);
			alarmParams.add(generalAlarmParam);
		}

		// The category is updated even with an empty list.
		coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.SNTP_STATUS.getValue(), sntpStatuses);
		// The alarm service is called only when at least one alarm was built.
		if (!Utils.isEmpty(alarmParams)) {
			coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
		}

		// The count covers every input item, including skipped ones.
		getJob().setRunStatus(monitorItems.size() + " SNTP");
		return Boolean.TRUE;
	}

	@Override
	public void postHandle(Boolean result) {

	}

	// Get the device extend info from the monitor data and template
	private DeviceExtInfo parseExtInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		DeviceExtInfo result = null;

		// Check the monitor data and template
		if (monitorItem == null || monitorTemplate == null) {
			return result;
		}

		// An empty OID expression selects the raw value path; any text is run as a script.
		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			result = parseExtInfoFromValue(monitorItem, monitorTemplate);
		} else {
			result = parseExtInfoFromScript(monitorItem, monitorTemplate);
		}

		return result;
	}

	@SuppressWarnings({ "unchecked" })
	private DeviceExtInfo parseExtInfoFromValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		DeviceExtInfo result = null;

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
		// The wrapper lets the top-level containsKey match "sntpState" in any casing.
		tempParams = new CaseInsensitiveMap(tempParams);

		result = new DeviceExtInfo();
		result.setDeviceId(monitorItem.getDeviceId());
		// Support defaults to false and becomes true whenever the key is present, even if its list
		// is empty or holds only nulls.
		result.setSupportSNTP(false);

		if (tempParams.containsKey(sntpStateKey)) {
			result.setSupportSNTP(true);

			List<Map<String, Object>> checkValueList = (List<Map<String, Object>>) tempParams.get(sntpStateKey);
			if (!Utils.isEmpty(checkValueList)) {
				// Every match overwrites the status, so the last map with a non-null value wins:
				// [{sntpState: "1"}, {sntpState: "2"}] gives "2". These inner maps are not
				// wrapped, so their key must match exactly.
				for (Map<String, Object> map : checkValueList) {
					if (map != null && map.get(sntpStateKey) != null) {
						result.setSntpStatus(map.get(sntpStateKey).toString());
					}
				}
			}
		}
		return result;
	}

	@SuppressWarnings({ "unchecked" })
	private DeviceExtInfo parseExtInfoFromScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		DeviceExtInfo result = null;

		MonitorTemplateItem tempItem = monitorTemplate.getMonitorItem();
		// Get the monitor template parameters
		Map<String, Object> templateParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		// Only null is checked here; a map without "scriptVariable" fails the type check below and
		// returns null.
		if (templateParams == null) {
			return result;
		}
		Object tempValue = templateParams.get("scriptVariable");

		// Check the data type
		if (tempValue == null || !(tempValue instanceof java.util.Map)) {
			return result;
		}
		Map<String, Object> tempParams = (Map<String, Object>) tempValue;

		// Evaluate the script
		Object scriptValue = MonitorDataParser.execMonitorScript(tempItem.getOidExpression(), tempParams);

		List<Map<String, Object>> scriptValues = null;
		// A single map is wrapped in a list so both script result shapes go through one loop; any
		// other shape logs and returns null.
		if (scriptValue instanceof java.util.Map) {
			scriptValues = new ArrayList<>();
			scriptValues.add((Map<String, Object>) scriptValue);
		} else if (scriptValue instanceof java.util.List) {
			scriptValues = (List<Map<String, Object>>) scriptValue;
		} else {
			logger.error(
					"The script execution results do not conform to the specified data structure for the SNTPStatus");
		}
		if (Utils.isEmpty(scriptValues)) {
			return result;
		}

		// One result collects all script maps, so it is returned with support false when no map
		// contains the key.
		result = new DeviceExtInfo();
		result.setDeviceId(monitorItem.getDeviceId());
		result.setSupportSNTP(false);

		for (Map<String, Object> values : scriptValues) {
			if (values == null) {
				continue;
			}
			// Script maps are not wrapped, so the key must match "sntpState" exactly; as in the
			// value path, the last non-null state wins.
			if (!values.containsKey(sntpStateKey)) {
				continue;
			}
			result.setSupportSNTP(true);
			if (values.get(sntpStateKey) != null) {
				result.setSntpStatus(values.get(sntpStateKey).toString());
			}
		}

		return result;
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

	/**
	 * The job reads the cache, alarm and common services through the fields these setters fill.
	 */
	public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
		this.coreServerAlarmService = coreServerAlarmService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return coreServerCommonService;
	}

	public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
		this.coreServerCommonService = coreServerCommonService;
	}

}
