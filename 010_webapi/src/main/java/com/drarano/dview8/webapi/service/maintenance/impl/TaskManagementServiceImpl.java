/*
 * Serves the web API's maintenance task screens: paging current and historical Quick Config and
 * Advanced Config tasks, showing a task's settings, run results, history and devices, pausing,
 * reactivating and ending tasks, editing or rerunning them, cancelling a device's task, and
 * rebooting a device for a firmware upgrade. Most operations load a ConfigTask through
 * configTaskDBService and check that the user may write every device's network. They then change
 * the task's status, history entries or run list and save it. Tasks set to execute immediately and
 * only once are then sent to the core server as a BatchConfig through the network's probe. In this
 * file status "1" is written for active tasks, "2" for paused and "3" for ended. Runs are appended
 * as SingleExecutionConfigResult entries and shown newest first.
 */
package com.drarano.dview8.webapi.service.maintenance.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.assembler.schedule.ScheduleDtoAssembler;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError.ErrorTag;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.ConfigTaskInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.PageTaskInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.ConfigDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.ConfigTaskOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.DeviceConfigResultOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.SingleExecutionCfgResultOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.TaskHistoryOutDTO;
import com.drarano.dview8.webapi.dto.output.maintenance.TaskSetingOutDto;
import com.drarano.dview8.webapi.service.maintenance.TaskManagementService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Depends on inherited helpers from AbstractAuthorityService. getUserWriteAuthority supplies the
 * network ids the current user may write and is matched against device network ids throughout.
 * getUser, getUserId and getRoleLevel stamp ownership, history text and the role-level query
 * filter. getUser is dereferenced without a null check wherever history descriptions are written,
 * so those paths need a logged-in user.
 */
@Service
public class TaskManagementServiceImpl extends AbstractAuthorityService implements TaskManagementService {
    private static final Logger log = LoggerFactory.getLogger(TaskManagementServiceImpl.class);

    /**
     * Carries BatchConfig payloads to the core server through submitTask2CoreServerPro, given the
     * probe ids that should receive them. It is used by the reboot flow and by the two push
     * helpers.
     */
    @Autowired
    private WebApiUtils webApiUtils;

    @Autowired
    private ConfigTaskDBService configTaskDBService;

    @Autowired
    private QuickConfigDBService quickConfigDBService;

    @Autowired
    private ScheduleTaskDBService scheduleTaskDBService;

    @Autowired
    private ProfileDBService profileDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private ScheduleDBService scheduleDBService;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private MaintenanceDBService maintenanceDBService;

    /**
     * Resolves localized error text by key with the request locale taken from LocaleContextHolder.
     * Each ServiceException thrown here carries both the resolved text and the raw key.
     */
    @Autowired
    private MessageSource messageSource;

    @Autowired
    private NetworkDBService networkDBService;

