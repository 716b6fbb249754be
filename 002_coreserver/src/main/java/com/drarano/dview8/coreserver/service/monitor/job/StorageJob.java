/*
 * Turns a batch of collected storage monitor items into Storage records, caches them, and hands
 * them to alarm generation. handle walks the items, looks up each item's template in the cache,
 * and calls collectStorages. collectStorages picks the SNMP parser when the template item has no
 * oidExpression, and the script parser when it has one. The records from all devices go into one
 * cache entry under the STORAGE category, and one GeneralAlarmParam per device that yielded rows
 * goes to the alarm service. Utilization is a whole percentage capped at 100.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.Storage;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.StorageDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类型为MonitorCategoryEnum.STORAGE的结果解析Job
 */
public class StorageJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	private static final Logger   LOGGER             = LoggerFactory.getLogger(StorageJob.class);

	/**
	 * Lookups with these keys go through CaseInsensitiveMap in both parsers, so results may spell
	 * them in any letter case.
	 */
	private static final String   STORAGE_ENTRY_KEY  = "hrStorageEntry";
	private static final String   STORAGE_INDEX_KEY  = "hrStorageIndex";
	private static final String   STORAGE_TYPE_KEY   = "hrStorageType";
	private static final String   STORAGE_DESCR_KEY  = "hrStorageDescr";
	private static final String   STORAGE_SIZE_KEY   = "hrStorageSize";
	private static final String   STORAGE_USED_KEY   = "hrStorageUsed";

	/**
	 * These collaborators are injected through the setters below. handle dereferences the cache
	 * and alarm services without null checks, so both must be set before the job runs.
	 */
	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService       deviceDBService;
	private StorageDBService      storageDBService;
	private CoreServerAlarmService coreServerAlarmService;

	/**
	 * No precondition is checked here, so handle runs on whatever getJobContent returns.
	 */
	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		// The loop variables below are reassigned for each item. Each item carries its own device
		// and template id.
		List<MonitorItem>    monitorItems       = getJobContent();
		List<Storage>           storages           = new ArrayList<>();
		List<String>            deviceIds          = new ArrayList<>();
		List<GeneralAlarmParam> generalAlarmParams = new ArrayList<>();
		MonitorTemplate     template           = null;
		List<Storage>           parseResults       = null;
		GeneralAlarmParam alarmParam   = null;
		String                  monitorTemplateId  = null;
		String                  deviceId           = null;
		List<Map<String, Object>> monitorValues    = null;
		for (MonitorItem monitorItem : monitorItems) {
			monitorTemplateId = monitorItem.getMonitorId();
			deviceId          = monitorItem.getDeviceId();
			template          = coreServerCacheService.getMonitorTemplate(monitorTemplateId);
			// Items whose template is not cached, or whose template has no item section, are
			// skipped. Their device id is not recorded in deviceIds.
			if (template == null) {
				LOGGER.error("Invalid monitor template(id: {}) for the device(id: {})"
						, monitorTemplateId, deviceId);
				continue;
			}

			if (template.getMonitorItem() == null) {
				LOGGER.error("Missing item field for the monitor template(id: {})"
						, monitorTemplateId);
				continue;
			}

			parseResults = this.collectStorages(monitorItem, template);
			// The device id is recorded even when parsing yields no rows. The cached deviceIds
			// list can therefore name devices that contributed no storage values, as long as some
			// other device did.
			deviceIds.add(deviceId);
			if (Utils.isEmpty(parseResults)) {
				continue;
			}

			//保存存储健康信息的监控结果数据
			storages.addAll(parseResults);

			//准备告警的监控数据，告警管理器参与决策使用
			alarmParam = new GeneralAlarmParam();
			alarmParam.setDeviceId(deviceId);
			alarmParam.setDeviceIp(monitorItem.getDeviceIp());
			// The alarm timestamp is the current time, not the item's collection timestamp that
			// the parsers use for createTime.
			alarmParam.setCreateTimestamp(new Date().getTime());
			alarmParam.setTemplateId(monitorTemplateId);
			monitorValues = new ArrayList<>();
			// Each Storage becomes a field map, so the alarm service gets one value map per
			// storage row.
			for (Storage storage : parseResults) {
				monitorValues.add(StringUtils.bean2Map(storage));
			}
			alarmParam.setValues(monitorValues);
			generalAlarmParams.add(alarmParam);
		}

		// All devices go into one JSON object holding deviceIds and values. Nothing is cached when
		// no item produced any storage.
		if (!Utils.isEmpty(storages)) {
			List<JSONObject> monitorResultContents = new ArrayList<>();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("deviceIds", deviceIds);
			jsonObject.put("values", storages);
			monitorResultContents.add(jsonObject);
			coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.STORAGE.getValue(), monitorResultContents);
		}

		//生成告警任务
		if (!Utils.isEmpty(generalAlarmParams)) {
			coreServerAlarmService.generateGeneralMonitorAlarms(generalAlarmParams);
		}

		// The count covers every input item, skipped ones included; for example, 5 items give "5
		// Storage".
		getJob().setRunStatus(monitorItems.size() + " Storage");
		return true;
	}

	/**
	 * No follow-up work runs after handle.
	 */
	@Override
	public void postHandle(Boolean result) {

	}

	/**
	 * 获取存储信息健康监控结果
	 *
	 * @param monitorItem - 按照模板配置，通过SNMP或者脚本采集得到的监控结果数据
	 * @param template - 监控模板，其中包含了监控结果的结构配置数据
	 * @return - 返回存储健康监控结果；参数为null时返回null
	 */
	private List<Storage> collectStorages(MonitorItem monitorItem
			, MonitorTemplate template) {

		List<Storage> storages = null;
		// A null return here, and a null from the script parser, are treated by handle like an
		// empty list via Utils.isEmpty.
		if (monitorItem == null || template == null) {
			return storages;
		}

		// 获取部件信息
		if (Utils.isEmpty(template.getMonitorItem().getOidExpression())) {
			storages = parseSnmpStorages(monitorItem, template);
		} else {
			storages = parseScriptStorages(monitorItem, template);
		}
		return storages;
	}

	/**
	 * 基于SNMP监控结果数据，提取存储信息
	 *
	 * @param monitorItem - SNMP Get操作的结果数据
	 * @param template - 存储监控模板数据JSON对象
	 * @return - 返回存储健监控结果列表, 可能为空
	 */
	private List<Storage> parseSnmpStorages(MonitorItem monitorItem
			, MonitorTemplate template) {

		List<Storage> storages = new ArrayList<>();
		// formatParams must supply a map under "monitorValue"; any other shape yields an empty
		// list.
		Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, template);
		if (Utils.isEmpty(formatParams)) {
			return storages;
		}

		Object monitorValue = formatParams.get("monitorValue");
		if (monitorValue == null || !(monitorValue instanceof Map)) {
			return storages;
		}

		Map<String, Object> resultsMap = (Map<String, Object>)monitorValue;
		if(Utils.isEmpty(resultsMap)) {
			return storages;
		}

		// The map is wrapped so that, for example, a key "hrstoragetype" still matches
		// STORAGE_TYPE_KEY.
		resultsMap = new CaseInsensitiveMap(resultsMap);
		List<Map<String, Object>> storageResults = null;
		// Column form: each key maps to a list of single-entry maps, and rows are aligned by
		// position. It is detected by the presence of the type column, and checked before the
		// entry form.
		if(resultsMap.get(STORAGE_TYPE_KEY) != null) {
			storageResults = new ArrayList<>();
			List<Map<String, Object>> indexResults       = (List<Map<String, Object>>) resultsMap.get(STORAGE_INDEX_KEY);
			List<Map<String, Object>> typeResults         = (List<Map<String, Object>>) resultsMap.get(STORAGE_TYPE_KEY);
			List<Map<String, Object>> descriptionResults = (List<Map<String, Object>>) resultsMap.get(STORAGE_DESCR_KEY);
			List<Map<String, Object>> sizeResults         = (List<Map<String, Object>>) resultsMap.get(STORAGE_SIZE_KEY);
			List<Map<String, Object>> useResults          = (List<Map<String, Object>>) resultsMap.get(STORAGE_USED_KEY);
			// The row count is the longest column. For example, 3 index entries and 4 type entries
			// give size 4, and row 3 then has no index.
			int size = 0;
			if(!Utils.isEmpty(indexResults) && indexResults.size() > size) {
				size = indexResults.size();
			}

			if(!Utils.isEmpty(useResults) && useResults.size() > size) {
				size = useResults.size();
			}

			if(!Utils.isEmpty(typeResults) && typeResults.size() > size) {
				size = typeResults.size();
			}

			if(!Utils.isEmpty(descriptionResults) && descriptionResults.size() > size) {
				size = descriptionResults.size();
			}

			if(!Utils.isEmpty(sizeResults) && sizeResults.size() > size) {
				size = sizeResults.size();
			}

			Map<String, Object> tempMap = null;
			// A column shorter than i leaves its key absent in that row. A row missing its type is
			// dropped later.
			for(int i = 0; i < size; i++) {
				tempMap = new HashMap<>();
				if(!Utils.isEmpty(indexResults) && indexResults.size() > i) {
					tempMap.put(STORAGE_INDEX_KEY, new CaseInsensitiveMap(indexResults.get(i)).get(STORAGE_INDEX_KEY));
				}
				if(!Utils.isEmpty(typeResults) && typeResults.size() > i) {
					tempMap.put(STORAGE_TYPE_KEY, new CaseInsensitiveMap(typeResults.get(i)).get(STORAGE_TYPE_KEY));
				}
				if(!Utils.isEmpty(descriptionResults) && descriptionResults.size() > i) {
					tempMap.put(STORAGE_DESCR_KEY, new CaseInsensitiveMap(descriptionResults.get(i)).get(STORAGE_DESCR_KEY));
				}
				if(!Utils.isEmpty(sizeResults) && sizeResults.size() > i) {
					tempMap.put(STORAGE_SIZE_KEY, new CaseInsensitiveMap(sizeResults.get(i)).get(STORAGE_SIZE_KEY));
				}
				if(!Utils.isEmpty(useResults) && useResults.size() > i) {
					tempMap.put(STORAGE_USED_KEY, new CaseInsensitiveMap(useResults.get(i)).get(STORAGE_USED_KEY));
				}
				storageResults.add(tempMap);
			}
		}else if(resultsMap.get(STORAGE_ENTRY_KEY) != null) {
			List<Map<String, Object>> tempStorageResultList = (List<Map<String, Object>>) resultsMap.get(STORAGE_ENTRY_KEY);

			if (Utils.isEmpty(tempStorageResultList)) {
				return storages;
			}

			storageResults = new ArrayList<>();
			storageResults.addAll(tempStorageResultList);
		}

		// 结果中既无分列数据也无表项数据
		if (storageResults == null) {
			return storages;
		}

		Object    hrStorageIndex;
		Object    hrStorageType;
		Object    hrStorageSize;
		Object    hrStorageUsed;
		Object    hrStorageDescr;
		Storage storage;
		Date      createTime;
		// Every row of this item shares one createTime. A non-positive collection timestamp falls
		// back to now.
		if (monitorItem.getTimestamp() > 0) {
			createTime = new Date(monitorItem.getTimestamp());
		} else {
			createTime = new Date();
		}

		hrStorageIndex = null;
		hrStorageType  = null;
		hrStorageSize  = null;
		hrStorageUsed  = null;
		hrStorageDescr = null;
		for (Map<String, Object> storageMap : storageResults) {
			if (Utils.isEmpty(storageMap)) {
				continue;
			}

			// Each row is rewrapped because rows built in the column branch are plain HashMaps
			// keyed by the constants.
			storageMap = new CaseInsensitiveMap(storageMap);
			//硬盘元素的TYPE值一般为.1.3.6.1.2.1.25.2.1.4, 4为末尾取值
			hrStorageType = storageMap.get(STORAGE_TYPE_KEY);
			if (hrStorageType == null || Utils.isEmpty(hrStorageType.toString().trim())) {
				continue;
			}

			// The part after the last dot decides the type. ".1.3.6.1.2.1.25.2.1.4" gives "4" and
			// is kept, while a value ending ".2" is dropped. A value with no dot is compared
			// whole, so a bare "4" also passes.
			int typeSuffix = hrStorageType.toString().lastIndexOf('.') + 1;
			if (!"4".equals(hrStorageType.toString().substring(typeSuffix))) {
				continue;
			}

			storage      = new Storage();
			hrStorageIndex = storageMap.get(STORAGE_INDEX_KEY);
			//硬盘元素的Description值可以描述硬盘类型，比如/，/boot等
			hrStorageDescr   = storageMap.get(STORAGE_DESCR_KEY);
			hrStorageSize  = storageMap.get(STORAGE_SIZE_KEY);
			hrStorageUsed  = storageMap.get(STORAGE_USED_KEY);
			// The full type string is stored, not just the suffix.
			storage.setType(hrStorageType.toString());
			// Numeric strings are parsed as doubles and truncated, so "1024.9" becomes 1024.
			// Missing or non-numeric size, used and index values leave those fields unset rather
			// than dropping the row.
			if (hrStorageSize != null && Utils.isNumeric(hrStorageSize.toString())) {
				storage.setSize(Double.valueOf(hrStorageSize.toString()).longValue());
			}

			if (hrStorageUsed != null && Utils.isNumeric(hrStorageUsed.toString())) {
				storage.setUsedSize(Double.valueOf(hrStorageUsed.toString()).longValue());
			}

			if(hrStorageIndex != null && Utils.isNumeric(hrStorageIndex.toString())) {
				storage.setIndex(Double.valueOf(hrStorageIndex.toString()).longValue());
			}

			if(hrStorageDescr != null && !Utils.isEmpty(hrStorageDescr.toString())) {
				storage.setDescription(hrStorageDescr.toString());
			}

			// Integer division truncates. Used 750 of size 1000 gives 75, and used 1500 of size
			// 1000 gives 150, capped to 100. A non-positive size gives 0 instead of dividing by
			// zero.
			if (storage.getSize() <= 0) {
				storage.setUtilization(0L);
			} else {
				long utilization = storage.getUsedSize() * 100 / storage.getSize();

				if(utilization > 100) {
					utilization = 100;
				}

				storage.setUtilization(utilization);
			}

			storage.setCreateTime(createTime);
			storage.setCreateTimestamp(createTime.getTime());
			storage.setDeviceId(monitorItem.getDeviceId());
			storages.add(storage);
		}

		return storages;
	}

	/**
	 * 基于脚本采集MIB的监控结果数据，提取存储信息
	 *
	 * @param monitorItem - 脚本执行结果
	 * @param template - 存储监控模板数据
	 * @return - 返回存储健监控结果列表, 可能为null或者是空
	 */
	private List<Storage> parseScriptStorages(MonitorItem monitorItem
			, MonitorTemplate template) {

		List<Storage> storages      = null;
		MonitorTemplateItem monitorSchema = template.getMonitorItem();

		// Unlike the SNMP path, the early exits here return null rather than an empty list.
		Map<String, Object> formatParam = MonitorDataParser.formatParams(monitorItem, template);
		if (formatParam == null) {
			return storages;
		}

		Object scriptVar = formatParam.get("scriptVariable");
		if (scriptVar == null || !(scriptVar instanceof Map)) {
			return storages;
		}
		Map<String, Object> scriptvariable = (Map<String, Object>)scriptVar;

		// The template's oidExpression is the script body, and it runs with the item's script
		// variables.
		Object scriptResult = MonitorDataParser.execMonitorScript(monitorSchema.getOidExpression()
				, scriptvariable);
		List<Map<String, Object>> resultList = null;
		// A single map result becomes a one-row list and a list is used as is. Any other result is
		// logged, and resultList stays null, so null is returned.
		if (scriptResult instanceof Map) {
			resultList = new ArrayList<>();
			resultList.add((Map<String, Object>)scriptResult);
		} else if (scriptResult instanceof List) {
			resultList = (List<Map<String, Object>>)scriptResult;
		} else {
			LOGGER.error("The script execution results do not conform to the specified data structure for the storage");
		}

		if (Utils.isEmpty(resultList)) {
			return storages;
		}

		Object    hrStorageIndex;
		Object    hrStorageType;
		Object    hrStorageSize;
		Object    hrStorageUsed;
		Object    hrStorageDescr;
		Date      createTime;
		Storage storage;
		long      index;
		String    description;
		if (monitorItem.getTimestamp() > 0) {
			createTime = new Date(monitorItem.getTimestamp());
		} else {
			createTime = new Date();
		}

		// Reaching this point means the script produced at least one result. From here an empty
		// list, not null, is returned even if every row is rejected.
		storages      = new ArrayList<>();
		index         = 0;
		hrStorageIndex  = null;
		hrStorageType   = null;
		hrStorageSize  = null;
		hrStorageUsed  = null;
		hrStorageDescr = null;
		description    = null;
		for (Map<String, Object> result : resultList) {
			if (result == null) {
				continue;
			}

			// The counter rises for every non-null row, rejected rows included, and serves as the
			// index when hrStorageIndex is missing or non-numeric. Once an explicit index appears,
			// later counting continues from it. For example, rows with no index, index 7, and no
			// index get 1, 7 and 8.
			index++;
			Map<String, Object> resultMap = new CaseInsensitiveMap(result);
			hrStorageIndex  = resultMap.get(STORAGE_INDEX_KEY);
			hrStorageType   = resultMap.get(STORAGE_TYPE_KEY);    //硬盘元素的TYPE值一般为.1.3.6.1.2.1.25.2.1.4
			hrStorageSize  = resultMap.get(STORAGE_SIZE_KEY);
			hrStorageUsed  = resultMap.get(STORAGE_USED_KEY);
			hrStorageDescr = resultMap.get(STORAGE_DESCR_KEY);

			// No type-suffix filter applies on this path, so any non-null type is kept. Size and
			// used are mandatory here, whereas the SNMP path tolerates their absence.
			if (hrStorageType == null) {
				LOGGER.error("Invalid hrStorageType for the storage(value: {})"
						, hrStorageType);
				continue;
			}

			if (hrStorageSize == null || !Utils.isNumeric(hrStorageSize.toString())) {
				LOGGER.error("Invalid hrStorageSize for the storage(value: {})"
						, hrStorageSize);
				continue;
			}

			if (hrStorageUsed == null || !Utils.isNumeric(hrStorageUsed.toString())) {
				LOGGER.error("Invalid hrStorageUsed for the storage(value: {})"
						, hrStorageUsed);
				continue;
			}

			// Values are parsed as doubles and truncated, as on the SNMP path.
			long size = Double.valueOf(hrStorageSize.toString()).longValue();
			long used = Double.valueOf(hrStorageUsed.toString()).longValue();

			if(hrStorageIndex != null && Utils.isNumeric(hrStorageIndex.toString())){
				index = Double.valueOf(hrStorageIndex.toString()).longValue();
			}

			// Resetting per row keeps an earlier row's description from carrying over when this
			// row has none.
			description = null;
			if (hrStorageDescr != null) {
				description = hrStorageDescr.toString().trim();
			}

			storage = new Storage();
			storage.setIndex(index);
			storage.setCreateTime(createTime);
			storage.setCreateTimestamp(createTime.getTime());
			storage.setDescription(description);
			storage.setDeviceId(monitorItem.getDeviceId());
			storage.setSize(size);
			storage.setType(hrStorageType.toString());
			storage.setUsedSize(used);

			// Size was required to be numeric above. The same zero guard and 100 cap apply: used
			// 90 of size 60 gives 150, stored as 100.
			if (size <= 0) {
				storage.setUtilization(0L);
			} else {
				long utilization = used * 100 / size;
				if(utilization > 100) {
					utilization = 100;
				}
				storage.setUtilization(utilization);
			}
			storages.add(storage);
		}
		return storages;
	}

	/**
	 * Accessors for the injected collaborators. Only the cache and alarm services are read inside
	 * this class.
	 */
	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(
			CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public StorageDBService getStorageDBService() {
		return storageDBService;
	}

	public void setStorageDBService(StorageDBService storageDBService) {
		this.storageDBService = storageDBService;
	}

	public CoreServerAlarmService getCoreServerAlarmService() {
		return coreServerAlarmService;
	}

	public void setCoreServerAlarmService(
			CoreServerAlarmService coreServerAlarmService) {
		this.coreServerAlarmService = coreServerAlarmService;
	}
}
