/*
 * Turns alarm commands and ad hoc scripts into stored tasks. Device commands for an alarmed device
 * are grouped by script text. Each group becomes a one-shot config task linked to a quick-config
 * record, then one probe task per probe key from BatchConfigParser, each also passed to the
 * batch-config service. Server commands become tasks addressed to each matching probe or core
 * server, with the script as JSON context. executeScript runs device commands before server
 * commands; nothing is returned, and empty input or lookups end a step quietly or with a log line.
 */
package com.drarano.dview8.coreserver.service.maintenance.impl;

import com.drarano.dview8.common.model.alarm.AlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.AlarmServerCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmServerCmd;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceScriptAccount;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerActionService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerBatchConfigService;
import com.drarano.dview8.coreserver.service.maintenance.job.BatchConfigParser;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Core server action, which converts alarm commands to tasks and saves them to the task flow.
 */
@Component
public class CoreServerActionServiceImpl implements CoreServerActionService {

  private static final Logger logger = LoggerFactory.getLogger(CoreServerActionServiceImpl.class);

  @Autowired
  private DeviceDBService deviceDBService;

  @Autowired
  private ConfigTaskDBService configTaskDBService;

  @Autowired
  private ProbeDBService probeDBService;

  @Autowired
  private TaskDBService taskDBService;

  @Autowired
  private CoreServerBatchConfigService coreServerBatchConfigService;

  @Autowired
  private CoreServerDBService coreServerDBService;

  @Autowired
  private QuickConfigDBService quickConfigDBService;

  /**
   * Builds an unsaved, non-recurring config task set for immediate execution. It carries a "Task
   * Create" history entry and a single execution record in which every given device starts as
   * "Delivering". The caller must save it.
   */
  private ConfigTask createConfigTask(String taskName, String configType, String function, List<ConfigDevice> devices) {
    ConfigTask configTask = new ConfigTask();
    configTask.setConfigTaskId(Utils.getUUID());
    configTask.setTaskName(taskName);
    configTask.setFunction(function);
    configTask.setConfigType(configType);
    configTask.setRecurrent(false);
    configTask.setImmediatelyExecute(true);
    configTask.setDevices(devices);
    configTask.setCreateUserName("Dview8-system");
    // One timestamp serves as create, update, execute, start and next-execute time, so a fresh
    // task shows all of them equal.
    Date currentDate = new Date();
    configTask.setCreateTime(currentDate);
    configTask.setUpdateTime(currentDate);
    configTask.setStatus("1");

    List<TaskHistory> histories = Lists.newArrayList();
    TaskHistory history = new TaskHistory();
    history.setDate(new Date());
    history.setAction("Task Create");
    history.setDescription(configTask.getCreateUserName() + " created this task");
    histories.add(history);

    configTask.setTaskHistories(histories);
    String executeTime = Utils.convertDate2String(currentDate);
    configTask.setExecuteTime(executeTime);
    configTask.setExecuteDate(currentDate);

    // One DeviceConfigResult per device, all grouped under a single SingleExecutionConfigResult
    // because the task runs exactly once.
    List<SingleExecutionConfigResult> allConfigResults = Lists.newArrayList();
    List<DeviceConfigResult> configResults = Lists.newArrayList();
    for (ConfigDevice configDevice : configTask.getDevices()) {
      DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
      deviceConfigResult.setDeviceId(configDevice.getId());
      deviceConfigResult.setDeviceIp(configDevice.getDeviceIp());
      deviceConfigResult.setMacAddr(configDevice.getMacAddr());
      deviceConfigResult.setSysName(configDevice.getSysName());
      deviceConfigResult.setSiteName(configDevice.getSiteName());
      deviceConfigResult.setNetworkName(configDevice.getNetworkName());
      deviceConfigResult.setModelName(configDevice.getModuleType());
      deviceConfigResult.setExecuteTime(executeTime);
      // The schedule id is the task's own id, which links each device result back to this task.
      deviceConfigResult.setConfigScheduleId(configTask.getConfigTaskId());
      deviceConfigResult.setDeliverStatus("Delivering");
      configResults.add(deviceConfigResult);
    }
    SingleExecutionConfigResult singleExecutionConfigResult = new SingleExecutionConfigResult();
    singleExecutionConfigResult.setDeliverStatus("Delivering");
    singleExecutionConfigResult.setExecuteTime(executeTime);
    singleExecutionConfigResult.setConfigResults(configResults);
    allConfigResults.add(singleExecutionConfigResult);
    configTask.setAllConfigResults(allConfigResults);
    configTask.setLatestResult("Delivering");
    configTask.setStartTime(currentDate);
    configTask.setNextExecuteTime(currentDate);
    return configTask;
  }

