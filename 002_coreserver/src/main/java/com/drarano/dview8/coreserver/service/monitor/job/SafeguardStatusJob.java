/*
 * Turns a batch of collected monitor results into per-device safeguard status records, caches them
 * under the safeguard-status category, and raises alarms for the devices whose monitor is flagged
 * for alarm generation. handle walks the items and looks up each item's monitor template from the
 * cache. It then calls parseDeviceInfo, which picks one of two parsers: raw monitor values when
 * the template item has no OID expression, or the template's script otherwise. Both parsers build
 * a DeviceExtInfo whose support flag and status come from the "safeguard" key. handle dereferences
 * the injected cache, common and alarm services without checks, so they must be set through the
 * setters before it runs.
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

/**
 * Job whose content is the list of monitor items gathered in one run; handle returns true whenever
 * it completes, so the Boolean result carries no failure signal.
 */
public class SafeguardStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(SafeguardStatusJob.class);

    /**
     * Used twice: as the key of the row list in the value map, and as the field name read inside
     * each row.
     */
    private static final String safeguardKey = "safeguard";
    /**
     * Key under which the parsed status is placed in each alarm's value map.
     */
    private static final String safeguardStatusKey = "safeguardStatus";

    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private CoreServerAlarmService coreServerAlarmService;
    private CoreServerCommonService coreServerCommonService;

    @Override
    public boolean check() {
        // No precondition is checked, so the job is always eligible to run.
        return true;
    }

    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItems = getJobContent();
        List<DeviceExtInfo> deviceExtInfoList = new ArrayList<>();
        List<GeneralAlarmParam> params = new ArrayList<>();
        // One timestamp is taken before the loop, so every alarm in this batch shares the same
        // creation time.
        Date createTime = new Date();

        MonitorTemplate monitorTemplate = null;

        String deviceId = null;
        String monitorId = null;
        for (MonitorItem monitorItem : monitorItems) {
            monitorId = monitorItem.getMonitorId();
            deviceId = monitorItem.getDeviceId();
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            // Items with an unknown template, or a template without its item, are logged and
            // skipped, so they add neither a cache record nor an alarm.
            if (null == monitorTemplate) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }
            if (null == monitorTemplate.getMonitorItem()) {
                logger.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }

            DeviceExtInfo deviceExtInfo = parseDeviceInfo(monitorItem, monitorTemplate);
            // A null result means the values or the script output could not be read; such items
            // are dropped without logging here.
            if (null == deviceExtInfo) {
                continue;
            }

            deviceExtInfoList.add(deviceExtInfo);

            // Alarms are built only for device/monitor pairs that the common service reports as
            // alarm-generating. The status is sent as a one-row list, e.g. [{safeguardStatus:
            // "on"}], and can be null when no row carried a value.
            if (coreServerCommonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
                GeneralAlarmParam param = new GeneralAlarmParam();
                param.setDeviceId(deviceId);
                param.setDeviceIp(monitorItem.getDeviceIp());
                param.setCreateTimestamp(createTime.getTime());
                param.setTemplateId(monitorId);
                List<Map<String, Object>> data = new ArrayList<>();
                Map<String, Object> map = new HashMap<>();
                map.put(safeguardStatusKey, deviceExtInfo.getSafeguardStatus());
                data.add(map);
                param.setValues(data);
                params.add(param);
            }
        }

        // The cache call is made even when no item could be parsed, passing an empty list.
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.SAFEGUARD_STATUS.getValue(), deviceExtInfoList);
        // The alarm service is called only when at least one alarm parameter was built.
        if (!Utils.isEmpty(params)) {
            coreServerAlarmService.generateGeneralMonitorAlarms(params);
        }
        // The count covers every input item, skipped ones included, e.g. 5 items with 2 skipped
        // still report "5 Safeguard".
        getJob().setRunStatus(monitorItems.size() + " Safeguard");
        return true;
    }

    @Override
    public void postHandle(Boolean result) {

    }

    /**
     * Returns null for a null item or template; otherwise returns whatever the chosen parser
     * returns, where null means unusable data.
     */
    private DeviceExtInfo parseDeviceInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        DeviceExtInfo deviceExtInfo = null;
        if (null == monitorItem || null == monitorTemplate) {
            return deviceExtInfo;
        }

        // Without an OID expression the raw monitor values are used; otherwise the template script is run
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            deviceExtInfo = parseMonitorValueInfo(monitorItem, monitorTemplate);
        } else {
            deviceExtInfo = parseScriptInfo(monitorItem, monitorTemplate);
        }
        return deviceExtInfo;
    }

    /**
     * Reads the "monitorValue" entry of the formatted parameters as a map from field name to row
     * list. The copy into a CaseInsensitiveMap makes the "safeguard" lookup ignore case, so
     * "Safeguard" also marks support. Fields inside the rows are still read with the exact
     * lowercase key.
     */
    private DeviceExtInfo parseMonitorValueInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        DeviceExtInfo deviceExtInfo = null;
        Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(formatParams)) {
            return deviceExtInfo;
        }

        Object valueData = formatParams.get("monitorValue");
        // A missing or non-map value yields null, so the item produces no record.
        if (null == valueData || !(valueData instanceof Map)) {
            return deviceExtInfo;
        }

        Map<String, List<Map<String, Object>>> dataMap = (Map<String, List<Map<String, Object>>>) valueData;
        if (Utils.isEmpty(dataMap)) {
            return deviceExtInfo;
        }
        Map<String, List<Map<String, Object>>> newMap = new CaseInsensitiveMap(dataMap);
        deviceExtInfo = new DeviceExtInfo();
        deviceExtInfo.setDeviceId(monitorItem.getDeviceId());
        // Support defaults to false. It turns true as soon as the key is present, even when its
        // row list is empty and no status is set.
        deviceExtInfo.setSupportSafeguard(false);
        if (newMap.containsKey(safeguardKey)) {
            deviceExtInfo.setSupportSafeguard(true);
            List<Map<String, Object>> dataList = newMap.get(safeguardKey);
            if (Utils.isEmpty(dataList)) {
                return deviceExtInfo;
            }
            // Each non-null row value overwrites the status, so the last one wins, e.g. rows
            // [{safeguard: on}, {safeguard: off}] give "off".
            for (Map<String, Object> map : dataList) {
                if (map == null) {
                    continue;
                }
                if (map.get(safeguardKey) == null) {
                    continue;
                }
                deviceExtInfo.setSafeguardStatus(map.get(safeguardKey).toString());
            }
        }
        return deviceExtInfo;
    }

    /**
     * Runs the template's OID expression as a script over the "scriptVariable" map and accepts
     * either a single map or a list of maps as its result. Unlike parseMonitorValueInfo, the key
     * match here is case-sensitive. A row that has the key with a null value marks support but
     * leaves the status unchanged.
     */
    private DeviceExtInfo parseScriptInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        DeviceExtInfo deviceExtInfo = null;
        MonitorTemplateItem templateItem = monitorTemplate.getMonitorItem();
        Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        // Only a null map stops here. An empty map has no "scriptVariable" entry and is turned
        // away by the next check.
        if (formatParams == null) {
            return deviceExtInfo;
        }
        Object dataObj = formatParams.get("scriptVariable");
        if (dataObj == null || !(dataObj instanceof Map)) {
            return deviceExtInfo;
        }
        Map<String, Object> scriptVariable = (Map<String, Object>) dataObj;
        Object scriptExpressResult = MonitorDataParser.execMonitorScript(templateItem.getOidExpression(), scriptVariable);
        List<Map<String, Object>> scriptResult = null;
        // A single map is wrapped in a one-element list, so both result shapes go through the same
        // loop.
        if (scriptExpressResult instanceof Map) {
            scriptResult = new ArrayList<>();
            scriptResult.add((Map<String, Object>) scriptExpressResult);
        } else if (scriptExpressResult instanceof List) {
            scriptResult = (List<Map<String, Object>>) scriptExpressResult;
        } else {
            // Any other result, null included, is logged and leaves scriptResult null.
            logger.error("The script execution results do not conform to the specified data structure for the SafeguardStatus");
        }
        if (Utils.isEmpty(scriptResult)) {
            return deviceExtInfo;
        }
        deviceExtInfo = new DeviceExtInfo();
        deviceExtInfo.setDeviceId(monitorItem.getDeviceId());
        deviceExtInfo.setSupportSafeguard(false);
        // As in the value parser, the last row with a non-null value sets the status.
        for (Map<String, Object> perMap : scriptResult) {
            if (perMap == null) {
                continue;
            }
            if (perMap.containsKey(safeguardKey)) {
                deviceExtInfo.setSupportSafeguard(true);
            } else {
                continue;
            }
            if (perMap.get(safeguardKey) != null) {
                deviceExtInfo.setSafeguardStatus(perMap.get(safeguardKey).toString());
            }
        }
        return deviceExtInfo;
    }

    /**
     * Accessors through which the services this job depends on are injected.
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
