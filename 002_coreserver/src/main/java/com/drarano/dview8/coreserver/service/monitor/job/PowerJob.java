/*
 * Turns a batch of collected power-supply readings into PowerHour records, publishes them to the
 * monitoring cache and raises alarms for them. handle walks each MonitorItem, looks up its monitor
 * template in the cache, and passes both to collectPowerHours. That method picks one of two
 * parsers, depending on whether the template item carries an expression script. Both parsers
 * reduce their input to a list of key/value maps read through case-insensitive keys, then build
 * one PowerHour per map, stamped with the item's time and device id. All records of the batch are
 * written to the cache under the POWER category in one call, and the alarm parameters are sent
 * together after the loop.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.PowerHour;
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
import com.drarano.dview8.database.service.monitor.PowerHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 电源状态的监控处理JOB
 */
public class PowerJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger LOG = LoggerFactory.getLogger(PowerJob.class);

    /**
     * 电源状态信息列表
     */
    private static final String POWER_STATUS_INFO_KEY = "PowerStatusInfo";

    /**
     * 单元ID
     */
    private static final String POWER_UNIT_ID_KEY = "PowerUnitId";

    /**
     * 电源索引
     */
    private static final String POWER_INDEX_KEY = "PowerIndex";

    /**
     * 电源描述
     */
    private static final String POWER_DESCR_KEY = "PowerDescr";

    /**
     * 电源描述枚举
     */
    private static final String POWER_DESCR_ENUM_KEY = "PowerDescrEnum";

    /**
     * 电源状态
     */
    private static final String POWER_STATUS_KEY = "PowerStatus";

    /**
     * Description given to the single record built when the script returns a bare Integer or Long
     * status.
     */
    private static final String MAIN_POWER_DESCR = "Main power";

    /**
     * Supplies monitor templates by id and receives the result data for each category. handle
     * dereferences it without a null check, so it must be set through its setter before handle
     * runs.
     */
    private CoreServerCacheService coreServerCacheService;

    private DeviceDBService deviceDBService;

    private PowerHourDBService powerHourDBService;

    /**
     * Receives the batched alarm parameters, at most once per handle call, and only when at least
     * one was built.
     */
    private CoreServerAlarmService coreServerAlarmService;

    /**
     * Decides, for each device and template pair, whether alarm parameters are built at all.
     */
    private CoreServerCommonService coreServerCommonService;

    /**
     * Always returns true; the job adds no precondition of its own.
     */
    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    /**
     * Returns TRUE on every path. An item whose template is not cached, or whose template lacks
     * its item field, is logged and left out of both the device list and the values.
     */
    @Override
    public Boolean handle() {
        List<MonitorItem> contentList = this.getJobContent();
        List<PowerHour> dbList = new ArrayList<PowerHour>();
        List<String> deviceIds = new ArrayList<String>();
        List<GeneralAlarmParam> alarmParams = new ArrayList<>();
        // One timestamp, taken before the loop, is shared by every alarm parameter of this batch,
        // so alarms from one run carry the same creation time whatever each item's own timestamp
        // is.
        Date date = new Date();
        for (MonitorItem item : contentList) {
            String templateId = item.getMonitorId();
            String deviceId = item.getDeviceId();
            MonitorTemplate template = this.coreServerCacheService.getMonitorTemplate(templateId);
            if (template == null) {
                //告警匹配的监控模板，必须在平台中已加载，否则记录错误并跳过
                LOG.error("Invalid monitor template(id: {}) for the device(id: {})", templateId, deviceId);
                continue;
            }
            if (template.getMonitorItem() == null) {
                LOG.error("Missing item field for the monitor template(id: {})", templateId);
                continue;
            }
            List<PowerHour> itemList = collectPowerHours(item, template);
            // The device id is recorded before the emptiness check, so a device whose reading gave
            // no records still appears in deviceIds with no values. For example, three items where
            // one parses to nothing give three ids but values from only two devices.
            deviceIds.add(deviceId);
            if (Utils.isEmpty(itemList)) {
                continue;
            }
            dbList.addAll(itemList);
            //不同的设备，可以选择不同的告警模板，有些设备如果没定义告警模板，就不用生成告警信息了
            if (this.coreServerCommonService.isGeneratedMonitorAlarm(deviceId, templateId)) {
                GeneralAlarmParam param = new GeneralAlarmParam();
                param.setDeviceId(deviceId);
                param.setDeviceIp(item.getDeviceIp());
                param.setCreateTimestamp(date.getTime());
                param.setTemplateId(templateId);
                List<Map<String, Object>> parseAlarmParams = new ArrayList<>();
                // Each PowerHour of this device becomes one map in the alarm values, so the alarm
                // side sees one entry per power supply.
                for (PowerHour p : itemList) {
                    parseAlarmParams.add(StringUtils.bean2Map(p));
                }
                param.setValues(parseAlarmParams);
                alarmParams.add(param);
            }
        }

        // The cache entry is a one-element list holding a single object with every listed device
        // id and every record of the batch. It is written even when all items were skipped, and
        // then both lists are empty.
        List<JSONObject> resultList = new ArrayList<JSONObject>();
        JSONObject result = new JSONObject();
        result.put("deviceIds", deviceIds);
        result.put("values", dbList);
        resultList.add(result);
        this.coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.POWER.getValue(), resultList);

        // The alarm service gets all devices' parameters together in one call, or is not called
        // when none were built.
        if (!Utils.isEmpty(alarmParams)) {
            this.coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }
        // The count is of received items, skipped ones included: five items, one with an unknown
        // template, still report "5 Power".
        this.getJob().setRunStatus(contentList.size() + " Power");

        return Boolean.TRUE;
    }

    /**
     * 把获取到的电源状态信息，转换成PowerHour对象列表
     *
     * @param item     MonitorItem
     * @param template 监控模版
     * @return PowerHour对象列表
     */
    private List<PowerHour> collectPowerHours(MonitorItem item, MonitorTemplate template) {
        // Returns null for a null item or template. handle runs the result through the emptiness
        // check before using it.
        List<PowerHour> powerHours = null;
        if (item == null || template == null) {
            return powerHours;
        }

        // An empty expression means the values arrive already collected in monitorValue; a present
        // expression means the records must be computed by running that script.
        if (Utils.isEmpty(template.getMonitorItem().getOidExpression())) {
            powerHours = parsePowerHoursFromMonitorValue(item, template);
        } else {
            powerHours = parsePowerHoursFromScript(item, template);
        }
        return powerHours;
    }

    /**
     * 从监控采集值中解析出电源状态对象列表
     *
     * @param item     MonitorItem
     * @param template 监控模版
     * @return PowerHour对象列表
     */
    private List<PowerHour> parsePowerHoursFromMonitorValue(MonitorItem item, MonitorTemplate template) {
        // Returns null when the formatted params lack a non-empty monitorValue map, or when that
        // map holds neither of the two recognised shapes.
        List<PowerHour> powerHours = null;
        Map<String, Object> params = MonitorDataParser.formatParams(item, template);
        if (Utils.isEmpty(params)) {
            return powerHours;
        }

        Object monitorValue = params.get("monitorValue");
        if (monitorValue == null || !(monitorValue instanceof Map<?, ?>)) {
            return powerHours;
        }
        Map<?, ?> monitorValuesMap = (Map<?, ?>) monitorValue;
        if (Utils.isEmpty(monitorValuesMap)) {
            return powerHours;
        }

        // CaseInsensitiveMap lets the template use any casing of the key names, so powerstatus
        // still matches PowerStatus.
        Map<String, Object> monitorMap = new CaseInsensitiveMap(monitorValuesMap);
        List<Map<String, Object>> monitorValues = null;
        // The parallel-list shape is checked first, so when both PowerStatus and PowerStatusInfo
        // are present, the parallel lists are used.
        if (monitorMap.get(POWER_STATUS_KEY) != null) {
            //获取监控模板返回的是电源状态的原子值列表集合，将各个列表按下标进行合并
            monitorValues = new ArrayList<>();
            List<Map<String, Object>> unitIdValues = (List<Map<String, Object>>) monitorMap.get(POWER_UNIT_ID_KEY);
            List<Map<String, Object>> indexValues = (List<Map<String, Object>>) monitorMap.get(POWER_INDEX_KEY);
            List<Map<String, Object>> statusValues = (List<Map<String, Object>>) monitorMap.get(POWER_STATUS_KEY);
            List<Map<String, Object>> descrValues = (List<Map<String, Object>>) monitorMap.get(POWER_DESCR_KEY);
            List<Map<String, Object>> enumValues = (List<Map<String, Object>>) monitorMap.get(POWER_DESCR_ENUM_KEY);

            // The row count is the length of the longest of the five lists. A shorter or absent
            // list only leaves its key out of the later rows; it does not drop them. Unit ids of
            // size 2 and statuses of size 3 give 3 rows, the third without PowerUnitId.
            int maxSize = 0;
            if (!Utils.isEmpty(unitIdValues) && unitIdValues.size() > maxSize) {
                maxSize = unitIdValues.size();
            }
            if (!Utils.isEmpty(indexValues) && indexValues.size() > maxSize) {
                maxSize = indexValues.size();
            }
            if (!Utils.isEmpty(statusValues) && statusValues.size() > maxSize) {
                maxSize = statusValues.size();
            }
            if (!Utils.isEmpty(descrValues) && descrValues.size() > maxSize) {
                maxSize = descrValues.size();
            }
            if (!Utils.isEmpty(enumValues) && enumValues.size() > maxSize) {
                maxSize = enumValues.size();
            }

            for (int i = 0; i < maxSize; i++) {
                Map<String, Object> itemMap = new HashMap<>();
                if (!Utils.isEmpty(unitIdValues) && unitIdValues.size() > i) {
                    // Each list element is itself a map, and its value is read back under the same
                    // key as the list, again case-insensitively.
                    itemMap.put(POWER_UNIT_ID_KEY, new CaseInsensitiveMap(unitIdValues.get(i)).get(POWER_UNIT_ID_KEY));
                }
                if (!Utils.isEmpty(indexValues) && indexValues.size() > i) {
                    itemMap.put(POWER_INDEX_KEY, new CaseInsensitiveMap(indexValues.get(i)).get(POWER_INDEX_KEY));
                }
                if (!Utils.isEmpty(statusValues) && statusValues.size() > i) {
                    itemMap.put(POWER_STATUS_KEY, new CaseInsensitiveMap(statusValues.get(i)).get(POWER_STATUS_KEY));
                }
                if (!Utils.isEmpty(descrValues) && descrValues.size() > i) {
                    itemMap.put(POWER_DESCR_KEY, new CaseInsensitiveMap(descrValues.get(i)).get(POWER_DESCR_KEY));
                }
                if (!Utils.isEmpty(enumValues) && enumValues.size() > i) {
                    itemMap.put(POWER_DESCR_ENUM_KEY, new CaseInsensitiveMap(enumValues.get(i)).get(POWER_DESCR_ENUM_KEY));
                }
                monitorValues.add(itemMap);
            }
        } else if (monitorMap.get(POWER_STATUS_INFO_KEY) != null) {
            //获取监控模板返回的是电源状态列表
            List<Map<String, Object>> statusInfo = (List<Map<String, Object>>) monitorMap.get(POWER_STATUS_INFO_KEY);
            if (Utils.isEmpty(statusInfo)) {
                return powerHours;
            } else {
                //为了统一处理方式，将List<Map>转换成ArrayList<Map>
                monitorValues = new ArrayList<>();
                // Copied into a new list, so the shared loop below works on a list this method
                // created.
                monitorValues.addAll(statusInfo);
            }
        }
        // Still null here when monitorValue held neither PowerStatus nor PowerStatusInfo.
        if (monitorValues == null) {
            return powerHours;
        }

        Date createTime = null;
        // A non-positive item timestamp falls back to the current time, so every record gets a
        // creation time. All records of one item share that time.
        if (item.getTimestamp() > 0) {
            createTime = new Date(item.getTimestamp());
        }
        if (createTime == null) {
            createTime = new Date();
        }

        powerHours = new ArrayList<>();
        Long unitId;
        Long powerId;
        Object unitIdObj;
        Object powerIdObj;
        Object statusObj;
        Object descriptionObj;
        for (Map<String, Object> obj : monitorValues) {
            // Empty row maps produce no record.
            if (Utils.isEmpty(obj)) {
                continue;
            }

            Map<String, Object> powerMap = new CaseInsensitiveMap(obj);
            unitIdObj = powerMap.get(POWER_UNIT_ID_KEY);
            powerIdObj = powerMap.get(POWER_INDEX_KEY);
            statusObj = powerMap.get(POWER_STATUS_KEY);
            descriptionObj = powerMap.get(POWER_DESCR_KEY);
            Object enumDescriptionObj = powerMap.get(POWER_DESCR_ENUM_KEY);

            PowerHour power = new PowerHour();
            // Ids that are not numeric are left unset rather than failing the row: "A1" leaves
            // unitId null, while "3" becomes 3L.
            if (unitIdObj != null && Utils.isNumeric(unitIdObj.toString())) {
                unitId = Long.valueOf(unitIdObj.toString());
                power.setUnitId(unitId);
            }

            if (powerIdObj != null && Utils.isNumeric(powerIdObj.toString())) {
                powerId = Long.valueOf(powerIdObj.toString());
                power.setPowerId(powerId);
            }

            if (statusObj != null) {
                power.setStatus(statusObj.toString());
            }

            if (descriptionObj != null) {
                power.setDescription(descriptionObj.toString());
            }

            // The enum description is applied after the plain one, so when both are present the
            // enum text replaces it.
            if (enumDescriptionObj != null) {
                power.setDescription(enumDescriptionObj.toString());
            }

            power.setCreateTime(createTime);
            power.setCreateTimestamp(createTime.getTime());
            power.setDeviceId(item.getDeviceId());

            powerHours.add(power);
        }
        return powerHours;
    }

    /**
     * 从监控脚本的执行结果中解析出电源状态对象列表
     *
     * @param item     MonitorItem
     * @param template 监控模版
     * @return PowerHour对象列表
     */
    private List<PowerHour> parsePowerHoursFromScript(MonitorItem item, MonitorTemplate template) {
        // Runs the template's expression against the scriptVariable map taken from the formatted
        // params. Exceptions from running the script are not caught here.
        List<PowerHour> powerHours = null;
        MonitorTemplateItem templateItem = template.getMonitorItem();
        Map<String, Object> params = MonitorDataParser.formatParams(item, template);
        if (params == null) {
            return powerHours;
        }

        Object scrptVariable = params.get("scriptVariable");
        if (scrptVariable == null || !(scrptVariable instanceof Map<?, ?>)) {
            return powerHours;
        }
        Map<String, ?> paramsMap = (Map<String, ?>) scrptVariable;
        //执行监控模板中的表达式脚本
        Object scriptResults = MonitorDataParser.execMonitorScript(templateItem.getOidExpression(), paramsMap);
        List<Map<String, Object>> monitorValues = null;
        // A bare numeric result is taken as the status of a single main supply, given unit 1 and
        // index 1.
        if (scriptResults instanceof Integer || scriptResults instanceof Long) {
            //获取监控模板返回的是电源状态的原子值
            monitorValues = new ArrayList<>();
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put(POWER_UNIT_ID_KEY, 1);
            valueMap.put(POWER_INDEX_KEY, 1);
            valueMap.put(POWER_STATUS_KEY, scriptResults);
            valueMap.put(POWER_DESCR_KEY, MAIN_POWER_DESCR);
            monitorValues.add(valueMap);
        } else if (scriptResults instanceof Map<?, ?>) {
            //获取监控模板返回的是单个电源状态，为了统一处理方式，将其包装成列表
            monitorValues = new ArrayList<>();
            monitorValues.add((Map<String, Object>) scriptResults);
        } else if (scriptResults instanceof List<?>) {
            //获取监控模板返回的是电源状态列表
            monitorValues = (List<Map<String, Object>>) scriptResults;
        }
        // Any other result type, including null, leaves the list null, and an empty list also
        // returns here, in both cases with null.
        if (Utils.isEmpty(monitorValues)) {
            return powerHours;
        }

        Date createTime = null;
        if (item.getTimestamp() > 0) {
            createTime = new Date(item.getTimestamp());
        }
        if (createTime == null) {
            createTime = new Date();
        }

        powerHours = new ArrayList<>();
        Long index;
        Long val;

        Object indexObj;
        Object valObj;
        Object statusObj;
        Object descriptionObj;
        Object detailStatusObj;

        for (Map<String, Object> tempMap : monitorValues) {
            // Only null entries are skipped here, unlike the monitor-value parser, so an empty map
            // still yields a record holding just the device id and times.
            if (tempMap == null) {
                continue;
            }
            Map<String, Object> valuesMap = new CaseInsensitiveMap(tempMap);

            // indexObj holds the PowerUnitId value and valObj the PowerIndex value; they feed
            // unitId and powerId respectively.
            indexObj = valuesMap.get(POWER_UNIT_ID_KEY);
            valObj = valuesMap.get(POWER_INDEX_KEY);
            statusObj = valuesMap.get(POWER_STATUS_KEY);
            descriptionObj = valuesMap.get(POWER_DESCR_KEY);
            detailStatusObj = valuesMap.get(POWER_DESCR_ENUM_KEY);

            PowerHour power = new PowerHour();
            if (indexObj != null && Utils.isNumeric(indexObj.toString())) {
                index = Long.valueOf(indexObj.toString());
                power.setUnitId(index);
            }

            if (valObj != null && Utils.isNumeric(valObj.toString())) {
                val = Long.valueOf(valObj.toString());
                power.setPowerId(val);
            }

            if (statusObj != null) {
                power.setStatus(statusObj.toString());
            }

            if (descriptionObj != null) {
                power.setDescription(descriptionObj.toString());
            }

            if (detailStatusObj != null) {
                power.setDescription(detailStatusObj.toString());
            }
            power.setCreateTime(createTime);
            power.setCreateTimestamp(createTime.getTime());
            power.setDeviceId(item.getDeviceId());
            powerHours.add(power);
        }

        return powerHours;
    }

    /**
     * Does nothing; all output is written inside handle.
     */
    @Override
    public void postHandle(Boolean dbList) {
    }

    /**
     * Of the injected services, handle uses only the cache, alarm and common ones.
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

    public PowerHourDBService getPowerHourDBService() {
        return powerHourDBService;
    }

    public void setPowerHourDBService(PowerHourDBService powerHourDBService) {
        this.powerHourDBService = powerHourDBService;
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
