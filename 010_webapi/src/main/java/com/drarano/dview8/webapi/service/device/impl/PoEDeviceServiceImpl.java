/*
 * Spring service for the PoE ports of managed devices. It applies port admin-mode changes in three
 * ways: an immediate push, a one-time task for a given date, or a periodic task tied to a schedule
 * range. It also pages and deletes those tasks, reads a device's PoE ports and admin-mode values
 * from its configuration template, returns power history at five granularities, and pages port PoE
 * info merged with any scheduled state. Every immediate push runs through addPoeConfig2CoreServer
 * and then addDeviceConfig2CoreServer, which waits synchronously for the probe's result. Schedule
 * tasks are keyed by "deviceId#port", and that key links the write path to pageDevicePoeInfo.
 */
package com.drarano.dview8.webapi.service.device.impl;

import com.drarano.dview8.common.assembler.schedule.ScheduleRangeDtoAssembler;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.monitor.PoePortInfoDTO;
import com.drarano.dview8.common.dto.monitor.PoePortSchedulePlanDTO;
import com.drarano.dview8.common.dto.schedule.ScheduleRangeDto;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerDay;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerHour;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerMonth;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerQuarter;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerWeek;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerDayDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerMonthDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerQuarterDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerWeekDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleRangeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.device.PoEDeviceService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Extends AbstractAuthorityService, which supplies the getUserId, getUser and getRoleLevel calls
 * used to stamp tasks with their creator and role level.
 */
@Service
public class PoEDeviceServiceImpl extends AbstractAuthorityService implements PoEDeviceService {
    private final static Logger log = LoggerFactory.getLogger(PoEDeviceServiceImpl.class);

    /**
     * Supplies the access mode checked at the start of each write operation, together with the
     * current user id.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    /**
     * Submits a built batch config to the core server through the device's probe.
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
    private ScheduleRangeDBService scheduleRangeDBService;
    /**
     * Holds PoE schedule tasks under the id "deviceId#port", so each port has at most one plan;
     * every new plan deletes the old one first.
     */
    @Autowired
    private ScheduleTaskDBService scheduleTaskDBService;
    /**
     * Stored per-port PoE state; its adminMode is compared with the requested state and updated
     * after immediate pushes.
     */
    @Autowired
    private PortPoEInfoDBService portPoEInfoDBService;
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    /**
     * Each of the five power services below serves one of the Hour, Day, Week, Month and Quarter
     * views in showDevicePoePowers.
     */
    @Autowired
    private DevicePoEPowerHourDBService devicePoEPowerHourDBService;
    @Autowired
    private DevicePoEPowerDayDBService devicePoEPowerDayDBService;
    @Autowired
    private DevicePoEPowerWeekDBService devicePoEPowerWeekDBService;
    @Autowired
    private DevicePoEPowerMonthDBService devicePoEPowerMonthDBService;
    @Autowired
    private DevicePoEPowerQuarterDBService devicePoEPowerQuarterDBService;
    /**
     * Stack unit data, used only when PoE is provided by a slave unit of a stacked device.
     */
    @Autowired
    private StackInfoDBService stackInfoDBService;

