/*
 * Gathers the valid access-point records reported by a batch of monitored switches and publishes
 * them as one combined result in the core server cache. handle walks the monitor items in the job
 * content, resolves each item's template from the cache, and asks collectValidAPs for that
 * device's records. collectValidAPs reads either the raw polled values (parseMonitorValue) or the
 * output of the template's script (parseScriptResult), and both turn each row into a
 * ManagedValidAP stamped with the device id and poll time. The cache service must be injected
 * through its setter before handle runs, because it is used both for template lookup and for
 * storing the result.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.ManagedValidAP;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.ManagedValidAPDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The job content is the list of monitor items to process, and the Boolean result is passed to
 * postHandle.
 */
public class ManagedValidAPJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(ManagedValidAPJob.class);

    /**
     * Column names of the AP table; every lookup with them goes through a CaseInsensitiveMap, so
     * the case in which the device reports them does not matter.
     */
    private static final String validApConfigEntryKey = "wsValidAPConfigEntry";
    private static final String rowStatusKey = "wsAPConfigRowStatus";
    private static final String macAddressKey = "wsAPMacAddress";
    private static final String apModeKey = "wsAPMode";
    private static final String useProfileIdKey = "wsUseAPProfileId";
    private static final String locationKey = "wsAPLocation";

    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private ManagedValidAPDBService managedValidAPDBService;

    /**
     * Returns true unconditionally, so the job is never held back by a precondition check.
     */
    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    /**
     * Builds one JSON object holding the ids of all processed devices and the flattened AP records
     * of all of them, writes it to the cache, and always returns true.
     */
    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItems = getJobContent();

        List<ManagedValidAP> manageValidAPs = new ArrayList<>();

        List<String> deviceIds = new ArrayList<>();

        List<Map<String, Object>> wsValidAPs = null;
        List<Map<String, Object>> wsAPStates = null;
        List<Object> wsAPMacAddresses = null;
        List<Object> wsAPModes = null;
        List<Object> wsUseAPProfileIds = null;

        // 解析所有交换机的数据
        for(MonitorItem monitorItem : monitorItems) {
            String monitorId = monitorItem.getMonitorId();
            String deviceId = monitorItem.getDeviceId();

            // Items whose template is missing or has no item definition are logged and skipped,
            // and their device ids are left out of deviceIds.
            MonitorTemplate monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if(monitorTemplate == null) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }

            if(monitorTemplate.getMonitorItem() == null) {
                logger.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }

            // 采集所有AP
            List<ManagedValidAP> validAPs = collectValidAPs(monitorItem, monitorTemplate);

            // The device id is recorded before the emptiness check, so a device that yields no AP
            // still appears in deviceIds.
            deviceIds.add(deviceId);

            if(Utils.isEmpty(validAPs)) {
                continue;
            }

            manageValidAPs.addAll(validAPs);
        }

        // 保存结果到缓存
        List<Object> resultList = new ArrayList<>();
        // The result has the shape {"deviceIds": [...], "values": [ManagedValidAP, ...]}.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("deviceIds", deviceIds);
        jsonObj.put("values", manageValidAPs);
        resultList.add(jsonObj);
        // The JSON object is stored as the single element of a list under the MANAGED_VALID_AP
        // category value.
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.MANAGED_VALID_AP.getValue(), resultList);

        // 设置状态
        getJob().setRunStatus(monitorItems.size() + " ManagedValidAPs");

        return Boolean.TRUE;
    }

    /**
     * An empty OID expression means the polled values are read directly; otherwise the expression
     * is run as a script over the template's variables.
     */
    private List<ManagedValidAP> collectValidAPs(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<ManagedValidAP> resultList = new ArrayList<>();
        if(monitorItem == null || monitorTemplate == null) {
            return resultList;
        }

        if(Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            resultList = parseMonitorValue(monitorItem, monitorTemplate);
        }
        else {
            resultList = parseScriptResult(monitorItem, monitorTemplate);
        }

        return resultList;
    }

    /**
     * Accepts two layouts of monitorValue: column-wise, with one list per field, or row-wise under
     * wsValidAPConfigEntry, where each element is already a full row. It returns null when the
     * formatted params are empty, when monitorValue is missing, not a map or empty, or when the
     * row-wise list is empty. It returns an empty list when neither layout key is present.
     */
    @SuppressWarnings("rawtypes")
    private List<ManagedValidAP> parseMonitorValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<ManagedValidAP> resultList = null;

        Map<String, Object> newMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if(Utils.isEmpty(newMap)) {
            return resultList;
        }

        Object monitorValueObj = newMap.get("monitorValue");
        if(monitorValueObj == null || !(monitorValueObj instanceof Map)) {
            return resultList;
        }

        Map<String, Object> monitorValue = (Map)monitorValueObj;
        if(Utils.isEmpty(monitorValue)) {
            return resultList;
        }

        // Wrapping the map makes the layout-key lookups below ignore letter case.
        monitorValue = new CaseInsensitiveMap(monitorValue);

        List<Map<String, Object>> tmpList = new ArrayList<>();
        // The column-wise layout is chosen whenever the MAC list key is present, even if the
        // row-wise key is present too.
        if(monitorValue.get(macAddressKey) != null) {
            List<Map<String, Object>> wsAPMacAddresses = (List)monitorValue.get(macAddressKey);
            List<Map<String, Object>> wsAPModes = (List)monitorValue.get(apModeKey);
            List<Map<String, Object>> wsUseAPProfileIds = (List)monitorValue.get(useProfileIdKey);
            List<Map<String, Object>> wsAPConfigRowStatus = (List)monitorValue.get(rowStatusKey);
            List<Map<String, Object>> wsAPLocations = (List)monitorValue.get(locationKey);
            // The row count is the longest of the MAC, mode and profile-id lists. For example, 3
            // MACs, 2 modes and no profile ids give 3 rows, and row index 2 receives only a MAC.
            int maxSize = 0;
            if(!Utils.isEmpty(wsAPMacAddresses) && wsAPMacAddresses.size() > maxSize) {
                maxSize = wsAPMacAddresses.size();
            }
            if(!Utils.isEmpty(wsAPModes) && wsAPModes.size() > maxSize) {
                maxSize = wsAPModes.size();
            }
            if(!Utils.isEmpty(wsUseAPProfileIds) && wsUseAPProfileIds.size() > maxSize) {
                maxSize = wsUseAPProfileIds.size();
            }
            for(int idx = 0; idx < maxSize; idx++) {
                Map<String, Object> map = new HashMap<>();
                // Each list element is a map keyed by the same column name, so the value is pulled
                // back out of it by that name. A column shorter than idx simply leaves that key
                // out of the row.
                if(!Utils.isEmpty(wsAPMacAddresses) && wsAPMacAddresses.size() > idx) {
                    map.put(macAddressKey, new CaseInsensitiveMap(wsAPMacAddresses.get(idx)).get(macAddressKey));
                }
                if(!Utils.isEmpty(wsAPModes) && wsAPModes.size() > idx) {
                    map.put(apModeKey, new CaseInsensitiveMap(wsAPModes.get(idx)).get(apModeKey));
                }
                if(!Utils.isEmpty(wsUseAPProfileIds) && wsUseAPProfileIds.size() > idx) {
                    map.put(useProfileIdKey, new CaseInsensitiveMap(wsUseAPProfileIds.get(idx)).get(useProfileIdKey));
                }
                if(!Utils.isEmpty(wsAPConfigRowStatus) && wsAPConfigRowStatus.size() > idx) {
                    map.put(rowStatusKey, new CaseInsensitiveMap(wsAPConfigRowStatus.get(idx)).get(rowStatusKey));
                }
                if(!Utils.isEmpty(wsAPLocations) && wsAPLocations.size() > idx) {
                    map.put(locationKey, new CaseInsensitiveMap(wsAPLocations.get(idx)).get(locationKey));
                }
                tmpList.add(map);
            }
        }
        else if(monitorValue.get(validApConfigEntryKey) != null) {
            List<Map<String, Object>> wsValidAPs = (List)monitorValue.get(validApConfigEntryKey);
            if(Utils.isEmpty(wsValidAPs)) {
                return resultList;
            }

            tmpList.addAll(wsValidAPs);
        }

        // All records from one monitor item share the item's poll timestamp rather than the
        // current time.
        Date now = new Date(monitorItem.getTimestamp());
        List<ManagedValidAP> validAPs = new ArrayList<>();
        List<Map<String, Object>> wsValidAPs = tmpList;

        Map<String, Object> validAP = null;
        Object macAddressObj = null;
        Object modeObj = null;
        Object profileIdObj = null;
        Object rowStatusObj = null;
        Object locationObj = null;
        ManagedValidAP modelObj = null;

        // Empty rows are skipped and produce no record.
        for(Map<String, Object> map : wsValidAPs) {
            if(Utils.isEmpty(map)) {
                continue;
            }

            map = new CaseInsensitiveMap(map);
            macAddressObj = map.get(macAddressKey);
            modeObj = map.get(apModeKey);
            profileIdObj = map.get(useProfileIdKey);
            rowStatusObj = map.get(rowStatusKey);
            locationObj = map.get(locationKey);

            modelObj = new ManagedValidAP();
            if(macAddressObj != null) {
                // The MAC address is upper-cased, so the same address reported in either case
                // becomes the same string.
                modelObj.setWsAPMacAddress(macAddressObj.toString().toUpperCase());
            }
            if(modeObj != null) {
                modelObj.setWsAPMode(modeObj.toString());
            }
            if(profileIdObj != null) {
                modelObj.setWsUseAPProfileId(profileIdObj.toString());
            }
            if(rowStatusObj != null) {
                modelObj.setWsAPConfigRowStatus(rowStatusObj.toString());
            }
            if(locationObj != null) {
                modelObj.setWsAPLocation(locationObj.toString());
            }
            // The switch id ties each AP record to the device that reported it.
            modelObj.setSwitchId(monitorItem.getDeviceId());
            modelObj.setCreateTime(now);
            modelObj.setCreateTimestamp(now.getTime());

            validAPs.add(modelObj);
        }

        return validAPs;
    }

    /**
     * Runs the template's OID expression as a script over the item's scriptVariable map. A Map
     * result gives one record and a List result gives one record per element. Any other result is
     * logged, and an empty list is returned, as it also is when scriptVariable is absent or not a
     * map.
     */
    private List<ManagedValidAP> parseScriptResult(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<ManagedValidAP> resultList = new ArrayList<>();
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();

        Object scriptVariableObj = MonitorDataParser.formatParams(monitorItem, monitorTemplate).get("scriptVariable");
        if(scriptVariableObj != null && scriptVariableObj instanceof Map) {
            Map<String, Object> scriptVariable = (Map<String, Object>)scriptVariableObj;
            Object resultObj = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptVariable);

            List<Map<String, Object>> wsValidALs = new ArrayList<>();
            // A single map is wrapped so that both result shapes go through the same loop.
            if(resultObj instanceof Map) {
                wsValidALs.add((Map)resultObj);
            }
            else if(resultObj instanceof List) {
                wsValidALs = (List)resultObj;
            }
            else {
                logger.error("The script execution results do not conform to the specified data structure for the ManagedValidAP");
            }
            if(Utils.isEmpty(wsValidALs)) {
                return resultList;
            }

            Date now = new Date(monitorItem.getTimestamp());
            List<ManagedValidAP> validAPs = new ArrayList<>();

            Object macAddressObj = null;
            Object modeObj = null;
            Object profileIdObj = null;
            Object rowStatusObj = null;
            Object locationObj = null;
            ManagedValidAP modelObj = null;
            for(Map<String, Object> validAP : wsValidALs) {
                // Only null entries are skipped here, so an empty map still yields a record that
                // carries just the switch id and timestamps.
                if(validAP == null) {
                    continue;
                }

                // As in parseMonitorValue, script output keys are matched without regard to case.
                validAP = new CaseInsensitiveMap(validAP);
                macAddressObj = validAP.get(macAddressKey);
                modeObj = validAP.get(apModeKey);
                profileIdObj = validAP.get(useProfileIdKey);
                rowStatusObj = validAP.get(rowStatusKey);
                locationObj = validAP.get(locationKey);

                modelObj = new ManagedValidAP();
                if(macAddressObj != null) {
                    modelObj.setWsAPMacAddress(macAddressObj.toString().toUpperCase());
                }
                if(modeObj != null) {
                    modelObj.setWsAPMode(modeObj.toString());
                }
                if(profileIdObj != null) {
                    modelObj.setWsUseAPProfileId(profileIdObj.toString());
                }
                if(rowStatusObj != null) {
                    modelObj.setWsAPConfigRowStatus(rowStatusObj.toString());
                }
                if(locationObj != null) {
                    modelObj.setWsAPLocation(locationObj.toString());
                }
                modelObj.setSwitchId(monitorItem.getDeviceId());
                modelObj.setCreateTime(now);
                modelObj.setCreateTimestamp(now.getTime());

                validAPs.add(modelObj);
            }

            return validAPs;
        }

        return resultList;
    }

    /**
     * Does nothing, because handle has already written the result to the cache.
     */
    @Override
    public void postHandle(Boolean result) {
    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    /**
     * Setter injection; handle depends on this service being set.
     */
    public void setCoreServerCacheService(CoreServerCacheService cacheService) {
        this.coreServerCacheService = cacheService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public ManagedValidAPDBService getManagedValidAPDBService() {
        return managedValidAPDBService;
    }

    public void setManagedValidAPDBService(ManagedValidAPDBService managedValidAPDBService) {
        this.managedValidAPDBService = managedValidAPDBService;
    }
}