  /**
   * Create the service action task.
   *
   * @param context 脚本
   * @param objs probe or core server ids
   */
  @Override
  public void createServiceActionTask(String context, List<String> objs) {
    // An empty id list or empty script returns before any database query, so no task is created.
    if (Utils.isEmpty(objs) || Utils.isEmpty(context)) {
      return;
    }

    List<Task> tasks = new ArrayList<>();
    // probe ids
    List<Probe> probes = probeDBService.queryByIds(objs);
    if (!Utils.isEmpty(probes)) {
      for (Probe probe : probes) {
        Task task = TaskUtils.buildTask("0", probe.getProbeId());
        task.setContext(Utils.obj2JsonStr(context));
        task.setTaskType("probe_action_script");
        task.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
        task.setUpdateTime(new Date());
        tasks.add(task);
      }
    }
    List<CoreServer> servers = coreServerDBService.queryCoreServerByIds(objs);
    if (!Utils.isEmpty(servers)) {
      for (CoreServer server : servers) {
        // Core-server tasks get no explicit status here, unlike probe tasks, so they keep whatever
        // TaskUtils.buildTask assigns.
        Task task = TaskUtils.buildTask("0", server.getServerId());
        task.setContext(Utils.obj2JsonStr(context));
        task.setTaskType("coreservice_action_script");
        task.setUpdateTime(new Date());
        tasks.add(task);
      }
    }

    // Saved in one batch, and only when at least one probe or server matched.
    if (!Utils.isEmpty(tasks)) {
      taskDBService.addTasks(tasks);
    }
  }

  /**
   * Create service and device actions from alarm, to service task.
   *
   * @param deviceCmd device commands of the alarm
   * @param serverCmd server commands of the alarm
   * @param deviceId id of the alarmed device
   */
  @Override
  public void executeScript(AlarmDeviceCmd deviceCmd, AlarmServerCmd serverCmd, String deviceId) {
    // Device commands are handled first; each helper checks its own input, so a null device or
    // server command skips only that half.
    this.executeDeviceCmds(deviceCmd, deviceId);
    this.executeServerCmds(serverCmd, deviceId);
  }

  private void executeDeviceCmds(AlarmDeviceCmd deviceCmd, String deviceId) {
    // Only commands stored under this exact device id run; a missing key, empty map or empty list
    // returns without creating anything.
    if (null == deviceCmd || Utils.isEmpty(deviceId) || Utils.isEmpty(deviceCmd.getDeviceId2Cmds()) || !deviceCmd.getDeviceId2Cmds().containsKey(deviceId))
      return;
    List<BasicAlarmDeviceCmd> cmds = deviceCmd.getDeviceId2Cmds().get(deviceId); //Scripts
    if (Utils.isEmpty(cmds))
      return;
    this.createActionTask(cmds);
  }

