/*
 * Pushes wireless-controller changes to a device through its network's probe and mirrors the
 * result in the database: adding, removing or re-profiling access points, and turning IP- or
 * VLAN-based AP discovery on or off. Each public method first checks visitor access, write
 * authority and the device's network. It then loads the device's configuration template for a
 * category, fills it from the request and hands it to addDeviceConfig2CoreServer. That method
 * saves a temporary task and quick-config record, submits the task to the core server and polls
 * the task for up to about thirty seconds. It then deletes both records and throws unless the
 * device reported success. Stored AP and device data are changed only after that call returns, so
 * a failed or timed-out delivery leaves them as they were.
 */
package com.drarano.dview8.webapi.service.device.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.monitor.ManagedValidAPDTO;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.model.monitor.ManagedValidAP;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.monitor.ManagedValidAPDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.webapi.dto.input.deviceDetail.WirelessDiscoveryInDto;
import com.drarano.dview8.webapi.service.device.WirelessDeviceService;
import com.drarano.dview8.webapi.service.monitor.WirelessMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service whose authority helpers (getUserId, checkUserWriteAuthority,
 * getUserWriteAuthority, getUser, getRoleLevel) come from AbstractAuthorityService. It keeps no
 * per-request fields, so each call works only on its arguments and on database lookups.
 */
@Service
public class WirelessDeviceServiceImpl extends AbstractAuthorityService implements WirelessDeviceService {

    private final static Logger log = LoggerFactory.getLogger(WirelessDeviceServiceImpl.class);

    /**
     * Supplies the access mode that every public method passes to the visitor check before doing
     * anything else.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Submits the built batch config to the core server, addressed to the probe of the device's
     * network.
     */
    @Autowired
    private WebApiUtils webApiUtils;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private ConfigTaskDBService configTaskDBService;

    @Autowired
    private QuickConfigDBService quickConfigDBService;

    @Autowired
    private ManagedAPStatusDBService managedAPStatusDBService;

    /**
     * Receives the batch insert after an add and the deletes and batch updates for AP entries not
     * flagged as managed.
     */
    @Autowired
    private ManagedValidAPDBService managedValidAPDBService;

    /**
     * Source of the device's current AP table, used both to validate the requested MACs and to
     * rebuild the full table sent to the device.
     */
    @Autowired
    private WirelessMonitorService wirelessMonitorService;

