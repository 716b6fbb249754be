/*
 * Turns one batch of collected monitor items into LLDP status records, caches them for display
 * under the LLDP_STATUS category, and raises template-configured alarms. handle resolves each
 * item's template and calls collectStatusInfos. An empty OID expression selects
 * parseMonitorValueInfos, which reads pre-collected values, and any other expression is run as a
 * script by parseScriptInfos. Each record is either device-wide, with index -1, or tied to one
 * port number. handle dereferences cacheService and commonService, so their setters must run
 * first.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.LLDPStatusInfoDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> Description:处理LLDP状态采集任务 </p>
 */
public class LLDPStatusInfoJob extends CoreServerJob<List<MonitorItem>, Boolean> {

	/**
	 * Read as the top-level key and the row key in monitorValue parsing, and as the per-row status
	 * key in script results.
	 */
	private static final String lldpStateKey = "swL2DevCtrlLLDPState";
	
	/**
	 * Port configuration list, consulted only when no device-wide state list is present.
	 */
	private static final String lldpPortConfigEntryKey = "lldpPortConfigEntry";
	private static final String lldpPortConfigPortNumKey = "lldpPortConfigPortNum";
	private static final String lldpPortConfigAdminStatusKey = "lldpPortConfigAdminStatus";
	
	private static final Logger log = LoggerFactory.getLogger(LLDPStatusInfoJob.class);

	private CoreServerCacheService cacheService;
	private DeviceDBService deviceDBService;
	private LLDPStatusInfoDBService lldpStatusInfoDBService;
	private CoreServerAlarmService alarmService;
	private CoreServerCommonService commonService;

	@Override
	public boolean check() {
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		@SuppressWarnings("unchecked")
		List<MonitorItem> monitorItems = (List<MonitorItem>) this.getJobContent();

		List<LLDPStatusInfo> allStatus = new ArrayList<>();
		List<LLDPStatusInfo> status = null;
		MonitorTemplate monitorTemplate = null;
		List<String> deviceIds = new ArrayList<>();
		List<GeneralAlarmParam> alarmParamList = new ArrayList<>();

		// One time for the run stamps every alarm; record times come from each item's own
		// timestamp.
		Date collectTime = new Date();
		for (MonitorItem monitorItem : monitorItems) {
			String monitorId = monitorItem.getMonitorId();
			String deviceId = monitorItem.getDeviceId();
			monitorTemplate = cacheService.getMonitorTemplate(monitorId);
			if (monitorTemplate == null) {
				log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}
			if (monitorTemplate.getMonitorItem() == null) {
				log.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}

			// 判断该监控模板中监控内容的采集方式
			status = collectStatusInfos(monitorItem, monitorTemplate);
			// Listed even when no status was found, so the display shows the device without
			// values.
			deviceIds.add(deviceId);
			if (Utils.isEmpty(status)) {
				continue;
			}

			allStatus.addAll(status);

			// 是否生成监控模板配置的告警信息
			if (commonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
				GeneralAlarmParam alarm = new GeneralAlarmParam();
				alarm.setDeviceId(deviceId);
				alarm.setDeviceIp(monitorItem.getDeviceIp());
				alarm.setCreateTimestamp(collectTime.getTime());
				alarm.setTemplateId(monitorId);
				List<Map<String, Object>> ndfValues = new ArrayList<>();
				for (LLDPStatusInfo lldpStatusInfo : status) {
					ndfValues.add(StringUtils.bean2Map(lldpStatusInfo));
				}
				alarm.setValues(ndfValues);
				alarmParamList.add(alarm);
			}
		}

		// 整合数据，形成前端展示格式
		List<JSONObject> resultList = new ArrayList<>();
		// All devices and all records of the batch go into one JSON object inside a one-element
		// list.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceIds", deviceIds);
		jsonObject.put("values", allStatus);
		resultList.add(jsonObject);
		// 呈现格式集合写入缓存
		cacheService.putMonitorResultData(MonitorCategoryEnum.LLDP_STATUS.getValue(), resultList);

		// 产生监控模块配置告警
		if (!Utils.isEmpty(alarmParamList)) {
			alarmService.generateGeneralMonitorAlarms(alarmParamList);
		}

		// Counts input items, including those skipped for a missing template.
		getJob().setRunStatus(monitorItems.size() + " LLDP");
		return Boolean.TRUE;
	}

