package com.drarano.dview8.webapi.service.device.impl;

import com.drarano.dview8.common.assembler.maintenance.MaintenanceFileDtoAssembler;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.DeviceBatchConfigDto;
import com.drarano.dview8.common.dto.device.DeviceConfigurationDto;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.dto.maintenance.MaintenanceFileDTO;
import com.drarano.dview8.common.dto.monitor.ManagedValidAPDTO;
import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.FirmwareUpgradeConfig;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.monitor.DeviceGroup;
import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;
import com.drarano.dview8.common.model.monitor.SyslogStatus;
import com.drarano.dview8.common.model.monitor.TrapStatus;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ConfigProfile;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.ItemValues;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.monitor.LLDPStatusInfoDBService;
import com.drarano.dview8.database.service.monitor.SyslogStatusDBService;
import com.drarano.dview8.database.service.monitor.TrapStatusDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.template.ConfigurationCategoryDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkDeviceInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkIdsInDto;
import com.drarano.dview8.webapi.dto.output.maintenance.DeviceModuleDto;
import com.drarano.dview8.webapi.service.device.DeviceManagementService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TaskMgrUtils;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service class. The getUserId, getUser, getRoleLevel, checkUserWriteAuthority and
 * getUserWriteAuthority calls below are inherited from AbstractAuthorityService, so every write
 * path and the device-group paging depend on the current request's user.
 */
@Service
public class DeviceManagementServiceImpl extends AbstractAuthorityService implements DeviceManagementService {

    private static final Logger log = LoggerFactory.getLogger(DeviceManagementServiceImpl.class);

    /**
     * Supplies the access mode that Utils.checkVisitorCanAccess compares with the current user at
     * the start of both write entry points.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Submits BatchConfig payloads and monitor tasks to a list of probe ids. Every write path in
     * this class ends with one of these submissions.
     */
    @Autowired
    private WebApiUtils webApiUtils;

    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Resolves localized error text. Each ServiceException thrown here carries both the resolved
     * message and its message key.
     */
    @Autowired
    private MessageSource messageSource;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private MaintenanceDBService maintenanceDBService;

    @Autowired
    private ConfigTaskDBService configTaskDBService;

    @Autowired
    private ProfileDBService profileDBService;

    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    @Autowired
    private QuickConfigDBService quickConfigDBService;

    @Autowired
    private SyslogStatusDBService syslogStatusDBService;

    @Autowired
    private TrapStatusDBService trapStatusDBService;

    @Autowired
    private LLDPStatusInfoDBService lldpStatusInfoDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;
    
    @Autowired
    private ConfigurationCategoryDBService configurationCategoryDBService;
    
    @Autowired
    private DeviceGroupDBService deviceGroupDBService;

    /**
     * Used only to block on the immediate monitor task after a device setting has been changed.
     */
    @Autowired
    private TaskMgrUtils taskMgrUtils;

