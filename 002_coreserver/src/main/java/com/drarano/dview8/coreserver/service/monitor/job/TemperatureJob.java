/*
 * Turns a batch of collected temperature monitor items into TemperatureHour rows, caches them as
 * temperature monitor results, and raises alarms for devices whose monitor reports an alarm.
 * handle walks the items, looks up each template in the cache and calls buildTemperatureHours.
 * That method picks a parser: when the template item has no OID expression it reads the formatted
 * SNMP values, otherwise it runs that expression as a monitor script. Both parsers normalise rows
 * through case-insensitive maps and fill in defaults for unit id, temperature id and description.
 * Rows and alarm parameters are gathered across the whole batch and sent in one call each after
 * the loop, so the injected services must be set before handle runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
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
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parsing and packaging temperature data
 */
public class TemperatureJob extends CoreServerJob<List<MonitorItem>, Boolean> {

	private static final Logger log = LoggerFactory.getLogger(TemperatureJob.class);

	/**
	 * Key for the row-per-sensor form of SNMP data; it is read only when no TempCurrent key is
	 * present.
	 */
	private final static String TEMPERATURE_STATUS_INFO_KEY = "TemperatureStatusInfo";

	/**
	 * Column keys shared by the SNMP and script paths; every lookup goes through a
	 * CaseInsensitiveMap, so the case of these strings does not have to match the collected data.
	 */
	private final static String UNIT_ID_KEY = "TempUnitId";
	private final static String TEMPERATURE_INDEX_KEY = "TempIndex";
	private final static String TEMPERATURE_CURRENT_KEY = "TempCurrent";
	private final static String THRESHOLD_LOW_KEY = "TempThresholdLow";
	private final static String THRESHOLD_HIGH_KEY = "TempThresholdHigh";
	private final static String DESCR_KEY = "TempDescr";
	private final static String DESCRIPTION_KEY = "description";
	/**
	 * Description used when a row carries neither "description" nor TempDescr; the scalar script
	 * result is also labelled with it.
	 */
	private final static String DEFAULT_DESCRIPTION = "Center";

	private CoreServerCacheService cacheService;
	private DeviceDBService deviceDBService;
	private TemperatureHourDBService temperatureHourDBService;
	private CoreServerAlarmService alarmService;
	private CoreServerCommonService commonService;

	/**
	 * Always accepts the job, so handle runs for every batch with no precondition check.
	 */
	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {

		// Get temperature content
		List<MonitorItem> jobContent = getJobContent();
		List<TemperatureHour> allPersistenceData = new ArrayList<TemperatureHour>();
		List<GeneralAlarmParam> allAlarmParams = new ArrayList<GeneralAlarmParam>();
		// One tick for the whole batch, used only as the alarm creation time; the TemperatureHour
		// rows take their time from each item's own timestamp instead.
		Date tickTime = new Date();
		String deviceId = null;
		MonitorTemplate template = null;
		List<TemperatureHour> currentPersistenceData = null;
		Map<String, Object> formattedParams = null;
		String monitorId = null;
		boolean alarmGenerated = false;
		MonitorItem temperature = null;
		GeneralAlarmParam alarmParam = null;

		for (int i = 0; i < jobContent.size(); i++) {

			temperature = jobContent.get(i);
			monitorId = temperature.getMonitorId();
			deviceId = temperature.getDeviceId();

			// Get monitor item template information
			template = cacheService.getMonitorTemplate(monitorId);
			// An item without a cached template is logged and skipped, so it yields neither rows
			// nor an alarm.
			if (template == null) {

				log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);

				continue;
			}

			// Must be checked here because buildTemperatureHours reads
			// getMonitorItem().getOidExpression() without a null check.
			if (template.getMonitorItem() == null) {

				log.error("Missing item field for the monitor template(id: {})", monitorId);

				continue;
			}

			// Parse temperature collection data
			currentPersistenceData = buildTemperatureHours(temperature, template);

			// A null or empty result skips the alarm check too, so an item that parsed to nothing
			// can never raise an alarm.
			if (Utils.isEmpty(currentPersistenceData)) {

				continue;
			}

			// Put TemperatureHour to monitor persistence queue
			allPersistenceData.addAll(currentPersistenceData);

			// Generate Alarm info if necessary
			alarmGenerated = commonService.isGeneratedMonitorAlarm(deviceId, monitorId);

			// The alarm carries every row of this item, each flattened with bean2Map, so one alarm
			// covers all sensors of the device.
			if (alarmGenerated == true) {

				alarmParam = new GeneralAlarmParam();
				alarmParam.setDeviceId(deviceId);
				alarmParam.setDeviceIp(temperature.getDeviceIp());
				alarmParam.setCreateTimestamp(tickTime.getTime());
				alarmParam.setTemplateId(monitorId);

				List<Map<String, Object>> alarmValues = new ArrayList<Map<String, Object>>();
				for (TemperatureHour temperatureHour : currentPersistenceData) {

					Map<String, Object> temperatureMap = StringUtils.bean2Map(temperatureHour);
					alarmValues.add(temperatureMap);
				}

				alarmParam.setValues(alarmValues);

				allAlarmParams.add(alarmParam);
			}

		}

