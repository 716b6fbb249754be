/*
 * Turns each telnet-status monitor item into a DeviceExtInfo that records whether the device
 * reports telnet status and port keys, plus the last status and port values found. handle fetches
 * the item's cached template, and parseExtInfo picks script or map parsing from the template's
 * oidExpression. Every non-null result goes into one list cached under the telnet category. Items
 * whose device and template call for a monitor alarm also produce an alarm parameter holding the
 * status and port; all such parameters are sent in one batch after the loop.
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
 * This class is used to handle the TELNET status monitor.
 * It parses the telnet status items from the list of monitor items
 * to the monitor objects that match the monitor data structures
 * defined in the system.
 */

public class TelnetStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(TelnetStatusJob.class);

    /**
     * telnetStatusKey and telnetStatusValueKey hold the same name, so status rows use the same key
     * as the list that contains them. telnetTcpPortKey names the port in device data, while
     * telnetPortKey is only the name used in alarm values.
     */
    private static final String telnetStatusKey = "telnetStatus";
    private static final String telnetTcpPortKey = "telnetTcpPort";
    private static final String telnetStatusValueKey = "telnetStatus";
    private static final String telnetPortKey = "telnetPort";

    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private CoreServerAlarmService coreServerAlarmService;
    private CoreServerCommonService coreServerCommonService;

    /**
     * Accepts every job content without checking it.
     */
    @Override
    public boolean check() {
        return true;
    }

    /**
     * Returns TRUE on every run. Items with no template or no template item are logged and
     * skipped. Items whose parsing returns null are dropped without a log. The run status counts
     * every item given.
     */
    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItems = this.getJobContent();
        List<DeviceExtInfo> deviceExtInfos = new ArrayList<>();
        List<GeneralAlarmParam> alarmParams = new ArrayList<>();

        Date currentDate = new Date();
        MonitorTemplate monitorTemplate = null;
        String monitorId = null;
        String deviceId = null;
        DeviceExtInfo extInfo = null;
        GeneralAlarmParam alarmParam = null;
        Map<String, Object> monitorValue = null;
        List<Map<String, Object>> monitorValues = null;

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

            // A null result drops the item from both the cached list and the alarms.
            extInfo = this.parseExtInfo(monitorItem, monitorTemplate);
            if (extInfo == null) {
                continue;
            }
            deviceExtInfos.add(extInfo);

            // 生成监测告警
            if (coreServerCommonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
                // The alarm carries one value map holding the parsed status and port under
                // telnetStatus and telnetPort, stamped with the run's time. The status is null
                // when the device reported none.
                alarmParam = new GeneralAlarmParam();
                alarmParam.setDeviceId(deviceId);
                alarmParam.setDeviceIp(monitorItem.getDeviceIp());
                alarmParam.setCreateTimestamp(currentDate.getTime());
                alarmParam.setTemplateId(monitorId);

                monitorValues = new ArrayList<>();
                monitorValue = new HashMap<>();
                monitorValue.put(telnetStatusKey, extInfo.getTelnetStatus());
                monitorValue.put(telnetPortKey, extInfo.getTelnetPort());
                monitorValues.add(monitorValue);

                alarmParam.setValues(monitorValues);
                alarmParams.add(alarmParam);
            }


        }
        // 保存监测结果到缓存
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.TELNET_STATUS.getValue(), deviceExtInfos);
        // 生成告警
        if (!Utils.isEmpty(alarmParams)) {
            coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }
        // 设置当前作业的状态
        getJob().setRunStatus(monitorItems.size() + " TelnetStatus");

        return Boolean.TRUE;
    }

    /**
     * Does nothing, because handle already caches the results and raises the alarms.
     */
    @Override
    public void postHandle(Boolean flag) {
    }

    /**
     * Parse the Telnet Status from the given monitor item and its corresponding monitor template.
     *
     * @param monitorItem     the given monitor item
     * @param monitorTemplate the monitor template of the given monitor item that contains a monitor object that just needs to be parsed
     * @return if parse successfully, return the Telnet Status; Otherwise, return null.
     */
    private DeviceExtInfo parseExtInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        DeviceExtInfo deviceExtInfo = null;

        // Null input gives null. A non-empty oidExpression means the template carries a script;
        // otherwise the map form is parsed.
        if (monitorItem == null || monitorTemplate == null) {
            return deviceExtInfo;
        }

        if (!Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            deviceExtInfo = this.parseScriptExtInfo(monitorItem, monitorTemplate);
        } else {
            deviceExtInfo = this.parseMapExtInfo(monitorItem, monitorTemplate);
        }

        return deviceExtInfo;
    }


    /**
     * Parse the Telnet Status from the given monitor item and its corresponding monitor template.
     * The map object defined in the monitor template is parsed.
     *
     * @param monitorItem     the given monitor item
     * @param monitorTemplate the monitor template of the given monitor item that contains a monitor object that just needs to be parsed
     * @return if parse successfully, return the Telnet Status; Otherwise, return null.
     */
    private DeviceExtInfo parseMapExtInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        DeviceExtInfo deviceExtInfo = null;
        // A missing, non-map or empty monitorValue returns null, so no DeviceExtInfo is produced
        // for that item.
        Map params = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(params)) {
            return deviceExtInfo;
        }

        Object rawMonitorValue = params.get("monitorValue");
        if (rawMonitorValue == null || !(rawMonitorValue instanceof Map)) {
            return deviceExtInfo;
        }
        Map monitorMap = (Map) rawMonitorValue;
        if (Utils.isEmpty(monitorMap)) {
            return deviceExtInfo;
        }
        // Only the top-level keys become case-insensitive. The rows inside each list are read with
        // their exact key case.
        Map monitorCiMap = new CaseInsensitiveMap(monitorMap);

        // Both support flags start false and turn true as soon as their key is present, even if
        // its list is empty or its values are null.
        deviceExtInfo = new DeviceExtInfo();
        deviceExtInfo.setDeviceId(monitorItem.getDeviceId());
        deviceExtInfo.setSupportTelnet(false);
        deviceExtInfo.setSupportTelnetPort(false);

        if (monitorCiMap.containsKey(telnetStatusKey)) {
            deviceExtInfo.setSupportTelnet(true);
            List<Map> telnetStatusList = (List<Map>) monitorCiMap.get(telnetStatusKey);
            if (!Utils.isEmpty(telnetStatusList)) {
                // All rows are read without a break, so the last non-null status wins. For
                // example, rows telnetStatus=up then telnetStatus=down leave down.
                for (Map telnetStatusMap : telnetStatusList) {
                    if (telnetStatusMap == null) {
                        continue;
                    }

                    if (telnetStatusMap.get(telnetStatusValueKey) != null) {
                        deviceExtInfo.setTelnetStatus(telnetStatusMap.get(telnetStatusValueKey).toString());
                    }
                }
            }
        }


        if (monitorCiMap.containsKey(telnetTcpPortKey)) {
            deviceExtInfo.setSupportTelnetPort(true);
            List<Map> telnetPortList = (List<Map>) monitorCiMap.get(telnetTcpPortKey);
            if (!Utils.isEmpty(telnetPortList)) {
                for (Map portMap : telnetPortList) {
                    if (portMap == null) {
                        continue;
                    }

                    // Non-numeric port values are skipped, keeping any port taken from an earlier
                    // row. As with status, the last numeric value wins.
                    if (portMap.get(telnetTcpPortKey) != null && Utils.isNumeric(portMap.get(telnetTcpPortKey).toString())) {
                        deviceExtInfo.setTelnetPort(Integer.parseInt(portMap.get(telnetTcpPortKey).toString()));
                    }
                }
            }

        }

        return deviceExtInfo;
    }


    /**
     * Parse the Telnet status from the given monitor item and its corresponding monitor template.
     * The script object defined in the monitor template is parsed.
     *
     * @param monitorItem     the given monitor item
     * @param monitorTemplate the monitor template of the given monitor item that contains a monitor object that just needs to be parsed
     * @return if parse successfully, return the Telnet Status; Otherwise, return null.
     */
    private DeviceExtInfo parseScriptExtInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        DeviceExtInfo deviceExtInfo = null;
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();

        // Only a null params ends here. An empty one fails the scriptVariable check next; both
        // cases return null.
        Map params = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (params == null) {
            return deviceExtInfo;
        }

        Object rawScriptVariable = params.get("scriptVariable");
        if (rawScriptVariable == null || !(rawScriptVariable instanceof Map)) {
            return deviceExtInfo;
        }
        Map scriptVariable = (Map) rawScriptVariable;

        Object parsedResult = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptVariable);

        List<Map> retMaps = null;
        // A single map is wrapped in a list. Any other type, null included, is logged and leaves
        // retMaps null, so the method returns null below.
        if (parsedResult instanceof Map) {
            retMaps = new ArrayList<>();
            retMaps.add((Map) parsedResult);
        } else if (parsedResult instanceof List) {
            retMaps = (List<Map>) parsedResult;
        } else {
            logger.error("The script execution results do not conform to the specified data structure for the TelnetStatus");
        }

        if (Utils.isEmpty(retMaps)) {
            return deviceExtInfo;
        }

        deviceExtInfo = new DeviceExtInfo();
        deviceExtInfo.setDeviceId(monitorItem.getDeviceId());
        deviceExtInfo.setSupportTelnet(false);
        deviceExtInfo.setSupportTelnetPort(false);

        // All rows merge into one DeviceExtInfo for the device. A flag turns true if any row has
        // its key, and later rows overwrite earlier status or port values. Keys here match only
        // with exact case, since the rows are not wrapped.
        for (Map map : retMaps) {
            if (map == null) {
                continue;
            }

            // telnet status
            if (map.containsKey(telnetStatusKey)) {
                deviceExtInfo.setSupportTelnet(true);
                if (map.get(telnetStatusKey) != null) {
                    deviceExtInfo.setTelnetStatus(map.get(telnetStatusKey).toString());
                }
            }

            // telnet port
            if (map.containsKey(telnetTcpPortKey)) {
                deviceExtInfo.setSupportTelnetPort(true);
                if (map.get(telnetTcpPortKey) != null && Utils.isNumeric(map.get(telnetTcpPortKey).toString())) {
                    deviceExtInfo.setTelnetPort(Integer.parseInt(map.get(telnetTcpPortKey).toString()));
                }
            }


        }

        return deviceExtInfo;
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