    /**
     * Changes one feature switch on one device synchronously. It queues a one-off task and blocks
     * for up to 72 seconds (12 polls, 6 s apart) until the task reaches status "3". It then
     * removes the task records and, if delivery succeeded, writes the new state to the local
     * stores and triggers an immediate monitor run. It returns null on success; a timeout or a
     * failed delivery raises ServiceException.
     */
    @Override
    public Void updateDeviceConfiguration(DeviceConfigurationDto configurationDto) throws Exception {
        // The visitor check against the configured access mode runs before any lookup, so a
        // rejected user causes no database reads.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String deviceId = configurationDto.getDeviceId();
        String configName = configurationDto.getConfigurationName();
        // Normalizes the UI label to a category name, e.g. "SNTP / NTP Status" becomes "SNTP" and
        // "Telnet Status" becomes "Telnet". All later matching on configName, including the
        // template lookup and updateDeviceExtInfoValue, uses this short form.
        configName = transformConfigName(configName);
        String configValue = configurationDto.getConfigurationVaule();
        String configPort = configurationDto.getConfigurationPort();
        // An empty field array is passed here, while the read paths below list the fields they
        // need, e.g. deviceTemId and extInfo.
        Device device  = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            String message = messageSource.getMessage("device.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }
        // Only devices whose run type is "1" may be configured. Any other value raises
        // device.not.managed, and addMaintenanceTask applies the same rule.
        if (!"1".equals(device.getDeviceRunType())) {
            String message = messageSource.getMessage("device.not.managed", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.not.managed", null);
        }
        if(!checkUserWriteAuthority(device.getNetworkId())) {
            String message = messageSource.getMessage("common.device.not.authority", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }
        // The device's network decides which probe delivers the task. A missing network, or one
        // without a probe id, is reported as a missing "Probe".
        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            String[] paramS = {"Probe"};
            String message = messageSource.getMessage("common.object.not.exist", paramS, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.object.not.exist", Lists.newArrayList("Probe"));
        }
        // The probe record is fetched before the usability check because its name goes into the
        // error message and its IP is later filled into templates that switch a feature on.
        Probe probe = probeDBService.queryIsOnlineById(network.getProbeId());
        if(!probeDBService.checkIsUseable(network.getProbeId())){
            String prbeName = network.getProbeId();
            if(probe!=null){
                prbeName = probe.getProbeName();
            }
            String[] paramS = {prbeName};
            String message = messageSource.getMessage("maintenance.probe.not.available", paramS, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "maintenance.probe.not.available", Lists.newArrayList(prbeName));
        }

        Map<String, String> oidOfValueMap = Maps.newHashMap();
        // Besides returning the template, this fills oidOfValueMap with OID-to-value pairs;
        // updateDeviceExtInfoValue later reads them for LLDP.
        ConfigurationTemplate matchConfigTemplate = findMatchedTemplate(device,configName,configValue,oidOfValueMap,configPort);

        // Version 2 templates must carry value, oid and valueType on every item, and a single
        // incomplete item rejects the request. Version 1 templates take their values from profiles
        // in findMatchedTemplate, so this check does not apply to them.
        for (int i = 0; i < matchConfigTemplate.getConfigItems().size(); i++) {
            if((matchConfigTemplate.getConfigItems().get(i).getValue()==null || matchConfigTemplate.getConfigItems().get(i).getOid()==null || matchConfigTemplate.getConfigItems().get(i).getValueType()==null) && matchConfigTemplate.getVersion() == 2){
                String message = messageSource.getMessage("common.configurationtemplate.value.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.configurationtemplate.value.not.exist", null);
            }
        }

        // Builds the task function label, e.g. category "SSH" with value "ON" gives "SSH ON".
        // Reboot and Save carry no on/off value and use the bare name.
        String function = matchConfigTemplate.getConfigCategory()+" "+configValue;
        if("Reboot".equals(configName) || "Save".equals(configName)){
            function=configName;
        }
        // This is a lowercase substring test, so "ON" matches and "OFF" does not. Switching on
        // fills the trap community and the probe's IP into the template before it is enhanced.
        if(!Utils.isEmpty(configValue)&&configValue.toLowerCase().contains("on")){
            fillTrapConfigTemplate(matchConfigTemplate);
            ConfigTemplateUtils.fillProbeIp2ConfigTemplate(matchConfigTemplate, probe.getIp());
        }
        // Applied after all fills so they are in place, the same order the backup, restore and
        // upgrade paths use.
        ConfigTemplateUtils.enhanceConfigTemplate(matchConfigTemplate);
        String taskName = "Device_Basic_Setting_Task";
        String configType = "Device Status";
        ConfigDevice configDevice = new ConfigDevice();
        configDevice.setId(device.getId());
        configDevice.setDeviceIp(device.getIpAddr());
        // Device type is copied only when it is non-empty; addMaintenanceTask copies it
        // unconditionally.
        if (!Utils.isEmpty(device.getDeviceType())) {
            configDevice.setDeviceType(device.getDeviceType());
        }
        configDevice.setMacAddr(device.getMacAddr());
        configDevice.setNetworkId(device.getNetworkId());
        configDevice.setMacAddr(device.getMacAddr());
        configDevice.setSysName(device.getSysName());
        configDevice.setModuleType(device.getModuleType());
        configDevice.setSysObjectId(device.getSysObjectId());
        configDevice.setSiteName(device.getSiteName());
        configDevice.setNetworkName(device.getNetworkName());
        // initConfigTask seeds one execution result with status "Delivering". The delivery check
        // after polling reads the status from that first entry.
        ConfigTask configTask = initConfigTask(taskName, configType, function, configDevice);

        QuickConfig quickConfig = new QuickConfig();
        quickConfig.setQuickConfigId(Utils.getUUID());
        quickConfig.setConfigTaskId(configTask.getConfigTaskId());
        Date date = new Date();
        quickConfig.setCreateTime(date);
        quickConfig.setUpdateTime(date);
        quickConfig.setConfigTemplates(Lists.newArrayList(matchConfigTemplate));
        // The quick config is saved first so that its generated id can be stored as the task's
        // config content id before the task itself is saved.
        quickConfigDBService.saveQuickConfig(quickConfig);

        configTask.setConfigContentId(quickConfig.getQuickConfigId());
        configTaskDBService.saveConfigTask(configTask);

        BatchConfig batchConfig = new BatchConfig();
        // Runs after the quick config is saved and before the batch is built. The batch sent to
        // the probe therefore carries values trimmed against the device's stored state.
        transformConfigValue(matchConfigTemplate,configurationDto,device);
        batchConfig.setConfigTemplates(Lists.newArrayList(matchConfigTemplate));
        batchConfig.setConfigTaskId(configTask.getConfigTaskId());
        String executeTime = Utils.convertDate2String(new Date());
        batchConfig.setTaskType("update-device-status");
        batchConfig.setConfigType("Device Status");
        batchConfig.setExecuteTime(executeTime);
        // The batch reuses the task's device list, which holds only the ConfigDevice built above.
        batchConfig.setDevices(configTask.getDevices());
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(network.getProbeId());
        // The batch goes only to the probe of the device's network, with task type
        // "update-device-status".
        webApiUtils.submitTask2CoreServerPro(batchConfig, null, "update-device-status", probeIds, null, null);
        //poll the task status until it finishes or the wait times out
        boolean isEnd = false;
        ConfigTask task = null;
        // Twelve polls of 6000 ms each bound the wait at about 72 seconds. An interrupt during the
        // sleep is only logged and polling continues.
        for (int i = 0; i < 12; i++) {
            try {
                Thread.sleep(1000 * 6);
            } catch (InterruptedException e) {
                log.error("Exception to Config Device Basic Setting meets, errorMsg:{}.", e.getMessage());
            }
            task = configTaskDBService.queryConfigTaskById(configTask.getConfigTaskId());
            // Status "3" is the only value that ends the wait early; any other value keeps polling
            // until the limit.
            if ("3".equals(task.getStatus())) {
                isEnd = true;
                break;
            }
        }

        //delete using task
        configTaskDBService.deleteConfigTasks(Lists.newArrayList(configTask.getConfigTaskId()));
        //delete quick config
        quickConfigDBService.deleteQuickConfig(quickConfig.getQuickConfigId());

        // Cleanup happens before this check, so the task and quick config records are removed
        // whether or not the task finished in time.
        if (!isEnd) {
            log.info("[api/device/configuration] {} Operation wait timeout.",configName);
            String message = messageSource.getMessage("common.timeout.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
        }
        // Reads the first execution result created by initConfigTask. Only a delivery status of
        // exactly "Done" counts as success.
        String deliverStatus = task.getAllConfigResults().get(0).getDeliverStatus();
        if (!"Done".equals(deliverStatus)) {
            log.error("Failed to configure the device--{}",Utils.getLineInfo());
            String message = messageSource.getMessage("config.device.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "config.device.failed", null);
        }
        // Order matters here. These two calls may rewrite the DTO's value, port and managed flag,
        // for example forcing Trap or Syslog to ON or taking the value the device reported back,
        // before updateDeviceExtInfoValue persists them.
        updateTrapOrSyslogStatus(configurationDto, configName, matchConfigTemplate, true);
        updatePortAndStatus(configurationDto,matchConfigTemplate,task);

        // Persists the outcome locally, so queryDeviceConfigurations shows the new state without
        // waiting for the monitor task below.
        updateDeviceExtInfoValue(configurationDto, device, configName,oidOfValueMap);
        //refresh the device monitoring state immediately
        Task taskMonitor = webApiUtils.submitTask2CoreServerPro(deviceId, null, "immediately_device_monitor", probeIds, null, null);
        //wait for the monitor task
        String taskId = taskMonitor.getTaskId();
        // Blocks on the immediate monitor task through taskMgrUtils.syncWaitTaskResult with
        // arguments 60 and 1000 ms.
        Result<String> taskResult = taskMgrUtils.syncWaitTaskResult(taskId, 60, 1000l);
        if(!taskResult.isSuccess()){

        }
        return null;
    }

    /**
     * Writes the new switch state into local records. Most categories go into the device's
     * DeviceExtInfo, Trap and Syslog go into their own status tables, and LLDP goes into the
     * per-device LLDP rows. The device is written back with updateDevices in every case, even when
     * only a status table changed.
     */
    private void updateDeviceExtInfoValue(DeviceConfigurationDto configurationDto, Device device, String configItem,Map<String, String> oidOfValueMap) {
        String value = configurationDto.getConfigurationVaule();
        String port = configurationDto.getConfigurationPort();
        // Any value other than exactly "ON", including null, is stored as "Disable"; the DTO may
        // already have been rewritten by updatePortAndStatus or updateTrapOrSyslogStatus.
        value = "ON".equals(value) ? "Enable" : "Disable";
        // Ext info is created on demand, so the setters below never meet a null ext info.
        if (device.getExtInfo() == null) {
            device.setExtInfo(new DeviceExtInfo());
        }
        if ("SNTP".equalsIgnoreCase(configItem)) {
            device.getExtInfo().setSntpStatus(value);
        } else if ("DHCP".equalsIgnoreCase(configItem)) {
            device.getExtInfo().setDhcpStatus(value);
        } else if ("Trap".equalsIgnoreCase(configItem)) {
            // An existing row is replaced by delete-then-add rather than updated in place. Its
            // managed flag comes from the DTO, which updateTrapOrSyslogStatus may have set.
            TrapStatus status = trapStatusDBService.queryByDeviceId(device.getId());
            if (status != null) {
                status.setTrapStatus(value);
                status.setManaged(configurationDto.getManaged());
                trapStatusDBService.removeByDeviceIds(Lists.newArrayList(device.getId()));
                trapStatusDBService.add(status);
            } else {
                // This is the first record for the device. The creation time and its
                // epoch-millisecond timestamp come from the same Date.
                Date date = new Date();
                status = new TrapStatus();
                status.setTrapStatus(value);
                status.setCreateTime(date);
                status.setCreateTimestamp(date.getTime());
                status.setDeviceId(device.getId());
                status.setManaged(configurationDto.getManaged());
                trapStatusDBService.add(status);
            }
        } else if ("Syslog".equalsIgnoreCase(configItem)) {
            SyslogStatus status = syslogStatusDBService.queryByDeviceId(device.getId());
            if (status != null) {
                status.setSyslogStatus(value);
                status.setManaged(configurationDto.getManaged());
                syslogStatusDBService.removeByDeviceIds(Lists.newArrayList(device.getId()));
                syslogStatusDBService.add(status);
            } else {
                Date date = new Date();
                status = new SyslogStatus();
                status.setSyslogStatus(value);
                status.setCreateTime(date);
                status.setCreateTimestamp(date.getTime());
                status.setDeviceId(device.getId());
                status.setManaged(configurationDto.getManaged());
                syslogStatusDBService.add(status);
            }
        } else if ("STP".equalsIgnoreCase(configItem)) {
            device.getExtInfo().setSpanningStatus(value);
        } else if ("LLDP".equalsIgnoreCase(configItem)) {
            // Without OID values collected by findMatchedTemplate, the LLDP rows are left
            // unchanged.
            if (!oidOfValueMap.isEmpty()) {
                // Takes the first value the HashMap yields. When the map holds several entries,
                // which one comes first is not fixed.
                String status = new ArrayList<>(oidOfValueMap.values()).get(0);
                List<LLDPStatusInfo> list = lldpStatusInfoDBService.queryByDeviceId(device.getId());
                for (LLDPStatusInfo lldpStatusInfo : list) {
                    // Rows that already hold a text state get "Enable" or "Disable". Rows holding
                    // any other value get the raw value taken from the template instead.
                    if ("Enable".equalsIgnoreCase(lldpStatusInfo.getStatus()) || "Disable".equalsIgnoreCase(lldpStatusInfo.getStatus())) {
                        lldpStatusInfo.setStatus(value);
                    }else{
                        lldpStatusInfo.setStatus(status);
                    }
                }
                // All of the device's LLDP rows are deleted and then re-added with the modified
                // statuses.
                lldpStatusInfoDBService.deleteByDeviceIds(Lists.newArrayList(device.getId()));
                lldpStatusInfoDBService.adds(list);
            }
        } else if ("Safeguard".equalsIgnoreCase(configItem)) {
            device.getExtInfo().setSafeguardStatus(value);
        } else if ("POE".equalsIgnoreCase(configItem)) {

        } else if ("RMON".equalsIgnoreCase(configItem)) {
            device.getExtInfo().setRmonStatus(value);
        } else if ("SSH".equalsIgnoreCase(configItem)) {
            device.getExtInfo().setSshStatus(value);
            // "-" is the port placeholder used when no port applies. Only numeric strings are
            // stored, e.g. "2222" becomes 2222, while "-" or "" leave the stored port unchanged.
            if(!"-".equals(port) && Utils.isNumeric(port)){
                device.getExtInfo().setSshPort(Integer.valueOf(port));
            }
        } else if ("Telnet".equalsIgnoreCase(configItem)) {
            device.getExtInfo().setTelnetStatus(value);
            if(!"-".equals(port) && Utils.isNumeric(port)){
                device.getExtInfo().setTelnetPort(Integer.valueOf(port));
            }
        } else if ("HTTP".equalsIgnoreCase(configItem)) {
            // HTTP state is stored in the wlanStatus field alongside webPort;
            // setConfigAttributeValue reads the same two fields back.
            device.getExtInfo().setWlanStatus(value);
            if(!"-".equals(port) && Utils.isNumeric(port)){
                device.getExtInfo().setWebPort(Integer.valueOf(port));
            }
        } else if ("HTTPS".equalsIgnoreCase(configItem)) {
            device.getExtInfo().setWebHttpsStatus(value);
            if(!"-".equals(port) && Utils.isNumeric(port)){
                device.getExtInfo().setHttpsPort(Integer.valueOf(port));
            }
        }
        deviceDBService.updateDevices(Lists.newArrayList(device));
    }

    /**
     * After a Telnet, SSH, HTTP or HTTPS change, reads back what the probe reported and overwrites
     * the DTO's value and port with it. The report is taken from the first failed message of the
     * first device result in the first execution result, as a comma-separated list of oid:value
     * pairs. If any of those levels is empty, the DTO is left as sent.
     */
    private void updatePortAndStatus(DeviceConfigurationDto configurationDto, ConfigurationTemplate template,
                                     ConfigTask task) {
        // Only the four categories that carry a port are handled; any other category id returns at
        // once.
        if("Telnet".equals(template.getConfigCategoryId())
                || "SSH".equals(template.getConfigCategoryId())
                || "HTTP".equals(template.getConfigCategoryId())
                || "HTTPS".equals(template.getConfigCategoryId()) ){
        }else{
            return;
        }
        if(Utils.isEmpty(task.getAllConfigResults())){
            return;
        }

        if(Utils.isEmpty(task.getAllConfigResults().get(0).getConfigResults())){
            return;
        }

        if(Utils.isEmpty(task.getAllConfigResults().get(0).getConfigResults().get(0).getFailedMessages())){
            return;
        }
        String valueMsg = task.getAllConfigResults().get(0).getConfigResults().get(0).getFailedMessages().get(0);
        // For example, "a:23,b:1" yields {a=23, b=1}. Empty pieces, and pieces that do not split
        // into exactly two parts at colons, are skipped.
        String[] values = valueMsg.split(",");
        Map<String,String> oidOfValueMap = Maps.newHashMap();
        for (int i = 0; i < values.length; i++) {
            String oidOfValue = values[i];
            if(Utils.isEmpty(oidOfValue)){
                continue;
            }
            String values2[] = oidOfValue.split(":");
            if(values2.length == 2){
                oidOfValueMap.put(values2[0],values2[1]);
            }
        }
        String port = "";
        String name = "";
        // Items whose name contains "port" supply the port. The category's own state item, e.g.
        // sshAdminState for SSH, is translated from its raw value back to its enum name.
        for (ConfigItem configItem: template.getConfigItems()) {
            String valueTemp = oidOfValueMap.get(configItem.getOid());
            if(configItem.getName().toLowerCase().contains("port")){
               port = valueTemp;
            }else{
                if("Telnet".equals(template.getConfigCategoryId()) && "telnetStatus".equals(configItem.getName())
                        || "SSH".equals(template.getConfigCategoryId()) && "sshAdminState".equals(configItem.getName())
                        || "HTTP".equals(template.getConfigCategoryId()) && "webStatus".equals(configItem.getName())
                        || "HTTPS".equals(template.getConfigCategoryId()) && "httpsWebStatus".equals(configItem.getName())){
                    // Builds a value-to-name lookup, e.g. an enum entry named "Enabled" with value
                    // 1 gives "1" -> "Enabled", so a reported "1" is read as "Enabled".
                    Map<String, String> value2KeyMap = transformValueMap(configItem.getEnumValues(), false);
                    name = value2KeyMap.get(valueTemp);
                }
            }
        }
        // Any name starting with "Enable" means ON. A missing or unmapped state means OFF.
        if(!Utils.isEmpty(name) && name.startsWith("Enable")){
            configurationDto.setConfigurationVaule("ON");
        }else{
            configurationDto.setConfigurationVaule("OFF");
        }
        // The port is always replaced; it becomes null when no port item has a reported value, and
        // stays "" when the template has no port item at all.
        configurationDto.setConfigurationPort(port);
    }

    /**
     * Builds a lookup from an enum list in either direction: namIdKey true maps name to value,
     * false maps value to name, with values turned into strings by concatenation. Later entries
     * overwrite earlier ones that share a key. Null or empty input gives an empty map.
     */
    private Map<String, String> transformValueMap(List<OIDEnumValue> valueList, boolean namIdKey) {
        Map<String, String> map = Maps.newHashMap();
        if ( Utils.isEmpty(valueList)) {
            return map;
        }
        for (OIDEnumValue oidEnumValue : valueList) {
            if (namIdKey) {
                map.put(oidEnumValue.getName(), oidEnumValue.getValue() + "");
            } else {
                map.put(oidEnumValue.getValue() + "", oidEnumValue.getName());
            }
        }
        return map;
    }


    /**
     * Adjusts the DTO's value and managed flag for Trap and Syslog only. When the value is ON, the
     * setting is marked managed, but only if updateApi is true. Otherwise, if the template has no
     * trapCtrlState or syslogCtrlState item, the value is forced to ON and managed is set to
     * false.
     */
    private void updateTrapOrSyslogStatus(DeviceConfigurationDto configurationDto, String configName, ConfigurationTemplate matchConfigTemplate,boolean updateApi) {
        if(!"Syslog".equalsIgnoreCase(configName)&&!"Trap".equalsIgnoreCase(configName)){
            return;
        }
        if(Utils.isEmpty(matchConfigTemplate.getConfigItems())){
            return;
        }
        // In the read path updateApi is false, so an ON value leaves the DTO untouched.
        if("ON".equals(configurationDto.getConfigurationVaule())){
            if(updateApi){
                configurationDto.setManaged(true);
            }
            return;
        }
        boolean hasCtrState = false;
        // The name test ignores case and is tied to configName, so a syslogCtrlState item does not
        // count for Trap, and a trapCtrlState item does not count for Syslog.
        for (ConfigItem configItem: matchConfigTemplate.getConfigItems()) {
            if("trapCtrlState".equalsIgnoreCase(configItem.getName()) && "Trap".equalsIgnoreCase(configName)){
                hasCtrState = true;
                break;
            }
            if("syslogCtrlState".equalsIgnoreCase(configItem.getName()) && "Syslog".equalsIgnoreCase(configName)){
                hasCtrState = true;
                break;
            }
        }
        if(!hasCtrState){
            configurationDto.setConfigurationVaule("ON");//force to on
            configurationDto.setManaged(false);
        }

    }

    /**
     * Trims the template to what actually has to change by comparing the requested value with the
     * state stored in ext info. Stored ON with requested ON clears the non-port values, so only
     * the port is sent. Stored ON with requested OFF, or stored OFF with requested ON, clears the
     * port, so only the state is sent. Stored OFF with requested OFF keeps the values and fills
     * the port; with no stored state nothing is trimmed.
     */
    private void transformConfigValue(ConfigurationTemplate template, DeviceConfigurationDto configurationDto, Device device) {
        if("Telnet".equals(template.getConfigCategoryId())
                || "SSH".equals(template.getConfigCategoryId())
                || "HTTP".equals(template.getConfigCategoryId())
                || "HTTPS".equals(template.getConfigCategoryId())
        ){
        }else{
            return;
        }
        String value = configurationDto.getConfigurationVaule();
        String port = configurationDto.getConfigurationPort();
        String dbON = "";
        if("Telnet".equals(template.getConfigCategoryId()) && device.getExtInfo() != null){
            dbON = device.getExtInfo().getTelnetStatus();
        }else if("SSH".equals(template.getConfigCategoryId()) && device.getExtInfo() != null){
            dbON = device.getExtInfo().getSshStatus();
        }else if("HTTP".equals(template.getConfigCategoryId()) && device.getExtInfo() != null){
            dbON = device.getExtInfo().getWlanStatus();
        }else if("HTTPS".equals(template.getConfigCategoryId()) && device.getExtInfo() != null){
            dbON = device.getExtInfo().getHttpsStatus();
        }
        if(Utils.isEmpty(dbON)){
            return;
        }
        // Stored text starting with "Enable", such as "Enabled", counts as ON; anything else
        // counts as OFF.
        dbON = dbON.startsWith("Enable") ? "ON" : "OFF";
        if("ON".equals(dbON) && "ON".equals(value)){
            value = "";
        }else if("ON".equals(dbON) && "OFF".equals(value)){
            port = "";
        }else if("OFF".equals(dbON) && "ON".equals(value)){
            port = "";
        }
        // Port items always receive the DTO port, or "" when it was cleared. Other items are
        // blanked only when the value was cleared and otherwise keep their template value.
        for (ConfigItem configItem: template.getConfigItems()) {
                if(configItem.getName().toLowerCase().contains("port")){
                    if(Utils.isEmpty(port)){
                        configItem.setValue("");
                    }else{
                        configItem.setValue(port);
                    }
                }else{
                    if(Utils.isEmpty(value)){
                        configItem.setValue("");
                    }
                }
        }

    }
    /**
     * Sets the first item named trapManagerCommunity to "public", checking each top-level item
     * before that item's relational items, and stops at the first match. Without such an item the
     * template is left unchanged.
     */
    private void fillTrapConfigTemplate(ConfigurationTemplate matchConfigTemplate) {

        String community = "public";
        for (ConfigItem configItem:matchConfigTemplate.getConfigItems()){
            if(!Utils.isEmpty(configItem.getName()) && configItem.getName().equals("trapManagerCommunity")){
                configItem.setValue(community);
                return;
            }
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if(relationalOids!=null && !Utils.isEmpty(relationalOids.getConfigItems())){
                for (RelationalConfigItem relConfigItem:relationalOids.getConfigItems()){
                    if(!Utils.isEmpty(relConfigItem.getName()) && relConfigItem.getName().equals("trapManagerCommunity")){
                        relConfigItem.setValue(community);
                        return;
                    }
                }
            }

        }
    }

    /**
     * Maps UI labels to category names in a fixed order: Safeguard, SNTP, STP, HTTP (only for
     * exactly "Web" or "Web Status"), DHCP, HTTPS, then the text before " Status" with spaces
     * removed. For example, "HTTPS Web Access Status" gives "HTTPS", "Spanning Tree Status" gives
     * "STP" and "Syslog Status" gives "Syslog".
     */
    private String transformConfigName(String configName) {
        if (configName.contains("Safeguard")) {
            return "Safeguard";
        }
        if (configName.contains("SNTP / NTP")) {
            return "SNTP";
        }
        if (configName.contains("Spanning Tree")) {
            return "STP";
        }
        if(configName.equals("Web") || configName.equals("Web Status")){
            return "HTTP";
        }
        if (configName.contains("DHCP")) {
            return "DHCP";
        }
        if (configName.contains("HTTPS")) {
            return "HTTPS";
        }
        // For a typical label such as "LLDP Status", the part before " Status" is kept and its
        // spaces removed, giving "LLDP"; a label without that suffix is returned with spaces
        // removed. The length check covers a label made only of the separator, for which split
        // returns an empty array.
        if (configName.split("\\ Status").length > 0) {
            configName = configName.split("\\ Status")[0].replace(" ", "");
        }
        return configName;
    }

    /**
     * Loads the device's configuration template for configName and fills oidOfValueMap with
     * OID-to-value pairs. The first template in the returned map is used, so the lookup must yield
     * at least one. For version 1 templates it also prunes the profiles to the requested ON/OFF
     * direction and applies the requested port.
     */
    private ConfigurationTemplate findMatchedTemplate(Device device, String configName, String configValue,
                                                      Map<String,String> oidOfValueMap,String configPort) throws Exception {

        ConfigDevice configDevice = new ConfigDevice();
        configDevice.setId(device.getId());
        Result<Map<String, ConfigurationTemplate>> rs = ConfigTaskUtils.collectConfigTemplate(Lists.newArrayList(device), configName);
        ConfigurationTemplate matchConfigTemplate = new ArrayList<>(rs.getValue().values()).get(0);
        boolean isVersion1 = matchConfigTemplate.getVersion()==1;
        // Name-to-OID index over top-level and relational items. Version 1 profiles refer to items
        // by name and need this index to find each OID.
        Map<String,String> itemOidMap = Maps.newHashMap();
        for(ConfigItem configItem:matchConfigTemplate.getConfigItems()){
            if(configItem.getRelationalOids()==null){
                itemOidMap.put(configItem.getName(),configItem.getOid());
                if(!isVersion1 && !Utils.isEmpty(configItem.getValue())){
                    oidOfValueMap.put(configItem.getOid(),configItem.getValue());
                }
                continue;
            }
            List<RelationalConfigItem> relConfigItems = configItem.getRelationalOids().getConfigItems();
            for(RelationalConfigItem relConfigItem:relConfigItems){
                itemOidMap.put(relConfigItem.getName(),relConfigItem.getOid());
                // For relational items, the parent item's oid and value are recorded, once per
                // relational item.
                if(!isVersion1 && !Utils.isEmpty(configItem.getValue())){
                    oidOfValueMap.put(configItem.getOid(),configItem.getValue());
                }
            }
        }
        if(isVersion1){
            // A version 1 template without profiles fails with INVALID_VALUE, because its values
            // live only in profiles.
            if (Utils.isEmpty(matchConfigTemplate.getProfiles())) {
                String message="Profile function of "+configName+"  does not found in Configuration Template!";
                log.error(message + "--{}",Utils.getLineInfo());
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
            }

            Iterator<ConfigProfile> it = matchConfigTemplate.getProfiles().iterator();
            // For example, configValue "ON" gives opposite "OFF", so a profile "ssh off" is
            // removed and "ssh on" is kept. Any value other than "ON", including "OFF", removes
            // profiles whose lowercase function ends in "on".
            String oppositeFunction = "ON".equals(configValue) ? "OFF" : "ON";
            while (it.hasNext()) {
                ConfigProfile profile = it.next();
                String function = profile.getFunction().toLowerCase();
                // A profile with no function, or a request with no value, is kept but its values
                // are not applied.
                if (Utils.isEmpty(function)||Utils.isEmpty(configValue)) {
                    continue;
                }
                if (function.endsWith(oppositeFunction.toLowerCase())) {
                    it.remove();
                    continue;
                }

                for (ItemValues itemValue : profile.getConfigs()) {
                    // A port of "-" means no port was given, so the profile keeps its own port
                    // value.
                    if(itemValue.getName().toLowerCase().contains("port") && !"-".equals(configPort)){
                        itemValue.setValue(String.valueOf(configPort));
                    }
                    // The key comes from itemOidMap and is null when a profile item's name matches
                    // no template item.
                    oidOfValueMap.put(itemOidMap.get(itemValue.getName()),itemValue.getValue());
                }
            }
        }

        return matchConfigTemplate;
    }

    /**
     * Builds a ConfigTask but does not save it: one device, run now, not recurrent, with a fresh
     * UUID, status "1", a single "Task Create" history entry, and one execution result whose
     * per-device results start as "Delivering". Callers either save it themselves or pass it to
     * ConfigTaskUtils.saveMultipleSubtasks. Without a current user, the creator id is null and the
     * name empty, so the history reads " created this task".
     */
    private ConfigTask initConfigTask(String taskName, String configType, String function,ConfigDevice configDevice) {
        ConfigTask taskInfo = new ConfigTask();
        taskInfo.setConfigTaskId(Utils.getUUID());
        taskInfo.setTaskName(taskName);
        taskInfo.setFunction(function);
        taskInfo.setCreateUserId((getUser() == null ?  null : getUser().getUserId()));
        taskInfo.setCreateUserName((getUser() == null?  "" : getUser().getUserName()));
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
        // Every caller in this class passes a single device, so both result lists end up with one
        // entry each.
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
     * Returns one DTO per fixed feature label, in the order of configItems, each with a value (ON,
     * OFF or Not Supported), a port and a canConfig flag. Whether a feature is supported depends
     * on the device template's monitor and configuration templates; the state itself comes from
     * ext info or from the Trap, Syslog and LLDP tables. A missing device, device template or
     * template list gives twelve Not Supported rows.
     */
    @Override
    public List<DeviceConfigurationDto> queryDeviceConfigurations(String deviceId) {
        List<DeviceConfigurationDto> deviceConfigurationDtos = Lists.newArrayList();
        // These labels pass through transformConfigName, so each must stay in a form it maps, e.g.
        // "Spanning Tree" to "STP" and "Web" to "HTTP".
        String[] configItems = new String[] {"SNTP / NTP", "DHCP Server", "Trap", "Syslog", "Spanning Tree", "LLDP",
                "Safeguard Engine", "RMON", "SSH", "Telnet", "Web", "HTTPS Web Access" };
        Device device  = deviceDBService.queryDeviceById(deviceId, new String[]{"deviceTemId","deviceRunType","extInfo"});
        if (device == null) {
            String message = "Device does not exist in Db!";
            log.error(message + "--{}",Utils.getLineInfo());
            initDeviceConfiguration(deviceConfigurationDtos, configItems);
            return deviceConfigurationDtos;
        }
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(), new String[]{"monitorTemplateIds","configTemplateIds"});
        if(deviceTemplate == null
            || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())
            || Utils.isEmpty(deviceTemplate.getConfigTemplateIds())
        ){
            String message = "Device Template does not exist in Db!";
            log.error(message + "--{}",Utils.getLineInfo());
            initDeviceConfiguration(deviceConfigurationDtos, configItems);
            return deviceConfigurationDtos;
        }
        List<MonitorTemplate> monTempaltes = monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds());
        List<ConfigurationTemplate> configTemplates = configurationTemplateDBService.queryConfigurationTemplateIn(deviceTemplate.getConfigTemplateIds());
        if(Utils.isEmpty(monTempaltes) && Utils.isEmpty(configTemplates)){
            initDeviceConfiguration(deviceConfigurationDtos, configItems);
            return deviceConfigurationDtos;
        }
        Map<String,MonitorTemplate> category2MonitorMaps = Maps.newHashMap();
        if(!Utils.isEmpty(monTempaltes)){
            // Keys are lowercased category ids, e.g. "sntp_status". Collectors.toMap throws
            // IllegalStateException if two templates share the same lowercased id; the
            // config-template map below follows the same rule.
            category2MonitorMaps = monTempaltes.stream().collect(Collectors.toMap(e->e.getMonitorCategoryId().toLowerCase(), e->e));
        }

        Map<String,ConfigurationTemplate> category2TemplateMaps = Maps.newHashMap();
        if(!Utils.isEmpty(configTemplates)){
            category2TemplateMaps = configTemplates.stream().collect(Collectors.toMap(e->e.getConfigCategoryId().toLowerCase(), e->e));
        }
        for (int i = 0; i < configItems.length; i++) {
            String configItem = configItems[i];
            DeviceConfigurationDto configurationDto = new DeviceConfigurationDto();
            configurationDto.setConfigurationName(configItem + " Status");
            configurationDto.setConfigurationPort("-");
            // The lowercased short name, e.g. "sntp", "stp" or "http", is the config-template key;
            // with "_Status" appended it is the monitor-template key.
            configItem = transformConfigName(configItem).toLowerCase();

            MonitorTemplate matchMonitorTemplate = category2MonitorMaps.get((configItem+"_Status").toLowerCase());
            ConfigurationTemplate matchTemplate = category2TemplateMaps.get(configItem);

            // LLDP, Syslog and Trap states are read from their own tables, so a placeholder
            // monitor template marks them as monitored whatever the device template holds.
            if("LLDP".equalsIgnoreCase(configItem)
                    || "Syslog".equalsIgnoreCase(configItem)
                    || "Trap".equalsIgnoreCase(configItem)){
                matchMonitorTemplate = new MonitorTemplate();
            }
            // Decision table. With neither template, or a config template but no monitor template,
            // the row is Not Supported and canConfig is false. With a monitor template only, the
            // state is shown read-only. With both, the state is shown, and configuration is
            // allowed only for run type "1".
            if(matchMonitorTemplate == null && matchTemplate == null){
                configurationDto.setConfigurationVaule("Not Supported");
                configurationDto.setCanConfig(false);
                deviceConfigurationDtos.add(configurationDto);
                continue;
            }
            if(matchTemplate != null && matchMonitorTemplate == null){
                configurationDto.setConfigurationVaule("Not Supported");
                configurationDto.setCanConfig(false);
                deviceConfigurationDtos.add(configurationDto);
                continue;
            }
            if(matchTemplate == null && matchMonitorTemplate != null){
                configurationDto.setCanConfig(false);
                setConfigAttributeValue(configurationDto,device,configItem,deviceTemplate);
                deviceConfigurationDtos.add(configurationDto);
                continue;
            }

            // canConfig is only ever set to true here; otherwise it keeps the DTO's default.
            if("1".equals(device.getDeviceRunType())) {
                configurationDto.setCanConfig(true);
            }
            setConfigAttributeValue(configurationDto,device,configItem,deviceTemplate);

            // Read path (updateApi false): for Trap or Syslog that reads OFF and has no
            // control-state item in its config template, the shown value becomes ON and managed
            // becomes false.
            updateTrapOrSyslogStatus(configurationDto, configItem, matchTemplate,false);
            deviceConfigurationDtos.add(configurationDto);

        }
        return deviceConfigurationDtos;
    }

    /**
     * Fallback list in which every label gets Not Supported and port "-". canConfig and managed
     * are left at the DTO defaults.
     */
    private void initDeviceConfiguration(List<DeviceConfigurationDto> deviceConfigurationDtos, String[] configItems) {
        for (int i = 0; i < configItems.length; i++) {
            String configItem = configItems[i];
            DeviceConfigurationDto configurationDto = new DeviceConfigurationDto();
            configurationDto.setConfigurationName(configItem + " Status");
            configurationDto.setConfigurationPort("-");
            configurationDto.setConfigurationVaule("Not Supported");
            deviceConfigurationDtos.add(configurationDto);
        }
    }

    /**
     * Fills the value and port for one feature from the device's stored state. Stored text
     * starting with "Enable" shows ON, "Disable" shows OFF, any other non-empty text shows Not
     * Supported, and an empty state keeps Not Supported. The port is shown only when the value is
     * ON, e.g. Telnet "Enabled" with port 23 gives ON and "23", while "Disabled" gives OFF and
     * "-".
     */
    private void setConfigAttributeValue(DeviceConfigurationDto configurationDto, Device device, String configItem,DeviceTemplate deviceTemplate) {
        configurationDto.setConfigurationVaule("Not Supported");
        configurationDto.setConfigurationPort("-");
        // Without ext info, every feature shows Not Supported, including Trap, Syslog and LLDP
        // whose state lives in other tables.
        if (device.getExtInfo() == null) {
            return;
        }
        String status = null;
        Integer port = null;
        if ("SNTP".equalsIgnoreCase(configItem)) {
            status = device.getExtInfo().getSntpStatus();
        } else if ("DHCP".equalsIgnoreCase(configItem)) {
            status = device.getExtInfo().getDhcpStatus();
        } else if ("Trap".equalsIgnoreCase(configItem)) {
            status = getTrapStatus(device.getId(),deviceTemplate,configurationDto);
        } else if ("Syslog".equalsIgnoreCase(configItem)) {
            status = getSyslogStatus(device.getId(),deviceTemplate,configurationDto);
        } else if ("STP".equalsIgnoreCase(configItem)) {
            status = device.getExtInfo().getSpanningStatus();
        } else if ("LLDP".equalsIgnoreCase(configItem)) {
            status = getDeviceLLDPStatus(deviceTemplate,device);
        } else if ("Safeguard".equalsIgnoreCase(configItem)) {
            status = device.getExtInfo().getSafeguardStatus();
        } else if ("RMON".equalsIgnoreCase(configItem)) {
            status = device.getExtInfo().getRmonStatus();
        } else if ("SSH".equalsIgnoreCase(configItem)) {
            status = device.getExtInfo().getSshStatus();
            // The SSH port is read only when the status is exactly "Enable". Telnet, HTTP and
            // HTTPS always read their port and rely on the ON check at the end.
            if("Enable".equals(status)){
                port = device.getExtInfo().getSshPort();
            }
        } else if ("Telnet".equalsIgnoreCase(configItem)) {
            status = device.getExtInfo().getTelnetStatus();
            port = device.getExtInfo().getTelnetPort();
        } else if ("HTTP".equalsIgnoreCase(configItem)) {
            status = device.getExtInfo().getWlanStatus();
            port = device.getExtInfo().getWebPort();
        } else if ("HTTPS".equalsIgnoreCase(configItem)) {
            status = device.getExtInfo().getWebHttpsStatus();
            port = device.getExtInfo().getHttpsPort();
        }
        if(!Utils.isEmpty(status) && !"Not Supported".equals(status)){
            if (status.startsWith("Enable")) {
                status = "ON";
            }else if (status.startsWith("Disable")) {
                status = "OFF";
            } else{
                status = "Not Supported";
            }
            configurationDto.setConfigurationVaule(status);
        }
        if(port != null && "ON".equals(status)){
            configurationDto.setConfigurationPort(port+"");
        }
    }

    /**
     * Returns null when the device template has no LLDP_STATUS monitor template, "Disable" when
     * the device has no LLDP rows, and "Enable" as soon as one row is enabled. A row counts as
     * enabled if its status is "Enable" in any case, or is a raw value whose name in the
     * swL2DevCtrlLLDPState enum is "Enable". For example, with an enum entry named Enable holding
     * value 1, a row status "1" counts as enabled.
     */
    private String getDeviceLLDPStatus(DeviceTemplate deviceTemplate, Device device) {
        String status = null;
        if(Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())){
            return status;
        }
        // The monitor templates are queried again here rather than reused from
        // queryDeviceConfigurations.
        List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds() );
        MonitorTemplate matchTemplate = null;
        for (MonitorTemplate monitorTemplate:monitorTemplates){
            if(MonitorCategoryEnum.LLDP_STATUS.getValue().equalsIgnoreCase(monitorTemplate.getMonitorCategoryId())){
                matchTemplate = monitorTemplate;
                break;
            }
        }
        if(matchTemplate == null){
            return status;
        }
        List<LLDPStatusInfo> list = lldpStatusInfoDBService.queryByDeviceId(device.getId());
        status =  "Disable";
        if (Utils.isEmpty(list)) {
            return status;
        }
        List<MonitorTemplateOID> snmpOidList = matchTemplate.getMonitorItem().getSnmpOidList();
        Map<String, String> value2KeyMap = Maps.newHashMap();
        for (MonitorTemplateOID monitorTemplateOID:snmpOidList){
            if("swL2DevCtrlLLDPState".equals(monitorTemplateOID.getName())){
                value2KeyMap = transformValueMap(monitorTemplateOID.getEnumValues(),false);
                break;
            }
        }
        for (LLDPStatusInfo lldpStatusInfo:list){
            if("Enable".equalsIgnoreCase(lldpStatusInfo.getStatus())){
                return "Enable";
            }
            if("Enable".equals(value2KeyMap.get(lldpStatusInfo.getStatus()))){
                return "Enable";
            }
        }
        return status;
    }

    /**
     * Reports Enable or Disable for syslog and sets the DTO's managed flag; without a
     * SYSLOG_STATUS monitor template it returns Not Supported. With no status row the result is
     * Enable, unmanaged. A row whose text is not Enable, Enabled or Active gives Disable,
     * unmanaged; any other row gives Enable with the row's own managed flag. Finally, a managed
     * row whose monitor template lacks a sysLogCtrlState OID is shown as Enable and managed even
     * when stored as disabled.
     */
    private String getSyslogStatus(String deviceId,DeviceTemplate deviceTemplate,DeviceConfigurationDto configurationDto) {
        //deviceTemplate.getMonitorTemplateIds() is not empty at this moment.
        if(Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())){
            return "Not Supported";
        }
        List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds() );
        MonitorTemplate syslogTemplate = null;
        for (MonitorTemplate template:monitorTemplates){
            if(template.getMonitorCategoryId().equalsIgnoreCase(MonitorCategoryEnum.SYSLOG_STATUS.getValue())){
                syslogTemplate = template;
                break;
            }
        }
        if(syslogTemplate == null){
            return "Not Supported";
        }
        configurationDto.setManaged(false);

