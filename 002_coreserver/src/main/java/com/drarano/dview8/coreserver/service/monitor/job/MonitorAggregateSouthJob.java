/*
 * Receives one batch of device monitoring results, groups its monitor items by the category of
 * each item's monitor template, and hands each group to a dedicated sub-job on a shared thread
 * pool. handle() reads the batch. handleDeviceMonitorSet() resolves categories through the cache
 * service and builds the groups. removeRepeatmonitorItem() keeps one item per device in each
 * group, and an if/else chain picks the handleX method for the category. Each handleX method loads
 * a new sub-job with its group, the same Task and the collaborators it needs, then submits it
 * without waiting. Collaborators arrive only through setters, so any that a dispatched path uses
 * must be set before handle() runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.base.utils.BusinessSwitch;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.alarm.job.MonitorAlarmCommonUtils;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.service.discovery.CoreServerDiscoveryService;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.device.RackDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.CellularInfoDBService;
import com.drarano.dview8.database.service.monitor.ChassisControlModuleLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisPowerDBService;
import com.drarano.dview8.database.service.monitor.ChassisSlotDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorResultDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;
import com.drarano.dview8.database.service.monitor.LLDPStatusInfoDBService;
import com.drarano.dview8.database.service.monitor.ManagedValidAPDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureHourDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.monitor.PowerHourDBService;
import com.drarano.dview8.database.service.monitor.PrivatePortDBService;
import com.drarano.dview8.database.service.monitor.RougeAPDBService;
import com.drarano.dview8.database.service.monitor.RunProcessDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficDBService;
import com.drarano.dview8.database.service.monitor.SflowProfileDBService;
import com.drarano.dview8.database.service.monitor.SoftwareDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.monitor.StorageDBService;
import com.drarano.dview8.database.service.monitor.SwitchDLMSDBService;
import com.drarano.dview8.database.service.monitor.SyslogStatusDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.monitor.TrapStatusDBService;
import com.drarano.dview8.database.service.monitor.Vlan8021QDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.CanManagedAPInfoDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ProfileInfoDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * A CoreServerJob whose content is the list of DeviceMonitorsSet results and whose output is a
 * Boolean. handle() returns TRUE on every normal return, so the output only marks that dispatch
 * finished, not that any sub-job succeeded. Apart from the logger, its fields are collaborators
 * passed by reference into each sub-job, so sub-jobs running at the same time share the same
 * service instances.
 */
public class MonitorAggregateSouthJob extends CoreServerJob<List<DeviceMonitorsSet>, Boolean> {
    private static final Logger log = LoggerFactory.getLogger(MonitorAggregateSouthJob.class);
    /**
     * Used in two ways: handleDeviceMonitorSet() asks it for the monitor template behind each item
     * to learn the item's category, and every handleX method passes it on to its sub-job. If it is
     * null, the first template lookup throws a NullPointerException before anything is dispatched.
     */
    private CoreServerCacheService coreServerCacheService;
    /**
     * Handed only to DeviceStatusJob, through handleDeviceStatus() in the DEVICE_STATUS branch.
     */
    private CoreServerDiscoveryService coreServerDiscoveryService;

