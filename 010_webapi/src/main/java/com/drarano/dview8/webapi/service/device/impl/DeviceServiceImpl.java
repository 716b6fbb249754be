/*
 * Serves the web API's device operations. It answers dashboard counts of alarms, statuses and
 * wireless devices, and builds site, network, model and device trees. It also reads and writes
 * device credentials and descriptive fields, and resolves monitor, syslog and trap choices for
 * alarm rules. Many methods first narrow their work to the network ids the current user may read
 * or write, then filter devices through the database services. Changes that must reach a device
 * are submitted as tasks through webApiUtils to the probe of the device's network. Failures
 * surface as ServiceException carrying a localized message from messageSource together with its
 * message key.
 */
package com.drarano.dview8.webapi.service.device.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.maintenance.MaintenanceFileDTO;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.MaintenanceTool;
import com.drarano.dview8.common.model.maintenance.PingResult;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.model.maintenance.SnmpResult;
import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.SyslogTemplate;
import com.drarano.dview8.common.model.template.TrapTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.SyslogTemplateDBService;
import com.drarano.dview8.database.service.template.TrapTemplateDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmRuleEventInDto;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmRuleTypeEventInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceAdditionalInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceBasicInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceIdsInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkIdsInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.DeviceCreditInDto;
import com.drarano.dview8.webapi.dto.output.common.TreeNodeOutDto;
import com.drarano.dview8.webapi.dto.output.common.TreeOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.DeviceModuleDto;
import com.drarano.dview8.webapi.service.device.DeviceService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TaskMgrUtils;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service behind DeviceService. Through AbstractAuthorityService it inherits
 * getUserReadAuthority and getUserWriteAuthority, which the methods here treat as lists of network
 * ids. Write access to one device is checked by looking its id up among the devices of the
 * writable networks, a pattern repeated in the credit and info editors below.
 */
@Service
public class DeviceServiceImpl extends AbstractAuthorityService implements DeviceService {
    private final static Logger log = LoggerFactory.getLogger(DeviceServiceImpl.class);

    /**
     * Provides the access mode that Utils.checkVisitorCanAccess weighs against the current user id
     * at the start of each method here that writes device data.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    /**
     * Submits task objects to the core server for a list of probe ids and returns the created
     * Task, whose id the callers use to wait for the result; also orders the site map in the
     * read/write hierarchy tree.
     */
    @Autowired
    private WebApiUtils webApiUtils;
    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;

    @Autowired
    private TrapTemplateDBService trapTemplateDBService;

    @Autowired
    private SyslogTemplateDBService syslogTemplateDBService;

    @Autowired
    private AlarmDBService alarmDBService;

    /**
     * Read directly by viewCreditRWByDeviceId, which polls the task row itself rather than going
     * through taskMgrUtils.
     */
    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private MaintenanceDBService maintenanceDBService;

    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private WirelessClientDBService wirelessClientDBService;

    @Autowired
    private DeviceConfigLogDBService deviceConfigLogDBService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;

    /**
     * Blocks until a submitted task reports a result; used only by the SNMP write of device basic
     * information.
     */
    @Autowired
    private TaskMgrUtils taskMgrUtils;