        String vaule = null;
        // A row whose status text is null falls into the Enable branch.
        SyslogStatus status = syslogStatusDBService.queryByDeviceId(deviceId);
        if (status == null) {
            vaule =  "Enable";
        }else{
            String syslogStatus = status.getSyslogStatus();
            if(syslogStatus!=null&&(!"Enable".equalsIgnoreCase(syslogStatus)
                            && !"Enabled".equalsIgnoreCase(syslogStatus)
                            && !"Active".equalsIgnoreCase(syslogStatus))){
                vaule = "Disable";
                configurationDto.setManaged(false);
            }else{
                vaule = "Enable";
                configurationDto.setManaged(status.isManaged());
            }
        }

        //force to on immediately if "sysLogCtrlState" not contains in template
        if(status!=null && status.isManaged()){
            //check weather contain sysLogCtrlState
            boolean hasCtrlState = false;
            // The name is matched, ignoring case, against the SNMP OID list of the syslog monitor
            // template.
            List<MonitorTemplateOID> snmpOidList = syslogTemplate.getMonitorItem().getSnmpOidList();
            for (MonitorTemplateOID templateOID:snmpOidList){
                if("sysLogCtrlState".equalsIgnoreCase(templateOID.getName())){
                    hasCtrlState = true;
                    break;
                }
            }
            if(!hasCtrlState){
                vaule = "Enable";
                configurationDto.setManaged(true);
            }

        }
        return vaule;
    }

    /**
     * Applies the same rules as getSyslogStatus to the trap status table and the TRAP_STATUS
     * monitor template, with trapCtrlState as the control OID. For example, a row stored as
     * "Disable" with managed true and no trapCtrlState OID is shown as Enable and managed.
     */
    private String getTrapStatus(String deviceId,DeviceTemplate deviceTemplate,DeviceConfigurationDto configurationDto) {
        //deviceTemplate.getMonitorTemplateIds() is not empty at this moment.
        if(Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())){
            return "Not Supported";
        }
        List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds() );
        MonitorTemplate trapTemplate = null;
        for (MonitorTemplate template:monitorTemplates){
            if(template.getMonitorCategoryId().equalsIgnoreCase(MonitorCategoryEnum.TRAP_STATUS.getValue())){
                trapTemplate = template;
                break;
            }
        }
        if(trapTemplate == null){
            return "Not Supported";
        }
        configurationDto.setManaged(false);

        String vaule = null;
        TrapStatus status = trapStatusDBService.queryByDeviceId(deviceId);
        if (status == null) {
            vaule =  "Enable";
        }else{
            String trapStatus = status.getTrapStatus();
            if(trapStatus!=null&&(!"Enable".equalsIgnoreCase(trapStatus)
                    && !"Enabled".equalsIgnoreCase(trapStatus)
                    && !"Active".equalsIgnoreCase(trapStatus))){
                vaule = "Disable";
                configurationDto.setManaged(false);
            }else{
                vaule = "Enable";
                configurationDto.setManaged(status.isManaged());
            }
        }

        //force to on immediately if "trapCtrlState" not contains in template
        if(status!=null && status.isManaged()){
            //check weather contain trapCtrlState
            boolean hasCtrlState = false;
            List<MonitorTemplateOID> snmpOidList = trapTemplate.getMonitorItem().getSnmpOidList();
            for (MonitorTemplateOID templateOID:snmpOidList){
                if("trapCtrlState".equalsIgnoreCase(templateOID.getName())){
                    hasCtrlState = true;
                    break;
                }
            }
            if(!hasCtrlState){
                vaule = "Enable";
                configurationDto.setManaged(true);
            }

        }
        return vaule;
    }

    /**
     * Pages devices with run type "1" that are not managed APs, filtered by the entity's network,
     * group and device ids. The group id is used as a device-template id filter, and "N/A" turns
     * that filter off. Returns a map with "devices" (a DeviceDto list) and "total".
     */
    @Override
    public Map<String, Object> pageDeviceBySiteHierarchy(PagesInDto<SiteHierarchy> pagesInDto) {
        Locale locale = LocaleContextHolder.getLocale();
        if (pagesInDto.getEntity() == null ) {
            log.error("Failed query devices by siteHierarchy,because param are empty.--{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.empty", null);
        }
        String networkId = pagesInDto.getEntity().getNetworkId();
        String groupId = pagesInDto.getEntity().getGroupId();
        String deviceId = pagesInDto.getEntity().getDeviceId();

        Map<String, Object> map = Maps.newHashMap();
        if (!Utils.isEmpty(networkId)) {
            map.put("network", Lists.newArrayList(networkId));
        }
        if (!Utils.isEmpty(groupId) && !"N/A".equals(groupId)) {
            map.put("deviceTemIds", Lists.newArrayList(groupId));
        }
        if (!Utils.isEmpty(deviceId)) {
            map.put("deviceIds", Lists.newArrayList(deviceId));
        }
        // Fixed filters: managed APs are excluded and only devices with run type "1" are paged.
        map.put("isManagedAp", false);
        map.put("deviceRunType", "1");
        map.put("pageNo", pagesInDto.getPageNo());
        map.put("pageSize",pagesInDto.getPageSize());
        map.put("sorts", pagesInDto.getSorts());

        List<DeviceDto> deviceDTOS = Lists.newArrayList();
        Map<String, Object> objectMap = Maps.newHashMap();
        Long count = deviceDBService.pageCount(map);
        // Counting first lets an empty match skip the page query; in that case total is the int 0
        // rather than the Long count.
        if (count == 0) {
            objectMap.put("devices", deviceDTOS);
            objectMap.put("total", 0);
            return objectMap;
        }
        List<Device> deviceList = deviceDBService.pageDevices(map);
        for (Device deviceTemp : deviceList) {
            DeviceDto dto = AssemblerUtils.getDeviceDtoAssembler().toDto(deviceTemp);
            deviceDTOS.add(dto);
        }
        objectMap.put("devices", deviceDTOS);
        objectMap.put("total", count);
        return objectMap;
    }

    /**
     * Lists what can be applied to a device. The saved profiles for its network and device
     * template come first, as Advanced Config, followed by its quick-configurable configuration
     * templates, as Quick Config. A template is skipped when its category is in
     * ConfigTaskUtils.getIngoreCategories or quickConfigured is not TRUE; the rest are cleaned and
     * converted to DTOs.
     */
    @Override
    public List<DeviceBatchConfigDto> queryDeviceBatchConfigs(String deviceId) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceId)) {
            log.error("deviceId is empty.--{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed", null);
        }
        List<DeviceBatchConfigDto> list = Lists.newArrayList();
        Device device  = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            log.error("Device does not exist in Db. {}",deviceId);
            String message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }
        String networkId = device.getNetworkId();
        String deviceTemplateId = device.getDeviceTemId();
        // Profiles are matched on the device's network and device template, and only name and
        // protocolMethod are fetched besides the id.
        List<Profile> profiles = profileDBService.queryProfileProBy(networkId, deviceTemplateId, null, new String[]{"name","protocolMethod"});
        if (!Utils.isEmpty(profiles)) {
            for (Profile profile : profiles) {
                DeviceBatchConfigDto batchConfigDto = new DeviceBatchConfigDto();
                batchConfigDto.setConfigId(profile.getProfileId());
                batchConfigDto.setConfigName(profile.getName());
                batchConfigDto.setConfigType("Advanced Config");
                batchConfigDto.setMethod(profile.getProtocolMethod());
                list.add(batchConfigDto);
            }
        }

        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(Lists.newArrayList(deviceTemplateId), new String[]{"configTemplateIds"});
        // With no device template, or no config template ids, only the profiles are returned.
        if (Utils.isEmpty(deviceTemplates) || Utils.isEmpty(deviceTemplates.get(0).getConfigTemplateIds())) {
            return list;
        }
        List<String> configTemplateIds = deviceTemplates.get(0).getConfigTemplateIds();
        List<ConfigurationTemplate> configTems = configurationTemplateDBService.queryConfigurationTemplateIn(configTemplateIds);
        if (Utils.isEmpty(configTems)) {
            return list;
        }
        Map<String,Map<String,String>> map = ConfigTaskUtils.getDisplayNameMap();
        for (ConfigurationTemplate template : configTems) {
            if(ConfigTaskUtils.getIngoreCategories().contains(template.getConfigCategoryId())
                    || !Boolean.TRUE.equals(template.getQuickConfigured()) ) {
                continue;
            }
            // Edits the loaded template in place before conversion, so the DTO offers enum choices
            // without Other and with Disable last.
            cleanOtherEnumValues(template);
            DeviceBatchConfigDto batchConfigDto = new DeviceBatchConfigDto();
            batchConfigDto.setConfigId(template.getConfigId());
            batchConfigDto.setConfigName(template.getConfigCategory());
            batchConfigDto.setConfigType("Quick Config");
            ConfigurationTemplateDTO quickConfig = AssemblerUtils.getConfigurationTemplateDTOAssembler().toDto(template);
            quickConfig.setConfigItems(ConfigTemplateUtils.removeLayoutItems(quickConfig.getConfigItems()));
            // Layout items and profiles are removed from the DTO, so a quick config exposes only
            // its editable items with display names applied.
            quickConfig.setProfiles(null);
            ConfigTemplateUtils.transormConfigItemsDisplayName(quickConfig,map);
            batchConfigDto.setQuickConfig(quickConfig);
            batchConfigDto.setMethod(quickConfig.getMethod());
            list.add(batchConfigDto);
        }
        return list;
    }

    /**
     * Reorders each item's enum list: entries named Other are dropped and a Disable or Disabled
     * entry is moved to the end, e.g. [Other, Disable, Enable] becomes [Enable, Disable]. If
     * several entries are named Disable or Disabled, only the last one is kept. Top-level items
     * without relational OIDs, and each relational item, are treated the same way.
     */
    private void cleanOtherEnumValues(ConfigurationTemplate template) {
        for (ConfigItem configItem : template.getConfigItems()) {
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if (relationalOids == null) {
                List<OIDEnumValue> enumValues = configItem.getEnumValues();
                if(Utils.isEmpty(enumValues)){
                    continue;
                }
                OIDEnumValue disable = null;
                List<OIDEnumValue> resultValues = Lists.newArrayList();
                for (OIDEnumValue enumValue:enumValues){
                    if("Other".equalsIgnoreCase(enumValue.getName())){
                        continue;
                    }
                    if("Disable".equalsIgnoreCase(enumValue.getName())
                            || "Disabled".equalsIgnoreCase(enumValue.getName())){
                        disable = enumValue;
                        continue;
                    }
                    resultValues.add(enumValue);
                }
                if(disable!=null){
                    resultValues.add(disable);
                }
                configItem.setEnumValues(resultValues);
                continue;
            }
            List<RelationalConfigItem> realItems = relationalOids.getConfigItems();
            for (RelationalConfigItem relationalItem : realItems) {
                List<OIDEnumValue> enumValues = relationalItem.getEnumValues();
                if(Utils.isEmpty(enumValues)){
                    continue;
                }
                OIDEnumValue disable = null;
                List<OIDEnumValue> resultValues = Lists.newArrayList();
                for (OIDEnumValue enumValue:enumValues){
                    if("Other".equalsIgnoreCase(enumValue.getName())){
                        continue;
                    }
                    if("Disable".equalsIgnoreCase(enumValue.getName())
                            || "Disabled".equalsIgnoreCase(enumValue.getName())){
                        disable = enumValue;
                        continue;
                    }
                    resultValues.add(enumValue);
                }
                if(disable!=null){
                    resultValues.add(disable);
                }
                relationalItem.setEnumValues(resultValues);
            }
        }
    }
    
    /**
     * For fileType "Configuration File", returns the device's backup files. For any other type,
     * returns the firmware files tied to the device's network and template, plus the other
     * firmware files as a separate list. Both branches put their main list in
     * associatedFirmwareFiles, and otherFirmwareFiles is set only in the firmware branch.
     */
    @Override
    public DeviceModuleDto queryDeviceMaintenanceFiles(String deviceId, String fileType) {

        DeviceModuleDto resultDto = new DeviceModuleDto();
        Locale locale = LocaleContextHolder.getLocale();
        MaintenanceFileDtoAssembler assembler = AssemblerUtils.getMaintenanceFileDtoAssembler();
        List<MaintenanceFileDTO> fileDtoList = Lists.newArrayList();
        List<MaintenanceFileDTO> fileShareDtoList = Lists.newArrayList();
        if (Utils.isEmpty(deviceId)) {
            log.error("deviceId is empty.--{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.check.failed", null);
        }
        List<MaintenanceFile> list =  Lists.newArrayList();
        Device device  = deviceDBService.queryDeviceById(deviceId, new String[]{"deviceTemId","networkId"});
        if (device == null) {
            log.error("Device does not exist in Db. {}",deviceId);
            String message = messageSource.getMessage("device.not.exist", null, locale);
            // A missing device is tagged INVALID_VALUE here, while the other lookups in this class
            // use DATA_MISSING.
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "device.not.exist", null);
        }
        // Only the exact string "Configuration File" selects backups; every other fileType,
        // including null, takes the firmware branch.
        if("Configuration File".equals(fileType)) {
            list = maintenanceDBService.queryBackupFileByDeviceId(deviceId);
        } else {
            String networkId = device.getNetworkId();
            list = maintenanceDBService.queryAssociatedFirmwareFiles(networkId, device.getDeviceTemId());
            List<MaintenanceFile> shareFiles = maintenanceDBService.queryOtherFirmwareFiles(networkId, device.getDeviceTemId());
            for(MaintenanceFile file : shareFiles) {
                fileShareDtoList.add(assembler.toDto(file));
            }
            resultDto.setOtherFirmwareFiles(fileShareDtoList);
        }
        
        for(MaintenanceFile file : list) {
            fileDtoList.add(assembler.toDto(file));
        }
        
        resultDto.setAssociatedFirmwareFiles(fileDtoList);
        return resultDto;
    }

    /**
     * Validates the request, the device, write authority and the probe in the same way as
     * updateDeviceConfiguration, then dispatches on configType to one of five task builders. Each
     * builder submits its batch to the probe and returns without waiting for the outcome. An
     * unrecognised configType passes every check and does nothing. Returns null.
     */
    @Override
    public Void addMaintenanceTask(DeviceBatchConfigDto deviceBatchConfigDto) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (deviceBatchConfigDto == null ) {
            log.error("DeviceBatchConfigDto Input is null.--{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.empty", null);
        }
        String deviceId = deviceBatchConfigDto.getDeviceId();
        String configId = deviceBatchConfigDto.getConfigId();
        String configType = deviceBatchConfigDto.getConfigType();
        // configId is not checked here. Advanced Config, Firmware Upgrade and Restore look it up
        // themselves and raise an error when nothing is found; Backup and Quick Config do not use
        // it.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(configType)) {
            log.error("deviceId|configType is empty.");
            String[] placeholders = {"DeviceId or ConfigType"};
            String message = messageSource.getMessage("common.input.empty", placeholders, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.input.empty",Lists.newArrayList(placeholders));
        }
        Device device  = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            log.error("Device does not exist in Db. {}",deviceId);
            String message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }
        if (!"1".equals(device.getDeviceRunType())) {
            String message = messageSource.getMessage("device.not.managed", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.not.managed", null);
        }
        if(!checkUserWriteAuthority(device.getNetworkId())) {
            String message = messageSource.getMessage("common.device.not.authority", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }
        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            log.error("Network of Device does not found in Db!--{}",Utils.getLineInfo());
            String[] placeholders = {"Probe"};
            String message = messageSource.getMessage("common.object.not.exist", placeholders, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.object.not.exist", Lists.newArrayList("Probe"));
        }

        // Unlike updateDeviceConfiguration, the probe record is fetched only to name the probe in
        // the error message.
        if(!probeDBService.checkIsUseable(network.getProbeId())){
            Probe probe = probeDBService.queryIsOnlineById(network.getProbeId());
            String prbeName = network.getProbeId();
            if(probe!=null){
                prbeName = probe.getProbeName();
            }
            String[] paramS = {prbeName};
            String message = messageSource.getMessage("maintenance.probe.not.available", paramS, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "maintenance.probe.not.available", Lists.newArrayList(prbeName));
        }
        ConfigDevice configDevice = new ConfigDevice();
        configDevice.setId(device.getId());
        configDevice.setDeviceIp(device.getIpAddr());
        // Device type is copied even when empty, unlike the copy in updateDeviceConfiguration.
        configDevice.setDeviceType(device.getDeviceType());
        configDevice.setMacAddr(device.getMacAddr());
        configDevice.setNetworkId(device.getNetworkId());
        configDevice.setMacAddr(device.getMacAddr());
        configDevice.setSysName(device.getSysName());
        configDevice.setModuleType(device.getModuleType());
        configDevice.setSysObjectId(device.getSysObjectId());
        configDevice.setSiteName(device.getSiteName());
        configDevice.setNetworkName(device.getNetworkName());

        // configType must match one of these strings exactly, case included. The same strings
        // become the configType of the saved tasks.
        if ("Advanced Config".equals(configType)) {
            saveAdvaceConfigTask(configId, configDevice, network.getProbeId(), deviceBatchConfigDto);
        } else if ("Quick Config".equals(configType)) {
            saveQuickConfigTask(deviceBatchConfigDto, configDevice, network.getProbeId(), device.getDeviceTemId());
        } else if ("Firmware Upgrade".equals(configType)) {
            saveFirmwareUpgradeTask(configId,configDevice, network.getProbeId(), device);
        } else if ("Restore".equals(configType)) {
            saveRestoreTask(configId,configDevice, network.getProbeId(), device);
        } else if ("Backup".equals(configType)) {
            saveBackupTask(configDevice, network.getProbeId(), device);
        }
        return null;
    }

    /**
     * Queues a configuration backup. It loads the device's Backup template, attaches the md5 of
     * the first backup file returned for the device, and creates the task through
     * saveMultipleSubtasks. It then fills in the probe IP and the backup file name and submits
     * "add-config-backup".
     */
    private void saveBackupTask(ConfigDevice configDevice, String probeId, Device device) throws Exception {
        Result<Map<String, ConfigurationTemplate>> rs = null;
        rs = ConfigTaskUtils.collectConfigTemplate(Lists.newArrayList(device), "Backup");
        // A failed template lookup raises a plain Exception carrying the result's message rather
        // than a ServiceException.
        if (!rs.isSuccess()) throw new Exception(rs.getMsg());
        ConfigurationTemplate template = new ArrayList<>(rs.getValue().values()).get(0);

        List<MaintenanceFile> files = maintenanceDBService.queryBackupFileByDeviceId(configDevice.getId());
        if(!Utils.isEmpty(files)){
            // Only the first file in the returned list supplies the md5; with no backups the
            // device carries none.
            configDevice.setFileMd5(files.get(0).getMd5Id());
        }

        String taskName = "Backup" ;
        String configType = "Backup";
        String function = "Backup";
        ConfigTask configTask = initConfigTask(taskName, configType, function, configDevice);
        Map<String,Device> deviceMap = Maps.newHashMap();
        deviceMap.put(device.getId(),device);
        ConfigTaskUtils.saveMultipleSubtasks (configTask, configType, function, deviceMap);
        // saveMultipleSubtasks assigns per-device task ids, and the task is re-pointed to the
        // first device's id; the batch below uses that id.
        configTask.setConfigTaskId(configTask.getDevices().get(0).getConfigTaskId());

        BatchConfig batchConfig = new BatchConfig();
        batchConfig.setTaskType("add-config-backup");
        batchConfig.setConfigTaskId(configTask.getConfigTaskId());
        batchConfig.setConfigType("Backup");
        batchConfig.setExecuteTime(configTask.getExecuteTime());
        batchConfig.setDevices(configTask.getDevices());

        Probe probe = probeDBService.queryIsOnlineById(probeId);
        String probeIp = "";
        if(probe!=null && !Utils.isEmpty(probe.getIp())){
            probeIp = probe.getIp();
        }else{
            // A missing probe, or a probe without an IP, is only logged; the template then
            // receives an empty probe IP.
            log.error("probe:[{}] not found!",probeId);
        }
        ConfigTemplateUtils.fillProbeIp2ConfigTemplate(template, probeIp);
        int timeZoneInterval = ConfigTaskUtils.getSystemTimeZoneInterval();
        // The backup file name depends on the system time-zone offset and is filled onto the
        // ConfigDevice passed in.
        ConfigTemplateUtils.fillBackupFileName(Lists.newArrayList(configDevice),configTask,timeZoneInterval);
        ConfigTemplateUtils.enhanceConfigTemplate(template);
        batchConfig.setConfigTemplates(Lists.newArrayList(template));
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        webApiUtils.submitTask2CoreServerPro(batchConfig, null, "add-config-backup", probeIds, null, null);
    }

    /**
     * Queues a configuration restore from maintenance file configId. It copies the file's ids, md5
     * and name onto the device, loads the Restore template, creates the task through
     * saveMultipleSubtasks, and submits "add-config-restore" with the probe IP filled in. A
     * missing file raises file.not.exist before anything is saved.
     */
    private void saveRestoreTask(String configId, ConfigDevice configDevice, String probeId, Device device) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        MaintenanceFile file = maintenanceDBService.queryMaintenanceFileById(configId);
        if (file == null) {
            log.error("Restore File does not exist in Db!----{}",Utils.getLineInfo());
            String message = messageSource.getMessage("file.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "file.not.exist", null);
        }
        configDevice.setMaintenanceFileId(file.getId());
        configDevice.setFileId(file.getFileId());
        configDevice.setFileMd5(file.getMd5Id());
        configDevice.setFileName(file.getFileName());

        Result<Map<String, ConfigurationTemplate>> rs = null;
        rs = ConfigTaskUtils.collectConfigTemplate(Lists.newArrayList(device), "Restore");
        ConfigurationTemplate template = new ArrayList<>(rs.getValue().values()).get(0);

        Probe probe = probeDBService.queryIsOnlineById(probeId);
        String probeIp = "";
        if(probe!=null && !Utils.isEmpty(probe.getIp())){
            probeIp = probe.getIp();
        }else{
            log.error("probe:[{}] not found!",probeId);
        }

        String taskName = "Restore" ;
        String configType = "Restore";
        String function = "Restore";
        ConfigTask configTask = initConfigTask(taskName, configType, function, configDevice);
        Map<String,Device> deviceMap = Maps.newHashMap();
        // The device map is keyed by device id and holds only this device.
        deviceMap.put(device.getId(),device);
        ConfigTaskUtils.saveMultipleSubtasks(configTask, configType, function, deviceMap);
        configTask.setConfigTaskId(configTask.getDevices().get(0).getConfigTaskId());

        BatchConfig batchConfig = new BatchConfig();
        batchConfig.setTaskType("add-config-restore");
        batchConfig.setConfigTaskId(configTask.getDevices().get(0).getConfigTaskId());
        batchConfig.setConfigType("Restore");
        batchConfig.setExecuteTime(configTask.getExecuteTime());
        batchConfig.setDevices(configTask.getDevices());

        ConfigTemplateUtils.fillProbeIp2ConfigTemplate(template, probeIp);
        ConfigTemplateUtils.enhanceConfigTemplate(template);
        batchConfig.setConfigTemplates(Lists.newArrayList(template));
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        webApiUtils.submitTask2CoreServerPro(batchConfig, null, "add-config-restore", probeIds, null, null);
    }

    /**
     * Queues a firmware upgrade with maintenance file configId: the file's ids, md5 and name go
     * onto the device, and the task is created through saveMultipleSubtasks. The payload is a
     * FirmwareUpgradeConfig submitted as "add-firmware-upgrade".
     */
    private void saveFirmwareUpgradeTask(String configId,ConfigDevice configDevice, String probeId, Device device) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        MaintenanceFile file = maintenanceDBService.queryMaintenanceFileById(configId);
        if (file == null) {
            log.error("FirmwareUpgrade File does not exist in Db!----{}",Utils.getLineInfo());
            String message = messageSource.getMessage("file.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "file.not.exist", null);
        }
        configDevice.setMaintenanceFileId(file.getId());
        configDevice.setFileId(file.getFileId());
        configDevice.setFileMd5(file.getMd5Id());
        configDevice.setFileName(file.getFileName());

        Result<Map<String, ConfigurationTemplate>> rs = null;
        rs = ConfigTaskUtils.collectConfigTemplate(Lists.newArrayList(device), "FirmwareUpgrade");

        String taskName = "Firmware Upgrade" ;
        String configType = "Firmware Upgrade";
        String function = "Firmware Upgrade";
        ConfigTask configTask = initConfigTask(taskName, configType, function, configDevice);
        Map<String,Device> deviceMap = Maps.newHashMap();
        deviceMap.put(device.getId(),device);
        ConfigTaskUtils.saveMultipleSubtasks(configTask, configType, function, deviceMap);
        configTask.setConfigTaskId(configTask.getDevices().get(0).getConfigTaskId());

        // The probe is resolved from the ConfigDevice through ConfigTaskUtils.findConfigProbe, not
        // from the network's probe id.
        Probe probe = ConfigTaskUtils.findConfigProbe(configDevice);
        FirmwareUpgradeConfig firmwareUpgradeConfig = new FirmwareUpgradeConfig();
        firmwareUpgradeConfig.setTaskType("add-firmware-upgrade");
        firmwareUpgradeConfig.setConfigTaskId(configTask.getConfigTaskId());
        firmwareUpgradeConfig.setConfigType("Firmware Upgrade");
        firmwareUpgradeConfig.setExecuteTime(configTask.getExecuteTime());
        firmwareUpgradeConfig.setDevices(configTask.getDevices());

        ConfigurationTemplate template = new ArrayList<>(rs.getValue().values()).get(0);

        ConfigTemplateUtils.fillProbeIp2ConfigTemplate(template, probe.getIp());
        ConfigTemplateUtils.enhanceConfigTemplate(template);
        firmwareUpgradeConfig.setConfigTemplates(Lists.newArrayList(template));
        log.info("[Firmware Upgrade @ DeviceDetail] IP:{},probeIp:{},template:{}",configDevice.getDeviceIp(),probe.getIp(),Utils.obj2JsonStr(template));
        List<String> probeIds = Lists.newArrayList();
        // No probe id is added to the submission when findConfigProbe returns null.
        if(probe != null){
            probeIds.add(probe.getProbeId());
        }
        webApiUtils.submitTask2CoreServerPro(firmwareUpgradeConfig, null, "add-firmware-upgrade", probeIds, null, null);
    }

    /**
     * Queues a one-off quick config from the template DTO in the request. Enum names in the
     * template are converted to raw values, and the task is saved together with a QuickConfig that
     * holds the category and the items as entered. The converted template is then submitted as
     * "add-quick-config".
     */
    private void saveQuickConfigTask(DeviceBatchConfigDto deviceBatchConfigDto, ConfigDevice configDevice, String probeId, String deviceTempId) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        ConfigurationTemplateDTO templateDTO = deviceBatchConfigDto.getQuickConfig();
        if (templateDTO == null) {
            log.error("ConfigurationTemplate does not exist in Db!----{}",Utils.getLineInfo());
            String message = messageSource.getMessage("config.template.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "config.template.not.exist", null);
        }
        ConfigurationTemplate template = AssemblerUtils.getConfigurationTemplateDTOAssembler().toModel(templateDTO);
        String method = template.getMethod();
        // CLI templates need a protocol type and a port from the request. A null password is
        // stored as an empty string; a null user name is kept as is.
        if("CLI".equals(method)){
            configDevice.setProtocolType(deviceBatchConfigDto.getProtocolType());
            configDevice.setPort(deviceBatchConfigDto.getPort());
            configDevice.setUserName(deviceBatchConfigDto.getUserName());
            configDevice.setPassword(deviceBatchConfigDto.getPassword());
            if(Utils.isEmpty(deviceBatchConfigDto.getProtocolType()) || deviceBatchConfigDto.getPort() == null){
                String message = "The CLI credentials are not configured.";
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "cli.credentials.check.failed", null);
            }
            if(configDevice.getPassword() == null){
                configDevice.setPassword("");
            }
        }

        // For example, category "Syslog" gives task name "Device_QuickConfig[Syslog]_Task" and,
        // after fillConfigCategoryAndFunction, function "Syslog ON" or "Syslog OFF".
        String taskName = "Device_QuickConfig["+template.getConfigCategory()+"]_Task";
        String configType = "Quick Config";
        String function = template.getConfigCategory();
        ConfigTask configTask = initConfigTask(taskName, configType, function, configDevice);
        configTask.setProtocolMethod(method);
        List<ConfigurationTemplate> templates = Lists.newArrayList(template);

        // Must run before submission: it rewrites item values from names to raw values in the same
        // template object that goes into the batch.
        ConfigurationCategory category = fillConfigCategoryAndFunction(configTask,template);

        // Only Save templates are passed through enhanceConfigTemplate on this path.
        for(ConfigurationTemplate template1:templates){
            if(template1.getConfigCategoryId().equals("Save")){
                ConfigTemplateUtils.enhanceConfigTemplate(template1);
            }
        }

        // Unlike updateDeviceConfiguration, the stored QuickConfig holds the category and its
        // items, not the templates.
        QuickConfig quickConfig = new QuickConfig();
        quickConfig.setQuickConfigId(Utils.getUUID());
        quickConfig.setConfigCategory(category);
        quickConfig.setConfigTaskId(configTask.getConfigTaskId());
        Date now = new Date();
        quickConfig.setCreateTime(now);
        quickConfig.setUpdateTime(now);
        quickConfigDBService.saveQuickConfig(quickConfig);
        configTask.setConfigContentId(quickConfig.getQuickConfigId());
        configTask.setProtocolMethod(method);

        // The task is saved after the quick config so that it can reference the quick config's id.
        configTaskDBService.saveConfigTask(configTask);

        // The batch's execute time is taken afresh, so it can differ slightly from the task's
        // execute time set in initConfigTask.
        String executeTime = Utils.convertDate2String(new Date());
        BatchConfig batchConfig = new BatchConfig();
        batchConfig.setTaskType("add-quick-config");
        batchConfig.setConfigType("Quick Config");
        batchConfig.setExecuteTime(executeTime);
        batchConfig.setDevices(configTask.getDevices());
        batchConfig.setConfigTemplates(templates);
        batchConfig.setConfigTaskId(configTask.getConfigTaskId());
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        webApiUtils.submitTask2CoreServerPro(batchConfig, null, "add-quick-config", probeIds, null, null);
    }

    /**
     * Converts each enum-typed item's value from a name to its raw value, e.g. "Enable" to the
     * value of the entry named Enable; a name with no entry becomes null. When an item's value was
     * Enable or Disable, the task function gets " ON" or " OFF" appended, and the last such item
     * decides. Returns the stored category for the template's category name with its items
     * replaced by copies taken before conversion, or an empty category when none is found.
     */
    private ConfigurationCategory fillConfigCategoryAndFunction(ConfigTask configTask, ConfigurationTemplate template) {
        String function = "";
        List<ConfigItem> beforeConfigItems =  Lists.newArrayList();
        for(ConfigItem configItem:template.getConfigItems()){
            ConfigItem newItem = new ConfigItem();
            // BeanUtils.copyProperties copies top-level properties onto a new item, so each copy's
            // value field keeps the name as entered.
            BeanUtils.copyProperties(configItem,newItem);
            beforeConfigItems.add(newItem);
        }
        for(ConfigItem configItem : template.getConfigItems()){
            if(configItem.getRelationalOids()==null){
                if(!Utils.isEmpty(configItem.getEnumValues())){
                    Map<String, String> map = transformValueMap(configItem.getEnumValues(),true);
                    String value = map.get(configItem.getValue());
                    if("Enable".equals(configItem.getValue()) || "Disable".equals(configItem.getValue())){
                        function = configItem.getValue();
                    }
                    configItem.setValue(value);
                }
                continue;
            }
            for(RelationalConfigItem relConfigItem : configItem.getRelationalOids().getConfigItems()){
                if(!Utils.isEmpty(relConfigItem.getEnumValues())){
                    Map<String, String> map = transformValueMap(relConfigItem.getEnumValues(),true);
                    String value = map.get(relConfigItem.getValue());
                    if("Enable".equals(relConfigItem.getValue())|| "Disable".equals(relConfigItem.getValue())){
                        function = relConfigItem.getValue();
                    }
                    relConfigItem.setValue(value);
                }
            }
        }
        if(!Utils.isEmpty(function)){
            function = "Enable".equals(function)?"ON":"OFF";
            configTask.setFunction(configTask.getFunction()+" "+function);
            if(!Utils.isEmpty(template.getProfiles())){
                Iterator<ConfigProfile> it = template.getProfiles().iterator();
                String oppositeFunction = "Enable".equals(function) ? "OFF" : "ON";
                while (it.hasNext()) {
                    ConfigProfile profile = it.next();
                    String profilefunction = profile.getFunction().toLowerCase();
                    if (Utils.isEmpty(profilefunction) || Utils.isEmpty(profilefunction)) {
                        continue;
                    }
                    if (function.contains(oppositeFunction.toLowerCase())) {
                        it.remove();
                    }
                }

            }
        }
        // The category is looked up by display name and the first match is used.
        ConfigurationCategory query = new ConfigurationCategory();
        query.setConfigCategoryName(template.getConfigCategory());
        List<ConfigurationCategory> list = configurationCategoryDBService.queryAllByConfigCategoryName(query );
        ConfigurationCategory category = new ConfigurationCategory();
        if(!Utils.isEmpty(list)){
            category = list.get(0);
            category.setConfigItems(beforeConfigItems);
        }
        return category;
    }

    /**
     * Queues saved profile configId against the device. It checks CLI credentials when the profile
     * uses CLI, saves a task whose content id is the profile id, enhances every template of the
     * profile, and submits "add-advanced-config". A missing profile raises common.data.not.exist.
     */
    private void saveAdvaceConfigTask(String configId,ConfigDevice configDevice, String probeId, DeviceBatchConfigDto deviceBatchConfigDto) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        Profile profile = profileDBService.queryProfileById(configId);
        if (profile == null) {
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        String profileName = profile.getName();
        String method = profile.getProtocolMethod();
        List<ConfigurationTemplate> templates = profile.getConfigTemplates();
        if("CLI".equals(method)){
            configDevice.setProtocolType(deviceBatchConfigDto.getProtocolType());
            configDevice.setPort(deviceBatchConfigDto.getPort());
            configDevice.setUserName(deviceBatchConfigDto.getUserName());
            configDevice.setPassword(deviceBatchConfigDto.getPassword());
            if(Utils.isEmpty(deviceBatchConfigDto.getProtocolType()) || deviceBatchConfigDto.getPort() == null){
                String message = "The CLI credentials are not configured.";
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "cli.credentials.check.failed", null);
            }
            if(configDevice.getPassword() == null){
                configDevice.setPassword("");
            }
        }

        String taskName = "Device_AdvancedConfig["+profileName+"]_Task";
        String configType = "Advanced Config";
        String function = profileName;
        ConfigTask configTask = initConfigTask(taskName, configType, function, configDevice);
        configTask.setProtocolMethod(method);
        configTask.setConfigContentId(configId);
        // The task is saved directly here, not through saveMultipleSubtasks as in the backup,
        // restore and upgrade paths.
        configTaskDBService.saveConfigTask(configTask);

        String executeTime = Utils.convertDate2String(new Date());
        BatchConfig batchConfig = new BatchConfig();
        batchConfig.setTaskType("add-advanced-config");
        batchConfig.setConfigType("Advanced Config");
        batchConfig.setExecuteTime(executeTime);
        batchConfig.setDevices(configTask.getDevices());
        // Enhancement is applied to the profile's own template objects as loaded.
        for(ConfigurationTemplate template:templates){
            ConfigTemplateUtils.enhanceConfigTemplate(template);
        }

        batchConfig.setConfigTemplates(templates);
        batchConfig.setConfigTaskId(configTask.getConfigTaskId());
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);

        webApiUtils.submitTask2CoreServerPro(batchConfig, null, "add-advanced-config", probeIds, null, null);
    }

    /**
     * Filters device-template ids by query type. Profile and File keep every template found.
     * Backup, Restore and Firmware Upgrade keep only those with a matching configuration template.
     * Any other type keeps none, and ids with no stored device template are dropped.
     */
    private List<String> collectAllSupportedDevicetempIds(List<String> deviceTemIds, String queryType) {
        List<String> result = Lists.newArrayList();
        if(Utils.isEmpty(deviceTemIds)){
            return result;
        }
        List<DeviceTemplate> templates = deviceTemplateDBService.queryDeviceTemplateIn(Lists.newArrayList(deviceTemIds), new String[]{"configTemplateIds"});
        if(Utils.isEmpty(templates)){
            return result;
        }
        Map<String, Boolean> supportTemplateMap = Maps.newHashMap();
        // Support is computed only for the three maintenance types; Profile and File need no
        // lookup.
        if("Backup".equals(queryType) || "Restore".equals(queryType) || "Firmware Upgrade".equals(queryType)){
            supportTemplateMap = collectSupportTemplateMap(templates, queryType);
        }
        for(DeviceTemplate template : templates){
            if("Profile".equals(queryType)|| "File".equals(queryType)){
                result.add(template.getDeviceTemId());
                continue;
            }

            if( "Backup".equals(queryType) || "Restore".equals(queryType) || "Firmware Upgrade".equals(queryType)){
                // Every template passed to collectSupportTemplateMap gets an entry, starting at
                // false, so the unboxing always finds a value.
                if(supportTemplateMap.get(template.getDeviceTemId())){
                    result.add(template.getDeviceTemId());
                    continue;
                }
                continue;
            }
        }

        return result;
    }

    /**
     * Keeps the devices that fall inside the requested site hierarchies. With queryAll the key is
     * the network id; otherwise networkId#deviceTemId is matched against networkId#groupId, so
     * hierarchy (n1, t1) keeps a device in n1 with template t1. With no hierarchies, queryAll
     * returns an empty list and otherwise every device is kept.
     */
    private List<Device> getSameSiteHierarchies(List<SiteHierarchy> siteHierarchies,List<Device> deviceList, boolean queryAll) {
        if(Utils.isEmpty(siteHierarchies)){
            return queryAll ? Lists.newArrayList() : deviceList;
        }
        Set<String> keys = Sets.newHashSet();
        for(SiteHierarchy siteHierarchy:siteHierarchies){
            if(queryAll){
                keys.add(siteHierarchy.getNetworkId());
            }else{
                keys.add(siteHierarchy.getNetworkId()+"#"+siteHierarchy.getGroupId());
            }
        }
        List<Device> newDeviceList = Lists.newArrayList();
        if(!Utils.isEmpty(deviceList)){
            for(Device device:deviceList){
                String key = "";
                if(queryAll){
                    key = device.getNetworkId();
                }else{
                    key = device.getNetworkId() + "#" + device.getDeviceTemId();
                }
                if(keys.contains(key)){
                    newDeviceList.add(device);
                }
            }
        }

        return newDeviceList;
    }

    /**
     * Collects the device-template ids that are present in the hierarchies' networks, in networks
     * the user may write, and that support the query type. It does so by delegating to
     * listNetworkModelNames and taking each entry's group id.
     */
    private List<String> collectAllSupportedDevicetempIds(NetworkDeviceInDto entity) throws Exception {
        List<SiteHierarchy> siteHierarchies = entity.getSiteHierarchys();
        // The hierarchies must be non-null here; only their network ids are used and their group
        // ids are ignored.
        List<String> networkIds = siteHierarchies.stream().map(e -> e.getNetworkId()).collect(Collectors.toList());
        NetworkIdsInDto dto = new NetworkIdsInDto();
        dto.setNetworkIds(networkIds);
        dto.setQueryType(entity.getQueryType());
        List<SiteHierarchy> list = listNetworkModelNames(dto);
        List<String> deviceTempIds = Lists.newArrayList();
        if(!Utils.isEmpty(list)){
            deviceTempIds = list.stream().map(e -> e.getGroupId()).collect(Collectors.toList());
        }

        return deviceTempIds;
    }

    /**
     * Lists the device models found in the given networks as SiteHierarchy entries, where the
     * group id is the device-template id and the name is the model name, plus the hardware version
     * in brackets. The networks are first narrowed to those the user can write. Profile and File
     * keep every model, Backup and Restore keep only supported ones, and any other type yields
     * none.
     */
    private List<SiteHierarchy> listNetworkModelNames(NetworkIdsInDto networkIdsInDto) {
        List<SiteHierarchy> list = Lists.newArrayList();
        if(networkIdsInDto == null || Utils.isEmpty(networkIdsInDto.getNetworkIds())){
            return list;
        }
        List<String> networkIds = networkIdsInDto.getNetworkIds();
        // retainAll edits the DTO's own list of network ids.
        networkIds.retainAll(getUserWriteAuthority());
        if(Utils.isEmpty(networkIds)){
            return list;
        }

        Set<String> deviceTemIds = deviceDBService.queryDeviceTemIdsByNetworkIds(networkIds);
        if(Utils.isEmpty(deviceTemIds)){
            return list;
        }

        String queryType = networkIdsInDto.getQueryType();
        List<DeviceTemplate> templates = deviceTemplateDBService.queryDeviceTemplateIn(Lists.newArrayList(deviceTemIds), new String[]{"configTemplateIds", "modelName", "hardwareVersion"});
        if(Utils.isEmpty(templates)){
            return list;
        }
        Map<String, Boolean> supportTemplateMap = Maps.newHashMap();
        // Firmware Upgrade gets no support map here and matches neither branch below, so it yields
        // an empty list.
        if("Backup".equals(queryType) || "Restore".equals(queryType)){
            supportTemplateMap = collectSupportTemplateMap(templates, queryType);
        }
        for(DeviceTemplate template : templates){
            SiteHierarchy siteHierarchy = new SiteHierarchy();
            siteHierarchy.setGroupId(template.getDeviceTemId());
            siteHierarchy.setGroupName(template.getModelName());
            if(!Utils.isEmpty(template.getHardwareVersion())){
                // For example, model "X" with hardware version "A1" becomes "X(A1)".
                siteHierarchy.setGroupName(template.getModelName() + "(" + template.getHardwareVersion() + ")");
            }
            if("Profile".equals(queryType)|| "File".equals(queryType)){
                list.add(siteHierarchy);
                continue;
            }
            
            if( "Backup".equals(queryType) || "Restore".equals(queryType)){
            	if(supportTemplateMap.get(template.getDeviceTemId())){
                    list.add(siteHierarchy);
                    continue;
                }
                continue;
            }
        }

        return list;
    }

    /**
     * Maps each device-template id to whether any of its configuration templates has a category id
     * matching the query type or its v2 alias, ignoring case: Backup/v2_backup,
     * Restore/v2_restore, FirmwareUpgrade/v2_firmware_upgrade. It runs one configuration-template
     * query per device template.
     */
    private Map<String, Boolean> collectSupportTemplateMap(List<DeviceTemplate> templates, String queryType) {
        // "Firmware Upgrade" becomes "FirmwareUpgrade" to match the category-id spelling.
        queryType = "Firmware Upgrade".equals(queryType) ? "FirmwareUpgrade" : queryType;
        Map<String, Boolean> supportTemplateMap = Maps.newHashMap();
        if(Utils.isEmpty(templates)){
            return supportTemplateMap;
        }
        boolean isFw = "FirmwareUpgrade".equals(queryType);
        String fw_v2 = "v2_firmware_upgrade";
        boolean isBackup = "Backup".equals(queryType);
        String backup_v2 = "v2_backup";
        boolean isRestore = "Restore".equals(queryType);
        String restore_v2 = "v2_restore";
        for(DeviceTemplate deviceTemplate : templates){
        	// Seeded with false, so every device-template id appears in the result.
        	supportTemplateMap.put(deviceTemplate.getDeviceTemId(), false);
            if(!Utils.isEmpty(deviceTemplate.getConfigTemplateIds())){
                List<ConfigurationTemplate> queryTemplates = configurationTemplateDBService.queryConfigurationTemplateIn(deviceTemplate.getConfigTemplateIds());
                if(!Utils.isEmpty(queryTemplates)){
                    for(ConfigurationTemplate configTemplate : queryTemplates){
                        String configCategoryId = configTemplate.getConfigCategoryId();
                        if(!Utils.isEmpty(configCategoryId) && (configCategoryId.equalsIgnoreCase(queryType) 
                        		|| (isFw && configCategoryId.equalsIgnoreCase(fw_v2))
                        		|| (isBackup && configCategoryId.equalsIgnoreCase(backup_v2))
                        		|| (isRestore && configCategoryId.equalsIgnoreCase(restore_v2)))){
                        	supportTemplateMap.put(deviceTemplate.getDeviceTemId(), true);
                            break;//support one of backup/restore/upgrades is needed, not both.
                        }
                    }
                }
            }
        }
        return supportTemplateMap;
    }

    /**
     * Copies matching properties and adds epoch-millisecond timestamps for the create, update and
     * upload times. Null or empty input gives an empty list.
     */
    private List<MaintenanceFileDTO> transformMaintenanceFileDTO(List<MaintenanceFile> files) {
        List<MaintenanceFileDTO> dtoList = Lists.newArrayList();
        if(Utils.isEmpty(files)){
            return dtoList;
        }
        for(MaintenanceFile file : files){
            MaintenanceFileDTO fileDTO = new MaintenanceFileDTO();
            BeanUtils.copyProperties(file, fileDTO);
            // Each timestamp is left unset when its Date is null.
            if(file.getCreateTime() != null){
                fileDTO.setCreateTimestamp(file.getCreateTime().getTime());
            }
            if(file.getUpdateTime() != null){
                fileDTO.setUpdateTimestamp(file.getUpdateTime().getTime());
            }
            if(file.getUploadTime() != null){
                fileDTO.setUploadTimestamp(file.getUploadTime().getTime());
            }
            dtoList.add(fileDTO);
        }
        return dtoList;
    }

    /**
     * Splits each latest-result string of the form "text:a:b:c" into the text and a timestamp. The
     * three remaining parts are rejoined as "a:b:c", parsed with Utils.convertString2Date and
     * stored as epoch milliseconds. A string that does not split into exactly four parts is left
     * as it is, without a timestamp.
     */
    private void fillResultTimeStamp(DeviceDto dto) {
        String[] temps = null;
        if(!Utils.isEmpty(dto.getLatestBackupResult())){
            temps = dto.getLatestBackupResult().split(":");
            if(temps.length==4){
                dto.setLatestBackupResult(temps[0]);
                String stamp =  temps[1]+":"+temps[2]+":"+temps[3];
                dto.setLatestBackupResultStamp(Utils.convertString2Date(stamp).getTime());
            }
        }
        if(!Utils.isEmpty(dto.getLatestRestoreResult())){
            temps = dto.getLatestRestoreResult().split(":");
            if(temps.length==4){
                dto.setLatestRestoreResult(temps[0]);
                String stamp =  temps[1]+":"+temps[2]+":"+temps[3];
                dto.setLatestRestoreResultStamp(Utils.convertString2Date(stamp).getTime());
            }
        }
        if(!Utils.isEmpty(dto.getLatestUpgradeResult())){
            temps = dto.getLatestUpgradeResult().split(":");
            if(temps.length==4){
                dto.setLatestUpgradeResult(temps[0]);
                String stamp =  temps[1]+":"+temps[2]+":"+temps[3];
                dto.setLatestUpgradeResultStamp(Utils.convertString2Date(stamp).getTime());
            }
        }


    }

    /**
     * Returns the device's latest upgrade, backup and restore results, their statuses, its
     * firmware version, and which maintenance operations its configuration templates support. An
     * unknown device gives an empty DTO.
     */
    @Override
    public DeviceDto queryDeviceMaintenanceStatus(String deviceId) {
        DeviceDto dto = new DeviceDto();
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if(device == null){
            return dto;
        }
        // The raw result codes are kept alongside the messages converted by
        // ConfigTaskUtils.transformMessage.
        dto.setLatestUpgradeResultCode(device.getLatestUpgradeResult());
        dto.setLatestBackupResultCode(device.getLatestBackupResult());
        dto.setLatestRestoreResultCode(device.getLatestRestoreResult());

        dto.setLatestUpgradeResult(ConfigTaskUtils.transformMessage(device.getLatestUpgradeResult()));
        dto.setLatestBackupResult(ConfigTaskUtils.transformMessage(device.getLatestBackupResult()));
        dto.setLatestRestoreResult(ConfigTaskUtils.transformMessage(device.getLatestRestoreResult()));

        dto.setUpgradeStatus(device.getUpgradeStatus());
        dto.setBackupStatus(device.getBackupStatus());
        dto.setRestoreStatus(device.getRestoreStatus());

        dto.setFwVersion(device.getExtInfo() == null ? null : device.getExtInfo().getFwVersion());

        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(), new String[]{"configTemplateIds"});
        if(deviceTemplate == null || Utils.isEmpty(deviceTemplate.getConfigTemplateIds())){
            return dto;
        }
        List<ConfigurationTemplate> templates = configurationTemplateDBService.queryConfigurationTemplateIn(deviceTemplate.getConfigTemplateIds());
        if(Utils.isEmpty(templates)){
            return dto;
        }
        // Category ids are matched exactly here, each plain name or its v2 form, whereas
        // collectSupportTemplateMap ignores case.
        for(ConfigurationTemplate template:templates){
            String configCategoryId = template.getConfigCategoryId();
            if("Backup".equals(configCategoryId)|| "v2_backup".equals(configCategoryId)){
                dto.setSupportedBackup(true);
                continue;
            }
            if("Restore".equals(configCategoryId)|| "v2_restore".equals(configCategoryId)){
                dto.setSupportedRestore(true);
                continue;
            }
            if("FirmwareUpgrade".equals(configCategoryId)|| "v2_firmware_upgrade".equals(configCategoryId)){
                dto.setSupportedUpgrade(true);
                continue;
            }
            if("Reboot".equals(configCategoryId)|| "v2_reboot".equals(configCategoryId)){
                dto.setSupportedReboot(true);
                continue;
            }
            if("Save".equals(configCategoryId)|| "v2_save".equals(configCategoryId)){
                dto.setSupportedSave(true);
                continue;
            }

        }
        // Reached only when templates were found; the earlier returns leave the result messages
        // unsplit.
        fillResultTimeStamp(dto);
        return dto;
    }

    /**
     * Pages devices for maintenance screens. The candidates come either from site hierarchies or
     * from device groups. They are narrowed to device templates that support the query type and
     * filtered by the entity's search fields. Each DTO gets firmware and hardware versions, a site
     * id and converted result messages; for Backup and Restore the device's backup files are
     * attached. Returns "devices" and "total".
     */
    @Override
    public Map<String, Object> pageDeviceBySiteHierarchys(PagesInDto<NetworkDeviceInDto> pagesInDto) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        if (pagesInDto.getEntity() == null ) {
            log.error("Failed query devices by siteHierarchy,because param are empty.--{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.empty", null);
        }
        String queryType = pagesInDto.getEntity().getQueryType();
        Map<String, Object> objectMap = Maps.newHashMap();
        objectMap.put("devices", Lists.newArrayList());
        objectMap.put("total", 0);
        List<SiteHierarchy> siteHierarchies = pagesInDto.getEntity().getSiteHierarchys();
        boolean queryAll = false;
        // queryAll (Backup or Restore) matches hierarchies on network alone, which makes group ids
        // optional.
        queryAll = "Backup".equals(queryType) || "Restore".equals(queryType);
        List<String> deviceGroupIds = pagesInDto.getEntity().getDeviceGroupIds();
        // With neither hierarchies nor device groups, the preset empty result is returned.
        if (Utils.isEmpty(siteHierarchies) && Utils.isEmpty(deviceGroupIds)) {
            return objectMap;
        }
        if (!Utils.isEmpty(siteHierarchies)) {
            // Every hierarchy needs a network id, and also a group id unless queryAll.
            for (SiteHierarchy siteHierarchy : siteHierarchies) {
                if (Utils.isEmpty(siteHierarchy.getNetworkId())) {
                    log.error("NetworkId param are empty.--{}",Utils.getLineInfo());
                    String message = messageSource.getMessage("common.param.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.empty", null);
                }
                if (Utils.isEmpty(siteHierarchy.getGroupId()) && !queryAll) {
                    log.error("GroupId param are empty.--{}",Utils.getLineInfo());
                    String message = messageSource.getMessage("common.param.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.param.empty", null);
                }
            }
        }

        Map<String, Object> map = Maps.newHashMap();
        List<String> deviceTempIds = Lists.newArrayList();
        // Hierarchy path: only queryAll narrows the templates here; for other types deviceTemIds
        // stays an empty list.
        if(Utils.isEmpty(deviceGroupIds)){
            if(queryAll){
                deviceTempIds = collectAllSupportedDevicetempIds(pagesInDto.getEntity());
            }
            if(queryAll && Utils.isEmpty(deviceTempIds)){
                return objectMap;
            }
        }else{
            // Group path: a user without write access to any network gets an empty page.
            if(Utils.isEmpty(this.getUserWriteAuthority())){
                return objectMap;
            }
            List<DeviceGroup> deviceGroups = deviceGroupDBService.queryDeviceGroupByIds(deviceGroupIds, new String[]{"deviceIds"});
            if(Utils.isEmpty(deviceGroups)){
                return objectMap;
            }
            List<String> deviceIds = Lists.newArrayList();
            for(DeviceGroup deviceGroup:deviceGroups){
                if(!Utils.isEmpty(deviceGroup.getDeviceIds())){
                    deviceIds.addAll(deviceGroup.getDeviceIds());
                }
            }
            // Group members are filtered to the requested hierarchies, then their template ids to
            // those supporting the query type. The member ids and the user's writable networks
            // become extra filters.
            List<Device> deviceList = deviceDBService.queryIn(deviceIds, new String[]{"deviceTemId","networkId"});
            deviceList = getSameSiteHierarchies(siteHierarchies,deviceList,queryAll);
            if(Utils.isEmpty(deviceList)){
                return objectMap;
            }
            deviceIds = deviceList.stream().map(e -> e.getId()).collect(Collectors.toList());
            deviceTempIds = deviceList.stream().map(e -> e.getDeviceTemId()).collect(Collectors.toList());
            deviceTempIds = collectAllSupportedDevicetempIds(deviceTempIds,pagesInDto.getEntity().getQueryType());
            map.put("ids",deviceIds);
            map.put("networkIds",this.getUserWriteAuthority());
            if(Utils.isEmpty(deviceTempIds)){
                return objectMap;
            }
        }
        // On the hierarchy path for types other than Backup and Restore, this is an empty list.
        map.put("deviceTemIds",deviceTempIds );

        String ip = pagesInDto.getEntity().getIpAddr();
        List<Integer> statues = pagesInDto.getEntity().getStatuses();
        String sysName = pagesInDto.getEntity().getSysName();
        String modelName = pagesInDto.getEntity().getModelName();
        String site = pagesInDto.getEntity().getSite();
        String networkName = pagesInDto.getEntity().getNetworkName();
        String deviceType = pagesInDto.getEntity().getDeviceType();
        String latestBackupResult = pagesInDto.getEntity().getLatestBackupResult();
        String latestRestoreResult = pagesInDto.getEntity().getLatestRestoreResult();
        String latestUpgradeResult = pagesInDto.getEntity().getLatestUpgradeResult();
        String fwVersion = pagesInDto.getEntity().getFwVersion();
        Map<String, String> sorts = pagesInDto.getSorts();

        map.put("ip",ip );
        map.put("statues",statues );
        map.put("sysName",sysName );
        map.put("modelName",modelName );
        map.put("site",site );
        map.put("networkName",networkName );
        map.put("deviceType",deviceType );
        // Only devices with run type "1" are listed.
        map.put("deviceRunType","1" );
        map.put("latestBackupResult",latestBackupResult );
        map.put("latestRestoreResult",latestRestoreResult );
        map.put("latestUpgradeResult",latestUpgradeResult );
        map.put("fwVersion",fwVersion );

        map.put("sorts",sorts );
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        // Counting before paging lets an empty match return the preset empty result.
        int count = deviceDBService.countDeviceBySiteHierarchys(siteHierarchies, map );
        if (count == 0) {
            return objectMap;
        }

        List<Device> devices = deviceDBService.pageDeviceBySiteHierarchys(siteHierarchies, map, pageNo, pageSize,new String[]{
                "status","siteName","ipAddr","deviceType","moduleType","networkId","networkName","sysName","extInfo.hwVersion","extInfo.fwVersion"
                ,"backupStatus","latestBackupResult","restoreStatus","latestRestoreResult","upgradeStatus","latestUpgradeResult"
                ,"deviceTemId","vendor"
        });
        List<DeviceDto> deviceDTOS = Lists.newArrayList();

        List<String> deviceIds = Lists.newArrayList();
        Map<String, String> siteMap = Maps.newHashMap();
        if(!Utils.isEmpty(devices)){
            for (Device deviceTemp : devices) {
                DeviceDto dto = AssemblerUtils.getDeviceDtoAssembler().toDto(deviceTemp);
                // The versions come from ext info, which is loaded through the extInfo.* field
                // paths requested above.
                if(deviceTemp.getExtInfo()!=null){
                    dto.setFwVersion(deviceTemp.getExtInfo().getFwVersion());
                    dto.setHwVersion(deviceTemp.getExtInfo().getHwVersion());
                }
                //set site id
                if(siteMap.containsKey(dto.getNetworkId())){
                    dto.setSiteId(siteMap.get(dto.getNetworkId()));
                }else{
                    // Site ids are cached per network id in siteMap, so each network is queried
                    // once. A network with no record is not cached and is queried again for each
                    // of its devices.
                    Network network = networkDBService.queryById(dto.getNetworkId(), Lists.newArrayList("siteId"));
                    if(network != null){
                        siteMap.put(dto.getNetworkId(), network.getSiteId());
                        dto.setSiteId(network.getSiteId());
                    }
                }
                
                dto.setLatestBackupResult(ConfigTaskUtils.transformMessage(dto.getLatestBackupResult()));
                dto.setLatestRestoreResult(ConfigTaskUtils.transformMessage(dto.getLatestRestoreResult()));
                dto.setLatestUpgradeResult(ConfigTaskUtils.transformMessage(dto.getLatestUpgradeResult()));

                // Runs after transformMessage, so it splits the converted message.
                fillResultTimeStamp(dto);
                if(queryAll){
                    deviceIds.add(dto.getId());
                }
                deviceDTOS.add(dto);
            }
        }
        // deviceIds is filled only for queryAll, so other types skip the backup-file lookup.
        if(Utils.isEmpty(deviceIds)){
            objectMap.put("devices", deviceDTOS);
            objectMap.put("total", count);
            return objectMap;
        }
        Map<String, List<MaintenanceFile>> backupFileMaps = maintenanceDBService.queryBackupFileByDeviceIds(deviceIds);
        for (DeviceDto dto:deviceDTOS){
            // A device without backups gets an empty list, because transformMaintenanceFileDTO
            // returns one for null input.
            List<MaintenanceFileDTO> dtoList = transformMaintenanceFileDTO(backupFileMaps.get(dto.getId()));
            dto.setFiles(dtoList);
        }

        objectMap.put("devices", deviceDTOS);
        objectMap.put("total", count);
        return objectMap;
    }

    /**
     * Returns the name of the first AdminMode enum entry that differs from portStatus, e.g.
     * entries [Enabled, Disabled] with portStatus "Enabled" give "Disabled". Each config item
     * stops at its first AdminMode relational item, so the last config item holding one decides.
     * With none, the result is an empty string.
     */
    @Deprecated
    private String getOverTimeStatus(String portStatus, ConfigurationTemplate template) {

        String status = "";
        for(ConfigItem configItem : template.getConfigItems()){
            if(configItem.getRelationalOids()==null){
                continue;
            }
            for(RelationalConfigItem relConfigItem : configItem.getRelationalOids().getConfigItems()){
                if(!"AdminMode".equals(relConfigItem.getName())){
                    continue;
                }
                List<OIDEnumValue> enumValues = relConfigItem.getEnumValues();
                if(Utils.isEmpty(enumValues)){
                    continue;
                }
                for(OIDEnumValue oidEnumValue :enumValues){
                    if(!portStatus.equals(oidEnumValue.getName())){
                        status = oidEnumValue.getName();
                        break;
                    }
                }
                break;
            }
        }
        return status;
    }

    /**
     * Uppercases each MAC in place, then requires it to be absent from allVaildApsMap when adding
     * and present otherwise, and finally checks its format with StringUtils.stringIsMac. The map's
     * keys must therefore be uppercase. The first failing entry raises ServiceException.
     */
    @Deprecated
    private void checkInputMacs(List<ManagedValidAPDTO> list, boolean isAdd,
                                Map<String, ManagedValidAPDTO> allVaildApsMap) {
        Locale locale = LocaleContextHolder.getLocale();
        for(ManagedValidAPDTO validAPDTO : list){
            validAPDTO.setMac(validAPDTO.getMac().toUpperCase());
            if(isAdd && allVaildApsMap.containsKey(validAPDTO.getMac())){
                String message = messageSource.getMessage("common.data.exists", null, locale);
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
            }
            if(!isAdd && !allVaildApsMap.containsKey(validAPDTO.getMac())){
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }
            if(!StringUtils.stringIsMac(validAPDTO.getMac())){
                String message = messageSource.getMessage("maintenance.mac.not.valid", null, locale);
                log.error(message);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "maintenance.mac.not.valid", null);
            }
        }

    }

    /**
     * Updates allVaildApsMap with the requested APs, then writes the whole map into the template
     * as parallel value lists for wsAPMacAddress, wsAPMode and wsUseAPProfileId. Operation 2 marks
     * an existing AP Standalone, operation 3 marks it Managed with the requested profile, and any
     * other value adds a new Managed AP with profile "1". For operations 2 and 3, MACs absent from
     * the map are skipped. Returns the template in a one-element list, or an empty list when the
     * map ends up empty.
     */
    @Deprecated
    private List<ConfigurationTemplate> fillValiedApTemplate(ConfigurationTemplate template, List<ManagedValidAPDTO> list, int operation,
                                                             Map<String, ManagedValidAPDTO> allVaildApsMap) {
        List<ConfigurationTemplate> templates = Lists.newArrayList();

        for(ManagedValidAPDTO validAPDTO : list){
            ManagedValidAPDTO validAP = new ManagedValidAPDTO();
            validAP.setManagedStatus("Managed");
            validAP.setProfileId("1");
            validAP.setMac(validAPDTO.getMac());
            if(operation==2){
                validAP=allVaildApsMap.get(validAP.getMac());
                if(validAP != null){
                    validAP.setManagedStatus("Standalone");
                }
            }else if(operation==3){
                validAP=allVaildApsMap.get(validAP.getMac());
                if(validAP != null){
                    validAP.setManagedStatus("Managed");
                    validAP.setProfileId(validAPDTO.getProfileId());
                }
            }
            if(validAP != null){
                allVaildApsMap.put(validAP.getMac(),validAP);
            }
        }

        List<ManagedValidAPDTO> configVaps = new ArrayList<>(allVaildApsMap.values());
        if(Utils.isEmpty(configVaps)){
            return templates;
        }
        // The enum list comes from the last config item that holds a wsAPMode relational item.
        List<OIDEnumValue> enumValues = Lists.newArrayList();
        for(ConfigItem configItem : template.getConfigItems()){
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if(relationalOids==null || Utils.isEmpty(relationalOids.getConfigItems())){
                continue;
            }
            for(RelationalConfigItem relConfigItem : relationalOids.getConfigItems()){
                if("wsAPMode".equals(relConfigItem.getName())){
                    enumValues = relConfigItem.getEnumValues();
                    break;
                }
            }
        }
        Map<String, String> aPModeValueMap = transformValueMap(enumValues,true);

        List<String> macs = Lists.newArrayList();
        List<String> wsAPModes = Lists.newArrayList();
        List<String> profileIds = Lists.newArrayList();
        // The three lists are built in one pass over the map's values, so index i refers to the
        // same AP in each.
        for(ManagedValidAPDTO validAP : configVaps){
            macs.add(validAP.getMac());
            // The managed-status name is mapped to its raw wsAPMode value, falling back to "1"
            // when the name has no entry.
            String status = aPModeValueMap.get(validAP.getManagedStatus());
            if(Utils.isEmpty(status)){
                status = "1";
            }
            wsAPModes.add(status);
            profileIds.add(validAP.getProfileId());
        }

        for(ConfigItem configItem : template.getConfigItems()){
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if(relationalOids==null || Utils.isEmpty(relationalOids.getConfigItems())){
                continue;
            }
            for(RelationalConfigItem relConfigItem : relationalOids.getConfigItems()){
                if("wsAPMacAddress".equals(relConfigItem.getName())){
                    relConfigItem.setValues(macs);
                    continue;
                }
                if("wsAPMode".equals(relConfigItem.getName())){
                    relConfigItem.setValues(wsAPModes);
                    continue;
                }
                if("wsUseAPProfileId".equals(relConfigItem.getName())){
                    relConfigItem.setValues(profileIds);
                    continue;
                }


            }
        }
        templates.add(template);
        return templates;
    }



}
