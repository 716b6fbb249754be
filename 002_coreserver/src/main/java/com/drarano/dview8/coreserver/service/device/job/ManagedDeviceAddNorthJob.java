/*
 * Pushes a batch of devices to a probe and records the task outcome. handle takes the device list
 * carried by the job and reloads those devices from the database with a fixed set of fields. It
 * groups them by network id, and for each network sends templates, managed devices, WMI
 * credentials and device monitors to the probe named by the task. postHandle then reloads the
 * stored task, sets it to RUN or FAILED from the handle result, and on failure copies the task
 * into failure history tagged "North".
 */
package com.drarano.dview8.coreserver.service.device.job;

import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.history.DeviceNumberHistoryDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.AttributeTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job input is the list of devices to add; the Boolean that handle returns is what postHandle
 * receives.
 */
public class ManagedDeviceAddNorthJob extends CoreServerJob<List<BasicDevice>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(ManagedDeviceAddNorthJob.class);

    /**
     * Sends the per-network pushes to the probe; handle calls it four times for each network.
     */
    private TaskSendService taskSendService;

    private DeviceTemplateDBService deviceTemplateDBService;

    /**
     * Reads and rewrites the stored task record in postHandle.
     */
    private TaskDBService taskDBService;

    /**
     * Loads device rows for the ids taken from the job content.
     */
    private DeviceDBService deviceDBService;

    private MonitorCategoryDBService monitorCategoryDBService;

    private NetworkDBService networkDBService;

    private DeviceNumberHistoryDBService deviceNumberHistoryDBService;

    /**
     * Receives a copy of the task when handle reports failure.
     */
    private FailureTaskDBService failureTaskDBService;

    private DeviceTypeDBService deviceTypeDBService;

    private DeviceCategoryDBService deviceCategoryDBService;

    private MonitorTemplateDBService monitorTemplateDBService;

    private AttributeTemplateDBService attributeTemplateDBService;

    private PanelTemplateDBService panelTemplateDBService;

    private CoreServerCommonService coreServerCommonService;

    private CoreServerCacheService coreServerCacheService;

    /**
     * Accepts every job; no precondition is checked before handle.
     */
    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        // A null task or an empty device list counts as success, so postHandle still marks the
        // task RUN.
        Task task = getJob();
        List<BasicDevice> devices = getJobContent();
        if (task == null || Utils.isEmpty(devices)) {
            logger.info("Not any devices need to be managed");
            return true;
        }
        // An empty probe id is only logged; processing continues and that empty id is passed to
        // every push below.
        String probeId = task.getProbeId();
        if (Utils.isEmpty(probeId)) {
            logger.error("Invalid probe id for task that add managed devices(taskId: {})", task.getTaskId());
        }
        // Null devices and devices without an id are skipped; duplicate ids are kept as given.
        List<String> devIds = new ArrayList<String>();
        for (BasicDevice device : devices) {
            if (device != null && !Utils.isEmpty(device.getId())) {
                devIds.add(device.getId());
            }
        }
        // Reloads the devices by id from the database, requesting only the fields named here,
        // instead of using the job's BasicDevice objects.
        List<Device> devList = deviceDBService.queryIn(devIds, new String[] { "deviceRunType", "ipAddr", "macAddr", "networkId", "id", "sysObjectId",
                "deviceTemId", "deviceType", "credit", "wmiCredit" });
        // A null or empty result becomes an empty list, so grouping yields no networks and handle
        // returns true without pushing anything.
        if (Utils.isEmpty(devList)) {
            devList = new ArrayList<Device>();
        }
        // Groups devices by network id; devices without one are left out and never pushed. For
        // devices A and C on network n1 and B on n2, the map becomes {n1: [A, C], n2: [B]}.
        Map<String/* networkId */, List<Device>> netIdDevsMap = new HashMap<String, List<Device>>();
        for (Device dev : devList) {
            if (dev != null && !Utils.isEmpty(dev.getNetworkId())) {
                // getOrDefault returns a fresh list for a new network id and put stores it; for a
                // known id, put writes back the same list.
                List<Device> devs = netIdDevsMap.getOrDefault(dev.getNetworkId(), new ArrayList<Device>());
                devs.add(dev);
                netIdDevsMap.put(dev.getNetworkId(), devs);
            }
        }
        // Each network gets its own pushes, always in the order templates, managed devices, WMI
        // credentials, then real device monitors. An exception from any push leaves handle without
        // returning true, and networks not yet reached get no pushes.
        for (Map.Entry<String, List<Device>> entry : netIdDevsMap.entrySet()) {
            String networkId = entry.getKey();
            List<Device> devs = entry.getValue();
            if (Utils.isEmpty(networkId) || Utils.isEmpty(devs)) {
                continue;
            }
            taskSendService.pushTemplates2Probe(devs, networkId, probeId);
            taskSendService.pushManagedDevs2Probe(devs, networkId, probeId);
            taskSendService.pushWmiCredits2Probe(devs, networkId, probeId);
            taskSendService.pushRealDeviceMonitors(devs, networkId, probeId);
        }
        // Returns true once every network has been processed.
        return true;
    }

    /**
     * Reloads the stored task by the job's task id rather than saving the in-memory job. Success
     * sets RUN rather than SUCCESS; a null or false result sets FAILED.
     */
    @Override
    public void postHandle(Boolean result) {
        String taskId = getJob().getTaskId();
        Task task = taskDBService.queryTaskById(taskId);
        if (task != null) {
            if (result != null && result) {
                task.setTaskStatus(TaskStatus.RUN.getValue());
            } else {
                task.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            // getMsg() is stored on success as well, replacing any earlier error message on the
            // record.
            task.setErrorMessage(getMsg());
            task.setUpdateTime(new Date());
            taskDBService.modifyTaskById(task);
        }

        // task history move
        if (result == null || !result) {
            // Only a null or false result copies the reloaded task into failure history with the
            // tag North.
            failureTaskDBService.moveTask2FailureTask(task, "North");
        }
    }

    /**
     * These accessors are the only way the services are assigned; handle and postHandle need
     * taskSendService, deviceDBService, taskDBService and failureTaskDBService set before they
     * run.
     */
    public TaskSendService getTaskSendService() {
        return taskSendService;
    }

    public void setTaskSendService(TaskSendService taskSendService) {
        this.taskSendService = taskSendService;
    }

    public DeviceTemplateDBService getDeviceTemplateDBService() {
        return deviceTemplateDBService;
    }

    public void setDeviceTemplateDBService(
            DeviceTemplateDBService deviceTemplateDBService) {
        this.deviceTemplateDBService = deviceTemplateDBService;
    }

    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public MonitorCategoryDBService getMonitorCategoryDBService() {
        return monitorCategoryDBService;
    }

    public void setMonitorCategoryDBService(
            MonitorCategoryDBService monitorCategoryDBService) {
        this.monitorCategoryDBService = monitorCategoryDBService;
    }

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public DeviceNumberHistoryDBService getDeviceNumberHistoryDBService() {
        return deviceNumberHistoryDBService;
    }

    public void setDeviceNumberHistoryDBService(
            DeviceNumberHistoryDBService deviceNumberHistoryDBService) {
        this.deviceNumberHistoryDBService = deviceNumberHistoryDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(
            FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public DeviceTypeDBService getDeviceTypeDBService() {
        return deviceTypeDBService;
    }

    public void setDeviceTypeDBService(DeviceTypeDBService deviceTypeDBService) {
        this.deviceTypeDBService = deviceTypeDBService;
    }

    public DeviceCategoryDBService getDeviceCategoryDBService() {
        return deviceCategoryDBService;
    }

    public void setDeviceCategoryDBService(DeviceCategoryDBService deviceCategoryDBService) {
        this.deviceCategoryDBService = deviceCategoryDBService;
    }

    public MonitorTemplateDBService getMonitorTemplateDBService() {
        return monitorTemplateDBService;
    }

    public void setMonitorTemplateDBService(MonitorTemplateDBService monitorTemplateDBService) {
        this.monitorTemplateDBService = monitorTemplateDBService;
    }

    public AttributeTemplateDBService getAttributeTemplateDBService() {
        return attributeTemplateDBService;
    }

    public void setAttributeTemplateDBService(AttributeTemplateDBService attributeTemplateDBService) {
        this.attributeTemplateDBService = attributeTemplateDBService;
    }

    public PanelTemplateDBService getPanelTemplateDBService() {
        return panelTemplateDBService;
    }

    public void setPanelTemplateDBService(PanelTemplateDBService panelTemplateDBService) {
        this.panelTemplateDBService = panelTemplateDBService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return coreServerCommonService;
    }

    public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
        this.coreServerCommonService = coreServerCommonService;
    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

}