	/**
	 * Returns null for null arguments; otherwise the emptiness of the OID expression picks value
	 * parsing or script execution. Callers must ensure getMonitorItem is non-null.
	 */
	private List<LLDPStatusInfo> collectStatusInfos(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<LLDPStatusInfo> status = null;
		if ((monitorItem == null) || (monitorTemplate == null)) {
			return status;
		}

		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			status = parseMonitorValueInfos(monitorItem, monitorTemplate);
		} else {// 脚本采集
			status = parseScriptInfos(monitorItem, monitorTemplate);
		}

		return status;
	}

	/**
	 * Returns null when params or the monitorValue map are missing or empty, and an empty list
	 * when neither the state list nor the config list is present.
	 */
	private List<LLDPStatusInfo> parseMonitorValueInfos(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<LLDPStatusInfo> status = null;
		Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		if (Utils.isEmpty(formatParams)) {
			return status;
		}

		Object monitorValueObj = formatParams.get("monitorValue");
		if ((monitorValueObj == null) || !(monitorValueObj instanceof Map<?, ?>)) {
			return status;
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> monitorValueMap = (Map<String, Object>) monitorValueObj;

		if (Utils.isEmpty(monitorValueMap)) {
			return status;
		}

		List<Map<String, Object>> lldpStatusValues = null;
		List<Map<String, Object>> lldpConfigValues = null;
		Date collectTime = null;
		// A positive item timestamp is used as the collect time; otherwise the current time.
		if (monitorItem.getTimestamp() > 0) {
			collectTime = new Date(monitorItem.getTimestamp());
		} else {
			collectTime = new Date();
		}
		// A value under these keys that is not a List throws on the cast.
		CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap(monitorValueMap);
		lldpStatusValues = (List<Map<String, Object>>) caseInsensitiveMap.get(lldpStateKey);
		lldpConfigValues = (List<Map<String, Object>>) caseInsensitiveMap.get(lldpPortConfigEntryKey);
		status = new ArrayList<LLDPStatusInfo>();

		// The device-wide state takes precedence: if its list is non-empty, exactly one record is
		// made and port config is ignored, even if no row held a state, in which case status is
		// null.
		if (!Utils.isEmpty(lldpStatusValues)) {// 交换机LLDP整体启停状态
			String lldpState = null;
			Object lldpLastObj = null;
			for (Map<String, Object> lldpStatusMap : lldpStatusValues) {
				if (lldpStatusMap == null) {
					continue;
				}
				CaseInsensitiveMap caseLacpStatusMap = new CaseInsensitiveMap(lldpStatusMap);
				lldpLastObj = caseLacpStatusMap.get(lldpStateKey);
				if (lldpLastObj != null) {
					lldpState = lldpLastObj.toString();
					break;
				}
			}
			LLDPStatusInfo cpuStatus = new LLDPStatusInfo();
			cpuStatus.setDeviceId(monitorItem.getDeviceId());
			cpuStatus.setStatus(lldpState);

			// Index -1 marks the device-wide record, apart from real port numbers.
			cpuStatus.setIndex(-1);
			cpuStatus.setCreateTime(collectTime);
			cpuStatus.setCreateTimestamp(collectTime.getTime());
			status.add(cpuStatus);
		} else if (!Utils.isEmpty(lldpConfigValues)) {
			Object lldpPortNumObj = null;
			Object lldpAdminStatusObj = null;
			String lldpAdminStatus = null;
			for (Map<String, Object> lldpConfigMap : lldpConfigValues) {
				if (lldpConfigMap == null) {
					continue;
				}
				CaseInsensitiveMap caseLldpIndexMap = new CaseInsensitiveMap(lldpConfigMap);
				lldpPortNumObj = caseLldpIndexMap.get(lldpPortConfigPortNumKey);
				// Rows without a numeric port number are skipped, which also guards
				// Integer.valueOf below.
				if ((lldpPortNumObj == null) || !Utils.isNumeric(lldpPortNumObj.toString())) {
					continue;
				}
				lldpAdminStatusObj = caseLldpIndexMap.get(lldpPortConfigAdminStatusKey);
				if (lldpAdminStatusObj != null) {
					lldpAdminStatus = lldpAdminStatusObj.toString();
				}
				LLDPStatusInfo cpuStatus = new LLDPStatusInfo();
				cpuStatus.setDeviceId(monitorItem.getDeviceId());
				cpuStatus.setStatus(lldpAdminStatus);
				cpuStatus.setIndex(Integer.valueOf(lldpPortNumObj.toString()));
				cpuStatus.setCreateTime(collectTime);
				cpuStatus.setCreateTimestamp(collectTime.getTime());
				status.add(cpuStatus);
			}
		} else {
			return status;
		}

		return status;
	}

	/**
	 * Runs the template's expression with the scriptVariable map and keeps only rows having both a
	 * numeric lldpPortConfigPortNum and a non-empty swL2DevCtrlLLDPState. For example, a row with
	 * port "3" and a non-empty state becomes a record with index 3. Returns null when params,
	 * variables or a usable result are missing.
	 */
	private List<LLDPStatusInfo> parseScriptInfos(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<LLDPStatusInfo> status = null;
		// 通过脚本进行LLDP状态采集
		MonitorTemplateItem template = monitorTemplate.getMonitorItem();
		Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		if (formatParams == null) {
			return status;
		}

		Object scriptVariableObj = formatParams.get("scriptVariable");

		if ((scriptVariableObj == null) || !(scriptVariableObj instanceof Map<?, ?>)) {
			return status;
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> scriptParamMap = (Map<String, Object>) scriptVariableObj;

		// 执行脚本
		Object scriptExecuteResult = MonitorDataParser.execMonitorScript(template.getOidExpression(), scriptParamMap);
		// 解析脚本执行结果
		List<Map<String, Object>> results = null;
		// A single map result is wrapped so it goes through the same row loop as a list.
		if (scriptExecuteResult instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> scriptResult = (Map<String, Object>) scriptExecuteResult;
			results = new ArrayList<Map<String, Object>>();
			results.add(scriptResult);
		} else if (scriptExecuteResult instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> scriptResult = (List<Map<String, Object>>) scriptExecuteResult;
			results = scriptResult;
		} else {
			log.error("The script execution results do not conform to the specified data structure for the LLDPStatusInfo");
		}
		if (Utils.isEmpty(results)) {
			return status;
		}

		Date collectTime = null;
		if (monitorItem.getTimestamp() > 0) {
			collectTime = new Date(monitorItem.getTimestamp());
		} else {
			collectTime = new Date();
		}

		// Created only once rows exist, so an unusable script result yields null, while rows that
		// are all filtered out yield an empty list.
		status = new ArrayList<LLDPStatusInfo>();

		Object lldpStatusObj = null;
		Object lldpPortNumObj = null;

		for (Map<String, Object> resultMap : results) {
			if (resultMap == null) {
				continue;
			}
			CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap(resultMap);
			lldpPortNumObj = caseInsensitiveMap.get(lldpPortConfigPortNumKey);
			lldpStatusObj = caseInsensitiveMap.get(lldpStateKey);

			if ((lldpPortNumObj == null) || !Utils.isNumeric(lldpPortNumObj.toString())) {
				continue;
			}
			if ((lldpStatusObj == null) || Utils.isEmpty(lldpStatusObj.toString())) {
				continue;
			}

			LLDPStatusInfo cpuInfo = new LLDPStatusInfo();
			cpuInfo.setDeviceId(monitorItem.getDeviceId());
			cpuInfo.setStatus(lldpStatusObj.toString());
			cpuInfo.setIndex(Integer.valueOf(lldpPortNumObj.toString()));

			cpuInfo.setCreateTime(collectTime);
			cpuInfo.setCreateTimestamp(collectTime.getTime());

			status.add(cpuInfo);
		}
		return status;
	}

	/**
	 * Nothing runs after handle.
	 */
	@Override
	public void postHandle(Boolean result) {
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

	public LLDPStatusInfoDBService getLldpStatusInfoDBService() {
		return lldpStatusInfoDBService;
	}

	public void setLldpStatusInfoDBService(LLDPStatusInfoDBService lldpStatusInfoDBService) {
		this.lldpStatusInfoDBService = lldpStatusInfoDBService;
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

}
