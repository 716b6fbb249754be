/*
 * Turns each syslog-status monitor item of a job into SyslogStatus records that say whether the
 * device sends syslog to this job's probe and what its syslog control state is. handle first
 * resolves the probe IP into a field, then for each item fetches the cached template and lets
 * parseStatuses choose script or map parsing; both paths compare the reported server addresses
 * with that IP. The results of all items go into one cache entry. Items whose device and template
 * call for a monitor alarm also become alarm parameters, sent in one batch after the loop.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.SyslogStatus;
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
import com.drarano.dview8.database.service.monitor.SyslogStatusDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to handle the Syslog Status monitor.
 * It parses the monitor items(MonitorItem) of the job to the monitor objects that match the monitor data structures
 * defined in the system, stores the results in the cache and
 * generates monitor alarm parameters for the devices that require them.
 */

public class SyslogStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(SyslogStatusJob.class);

    /**
     * Top-level keys and keys inside each row are looked up through CaseInsensitiveMap wrappers,
     * so device data in any letter case matches them. The sysLogServerAddress, sysLogServerState
     * and sysLogCtrlState names serve both as top-level list keys and as keys inside each row.
     */
    private static final String sysLogCtrlStateKey = "sysLogCtrlState";
    private static final String sysLogServerEntryKey = "sysLogServerEntry";
    private static final String sysLogServerStateKey = "sysLogServerState";
    private static final String sysLogServerAddressKey = "sysLogServerAddress";
    /**
     * A server state equal to Enable or Active, ignoring case, counts as enabled. Enable and
     * Disable also serve as the control state written when the device reports none.
     */
    private static final String enableValue = "Enable";
    private static final String disableValue = "Disable";
    private static final String activeValue = "Active";

    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private ProbeDBService probeDBService;
    private SyslogStatusDBService syslogStatusDBService;
    private CoreServerAlarmService coreServerAlarmService;
    private CoreServerCommonService coreServerCommonService;
    /**
     * Set at the start of every handle run and read by both parse paths. It stays null when the
     * job has no probe id or the probe is not found; then no address can match, because
     * equalsIgnoreCase(null) returns false.
     */
    private String probeIp = null;

    /**
     * Accepts every job content without checking it.
     */
    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    /**
     * Returns TRUE on every run. Items with an unknown template, or a template without an item,
     * are logged and skipped. The run status counts every item given, skipped ones included.
     */
    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItems = this.getJobContent();
        List<SyslogStatus> syslogStatuses = new ArrayList<>();
        List<String> deviceIds = new ArrayList<>();
        List<GeneralAlarmParam> alarmParams = new ArrayList<>();

        Date currentDate = new Date();
        MonitorTemplate monitorTemplate = null;
        String monitorId = null;
        String deviceId = null;
        List<SyslogStatus> subSyslogStatuses = null;
        GeneralAlarmParam alarmParam = null;
        List<Map> monitorValues = null;

        // Resolved once before the loop because every parse call compares the reported server
        // addresses with it.
        probeIp = this.lookupProbeIp(getJob().getProbeId());

        // 解析监测项
        for (MonitorItem monitorItem : monitorItems) {
            monitorId = monitorItem.getMonitorId();
            deviceId = monitorItem.getDeviceId();
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if (monitorTemplate == null) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }

            if (monitorTemplate.getMonitorItem() == null) {
                logger.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }

            // The device is added to deviceIds before the empty check, so a device that yielded no
            // status is still listed in the cached result.
            subSyslogStatuses = this.parseStatuses(monitorItem, monitorTemplate);
            deviceIds.add(deviceId);

            if (Utils.isEmpty(subSyslogStatuses)) {
                continue;
            }

            syslogStatuses.addAll(subSyslogStatuses);

            // 生成监测告警
            if (coreServerCommonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
                // One alarm parameter per item, stamped with the run's time rather than the
                // item's. It carries every status of that item, each converted to a map by
                // bean2Map.
                alarmParam = new GeneralAlarmParam();
                alarmParam.setDeviceId(deviceId);
                alarmParam.setDeviceIp(monitorItem.getDeviceIp());
                alarmParam.setCreateTimestamp(currentDate.getTime());
                alarmParam.setTemplateId(monitorId);

                monitorValues = new ArrayList<>();
                for (SyslogStatus syslogStatus : subSyslogStatuses) {
                    monitorValues.add(StringUtils.bean2Map(syslogStatus));
                }
                alarmParam.setValues(monitorValues);
                alarmParams.add(alarmParam);
            }
        }

        // 准备返回的透传数据
        List<JSONObject> pipeInData = new ArrayList<>();
        // All items share one JSON object inside a one-element list. deviceIds holds each device
        // whose item got past the template checks, and values holds the flattened statuses of all
        // of them.
        JSONObject pipeInJsonObject = new JSONObject();
        pipeInJsonObject.put("deviceIds", deviceIds);
        pipeInJsonObject.put("values", syslogStatuses);
        pipeInData.add(pipeInJsonObject);

        // 保存监测结果到缓存
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.SYSLOG_STATUS.getValue(), pipeInData);
        // 生成告警
        if (!Utils.isEmpty(alarmParams)) {
            coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }
        // 设置当前作业的状态
        getJob().setRunStatus(monitorItems.size() + " SyslogStatuses");

        return Boolean.TRUE;
    }

    /**
     * Does nothing, because handle already caches the results and raises the alarms.
     */
    @Override
    public void postHandle(Boolean flag) {
    }


    /**
     * Parse Syslog Statuses from the given monitor item and its corresponding monitor template.
     *
     * @param monitorItem     the given monitor item
     * @param monitorTemplate the monitor template of the given monitor item that contains a monitor object that just needs to be parsed
     * @return if parse successfully, return a list of Syslog Statuses; Otherwise, return null or an empty list.
     */
    private List<SyslogStatus> parseStatuses(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<SyslogStatus> syslogStatuses = null;

        // Null input gives null. The path depends only on whether the template item has a
        // non-empty oidExpression; the script path passes that expression on as the script to run.
        if (monitorItem == null || monitorTemplate == null) {
            return syslogStatuses;
        }

        // 通过脚本解析
        if (!Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            syslogStatuses = this.parseScriptStatuses(monitorItem, monitorTemplate);
        }
        // 通过Map解析
        else {
            syslogStatuses = this.parseMapStatuses(monitorItem, monitorTemplate);
        }

        return syslogStatuses;
    }


    /**
     * Parse Syslog Statuses from the given monitor item and its corresponding monitor template.
     * The map object defined in the monitor template is parsed.
     *
     * @param monitorItem     the given monitor item
     * @param monitorTemplate the monitor template of the given monitor item that contains a monitor object that just needs to be parsed
     * @return if parse successfully, return a list of Syslog Statuses; Otherwise, return null.
     */
    private List<SyslogStatus> parseMapStatuses(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<SyslogStatus> syslogStatuses = null;

        // formatParams must supply a monitorValue map from key to a list of row maps. If that map
        // is missing, is not a map or is empty, parsing ends with null.
        Map params = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(params)) {
            return syslogStatuses;
        }

        // Get the original monitor map from the params object
        Object rawMonitorValue = params.get("monitorValue");
        if ((rawMonitorValue == null) || !(rawMonitorValue instanceof Map)) {
            return syslogStatuses;
        }
        Map monitorMap = (Map) rawMonitorValue;
        if (Utils.isEmpty(monitorMap)) {
            return syslogStatuses;
        }
        // The wrapper lets the top-level keys match regardless of case.
        Map monitorCiMap = new CaseInsensitiveMap(monitorMap);

        // sysLogServerAddress
        boolean hasServerAddress = false;
        Object serverAddrValueObject = null;
        List<Map> sysLogAddressList = (List<Map>) monitorCiMap.get(sysLogServerAddressKey);
        List<Map> sysLogServerEntryList = (List<Map>) monitorCiMap.get(sysLogServerEntryKey);
        // When both the sysLogServerAddress list and the sysLogServerEntry list are present, the
        // entry list wins because it is assigned second. Only the chosen list is scanned for
        // addresses.
        if (!Utils.isEmpty(sysLogAddressList) || !Utils.isEmpty(sysLogServerEntryList)) {
            List<Map> sysLogServerAddrs = null;
            if (!Utils.isEmpty(sysLogAddressList)) {
                sysLogServerAddrs = sysLogAddressList;
            }

            if (!Utils.isEmpty(sysLogServerEntryList)) {
                sysLogServerAddrs = sysLogServerEntryList;
            }

            serverAddrValueObject = null;
            // The first row whose address equals the probe IP sets hasServerAddress; the
            // comparison ignores case and does not trim. For example, a row holding another
            // address followed by a row holding the probe IP matches on the second row.
            for (Map map : sysLogServerAddrs) {
                if (map == null) {
                    continue;
                }

                map = new CaseInsensitiveMap(map);
                serverAddrValueObject = map.get(sysLogServerAddressKey);
                if ((serverAddrValueObject != null) && !Utils.isEmpty(serverAddrValueObject.toString())
                        && serverAddrValueObject.toString().equalsIgnoreCase(probeIp)) {
                    hasServerAddress = true;
                    break;
                }
            }
        }

        // sysLogCtrlState
        Object sysLogCtrlStateObject = null;
        String sysLogCtrlState = null;
        // The first row with a non-empty sysLogCtrlState decides the control state. If no row has
        // one, it stays null and the server-state block below may fill in a default.
        List<Map> sysLogCtrlStateList = (List<Map>) monitorCiMap.get(sysLogCtrlStateKey);
        if (!Utils.isEmpty(sysLogCtrlStateList)) {
            for (Map map : sysLogCtrlStateList) {
                if (map == null) {
                    continue;
                }

                map = new CaseInsensitiveMap(map);
                sysLogCtrlStateObject = map.get(sysLogCtrlStateKey);
                if ((sysLogCtrlStateObject != null) && !Utils.isEmpty(sysLogCtrlStateObject.toString())) {
                    sysLogCtrlState = sysLogCtrlStateObject.toString();
                    break;
                }
            }
        }

        // sysLogServerState
        boolean isEnabled = false;
        List<Map> sysLogServerStateList = (List<Map>) monitorCiMap.get(sysLogServerStateKey);
        // With neither a server-state list nor an entry list, the device is treated as enabled,
        // and the control state defaults to Disable when none was reported.
        if (Utils.isEmpty(sysLogServerStateList) && Utils.isEmpty(sysLogServerEntryList)) {
            isEnabled = true;
            if (sysLogCtrlState == null) {
                sysLogCtrlState = disableValue;
            }
        } else if (!Utils.isEmpty(sysLogServerStateList)) {
            Object sysLogServerStateObject = null;
            // Only the first row with a non-null state is considered; later rows are never read.
            // Enable or Active marks the device enabled and defaults the control state to Enable.
            // Any other value leaves it disabled, with Disable as the default.
            for (Map map : sysLogServerStateList) {
                if (map == null) {
                    continue;
                }

                map = new CaseInsensitiveMap(map);
                sysLogServerStateObject = map.get(sysLogServerStateKey);
                if ((sysLogServerStateObject == null)) {
                    continue;
                }

                if (enableValue.equalsIgnoreCase(sysLogServerStateObject.toString())
                        || activeValue.equalsIgnoreCase(sysLogServerStateObject.toString())) {
                    isEnabled = true;
                    if (sysLogCtrlState == null) {
                        sysLogCtrlState = enableValue;
                    }
                    break;
                } else {
                    if (sysLogCtrlState == null) {
                        sysLogCtrlState = disableValue;
                    }
                    break;
                }
            }

        } else if (!Utils.isEmpty(sysLogServerEntryList)) {
            Object sysLogServerStateObject = null;
            // Entry rows are scanned until one counts as enabled: a row with no state, or with
            // Enable or Active, enables; other values do not. The first non-null row fixes the
            // default control state. So rows Disable then Enable give isEnabled true but control
            // state Disable.
            for (Map map : sysLogServerEntryList) {
                if (map == null) {
                    continue;
                }

                map = new CaseInsensitiveMap(map);
                sysLogServerStateObject = map.get(sysLogServerStateKey);
                if ((sysLogServerStateObject == null)) {
                    isEnabled = true;
                    if (sysLogCtrlState == null) {
                        sysLogCtrlState = disableValue;
                    }
                } else if (enableValue.equalsIgnoreCase(sysLogServerStateObject.toString())
                        || activeValue.equalsIgnoreCase(sysLogServerStateObject.toString())) {
                    isEnabled = true;
                    if (sysLogCtrlState == null) {
                        sysLogCtrlState = enableValue;
                    }
                } else {
                    if (sysLogCtrlState == null) {
                        sysLogCtrlState = disableValue;
                    }
                }

                if (isEnabled) {
                    break;
                }
            }
        }


        // Map parsing always yields exactly one status per item, timed by the item's own
        // timestamp.
        Date createDate = new Date(monitorItem.getTimestamp());
        syslogStatuses = new ArrayList<>();
        // LogServerAddress和LogServerState都符合要求才表示网管地址配置成功
        boolean managed = hasServerAddress && isEnabled;
        // managed needs both a matching address and an enabled state. An item that reports the
        // probe address with a Disable state gives managed false.
        SyslogStatus syslogStatus = new SyslogStatus();
        syslogStatus.setDeviceId(monitorItem.getDeviceId());
        syslogStatus.setManaged(managed);
        syslogStatus.setSyslogStatus(sysLogCtrlState);
        syslogStatus.setCreateTime(createDate);
        syslogStatus.setCreateTimestamp(createDate.getTime());
        syslogStatuses.add(syslogStatus);


        return syslogStatuses;
    }


    /**
     * Parse SyslogStatuses from the given monitor item and its corresponding monitor template.
     * The script object defined in the monitor template is parsed.
     *
     * @param monitorItem     the given monitor item
     * @param monitorTemplate the monitor template of the given monitor item that contains a monitor object that just needs to be parsed
     * @return if parse successfully, return a list of SyslogStatuses; Otherwise, return an empty list.
     */
    private List<SyslogStatus> parseScriptStatuses(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<SyslogStatus> syslogStatuses = new ArrayList<>();
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();

        // Unlike the map path, only a null params stops here; an empty map continues and then
        // fails the scriptVariable check. Every early exit returns an empty list, not null.
        Map params = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (params == null) {
            return syslogStatuses;
        }

        // Get the params that will be injected into the monitor script.
        Object rawScriptVariable = params.get("scriptVariable");
        if ((rawScriptVariable == null) || !(rawScriptVariable instanceof Map)) {
            return syslogStatuses;
        }
        Map scriptVariable = (Map) rawScriptVariable;

        // Execute the script defined in the monitor template to parse the monitor object.
        Object parsedResult = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptVariable);
        // A single map result is wrapped in a list so both result shapes share the loop below. Any
        // other result type, null included, yields an empty list.
        List<Map> retMaps = null;
        if (parsedResult instanceof Map) {
            retMaps = new ArrayList<>();
            retMaps.add((Map) parsedResult);
        } else if (parsedResult instanceof List) {
            retMaps = (List<Map>) parsedResult;
        } else {
            return syslogStatuses;
        }

        if (Utils.isEmpty(retMaps)) {
            return syslogStatuses;
        }


        Date createDate = new Date(monitorItem.getTimestamp());
        syslogStatuses = new ArrayList<>();
        // Each non-null result row becomes its own status, so one item may produce several. Each
        // row is wrapped so its keys match regardless of case.
        for (Map map : retMaps) {
            if (map == null) {
                continue;
            }

            map = new CaseInsensitiveMap(map);
            SyslogStatus syslogStatus = new SyslogStatus();
            Object sysLogServerAddressObject = map.get(sysLogServerAddressKey);
            Object sysLogCtrlStateObject = map.get(sysLogCtrlStateKey);
            Object sysLogServerStateObject = map.get(sysLogServerStateKey);
            boolean matchedAddress = false;

            // Here the address is trimmed before comparing. managed is set only when that address
            // matches and the same row's server state is Enable or Active. syslogStatus stays
            // unset when the row has no control state.
            if ((sysLogServerAddressObject != null) && !Utils.isEmpty(sysLogServerAddressObject.toString())
                    && sysLogServerAddressObject.toString().trim().equalsIgnoreCase(probeIp)) {
                matchedAddress = true;
            }
            if (sysLogCtrlStateObject != null) {
                syslogStatus.setSyslogStatus(sysLogCtrlStateObject.toString());
            }
            if (matchedAddress && (sysLogServerStateObject != null)
                    && (enableValue.equalsIgnoreCase(sysLogServerStateObject.toString()) || activeValue.equalsIgnoreCase(sysLogServerStateObject.toString()))) {
                syslogStatus.setManaged(true);
            } else {
                syslogStatus.setManaged(false);
            }


            syslogStatus.setDeviceId(monitorItem.getDeviceId());
            syslogStatus.setCreateTime(createDate);
            syslogStatus.setCreateTimestamp(createDate.getTime());
            syslogStatuses.add(syslogStatus);
        }

        return syslogStatuses;
    }

    /**
     * Returns null for an empty probe id or when the database has no such probe; otherwise it
     * returns the probe's ip, which may itself be null.
     */
    private String lookupProbeIp(String probeId) {
        String probeIp = null;

        if (Utils.isEmpty(probeId)) {
            return probeIp;
        }

        Probe probe = probeDBService.queryById(probeId, new String[]{"ip"});
        if (probe != null) {
            probeIp = probe.getIp();
        }

        return probeIp;
    }

    /**
     * Collaborators are injected through these setters. The ones handle uses must be set before it
     * runs, since it calls them without null checks.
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

    public ProbeDBService getProbeDBService() {
        return probeDBService;
    }

    public void setProbeDBService(ProbeDBService probeDBService) {
        this.probeDBService = probeDBService;
    }

    public SyslogStatusDBService getSyslogStatusDBService() {
        return syslogStatusDBService;
    }

    public void setSyslogStatusDBService(SyslogStatusDBService syslogStatusDBService) {
        this.syslogStatusDBService = syslogStatusDBService;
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
