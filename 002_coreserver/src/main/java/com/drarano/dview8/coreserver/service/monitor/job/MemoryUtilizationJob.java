/*
 * Turns a batch of collected monitor items into per-unit memory utilization records and raises
 * monitor alarms for them. For each item, handle looks up the cached template, and
 * resolveMemoryUtiliHours picks a parser from the template item's OID expression.
 * parseMonitorValueHours reads keyed lists from the "monitorValue" parameter, and parseScriptHours
 * runs the expression as a script over "scriptVariable". Both parsers make two passes: the first
 * sums utilization and flash sizes across units, and the second builds one record per unit stamped
 * with those aggregates. Results and alarms are collected over the whole batch and handed to the
 * cache and alarm services once at the end, so the injected services must be set before handle
 * runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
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
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理设备内存利用率数据
 */
public class MemoryUtilizationJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(MemoryUtilizationJob.class);
    /**
     * Keys read from the collected value maps. Every lookup goes through a CaseInsensitiveMap, so
     * the letter case used by the device data does not matter.
     */
    private static final String memoryFreeRealKey = "MemoryFreeReal";
    private static final String dramUtilizationKey = "dRAMutilization";
    /**
     * Identifies the unit each row belongs to; when it is missing or not numeric, the parsers fall
     * back to a row count instead.
     */
    private static final String unitIdKey = "unitID";
    private static final String flashTotalSizeKey = "rlFileTotalSizeOfFlash";
    private static final String flashUsedSizeKey = "rlFileUsedSizeOfFlash";
    private static final String flashFreeSizeKey = "rlFileFreeSizeOfFlash";

    /**
     * Services are assigned through the setters at the end of the class; handle dereferences the
     * cache, common and alarm services, so these must be set before the job runs.
     */
    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private MemoryUtiliHourDBService memoryUtiliHourDBService;
    private CoreServerCommonService coreServerCommonService;
    private CoreServerAlarmService coreServerAlarmService;

    /**
     * Returns true unconditionally, so nothing about the job content is checked before handle.
     */
    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    /**
     * Processes every item in the job content independently: items with no cached template or no
     * template item are logged and skipped. A parse failure is logged and skipped without stopping
     * the batch. Results from all items are pushed together after the loop.
     */
    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItems = getJobContent();
        List<MemoryUtiliHour> insertMonitorItems = new ArrayList<>();
        List<GeneralAlarmParam> alarmDtos = new ArrayList<>();
        // One timestamp is taken per run, so every alarm raised in this batch carries the same
        // creation time.
        Date currentTime = new Date();
        // These locals are reused across iterations; each is reassigned at the top of the loop or
        // in the try/catch, so nothing leaks from the previous item.
        String templateId = null;
        String deviceId = null;
        MonitorTemplate monitorTemplate = null;
        List<MemoryUtiliHour> memoryUtiliHours = null;
        for (MonitorItem monitorItem : monitorItems) {
            templateId = monitorItem.getMonitorId();
            deviceId = monitorItem.getDeviceId();
            monitorTemplate = coreServerCacheService.getMonitorTemplate(templateId);
            if (monitorTemplate == null) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", templateId, deviceId);
                continue;
            }
            if (monitorTemplate.getMonitorItem() == null) {
                logger.error("Missing item field for the monitor template(id: {})", templateId);
                continue;
            }
            // Any exception from parsing, such as a ClassCastException when a value is not the
            // expected list or map shape, is caught here so that one malformed item does not abort
            // the rest.
            try {
                memoryUtiliHours = resolveMemoryUtiliHours(monitorItem, monitorTemplate);
            } catch (Exception e) {
                logger.error("Handle MemoryUtilization failed.{}.{}.{}", new Object[]{Utils.getErrorMsg(e), monitorItem, monitorTemplate});
                // Reset so the previous item's records are not mistaken for this item's result and
                // added twice.
                memoryUtiliHours = null;
            }

            // Covers both a null result (bad data, unknown layout, failed script) and an empty
            // list; such items add nothing and raise no alarm.
            if (Utils.isEmpty(memoryUtiliHours)) {
                continue;
            }
            insertMonitorItems.addAll(memoryUtiliHours);

            // 判断是否需要产生此采集项监控告警
            if (coreServerCommonService.isGeneratedMonitorAlarm(deviceId, templateId)) {
                // The alarm carries every unit record of this item, each converted to a property
                // map by bean2Map, so alarm rules can read any record field by name.
                GeneralAlarmParam alarmDto = new GeneralAlarmParam();
                alarmDto.setDeviceId(deviceId);
                alarmDto.setDeviceIp(monitorItem.getDeviceIp());
                alarmDto.setCreateTimestamp(currentTime.getTime());
                alarmDto.setTemplateId(templateId);
                List<Map<String, Object>> values = new ArrayList<>();
                for (MemoryUtiliHour memoryUtiliHour : memoryUtiliHours) {
                    values.add(StringUtils.bean2Map(memoryUtiliHour));
                }
                alarmDto.setValues(values);
                alarmDtos.add(alarmDto);
            }
        }

        // Results are handed over in one call per run, under the memory utilization category, and
        // only when at least one item produced records.
        if (!Utils.isEmpty(insertMonitorItems)) {
            coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.MEMORY_UTILI.getValue(), insertMonitorItems);
        }
        if (!Utils.isEmpty(alarmDtos)) {
            coreServerAlarmService.generateGeneralMonitorAlarms(alarmDtos);
        }
        // Reports the number of input items, not the number that produced records; a batch of 3
        // items with 1 skipped still reports "3 Memory".
        this.getJob().setRunStatus(monitorItems.size() + " Memory");
        return true;
    }

    /**
     * No work is needed after handle; its result is always true.
     */
    @Override
    public void postHandle(Boolean result) {

    }

    /**
     * Returns null when either argument is null. An empty OID expression means the values come
     * already collected and are parsed directly. A non-empty one is a script to run. The
     * template's item is dereferenced without a check, which handle guarantees by skipping
     * templates without one.
     */
    private List<MemoryUtiliHour> resolveMemoryUtiliHours(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<MemoryUtiliHour> memoryUtiliHours = null;
        if (monitorItem == null || monitorTemplate == null) {
            return memoryUtiliHours;
        }
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            memoryUtiliHours = parseMonitorValueHours(monitorItem, monitorTemplate);
        } else {
            memoryUtiliHours = parseScriptHours(monitorItem, monitorTemplate);
        }

        return memoryUtiliHours;
    }

    /**
     * Accepts two layouts under "monitorValue". The first has parallel lists keyed by
     * dRAMutilization, unitID and the flash size keys, where each element is a map holding that
     * same key, and these are zipped by index into one map per unit. The second has a
     * MemoryFreeReal list whose maps are used as they are. dRAMutilization wins when both are
     * present. Returns null when neither key is present or the data is empty.
     */
    private List<MemoryUtiliHour> parseMonitorValueHours(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<MemoryUtiliHour> memoryUtiliHours = null;
        Map<String, Object> monitorParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(monitorParams)) {
            return memoryUtiliHours;
        }
        Object monitorValueObj = monitorParams.get("monitorValue");
        // The instanceof check also rejects null, so a missing value and a non-map value both end
        // parsing with null.
        if (monitorValueObj == null || !(monitorValueObj instanceof Map)) {
            return memoryUtiliHours;
        }
        Map<String, Object> monitorValueMap = (Map<String, Object>) monitorValueObj;
        if (Utils.isEmpty(monitorValueMap)) {
            return memoryUtiliHours;
        }
        // Wrapped so the lookups below match keys whatever their case in the collected data. The
        // element maps inside each list are read in any letter case too.
        monitorValueMap = new CaseInsensitiveMap(monitorValueMap);
        List<Map<String, Object>> utilizationMapList = null;

        // Here the row count comes only from the unitID and dRAMutilization lists, whichever is
        // longer. Flash lists longer than that are cut off, and shorter ones simply leave later
        // rows without flash fields. For example, 2 unitID entries and 3 utilization entries give
        // 3 rows, the third without a unitID.
        if (monitorValueMap.get(dramUtilizationKey) != null) {
            utilizationMapList = new ArrayList<>();
            List<Map<String, Object>> unitIdMaps = (List<Map<String, Object>>) monitorValueMap.get(unitIdKey);
            List<Map<String, Object>> dramUtilizationMaps = (List<Map<String, Object>>) monitorValueMap.get(dramUtilizationKey);
            List<Map<String, Object>> flashTotalSizeMaps = (List<Map<String, Object>>) monitorValueMap.get(flashTotalSizeKey);
            List<Map<String, Object>> flashUsedSizeMaps = (List<Map<String, Object>>) monitorValueMap.get(flashUsedSizeKey);
            List<Map<String, Object>> flashFreeSizeMaps = (List<Map<String, Object>>) monitorValueMap.get(flashFreeSizeKey);
            int listSize = 0;
            if (!Utils.isEmpty(unitIdMaps) && unitIdMaps.size() > listSize) listSize = unitIdMaps.size();
            if (!Utils.isEmpty(dramUtilizationMaps) && dramUtilizationMaps.size() > listSize) listSize = dramUtilizationMaps.size();
            for (int i = 0; i < listSize; i ++) {
                Map<String, Object> tempMap = new HashMap<>();
                if (!Utils.isEmpty(unitIdMaps) && unitIdMaps.size() > i) {
                    // Each element is wrapped again so that, for instance, an element {"UNITID":
                    // 2} still yields 2 under the canonical key.
                    tempMap.put(unitIdKey, new CaseInsensitiveMap(unitIdMaps.get(i)).get(unitIdKey));
                }
                if (!Utils.isEmpty(dramUtilizationMaps) && dramUtilizationMaps.size() > i) {
                    tempMap.put(dramUtilizationKey, new CaseInsensitiveMap(dramUtilizationMaps.get(i)).get(dramUtilizationKey));
                }
                if (!Utils.isEmpty(flashTotalSizeMaps) && flashTotalSizeMaps.size() > i) {
                    tempMap.put(flashTotalSizeKey, new CaseInsensitiveMap(flashTotalSizeMaps.get(i)).get(flashTotalSizeKey));
                }
                if (!Utils.isEmpty(flashUsedSizeMaps) && flashUsedSizeMaps.size() > i) {
                    tempMap.put(flashUsedSizeKey, new CaseInsensitiveMap(flashUsedSizeMaps.get(i)).get(flashUsedSizeKey));
                }
                if (!Utils.isEmpty(flashFreeSizeMaps) && flashFreeSizeMaps.size() > i) {
                    tempMap.put(flashFreeSizeKey, new CaseInsensitiveMap(flashFreeSizeMaps.get(i)).get(flashFreeSizeKey));
                }
                utilizationMapList.add(tempMap);
            }
        } else if (monitorValueMap.get(memoryFreeRealKey) != null) {
            List<Map<String, Object>> memoryFreeRealMaps = (List<Map<String, Object>>) monitorValueMap.get(memoryFreeRealKey);
            if (Utils.isEmpty(memoryFreeRealMaps)) {
                return memoryUtiliHours;
            }
            utilizationMapList = new ArrayList<>();
            utilizationMapList.addAll(memoryFreeRealMaps);
        }

        // Reached with null when neither known key was present, ending parsing without records.
        if (Utils.isEmpty(utilizationMapList)) {
            return memoryUtiliHours;
        }
        Date captureTime = null;
        // Uses the collection timestamp when the item has a positive one; otherwise the parse time
        // stands in.
        if (monitorItem.getTimestamp() > 0) {
            captureTime = new Date(monitorItem.getTimestamp());
        } else {
            captureTime = new Date();
        }
        memoryUtiliHours = new ArrayList<>();
        MemoryUtiliHour memoryUtiliHour = null;
        Object unitIdObj = null;
        Object valueObj = null;
        Object tempUtilizationObj = null;
        Object totalMemoryObj = null;
        Object usedMemoryObj = null;
        Object freeMemoryObj = null;
        // Counts rows whose utilization value is numeric; it is the divisor for the average and
        // also the fallback unit id.
        int maxUnitId = 0;
        Long totalUtilization = null;
        Long maxAvgValue = null;
        Long totalTotalMemory = null;
        Long totalUsedMemory = null;
        Long totalFreeMemory = null;
        // First pass. Utilization comes from dRAMutilization, else MemoryFreeReal, and only
        // numeric values are summed and counted. Flash sizes are summed independently, so a row
        // without a numeric utilization still adds to the flash totals. Totals stay null when no
        // row supplies that field.
        for (Map<String, Object> utilizationMap : utilizationMapList) {
            if (Utils.isEmpty(utilizationMap)) {
                continue;
            }
            utilizationMap = new CaseInsensitiveMap(utilizationMap);
            tempUtilizationObj = utilizationMap.get(dramUtilizationKey);
            Object memoryFreeRealObj = utilizationMap.get(memoryFreeRealKey);
            Object totalMemoryTempObj = utilizationMap.get(flashTotalSizeKey);
            Object usedMemoryTempObj = utilizationMap.get(flashUsedSizeKey);
            Object freeMemoryTempObj = utilizationMap.get(flashFreeSizeKey);
            if (tempUtilizationObj != null && Utils.isNumeric(tempUtilizationObj.toString())) {

                if (totalUtilization == null) {
                    totalUtilization = 0L;
                }
                totalUtilization += Long.valueOf(tempUtilizationObj.toString());
                maxUnitId ++;
            } else if (memoryFreeRealObj != null && Utils.isNumeric(memoryFreeRealObj.toString())) {
                if (totalUtilization == null) {
                    totalUtilization = 0L;
                }
                totalUtilization += Long.valueOf(memoryFreeRealObj.toString());
                maxUnitId ++;
            }
            if (totalMemoryTempObj != null && Utils.isNumeric(totalMemoryTempObj.toString())) {
                if (totalTotalMemory == null) {
                    totalTotalMemory = 0L;
                }
                totalTotalMemory += Long.valueOf(totalMemoryTempObj.toString());
            }
            if (usedMemoryTempObj != null && Utils.isNumeric(usedMemoryTempObj.toString())) {
                if (totalUsedMemory == null) {
                    totalUsedMemory = 0L;
                }
                totalUsedMemory += Long.valueOf(usedMemoryTempObj.toString());
            }
            if (freeMemoryTempObj != null && Utils.isNumeric(freeMemoryTempObj.toString())) {
                if (totalFreeMemory == null) {
                    totalFreeMemory = 0L;
                }
                totalFreeMemory += Long.valueOf(freeMemoryTempObj.toString());
            }
        }
        // Integer average of the uncapped values, capped at 100. For example, 30, 45 and 80 give
        // 155 / 3 = 51 after truncation, while 150 and 90 give 240 / 2 = 120, which becomes 100.
        if (totalUtilization != null && maxUnitId > 0) {
            maxAvgValue = totalUtilization / maxUnitId > 100 ? 100 : totalUtilization / maxUnitId;
        }
        // Second pass: one record is built for every non-empty map, even one without a numeric
        // utilization. That record then keeps a null value but still gets the average, the totals
        // and the capture time.
        for (Map<String, Object> utilizationMap : utilizationMapList) {
            if (Utils.isEmpty(utilizationMap)) {
                continue;
            }
            utilizationMap = new CaseInsensitiveMap(utilizationMap);
            unitIdObj = utilizationMap.get(unitIdKey);
            tempUtilizationObj = utilizationMap.get(dramUtilizationKey);
            Object memoryFreeRealObj = utilizationMap.get(memoryFreeRealKey);
            Object totalMemoryTempObj = utilizationMap.get(flashTotalSizeKey);
            Object usedMemoryTempObj = utilizationMap.get(flashUsedSizeKey);
            Object freeMemoryTempObj = utilizationMap.get(flashFreeSizeKey);

            memoryUtiliHour = new MemoryUtiliHour();

            // Without a numeric unitID, the unit id becomes the count of numeric rows. Three such
            // rows, each lacking unitID, all get unit id 3.
            if (unitIdObj == null || !Utils.isNumeric(unitIdObj.toString())) {
                memoryUtiliHour.setUnitId(maxUnitId);
            } else {
                memoryUtiliHour.setUnitId(Long.valueOf(unitIdObj.toString()));
            }

            if (tempUtilizationObj != null && Utils.isNumeric(tempUtilizationObj.toString())) {
                memoryUtiliHour.setValue(Long.valueOf(tempUtilizationObj.toString()));
            } else if (memoryFreeRealObj != null && Utils.isNumeric(memoryFreeRealObj.toString())) {
                memoryUtiliHour.setValue(Long.valueOf(memoryFreeRealObj.toString()));
            }
            if (totalMemoryTempObj != null && Utils.isNumeric(totalMemoryTempObj.toString())) {
                memoryUtiliHour.setTotalMemory(Long.valueOf(totalMemoryTempObj.toString()));
            }
            if (usedMemoryTempObj != null && Utils.isNumeric(usedMemoryTempObj.toString())) {
                memoryUtiliHour.setUsedMemory(Long.valueOf(usedMemoryTempObj.toString()));
            }
            if (freeMemoryTempObj != null && Utils.isNumeric(freeMemoryTempObj.toString())) {
                memoryUtiliHour.setFreeMemory(Long.valueOf(freeMemoryTempObj.toString()));
            }

            // Per-unit values above 100 are clamped to 100. This happens after the average was
            // computed from the raw values, so the two caps are independent.
            if (memoryUtiliHour.getValue() != null && memoryUtiliHour.getValue() > 100) {
                memoryUtiliHour.setValue(100L);
            }

            if (maxAvgValue != null) {
                memoryUtiliHour.setAvgValue(maxAvgValue);
            }
            memoryUtiliHour.setCreateTime(captureTime);
            memoryUtiliHour.setCreateTimestamp(captureTime.getTime());
            memoryUtiliHour.setDeviceId(monitorItem.getDeviceId());
            // Every record of the item carries the same device-wide flash totals from the first
            // pass, next to its own per-unit sizes.
            if (totalFreeMemory != null) {
                memoryUtiliHour.setTotalFreeMemory(totalFreeMemory);
            }
            if (totalTotalMemory != null) {
                memoryUtiliHour.setTotalTotalMemory(totalTotalMemory);
            }
            if (totalUsedMemory != null) {
                memoryUtiliHour.setTotalUsedMemory(totalUsedMemory);
            }
            memoryUtiliHours.add(memoryUtiliHour);
        }

        return memoryUtiliHours;
    }

    /**
     * Runs the template's OID expression as a script over the "scriptVariable" map. The script may
     * return an Integer or Long, which becomes a single row with unit id 1. It may return one map,
     * used as a single row, or a list of maps, used as they are. Any other type, including null or
     * a String, is logged and yields null. Unlike the value parser, only dRAMutilization is read
     * here, and the capture time is always the parse time.
     */
    private List<MemoryUtiliHour> parseScriptHours(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<MemoryUtiliHour> memoryUtiliHours = null;
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
        Map<String, Object> monitorParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        // Only null is rejected here. An empty map goes on and fails the instanceof check on the
        // next lookup, with the same null result.
        if (monitorParams == null) {
            return memoryUtiliHours;
        }
        Object monitorScriptVariableObj = monitorParams.get("scriptVariable");
        if (monitorScriptVariableObj == null || !(monitorScriptVariableObj instanceof Map)) {
            return memoryUtiliHours;
        }
        Map<String, Object> monitorScriptVariableMap = (Map<String, Object>) monitorScriptVariableObj;
        Object memoryUtilizationObj = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), monitorScriptVariableMap);
        List<Map<String, Object>> utilizationMapList = null;
        if (memoryUtilizationObj instanceof Integer || memoryUtilizationObj instanceof Long) {
            utilizationMapList = new ArrayList<>();
            Map<String, Object> utilizationMap = new HashMap<>();
            // A bare number from the script is taken as the utilization of a single unit numbered
            // 1. For example, 72 gives one record with unit 1, value 72 and average 72.
            utilizationMap.put(unitIdKey, 1);
            utilizationMap.put(dramUtilizationKey, memoryUtilizationObj);
            utilizationMapList.add(utilizationMap);
        } else if (memoryUtilizationObj instanceof Map) {
            utilizationMapList = new ArrayList<>();
            Map<String, Object> utilizationMap = (Map<String, Object>) memoryUtilizationObj;
            utilizationMapList.add(utilizationMap);
        } else if (memoryUtilizationObj instanceof List) {
            utilizationMapList = (List<Map<String, Object>>) memoryUtilizationObj;
        } else {
            logger.error("The script execution results do not conform to the specified data structure for the Memory Utilization");
        }
        if (Utils.isEmpty(utilizationMapList)) {
            return memoryUtiliHours;
        }
        Date captureTime = new Date();
        memoryUtiliHours = new ArrayList<>();
        MemoryUtiliHour memoryUtiliHour = null;
        Object unitIdObj = null;
        Object valueObj = null;
        Object tempUtilizationObj = null;
        Object totalMemoryObj = null;
        Object usedMemoryObj = null;
        Object freeMemoryObj = null;
        int maxUnitId = 0;
        Long totalUtilization = null;
        Long maxAvgValue = null;
        Long totalTotalMemory = null;
        Long totalUsedMemory = null;
        Long totalFreeMemory = null;
        // First pass, as in the value parser but without the MemoryFreeReal fallback: only numeric
        // dRAMutilization values are summed and counted, while flash sizes are summed for every
        // row that has them.
        for (Map<String, Object> utilizationMap : utilizationMapList) {
            if (Utils.isEmpty(utilizationMap)) {
                continue;
            }
            utilizationMap = new CaseInsensitiveMap(utilizationMap);
            tempUtilizationObj = utilizationMap.get(dramUtilizationKey);
            Object totalMemoryTempObj = utilizationMap.get(flashTotalSizeKey);
            Object usedMemoryTempObj = utilizationMap.get(flashUsedSizeKey);
            Object freeMemoryTempObj = utilizationMap.get(flashFreeSizeKey);
            if (tempUtilizationObj != null && Utils.isNumeric(tempUtilizationObj.toString())) {

                if (totalUtilization == null) {
                    totalUtilization = 0L;
                }
                totalUtilization += Long.valueOf(tempUtilizationObj.toString());
                maxUnitId ++;
            }
            if (totalMemoryTempObj != null && Utils.isNumeric(totalMemoryTempObj.toString())) {
                if (totalTotalMemory == null) {
                    totalTotalMemory = 0L;
                }
                totalTotalMemory += Long.valueOf(totalMemoryTempObj.toString());
            }
            if (usedMemoryTempObj != null && Utils.isNumeric(usedMemoryTempObj.toString())) {
                if (totalUsedMemory == null) {
                    totalUsedMemory = 0L;
                }
                totalUsedMemory += Long.valueOf(usedMemoryTempObj.toString());
            }
            if (freeMemoryTempObj != null && Utils.isNumeric(freeMemoryTempObj.toString())) {
                if (totalFreeMemory == null) {
                    totalFreeMemory = 0L;
                }
                totalFreeMemory += Long.valueOf(freeMemoryTempObj.toString());
            }
        }
        // Same truncated average capped at 100 as the value parser; for example, script values 60
        // and 70 give 130 / 2 = 65.
        if (totalUtilization != null && maxUnitId > 0) {
            maxAvgValue = totalUtilization / maxUnitId > 100 ? 100 : totalUtilization / maxUnitId;
        }
        // Second pass. Only null maps are skipped, so an empty map reaches the utilization test
        // and is logged. Unlike the value parser, a record is produced only for rows with a
        // numeric utilization.
        for (Map<String, Object> utilizationMap : utilizationMapList) {
            if (utilizationMap == null) {
                continue;
            }
            utilizationMap = new CaseInsensitiveMap(utilizationMap);
            unitIdObj = utilizationMap.get(unitIdKey);
            tempUtilizationObj = utilizationMap.get(dramUtilizationKey);
            Object totalMemoryTempObj = utilizationMap.get(flashTotalSizeKey);
            Object usedMemoryTempObj = utilizationMap.get(flashUsedSizeKey);
            Object freeMemoryTempObj = utilizationMap.get(flashFreeSizeKey);
            if (tempUtilizationObj != null && Utils.isNumeric(tempUtilizationObj.toString())) {
                memoryUtiliHour = new MemoryUtiliHour();

                // Fallback unit id is the count of numeric rows, as in the value parser.
                if (unitIdObj == null || !Utils.isNumeric(unitIdObj.toString())) {
                    memoryUtiliHour.setUnitId(maxUnitId);
                } else {
                    memoryUtiliHour.setUnitId(Long.valueOf(unitIdObj.toString()));
                }
                if (tempUtilizationObj != null && Utils.isNumeric(tempUtilizationObj.toString())) {
                    memoryUtiliHour.setValue(Long.valueOf(tempUtilizationObj.toString()));
                }
                if (memoryUtiliHour.getValue() != null && memoryUtiliHour.getValue() > 100) {
                    memoryUtiliHour.setValue(100L);
                }
                if (maxAvgValue != null) {
                    memoryUtiliHour.setAvgValue(maxAvgValue);
                }
                if (totalMemoryTempObj != null && Utils.isNumeric(totalMemoryTempObj.toString())) {
                    memoryUtiliHour.setTotalMemory(Long.valueOf(totalMemoryTempObj.toString()));
                }
                if (usedMemoryTempObj != null && Utils.isNumeric(usedMemoryTempObj.toString())) {
                    memoryUtiliHour.setUsedMemory(Long.valueOf(usedMemoryTempObj.toString()));
                }
                if (freeMemoryTempObj != null && Utils.isNumeric(freeMemoryTempObj.toString())) {
                    memoryUtiliHour.setFreeMemory(Long.valueOf(freeMemoryTempObj.toString()));
                }
                if (totalFreeMemory != null) {
                    memoryUtiliHour.setTotalFreeMemory(totalFreeMemory);
                }
                if (totalTotalMemory != null) {
                    memoryUtiliHour.setTotalTotalMemory(totalTotalMemory);
                }
                if (totalUsedMemory != null) {
                    memoryUtiliHour.setTotalUsedMemory(totalUsedMemory);
                }
                memoryUtiliHour.setCreateTime(captureTime);
                memoryUtiliHour.setCreateTimestamp(captureTime.getTime());
                memoryUtiliHour.setDeviceId(monitorItem.getDeviceId());
                memoryUtiliHours.add(memoryUtiliHour);
            } else {
                logger.error("The Probe returned an invalid memory utilization value");
            }
        }

        return memoryUtiliHours;
    }

    /**
     * Accessors for the injected services; whatever builds the job must call the setters before it
     * runs.
     */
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

    public MemoryUtiliHourDBService getMemoryUtiliHourDBService() {
        return memoryUtiliHourDBService;
    }

    public void setMemoryUtiliHourDBService(MemoryUtiliHourDBService memoryUtiliHourDBService) {
        this.memoryUtiliHourDBService = memoryUtiliHourDBService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return coreServerCommonService;
    }

    public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
        this.coreServerCommonService = coreServerCommonService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }

    /**
     * The alarm service is only used when at least one item passes the alarm check in handle.
     */
    public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }
}
