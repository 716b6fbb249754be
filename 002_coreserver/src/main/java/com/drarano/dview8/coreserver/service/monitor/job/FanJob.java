/*
 * Turns a batch of fan monitor items into FanHour rows, publishes them to the core server cache
 * under the fan category, and passes selected ones to the alarm service. handle walks each item,
 * looks up its monitor template in the cache, and calls collectFanHours. collectFanHours picks a
 * parser by whether the template item has an OID expression: without one, parseMonitorValueFans
 * reshapes the formatted monitorValue map; with one, parseScriptFans runs the expression as a
 * script and reads its result. Both parsers read fields through case-insensitive maps and fall
 * back to a running position for missing or non-numeric ids. The cache, common and alarm services
 * must be set through the setters before handle is called.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.FanHour;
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
import com.drarano.dview8.database.service.monitor.FanHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 风扇监控数据的Hourly数据存储任务类
 */
public class FanJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    private static final Logger LOG = LoggerFactory.getLogger(FanJob.class);

    /**
     * Field names read from monitor values and script results. Every read goes through a
     * CaseInsensitiveMap, so the casing a device or script uses for these keys does not matter.
     */
    private static final String FAN_STATUS_INFO_KEY = "FanStatusInfo";
    private static final String FAN_UNIT_ID_KEY = "FanUnitId";
    private static final String FAN_INDEX_KEY = "FanIndex";
    private static final String FAN_DESCR_KEY = "FanDescr";
    private static final String FAN_STATUS_KEY = "FanStatus";
    private static final String FAN_SPEED_KEY = "FanSpeed";
    private static final String FAN_NUMBER_KEY = "FanNumber";
    /**
     * Alternate description key, read only by parseScriptFans and only when FanDescr is absent.
     */
    private static final String DESCRIPTION_KEY = "description";

    // Core Server缓存服务
    private CoreServerCacheService coreServerCacheService;

    // 存储到数据库服务
    private DeviceDBService deviceDBService;
    private FanHourDBService fanHourDBService;

    // Core Server预警服务产生预警数据
    private CoreServerAlarmService coreServerAlarmService;
    /**
     * Decides, per device id and monitor id, whether an item's fan rows also produce an alarm
     * parameter in handle.
     */
    private CoreServerCommonService coreServerCommonService;

    /**
     * Performs no validation and accepts every job content.
     */
    @Override
    public boolean check() {
        // 可实现类似String参数校验等功能
        return Boolean.valueOf(true);
    }

    /**
     * Rows from every item are merged into one list, so the cache gets a single put per run. Alarm
     * params are collected the same way and sent in one batch call. Returns true whenever the loop
     * finishes.
     */
    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItems = getJobContent();

        List<FanHour> fanHours = new ArrayList<>();
        List<GeneralAlarmParam> alarmParams = new ArrayList<>();

        // One timestamp is shared by all alarm params built in this run, independent of each
        // item's own sample timestamp.
        Date now = new Date();
        String deviceId = null;
        String ip = null;
        MonitorTemplate monitorTemplate = null;
        List<FanHour> _fanHours = null;

        // 逐一对监控数据进行处理
        for (MonitorItem monitorItem : monitorItems) {
            // Despite its name, deviceId holds the monitor id. That id is the key for the template
            // cache and is later sent as the alarm template id.
            deviceId = monitorItem.getMonitorId();

            // 从缓存中获取模板数据
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorItem.getMonitorId());

            // Items without a cached template, or without a template item, are logged and skipped.
            // They add neither rows nor alarms.
            if (monitorTemplate == null) {
                LOG.error("Invalid monitor template(id: {}) for the device(id: {})", deviceId,
                        monitorItem.getDeviceId());
                continue;
            }

            if (monitorTemplate.getMonitorItem() == null) {
                LOG.error("Missing item field for the monitor template(id: {})", deviceId);
                continue;
            }

            _fanHours = collectFanHours(monitorItem, monitorTemplate);

            // An item that yields no rows is skipped before the alarm check, so an alarm param is
            // only built for items with at least one fan row.
            if (Utils.isEmpty(_fanHours)) {
                continue;
            }

            fanHours.addAll(_fanHours);

            // 判断是否产生预警
            if (coreServerCommonService.isGeneratedMonitorAlarm(monitorItem.getDeviceId(), deviceId)) {
                // Each alarm param carries all of this item's fan rows, converted to maps by
                // StringUtils.bean2Map. It is keyed to the real device id and uses the monitor id
                // as the template id.
                GeneralAlarmParam generalAlarmParam = new GeneralAlarmParam();
                generalAlarmParam.setDeviceId(monitorItem.getDeviceId());
                generalAlarmParam.setDeviceIp(monitorItem.getDeviceIp());
                generalAlarmParam.setCreateTimestamp(now.getTime());
                generalAlarmParam.setTemplateId(deviceId);

                List<Map<String, Object>> values = new ArrayList<>();
                for (FanHour intf : _fanHours) {
                    values.add(StringUtils.bean2Map(intf));
                }
                generalAlarmParam.setValues(values);
                alarmParams.add(generalAlarmParam);
            }
        }

        // 存储到CoreServer缓存中
        if (!Utils.isEmpty(fanHours)) {
            // Only reached when at least one row was produced, so a run in which every item is
            // skipped leaves the cache untouched.
            coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.FAN.getValue(), fanHours);
        }

        if (!Utils.isEmpty(alarmParams)) {
            coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }

        // Run status counts input items, not fan rows: 3 items yielding 8 fans still report "3
        // Fan".
        getJob().setRunStatus(monitorItems.size() + " Fan");

        return Boolean.valueOf(true);
    }

    /**
     * 采集风扇小时Hour
     * 
     * @param monitorItem
     * @param monitorTemplate
     * @return
     */
    private List<FanHour> collectFanHours(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        // Returns null rather than an empty list when either argument is null, so callers must
        // treat null and empty results alike.
        List<FanHour> fanHourList = null;
        if (monitorItem == null || monitorTemplate == null) {
            return fanHourList;
        }

        // A blank OID expression means the values were already collected and only need reshaping.
        // Otherwise the expression is a script that computes the fan entries.
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) { // 说明需要用到监控数据的数据
            fanHourList = parseMonitorValueFans(monitorItem, monitorTemplate);
        } else {
            fanHourList = parseScriptFans(monitorItem, monitorTemplate);
        }

        return fanHourList;
    }

    /**
     * 处理包含风扇数据的监控数据
     * 
     * @param monitorItem
     * @param monitorTemplate
     * @return
     */
    private List<FanHour> parseMonitorValueFans(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        // Every early exit returns null. A list is only created once at least one fan map is known
        // to exist.
        List<FanHour> fanHourList = null;

        Map<String, Object> formattedMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);

        if (Utils.isEmpty(formattedMap)) {
            return fanHourList;
        }

        // formatParams is expected to put the collected values under monitorValue as a map. A
        // missing value or any other type yields no rows.
        Object monitorValueObject = formattedMap.get("monitorValue");

        if (monitorValueObject == null || !(monitorValueObject instanceof Map)) {
            return fanHourList;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> monitorValueMap = (Map<String, Object>) monitorValueObject;
        if (Utils.isEmpty(monitorValueMap)) {
            return fanHourList;
        }

        // Rewrapped so that lookups such as FanIndex match keys regardless of case.
        monitorValueMap = new CaseInsensitiveMap(monitorValueMap);
        List<Map<String, Object>> fanStatusMapList = null;

        // 根据监控模板OID字段判断FanIndex存在情况，采用不同的解析器
        if (monitorValueMap.get(FAN_INDEX_KEY) != null) { // FanUnitId, FanIndex, FanNumber,
                                                          // FanSpeed, FanStatus等字段存在，需要重新格式化
            fanStatusMapList = new ArrayList<Map<String, Object>>();

            // Column layout: each field is its own list of single-entry maps, one element per fan,
            // read by that field's key. The lists are zipped by position below.
            List<Map<String, Object>> fanUnit_IDList = (List<Map<String, Object>>) monitorValueMap.get(FAN_UNIT_ID_KEY);
            List<Map<String, Object>> fanIndexList = (List<Map<String, Object>>) monitorValueMap.get(FAN_INDEX_KEY);
            List<Map<String, Object>> fanNumberList = (List<Map<String, Object>>) monitorValueMap
                    .get(FAN_NUMBER_KEY);
            List<Map<String, Object>> fanSpeedList = (List<Map<String, Object>>) monitorValueMap.get(FAN_SPEED_KEY);
            List<Map<String, Object>> fanStatusList = (List<Map<String, Object>>) monitorValueMap.get(FAN_STATUS_KEY);
            List<Map<String, Object>> fanDescrList = (List<Map<String, Object>>) monitorValueMap.get(FAN_DESCR_KEY);

            // The row count is the length of the longest field list, so a short or missing column
            // does not drop fans. For example, FanIndex with 4 entries and FanSpeed with 3 gives 4
            // rows, and the fourth has no speed.
            int maxSize = 0;

            if (!Utils.isEmpty(fanUnit_IDList) && fanUnit_IDList.size() > maxSize) { // 计算list中数据个数最多的元素大小
                maxSize = fanUnit_IDList.size();
            }
            if (!Utils.isEmpty(fanIndexList) && fanIndexList.size() > maxSize) { // 计算list中数据个数最多的元素大小
                maxSize = fanIndexList.size();
            }
            if (!Utils.isEmpty(fanNumberList) && fanNumberList.size() > maxSize) {
                maxSize = fanNumberList.size();
            }
            if (!Utils.isEmpty(fanSpeedList) && fanSpeedList.size() > maxSize) {
                maxSize = fanSpeedList.size();
            }
            if (!Utils.isEmpty(fanStatusList) && fanStatusList.size() > maxSize) {
                maxSize = fanStatusList.size();
            }
            if (!Utils.isEmpty(fanDescrList) && fanDescrList.size() > maxSize) {
                maxSize = fanDescrList.size();
            }

            Map<String, Object> fanStatusMap = null;
            // Builds one merged map per position. A field whose list has no element at position i
            // is simply left out of that map.
            for (int i = 0; i < maxSize; i += 1) {
                fanStatusMap = new HashMap<String, Object>();

                if (!Utils.isEmpty(fanUnit_IDList) && fanUnit_IDList.size() > i) { // 需要判断fanUnit_IDList有效性
                    fanStatusMap.put(FAN_UNIT_ID_KEY, new CaseInsensitiveMap(fanUnit_IDList.get(i)).get(FAN_UNIT_ID_KEY));
                }

                if (!Utils.isEmpty(fanIndexList) && fanIndexList.size() > i) { // 需要判断fanIndexList有效性
                    fanStatusMap.put(FAN_INDEX_KEY, new CaseInsensitiveMap(fanIndexList.get(i)).get(FAN_INDEX_KEY));
                }

                if (!Utils.isEmpty(fanNumberList) && fanNumberList.size() > i) {
                    fanStatusMap.put(FAN_NUMBER_KEY, new CaseInsensitiveMap(fanNumberList.get(i)).get(FAN_NUMBER_KEY));
                }

                if (!Utils.isEmpty(fanSpeedList) && fanSpeedList.size() > i) { // 需要判断fanSpeedList有效性
                    fanStatusMap.put(FAN_SPEED_KEY, new CaseInsensitiveMap(fanSpeedList.get(i)).get(FAN_SPEED_KEY));
                }

                if (!Utils.isEmpty(fanStatusList) && fanStatusList.size() > i) { // 需要判断fanStatusList有效性
                    fanStatusMap.put(FAN_STATUS_KEY, new CaseInsensitiveMap(fanStatusList.get(i)).get(FAN_STATUS_KEY));
                }

                if (!Utils.isEmpty(fanDescrList) && fanDescrList.size() > i) { // 需要判断fanDescrList有效性
                    fanStatusMap.put(FAN_DESCR_KEY, new CaseInsensitiveMap(fanDescrList.get(i)).get(FAN_DESCR_KEY));
                }

                fanStatusMapList.add(fanStatusMap);
            }
        } else if (monitorValueMap.get(FAN_STATUS_INFO_KEY) != null) { // 仅存在FanStatusInfo数据
            List<Map<String, Object>> fanStatusInfoList = (List<Map<String, Object>>) monitorValueMap
                    .get(FAN_STATUS_INFO_KEY);
            if (Utils.isEmpty(fanStatusInfoList)) {
                return fanHourList;
            }

            fanStatusMapList = new ArrayList<Map<String, Object>>();
            fanStatusMapList.addAll(fanStatusInfoList);
        }

        // Also reached when neither FanIndex nor FanStatusInfo is present, because the list is
        // then still null.
        if (Utils.isEmpty(fanStatusMapList)) {
            return fanHourList;
        }

        // 生成FanHour Hourly数据
        Date now = null;

        // Prefers the sample's own timestamp; a zero or negative value falls back to the current
        // time.
        if (monitorItem.getTimestamp() > 0) {
            now = new Date(monitorItem.getTimestamp());
        } else {
            now = new Date();
        }

        fanHourList = new ArrayList<>();

        FanHour fanHour = null;
        Object unitIdObject = null;
        Object fanIDObject = null;
        Object fanNumberObject = null;
        Object speedObject = null;
        Object statusObject = null;
        Object descrObject = null;
        int index = 0;

        // Every row from this item gets the same createTime and deviceId.
        for (Map<String, Object> fanStatusMap : fanStatusMapList) {
            if (Utils.isEmpty(fanStatusMap)) { // 忽略无效的数据
                continue;
            }

            fanStatusMap = new CaseInsensitiveMap(fanStatusMap);

            // index counts only non-empty maps and is incremented before use, so the first kept
            // fan is 1. It is the fallback for unit id, fan id and fan number. For example, an
            // empty map followed by a map with FanIndex "abc" gives that fan fanId 1.
            index += 1;

            unitIdObject = fanStatusMap.get(FAN_UNIT_ID_KEY);
            fanIDObject = fanStatusMap.get(FAN_INDEX_KEY);
            fanNumberObject = fanStatusMap.get(FAN_NUMBER_KEY);
            speedObject = fanStatusMap.get(FAN_SPEED_KEY);
            statusObject = fanStatusMap.get(FAN_STATUS_KEY);
            descrObject = fanStatusMap.get(FAN_DESCR_KEY);

            fanHour = new FanHour();

            if (unitIdObject != null && Utils.isNumeric(unitIdObject.toString())) { // 采用默认Unit ID
                fanHour.setUnitId(Long.valueOf(unitIdObject.toString()));
            } else {
                fanHour.setUnitId(index);
            }

            if (fanIDObject != null && Utils.isNumeric(fanIDObject.toString())) { // 采用默认的Fan ID
                fanHour.setFanId(Long.valueOf(fanIDObject.toString()));
            } else {
                fanHour.setFanId(index);
            }

            if (fanNumberObject != null && Utils.isNumeric(fanNumberObject.toString())) {
                fanHour.setFanNumber(Long.valueOf(fanNumberObject.toString()));
            } else {
                fanHour.setFanNumber(index);
            }

            // Status is stored as text unchanged. Speed is set only when it is numeric and is
            // otherwise not set at all.
            if (statusObject != null) {
                fanHour.setStatus(statusObject.toString());
            }

            if (speedObject != null && Utils.isNumeric(speedObject.toString())) {
                fanHour.setSpeed(Long.valueOf(speedObject.toString()));
            }

            if (descrObject != null) {
                fanHour.setDescription(descrObject.toString());
            }

            fanHour.setCreateTime(now);
            fanHour.setCreateTimestamp(now.getTime());
            fanHour.setDeviceId(monitorItem.getDeviceId());

            fanHourList.add(fanHour);
        }

        return fanHourList;
    }

    /**
     * The MonitorItem parameter is named monitorTemplateItem, and the local monitorItem is the
     * template's item. The script is that item's OID expression, run with the scriptVariable map
     * from formatParams.
     */
    private List<FanHour> parseScriptFans(MonitorItem monitorTemplateItem, MonitorTemplate monitorTemplate) {
        List<FanHour> fanHourList = null;
        MonitorTemplateItem monitorItem = monitorTemplate.getMonitorItem();

        Map<String, Object> formattedParams = MonitorDataParser.formatParams(monitorTemplateItem, monitorTemplate);

        // Unlike the monitor-value path, only a null result is rejected here. An empty map still
        // goes on to the scriptVariable lookup.
        if (formattedParams == null) {
            return fanHourList;
        }

        Object scriptVariableObject = formattedParams.get("scriptVariable");
        if (scriptVariableObject == null || !(scriptVariableObject instanceof Map)) {
            return fanHourList;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> scriptVariableMap = (Map<String, Object>) scriptVariableObject;

        Object scriptResultObject = MonitorDataParser.execMonitorScript(monitorItem.getOidExpression(),
                scriptVariableMap);
        List<Map<String, Object>> fanStatusMapList = null;

        // A single map becomes a one-fan list and a list is used as it is. Any other result, such
        // as a number or null, yields no rows.
        if (scriptResultObject instanceof Map) {
            Map<String, Object> resultMap = (Map<String, Object>) scriptResultObject;

            fanStatusMapList = new ArrayList<Map<String, Object>>();
            fanStatusMapList.add(resultMap);
        } else if (scriptResultObject instanceof List) {
            fanStatusMapList = (List<Map<String, Object>>) scriptResultObject;
        }

        if (Utils.isEmpty(fanStatusMapList)) {
            return fanHourList;
        }

        fanHourList = new ArrayList<>();
        // Script rows always take the current time, not the item's timestamp.
        Date now = new Date();
        FanHour fanHour = null;
        Object unitIdObject = null;
        Object fanIdObject = null;
        Object fanNumberObject = null;
        Object fanSpeedObject = null;
        Object fanStatusObject = null;
        Object descrObject = null;
        Object descriptionObject = null;
        int index = 0;

        for (Map<String, Object> fanStatusMap : fanStatusMapList) {
            // Only null entries are skipped here. An empty map still produces a fan whose unit id,
            // fan id and fan number all fall back to index.
            if (fanStatusMap == null) { // 忽略无效的数据
                continue;
            }

            fanStatusMap = new CaseInsensitiveMap(fanStatusMap);
            index += 1;

            unitIdObject = fanStatusMap.get(FAN_UNIT_ID_KEY);
            fanIdObject = fanStatusMap.get(FAN_INDEX_KEY);
            fanNumberObject = fanStatusMap.get(FAN_NUMBER_KEY);
            fanSpeedObject = fanStatusMap.get(FAN_SPEED_KEY);
            fanStatusObject = fanStatusMap.get(FAN_STATUS_KEY);
            descrObject = fanStatusMap.get(FAN_DESCR_KEY);
            descriptionObject = fanStatusMap.get(DESCRIPTION_KEY);

            fanHour = new FanHour();

            if (unitIdObject != null && Utils.isNumeric(unitIdObject.toString())) {
                fanHour.setUnitId(Long.valueOf(unitIdObject.toString()));
            } else {
                fanHour.setUnitId(index);
            }

            if (fanIdObject != null && Utils.isNumeric(fanIdObject.toString())) {
                fanHour.setFanId(Long.valueOf(fanIdObject.toString()));
            } else {
                fanHour.setFanId(index);
            }

            if (fanNumberObject != null && Utils.isNumeric(fanNumberObject.toString())) {
                fanHour.setFanNumber(Long.valueOf(fanNumberObject.toString()));
            } else {
                fanHour.setFanNumber(index);
            }

            if (fanStatusObject != null) {
                fanHour.setStatus(fanStatusObject.toString());
            }

            if (fanSpeedObject != null && Utils.isNumeric(fanSpeedObject.toString())) {
                fanHour.setSpeed(Long.valueOf(fanSpeedObject.toString()));
            }

            // FanDescr takes precedence over description. When neither is present, the description
            // is left unset.
            if (descrObject != null) {
                fanHour.setDescription(descrObject.toString());
            } else if (descriptionObject != null) {
                fanHour.setDescription(descriptionObject.toString());
            }

            fanHour.setCreateTime(now);
            fanHour.setCreateTimestamp(now.getTime());
            fanHour.setDeviceId(monitorTemplateItem.getDeviceId());

            fanHourList.add(fanHour);
        }
        return fanHourList;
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
     * handle uses the cache, common and alarm services without null checks, so they must be set
     * before the job runs.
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

    public FanHourDBService getFanHourDBService() {
        return fanHourDBService;
    }

    public void setFanHourDBService(FanHourDBService fanHourDBService) {
        this.fanHourDBService = fanHourDBService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }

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