    /**
     * Checks run in a fixed order: visitor access, a non-null port, the device exists and has run
     * type "1", its network has a probe id, and that probe is usable. Only after all of these pass
     * is the PoE template resolved and the plan branch chosen, so a failing check never deletes or
     * creates a schedule task.
     */
    @Override
    public Void addPoePortSchedulePlan(PoePortSchedulePlanDTO dto) throws Exception {
    	// Runs before any lookup, so a visitor who is not allowed to write is rejected without
    	// touching the database.
    	Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = null;
        Integer port = dto.getPort();
        // A null port is rejected as INVALID_VALUE. The localized text comes from
        // "common.port.empty", while the error carries the key "common.param.empty".
        if (port == null) {
            message = messageSource.getMessage("common.port.empty", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        String deviceId = dto.getDeviceId();
        // An empty field array is passed, so the whole device record is loaded. The code below
        // needs the run type, extended info, network id and identity fields.
        Device device = deviceDBService.queryDeviceById(deviceId, new String[]{});
        if (device == null) {
            message = messageSource.getMessage("device.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }
        // The run type must be exactly the string "1". A null or any other value ends the request
        // as "device.not.managed".
        if (!"1".equals(device.getDeviceRunType())) {
            message = messageSource.getMessage("device.not.managed", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.not.managed", null);
        }

        // The network's probe id is required because both the usability check and every config
        // push go through that probe.
        Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            log.error("Network of Device does not found in Db,{}", Utils.getLineInfo());
            String[] placeholders = new String[]{"Network"};
            message = messageSource.getMessage("common.object.not.exist", placeholders, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.object.not.exist", Lists.newArrayList(placeholders));
        }
        // For the error message, the probe's name is used when the probe record can be found;
        // otherwise the raw probe id is shown.
        if (!probeDBService.checkIsUseable(network.getProbeId())) {
            Probe probe = probeDBService.queryIsOnlineById(network.getProbeId());
            String prbeName = network.getProbeId();
            if (probe != null) prbeName = probe.getProbeName();
            String[] paramS = {prbeName};
            message = messageSource.getMessage("maintenance.probe.not.available", paramS, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "maintenance.probe.not.available", null);
        }
        // For stacked devices, portGroupIndex is the stack unit id. It is also written into the
        // pushed template and the periodic task's businessId.
        Integer portGroupIndex = dto.getPortGroupIndex();
        String category = MonitorCategoryEnum.PORT_POE_INFO.getValue();
        ConfigurationTemplate template = null;
        // Template selection depends on extended info. If the device itself supports PoE, its own
        // collected template is used, taken as the first value of the returned map. Otherwise, if
        // a slave unit supports PoE, the template matching that unit's model and hardware version
        // is used. Without extended info the template stays null.
        DeviceExtInfo extInfo = device.getExtInfo();
        if (extInfo != null) {
            if(extInfo.isSupportPOE()){
                Result<Map<String, ConfigurationTemplate>> rs = ConfigTaskUtils.collectConfigTemplate(Lists.newArrayList(device), category);
                template = new ArrayList<>(rs.getValue().values()).get(0);
            }else if (extInfo.isSlaveSupportPoE()) {
                // Unboxed into an int so it can be compared with each StackInfo unit id inside the
                // lambda below.
                int unitId = portGroupIndex;
                List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceId(deviceId);
                if (!Utils.isEmpty(stackInfos)) {
                    // Picks the first stack entry whose unit id equals the requested group index;
                    // no match leaves the template null.
                    StackInfo info = stackInfos.stream().filter(t -> unitId == t.getUnitId()).findFirst().orElse(null);
                    if (info != null) {
                        String model = info.getUnitModuleName();
                        String hw = info.getUnitHwVersion();
                        // A missing model or hardware version is only logged. The template lookup
                        // still runs with those values.
                        if(Utils.isEmpty(model) || Utils.isEmpty(hw)){
                            log.error("[PoEConfig] Device stack info model or hw is null,devId:{},IP:{},StackInfo:{}",
                                    device.getId(), device.getIpAddr(), device.getModuleType(), Utils.obj2JsonStr(stackInfos));
                        }
                        template = ConfigTaskUtils.collectConfigTemplate(model, hw, category);
                    }
                }
            }
        }
        // Logs the device IP, the full request and the chosen template as JSON, so a failed push
        // can be traced to the template that was used.
        log.info("[PoEConfig] \nIP:{}\nrequest:{}\nConfigTemplate:{}", device.getIpAddr(), Utils.obj2JsonStr(dto), Utils.obj2JsonStr(template));
        // Only an immediate push and a periodic plan with a range use the template now.
        if (template == null && (dto.isOneTime() ? dto.isImmediatelyExecute() : !Utils.isEmpty(dto.getScheduleRangeId()))) {
            // Reached only when a template is required but none was found: an immediate one-time
            // push, or a periodic plan that names a range. Dated one-time plans and periodic plans
            // with an empty range id can continue with a null template.
            String[] placeholders = new String[]{"ConfigurationTemplate"};
            message = messageSource.getMessage("common.object.not.exist", placeholders, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.object.not.exist", Lists.newArrayList(placeholders));
        }
        // A one-time plan either pushes now or stores a dated task; both paths return before the
        // periodic code below.
        if (dto.isOneTime()) {    //一次性计划
            // The push runs first. If it times out or fails it throws, so the existing task and
            // the stored admin mode are left unchanged.
            if (dto.isImmediatelyExecute()) {
                //立即执行
                addPoeConfig2CoreServer(device, template, dto, network.getProbeId(), category + " " + dto.getPortStatus());
                //检查是否已经存在任务，含定时范围，若存在需删除
                String id = deviceId + "#" + dto.getPort();
                // After a successful push, any plan still stored for this port is deleted. For
                // example, device "d1" port 5 gives the key "d1#5".
                List<ScheduleTaskInfo> list = scheduleTaskDBService.queryByIds(Lists.newArrayList(id));
                if (!Utils.isEmpty(list)) {
                    //存在
                    scheduleTaskDBService.deleteScheduleTask(id);
                }
                // The stored admin mode is set to the pushed status, so later comparisons in the
                // periodic branch start from the new state. A port with no PoE record is skipped.
                PortPoEInfo portPoEInfo = portPoEInfoDBService.queryPoeInfoByDeviceIdAndPort(deviceId, dto.getPort());
                if (portPoEInfo != null) {
                    portPoEInfo.setAdminMode(dto.getPortStatus());
                    portPoEInfo.setUpdateTime(new Date());
                    portPoEInfoDBService.updatePortPoeInfos(Lists.newArrayList(portPoEInfo));
                }
                return null;
            } else {
                // A stamp of 0 skips the date check. Otherwise the date must be no earlier than
                // the start of the next whole minute. For example, at 10:15:42 the limit is
                // 10:16:00, so 10:15:59 is rejected and 10:16:00 is accepted.
                if (dto.getSpecificDatestamp() != 0) {
                    Date specificDate = new Date(dto.getSpecificDatestamp());
                    // The date goes through the Utils string form and back, so it is compared at
                    // the precision of that format.
                    specificDate = Utils.convertString2Date(Utils.convertDate2String(specificDate));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.MINUTE, 1);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    if (specificDate.compareTo(calendar.getTime()) < 0) {
                        message = messageSource.getMessage("maintenance.specific.date.not.beyond.current.time", null, locale);
                        log.error(message);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "maintenance.specific.date.not.beyond.current.time", null);
                    }
                }
                // Creating a dated plan replaces any earlier plan for the same port, whether dated
                // or periodic.
                String id = deviceId + "#" + dto.getPort();
                List<ScheduleTaskInfo> list = scheduleTaskDBService.queryByIds(Lists.newArrayList(id));
                if (!Utils.isEmpty(list)) {
                    //存在
                    scheduleTaskDBService.deleteScheduleTask(id);
                }
                //新建指定日期执行任务
                ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
                scheduleTaskInfo.setId(id);
                scheduleTaskInfo.setBusinessName(category + " " + dto.getPortStatus());
                scheduleTaskInfo.setBusinessType(category);
                // New tasks are stored with status "1".
                scheduleTaskInfo.setStatus("1");
                scheduleTaskInfo.setUserId(getUserId());
                PortPoEInfo portPoEInfo = portPoEInfoDBService.queryPoeInfoByDeviceIdAndPort(deviceId, dto.getPort());
                // When the port has a stored PoE record, the function is saved as "S_S" for a
                // requested status S; otherwise it is just S. pageDevicePoeInfo keeps the part
                // before the underscore as the set state.
                String function = dto.getPortStatus();
                if (portPoEInfo != null) {
                    function = function + "_" + function;
                }
                scheduleTaskInfo.setBussinessFunction(function);
                // A dated plan's businessId is the port alone, for example "5". Periodic plans use
                // "port#groupIndex"; pagePoePortSchedulePlan reads the port from either form by
                // splitting on "#".
                scheduleTaskInfo.setBusinessId(dto.getPort() + "");
                Date date = new Date();
                scheduleTaskInfo.setCreateTime(date);
                scheduleTaskInfo.setUpdateTime(date);
                // Stores the caller's raw stamp, not the string-normalised date used in the check
                // above.
                scheduleTaskInfo.setSpecificDate(new Date(dto.getSpecificDatestamp()));
                scheduleTaskDBService.create(scheduleTaskInfo);
            }
            return null;
        }
        //周期性计划
        String id = deviceId + "#" + dto.getPort();
        // The periodic path also removes the port's current plan first. Because of this, a request
        // with an empty range id works as a plain delete and returns at the next check.
        List<ScheduleTaskInfo> list = scheduleTaskDBService.queryByIds(Lists.newArrayList(id));
        if (!Utils.isEmpty(list)) {
            //存在，删除
            scheduleTaskDBService.deleteScheduleTask(id);
        }
        if(Utils.isEmpty(dto.getScheduleRangeId())){return null;}
        // The range must exist before anything is created; an unknown id fails as
        // "schedule.not.exist" after the old plan is already gone.
        ScheduleRange scheduleRange = scheduleRangeDBService.queryById(dto.getScheduleRangeId());
        if (scheduleRange == null) {
            message = messageSource.getMessage("schedule.not.exist", null, locale);
            log.error(message);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "schedule.not.exist", null);
        }
        //保存设置
        String overTimeStatus = getOverTimeStatus(dto.getPortStatus(), template);
        // The template is non-null here, since a periodic request with a range id and no template
        // was rejected earlier; getOverTimeStatus needs it.
        ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
        scheduleTaskInfo.setId(id);
        scheduleTaskInfo.setBusinessName(category + " " + dto.getPortStatus());
        scheduleTaskInfo.setBusinessType(category);
        scheduleTaskInfo.setStatus("1");
        scheduleTaskInfo.setUserId(getUserId());
        // The function becomes "requested_overtime" when the port has a stored PoE record. For
        // example, with enum values A and B and a request of A, it is "A_B"; without a record it
        // is just "A".
        PortPoEInfo portPoEInfo = portPoEInfoDBService.queryPoeInfoByDeviceIdAndPort(deviceId, dto.getPort());
        String function = dto.getPortStatus();
        if (portPoEInfo != null) {
            function = function + "_" + overTimeStatus;
        }
        scheduleTaskInfo.setBussinessFunction(function);
        // For example, port 5 in group 1 gives "5#1".
        scheduleTaskInfo.setBusinessId(dto.getPort() + "#" + dto.getPortGroupIndex());
        Date date = new Date();
        scheduleTaskInfo.setCreateTime(date);
        scheduleTaskInfo.setUpdateTime(date);
        // Links the task to its schedule range; pageDevicePoeInfo loads that range through this
        // id.
        scheduleTaskInfo.setScheduleId(dto.getScheduleRangeId());
        scheduleTaskDBService.create(scheduleTaskInfo);
        //检查范围至目前的变化状态
        String status = "";
        // A missing PoE record gives null, which never equals a status, so that case always leads
        // to a push.
        String storedAdminMode = portPoEInfo == null ? null : portPoEInfo.getAdminMode();
        // The status to push now depends on whether the current time is inside the range. Inside
        // the range, the requested status is pushed if the stored mode differs. Outside, the
        // overtime status is pushed if the stored mode differs. For example: request A, overtime
        // B, stored A, outside the range, so B is pushed. Inside the range with A stored, nothing
        // is pushed.
        if (ScheduleUtils.checkReachRangeTime(scheduleRange) && !dto.getPortStatus().equals(storedAdminMode)) {
            status = dto.getPortStatus();
        } else if (!ScheduleUtils.checkReachRangeTime(scheduleRange) && !overTimeStatus.equals(storedAdminMode)) {
            status = overTimeStatus;
        }
        // The device already matches what the range calls for, so the task is saved without
        // contacting the probe.
        if(Utils.isEmpty(status)){return null;}
        //下发配置
        dto.setPortStatus(status);
        // The DTO's port status was replaced with the chosen status, so both the filled template
        // and the task category name carry the pushed value.
        addPoeConfig2CoreServer(device, template, dto, network.getProbeId(), category+" "+dto.getPortStatus());
        return null;
    }

    /**
     * Finds the admin-mode value opposite to portStatus. It searches relational items named
     * exactly "AdminMode" (case-sensitive) and returns the first enum name that differs from
     * portStatus; with enum values [A, B] and portStatus A it returns B. The inner break ends the
     * scan of one config item only, so a later item with its own AdminMode values overwrites an
     * earlier result. It returns "" when nothing matches.
     */
    private String getOverTimeStatus(String portStatus, ConfigurationTemplate template) {
        String status = "";
        for (ConfigItem configItem : template.getConfigItems()) {
            // Config items without relational OIDs are skipped; this method never looks at a
            // top-level item's own enum values.
            if (configItem.getRelationalOids() == null) continue;
            for (RelationalConfigItem relConfigItem : configItem.getRelationalOids().getConfigItems()) {
                if (!"AdminMode".equals(relConfigItem.getName())) continue;
                List<OIDEnumValue> enumValues = relConfigItem.getEnumValues();
                if (Utils.isEmpty(enumValues)) continue;
                for (OIDEnumValue oidEnumValue : enumValues) {
                    if (!portStatus.equals(oidEnumValue.getName())) {
                        status = oidEnumValue.getName();
                        break;
                    }
                }
                break;
            }
        }
        return status;
    }

    //传POE配置
    private void addPoeConfig2CoreServer(Device device, ConfigurationTemplate template, PoePortSchedulePlanDTO dto, String probeId,String category) throws Exception {
        // Copies the device's identity, location and network fields into the ConfigDevice that the
        // task and batch config carry to the core server.
        ConfigDevice configDevice = new ConfigDevice();
        configDevice.setId(device.getId());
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
        // The list carries exactly one template per push.
        List<ConfigurationTemplate> templates = Lists.newArrayList();

        // Sets the port, status and group index on the shared template before it is logged and
        // wrapped. The same template object is therefore what gets enhanced and sent.
        ConfigTemplateUtils.fillPoeStatusTemplate(template, dto.getPort(), dto.getPortStatus(), dto.getPortGroupIndex());
        log.info("[PoEConfig] IP:{},setValue:{}", device.getIpAddr(), Utils.obj2JsonStr(template));
        templates.add(template);
        // The category passed down already includes the target status, so it shows up in the task
        // name and function.
        addDeviceConfig2CoreServer(configDevice, templates, probeId, category);
    }

    //传设备配置
    private void addDeviceConfig2CoreServer(ConfigDevice configDevice, List<ConfigurationTemplate> templates, String probeId, String category) throws Exception {
        // The locale is captured up front for the timeout and failure messages raised after
        // polling.
        Locale locale = LocaleContextHolder.getLocale();
        // For example, category "C Enable" gives the task name "Device_C Enable_Task".
        String taskName = "Device_" + category + "_Task";
        String configType = "Device Status";
        String function = category;
        // Builds an immediate, non-recurring task whose result entries start as "Delivering"; the
        // probe side is expected to update them.
        ConfigTask configTask = initConfigTask(taskName, configType, function, configDevice);
        String executeTime = Utils.convertDate2String(new Date());

        // The batch uses the same task type, "update-device-status", as the submit call below, and
        // the config task's id, so the probe's result lands on the task polled below.
        BatchConfig batchConfig = new BatchConfig();
        batchConfig.setTaskType("update-device-status");
        batchConfig.setConfigType("Device Status");
        batchConfig.setExecuteTime(executeTime);
        batchConfig.setDevices(configTask.getDevices());
        // Each template is enhanced before it is attached to both the batch config and the quick
        // config.
        for (ConfigurationTemplate template : templates) {
            ConfigTemplateUtils.enhanceConfigTemplate(template);
        }
        batchConfig.setConfigTemplates(templates);
        batchConfig.setConfigTaskId(configTask.getConfigTaskId());

        // The quick config stores the template content under a new UUID, and the task points to it
        // through configContentId. Both are saved before submission so they exist when the probe
        // reports back.
        QuickConfig quickConfig = new QuickConfig();
        quickConfig.setQuickConfigId(Utils.getUUID());
        quickConfig.setConfigTaskId(configTask.getConfigTaskId());
        Date date = new Date();
        quickConfig.setCreateTime(date);
        quickConfig.setUpdateTime(date);
        quickConfig.setConfigTemplates(templates);

        configTask.setConfigContentId(quickConfig.getQuickConfigId());
        quickConfigDBService.saveQuickConfig(quickConfig);
        configTaskDBService.saveConfigTask(configTask);

        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        // The batch is sent to the single probe of the device's network.
        webApiUtils.submitTask2CoreServerPro(batchConfig, null, "update-device-status", probeIds, null, null);

        //更新配置设备状态要同步，查询状态
        boolean isEnd = false;
        ConfigTask finishedTask = null;
        // Polls once per second for up to 30 tries, about 30 seconds in total, until the task's
        // status becomes "3". An interrupted sleep is only logged and the polling goes on.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                log.error("Exception to Config Device Basic Setting meets, errorMsg:{}.", e.getMessage());
            }
            finishedTask = configTaskDBService.queryConfigTaskById(configTask.getConfigTaskId());
            if ("3".equals(finishedTask.getStatus())) {  //执行完成
                isEnd = true;
                break;
            }
        }
        // Both temporary records are deleted whether the task finished or timed out, so no
        // completed or abandoned push stays in the task lists.
        quickConfigDBService.deleteQuickConfig(quickConfig.getQuickConfigId());       //删除配置任务
        configTaskDBService.deleteConfigTasks(Lists.newArrayList(configTask.getConfigTaskId()));

        // A timeout raises "common.timeout.error" even if the probe later applies the change.
        if (!isEnd) {
            log.error("Operation timeout.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.timeout.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
        }
        // Only the first execution result is checked, and its deliver status must be exactly
        // "Done"; any other value raises "config.device.failed".
        String deliverStatus = finishedTask.getAllConfigResults().get(0).getDeliverStatus();
        if (!"Done".equals(deliverStatus)) {
            log.error("Failed to configure the device.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("config.device.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "config.device.failed", null);
        }

    }

    /**
     * Builds an immediate, non-recurring task in memory with a new UUID, status "1", one "Task
     * Create" history entry and one execution result holding a "Delivering" entry per device.
     * Start, next-execute and execute time all equal the creation time. The caller saves it.
     */
    private ConfigTask initConfigTask(String taskName, String configType, String function, ConfigDevice configDevice) {
        //初始化配置任务
        ConfigTask taskInfo = new ConfigTask();
        taskInfo.setConfigTaskId(Utils.getUUID());
        taskInfo.setTaskName(taskName);
        taskInfo.setFunction(function);
        // Without a current user, the creator id is null and the name is empty, so the history
        // text becomes " created this task".
        taskInfo.setCreateUserId(getUser()==null?null:getUser().getUserId());
        taskInfo.setCreateUserName(getUser()==null?"":getUser().getUserName());
        taskInfo.setUserRoleLevel(getRoleLevel());
        taskInfo.setConfigType(configType);
        //立即执行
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
        // One result entry is created per device; in this service the list always holds the single
        // device from addPoeConfig2CoreServer.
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
            // Each device result points back to the task through its id.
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
     * Lists a device's stored PoE schedule tasks page by page and maps each one back to a plan
     * DTO.
     */
    @Override
    public PageOutDto<PoePortSchedulePlanDTO> pagePoePortSchedulePlan(PagesInDto<PoePortSchedulePlanDTO> inDto) {

        Locale locale = LocaleContextHolder.getLocale();
        // Only a null request is rejected here; the entity and device id are used as given.
        if (inDto == null) {
            log.error("Input parameter is empty");
            String message = messageSource.getMessage("common.invalid.id", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
        }
        String deviceId = inDto.getEntity().getDeviceId();
        Integer pageNo = inDto.getPageNo();
        Integer pageSize = inDto.getPageSize();
        Map<String, String> sorts = inDto.getSorts();
        // Paging and sort keys are passed straight to the schedule task query for this device.
        PageUtils<ScheduleTaskInfo> pages = scheduleTaskDBService.pageScheduleTaskinfoByDeviceId(deviceId, pageNo, pageSize, sorts);
        List<ScheduleTaskInfo> taskInfos = pages.getContent();
        PageOutDto<PoePortSchedulePlanDTO> pageOutDto = new PageOutDto<>();
        pageOutDto.setTotal(pages.getTotal().intValue());
        List<PoePortSchedulePlanDTO> planDTOS = Lists.newArrayList();
        for (ScheduleTaskInfo taskInfo : taskInfos) {
            PoePortSchedulePlanDTO planDTO = new PoePortSchedulePlanDTO();
            // The device id comes from the first related device id; a task with none leaves it
            // unset.
            if (!Utils.isEmpty(taskInfo.getRealtionDeviceIds())) {
                planDTO.setDeviceId(taskInfo.getRealtionDeviceIds().get(0));
            }
            // The port is the part of businessId before any "#".
            planDTO.setPort(Integer.valueOf(taskInfo.getBusinessId().split("#")[0]));
            // Returns the stored function as-is, including the combined "S_T" form;
            // pageDevicePoeInfo, by contrast, keeps only the first part.
            planDTO.setPortStatus(taskInfo.getBussinessFunction());
            planDTO.setScheduleRangeId(taskInfo.getId());
            // The range is looked up for every task, with no cache. A task without a range, such
            // as a dated one-time plan, gets no range DTO.
            ScheduleRange scheduleRange = scheduleRangeDBService.queryById(taskInfo.getScheduleId());
            if (scheduleRange != null) {
                ScheduleRangeDtoAssembler assembler = AssemblerUtils.getScheduleRangeDtoAssembler();
                ScheduleRangeDto scheduleRangeDto = assembler.toDto(scheduleRange);
                planDTO.setScheduleRangeDto(scheduleRangeDto);
            }
            planDTOS.add(planDTO);
        }
        pageOutDto.setList(planDTOS);
        return pageOutDto;
    }

    @Override
    public Void deletePoePortSchedulePlan(String id) {
    	// The same visitor check as in addPoePortSchedulePlan. The id is the "deviceId#port" task
    	// key.
    	Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
        scheduleTaskDBService.deleteScheduleTask(id);
        return null;
    }

    /**
     * 根据设备ID查询可用POE端口
     */
    @Override
    public List<Integer> queryPoePortsByDeviceId(String deviceId) {
        // An empty device id returns an empty list without querying.
        List<Integer> ports = Lists.newArrayList();
        if (Utils.isEmpty(deviceId)) {
            return ports;
        }

        ports = portPoEInfoDBService.queryPoePortsByDeviceId(deviceId);
        return ports;
    }

    /**
     * 根据设备ID查询可用POE状态
     */
    @Override
    public List<String> queryPoeStatesByDeviceId(String deviceId) {
        // Returns the admin-mode values a port can be set to, taken from the enum values in the
        // device's PoE template. Any missing link along the way gives an empty list.
        List<String> list  = Lists.newArrayList();
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) return list;

        ConfigurationTemplate matchTemplate = null;
        DeviceExtInfo extInfo = device.getExtInfo();
        // When a slave unit provides PoE, the template id stored on the extended info is used.
        // Otherwise the device template's config templates are searched for the first one whose
        // category is PORT_POE_INFO.
        if(extInfo != null && extInfo.isSlaveSupportPoE()){
            matchTemplate = configurationTemplateDBService.queryConfigurationTemplateById(extInfo.getSlavePoEConfigTemplateId());
        }else {
            // Only the configTemplateIds field is loaded, since that is all the search needs.
            DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(),
                    new String[]{"configTemplateIds"});
            if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) return list;

            List<ConfigurationTemplate> configTemplates = configurationTemplateDBService.queryConfigurationTemplateIn(deviceTemplate.getConfigTemplateIds(),
                    new String[]{"configCategoryId", "configItems"});
            if (Utils.isEmpty(configTemplates)) return list;

            for (ConfigurationTemplate configTemplate : configTemplates) {
                if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equals(configTemplate.getConfigCategoryId())) {
                    matchTemplate = configTemplate;
                    break;
                }
            }
        }

        if(matchTemplate == null) return list;

        List<OIDEnumValue> enumValues = Lists.newArrayList();
        // Two template shapes are handled. An item with relational OIDs is searched for a
        // relational entry named adminMode in any case; that break leaves only the inner loop, so
        // a later item can override it. An item without them ends the whole scan when it is itself
        // named adminMode.
        List<ConfigItem> configItems = matchTemplate.getConfigItems();
        for (ConfigItem configItem : configItems) {
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if(relationalOids != null && !Utils.isEmpty(relationalOids.getConfigItems())){
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if("adminMode".equalsIgnoreCase(relConfigItem.getName())){
                        enumValues = relConfigItem.getEnumValues();
                        break;
                    }
                }
            }else if("adminMode".equalsIgnoreCase(configItem.getName())){
                enumValues = configItem.getEnumValues();
                break;
            }
        }
        if(Utils.isEmpty(enumValues)) return list;

