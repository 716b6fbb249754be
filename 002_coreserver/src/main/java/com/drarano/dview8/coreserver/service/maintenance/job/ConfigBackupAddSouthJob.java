/*
 * Stores a configuration backup file received for a device. When the owning config task asks for
 * alarms, it also raises or refreshes a configuration-change alarm if the file's MD5 differs from
 * the task's expected file. check requires a file name and an IP. handle reuses stored content
 * that has the same MD5 among the device's backups, always saves a new MaintenanceFile record
 * filled with device and network data, and then compares MD5s. postHandle writes SUCCESS or FAILED
 * to the stored task and sends failures to the failure store under "South".
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DviewFile;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.FileMd5Utils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigBackupAddSouthJob extends CoreServerJob<DviewFile, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(ConfigBackupAddSouthJob.class);

    /**
     * These services are set through the setters below and are used without null checks, so each
     * must be set before the job runs.
     */
    private TaskDBService taskDBService;
    private MaintenanceDBService maintenanceDBService;
    private DeviceDBService deviceDBService;
    private NetworkDBService networkDBService;
    private ConfigTaskDBService configTaskDBService;
    private AlarmDBService alarmDBService;
    private FailureTaskDBService failureTaskDBService;
    private CoreServerCacheService coreServerCacheService;

    @Override
    public boolean check() {
        // The job content is dereferenced directly, so a DviewFile must be present.
        DviewFile viewFile = getJobContent();
        if (Utils.isEmpty(viewFile.getFileName())) {
            logger.error("Config Backup'file name is null");
            return false;
        }
        if (Utils.isEmpty(viewFile.getIpAddr())) {
            logger.error("Config Backup'file ip is null");
            return false;
        }
        return true;
    }

    @Override
    public Boolean handle() {
        String fileType = "Backup";
        DviewFile viewFile = getJobContent();
        // A missing device id returns false, so postHandle marks the task FAILED; the file and
        // task are logged as JSON so the case can be traced.
        if (Utils.isEmpty(viewFile.getDeviceId())) {
            logger.info("[ConfigBackup @ {}] Device id is NULL(Return false),File:{},Task:{}", fileType, Utils
                    .obj2JsonStr(viewFile), Utils.obj2JsonStr(getJob()));
            return false;
        }

        Date currentTime = new Date();

        // 检测文件在数据库中是否存在
        List<MaintenanceFile> maintenanceFiles = this.maintenanceDBService.queryBackupFileByDeviceId(viewFile
                .getDeviceId());
        // An empty storedFileId after the loop means no stored backup of this device has the same
        // MD5.
        String storedFileId = "";
        String fileSize = "";
        long fileLength = 0;
        // Only this device's backup files are searched. The first one with a matching MD5 supplies
        // the file id, size and length. For example, a new backup with MD5 "x" for a device that
        // already holds a file with MD5 "x" reuses that file id and writes no content.
        for (MaintenanceFile maintenanceFile : maintenanceFiles) {
            if (maintenanceFile.getMd5Id().equals(viewFile.getMd5Id())) {
                // 根据文件的md5查询是否存在
                storedFileId = maintenanceFile.getFileId();
                fileSize = maintenanceFile.getFileSize();
                fileLength = maintenanceFile.getFileLength();
                break;
            }
        }
        // 文件不存在，需要进行存储
        if (Utils.isEmpty(storedFileId) && viewFile.getFileContext() != null) {
            // New content is written only when there is no match and bytes were sent. If the bytes
            // are null, the record below is saved with an empty file id, an empty size and length
            // 0.
            ByteArrayInputStream file = new ByteArrayInputStream(viewFile.getFileContext());
            storedFileId = this.maintenanceDBService.createFile(viewFile.getFileName(), file, fileType);
            // The size text is derived from the length reported in the DviewFile, not from
            // counting the bytes.
            fileSize = FileMd5Utils.transformFileSize(viewFile.getFileLength());
            fileLength = viewFile.getFileLength();
        }

        // 获取MaintenanceFile实体信息
        MaintenanceFile maintenanceFile = new MaintenanceFile();
        // A new record is created on every backup, even when the content was reused, so each
        // backup gets its own id and timestamps while it may share a file id.
        maintenanceFile.setId(Utils.getUUID());
        maintenanceFile.setDeviceId(viewFile.getDeviceId());
        maintenanceFile.setFileName(viewFile.getFileName());
        maintenanceFile.setUploadedUsrName("Dview8_system");
        maintenanceFile.setFileType("Configuration File");
        maintenanceFile.setFileSize(fileSize);
        maintenanceFile.setFileLength(fileLength);
        maintenanceFile.setMd5Id(viewFile.getMd5Id());
        maintenanceFile.setUsedStatus("Not used");
        maintenanceFile.setFileId(storedFileId);
        maintenanceFile.setBaseLined(false);
        // The create, update and upload times all take the same timestamp, taken once at the start
        // of handle.
        maintenanceFile.setCreateTime(currentTime);
        maintenanceFile.setUpdateTime(currentTime);
        maintenanceFile.setUploadTime(currentTime);

        // 查询设备，获取名称等信息
        Device deviceInfo = this.deviceDBService.queryDeviceById(viewFile.getDeviceId());
        // If the device record is missing, the site, network, template and module fields stay
        // unset, but the record is still saved.
        if (deviceInfo != null) {
            maintenanceFile.setSiteName(deviceInfo.getSiteName());
            maintenanceFile.setNetworkId(deviceInfo.getNetworkId());
            maintenanceFile.setNetworkName(deviceInfo.getNetworkName());
            maintenanceFile.setDeviceTemId(deviceInfo.getDeviceTemId());
            maintenanceFile.setModuleName(deviceInfo.getModuleType());

            // siteId comes from the device's network and is set only when the network exists and
            // has a non-empty siteId.
            if (!Utils.isEmpty(deviceInfo.getNetworkId())) {
                Network network = this.networkDBService.queryById(deviceInfo.getNetworkId(), Lists.newArrayList
                        ("siteId"));
                if (network != null) {
                    if (!Utils.isEmpty(network.getSiteId())) {
                        maintenanceFile.setSiteId(network.getSiteId());
                    }
                }
            }
        }
        // The record is saved before the config task is examined, so it is kept even when no alarm
        // check follows.
        this.maintenanceDBService.saveMaintenceFile(maintenanceFile);

        // A backup whose task id does not match any ConfigTask ends here with success.
        ConfigTask configTask = this.configTaskDBService.queryConfigTaskById(viewFile.getTaskId());
        if (configTask == null) {
            return true;
        }

        // The expected MD5 comes from the task's first device, so the task must list at least one
        // device.
        String configFileMD5 = configTask.getDevices().get(0).getFileMd5();
        if (!configTask.isGeneratedAlarm()) {
            // 如果未配置生成告警，则不需要比对
            return true;
        }

        // 比较采集到的文件是否与该设备指定的文件一致，否则需要生成告警
        if (!viewFile.getMd5Id().equals(configFileMD5)) {
            // The alarm description names the expected file, taken from the task's first device.
            String fileName = configTask.getDevices().get(0).getFileName();

            // 校验当前设备是否存在相同的告警
            Alarm existAlarm = this.alarmDBService.queryLatelyByDeviceIdAndTemplateId(viewFile.getDeviceId(),
                    "modify-configuration");

            // 告警根据任务配置情况生成
            Alarm alarm = new Alarm(Utils.getUUID(), viewFile.getDeviceId(), null, "modify-configuration",
                    configTask.getAlarmLevel(), Utils.getLevelOrder(configTask
                    .getAlarmLevel()), "Configuration Change", "Device configuration change" +
                    " detected. The backup file is different from the specified configuration file(" + fileName + ")." +
                    "", 0, 0, 0L, null, currentTime,
                    currentTime);
            // If the device record is missing, the device id and the file's IP stand in for the
            // name and address in the event text.
            String deviceName = deviceInfo != null ? deviceInfo.getSysName() : viewFile.getDeviceId();
            String deviceIp = deviceInfo != null ? deviceInfo.getIpAddr() : viewFile.getIpAddr();
            Event event = new Event(Utils.getUUID(), configTask.getAlarmLevel(), "The backup file received is " +
                    "different from the selected file when device " + deviceName + "(" + deviceIp +
                    ") backuped.", 0, null, currentTime.getTime());
            alarm.setEvents(Lists.newArrayList(event));

            // When an alarm of this template already exists for the device, the new alarm takes
            // its id and is passed to modifyAlarm instead of being added.
            if (existAlarm == null) {
                this.alarmDBService.addAlarm(alarm);
            } else {
                alarm.setId(existAlarm.getId());
                this.alarmDBService.modifyAlarm(alarm);
            }
        }

        // An alarm does not fail the task; a mismatch still returns true.
        return true;
    }

    @Override
    public void postHandle(Boolean result) {
        Task task = getJob();
        String taskId = task.getTaskId();
        // The task is read again by id so the status goes to the stored copy; a missing row skips
        // the update but not the failure move.
        Task tempTask = this.taskDBService.queryTaskById(taskId);
        if (tempTask != null) {
            if (result != null && result) {
                // 配置任务执行成功
                tempTask.setTaskStatus(TaskStatus.SUCCESS.getValue());

            } else {
                // On failure the in-memory job task is also marked, because that object is what
                // goes to the failure store below.
                task.setTaskStatus(TaskStatus.FAILED.getValue());
                tempTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }

            tempTask.setErrorMessage(getMsg());
            tempTask.setUpdateTime(new Date());
            // The result is copied from the in-memory job task onto the stored copy before saving.
            tempTask.setResult(task.getResult());

            this.taskDBService.modifyTaskById(tempTask);

        }

        if (result == null || !result) {
            // 任务处理失败，写入failuretask中
            failureTaskDBService.moveTask2FailureTaskWithCheck(task, "South");
        }
    }

    public TaskDBService getDataServerTaskService() {
        return taskDBService;
    }

    public void setDataServerTaskService(TaskDBService dataServerTaskService) {
        this.taskDBService = dataServerTaskService;
    }

    public MaintenanceDBService getMaintenanceDBService() {
        return maintenanceDBService;
    }

    public void setMaintenanceDBService(MaintenanceDBService maintenanceDBService) {
        this.maintenanceDBService = maintenanceDBService;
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

    public ConfigTaskDBService getConfigTaskDBService() {
        return configTaskDBService;
    }

    public void setConfigTaskDBService(ConfigTaskDBService configTaskDBService) {
        this.configTaskDBService = configTaskDBService;
    }

    public AlarmDBService getAlarmDBService() {
        return alarmDBService;
    }

    public void setAlarmDBService(AlarmDBService alarmDBService) {
        this.alarmDBService = alarmDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

}