    /**
     * Adds (isAdd true) or removes the given AP MACs on the device named by the first entry's
     * switchId; only that first entry is read for the device, so every entry is taken to belong to
     * it. Checks run in this order: visitor access, non-empty list, device exists, write authority
     * on its network, network with a probe, probe usable, then MAC validation. Any failure throws
     * a ServiceException with a localized message before anything is sent. Returns null as the
     * Void result.
     */
    @Override
    public Void updateManagedAps(List<ManagedValidAPDTO> list, boolean isAdd) throws Exception {

        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();

        String message = null;

        if (Utils.isEmpty(list)) {
            message = messageSource.getMessage("common.param.empty", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        String deviceId = list.get(0).getSwitchId();

        Device device = deviceDBService.queryDeviceById(deviceId);

        if (device == null) {
            message = messageSource.getMessage("device.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.not.exist", null);
        }

        if (!checkUserWriteAuthority(device.getNetworkId())) {
            message = messageSource.getMessage("common.device.not.authority", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }

        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        // A network without a probe cannot receive the task, because the probe ID is the only
        // delivery target passed to the core server.
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            message = messageSource.getMessage("network.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
        }

        // 检查当前设备关联的Probe是否在线
        if (!probeDBService.checkIsUseable(network.getProbeId())) {
            // Used only for the error text: the probe's display name if the probe can be found,
            // otherwise its raw ID.
            Probe probe = probeDBService.queryIsOnlineById(network.getProbeId());
            String prbeName = network.getProbeId();
            if (probe != null) {
                prbeName = probe.getProbeName();
            }
            String[] paramS = new String[]{prbeName};
            message = messageSource.getMessage("maintenance.probe.not.available", paramS, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "maintenance.probe.not.available", null);
        }

        // Keys are lower-cased MACs and the map is then wrapped case-insensitively, so an input
        // MAC in any letter case finds its AP. Two existing entries whose MACs differ only in case
        // would make Collectors.toMap throw on the duplicate key.
        List<ManagedValidAPDTO> allVaildAps = wirelessMonitorService.getManageAp(deviceId);
        Map<String, ManagedValidAPDTO> allVaildApsMap = allVaildAps.stream()
                .collect(Collectors.toMap(e -> e.getMac().toLowerCase(), e -> e));
        allVaildApsMap = new CaseInsensitiveMap(allVaildApsMap);
        // Must run before fillValiedApTemplate: it upper-cases each input MAC in place and rejects
        // adds of known MACs and removals of unknown ones. The template and the stored records
        // therefore see normalized, checked MACs.
        checkInputMacs(list,isAdd,allVaildApsMap);
        ConfigDevice configDevice = new ConfigDevice();
        configDevice.setId(device.getId());

        String category = "VaildAP";
        Result<Map<String, ConfigurationTemplate>> rs = null;
        // The lookup is given this single device, and only the first template in the result map is
        // used.
        rs = ConfigTaskUtils.collectConfigTemplate(Lists.newArrayList(device), category);
        ConfigurationTemplate template = new ArrayList<>(rs.getValue().values()).get(0);

        // Copies the identity fields that the config task and its per-device result need: IP, MAC,
        // names, model and network.
        configDevice.setDeviceIp(device.getIpAddr());
        configDevice.setDeviceType(device.getDeviceType());
        configDevice.setMacAddr(device.getMacAddr());
        configDevice.setNetworkId(device.getNetworkId());
        configDevice.setMacAddr(device.getMacAddr());
        configDevice.setSysName(device.getSysName());
        configDevice.setModuleType(device.getModuleType());
        configDevice.setSysObjectId(device.getSysObjectId());
        configDevice.setSiteName(device.getSiteName());
        configDevice.setNetworkName(device.getNetworkName());

        List<ConfigurationTemplate> templates = Lists.newArrayList();
        // Operation codes read by fillValiedApTemplate: 1 adds new MACs as Managed with profile
        // "1", and 2 marks existing ones as Standalone.
        int operation = isAdd ? 1 : 2;
        // The returned template carries the device's whole AP table after the change, not just the
        // entries in list.
        templates = fillValiedApTemplate(template, list, operation, allVaildApsMap);

        // The category becomes the task's function and part of its name; an add, for example,
        // yields "Device_Managed AP_Task".
        category = "Managed AP";
        if (!isAdd) {
            category = "UnManaged AP";
        }
        // Throws on timeout or on a non-Done delivery status, so the database steps below run only
        // after the device accepted the new table.
        addDeviceConfig2CoreServer(configDevice, templates, network.getProbeId(), category);
        List<ManagedValidAP> results = Lists.newArrayList();
        for (ManagedValidAPDTO apStatusDTO : list) {
            if (!isAdd) {
                //删除数据
                ManagedValidAPDTO managedAp = allVaildApsMap.get(apStatusDTO.getMac());
                // A managed AP lives in the AP status collection and an unmanaged one in the
                // valid-AP collection.
                // Unknown MACs cannot reach here because checkInputMacs rejected them.
                if (managedAp != null && managedAp.getIsManaged()) {
                    managedAPStatusDBService.removeById(managedAp.getId());
                }

                if (managedAp != null && !managedAp.getIsManaged()) {
                    managedValidAPDBService.removeById(managedAp.getId());
                }
                continue;
            }
            // Each added MAC becomes a new valid-AP record with a fresh ObjectId and profile "1",
            // matching what fillValiedApTemplate sent. One Date supplies both the create time and
            // its epoch milliseconds.
            Date date = new Date();
            ManagedValidAP apStatus = new ManagedValidAP();
            apStatus.setSwitchId(deviceId);
            apStatus.setWsAPMacAddress(apStatusDTO.getMac());
            apStatus.setWsUseAPProfileId("1");
            apStatus.setId(new ObjectId().toString());
            apStatus.setCreateTime(date);
            apStatus.setCreateTimestamp(date.getTime());
            results.add(apStatus);
        }
        // Inserted in one batch; for a removal the results list stays empty and nothing is
        // inserted.
        if (isAdd) {
            managedValidAPDBService.adds(results);
        }
        return null;
    }

    /**
     * Normalizes and validates the requested MACs against the device's AP map, throwing on the
     * first entry that fails. It changes the caller's DTOs by upper-casing each MAC. For example,
     * aa:bb:cc:00:11:22 becomes AA:BB:CC:00:11:22 and still matches the lower-case key through the
     * case-insensitive map. The existence checks come before the format check, so an add of a MAC
     * already on the device reports that it exists rather than a format error.
     */
    private void checkInputMacs(List<ManagedValidAPDTO> list, boolean isAdd, Map<String, ManagedValidAPDTO> allVaildApsMap) {
        Locale locale = LocaleContextHolder.getLocale();

        for (ManagedValidAPDTO validAPDTO : list) {
            validAPDTO.setMac(validAPDTO.getMac().toUpperCase());
            if (isAdd && allVaildApsMap.containsKey(validAPDTO.getMac())) {
                String message = messageSource.getMessage("common.data.exists", null, locale);
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
            }

            if (!isAdd && !allVaildApsMap.containsKey(validAPDTO.getMac())) {
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }

            if (!StringUtils.stringIsMac(validAPDTO.getMac())) {
                String message = messageSource.getMessage("maintenance.mac.not.valid", null, locale);
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "maintenance.mac.not.valid", null);
            }
        }
    }

    /**
     * Enables or disables AP discovery on the device: by IP ranges when isIpDiscovery is true and
     * by VLAN IDs otherwise. It then records the chosen status and list in the device's extended
     * info. Authority is checked by fetching every device ID in networks the user may write and
     * requiring the requested ID to be among them. Returns null as the Void result.
     */
    @Override
    public Void addWirelessDiscovery(WirelessDiscoveryInDto input, boolean isIpDiscovery) throws Exception {

        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();

        String message = null;

        if (input == null) {
            log.error("WirelessDiscoveryInDto Input is null,{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        String deviceId = input.getDeviceId();

        //检查用户权限
        List<String> deviceIds = deviceDBService.queryByNetworkIds(getUserWriteAuthority());
        // An empty list also rejects the request, which covers users who may write no network at
        // all.
        if (Utils.isEmpty(deviceIds) || deviceIds.indexOf(deviceId) < 0) {
            log.error("Current user do not have permission to write to the device.--{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.device.not.authority", null, locale);
            throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }

        // This category selects which configuration template is loaded; the category set later is
        // a separate name used for the delivery task.
        String category = "ApDiscoverIP";
        if (!isIpDiscovery) {
            category = "ApDiscoveryVlan";
        }
        // Range validation runs before the device is loaded, so a bad range fails early.
        checkDiscoveryStartEndIp(input, isIpDiscovery);

        // 参数校验
        Device device = deviceDBService.queryDeviceById(deviceId);
        if (device == null) {
            log.error("Device does not exist in Db,{}", Utils.getLineInfo());
            message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }

        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());

        if (network == null || Utils.isEmpty(network.getProbeId())) {
            log.error("Network of Device does not found in Db,{}", Utils.getLineInfo());
            String[] placeholders = {"Network"};
            message = messageSource.getMessage("common.object.not.exist", placeholders, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.object.not.exist", Lists.newArrayList(placeholders));
        }

        ConfigDevice configDevice = new ConfigDevice();
        configDevice.setId(device.getId());

        Result<Map<String, ConfigurationTemplate>> rs = null;
        rs = ConfigTaskUtils.collectConfigTemplate(Lists.newArrayList(device), category);
        ConfigurationTemplate template = new ArrayList<>(rs.getValue().values()).get(0);

        configDevice.setDeviceIp(device.getIpAddr());
        configDevice.setDeviceType(device.getDeviceType());
        configDevice.setMacAddr(device.getMacAddr());
        configDevice.setNetworkId(device.getNetworkId());
        configDevice.setMacAddr(device.getMacAddr());
        configDevice.setSysName(device.getSysName());
        configDevice.setModuleType(device.getModuleType());
        configDevice.setSysObjectId(device.getSysObjectId());
        configDevice.setSiteName(device.getSiteName());
        configDevice.setNetworkName(device.getNetworkName());

        // Both fill methods change the template in place, so their return values are not needed
        // here.
        if (isIpDiscovery) {
            fillApDiscoverIPTemplate(template, input);
        } else {
            fillApDiscoverVlanTemplate(template, input);
        }
        category = "AP L3/IP Discovery";
        if (!isIpDiscovery) {
            category = "AP L2/Vlan Discovery";
        }

        // The extended info below is written only if this delivery succeeds, because the call
        // throws otherwise.
        addDeviceConfig2CoreServer(configDevice, Lists.newArrayList(template), network.getProbeId(), category);

        DeviceExtInfo extInfo = device.getExtInfo();
        // A device without extended info gets a new one, so the status can always be stored.
        extInfo = extInfo == null ? new DeviceExtInfo() : extInfo;
        // For Disable, only the status is stored and the previously saved IP or VLAN list is kept;
        // any other status also replaces that list with the input. The comparison ignores case,
        // like the one in the fill methods.
        boolean diasble = "Disable".equalsIgnoreCase(input.getStatus());
        if (isIpDiscovery) {
            extInfo.setIpDiscoveryStatus(input.getStatus());
            if (!diasble) {
                extInfo.setWirelessDiscoveryIps(input.getIps());
            }
        } else {
            extInfo.setValnDiscoveryStatus(input.getStatus());
            if (!diasble) {
                extInfo.setWirelessDiscoveryVlans(input.getVlanIds());
            }
        }
        device.setExtInfo(extInfo);
        // Saves the whole device object back, including the extended info set above.
        deviceDBService.updateDevices(Lists.newArrayList(device));
        return null;
    }

    /**
     * Delivers templates to one device through one probe and waits for the outcome, so the call is
     * synchronous for the caller. It builds a one-device task and saves the templates as a
     * quick-config record whose ID is stored on the task as its content ID. It then saves the
     * task, submits an update-device-status batch and re-reads the task once a second, up to 30
     * times, until its status is "3". Both records are deleted afterwards; it then throws on
     * timeout or if the first execution result is not Done.
     */
    private void addDeviceConfig2CoreServer(ConfigDevice configDevice, List<ConfigurationTemplate> templates, String probeId, String category) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // The category names the task and is also stored as its function; for example "AP L3/IP
        // Discovery" gives "Device_AP L3/IP Discovery_Task".
        String taskName = "Device_" + category + "_Task";
        String configType = "Device Status";

        String function = category;
        ConfigTask configTask = initConfigTask(taskName, configType, function, configDevice);
        String executeTime = Utils.convertDate2String(new Date());

        // 任务下发
        BatchConfig batchConfig = new BatchConfig();
        batchConfig.setTaskType("update-device-status");
        batchConfig.setConfigType("Device Status");
        batchConfig.setExecuteTime(executeTime);
        // The batch uses the task's own device list, which holds the single ConfigDevice passed
        // in.
        batchConfig.setDevices(configTask.getDevices());

        for (ConfigurationTemplate template : templates) {
            // Each template is enhanced in place before being both sent in the batch and saved in
            // the quick-config record, so both hold the same enhanced objects.
            ConfigTemplateUtils.enhanceConfigTemplate(template);
        }

        batchConfig.setConfigTemplates(templates);
        batchConfig.setConfigTaskId(configTask.getConfigTaskId());

        // save quickly config data to db.
        QuickConfig quickConfig = new QuickConfig();
        quickConfig.setQuickConfigId(Utils.getUUID());
        quickConfig.setConfigTaskId(configTask.getConfigTaskId());
        Date date = new Date();
        quickConfig.setCreateTime(date);
        quickConfig.setUpdateTime(date);
        quickConfig.setConfigTemplates(templates);
        // The content ID has to be set before the task is saved, so the stored task points at the
        // quick-config record saved just before it.
        configTask.setConfigContentId(quickConfig.getQuickConfigId());
        quickConfigDBService.saveQuickConfig(quickConfig);
        configTaskDBService.saveConfigTask(configTask);
        // submit task to CS to deliver quickly config task to the given devices.
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        // Only one probe, the one of the device's network, receives the task.
        webApiUtils.submitTask2CoreServerPro(batchConfig, null, "update-device-status", probeIds, null, null);
        // After the task is submitted, check if the task is completed every second, loop 30 times.
        boolean isEnd = false;
        ConfigTask task = null;
        // At most about 30 seconds of blocking: 30 sleeps of 1000 ms each, with the status read
        // after every sleep.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                log.error("Exception to Config Device Basic Setting meets, errorMsg:{}.", e.getMessage());
            }
            task = configTaskDBService.queryConfigTaskById(configTask.getConfigTaskId());

            // Status "3" is the only value that ends the wait; any other value keeps the loop
            // polling until the limit.
            if ("3".equals(task.getStatus())) {
                isEnd = true;
                break;
            }
        }
        // Delete quickly config data and configure the task from db.
        quickConfigDBService.deleteQuickConfig(quickConfig.getQuickConfigId());
        configTaskDBService.deleteConfigTasks(Lists.newArrayList(configTask.getConfigTaskId()));

        if (!isEnd) {
            log.error("Operation timeout.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.timeout.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
        }

        // Reads the first execution result, which is the single one that initConfigTask put on the
        // task.
        String deliverStatus = task.getAllConfigResults().get(0).getDeliverStatus();

        if (!"Done".equals(deliverStatus)) {
            log.error("Failed to configure the device.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("config.device.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "config.device.failed", null);
        }
    }

    /**
     * Builds an unsaved, immediate, non-recurrent task for the given devices with status "1" and a
     * single "Task Create" history entry. It also adds one execution result whose per-device
     * results all start as Delivering. One timestamp serves as the create, update, execute, start
     * and next-execute time. With no current user, the user ID is null and the user name is empty.
     */
    private ConfigTask initConfigTask(String taskName, String configType, String function, ConfigDevice configDevice) {

        ConfigTask taskInfo = new ConfigTask();

        // A new UUID per call keeps each delivery's task separate; the same ID is written into
        // each device result as its schedule ID.
        taskInfo.setConfigTaskId(Utils.getUUID());
        taskInfo.setTaskName(taskName);

        taskInfo.setFunction(function);

        taskInfo.setCreateUserId(this.getUser() == null ? null : this.getUser().getUserId());

        taskInfo.setCreateUserName(this.getUser() == null ? "" : this.getUser().getUserName());

        taskInfo.setUserRoleLevel(getRoleLevel());

        taskInfo.setConfigType(configType);

        taskInfo.setRecurrent(false);
        taskInfo.setImmediatelyExecute(true);

        taskInfo.setDevices(Lists.newArrayList(configDevice));
        Date date = new Date();
        taskInfo.setCreateTime(date);
        taskInfo.setUpdateTime(date);

        taskInfo.setStatus("1");

        List<TaskHistory> taskHistories = Lists.newArrayList();
        TaskHistory history = new TaskHistory();
        history.setDate(new Date());
        history.setAction("Task Create");
        history.setDescription(taskInfo.getCreateUserName() + " created this task");
        taskHistories.add(history);

        taskInfo.setTaskHistories(taskHistories);

        String excuateTime = Utils.convertDate2String(date);
        taskInfo.setExecuteTime(excuateTime);
        taskInfo.setExecuteDate(date);

        List<SingleExecutionConfigResult> allConfigResults = Lists.newArrayList();
        List<DeviceConfigResult> configResults = Lists.newArrayList();
        // One DeviceConfigResult per device; the only caller passes a single device.
        for (ConfigDevice device : taskInfo.getDevices()) {
            DeviceConfigResult deviceConfigResult = new DeviceConfigResult();

            deviceConfigResult.setDeviceId(device.getId());
            deviceConfigResult.setDeviceIp(device.getDeviceIp());
            deviceConfigResult.setMacAddr(device.getMacAddr());
            deviceConfigResult.setSysName(device.getSysName());
            deviceConfigResult.setSiteName(device.getSiteName());
            deviceConfigResult.setNetworkName(device.getNetworkName());
            deviceConfigResult.setModelName(device.getModuleType());
            deviceConfigResult.setExecuteTime(excuateTime);
            deviceConfigResult.setConfigScheduleId(taskInfo.getConfigTaskId());

            deviceConfigResult.setDeliverStatus("Delivering");

            configResults.add(deviceConfigResult);
        }

        SingleExecutionConfigResult singleExecutionConfigResult = new SingleExecutionConfigResult();

        singleExecutionConfigResult.setDeliverStatus("Delivering");
        singleExecutionConfigResult.setExecuteTime(excuateTime);
        singleExecutionConfigResult.setConfigResults(configResults);

        allConfigResults.add(singleExecutionConfigResult);

        taskInfo.setAllConfigResults(allConfigResults);
        taskInfo.setLatestResult("Delivering");

        taskInfo.setStartTime(date);

        taskInfo.setNextExecuteTime(date);

        return taskInfo;
    }

    /**
     * Sets the L2 discovery mode item by looking the input status up among the item's enum names;
     * a status with no matching name sets the value to null. For Disable, the template is cut down
     * to just the mode items, so only the mode is delivered. Otherwise, if VLAN IDs are given,
     * every relational item named wsL2DiscoveryVlanId receives the full ID set; if none are given,
     * only the mode changes. Mutates and returns the same template.
     */
    private ConfigurationTemplate fillApDiscoverVlanTemplate(ConfigurationTemplate template, WirelessDiscoveryInDto input) {

        Set<String> valnIds = input.getVlanIds();
        String status = input.getStatus();
        List<ConfigItem> disableItems = Lists.newArrayList();

        for (ConfigItem configItem : template.getConfigItems()) {
            if ("wsL2DiscoveryMode".equals(configItem.getName())) {
                Map<String, String> valueMap = transformValueMap(configItem.getEnumValues(), true);
                configItem.setValue(valueMap.get(status));
                if ("Disable".equalsIgnoreCase(status)) {
                    disableItems.add(configItem);
                }
            }
        }

        // A non-empty list here means the status was Disable, since mode items are collected only
        // in that case.
        if (!Utils.isEmpty(disableItems)) {
            template.setConfigItems(disableItems);
            return template;
        }
        if (CollectionUtils.isEmpty(valnIds)) {
            return template;
        }
        for (ConfigItem configItem : template.getConfigItems()) {
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if (relationalOids != null && !Utils.isEmpty(relationalOids.getConfigItems())) {
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if (!Utils.isEmpty(relConfigItem.getName()) && relConfigItem.getName().equals("wsL2DiscoveryVlanId")) {
                        // The break ends the search within this config item only; later config
                        // items are still searched and can also receive the IDs.
                        relConfigItem.setValues(Lists.newArrayList(valnIds));
                        break;
                    }
                }
            }
        }

        return template;
    }

    /**
     * Turns enum entries into a lookup map: name to value when nameIsKey is true, value to name
     * otherwise, with values made into strings. For example, an entry named X with value 2 maps X
     * to "2", or "2" to X. An empty list gives an empty map, and a repeated key keeps the last
     * entry.
     */
    private Map<String, String> transformValueMap(List<OIDEnumValue> valueList, boolean nameIsKey) {

        Map<String, String> map = Maps.newHashMap();
        if (Utils.isEmpty(valueList)) {
            return map;
        }
        for (OIDEnumValue oidEnumValue : valueList) {

            if (nameIsKey) {
                map.put(oidEnumValue.getName(), oidEnumValue.getValue() + "");
            } else {
                map.put(oidEnumValue.getValue() + "", oidEnumValue.getName());
            }
        }
        return map;
    }

    private void checkDiscoveryStartEndIp(WirelessDiscoveryInDto input, boolean isIpDiscovery) {
        if (!isIpDiscovery || ("Disable").equalsIgnoreCase(input.getStatus())) {
            return;
        }
        Locale locale = LocaleContextHolder.getLocale();
        Set<String> ips = input.getIps();
        for (String ip : ips) {
            if (!ip.contains("-")) {
                continue;
            }
            String[] strs = ip.split("\\-");

            String startIp = strs[0].split("\\.")[0] + strs[0].split("\\.")[1];
            String endIp = strs[1].split("\\.")[0] + strs[1].split("\\.")[1];

            //ip的1,2段的IP地址需要一致
            if (!startIp.equals(endIp)) {
                String message = messageSource.getMessage("start.end.ip.interval", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "start.end.ip.interval", null);
            }
        }
        return;
    }

    /**
     * Same flow as the VLAN variant, but for the IP poll mode item. Disable keeps only the mode
     * items, and an empty IP set changes only the mode. Otherwise every relational item named
     * wsPollIpAddress receives the expanded address list. Mutates and returns the same template.
     */
    private ConfigurationTemplate fillApDiscoverIPTemplate(ConfigurationTemplate template, WirelessDiscoveryInDto input) {

        Set<String> ips = input.getIps();
        String status = input.getStatus();

        List<ConfigItem> disableItems = Lists.newArrayList();

        for (ConfigItem configItem : template.getConfigItems()) {
            if ("wsIPPollMode".equals(configItem.getName())) {
                Map<String, String> valueMap = transformValueMap(configItem.getEnumValues(), true);
                configItem.setValue(valueMap.get(status));
                if ("Disable".equalsIgnoreCase(status)) {
                    disableItems.add(configItem);
                }
            }
        }

        if (!Utils.isEmpty(disableItems)) {
            template.setConfigItems(disableItems);
            return template;
        }

        if (CollectionUtils.isEmpty(ips)) {
            return template;
        }


        List<String> ipList = Lists.newArrayList();
        // An entry that splits on the dash into exactly two parts is a start-end range and is
        // expanded by IpUtils into single addresses; anything else, such as a lone address, is
        // added as given. checkDiscoveryStartEndIp has already required both ends of each range to
        // share their first two octets.
        for (String ip : ips) {

            String[] strs = ip.split("\\-");

            if (strs != null && strs.length == 2) {
                ipList.addAll(IpUtils.transferToIpList(strs[0], strs[1]));
            } else {
                ipList.add(ip);
            }
        }

        for (ConfigItem configItem : template.getConfigItems()) {
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if (relationalOids != null && !Utils.isEmpty(relationalOids.getConfigItems())) {
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if (!Utils.isEmpty(relConfigItem.getName()) && relConfigItem.getName().equals("wsPollIpAddress")) {
                        relConfigItem.setValues(ipList);
                        break;
                    }
                }
            }
        }

        return template;
    }