        // The enum names are returned in template order.
        for (OIDEnumValue value : enumValues) {
            list.add(value.getName());
        }
        return list;
    }

    /**
     * 查询PoE供电
     */
    @Override
    public List<Map<String, Object>> showDevicePoePowers(String deviceId, String dateType) {
        // An unrecognised dateType returns an empty list. Each known type queries its own
        // aggregate table over a window that ends now.
        List<Map<String, Object>> list = Lists.newArrayList();
        Date endTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        // The window starts one hour back for "Hour", one day for "Day", seven days for "Week",
        // one month for "Month" and three months for "Quarter". Matching ignores case.
        if (dateType.equalsIgnoreCase("Hour")) {
            //最近一小时
            calendar.add(Calendar.HOUR, -1);
            Date startTime = calendar.getTime();
            List<DevicePoEPowerHour> powerHours = devicePoEPowerHourDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
            list = transformHourPoePower(powerHours);
        } else if (dateType.equalsIgnoreCase("Day")) {
            //最近一天
            calendar.add(Calendar.DATE, -1);
            Date startTime = calendar.getTime();
            List<DevicePoEPowerDay> powerDays = devicePoEPowerDayDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
            list = transformDayPoePower(powerDays);
        } else if (dateType.equalsIgnoreCase("Week")) {
            //最近一周
            calendar.add(Calendar.DATE, -7);
            Date startTime = calendar.getTime();
            List<DevicePoEPowerWeek> powerWeeks = devicePoEPowerWeekDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
            list = transformWeekPoePower(powerWeeks);
        } else if (dateType.equalsIgnoreCase("Month")) {
            //最近一月
            calendar.add(Calendar.MONTH, -1);
            Date startTime = calendar.getTime();
            List<DevicePoEPowerMonth> powerMonths = devicePoEPowerMonthDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
            list = transformMonthPoePower(powerMonths);
        } else if (dateType.equalsIgnoreCase("Quarter")) {
            //最近一季度
            calendar.add(Calendar.MONTH, -3);
            Date startTime = calendar.getTime();
            List<DevicePoEPowerQuarter> powerQuarters = devicePoEPowerQuarterDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
            list = transformpowerQuarterPoePower(powerQuarters);
        }
        return list;
    }

    /**
     * Each power record becomes a map of deviceId, power as a string with at most two decimals and
     * no trailing zeros (7.0 gives "7", 3.5 gives "3.5"), and createTimestamp in epoch
     * milliseconds.
     */
    private List<Map<String, Object>> transformpowerQuarterPoePower(List<DevicePoEPowerQuarter> powerQuarters) {
        List<Map<String, Object>> list = Lists.newArrayList();
        DecimalFormat df = new DecimalFormat("#.##");
        for (DevicePoEPowerQuarter devicePoEPower : powerQuarters) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("deviceId", devicePoEPower.getDeviceId());
            map.put("power", df.format(devicePoEPower.getPower()));
            map.put("createTimestamp", devicePoEPower.getCreateTime().getTime());
            list.add(map);
        }
        return list;
    }

    /**
     * Uses the same map shape and number format as the quarter version, applied to monthly
     * records.
     */
    private List<Map<String, Object>> transformMonthPoePower(List<DevicePoEPowerMonth> powerMonths) {
        List<Map<String, Object>> list = Lists.newArrayList();
        DecimalFormat df = new DecimalFormat("#.##");
        for (DevicePoEPowerMonth devicePoEPower : powerMonths) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("deviceId", devicePoEPower.getDeviceId());
            map.put("power", df.format(devicePoEPower.getPower()));
            map.put("createTimestamp", devicePoEPower.getCreateTime().getTime());
            list.add(map);
        }
        return list;
    }

    /**
     * Uses the same map shape and number format, applied to weekly records.
     */
    private List<Map<String, Object>> transformWeekPoePower(List<DevicePoEPowerWeek> powerWeeks) {
        List<Map<String, Object>> list = Lists.newArrayList();
        DecimalFormat df = new DecimalFormat("#.##");
        for (DevicePoEPowerWeek devicePoEPower : powerWeeks) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("deviceId", devicePoEPower.getDeviceId());
            map.put("power", df.format(devicePoEPower.getPower()));
            map.put("createTimestamp", devicePoEPower.getCreateTime().getTime());
            list.add(map);
        }
        return list;
    }

    /**
     * Uses the same map shape and number format, applied to hourly records.
     */
    private List<Map<String, Object>> transformHourPoePower(List<DevicePoEPowerHour> powerHours) {
        List<Map<String, Object>> list = Lists.newArrayList();
        DecimalFormat df = new DecimalFormat("#.##");
        for (DevicePoEPowerHour devicePoEPower : powerHours) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("deviceId", devicePoEPower.getDeviceId());
            map.put("power", df.format(devicePoEPower.getPower()));
            map.put("createTimestamp", devicePoEPower.getCreateTime().getTime());
            list.add(map);
        }
        return list;
    }

    /**
     * Uses the same map shape and number format, applied to daily records.
     */
    private List<Map<String, Object>> transformDayPoePower(List<DevicePoEPowerDay> powerDays) {
        List<Map<String, Object>> list = Lists.newArrayList();
        DecimalFormat df = new DecimalFormat("#.##");
        for (DevicePoEPowerDay devicePoEPower : powerDays) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("deviceId", devicePoEPower.getDeviceId());
            map.put("power", df.format(devicePoEPower.getPower()));
            map.put("createTimestamp", devicePoEPower.getCreateTime().getTime());
            list.add(map);
        }
        return list;
    }

    /**
     * Pages a device's stored port PoE info and formats it for display. It then overlays any
     * schedule task for each port: the scheduled target state, the range and the specific date.
     */
    @Override
    public PageOutDto<PoePortInfoDTO> pageDevicePoeInfo(PagesInDto<DeviceInDto> inDto) {
        Locale locale = LocaleContextHolder.getLocale();
        String deviceId = inDto.getEntity().getDeviceId();
        // Only a device id is required; the device itself may be missing.
        if (Utils.isEmpty(deviceId)) {
            log.error("deviceId is empty.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        // Only moduleType is loaded; it selects the power-limit display rule below.
        Device device = deviceDBService.queryDeviceById(deviceId, new String[]{"moduleType"});
        PageOutDto<PoePortInfoDTO> pageOutDto = new PageOutDto<>();
        Map<String, Object> map = Maps.newHashMap();
        map.put("deviceId", deviceId);
        map.put("pageNo", inDto.getPageNo());
        map.put("pageSize", inDto.getPageSize());
        LinkedMap<String, String> sorts = inDto.getSorts();
        // UI sort keys are renamed to stored field names before the query map is used.
        transformSorts(sorts, map);
        PageUtils<PortPoEInfo> pages = portPoEInfoDBService.pagePortPoEInfos(map);
        // An empty page returns a DTO with no list and no total set.
        if (pages.getTotal().intValue() == 0) return pageOutDto;

        List<String> sccheduleInfoIds = Lists.newArrayList();
        List<PoePortInfoDTO> dtoList = Lists.newArrayList();
        for (PortPoEInfo portPoEInfo : pages.getContent()) {
            // A user-defined limit changes the shown limit by module type. For the first listed
            // model it replaces the limit. For the second it is ignored. For the third it replaces
            // the limit only when above 0. For any other model it is shown as "user(limit)", for
            // example "15(30)". Without a user-defined value the stored limit is kept.
            String userDefined = Utils.isEmpty(portPoEInfo.getUserDefined()) ? "" : portPoEInfo.getUserDefined();   //用户定义最大工作功率
            String powerLimit = Utils.isEmpty(portPoEInfo.getPowerLimit()) ? "" : portPoEInfo.getPowerLimit();      //最大工作功率
            if (!Utils.isEmpty(userDefined)) {
                if (device != null && "DGS-1210-24P".equals(device.getModuleType())) {
                    powerLimit = userDefined;
                } else if (device != null && "DWS-3160-24PC".equals(device.getModuleType())) {
                } else if (device != null && "DGS-1100-26MPP".equals(device.getModuleType())) {
                    if (Integer.valueOf(userDefined) > 0) {          //用户定义非0
                        powerLimit = userDefined;
                    }
                } else {
                    powerLimit = userDefined + "(" + portPoEInfo.getPowerLimit() + ")";
                }
            }
            portPoEInfo.setPowerLimit(powerLimit);          //tab页面表格显示的是最大工作功率

            // An empty or "0" time range is shown as "N/A".
            String timeRange = Utils.isEmpty(portPoEInfo.getTimeRange()) ? "N/A" : portPoEInfo.getTimeRange();
            if ("0".equals(timeRange)) {
                timeRange = "N/A";
            }
            portPoEInfo.setTimeRange(timeRange);

            String priority = Utils.isEmpty(portPoEInfo.getPriority()) ? "N/A" : portPoEInfo.getPriority();
            portPoEInfo.setPriority(priority);

            PoePortInfoDTO portInfoDTO = new PoePortInfoDTO();
            // Properties are copied before the aClass check, and aClass is excluded from the copy
            // because it is set explicitly below.
            BeanUtils.copyProperties(portPoEInfo, portInfoDTO, new String[]{"aClass"});
            portInfoDTO.setState(portPoEInfo.getAdminMode());
            // The set state starts out equal to the current admin mode and is overridden only when
            // the port has a schedule task.
            portInfoDTO.setSetState(portPoEInfo.getAdminMode());     //先将 setState 设置为与state一致，后续根据schedule覆盖

            // A class of "6" is shown as "N/A", the same as a missing class.
            if ("6".equals(portPoEInfo.getAClass())) portPoEInfo.setAClass(null);
            String aClass = portPoEInfo.getAClass() == null ? "N/A" : portPoEInfo.getAClass() + "";
            portInfoDTO.setAClass(aClass);

            // Builds the "deviceId#port" key for each row so that all schedule tasks on the page
            // are fetched in one query.
            sccheduleInfoIds.add(portInfoDTO.getDeviceId() + "#" + portInfoDTO.getPortIndex());
            dtoList.add(portInfoDTO);
        }

        List<ScheduleTaskInfo> taskInfos = scheduleTaskDBService.queryByIds(sccheduleInfoIds);
        if (Utils.isEmpty(taskInfos)) {
            pageOutDto.setList(dtoList);
            pageOutDto.setTotal(pages.getTotal().intValue());
            return pageOutDto;
        }

        Map<String, ScheduleTaskInfo> id2ScheduleIdMap = taskInfos.stream().collect(Collectors.toMap(e -> e.getId(), e -> e));

        Map<String, ScheduleRangeDto> scheduleRangeMap = Maps.newHashMap();
        for (PoePortInfoDTO dto : dtoList) {
            // Rows are matched by the requested device id and the row's port index, the same key
            // format addPoePortSchedulePlan stores.
            ScheduleTaskInfo taskInfo = id2ScheduleIdMap.get(deviceId + "#" + dto.getPortIndex());
            if (taskInfo == null) continue;

            String setState = taskInfo.getBussinessFunction();
            // A two-part function such as "A_B" gives the set state "A"; a value with no
            // underscore is used whole.
            if (setState.split("\\_").length == 2) {
                setState = setState.split("\\_")[0];
            }
            dto.setSetState(setState);    //根据schedule覆盖 setState

            String scheduleId = taskInfo.getScheduleId();
            if (!Utils.isEmpty(scheduleId)) {
                // Ranges are cached per request, so ports sharing one schedule need only one range
                // query; a cache hit continues straight to the next row.
                if (scheduleRangeMap.containsKey(scheduleId)) {
                    dto.setScheduleRangeDto(scheduleRangeMap.get(scheduleId));
                    continue;
                }
                ScheduleRange scheduleRange = scheduleRangeDBService.queryById(taskInfo.getScheduleId());
                if (scheduleRange != null) {
                    ScheduleRangeDtoAssembler assembler = AssemblerUtils.getScheduleRangeDtoAssembler();
                    ScheduleRangeDto scheduleRangeDto = assembler.toDto(scheduleRange);
                    dto.setScheduleRangeDto(scheduleRangeDto);
                    scheduleRangeMap.put(scheduleId, scheduleRangeDto);
                }
            }
            // A dated one-time plan's date is returned in epoch milliseconds.
            if (taskInfo.getSpecificDate() != null) {
                dto.setSpecificDatestamp(taskInfo.getSpecificDate().getTime());
            }
        }
        pageOutDto.setList(dtoList);
        pageOutDto.setTotal(pages.getTotal().intValue());
        return pageOutDto;
    }

    /**
     * Renames the UI sort keys "aclass" to "aClass" and "state" to "adminMode" in the caller's
     * map. Since the old key is removed and the new one added, a renamed key moves to the end of
     * the LinkedMap's order. An empty map adds no sorts to the query.
     */
    private void transformSorts(LinkedMap<String, String> sorts, Map<String, Object> map) {
        if (Utils.isEmpty(sorts)) return;

        if (sorts.containsKey("aclass")) {
            sorts.put("aClass", sorts.get("aclass"));
            sorts.remove("aclass");
        }
        if (sorts.containsKey("state")) {
            sorts.put("adminMode", sorts.get("state"));
            sorts.remove("state");
        }
        map.put("sorts", sorts);
    }
}