  /**
   * Create the action Task for the given alarm on the configuration engine.
   *
   * @param cmds All CLI scripts of the alarm.
   */
  @Override
  public void createActionTask(List<BasicAlarmDeviceCmd> cmds) {
    // Commands with different scripts are split into one action task per script.
    Map<String, List<BasicAlarmDeviceCmd>> cmdsByText = Maps.newLinkedHashMap();
    // Groups commands by script text in first-seen order. For example, A(dev1,"show ver"),
    // B(dev2,"reload") and C(dev3,"show ver") give two groups: [A,C] and [B]. Each group is passed
    // back into this method, where it has a single key and falls through to build one task.
    for (BasicAlarmDeviceCmd cmd : cmds) {
      cmdsByText.computeIfAbsent(cmd.getCmd(), k -> new ArrayList<>()).add(cmd);
    }
    // The recursion ends because every recursive call receives a group whose commands share one
    // text.
    if (cmdsByText.size() > 1) {
      for (List<BasicAlarmDeviceCmd> group : cmdsByText.values()) {
        this.createActionTask(group);
      }
      return;
    }

    // All commands here share one script text, so the template carries it for every device. If
    // two commands name the same device id, the later account replaces the earlier one.
    String cmdText = "";
    Map<String, DeviceScriptAccount> deviceInfoMap = Maps.newHashMap();
    for (BasicAlarmDeviceCmd cmd : cmds) {
      cmdText = cmd.getCmd();
      deviceInfoMap.put(cmd.getDeviceInfo().getId(), cmd.getDeviceInfo());
    }

    // Only the listed columns are loaded, and only for devices named by the commands. Ids with no
    // stored device are dropped from the task.
    List<Device> devices = this.deviceDBService.queryIn(Lists.newArrayList(deviceInfoMap.keySet()), new String[]{"networkId", "ipAddr", "deviceType", "macAddr", "sysName",
      "moduleType", "sysObjectId", "siteName", "networkName"});
    // When none of the devices exist, no quick config, config task or probe task is written.
    if (Utils.isEmpty(devices)) {
      this.logger.error("Devices are not found.");
      return;
    }
    List<ConfigDevice> configDevices = Lists.newArrayList();
    for (Device device : devices) {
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

      // Each device takes its login details from the command that named it. A device with no
      // matching account keeps default protocol, port and credentials.
      DeviceScriptAccount scriptAccount = deviceInfoMap.get(configDevice.getId());
      if (scriptAccount != null) {
        configDevice.setProtocolType(scriptAccount.getProtocolType());
        // Port defaults to 23 and becomes 22 only when the protocol equals "SSH" exactly, case
        // included.
        configDevice.setPort(23);
        if ("SSH".equals(configDevice.getProtocolType())) {
          configDevice.setPort(22);
        }
        configDevice.setUserName(scriptAccount.getUserName());
        configDevice.setPassword(scriptAccount.getPassword());
        configDevice.setVariables(scriptAccount.getVariables());
        configDevice.setTimeout(scriptAccount.getTimeout());
        configDevice.setLoginPrompt(scriptAccount.getLoginPrompt());
        configDevice.setPasswordPrompt(scriptAccount.getPasswordPrompt());
        configDevice.setCommandPrompts(scriptAccount.getCommandPrompts());
      }
      configDevices.add(configDevice);
    }

    ConfigTask configTask = this.createConfigTask("Device_Action_Task", "Device Alarm", "Device_Action_Task", configDevices);
    ConfigurationTemplate template = new ConfigurationTemplate();
    template.setMethod("CLI");
    template.setConfigName("Device Action");
    template.setCliCommand(cmdText);

    // The quick config is saved first, and its id becomes the task's content id before the task is
    // saved, so the stored task already points at an existing record.
    QuickConfig quickConfig = new QuickConfig();
    quickConfig.setQuickConfigId(Utils.getUUID());
    quickConfig.setConfigTaskId(configTask.getConfigTaskId());
    quickConfig.setCreateTime(new Date());
    quickConfig.setUpdateTime(new Date());
    this.quickConfigDBService.saveQuickConfig(quickConfig);
    configTask.setConfigContentId(quickConfig.getQuickConfigId());
    this.configTaskDBService.saveConfigTask(configTask);

    // Splits the devices by probe, so each probe receives only its own devices.
    Map<String, List<ConfigDevice>> probeToDevices = BatchConfigParser.collectProbe2Devices(configDevices);

    // One BatchConfig instance is reused for every probe. It is serialized into each task's
    // context inside the loop, so each stored context holds that iteration's device list.
    BatchConfig batchConfig = new BatchConfig();
    batchConfig.setTaskType("add-action-cli");
    batchConfig.setConfigType("Action Cli");
    batchConfig.setExecuteTime(Utils.convertDate2String(new Date()));
    batchConfig.setConfigTaskId(configTask.getConfigTaskId());
    for (String probeId : (Set<String>) probeToDevices.keySet()) {
      batchConfig.setDevices(probeToDevices.get(probeId));
      batchConfig.setConfigTemplates(Lists.newArrayList(template));

      // Probe tasks are addressed to the probe id and marked as waiting for the probe.
      Task task = TaskUtils.buildTask("0", probeId);
      task.setContext(Utils.obj2JsonStr(batchConfig));
      task.setTaskType("add-action-cli");
      task.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
      // The task is stored before the north job is added. If that call throws, the error is
      // logged, the stored task stays, and the loop moves on to the next probe.
      this.taskDBService.addTask(task);

      try {
        coreServerBatchConfigService.addBatchConfigNorthJob(batchConfig, task);
      } catch (Exception ex) {
        this.logger.error("Exception to device alarm action Task, errorMsg:{}", ex);
      }

      logger.info("Add device alarm action Task---" + batchConfig);
    }
  }

  private void executeServerCmds(AlarmServerCmd serverCmd, String deviceId) {
    if (null == serverCmd || Utils.isEmpty(deviceId) || Utils.isEmpty(serverCmd.getDeviceId2Cmds()) || !serverCmd.getDeviceId2Cmds().containsKey(deviceId))
      return;
    List<BasicAlarmServerCmd> cmds = serverCmd.getDeviceId2Cmds().get(deviceId); //Scripts
    if (Utils.isEmpty(cmds))
      return;
    // Each server command becomes its own service action task for the single probe or core server
    // id it names. Commands that repeat an id therefore produce separate tasks.
    for (BasicAlarmServerCmd cmd : cmds) {
      this.createServiceActionTask(cmd.getCmd(), Arrays.asList(cmd.getId()));
    }
  }
}
