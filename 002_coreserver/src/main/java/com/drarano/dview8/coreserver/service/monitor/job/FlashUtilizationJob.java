/*
 * Turns a batch of flash utilization monitor items into FlashUtiliHour rows, stores them in the
 * core server cache under the flash category, and passes every item that produced rows to the
 * alarm service. handle resolves each item's template from the cache and calls
 * collectFlashUtilizationHours. That method chooses parseMonitorValueFlash when the template item
 * has no OID expression and parseScriptFlash when it has one. The value parser either zips
 * per-field lists or takes ready-made entry maps, filling missing ids from a running position. The
 * script parser accepts a bare integer, a map or a list, and drops entries that lack numeric ids.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.FlashUtiliHour;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 闪存利用率监控数据的Hourly数据存储任务类
 */
public class FlashUtilizationJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    private static final Logger LOG = LoggerFactory.getLogger(FlashUtilizationJob.class);

    // Core Server缓存服务
    private CoreServerCacheService coreServerCacheService;

    // 存储到数据库服务
    private DeviceDBService deviceDBService;
    private FlashUtiliHourDBService flashUtiliHourDBService;

    // Core Server预警服务产生预警数据
    private CoreServerAlarmService coreServerAlarmService;

    /**
     * Performs no validation and accepts every job content.
     */
    @Override
    public boolean check() {
        // 可实现类似String参数校验等功能
        return Boolean.valueOf(true);
    }

    /**
     * Rows from all items are gathered for a single cache put, and alarm params for a single batch
     * call. Returns true once the loop ends.
     */
    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItems = getJobContent();

        List<FlashUtiliHour> flashUtilizationHours = new ArrayList<>();
        List<GeneralAlarmParam> alarmParams = new ArrayList<>();

        String deviceId = null;
        MonitorTemplate monitorTemplate = null;
        List<FlashUtiliHour> _flashUtilizationHours = null;

        // 逐一对监控数据进行处理
        for (MonitorItem monitorItem : monitorItems) {
            // deviceId holds the monitor id. It keys the template cache and becomes the alarm
            // template id.
            deviceId = monitorItem.getMonitorId();

            // 从缓存中获取模板数据
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorItem.getMonitorId());

            // Items with no cached template, or with a template that has no item, are logged and
            // contribute nothing.
            if (monitorTemplate == null) {
                LOG.error("Invalid monitor template(id: {}) for the device(id: {})", deviceId,
                        monitorItem.getDeviceId());
                continue;
            }

            if (monitorTemplate.getMonitorItem() == null) {
                LOG.error("Missing item field for the monitor template(id: {})", deviceId);
                continue;
            }

            _flashUtilizationHours = collectFlashUtilizationHours(monitorItem, monitorTemplate);

            // Items that produce no rows are skipped before an alarm param is built for them.
            if (Utils.isEmpty(_flashUtilizationHours)) {
                continue;
            }

            flashUtilizationHours.addAll(_flashUtilizationHours);

            // 组装预警参数进行后续处理
            GeneralAlarmParam generalAlarmParam = new GeneralAlarmParam();
            // Unlike the fan job, there is no per-device alarm check: every item with rows gets an
            // alarm param. Each one is stamped with the time it is built and carries the item's
            // rows as maps.
            generalAlarmParam.setDeviceId(monitorItem.getDeviceId());
            generalAlarmParam.setDeviceIp(monitorItem.getDeviceIp());
            generalAlarmParam.setCreateTimestamp((new Date()).getTime());
            generalAlarmParam.setTemplateId(deviceId);

            List<Map<String, Object>> values = new ArrayList<>();
            for (FlashUtiliHour intf : _flashUtilizationHours) {
                values.add(StringUtils.bean2Map(intf));
            }
            generalAlarmParam.setValues(values);

            alarmParams.add(generalAlarmParam);
        }

        // 存储到CoreServer缓存中
        if (!Utils.isEmpty(flashUtilizationHours)) {
            // Skipped when no item produced rows, so the cache is not written with an empty list.
            coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.FLASH_UTILI.getValue(), flashUtilizationHours);
        }

        if (!Utils.isEmpty(alarmParams)) {
            coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }

        // Reports the number of input items, however many rows they gave; for example, 2 items
        // report "2 Flash".
        getJob().setRunStatus(monitorItems.size() + " Flash");

        return Boolean.valueOf(true);
    }

    /**
     * 采集闪存利用率Hour
     * 
     * @param monitorItem
     * @param monitorTemplate
     * @return
     */
    private List<FlashUtiliHour> collectFlashUtilizationHours(MonitorItem monitorItem,
            MonitorTemplate monitorTemplate) {
        // Every path here and in both parsers returns a list, never null, so handle sees an empty
        // list rather than null.
        List<FlashUtiliHour> flashUtilizationHourList = new ArrayList<>();

        if (monitorItem == null || monitorTemplate == null) {
            return flashUtilizationHourList;
        }

        // A blank OID expression means the collected values only need reshaping. Otherwise the
        // expression is a script that produces the entries.
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) { // 说明需要用到监控数据的数据
            flashUtilizationHourList = parseMonitorValueFlash(monitorItem, monitorTemplate);
        } else {
            flashUtilizationHourList = parseScriptFlash(monitorItem, monitorTemplate);
        }

        return flashUtilizationHourList;
    }

    /**
     * 处理包含闪存利用率的监控数据
     * 
     * @param monitorItem
     * @param monitorTemplate
     * @return
     */
    private List<FlashUtiliHour> parseMonitorValueFlash(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<FlashUtiliHour> flashUtilizationHourList = new ArrayList<>();

        // A missing or empty formatted map, or a monitorValue that is not a non-empty map, ends
        // parsing with no rows.
        Map<String, Object> formattedMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);

        if (Utils.isEmpty(formattedMap)) {
            return flashUtilizationHourList;
        }

        Object monitorValueObject = formattedMap.get("monitorValue");

        if (monitorValueObject == null || !(monitorValueObject instanceof Map)) {
            return flashUtilizationHourList;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> monitorValueMap = (Map<String, Object>) monitorValueObject;
        if (Utils.isEmpty(monitorValueMap)) {
            return flashUtilizationHourList;
        }

        // Rewrapped so that the agentFLASHutilization keys match regardless of case.
        monitorValueMap = new CaseInsensitiveMap(monitorValueMap);
        String deviceId = monitorItem.getDeviceId();
        long timestamp = monitorItem.getTimestamp();
        // Uses the item's timestamp as it is. Unlike the fan job, there is no fallback to the
        // current time when the timestamp is zero.
        Date now = new Date(timestamp);

        // Named fanStatusMapList but holds one map per flash entry. It starts empty, so if neither
        // agentFLASHutilization nor agentFLASHutilizationEntry is present, the method returns an
        // empty list.
        List<Map<String, Object>> fanStatusMapList = new ArrayList<>();

        // 根据监控模板OID字段判断agentFLASHutilization存在情况，采用不同的解析器
        // agentFLASHutilizationUnitID, agentFLASHutilizationFlashID,
        // agentFLASHutilization等字段存在，需要重新格式化
        if (monitorValueMap.get("agentFLASHutilization") != null) {
            // 取得所有值
            List<Map<String, Object>> entitlementUnitIDMapList = (List<Map<String, Object>>) monitorValueMap
                    .get("agentFLASHutilizationUnitID");
            List<Map<String, Object>> entitlementFlashIDMapList = (List<Map<String, Object>>) monitorValueMap
                    .get("agentFLASHutilizationFlashID");
            List<Map<String, Object>> agentFLASHutilizationList = (List<Map<String, Object>>) monitorValueMap
                    .get("agentFLASHutilization");

            // The row count is the length of the longest column list. For example, 2 unit ids, 2
            // flash ids and 3 values give 3 rows; the third row takes both ids from index, so its
            // description is Flash-3-3.
            int maxSize = 0;

            if (!Utils.isEmpty(entitlementUnitIDMapList) && entitlementUnitIDMapList.size() > maxSize) {
                maxSize = entitlementUnitIDMapList.size();
            }

            if (!Utils.isEmpty(entitlementFlashIDMapList) && entitlementFlashIDMapList.size() > maxSize) {
                maxSize = entitlementFlashIDMapList.size();
            }

            if (!Utils.isEmpty(agentFLASHutilizationList) && agentFLASHutilizationList.size() > maxSize) {
                maxSize = agentFLASHutilizationList.size();
            }

            Map<String, Object> formattedFlashtUtilizationMap = null;

            // Zips the columns by position. Each list element is a single-entry map read by its
            // own key, and a column with no element at position i is left out.
            for (int i = 0; i < maxSize; i += 1) {
                formattedFlashtUtilizationMap = new HashMap<String, Object>();

                if (!Utils.isEmpty(entitlementUnitIDMapList) && entitlementUnitIDMapList.size() > i) {
                    formattedFlashtUtilizationMap.put("agentFLASHutilizationUnitID",
                            new CaseInsensitiveMap(entitlementUnitIDMapList.get(i)).get("agentFLASHutilizationUnitID"));
                }

                if (!Utils.isEmpty(entitlementFlashIDMapList) && entitlementFlashIDMapList.size() > i) {
                    formattedFlashtUtilizationMap.put("agentFLASHutilizationFlashID",
                            new CaseInsensitiveMap(entitlementFlashIDMapList.get(i)).get("agentFLASHutilizationFlashID"));
                }

                if (!Utils.isEmpty(agentFLASHutilizationList) && agentFLASHutilizationList.size() > i) {
                    formattedFlashtUtilizationMap.put("agentFLASHutilization",
                            new CaseInsensitiveMap(agentFLASHutilizationList.get(i)).get("agentFLASHutilization"));
                }

                fanStatusMapList.add(formattedFlashtUtilizationMap);
            }

        } else if (monitorValueMap.get("agentFLASHutilizationEntry") != null) {
            // Entry layout: each element already holds unit id, flash id and value together, so
            // the elements are copied as they are.
            List<Map<String, Object>> entitlementMapList = (List<Map<String, Object>>) monitorValueMap
                    .get("agentFLASHutilizationEntry");
            if (Utils.isEmpty(entitlementMapList)) {
                return flashUtilizationHourList;
            }

            fanStatusMapList.addAll(entitlementMapList);
        }

        // index starts at 1 and is incremented only after a row is added, so skipped empty maps do
        // not use up a position.
        int index = 1;
        FlashUtiliHour flashUtilizationHour = null;
        Object unitIDObject = null;
        Object flashIDObject = null;
        Object agentFLASHutilizationObject = null;
        StringBuffer descriptionBuffer = null;

        for (Map<String, Object> entitlementMap : fanStatusMapList) {
            if (Utils.isEmpty(entitlementMap)) { // 忽略无效的数据
                continue;
            }

            entitlementMap = new CaseInsensitiveMap(entitlementMap);

            unitIDObject = entitlementMap.get("agentFLASHutilizationUnitID");
            flashIDObject = entitlementMap.get("agentFLASHutilizationFlashID");
            agentFLASHutilizationObject = entitlementMap.get("agentFLASHutilization");

            flashUtilizationHour = new FlashUtiliHour();

            // Missing or non-numeric ids fall back to index, which keeps each row distinguishable
            // when the device omits ids.
            if (flashIDObject != null && Utils.isNumeric(flashIDObject.toString())) {
                flashUtilizationHour.setFlashId(Long.valueOf(flashIDObject.toString()));
            } else {
                flashUtilizationHour.setFlashId(index);
            }

            if (unitIDObject != null && Utils.isNumeric(unitIDObject.toString())) { // 采用默认Unit ID
                flashUtilizationHour.setUnitId(Long.valueOf(unitIDObject.toString()));
            } else {
                flashUtilizationHour.setUnitId(index);
            }

            // The description is built from the resolved ids, so fallback ids appear in it too.
            // For example, unit 1 and flash 2 give "Flash-1-2".
            descriptionBuffer = new StringBuffer();
            descriptionBuffer.append("Flash-").append(flashUtilizationHour.getUnitId()).append("-")
                    .append(flashUtilizationHour.getFlashId());

            // The value is left unset when it is missing or non-numeric.
            if (agentFLASHutilizationObject != null && Utils.isNumeric(agentFLASHutilizationObject.toString())) {
                flashUtilizationHour.setValue(Long.valueOf(agentFLASHutilizationObject.toString()));
            }

            flashUtilizationHour.setDescription(descriptionBuffer.toString());
            flashUtilizationHour.setCreateTime(now);
            flashUtilizationHour.setCreateTimestamp(now.getTime());
            flashUtilizationHour.setDeviceId(deviceId);

            flashUtilizationHourList.add(flashUtilizationHour);
            index += 1;
        }

        return flashUtilizationHourList;
    }

    /**
     * 处理使用脚本获取闪存利用率数据
     * 
     * @param monitorTemplateItem
     * @param monitorTemplate
     * @return
     */
    private List<FlashUtiliHour> parseScriptFlash(MonitorItem monitorTemplateItem, MonitorTemplate monitorTemplate) {
        // The MonitorItem parameter is named monitorTemplateItem. The script is the template
        // item's OID expression, run with the scriptVariable map produced by formatParams.
        List<FlashUtiliHour> flashUtilizationHourList = new ArrayList<>();

        String deviceId = monitorTemplateItem.getDeviceId();

        MonitorTemplateItem monitorTemplateField = monitorTemplate.getMonitorItem();

        String scriptExpression = monitorTemplateField.getOidExpression();

        List<Map<String, Object>> flashUtilizationMapList = new ArrayList<>();

        Map<String, Object> formattedParams = MonitorDataParser.formatParams(monitorTemplateItem, monitorTemplate);

        if (formattedParams == null) {
            return flashUtilizationHourList;
        }

        Object scriptVariableObject = formattedParams.get("scriptVariable");

        if (scriptVariableObject == null || !(scriptVariableObject instanceof Map)) {
            return flashUtilizationHourList;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> scriptVariableMap = (Map<String, Object>) scriptVariableObject;
        Object scriptResultObject = MonitorDataParser.execMonitorScript(scriptExpression, scriptVariableMap);

        // A bare Integer or Long is taken as one utilization value and wrapped as unit 1, flash 1
        // with description "Flash". Other scalar types, such as a Double or a String, match no
        // branch and give no rows.
        if (scriptResultObject instanceof Integer || scriptResultObject instanceof Long) { // 单条记录
            Map<String, Object> flashUtilizationMap = new HashMap<>();
            flashUtilizationMap.put("agentFLASHutilizationUnitID", 1);
            flashUtilizationMap.put("agentFLASHutilizationFlashID", 1);
            flashUtilizationMap.put("agentFLASHutilization", scriptResultObject);
            flashUtilizationMap.put("description", "Flash");
            flashUtilizationMapList.add(flashUtilizationMap);
        } else if (scriptResultObject instanceof Map) { // 单条记录
            Map<String, Object> flashUtilizationMap = (Map<String, Object>) scriptResultObject;
            flashUtilizationMapList.add(flashUtilizationMap);
        } else if (scriptResultObject instanceof List) { // 多条记录
            // A list replaces the working list outright, and its elements are then read as maps.
            List<Map<String, Object>> _flashUtilizationMapList = (List<Map<String, Object>>) scriptResultObject;
            flashUtilizationMapList = _flashUtilizationMapList;
        }

        long timestamp = monitorTemplateItem.getTimestamp();
        // Uses the item's timestamp as it is, with no fallback when it is zero.
        Date now = new Date(timestamp);

        if (Utils.isEmpty(flashUtilizationMapList)) {
            return flashUtilizationHourList;
        }

        Object unitIDObject = null;
        Object flashIDObject = null;
        Object agentFLASHutilizationObject = null;
        Object descriptionObject = null;
        StringBuffer descriptionBuffer = null;
        FlashUtiliHour flashUtilizationHour = null;

        for (Map<String, Object> flashUtilizationMap : flashUtilizationMapList) {
            if (flashUtilizationMap == null) { // 忽略无效的数据
                continue;
            }

            flashUtilizationMap = new CaseInsensitiveMap(flashUtilizationMap);

            unitIDObject = flashUtilizationMap.get("agentFLASHutilizationUnitID");
            flashIDObject = flashUtilizationMap.get("agentFLASHutilizationFlashID");
            agentFLASHutilizationObject = flashUtilizationMap.get("agentFLASHutilization");
            descriptionObject = flashUtilizationMap.get("description");

            // Script entries need numeric unit and flash ids. Entries lacking either are logged
            // and skipped, rather than numbered by position as in parseMonitorValueFlash.
            if (unitIDObject == null || !Utils.isNumeric(unitIDObject.toString())) {
                LOG.error("Invalid unitId for the flash utilization(unitId: {})", unitIDObject);
                continue;
            }

            if (flashIDObject == null || !Utils.isNumeric(flashIDObject.toString())) {
                LOG.error("Invalid flashId for the flash utilization(flashId: {})", flashIDObject);
                continue;
            }

            long unitId = Long.valueOf(unitIDObject.toString());
            long flashId = Long.valueOf(flashIDObject.toString());

            descriptionBuffer = new StringBuffer();
            // A description supplied by the script is kept as given. Otherwise it is built from
            // the ids; for example, unit 2 and flash 1 give "Flash-2-1".
            if (descriptionObject == null) {
                descriptionBuffer.append("Flash-").append(unitId).append("-").append(flashId);
            } else {
                descriptionBuffer = new StringBuffer(descriptionObject.toString());
            }

            flashUtilizationHour = new FlashUtiliHour();
            flashUtilizationHour.setCreateTime(now);
            flashUtilizationHour.setCreateTimestamp(now.getTime());
            flashUtilizationHour.setDeviceId(deviceId);
            flashUtilizationHour.setDescription(descriptionBuffer.toString());

            // The value is set only when it is numeric; a non-numeric utilization still produces a
            // row with ids and description but no value.
            if (agentFLASHutilizationObject != null && Utils.isNumeric(agentFLASHutilizationObject.toString())) {
                flashUtilizationHour.setValue(Long.valueOf(agentFLASHutilizationObject.toString()));
            }

            flashUtilizationHour.setUnitId(unitId);
            flashUtilizationHour.setFlashId(flashId);

            flashUtilizationHourList.add(flashUtilizationHour);
        }

        return flashUtilizationHourList;
    }

    /**
     * Does nothing after handle; by then the results are already in the cache and with the alarm
     * service.
     */
    @Override
    public void postHandle(Boolean result) {
        return;
    }

    /**
     * handle uses the cache and alarm services without null checks, so both must be set before the
     * job runs.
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

    public FlashUtiliHourDBService getFlashUtiliHourDBService() {
        return flashUtiliHourDBService;
    }

    public void setFlashUtiliHourDBService(FlashUtiliHourDBService flashUtilizationHourDBService) {
        this.flashUtiliHourDBService = flashUtilizationHourDBService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }

    public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }
}
