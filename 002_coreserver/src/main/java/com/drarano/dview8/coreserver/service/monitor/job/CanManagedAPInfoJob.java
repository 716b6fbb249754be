/*
 * Turns a batch of monitor items into records of failed wireless access points and publishes them,
 * together with the polled device ids, to the core server cache. handle walks the items and looks
 * up each item's template in the cache. queryCanManagedAPInfos then picks one of two parsers.
 * parseMonitorValueInfos reads collected monitor values, laid out either column-wise or as
 * ready-made rows, and parseScriptResultInfos runs the template's expression as a script and reads
 * the rows it returns. Both parsers build each record the same way, from a case-insensitive map of
 * the wsFailedAP* keys, and stamp it with the item's device id and timestamp; the cache service
 * must be injected through its setter before handle runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.CanManagedAPInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.CanManagedAPInfoDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 获取可管理AP信息的配置信息
 */
public class CanManagedAPInfoJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(CanManagedAPInfoJob.class);

    /**
     * Key of the row layout, in which the monitor value map holds a list with one map per access
     * point; it is consulted only when the MAC column key is absent.
     */
    private static final String failureStatusEntryKey = "wsFailureAPStatusEntry";
    /**
     * Key whose presence selects the column layout; it takes priority over the row layout key even
     * when both are present.
     */
    private static final String macAddressKey = "wsFailedAPMacAddress";

    /**
     * Used in handle for both template lookup by monitor id and publishing the combined result, so
     * a job that runs without this set fails on the first item.
     */
    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private CanManagedAPInfoDBService canManagedAPInfoDBService;

    /**
     * Returns true unconditionally; no precondition on the job content is tested here.
     */
    @Override
    public boolean check() {
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Boolean handle() {
        // The loop below dereferences this list directly, so a null job content throws instead of
        // publishing an empty result.
        List<MonitorItem> monitorItemList = getJobContent();

        List<CanManagedAPInfo> canManagedAPInfoList = new ArrayList<>();
        // Collects one entry per item that passed the template checks, so a device polled through
        // two items appears twice.
        List<String> deviceIds = new ArrayList<>();
        String monitorId = null;
        String deviceId = null;
        MonitorTemplate monitorTemplate = null;
        for (MonitorItem monitorItem : monitorItemList) {
            monitorId = monitorItem.getMonitorId();
            deviceId = monitorItem.getDeviceId();
            // An item whose template is missing, or whose template has no item section, is only
            // logged and skipped. Its device id is then absent from deviceIds, unlike an item that
            // parses to nothing.
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if (monitorTemplate == null) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }
            if (monitorTemplate.getMonitorItem() == null) {
                logger.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }
            List<CanManagedAPInfo> canManagedAPInfoList_tmp = queryCanManagedAPInfos(monitorItem, monitorTemplate);
            // The device id is recorded before the emptiness check, so a device whose parse yields
            // null or an empty list still appears in deviceIds while adding no values.
            deviceIds.add(deviceId);
            if (Utils.isEmpty(canManagedAPInfoList_tmp)) {
                continue;
            }
            canManagedAPInfoList.addAll(canManagedAPInfoList_tmp);
        }
        // The payload is a one-element list holding a single object for the whole batch. For
        // example, items for devices A and B yielding 3 and 0 records publish deviceIds [A, B]
        // with 3 values.
        List<JSONObject> retDatas = new ArrayList<>();
        JSONObject retData = new JSONObject();
        retData.put("deviceIds", deviceIds);
        retData.put("values", canManagedAPInfoList);
        retDatas.add(retData);
        // Publishes even when every item was skipped, in which case both lists are empty.
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.CAN_MANAGED_AP_INFO.getValue(),
                retDatas);
        // Counts input monitor items, not access point records: 5 items yielding 40 records still
        // report "5 CanManagedAPs".
        getJob().setRunStatus(monitorItemList.size() + " CanManagedAPs");
        // Per-item problems are only logged, so the job reports success unless an exception
        // escapes.
        return true;
    }

    /**
     * Returns null for a null argument or when the chosen parser finds nothing. handle tests the
     * result with Utils.isEmpty before adding it.
     */
    private List<CanManagedAPInfo> queryCanManagedAPInfos(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<CanManagedAPInfo> canManagedAPInfoList = null;
        if (monitorItem == null || monitorTemplate == null) {
            return canManagedAPInfoList;
        }

        // A blank or absent OID expression means the values were already collected and only need
        // reading. Otherwise the expression is treated as a script to evaluate.
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            canManagedAPInfoList = parseMonitorValueInfos(monitorItem, monitorTemplate);
        } else {
            canManagedAPInfoList = parseScriptResultInfos(monitorItem, monitorTemplate);
        }

        return canManagedAPInfoList;
    }

    /**
     * Reads the formatted "monitorValue" map in one of two layouts and converts every non-null row
     * to a record. Each missing or empty input returns null rather than an empty list.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private List<CanManagedAPInfo> parseMonitorValueInfos(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<CanManagedAPInfo> canManagedAPInfoList = null;
        Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(formatParams)) {
            return canManagedAPInfoList;
        }
        Object monitorValue = formatParams.get("monitorValue");
        // Any non-Map value, including a scalar or a list, ends parsing with null.
        if (monitorValue == null || !(monitorValue instanceof Map)) {
            return canManagedAPInfoList;
        }
        Map<String, Object> monitorValueMap = (Map<String, Object>) monitorValue;
        if (Utils.isEmpty(monitorValueMap)) {
            return canManagedAPInfoList;
        }
        // The wrapper copies the map with lower-cased keys, so "WSFAILEDAPMACADDRESS" and
        // "wsFailedAPMacAddress" match the same entry.
        Map<String, Object> monitorValueMap_ignoreCase = new CaseInsensitiveMap(monitorValueMap);
        List<Map<String, Object>> monitorResultList = null;
        if (monitorValueMap_ignoreCase.get(macAddressKey) != null) {
            monitorResultList = new ArrayList<>();
            // Column layout: each field key maps to its own list, and the element at index i of
            // every list belongs to the same access point. A value of another type raises
            // ClassCastException out of this method.
            List<Map<String, Object>> canManagedAPInfoMapList_mac = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get(macAddressKey);
            List<Map<String, Object>> canManagedAPInfoMapList_ip = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get("wsFailedAPIpAddress");
            List<Map<String, Object>> canManagedAPInfoMapList_vendor = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get("wsFailedAPVendorId");
            List<Map<String, Object>> canManagedAPInfoMapList_software = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get("wsFailedAPSoftwareVersion");
            List<Map<String, Object>> canManagedAPInfoMapList_hw = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get("wsFailedAPHWType");
            List<Map<String, Object>> canManagedAPInfoMapList_failure = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get("wsFailedAPFailureType");
            List<Map<String, Object>> canManagedAPInfoMapList_protocol = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get("wsFailedAPProtocolVersion");
            List<Map<String, Object>> canManagedAPInfoMapList_switch = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get("wsFailedAPReportingSwitch");
            List<Map<String, Object>> canManagedAPInfoMapList_sw_mac = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get("wsFailedAPSwitchMacAddress");
            List<Map<String, Object>> canManagedAPInfoMapList_sw_ip = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get("wsFailedAPSwitchIpAddress");
            // The row count is the length of the longest column, and null or empty columns are
            // ignored. For example, 3 MACs, 2 IPs and no other columns give 3 rows, and row index
            // 2 carries only a MAC.
            int canManagedInfoMapsSize = 0;
            if (!Utils.isEmpty(canManagedAPInfoMapList_mac)
                    && canManagedAPInfoMapList_mac.size() > canManagedInfoMapsSize) {
                canManagedInfoMapsSize = canManagedAPInfoMapList_mac.size();
            }
            if (!Utils.isEmpty(canManagedAPInfoMapList_ip)
                    && canManagedAPInfoMapList_ip.size() > canManagedInfoMapsSize) {
                canManagedInfoMapsSize = canManagedAPInfoMapList_ip.size();
            }
            if (!Utils.isEmpty(canManagedAPInfoMapList_vendor)
                    && canManagedAPInfoMapList_vendor.size() > canManagedInfoMapsSize) {
                canManagedInfoMapsSize = canManagedAPInfoMapList_vendor.size();
            }
            if (!Utils.isEmpty(canManagedAPInfoMapList_software)
                    && canManagedAPInfoMapList_software.size() > canManagedInfoMapsSize) {
                canManagedInfoMapsSize = canManagedAPInfoMapList_software.size();
            }
            if (!Utils.isEmpty(canManagedAPInfoMapList_hw)
                    && canManagedAPInfoMapList_hw.size() > canManagedInfoMapsSize) {
                canManagedInfoMapsSize = canManagedAPInfoMapList_hw.size();
            }
            if (!Utils.isEmpty(canManagedAPInfoMapList_failure)
                    && canManagedAPInfoMapList_failure.size() > canManagedInfoMapsSize) {
                canManagedInfoMapsSize = canManagedAPInfoMapList_failure.size();
            }
            if (!Utils.isEmpty(canManagedAPInfoMapList_protocol)
                    && canManagedAPInfoMapList_protocol.size() > canManagedInfoMapsSize) {
                canManagedInfoMapsSize = canManagedAPInfoMapList_protocol.size();
            }
            if (!Utils.isEmpty(canManagedAPInfoMapList_switch)
                    && canManagedAPInfoMapList_switch.size() > canManagedInfoMapsSize) {
                canManagedInfoMapsSize = canManagedAPInfoMapList_switch.size();
            }
            if (!Utils.isEmpty(canManagedAPInfoMapList_sw_mac)
                    && canManagedAPInfoMapList_sw_mac.size() > canManagedInfoMapsSize) {
                canManagedInfoMapsSize = canManagedAPInfoMapList_sw_mac.size();
            }
            if (!Utils.isEmpty(canManagedAPInfoMapList_sw_ip)
                    && canManagedAPInfoMapList_sw_ip.size() > canManagedInfoMapsSize) {
                canManagedInfoMapsSize = canManagedAPInfoMapList_sw_ip.size();
            }
            // Rows are rebuilt with the canonical key spelling so that the shared record-building
            // loop below can read both layouts the same way.
            for (int i = 0; i < canManagedInfoMapsSize; i++) {
                Map<String, Object> resultMap = new HashMap<>();

                // Each column element is itself a map, read with the column name as key in any
                // letter case, like the outer map. An index past a shorter column's end leaves that field absent instead of throwing.
                if (!Utils.isEmpty(canManagedAPInfoMapList_ip) && canManagedAPInfoMapList_ip.size() > i) {
                    resultMap.put("wsFailedAPIpAddress", new CaseInsensitiveMap(canManagedAPInfoMapList_ip.get(i)).get("wsFailedAPIpAddress"));
                }

                if (!Utils.isEmpty(canManagedAPInfoMapList_mac) && canManagedAPInfoMapList_mac.size() > i) {
                    resultMap.put("wsFailedAPMacAddress", new CaseInsensitiveMap(canManagedAPInfoMapList_mac.get(i)).get("wsFailedAPMacAddress"));
                }
                if (!Utils.isEmpty(canManagedAPInfoMapList_vendor) && canManagedAPInfoMapList_vendor.size() > i) {
                    resultMap.put("wsFailedAPVendorId", new CaseInsensitiveMap(canManagedAPInfoMapList_vendor.get(i)).get("wsFailedAPVendorId"));
                }
                if (!Utils.isEmpty(canManagedAPInfoMapList_failure) && canManagedAPInfoMapList_failure.size() > i) {
                    resultMap.put("wsFailedAPFailureType", new CaseInsensitiveMap(canManagedAPInfoMapList_failure.get(i)).get("wsFailedAPFailureType"));
                }
                if (!Utils.isEmpty(canManagedAPInfoMapList_software) && canManagedAPInfoMapList_software.size() > i) {
                    resultMap.put("wsFailedAPSoftwareVersion", new CaseInsensitiveMap(canManagedAPInfoMapList_software.get(i)).get("wsFailedAPSoftwareVersion"));
                }
                if (!Utils.isEmpty(canManagedAPInfoMapList_hw) && canManagedAPInfoMapList_hw.size() > i) {
                    resultMap.put("wsFailedAPHWType", new CaseInsensitiveMap(canManagedAPInfoMapList_hw.get(i)).get("wsFailedAPHWType"));
                }
                if (!Utils.isEmpty(canManagedAPInfoMapList_protocol) && canManagedAPInfoMapList_protocol.size() > i) {
                    resultMap.put("wsFailedAPProtocolVersion", new CaseInsensitiveMap(canManagedAPInfoMapList_protocol.get(i)).get("wsFailedAPProtocolVersion"));
                }
                if (!Utils.isEmpty(canManagedAPInfoMapList_switch) && canManagedAPInfoMapList_switch.size() > i) {
                    resultMap.put("wsFailedAPReportingSwitch", new CaseInsensitiveMap(canManagedAPInfoMapList_switch.get(i)).get("wsFailedAPReportingSwitch"));
                }
                if (!Utils.isEmpty(canManagedAPInfoMapList_sw_mac) && canManagedAPInfoMapList_sw_mac.size() > i) {
                    resultMap.put("wsFailedAPSwitchMacAddress", new CaseInsensitiveMap(canManagedAPInfoMapList_sw_mac.get(i)).get("wsFailedAPSwitchMacAddress"));
                }
                if (!Utils.isEmpty(canManagedAPInfoMapList_sw_ip) && canManagedAPInfoMapList_sw_ip.size() > i) {
                    resultMap.put("wsFailedAPSwitchIpAddress", new CaseInsensitiveMap(canManagedAPInfoMapList_sw_ip.get(i)).get("wsFailedAPSwitchIpAddress"));
                }

                // Every row here holds at least one key, because the row count comes from a column
                // that has an element at this index, but its value may be null.
                monitorResultList.add(resultMap);
            }

        } else if (monitorValueMap_ignoreCase.get(failureStatusEntryKey) != null) {
            // Row layout: the list already holds one map per access point. An empty list stops
            // parsing with null.
            List<Map<String, Object>> canManagedAPInfoMapList = (List<Map<String, Object>>) monitorValueMap_ignoreCase
                    .get(failureStatusEntryKey);
            if (Utils.isEmpty(canManagedAPInfoMapList)) {
                return canManagedAPInfoList;
            }
            monitorResultList = new ArrayList<>();
            // Copied into a fresh list so the loop below never iterates the source map's own list.
            monitorResultList.addAll(canManagedAPInfoMapList);
        }
        // Neither layout key was present, so there is nothing to convert.
        if (monitorResultList == null) {
            return canManagedAPInfoList;
        }
        String deviceId = monitorItem.getDeviceId();
        Date createTime = null;
        // A positive item timestamp is used as is, and zero or negative falls back to the current
        // time. Every record from this item shares one time.
        if (monitorItem.getTimestamp() > 0) {
            createTime = new Date(monitorItem.getTimestamp());
        } else {
            createTime = new Date();
        }
        canManagedAPInfoList = new ArrayList<>();
        String mac = null;
        String ip = null;
        String vendor = null;
        String softVersion = null;
        String hwType = null;
        String failureType = null;
        String protocolVersion = null;
        String reportingSwitch = null;
        String switchMac = null;
        String switchIp = null;
        Object value = null;
        // Null rows are skipped. Unlike the script path, a row without a MAC still yields a record
        // with that field unset.
        for (Map<String, Object> canManagedAPInfoMap : monitorResultList) {
            if (canManagedAPInfoMap == null) {
                continue;
            }
            Map<String, Object> canManagedAPInfoMap_ignoreCase = new CaseInsensitiveMap(canManagedAPInfoMap);
            value = canManagedAPInfoMap_ignoreCase.get("wsFailedAPMacAddress");
            // Any value type is accepted and stored through toString, so a numeric vendor id 9
            // becomes "9".
            mac = value == null ? null : value.toString();
            value = canManagedAPInfoMap_ignoreCase.get("wsFailedAPIpAddress");
            ip = value == null ? null : value.toString();
            value = canManagedAPInfoMap_ignoreCase.get("wsFailedAPVendorId");
            vendor = value == null ? null : value.toString();
            value = canManagedAPInfoMap_ignoreCase.get("wsFailedAPSoftwareVersion");
            softVersion = value == null ? null : value.toString();
            value = canManagedAPInfoMap_ignoreCase.get("wsFailedAPHWType");
            hwType = value == null ? null : value.toString();
            value = canManagedAPInfoMap_ignoreCase.get("wsFailedAPFailureType");
            failureType = value == null ? null : value.toString();
            value = canManagedAPInfoMap_ignoreCase.get("wsFailedAPProtocolVersion");
            protocolVersion = value == null ? null : value.toString();
            value = canManagedAPInfoMap_ignoreCase.get("wsFailedAPReportingSwitch");
            reportingSwitch = value == null ? null : value.toString();
            value = canManagedAPInfoMap_ignoreCase.get("wsFailedAPSwitchMacAddress");
            switchMac = value == null ? null : value.toString();
            value = canManagedAPInfoMap_ignoreCase.get("wsFailedAPSwitchIpAddress");
            switchIp = value == null ? null : value.toString();
            CanManagedAPInfo canManagedAPInfo = new CanManagedAPInfo();
            if (mac != null) {
                // The AP MAC and the switch MAC are upper-cased for a consistent form, e.g.
                // "00:1a:2b:3c:4d:5e" becomes "00:1A:2B:3C:4D:5E". IPs and the other fields keep
                // their case.
                canManagedAPInfo.setMac(mac.toUpperCase());
            }
            if (ip != null) {
                canManagedAPInfo.setIp(ip);
            }
            if (vendor != null) {
                canManagedAPInfo.setVendor(vendor);
            }
            if (softVersion != null) {
                canManagedAPInfo.setSoftVersion(softVersion);
            }
            if (hwType != null) {
                canManagedAPInfo.setHwType(hwType);
            }
            if (failureType != null) {
                canManagedAPInfo.setFailureType(failureType);
            }
            if (protocolVersion != null) {
                canManagedAPInfo.setProtocolVersion(protocolVersion);
            }
            if (reportingSwitch != null) {
                canManagedAPInfo.setReportingSwitch(reportingSwitch);
            }
            if (switchIp != null) {
                canManagedAPInfo.setSwitchIp(switchIp);
            }
            if (switchMac != null) {
                canManagedAPInfo.setSwitchMac(switchMac.toUpperCase());
            }
            // The same instant is stored both as a Date and as epoch milliseconds.
            canManagedAPInfo.setCreateTime(createTime);
            canManagedAPInfo.setCreateTimestamp(createTime.getTime());
            canManagedAPInfo.setDeviceId(deviceId);
            canManagedAPInfoList.add(canManagedAPInfo);
        }

        return canManagedAPInfoList;
    }

    /**
     * Evaluates the template's OID expression as a script against the item's script variables,
     * then converts the rows it returns. Every row must carry a MAC.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private List<CanManagedAPInfo> parseScriptResultInfos(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<CanManagedAPInfo> canManagedAPInfoList = null;
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
        List<Map<String, Object>> monitorResultList = null;
        Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        // Without script variables the script is not run and the result is null.
        Object scriptVariable = formatParams.get("scriptVariable");
        if (scriptVariable == null) {
            return canManagedAPInfoList;
        }
        Map<String, Object> scriptVariableMap = (Map<String, Object>) scriptVariable;
        // A single Map result becomes a one-row list and a List result is used as the rows.
        // Anything else, including null, is logged and ends with null.
        Object result = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptVariableMap);
        if (result instanceof Map) {
            Map<String, Object> monitorData = (Map<String, Object>) result;
            monitorResultList = new ArrayList<>();
            monitorResultList.add(monitorData);
        } else if (result instanceof List) {
            monitorResultList = (List<Map<String, Object>>) result;
        } else {
            logger.error("The script execution results do not conform to the specified data structure for the Can Managed AP Info");
        }
        // An empty result list also returns null, not an empty list.
        if (Utils.isEmpty(monitorResultList)) {
            return canManagedAPInfoList;
        }
        String deviceId = monitorItem.getDeviceId();
        Date createTime = null;
        // Same rule as the value path: a non-positive timestamp is replaced by the current time.
        if (monitorItem.getTimestamp() > 0) {
            createTime = new Date(monitorItem.getTimestamp());
        } else {
            createTime = new Date();
        }
        canManagedAPInfoList = new ArrayList<>();
        String mac = null;
        String ip = null;
        String vendor = null;
        String softVersion = null;
        String hwType = null;
        String failureType = null;
        String protocolVersion = null;
        String reportingSwitch = null;
        String switchMac = null;
        String switchIp = null;
        Object value = null;
        // Null rows are skipped without affecting the rows after them.
        for (Map<String, Object> monitorValue : monitorResultList) {
            if (monitorValue == null) {
                continue;
            }
            Map<String, Object> monitorValue_ignoreCase = new CaseInsensitiveMap(monitorValue);
            value = monitorValue_ignoreCase.get("wsFailedAPMacAddress");
            mac = value == null ? null : value.toString();
            value = monitorValue_ignoreCase.get("wsFailedAPIpAddress");
            ip = value == null ? null : value.toString();
            value = monitorValue_ignoreCase.get("wsFailedAPVendorId");
            vendor = value == null ? null : value.toString();
            value = monitorValue_ignoreCase.get("wsFailedAPSoftwareVersion");
            softVersion = value == null ? null : value.toString();
            value = monitorValue_ignoreCase.get("wsFailedAPHWType");
            hwType = value == null ? null : value.toString();
            value = monitorValue_ignoreCase.get("wsFailedAPFailureType");
            failureType = value == null ? null : value.toString();
            value = monitorValue_ignoreCase.get("wsFailedAPProtocolVersion");
            protocolVersion = value == null ? null : value.toString();
            value = monitorValue_ignoreCase.get("wsFailedAPReportingSwitch");
            reportingSwitch = value == null ? null : value.toString();
            value = monitorValue_ignoreCase.get("wsFailedAPSwitchMacAddress");
            switchMac = value == null ? null : value.toString();
            value = monitorValue_ignoreCase.get("wsFailedAPSwitchIpAddress");
            switchIp = value == null ? null : value.toString();
            // A row without a MAC stops the loop and returns only the records built before it. For
            // example, rows [A, no MAC, C] return just A's record, and C is never read.
            if (mac == null) {
                logger.error("Invalid mac for the canManagedAPInfo(value: {})", mac);
                return canManagedAPInfoList;
            }
            CanManagedAPInfo canManagedAPInfo = new CanManagedAPInfo();
            // Upper-cased so MACs from scripts have the same form as MACs read by the value path.
            canManagedAPInfo.setMac(mac.toUpperCase());
            if (ip != null) {
                canManagedAPInfo.setIp(ip);
            }
            if (vendor != null) {
                canManagedAPInfo.setVendor(vendor);
            }
            if (softVersion != null) {
                canManagedAPInfo.setSoftVersion(softVersion);
            }
            if (hwType != null) {
                canManagedAPInfo.setHwType(hwType);
            }
            if (failureType != null) {
                canManagedAPInfo.setFailureType(failureType);
            }
            if (protocolVersion != null) {
                canManagedAPInfo.setProtocolVersion(protocolVersion);
            }
            if (reportingSwitch != null) {
                canManagedAPInfo.setReportingSwitch(reportingSwitch);
            }
            if (switchMac != null) {
                canManagedAPInfo.setSwitchMac(switchMac.toUpperCase());
            }
            if (switchIp != null) {
                canManagedAPInfo.setSwitchIp(switchIp);
            }
            // Time and device id are set last, from values fixed once per item before the loop.
            canManagedAPInfo.setCreateTime(createTime);
            canManagedAPInfo.setCreateTimestamp(createTime.getTime());
            canManagedAPInfo.setDeviceId(deviceId);
            canManagedAPInfoList.add(canManagedAPInfo);
        }

        return canManagedAPInfoList;
    }

    /**
     * Does nothing with handle's result, so publishing in handle is the job's only output.
     */
    @Override
    public void postHandle(Boolean result) {
    }

    /************************** GETTERS and SETTERS ***********************************/
    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    /**
     * Must be called before handle runs, since handle calls this service for every item and again
     * to publish.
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

    public CanManagedAPInfoDBService getCanManagedAPInfoDBService() {
        return canManagedAPInfoDBService;
    }

    public void setCanManagedAPInfoDBService(CanManagedAPInfoDBService canManagedAPInfoDBService) {
        this.canManagedAPInfoDBService = canManagedAPInfoDBService;
    }

}