    /**
     * Its access mode is handed to Utils.checkVisitorCanAccess, the first step of the methods that
     * change tasks or devices. Read-only methods skip that check.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Lists tasks that are active or paused, or only the one status the caller filters on, newest
     * created first unless the caller sorts otherwise. The count runs first, so an empty result
     * returns a PageOutDto with neither total nor list set and without the page query. The string
     * array passed with the filters lists the task fields this conversion reads, including
     * devices.networkId for the per-user device count.
     */
    @Override
    public PageOutDto<ConfigTaskOutDto> pageCurrentTasks(PagesInDto<PageTaskInDto> taskPageDto) {
        Locale locale = LocaleContextHolder.getLocale();
        // A missing entity is rejected up front because generatePageInMap reads every filter from
        // it without null checks.
        if (taskPageDto.getEntity() == null) {
            log.error("Input PageTaskInDto is null.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        PageOutDto<ConfigTaskOutDto> pageOutDto = new PageOutDto<>();
        Map<String, Object> inputMap = generatePageInMap(taskPageDto, false);

        long total = configTaskDBService.countConfigTasks(inputMap);
        if (total == 0) {
            return pageOutDto;
        }
        List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap,
                new String[] {"status", "configType", "protocolMethod", "latestResult", "taskName", "recurrent",
                        "executeTime", "createUserName", "function", "nextExecuteTime", "executeTime", "createTime",
                        "startTime", "endTime", "updateTime", "devices.networkId"});
        pageOutDto.setTotal(total);
        pageOutDto.setList(transformConfigTaskDTO(list));
        return pageOutDto;
    }

    /**
     * Same flow as pageCurrentTasks, but generatePageInMap is told to fix the status to "3", the
     * value deleteConfigTask and cancelCofigTaskByDeviceId write when ending a task. It also sorts
     * by endTime descending by default and adds start and end time ranges.
     */
    @Override
    public PageOutDto<ConfigTaskOutDto> pageHistoricalTasks(PagesInDto<PageTaskInDto> taskPageDto) {
        Locale locale = LocaleContextHolder.getLocale();
        if (taskPageDto.getEntity() == null) {
            log.error("Input PageTaskInDto is null.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        PageOutDto<ConfigTaskOutDto> pageOutDto = new PageOutDto<>();
        Map<String, Object> inputMap = generatePageInMap(taskPageDto, true);
        long total = configTaskDBService.countConfigTasks(inputMap);
        if (total == 0) {
            return pageOutDto;
        }
        List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap,
                new String[] {"status", "configType", "protocolMethod", "latestResult", "taskName", "recurrent",
                        "executeTime", "createUserName", "function", "nextExecuteTime", "executeTime", "createTime",
                        "startTime", "endTime", "updateTime", "devices.networkId"});
        pageOutDto.setTotal(total);
        pageOutDto.setList(transformConfigTaskDTO(list));
        return pageOutDto;
    }

    /**
     * Turns stored tasks into list rows. BeanUtils.copyProperties copies same-named properties
     * first, and the later setters add epoch-millisecond timestamps and overwrite latestResult
     * with display text, so this order of steps matters. createTime is read without a null check,
     * so every listed task needs one.
     */
    private List<ConfigTaskOutDto> transformConfigTaskDTO(List<ConfigTask> configTasks) {
        List<ConfigTaskOutDto> list = Lists.newArrayList();
        for (ConfigTask configTask : configTasks) {
            ConfigTaskOutDto configTaskOutDto = new ConfigTaskOutDto();
            BeanUtils.copyProperties(configTask, configTaskOutDto);
            configTaskOutDto.setCreateTimestamp(configTask.getCreateTime().getTime());
            // executeTime is stored as text, so it is parsed with Utils.convertString2Date before
            // conversion to milliseconds. An empty string leaves the timestamp unset.
            String executeTime = configTask.getExecuteTime();
            if (!Utils.isEmpty(executeTime)) {
                configTaskOutDto.setExecuteTimestamp(Utils.convertString2Date(executeTime).getTime());
            }
            Date nextExecuteTime = configTask.getNextExecuteTime();
            if (nextExecuteTime != null) {
                configTaskOutDto.setNextExecuteTimestamp(nextExecuteTime.getTime());
            }
            // The raw stored value is kept as latestResultCode, while latestResult receives the
            // text ConfigTaskUtils.transformMessage produces for it.
            if (!Utils.isEmpty(configTask.getLatestResult())) {
                configTaskOutDto.setLatestResultCode(configTask.getLatestResult());
                configTaskOutDto.setLatestResult(ConfigTaskUtils.transformMessage(configTask.getLatestResult()));
            }
            if (configTask.getStartTime() != null) {
                configTaskOutDto.setStartTimestamp(configTask.getStartTime().getTime());
            }
            if (configTask.getEndTime() != null) {
                configTaskOutDto.setEndTimestamp(configTask.getEndTime().getTime());
            }
            if (configTask.getUpdateTime() != null) {
                configTaskOutDto.setUpdateTimestamp(configTask.getUpdateTime().getTime());
            }

            // deviceCounts counts only devices whose network is in the user's write list. A task
            // with three devices, one of them in an unwritable network, shows 2. A task without
            // devices leaves the count unset. getUserWriteAuthority is called again for each
            // device.
            if (!Utils.isEmpty(configTask.getDevices())) {
                int count = 0;
                for (ConfigDevice device : configTask.getDevices()) {
                    if (getUserWriteAuthority().contains((device.getNetworkId()))) {
                        count++;
                    }
                }
                configTaskOutDto.setDeviceCounts(count);
            }
            list.add(configTaskOutDto);
        }
        return list;
    }

    /**
     * Marks a task as ended. Only a paused task (status "2") qualifies, and the user must be able
     * to write every device's network. The task gets status "3", an end time and a "Task End"
     * history entry naming the user, and endConfigTask persists it. The pause check runs before
     * the authority check, so a user without authority who asks to end an active task sees the
     * pause message.
     */
    @Override
    public Result<Void> deleteConfigTask(String configTaskId) {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(configTaskId)) {
            log.error("Input config task id is null.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        ConfigTask configTask = configTaskDBService.queryConfigTaskById(configTaskId);
        if (configTask == null) {
            log.error("configTask is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        if (!"2".equals(configTask.getStatus())) {
            log.error("This task needs to be paused before being deleted.--{}", Utils.getLineInfo());
            throw new ServiceException(ErrorTag.SYSTEM_TIPS, "This task needs to be paused before being deleted",
                    "common.operation.failed", null);
        }
        this.checkUserWriteAuthority(configTask);
        // Status "3" is what generatePageInMap selects for historical listings and what
        // rebootConfigTask requires before a rerun.
        configTask.setStatus("3");
        TaskHistory endHistory = new TaskHistory();
        endHistory.setDate(new Date());
        endHistory.setAction("Task End");
        endHistory.setDescription(this.getUser().getUserName() + " deleted the task");
        configTask.getTaskHistories().add(endHistory);
        configTask.setEndTime(new Date());
        configTaskDBService.endConfigTask(configTask);
        return Utils.success(null);
    }

    /**
     * Pauses a task (status "2") or reactivates it (status "1") and records a "Task Modified"
     * history line naming the user. The same status is copied onto the linked ScheduleTaskInfo so
     * the schedule record follows the task.
     */
    @Override
    public Result<Void> updateConfigTaskStatus(String configTaskId, boolean pause) {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(configTaskId)) {
            log.error("Input config task id is null.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        ConfigTask configTask = configTaskDBService.queryConfigTaskById(configTaskId);
        if (configTask == null) {
            log.error("configTask is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.not.exist", null);
        }
        // Only pausing is refused, and only for a task that runs once and immediately. Passing
        // pause=false goes through for any task.
        if (pause && !configTask.isRecurrent() && configTask.isImmediatelyExecute()) {
            String message = messageSource.getMessage("maintenance.immediate.task.not.pause", null, locale);
            log.error(message, Utils.getLineInfo());
            throw new ServiceException(ErrorTag.SYSTEM_TIPS, message, "maintenance.immediate.task.not.pause", null);
        }
        // Authority is checked after the existence and pause checks, so those errors are reported
        // first.
        this.checkUserWriteAuthority(configTask);
        String status = "1";
        if (pause) {
            status = "2";
        }
        configTask.setStatus(status);
        configTask.setUpdateTime(new Date());
        TaskHistory endHistory = new TaskHistory();
        endHistory.setDate(new Date());
        endHistory.setAction("Task Modified");
        String message = pause ? "paused" : "actived";
        endHistory.setDescription(this.getUser().getUserName() + " " + message + " the task");
        configTask.getTaskHistories().add(endHistory);
        configTaskDBService.updateConfigTask(configTask);
        // The schedule record is updated only when the task references one and it is still found.
        // A missing record is skipped silently, and the task stays updated anyway.
        if (!Utils.isEmpty(configTask.getScheduleTaskInfoId())) {
            ScheduleTaskInfo scheduleTaskInfo = scheduleTaskDBService.queryById(configTask.getScheduleTaskInfoId());
            if (scheduleTaskInfo != null) {
                scheduleTaskInfo.setStatus(status);
                scheduleTaskInfo.setUpdateTime(new Date());
                scheduleTaskDBService.updateScheculeTask(scheduleTaskInfo);
            }
        }
        return Utils.success(null);
    }

    /**
     * Throws on the first device whose network the user can't write. A task with no devices
     * passes, while an empty write list fails as soon as any device is present. This overload
     * takes a task; the inherited one used in rebootDevice2Upgrade takes a network id and returns
     * a boolean.
     */
    private void checkUserWriteAuthority(ConfigTask configTask) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(configTask.getDevices())) {
            return;
        }
        List<String> userWriteAuthority = getUserWriteAuthority();
        for (ConfigDevice device : configTask.getDevices()) {
            if (Utils.isEmpty(userWriteAuthority) || !userWriteAuthority.contains((device.getNetworkId()))) {
                String message = messageSource.getMessage("common.device.not.authority", null, locale);
                log.error("Current user do not have permission to write to the network[" + device.getNetworkName() + "]");
                throw new ServiceException(ErrorTag.SYSTEM_TIPS, message, "common.device.not.authority", null);
            }
        }
    }

    /**
     * Loads one task and returns what transformTaskSetingDTO builds from it. The TaskSetingOutDto
     * created first is only a placeholder that gets replaced.
     */
    @Override
    public Result<TaskSetingOutDto> showTaskSetingByTaskId(String configTaskId) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(configTaskId)) {
            log.error("Input configTask id is null.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        TaskSetingOutDto taskSetingOutDto = new TaskSetingOutDto();
        ConfigTask configTask = configTaskDBService.queryConfigTaskById(configTaskId);
        if (configTask == null) {
            log.error("configTask is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        taskSetingOutDto = transformTaskSetingDTO(configTask);
        return Utils.success(taskSetingOutDto);
    }

    /**
     * Returns every run of the task, newest first. Passing null for device id and config type
     * means transformConfigResultDTO looks up no backup files or site data and applies no
     * firmware-upgrade filter. Each row therefore shows the names stored in the run itself.
     */
    @Override
    public Result<List<SingleExecutionCfgResultOutDto>> showTaskResultByTaskId(String configTaskId) {
        Locale locale = LocaleContextHolder.getLocale();
        List<SingleExecutionCfgResultOutDto> list = Lists.newArrayList();
        if (Utils.isEmpty(configTaskId)) {
            log.error("Input configTask id is null.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        ConfigTask configTask = configTaskDBService.queryConfigTaskById(configTaskId);
        if (configTask == null) {
            log.error("configTask is not exist.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("task.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.id.empty", null);
        }

        list = transformConfigResultDTO(configTask.getAllConfigResults(), null, null);
        return Utils.success(list);
    }

    /**
     * Builds result rows from a task's run history. When deviceId is given, that device's backup
     * files are indexed by file name, and its network, site and model names are looked up once to
     * override the names stored in each result; without it the stored names stand. Runs are walked
     * from the last index down, and since this file appends runs as they start, the newest is
     * first. A run left with no device rows is dropped entirely.
     */
    private List<SingleExecutionCfgResultOutDto> transformConfigResultDTO(List<SingleExecutionConfigResult> allResults,
            String deviceId, String configType) {
        List<SingleExecutionCfgResultOutDto> list = Lists.newArrayList();
        if (Utils.isEmpty(allResults)) {
            return list;
        }
        Map<String, MaintenanceFile> backupFileMap = Maps.newHashMap();
        // Files are keyed by file name, so if two share a name the later one in the list wins.
        if (!Utils.isEmpty(deviceId)) {
            List<MaintenanceFile> files = maintenanceDBService.queryBackupFileByDeviceId(deviceId);
            if (!Utils.isEmpty(files)) {
                for (MaintenanceFile file : files) {
                    backupFileMap.put(file.getFileName(), file);
                }
            }
        }
        String siteId = "";
        String siteName = "";
        String networkName = "";
        String modelName = "";
        // The lookups chain from device to network; the site is fetched only when the device has a
        // network id. A missing device or network leaves blank strings, which the name overrides
        // below never apply.
        if (!Utils.isEmpty(deviceId)) {
            Device device = deviceDBService.queryBy(deviceId, new String[] {"networkId", "networkName", "moduleType"});
            String networkId = "";
            if (device != null) {
                networkId = device.getNetworkId();
                networkName = device.getNetworkName();
                modelName = device.getModuleType();
            }
            if (!Utils.isEmpty(networkId)) {
                Network network = networkDBService.queryById(device.getNetworkId(), Lists.newArrayList("siteId", "site"));
                if (network != null) {
                    siteId = network.getSiteId();
                    siteName = network.getSite();
                }
            }

        }

        for (int i = allResults.size() - 1; i >= 0; i--) {
            SingleExecutionConfigResult configResult = allResults.get(i);
            SingleExecutionCfgResultOutDto cfgResultOutDto = new SingleExecutionCfgResultOutDto();
            String executeTime = configResult.getExecuteTime();
            cfgResultOutDto.setExecuteTime(executeTime);
            if (!Utils.isEmpty(executeTime)) {
                cfgResultOutDto.setExecuteTimestamp(Utils.convertString2Date(executeTime).getTime());
            }
            cfgResultOutDto.setDeliverStatusCode(configResult.getDeliverStatus());
            // The run keeps both the raw status code and its display text. The restore check below
            // compares that display text against "Delivering".
            cfgResultOutDto.setDeliverStatus(ConfigTaskUtils.transformMessage(configResult.getDeliverStatus()));
            List<DeviceConfigResultOutDto> configResultOutDtos = Lists.newArrayList();
            if (!Utils.isEmpty(configResult.getConfigResults())) {
                for (DeviceConfigResult deviceConfigResult : configResult.getConfigResults()) {
                    String upgradeFile = deviceConfigResult.getFileName();
                    // For firmware upgrades, device rows without a file name are skipped. These
                    // include the rows rebootDevice2Upgrade appends, which carry only a device id
                    // and a status.
                    if ("Firmware Upgrade".equals(configType) && Utils.isEmpty(upgradeFile)) {
                        continue;
                    }
                    DeviceConfigResultOutDto resultOutDto = new DeviceConfigResultOutDto();
                    resultOutDto.setDeviceId(deviceConfigResult.getDeviceId());
                    resultOutDto.setDeliverStatusCode(deviceConfigResult.getDeliverStatus());
                    resultOutDto.setDeliverStatus(ConfigTaskUtils.transformMessage(deviceConfigResult.getDeliverStatus()));
                    resultOutDto.setResultMessages(deviceConfigResult.getResultMessages());
                    resultOutDto.setFileName(deviceConfigResult.getFileName());
                    resultOutDto.setIpAddr(deviceConfigResult.getDeviceIp());
                    resultOutDto.setMacAddr(deviceConfigResult.getMacAddr());
                    resultOutDto.setSysName(deviceConfigResult.getSysName());
                    resultOutDto.setSiteName(deviceConfigResult.getSiteName());
                    resultOutDto.setNetworkName(deviceConfigResult.getNetworkName());
                    resultOutDto.setModelName(deviceConfigResult.getModelName());
                    // siteId always comes from the looked-up network and is blank when there was
                    // none. The name fields fall back to the stored values when the lookup found
                    // nothing.
                    resultOutDto.setSiteId(siteId);
                    if (!Utils.isEmpty(siteName)) {
                        resultOutDto.setSiteName(siteName);
                    }
                    if (!Utils.isEmpty(networkName)) {
                        resultOutDto.setNetworkName(networkName);
                    }
                    if (!Utils.isEmpty(modelName)) {
                        resultOutDto.setModelName(modelName);
                    }
                    // resultMessage is derived in steps, each later rule overriding the earlier
                    // ones. It starts as "Done" when the device delivered. Failure messages are
                    // then deduplicated through a HashSet and joined with "--->", so their order
                    // isn't fixed: ["timeout","timeout","auth"] becomes "timeout--->auth" or
                    // "auth--->timeout". Next comes the restore case, and finally, for firmware
                    // upgrades, the first result message's status field or else the raw deliver
                    // status.
                    String resultMessage = "";
                    if ("Done".equals(deviceConfigResult.getDeliverStatus())) {
                        resultMessage = "Done";
                    }
                    if (!Utils.isEmpty(deviceConfigResult.getFailedMessages())) {
                        Set<String> results = Sets.newHashSet(deviceConfigResult.getFailedMessages());
                        resultMessage = StringUtils.join(results, "--->");
                    }
                    // A device reporting a restored configuration while its run is still shown as
                    // delivering is displayed as "Delivering". cfgResultOutDto's status here is
                    // already the transformed text, not the raw code.
                    if ("Done(Configuration is restored)".equals(resultMessage)
                            && "Delivering".equals(cfgResultOutDto.getDeliverStatus())) {
                        resultMessage = "Delivering";
                    }

                    if ("Firmware Upgrade".equals(configType)) {
                        List<JSONObject> rs = deviceConfigResult.getResultMessages();
                        if (rs == null || rs.isEmpty()) {
                            resultMessage = deviceConfigResult.getDeliverStatus();
                        } else {
                            resultMessage = deviceConfigResult.getResultMessages().get(0).getString("status");
                        }
                    }

                    resultOutDto.setPreviousFwVersion(deviceConfigResult.getPreviousFwVersion());
                    resultOutDto.setUpgradeFwVersion(deviceConfigResult.getUpgradeFwVersion());
                    resultOutDto.setResultMessage(ConfigTaskUtils.transformMessage(resultMessage));
                    // When the device has a backup file of the same name, that file's ids,
                    // baseline flag, site id and network id replace the values set above.
                    if (!Utils.isEmpty(backupFileMap) && !Utils.isEmpty(resultOutDto.getFileName())) {
                        MaintenanceFile file = backupFileMap.get(resultOutDto.getFileName());
                        if (file != null) {
                            resultOutDto.setBaseLined(file.getBaseLined());
                            resultOutDto.setFileId(file.getId());
                            resultOutDto.setGridFsId(file.getFileId());
                            resultOutDto.setSiteId(file.getSiteId());
                            resultOutDto.setNetworkId(file.getNetworkId());
                        }
                    }
                    configResultOutDtos.add(resultOutDto);
                }
            }
            cfgResultOutDto.setConfigResults(configResultOutDtos);
            if (!Utils.isEmpty(cfgResultOutDto.getConfigResults())) {
                list.add(cfgResultOutDto);
            }

        }
        return list;
    }

    /**
     * Returns the task's content in a map holding "configType" plus either "quickConfig" (the
     * stored QuickConfig as returned) or "profile" (converted to a DTO). Other config types get
     * only the "configType" entry. A null configType makes the String switch throw
     * NullPointerException.
     */
    @Override
    public Result<Map<String, Object>> showConfigContentSetting(String configTaskId) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(configTaskId)) {
            log.error("Input configTask id is null.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        ConfigTask configTask = configTaskDBService.queryConfigTaskById(configTaskId);
        if (configTask == null) {
            log.error("configTask is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        String configType = configTask.getConfigType();
        Map<String, Object> map = Maps.newHashMap();
        map.put("configType", configType);
        switch (configType) {
            case "Quick Config":
                QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(configTask.getConfigContentId());
                map.put("quickConfig", quickConfig);
                break;
            case "Advanced Config":
                // An Advanced Config task must reference a profile. An empty id and a missing
                // profile both raise the same not-exist error.
                if (Utils.isEmpty(configTask.getConfigContentId())) {
                    String message = messageSource.getMessage("common.data.not.exist", null, locale);
                    log.error("Profile[" + configTask.getFunction() + "] not found.", Utils.getLineInfo());
                    throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
                }
                Profile profile = profileDBService.queryProfileById(configTask.getConfigContentId());
                if (profile == null) {
                    String message = messageSource.getMessage("common.data.not.exist", null, locale);
                    log.error("Profile[" + configTask.getFunction() + "] not found.", Utils.getLineInfo());
                    throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
                }
                map.put("profile", AssemblerUtils.getProfileDtoAssembler().toDto(profile));
                break;
        }
        return Utils.success(map);
    }

    /**
     * Replaces a task's settings with a new ConfigTask built from the input, carrying over from
     * the stored task the fields users may not edit. After validation it recomputes times, brings
     * the linked schedule record in line with the new timing and opens a new delivering run for a
     * one-time immediate task. It then saves the task and pushes Quick Config or Advanced Config
     * content; the push helpers submit only for one-time immediate tasks. It returns the push
     * helper's result, or the failed validation result.
     */
    @Override
    public Result<Void> updateTaskSeting(ConfigTaskInDto inDTO) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(inDTO.getConfigTaskId())) {
            log.error("Input configTask id is null.");
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        ConfigTask dBconfigTask = configTaskDBService.queryConfigTaskById(inDTO.getConfigTaskId());
        if (dBconfigTask == null) {
            log.error("configTask is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        // Authority is first checked on the devices stored on the task, each looked up fresh in
        // the device table. checkConfigTaskInDto is later given the write list for the submitted
        // task. checkAllDbDeviceWriteAuthority throws rather than returning a failed result.
        Result<Void> rs = this.checkAllDbDeviceWriteAuthority(dBconfigTask.getDevices());
        if (!rs.isSuccess()) {
            return rs;
        }
        // Backup, Restore and Firmware Upgrade tasks keep their stored name, so any name in the
        // input is overwritten before validation.
        if ("Backup".equals(dBconfigTask.getConfigType()) || "Restore".equals(dBconfigTask.getConfigType())
                || "Firmware Upgrade".equals(dBconfigTask.getConfigType())) {
            inDTO.setTaskName(dBconfigTask.getTaskName());
        }
        rs = ConfigTaskUtils.checkConfigTaskInDto(inDTO, false, getUserWriteAuthority());
        if (!rs.isSuccess()) {
            return rs;
        }

        // collectDeviceMap fills these three maps from the submitted devices. deviceMap later
        // supplies the run rows and the device list for the Quick Config template lookup, and
        // networkIdOfProbeMap routes submissions to probes.
        Map<String, Device> deviceMap = Maps.newHashMap();
        Map<String, MaintenanceFile> fileMap = Maps.newHashMap();
        Map<String, Probe> networkIdOfProbeMap = Maps.newHashMap();
        ConfigTaskUtils.collectDeviceMap(inDTO.getDevices(), deviceMap, fileMap, networkIdOfProbeMap);
        ConfigTask newConfigTask = ConfigTaskUtils.transformTaskInDto(inDTO, deviceMap, fileMap);

        newConfigTask.setProtocolMethod(dBconfigTask.getProtocolMethod());
        // The create user id becomes the editing user, while the create user name stays that of
        // the original creator.
        newConfigTask.setCreateUserId(this.getUser() == null ? null : this.getUser().getUserId());
        newConfigTask.setCreateUserName(dBconfigTask.getCreateUserName());
        // 不可编辑
        newConfigTask.setConfigType(dBconfigTask.getConfigType());
        newConfigTask.setUserRoleLevel(dBconfigTask.getUserRoleLevel());
        String status = dBconfigTask.getStatus();
        // An ended task (status "3") becomes active ("1") again once edited; active and paused
        // tasks keep their status.
        if ("3".equals(status)) {
            status = "1";
        }
        newConfigTask.setStatus(status);
        newConfigTask.setCreateTime(dBconfigTask.getCreateTime());
        newConfigTask.setUpdateTime(new Date());
        newConfigTask.setExecuteTime(dBconfigTask.getExecuteTime());
        newConfigTask.setExecuteDate(new Date());
        newConfigTask.setStartTime(dBconfigTask.getStartTime());
        newConfigTask.setConfigContentId(dBconfigTask.getConfigContentId());
        // Run history, latest result, end time, schedule record id and task histories are carried
        // over from the stored task. The modification entry below is therefore appended to the
        // stored history list.
        newConfigTask.setAllConfigResults(dBconfigTask.getAllConfigResults());

        newConfigTask.setLatestResult(dBconfigTask.getLatestResult());
        newConfigTask.setEndTime(dBconfigTask.getEndTime());
        newConfigTask.setScheduleTaskInfoId(dBconfigTask.getScheduleTaskInfoId());
        newConfigTask.setTaskHistories(dBconfigTask.getTaskHistories());
        newConfigTask.setCustomViewConfig(dBconfigTask.isCustomViewConfig());
        // fillConfigFunction recomputes the ON/OFF suffix from the stored Quick Config content;
        // other config types keep the stored function.
        String function = this.fillConfigFunction(dBconfigTask, dBconfigTask.getFunction());
        newConfigTask.setFunction(function);
        // 增加任务历史
        TaskHistory modifyHistory = new TaskHistory();
        modifyHistory.setDate(new Date());
        modifyHistory.setAction("Task Modified");
        modifyHistory.setDescription(this.getUser().getUserName() + " modified the task settings");
        List<TaskHistory> taskHistories = newConfigTask.getTaskHistories();
        taskHistories.add(modifyHistory);
        newConfigTask.setTaskHistories(taskHistories);
        // 执行时间重置
        calculateNextExecuteTime(newConfigTask);
        // 立即执行的任务不需要定时任务
        if (!newConfigTask.isRecurrent() && newConfigTask.isImmediatelyExecute()) {
            // Clearing the copied schedule record id makes the second branch below delete the
            // stored record once a task becomes one-time and immediate.
            newConfigTask.setScheduleTaskInfoId(null);
        }
        // Three cases follow for the schedule record. If the stored task had a record and the
        // edited task isn't one-time immediate, the record's date and schedule id are refreshed.
        // If the stored record exists but the id was cleared above, the record is deleted. If
        // there was no record and the edited task now has a specific date or a recurring schedule,
        // ConfigTaskUtils.recordScheduleTaskInfo is handed the task. A task with no record that
        // stays immediate matches none of these.
        if (!Utils.isEmpty(dBconfigTask.getScheduleTaskInfoId()) && !Utils.isEmpty(newConfigTask.getScheduleTaskInfoId())) {
            ScheduleTaskInfo scheduleTaskInfo = scheduleTaskDBService.queryById(newConfigTask.getScheduleTaskInfoId());
            if (scheduleTaskInfo != null) {
                scheduleTaskInfo.setSpecificDate(newConfigTask.getSpecificDate());
                scheduleTaskInfo.setScheduleId(newConfigTask.getScheduleId());
                scheduleTaskInfo.setUpdateTime(new Date());
                scheduleTaskDBService.updateScheculeTask(scheduleTaskInfo);
            }
        }
        if (!Utils.isEmpty(dBconfigTask.getScheduleTaskInfoId()) && Utils.isEmpty(newConfigTask.getScheduleTaskInfoId())) {
            scheduleTaskDBService.deleteScheduleTask(dBconfigTask.getScheduleTaskInfoId());
        }
        if (Utils.isEmpty(dBconfigTask.getScheduleTaskInfoId())
                && ((!newConfigTask.isRecurrent() && newConfigTask.getSpecificDate() != null)
                        || (newConfigTask.isRecurrent() && newConfigTask.getScheduleId() != null))) {
            ConfigTaskUtils.recordScheduleTaskInfo(newConfigTask, newConfigTask.getConfigType());
        }
        // A one-time immediate edit opens a new run: one "Delivering" row for each device found in
        // deviceMap, skipping devices absent there. The run is appended to the history, and the
        // task becomes active with latest result "Delivering". The execute time is set again here,
        // overriding what calculateNextExecuteTime wrote just before.
        if (!newConfigTask.isRecurrent() && newConfigTask.isImmediatelyExecute()) {
            Date date = new Date();
            String excuateTime = Utils.convertDate2String(date);
            newConfigTask.setExecuteTime(excuateTime);
            newConfigTask.setExecuteDate(new Date());
            List<DeviceConfigResult> configResults = Lists.newArrayList();
            for (ConfigDevice configDevice : newConfigTask.getDevices()) {
                Device device = deviceMap.get(configDevice.getId());
                if (device == null) {
                    continue;
                }
                DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
                deviceConfigResult.setDeviceId(device.getId());
                deviceConfigResult.setDeviceIp(device.getIpAddr());
                deviceConfigResult.setMacAddr(device.getMacAddr());
                deviceConfigResult.setSysName(device.getSysName());
                deviceConfigResult.setSiteName(device.getSiteName());
                deviceConfigResult.setNetworkName(device.getNetworkName());
                deviceConfigResult.setModelName(device.getModuleType());
                deviceConfigResult.setExecuteTime(excuateTime);
                deviceConfigResult.setConfigScheduleId(newConfigTask.getConfigTaskId());
                deviceConfigResult.setDeliverStatus("Delivering");
                configResults.add(deviceConfigResult);
            }
            SingleExecutionConfigResult singleExecutionConfigResult = new SingleExecutionConfigResult();
            singleExecutionConfigResult.setExecuteTime(excuateTime);
            singleExecutionConfigResult.setDeliverStatus("Delivering");
            singleExecutionConfigResult.setConfigResults(configResults);
            List<SingleExecutionConfigResult> allConfigResults = newConfigTask.getAllConfigResults();
            // A task with no runs yet gets a fresh list so the new run can be appended.
            if (Utils.isEmpty(allConfigResults)) {
                allConfigResults = Lists.newArrayList();
            }
            allConfigResults.add(singleExecutionConfigResult);
            newConfigTask.setAllConfigResults(allConfigResults);
            newConfigTask.setStartTime(date);
            newConfigTask.setStatus("1");
            newConfigTask.setLatestResult("Delivering");
        }
        configTaskDBService.updateConfigTask(newConfigTask);
        String configType = newConfigTask.getConfigType();
        // 推送到core
        switch (configType) {
            // Config types other than these two are saved without a push, and the method returns
            // the validation result.
            case "Quick Config":
                rs = this.addQuickConfig2CoreServer(newConfigTask, new ArrayList<>(deviceMap.values()), networkIdOfProbeMap);
                break;
            case "Advanced Config":
                rs = this.addAdvanceConfig2CoreServer(newConfigTask, networkIdOfProbeMap);
                break;
        }
        return rs;
    }

    /**
     * 快速配置任务：按配置项的启用/禁用状态重写功能名称末尾的 ON/OFF。
     *
     * @param configTask
     * @param function
     * @return
     */
    private String fillConfigFunction(ConfigTask configTask, String function) {
        if (!"Quick Config".equals(configTask.getConfigType())) {
            return function;
        }
        // The function is returned unchanged when the Quick Config is missing or has no items; its
        // config category itself is read without a null check.
        QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(configTask.getConfigContentId());
        if (quickConfig == null || Utils.isEmpty(quickConfig.getConfigCategory().getConfigItems())) {
            return function;
        }
        // Normalises and then strips the old suffix: "Telnet Off" becomes "Telnet OFF" and then
        // "Telnet". Everything after the first " ON" or " OFF" is dropped along with it. The
        // replace calls change every "On" and "Off" in the name, not only the suffix.
        function = function.replace("On", "ON");
        function = function.replace("Off", "OFF");
        if (function.contains(" ON")) {
            function = function.split(" ON")[0];
        } else {
            if (function.contains(" OFF")) {
                function = function.split(" OFF")[0];
            }
        }
        // The first item whose value is Enable or Disable decides the suffix, and items with other
        // values are passed over. If none matches, the name is returned without any suffix.
        // Example: items [Auto, Disable, Enable] turn "Telnet" into "Telnet OFF".
        for (ConfigItem configItem : quickConfig.getConfigCategory().getConfigItems()) {
            if ("Enable".equals(configItem.getValue())) {
                function = function + " ON";
                break;
            }
            if ("Disable".equals(configItem.getValue())) {
                function = function + " OFF";
                break;
            }
        }
        return function;
    }

    /**
     * Checks each device id against the current device table. Devices no longer stored are
     * skipped, so a task whose devices were all removed passes. A device in an unwritable network
     * throws, so the success result is the only value this returns.
     */
    private Result<Void> checkAllDbDeviceWriteAuthority(List<ConfigDevice> devices) {
        Locale locale = LocaleContextHolder.getLocale();
        for (ConfigDevice device : devices) {
            Device deviceDB = deviceDBService.queryDeviceById(device.getId());
            if (deviceDB == null || getUserWriteAuthority().contains((deviceDB.getNetworkId()))) {
                continue;
            }
            String message = messageSource.getMessage("common.device.not.authority", null, locale);
            log.error("Current user do not have permission to write to the network[" + deviceDB.getNetworkName() + "]");
            throw new ServiceException(ErrorTag.SYSTEM_TIPS, message, "common.device.not.authority", null);
        }
        return Utils.success(null);
    }

    /**
     * Sets run timing by the first case that matches. A one-time immediate task gets the current
     * time as execute, start and next execute time. A one-time task with a specific date starts
     * and next runs at that date. A recurring task gets the time
     * ScheduleUtils.calculateExecuteTimeFromNow computes from its schedule. If the schedule is
     * missing, has no further time, or no case matches, the task keeps the times it already had;
     * only the no-further-time case logs a warning.
     */
    private void calculateNextExecuteTime(ConfigTask newConfigTask) {
        if (!newConfigTask.isRecurrent() && newConfigTask.isImmediatelyExecute()) {
            Date date = new Date();
            String executeTime = Utils.convertDate2String(date);
            newConfigTask.setExecuteTime(executeTime);
            newConfigTask.setExecuteDate(date);
            newConfigTask.setStartTime(date);
            newConfigTask.setNextExecuteTime(date);
            return;
        }
        if (!newConfigTask.isRecurrent() && newConfigTask.getSpecificDate() != null) {
            newConfigTask.setStartTime(newConfigTask.getSpecificDate());
            newConfigTask.setNextExecuteTime(newConfigTask.getSpecificDate());
            return;
        }
        if (newConfigTask.isRecurrent() && !Utils.isEmpty(newConfigTask.getScheduleId())) {
            Schedule schedule = scheduleDBService.queryById(newConfigTask.getScheduleId());
            if (schedule != null) {
                Result<Date> result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
                if (result.isSuccess()) {
                    newConfigTask.setNextExecuteTime(result.getValue());
                    newConfigTask.setStartTime(result.getValue());
                } else {
                    log.warn("schedule:{} has not next exeuteTime,errorMsg:{}", newConfigTask.getScheduleId(), result.getMsg());
                }
            }
        }
    }

    /**
     * Reruns an ended task (status "3") as a new task built from the input, keeping the stored
     * protocol method, config type and function. The old task record isn't changed here. Quick
     * Config content is copied into a new QuickConfig tied to the new task, while Advanced Config
     * reuses the same profile. The new task is saved and then pushed, as in updateTaskSeting.
     */
    @Override
    public Result<Void> rebootConfigTask(ConfigTaskInDto inDTO) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        Result<Void> rs = Utils.success(null);
        if (Utils.isEmpty(inDTO.getConfigTaskId())) {
            log.error("Input configTask id is null.");
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        ConfigTask dBconfigTask = configTaskDBService.queryConfigTaskById(inDTO.getConfigTaskId());
        if (dBconfigTask == null) {
            log.error("configTask is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        if (!"3".equals(dBconfigTask.getStatus())) {
            log.error("configTask is not end.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        rs = this.checkAllDbDeviceWriteAuthority(dBconfigTask.getDevices());
        if (!rs.isSuccess()) {
            return rs;
        }
        rs = ConfigTaskUtils.checkConfigTaskInDto(inDTO, true, getUserWriteAuthority());
        if (!rs.isSuccess()) {
            return rs;
        }

        Map<String, Device> deviceMap = Maps.newHashMap();
        Map<String, MaintenanceFile> fileMap = Maps.newHashMap();
        Map<String, Probe> networkIdOfProbeMap = Maps.newHashMap();
        ConfigTaskUtils.collectDeviceMap(inDTO.getDevices(), deviceMap, fileMap, networkIdOfProbeMap);

        ConfigTask newConfigTask = ConfigTaskUtils.transformTaskInDto(inDTO, deviceMap, fileMap);
        // 任务固有信息
        newConfigTask.setTaskName(newConfigTask.getTaskName());
        // Ownership moves to the current user and role level, unlike updateTaskSeting, which keeps
        // the creator's name.
        newConfigTask.setCreateUserId(this.getUser() == null ? null : this.getUser().getUserId());
        String usrName = this.getUser() == null ? "" : this.getUser().getUserName();
        newConfigTask.setCreateUserName(usrName);
        newConfigTask.setUserRoleLevel(this.getRoleLevel());

        newConfigTask.setProtocolMethod(dBconfigTask.getProtocolMethod());
        // configType is read back from the new task after ConfigTaskUtils.initConfigTask, which is
        // handed the stored type and function.
        ConfigTaskUtils.initConfigTask(newConfigTask, dBconfigTask.getConfigType(), dBconfigTask.getFunction(), deviceMap);
        String configType = newConfigTask.getConfigType();
        Date now = new Date();

        switch (configType) {
            case "Quick Config":
                // The category object is shared by reference with the new QuickConfig, which gets
                // its own id. The new QuickConfig is saved before the task, so the task's
                // configContentId points at a stored record.
                QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(dBconfigTask.getConfigContentId());
                QuickConfig newQuickConfig = new QuickConfig();
                newQuickConfig.setQuickConfigId(Utils.getUUID());
                newQuickConfig.setCreateTime(now);
                newQuickConfig.setUpdateTime(now);
                newQuickConfig.setConfigTaskId(newConfigTask.getConfigTaskId());
                newQuickConfig.setConfigCategory(quickConfig.getConfigCategory());
                newConfigTask.setConfigContentId(newQuickConfig.getQuickConfigId());
                // 保存新的QuickConfig
                quickConfigDBService.saveQuickConfig(newQuickConfig);
                String function = this.fillConfigFunction(dBconfigTask, dBconfigTask.getFunction());
                newConfigTask.setFunction(function);
                break;
            case "Advanced Config":
                // The profile's protocol method and custom-view flag replace the values set
                // earlier, so an Advanced Config rerun follows the profile.
                Profile profile = profileDBService.queryProfileById(dBconfigTask.getConfigContentId());
                if (profile == null) {
                    log.error("profile is not exist in db.--{}", Utils.getLineInfo());
                    String message = messageSource.getMessage("common.data.not.exist", null, locale);
                    throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
                }
                newConfigTask.setConfigContentId(profile.getProfileId());
                newConfigTask.setProtocolMethod(profile.getProtocolMethod());
                newConfigTask.setCustomViewConfig(profile.getCustomViewConfig());
                break;
        }
        configTaskDBService.saveConfigTask(newConfigTask);

        switch (configType) {
            case "Quick Config":
                rs = this.addQuickConfig2CoreServer(newConfigTask, new ArrayList<>(deviceMap.values()), networkIdOfProbeMap);
                break;
            case "Advanced Config":
                rs = this.addAdvanceConfig2CoreServer(newConfigTask, networkIdOfProbeMap);
                break;
        }
        return rs;
    }

    /**
     * Returns history entries in stored order but drops every "Task End" entry except one in the
     * final position. Example: [Task Create, Task End, Task Modified, Task End] becomes [Task
     * Create, Task Modified, Task End].
     */
    @Override
    public Result<List<TaskHistoryOutDTO>> showTaskHistoryRecord(String taskId) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(taskId)) {
            log.error("Input configTask id is null.");
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        ConfigTask configTask = configTaskDBService.queryConfigTaskById(taskId);
        if (configTask == null) {
            log.error("configTask is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        List<TaskHistoryOutDTO> list = Lists.newArrayList();
        if (Utils.isEmpty(configTask.getTaskHistories())) {
            return Utils.success(list);
        }
        for (int i = 0; i < configTask.getTaskHistories().size(); i++) {
            TaskHistory history = configTask.getTaskHistories().get(i);
            TaskHistoryOutDTO historyOutDTO = new TaskHistoryOutDTO();
            // Entries without a date leave both date fields unset.
            if (history.getDate() != null) {
                historyOutDTO.setDate(history.getDate());
                historyOutDTO.setDatestamp(history.getDate().getTime());
            }
            historyOutDTO.setAction(history.getAction());
            historyOutDTO.setDescription(history.getDescription());
            if (!"Task End".equals(historyOutDTO.getAction()) || i == configTask.getTaskHistories().size() - 1) {
                list.add(historyOutDTO);
            }
        }
        return Utils.success(list);
    }

    /**
     * Pages an explicit set of task ids with the caller's sorts and the role-level filter only.
     * Unlike generatePageInMap it adds no status or config type filter and no default sort, so
     * ended tasks and any config type can appear.
     */
    @Override
    public PageOutDto<ConfigTaskOutDto> pageTaskByIds(PagesInDto<List<String>> taskPageDto) {
        Locale locale = LocaleContextHolder.getLocale();
        if (taskPageDto.getEntity() == null) {
            log.error("Input PageTaskInDto is null.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        Integer pageNo = taskPageDto.getPageNo();
        Integer pageSize = taskPageDto.getPageSize();
        Map<String, String> sorts = taskPageDto.getSorts();
        List<String> configTaskIds = taskPageDto.getEntity();
        Map<String, Object> inputMap = Maps.newHashMap();
        inputMap.put("pageNo", pageNo);
        inputMap.put("pageSize", pageSize);
        inputMap.put("sorts", sorts);
        inputMap.put("taskIds", configTaskIds);
        inputMap.put("userRoleLevel", this.getRoleLevel());
        PageOutDto<ConfigTaskOutDto> pageOutDto = new PageOutDto<>();

        long total = configTaskDBService.countConfigTasks(inputMap);
        if (total == 0) {
            return pageOutDto;
        }
        List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap,
                new String[] {"status", "configType", "protocolMethod", "latestResult", "taskName", "recurrent",
                        "executeTime", "createUserName", "function", "nextExecuteTime", "createTime", "startTime",
                        "endTime", "updateTime", "devices.networkId",});
        pageOutDto.setTotal(total);
        pageOutDto.setList(transformConfigTaskDTO(list));
        return pageOutDto;
    }

    /**
     * Finds the tasks of the given config type that involve the device and shows the runs of the
     * first one returned. Only Backup passes the device id on, which lets transformConfigResultDTO
     * attach backup file details and the device's current site, network and model. A Firmware
     * Upgrade type additionally filters out rows without a file.
     */
    @Override
    public Result<List<SingleExecutionCfgResultOutDto>> showTaskResultByDeviceId(DeviceInDto deviceInDto) {
        List<SingleExecutionCfgResultOutDto> list = Lists.newArrayList();
        Map<String, Object> inputMap = Maps.newHashMap();
        inputMap.put("configTypes", Lists.newArrayList(deviceInDto.getConfigType()));
        inputMap.put("relationDeviceIds", Sets.newHashSet(deviceInDto.getDeviceId()));
        // Only allConfigResults is requested, which is all transformConfigResultDTO reads from the
        // task.
        List<ConfigTask> taskList = configTaskDBService.pageConfigTasks(inputMap, new String[] {"allConfigResults"});
        if (Utils.isEmpty(taskList)) {
            return Utils.success(list);
        }
        String deviceId = null;
        if ("Backup".equals(deviceInDto.getConfigType())) {
            deviceId = deviceInDto.getDeviceId();
        }
        list = transformConfigResultDTO(taskList.get(0).getAllConfigResults(), deviceId, deviceInDto.getConfigType());
        return Utils.success(list);
    }


    /**
     * Lists a task's devices that lie in networks the user may write. Devices the device table
     * still returns are shown from current data with a live status. Ids it no longer returns stay
     * in deviceIds and are shown from the snapshot stored on the task, with notExist set and no
     * status.
     */
    @Override
    public Result<List<ConfigDeviceOutDto>> showTaskDevicesByTaskId(String taskId) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(taskId)) {
            log.error("Input configTask id is null.");
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        ConfigTask configTask = configTaskDBService.queryConfigTaskById(taskId);
        if (configTask == null) {
            log.error("configTask is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }

        List<ConfigDeviceOutDto> list = Lists.newArrayList();
        if (Utils.isEmpty(configTask.getDevices())) {
            return Utils.success(list);
        }
        List<String> deviceIds = configTask.getDevices().stream().map(e -> e.getId()).collect(Collectors.toList());
        List<Device> devices = deviceDBService.queryDeviceInIds(deviceIds);

        if (!Utils.isEmpty(devices)) {
            for (Device deviceDB : devices) {
                if (!getUserWriteAuthority().contains((deviceDB.getNetworkId()))) {
                    continue;
                }
                ConfigDeviceOutDto deviceOutDto = new ConfigDeviceOutDto();
                deviceOutDto.setId(deviceDB.getId());
                deviceOutDto.setStatus(DeviceStatusEnum.getValueString(deviceDB.getStatus()));
                deviceOutDto.setSysName(deviceDB.getSysName());
                deviceOutDto.setIpAddr(deviceDB.getIpAddr());
                deviceOutDto.setDeviceType(deviceDB.getDeviceType());
                deviceOutDto.setMacAddr(deviceDB.getMacAddr());
                deviceOutDto.setModuleType(deviceDB.getModuleType());
                deviceOutDto.setNetworkId(deviceDB.getNetworkId());
                deviceOutDto.setNetworkName(deviceDB.getNetworkName());
                deviceOutDto.setSiteName(deviceDB.getSiteName());
                deviceOutDto.setNotExist(false);
                list.add(deviceOutDto);
                // Removing found ids leaves only the vanished devices for the second loop, where
                // the same authority filter applies to the snapshot's network id.
                deviceIds.remove(deviceDB.getId());
            }
        }
        if (!Utils.isEmpty(deviceIds)) {
            for (ConfigDevice device : configTask.getDevices()) {
                if (deviceIds.contains(device.getId()) && getUserWriteAuthority().contains((device.getNetworkId()))) {
                    ConfigDeviceOutDto deviceOutDto = new ConfigDeviceOutDto();
                    deviceOutDto.setId(device.getId());
                    deviceOutDto.setSysName(device.getSysName());
                    deviceOutDto.setIpAddr(device.getDeviceIp());
                    deviceOutDto.setDeviceType(device.getDeviceType());
                    deviceOutDto.setMacAddr(device.getMacAddr());
                    deviceOutDto.setModuleType(device.getModuleType());
                    deviceOutDto.setNetworkId(device.getNetworkId());
                    deviceOutDto.setNetworkName(device.getNetworkName());
                    deviceOutDto.setSiteName(device.getSiteName());
                    deviceOutDto.setNotExist(true);
                    list.add(deviceOutDto);
                }
            }
        }
        return Utils.success(list);
    }

    /**
     * Cancels the device's task of the given config type, using the first task the query returns
     * and failing when there is none. The task is ended (status "3") with latest result "Failed",
     * and its last run and first device row are marked Failed with "<type> is canceled". For
     * firmware upgrades the text is "Upgrade is canceled" and is also appended to the result
     * messages. The schedule record is deleted, and ConfigTaskUtils then updates the device's
     * latest result and maintenance file status.
     */
    @Override
    public Result<Void> cancelCofigTaskByDeviceId(DeviceInDto deviceInDto) {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        Map<String, Object> inputMap = Maps.newHashMap();
        String configType = deviceInDto.getConfigType();
        boolean isUpgrade = "Firmware Upgrade".equals(configType);
        inputMap.put("configTypes", Lists.newArrayList(configType));
        inputMap.put("relationDeviceIds", Sets.newHashSet(deviceInDto.getDeviceId()));
        List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap);
        if (Utils.isEmpty(list)) {
            log.error("configTask is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }

        ConfigTask configTask = list.get(0);
        String deliverStatus = "Failed";
        configTask.setLatestResult(deliverStatus);
        configTask.setStatus("3");
        if (!Utils.isEmpty(configTask.getAllConfigResults())) {
            SingleExecutionConfigResult singleConfigResult =
                    configTask.getAllConfigResults().get(configTask.getAllConfigResults().size() - 1);
            singleConfigResult.setDeliverStatus(deliverStatus);
            singleConfigResult.setExecuteTime(Utils.convertDate2String(new Date()));
            // Only the first device row of the last run is marked; the other rows keep their
            // status.
            DeviceConfigResult configResult = configTask.getAllConfigResults().get(
                    configTask.getAllConfigResults().size() - 1).getConfigResults().get(0);
            configResult.setDeliverStatus(deliverStatus);
            if (isUpgrade) {
                configType = "Upgrade";
            }
            String msg = configType + " is canceled";
            List<String> msgs = Lists.newArrayList(msg);
            configResult.setFailedMessages(msgs);
            if (isUpgrade) {
                configResult.setResultMessages(ConfigTaskUtils.addMessages(configResult.getResultMessages(), msg));
            }
        }
        // 如果是定时任务，则删除对应的定时任务
        if (!Utils.isEmpty(configTask.getScheduleTaskInfoId())) {
            scheduleTaskDBService.deleteScheduleTask(configTask.getScheduleTaskInfoId());
        }
        // The schedule id is cleared even when there was none, so the saved task points at no
        // record.
        configTask.setScheduleTaskInfoId(null);
        configTaskDBService.updateConfigTask(configTask);

        // These steps run after the save, once the task holds its final Failed state.
        ConfigTaskUtils.updateDeviceLatestResult(configTask, true);
        ConfigTaskUtils.releaseMaintanceFileStatus(Lists.newArrayList(configTask));
        return Utils.success(null);

    }

    /**
     * Shows the settings of the first task of the given type that involves the device, or an empty
     * TaskSetingOutDto when there is none.
     */
    @Override
    public Result<TaskSetingOutDto> showTaskSetingByDeviceId(DeviceInDto deviceInDto) throws Exception {
        Map<String, Object> inputMap = Maps.newHashMap();
        inputMap.put("configTypes", Lists.newArrayList(deviceInDto.getConfigType()));
        inputMap.put("relationDeviceIds", Sets.newHashSet(deviceInDto.getDeviceId()));
        List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap);
        TaskSetingOutDto outDto = new TaskSetingOutDto();
        if (Utils.isEmpty(list)) {
            return Utils.success(outDto);
        }
        outDto = transformTaskSetingDTO(list.get(0));
        return Utils.success(outDto);
    }

    /**
     * Sends a reboot to one device for its Firmware Upgrade task. It first checks the device, the
     * user's write authority, the network's probe and that the probe is usable, and requires a
     * Reboot template for the device. It finds or creates the device's Firmware Upgrade task and
     * records a new delivering run unless the device already waits for a reboot. It then submits
     * at most two templates, next boot image then reboot, to that probe, and finally stores the
     * device's new upgrade status.
     */
    @Override
    public Result<Void> rebootDevice2Upgrade(String deviceId) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        Device deviceDB = deviceDBService.queryDeviceById(deviceId);
        if (deviceDB == null) {
            String message = messageSource.getMessage("device.not.exist", null, locale);
            log.error(message + "----{}", Utils.getLineInfo());
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }
        if (!checkUserWriteAuthority(deviceDB.getNetworkId())) {
            String message = messageSource.getMessage("common.device.not.authority", null, locale);
            log.error(message + "----{}", Utils.getLineInfo());
            throw new ServiceException(ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
        }
        // A network without a probe id has nowhere to receive the batch, so it fails with the
        // Probe not-exist message.
        Network network = networkDBService.selectSimpleNetworkById(deviceDB.getNetworkId());
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            String[] placeholders = {"Probe"};
            String message = messageSource.getMessage("common.object.not.exist", placeholders, locale);
            log.error(message);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.object.not.exist", Lists.newArrayList(placeholders));
        }
        // When the probe isn't usable, the message shows its name if the probe record is found,
        // otherwise the raw probe id.
        if (!probeDBService.checkIsUseable(network.getProbeId())) {
            Probe probe = probeDBService.queryIsOnlineById(network.getProbeId());
            String prbeName = network.getProbeId();
            if (probe != null) {
                prbeName = probe.getProbeName();
            }
            String[] paramS = {prbeName};
            String message = messageSource.getMessage("maintenance.probe.not.available", paramS, locale);
            log.error(message);
            throw new ServiceException(ErrorTag.SYSTEM_TIPS, message, "maintenance.probe.not.available",
                    Lists.newArrayList(paramS));
        }

        // A ServiceException from the template lookup is logged and treated like a missing
        // template, so each failure here ends in the same not-exist error.
        Result<Map<String, ConfigurationTemplate>> rs = null;
        try {
            rs = ConfigTaskUtils.collectConfigTemplate(Lists.newArrayList(deviceDB), "Reboot");
        } catch (ServiceException e) {
            log.error(Utils.getErrorMsg(e));
        }
        if (rs == null || !rs.isSuccess() || Utils.isEmpty(rs.getValue())) {
            log.error("[ERROR] Device template [{}] is not associated with [{}] configuration template.",
                    deviceDB.getModuleType(), "Reboot");
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        // The first template in the returned map is used as the reboot template.
        ConfigurationTemplate rebootTemplate = new ArrayList<>(rs.getValue().values()).get(0);

        Map<String, Object> inputMap = Maps.newHashMap();
        inputMap.put("configTypes", Lists.newArrayList("Firmware Upgrade"));
        inputMap.put("relationDeviceIds", Sets.newHashSet(deviceId));
        List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap);
        ConfigTask configTask = null;
        Date date = new Date();
        String executeTime = "";
        // With no Firmware Upgrade task yet, a one-device immediate task is built by
        // initConfigTask, which already holds one delivering run. That task is then passed to
        // ConfigTaskUtils.initConfigTask and saved. executeTime stays empty in this branch, so the
        // batch carries an empty execute time.
        if (Utils.isEmpty(list)) {
            ConfigDevice configDevice = new ConfigDevice();
            configDevice.setId(deviceDB.getId());
            configDevice.setDeviceIp(deviceDB.getIpAddr());
            configDevice.setDeviceType(deviceDB.getDeviceType());
            configDevice.setMacAddr(deviceDB.getMacAddr());
            configDevice.setNetworkId(deviceDB.getNetworkId());
            configDevice.setMacAddr(deviceDB.getMacAddr());
            configDevice.setSysName(deviceDB.getSysName());
            configDevice.setModuleType(deviceDB.getModuleType());
            configDevice.setSysObjectId(deviceDB.getSysObjectId());
            configDevice.setSiteName(deviceDB.getSiteName());
            configDevice.setNetworkName(deviceDB.getNetworkName());

            String function = "Firmware Upgrade";
            // The same string serves as the task name, config type and function.
            configTask = this.initConfigTask(function, function, function, configDevice);
            String usrName = this.getUser() == null ? "" : this.getUser().getUserName();
            configTask.setCreateUserId(this.getUser() == null ? null : this.getUser().getUserId());
            configTask.setCreateUserName(usrName);
            configTask.setUserRoleLevel(this.getRoleLevel());
            Map<String, Device> deviceMap = Maps.newHashMap();
            deviceMap.put(deviceDB.getId(), deviceDB);
            ConfigTaskUtils.initConfigTask(configTask, function, function, deviceMap);
            configTaskDBService.saveConfigTask(configTask);
        } else {
            configTask = list.get(0);
            executeTime = configTask.getExecuteTime();
            // A device already "Waiting Reboot" keeps the task's stored execute time and runs.
            // Otherwise a new delivering run with bare device rows (no file name) is added and the
            // runs are reordered by sortConfigResults. The batch's execute time then becomes the
            // current time.
            if (!"Waiting Reboot".equals(deviceDB.getUpgradeStatus())) {
                // 恢复投递
                configTask.setExecuteTime(Utils.convertDate2String(date));
                configTask.setExecuteDate(date);
                configTask.setStatus("1");
                configTask.setLatestResult("Delivering");
                // On a resumed delivery the create user id becomes the requesting user.
                configTask.setCreateUserId(this.getUserId());
                List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
                if (Utils.isEmpty(allConfigResults)) {
                    allConfigResults = Lists.newArrayList();
                }
                List<DeviceConfigResult> configResults = Lists.newArrayList();
                for (ConfigDevice device : configTask.getDevices()) {
                    DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
                    deviceConfigResult.setDeviceId(device.getId());
                    deviceConfigResult.setDeliverStatus("Delivering");
                    configResults.add(deviceConfigResult);
                }
                SingleExecutionConfigResult singleExecutionConfigResult = new SingleExecutionConfigResult();
                singleExecutionConfigResult.setDeliverStatus("Delivering");
                singleExecutionConfigResult.setExecuteTime(Utils.convertDate2String(date));
                singleExecutionConfigResult.setConfigResults(configResults);
                allConfigResults.add(singleExecutionConfigResult);
                // 升级结果置最后
                allConfigResults = this.sortConfigResults(allConfigResults);
                configTask.setAllConfigResults(allConfigResults);
                executeTime = Utils.convertDate2String(date);
            }
            configTask.setUpdateTime(date);
            configTaskDBService.updateConfigTask(configTask);
        }

        // The FwNextBootImg template is optional: a ServiceException skips it and leaves only the
        // reboot template. When present, it is sent ahead of the reboot template.
        List<ConfigurationTemplate> templates = Lists.newArrayList();
        try {
            rs = ConfigTaskUtils.collectConfigTemplate(Lists.newArrayList(deviceDB), "FwNextBootImg");
            templates.add(new ArrayList<>(rs.getValue().values()).get(0));
        } catch (ServiceException e) {
            // ignore
        }
        templates.add(rebootTemplate);
        BatchConfig batchConfig = new BatchConfig();
        batchConfig.setTaskType("add-firmware-reboot");
        batchConfig.setConfigTaskId(configTask.getConfigTaskId());
        batchConfig.setExecuteTime(executeTime);
        // The device's upgrade status and the batch's config type are chosen together. A device
        // waiting for a reboot goes to "Rebooting" with type "Firmware Reboot"; any other goes to
        // "Immediate Rebooting" with type "Reboot". The device row is saved only after submission.
        if ("Waiting Reboot".equals(deviceDB.getUpgradeStatus())) {
            deviceDB.setUpgradeStatus("Rebooting");
            batchConfig.setConfigType("Firmware Reboot");
        } else {
            batchConfig.setConfigType("Reboot");
            deviceDB.setUpgradeStatus("Immediate Rebooting");
        }
        batchConfig.setDevices(configTask.getDevices());
        for (ConfigurationTemplate template : templates) {
            ConfigTemplateUtils.enhanceConfigTemplate(template);
        }
        batchConfig.setConfigTemplates(templates);

        List<String> probeIdsTemp = Lists.newArrayList();
        probeIdsTemp.add(network.getProbeId());
        // The batch goes only to the probe of the device's network, with the same task type string
        // inside the batch and as the submission type.
        webApiUtils.submitTask2CoreServerPro(batchConfig, null, "add-firmware-reboot", probeIdsTemp, null, null);
        deviceDB.setUpdateTime(new Date());
        deviceDBService.updateDevices(Lists.newArrayList(deviceDB));
        return Utils.success(null);
    }

    /**
     * Reorders runs so that those with reboot-only device rows (no file name) come first and those
     * with file-named rows come last. A run is added once for each of its device rows, into the
     * group that row matches. Example: runs [U (one row with a file), R (one row without)] become
     * [R, U]. Since transformConfigResultDTO walks runs from the end, the upgrade runs are shown
     * first.
     */
    private List<SingleExecutionConfigResult> sortConfigResults(List<SingleExecutionConfigResult> allConfigResults) {
        List<SingleExecutionConfigResult> rebootResults = Lists.newArrayList();
        List<SingleExecutionConfigResult> upgradeResults = Lists.newArrayList();
        for (SingleExecutionConfigResult cfgConfigResult : allConfigResults) {
            List<DeviceConfigResult> configResults = cfgConfigResult.getConfigResults();
            for (DeviceConfigResult result : configResults) {
                if (Utils.isEmpty(result.getFileName())) {
                    rebootResults.add(cfgConfigResult);
                    continue;
                }
                upgradeResults.add(cfgConfigResult);
            }
        }
        rebootResults.addAll(upgradeResults);
        return rebootResults;
    }

    /**
     * Builds a new active task for a single device that runs once and immediately. It gets a fresh
     * UUID, a "Task Create" history entry and a first run already marked "Delivering" for that
     * device, so the caller only has to save it. Start, execute and next execute times all equal
     * the current time. taskName and configType are used exactly as given.
     */
    private ConfigTask initConfigTask(String taskName, String configType, String function, ConfigDevice configDevice) {
        ConfigTask taskInfo = new ConfigTask();
        taskInfo.setConfigTaskId(Utils.getUUID());
        taskInfo.setTaskName(taskName);
        taskInfo.setFunction(function);
        taskInfo.setCreateUserId(this.getUser() == null ? null : this.getUser().getUserId());
        taskInfo.setCreateUserName(this.getUser() == null ? "" : this.getUser().getUserName());
        taskInfo.setUserRoleLevel(this.getRoleLevel());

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
     * Same listing as showTaskDevicesByTaskId, but across several tasks. Their stored devices are
     * pooled; current devices in writable networks are shown from the device table, and ids it
     * doesn't return are shown from the task snapshots with notExist set. An empty id list or no
     * matching tasks gives an empty list.
     */
    @Override
    public Result<List<ConfigDeviceOutDto>> showTaskDevicesByTaskIds(List<String> taskIds) {
        List<ConfigDeviceOutDto> list = Lists.newArrayList();
        if (Utils.isEmpty(taskIds)) {
            return Utils.success(list);
        }
        List<ConfigTask> tasks = configTaskDBService.queryConfigTaskByIds(taskIds);
        if (Utils.isEmpty(tasks)) {
            return Utils.success(list);
        }
        List<ConfigDevice> configDevices = Lists.newArrayList();
        for (ConfigTask task : tasks) {
            configDevices.addAll(task.getDevices());
        }
        List<String> deviceIds = configDevices.stream().map(e -> e.getId()).collect(Collectors.toList());
        List<Device> devices = deviceDBService.queryDeviceInIds(deviceIds);

        if (!Utils.isEmpty(devices)) {
            for (Device deviceDB : devices) {
                if (!getUserWriteAuthority().contains((deviceDB.getNetworkId()))) {
                    continue;
                }
                ConfigDeviceOutDto deviceOutDto = new ConfigDeviceOutDto();
                deviceOutDto.setId(deviceDB.getId());
                deviceOutDto.setStatus(DeviceStatusEnum.getValueString(deviceDB.getStatus()));
                deviceOutDto.setSysName(deviceDB.getSysName());
                deviceOutDto.setIpAddr(deviceDB.getIpAddr());
                deviceOutDto.setDeviceType(deviceDB.getDeviceType());
                deviceOutDto.setMacAddr(deviceDB.getMacAddr());
                deviceOutDto.setModuleType(deviceDB.getModuleType());
                deviceOutDto.setNetworkId(deviceDB.getNetworkId());
                deviceOutDto.setNetworkName(deviceDB.getNetworkName());
                deviceOutDto.setSiteName(deviceDB.getSiteName());
                deviceOutDto.setNotExist(false);
                list.add(deviceOutDto);
                deviceIds.remove(deviceDB.getId());
            }
        }
        if (!Utils.isEmpty(deviceIds)) {
            for (ConfigDevice device : configDevices) {
                if (deviceIds.contains(device.getId()) && getUserWriteAuthority().contains((device.getNetworkId()))) {
                    ConfigDeviceOutDto deviceOutDto = new ConfigDeviceOutDto();
                    deviceOutDto.setId(device.getId());
                    deviceOutDto.setSysName(device.getSysName());
                    deviceOutDto.setIpAddr(device.getDeviceIp());
                    deviceOutDto.setDeviceType(device.getDeviceType());
                    deviceOutDto.setMacAddr(device.getMacAddr());
                    deviceOutDto.setModuleType(device.getModuleType());
                    deviceOutDto.setNetworkId(device.getNetworkId());
                    deviceOutDto.setNetworkName(device.getNetworkName());
                    deviceOutDto.setSiteName(device.getSiteName());
                    deviceOutDto.setNotExist(true);
                    list.add(deviceOutDto);
                }
            }
        }
        return Utils.success(list);
    }

    /**
     * Builds the filter map that countConfigTasks and pageConfigTasks share, so the total and the
     * page use the same criteria. Only Advanced Config and Quick Config tasks are included.
     * Current listings take the caller's status or else both "1" and "2"; historical ones are
     * fixed to "3" and ignore the caller's status. A default sort is added only when the caller
     * didn't sort on that field, and it is written into the caller's sorts map when one was
     * supplied.
     */
    private Map<String, Object> generatePageInMap(PagesInDto<PageTaskInDto> taskPageDto, boolean isHistorical) {
        PageTaskInDto pageTaskInDto = taskPageDto.getEntity();
        List<String> statues = Lists.newArrayList();
        Map<String, String> sorts = taskPageDto.getSorts();
        if (Utils.isEmpty(sorts)) {
            sorts = Maps.newHashMap();
        }

        if (isHistorical) {
            statues.add("3");
            if (!sorts.containsKey("endTime")) {
                sorts.put("endTime", "DESC");
            }
        } else {
            if (!Utils.isEmpty(pageTaskInDto.getStatus())) {
                statues.add(pageTaskInDto.getStatus());
            } else {
                statues.add("1");
                statues.add("2");
            }
            if (!sorts.containsKey("createTime")) {
                sorts.put("createTime", "DESC");
            }
        }
        Integer pageNo = taskPageDto.getPageNo();
        Integer pageSize = taskPageDto.getPageSize();
        String taskName = pageTaskInDto.getTaskName();
        String function = pageTaskInDto.getFunction();
        Boolean recurrent = pageTaskInDto.getRecurrent();
        String latestResult = pageTaskInDto.getLatestResult();
        String createUserName = pageTaskInDto.getCreateUserName();
        Set<String> relationDeviceIds = pageTaskInDto.getRelationDeviceIds();

        Date createTimeFrom = null;
        // A timestamp of 0 means no bound, and the map gets null for that end of the range; any
        // other value becomes a Date. Example: a from-stamp of 0 with a non-zero to-stamp filters
        // by the upper bound only.
        if (pageTaskInDto.getCreateTimeFromstamp() != 0l) {
            createTimeFrom = new Date(pageTaskInDto.getCreateTimeFromstamp());
        }
        Date createTimeTo = null;
        if (pageTaskInDto.getCreateTimeTostamp() != 0l) {
            createTimeTo = new Date(pageTaskInDto.getCreateTimeTostamp());
        }
        Date nextExecuteTimeFrom = null;
        if (pageTaskInDto.getNextExecuteTimeFromstamp() != 0l) {
            nextExecuteTimeFrom = new Date(pageTaskInDto.getNextExecuteTimeFromstamp());
        }
        Date nextExecuteTimeTo = null;
        if (pageTaskInDto.getNextExecuteTimeTostamp() != 0l) {
            nextExecuteTimeTo = new Date(pageTaskInDto.getNextExecuteTimeTostamp());
        }
        Map<String, Object> inputMap = Maps.newHashMap();

        inputMap.put("status", statues);

        inputMap.put("pageNo", pageNo);
        inputMap.put("pageSize", pageSize);
        // The role level is always added, for the database service to filter on.
        inputMap.put("userRoleLevel", this.getRoleLevel());
        if (!Utils.isEmpty(taskName)) {
            inputMap.put("taskName", taskName);
        }
        List<String> configTypes = Lists.newArrayList();
        configTypes.add("Advanced Config");
        configTypes.add("Quick Config");
        inputMap.put("configTypes", configTypes);
        if (!Utils.isEmpty(function)) {
            inputMap.put("function", function);
        }
        if (recurrent != null) {
            inputMap.put("recurrent", recurrent);
        }
        if (!Utils.isEmpty(latestResult)) {
            inputMap.put("latestResult", latestResult);
        }
        if (!Utils.isEmpty(createUserName)) {
            inputMap.put("createUserName", createUserName);
        }
        if (!CollectionUtils.isEmpty(relationDeviceIds)) {
            inputMap.put("relationDeviceIds", relationDeviceIds);
        }
        if (pageTaskInDto.getCustomViewConfig() != null) {
            inputMap.put("customViewConfig", pageTaskInDto.getCustomViewConfig());
        }
        // Range bounds are put even when null, unlike the optional text filters above, which are
        // put only when present.
        inputMap.put("createTimeFrom", createTimeFrom);
        inputMap.put("createTimeTo", createTimeTo);
        inputMap.put("nextExecuteTimeFrom", nextExecuteTimeFrom);
        inputMap.put("nextExecuteTimeTo", nextExecuteTimeTo);

        inputMap.put("sorts", sorts);
        // Start and end time ranges apply only to historical listings.
        if (isHistorical) {
            Date startTimeFrom = null;
            if (pageTaskInDto.getStartTimeFromstamp() != 0l) {
                startTimeFrom = new Date(pageTaskInDto.getStartTimeFromstamp());
            }
            Date startTimeTo = null;
            if (pageTaskInDto.getStartTimeTostamp() != 0l) {
                startTimeTo = new Date(pageTaskInDto.getStartTimeTostamp());
            }
            Date endTimeFrom = null;
            if (pageTaskInDto.getEndTimeFromstamp() != 0l) {
                endTimeFrom = new Date(pageTaskInDto.getEndTimeFromstamp());
            }
            Date endTimeTo = null;
            if (pageTaskInDto.getEndTimeTostamp() != 0l) {
                endTimeTo = new Date(pageTaskInDto.getEndTimeTostamp());
            }
            inputMap.put("startTimeFrom", startTimeFrom);
            inputMap.put("startTimeTo", startTimeTo);
            inputMap.put("endTimeFrom", endTimeFrom);
            inputMap.put("endTimeTo", endTimeTo);
        }
        return inputMap;
    }

    /**
     * Pushes a Quick Config task to the core server. The QuickConfig must exist, and templates for
     * its category are collected for the given devices. Only a one-time immediate task is
     * submitted: devices are grouped by probe and then by sysObjectId, and each group goes to its
     * one probe with the matching template filled with the category items. Scheduled tasks get
     * only the lookups and a success result. Exceptions from the template lookup propagate.
     */
    private Result<Void> addQuickConfig2CoreServer(ConfigTask newConfigTask, List<Device> deviceList,
            Map<String, Probe> networkIdOfProbeMap) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        Result<Void> rs = Utils.success(null);
        QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(newConfigTask.getConfigContentId());
        if (quickConfig == null) {
            log.error("quickConfig is not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        ConfigurationCategory configCategory = quickConfig.getConfigCategory();
        Result<Map<String, ConfigurationTemplate>> rs2 = null;
        rs2 = ConfigTaskUtils.collectConfigTemplate(deviceList, configCategory.getConfigCategoryId());

        // The returned map is keyed by sysObjectId, as the lookups below use it.
        Map<String, ConfigurationTemplate> moudleTypeOfTemplate = rs2.getValue();
        if (!newConfigTask.isRecurrent() && newConfigTask.isImmediatelyExecute()) {
            Map<String, List<ConfigDevice>> probeOfDevicesMap =
                    ConfigTaskUtils.collectProbeIdOfDevice(newConfigTask.getDevices(), networkIdOfProbeMap);
            // One BatchConfig is reused for every group. Devices and templates are reset before
            // each submission, while task id, type and execute time stay the same.
            BatchConfig batchConfig = new BatchConfig();
            batchConfig.setTaskType("add-quick-config");
            batchConfig.setConfigTaskId(newConfigTask.getConfigTaskId());
            batchConfig.setConfigType("Quick Config");
            batchConfig.setExecuteTime(newConfigTask.getExecuteTime());
            Set<String> probeIds = probeOfDevicesMap.keySet();
            for (String probeId : probeIds) {
                List<ConfigDevice> devices = probeOfDevicesMap.get(probeId);
                Map<String, List<ConfigDevice>> sysObjectIdOfDevices =
                        ConfigTemplateUtils.collectSysObjectIdOfDevices(devices);
                Set<String> sysObjectIds = sysObjectIdOfDevices.keySet();
                for (String sysObjectId : sysObjectIds) {
                    batchConfig.setDevices(sysObjectIdOfDevices.get(sysObjectId));
                    ConfigurationTemplate template = moudleTypeOfTemplate.get(sysObjectId);
                    ConfigTemplateUtils.fillConfigCategoryItems(configCategory, template);
                    ConfigTemplateUtils.enhanceConfigTemplate(template);
                    batchConfig.setConfigTemplates(Lists.newArrayList(template));
                    List<String> probeIdsTemp = Lists.newArrayList();
                    probeIdsTemp.add(probeId);
                    webApiUtils.submitTask2CoreServerPro(batchConfig, null, "add-quick-config", probeIdsTemp, null, null);
                }
            }
        }

        return rs;
    }

    /**
     * Pushes an Advanced Config task. The profile must exist and is written back through
     * updateProfile before anything else. For a one-time immediate task, port config items are
     * removed from the profile's templates and each template is enhanced. One batch with all task
     * devices then goes to the probe of the profile's network; when networkIdOfProbeMap has no
     * probe with an id for that network, the probe list is empty.
     */
    private Result<Void> addAdvanceConfig2CoreServer(ConfigTask configTask, Map<String, Probe> networkIdOfProbeMap)
            throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        Result<Void> rs = Utils.success(null);
        Profile profile = profileDBService.queryProfileById(configTask.getConfigContentId());
        if (profile == null) {
            log.error("profile does not exist in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        profileDBService.updateProfile(profile);
        if (!configTask.isRecurrent() && configTask.isImmediatelyExecute()) {
            List<ConfigurationTemplate> templates = profile.getConfigTemplates();
            ConfigTemplateUtils.removePortConfigItem(templates);
            for (ConfigurationTemplate configTemplate : templates) {
                ConfigTemplateUtils.enhanceConfigTemplate(configTemplate);
            }
            List<String> probeIds = Lists.newArrayList();
            Probe probe = networkIdOfProbeMap.get(profile.getNetworkId());
            if (probe != null && !Utils.isEmpty(probe.getProbeId())) {
                probeIds.add(probe.getProbeId());
            }
            BatchConfig batchConfig = new BatchConfig();
            batchConfig.setTaskType("add-advanced-config");
            batchConfig.setConfigType("Advanced Config");
            batchConfig.setConfigTaskId(configTask.getConfigTaskId());
            batchConfig.setExecuteTime(configTask.getExecuteTime());
            batchConfig.setConfigTemplates(profile.getConfigTemplates());
            batchConfig.setDevices(configTask.getDevices());
            webApiUtils.submitTask2CoreServerPro(batchConfig, null, "add-advanced-config", probeIds, null, null);
        }
        return rs;

    }



    /**
     * Builds the full settings view of a task: basic fields, epoch-millisecond timestamps, a site
     * hierarchy and the device list. A recurring task also gets its schedule, and a Quick Config
     * task its category name and CLI commands. The hierarchy comes from the profile for Advanced
     * Config, where a missing profile throws. For Firmware Upgrade it comes from the first
     * device's current record, which also exposes that device's upgrade file; other types get no
     * hierarchy.
     */
    private TaskSetingOutDto transformTaskSetingDTO(ConfigTask configTask) {
        Locale locale = LocaleContextHolder.getLocale();
        TaskSetingOutDto taskSetingOutDto = new TaskSetingOutDto();
        taskSetingOutDto.setTaskName(configTask.getTaskName());
        taskSetingOutDto.setDescription(configTask.getDescription());
        taskSetingOutDto.setConfigTaskId(configTask.getConfigTaskId());
        taskSetingOutDto.setConfigType(configTask.getConfigType());
        taskSetingOutDto.setImmediatelyExecute(configTask.isImmediatelyExecute());
        taskSetingOutDto.setRecurrent(configTask.isRecurrent());
        taskSetingOutDto.setScheduleId(configTask.getScheduleId());
        taskSetingOutDto.setSpecificDate(configTask.getSpecificDate());
        taskSetingOutDto.setRebootType(configTask.getRebootType());
        taskSetingOutDto.setGeneratedAlarm(configTask.isGeneratedAlarm());
        taskSetingOutDto.setAlarmLevel(configTask.getAlarmLevel());
        taskSetingOutDto.setStartTimeDate(configTask.getStartTime());
        taskSetingOutDto.setStatus(configTask.getStatus());
        taskSetingOutDto.setCreateUserName(configTask.getCreateUserName());
        taskSetingOutDto.setFunction(configTask.getFunction());
        taskSetingOutDto.setCheckRestore(configTask.isCheckRestore());

        if (configTask.getSpecificDate() != null) {
            taskSetingOutDto.setSpecificDatestamp(configTask.getSpecificDate().getTime());
        }
        if (configTask.getStartTime() != null) {
            taskSetingOutDto.setStartTimeDatestamp(configTask.getStartTime().getTime());
        }
        // executeTime is stored as text and is parsed here only when it isn't null.
        if (configTask.getExecuteTime() != null) {
            taskSetingOutDto.setExecuteTimestamp(Utils.convertString2Date(configTask.getExecuteTime()).getTime());
        }
        if (configTask.getNextExecuteTime() != null) {
            taskSetingOutDto.setNextExecuteTimestamp(configTask.getNextExecuteTime().getTime());
        }
        if (configTask.getEndTime() != null) {
            taskSetingOutDto.setEndTimestamp(configTask.getEndTime().getTime());
        }
        if (configTask.getCreateTime() != null) {
            taskSetingOutDto.setCreateTimestamp(configTask.getCreateTime().getTime());
        }
        if (configTask.getUpdateTime() != null) {
            taskSetingOutDto.setUpdateTimestamp(configTask.getUpdateTime().getTime());
        }

        if ("Advanced Config".equals(configTask.getConfigType())) {
            Profile profile = profileDBService.queryProfileById(configTask.getConfigContentId());
            if (profile == null) {
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
            }
            SiteHierarchy deviceHierarchy = new SiteHierarchy();
            deviceHierarchy.setSite(profile.getSite());
            deviceHierarchy.setNetworkId(profile.getNetworkId());
            deviceHierarchy.setNetworkName(profile.getNetworkName());
            deviceHierarchy.setGroupId(profile.getGroupId());
            deviceHierarchy.setGroupName(profile.getGroupName());
            taskSetingOutDto.setDeviceHierarchy(deviceHierarchy);
        } else {
            if ("Firmware Upgrade".equals(configTask.getConfigType())) {
                if (!Utils.isEmpty(configTask.getDevices())) {
                    ConfigDevice device = configTask.getDevices().get(0);
                    Device deviceDB = deviceDBService.queryDeviceById(device.getId(), "siteName", "networkId",
                            "networkName", "deviceTemId", "moduleType");
                    if (deviceDB != null) {
                        SiteHierarchy deviceHierarchy = new SiteHierarchy();
                        deviceHierarchy.setSite(deviceDB.getSiteName());
                        deviceHierarchy.setNetworkId(deviceDB.getNetworkId());
                        deviceHierarchy.setNetworkName(deviceDB.getNetworkName());
                        // For firmware upgrades, the hierarchy's group fields hold the device
                        // template id and the module type.
                        deviceHierarchy.setGroupId(deviceDB.getDeviceTemId());
                        deviceHierarchy.setGroupName(deviceDB.getModuleType());
                        taskSetingOutDto.setDeviceHierarchy(deviceHierarchy);
                        taskSetingOutDto.setMoudleName(deviceDB.getModuleType());
                    }
                    taskSetingOutDto.setFirmwareUpgradeFileId(device.getFileId());
                    taskSetingOutDto.setMaintenanceFileId(device.getMaintenanceFileId());
                    taskSetingOutDto.setFirmwareUpgradeFileName(device.getFileName());
                }
            }
        }


        // deviceMap starts with every device stored on the task, keyed by id. Each device the
        // query returns (filtered on deviceRunType "1") is shown with current data and then
        // removed from the map. Whatever remains is shown from the stored snapshot with notExist
        // set. No device is hidden here for lack of write authority; only the password depends on
        // it.
        List<ConfigDeviceOutDto> devices = Lists.newArrayList();
        Map<String, ConfigDevice> deviceMap = Maps.newHashMap();
        List<Device> deviceList = Lists.newArrayList();
        if (!Utils.isEmpty(configTask.getDevices())) {
            for (ConfigDevice device : configTask.getDevices()) {
                deviceMap.put(device.getId(), device);
            }
            Map<String, Object> queryMap = Maps.newHashMap();
            queryMap.put("deviceRunType", "1");
            queryMap.put("deviceIds", Lists.newArrayList(deviceMap.keySet()));
            deviceList = deviceDBService.queryIn(queryMap, "status", "sysName", "ipAddr", "deviceType",
                    "macAddr", "moduleType", "networkId", "networkName", "siteName", "sysObjectId", "deviceTemId");
            if (!Utils.isEmpty(deviceList)) {
                for (Device deviceDB : deviceList) {
                    ConfigDevice device = deviceMap.get(deviceDB.getId());
                    if (device == null) {
                        continue;
                    }
                    ConfigDeviceOutDto deviceOutDto = new ConfigDeviceOutDto();
                    deviceOutDto.setId(device.getId());
                    deviceOutDto.setProtocolType(device.getProtocolType());
                    deviceOutDto.setPort(device.getPort());
                    deviceOutDto.setUserName(device.getUserName());
                    // the password goes only to a user who may edit the device's network
                    deviceOutDto.setPassword(getUserWriteAuthority().contains(deviceDB.getNetworkId()) ? device.getPassword() : null);
                    deviceOutDto.setStatus(DeviceStatusEnum.getValueString(deviceDB.getStatus()));
                    deviceOutDto.setSysName(deviceDB.getSysName());
                    deviceOutDto.setIpAddr(deviceDB.getIpAddr());
                    if (!Utils.isEmpty(deviceDB.getDeviceType())) {
                        deviceOutDto.setDeviceType(deviceDB.getDeviceType());
                    }
                    deviceOutDto.setMacAddr(deviceDB.getMacAddr());
                    deviceOutDto.setModuleType(deviceDB.getModuleType());
                    deviceOutDto.setNetworkId(deviceDB.getNetworkId());
                    deviceOutDto.setNetworkName(deviceDB.getNetworkName());
                    deviceOutDto.setSiteName(deviceDB.getSiteName());
                    // deviceTempalteName mirrors the module type, and deviceHierarchy is
                    // "site-network", for example "HQ-Floor2".
                    deviceOutDto.setDeviceTempalteName(deviceDB.getModuleType());
                    deviceOutDto.setDeviceHierarchy(deviceDB.getSiteName() + "-" + deviceDB.getNetworkName());
                    deviceOutDto.setFileName(device.getFileName());
                    deviceOutDto.setFileId(device.getFileId());
                    deviceOutDto.setSysObjectId(device.getSysObjectId());
                    deviceOutDto.setMaintenanceFileId(device.getMaintenanceFileId());
                    devices.add(deviceOutDto);
                    deviceMap.remove(deviceDB.getId());
                }
            }
        }
        if (!Utils.isEmpty(deviceMap.values())) {
            for (ConfigDevice device : deviceMap.values()) {
                ConfigDeviceOutDto deviceOutDto = new ConfigDeviceOutDto();
                deviceOutDto.setId(device.getId());
                // Snapshot devices have no live status, so status is set to null.
                deviceOutDto.setStatus(null);
                deviceOutDto.setProtocolType(device.getProtocolType());
                deviceOutDto.setPort(device.getPort());
                deviceOutDto.setUserName(device.getUserName());
                deviceOutDto.setPassword(getUserWriteAuthority().contains(device.getNetworkId()) ? device.getPassword() : null);
                deviceOutDto.setSysName(device.getSysName());
                deviceOutDto.setIpAddr(device.getDeviceIp());
                deviceOutDto.setDeviceType(device.getDeviceType());
                deviceOutDto.setNetworkName(device.getNetworkName());
                deviceOutDto.setSiteName(device.getSiteName());
                deviceOutDto.setNetworkId(device.getNetworkId());
                deviceOutDto.setMacAddr(device.getMacAddr());
                deviceOutDto.setModuleType(device.getModuleType());
                deviceOutDto.setDeviceTempalteName(device.getModuleType());
                deviceOutDto.setDeviceHierarchy(device.getSiteName() + "-" + device.getNetworkName());
                deviceOutDto.setFileName(device.getFileName());
                deviceOutDto.setFileId(device.getFileId());
                deviceOutDto.setSysObjectId(device.getSysObjectId());
                deviceOutDto.setMaintenanceFileId(device.getMaintenanceFileId());
                deviceOutDto.setNotExist(true);
                devices.add(deviceOutDto);
            }
        }
        taskSetingOutDto.setDevices(devices);

        // Only a recurring task with a schedule id gets its schedule attached.
        if (taskSetingOutDto.isRecurrent() && taskSetingOutDto.getScheduleId() != null) {
            Schedule schedule = scheduleDBService.queryById(taskSetingOutDto.getScheduleId());
            ScheduleDtoAssembler assembler = new ScheduleDtoAssembler();
            taskSetingOutDto.setSchedule(assembler.toDto(schedule));
        }
        // 填充cli 命令
        this.fillDeviceCliCommand(configTask, taskSetingOutDto, deviceList);
        return taskSetingOutDto;
    }

    /**
     * Completes the Quick Config part of the settings view. The category name is set for any
     * protocol, but CLI commands are added only when the task's protocol method is CLI and devices
     * are listed. Templates are collected from deviceList, the devices the device table returned,
     * and matched to each listed device by sysObjectId. A snapshot-only device therefore still
     * gets a command when a current device shares its sysObjectId. Any exception from the template
     * lookup leaves the commands unset.
     */
    private void fillDeviceCliCommand(ConfigTask configTask, TaskSetingOutDto taskSetingOutDto, List<Device> deviceList) {
        if (!"Quick Config".equals(configTask.getConfigType())) {
            return;
        }
        QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(configTask.getConfigContentId());
        if (quickConfig == null || quickConfig.getConfigCategory() == null) {
            return;
        }
        taskSetingOutDto.setQuickConfigCategory(quickConfig.getConfigCategory().getConfigCategoryName());
        if (!"Quick Config".equals(configTask.getConfigType()) || !"CLI".equals(configTask.getProtocolMethod())) {
            return;
        }
        if (Utils.isEmpty(taskSetingOutDto.getDevices())) {
            return;
        }
        String categoryId = quickConfig.getConfigCategory().getConfigCategoryId();
        Result<Map<String, ConfigurationTemplate>> rs2 = null;
        try {
            rs2 = ConfigTaskUtils.collectConfigTemplate(deviceList, categoryId);
        } catch (Exception e) {
            return;
        }
        Map<String, ConfigurationTemplate> sysObjIdeOfTemps = rs2.getValue();
        for (ConfigDeviceOutDto deviceOutDto : taskSetingOutDto.getDevices()) {

            ConfigurationTemplate template = sysObjIdeOfTemps.get(deviceOutDto.getSysObjectId());
            // Only templates whose own method is CLI supply a command.
            if (template == null || !"CLI".equals(template.getMethod())) {
                continue;
            }
            deviceOutDto.setCliCommand(template.getCliCommand());
        }


    }



}
