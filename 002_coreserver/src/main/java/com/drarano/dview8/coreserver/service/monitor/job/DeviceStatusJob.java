/*
 * Turns device-status monitor results into device extension records (firmware, hardware, private
 * MAC, serial number, total flash), then caches them, raises monitor alarms and queues rediscovery
 * for devices whose stored firmware differs from the reported one. handle walks each result, finds
 * its template in the cache and picks a parser: a template with an OID expression runs it as a
 * script over the result's script variables, and one without reads the structured monitor value
 * through a case-insensitive map. For tasks of type "device-info-monitor", each result also closes
 * the pending firmware-upgrade config task named by the task's business id, marking it Done or
 * Failed. The services come in through the setters, and handle uses them without null checks.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.enums.OIDUnitTypeEnum;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoverySchedule;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.discovery.ScheduleEnum;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.NetworkUtil;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.discovery.CoreServerDiscoveryService;
import com.drarano.dview8.coreserver.service.maintenance.job.BatchConfigParser;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job whose content is the monitor items of one task. Every return path of handle yields TRUE, so
 * the Boolean result carries no success signal; problems show up only in the logs.
 */
public class DeviceStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(DeviceStatusJob.class);
    /**
     * Keys looked up in the monitor value or script output, one per extension attribute; the value
     * path ignores their case only at the outer level.
     */
    private static final String FIRMWARE_KEY = "Firmware";
    private static final String HARDWARE_KEY = "Hardware";
    private static final String PRIVATE_MAC_ADDRESS_KEY = "PrivateMacAddress";
    private static final String SERIAL_NUMBER_KEY = "SerialNumber";
    private static final String TOTAL_FLASH_KEY = "TotalFlash";

    /**
     * Field names used both as the alarm value keys in handle and as the extension-info columns
     * written by updateDeviceExtInfos.
     */
    private static final String FW_VERSION_FIELD = "fwVersion";
    private static final String HW_VERSION_FIELD = "hwVersion";

    private static final String PRIVATE_MAC_FIELD = "privateMac";
    private static final String SERIAL_NUMBER_FIELD = "serialNumber";
    private static final String TOTAL_FLASH_FIELD = "totalFlash";
    private static final String SUPPORT_TOTAL_FLASH_FIELD = "supportTotalFlash";

    private CoreServerCacheService cacheService;
    private CoreServerDiscoveryService discoveryService;
    private DeviceDBService deviceDBService;
    private NetworkDBService networkDBService;
    private CoreServerAlarmService alarmService;
    private ConfigTaskDBService configTaskDBService;
    private CoreServerCommonService commonService;
    private TaskDBService taskDBService;

    @Override
    public boolean check() {
        // Every job is accepted; no precondition is checked before handle.
        return Boolean.TRUE;
    }

    @Override
    public Boolean handle() {
        // The task supplies the type that enables the firmware-upgrade branch and the business id
        // that updateDeviceFirmwareVersion resolves to a config task.
        Task job = this.getJob();
        List<MonitorItem> monitorResultList = this.getJobContent();
        // Only firmware-related "device-info-monitor" tasks log the whole batch, so the upgrade
        // flow can be traced against its input.
        if ("device-info-monitor".equals(job.getTaskType())) {
            logger.info("[MonitorResult @ DeviceStatus] fw update device info.\ntask:{}\nmonitorItems:{}",
                    Utils.obj2JsonStr(job), Utils.obj2JsonStr(monitorResultList));
        }
        List<DeviceExtInfo> deviceExtInfoList = new ArrayList<DeviceExtInfo>();
        List<GeneralAlarmParam> generalAlarmParams = new ArrayList<GeneralAlarmParam>();

        // One timestamp for the whole batch, so every alarm built in this call has the same create
        // time.
        Date now = new Date();
        // Build alarm data and logic processing variables
        String deviceId = null;
        String monitorId = null;
        DeviceExtInfo deviceExtInfo = null;
        GeneralAlarmParam alarmParam = null;
        List<Map<String, Object>> valueList = null;
        Map<String, Object> valueMap = null;
        MonitorTemplate monitorTemplate = null;

        // Parse each monitoring result into device extension information; devices whose
        // firmware version changed are rediscovered and the results are cached
        for (MonitorItem item : monitorResultList) {
            monitorId = item.getMonitorId();
            deviceId = item.getDeviceId();
            if (LogPrint.LogDeviceStatus) {
                logger.info("[MonitorResult @ DeviceStatus] IP:{},Result:{}", item.getDeviceIp(),
                        Utils.obj2JsonStr(item));
            }
            // Get device monitoring templates
            monitorTemplate = cacheService.getMonitorTemplate(monitorId);
            // Monitoring items with an invalid monitoring template id are skipped with an error log
            if (monitorTemplate == null) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }
            if (monitorTemplate.getMonitorItem() == null) {
                logger.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }
            // Returns null when the parser extracts nothing, for example when the monitor value is
            // not a non-empty map or the script output is neither a Map nor a List.
            deviceExtInfo = this.parseDeviceExtInfo(item, monitorTemplate);
            // Update the status of a pending firmware upgrade task
            this.updateDeviceFirmwareVersion(job, deviceId, deviceExtInfo);
            if (deviceExtInfo == null) {
                if ("device-info-monitor".equals(job.getTaskType())) {
                    logger.info("[MonitorResult @ DeviceStatus] monitor data handle null.\ntask:{}\nmonitorItem:{}",
                            Utils.obj2JsonStr(job), Utils.obj2JsonStr(item));
                }
                continue;
            }
            // Only parsed records enter this list; it drives the database lookup, the firmware
            // comparison and the cache write below.
            deviceExtInfoList.add(deviceExtInfo);

            this.updateDeviceFirmwareVersion(job, deviceId, deviceExtInfo);
            // Judging that this monitoring template wants to generate alarms
            if (commonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
                alarmParam = new GeneralAlarmParam();
                alarmParam.setDeviceId(deviceId);
                alarmParam.setDeviceIp(item.getDeviceIp());
                alarmParam.setCreateTimestamp(now.getTime());
                alarmParam.setTemplateId(monitorId);
                valueList = new ArrayList<Map<String, Object>>();
                // 告警内容与DeviceExtInfo 保持一致
                valueMap = new HashMap<String, Object>();
                valueMap.put(FW_VERSION_FIELD, deviceExtInfo.getFwVersion());
                valueMap.put(HW_VERSION_FIELD, deviceExtInfo.getHwVersion());
                valueMap.put(SERIAL_NUMBER_FIELD, deviceExtInfo.getSerialNumber());
                valueMap.put(TOTAL_FLASH_FIELD, deviceExtInfo.getTotalFlash());
                valueMap.put(PRIVATE_MAC_FIELD, deviceExtInfo.getPrivateMac());
                valueList.add(valueMap);
                alarmParam.setValues(valueList);
                generalAlarmParams.add(alarmParam);
            }
        }

        // Alarms are only added after a record is added here, so an empty id list also means there
        // are no alarms to raise.
        List<String> deviceIds = deviceExtInfoList.stream().map(DeviceExtInfo::getDeviceId)
                .collect(Collectors.toList());
        if (Utils.isEmpty(deviceIds)) {
            return Boolean.TRUE;
        }
        // Only the stored extInfo column is loaded; its firmware version is the baseline that
        // submitDiscoveryForFwChange compares with the newly reported one.
        List<Device> deviceList = this.deviceDBService.queryIn(Lists.newArrayList(deviceIds),
                new String[] { "extInfo" });
        // When none of the parsed devices exist in the database, caching and alarm generation are
        // skipped as well, not just the comparison.
        if (Utils.isEmpty(deviceList)) {
            return Boolean.TRUE;
        }
        // Rediscover devices whose firmware version changed
        this.submitDiscoveryForFwChange(deviceList, deviceExtInfoList);

        // Cache the monitoring results through the cache service
        cacheService.putMonitorResultData(MonitorCategoryEnum.DEVICE_STATUS.getValue(), deviceExtInfoList);

        if (!Utils.isEmpty(generalAlarmParams)) {
            alarmService.generateGeneralMonitorAlarms(generalAlarmParams);
        }

        // Counts every input item, including ones skipped for a bad template or a failed parse;
        // for example, 12 items give "12 DeviceStatus".
        this.getJob().setRunStatus(monitorResultList.size() + " DeviceStatus");
        return Boolean.TRUE;
    }

    // Completes the firmware upgrade task of a "device-info-monitor" task:
    // 1. record the reported firmware version in the config result
    // 2. update the status of the maintenance task and the device upgrade status
    private void updateDeviceFirmwareVersion(Task task, String deviceId, DeviceExtInfo deviceExtInfo) {
        Date updateTime = new Date();
        // Other task types return at once, so ordinary status monitoring never touches config
        // tasks or the device upgrade fields.
        if ("device-info-monitor".equals(task.getTaskType())) {
            List<ConfigTask> updateConfigTaskList = new ArrayList<ConfigTask>();
            Map<String, List<DeviceConfigResult>> updateMaintanceFileMap = Maps.newHashMap();
            List<Device> updateDevices = Lists.newArrayList();
            // A null record gives an empty version and upgradeSuccess false; a record whose
            // firmware field stayed unset also counts as a failed upgrade.
            String fwVersion = deviceExtInfo == null ? "" : deviceExtInfo.getFwVersion();
            boolean upgradeSuccess = (deviceExtInfo != null && !Utils.isEmpty(fwVersion));
            String taskBusinessId = task.getBusinessId();
            // The monitor task's business id is taken as the config task id; when no config task
            // is found, the method logs and returns without changes.
            ConfigTask configTask = configTaskDBService.queryConfigTaskById(taskBusinessId);
            if (configTask == null) {
                logger.info(
                        "!!![FirmwareUpgarde @ UpdateFwVersion] ConfigTask is null.deviceId:{},fw:{},configTask:{}",
                        deviceId, fwVersion, configTask == null ? "NULL" : Utils.obj2JsonStr(configTask));
                return;
            }

            // Picks the execution record whose execute time equals the config task's current
            // execute time, so results from earlier runs are left untouched.
            SingleExecutionConfigResult exeConfigResult = findConfigResultByExecuteTime(
                    configTask.getAllConfigResults(), configTask.getExecuteTime());
            if (null == exeConfigResult || Utils.isEmpty(exeConfigResult.getConfigResults())) {
                logger.info("!!![FirmwareUpgarde @ UpdateFwVersion] configTask data is invalid.deviceId:{},configTask:{}",
                        deviceId, Utils.obj2JsonStr(configTask));
                return;
            }

            List<DeviceConfigResult> deviceConfigResults = exeConfigResult.getConfigResults();
            // Only the first device result is examined and updated, but the whole list is stored
            // under the config task id for the log step below.
            DeviceConfigResult deviceConfigResult = deviceConfigResults.get(0);
            List<JSONObject> messages = deviceConfigResult.getResultMessages();
            String status = "";
            if (messages != null && !messages.isEmpty()) {
                status = messages.get(0).getString("status");
            }
            // All three must hold: configured successfully, still "Running", and first message
            // status "Updating Version Info". A result already set to "Done" or "Failed" falls
            // into the else branch and is only logged, so a repeat call changes nothing.
            if (Boolean.TRUE.equals(deviceConfigResult.getConfigSuccess())
                    && "Running".equals(deviceConfigResult.getDeliverStatus())
                    && "Updating Version Info".equals(status)) {
                deviceConfigResult.setUpgradeFwVersion(fwVersion);
                // For example, reported firmware "2.1.0" gives "Done" and an empty version gives
                // "Failed"; the same string goes to the device result, the execution record, the
                // task's latest result and the device.
                String deliverStatus = upgradeSuccess ? "Done" : "Failed";
                deviceConfigResult.setDeliverStatus(deliverStatus);
                // The new message is appended through BatchConfigParser with the text "Done" or
                // "Updating Version Failed", matching the deliver status chosen above.
                deviceConfigResult.setResultMessages(BatchConfigParser.addMessages(
                        deviceConfigResult.getResultMessages(),
                        upgradeSuccess ? "Done" : "Updating Version Failed"));

                exeConfigResult.setDeliverStatus(deliverStatus);

                configTask.setLatestResult(deliverStatus);
                configTask.setStatus("3");
                configTask.setConfigType("Firmware Upgrade");
                configTask.setUpdateTime(updateTime);

                if (LogPrint.LogFirmware) {
                    logger.info("[FirmwareUpgarde @ UpdateFwVersion] \ndeviceId:{}\nfw:{}\nupdateConfigTask:{}", deviceId,
                            upgradeSuccess ? fwVersion : "Updating Version Failed",
                            Utils.obj2JsonStr(configTask));
                }
                updateConfigTaskList.add(configTask);
                updateMaintanceFileMap.put(configTask.getConfigTaskId(), deviceConfigResults);

                // A fresh Device carrying only the id and the upgrade fields; the column list
                // passed to updateDevices limits the write to those fields.
                Device device = new Device();
                device.setId(deviceId);
                device.setUpgradeStatus("End");
                device.setUpdateTime(updateTime);
                device.setLatestUpgradeResult(deliverStatus);
                updateDevices.add(device);

                // Update ConfigTaskList
                configTaskDBService.updateConfigTasks(updateConfigTaskList,
                        new String[] { "latestResult", "allConfigResults", "updateTime" });
                this.deviceDBService.updateDevices(updateDevices,
                        new String[] { "upgradeStatus", "latestUpgradeResult", "updateTime" });
                // Update Maintance File Status
                BatchConfigParser.releaseMaintanceFileStatus(updateConfigTaskList);
                // Update ConfigTask Log
                BatchConfigParser.recordDeviceConfigLogs(updateConfigTaskList, updateMaintanceFileMap);
            } else {
                logger.info(
                        "!!![FirmwareUpgarde @ UpdateFwVersion] configResult is invalid.deviceId:{},configResult:{}",
                        deviceId, Utils.obj2JsonStr(deviceConfigResult));
            }
        }
    }

    /**
     * Returns null for an empty list, a blank execute time or no match.
     */
    private SingleExecutionConfigResult findConfigResultByExecuteTime(
            List<SingleExecutionConfigResult> allConfigResults, String executeTime) {
        if (Utils.isEmpty(allConfigResults)) {
            return null;
        }

        // Searches from the end, so when several executions share the same execute time, the last
        // one in the list is returned.
        for (int i = allConfigResults.size() - 1; i >= 0; i--) {
            SingleExecutionConfigResult singleConfigResult = allConfigResults.get(i);
            if (!Utils.isEmpty(executeTime) && executeTime.equals(singleConfigResult.getExecuteTime())) {
                return singleConfigResult;
            }
        }
        return null;
    }

    @Override
    public void postHandle(Boolean result) {
    }

    /**
     * Null inputs return null; handle has already rejected templates without a monitor item, so
     * getMonitorItem is non-null here.
     */
    private DeviceExtInfo parseDeviceExtInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        DeviceExtInfo deviceExtInfo = null;
        if (monitorItem == null || monitorTemplate == null) {
            return deviceExtInfo;
        }
        // An empty OID expression selects the structured-value parser; any expression is treated
        // as a script and evaluated over the script variables.
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            deviceExtInfo = this.parseDeviceExtInfoFromMonitorValue(monitorItem, monitorTemplate);
        } else {
            deviceExtInfo = this.parseDeviceExtInfoFromScript(monitorItem, monitorTemplate);
        }
        return deviceExtInfo;
    }

    private DeviceExtInfo parseDeviceExtInfoFromMonitorValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        DeviceExtInfo deviceExtInfo = null;
        // The "monitorValue" entry must be a non-empty Map; otherwise no record is built and the
        // caller sees null.
        Map<String, Object> params = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(params)) {
            return deviceExtInfo;
        }
        Object monitorValueObj = params.get("monitorValue");
        if (monitorValueObj == null || !(monitorValueObj instanceof Map<?, ?>)) {
            return deviceExtInfo;
        }
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Map<String, Object> monitorValueMap = (Map) monitorValueObj;
        if (Utils.isEmpty(monitorValueMap)) {
            return deviceExtInfo;
        }
        // 对象内属性大小写无感知
        @SuppressWarnings({ "rawtypes" })
        Map deviceExtInfoCIMap = new CaseInsensitiveMap(monitorValueMap);

        deviceExtInfo = new DeviceExtInfo();
        deviceExtInfo.setDeviceId(monitorItem.getDeviceId());

        // 获取固件信息,首先从返回结果的Map中 取固件版本的对象
        List<Map<String, Object>> firmwareMapList = (List<Map<String, Object>>) deviceExtInfoCIMap.get(FIRMWARE_KEY);

        // 获取硬件信息,首先从返回结果的Map中 取硬件版本的对象
        List<Map<String, Object>> hardwareMapList = (List<Map<String, Object>>) deviceExtInfoCIMap.get(HARDWARE_KEY);

        // 获取PrivateMac
        List<Map<String, Object>> privateMacMapList = (List<Map<String, Object>>) deviceExtInfoCIMap
                .get(PRIVATE_MAC_ADDRESS_KEY);

        // 获取SerialNumber
        List<Map<String, Object>> serialNumberMapList = (List<Map<String, Object>>) deviceExtInfoCIMap
                .get(SERIAL_NUMBER_KEY);

        // 获取TotalFlash
        List<Map<String, Object>> totalFlashMapList = (List<Map<String, Object>>) deviceExtInfoCIMap
                .get(TOTAL_FLASH_KEY);

        // Every non-null row overwrites the previous one, so the last row wins; rows
        // [{Firmware:"1.0"},{Firmware:"2.0"}] give "2.0". Hardware, MAC and serial number follow
        // the same rule.
        if (!Utils.isEmpty(firmwareMapList)) {
            for (Map<String, Object> firmwareMap : firmwareMapList) {
                if (firmwareMap != null && firmwareMap.get(FIRMWARE_KEY) != null) {
                    // The value must be a String; any other type fails this cast.
                    String fwVersion = (String) firmwareMap.get(FIRMWARE_KEY);
                    // fwVersion 包含 ":" 时按16进制字符串进行格式化处理
                    if (!Utils.isEmpty(fwVersion) && fwVersion.contains(":")) {
                        fwVersion = fwVersion.replace(":", "");
                        fwVersion = Utils.hexStr2Str(fwVersion.toUpperCase());
                    }
                    deviceExtInfo.setFwVersion(fwVersion);
                }
            }
        }
        if (!Utils.isEmpty(hardwareMapList)) {
            for (Map<String, Object> hardwareMap : hardwareMapList) {
                if (hardwareMap != null && hardwareMap.get(HARDWARE_KEY) != null) {
                    deviceExtInfo.setHwVersion(hardwareMap.get(HARDWARE_KEY).toString());
                }
            }
        }
        if (!Utils.isEmpty(privateMacMapList)) {
            for (Map<String, Object> proMacMap : privateMacMapList) {
                if (proMacMap != null && proMacMap.get(PRIVATE_MAC_ADDRESS_KEY) != null) {
                    deviceExtInfo.setPrivateMac(proMacMap.get(PRIVATE_MAC_ADDRESS_KEY).toString());
                }
            }
        }
        if (!Utils.isEmpty(serialNumberMapList)) {
            for (Map<String, Object> seriMap : serialNumberMapList) {
                if (seriMap != null && seriMap.get(SERIAL_NUMBER_KEY) != null) {
                    deviceExtInfo.setSerialNumber(seriMap.get(SERIAL_NUMBER_KEY).toString());
                }
            }
        }

        // The support flag depends only on the key being present, so a device that reports
        // TotalFlash with no usable value is still marked as supporting it.
        if (deviceExtInfoCIMap.containsKey(TOTAL_FLASH_KEY)) {
            deviceExtInfo.setSupportTotalFlash(true);
        }

        // Unlike the other attributes, the first row with a numeric value wins because of the
        // break. When no row is numeric, totalFlash stays null and the conversion below returns
        // null unchanged.
        if (!Utils.isEmpty(totalFlashMapList)) {
            for (Map<String, Object> totalMap : totalFlashMapList) {
                if (totalMap != null && totalMap.get(TOTAL_FLASH_KEY) != null
                        && Utils.isNumeric(totalMap.get(TOTAL_FLASH_KEY).toString())) {
                    deviceExtInfo.setTotalFlash(Long.valueOf(totalMap.get(TOTAL_FLASH_KEY).toString()));
                    break;
                }
            }
            deviceExtInfo.setTotalFlash(this.convertTotalFlashUnit(monitorTemplate, deviceExtInfo.getTotalFlash()));
        }
        return deviceExtInfo;

    }

    /**
     * The script path; unlike the value path, only a null parameter map is rejected, and an empty
     * map still reaches the script.
     */
    private DeviceExtInfo parseDeviceExtInfoFromScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        DeviceExtInfo deviceExtInfo = null;
        MonitorTemplateItem item = monitorTemplate.getMonitorItem();
        Map<String, Object> param = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (param == null) {
            return deviceExtInfo;
        }
        // The "scriptVariable" entry must be a Map; it supplies the variables the template's OID
        // expression is evaluated with.
        Object scriptParam = param.get("scriptVariable");
        if (scriptParam == null || !(scriptParam instanceof Map<?, ?>)) {
            return deviceExtInfo;
        }
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Map<String, Object> scriptParamMap = (Map) scriptParam;

        // 用脚本变量执行监控脚本
        Object scriptValue = MonitorDataParser.execMonitorScript(item.getOidExpression(), scriptParamMap);
        // 处理脚本结果数据
        List<Map> monitorValueList = null;
        // A single Map result is wrapped into a one-element list so both output shapes go through
        // the same loop below; any other result type is logged and yields null.
        if (scriptValue instanceof Map) {
            // 结构化输出为Map: 转换为Map的列表
            @SuppressWarnings({ "rawtypes", "unchecked" })
            Map<String, Object> scriptValueMap = (Map) scriptValue;
            monitorValueList = new ArrayList<Map>();
            monitorValueList.add(scriptValueMap);
        } else if (scriptValue instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<Map> scriptValueMap = (List<Map>) scriptValue;
            monitorValueList = scriptValueMap;
        } else {
            logger.error("The script execution results do not conform to the specified data structure for the DeviceStatus");
        }

        if (Utils.isEmpty(monitorValueList)) {
            return deviceExtInfo;
        }

        // The record is created only after the script returned at least one entry, so an empty
        // list still yields null.
        deviceExtInfo = new DeviceExtInfo();
        deviceExtInfo.setDeviceId(monitorItem.getDeviceId());
        // Entries are applied in order and later ones overwrite earlier attributes; null entries
        // are skipped. Keys here are matched with exact case, unlike the value path.
        for (Map<String, Object> scriptValueMap : monitorValueList) {
            if (scriptValueMap == null) {
                continue;
            }
            // 分别从对象中获取各个属性的返回值
            if (scriptValueMap.get(FIRMWARE_KEY) != null) {
                Object fwVersionObj = scriptValueMap.get(FIRMWARE_KEY);
                // A non-String firmware value fails this cast; hex strings with colons are handled
                // as in the value path.
                String fwVersion = (String) fwVersionObj;
                if (!Utils.isEmpty(fwVersion) && fwVersion.indexOf(":") >= 0) {
                    // 脚本的返回数据含有":"则认为是进制数据
                    fwVersion = fwVersion.replace(":", "");
                    fwVersion = Utils.hexStr2Str(fwVersion.toUpperCase());
                }
                deviceExtInfo.setFwVersion(fwVersion);
            }
            if (scriptValueMap.get(HARDWARE_KEY) != null) {
                Object hwVersionObj = scriptValueMap.get(HARDWARE_KEY);
                deviceExtInfo.setHwVersion(hwVersionObj.toString());
            }
            if (scriptValueMap.get(PRIVATE_MAC_ADDRESS_KEY) != null) {
                Object hwVersionObj = scriptValueMap.get(PRIVATE_MAC_ADDRESS_KEY);
                deviceExtInfo.setPrivateMac(hwVersionObj.toString());
            }
            if (scriptValueMap.get(SERIAL_NUMBER_KEY) != null) {
                Object hwVersionObj = scriptValueMap.get(SERIAL_NUMBER_KEY);
                deviceExtInfo.setSerialNumber(hwVersionObj.toString());
            }

            // A TotalFlash key, even with a null value, marks support. A list value contributes
            // its first element only if that is a Number, for example [4096, 128] gives 4096;
            // other values must pass Utils.isNumeric.
            if (scriptValueMap.containsKey(TOTAL_FLASH_KEY)) {
                deviceExtInfo.setSupportTotalFlash(true);
                if (scriptValueMap.get(TOTAL_FLASH_KEY) != null) {
                    Object totalFlashValue = scriptValueMap.get(TOTAL_FLASH_KEY);
                    if (totalFlashValue instanceof List<?>) {
                        List<?> totalFlashList = (List<?>) totalFlashValue;
                        if (!Utils.isEmpty(totalFlashList) && totalFlashList.get(0) instanceof Number) {
                            // 获取第一个元素
                            deviceExtInfo.setTotalFlash(((Number) totalFlashList.get(0)).longValue());
                        }
                    } else if (Utils.isNumeric(totalFlashValue.toString())) {
                        deviceExtInfo.setTotalFlash(Long.valueOf(totalFlashValue.toString()));
                    }
                }

                // The unit conversion is applied after each entry that carries the TotalFlash key,
                // using the value accumulated so far.
                deviceExtInfo.setTotalFlash(this.convertTotalFlashUnit(monitorTemplate, deviceExtInfo.getTotalFlash()));
            }
        }
        return deviceExtInfo;
    }

    /**
     * 按模板中TotalFlash OID配置的单位,将TotalFlash的值转换为KB
     */
    private Long convertTotalFlashUnit(MonitorTemplate monitorTemplate, Long valueBefore) {
        // The value is returned unchanged when it is null, when the template has no SNMP OID list,
        // or when the TotalFlash OID has no recognised unit.
        Long valueAfter = valueBefore;
        if (valueBefore == null || monitorTemplate == null || monitorTemplate.getMonitorItem() == null
                || Utils.isEmpty(monitorTemplate.getMonitorItem().getSnmpOidList())) {
            return valueAfter;
        }
        MonitorTemplateOID totalFlashOID = null;
        // The first OID whose name equals "TotalFlash" ignoring case is used, so its configured
        // unit decides the conversion.
        for (MonitorTemplateOID all : monitorTemplate.getMonitorItem().getSnmpOidList()) {
            if (TOTAL_FLASH_KEY.equalsIgnoreCase(all.getName())) {
                totalFlashOID = all;
                break;
            }
        }
        if (null == totalFlashOID || Utils.isEmpty(totalFlashOID.getValueUnit())) {
            return valueAfter;
        }
        OIDUnitTypeEnum unitTypeBefore = OIDUnitTypeEnum.valueBy(totalFlashOID.getValueUnit());
        if (null != unitTypeBefore) {
            // The result goes through Double and longValue, so any fraction is truncated toward
            // zero; a converted 1.9 KB is stored as 1.
            valueAfter = Utils.convertUnit(new Double(valueBefore), unitTypeBefore, OIDUnitTypeEnum.KB).longValue();
        }
        return valueAfter;
    }

    /**
     * Writes exactly the six extension fields listed below through the device database service; a
     * null or empty list is a no-op.
     */
    public void updateDeviceExtInfos(List<DeviceExtInfo> deviceExtInfoList) {
        if (Utils.isEmpty(deviceExtInfoList)) {
            return;
        }

        List<String> updateInfoList = new ArrayList<String>();
        updateInfoList.add(FW_VERSION_FIELD);
        updateInfoList.add(HW_VERSION_FIELD);
        updateInfoList.add(PRIVATE_MAC_FIELD);
        updateInfoList.add(SERIAL_NUMBER_FIELD);
        updateInfoList.add(TOTAL_FLASH_FIELD);
        updateInfoList.add(SUPPORT_TOTAL_FLASH_FIELD);
        deviceDBService.updateSpecifiedExtInfo(deviceExtInfoList, updateInfoList);
    }

    // 检查是否需要下发发现任务
    private void submitDiscoveryForFwChange(List<Device> allChangedFwDevices, List<DeviceExtInfo> allDeviceExtInfos) {
        if (Utils.isEmpty(allChangedFwDevices) || Utils.isEmpty(allDeviceExtInfos)) {
            return;
        }

        // A device qualifies only when both the stored and the reported firmware are non-null and
        // differ: stored "1.0" with reported "1.1" qualifies, while a device with no stored
        // version is not rediscovered. Two matching records for one device add its id twice.
        List<String> deviceIds = new ArrayList<String>();
        for (Device device : allChangedFwDevices) {
            for (DeviceExtInfo deviceExtInfo : allDeviceExtInfos) {
                if (device.getId().equals(deviceExtInfo.getDeviceId()) && device.getExtInfo() != null
                        && device.getExtInfo().getFwVersion() != null && deviceExtInfo.getFwVersion() != null
                        && !device.getExtInfo().getFwVersion().equals(deviceExtInfo.getFwVersion())) {
                    deviceIds.add(device.getId());
                }
            }
        }
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        // Reloads the address, network and credit needed to build one discovery range per device.
        List<Device> deviceList = this.deviceDBService.queryIn(deviceIds, new String[] { "ipAddr", "networkId",
                "credit" });
        if (Utils.isEmpty(deviceList)) {
            return;
        }
        // Groups the devices by network so each network gets a single rediscovery task covering
        // all its changed devices.
        Map<String, List<Device>> groupNetworkIdDevices = new HashMap<String, List<Device>>();
        for (Device device : deviceList) {
            List<Device> networkIdDevices = groupNetworkIdDevices.get(device.getNetworkId());
            if (networkIdDevices == null) {
                networkIdDevices = new ArrayList<Device>();
            }
            networkIdDevices.add(device);
            groupNetworkIdDevices.put(device.getNetworkId(), networkIdDevices);
        }

        for (Map.Entry<String, List<Device>> entry : groupNetworkIdDevices.entrySet()) {
            String networkId = entry.getKey();
            List<Device> networkIdDevices = entry.getValue();

            if (Utils.isEmpty(networkIdDevices)) {
                continue;
            }
            Network network = null;
            // Devices with a null network id, or whose network no longer exists, are dropped
            // without a task.
            if (networkId != null) {
                network = this.networkDBService.queryNetworkById(networkId);
            }

            if (network == null) {
                continue;
            }

            DiscoverySchedule discoverySchedule = new DiscoverySchedule();
            discoverySchedule.setScheduleType(ScheduleEnum.REDISCOVERY.getValue());
            // The network's discovery scope is switched to "range" mode and its ranges replaced by
            // exactly the changed devices, so the rediscovery probes only those addresses.
            DiscoveryScope discoveryScope = network.getDiscoveryScope();
            discoveryScope.setDiscoveryMethod("range");
            List<DiscoveryRange> discoveryRanges = Lists.newArrayList();
            discoveryScope.setDiscoveryRanges(discoveryRanges);
            for (Device device : networkIdDevices) {
                DiscoveryRange discoveryRange = new DiscoveryRange();
                discoveryRange.setIp(device.getIpAddr());
                discoveryRange.setValue(device.getIpAddr());
                discoveryRange.setIpProtocol("ipv4");
                // The protocol defaults to "ipv4" and becomes "ipv6" only when IpUtils recognises
                // the address as IPv6.
                if (IpUtils.isIPV6Address(device.getIpAddr())) {
                    discoveryRange.setIpProtocol("ipv6");
                }

                discoveryRange.setType("ip");
                List<Credit> credits = new ArrayList<Credit>();
                // Each range carries only that device's own credit, so every address is probed
                // with the credential it was last managed with.
                credits.add(device.getCredit());
                discoveryRange.setCredits(credits);
                discoveryRanges.add(discoveryRange);
            }

            DiscoveryInput discoveryInput = new DiscoveryInput();
            discoveryInput.setAutoManaged(network.getAutoManaged());
            discoveryInput.setDiscoveryScope(network.getDiscoveryScope());
            // The IP count is the number of changed devices in this group, while the expire time
            // below is derived from the network's own configured IP count.
            discoveryInput.setIpCount(networkIdDevices.size());
            discoveryInput.setNetworkId(network.getNetworkId());
            discoveryInput.setNetworkName(network.getNetworkName());
            discoveryInput.setProbeId(network.getProbeId());
            discoveryInput.setImmediatelyExecute(network.getImmediatelyExecute());
            discoveryInput.setScheduleId(network.getScheduleId());
            discoveryInput.setRecurrent(network.getRecurrent());
            discoveryInput.setSpecificDatestamp(network.getSpecificDatestamp());
            discoveryInput.setSite(network.getSite());
            discoveryInput.setSiteId(network.getSiteId());
            discoveryInput.setTaskId(network.getTaskId());

            Task task = TaskUtils.buildTask("add-discovery", network.getProbeId(), network.getNetworkId(),
                    null, null);
            String contextInfo = Utils.obj2JsonStr(discoveryInput);
            Date allowCost = NetworkUtil.getExpireTime(network.getIpCount());
            task.setExpireTime(allowCost);
            task.setContext(contextInfo);
            // "FWChange" tags the task as a firmware-triggered rediscovery, as opposed to one
            // created by the network's own schedule.
            task.setResult("FWChange");

            // The task is stored before the job is submitted; if submission throws, only the
            // message is logged, the stored task remains, and the next network is still processed.
            taskDBService.addTask(task);
            try {
                this.discoveryService.addDiscoveryNorthJob(discoveryInput, task);
            } catch (Exception e) {
                logger.error("Device Status Job - submitDiscovery2CoreServer(), -{}", e.getMessage());
            }
        }
    }

    /**
     * Accessors for the injected services; their names use the CoreServer prefix, for example
     * getCoreServerCacheService returns cacheService.
     */
    public CoreServerCacheService getCoreServerCacheService() {
        return cacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService cacheService) {
        this.cacheService = cacheService;
    }

    public CoreServerDiscoveryService getCoreServerDiscoveryService() {
        return discoveryService;
    }

    public void setCoreServerDiscoveryService(CoreServerDiscoveryService discoveryService) {
        this.discoveryService = discoveryService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return alarmService;
    }

    public void setCoreServerAlarmService(CoreServerAlarmService alarmService) {
        this.alarmService = alarmService;
    }

    public ConfigTaskDBService getConfigTaskDBService() {
        return configTaskDBService;
    }

    public void setConfigTaskDBService(ConfigTaskDBService configTaskDBService) {
        this.configTaskDBService = configTaskDBService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return commonService;
    }

    public void setCoreServerCommonService(CoreServerCommonService commonService) {
        this.commonService = commonService;
    }

    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

}
