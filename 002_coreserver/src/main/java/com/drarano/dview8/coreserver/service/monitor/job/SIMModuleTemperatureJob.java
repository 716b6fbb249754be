/*
 * Turns a batch of collected monitor items into SIM module temperature records, stores them in one
 * batch and raises general monitor alarms where they are enabled. handle() looks up each item's
 * template in the cache and skips items whose template or template item is missing.
 * handleMonitorItem() then picks a path: handleNoScript() when the template item has no OID
 * expression, or handleWithScript() when it does. Both paths build one ModuleTemperatureHour per
 * row, stamped with the item's timestamp and device id. The cache, common, DB and alarm services
 * must be set through the setters before handle() runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureHour;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.base.utils.SourceDataPrintSwitch;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SIMModuleTemperatureJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	
	private static final Logger log = LoggerFactory.getLogger(SIMModuleTemperatureJob.class);

	/***** 基础数据定义部分 *********/
    // 设备信息(内置监控数据)key
	private static final String SIM_MODULE_TEMPERATURE = "StatSIMModuleTemperature";
	/**
	 * Both keys are looked up case-insensitively: the first holds a flat list of values, and the
	 * second holds ready-made row maps.
	 */
	private static final String SIM_MODULE_TEMPERATURE_ENTRY = "StatSIMModuleTemperatureEntry";

	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService deviceDBService;
	private ModuleTemperatureHourDBService moduleTemperatureHourDBService;
	private CoreServerAlarmService coreServerAlarmService;
	private CoreServerCommonService coreServerCommonService;
	
	@Override
	public boolean check() {
		// Always passes, so every batch reaches handle().
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() throws Exception {
		List<MonitorItem> monitorItems = getJobContent();
		
		// The raw batch is dumped only while the module-temperature print switch is on.
		if(SourceDataPrintSwitch.getInstance().isPrintModuleTemperature()) {
			log.info("Module Temperature source data : {}", Utils.obj2JsonStr(monitorItems));
		}
		
		List<ModuleTemperatureHour> values = new ArrayList<ModuleTemperatureHour>();
		List<GeneralAlarmParam> generalAlarmParams = new ArrayList<GeneralAlarmParam>();
		
		String monitorTemplateId = null;
		String deviceId = null;
		MonitorTemplate monitorTemplate = null;
		MonitorTemplateItem monitorTemplateItem = null;
		
		// Reassigned for each alarm-enabled item, so every alarm gets its own parameter object and
		// value list.
		GeneralAlarmParam generalAlarmParam = null;
		List<Map<String, Object>> valueList = null;
		
		List<ModuleTemperatureHour> hours = null;
		for(MonitorItem monitorItem: monitorItems) {
			monitorTemplateId = monitorItem.getMonitorId();
			deviceId = monitorItem.getDeviceId();
			
			monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorTemplateId);
			if(monitorTemplate == null) {
				log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorTemplateId, deviceId);
				continue;
			}
			
			monitorTemplateItem = monitorTemplate.getMonitorItem();
			if(monitorTemplateItem == null) {
				log.error("Missing item field for the monitor template(id: {})", monitorTemplateId);
				continue;
			}
			
			// A failure on one item is logged and treated as an empty result, so the remaining
			// items are still processed.
			try {
				hours = handleMonitorItem(monitorItem, monitorTemplate);
			}catch(Exception e) {
				log.error("HandleMonitorItem failed.{}.{}.{}", new Object[]{Utils.getErrorMsg(e), monitorItem, monitorTemplate});
				hours = null;
			}
			// Items that yield no records add nothing to storage and raise no alarm.
			if(Utils.isEmpty(hours)) {
				continue;
			}
			values.addAll(hours);
			
			// Alarm values mirror the stored records one to one. For example, two records for a
			// device give two bean maps in its alarm parameter.
			if(coreServerCommonService.isGeneratedMonitorAlarm(deviceId, monitorTemplateId)) {
				generalAlarmParam = new GeneralAlarmParam();
				generalAlarmParam.setDeviceId(deviceId);
				generalAlarmParam.setDeviceIp(monitorItem.getDeviceIp());
				generalAlarmParam.setCreateTimestamp(new Date().getTime());
				generalAlarmParam.setTemplateId(monitorTemplateId);
				
				valueList = new ArrayList<Map<String,Object>>();
				for(ModuleTemperatureHour hour: hours) {
					valueList.add(StringUtils.bean2Map(hour));
				}
				generalAlarmParam.setValues(valueList);
				
				generalAlarmParams.add(generalAlarmParam);
			}
		}
		
		// One batch write after the loop; when no item yields records, the DB service is not
		// called.
		if(!Utils.isEmpty(values)) {
			moduleTemperatureHourDBService.adds(values);
		}
		
		if(!Utils.isEmpty(generalAlarmParams)) {
			coreServerAlarmService.generateGeneralMonitorAlarms(generalAlarmParams);
		}

		// The count covers every input item, including skipped ones. For example, 5 items with 2
		// skipped still report "5 SIMmoduleTemperature".
		getJob().setRunStatus(monitorItems.size() + " SIMmoduleTemperature");
		return Boolean.TRUE;
	}

	private List<ModuleTemperatureHour> handleMonitorItem(MonitorItem monitorItem, MonitorTemplate monitorTemplate) throws Exception {
		List<ModuleTemperatureHour> hours = null;
		
		// Returns null, which handle() treats the same as an empty list.
		if(monitorItem == null || monitorTemplate == null) {
			return hours;
		}
		
		MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
		// An empty OID expression means the parsed values are mapped directly; otherwise the
		// expression is run as a script over the parsed variables.
		if(Utils.isEmpty(monitorTemplateItem.getOidExpression())) { // 无脚本解析数据
			hours = handleNoScript(monitorItem, monitorTemplate);
		}else { // 有脚本解析
			hours = handleWithScript(monitorItem, monitorTemplate);
		}
		
		return hours;
	}

	private List<ModuleTemperatureHour> handleNoScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<ModuleTemperatureHour> hours = null;
		
		Map<String, Object> monitorResult = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		if(Utils.isEmpty(monitorResult)) {
			return hours;
		}
		
		// The parsed result is expected to carry, under "monitorValue", a map from each key to a
		// list of row maps.
		Object rsObj = monitorResult.get("monitorValue");
		if(rsObj == null || (!(rsObj instanceof Map<?,?>))) {
			return hours;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, List<Map<String, Object>>> result = (Map<String, List<Map<String, Object>>>) rsObj;
		if(Utils.isEmpty(result)) {
			return hours;
		}
		
		// Wrapping lets the keys match in any case, so "statsimmoduletemperature" also finds the
		// list.
		result = new CaseInsensitiveMap(result);
		List<Map<String, Object>> rowValues = null;
		// Flat form: each list element is a map holding the value under the same key, and each
		// element is rebuilt into one row. maxSize stays 0 for an empty list, which gives no rows.
		if(result.get(SIM_MODULE_TEMPERATURE) != null) {
			rowValues = new ArrayList<Map<String,Object>>();
			List<Map<String, Object>> temperatures = result.get(SIM_MODULE_TEMPERATURE);
			int maxSize = 0;
			if(!Utils.isEmpty(temperatures) && temperatures.size() > maxSize) {
				maxSize = temperatures.size();
			}
			
			Map<String, Object> rowValue;
			for(int i = 0; i < maxSize; i++) {
				rowValue = new HashMap<String, Object>();
				if(!Utils.isEmpty(temperatures) && temperatures.size() > i) {
					rowValue.put(SIM_MODULE_TEMPERATURE, new CaseInsensitiveMap(temperatures.get(i)).get(SIM_MODULE_TEMPERATURE));
				}
				
				rowValues.add(rowValue);
			}
		}else {
			// Entry form: the row maps are copied as they are, and an empty list ends with null.
			if(result.get(SIM_MODULE_TEMPERATURE_ENTRY) != null) {
				List<Map<String, Object>> entryValues = result.get(SIM_MODULE_TEMPERATURE_ENTRY);
				if(Utils.isEmpty(entryValues)) {
					return hours;
				}
				
				rowValues = new ArrayList<Map<String,Object>>();
				rowValues.addAll(entryValues);
			}
		}
		
		// The record time comes from the item's collection timestamp, not the wall clock, so all
		// records of one item share it.
		Date now = new Date(monitorItem.getTimestamp());
		hours = new ArrayList<ModuleTemperatureHour>();
		Object simModuleTemperatureObj = null;
		for(Map<String, Object> rowValue: rowValues) {
			// Empty rows are skipped, so a flat element without the key adds no record.
			if(Utils.isEmpty(rowValue)) {
				continue;
			}
			
			rowValue = new CaseInsensitiveMap(rowValue);
			simModuleTemperatureObj = rowValue.get(SIM_MODULE_TEMPERATURE);
			
			ModuleTemperatureHour hour = new ModuleTemperatureHour();
			// A missing or non-numeric value, for example "N/A", leaves the value unset, but the
			// record is still added with its time and device.
			if(simModuleTemperatureObj != null && Utils.isNumeric(simModuleTemperatureObj.toString())) {
				hour.setValue(Double.parseDouble(simModuleTemperatureObj.toString()));;
			}
			hour.setCreateTime(now);
			hour.setCreateTimestamp(now.getTime());
			hour.setDeviceId(monitorItem.getDeviceId());
			
			hours.add(hour);
		}
		
		return hours;
	}

	private List<ModuleTemperatureHour> handleWithScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		// Early exits return an empty list rather than null; handle() treats both the same.
		List<ModuleTemperatureHour> hours = new ArrayList<ModuleTemperatureHour>();
		
		MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
		Map<String, Object> monitorResult = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		if(monitorResult == null) {
			return hours;
		}
		
		// The "scriptVariable" map becomes the binding variables for the script.
		Object rsObj = monitorResult.get("scriptVariable");
		if(rsObj == null || (!(rsObj instanceof Map<?,?>))) {
			return hours;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> scriptBindingVarst = (Map<String, Object>) rsObj;
		Object exeResult = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptBindingVarst);

		List<Map<String, Object>> temperatures = null;
		
		// A number result becomes one row. For example, a script returning 42 gives
		// {StatSIMModuleTemperature: 42}. A map is one row, and a list is taken as the rows
		// themselves. Any other type, null included, is logged and gives no records.
		if((exeResult instanceof Integer) || (exeResult instanceof Long) || (exeResult instanceof Double)) { 
			temperatures = new ArrayList<Map<String,Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(SIM_MODULE_TEMPERATURE, exeResult);
			
			temperatures.add(map);
		}else if (exeResult instanceof Map) {
			temperatures = new ArrayList<Map<String, Object>>();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)exeResult;
			temperatures.add(map);
		}else if (exeResult instanceof List) {
			temperatures = (List<Map<String, Object>>) exeResult;
		}else {
			log.error("The script execution results do not conform to the specified data structure for the SIM Module Temperature.");
		}
		
		if(Utils.isEmpty(temperatures)) {
			return hours;
		}
		
		Date now = new Date(monitorItem.getTimestamp());
		hours = new ArrayList<ModuleTemperatureHour>();
		Object valueObj = null;
		for(Map<String, Object> temperature: temperatures) {
			// Only null rows are skipped here, so an empty map still yields a record with no
			// value, unlike the no-script path.
			if(temperature == null) {
				continue;
			}
			
			temperature = new CaseInsensitiveMap(temperature);
			valueObj = temperature.get(SIM_MODULE_TEMPERATURE);
			
			ModuleTemperatureHour hour = new ModuleTemperatureHour();
			if(valueObj != null && Utils.isNumeric(valueObj.toString())) {
				hour.setValue(Double.valueOf(valueObj.toString()));
			}
			hour.setCreateTime(now);
			hour.setCreateTimestamp(now.getTime());
			hour.setDeviceId(monitorItem.getDeviceId());
			
			hours.add(hour);
		}
		
		return hours;
	}

	@Override
	public void postHandle(Boolean output) {
	}
	
	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	/**
	 * Needed before handle(), which resolves every item's template through this cache.
	 */
	public void setCoreServerCacheService(final CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(final DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public ModuleTemperatureHourDBService getModuleTemperatureHourDBService() {
		return moduleTemperatureHourDBService;
	}

	/**
	 * Receives the whole batch of records from handle() in a single adds() call.
	 */
	public void setModuleTemperatureHourDBService(
			final ModuleTemperatureHourDBService moduleTemperatureHourDBService) {
		this.moduleTemperatureHourDBService = moduleTemperatureHourDBService;
	}

	public CoreServerAlarmService getCoreServerAlarmService() {
		return coreServerAlarmService;
	}

	/**
	 * Receives all alarm parameters of a batch in one call, and only when at least one exists.
	 */
	public void setCoreServerAlarmService(final CoreServerAlarmService coreServerAlarmService) {
		this.coreServerAlarmService = coreServerAlarmService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return coreServerCommonService;
	}

	/**
	 * Decides for each device and template pair whether a monitor alarm parameter is built.
	 */
	public void setCoreServerCommonService(final CoreServerCommonService coreServerCommonService) {
		this.coreServerCommonService = coreServerCommonService;
	}

	
}
