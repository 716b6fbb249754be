/*
 * Turns a batch of monitor items into per-device SNMP trap status records, publishes them to the
 * monitor-result cache and raises alarms. handle looks up the probe's IP once and stores it in
 * probeIp, then fetches each item's template and picks one of two parsers. If the template's OID
 * expression is empty, the collected value map is read by fixed keys; otherwise the expression is
 * run as a script over the collected variables. Both parsers mark a device as managed only when a
 * trap manager IP equals the probe IP and a status reads Enable or Active. Results from all items
 * go into one cache entry and one alarm batch per run.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.TrapStatus;
import com.drarano.dview8.common.model.probe.Probe;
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
import com.drarano.dview8.database.service.monitor.TrapStatusDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The job content is the list of monitor items; handle returns TRUE once the batch is processed,
 * and postHandle does nothing with the result.
 */
public class TrapStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    private static final Logger log = LoggerFactory.getLogger(TrapStatusJob.class);

    /**
     * Keys are looked up without regard to case, both at the top of the collected value map and
     * inside each row of its lists.
     */
    private static final String TRAP_CTRL_STATE_KEY = "trapCtrlState";
    private static final String TRAP_MANAGER_ENTRY_KEY = "trapManagerEntry";
    private static final String TRAP_MANAGER_IP_KEY = "trapManagerIpAddress";
    private static final String TRAP_MANAGER_STATUS_KEY = "trapManagerStatus";

    /**
     * Status strings are compared with equalsIgnoreCase, and Enable and Active both count as
     * enabled. Enable and Disable also serve as fallback trap status text when no control state
     * was collected.
     */
    private static final String ENABLE_VALUE = "Enable";
    private static final String DISABLE_VALUE = "Disable";
    private static final String ACTIVE_VALUE = "Active";

    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private TrapStatusDBService trapStatusDBService;
    private ProbeDBService probeDBService;
    private CoreServerAlarmService coreServerAlarmService;
    private CoreServerCommonService coreServerCommonService;

    /**
     * Set at the start of every handle call and read by both parsers. It is null when the job has
     * no probe id or the probe is not found, and then no manager IP can match, since
     * equalsIgnoreCase(null) is false.
     */
    private String probeIp = null;

    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean handle() {
        List<MonitorItem> items = this.getJobContent();

        List<TrapStatus> trapStatusList = new ArrayList<>();
        List<String> deviceIds = new ArrayList<>();
        List<GeneralAlarmParam> alarmParams = new ArrayList<>();

        // One timestamp is shared by every alarm of this run, while each status record uses its
        // own item's timestamp.
        Date updateTime = new Date();
        String deviceId = null;
        String monitorId = null;
        MonitorTemplate monitorTemplate = null;

        // Looked up once per run, before the loop, because both parsers compare manager IPs
        // against the field it fills.
        probeIp = queryProbeIp(getJob().getProbeId());
        for (MonitorItem monitorItem : items) {
            monitorId = monitorItem.getMonitorId();
            deviceId = monitorItem.getDeviceId();

            // Get the monitor template
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if (monitorTemplate == null) {
                log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }

            if (monitorTemplate.getMonitorItem() == null) {
                log.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }

            List<TrapStatus> trapStatuses = this.collectTrapStatuses(monitorItem, monitorTemplate);

            // The device id is recorded even when nothing is parsed, so the cache entry lists
            // every device whose template was valid, not only those with results.
            deviceIds.add(deviceId);

            if (Utils.isEmpty(trapStatuses)) {
                continue;
            }

            trapStatusList.addAll(trapStatuses);

            // generate the alarm if it is enabled for this device and template
            if (coreServerCommonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
                GeneralAlarmParam alarmParam = new GeneralAlarmParam();
                alarmParam.setDeviceId(deviceId);
                alarmParam.setDeviceIp(monitorItem.getDeviceIp());
                alarmParam.setCreateTimestamp(updateTime.getTime());
                alarmParam.setTemplateId(monitorId);

                List<Map<String, Object>> values = new ArrayList<>();
                for (TrapStatus trapStatus : trapStatuses) {
                    // Each status record becomes one value map of the alarm, so an item whose
                    // script returns three rows gives one alarm with three values.
                    Map<String, Object> valueMap = StringUtils.bean2Map(trapStatus);
                    values.add(valueMap);
                }
                alarmParam.setValues(values);
                alarmParams.add(alarmParam);
            }

        }

        // A single JSON object holds the device ids and status records of the whole run, stored
        // under the trap status category.
        List<Object> monitorResultParams = new ArrayList<Object>();

        JSONObject monitorResultObjct = new JSONObject();
        monitorResultObjct.put("deviceIds", deviceIds);
        monitorResultObjct.put("values", trapStatusList);
        monitorResultParams.add(monitorResultObjct);

        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.TRAP_STATUS.getValue(), monitorResultParams);

        if (!Utils.isEmpty(alarmParams)) {
            this.coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }

        // The count covers every item received, including those skipped for a missing template or
        // template item.
        getJob().setRunStatus(items.size() + " TrapStatuses");

        return Boolean.TRUE;
    }

    /**
     * Returns null only for null arguments. Otherwise it chooses the parser from the template
     * item's OID expression: the fixed-key map path when it is empty, or the script path, which
     * runs the expression.
     */
    private List<TrapStatus> collectTrapStatuses(MonitorItem item, MonitorTemplate template) {
        if (item == null || template == null) {
            return null;
        }

        List<TrapStatus> trapStatuses = null;

        if (Utils.isEmpty(template.getMonitorItem().getOidExpression())) {
            trapStatuses = this.collectTrapStatusesFromMap(item, template);
        } else {
            trapStatuses = this.collectTrapStatusesFromScript(item, template);
        }

        return trapStatuses;
    }

    /**
     * Builds exactly one record per item, or an empty list when the formatted params or the
     * monitorValue map is missing or empty. Managed needs both a probe IP match in a manager list
     * and flag set by the status rules. The text is the first trapCtrlState found, or else Enable
     * or Disable from those rules.
     */
    private List<TrapStatus> collectTrapStatusesFromMap(MonitorItem item, MonitorTemplate template) {
        List<TrapStatus> trapStatuses = new ArrayList<>();

        Date updateTime = new Date(item.getTimestamp());
        Map<String, Object> queryParams = MonitorDataParser.formatParams(item, template);
        if (Utils.isEmpty(queryParams)) {
            return trapStatuses;
        }

        Object monitorValueObj = queryParams.get("monitorValue");
        if (monitorValueObj == null || !(monitorValueObj instanceof Map)) {
            return trapStatuses;
        }

        Map<String, Object> monitorValueMap = (Map<String, Object>)monitorValueObj;
        if (Utils.isEmpty(monitorValueMap)) {
            return trapStatuses;
        }

        // Lookups through this wrapper ignore key case, so trapctrlstate and trapCtrlState both
        // match.
        CaseInsensitiveMap ciMap = new CaseInsensitiveMap(monitorValueMap);

        boolean flag = false;

        String trapStatValue = null;
        List<Map<String, Object>> trapCtrlList = (List<Map<String, Object>>) ciMap.get(TRAP_CTRL_STATE_KEY);
        List<Map<String, Object>> trapStatusList = (List<Map<String, Object>>) ciMap.get(TRAP_MANAGER_STATUS_KEY);
        List<Map<String, Object>> trapManagerList = (List<Map<String, Object>>) ciMap.get(TRAP_MANAGER_ENTRY_KEY);
        List<Map<String, Object>> trapManagerIpList = (List<Map<String, Object>>) ciMap.get(TRAP_MANAGER_IP_KEY);

        boolean isInProbeServer = false;

        // If either manager list is present, check whether it holds the probe ip
        if (!Utils.isEmpty(trapManagerList) || !Utils.isEmpty(trapManagerIpList)) {
            List<Map<String, Object>> managerList = null;
            if (!Utils.isEmpty(trapManagerIpList)) {
                managerList = trapManagerIpList;
            }

            // When both lists are present the manager entry list wins because it is assigned
            // second. The IP is still read from each row's trapManagerIpAddress key.
            if (!Utils.isEmpty(trapManagerList)) {
                managerList = trapManagerList;
            }

            String manangerIp = null;
            for (Map<String, Object> managerMap : managerList) {
                if (managerMap == null) {
                    continue;
                }

                CaseInsensitiveMap managerCI = new CaseInsensitiveMap(managerMap);
                Object manangerIpObj = managerCI.get(TRAP_MANAGER_IP_KEY);
                if (manangerIpObj == null || Utils.isEmpty(manangerIpObj.toString())) {
                    continue;
                }

                // The match ignores case but is not trimmed here, unlike the script path, which
                // trims the manager IP first.
                if (manangerIpObj.toString().equalsIgnoreCase(this.probeIp)) {
                    isInProbeServer = true;
                    break;
                }

            }
        }

        // Takes the trapCtrlState of the first non-null row that has one; any later rows are
        // ignored.
        if (!Utils.isEmpty(trapCtrlList)) {
            for (Map<String, Object> trapCtrlMap : trapCtrlList) {
                if (trapCtrlMap == null) {
                    continue;
                }

                CaseInsensitiveMap trapCtrlCI = new CaseInsensitiveMap(trapCtrlMap);
                Object ctrlObj = trapCtrlCI.get(TRAP_CTRL_STATE_KEY);
                if (ctrlObj == null) {
                    continue;
                }

                trapStatValue = ctrlObj.toString();
                break;
            }
        }

        // Without any manager status data the device counts as managed; otherwise the status decides
        if (Utils.isEmpty(trapStatusList) && Utils.isEmpty(trapManagerList)) {
            flag = true;
            // Every fallback below is applied only when no control state was found, so a collected
            // trapCtrlState is never replaced.
            if (trapStatValue == null) {
                trapStatValue = DISABLE_VALUE;
            }
        } else if (!Utils.isEmpty(trapStatusList)) {
            // Only the first row with a status value is checked
            boolean isEnable = false;
            for (Map<String, Object> trapStatusMap : trapStatusList) {
                if (trapStatusMap == null) {
                    continue;
                }

                CaseInsensitiveMap trapStatusCI = new CaseInsensitiveMap(trapStatusMap);
                Object statusObj = trapStatusCI.get(TRAP_MANAGER_STATUS_KEY);
                if (statusObj == null) {
                    continue;
                }

                // Example: rows [null, {trapManagerStatus: ACTIVE}, {trapManagerStatus: Disable}]
                // skip the null row, match ACTIVE ignoring case, set isEnable and stop, so the
                // Disable row is never read.
                if (ENABLE_VALUE.equalsIgnoreCase(statusObj.toString()) || ACTIVE_VALUE.equalsIgnoreCase(statusObj.toString())) {
                    isEnable = true;
                } else {
                    isEnable = false;
                    if (trapStatValue == null) {
                        trapStatValue = DISABLE_VALUE;
                    }
                }

                break;
            }

            if (isEnable) {
                flag = true;
                if (trapStatValue == null) {
                    trapStatValue = ENABLE_VALUE;
                }
            }
        } else if (!Utils.isEmpty(trapManagerList)) {
            // Stop at the first manager entry that is enabled or has no status
            for (Map<String, Object> trapManagerMap : trapManagerList) {
                if (trapManagerMap == null) {
                    continue;
                }

                CaseInsensitiveMap trapManagerCI = new CaseInsensitiveMap(trapManagerMap);
                Object statusObj = trapManagerCI.get(TRAP_MANAGER_STATUS_KEY);
                // An entry with no status key counts as enabled for flag, but its fallback text is
                // Disable.
                if (statusObj == null) {
                    flag = true;
                    if (trapStatValue == null) {
                        trapStatValue = DISABLE_VALUE;
                    }
                } else {
                    if (ENABLE_VALUE.equalsIgnoreCase(statusObj.toString()) || ACTIVE_VALUE.equalsIgnoreCase(statusObj.toString())) {
                        flag = true;
                        if (trapStatValue == null) {
                            trapStatValue = ENABLE_VALUE;
                        }
                    } else {
                        // A disabled entry clears flag and the loop goes on, so flag ends true
                        // only if a later entry is enabled or has no status. Example: [Disable,
                        // Enable] with no control state gives flag true and text Disable, which
                        // was taken from the first entry.
                        flag = false;
                        if (trapStatValue == null) {
                            trapStatValue = DISABLE_VALUE;
                        }
                    }
                }

                if (flag) {
                    break;
                }
            }
        }

        boolean isCollectedSNMPTrap = false;
        if (isInProbeServer && flag) {
            isCollectedSNMPTrap = true;
        }

        TrapStatus trapStatus = new TrapStatus();
        trapStatus.setDeviceId(item.getDeviceId());
        trapStatus.setManaged(isCollectedSNMPTrap);
        trapStatus.setTrapStatus(trapStatValue);
        trapStatus.setCreateTime(updateTime);
        trapStatus.setCreateTimestamp(updateTime.getTime());

        trapStatuses.add(trapStatus);

        return trapStatuses;
    }

    /**
     * Runs the template's OID expression as a script over the scriptVariable map and builds one
     * record per returned row. A Map result counts as one row and a List result as its rows; any
     * other result, or null, yields an empty list. Each row is judged only on its own IP and
     * status, and the text comes only from that row's trapCtrlState.
     */
    private List<TrapStatus> collectTrapStatusesFromScript(MonitorItem item, MonitorTemplate template) {
        List<TrapStatus> trapStatuses = new ArrayList<>();

        Date updateTime = new Date(item.getTimestamp());
        MonitorTemplateItem templateItem = template.getMonitorItem();

        Map<String, Object> queryParams = MonitorDataParser.formatParams(item, template);
        // Only null is rejected here, whereas the map path also returns early on an empty params
        // map.
        if (queryParams == null) {
            return trapStatuses;
        }

        Object scriptResultObj = queryParams.get("scriptVariable");
        if (scriptResultObj == null || !(scriptResultObj instanceof Map)) {
            return trapStatuses;
        }

        Map<String, Object> scriptResultMap = (Map<String, Object>)scriptResultObj;

        Object returnVal = MonitorDataParser.execMonitorScript(templateItem.getOidExpression(), scriptResultMap);

        Map<String, Object> scriptResult = null;
        List<Map<String, Object>> scriptResults = new ArrayList<>();

        if (returnVal instanceof Map) {
            scriptResult = (Map<String, Object>)returnVal;
            scriptResults = new ArrayList<>();
            scriptResults.add(scriptResult);
        } else if (returnVal instanceof List) {
            scriptResults = new ArrayList<>();
            scriptResults = (List<Map<String, Object>>) returnVal;
        }

        boolean isInProbeServer = false;
        Object managerStatusObj = null;
        Object ctrlStatusObj =null;

        for (Map<String, Object> retMap : scriptResults) {
            if (retMap == null) {
                continue;
            }

            CaseInsensitiveMap ciMap = new CaseInsensitiveMap(retMap);
            TrapStatus trapStatus = new TrapStatus();

            Object trapManagerIPObj = ciMap.get(TRAP_MANAGER_IP_KEY);
            managerStatusObj = ciMap.get(TRAP_MANAGER_STATUS_KEY);
            ctrlStatusObj = ciMap.get(TRAP_CTRL_STATE_KEY);

            // Reset for each row so that one row's match does not carry into the next.
            isInProbeServer = false;

            if (trapManagerIPObj != null && !Utils.isEmpty(trapManagerIPObj.toString()) && trapManagerIPObj.toString().trim().equalsIgnoreCase(this.probeIp)) {
                isInProbeServer = true;
            }

            if (ctrlStatusObj != null) {
                trapStatus.setTrapStatus(ctrlStatusObj.toString());
            }

            // Managed only when this row's IP is the probe's and its status is Enable or Active; a
            // missing status or a different IP leaves it false.
            if (isInProbeServer && managerStatusObj != null) {
                if (ENABLE_VALUE.equalsIgnoreCase(managerStatusObj.toString())
                        || ACTIVE_VALUE.equalsIgnoreCase(managerStatusObj.toString())) {
                    trapStatus.setManaged(true);
                } else {
                    trapStatus.setManaged(false);
                }
            } else {
                trapStatus.setManaged(false);
            }

            trapStatus.setDeviceId(item.getDeviceId());
            trapStatus.setCreateTime(updateTime);
            trapStatus.setCreateTimestamp(updateTime.getTime());
            trapStatuses.add(trapStatus);
        }

        return trapStatuses;
    }

    /**
     * Reads only the ip column of the probe. Returns null for an empty id or when no probe is
     * found.
     */
    private String queryProbeIp(String probeId) {
        if (Utils.isEmpty(probeId)) {
            return null;
        }

        String probeIp = null;

        Probe model = this.probeDBService.queryById(probeId, new String[]{"ip"});
        if (model != null) {
            probeIp = model.getIp();
        }

        return probeIp;
    }

    @Override
    public void postHandle(Boolean result) {
    }

    /**
     * Dependencies are injected through these setters; handle needs the cache, common, alarm and
     * probe services set before it runs.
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

    public TrapStatusDBService getTrapStatusDBService() {
        return trapStatusDBService;
    }

    public void setTrapStatusDBService(TrapStatusDBService trapStatusDBService) {
        this.trapStatusDBService = trapStatusDBService;
    }

    public ProbeDBService getProbeDBService() {
        return probeDBService;
    }

    public void setProbeDBService(ProbeDBService probeDBService) {
        this.probeDBService = probeDBService;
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