    /**
     * The pool that receives every sub-job built here. Each submit() returns a Future that this
     * class drops, so the pool's queueing and rejection behaviour decide when a category's work
     * actually runs.
     */
    private ThreadPoolTaskExecutor moniotrThreadPoolTaskExecutor;
    /**
     * Given only to StackInfoJob and ManagedAPStatusV2Job.
     */
    private TaskSendService taskSendService;
    /**
     * Passed to the utilisation, sensor, status and custom-monitor sub-jobs, among others. The
     * four chassis jobs, the AP discovery job, CellularInfoJob and SIMTrafficJob never receive it.
     */
    private CoreServerCommonService coreServerCommonService;
    /**
     * Together with deviceCategoryDBService and deviceTemplateDBService, this goes only to
     * ManagedAPStatusV2Job and PublicJob, the two handlers that receive all three template-related
     * services.
     */
    private DeviceTypeDBService deviceTypeDBService;
    private DeviceCategoryDBService deviceCategoryDBService;
    private DeviceTemplateDBService deviceTemplateDBService;
    private FailureTaskDBService failureTaskDBService;
    private CoreServerAlarmService coreServerAlarmService;
    /**
     * Given directly to StackInfoJob and ManagedAPStatusV2Job, and to DeviceStatusJob through
     * getTaskDBService(), which returns this same field.
     */
    private TaskDBService taskDBService;
    /**
     * Every handleX method passes this to its sub-job, so it and the cache service are the two
     * collaborators that all dispatch paths depend on.
     */
    private DeviceDBService deviceDBService;
    private ProbeDBService probeDBService;
    private CPUUtiliHourDBService cpuUtiliHourDBService;
    private MemoryUtiliHourDBService memoryUtiliHourDBService;
    private FlashUtiliHourDBService flashUtiliHourDBService;
    private PowerHourDBService powerHourDBService;
    private FanHourDBService fanHourDBService;
    private TemperatureHourDBService temperatureHourDBService;
    private StorageDBService storageDBService;
    private RunProcessDBService runProcessDBService;
    private SoftwareDBService softwareDBService;
    private WirelessClientDBService wirelessClientDBService;
    private WirelessSSIDDBService wirelessSSIDDBService;
    private WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService;
    private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService;
    private WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService;
    private StackInfoDBService stackInfoDBService;
    private RougeAPDBService rougeAPDBService;
    private CanManagedAPInfoDBService canManagedAPInfoDBService;
    private ClusterInfoDBService clusterInfoDBService;
    private ManagedAPStatusDBService managedAPStatusDBService;
    private ManagedAPRadioStatusDBService managedAPRadioStatusDBService;
    private ManagedAPVAPStatusDBService managedAPVAPStatusDBService;
    private ManagedAPStatisticsDBService managedAPStatisticsDBService;
    private ManagedAPRadioStatisticsDBService managedAPRadioStatisticsDBService;
    private ManagedAPVAPStatisticsDBService managedAPVAPStatisticsDBService;
    private PortPoEInfoDBService portPoEInfoDBService;
    private DevicePoEPowerHourDBService devicePoEPowerHourDBService;
    private ChassisControlModuleLEDDBService chassisControlModuleLEDDBService;
    private ChassisSlotDBService chassisSlotDBService;
    private ChassisPowerDBService chassisPowerDBService;
    private ChassisPortLEDDBService chassisPortLEDDBService;
    private WirelessAccessPointsHourDBService wirelessAccessPointsHourDBService;
    private ProfileInfoDBService profileInfoDBService;
    private PrivatePortDBService privatePortDBService;
    private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;
    private SwitchDLMSDBService switchDLMSDBService;
    private CellularInfoDBService cellularInfoDBService;
    private SIMTrafficDBService simTrafficDBService;
    private ManagedValidAPDBService managedValidAPDBService;
    private DeviceCommonService deviceCommonService;
    private LLDPStatusInfoDBService lldpStatusInfoDBService;
    private SflowProfileDBService sflowProfileDBService;
    private TrapStatusDBService trapStatusDBService;
    private SyslogStatusDBService syslogStatusDBService;
    private CustomMonitorResultDBService customMonitorResultDBService;
    private APManagedDBService apManagedDBService;
    private WirelessClientHourDBService wirelessClientHourDBService;
    private CleanerDBService cleanerDBService;
    private Vlan8021QDBService vlan8021QDBService;
    private InterfaceDBService interfaceDBService;
    private RackDBService rackDBService;
    private PortStatusDBService portStatusDBService;
    private ConfigTaskDBService configTaskDBService;
    private ModuleTemperatureHourDBService moduleTemperatureHourDBService;
    private SystemActiveInfoDBService systemActiveInfoDBService;
    private NetworkDBService networkDBService;
    private CustomMonitorDataHourDBService customMonitorDataHourDBService;
    private MonitorAlarmCommonUtils monitorAlarmCommonUtils;
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;
    private ConfigurationTemplateDBService configTemplateDBService;
    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean handle() throws Exception {
        // The content is the batch attached to this job before it runs. Each DeviceMonitorsSet
        // holds a list of MonitorItem objects, which may span several categories and devices.
        List<DeviceMonitorsSet> deviceMonitorsSets = getJobContent();
        Task task = getJob();
        // An empty batch is logged at error level yet still returns TRUE, so the job ends as
        // finished with no run status written and nothing submitted.
        if (Utils.isEmpty(deviceMonitorsSets)) {
            log.error("No device monitors result need to process in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return Boolean.TRUE;
        }

        // Returns once every group has been submitted, not once the sub-jobs finish. An exception
        // from grouping or from submit() leaves handle() through its throws clause, and any
        // categories the loop has not yet reached are then not dispatched.
        handleDeviceMonitorSet(deviceMonitorsSets, task);
        // The status counts DeviceMonitorsSet entries, not items or categories: a batch of 3 sets
        // holding 40 items across 5 categories is recorded as "3 MonitorAggregate". It is written
        // after dispatch, while the submitted sub-jobs may already be running with the same Task.
        getJob().setRunStatus(deviceMonitorsSets.size() + " MonitorAggregate");
        return Boolean.TRUE;
    }

    @Override
    public void postHandle(Boolean output) {

    }

    /**
     * Works in two passes. The first maps every item to a category id and groups the items; the
     * second removes per-device duplicates from each group and sends it to its category's handler.
     * The template-to-category memo lives only for this call and is rebuilt for every batch.
     */
    private void handleDeviceMonitorSet(List<DeviceMonitorsSet> deviceMonitorsSets, Task task) throws Exception {
        // Only device-info-monitor tasks log the full results and the task as JSON at info level;
        // other task types skip the serialisation entirely.
        if ("device-info-monitor".equals(task.getTaskType())) {
            log.info("[handleDeviceMonitorSet] \nmontorSets:{}\ntask:{}", Utils.obj2JsonStr(deviceMonitorsSets), Utils.obj2JsonStr(task));
        }
        // An empty list ends the method with nothing grouped and nothing dispatched.
        if (Utils.isEmpty(deviceMonitorsSets)) {
            log.error("The monitoring result does not contain any monitoring data");
            return;
        }
        // Memo from monitor template id to category id. It is filled as templates are resolved, so
        // later items with the same template can skip the cache lookup.
        Map<String, String> monitorTmpltId2CategoryId = new HashMap<>();
        // Each item whose template resolves is added to exactly one list here, the one keyed by
        // its template's category id. Items from all sets are pooled, so one list can mix devices
        // and sets.
        Map<String, List<MonitorItem>> monitorCategory2Values = new HashMap<>();

        // These working variables are declared once and reused by both loops. monitorItems first
        // holds each set's items and later each category's deduplicated group, so its meaning
        // changes between the loops.
        String monitorTemplateId = null;
        String monitorCtgId = null;
        List<MonitorItem> values = null;
        MonitorTemplate monitorTemplate = null;
        List<MonitorItem> monitorItems = null;
        for (DeviceMonitorsSet monitorSet: deviceMonitorsSets) {
            monitorItems = monitorSet.getMonitorItems();
            for (MonitorItem monitorItem: monitorItems) {
                monitorTemplateId = monitorItem.getMonitorId();
                monitorCtgId = monitorTmpltId2CategoryId.get(monitorTemplateId);
                // The cache service is consulted only when the memo has no usable category id for
                // this template.
                if (Utils.isEmpty(monitorCtgId)) {
                    // 根据monitorId从缓存中获取监控模板
                    monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorTemplateId);
                    // An unknown template drops just this item: continue moves to the next item in
                    // the same set. The id is not memoised, so each later item with that id causes
                    // another cache lookup and another error log line.
                    if (monitorTemplate == null) {
                        log.error("Invalid monitoring template(monitor template id: {})", monitorTemplateId);
                        continue;
                    } else {
                        monitorCtgId = monitorTemplate.getMonitorCategoryId();
                        // Storing the result here is what lets the next item of this template skip
                        // the cache service.
                        monitorTmpltId2CategoryId.put(monitorTemplateId, monitorCtgId);
                    }
                }

                // getOrDefault yields a new list only when the category has none yet, and the put
                // then stores it; for an existing category the put rebinds the same list. Example:
                // items for templates T1 and T2 that both belong to category C end up together in
                // C's single list.
                values = monitorCategory2Values.getOrDefault(monitorCtgId, new ArrayList<>());
                values.add(monitorItem);
                monitorCategory2Values.put(monitorCtgId, values);
            }
        }

        // Categories are visited in HashMap order, so the order of submitted sub-jobs follows
        // neither the input nor the branch order below.
        for (String monitorCategoryId: monitorCategory2Values.keySet()) {
            monitorItems = monitorCategory2Values.get(monitorCategoryId);
            // Deduplication runs per category, so one device can still contribute one item to each
            // of several categories in the same batch.
            monitorItems = removeRepeatmonitorItem(monitorItems);
            // Category ids are compared case-insensitively against each enum value in turn, and
            // the first match wins, so each group goes to at most one handler.
            if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // Most branches check a BusinessSwitch flag first. When the flag is off, the group
                // is dropped with no log line and does not fall through to the custom-monitor
                // branch at the end. The flag is read from the singleton each time the branch is
                // reached.
                if (BusinessSwitch.getInstance().isOpenCPUMonitor()) {
                    handleCPUUtili(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenMemoryMonitor()) {
                    handleMemoryUtili(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // Flash utilisation has no switch check, so its group is dispatched whenever the
                // category appears.
                handleFlashUtili(task, monitorItems);

            } else if (MonitorCategoryEnum.POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenPowerMonitor()) {
                    handlePower(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenFanMonitor()) {
                    handleFan(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenTemperatureMonitor()) {
                    handleTemperature(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.STORAGE.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenStorageMonitor()) {
                    handleStorage(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.RUNNING_SOFTWARE.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenRunSofteMonitor()) {
                    handleRunProcess(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.INSTALLED_APP.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenInstallAppMonitor()) {
                    handleSoftware(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenAuthClientMonitor()) {
                    handleAuthClientsInfo(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.WIRELESS_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenWirelessInfoMonitor()) {
                    handleWirlessInfo(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenWirelessErrorPktMonitor()) {
                    handleWirelessErrorPkts(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenWlanUtilPktMonitor()) {
                    handleWLANUtilizationPkts(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenWlanUtilByteMonitor()) {
                    handleWLANUtilizationBytes(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.CAN_MANAGED_AP_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenCanMngAPMonitor()) {
                    handleCanManagedAPInfo(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // Managed-AP byte and packet utilisation use their own flags, separate from the
                // device-level WLAN utilisation flags above, so each pair can be turned on or off
                // independently here.
                if (BusinessSwitch.getInstance().isOpenMngAPWlanByteMonitor()) {
                    handleManagedAPWLANUtiliBytes(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenMngAPWlanPktMonitor()) {
                    handleManagedAPWLANUtiliPkts(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.STACK_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenStackMonitor()) {
                    handleStackInfo(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.ROGUE_AP_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenRogueAPMonitor()) {
                    handleRogueAPInfo(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.CLUSTER_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenClusterMonitor()) {
                    handleClusterInfo(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.MANAGED_AP_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // This branch routes to ManagedAPStatusV2Job, the sub-job with the widest set of
                // collaborators in this class.
                if (BusinessSwitch.getInstance().isOpenMngAPStatusMonitor()) {
                    handleManagedApStatus(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.MANAGED_AP_STATISTICS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenMngAPStatisticMonitor()) {
                    handleManagedApStatistics(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenPortPoeMonitor()) {
                    handlePortPoeInfo(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.CHASSIS_SLOT.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // The four chassis categories that follow have no switch check and are dispatched
                // whenever present.
                handleChassisSlot(task, monitorItems);
            } else if (MonitorCategoryEnum.CHASSIS_CONTROL_MODULE_LED.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleChassisControlModule(task, monitorItems);
            } else if (MonitorCategoryEnum.CHASSIS_PORT_LED.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleChassisPortLED(task, monitorItems);
            } else if (MonitorCategoryEnum.CHASSIS_POWER.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleChassisPowerInfo(task, monitorItems);
            } else if (MonitorCategoryEnum.AP_DISCOVERY_IP.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // IP and VLAN discovery results share one handler but remain separate categories.
                // A batch holding both therefore submits two ApDiscoveryIpOrVlanJob instances,
                // each with its own deduplicated group.
                handleApDiscoveryIpOrVlan(task, monitorItems);
            } else if (MonitorCategoryEnum.AP_DISCOVERY_VLAN.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleApDiscoveryIpOrVlan(task, monitorItems);
            } else if (MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenWirelessPointMonitor()) {
                    handleWirelessAPsInfo(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.PRIVATE_PORT.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenPrivatePortMonitor()) {
                    handlePrivatePortInfo(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.LACP_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenLACPMonitor()) {
                    handleLACPInfo(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.DLMS_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenDLMSMonitor()) {
                    handleDLMSInfo(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.M2M_CELLULAR_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // Cellular information and SIM traffic are dispatched with no switch check.
                handleCellularInfo(task, monitorItems);
            } else if (MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleSIMTraffic(task, monitorItems);
            } else if (MonitorCategoryEnum.MANAGED_VALID_AP.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenValidAPMonitor()) {
                    handleManagedValidAP(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.LLDP_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenLldpMonitor()) {
                    handleLLDPStatusInfo(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.SFLOW_PROFILE.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenSflowMonitor()) {
                    handleSflowInfo(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // Response time results are intentionally not processed here.
            } else if (MonitorCategoryEnum.TRAP_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // Trap status, syslog status and the VLAN branch below are each gated by their own
                // flag, and all three jobs receive probeDBService.
                if (BusinessSwitch.getInstance().isOpenTrapMonitor()) {
                    handleTrapStatus(task, monitorItems);
                }
            } else if (MonitorCategoryEnum.SYSLOG_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenSyslogMonitor()) {
                    handleSyslogStatus(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.VLAN_8021Q.getValue().equalsIgnoreCase(monitorCategoryId)) {
                if (BusinessSwitch.getInstance().isOpenValnMonitor()) {
                    handleVlan8021Q(task, monitorItems);
                }

            } else if (MonitorCategoryEnum.PUBLIC.getValue().equalsIgnoreCase(monitorCategoryId)) {
                // From PUBLIC through HTTPS_STATUS, no branch checks a switch; each of these
                // categories gets a sub-job whenever it appears in the batch.
                handlePublic(task, monitorItems);

            } else if (MonitorCategoryEnum.DEVICE_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleDeviceStatus(task, monitorItems);

            } else if (MonitorCategoryEnum.SNTP_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleSntpStatus(task, monitorItems);

            } else if (MonitorCategoryEnum.DHCP_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleDhcpStatus(task, monitorItems);

            } else if (MonitorCategoryEnum.RMON_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleRmonStatus(task, monitorItems);

            } else if (MonitorCategoryEnum.TELNET_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleTelnetStatus(task, monitorItems);

            }else if (MonitorCategoryEnum.STP_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleSTPStatus(task, monitorItems);

            }else if (MonitorCategoryEnum.HTTP_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleHTTPStatus(task, monitorItems);

            }else if (MonitorCategoryEnum.SAFEGUARD_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleSafeguardStatus(task, monitorItems);

            } else if(MonitorCategoryEnum.SSH_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleSSHStatus(task, monitorItems);

            } else if(MonitorCategoryEnum.WLAN_SWITCH_STATUS_INFO.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleWlanSwitchStatus(task, monitorItems);

            } else if(MonitorCategoryEnum.HTTPS_STATUS.getValue().equalsIgnoreCase(monitorCategoryId)) {
                handleHttpsStatus(task, monitorItems);

            }
            else {
                // Any category id that matched none of the values above goes to CustomMonitorJob.
                // A new built-in category therefore needs its own branch here, or its items are
                // processed as a custom monitor.
                handleCustomizedMonitor(task, monitorItems);

            }

        }
    }

    /**
     * 去除重复的monitorItem, 只保留最新的monitoritem
     * @param monitorItems
     * @return list
     */
    private List<MonitorItem> removeRepeatmonitorItem(List<MonitorItem> monitorItems) {
        // Keyed by device id alone, so within one category two items from different templates but
        // the same device also collapse to one. A null device id is a valid HashMap key, so all
        // such items collapse together as well.
        Map<String, MonitorItem> map = new HashMap<>();
        for (MonitorItem monitorItem: monitorItems) {
            String deviceId = monitorItem.getDeviceId();
            if (map.containsKey(deviceId)) {
                MonitorItem item = map.get(deviceId);
                // Strict less-than keeps the earlier-seen item when timestamps tie. Example: items
                // for device D at 100, 300, 300 and 200 leave the first 300 item, because 300
                // replaces 100, the second 300 is not newer, and 200 is older.
                if (item.getTimestamp() < monitorItem.getTimestamp()) {
                    map.put(monitorItem.getDeviceId(), monitorItem);
                }
            } else {
                map.put(monitorItem.getDeviceId(), monitorItem);
            }
        }
        // The result is a new list in HashMap value order, so input order is lost; an empty input
        // yields an empty list.
        return new ArrayList<>(map.values());
    }

    /**
     * Reached from the PORT_POE_INFO branch when isOpenPortPoeMonitor() is true. The job receives
     * both the per-port PoE service and the hourly device PoE power service.
     */
    private void handlePortPoeInfo(Task task, List<MonitorItem> monitorItems) {
        // Every handleX method follows these steps in this order: create the sub-job, set its
        // content and task, inject services, then submit. All setting must come before submit(),
        // because a pool thread may start the job as soon as it is queued.
        PortPoeInfoJob job = new PortPoeInfoJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setPortPoEInfoDBService(portPoEInfoDBService);
        job.setDevicePoEPowerHourDBService(devicePoEPowerHourDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        // The Future from submit() is dropped, so an exception thrown inside the sub-job stays in
        // that Future and never reaches this class. If the pool refuses the task, Spring's
        // executor throws TaskRejectedException. That exception leaves handleDeviceMonitorSet()
        // and skips any categories not yet dispatched.
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Serves both the AP_DISCOVERY_IP and the AP_DISCOVERY_VLAN branch, with no switch check. The
     * job receives only the device and cache services.
     */
    private void handleApDiscoveryIpOrVlan(Task task, List<MonitorItem> monitorItems) {
        ApDiscoveryIpOrVlanJob job = new ApDiscoveryIpOrVlanJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);

    }
    /**
     * Reached from the INSTALLED_APP branch when isOpenInstallAppMonitor() is true. The group goes
     * to SoftwareJob with the common, device, software, alarm and cache services.
     */
    private void handleSoftware(Task task, List<MonitorItem> monitorItems) {
        SoftwareJob job = new SoftwareJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setSoftwareDBService(softwareDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the RUNNING_SOFTWARE branch when isOpenRunSofteMonitor() is true.
     */
    private void handleRunProcess(Task task, List<MonitorItem> monitorItems) {
        RunProcessJob job = new RunProcessJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setRunProcessDBService(runProcessDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the STORAGE branch when isOpenStorageMonitor() is true.
     */
    private void handleStorage(Task task, List<MonitorItem> monitorItems) {
        StorageJob job = new StorageJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setStorageDBService(storageDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the TEMPERATURE branch when isOpenTemperatureMonitor() is true. The job
     * receives temperatureHourDBService together with the common, alarm, device and cache
     * services.
     */
    private void handleTemperature(Task task, List<MonitorItem> monitorItems) {
        TemperatureJob job = new TemperatureJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setDeviceDBService(deviceDBService);
        job.setTemperatureHourDBService(temperatureHourDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the FAN branch when isOpenFanMonitor() is true.
     */
    private void handleFan(Task task, List<MonitorItem> monitorItems) {
        FanJob job = new FanJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setFanHourDBService(fanHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the POWER branch when isOpenPowerMonitor() is true.
     */
    private void handlePower(Task task, List<MonitorItem> monitorItems) {
        PowerJob job = new PowerJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setPowerHourDBService(powerHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the FLASH_UTILI branch with no switch check.
     */
    private void handleFlashUtili(Task task, List<MonitorItem> monitorItems) {
        FlashUtilizationJob job = new FlashUtilizationJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setFlashUtiliHourDBService(flashUtiliHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the WLAN_UTILI_PKTS branch when isOpenWlanUtilPktMonitor() is true. Its hourly
     * packets service is the same instance handed to the managed-AP packet handler.
     */
    private void handleWLANUtilizationPkts(Task task, List<MonitorItem> monitorItems) {
        WLANUtiliPacketsJob job = new WLANUtiliPacketsJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setWlanUtiliPacketsHourDBService(wlanUtiliPacketsHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the WLAN_UTILI_BYTES branch when isOpenWlanUtilByteMonitor() is true. Its
     * hourly bytes service is the same instance handed to the managed-AP byte handler.
     */
    private void handleWLANUtilizationBytes(Task task, List<MonitorItem> monitorItems) {
        WLANUtiliBytesJob job = new WLANUtiliBytesJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setWlanUtiliBytesHourDBService(wlanUtiliBytesHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the WIRELESS_ERROR_PKTS branch when isOpenWirelessErrorPktMonitor() is true.
     */
    private void handleWirelessErrorPkts(Task task, List<MonitorItem> monitorItems) {
        WirelessErrorPacketsJob job = new WirelessErrorPacketsJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setWirelessErrorPacketsHourDBService(wirelessErrorPacketsHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the CPU_UTILI branch when isOpenCPUMonitor() is true.
     */
    private void handleCPUUtili(Task task, List<MonitorItem> monitorItems) {
        CPUUtilizationJob job = new CPUUtilizationJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCpuUtiliHourDBService(cpuUtiliHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the MEMORY_UTILI branch when isOpenMemoryMonitor() is true.
     */
    private void handleMemoryUtili(Task task, List<MonitorItem> monitorItems) {
        MemoryUtilizationJob job = new MemoryUtilizationJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setMemoryUtiliHourDBService(memoryUtiliHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the AUTHENTICATED_CLIENTS_INFO branch when isOpenAuthClientMonitor() is true.
     * This is the only handler that passes wirelessClientDBService and
     * wirelessClientHourDBService.
     */
    private void handleAuthClientsInfo(Task task, List<MonitorItem> monitorItems) {
        AuthenticatedClientsInfoJob job = new AuthenticatedClientsInfoJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setWirelessClientDBService(wirelessClientDBService);
        job.setWirelessSSIDDBService(wirelessSSIDDBService);
        job.setWirelessClientHourDBService(wirelessClientHourDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the WIRELESS_INFO branch when isOpenWirelessInfoMonitor() is true. The job
     * receives the SSID service alongside the device and cache services.
     */
    private void handleWirlessInfo(Task task, List<MonitorItem> monitorItems) {
        WirelessInfoJob job = new WirelessInfoJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setWirelessSSIDDBService(wirelessSSIDDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the MANAGED_AP_WLAN_UTILI_BYTES branch when isOpenMngAPWlanByteMonitor() is
     * true. Besides the hourly bytes service shared with handleWLANUtilizationBytes, the job
     * receives apManagedDBService.
     */
    private void handleManagedAPWLANUtiliBytes(Task task, List<MonitorItem> monitorItems) {
        ManagedAPWLANUtiliBytesJob job = new ManagedAPWLANUtiliBytesJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setApManagedDBService(apManagedDBService);
        job.setWlanUtiliBytesHourDBService(wlanUtiliBytesHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the MANAGED_AP_WLAN_UTILI_PKTS branch when isOpenMngAPWlanPktMonitor() is true.
     * Besides the hourly packets service shared with handleWLANUtilizationPkts, the job receives
     * apManagedDBService.
     */
    private void handleManagedAPWLANUtiliPkts(Task task, List<MonitorItem> monitorItems) {
        ManagedAPWLANUtiliPacketsJob job = new ManagedAPWLANUtiliPacketsJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setApManagedDBService(apManagedDBService);
        job.setWlanUtiliPacketsHourDBService(wlanUtiliPacketsHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the STACK_INFO branch when isOpenStackMonitor() is true. This is the only
     * handler that passes rackDBService, deviceMonitorSettingDBService and
     * configTemplateDBService, and one of two that pass taskSendService.
     */
    private void handleStackInfo(Task task, List<MonitorItem> monitorItems) {
        StackInfoJob job = new StackInfoJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setRackDBService(rackDBService);
        job.setStackInfoDBService(stackInfoDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setDeviceMonitorSettingDBService(deviceMonitorSettingDBService);
        job.setTaskDBService(taskDBService);
        job.setTaskSendService(taskSendService);
        job.setConfigTemplateDBService(configTemplateDBService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the ROGUE_AP_INFO branch when isOpenRogueAPMonitor() is true; the group goes to
     * RougeAPJob.
     */
    private void handleRogueAPInfo(Task task, List<MonitorItem> monitorItems) {
        RougeAPJob job = new RougeAPJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setRougeAPDBService(rougeAPDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the CAN_MANAGED_AP_INFO branch when isOpenCanMngAPMonitor() is true.
     */
    private void handleCanManagedAPInfo(Task task, List<MonitorItem> monitorItems) {
        CanManagedAPInfoJob job = new CanManagedAPInfoJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setCanManagedAPInfoDBService(canManagedAPInfoDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the CLUSTER_INFO branch when isOpenClusterMonitor() is true.
     */
    private void handleClusterInfo(Task task, List<MonitorItem> monitorItems) {
        ClusterInfoJob job = new ClusterInfoJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setClusterInfoDBService(clusterInfoDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the MANAGED_AP_STATUS branch when isOpenMngAPStatusMonitor() is true.
     * ManagedAPStatusV2Job receives nineteen collaborators, more than any other handler here. It
     * is the only job handed cleanerDBService, profileInfoDBService, systemActiveInfoDBService and
     * the three AP status services.
     */
    private void handleManagedApStatus(Task task, List<MonitorItem> monitorItems) {
        ManagedAPStatusV2Job job = new ManagedAPStatusV2Job();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setTaskDBService(taskDBService);
        job.setDeviceCategoryDBService(deviceCategoryDBService);
        job.setDeviceTemplateDBService(deviceTemplateDBService);
        job.setDeviceTypeDBService(deviceTypeDBService);
        job.setManagedAPRadioStatusDBService(managedAPRadioStatusDBService);
        job.setManagedAPStatusDBService(managedAPStatusDBService);
        job.setManagedAPVAPStatusDBService(managedAPVAPStatusDBService);
        job.setWirelessSSIDDBService(wirelessSSIDDBService);
        job.setProfileInfoDBService(profileInfoDBService);
        job.setApManagedDBService(apManagedDBService);
        job.setTaskSendService(taskSendService);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setCleanerDBService(cleanerDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setSystemActiveInfoDBService(systemActiveInfoDBService);
        job.setNetworkDBService(networkDBService);
        job.setManagedValidAPDBService(managedValidAPDBService);
        job.setDeviceCommonService(deviceCommonService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the MANAGED_AP_STATISTICS branch when isOpenMngAPStatisticMonitor() is true.
     * The job receives the AP, radio and VAP statistics services, which no other handler passes.
     */
    private void handleManagedApStatistics(Task task, List<MonitorItem> monitorItems) {
        ManagedApStatisticsJob job = new ManagedApStatisticsJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setApManagedDBService(apManagedDBService);
        job.setDeviceDBService(deviceDBService);
        job.setManagedAPRadioStatisticsDBService(managedAPRadioStatisticsDBService);
        job.setManagedAPStatisticsDBService(managedAPStatisticsDBService);
        job.setManagedAPVAPStatisticsDBService(managedAPVAPStatisticsDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the CHASSIS_SLOT branch with no switch check. Besides the slot service, the job
     * receives chassisControlModuleLEDDBService, the same instance handleChassisControlModule
     * passes on.
     */
    private void handleChassisSlot(Task task, List<MonitorItem> monitorItems) {
        ChassisSlotJob job = new ChassisSlotJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setChassisControlModuleLEDDBService(chassisControlModuleLEDDBService);
        job.setChassisSlotDBService(chassisSlotDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the CHASSIS_CONTROL_MODULE_LED branch with no switch check.
     */
    private void handleChassisControlModule(Task task, List<MonitorItem> monitorItems) {
        ChassisControlModuleLEDJob job = new ChassisControlModuleLEDJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setChassisControlModuleLEDDBService(chassisControlModuleLEDDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the CHASSIS_PORT_LED branch with no switch check.
     */
    private void handleChassisPortLED(Task task, List<MonitorItem> monitorItems) {
        ChassisPortLEDJob job = new ChassisPortLEDJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setChassisPortLEDDBService(chassisPortLEDDBService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the CHASSIS_POWER branch with no switch check.
     */
    private void handleChassisPowerInfo(Task task, List<MonitorItem> monitorItems) {
        ChassisPowerJob job = new ChassisPowerJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setChassisPowerDBService(chassisPowerDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the WIRELESS_ACCESS_POINTS branch when isOpenWirelessPointMonitor() is true.
     */
    private void handleWirelessAPsInfo(Task task, List<MonitorItem> monitorItems) {
        WirelessAccessPointsJob job = new WirelessAccessPointsJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setWirelessAccessPointsHourDBService(wirelessAccessPointsHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the PRIVATE_PORT branch when isOpenPrivatePortMonitor() is true. This is the
     * only handler that passes portStatusDBService, and it shares interfaceDBService with
     * handleVlan8021Q.
     */
    private void handlePrivatePortInfo(Task task, List<MonitorItem> monitorItems) {
        PrivatePortJob job = new PrivatePortJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setPrivatePortDBService(privatePortDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setPortStatusDBService(portStatusDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setInterfaceDBService(interfaceDBService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the LACP_INFO branch when isOpenLACPMonitor() is true.
     */
    private void handleLACPInfo(Task task, List<MonitorItem> monitorItems) {
        LACPLinkAggregationInfoJob job = new LACPLinkAggregationInfoJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setLacpLinkAggreInfoDBService(lacpLinkAggreInfoDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the DLMS_INFO branch when isOpenDLMSMonitor() is true; the group goes to
     * SwitchDLMSJob.
     */
    private void handleDLMSInfo(Task task, List<MonitorItem> monitorItems) {
        SwitchDLMSJob job = new SwitchDLMSJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setSwitchDLMSDBService(switchDLMSDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }


    /**
     * Reached from the M2M_CELLULAR_INFO branch with no switch check.
     */
    private void handleCellularInfo(Task task, List<MonitorItem> monitorItems) {
        CellularInfoJob job = new CellularInfoJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setCellularInfoDBService(cellularInfoDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the M2M_SIMTRAFFIC branch with no switch check.
     */
    private void handleSIMTraffic(Task task, List<MonitorItem> monitorItems) {
        SIMTrafficJob job = new SIMTrafficJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setSimTrafficDBService(simTrafficDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the MANAGED_VALID_AP branch when isOpenValidAPMonitor() is true. The same
     * managedValidAPDBService instance is also handed to ManagedAPStatusV2Job.
     */
    private void handleManagedValidAP(Task task, List<MonitorItem> monitorItems) {
        ManagedValidAPJob job = new ManagedValidAPJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setManagedValidAPDBService(managedValidAPDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the LLDP_STATUS branch when isOpenLldpMonitor() is true.
     */
    private void handleLLDPStatusInfo(Task task, List<MonitorItem> monitorItems) {
        LLDPStatusInfoJob job = new LLDPStatusInfoJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setLldpStatusInfoDBService(lldpStatusInfoDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the SFLOW_PROFILE branch when isOpenSflowMonitor() is true; the group goes to
     * SflowAnalyzerJob.
     */
    private void handleSflowInfo(Task task, List<MonitorItem> monitorItems) {
        SflowAnalyzerJob job = new SflowAnalyzerJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setSflowProfileDBService(sflowProfileDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the TRAP_STATUS branch when isOpenTrapMonitor() is true. This is one of three
     * handlers that pass probeDBService.
     */
    private void handleTrapStatus(Task task, List<MonitorItem> monitorItems) {
        TrapStatusJob job = new TrapStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setProbeDBService(probeDBService);
        job.setTrapStatusDBService(trapStatusDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the SYSLOG_STATUS branch when isOpenSyslogMonitor() is true, with the same
     * services as the trap handler plus the syslog status service.
     */
    private void handleSyslogStatus(Task task, List<MonitorItem> monitorItems) {
        SyslogStatusJob job = new SyslogStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setProbeDBService(probeDBService);
        job.setSyslogStatusDBService(syslogStatusDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the VLAN_8021Q branch when isOpenValnMonitor() is true. The job receives both
     * probeDBService and interfaceDBService.
     */
    private void handleVlan8021Q(Task task, List<MonitorItem> monitorItems) {
        Vlan8021QJob job = new Vlan8021QJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setProbeDBService(probeDBService);
        job.setVlan8021QDBService(vlan8021QDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setInterfaceDBService(interfaceDBService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the PUBLIC branch with no switch check. This is the only handler that passes
     * monitorAlarmCommonUtils. With handleManagedApStatus, it is also the only one that passes
     * deviceCommonService and the three template services.
     */
    private void handlePublic(Task task, List<MonitorItem> monitorItems) {
        PublicJob job = new PublicJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceCommonService(deviceCommonService);
        job.setMonitorAlarmCommonUtils(monitorAlarmCommonUtils);
        job.setDeviceDBService(deviceDBService);
        job.setDeviceTemplateDBService(deviceTemplateDBService);
        job.setDeviceCategoryDBService(deviceCategoryDBService);
        job.setDeviceTypeDBService(deviceTypeDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the DEVICE_STATUS branch with no switch check. This is the only handler that
     * passes coreServerDiscoveryService and configTaskDBService.
     */
    private void handleDeviceStatus(Task task, List<MonitorItem> monitorItems) {
        DeviceStatusJob job = new DeviceStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setCoreServerDiscoveryService(coreServerDiscoveryService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setConfigTaskDBService(configTaskDBService);
        // getTaskDBService() returns the taskDBService field, so this is the same instance the
        // other handlers pass directly.
        job.setTaskDBService(getTaskDBService());
        job.setNetworkDBService(networkDBService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the SNTP_STATUS branch with no switch check. This handler and the status
     * handlers below, except the WLAN switch one, give their job the same four services: common,
     * device, cache and alarm.
     */
    private void handleSntpStatus(Task task, List<MonitorItem> monitorItems) {
        SNTPStatusJob job = new SNTPStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the DHCP_STATUS branch with no switch check.
     */
    private void handleDhcpStatus(Task task, List<MonitorItem> monitorItems) {
        DHCPStatusJob job = new DHCPStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the RMON_STATUS branch with no switch check.
     */
    private void handleRmonStatus(Task task, List<MonitorItem> monitorItems) {
        RMONStatusJob job = new RMONStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the TELNET_STATUS branch with no switch check.
     */
    private void handleTelnetStatus(Task task, List<MonitorItem> monitorItems) {
        TelnetStatusJob job = new TelnetStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the STP_STATUS branch with no switch check.
     */
    private void handleSTPStatus(Task task, List<MonitorItem> monitorItems) {
        STPStatusJob job = new STPStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the HTTP_STATUS branch with no switch check.
     */
    private void handleHTTPStatus(Task task, List<MonitorItem> monitorItems) {
        HttpStatusJob job = new HttpStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the SAFEGUARD_STATUS branch with no switch check.
     */
    private void handleSafeguardStatus(Task task, List<MonitorItem> monitorItems) {
        SafeguardStatusJob job = new SafeguardStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the SSH_STATUS branch with no switch check.
     */
    private void handleSSHStatus(Task task, List<MonitorItem> monitorItems) {
        SSHStatusJob job = new SSHStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the WLAN_SWITCH_STATUS_INFO branch with no switch check. Unlike the other
     * status handlers, it passes only the device and cache services.
     */
    private void handleWlanSwitchStatus(Task task, List<MonitorItem> monitorItems) {
        WlanSwitchStatusJob job = new WlanSwitchStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * Reached from the HTTPS_STATUS branch with no switch check.
     */
    private void handleHttpsStatus(Task task, List<MonitorItem> monitorItems) {
        HttpsStatusJob job = new HttpsStatusJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCoreServerCacheService(coreServerCacheService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }

    /**
     * The fallback for any category id the chain did not match, with no switch check. This is the
     * only handler that passes customMonitorDataHourDBService.
     */
    private void handleCustomizedMonitor(Task task, List<MonitorItem> monitorItems) {
        CustomMonitorJob job = new CustomMonitorJob();
        job.setJobContent(monitorItems);
        job.setJob(task);
        job.setCoreServerCommonService(coreServerCommonService);
        job.setDeviceDBService(deviceDBService);
        job.setCustomMonitorDataHourDBService(customMonitorDataHourDBService);
        job.setCoreServerAlarmService(coreServerAlarmService);
        job.setCoreServerCacheService(coreServerCacheService);
        moniotrThreadPoolTaskExecutor.submit(job);
    }


    /**
     * The accessors below only store and return references. No setter checks for null, and nothing
     * else in this class assigns these fields, so each stays null until its setter is called.
     */
    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(final CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    public CoreServerDiscoveryService getCoreServerDiscoveryService() {
        return coreServerDiscoveryService;
    }

    public void setCoreServerDiscoveryService(
            final CoreServerDiscoveryService coreServerDiscoveryService) {
        this.coreServerDiscoveryService = coreServerDiscoveryService;
    }

    public ThreadPoolTaskExecutor getMoniotrThreadPoolTaskExecutor() {
        return moniotrThreadPoolTaskExecutor;
    }

    /**
     * Must be set before handle() runs on a non-empty batch, because the first submit() otherwise
     * throws a NullPointerException.
     */
    public void setMoniotrThreadPoolTaskExecutor(
            final ThreadPoolTaskExecutor moniotrThreadPoolTaskExecutor) {
        this.moniotrThreadPoolTaskExecutor = moniotrThreadPoolTaskExecutor;
    }

    public TaskSendService getTaskSendService() {
        return taskSendService;
    }

    public void setTaskSendService(
            final TaskSendService taskSendService) {
        this.taskSendService = taskSendService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return coreServerCommonService;
    }

    public void setCoreServerCommonService(final CoreServerCommonService coreServerCommonService) {
        this.coreServerCommonService = coreServerCommonService;
    }

    public DeviceTypeDBService getDeviceTypeDBService() {
        return deviceTypeDBService;
    }

    public void setDeviceTypeDBService(final DeviceTypeDBService deviceTypeDBService) {
        this.deviceTypeDBService = deviceTypeDBService;
    }

    public DeviceCategoryDBService getDeviceCategoryDBService() {
        return deviceCategoryDBService;
    }

    public void setDeviceCategoryDBService(
            final DeviceCategoryDBService deviceCategoryDBService) {
        this.deviceCategoryDBService = deviceCategoryDBService;
    }

    public DeviceTemplateDBService getDeviceTemplateDBService() {
        return deviceTemplateDBService;
    }

    public void setDeviceTemplateDBService(
            final DeviceTemplateDBService deviceTemplateDBService) {
        this.deviceTemplateDBService = deviceTemplateDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(final FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }

    /**
     * The alarm service is not passed to the chassis, AP discovery, cellular, SIM, DLMS, sFlow or
     * WLAN switch jobs.
     */
    public void setCoreServerAlarmService(final CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }

    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    public void setTaskDBService(final TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(final DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public ProbeDBService getProbeDBService() {
        return probeDBService;
    }

    /**
     * Probe data reaches only TrapStatusJob, SyslogStatusJob and Vlan8021QJob.
     */
    public void setProbeDBService(final ProbeDBService probeDBService) {
        this.probeDBService = probeDBService;
    }

    public CPUUtiliHourDBService getCpuUtiliHourDBService() {
        return cpuUtiliHourDBService;
    }

    public void setCpuUtiliHourDBService(final CPUUtiliHourDBService cpuUtiliHourDBService) {
        this.cpuUtiliHourDBService = cpuUtiliHourDBService;
    }

    public MemoryUtiliHourDBService getMemoryUtiliHourDBService() {
        return memoryUtiliHourDBService;
    }

    public void setMemoryUtiliHourDBService(
            final MemoryUtiliHourDBService memoryUtiliHourDBService) {
        this.memoryUtiliHourDBService = memoryUtiliHourDBService;
    }

    public FlashUtiliHourDBService getFlashUtiliHourDBService() {
        return flashUtiliHourDBService;
    }

    public void setFlashUtiliHourDBService(
            final FlashUtiliHourDBService flashUtiliHourDBService) {
        this.flashUtiliHourDBService = flashUtiliHourDBService;
    }

    public PowerHourDBService getPowerHourDBService() {
        return powerHourDBService;
    }

    public void setPowerHourDBService(
            final PowerHourDBService powerHourDBService) {
        this.powerHourDBService = powerHourDBService;
    }

    public FanHourDBService getFanHourDBService() {
        return fanHourDBService;
    }

    public void setFanHourDBService(
            final FanHourDBService fanHourDBService) {
        this.fanHourDBService = fanHourDBService;
    }

    public TemperatureHourDBService getTemperatureHourDBService() {
        return temperatureHourDBService;
    }

    public void setTemperatureHourDBService(
            final TemperatureHourDBService temperatureHourDBService) {
        this.temperatureHourDBService = temperatureHourDBService;
    }

    public StorageDBService getStorageDBService() {
        return storageDBService;
    }

    public void setStorageDBService(final StorageDBService storageDBService) {
        this.storageDBService = storageDBService;
    }

    public RunProcessDBService getRunProcessDBService() {
        return runProcessDBService;
    }

    public void setRunProcessDBService(final RunProcessDBService runProcessDBService) {
        this.runProcessDBService = runProcessDBService;
    }

    public SoftwareDBService getSoftwareDBService() {
        return softwareDBService;
    }

    public void setSoftwareDBService(final SoftwareDBService softwareDBService) {
        this.softwareDBService = softwareDBService;
    }

    public WirelessClientDBService getWirelessClientDBService() {
        return wirelessClientDBService;
    }

    public void setWirelessClientDBService(
            final WirelessClientDBService wirelessClientDBService) {
        this.wirelessClientDBService = wirelessClientDBService;
    }

    public WirelessSSIDDBService getWirelessSSIDDBService() {
        return wirelessSSIDDBService;
    }

    public void setWirelessSSIDDBService(
            final WirelessSSIDDBService wirelessSSIDDBService) {
        // The SSID service reaches AuthenticatedClientsInfoJob, WirelessInfoJob and
        // ManagedAPStatusV2Job.
        this.wirelessSSIDDBService = wirelessSSIDDBService;
    }

    public WLANUtiliBytesHourDBService getWlanUtiliBytesHourDBService() {
        return wlanUtiliBytesHourDBService;
    }

    public void setWlanUtiliBytesHourDBService(
            final WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService) {
        this.wlanUtiliBytesHourDBService = wlanUtiliBytesHourDBService;
    }

    public WLANUtiliPacketsHourDBService getWlanUtiliPacketsHourDBService() {
        return wlanUtiliPacketsHourDBService;
    }

    public void setWlanUtiliPacketsHourDBService(
            final WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService) {
        this.wlanUtiliPacketsHourDBService = wlanUtiliPacketsHourDBService;
    }

    public WirelessErrorPacketsHourDBService getWirelessErrorPacketsHourDBService() {
        return wirelessErrorPacketsHourDBService;
    }

    public void setWirelessErrorPacketsHourDBService(
            final WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService) {
        this.wirelessErrorPacketsHourDBService = wirelessErrorPacketsHourDBService;
    }

    public StackInfoDBService getStackInfoDBService() {
        return stackInfoDBService;
    }

    public void setStackInfoDBService(
            final StackInfoDBService stackInfoDBService) {
        this.stackInfoDBService = stackInfoDBService;
    }

    public RougeAPDBService getRougeAPDBService() {
        return rougeAPDBService;
    }

    public void setRougeAPDBService(
            final RougeAPDBService rougeAPDBService) {
        this.rougeAPDBService = rougeAPDBService;
    }

    public CanManagedAPInfoDBService getCanManagedAPInfoDBService() {
        return canManagedAPInfoDBService;
    }

    public void setCanManagedAPInfoDBService(
            final CanManagedAPInfoDBService canManagedAPInfoDBService) {
        this.canManagedAPInfoDBService = canManagedAPInfoDBService;
    }

    public ClusterInfoDBService getClusterInfoDBService() {
        return clusterInfoDBService;
    }

    public void setClusterInfoDBService(
            final ClusterInfoDBService clusterInfoDBService) {
        this.clusterInfoDBService = clusterInfoDBService;
    }

    public ManagedAPStatusDBService getManagedAPStatusDBService() {
        return managedAPStatusDBService;
    }

    public void setManagedAPStatusDBService(
            final ManagedAPStatusDBService managedAPStatusDBService) {
        this.managedAPStatusDBService = managedAPStatusDBService;
    }

    public ManagedAPRadioStatusDBService getManagedAPRadioStatusDBService() {
        return managedAPRadioStatusDBService;
    }

    public void setManagedAPRadioStatusDBService(
            final ManagedAPRadioStatusDBService managedAPRadioStatusDBService) {
        this.managedAPRadioStatusDBService = managedAPRadioStatusDBService;
    }

    public ManagedAPVAPStatusDBService getManagedAPVAPStatusDBService() {
        return managedAPVAPStatusDBService;
    }

    public void setManagedAPVAPStatusDBService(
            final ManagedAPVAPStatusDBService managedAPVAPStatusDBService) {
        this.managedAPVAPStatusDBService = managedAPVAPStatusDBService;
    }

    public ManagedAPStatisticsDBService getManagedAPStatisticsDBService() {
        return managedAPStatisticsDBService;
    }

    public void setManagedAPStatisticsDBService(
            final ManagedAPStatisticsDBService managedAPStatisticsDBService) {
        this.managedAPStatisticsDBService = managedAPStatisticsDBService;
    }

    public ManagedAPRadioStatisticsDBService getManagedAPRadioStatisticsDBService() {
        return managedAPRadioStatisticsDBService;
    }

    public void setManagedAPRadioStatisticsDBService(
            final ManagedAPRadioStatisticsDBService managedAPRadioStatisticsDBService) {
        this.managedAPRadioStatisticsDBService = managedAPRadioStatisticsDBService;
    }

    public ManagedAPVAPStatisticsDBService getManagedAPVAPStatisticsDBService() {
        return managedAPVAPStatisticsDBService;
    }

    public void setManagedAPVAPStatisticsDBService(
            final ManagedAPVAPStatisticsDBService managedAPVAPStatisticsDBService) {
        this.managedAPVAPStatisticsDBService = managedAPVAPStatisticsDBService;
    }

    public PortPoEInfoDBService getPortPoEInfoDBService() {
        return portPoEInfoDBService;
    }

    public void setPortPoEInfoDBService(
            final PortPoEInfoDBService portPoEInfoDBService) {
        this.portPoEInfoDBService = portPoEInfoDBService;
    }

    public DevicePoEPowerHourDBService getDevicePoEPowerHourDBService() {
        return devicePoEPowerHourDBService;
    }

    public void setDevicePoEPowerHourDBService(
            final DevicePoEPowerHourDBService devicePoEPowerHourDBService) {
        this.devicePoEPowerHourDBService = devicePoEPowerHourDBService;
    }

    public ChassisControlModuleLEDDBService getChassisControlModuleLEDDBService() {
        return chassisControlModuleLEDDBService;
    }

    public void setChassisControlModuleLEDDBService(
            final ChassisControlModuleLEDDBService chassisControlModuleLEDDBService) {
        this.chassisControlModuleLEDDBService = chassisControlModuleLEDDBService;
    }

    public ChassisSlotDBService getChassisSlotDBService() {
        return chassisSlotDBService;
    }

    public void setChassisSlotDBService(
            final ChassisSlotDBService chassisSlotDBService) {
        this.chassisSlotDBService = chassisSlotDBService;
    }

    public ChassisPowerDBService getChassisPowerDBService() {
        return chassisPowerDBService;
    }

    public void setChassisPowerDBService(
            final ChassisPowerDBService chassisPowerDBService) {
        this.chassisPowerDBService = chassisPowerDBService;
    }

    public ChassisPortLEDDBService getChassisPortLEDDBService() {
        return chassisPortLEDDBService;
    }

    public void setChassisPortLEDDBService(
            final ChassisPortLEDDBService chassisPortLEDDBService) {
        this.chassisPortLEDDBService = chassisPortLEDDBService;
    }

    public WirelessAccessPointsHourDBService getWirelessAccessPointsHourDBService() {
        return wirelessAccessPointsHourDBService;
    }

    public void setWirelessAccessPointsHourDBService(
            final WirelessAccessPointsHourDBService wirelessAccessPointsHourDBService) {
        this.wirelessAccessPointsHourDBService = wirelessAccessPointsHourDBService;
    }

    public ProfileInfoDBService getProfileInfoDBService() {
        return profileInfoDBService;
    }

    public void setProfileInfoDBService(
            final ProfileInfoDBService profileInfoDBService) {
        this.profileInfoDBService = profileInfoDBService;
    }

    public PrivatePortDBService getPrivatePortDBService() {
        return privatePortDBService;
    }

    public void setPrivatePortDBService(
            final PrivatePortDBService privatePortDBService) {
        this.privatePortDBService = privatePortDBService;
    }

    public LACPLinkAggreInfoDBService getLacpLinkAggreInfoDBService() {
        return lacpLinkAggreInfoDBService;
    }

    public void setLacpLinkAggreInfoDBService(
            final LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService) {
        this.lacpLinkAggreInfoDBService = lacpLinkAggreInfoDBService;
    }

    public SwitchDLMSDBService getSwitchDLMSDBService() {
        return switchDLMSDBService;
    }

    public void setSwitchDLMSDBService(
            final SwitchDLMSDBService switchDLMSDBService) {
        this.switchDLMSDBService = switchDLMSDBService;
    }

    public CellularInfoDBService getCellularInfoDBService() {
        return cellularInfoDBService;
    }

    public void setCellularInfoDBService(
            final CellularInfoDBService cellularInfoDBService) {
        this.cellularInfoDBService = cellularInfoDBService;
    }

    public SIMTrafficDBService getSimTrafficDBService() {
        return simTrafficDBService;
    }

    public void setSimTrafficDBService(
            final SIMTrafficDBService simTrafficDBService) {
        this.simTrafficDBService = simTrafficDBService;
    }

    public ManagedValidAPDBService getManagedValidAPDBService() {
        return managedValidAPDBService;
    }

    public void setManagedValidAPDBService(
            final ManagedValidAPDBService managedValidAPDBService) {
        this.managedValidAPDBService = managedValidAPDBService;
    }

    public DeviceCommonService getDeviceCommonService() {
        return deviceCommonService;
    }

    public void setDeviceCommonService(
            final DeviceCommonService deviceCommonService) {
        this.deviceCommonService = deviceCommonService;
    }

    public LLDPStatusInfoDBService getLldpStatusInfoDBService() {
        return lldpStatusInfoDBService;
    }

    public void setLldpStatusInfoDBService(
            final LLDPStatusInfoDBService lldpStatusInfoDBService) {
        this.lldpStatusInfoDBService = lldpStatusInfoDBService;
    }

    public SflowProfileDBService getSflowProfileDBService() {
        return sflowProfileDBService;
    }

    public void setSflowProfileDBService(
            final SflowProfileDBService sflowProfileDBService) {
        this.sflowProfileDBService = sflowProfileDBService;
    }

    public TrapStatusDBService getTrapStatusDBService() {
        return trapStatusDBService;
    }

    public void setTrapStatusDBService(
            final TrapStatusDBService trapStatusDBService) {
        this.trapStatusDBService = trapStatusDBService;
    }

    public SyslogStatusDBService getSyslogStatusDBService() {
        return syslogStatusDBService;
    }

    public void setSyslogStatusDBService(
            final SyslogStatusDBService syslogStatusDBService) {
        this.syslogStatusDBService = syslogStatusDBService;
    }

    public CustomMonitorResultDBService getCustomMonitorResultDBService() {
        return customMonitorResultDBService;
    }

    public void setCustomMonitorResultDBService(
            final CustomMonitorResultDBService customMonitorResultDBService) {
        this.customMonitorResultDBService = customMonitorResultDBService;
    }

    public APManagedDBService getApManagedDBService() {
        return apManagedDBService;
    }

    public void setApManagedDBService(
            final APManagedDBService apManagedDBService) {
        // This service reaches four jobs: ManagedAPWLANUtiliBytesJob,
        // ManagedAPWLANUtiliPacketsJob, ManagedAPStatusV2Job and ManagedApStatisticsJob.
        this.apManagedDBService = apManagedDBService;
    }

    public WirelessClientHourDBService getWirelessClientHourDBService() {
        return wirelessClientHourDBService;
    }

    public void setWirelessClientHourDBService(
            final WirelessClientHourDBService wirelessClientHourDBService) {
        this.wirelessClientHourDBService = wirelessClientHourDBService;
    }

    public CleanerDBService getCleanerDBService() {
        return cleanerDBService;
    }

    public void setCleanerDBService(
            final CleanerDBService cleanerDBService) {
        this.cleanerDBService = cleanerDBService;
    }

    public Vlan8021QDBService getVlan8021QDBService() {
        return vlan8021QDBService;
    }

    public void setVlan8021QDBService(
            final Vlan8021QDBService vlan8021QDBService) {
        this.vlan8021QDBService = vlan8021QDBService;
    }

    public InterfaceDBService getInterfaceDBService() {
        return interfaceDBService;
    }

    public void setInterfaceDBService(
            final InterfaceDBService interfaceDBService) {
        this.interfaceDBService = interfaceDBService;
    }

    public RackDBService getRackDBService() {
        return rackDBService;
    }

    public void setRackDBService(
            final RackDBService rackDBService) {
        this.rackDBService = rackDBService;
    }

    public PortStatusDBService getPortStatusDBService() {
        return portStatusDBService;
    }

    public void setPortStatusDBService(
            final PortStatusDBService portStatusDBService) {
        this.portStatusDBService = portStatusDBService;
    }

    public ConfigTaskDBService getConfigTaskDBService() {
        return configTaskDBService;
    }

    public void setConfigTaskDBService(
            final ConfigTaskDBService configTaskDBService) {
        this.configTaskDBService = configTaskDBService;
    }

    public ModuleTemperatureHourDBService getModuleTemperatureHourDBService() {
        return moduleTemperatureHourDBService;
    }

    public void setModuleTemperatureHourDBService(
            final ModuleTemperatureHourDBService moduleTemperatureHourDBService) {
        this.moduleTemperatureHourDBService = moduleTemperatureHourDBService;
    }

    public SystemActiveInfoDBService getSystemActiveInfoDBService() {
        return systemActiveInfoDBService;
    }

    public void setSystemActiveInfoDBService(
            final SystemActiveInfoDBService systemActiveInfoDBService) {
        this.systemActiveInfoDBService = systemActiveInfoDBService;
    }

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(
            final NetworkDBService networkDBService) {
        // This service reaches ManagedAPStatusV2Job and DeviceStatusJob.
        this.networkDBService = networkDBService;
    }

    public CustomMonitorDataHourDBService getCustomMonitorDataHourDBService() {
        return customMonitorDataHourDBService;
    }

    public void setCustomMonitorDataHourDBService(
            final CustomMonitorDataHourDBService customMonitorDataHourDBService) {
        this.customMonitorDataHourDBService = customMonitorDataHourDBService;
    }

    public MonitorAlarmCommonUtils getMonitorAlarmCommonUtils() {
        return monitorAlarmCommonUtils;
    }

    public void setMonitorAlarmCommonUtils(
            final MonitorAlarmCommonUtils monitorAlarmCommonUtils) {
        this.monitorAlarmCommonUtils = monitorAlarmCommonUtils;
    }

    public DeviceMonitorSettingDBService getDeviceMonitorSettingDBService() {
        return deviceMonitorSettingDBService;
    }

    public void setDeviceMonitorSettingDBService(
            final DeviceMonitorSettingDBService deviceMonitorSettingDBService) {
        this.deviceMonitorSettingDBService = deviceMonitorSettingDBService;
    }

    public ConfigurationTemplateDBService getConfigTemplateDBService() {
        return configTemplateDBService;
    }

    public void setConfigTemplateDBService(
            final ConfigurationTemplateDBService configTemplateDBService) {
        this.configTemplateDBService = configTemplateDBService;
    }
}