		// Put the collected temperature data to cache manager
		if (!Utils.isEmpty(allPersistenceData)) {

			// All rows from the batch go to the cache in a single put under the temperature
			// category.
			cacheService.putMonitorResultData(MonitorCategoryEnum.TEMPERATURE.getValue(), allPersistenceData);
		}
		// Generate monitor alarms
		if (!Utils.isEmpty(allAlarmParams)) {

			// Alarms are sent in one call after the loop, so a failure there happens only after
			// the rows have already been cached.
			alarmService.generateGeneralMonitorAlarms(allAlarmParams);
		}

		// Counts input items, skipped ones included: a batch of 5 items in which 2 lack a template
		// still reports "5 temperature".
		getJob().setRunStatus(jobContent.size() + " temperature");

		return Boolean.TRUE;
	}

	/**
	 * Nothing follows handling, whatever handleResult is.
	 */
	@Override
	public void postHandle(Boolean handleResult) {

	}

	/**
	 * Build temperature hours
	 */
	private List<TemperatureHour> buildTemperatureHours(MonitorItem temperatureData, MonitorTemplate template) {

		List<TemperatureHour> tmpPersistenceData = null;

		// Null input yields null, not an empty list; handle treats both the same through
		// Utils.isEmpty.
		if (temperatureData == null || template == null) {

			return tmpPersistenceData;
		}

		// An empty OID expression selects the SNMP parser; any expression is treated as script
		// text and executed.
		if (Utils.isEmpty(template.getMonitorItem().getOidExpression())) {
			// SNMP
			tmpPersistenceData = parseMonitorValueMap(temperatureData, template);

		} else {
			// Script
			tmpPersistenceData = parseScriptResult(temperatureData, template);
		}

		return tmpPersistenceData;
	}

	/**
	 * Parsing original data (SNMP mode)
	 */
	@SuppressWarnings("unchecked")
	private List<TemperatureHour> parseMonitorValueMap(MonitorItem temperatureData, MonitorTemplate template) {

		List<TemperatureHour> tmpPersistenceData = null;

		// formatParams must supply a Map under "monitorValue"; an empty result, a missing value or
		// a non-Map value all return null.
		Map<String, Object> formattedParams = MonitorDataParser.formatParams(temperatureData, template);
		if (Utils.isEmpty(formattedParams)) {

			return tmpPersistenceData;
		}

		Object monitorValues = formattedParams.get("monitorValue");
		if (monitorValues == null || !(monitorValues instanceof Map)) {

			return tmpPersistenceData;
		}

		Map<String, Object> monitorValueMap = (Map<String, Object>) monitorValues;
		if (Utils.isEmpty(monitorValueMap)) {

			return tmpPersistenceData;
		}

		// Wrapping lets "tempcurrent" or "TEMPCURRENT" match TEMPERATURE_CURRENT_KEY; the columnar
		// lists below are also wrapped per element for the same reason.
		monitorValueMap = new CaseInsensitiveMap(monitorValueMap);

		List<Map<String, Object>> parsedValues = null;
		// Columnar form: each key maps to a list of one-entry maps, and list position i across all
		// keys makes up sensor row i. This form wins over TemperatureStatusInfo when both are
		// present.
		if (monitorValueMap.get(TEMPERATURE_CURRENT_KEY) != null) {

			parsedValues = new ArrayList<Map<String, Object>>();

			List<Map<String, String>> unitIds = (List) monitorValueMap.get(UNIT_ID_KEY);
			List<Map<String, String>> indexs = (List) monitorValueMap.get(TEMPERATURE_INDEX_KEY);
			List<Map<String, String>> currents = (List) monitorValueMap.get(TEMPERATURE_CURRENT_KEY);
			List<Map<String, String>> lows = (List) monitorValueMap.get(THRESHOLD_LOW_KEY);
			List<Map<String, String>> highs = (List) monitorValueMap.get(THRESHOLD_HIGH_KEY);
			List<Map<String, String>> descrs = (List) monitorValueMap.get(DESCR_KEY);
			List<Map<String, String>> descriptions = (List) monitorValueMap.get(DESCRIPTION_KEY);

			Map<String, Object> tempValues = null;

			// The row count is the longest column, so shorter columns leave gaps: with 3 currents
			// and 2 lows, row 3 has no low threshold and gets no lowValue.
			int itemSize = 0;

			if (!Utils.isEmpty(unitIds) && unitIds.size() > itemSize) {
				itemSize = unitIds.size();
			}
			if (!Utils.isEmpty(indexs) && indexs.size() > itemSize) {
				itemSize = indexs.size();
			}
			if (!Utils.isEmpty(currents) && currents.size() > itemSize) {
				itemSize = currents.size();
			}
			if (!Utils.isEmpty(lows) && lows.size() > itemSize) {
				itemSize = lows.size();
			}
			if (!Utils.isEmpty(highs) && highs.size() > itemSize) {
				itemSize = highs.size();
			}
			if (!Utils.isEmpty(descriptions) && descriptions.size() > itemSize) {
				itemSize = descriptions.size();
			}
			if (!Utils.isEmpty(descrs) && descrs.size() > itemSize) {
				itemSize = descrs.size();
			}

			for (int index = 0; index < itemSize; index++) {

				tempValues = new HashMap<String, Object>();

				if (!Utils.isEmpty(unitIds) && unitIds.size() > index) {
					tempValues.put(UNIT_ID_KEY, new CaseInsensitiveMap(unitIds.get(index)).get(UNIT_ID_KEY));
				}
				if (!Utils.isEmpty(indexs) && indexs.size() > index) {
					tempValues.put(TEMPERATURE_INDEX_KEY, new CaseInsensitiveMap(indexs.get(index)).get(TEMPERATURE_INDEX_KEY));
				}
				if (!Utils.isEmpty(currents) && currents.size() > index) {
					tempValues.put(TEMPERATURE_CURRENT_KEY, new CaseInsensitiveMap(currents.get(index)).get(TEMPERATURE_CURRENT_KEY));
				}
				if (!Utils.isEmpty(lows) && lows.size() > index) {
					tempValues.put(THRESHOLD_LOW_KEY, new CaseInsensitiveMap(lows.get(index)).get(THRESHOLD_LOW_KEY));
				}
				if (!Utils.isEmpty(highs) && highs.size() > index) {
					tempValues.put(THRESHOLD_HIGH_KEY, new CaseInsensitiveMap(highs.get(index)).get(THRESHOLD_HIGH_KEY));
				}
				// Values from the "description" column are stored under DESCR_KEY, and a TempDescr
				// value at the same index then overwrites them, so TempDescr wins in this form.
				if (!Utils.isEmpty(descriptions) && descriptions.size() > index) {
					tempValues.put(DESCR_KEY, new CaseInsensitiveMap(descriptions.get(index)).get(DESCRIPTION_KEY));
				}
				if (!Utils.isEmpty(descrs) && descrs.size() > index) {
					tempValues.put(DESCR_KEY, new CaseInsensitiveMap(descrs.get(index)).get(DESCR_KEY));
				}

				parsedValues.add(tempValues);
			}

		} else if (monitorValueMap.get(TEMPERATURE_STATUS_INFO_KEY) != null) {

			// Row form: each element is already a sensor row, so the rows are copied as they are;
			// an empty list returns null.
			List<Map<String, Object>> temperatureInfos = (List) monitorValueMap.get(TEMPERATURE_STATUS_INFO_KEY);

			if (Utils.isEmpty(temperatureInfos)) {

				return tmpPersistenceData;
			}

			parsedValues = new ArrayList<Map<String, Object>>();
			parsedValues.addAll(temperatureInfos);
		}

		// Neither temperature key was present
		if (parsedValues == null) {

			return tmpPersistenceData;
		}

		// Convert the parsed values into TemperatureHour object
		TemperatureHour temperatureHourTmp = null;
		Object tempUnitIdObj, tempIndexObj, tempCurrentObj, tempThresholdLow, tempThresholdHigh, tempDescrObj,
				descriptionObj;
		// Every row of the item shares the item's collection timestamp.
		Date tickTime = new Date(temperatureData.getTimestamp());
		tmpPersistenceData = new ArrayList<TemperatureHour>();

		// Counts only rows without a numeric index, so rows [index 5, none, none] get temperature
		// ids 5, 1 and 2; a generated id can equal one given explicitly.
		int defTempIndex = 1;
		for (Map<String, Object> tempInfo : parsedValues) {

			// Empty rows are skipped before the default index is used, so they do not consume one.
			if (Utils.isEmpty(tempInfo)) {

				continue;
			}
			tempInfo = new CaseInsensitiveMap(tempInfo);

			tempUnitIdObj = tempInfo.get(UNIT_ID_KEY);
			tempIndexObj = tempInfo.get(TEMPERATURE_INDEX_KEY);
			tempCurrentObj = tempInfo.get(TEMPERATURE_CURRENT_KEY);
			tempThresholdLow = tempInfo.get(THRESHOLD_LOW_KEY);
			tempThresholdHigh = tempInfo.get(THRESHOLD_HIGH_KEY);
			tempDescrObj = tempInfo.get(DESCR_KEY);
			descriptionObj = tempInfo.get(DESCRIPTION_KEY);

			temperatureHourTmp = new TemperatureHour();

			// A missing or non-numeric current value leaves currentValue unset while the row is
			// still added.
			if (tempCurrentObj != null && Utils.isNumeric(tempCurrentObj.toString())) {

				temperatureHourTmp.setCurrentValue(Long.valueOf(tempCurrentObj.toString()));
			}

			// if cannot find entity and one center unit by default
			if (tempUnitIdObj != null && Utils.isNumeric(tempUnitIdObj.toString())) {

				temperatureHourTmp.setUnitId(Long.valueOf(tempUnitIdObj.toString()));
			} else {

				// Rows without a numeric unit id all fall into unit 1.
				temperatureHourTmp.setUnitId(1L);
			}

			// if cannot find temperature index and set default one
			if (tempIndexObj != null && Utils.isNumeric(tempIndexObj.toString())) {

				temperatureHourTmp.setTemperatureId(Long.valueOf(tempIndexObj.toString()));
			} else {

				temperatureHourTmp.setTemperatureId(defTempIndex);

				defTempIndex++;
			}

			if (tempThresholdLow != null && Utils.isNumeric(tempThresholdLow.toString())) {

				temperatureHourTmp.setLowValue(Long.valueOf(tempThresholdLow.toString()));
			}
			if (tempThresholdHigh != null && Utils.isNumeric(tempThresholdHigh.toString())) {

				temperatureHourTmp.setHighValue(Long.valueOf(tempThresholdHigh.toString()));
			}

			// "description" takes precedence over TempDescr here, which is the reverse of the
			// columnar merge above where TempDescr overwrote it.
			if (descriptionObj != null) {

				temperatureHourTmp.setDescription(descriptionObj.toString());

			} else if (tempDescrObj != null) {

				temperatureHourTmp.setDescription(tempDescrObj.toString());

			} else {

				temperatureHourTmp.setDescription(DEFAULT_DESCRIPTION);
			}

			temperatureHourTmp.setCreateTime(tickTime);
			temperatureHourTmp.setCreateTimestamp(tickTime.getTime());

			temperatureHourTmp.setDeviceId(temperatureData.getDeviceId());

			tmpPersistenceData.add(temperatureHourTmp);
		}

		return tmpPersistenceData;
	}

	/**
	 * Parsing original data (Execute Monitor script)
	 */
	private List<TemperatureHour> parseScriptResult(MonitorItem temperatureData, MonitorTemplate template) {

		List<TemperatureHour> tmpPersistenceData = null;

		MonitorTemplateItem monitorItem = template.getMonitorItem();

		Map<String, Object> formattedParams = MonitorDataParser.formatParams(temperatureData, template);

		// Only null is rejected here, unlike the SNMP path, which also rejects an empty map.
		if (formattedParams == null) {

			return tmpPersistenceData;
		}

		// The script receives the formatted "scriptVariable" map as its variables; anything other
		// than a Map ends parsing with null.
		Object scriptVariableObj = formattedParams.get("scriptVariable");
		if (scriptVariableObj == null || !(scriptVariableObj instanceof Map)) {

			return tmpPersistenceData;
		}
		Map<String, Object> scriptVariable = (Map<String, Object>) scriptVariableObj;

		// Execute monitor script
		Object execResult = MonitorDataParser.execMonitorScript(monitorItem.getOidExpression(), scriptVariable);
		List<Map<String, Object>> tempScriptDataList = null;
		if (execResult instanceof Integer || execResult instanceof Long) {

			tempScriptDataList = new ArrayList<Map<String, Object>>();
			Map<String, Object> tempDataTmp = new HashMap<String, Object>();
			tempDataTmp.put(UNIT_ID_KEY, 1);
			tempDataTmp.put(TEMPERATURE_INDEX_KEY, 1);
			tempDataTmp.put(TEMPERATURE_CURRENT_KEY, execResult);
			// Zero thresholds pass the numeric check below, so a scalar result gets lowValue and
			// highValue of 0 rather than leaving them unset.
			tempDataTmp.put(THRESHOLD_HIGH_KEY, 0);
			tempDataTmp.put(THRESHOLD_LOW_KEY, 0);
			tempDataTmp.put(DESCR_KEY, DEFAULT_DESCRIPTION);
			tempDataTmp.put(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

			tempScriptDataList.add(tempDataTmp);

		} else if (execResult instanceof Map) {

			tempScriptDataList = new ArrayList<Map<String, Object>>();

			tempScriptDataList.add((Map<String, Object>) execResult);

		} else if (execResult instanceof List) {

			tempScriptDataList = (List<Map<String, Object>>) execResult;

		}

		// An empty list or an unrecognised result shape yields null, so handle records nothing for
		// the item.
		if (Utils.isEmpty(tempScriptDataList)) {

			return tmpPersistenceData;
		}

		Object tempUnitIdObj, tempIndexObj, tempCurrentObj, tempThresholdLow, tempThresholdHigh, tempDescrObj,
				descriptionObj;

		Date tickTime = new Date(temperatureData.getTimestamp());

		tmpPersistenceData = new ArrayList<TemperatureHour>();

		TemperatureHour temperatureHourTmp = null;

		int defTempIndex = 1;

		for (Map<String, Object> tempDataTmp : tempScriptDataList) {

			// Only null rows are skipped. An empty map still produces a row with unit 1, the next
			// default index, description "Center" and no current value.
			if (tempDataTmp == null) {

				continue;
			}
			// The row is wrapped so a script may return keys in any case, for example
			// "tempcurrent".
			tempDataTmp = new CaseInsensitiveMap(tempDataTmp);

			tempUnitIdObj = tempDataTmp.get(UNIT_ID_KEY);
			tempIndexObj = tempDataTmp.get(TEMPERATURE_INDEX_KEY);
			tempCurrentObj = tempDataTmp.get(TEMPERATURE_CURRENT_KEY);
			tempThresholdHigh = tempDataTmp.get(THRESHOLD_HIGH_KEY);
			tempThresholdLow = tempDataTmp.get(THRESHOLD_LOW_KEY);
			tempDescrObj = tempDataTmp.get(DESCR_KEY);
			descriptionObj = tempDataTmp.get(DESCRIPTION_KEY);

			temperatureHourTmp = new TemperatureHour();

			if (tempCurrentObj != null && Utils.isNumeric(tempCurrentObj.toString())) {

				temperatureHourTmp.setCurrentValue(Long.valueOf(tempCurrentObj.toString()));
			}

			// if cannot find entity and one center unit by default
			if (tempUnitIdObj != null && Utils.isNumeric(tempUnitIdObj.toString())) {

				temperatureHourTmp.setUnitId(Long.valueOf(tempUnitIdObj.toString()));
			} else {

				temperatureHourTmp.setUnitId(1L);
			}

			// if cannot find temperature index and set default one
			if (tempIndexObj != null && Utils.isNumeric(tempIndexObj.toString())) {

				temperatureHourTmp.setTemperatureId(Long.valueOf(tempIndexObj.toString()));
			} else {

				// Same default numbering as the SNMP path: the counter advances only for rows
				// lacking a numeric TempIndex.
				temperatureHourTmp.setTemperatureId(defTempIndex);

				defTempIndex++;
			}

			if (tempThresholdLow != null && Utils.isNumeric(tempThresholdLow.toString())) {

				temperatureHourTmp.setLowValue(Long.valueOf(tempThresholdLow.toString()));
			}
			if (tempThresholdHigh != null && Utils.isNumeric(tempThresholdHigh.toString())) {

				temperatureHourTmp.setHighValue(Long.valueOf(tempThresholdHigh.toString()));
			}

			if (descriptionObj != null) {

				temperatureHourTmp.setDescription(descriptionObj.toString());

			} else if (tempDescrObj != null) {

				temperatureHourTmp.setDescription(tempDescrObj.toString());

			} else {

				temperatureHourTmp.setDescription(DEFAULT_DESCRIPTION);
			}

			temperatureHourTmp.setCreateTime(tickTime);
			temperatureHourTmp.setCreateTimestamp(tickTime.getTime());

			// The device id comes from the monitor item, not from the script output, so a script
			// cannot attribute rows to another device.
			temperatureHourTmp.setDeviceId(temperatureData.getDeviceId());

			tmpPersistenceData.add(temperatureHourTmp);
		}

		return tmpPersistenceData;
	}

	// ----------------------------------- getters and setters ----------------------------------

	public CoreServerCacheService getCoreServerCacheService() {
		return cacheService;
	}

	/**
	 * The cache, common and alarm services are injected through these setters and used by handle.
	 * They must be set before handle runs, because no null checks guard them.
	 */
	public void setCoreServerCacheService(CoreServerCacheService cacheService) {
		this.cacheService = cacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public TemperatureHourDBService getTemperatureHourDBService() {
		return temperatureHourDBService;
	}

	public void setTemperatureHourDBService(TemperatureHourDBService temperatureHourDBService) {
		this.temperatureHourDBService = temperatureHourDBService;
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