    /**
     * Returns three maps keyed "Info", "Warning" and "Critical", in that order, with alarm totals
     * for the devices chosen by type and ids. When "Port" is among the categories, the sums come
     * from port alarms of those devices instead of device alarms. A missing sum object counts as
     * zero for all three levels.
     */
    @Override
    public List<Map<String, Object>> countAlarm(String type, List<String> ids, List<String> deviceCategorys, List<String> deviceSecondaryTypes) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> deviceIds = new ArrayList<>();
        List<String> networkIds = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        // Port is a pseudo category here: it switches which alarm sum is read rather than
        // filtering devices.
        boolean isPort = !Utils.isEmpty(deviceCategorys)&&deviceCategorys.indexOf("Port")>=0;
        if(isPort){
            // Removes one "Port" entry from the caller's own list, so the remaining categories are
            // what the device id query filters on.
            deviceCategorys.remove("Port");
        }
        // "site" ids are site names: they are turned into network ids, and devices are taken from
        // those networks with run type "1", the same run type modifyDeviceBasicInfo requires of a
        // managed device.
        if("site".equalsIgnoreCase(type)){
            List<Network> networks = networkDBService.queryAllBySiteNames(ids, new String[]{"_id"});
            if(!Utils.isEmpty(networks)){
                for (Network network:networks) {
                    networkIds.add(network.getNetworkId());
                }
            }
            deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(networkIds,"1",deviceCategorys,null,deviceSecondaryTypes);
        }else if("network".equalsIgnoreCase(type)){
            if(!Utils.isEmpty(ids)) {
                deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(ids,"1",deviceCategorys,null,deviceSecondaryTypes);
            }
        }else if("device".equalsIgnoreCase(type)){
            if(!Utils.isEmpty(ids)){
                deviceIds = ids;
            }
        }else{
            // Any other type, including null, counts over every network the user may read.
            networkIds = getUserReadAuthority();
            deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(networkIds,"1",deviceCategorys,null,deviceSecondaryTypes);
        }
        // Guards against the database service returning null, so the alarm count queries always
        // receive a list.
        if(deviceIds==null){
            deviceIds = new ArrayList<>();
        }
        if(isPort){
            // The sum object's warning getter is spelled getWarnungSum; the value is placed under
            // the "Warning" key.
            AlarmLevelSum alarmLevelSum = alarmDBService.countPortAlarmByDevices(deviceIds);
            if(alarmLevelSum==null){
                alarmLevelSum = new AlarmLevelSum(Long.valueOf(0),Long.valueOf(0),Long.valueOf(0));
            }
            // A fresh map is created for each level because each map instance is added to the list
            // as it stands.
            map.put("key","Info");
            map.put("value",alarmLevelSum.getInfoSum());
            list.add(map);
            map = new HashMap<>();
            map.put("key","Warning");
            map.put("value",alarmLevelSum.getWarnungSum());
            list.add(map);
            map = new HashMap<>();
            map.put("key","Critical");
            map.put("value",alarmLevelSum.getCriticalSum());
            list.add(map);
        }else {
            AlarmLevelSum alarmLevelSum = alarmDBService.countDeviceAlarmSum(deviceIds);
            if (alarmLevelSum == null) {
                alarmLevelSum = new AlarmLevelSum(Long.valueOf(0), Long.valueOf(0), Long.valueOf(0));
            }
            map.put("key", "Info");
            map.put("value", alarmLevelSum.getInfoSum());
            list.add(map);
            map = new HashMap<>();
            map.put("key", "Warning");
            map.put("value", alarmLevelSum.getWarnungSum());
            list.add(map);
            map = new HashMap<>();
            map.put("key", "Critical");
            map.put("value", alarmLevelSum.getCriticalSum());
            list.add(map);
        }
        return list;
    }

    /**
     * Returns "Offline", "Online" and "Unknown" counts, in that order, for run type "1" devices
     * within the user's readable networks. Site names, network ids or device ids narrow the scope.
     * Type "org", or an empty id list for the narrowing types, leaves all three counts at zero.
     */
    @Override
    public List<Map<String, Object>> countStatus(String type, List<String> ids, List<String> deviceCategorys, List<String> deviceSecondaryTypes) {
        List<Map<String, Object>> list = new ArrayList<>();
        long offline = 0;
        long unknown = 0;
        long online = 0;
        // Loaded up front so every branch can intersect the requested scope with what the user may
        // read.
        List<String> networkIds = getUserReadAuthority();
        List<String> networksId = new ArrayList<>();
        if("site".equalsIgnoreCase(type)){
            // The site lookup asks for no particular fields; only getNetworkId is used below.
            List<Network> networks = networkDBService.queryAllBySiteNames(ids, new String[]{});
            if(!Utils.isEmpty(networks)){
                for (Network network : networks) {
                    // Networks of the named sites the user cannot read are dropped. For example,
                    // with readable networks [n1, n2] and a site holding n2 and n3, only n2 is
                    // counted.
                    if (networkIds.contains(network.getNetworkId())) {
                        networksId.add(network.getNetworkId());
                    }
                }
                offline = deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.OFFLINE.getValue(), "1", networksId,deviceCategorys,deviceSecondaryTypes);
                online = deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.ONLINE.getValue(), "1", networksId,deviceCategorys,deviceSecondaryTypes);
                unknown = deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.UNKNOWN.getValue(), "1", networksId,deviceCategorys,deviceSecondaryTypes);
            }
        }else if("network".equalsIgnoreCase(type)){
            if(!Utils.isEmpty(ids)){
                for (String id : ids) {
                    if(networkIds.contains(id)){
                        networksId.add(id);
                    }
                }
                offline = deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.OFFLINE.getValue(), "1", networksId,deviceCategorys,deviceSecondaryTypes);
                online = deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.ONLINE.getValue(), "1", networksId,deviceCategorys,deviceSecondaryTypes);
                unknown = deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.UNKNOWN.getValue(), "1", networksId,deviceCategorys,deviceSecondaryTypes);
            }
        }else if("device".equalsIgnoreCase(type)){
            // Ids of readable run type "1" devices; requested device ids outside this list are
            // ignored before counting.
            List<String> devicesId = deviceDBService.queryByNetworkIdsAndRunType(networkIds, "1");
            if(!Utils.isEmpty(ids)){
                List<String> deviceIds = new ArrayList<>();
                for (String id : ids) {
                    if(devicesId.contains(id)){
                        deviceIds.add(id);
                    }
                }
                // Each status needs its own count query, so three queries run per branch.
                offline = deviceDBService.countByStatusAndDeviceIds(DeviceStatusEnum.OFFLINE.getValue(), "1", deviceIds,deviceCategorys,deviceSecondaryTypes);
                online = deviceDBService.countByStatusAndDeviceIds(DeviceStatusEnum.ONLINE.getValue(), "1", deviceIds,deviceCategorys,deviceSecondaryTypes);
                unknown = deviceDBService.countByStatusAndDeviceIds(DeviceStatusEnum.UNKNOWN.getValue(), "1", deviceIds,deviceCategorys,deviceSecondaryTypes);
            }
        }else if(!"org".equalsIgnoreCase(type)){
            offline = deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.OFFLINE.getValue(), "1", networkIds,deviceCategorys,deviceSecondaryTypes);
            online = deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.ONLINE.getValue(), "1", networkIds,deviceCategorys,deviceSecondaryTypes);
            unknown = deviceDBService.countByStatusAndNetworkIds(DeviceStatusEnum.UNKNOWN.getValue(), "1", networkIds,deviceCategorys,deviceSecondaryTypes);
        }
        // Zero counts are still reported, so the caller always receives the three keys.
        Map<String,Object> map = new HashMap<>();
        map.put("key","Offline");
        map.put("value",offline);
        list.add(map);
        map = new HashMap<>();
        map.put("key","Online");
        map.put("value",online);
        list.add(map);
        map = new HashMap<>();
        map.put("key","Unknown");
        map.put("value",unknown);
        list.add(map);
        return list;
    }

    /**
     * Saves one device's SNMP, WMI and/or CLI credentials and pushes each supplied one to the
     * probe of the device's network. Steps run in a fixed order: visitor access check, input
     * validation, write authority, device and probe lookup, database update, then task submission.
     * A failure at any step throws before the database is changed. Returns success(true) once the
     * tasks are submitted; it does not wait for them.
     */
    @Override
    public Result<Boolean> editCreditByDeviceId(DeviceCreditInDto input) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (input == null) {
            log.error(" Edit credit,but DeviceCreditInDto is null.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        Boolean bool = true;
        String deviceId = input.getDeviceId();
        Credit credit = input.getCredit();
        if (Utils.isEmpty(deviceId)) {
            log.error("deviceId is null--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // At least one of the three credential kinds must be supplied.
        if (credit == null && input.getWmiCredit() == null && input.getCliCredit() == null) {
            log.error("Credit is null--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // Each parameter check runs only when its credential kind is the sole one supplied; when
        // two or three are given together, none of these checks runs.
        if (credit != null && input.getWmiCredit() == null && input.getCliCredit() == null) {
            checkCreditParam(credit);
        }
        if (credit == null && input.getWmiCredit() == null && input.getCliCredit() != null) {
            checkAccountCreditParam(input.getCliCredit());
        }
        if (credit == null && input.getWmiCredit() != null && input.getCliCredit() == null) {
            checkWmiCreditParam(input.getWmiCredit());
        }
        // The device must belong to a network the user may write; an empty list of writable
        // devices rejects every id.
        List<String> writeDeviceIds = deviceDBService.queryByNetworkIds(getUserWriteAuthority());
        if (Utils.isEmpty(writeDeviceIds) || writeDeviceIds.indexOf(deviceId) < 0) {
            log.error("Current user do not have permission to write to the device.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.device.not.authority", null, locale);
            throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            log.error("Device does not found.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }
        // The probe id of the network decides where the update tasks go, so a network without one
        // is treated as missing data.
        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            log.error("probe of device does not found.--{}", Utils.getLineInfo());
            String[] placeholders = new String[]{"Probe"};
            String message = messageSource.getMessage("common.object.not.exist", placeholders, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.object.not.exist", Lists.newArrayList(placeholders));
        }
        // The database is updated with all three values as given, including nulls for kinds not
        // supplied, before any task is sent.
        deviceDBService.updateCreditByDeviceId(deviceId, credit,input.getWmiCredit(),input.getCliCredit());

        // Every task below targets this single probe.
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(network.getProbeId());
        if (credit != null) {
            credit.setDeviceId(deviceId);
            // The SNMP credit is tagged with the device id before submission so the receiving side
            // knows which device it belongs to.
            webApiUtils.submitTask2CoreServerPro(credit, null, "update-credit",probeIds, null, null);
        }
        if (input.getWmiCredit() != null) {
            List<AccountCreditEx> accountCreditExes = Lists.newArrayList();
            AccountCreditEx accountCreditEx = new AccountCreditEx();
            // The WMI credit is copied into an AccountCreditEx and sent as a one-element list
            // under the same "add-account-credit" task name as CLI credits; the explicit "WMI"
            // type below is what sets the two apart.
            BeanUtils.copyProperties(input.getWmiCredit(),accountCreditEx);
            accountCreditEx.setDeviceId(deviceId);
            accountCreditEx.setType("WMI");
            accountCreditExes.add(accountCreditEx);
            webApiUtils.submitTask2CoreServerPro(accountCreditExes, null, "add-account-credit",probeIds, null, null);
        }
        if (input.getCliCredit() != null) {
            List<AccountCreditEx> accountCreditExes = Lists.newArrayList();
            AccountCreditEx accountCreditEx = new AccountCreditEx();
            // Unlike the WMI branch, the CLI credit keeps whatever type it was copied with from
            // the input.
            BeanUtils.copyProperties(input.getCliCredit(),accountCreditEx);
            accountCreditEx.setDeviceId(deviceId);
            accountCreditExes.add(accountCreditEx);
            webApiUtils.submitTask2CoreServerPro(accountCreditExes, null, "add-account-credit",probeIds, null, null);
        }

        return Utils.success(bool);
    }

    /**
     * Requires a user name and a password for a WMI credential.
     */
    private void checkWmiCreditParam(AccountCredit input) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (Utils.isEmpty(input.getUserName())
                || Utils.isEmpty(input.getPassword())) {
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

    }
    /**
     * Requires type, port, user name, login prompt, password prompt and command prompts for a CLI
     * credential, then bounds the port.
     */
    private void checkAccountCreditParam(AccountCredit input) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (Utils.isEmpty(input.getType())
                || null == input.getPort()
                || Utils.isEmpty(input.getUserName())
                || Utils.isEmpty(input.getLoginPrompt())
                || Utils.isEmpty(input.getPasswordPrompt())
                || Utils.isEmpty(input.getCommandPrompts())) {
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // Port must lie in the TCP/UDP range 1 to 65535; the null check above makes this unboxing
        // safe.
        if (input.getPort() > 65535 || input.getPort() < 1) {
            log.error("Credit port is invalid, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.port.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.port.invalid", null);
        }
    }
    /**
     * Validates an SNMP credit in stages: required common fields, timeout and retry ranges, SNMPv3
     * user and mode fields, v2c/v3 bulk parameters, then the port. The first failing stage throws,
     * so later stages may assume earlier fields are non-null.
     */
    private void checkCreditParam(Credit input) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (Utils.isEmpty(input.getAuthenticationType())
                || null == input.getPort()
                || null == input.getTimeout()
                || null == input.getRetry()) {
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // Timeout must be 1 to 5 inclusive; for example 0 and 6 are both rejected.
        if (input.getTimeout() > 5 || input.getTimeout() < 1) {
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // Retry may be 0, meaning no retries, up to 5.
        if (input.getRetry() > 5 || input.getRetry() < 0) {
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // An SNMPv3 credit needs a user name and a mode; the mode decides which algorithm and
        // password pairs are further required.
        if ("snmpv3".equalsIgnoreCase(input.getAuthenticationType())) {
            if (Utils.isEmpty(input.getUserName())) {
                message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
            String mode = input.getMode();
            if (Utils.isEmpty(mode)) {
                message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
            // AuthNoPriv needs the authentication algorithm and password only.
            if ("AuthNoPriv".equalsIgnoreCase(mode)) {
                if (Utils.isEmpty(input.getAuthAlgorithm()) || Utils.isEmpty(input.getAuthPassword())) {
                    message = messageSource.getMessage("common.param.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
                }
            }
            // AuthPriv needs both the authentication and the privacy algorithm and password. Any
            // other non-empty mode passes with just the user name.
            if ("AuthPriv".equalsIgnoreCase(mode)) {
                if (Utils.isEmpty(input.getAuthAlgorithm())
                        || Utils.isEmpty(input.getAuthPassword())
                        || Utils.isEmpty(input.getPrivacyAlgorithm())
                        || Utils.isEmpty(input.getPrivacyPassword())) {
                    message = messageSource.getMessage("common.param.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
                }
            }

        }
        // For SNMPv2c and SNMPv3 the bulk request parameters are required: non-repeaters 0 to 10
        // and max repetitions 1 to 50. Other authentication types skip this block.
        if ("snmpv3".equalsIgnoreCase(input.getAuthenticationType()) || "snmpv2c".equalsIgnoreCase(input.getAuthenticationType())) {
            Integer nonRepeaters = input.getNonRepeaters();
            Integer maxRepeaters = input.getMaxRepeaters();
            if(null == nonRepeaters || null == maxRepeaters){
                message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
            if (nonRepeaters > 10 || nonRepeaters < 0) {
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
            if (maxRepeaters > 50 || maxRepeaters < 1) {
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
        }
        // The port is checked last, after the version-specific rules.
        if (input.getPort() > 65535 || input.getPort() < 1) {
            log.error("Credit port is invalid, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.port.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.port.invalid", null);
        }
    }

    /**
     * Overwrites the device's purchase, keeper, warranty, service contact, service vendor and
     * description fields with the input values, nulls included, after the visitor, parameter and
     * write-authority checks. Only the database record changes; nothing is sent to the device.
     */
    @Override
    public Boolean modifyDeviceExtInfo(DeviceAdditionalInfoInDto inDto) {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (inDto == null) {
            log.error("The parameter is empty that modify the additional information of device--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        String deviceId = inDto.getDeviceId();
        if (Utils.isEmpty(deviceId)) {
            log.error("Device Id is empty--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // Same write-authority rule as the credit editor: the id must be among devices of the
        // user's writable networks.
        List<String> deviceIds = deviceDBService.queryByNetworkIds(getUserWriteAuthority());
        if (Utils.isEmpty(deviceIds) || deviceIds.indexOf(deviceId) < 0) {
            log.error("Current user do not have permission to write to the device.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.device.not.authority", null, locale);
            throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }

        // The full device is loaded and saved back, so fields not set below keep their stored
        // values.
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            log.error("Invalid device(deviceId: {})", deviceId);
            String message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }
        device.setPurchaseData(inDto.getPurchaseData());
        device.setKeeper(inDto.getKeeper());
        device.setWarrantlyExpiration(inDto.getWarrantlyExpiration());
        device.setServiceContact(inDto.getServiceContact());
        device.setServiceVendor(inDto.getServiceVendor());
        device.setDescription(inDto.getDescription());
        List<Device> devices = new ArrayList<>();
        devices.add(device);
        // updateDevices takes a list, so the single device is wrapped in one.
        deviceDBService.updateDevices(devices);
        return true;
    }

    /**
     * Writes sysContact, sysName and sysLocation to the real device with one SNMP batch set run by
     * the probe of its network. It waits for the task result, records a configuration log entry
     * whatever the outcome, and returns the task result for the caller to judge.
     */
    private Result<String> syncModifyRealDeviceInfo(Device device, DeviceBasicInfoInDto inDto) throws Exception {
        String sysContact = inDto.getSysContact();
        String sysName = inDto.getSysName();
        String sysLocation = inDto.getSysLocation();

        // Three variable bindings, each a DisplayString, pair the contact, name and location
        // values with their OIDs; the values are sent untrimmed as the user typed them.
        List<VariableBind> setList = new ArrayList<>();
        VariableBind contact = new VariableBind();
        contact.setOid("1.3.6.1.2.1.1.4.0");
        contact.setSyntax("DisplayString");
        contact.setValueStr(sysContact);
        setList.add(contact);
        VariableBind name = new VariableBind();
        name.setOid("1.3.6.1.2.1.1.5.0");
        name.setSyntax("DisplayString");
        name.setValueStr(sysName);
        setList.add(name);
        VariableBind location = new VariableBind();
        location.setOid("1.3.6.1.2.1.1.6.0");
        location.setSyntax("DisplayString");
        location.setValueStr(sysLocation);
        setList.add(location);
        // The probe id is looked up again here even though the caller has already loaded the
        // device; the task is addressed to that single probe.
        String probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
        SnmpImmediate snmpCommand = new SnmpImmediate();
        snmpCommand.setDstIp(device.getIpAddr());
        // The device's stored credit is used for the SNMP set.
        snmpCommand.setCredit(device.getCredit());
        snmpCommand.setInputVbList(setList);
        snmpCommand.setInputCommand("snmpBatchSet");
        snmpCommand.setSetValue(sysName);

        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        // The task is submitted first, and its id is what the wait below keys on.
        Task task = webApiUtils.submitTask2CoreServerPro(snmpCommand, null, "snmp-operation",
                probeIds, null, null);
        String taskId = task.getTaskId();

        // Passes 30 and 1000 ms to the wait helper; the returned Result decides both the log entry
        // below and whether the caller updates the database.
        Result<String> taskResult = taskMgrUtils.syncWaitTaskResult(taskId, 30, 1 * 1000L);
        // { record device config log
        recordDeviceConfigLog(taskResult, device, setList);
        // } record device config log
        return taskResult;
    }

    @Deprecated
    private void collectDeviceSaveTemplate(List<VariableBind> setList, Device device) {
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(), new String[0]);
        if (null == deviceTemplate || Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) {
            return;
        }
        ConfigurationTemplate matchTemplate = null;
        List<ConfigurationTemplate> configTempaltes = configurationTemplateDBService.queryConfigurationTemplateIn(deviceTemplate.getConfigTemplateIds());
        if (Utils.isEmpty(configTempaltes)) {
            return;
        }
        for (ConfigurationTemplate template : configTempaltes) {
            if ("Save".equalsIgnoreCase(template.getConfigCategoryId())) {
                matchTemplate = template;
                break;
            }
        }
        if (matchTemplate == null || Utils.isEmpty(matchTemplate.getConfigItems())) {
            return;
        }
        ConfigTemplateUtils.enhanceConfigTemplate(matchTemplate);
        ConfigTemplateUtils.transformConfigItemOID(matchTemplate);

        for (ConfigItem configItem : matchTemplate.getConfigItems()) {
            if (configItem.getRelationalOids()!=null&&!Utils.isEmpty(configItem.getRelationalOids().getConfigItems())) {
                for (RelationalConfigItem relConfigItem : configItem.getRelationalOids().getConfigItems()) {
                    VariableBind vb = new VariableBind();
                    vb.setOid(relConfigItem.getOid());
                    vb.setSyntax(relConfigItem.getValueType());
                    vb.setValueStr(relConfigItem.getValue());
                    setList.add(vb);
                }
            } else {
                VariableBind vb = new VariableBind();
                vb.setOid(configItem.getOid());
                vb.setSyntax(configItem.getValueType());
                vb.setValueStr(configItem.getValue());
                setList.add(vb);
            }
        }
    }

    /**
     * Stores one "Device Information" configuration log entry for the SNMP set just attempted. It
     * records the user, device, network and site, the outcome and the bindings that were set, and
     * files it as an "snmp-operation" task.
     */
    private void recordDeviceConfigLog(Result<String> taskResult, Device device, List<VariableBind> setList) throws Exception {
        DeviceConfigLog configLog = new DeviceConfigLog();
        configLog.setId(Utils.getUUID());
        configLog.setUserId(this.getUserId());
        configLog.setDeviceId(device.getId());
        configLog.setNetworkId(device.getNetworkId());
        configLog.setConfigFunction("Device Information");

        // The site id is filled only when the network still exists; otherwise the log is saved
        // without it.
        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network != null) {
            configLog.setSiteId(network.getSiteId());
        }
        // A failure records the task result's value inside the text, for example "Failed(Timeout
        // error.)".
        if (taskResult.isSuccess()) {
            configLog.setConfigResult("Done");
        } else {
            configLog.setConfigResult("Failed(" + taskResult.getValue() + ")");
        }
        configLog.setConfigType("Device Information");
        configLog.setLogTime(new Date());

        // The bindings are rewritten as config items of a throwaway SNMP template so the log keeps
        // the same shape as logs from configuration templates.
        ConfigurationTemplate template = new ConfigurationTemplate();
        template.setConfigCategory("Device Information");
        template.setMethod("SNMP");
        List<ConfigItem> configItems = Lists.newArrayList();
        for (VariableBind vb : setList) {
            ConfigItem item = new ConfigItem();
            item.setOid(vb.getOid());
            item.setValue(vb.getValueStr());
            item.setValueType(vb.getSyntax());
            configItems.add(item);
        }
        template.setConfigItems(configItems);
        List<ConfigurationTemplate> list = ConfigTemplateUtils.enableConfigLogTemplates(Lists.newArrayList(template));
        configLog.setConfigTemplates(list);
        configLog.setTask("snmp-operation");
        deviceConfigLogDBService.createSystemLogs(Lists.newArrayList(configLog));
    }

    /**
     * Returns the device's stored SNMP credit, or a new empty Credit when the device is not found.
     * No read check is made here; the write community is blanked on the returned object when the
     * user lacks write authority on the device.
     */
    @Override
    public Credit getDeviceCredit(String deviceId) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceId)) {
            log.error("The parameter is empty that query credit of device.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // isWrite stays false when the user has no writable devices at all.
        boolean isWrite = false;
        List<String> deviceIds = deviceDBService.queryByNetworkIds(getUserWriteAuthority());
        if (!Utils.isEmpty(deviceIds) && deviceIds.contains(deviceId)) {
            isWrite = true;
        }

        // Only the credit field is requested, since nothing else of the device is used.
        Device device = deviceDBService.queryDeviceById(deviceId, new String[]{"credit"});
        if (device != null) {
            Credit c = device.getCredit();
            if (!isWrite && c != null) {
                c.setWriteCommunity(null);
            }
            return c;
        }
        return new Credit();
    }

    /**
     * Queries devices by vendor, device type, network and device template.
     * A filter given as "all" is not applied.
     */
    @Override
    public List<Device> queryByVendorAndTypeNetAndTmplt(Device device) {
        Locale locale = LocaleContextHolder.getLocale();
        if (null == device) {
            log.error("input is empty.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        String vendor = device.getVendor();
        String deviceCategory = null;
        String networkId = device.getNetworkId();
        String deviceTemId = device.getDeviceTemId();
        List<Device> devices = null;
        // An empty device type leaves the category filter null, which the "all" checks below treat
        // the same as no filter.
        if (!Utils.isEmpty(device.getDeviceType())) {
            deviceCategory = device.getDeviceType();
        }

        if ("all".equalsIgnoreCase(device.getVendor())) {
            vendor = null;
        }

        if ("all".equalsIgnoreCase(deviceCategory)) {
            deviceCategory = null;
        }

        if ("all".equalsIgnoreCase(device.getNetworkId())) {
            networkId = null;
        }

        if ("all".equalsIgnoreCase(device.getDeviceTemId())) {
            deviceTemId = null;
        }

        // Whatever the database returns, the caller always receives a list, empty rather than
        // null.
        devices = deviceDBService.queryByVendorAndTypeNetAndTmplt(vendor,deviceCategory,networkId,deviceTemId);

        if (devices == null) {
            devices = Lists.newArrayList();
        }
        return devices;
    }

    /**
     * Returns the monitor templates shared by every requested device, judged through each device's
     * device template. Each result carries only the template id and monitor name.
     */
    @Override
    public List<MonitorTemplate> queryMonitorByDeviceIds(List<String> deviceIds) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceIds)) {
            log.error("deviceIds is null.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        List<MonitorTemplate> monitorList = new ArrayList<>();
        // Counts, per monitor template id, how many of the found devices list it through their
        // device template.
        Map<String, Integer> map = new HashMap<>();
        List<Device> deviceList = deviceDBService.queryDeviceIn(deviceIds);
        if (!Utils.isEmpty(deviceList)) {
            for (Device device : deviceList) {
                if (!Utils.isEmpty(device.getDeviceTemId())) {
                    DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(), new String[0]);
                    if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
                        for (String monitorId : deviceTemplate.getMonitorTemplateIds()) {
                            if (map.containsKey(monitorId)) {
                                map.put(monitorId, map.get(monitorId) + 1);
                            } else {
                                map.put(monitorId, 1);
                            }
                        }
                    }
                }
            }
        }
        MonitorTemplate monitorTemplate = null;
        MonitorTemplate monitor = null;
        Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            // A template is kept only when its count equals the number of requested ids. For
            // example, with ids [d1, d2, d3] and template m1 reached from all three, the count 3
            // matches; a device without a template keeps any count below 3.
            if (entry.getValue() == deviceIds.size()) {
                monitorTemplate = monitorTemplateDBService.queryMonitorTemplateById(entry.getKey());
                monitor = new MonitorTemplate();
                monitor.setMonitorTemId(entry.getKey());
                monitor.setMonitorName(monitorTemplate.getMonitorName());
                monitorList.add(monitor);
            }
        }
        return monitorList;
    }

    @Override
    public List<Device> queryByVendorDeviceTypeNetworkAndTemp(Device device) {

        return null;
    }

    /**
     * Returns, paged, the monitor categories that every requested device covers through the
     * monitor templates of its device template. Each entry is a map of id, name and description.
     */
    @Override
    public Map<String, Object> queryMonitorCategoryByDeviceIds(PagesInDto<List<String>> pagesInDto) throws Exception {
        List<String> deviceIds = pagesInDto.getEntity();
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        Map<String, Object> rs = null;
        List<Object> values = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        List<Device> deviceList = deviceDBService.queryDeviceIn(deviceIds);
        if (!Utils.isEmpty(deviceList)) {
            for (Device device : deviceList) {
                if (Utils.isEmpty(device.getDeviceTemId())) {
                    continue;
                }
                DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(), new String[0]);
                if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
                    List<MonitorTemplate> monitorTems = monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds());
                    if (Utils.isEmpty(monitorTems)) {
                        continue;
                    }
                    // A per-device set makes each category count at most once per device, even
                    // when several of its monitor templates share that category.
                    Set<String> deviceCategories = Sets.newHashSet();
                    for (MonitorTemplate monitorTemplate : monitorTems) {
                        if(Utils.isEmpty(monitorTemplate.getMonitorCategory()) || !deviceCategories.add(monitorTemplate.getMonitorCategory())){
                            continue;
                        }
                        if (map.containsKey(monitorTemplate.getMonitorCategory())) {
                            map.put(monitorTemplate.getMonitorCategory(), map.get(monitorTemplate.getMonitorCategory()) + 1);
                        } else {
                            if (!Utils.isEmpty(monitorTemplate.getMonitorCategory())) {
                                map.put(monitorTemplate.getMonitorCategory(), 1);
                            }
                        }
                    }
                }
            }
        }
        MonitorCategory monitorCategory = null;
        Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            Map<String, Object> value = null;
            // Categories reached by all requested devices survive; for two ids, a category needs a
            // count of 2. Names with no matching category record are left out.
            if (entry.getValue() == deviceIds.size()) {
                monitorCategory = monitorCategoryDBService.queryByName(entry.getKey(), new String[0]);
                if(monitorCategory!=null){
                    value = new HashMap<>();
                    String name = monitorCategory.getMonitorCategoryName();
                    value.put("id", monitorCategory.getMonitorCategoryId()   );
                    value.put("name", name);
                    value.put("description",monitorCategory.getDescription());
                    values.add(value);
                }
            }
        }
        // Paging is done in memory over the collected entries.
        rs = pageList(values, pageNo, pageSize);
        return rs;
    }

    /**
     * Cuts one page out of an in-memory list and returns it with the full size as "total". pageNo
     * counts from 1. For example, 25 items with pageNo 3 and pageSize 10 give indices 20 to 24 and
     * total 25. A page past the end, such as pageNo 4 here, starts at 30 beyond end 25 and returns
     * no values. An empty or null list gives total 0.
     */
    public Map<String, Object> pageList(List<Object> objects, Integer pageNo, Integer pageSize) {
        Map<String, Object> rs = new HashMap<>();
        List<Object> values = new ArrayList<>();
        Integer total = 0;
        if (!Utils.isEmpty(objects)) {
            total = objects.size();
            // The end index is clamped to the list size so the last page can be short.
            int end = pageSize * pageNo;
            if( pageNo * pageSize > objects.size()){
                end = objects.size();
            }
            for (int i = (pageNo - 1) * pageSize; i < end; i++) {
                values.add(objects.get(i));
            }
        }
        rs.put("total", total);
        rs.put("values", values);
        return rs;
    }

    /**
     * Returns one page of devices by id as flat maps of display fields, plus the total over all
     * given ids. The total is counted by a separate query, so it does not depend on the page.
     */
    @Override
    public Map<String, Object> queryDeviceByIds(PagesInDto<List<String>> pagesInDto) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(pagesInDto.getEntity())) {
            log.error("Failed query devices,because ids are invalid.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        List<String> ids = pagesInDto.getEntity();
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> value = new ArrayList<>();
        Long total = deviceDBService.countByIdsPage(ids);
        result.put("total", total);
        List<Device> devices = deviceDBService.queryByIdsPage(ids, pageNo, pageSize);
        if (!Utils.isEmpty(devices)) {
            Map<String, Object> map = null;
            for (Device device : devices) {
                map = new HashMap<>();
                map.put("deviceId", device.getId());
                map.put("sysName", device.getSysName());
                map.put("ipAddr", device.getIpAddr());
                map.put("network", device.getNetworkName());
                map.put("macAddr", device.getMacAddr());
                map.put("status", device.getStatus());
                map.put("deviceRunType", device.getDeviceRunType());
                // The template is loaded once per device; when it is missing or has no model name,
                // "deviceTemplate" is an empty string rather than null.
                DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(), new String[0]);
                String deviceTemplateName = null;
                if (deviceTemplate != null) {
                    deviceTemplateName = deviceTemplate.getModelName();
                }
                if (deviceTemplateName != null) {
                    map.put("deviceTemplate", deviceTemplateName);
                } else {
                    map.put("deviceTemplate", "");
                }
                map.put("modelName", device.getModuleType());
                value.add(map);
            }
        }
        result.put("values", value);
        return result;
    }

    @Override
    public Map<String, Object> queryTrapTempByDeviceIds(PagesInDto<List<String>> pagesInDto) throws Exception {
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        Map<String, Object> rs = null;
        List<Object> values = new ArrayList<>();
        rs = pageList(values, pageNo, pageSize);
        return rs;
    }

    @Override
    public Map<String, Object> querySyslogTempByDeviceIds(PagesInDto<List<String>> pagesInDto) throws Exception {
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        Map<String, Object> rs = null;
        List<Object> values = new ArrayList<>();
        rs = pageList(values, pageNo, pageSize);
        return rs;
    }


    /**
     * Lists the events a user can pick for an alarm rule on the given devices, depending on the
     * entity type. "Monitor" ignores paging and returns the shared monitor categories; "Syslog"
     * and "Trap" go through their paged queries. Any other type returns null.
     */
    @Override
    public Map<String, Object> queryEventByDeviceIds(PagesInDto<AlarmRuleTypeEventInDto> pagesInDto) throws Exception {
        String type = pagesInDto.getEntity().getType();
        PagesInDto<List<String>> inDto = new PagesInDto<>();
        List<String> deviceIds = pagesInDto.getEntity().getDeviceIds();
        inDto.setEntity(deviceIds);
        // The syslog and trap queries use a fixed page size of 1000 with the caller's page number.
        inDto.setPageSize(1000);
        inDto.setPageNo(pagesInDto.getPageNo());
        Map<String, Object> rs = null;
        if ("Monitor".equalsIgnoreCase(type)) {
            rs = queryMonitorItemByDevIds(deviceIds);
            return rs;
        }
        if ("Syslog".equalsIgnoreCase(type)) {
            rs = querySyslogTempByDeviceIds(inDto);
        }
        if ("Trap".equalsIgnoreCase(type)) {
            rs = queryTrapTempByDeviceIds(inDto);
        }
        return rs;
    }

    /**
     * Returns the monitor categories present in the monitor alarm settings of every given device
     * that has such settings, as id and name maps with a total. When the category lookup yields
     * nothing, a single response-time entry is returned in their place.
     */
    private Map<String, Object> queryMonitorItemByDevIds(List<String> deviceIds) {
        Map<String, Object> mapRs = new HashMap<>();
        List<Object> objectList = Lists.newArrayList();
        Integer total = 0;
        // categories shared by every device that has monitor alarm settings
        List<String> categoryIds = Lists.newArrayList();
        // i counts only devices that contributed settings; the first of them seeds the candidate
        // list and later ones narrow it.
        int i = 0;
        for (String deviceId : deviceIds) {
            DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[]{"monitorAlarmSettings"});
            // A device without alarm settings is skipped entirely and does not narrow the result,
            // so it cannot empty the intersection.
            if (deviceAlarmSetting == null || Utils.isEmpty(deviceAlarmSetting.getMonitorAlarmSettings())) {
                continue;
            }
            List<MonitorAlarmSetting> monitorAlarmSettings = deviceAlarmSetting.getMonitorAlarmSettings();
            List<String> categoryIdTemps = Lists.newArrayList();
            for(MonitorAlarmSetting item:monitorAlarmSettings){
                if(item==null){
                    continue;
                }
                String categoryId = item.getCategoryId();
                if (Utils.isEmpty(categoryId)) {
                    continue;
                }
                // For the seeding device, categories go straight into categoryIds; for later
                // devices they are gathered for the intersection below.
                if(i==0){
                    categoryIds.add(categoryId);
                }else{
                    categoryIdTemps.add(categoryId);
                }
            }
            // Keeps only categories also held by the current device. For example, [A, B] from the
            // first device and [B, C] from the second leave [B].
            if(i!=0){
                Iterator<String> iterator = categoryIds.iterator();
                while (iterator.hasNext()){
                    String item = iterator.next();
                    if(!categoryIdTemps.contains(item)){
                        iterator.remove();
                    }
                }
            }
            i++;
        }

        // The surviving category ids are resolved to their records here; an id with no record is
        // not listed.
        List<MonitorCategory> monitorCategories = monitorCategoryDBService.queryMonitorCategorysByIds(categoryIds, new String[0]);
        if(!Utils.isEmpty(monitorCategories)){
            for(MonitorCategory item:monitorCategories){
                Map<String,Object> map = new HashMap<>();
                String id = item.getMonitorCategoryId();
                map.put("id", id);
                map.put("name", item.getMonitorCategoryName());
                objectList.add(map);
                total += 1;
            }
        }else{
            // The fallback name is the response-time enum value with all whitespace removed, while
            // its id keeps the raw value.
            Map<String,Object> map = new HashMap<>();
            map.put("id", MonitorCategoryEnum.RESPONSE_TIME.getValue());
            map.put("name", MonitorCategoryEnum.RESPONSE_TIME.getValue().trim().replaceAll("\\s",""));
            objectList.add(map);
            total += 1;
        }
        mapRs.put("values", objectList);
        mapRs.put("total", total);
        return mapRs;
    }

    @Deprecated
    private Map<String, Object> queryMonitorItemByDevIdsOld(List<String> deviceIds) {
        Map<String, Object> mapRs = new HashMap<>();
        List<Object> objectList = Lists.newArrayList();
        Integer total = 0;
        int count = 0;
        int minCategoryNum = 0;
        String deviceIdKey = "";
        Map<String, List<String>> deviceToCategoryMap = Maps.newHashMap();
        for (String deviceId : deviceIds) {
            List<String> monitorItems = Lists.newArrayList();
            deviceToCategoryMap.put(deviceId, monitorItems);
            String monitorItem = MonitorCategoryEnum.RESPONSE_TIME.getValue();
            List<String> categoryIds = new ArrayList<>();
            DeviceAlarmSetting deviceAlarmSettingV2 = deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[]{});
            if (deviceAlarmSettingV2 == null && !monitorItems.contains(monitorItem)) {
                monitorItems.add(monitorItem);
            }
            if (deviceAlarmSettingV2 != null) {
                List<MonitorAlarmSetting> monitorAlarmSettings = deviceAlarmSettingV2.getMonitorAlarmSettings();
                if (Utils.isEmpty(monitorAlarmSettings) && !monitorItems.contains(monitorItem)) {
                    monitorItems.add(monitorItem);
                }
                if (!Utils.isEmpty(monitorAlarmSettings)) {
                    for (MonitorAlarmSetting item : monitorAlarmSettings) {
                        if (item == null) {
                            continue;
                        }
                        String categoryId = item.getCategoryId();
                        if (Utils.isEmpty(categoryId)) {
                            continue;
                        }
                        categoryIds.add(categoryId);
                    }
                }
                if (Utils.isEmpty(categoryIds) && !monitorItems.contains(monitorItem)) {
                    monitorItems.add(monitorItem);
                }
                if (!Utils.isEmpty(categoryIds)) {
                    List<MonitorCategory> monitorCategories = monitorCategoryDBService.queryMonitorCategorysByIds(categoryIds, new String[]{});
                    for (MonitorCategory category : monitorCategories) {
                        String monitorCategory = category.getMonitorCategoryName();
                        if (!monitorItems.contains(monitorCategory)) {
                            monitorItems.add(monitorCategory);
                        }
                    }
                }
            }
            if(count == 0){
                minCategoryNum = monitorItems.size();
                deviceIdKey = deviceId;
            }
            count++;
            int size = monitorItems.size();
            if(size < minCategoryNum){
                minCategoryNum = size;
                deviceIdKey = deviceId;
            }
        }
        List<String> monitorItemList = deviceToCategoryMap.get(deviceIdKey);
        for (String devId : deviceIds) {
            if(devId.equals(deviceIdKey)){
                continue;
            }
            List<String> monitorItemTemps = deviceToCategoryMap.get(devId);
            Iterator<String> iterator = monitorItemList.iterator();
            while (iterator.hasNext()){
                String item = iterator.next();
                if(!monitorItemTemps.contains(item)){
                    iterator.remove();
                }
            }
        }
        if (Utils.isEmpty(monitorItemList)) {
            monitorItemList = Lists.newArrayList();
        }
        for (String item : monitorItemList) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", item);
            map.put("name", item);
            objectList.add(map);
            total += 1;
        }
        mapRs.put("values", objectList);
        mapRs.put("total", total);
        return mapRs;
    }


    /**
     * Looks up one event source by type and id and returns its id, name and description. The map
     * is empty when the type is not Monitor, Syslog or Trap, or when nothing is found.
     */
    @Override
    public Map<String, Object> queryEventByTypeAndCategoryId(AlarmRuleEventInDto alarmRuleEventInDto) {
        String type = alarmRuleEventInDto.getType();
        String categoryId = alarmRuleEventInDto.getCategoryId();
        Object object = null;
        Map<String, Object> rs = new HashMap<>();
        if ("Monitor".equalsIgnoreCase(type)) {
            object = monitorCategoryDBService.queryMonitorCategoryById(categoryId, new String[]{});
            if (object != null) {
                MonitorCategory monitorCategory = (MonitorCategory) object;
                rs.put("id", monitorCategory.getMonitorCategoryId());
                rs.put("name", monitorCategory.getMonitorCategoryName());
                rs.put("description", monitorCategory.getDescription());
            }
        }
        if ("Syslog".equalsIgnoreCase(type)) {
            object = syslogTemplateDBService.querySyslogTemplateById(categoryId);
            if (object != null) {
                SyslogTemplate syslogTemplate = (SyslogTemplate) object;
                rs.put("id", syslogTemplate.getSyslogTemplateId());
                rs.put("name", syslogTemplate.getSyslogTemplateName());
                rs.put("description", syslogTemplate.getDescription());
            }
        }
        if ("Trap".equalsIgnoreCase(type)) {
            object = trapTemplateDBService.queryTrapTemplateById(categoryId);
            if (object != null) {
                TrapTemplate trapTemplate = (TrapTemplate) object;
                rs.put("id", trapTemplate.getId());
                rs.put("name", trapTemplate.getName());
                rs.put("description", trapTemplate.getDescription());
            }
        }
        return rs;
    }

    /**
     * Builds a Site → Network → Group → Device tree over every network the user may read or write.
     * Groups are device template ids named by the first device's module type. Network nodes carry
     * read and write flags. A group is dropped when its name is empty or it has no devices. A
     * network with no devices still appears, with empty children.
     */
    @Override
    public TreeOutDto queryDeviceHierarchyTree() throws Exception {
        TreeOutDto tree = new TreeOutDto();
        List<TreeNodeOutDto> treeChildren = new ArrayList<>();
        List<String> readNetworkIds = this.getUserReadAuthority();
        List<String> writeNetworkIds = this.getUserWriteAuthority();
        // Union of readable and writable network ids; an id present in both lists appears twice in
        // the list passed to the queries.
        List<String> networkIds = Lists.newArrayList(readNetworkIds);
        networkIds.addAll(writeNetworkIds);
        List<Network> allNets = networkDBService.queryNetworksByNetworkIds(networkIds, new String[] { "siteId", "networkName", "site" });
        if (Utils.isEmpty(allNets)) {
            tree.setNodes(treeChildren);
            return tree;
        }

        // Keyed by site id so networks are grouped under one site node; a LinkedHashMap keeps
        // whatever order the map is in when iterated below.
        LinkedHashMap<String, List<Network>> site2Network = new LinkedHashMap<>();
        for (Network net : allNets) {
            String siteId = net.getSiteId();
            if (site2Network.containsKey(siteId)) {
                List<Network> networks = site2Network.get(siteId);
                networks.add(net);
                site2Network.put(siteId, networks);
            } else {
                List<Network> networks = new ArrayList<>();
                networks.add(net);
                site2Network.put(siteId, networks);
            }
        }
        // The site map is replaced by the helper's result, and the tree follows that map's
        // iteration order.
        site2Network = webApiUtils.sortSiteMapById(site2Network);
        // Devices are fetched once for all networks and then grouped in memory by network id,
        // avoiding one query per network.
        List<Device> devices = deviceDBService.queryDeviceByNetworkIds(networkIds, true, new String[] { "sysName", "networkId", "deviceTemId", "moduleType" });
        // { key: networkId, value: [devices] }
        Map<String, List<Device>> networkIdOfDeviceMap = Maps.newHashMap();
        for (Device device : devices) {
            if (Utils.isEmpty(device.getNetworkId())) {
                continue;
            }
            List<Device> list = networkIdOfDeviceMap.get(device.getNetworkId());
            if (Utils.isEmpty(list)) {
                list = Lists.newArrayList();
            }
            list.add(device);
            networkIdOfDeviceMap.put(device.getNetworkId(), list);
        }

        for (String siteId : site2Network.keySet()) {
            List<Network> networks = site2Network.get(siteId);
            TreeNodeOutDto siteNode = new TreeNodeOutDto();
            List<TreeNodeOutDto> siteChildren = new ArrayList<>();
            siteNode.setId(siteId);
            // The site name is taken from the first network of the site, since only networks carry
            // it.
            siteNode.setName(networks.get(0).getSite());
            siteNode.setParentId(null);
            siteNode.setType("Site");
            for (Network net : networks) {
                String networkId = net.getNetworkId();
                TreeNodeOutDto networkNode = new TreeNodeOutDto();
                List<TreeNodeOutDto> networkChildren = new ArrayList<>();
                networkNode.setId(networkId);
                networkNode.setName(net.getNetworkName());
                networkNode.setParentId(siteId);
                networkNode.setType("Network");

                // The flags are set from the separate read and write lists, so a node can carry
                // both.
                if (readNetworkIds.contains(networkId)) {
                    networkNode.setReadAuthoritied(true);
                }
                if (writeNetworkIds.contains(networkId)) {
                    networkNode.setWriteAuthoritied(true);
                }

                devices = networkIdOfDeviceMap.get(networkId);
                // A network without devices is added immediately with an empty child list; this is
                // why its site still shows even when it has no devices.
                if (Utils.isEmpty(devices)) {
                    networkNode.setChildren(networkChildren);
                    siteChildren.add(networkNode);
                    continue;
                }

                // Devices of one network are grouped by device template id; a null template id
                // forms its own group.
                Map<String, List<Device>> deviceTem2Device = new HashMap<>();
                for (Device device : devices) {
                    String deviceTemId = device.getDeviceTemId();
                    if (deviceTem2Device.containsKey(deviceTemId)) {
                        List<Device> modelDevices = deviceTem2Device.get(deviceTemId);
                        modelDevices.add(device);
                        deviceTem2Device.put(deviceTemId, modelDevices);
                    } else {
                        List<Device> modelDevices = new ArrayList<>();
                        modelDevices.add(device);
                        deviceTem2Device.put(deviceTemId, modelDevices);
                    }
                }
                for (String deviceTemId : deviceTem2Device.keySet()) {
                    List<Device> modelDevices = deviceTem2Device.get(deviceTemId);
                    TreeNodeOutDto modelNode = new TreeNodeOutDto();
                    List<TreeNodeOutDto> groupChildren = new ArrayList<>();
                    modelNode.setId(deviceTemId);
                    if (!Utils.isEmpty(modelDevices)) {
                        modelNode.setName(modelDevices.get(0).getModuleType());
                    }
                    // The group's name comes from the first device's module type; when that is
                    // empty the whole group and its devices are left out.
                    if (Utils.isEmpty(modelNode.getName())) {
                        continue;
                    }
                    modelNode.setParentId(networkId);
                    modelNode.setType("Group");

                    for (Device device : modelDevices) {
                        TreeNodeOutDto deviceNode = new TreeNodeOutDto();
                        deviceNode.setChildren(new ArrayList<>());
                        deviceNode.setId(device.getId());
                        deviceNode.setName(device.getSysName());
                        // Device nodes point at the template id as their parent, matching the
                        // group node's id.
                        deviceNode.setParentId(deviceTemId);
                        deviceNode.setType("Device");
                        groupChildren.add(deviceNode);
                    }
                    modelNode.setChildren(groupChildren);
                    if (groupChildren.size() > 0) {
                        networkChildren.add(modelNode);
                    }
                }
                networkNode.setChildren(networkChildren);
                // A network with devices appears only if at least one named group survived.
                if (networkChildren.size() > 0) {
                    siteChildren.add(networkNode);
                }
            }
            siteNode.setChildren(siteChildren);
            if (siteChildren.size() > 0) {
                treeChildren.add(siteNode);
            }
        }
        tree.setNodes(treeChildren);
        return tree;
    }

    /**
     * Builds the Site → Network → Group → Device tree over writable networks only, for
     * template-based operations. Groups are device templates named by model and hardware version.
     * When templateCategory names a real category, each group is flagged with whether its template
     * supports it. Networks without templated devices are left out, and devices are labelled with
     * their IP address for Backup and Restore.
     */
    @Override
    public TreeOutDto queryDeviceHierarchyTree(String templateCategory) throws Exception {
        TreeOutDto tree = new TreeOutDto();
        List<TreeNodeOutDto> treeChildren = new ArrayList<>();
        // Only writable networks are used, because the tree feeds operations that change devices.
        List<String> networkIds = this.getUserWriteAuthority();
        List<Network> allNets = networkDBService.queryAllNetworksByNetworkIds(networkIds);
        if (Utils.isEmpty(allNets)) {
            tree.setNodes(treeChildren);
            return tree;
        }

        // A plain HashMap, so the order of site nodes is not fixed.
        Map<String, List<Network>> site2Network = new HashMap<>();
        for (Network net : allNets) {
            String siteId = net.getSiteId();
            if (site2Network.containsKey(siteId)) {
                List<Network> networks = site2Network.get(siteId);
                networks.add(net);
                site2Network.put(siteId, networks);
            } else {
                List<Network> networks = new ArrayList<>();
                networks.add(net);
                site2Network.put(siteId, networks);
            }
        }

        List<Device> devices = deviceDBService.queryDeviceByNetworkIds(networkIds, true, new String[] { "sysName", "networkId", "deviceTemId", "moduleType", "ipAddr" });

        Set<String> deviceTemIds = Sets.newHashSet();
        Map<String, Map<String, List<Device>>> networkOfDeviceMap = Maps.newHashMap();

        for (Device device : devices) {
            // Devices without a network or a device template cannot be placed in a group and are
            // skipped.
            if (Utils.isEmpty(device.getNetworkId()) || Utils.isEmpty(device.getDeviceTemId())) {
                continue;
            }
            deviceTemIds.add(device.getDeviceTemId());

            Map<String, List<Device>> deviceTempMap = networkOfDeviceMap.get(device.getNetworkId());
            if (deviceTempMap == null) {
                deviceTempMap = Maps.newHashMap();
            }
            List<Device> deviceList = deviceTempMap.get(device.getDeviceTemId());
            if (Utils.isEmpty(deviceList)) {
                deviceList = Lists.newArrayList();
            }
            deviceList.add(device);
            deviceTempMap.put(device.getDeviceTemId(), deviceList);
            networkOfDeviceMap.put(device.getNetworkId(), deviceTempMap);
            // networkOfDeviceMap { key: networkId, value: { key: deviceTempId, value:
            // [ device ] } }
        }
        // { query the device templates
        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(Lists.newArrayList(deviceTemIds), //
                new String[] { "modelName", "hardwareVersion", "configTemplateIds" });

        Map<String, Boolean> supportTemplateMap = Maps.newHashMap();
        // Each template id maps to "model(hardware)", for example "S1000(A1)", or just the model
        // when no hardware version is set.
        Map<String, String> deviceTemModelMap = collectDeviceTemModelMap(deviceTemplates);
        // { check if the device template support backup or restore
        if (!Utils.isEmpty(templateCategory) && !"null".equals(templateCategory) && !"All".equals(templateCategory)) {
            // Support is first computed for the category itself; for Restore it is then widened by
            // Backup support. An empty, "null" or "All" category leaves the map empty, and every
            // group is then marked supported.
            supportTemplateMap = collectSupportTemplateMap(deviceTemplates, templateCategory);
            supportTemplateMap = this.fillSupportTemplateMap(deviceTemplates, supportTemplateMap, templateCategory);
        }
        // }

        for (String siteId : site2Network.keySet()) {
            List<Network> networks = site2Network.get(siteId);
            TreeNodeOutDto siteNode = new TreeNodeOutDto();
            List<TreeNodeOutDto> siteChildren = new ArrayList<>();
            siteNode.setId(siteId);
            siteNode.setName(networks.get(0).getSite());
            siteNode.setParentId(null);
            siteNode.setType("Site");
            for (Network net : networks) {
                String networkId = net.getNetworkId();
                TreeNodeOutDto networkNode = new TreeNodeOutDto();
                List<TreeNodeOutDto> networkChildren = new ArrayList<>();
                networkNode.setId(networkId);
                networkNode.setName(net.getNetworkName());
                networkNode.setParentId(siteId);
                networkNode.setType("Network");

                Map<String, List<Device>> deviceTempMap = networkOfDeviceMap.get(networkId);
                if (Utils.isEmpty(deviceTempMap)) {
                    // Unlike the read/write tree, a network with no templated devices is skipped
                    // and never shown.
                    continue;
                }

                for (String deviceTempId : deviceTempMap.keySet()) {
                    TreeNodeOutDto modelNode = new TreeNodeOutDto();
                    List<TreeNodeOutDto> groupChildren = new ArrayList<>();
                    modelNode.setId(deviceTempId);
                    modelNode.setParentId(networkId);
                    modelNode.setType("Group");
                    // Templates missing from the model map, such as those without a model name,
                    // yield an empty name and their group is skipped below.
                    modelNode.setName(deviceTemModelMap.get(deviceTempId));
                    if (Utils.isEmpty(modelNode.getName())) {
                        continue;
                    }

                    // A template absent from the support map counts as supported; only an explicit
                    // false marks it unsupported.
                    if (!supportTemplateMap.containsKey(deviceTempId)) {
                        modelNode.setSupportTemplate(true);
                    } else {
                        modelNode.setSupportTemplate(supportTemplateMap.get(deviceTempId));
                    }

                    // the model node is kept even when it has no devices
                    modelNode.setChildren(groupChildren);
                    networkChildren.add(modelNode);

                    List<Device> modelDevices = deviceTempMap.get(deviceTempId);
                    if (Utils.isEmpty(modelDevices)) {
                        continue;
                    }
                    for (Device device : modelDevices) {
                        TreeNodeOutDto deviceNode = new TreeNodeOutDto();
                        deviceNode.setChildren(new ArrayList<>());
                        deviceNode.setId(device.getId());
                        if ("Restore".equals(templateCategory) || "Backup".equals(templateCategory)) {
                            deviceNode.setName(device.getSysName() + "(" + device.getIpAddr() + ")");
                        } else {
                            deviceNode.setName(device.getSysName());
                        }
                        deviceNode.setParentId(deviceTempId);
                        deviceNode.setType("Device");
                        groupChildren.add(deviceNode);
                    }
                }
                networkNode.setChildren(networkChildren);
                if (networkChildren.size() > 0) {
                    siteChildren.add(networkNode);
                }
            }
            siteNode.setChildren(siteChildren);
            if (siteChildren.size() > 0) {
                treeChildren.add(siteNode);
            }
        }
        tree.setNodes(treeChildren);
        return tree;
    }

    /**
     * For Restore only, marks a template as supported when it does not support Restore itself but
     * supports Backup. For example, a template with a v2_backup config template and no restore one
     * turns from false to true. The given map is modified and also returned.
     */
    private Map<String, Boolean> fillSupportTemplateMap(List<DeviceTemplate> deviceTemplates, //
            Map<String, Boolean> supportTemplateMap, String templateCategory) {
        if (!"Restore".equals(templateCategory)) {
            return supportTemplateMap;
        }
        Map<String, Boolean> backupSupportTemplateMap = collectSupportTemplateMap(deviceTemplates, "Backup");
        Set<String> keys = supportTemplateMap.keySet();
        for (String key : keys) {
            Boolean supported = supportTemplateMap.get(key);
            if (supported) {
                continue;
            }
            // Both maps come from collectSupportTemplateMap over the same template list, so each
            // key of the first map also has an entry in the backup map.
            supported = backupSupportTemplateMap.get(key);
            if (supported) {
                supportTemplateMap.put(key, supported);
            }
        }
        return supportTemplateMap;
    }

    /**
     * Maps each device template id to its display label. Templates without a model name are left
     * out, so callers see a null label for them.
     */
    private Map<String, String> collectDeviceTemModelMap(List<DeviceTemplate> deviceTemplates) {
        Map<String, String> deviceTemModelMap = Maps.newHashMap();
        if (Utils.isEmpty(deviceTemplates)) {
            return deviceTemModelMap;
        }
        for (DeviceTemplate template : deviceTemplates) {
            if (Utils.isEmpty(template.getModelName())) {
                continue;
            }
            String model = template.getModelName();
            if (!Utils.isEmpty(template.getHardwareVersion())) {
                model = model + "(" + template.getHardwareVersion() + ")";
            }
            deviceTemModelMap.put(template.getDeviceTemId(), model);
        }
        return deviceTemModelMap;
    }


    /**
     * Lists, for each requested site/network/model entry, the number of managed devices and their
     * firmware files. Entries with no devices are dropped. The list is then narrowed by optional
     * site, network and model text filters; any one filter matching keeps an entry.
     */
    @Override
    public Result<List<DeviceModuleDto>> queryDeviceModule(DeviceIdsInDto devicekIdsInDto) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        if (devicekIdsInDto == null) {
            log.error("Input devicekIdsInDto is null.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        List<SiteHierarchy> siteHierarchys = devicekIdsInDto.getSiteHierarchys();
        List<DeviceModuleDto> deviceModuleDtos = Lists.newArrayList();
        if(Utils.isEmpty(siteHierarchys)){
            return Utils.success(deviceModuleDtos);
        }
        // Only run type "1" devices are counted, the same run type the other counters use.
        String deviceRunType = "1";

        Map<String, String> networkId2NameMap = Maps.newHashMap();

        for (SiteHierarchy siteHierarchy : siteHierarchys) {
            String siteName = siteHierarchy.getSite();
            String networkId = siteHierarchy.getNetworkId();
            String moudleName = siteHierarchy.getGroupName();

            // The query map carries a one-element network list only when a network id is given;
            // otherwise the count is not limited by network.
            Map<String, Object> map = Maps.newHashMap();
            if (!Utils.isEmpty(networkId)) {
                List<String> network = Lists.newArrayList(networkId);
                map.put("network", network);
            }

            map.put("modelName", moudleName);
            map.put("deviceRunType", deviceRunType);
            Long count = deviceDBService.pageCount(map);

            // An entry whose count is zero is dropped, so it never reaches the file lookups below.
            if(count == 0){
                continue;
            }

            DeviceModuleDto deviceModuleDto = new DeviceModuleDto();
            deviceModuleDto.setSiteName(siteName);
            deviceModuleDto.setModelName(moudleName);
            deviceModuleDto.setNetworkId(networkId);

            // Network names are cached per id, since several entries often share one network; a
            // missing network leaves the name null and is looked up again next time.
            String networkName = networkId2NameMap.get(networkId);
            if (networkName == null) {
                Network network = networkDBService.selectSimpleNetworkById(networkId);
                if (network != null) {
                    networkName = network.getNetworkName();
                    networkId2NameMap.put(networkId, networkName);
                }
            }

            deviceModuleDto.setNetworkName(networkName);

            // The Long count is converted through its string form into the Integer the DTO holds.
            deviceModuleDto.setDeviceTotal(Integer.parseInt(String.valueOf(count)));
            // add associated firmware files
            List<MaintenanceFile> files = maintenanceDBService.queryFirmwareFileInDevice(siteName, networkId, moudleName);
            deviceModuleDto.setAssociatedFirmwareFiles(transformMaintenanceFileDTO(files));

            List<MaintenanceFile> shareFiles = maintenanceDBService.querySharedFirmwareFile(siteName, networkId, moudleName);
            deviceModuleDto.setOtherFirmwareFiles(transformMaintenanceFileDTO(shareFiles));

            deviceModuleDtos.add(deviceModuleDto);
        }

        // Filters are compared in lower case, so "LAB" and "lab" match alike.
        String siteName = Utils.isEmpty(devicekIdsInDto.getSite()) ? null : devicekIdsInDto.getSite().toLowerCase();
        String networkName = Utils.isEmpty(devicekIdsInDto.getNetworkName()) ? null : devicekIdsInDto.getNetworkName().toLowerCase();
        String moduleName = Utils.isEmpty(devicekIdsInDto.getModelName()) ? null : devicekIdsInDto.getModelName().toLowerCase();

        if (Utils.isEmpty(siteName) && Utils.isEmpty(networkName) && Utils.isEmpty(moduleName)) {
            return Utils.success(deviceModuleDtos);
        }


        List<DeviceModuleDto> resultModuleDtos = Lists.newArrayList();
        for (DeviceModuleDto deviceModuleDto : deviceModuleDtos) {
            String deviceSiteName = deviceModuleDto.getSiteName().toLowerCase();
            String deviceNetworkName = deviceModuleDto.getNetworkName() == null ? "" : deviceModuleDto.getNetworkName().toLowerCase();
            String deviceModelName = deviceModuleDto.getModelName().toLowerCase();

            // The filters are OR-combined substrings: with site filter "lab" and model filter "x",
            // an entry at site "Lab-East" passes whatever its model is.
            if ((!Utils.isEmpty(siteName) && deviceSiteName.contains(siteName)) || (!Utils.isEmpty(networkName) && deviceNetworkName.contains(networkName))
                    || (!Utils.isEmpty(moduleName) && deviceModelName.contains(moduleName))
            ) {
                resultModuleDtos.add(deviceModuleDto);
            }
        }
        return Utils.success(resultModuleDtos);
    }

    /**
     * Copies each maintenance file into its DTO and turns the create, update and upload dates into
     * epoch milliseconds. A null or empty input gives an empty list.
     */
    private List<MaintenanceFileDTO> transformMaintenanceFileDTO(List<MaintenanceFile> files) {
        List<MaintenanceFileDTO> dtoList = Lists.newArrayList();
        if (Utils.isEmpty(files)) {
            return dtoList;
        }
        for (MaintenanceFile file : files) {
            MaintenanceFileDTO fileDTO = new MaintenanceFileDTO();
            BeanUtils.copyProperties(file, fileDTO);
            // Each date is converted only when present, so a missing date leaves the timestamp
            // field as BeanUtils copied it.
            if (file.getCreateTime() != null) {
                fileDTO.setCreateTimestamp(file.getCreateTime().getTime());
            }
            if (file.getUpdateTime() != null) {
                fileDTO.setUpdateTimestamp(file.getUpdateTime().getTime());
            }
            if (file.getUploadTime() != null) {
                fileDTO.setUploadTimestamp(file.getUploadTime().getTime());
            }
            dtoList.add(fileDTO);
        }

        return dtoList;
    }

    /**
     * Returns wireless controller, AP and client counts for the networks of the given sites or
     * network ids, as three key/value maps. Any type other than "site" or "network" returns an
     * empty list.
     */
    @Override
    public List<Map<String, Object>> countDeviceByDeviceType(String type, List<String> deviceCategorys, List<String> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> networkIds = new ArrayList<>();
        if("site".equalsIgnoreCase(type)){
            List<Network> networks = networkDBService.queryAllBySiteNames(ids,new String[]{});
            if(!Utils.isEmpty(networks)){
                for (Network network:networks) {
                    networkIds.add(network.getNetworkId());
                }
            }
        }else if("network".equalsIgnoreCase(type)){
            if(!Utils.isEmpty(ids)) {
                networkIds = ids;
            }
        }else{
            return list;
        }
        long wirelessControllerCount = 0;
        long apCount = 0;
        long clientCount = 0;
        // Device ids for the client count are filtered by the given categories, while the
        // controller and AP counts below ignore them.
        List<String> deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(networkIds,"1",deviceCategorys,null,null);

        // Wireless Switch devices are added into the controller count, so the controller figure
        // covers both types.
        wirelessControllerCount = deviceDBService.countByDevTypeAndDevRunTypeAndNetworkIds(null, "Wireless Controller", "1", networkIds,null);
        long wireSwCount = deviceDBService.countByDevTypeAndDevRunTypeAndNetworkIds(null, "Wireless Switch", "1", networkIds,null);
        wirelessControllerCount += wireSwCount;
        apCount = deviceDBService.countByDevTypeAndDevRunTypeAndNetworkIds(null, "AP", "1", networkIds,null);
        // Clients are counted only when there are devices to count them for; otherwise clientCount
        // stays 0.
        if(!Utils.isEmpty(deviceIds)){
            clientCount = wirelessClientDBService.countClientSumByDevIds(deviceIds);
        }

        Map<String,Object> map = new HashMap<>();
        map.put("key","wirelessControllerCount");
        map.put("value",wirelessControllerCount);
        list.add(map);
        map = new HashMap<>();
        map.put("key","apCount");
        map.put("value",apCount);
        list.add(map);
        map = new HashMap<>();
        map.put("key","clientCount");
        map.put("value",clientCount);
        list.add(map);
        return list;
    }

    /**
     * Tests which access a credential gives on a device by having the probe run a ping task, then
     * polls the task row for its result. For WMI or CLI it returns the reported status. For SNMP
     * it returns "RW" if any result grants read-write, else "R" if any grants read, else "N". It
     * throws a timeout error when no result is found within 60 polls.
     */
    @Override
    public Result<String> viewCreditRWByDeviceId(DeviceCreditInDto input) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        if (input == null) {
            log.error(" View credit,but DeviceCreditInDto is null.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        String result = "N";
        String deviceId = input.getDeviceId();
        Credit credit = input.getCredit();
        if (Utils.isEmpty(deviceId)) {
            log.error("DeviceId is null,{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (credit == null && input.getWmiCredit() == null && input.getCliCredit() == null) {
            log.error("Credit is null,{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // Retry is forced to 1 so the probe makes one attempt; buildPingCommand also takes its
        // ping count from this value.
        if (credit != null) {
            credit.setRetry(1);
            credit.setDeviceId(deviceId);
        }

        Device device = deviceDBService.queryDeviceById(deviceId, new String[]{"networkId", "ipAddr"});
        if (device == null) {
            log.error("Device does not found,{}",Utils.getLineInfo());
            String message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }

        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            log.error("Probe of device does not found,{}",Utils.getLineInfo());
            String[] placeholders = new String[]{"Probe"};
            String message = messageSource.getMessage("common.object.not.exist", placeholders, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.object.not.exist", Lists.newArrayList(placeholders));
        }

        // The probe record is fetched only to show its name in the error; when it is missing, the
        // message falls back to the probe id.
        Probe probe = probeDBService.queryIsOnlineById(network.getProbeId());
        if (!probeDBService.checkIsUseable(network.getProbeId())) {
            String prbeName =  network.getProbeId();
            if(probe!=null){
                prbeName = probe.getProbeName();
            }
            String[] paramS = {prbeName};
            String message = messageSource.getMessage("maintenance.probe.not.available", paramS, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "maintenance.probe.not.available",Lists.newArrayList(prbeName));
        }

        // The ping type defaults to "Snmp Ping" and is replaced by CLI or WMI when those
        // credentials are given.
        MaintenanceTool pingCommand = buildPingCommand(input,"Snmp Ping");
        pingCommand.setIp(device.getIpAddr());
        pingCommand.setNetworkId(device.getNetworkId());

        List<String> probeIds = Lists.newArrayList();
        probeIds.add(network.getProbeId());
        Task task = webApiUtils.submitTask2CoreServerPro(pingCommand, null,
                "execute-ping", probeIds, null, null);
        // Each of the 60 polls reads the task row again. A missing row waits 1 s, and an empty or
        // unparsable result waits 3 s. The first parsed result ends the loop, so the total wait is
        // at most about 3 minutes.
        for (int i = 0; i < 60; i++) {
            Task resultTask = taskDBService.queryTaskById(task.getTaskId());
            if (resultTask == null) {
                Thread.sleep(1000);
                continue;
            }
            String resultStr = resultTask.getResult();
            if (Utils.isEmpty(resultStr)) {
                Thread.sleep(3000);
                continue;
            }
            PingResult pingResult = (PingResult) Utils.jsonStr2Obj(resultStr, PingResult.class);
            if (pingResult == null) {
                Thread.sleep(3000);
                continue;
            }
            String status = pingResult.getStatus();
            // WMI and CLI results report a single status, returned as is.
            if("WMI".equals(pingResult.getPingType())){
                return Utils.success(status);
            }
            if("CLI".equals(pingResult.getPingType())){
                return Utils.success(status);
            }
            // "RW" ends the scan at once, and a later "R" can never downgrade it. For example, [R,
            // RW] gives RW and [R] gives R.
            List<SnmpResult> list = pingResult.getSnmpResult();
            for (SnmpResult snmpResult:list) {
                if("RW".equals(snmpResult.getPingType())){
                    result = snmpResult.getPingType();
                    break;
                }
                if("R".equals(snmpResult.getPingType())){
                    result = snmpResult.getPingType();
                }
            }
            return Utils.success(result);
        }
        String message = messageSource.getMessage("common.timeout.error", null, locale);
        throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
    }

    /**
     * Lists the device templates, as group id and "model(hardware)" name, used by devices in the
     * requested networks the user may write. "Profile" and "File" queries list every template.
     * "Backup" and "Restore" list only templates supporting that category. Any other query type
     * yields an empty list.
     */
    @Override
    public List<SiteHierarchy> listNetworkModelNames(NetworkIdsInDto networkIdsInDto) {
        List<SiteHierarchy> list = Lists.newArrayList();
        if(networkIdsInDto == null || Utils.isEmpty(networkIdsInDto.getNetworkIds())){
            return list;
        }

        // This is the caller's own list, so retainAll below changes the input DTO as well.
        List<String> networkIds = networkIdsInDto.getNetworkIds();
        // keep only the networks the user can write to
        networkIds.retainAll(getUserWriteAuthority());

        if (Utils.isEmpty(networkIds)) {
            return list;
        }

        // Template ids come back as a set, so each template appears once however many devices use
        // it.
        Set<String> deviceTemIds = deviceDBService.queryDeviceTemIdsByNetworkIds(networkIds);
        if(Utils.isEmpty(deviceTemIds)){
            return list;
        }

        String queryType = networkIdsInDto.getQueryType();
        List<DeviceTemplate> templates = deviceTemplateDBService.queryDeviceTemplateIn(Lists.newArrayList(deviceTemIds), new String[]{"configTemplateIds", "modelName", "hardwareVersion"});
        if (Utils.isEmpty(templates)) {
            return list;
        }

        log.info("[/query/network/deviceTemps] \nqueryType:{}\nnetworkIdsInDto:{}\ntemplates:{}", //
                queryType, Utils.obj2JsonStr(networkIdsInDto), Utils.obj2JsonStr(templates));

        Map<String, Boolean> supportTemplateMap = Maps.newHashMap();
        // Support is computed only for Backup and Restore, the two types that consult it.
        if ("Backup".equals(queryType)  || "Restore".equals(queryType)) {
            supportTemplateMap = collectSupportTemplateMap(templates, queryType);
        }
        for (DeviceTemplate template : templates) {
            SiteHierarchy siteHierarchy = new SiteHierarchy();
            siteHierarchy.setGroupId(template.getDeviceTemId());
            siteHierarchy.setGroupName(template.getModelName());
            if (!Utils.isEmpty(template.getHardwareVersion())) {
                siteHierarchy.setGroupName(template.getModelName() + "(" + template.getHardwareVersion() + ")");
            }
           // Profile and File do not depend on template support, so every template is listed.
           if("Profile".equals(queryType) || "File".equals(queryType)){
               list.add(siteHierarchy);
               continue;
            }
            // For these types every template has an entry, because collectSupportTemplateMap puts
            // false for each one before checking.
            if("Backup".equals(queryType)  || "Restore".equals(queryType)){
               if(supportTemplateMap.get(template.getDeviceTemId())){
                   list.add(siteHierarchy);
               }
            }
        }
        return list;
    }

    /**
     * Maps each device template id to whether any of its configuration templates belongs to the
     * given category. The category id is compared case-insensitively, and its v2 name also counts
     * for FirmwareUpgrade, Backup and Restore. Each template is examined with its own
     * configuration template query.
     */
    private Map<String, Boolean> collectSupportTemplateMap(List<DeviceTemplate> templates, String categoryId) {
        Map<String, Boolean> supportTemplateMap = Maps.newHashMap();
        if (Utils.isEmpty(templates)) {
            return supportTemplateMap;
        }
        boolean isFw = "FirmwareUpgrade".equals(categoryId);
        String fw_v2 = "v2_firmware_upgrade";
        boolean isBackup = "Backup".equals(categoryId);
        String backup_v2 = "v2_backup";
        boolean isRestore = "Restore".equals(categoryId);
        String restore_v2 = "v2_restore";

        for (DeviceTemplate template : templates) {
            // Every template starts as unsupported, so templates without configuration templates
            // still get an explicit false.
            supportTemplateMap.put(template.getDeviceTemId(), false);
            if (Utils.isEmpty(template.getConfigTemplateIds())) {
                continue;
            }
            List<ConfigurationTemplate> queryTemplates = configurationTemplateDBService.queryConfigurationTemplateIn(template.getConfigTemplateIds());
            if (Utils.isEmpty(queryTemplates)) {
                continue;
            }
            for (ConfigurationTemplate configTemplate : queryTemplates) {
                String configCategoryId = configTemplate.getConfigCategoryId();
                if (Utils.isEmpty(configCategoryId)) {
                    continue;
                }
                // The first match is enough and ends the scan. For example, a template whose
                // configuration templates include "v2_restore" is supported for Restore.
                if (configCategoryId.equalsIgnoreCase(categoryId) //
                        || (isFw && configCategoryId.equalsIgnoreCase(fw_v2)) //
                        || (isBackup && configCategoryId.equalsIgnoreCase(backup_v2)) //
                        || (isRestore && configCategoryId.equalsIgnoreCase(restore_v2))) {
                    supportTemplateMap.put(template.getDeviceTemId(), true);
                    break;
                }
            }
        }
        return supportTemplateMap;
    }

    /**
     * Builds the ping task for viewCreditRWByDeviceId from whichever credentials are present,
     * tagged with the current user's name.
     */
    private MaintenanceTool buildPingCommand(DeviceCreditInDto param,String pingType) {
        if (param.getCliCredit() != null) {
            pingType = "CLI";
        }
        // WMI is checked after CLI, so WMI wins when both are supplied.
        if (param.getWmiCredit() != null) {
            pingType = "WMI";
        }
        MaintenanceTool maintenanceTool = new MaintenanceTool();
        maintenanceTool.setId(Utils.getUUID());
        maintenanceTool.setUserName(getUser().getUserName());
        if (param.getCredit() != null) {
            maintenanceTool.setCredit(param.getCredit());
            // The ping count follows the credit's retry, which the caller has set to 1.
            maintenanceTool.setPingTimes(param.getCredit().getRetry());
        }
        if (param.getWmiCredit() != null) {
            maintenanceTool.setWmiCredit(param.getWmiCredit());
        }
        if (param.getCliCredit() != null) {
            // A CLI test sends an empty command, so only the login is exercised.
            maintenanceTool.setCommand("");
            maintenanceTool.setCliCredit(param.getCliCredit());
        }
        maintenanceTool.setPingType(pingType);
        return maintenanceTool;
    }

    /**
     * Changes a managed device's system name, location and contact. The device is written first by
     * SNMP; the database and the interface records are updated only if that succeeds. Checks run
     * in order: visitor access, input, write authority, device existence, run type. If the SNMP
     * set fails, nothing is stored locally and the error is thrown.
     */
    @Override
    public Boolean modifyDeviceBasicInfo(DeviceBasicInfoInDto inDto) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (inDto == null) {
            log.error("The parameter is empty that modify the additional information of device");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        String deviceId = inDto.getDeviceId();
        if (Utils.isEmpty(deviceId)) {
            log.error("Device Id is empty");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        List<String> deviceIds = deviceDBService.queryByNetworkIds(getUserWriteAuthority());
        if (Utils.isEmpty(deviceIds) || deviceIds.indexOf(deviceId) < 0) {
            log.error("Current user do not have permission to write to the device.");
            String message = messageSource.getMessage("common.device.not.authority", null, locale);
            throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }
        // Only the fields needed to reach the device and check its run type are loaded.
        Device device = deviceDBService.queryDeviceById(deviceId, new String[]{"deviceRunType", "networkId", "ipAddr", "credit", "deviceTemId"});
        if (device == null) {
            log.error("Invalid device(deviceId: {})", deviceId);
            String[] param = {deviceId};
            String message = messageSource.getMessage("common.data.not.exist", param, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        // Only run type "1" devices are written; any other run type is refused with
        // device.not.managed.
        if (!"1".equalsIgnoreCase(device.getDeviceRunType())) {
            log.error("Device is not managed.id-{},{}",deviceId,Utils.getLineInfo());
            String message = messageSource.getMessage("device.not.managed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.not.managed", null);
        }
        // The SNMP set and its wait run synchronously, so this call blocks until the task result
        // arrives.
        Result<String> rs = syncModifyRealDeviceInfo(device, inDto);
        if (!rs.isSuccess()) {
            log.error("Operation failed.{}", Utils.getLineInfo());
            String message = rs.getValue();
            // A task timeout is replaced by the localized timeout text; other failure values are
            // passed on unchanged as the message.
            if("Timeout error.".equals(message)){
                message = messageSource.getMessage("common.timeout.error", null, locale);
            }
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.operation.failed", null);
        }
        // Values stored locally are trimmed, and an empty name is stored as "N/A", while the
        // device received the values untrimmed.
        String sysName = Utils.isEmpty(inDto.getSysName()) ? "N/A" : inDto.getSysName().trim();
        String sysLocation = Utils.isEmpty(inDto.getSysLocation()) ? ""  :  inDto.getSysLocation().trim();
        String sysContact = Utils.isEmpty(inDto.getSysContact()) ? "" : inDto.getSysContact().trim();
        // maintain device table
        deviceDBService.modifyBasic(deviceId,sysName,sysLocation,sysContact);
        //modify device's sysname in interface
        interfaceDBService.updateDeviceInfo(deviceId,sysName);
        return true;
    }

    /**
     * Returns the stored device with all fields, wrapped as success even when none is found,
     * without any authority check.
     */
    @Override
    public Result<Device> queryDeviceById(String deviceId) {
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        return Utils.success(device);
    }

    /**
     * Returns the device's CLI credential to users who may read or write the device. For users
     * with read access only, the password is cleared on the returned object. An unknown device
     * yields a new empty AccountCredit.
     */
    @Override
    public AccountCredit getDeviceCliCredit(String deviceId) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceId)) {
            log.error("The parameter is empty that query credit of device.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        List<String> writeDeviceIds = deviceDBService.queryByNetworkIds(getUserWriteAuthority());
        // Write access is tried first; the read list is queried only when it fails.
        boolean isWrite = !Utils.isEmpty(writeDeviceIds) && writeDeviceIds.contains(deviceId);
        if (!isWrite) {
            List<String> readDeviceIds = deviceDBService.queryByNetworkIds(getUserReadAuthority());
            if (Utils.isEmpty(readDeviceIds) || !readDeviceIds.contains(deviceId)) {
                log.error("Current user do not have permission to read the device.--{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.device.not.authority", null, locale);
                throw new ServiceException(DViewError.ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
            }
        }
        Device device = deviceDBService.queryDeviceById(deviceId,new String[]{"cliCredit"});
        if (device != null) {
            AccountCredit c = device.getCliCredit();
            // Only the password is removed; the user name and prompts stay visible to read-only
            // users.
            if (!isWrite && c != null) {
                c.setPassword(null);
            }
            return c;
        }
        return new AccountCredit();
    }
}
