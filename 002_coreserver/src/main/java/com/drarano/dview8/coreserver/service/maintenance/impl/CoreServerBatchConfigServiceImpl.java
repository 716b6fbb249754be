/*
 * Turns batch device configuration requests and scheduled triggers into saved tasks and
 * asynchronous jobs run on Spring thread pools. Incoming configurations and per-device results are
 * wrapped in job objects that carry the database services they need. Each job is then sent to a
 * pool chosen by its configuration type string. The recurring quick-config, advanced-config and
 * PoE-port methods each load or create a config task and build a BatchConfig. They serialize it as
 * the context of a new Task, save that task and pass both to addBatchConfigNorthJob. The three
 * pools are shared by all these paths, so the type string set on each BatchConfig decides where
 * its work runs.
 */
package com.drarano.dview8.coreserver.service.maintenance.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerBatchConfigService;
import com.drarano.dview8.coreserver.service.maintenance.job.BatchConfigAddNorthJob;
import com.drarano.dview8.coreserver.service.maintenance.job.BatchConfigParser;
import com.drarano.dview8.coreserver.service.maintenance.job.DeviceConfigResultAddSouthJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerBatchConfigServiceImpl implements CoreServerBatchConfigService {

    private static final Logger logger = LoggerFactory.getLogger(CoreServerBatchConfigServiceImpl.class);

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private ConfigTaskDBService configTaskDBService;

    @Autowired
    private QuickConfigDBService quickConfigDBService;

    @Autowired
    private ProfileDBService profileDBService;

    @Autowired
    private NetworkDBService networkDBService;
    
    /**
     * Pool for jobs whose config type is not one of the three literals matched by isNorthConfig or
     * isNorthResult, such as the "Device Status" jobs built by handlePortPOEStatus.
     */
    @Resource(name = "cs_config")
    private ThreadPoolTaskExecutor configExecutor;
    
    @Autowired
    private FailureTaskDBService failureTaskDBService;
    
    @Autowired
    private ProbeDBService     probeDBService;
    
    @Autowired
    private DeviceDBService deviceDBService;
    
    @Autowired
    private PortPoEInfoDBService portPoEInfoDBService;

    /**
     * Receives BatchConfigAddNorthJob instances whose config type is Quick Config, Advanced Config
     * or Device Alarm.
     */
    @Resource(name = "cs_north")
    private ThreadPoolTaskExecutor northExecutor;

    /**
     * Receives DeviceConfigResultAddSouthJob instances for which isNorthResult is true, including
     * results that carry no config results at all.
     */
    @Resource(name = "cs_south")
    private ThreadPoolTaskExecutor southExecutor;

    @Override
    public void addBatchConfigNorthJob(BatchConfig obj, Task job) {
        // A null configuration is logged with the task's id and type and dropped; nothing is
        // submitted and this method makes no change to the task.
        if (obj == null) {
            logger.error("No Add BatchConfig-input is include in the job(id:{}, type:{})", job.getTaskId(),
                    job.getTaskType());
            return;
        }

        // The job is built with new, so it gets the task, its content and every database service
        // it uses through setters, and it is submitted only after all of them have run.
        BatchConfigAddNorthJob addJob = new BatchConfigAddNorthJob();
        addJob.setJob(job);
        addJob.setJobContent(obj);
        addJob.setConfigTaskDBService(configTaskDBService);
        addJob.setProbeDBService(probeDBService);
        addJob.setTaskDBService(taskDBService);
        addJob.setFailureTaskDBService(failureTaskDBService);

        // Routing depends only on the config type string: "Quick Config" goes to northExecutor,
        // while "Device Status" or a null type goes to configExecutor.
        if (isNorthConfig(obj)) {
            northExecutor.submit(addJob);
        } else {
            configExecutor.submit(addJob);
        }
    }

    /**
     * Exact, case-sensitive match against three literals; calling equals on the literal makes a
     * null type return false instead of throwing.
     */
    private boolean isNorthConfig(BatchConfig obj) {
        String configType = obj.getConfigType();
        if ("Quick Config".equals(configType) ||
                "Advanced Config".equals(configType) ||
                "Device Alarm".equals(configType)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void addBatchConfigSouthJob(SingleExecutionConfigResult obj, Task job) {
        // As on the north path, a null result is only logged and nothing is queued.
        if (obj == null) {
            logger.error("No Add Device Config Result-input is include in the job(id:{}, type:{})", job.getTaskId(),
                    job.getTaskType());
            return;
        }
        // Unlike the north job, this one gets no probe service, and its task service is passed
        // through setDataServerTaskService.
        DeviceConfigResultAddSouthJob addJob = new DeviceConfigResultAddSouthJob();
        addJob.setJob(job);
        addJob.setJobContent(obj);
        addJob.setDataServerTaskService(taskDBService);
        addJob.setFailureTaskDBService(failureTaskDBService);
        addJob.setConfigTaskDBService(configTaskDBService);
        // Results that isNorthResult accepts go to southExecutor; all others go to configExecutor.
        if (isNorthResult(obj)) {
            southExecutor.submit(addJob);
        } else {
            configExecutor.submit(addJob);
        }
    }

    private boolean isNorthResult(SingleExecutionConfigResult obj) {
        // A result with no config results counts as north, so it lands on southExecutor.
        if (Utils.isEmpty(obj.getConfigResults())) {
            return true;
        }
        // Only the first result's type is checked, so a list with mixed types is routed by
        // whichever type comes first.
        DeviceConfigResult cr = obj.getConfigResults().get(0);
        String configType = cr.getConfigType();
        if ("Quick Config".equals(configType) ||
                "Advanced Config".equals(configType) ||
                "Device Alarm".equals(configType)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void recurrentAddQuickConfig(ScheduleTaskInfo scheduleTaskInfo) {
        // The schedule's business id is the config task id, and that task's content id points to
        // the QuickConfig to send.
        String configTaskId = scheduleTaskInfo.getBusinessId();
        // 获取ConfigTask对象
        ConfigTask configTask = this.configTaskDBService.queryConfigTaskById(configTaskId);
        // Without a task or a content id there is nothing to run, so the method returns before any
        // state is saved.
        if (configTask == null || Utils.isEmpty(configTask.getConfigContentId())) {
            logger.error("No need to recurrent add QuickConfig:[{}] is null", configTaskId);
            return;
        }
        // The execute time comes from the schedule's last execution, kept as both a string and a
        // Date. The task and the results built from it share that one timestamp.
        String executeTime = Utils.convertDate2String(scheduleTaskInfo.getLastExeceuteTime());
        configTask.setExecuteTime(executeTime);
        configTask.setExecuteDate(scheduleTaskInfo.getLastExeceuteTime());

        // 获取QuickConfig对象
        QuickConfig quickConfig = this.quickConfigDBService.
                queryQuickConfigById(configTask.getConfigContentId());
        // If the QuickConfig is missing, the execute time set above stays only in memory, because
        // updateConfigTask has not run yet.
        if (quickConfig == null) {
            logger.error("QuickConfig:{} not found", configTask.getConfigContentId());
            return;
        }

        /**
         * 下发配置到其他设备（无需备份）
         */
        // 生成ConfigResult
        List<ConfigDevice> configResults
                = BatchConfigParser.initConfigResult(executeTime, configTask);

        // 批量配置任务无配置结果
        this.configTaskDBService.updateConfigTask(configTask);
        // The task is saved with its new execute time before this check. With no target devices,
        // endConfigTask is called and nothing is dispatched.
        if (Utils.isEmpty(configResults)) {
            BatchConfigParser.endConfigTask(configTask, executeTime);
            return;
        }

        // 按照探针对指定设备进行配置， 一设备一探针
        Map<String, List<ConfigDevice>> probeDeviceMap = BatchConfigParser.collectProbe2Devices(configResults);
        // 获取文配置，映射为该探针发现的设备
        String configCategoryId = quickConfig.getConfigCategory().getConfigCategoryId();

        // Templates for this category are looked up for the task's devices and keyed by
        // sysObjectId, as the lookup below shows. Any failure records one failure message for the
        // whole task and ends it.
        Result<Map<String, ConfigurationTemplate>> getTemplateResult
                = BatchConfigParser.collectConfigTemplate(configTask.getDevices(), configCategoryId);
        if (!getTemplateResult.isSuccess()) {
            BatchConfigParser.recordFailedConfigResult(configTask, "Template does not exist");
            BatchConfigParser.endConfigTask(configTask, executeTime);
            return;
        }
        Map<String, ConfigurationTemplate> configTemplateMap = getTemplateResult.getValue();

        // 添加BatchConfig，申请ConfigTask；
        // task存储BatchConfig的json格式
        BatchConfig batchConfig = new BatchConfig();
        // One BatchConfig is reused for every probe and sysObjectId group. Its devices and
        // templates are overwritten on each pass before it is serialized.
        batchConfig.setTaskType("add-quick-config");
        batchConfig.setConfigType("Quick Config");
        batchConfig.setExecuteTime(executeTime);
        batchConfig.setConfigTaskId(configTask.getConfigTaskId());

        // Each probe gets one Task per sysObjectId among its devices. For example, a probe whose
        // devices have two sysObjectIds yields two tasks, each carrying only that group's devices
        // and template.
        for (String probeId : probeDeviceMap.keySet()) {
            // 获取sysObjId，关联该探针下的设备
            List<ConfigDevice> devices = probeDeviceMap.get(probeId);
            Map<String, List<ConfigDevice>> idsDeviceMap
                    = ConfigTemplateUtils.collectSysObjectIdOfDevices(devices);

            // 每个sysObjId生成数据任务，随后下发该探针
            for (String sysObjId : idsDeviceMap.keySet()) {
                batchConfig.setDevices(idsDeviceMap.get(sysObjId));
                ConfigurationTemplate template = configTemplateMap.get(sysObjId);

                // The quick config's category items are copied into the template looked up for
                // this sysObjectId before it is enhanced.
                ConfigTemplateUtils.fillConfigCategoryItems(quickConfig.getConfigCategory(), template);
                // 组装为设备特性文件
                ConfigTemplateUtils.enhanceConfigTemplate(template);
                batchConfig.setConfigTemplates(Lists.newArrayList(template));
                // The BatchConfig is serialized into the task context here, so the stored context
                // holds only the current group. The task is saved as RUN before its job is queued.
                Task job = TaskUtils.buildTask("0", probeId);
                job.setContext(Utils.obj2JsonStr(batchConfig));
                job.setTaskType("add-quick-config");
                job.setTaskStatus(TaskStatus.RUN.getValue());
                this.taskDBService.addTask(job);

                this.addBatchConfigNorthJob(batchConfig, job);
            }
            // Logged once per probe, showing the state left by that probe's last group.
            logger.info("Recurrent add quick config---" + batchConfig);
        }
    }

    @Override
    public void recurrentAddAdvanceConfig(ScheduleTaskInfo scheduleTaskInfo) {
        // Same lookup contract as the quick path: the schedule's business id is the config task
        // id, and its content id names a Profile.
        String configTaskId = scheduleTaskInfo.getBusinessId();

        // 获取ConfigTask对象
        ConfigTask configTask = this.configTaskDBService.queryConfigTaskById(configTaskId);
        if (configTask == null || Utils.isEmpty(configTask.getConfigContentId())) {
            logger.error("No need to recurrent add AdvanceConfig:{} is null", configTaskId);
            return;
        }
        String executeTime = Utils.convertDate2String(scheduleTaskInfo.getLastExeceuteTime());
        configTask.setExecuteTime(executeTime);
        configTask.setExecuteDate(scheduleTaskInfo.getLastExeceuteTime());


        // A profile with no templates is treated like a missing one, and the method stops before
        // the task update is saved.
        Profile profile = this.profileDBService.queryProfileById(configTask.getConfigContentId());
        if (profile == null || Utils.isEmpty(profile.getConfigTemplates())) {
            logger.error("Profile：{} does not found", configTask.getConfigContentId());
            return;
        }

        /**
         * 下发配置到其他设备（无需备份）
         */
        // 生成ConfigResult
        List<ConfigDevice> configResults
                = BatchConfigParser.initConfigResult(executeTime, configTask);

        // 批量配置任务无配置结果
        this.configTaskDBService.updateConfigTask(configTask);
        // The updated task is already saved here; with no results, the task is ended and nothing
        // is dispatched.
        if (Utils.isEmpty(configResults)) {
            BatchConfigParser.endConfigTask(configTask, executeTime);
            return;
        }

        // All target devices go through the probe of the profile's network. So advanced config
        // produces a single Task rather than one per probe.
        Network network = this.networkDBService.selectSimpleNetworkById(profile.getNetworkId());
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            logger.error("Network：{} not found", profile.getNetworkId());
            return;
        }
        // The task update above is already saved when this check or the network check stops the
        // method.
        if (this.probeDBService.queryIsOnlineById(network.getProbeId()) == null) { // 探针不在线或不存在， 终止
            logger.error("Probe:{} not found", network.getProbeId());
            return;
        }

        // task存储BatchConfig的json格式
        BatchConfig batchConfig = new BatchConfig();
        batchConfig.setTaskType("add-advanced-config");
        batchConfig.setConfigType("Advanced Config");
        batchConfig.setExecuteTime(executeTime);
        // All initialized results go into one BatchConfig, unlike the quick path, which splits
        // them by probe and sysObjectId.
        batchConfig.setDevices(configResults);

        // The profile's own template list is what gets attached, after port items are removed from
        // it and each template is enhanced.
        List<ConfigurationTemplate> configTemplates = profile.getConfigTemplates();
        // 移除端口配置项
        ConfigTemplateUtils.removePortConfigItem(configTemplates);

        for (ConfigurationTemplate configTemplate : configTemplates) {
            ConfigTemplateUtils.enhanceConfigTemplate(configTemplate);
        }

        batchConfig.setConfigTemplates(configTemplates);
        batchConfig.setConfigTaskId(configTask.getConfigTaskId());

        // Saved as RUN before dispatch, then sent to northExecutor because the type is Advanced
        // Config.
        Task job = TaskUtils.buildTask("0", network.getProbeId());
        job.setContext(Utils.obj2JsonStr(batchConfig));
        job.setTaskType("add-advanced-config");
        job.setTaskStatus(TaskStatus.RUN.getValue());
        this.taskDBService.addTask(job);

        this.addBatchConfigNorthJob(batchConfig, job);
        logger.info("Recurrent add advance config---" + batchConfig);
    }

    @Override
    public void handlePortPOEStatus(Map<ScheduleTaskInfo, String> map) {
    	 // Each key is a scheduled PoE action whose id has the form deviceId#portIndex; its value,
    	 // "start" or "end", picks which half of the business function applies.
    	 Set<ScheduleTaskInfo> infos = map.keySet();
    	 
    	 // deviceIds and portIndexs are filled in step as parallel lists for the PoE query.
    	 // functions and activeInfos are keyed by deviceId#portIndex, so a repeated key keeps the
    	 // last schedule entry.
    	 List<String> deviceIds = Lists.newArrayList();
    	 List<Integer> portIndexs = Lists.newArrayList();
    	 Map<String,String> functions = Maps.newHashMap();
    	 Map<String,ScheduleTaskInfo> activeInfos = Maps.newHashMap();
    	 
         for (ScheduleTaskInfo info : infos) {
        	 String status = map.get(info);
        	 String key = info.getId();
        	 String deviceId = key.split("\\#")[0];
        	 // An id without a # makes this index throw, and a non-numeric port makes
        	 // Integer.valueOf below throw.
        	 String portIndex = key.split("\\#")[1];
        	 String activeFunction = info.getBussinessFunction();
        	 // A two-part function such as on_off becomes on for "start" and off for "end". Any
        	 // other shape, or any other status, keeps the whole string.
        	 if (activeFunction.split("_").length == 2) {
                 if ("start".equals(status)) {
                     activeFunction = activeFunction.split("_")[0];
                 } else if ("end".equals(status)) {
                     activeFunction = activeFunction.split("_")[1];
                 }
             }
        	 deviceIds.add(deviceId);
        	 portIndexs.add(Integer.valueOf(portIndex));
        	 functions.put(deviceId + "#" + portIndex, activeFunction);
        	 activeInfos.put(deviceId + "#" + portIndex, info);
         }
         
         List<PortPoEInfo> infoDtos = this.portPoEInfoDBService.queryPoeInfoByDeviceIdAndPorts(deviceIds, portIndexs);
         Set<String> deviceIdSet = Sets.newHashSet();
         // Ports with no wanted function are skipped, and ports already in the target admin mode
         // are removed from activeInfos. Only devices that still need a change are collected for
         // the lookups below.
         for(PortPoEInfo infoDto : infoDtos) {
        	 String key = infoDto.getDeviceId() + "#" + infoDto.getPortIndex();
        	 String adminStatus = functions.get(key);
        	 if(Utils.isEmpty(adminStatus)) {
        		 continue;
        	 } else if(adminStatus.equals(infoDto.getAdminMode())) {
            	 // 端口已处于目标状态，无需下发
            	 activeInfos.remove(key);
                 continue;
             }
        	 deviceIdSet.add(infoDto.getDeviceId());
         }
         
         // Entries with no matching PoE row stay in activeInfos, but their device is never
         // queried, so they end at the Device not found log below.
         if (Utils.isEmpty(activeInfos)) {
             return;
         }
         
         // Only the named fields are loaded, enough to fill the ConfigDevice and find the network;
         // an empty result ends the run.
         List<Device> devices = this.deviceDBService.queryIn(Lists.newArrayList(deviceIdSet), new String[]{"networkId", "ipAddr", "deviceType", "macAddr", "sysName","moduleType", "sysObjectId", "siteName", "networkName"});
         if (Utils.isEmpty(devices)) {
             return;
         }

         Map<String, Device> devicesMap = Maps.newHashMap();
         Set<String> networkIds = Sets.newHashSet();
         for (Device device : devices) {
             devicesMap.put(device.getId(), device);
             if (!Utils.isEmpty(device.getNetworkId())) {
                 networkIds.add(device.getNetworkId());
             }
         }

         // Networks are mapped to probes in two steps, network to probe id and then probe id to
         // Probe. Networks without a probe id or a probe record are skipped, and only isEnable is
         // loaded for probes.
         List<Network> updateNetworkList = this.networkDBService.queryNetworksByNetworkIds(Lists.newArrayList(networkIds), new String[]{"probeId"});

         Map<String,String> networkProbeIdMap = Maps.newHashMap();
         Set<String> probeIdSet = Sets.newHashSet();
         for(Network updateNetwork : updateNetworkList){
             if (!Utils.isEmpty(updateNetwork.getProbeId())) {
                 probeIdSet.add(updateNetwork.getProbeId());
                 networkProbeIdMap.put(updateNetwork.getNetworkId(), updateNetwork.getProbeId());
             }
         }
         List<Probe> probes = this.probeDBService.queryByIds(Lists.newArrayList(probeIdSet), new String[]{"isEnable"});
         Map<String,Probe> probeMap = Maps.newHashMap();
         for(Probe probe:probes){
             probeMap.put(probe.getProbeId(), probe);
         }

         Map<String, Probe> networkProbeMap = Maps.newHashMap();
         for (String netId : networkIds) {
             Probe probe = probeMap.get(networkProbeIdMap.get(netId));
             if(probe != null){
                 networkProbeMap.put(netId, probe);
             }
         }

         // Each remaining schedule entry produces its own config task, quick config, Task and job.
         for(ScheduleTaskInfo active : activeInfos.values()){
             String id = active.getId();
             String deviceId = id.split("\\#")[0];

             // The business id holds a componentId and an optional port: 3#12 gives component 3
             // and port 12, while 3 alone gives port 1. This port feeds the template, while the
             // function is looked up with the port from the schedule id.
             String[] keys = active.getBusinessId().split("\\#");
             String componentId = keys[0];
             String portIndex = "1";
             if (keys.length == 2) {
                 portIndex = keys[1];
             }
             
             Device device = devicesMap.get(deviceId);
             if (device == null) {
                 logger.error("Device：{} not found", deviceId);
                 continue;
             }

             Probe probe = networkProbeMap.get(device.getNetworkId());
             // A probe whose isEnable is null or false is handled like a missing one and only logs
             // an error.
             if (probe != null && Boolean.TRUE.equals(probe.getIsEnable())) {
            	 String activeFunction = functions.get(deviceId + "#" + id.split("\\#")[1]);
            	 
                 // ConfigDevice
                 ConfigDevice configDevice = new ConfigDevice();
                 configDevice.setId(deviceId);
                 configDevice.setDeviceIp(device.getIpAddr());
                 configDevice.setDeviceType(device.getDeviceType());
                 configDevice.setMacAddr(device.getMacAddr());
                 configDevice.setNetworkId(device.getNetworkId());
                 configDevice.setSysName(device.getSysName());
                 configDevice.setModuleType(device.getModuleType());
                 configDevice.setSysObjectId(device.getSysObjectId());
                 configDevice.setSiteName(device.getSiteName());
                 configDevice.setNetworkName(device.getNetworkName());

                 // If no PoE template is found for this device, it is skipped without logging;
                 // otherwise the first value of the returned map is used.
                 Result<Map<String, ConfigurationTemplate>> standardMapResult =
                         BatchConfigParser.collectConfigTemplate(Lists.newArrayList(configDevice),
                        		 MonitorCategoryEnum.PORT_POE_INFO.getValue());
                 if (!standardMapResult.isSuccess()) {
                     continue;
                 }
                 // 获得端口配置
                 ConfigurationTemplate configurationTemplate =
                         Lists.newArrayList(standardMapResult.getValue().values()).get(0);

                 // The config task and the QuickConfig refer to each other by id, and the
                 // QuickConfig is saved before the config task that points to it.
                 ConfigTask configTask = BatchConfigParser.initConfigTask("Recurrent_"
                		 + MonitorCategoryEnum.PORT_POE_INFO.getValue()
                         + "_Task", "Device Status", MonitorCategoryEnum.PORT_POE_INFO.getValue(),
                         configDevice);
                 QuickConfig quickConfig = new QuickConfig();

                 quickConfig.setQuickConfigId(Utils.getUUID());

                 quickConfig.setConfigTaskId(configTask.getConfigTaskId());
                 Date date = new Date();
                 quickConfig.setCreateTime(date);
                 quickConfig.setUpdateTime(date);

                 // Component id and port are parsed here, so a non-numeric business id part throws
                 // inside the loop and stops the remaining entries.
                 ConfigTemplateUtils.fillPoeStatusTemplate(configurationTemplate,
                         Integer.valueOf(componentId), activeFunction, Integer.valueOf(portIndex));

                 // 组装下发特征文件
                 ConfigTemplateUtils.enhanceConfigTemplate(configurationTemplate);

                 quickConfig.setConfigTemplates(Lists.newArrayList(configurationTemplate));
                 configTask.setConfigContentId(quickConfig.getQuickConfigId());

                 this.quickConfigDBService.saveQuickConfig(quickConfig);

                 // The chosen half of the function is appended to the task's function text, and
                 // the schedule's user becomes the task's creator.
                 configTask.setFunction(configTask.getFunction() + " " +
                         activeFunction);
                 configTask.setCreateUserId(active.getUserId());
                 this.configTaskDBService.saveConfigTask(configTask);

                 // The type Device Status is not one that isNorthConfig accepts, so
                 // addBatchConfigNorthJob puts this job on configExecutor.
                 BatchConfig batchConfig = new BatchConfig();
                 batchConfig.setTaskType("update-device-status");
                 batchConfig.setConfigType("Device Status");
                 batchConfig.setExecuteTime(Utils.convertDate2String(date));
                 batchConfig.setDevices(Lists.newArrayList(configDevice));
                 batchConfig.setConfigTemplates(Lists.newArrayList(configurationTemplate));
                 batchConfig.setConfigTaskId(configTask.getConfigTaskId());

                 // Unlike the recurrent config methods, no task status is set before this task is
                 // saved.
                 Task job = TaskUtils.buildTask("0", probe.getProbeId());
                 job.setContext(Utils.obj2JsonStr(batchConfig));
                 job.setTaskType("update-device-status");
                 this.taskDBService.addTask(job);

                 this.addBatchConfigNorthJob(batchConfig, job);
                 logger.info("Update port poe status---" + batchConfig);
                 
             } else {
                 // Also reached when the probe exists but is not enabled.
                 logger.error("Probe is not found");
             }
         }
    }
}
