/*
 * Turns a batch of collected monitor items into SwitchDLMS license records and publishes them to
 * the core-server cache under the DLMS_INFO monitor category. handle walks the batch and looks up
 * each item's monitor template in the cache. Items whose template has an item section go to
 * parseItems, which either reads a ready monitorValue map or runs the template's oidExpression as
 * a script over scriptVariable. Both paths read the same top-level keys case-insensitively and
 * build SwDlmsActLicense lists through the parse helpers, and later non-empty sources override
 * earlier ones on each record. All records, plus the ids of every device whose template resolved,
 * are put in one JSON object and handed to the cache as a single-element list.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.SwDlmsActLicense;
import com.drarano.dview8.common.model.monitor.SwitchDLMS;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.SwitchDLMSDBService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job whose content is a list of MonitorItem and whose handle result is a Boolean.
 * coreServerCacheService is used without a null check, so it must be set through its setter before
 * handle runs.
 */
public class SwitchDLMSJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	private static final Logger logger = LoggerFactory.getLogger(SwitchDLMSJob.class);
	
	/**
	 * Top-level keys, looked up in CaseInsensitiveMap copies of each value map, so their case need
	 * not match the incoming data. The entry-level keys further down are read with plain get on
	 * inner row maps that this class does not wrap.
	 */
	private static final String agentFirmwareTypeKey = "agentFirmwareType";
	private static final String stackModeKey = "swUnitStackMode";
	private static final String stackLicenseEntryKey = "swDlmsStackLicenseAcEntry";
	private static final String licenseEntryKey = "swDlmsLicenseAcEntry";
	private static final String stackLicenseModelUnitIdKey = "swDlmsStackLicenseModelUnitId";
	private static final String stackLicenseModelNameKey = "swDlmsStackLicenseModelName";
	private static final String stackLicenseAcKey = "swDlmsStackLicenseAc";
	private static final String stackLicenseAcStatusKey = "swDlmsStackLicenseAcStatus";
	private static final String licenseAcKey = "swDlmsLicenseAc";
	private static final String licenseAcStatusKey = "swDlmsLicenseAcStatus";
	private static final String licenseModelNameKey = "swDlmsLicenseModelName";
	private static final String dLicenseModelEntryKey = "dDlmsLicenseModelEntry";
	private static final String dLicenseAcEntryKey = "dDlmsLicenseAcEntry";
	private static final String dLicenseModelCurrentKey = "dDlmsLicenseModelCurrent";
	private static final String dLicenseAcRemainingKey = "dDlmsLicenseAcRemaining";
	private static final String dLicenseAcUnitIdKey = "dDlmsLicenseAcUnitId";
	private static final String dLicenseAcModelKey = "dDlmsLicenseAcModel";
	private static final String dLicenseAcKey = "dDlmsLicenseAc";
	/**
	 * Compared with equalsIgnoreCase, so "ENABLE" or "Enable" also turns stack mode on.
	 */
	private static final String enableValue = "enable";
	
	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService deviceDBService;
	private SwitchDLMSDBService switchDLMSDBService;
	
	/**
	 * Accepts every batch; no condition is tested before handle.
	 */
	@Override
	public boolean check() {
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		@SuppressWarnings("unchecked")
		List<MonitorItem> monitorItems = (List<MonitorItem>)this.getJobContent();
		
		// 数据组装
		List<SwitchDLMS> swDlmsList = new ArrayList<SwitchDLMS>();
		// Device ids are kept in batch order with duplicates, one per item whose template and
		// template item resolved.
		List<String> toUpdateDeviceIds = new ArrayList<String>();
		
		for (MonitorItem monitorItem : monitorItems) {
			String monitorId = monitorItem.getMonitorId();
			String deviceId = monitorItem.getDeviceId();
			
			// 获取监控项的配置信息
			MonitorTemplate monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
			// An item without a cached template is logged and dropped, and its device is not added
			// to deviceIds.
			if (monitorTemplate == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}
			
			MonitorTemplateItem templateItem = monitorTemplate.getMonitorItem();
			if (templateItem == null) {
				logger.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			} else {
				// 解析监控项数据
				List<SwitchDLMS> items = this.parseItems(monitorItem, monitorTemplate);

				// The id is recorded before the emptiness check, so deviceIds can name devices
				// that contribute nothing to values.
				toUpdateDeviceIds.add(deviceId);
				if (Utils.isEmpty(items)) {
					continue;
				}
				swDlmsList.addAll(items);
			}
		}
		
		// Payload shape is a one-element list holding {deviceIds: [...], values: [...]}. An empty
		// batch still publishes {deviceIds: [], values: []}.
		List<Object> dataList = new ArrayList<Object>();
		JSONObject dataMap = new JSONObject();
		dataMap.put("deviceIds", toUpdateDeviceIds);
		dataMap.put("values", swDlmsList);
		dataList.add(dataMap);
		
		// 将结果放入到缓存
		coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.DLMS_INFO.getValue(), dataList);
		
		// Counts input items, not parsed records: a batch of 5 items where 2 lack templates still
		// reports "5 DLMS".
		this.getJob().setRunStatus(monitorItems.size() + " DLMS");
		
		return Boolean.TRUE;
	}

	
	@Override
	public void postHandle(Boolean result) {}

	/**
	 * 解析监控项的值
	 */
	private List<SwitchDLMS> parseItems(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		// Returns null for a null item or template, and otherwise whatever the chosen parser
		// returns, which may be null or empty.
		List<SwitchDLMS> switchDLMSList = null;
		
		if (monitorItem == null || monitorTemplate == null) {
			return null;
		}
		
		// An empty oidExpression selects the monitorValue path. A non-empty one is treated as
		// script source and run against scriptVariable.
		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			// 使用MonitorValue
			switchDLMSList = this.parseMonitorValue(monitorItem, monitorTemplate);
		} else {
			// 使用script脚本
			switchDLMSList = this.parseScriptValue(monitorItem, monitorTemplate);
		}
		
		return switchDLMSList;
	}
	
	
	/**
	 * 解析 monitorValue 返回 SwitchDLMS
	 */
	private List<SwitchDLMS> parseMonitorValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		// Returns null when formatParams yields nothing, or when monitorValue is absent, not a
		// Map, or empty. Otherwise it always returns exactly one SwitchDLMS for the item.
		List<SwitchDLMS> results = null;
		
		Map<String, Object> items = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		
		if (Utils.isEmpty(items)) {
			return results;
		}

		Object monitorValueObject = items.get("monitorValue");
		if (monitorValueObject==null  || !(monitorValueObject instanceof Map)) {
			return results;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> monitorValue = (Map<String, Object>)monitorValueObject;
		if (Utils.isEmpty(monitorValue)) {
			return results;
		} else {
			// The copy makes the top-level lookups below ignore case, so a key written
			// "SWUNITSTACKMODE" still matches stackModeKey.
			monitorValue = new CaseInsensitiveMap(monitorValue);
		}
		
		List<Map<String, Object>> agentFirmwareTypeList = null;
		List<Map<String, Object>> stackModeList = null;
		List<Map<String, Object>> stackLicenseEntryList = null;
		List<Map<String, Object>> swDlmsLicenseAcEntryList = null;
		List<Map<String, Object>> dDlmsLicenseModelEntryList = null;
		List<Map<String, Object>> dDlmsLicenseAcEntryList = null;
				
		String agentFirmwareType = null;					// 当前激活的固件类型
		String stackMode = null;							// 堆叠模式，enable表示堆叠使能
		List<SwDlmsActLicense> stackLicenses = null;		// 已激活的License：堆叠
		List<SwDlmsActLicense> swDlmsLicenseAc = null;	// 已激活的License：非堆叠
		String dDlmsLicenseModelCurrent = null;		// 当前激活的License
		List<SwDlmsActLicense> dDlmsLicenseAc = null;		// dDlmsLicenseAcEntry 中的License
		
		// Each top-level key is expected to hold a list of row maps; the casts are unchecked.
		agentFirmwareTypeList = (List<Map<String, Object>>)monitorValue.get(agentFirmwareTypeKey);
		stackModeList = (List<Map<String, Object>>)monitorValue.get(stackModeKey);
		stackLicenseEntryList = (List<Map<String, Object>>)monitorValue.get(stackLicenseEntryKey);
		swDlmsLicenseAcEntryList = (List<Map<String, Object>>)monitorValue.get(licenseEntryKey);
		dDlmsLicenseModelEntryList = (List<Map<String, Object>>)monitorValue.get(dLicenseModelEntryKey);
		dDlmsLicenseAcEntryList = (List<Map<String, Object>>)monitorValue.get(dLicenseAcEntryKey);
		
		// Both values are the first usable scalar found in their row lists.
		agentFirmwareType = parseFirmwareType(agentFirmwareTypeList);
		stackMode = parseStackMode(stackModeList);
		
		results = new ArrayList<SwitchDLMS>();
		SwitchDLMS data = null;
		Date createTime = null;
		// A timestamp of zero or below counts as absent and the current time is used instead.
		// createTime and createTimestamp always describe the same instant.
		if (monitorItem.getTimestamp() > 0) {
			createTime = new Date(monitorItem.getTimestamp());
		} else {
			createTime = new Date();
		}

		data = new SwitchDLMS();
		data.setDeviceId(monitorItem.getDeviceId());
		data.setCreateTime(createTime);
		data.setCreateTimestamp(createTime.getTime());
		
		// 判断是否使能堆叠
		boolean isEnable = false;
		if (!Utils.isEmpty(stackMode)) {
			isEnable = enableValue.equalsIgnoreCase(stackMode.toString());
		}
		// Only one of the two license tables is parsed. Enabled stack mode reads the stack
		// entries, and any other or missing mode reads the plain entries.
		if (isEnable) {
			stackLicenses = parseStackLicenses(stackLicenseEntryList);
		} else {
			swDlmsLicenseAc = parseLicenses(swDlmsLicenseAcEntryList);
		}
		// The current-model and AC tables are parsed whatever the stack mode.
		dDlmsLicenseModelCurrent = parseModelCurrent(dDlmsLicenseModelEntryList);
		dDlmsLicenseAc = parseAcLicenses(dDlmsLicenseAcEntryList);


		// The order of the following setters sets precedence. dDlmsLicenseModelCurrent replaces
		// the firmware type as currentActiveLicense. A non-empty dDlmsLicenseAc list replaces the
		// other activated licenses and forces stackMode to true.
		data.setStackMode(isEnable);
		if (!Utils.isEmpty(agentFirmwareType)) {
			data.setCurrentActiveLicense(agentFirmwareType);
		}
		
		if (!Utils.isEmpty(stackMode)) {
			// 结果未被使用
			"enable".equalsIgnoreCase(stackMode.toString().toLowerCase());
		}
		
		if (!Utils.isEmpty(stackLicenses)) {
			data.setActivatedLicenses(stackLicenses);
		}
		
		if (!Utils.isEmpty(swDlmsLicenseAc)) {
			data.setActivatedLicenses(swDlmsLicenseAc);
		}
		
		if (!Utils.isEmpty(dDlmsLicenseModelCurrent)) {
			data.setCurrentActiveLicense(dDlmsLicenseModelCurrent);
		}
		
		// parseAcLicenses returns an empty list, not null, when it has no input, so this emptiness
		// check is what keeps that case from overriding.
		if (!Utils.isEmpty(dDlmsLicenseAc)) {
			data.setStackMode(true);
			data.setActivatedLicenses(dDlmsLicenseAc);
		}
		
		// totalLicense is the size of whichever list was set last. With 3 stack rows and no
		// dDlmsLicenseAc rows it is 3; with no list at all it stays unset.
		if (!Utils.isEmpty(data.getActivatedLicenses())) {
			data.setTotalLicense(data.getActivatedLicenses().size());
		}
		
		results.add(data);
		
		return results;
	}
	
	/**
	 * 解析 script 脚本结果 返回 SwitchDLMS
	 */
	private List<SwitchDLMS> parseScriptValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		// Only a null formatParams result stops this method early. An empty list of results is
		// possible when every script row is null.
		List<SwitchDLMS> results = null;
		
		MonitorTemplateItem item = monitorTemplate.getMonitorItem();
		
		Map<String, Object> items = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		
		if (items == null) {
			return results;
		}

		Object scriptVariableObject = items.get("scriptVariable");
		if (scriptVariableObject==null  || !(scriptVariableObject instanceof Map)) {
			return results;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> scriptVariable = (Map<String, Object>)scriptVariableObject;
		// The script receives the scriptVariable map as its variables. Its result decides how many
		// records this item yields.
		Object scriptResult = MonitorDataParser.execMonitorScript(item.getOidExpression(), scriptVariable);
		List<Map<String, Object>> resultList = null;
		// A single map is wrapped into a one-row list, so a script may return either one row or
		// many.
		if (scriptResult instanceof Map) {
			resultList = new ArrayList<Map<String, Object>>();
			resultList.add((Map<String, Object>)scriptResult);
		} else if (scriptResult instanceof List) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> _scriptResult = (List<Map<String, Object>>)scriptResult;
			resultList = _scriptResult;
		} else {
			// Any other result type, including null, is logged and yields null.
			logger.error("The script execution results do not conform to the specified data structure for the SwitchDLMS");
			return results;
		}
		
		if (Utils.isEmpty(resultList)) {
			return results;
		}
		
		SwitchDLMS data = null;
		
		Date createTime = null;
		// All records built from one item share this one createTime.
		if (monitorItem.getTimestamp() > 0) {
			createTime = new Date(monitorItem.getTimestamp());
		} else {
			createTime = new Date();
		}
		
		Object agentFirmwareTypeObject = null;
		Object stackModeObject = null;
		Object stackLicenseEntryObject = null;
		Object swDlmsLicenseAcEntryObject = null;
		Object dDlmsLicenseModelEntryObject = null;
		Object dDlmsLicenseAcEntryObject = null;
		
		Map<String, Object> monitorValue = null;
		results = new ArrayList<SwitchDLMS>();
		for (Map<String, Object> resultItem : resultList) {
			if (resultItem == null) {
				continue;
			}
			monitorValue = resultItem;
			// Each row gets its own case-insensitive copy, so key case may differ between rows.
			monitorValue = new CaseInsensitiveMap(monitorValue); 
			agentFirmwareTypeObject = monitorValue.get(agentFirmwareTypeKey);
			stackModeObject = monitorValue.get(stackModeKey);
			stackLicenseEntryObject = monitorValue.get(stackLicenseEntryKey);
			swDlmsLicenseAcEntryObject = monitorValue.get(licenseEntryKey);
			dDlmsLicenseModelEntryObject = monitorValue.get(dLicenseModelEntryKey);
			dDlmsLicenseAcEntryObject = monitorValue.get(dLicenseAcEntryKey);
			
			// 堆叠模式
			boolean isEnable = false;
			// 当前激活固件类型
			String agentFirmwareType = null;
			// 已激活的堆叠License
			List<SwDlmsActLicense> actStackLicenses = null;
			// 已激活的License
			List<SwDlmsActLicense> actLicenses = null;
			// 当前激活License
			String modelCurrents = null;
			// dDlmsLicenseAcEntry 中的License
			List<SwDlmsActLicense> acLicenses = null;
			
			if (agentFirmwareTypeObject != null) {
				agentFirmwareType = agentFirmwareTypeObject.toString();
			}
			
			// Here stack mode is only recorded. Both license tables are parsed regardless of it,
			// and when both are present the plain table wins because it is set after the stack
			// table.
			if (stackModeObject != null) {
				isEnable = enableValue.equalsIgnoreCase(stackModeObject.toString().toLowerCase());
			}
			
			// A table may arrive as one map or a list of maps and is normalized to a list. Any
			// other type gives an empty list, which the parser turns into null.
			if (stackLicenseEntryObject != null) {
				List<Map<String, Object>> tempStackLicenseEntryList = new ArrayList<Map<String, Object>>();
				if (stackLicenseEntryObject instanceof Map) {
					tempStackLicenseEntryList.add((Map<String, Object>)stackLicenseEntryObject);
				} else if (stackLicenseEntryObject instanceof List) {
					tempStackLicenseEntryList.addAll((List<Map<String, Object>>)stackLicenseEntryObject);
				}
				actStackLicenses = parseStackLicenses(tempStackLicenseEntryList);
			}
			if (swDlmsLicenseAcEntryObject != null) {
				List<Map<String, Object>> tempLicenseAcEntryList = new ArrayList<Map<String, Object>>();
				if (swDlmsLicenseAcEntryObject instanceof Map) {
					tempLicenseAcEntryList.add((Map<String, Object>)swDlmsLicenseAcEntryObject);
				} else if (swDlmsLicenseAcEntryObject instanceof List) {
					tempLicenseAcEntryList.addAll((List<Map<String, Object>>)swDlmsLicenseAcEntryObject);
				}
				actLicenses = parseLicenses(tempLicenseAcEntryList);
			}
			// The model entry is taken as a scalar through toString, not read as rows through
			// parseModelCurrent.
			if (dDlmsLicenseModelEntryObject != null) {
				modelCurrents = dDlmsLicenseModelEntryObject.toString();
			}
			
			if (dDlmsLicenseAcEntryObject != null) {
				List<Map<String, Object>> tempDDlmsLicenseAcEntryList = new ArrayList<Map<String, Object>>();
				if (dDlmsLicenseAcEntryObject instanceof Map) {
					tempDDlmsLicenseAcEntryList.add((Map<String, Object>)dDlmsLicenseAcEntryObject);
				} else if (dDlmsLicenseAcEntryObject instanceof List) {
					tempDDlmsLicenseAcEntryList.addAll((List<Map<String, Object>>)dDlmsLicenseAcEntryObject);
				}
				acLicenses = parseAcLicenses(tempDDlmsLicenseAcEntryList);
			}
			
			data = new SwitchDLMS();
			data.setDeviceId(monitorItem.getDeviceId());
			data.setCreateTime(createTime);
			data.setCreateTimestamp(createTime.getTime());
			data.setStackMode(isEnable);
			
			if (!Utils.isEmpty(agentFirmwareType)) {
				data.setCurrentActiveLicense(agentFirmwareType);
			}
			
			if (!Utils.isEmpty(actStackLicenses)) {
				data.setActivatedLicenses(actStackLicenses);
			}
			
			if (!Utils.isEmpty(actLicenses)) {
				data.setActivatedLicenses(actLicenses);
			}
			
			if (!Utils.isEmpty(modelCurrents)) {
				data.setCurrentActiveLicense(modelCurrents);
			}
			
			// Same precedence as the monitorValue path: AC licenses replace the others and force
			// stackMode on.
			if (!Utils.isEmpty(acLicenses)) {
				data.setStackMode(true);
				data.setActivatedLicenses(acLicenses);
			}
			
			if (!Utils.isEmpty(data.getActivatedLicenses())) {
				data.setTotalLicense(data.getActivatedLicenses().size());
			}
			
			results.add(data);
		}
		 
		return results;
	}
	
	
	/**
	 * Scans rows in order and returns the first non-null value, in the row map's iteration order,
	 * from the first row whose value is non-empty. If a row's first non-null value prints as
	 * empty, the rest of that row is skipped and the next row is tried. For [{}, {"x": "v"}] the
	 * result is "v"; null or empty input gives null.
	 */
	private String parseFirmwareType(List<Map<String, Object>> list) {
		String firmwareType = null;
		
		if (Utils.isEmpty(list)) {
			return firmwareType;
		}

		Map<String, Object> item = null;
		for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
			item = it.next();
			if (item == null) {
				continue;
			}
			Collection<Object> values = item.values();
			if (values == null || values.isEmpty()) {
				continue;
			}
			
			for (Object value : values) {
				if (value != null) {
					firmwareType = value.toString();
					break;
				}
			}
			
			if (Utils.isEmpty(firmwareType)) {
				continue;
			} else {
				break;
			}
		}
		
		return firmwareType;
	}
	
	/**
	 * Uses the same first-usable-value scan as parseFirmwareType, so the key names inside each row
	 * are ignored.
	 */
	private String parseStackMode(List<Map<String, Object>> list) {
		String mode = null;
		
		if (Utils.isEmpty(list)) {
			return mode;
		}

		Map<String, Object> item = null;
		for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
			item = it.next();
			if (item == null) {
				continue;
			}
			Collection<Object> values = item.values();
			if (values == null || values.isEmpty()) {
				continue;
			}
			
			for (Object value : values) {
				if (value != null) {
					mode = value.toString();
					break;
				}
			}
			
			if (Utils.isEmpty(mode)) {
				continue;
			} else {
				break;
			}
		}
		
		return mode;
	}
	
	/**
	 * Returns null for null or empty input. Otherwise it builds one SwDlmsActLicense per non-null
	 * row, including rows with none of the expected keys, which produce a license with all fields
	 * unset.
	 */
	private List<SwDlmsActLicense> parseStackLicenses(List<Map<String, Object>> list) {
		List<SwDlmsActLicense> results = null;
		
		if (Utils.isEmpty(list)) {
			return results;
		}
		
		results = new ArrayList<SwDlmsActLicense>();
		
		Map<String, Object> item = null;
		
		// 已激活的堆叠License信息的Key
		// 1、swDlmsStackLicenseModelUnitId 激活时对应的UnitId
		// 2、swDlmsStackLicenseModelName 激活时对应的UnitId型号
		// 3、swDlmsStackLicenseAc 激活的License
		// 4、swDlmsStackLicenseAcStatus 激活License的状态
		Object unitIdObject = null;
		Object modelNameObject = null;
		Object acObject = null;
		Object statusObject = null;
		
		SwDlmsActLicense activedLicense = null;
		
		for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
			item = it.next();
			if (item == null) {
				continue;
			}
			unitIdObject = item.get(stackLicenseModelUnitIdKey);
			modelNameObject = item.get(stackLicenseModelNameKey);
			acObject = item.get(stackLicenseAcKey);
			statusObject = item.get(stackLicenseAcStatusKey);
			
			activedLicense = new SwDlmsActLicense();
			// The unit id is parsed as a double and truncated toward zero, so "2.0" becomes 2 and
			// "3.9" becomes 3, provided Utils.isNumeric accepts the text.
			if (unitIdObject != null && Utils.isNumeric(unitIdObject.toString())) {
				activedLicense.setDlmsStackLicenseModelUnitId(Double.valueOf(unitIdObject.toString()).intValue());
			}
			
			if (modelNameObject != null) {
				activedLicense.setDlmsStackLicenseModelName(modelNameObject.toString());
			}

			if (acObject != null) {
				activedLicense.setDlmsLicenseAc(acObject.toString());
			}
			
			if (statusObject != null) {
				activedLicense.setDlmsLicenseAcStatus(statusObject.toString());
			}
			
			results.add(activedLicense);
		}
		
		return results;
	}
	
	/**
	 * Works like parseStackLicenses with no unit id, and stores the model name in the stack
	 * model-name field. Returns null for empty input.
	 */
	private List<SwDlmsActLicense> parseLicenses(List<Map<String, Object>> list) {
		List<SwDlmsActLicense> results = null;
		
		if (Utils.isEmpty(list)) {
			return results;
		}
		
		results = new ArrayList<SwDlmsActLicense>();
		Map<String, Object> item = null;
		
		// 已激活的License信息的Key
		// 1、swDlmsLicenseAc 激活的License
		// 2、swDlmsLicenseAcStatus 激活License的状态
		// 3、swDlmsLicenseModelName 当前License的型号
		Object acObject = null;
		Object acStatusObject = null;
		Object modelNameObject = null;
		
		SwDlmsActLicense activedLicense = null;
		
		for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
			item = it.next();
			if (item == null) {
				continue;
			}
			acObject = item.get(licenseAcKey);
			acStatusObject = item.get(licenseAcStatusKey);
			modelNameObject = item.get(licenseModelNameKey);
			
			activedLicense = new SwDlmsActLicense();
			if (acObject != null) {
				activedLicense.setDlmsLicenseAc(acObject.toString());
			}
			if (acStatusObject != null) {
				activedLicense.setDlmsLicenseAcStatus(acStatusObject.toString());
			}
			if (modelNameObject != null) {
				activedLicense.setDlmsStackLicenseModelName(modelNameObject.toString());
			}
			
			results.add(activedLicense);
		}
		
		return results;

	}
	
	/**
	 * Unlike the first-value scans, this reads every row, so the last row holding a non-null
	 * dDlmsLicenseModelCurrent wins. Rows [{cur: "A"}, {cur: "B"}] give "B", and empty input gives
	 * null.
	 */
	private String parseModelCurrent(List<Map<String, Object>> list) {
		String currentLicense = null;
		
		if (Utils.isEmpty(list)) {
			return currentLicense;
		}
		
		Map<String, Object> item = null;
		
		Object currentObject = null;
		for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
			item = it.next();
			if (item == null) {
				continue;
			}
			currentObject = item.get(dLicenseModelCurrentKey);
			if (currentObject != null) {
				currentLicense = currentObject.toString();
			}
		}
		
		return currentLicense;
	}
	
	/**
	 * Returns an empty list, never null, so callers must test emptiness rather than null.
	 */
	private List<SwDlmsActLicense> parseAcLicenses(List<Map<String, Object>> list) {
		List<SwDlmsActLicense> results = new ArrayList<SwDlmsActLicense>();
		
		if (Utils.isEmpty(list)) {
			return results;
		}
		
		Map<String, Object> item = null;
		
		// License信息的Key
		// 1、dDlmsLicenseAcRemaining 剩余的可用的License
		// 2、dDlmsLicenseAcUnitId 支持该License的UnitId
		// 3、dDlmsLicenseAcModel 支持该License的UnitId对应的型号
		// 4、dDlmsLicenseAc 该License的值
		Object remainingObject = null;	
		Object unitIdObject = null;
		Object modelObject = null;
		Object acObject = null;
		
		SwDlmsActLicense activedLicense = null;
		
		for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
			item = it.next();
			if (item == null) {
				continue;
			}
			remainingObject = item.get(dLicenseAcRemainingKey);
			unitIdObject = item.get(dLicenseAcUnitIdKey);
			modelObject = item.get(dLicenseAcModelKey);
			acObject = item.get(dLicenseAcKey);
			activedLicense = new SwDlmsActLicense();	
			if (remainingObject != null) {
				// dlmsLicenseAc first takes the remaining value and is then replaced by
				// dDlmsLicenseAc when that key is present. The remaining value also goes into the
				// status field below.
				activedLicense.setDlmsLicenseAc(remainingObject.toString());
			}
			
			if (unitIdObject != null && Utils.isNumeric(unitIdObject.toString())) {
				// Unlike parseStackLicenses, the unit id here is parsed with Integer.valueOf.
				activedLicense.setDlmsStackLicenseModelUnitId(Integer.valueOf(unitIdObject.toString()));
			}
			
			if (modelObject != null) {
				activedLicense.setDlmsStackLicenseModelName(modelObject.toString());
			}
			
			if (acObject != null) {
				activedLicense.setDlmsLicenseAc(acObject.toString());
			}
			
			if (remainingObject != null) {
				activedLicense.setDlmsLicenseAcStatus(remainingObject.toString());
			}
			
			results.add(activedLicense);
		}
		
		return results;
	}
	
	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	/**
	 * handle reads templates from and writes results to this service, so it must be set before the
	 * job runs.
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


	public SwitchDLMSDBService getSwitchDLMSDBService() {
		return switchDLMSDBService;
	}

	public void setSwitchDLMSDBService(SwitchDLMSDBService switchDLMSDBService) {
		this.switchDLMSDBService = switchDLMSDBService;
	}
	
}