    /**
     * Changes the AP profile of existing APs on the device named by the first entry's switchId. It
     * delivers the whole AP table with operation 3 and then saves the new profiles. MACs are
     * looked up through the case-insensitive map as given. An entry whose MAC is not on the device
     * is left out of both the template and the stored updates. Returns null as the Void result.
     */
    @Override
    public Void updateManagedAps(List<ManagedValidAPDTO> list) throws Exception {

        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();

        String message = null;

        if (Utils.isEmpty(list)) {
            message = messageSource.getMessage("maintenance.managed.ap.empty", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "maintenance.managed.ap.empty", null);
        }

        String deviceId = list.get(0).getSwitchId();

        Device device = deviceDBService.queryDeviceById(deviceId);

        if (device == null) {
            message = messageSource.getMessage("device.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }

        if (!checkUserWriteAuthority(device.getNetworkId())) {
            message = messageSource.getMessage("common.device.not.authority", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }

        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            message = messageSource.getMessage("network.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
        }

        ConfigDevice configDevice = new ConfigDevice();
        configDevice.setId(device.getId());

        String category = "VaildAP";
        Result<Map<String, ConfigurationTemplate>> rs = null;
        rs = ConfigTaskUtils.collectConfigTemplate(Lists.newArrayList(device), category);
        ConfigurationTemplate template = new ArrayList<>(rs.getValue().values()).get(0);

        configDevice.setDeviceIp(device.getIpAddr());
        configDevice.setDeviceType(device.getDeviceType());
        configDevice.setMacAddr(device.getMacAddr());
        configDevice.setNetworkId(device.getNetworkId());
        configDevice.setMacAddr(device.getMacAddr());
        configDevice.setSysName(device.getSysName());
        configDevice.setModuleType(device.getModuleType());
        configDevice.setSysObjectId(device.getSysObjectId());
        configDevice.setSiteName(device.getSiteName());
        configDevice.setNetworkName(device.getNetworkName());

        List<ManagedValidAPDTO> allVaildAps = wirelessMonitorService.getManageAp(deviceId);
        Map<String, ManagedValidAPDTO> allVaildApsMap = allVaildAps.stream()
                .collect(Collectors.toMap(e -> e.getMac().toLowerCase(), e -> e));
        allVaildApsMap = new CaseInsensitiveMap(allVaildApsMap);
        // Sets each listed AP to Managed with the requested profile, changing the DTOs inside
        // allVaildApsMap in place; the loop below reads those same changed objects.
        List<ConfigurationTemplate> templates = fillValiedApTemplate(template, list, 3, allVaildApsMap);
        category = "Update AP Profile";
        // Throws unless the device reports Done, so the stored profiles change only after a
        // successful delivery.
        addDeviceConfig2CoreServer(configDevice, templates, network.getProbeId(), category);
        List<ManagedValidAP> validAPS = Lists.newArrayList();
        for (ManagedValidAPDTO apStatusDTO : list) {
            ManagedValidAPDTO managedAp = allVaildApsMap.get(apStatusDTO.getMac());
            // APs flagged as managed are updated in the AP status collection one at a time; a
            // missing status record is skipped.
            if (managedAp != null && managedAp.getIsManaged()) {
                String id = managedAp.getId();
                ManagedAPStatus apStatus = managedAPStatusDBService.queryById(id);
                if (apStatus != null) {
                    apStatus.setProfileId(apStatusDTO.getProfileId());
                    managedAPStatusDBService.modefyById(id, apStatus);
                }
            }
            // APs not flagged as managed are rebuilt with their existing ID and written in one
            // batch. Their wsAPMode takes the managed status, which fillValiedApTemplate has just
            // set to Managed.
            if (managedAp != null && !managedAp.getIsManaged()) {
                ManagedValidAP validAP = new ManagedValidAP();
                validAP.setId(managedAp.getId());
                validAP.setSwitchId(deviceId);
                validAP.setWsUseAPProfileId(apStatusDTO.getProfileId());
                validAP.setWsAPMacAddress(managedAp.getMac());
                validAP.setWsAPMode(managedAp.getManagedStatus());
                validAP.setWsAPConfigRowStatus(managedAp.getWsAPConfigRowStatus());
                validAP.setCreateTime(new Date());
                validAP.setCreateTimestamp(new Date().getTime());
                validAPS.add(validAP);
            }
        }
        if (!Utils.isEmpty(validAPS)) {
            managedValidAPDBService.updates(validAPS);
        }
        return null;
    }

    /**
     * Builds the device's complete AP table after the requested change and writes it into the
     * template as three value lists: MAC, AP mode and profile ID. Operation 1 adds each input MAC
     * as Managed with profile "1"; 2 marks existing entries Standalone; 3 marks existing entries
     * Managed with the input's profile. Operations 2 and 3 skip MACs that are not in the map.
     * Changes go into allVaildApsMap and its DTOs, which callers reuse. Returns an empty list if
     * the table is empty, otherwise a list holding the changed template.
     */
    private List<ConfigurationTemplate> fillValiedApTemplate(ConfigurationTemplate template, List<ManagedValidAPDTO> list, int operation, Map<String, ManagedValidAPDTO> allVaildApsMap) {

        List<ConfigurationTemplate> templates = Lists.newArrayList();

        for (ManagedValidAPDTO validAPDTO : list) {

            // The default DTO serves operation 1; for operations 2 and 3 it is replaced by the
            // existing entry with the same MAC.
            ManagedValidAPDTO validAP = new ManagedValidAPDTO();
            validAP.setManagedStatus("Managed");
            validAP.setProfileId("1");
            validAP.setMac(validAPDTO.getMac());
            if (operation == 2) {//添加到非admin AP
                validAP = allVaildApsMap.get(validAP.getMac());
                if (validAP != null) {
                    validAP.setManagedStatus("Standalone");
                }
            } else if (operation == 3) {//更新已存的manged和没有admin AP
                //更新
                validAP = allVaildApsMap.get(validAP.getMac());
                if (validAP != null) {
                    validAP.setManagedStatus("Managed");
                    validAP.setProfileId(validAPDTO.getProfileId());
                }
            }

            if (validAP != null) {
                // Putting under the same MAC replaces the existing entry for operations 2 and 3
                // and adds a new one for operation 1. The case-insensitive map treats MACs that
                // differ only in case as one key.
                allVaildApsMap.put(validAP.getMac(), validAP);
            }
        }

        // Every AP of the device is sent, not only those in list, so the device receives a full
        // table that includes untouched entries.
        List<ManagedValidAPDTO> configVaps = new ArrayList<>(allVaildApsMap.values());

        if (Utils.isEmpty(configVaps)) {
            return templates;
        }
        List<OIDEnumValue> enumValues = Lists.newArrayList();
        // Finds the enum values for wsAPMode. The break ends the search within one config item
        // only, so if several config items carry it, the last one searched wins.
        for (ConfigItem configItem : template.getConfigItems()) {
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if (relationalOids != null && !Utils.isEmpty(relationalOids.getConfigItems())) {
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("wsAPMode".equals(relConfigItem.getName())) {
                        enumValues = relConfigItem.getEnumValues();
                        break;
                    }
                }
            }
        }
        Map<String, String> aPModeValueMap = transformValueMap(enumValues, true);
        List<String> macs = Lists.newArrayList();
        List<String> wsAPModes = Lists.newArrayList();
        List<String> profileIds = Lists.newArrayList();

        for (ManagedValidAPDTO validAP : configVaps) {
            macs.add(validAP.getMac());
            // AP modes are sent as enum values looked up by status name; a name with no match, or
            // a null status, falls back to "1".
            String status = aPModeValueMap.get(validAP.getManagedStatus());
            if (Utils.isEmpty(status)) {
                status = "1";
            }
            wsAPModes.add(status);
            profileIds.add(validAP.getProfileId());
        }

        // All three lists were filled in one pass over configVaps, so position i in each describes
        // the same AP. For example, two APs give macs [m1, m2], wsAPModes [mode1, mode2] and
        // profileIds [p1, p2].
        for (ConfigItem configItem : template.getConfigItems()) {
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if (relationalOids != null && !Utils.isEmpty(relationalOids.getConfigItems())) {
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("wsAPMacAddress".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(macs);
                        continue;
                    }
                    if ("wsAPMode".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(wsAPModes);
                        continue;
                    }
                    if ("wsUseAPProfileId".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(profileIds);
                        continue;
                    }
                }
            }
        }
        templates.add(template);
        return templates;
    }
}
