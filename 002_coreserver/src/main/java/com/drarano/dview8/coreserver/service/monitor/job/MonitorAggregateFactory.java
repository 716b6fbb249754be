/*
 * Turns one task's batch of device monitor results into background jobs. handleTask rejects an
 * empty batch and hands the rest to processMonitorSets. That method groups every monitor item by
 * the category of its monitor template, looked up through the cache service, and cuts each group
 * down to the newest item per device with latestItemPerDevice. It then calls the submit method
 * chosen by category id, and each one builds a new job, fills it with the items, the task and its
 * services, and queues it on the cs_monitor pool. Many categories are also gated by a
 * BusinessSwitch flag, and unmatched ids go to the custom monitor job.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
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
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;
import com.drarano.dview8.database.service.monitor.LLDPStatusInfoDBService;
import com.drarano.dview8.database.service.monitor.ManagedValidAPDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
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
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
    This class use for create job to hand of monitor item in the monitor result set of task
 */
@Component
public class MonitorAggregateFactory {
    /**
     * Receives the empty-batch and unknown-template errors and the debug dump of
     * device-info-monitor tasks. Exceptions caught in handleTask are printed to standard error
     * instead and never reach this logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(MonitorAggregateFactory.class);

    /**
     * The pool named cs_monitor that runs every job built below. submit returns at once and the
     * returned Future is discarded, so this class never waits for a job or reads its result. If
     * the pool rejects a job, submit throws; that ends the dispatch loop, and handleTask catches
     * it.
     */
    @Resource(name = "cs_monitor")
    private ThreadPoolTaskExecutor monitorExecutor;

    /**
     * Used here to map a monitor id to its template and category. The same instance is also handed
     * to every job, so it is read from the caller's thread and from pool threads at the same time.
     */
    @Autowired
    private CoreServerCacheService cacheService;

    /**
     * Given only to the device status job.
     */
    @Autowired
    private CoreServerDiscoveryService discoveryService;

    /**
     * Given only to the stack info job and the managed AP status job, the two jobs that also
     * receive the task store.
     */
    @Autowired
    private TaskSendService taskSendService;

    /**
     * Handed to most of the jobs, but not to the PoE, AP discovery, run process, storage, flash,
     * wireless info, stack, chassis, SIM, cellular, public or WLAN switch jobs, among others. A
     * new job that needs it must have the setter call added to its submit method.
     */
    @Autowired
    private CoreServerCommonService commonService;

    /**
     * This store and the category and template stores below are given only to the managed AP
     * status job and the public job.
     */
    @Autowired
    private DeviceTypeDBService deviceTypeDBService;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    /**
     * Given to the jobs whose submit method calls setCoreServerAlarmService. Jobs without that
     * call, such as the PoE, chassis and managed AP jobs, get no alarm service from here.
     */
    @Autowired
    private CoreServerAlarmService alarmService;

    /**
     * Given to the stack info, managed AP status and device status jobs.
     */
    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Given only to the trap status, syslog status and 802.1Q VLAN jobs.
     */
    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private CPUUtiliHourDBService cpuUtiliHourDBService;

    @Autowired
    private MemoryUtiliHourDBService memoryUtiliHourDBService;

    @Autowired
    private FlashUtiliHourDBService flashUtiliHourDBService;

    @Autowired
    private PowerHourDBService powerHourDBService;

    @Autowired
    private FanHourDBService fanHourDBService;

    @Autowired
    private TemperatureHourDBService temperatureHourDBService;

    @Autowired
    private StorageDBService storageDBService;

    @Autowired
    private RunProcessDBService runProcessDBService;

    @Autowired
    private SoftwareDBService softwareDBService;

    @Autowired
    private WirelessClientDBService wirelessClientDBService;

    @Autowired
    private WirelessSSIDDBService wirelessSSIDDBService;

    /**
     * Shared by the WLAN bytes job and the managed AP WLAN bytes job. When both categories appear
     * in one batch, both jobs may use this instance at the same time.
     */
    @Autowired
    private WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService;

    /**
     * Shared in the same way by the WLAN packets job and the managed AP WLAN packets job.
     */
    @Autowired
    private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService;

    @Autowired
    private WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService;

    @Autowired
    private StackInfoDBService stackInfoDBService;

    @Autowired
    private RougeAPDBService rougeAPDBService;

    @Autowired
    private CanManagedAPInfoDBService canManagedAPInfoDBService;

    @Autowired
    private ClusterInfoDBService clusterInfoDBService;

    @Autowired
    private ManagedAPStatusDBService managedAPStatusDBService;

    @Autowired
    private ManagedAPRadioStatusDBService managedAPRadioStatusDBService;

    @Autowired
    private ManagedAPVAPStatusDBService managedAPVAPStatusDBService;

    @Autowired
    private ManagedAPStatisticsDBService managedAPStatisticsDBService;

    @Autowired
    private ManagedAPRadioStatisticsDBService managedAPRadioStatisticsDBService;

    @Autowired
    private ManagedAPVAPStatisticsDBService managedAPVAPStatisticsDBService;

    @Autowired
    private PortPoEInfoDBService portPoEInfoDBService;

    @Autowired
    private DevicePoEPowerHourDBService devicePoEPowerHourDBService;

    /**
     * Given to both the chassis slot job and the chassis control module LED job.
     */
    @Autowired
    private ChassisControlModuleLEDDBService chassisControlModuleLEDDBService;

    @Autowired
    private ChassisSlotDBService chassisSlotDBService;

    @Autowired
    private ChassisPowerDBService chassisPowerDBService;

    @Autowired
    private ChassisPortLEDDBService chassisPortLEDDBService;

    @Autowired
    private WirelessAccessPointsHourDBService wirelessAccessPointsHourDBService;

    @Autowired
    private ProfileInfoDBService profileInfoDBService;

    @Autowired
    private PrivatePortDBService privatePortDBService;

    @Autowired
    private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;

    @Autowired
    private SwitchDLMSDBService switchDLMSDBService;

    @Autowired
    private CellularInfoDBService cellularInfoDBService;

    @Autowired
    private SIMTrafficDBService simTrafficDBService;

    /**
     * Given to the managed valid AP job and also to the managed AP status job.
     */
    @Autowired
    private ManagedValidAPDBService managedValidAPDBService;

    /**
     * Given to the managed AP status job and the public job.
     */
    @Autowired
    private DeviceCommonService deviceCommonService;

    @Autowired
    private LLDPStatusInfoDBService lldpStatusInfoDBService;

    @Autowired
    private SflowProfileDBService sflowProfileDBService;

    @Autowired
    private TrapStatusDBService trapStatusDBService;

    @Autowired
    private SyslogStatusDBService syslogStatusDBService;

    @Autowired
    private APManagedDBService apManagedDBService;

    @Autowired
    private WirelessClientHourDBService wirelessClientHourDBService;

    /**
     * Given only to the managed AP status job.
     */
    @Autowired
    private CleanerDBService cleanerDBService;

    @Autowired
    private Vlan8021QDBService vlan8021QDBService;

    /**
     * Given only to the private port job and the 802.1Q VLAN job.
     */
    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private RackDBService rackDBService;

    /**
     * Given only to the private port job.
     */
    @Autowired
    private PortStatusDBService portStatusDBService;

    @Autowired
    private ConfigTaskDBService configTaskDBService;

    @Autowired
    private SystemActiveInfoDBService systemActiveInfoDBService;

    /**
     * Given to the managed AP status job and the device status job.
     */
    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private CustomMonitorDataHourDBService customMonitorDataHourDBService;

    /**
     * Given only to the public job.
     */
    @Autowired
    private MonitorAlarmCommonUtils monitorAlarmCommonUtils;

    /**
     * Given only to the stack info job, as is the configuration template store below.
     */
    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    /**
     * Entry point for one task's results. The task must be non-null, because both the empty-batch
     * log and processMonitorSets read its id or type. The method returns once the jobs are queued,
     * not when they finish.
     */
    public void handleTask(List<DeviceMonitorsSet> montorSets, Task task) {
        if (Utils.isEmpty(montorSets)) {
            // An empty batch is logged as an error with the task's id and type, and nothing is
            // submitted.
            logger.error("No device monitors result need to process in the job(id:{}, type:{})",
                    task.getTaskId(), task.getTaskType());
            return;
        }

        // Anything thrown while grouping or submitting is caught here, for example from a set with
        // a null item list or a submit the pool rejects. It is printed to standard error and not
        // rethrown, so the caller returns normally, and categories the loop had not yet reached
        // get no job. Failures inside a job happen later on a pool thread and never reach this
        // catch.
        try {
            // will place monitor run sub job in here
            processMonitorSets(montorSets, task);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does only grouping and dispatch, on the caller's thread. Everything after submit happens
     * later on pool threads.
     */
    private void processMonitorSets(List<DeviceMonitorsSet> montorSets, Task task) {
        // Only the device-info-monitor task type has its whole input and its task written to the
        // info log as JSON. Other task types skip this serialization.
        if ("device-info-monitor".equals(task.getTaskType())) {
            logger.info("[handleDeviceMonitorSet] \nmontorSets:{}\ntask:{}", Utils.obj2JsonStr(montorSets), Utils.obj2JsonStr(task));
        }

        // Stops before any cache lookup when there is nothing to group.
        if (Utils.isEmpty(montorSets)) {
            logger.error("The monitoring result does not contain any monitoring data");
            return;
        }

        // 将监视实例根据所属的类别ID进行分类
        Map<String, String> moniterToCategoryMap = new HashMap<>();
        // Each category id keeps one list, holding items in the order they appear across all sets.
        // The monitor-to-category map above remembers each monitor id's category for the rest of
        // this call, so the template cache is asked once per distinct monitor id: 40 items that
        // share 2 monitor ids cost 2 lookups.
        Map<String, List<MonitorItem>> categoryToMonitorItemMap = new HashMap<>();


        // Scratch variables reused by both loops. Every value read in an iteration was assigned in
        // that same iteration, so nothing carries from one item to the next except through the two
        // maps.
        List<MonitorItem> monitorItemList = null;
        Set<String> categoryIds = null;
        MonitorTemplate template = null;
        String moniterId = null;
        String categoryId = null;
        // Flattens all sets into one stream of items. Grouping by set is dropped here, and the
        // items are grouped again later by device id within each category.
        for (DeviceMonitorsSet monitorsSet : montorSets) {

            for (MonitorItem monitorItem : monitorsSet.getMonitorItems()) {
                moniterId = monitorItem.getMonitorId();
                categoryId = moniterToCategoryMap.get(moniterId);

                // A monitor id not yet in the local map, or one stored with an empty category,
                // triggers a template lookup. The result is then stored, so later items with the
                // same monitor id skip the lookup.
                if (Utils.isEmpty(categoryId)) {
                    template = cacheService.getMonitorTemplate(moniterId);
                    // An item whose monitor id has no template is logged and dropped. Nothing is
                    // stored for that id, so every later item with the same id repeats the lookup
                    // and is dropped the same way.
                    if (null == template) {
                        logger.error("Invalid monitoring template(monitor template id: {})", moniterId);
                        continue;
                    } else {
                        // The template's category id becomes the grouping key unchecked. An id
                        // that no branch below recognizes still forms a group, and that group
                        // later falls to the custom monitor job.
                        categoryId = template.getMonitorCategoryId();
                        moniterToCategoryMap.put(moniterId, categoryId);
                    }
                }

                // getOrDefault creates a fresh list only for a category seen for the first time,
                // and the put below registers that new list. For an existing category the put just
                // writes the same list back.
                monitorItemList = categoryToMonitorItemMap.getOrDefault(categoryId, new ArrayList<MonitorItem>());
                monitorItemList.add(monitorItem);
                categoryToMonitorItemMap.put(categoryId, monitorItemList);
            }
        }

        /**
         * In making different types of sub-tasks
         */
        categoryIds = categoryToMonitorItemMap.keySet();
        // HashMap key order is unspecified, so categories are dispatched, and their jobs queued,
        // in no fixed order. No job may rely on another category's job having run first, even
        // within one batch.
        List<MonitorItem> classifiedValues = null;
        // 比较最新的时间戳
        for (String cid : categoryIds) {
            // A group is created only when an item is added to it, so every list fetched here has
            // at least one item.
            monitorItemList = categoryToMonitorItemMap.get(cid);

            // Each category's list is cut to one item per device before its job sees it. For
            // example, three CPU readings from device A and one from device B give a two-item list
            // for the CPU job.
            classifiedValues = latestItemPerDevice(monitorItemList);

            // Category ids are compared with the enum values case-insensitively, and the first
            // match wins. When a branch's BusinessSwitch flag is off, that category's items are
            // dropped for this round with no job and no log. The flag is read again for every
            // category on every call, so a change takes effect on the next batch.
            if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenCPUMonitor()) {
                    submitCPUUtilizationJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenMemoryMonitor()) {
                    submitMemoryUtilizationJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(cid)) {
                // Flash utilization has no switch and is always submitted. The same holds for the
                // chassis, AP discovery, cellular, SIM traffic, public and status categories
                // further down.
                submitFlashUtilizationJob(task, classifiedValues);

            } else if (MonitorCategoryEnum.POWER.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenPowerMonitor()) {
                    submitPowerJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenFanMonitor()) {
                    submitFanJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenTemperatureMonitor()) {
                    submitTemperatureJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.STORAGE.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenStorageMonitor()) {
                    submitStorageJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.RUNNING_SOFTWARE.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenRunSofteMonitor()) {
                    submitRunProcessJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.INSTALLED_APP.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenInstallAppMonitor()) {
                    submitSoftwareJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenAuthClientMonitor()) {
                    submitAuthenticatedClientsInfoJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.WIRELESS_INFO.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenWirelessInfoMonitor()) {
                    submitWirelessInfoJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenWirelessErrorPktMonitor()) {
                    submitWirelessErrorPacketsJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenWlanUtilPktMonitor()) {
                    submitWLANUtiliPacketsJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenWlanUtilByteMonitor()) {
                    submitWLANUtiliBytesJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.CAN_MANAGED_AP_INFO.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenCanMngAPMonitor()) {
                    submitCanManagedAPInfoJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenMngAPWlanByteMonitor()) {
                    submitManagedAPWLANUtiliBytesJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenMngAPWlanPktMonitor()) {
                    submitManagedAPWLANUtiliPacketsJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.STACK_INFO.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenStackMonitor()) {
                    submitStackInfoJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.ROGUE_AP_INFO.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenRogueAPMonitor()) {
                    submitRougeAPJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.CLUSTER_INFO.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenClusterMonitor()) {
                    submitClusterInfoJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.MANAGED_AP_STATUS.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenMngAPStatusMonitor()) {
                    submitManagedAPStatusJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.MANAGED_AP_STATISTICS.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenMngAPStatisticMonitor()) {
                    submitManagedApStatisticsJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenPortPoeMonitor()) {
                    submitPortPoeJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.CHASSIS_SLOT.getValue().equalsIgnoreCase(cid)) {
                // The four chassis categories are never gated, and each gets its own job type.
                submitChassisSlotJob(task, classifiedValues);

            } else if (MonitorCategoryEnum.CHASSIS_CONTROL_MODULE_LED.getValue().equalsIgnoreCase(cid)) {
                submitChassisControlModuleLEDJob(task, classifiedValues);

            } else if (MonitorCategoryEnum.CHASSIS_PORT_LED.getValue().equalsIgnoreCase(cid)) {
                submitChassisPortLEDJob(task, classifiedValues);

            } else if (MonitorCategoryEnum.CHASSIS_POWER.getValue().equalsIgnoreCase(cid)) {
                submitChassisPowerJob(task, classifiedValues);

            } else if (MonitorCategoryEnum.AP_DISCOVERY_IP.getValue().equalsIgnoreCase(cid)) {
                // AP discovery by IP and by VLAN use the same job class. Each category still gets
                // its own job instance, holding only its own items.
                submitApDiscoveryJob(task, classifiedValues);

            } else if (MonitorCategoryEnum.AP_DISCOVERY_VLAN.getValue().equalsIgnoreCase(cid)) {
                submitApDiscoveryJob(task, classifiedValues);

            } else if (MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenWirelessPointMonitor()) {
                    submitWirelessAccessPointsJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.PRIVATE_PORT.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenPrivatePortMonitor()) {
                    submitPrivatePortJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.LACP_INFO.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenLACPMonitor()) {
                    submitLACPLinkAggregationInfoJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.DLMS_INFO.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenDLMSMonitor()) {
                    submitSwitchDLMSJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.M2M_CELLULAR_INFO.getValue().equalsIgnoreCase(cid)) {
                // Cellular info and SIM traffic are submitted whenever present, with no switch
                // check.
                submitCellularInfoJob(task, classifiedValues);

            } else if (MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(cid)) {
                submitSIMTrafficJob(task, classifiedValues);

            } else if (MonitorCategoryEnum.MANAGED_VALID_AP.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenValidAPMonitor()) {
                    submitManagedValidAPJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.LLDP_STATUS.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenLldpMonitor()) {
                    submitLLDPStatusInfoJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.SFLOW_PROFILE.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenSflowMonitor()) {
                    submitSflowAnalyzerJob(task, classifiedValues);
                }

            } else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(cid)) {

            } else if (MonitorCategoryEnum.TRAP_STATUS.getValue().equalsIgnoreCase(cid)) {
                // RESPONSE_TIME items, matched by the empty branch just before this one, get no
                // job at all. That match still keeps them out of the custom monitor fallback at
                // the end. Trap status items are processed only while the trap switch is on.
                if (BusinessSwitch.getInstance().isOpenTrapMonitor()) {
                    submitTrapStatusJob(task,classifiedValues);
                }
            } else if (MonitorCategoryEnum.SYSLOG_STATUS.getValue().equalsIgnoreCase(cid)) {
                if (BusinessSwitch.getInstance().isOpenSyslogMonitor()) {
                    submitSyslogStatusJob(task, classifiedValues);
                }

            }else if (MonitorCategoryEnum.VLAN_8021Q.getValue().equalsIgnoreCase(cid)){
                // The 802.1Q VLAN category is gated by the isOpenValnMonitor flag; when that flag
                // is off, VLAN items get no job for this round.
                if(BusinessSwitch.getInstance().isOpenValnMonitor()){
                    submitVlan8021QJob(task, classifiedValues);
                }
            }else if(MonitorCategoryEnum.PUBLIC.getValue().equalsIgnoreCase(cid)){
                // PUBLIC and every status category from here down are never gated. Each one is
                // submitted whenever it appears in the batch.
                submitPublicJob(task, classifiedValues);
            } else if(MonitorCategoryEnum.DEVICE_STATUS.getValue().equalsIgnoreCase(cid)){
                // Device status is the only category whose job gets the discovery service and the
                // configuration task store.
                submitDeviceStatusJob(task, classifiedValues);
            } else if (MonitorCategoryEnum.SNTP_STATUS.getValue().equalsIgnoreCase(cid)){
                submitSNTPStatusJob(task, classifiedValues);
            } else if (MonitorCategoryEnum.DHCP_STATUS.getValue().equalsIgnoreCase(cid)){
                submitDHCPStatusJob(task, classifiedValues);
            } else if (MonitorCategoryEnum.RMON_STATUS.getValue().equalsIgnoreCase(cid)){
                submitRMONStatusJob(task, classifiedValues);
            } else if (MonitorCategoryEnum.TELNET_STATUS.getValue().equalsIgnoreCase(cid)){
                submitTelnetStatusJob(task, classifiedValues);
            } else if (MonitorCategoryEnum.STP_STATUS.getValue().equalsIgnoreCase(cid)){
                submitSTPStatusJob(task, classifiedValues);
            } else if (MonitorCategoryEnum.HTTP_STATUS.getValue().equalsIgnoreCase(cid)){
                submitHttpStatusJob(task, classifiedValues);
            } else if (MonitorCategoryEnum.SAFEGUARD_STATUS.getValue().equalsIgnoreCase(cid)){
                submitSafeguardStatusJob(task, classifiedValues);
            } else if (MonitorCategoryEnum.SSH_STATUS.getValue().equalsIgnoreCase(cid)) {
                submitSSHStatusJob(task, classifiedValues);
            } else if (MonitorCategoryEnum.WLAN_SWITCH_STATUS_INFO.getValue().equalsIgnoreCase(cid)){
                submitWlanSwitchStatusJob(task, classifiedValues);
            } else if (MonitorCategoryEnum.HTTPS_STATUS.getValue().equalsIgnoreCase(cid)) {
                submitHttpsStatusJob(task, classifiedValues);
            } else {
                // Any category id not matched above, including one the enum does not list, goes to
                // the custom monitor job. A new built-in category must therefore get its own
                // branch before this else, or its items will go to the custom job. Several
                // unmatched ids in one batch each start their own custom job.
                submitCustomMonitorJob(task, classifiedValues);
            }
        }

    }

    /**
     * 查找具有相同设备ID中，时间戳最新的监控项
     * @param monitorItems 监控项集合
     * @return 每个设备时间戳最新的监控项
     */
    private List<MonitorItem> latestItemPerDevice(List<MonitorItem> monitorItems) {
        // Keeps, in one pass, the item with the greatest timestamp for each device id. Items from
        // different sets and different monitor ids in the same category compete with each other,
        // because only the device id is the key.
        Map<String, MonitorItem> latestItemsPerDevice = new HashMap<>();

        for (MonitorItem item : monitorItems) {
            String deviceId = item.getDeviceId();
            // The first item seen for a device is stored as is, and each later item replaces it
            // only if it is strictly newer.
            if (latestItemsPerDevice.containsKey(deviceId)) {
                MonitorItem latestItem = latestItemsPerDevice.get(deviceId);
                // With strict less-than, the earlier item stays on equal timestamps. For one
                // device, A at 100, B at 200 and C at 200 leave B.
                if (latestItem.getTimestamp() < item.getTimestamp()) {
                    latestItemsPerDevice.put(item.getDeviceId(), item);
                }
            } else {
                // A null device id is a valid HashMap key, so all items without a device id also
                // collapse into a single entry.
                latestItemsPerDevice.put(item.getDeviceId(), item);
            }
        }

        // The result is a new list whose order follows HashMap iteration, not input order. Jobs
        // must not assume any ordering of devices.
        return new ArrayList<>(latestItemsPerDevice.values());
    }

    /**
     * Every submit method follows the same order: create a new job, set its items and task, set
     * its services, then submit. All setters run before submit, and handing the job to the
     * executor makes those writes visible to the worker thread. A setter called after submit would
     * race with a job that may already be running. The PoE job gets the device, port PoE and
     * hourly PoE power stores, with no alarm or common service.
     */
    private void submitPortPoeJob(Task job, List<MonitorItem> monitorItems) {
        PortPoeInfoJob portPoeInfoJob = new PortPoeInfoJob();
        portPoeInfoJob.setJobContent(monitorItems);
        portPoeInfoJob.setJob(job);
        portPoeInfoJob.setDeviceDBService(deviceDBService);
        portPoeInfoJob.setPortPoEInfoDBService(portPoEInfoDBService);
        portPoeInfoJob.setDevicePoEPowerHourDBService(devicePoEPowerHourDBService);
        portPoeInfoJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(portPoeInfoJob);
    }

    /**
     * Called for both AP discovery categories. The job gets only the device store and the cache,
     * the same minimal pair the WLAN switch status job receives.
     */
    private void submitApDiscoveryJob(Task job, List<MonitorItem> monitorItems) {
        ApDiscoveryIpOrVlanJob apDiscoveryIpOrVlanJob = new ApDiscoveryIpOrVlanJob();
        apDiscoveryIpOrVlanJob.setJobContent(monitorItems);
        apDiscoveryIpOrVlanJob.setJob(job);
        apDiscoveryIpOrVlanJob.setDeviceDBService(deviceDBService);
        apDiscoveryIpOrVlanJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(apDiscoveryIpOrVlanJob);
    }

    /**
     * Unlike the run process job below, the software job also receives the common service, along
     * with the device, software and alarm services.
     */
    private void submitSoftwareJob(Task job, List<MonitorItem> monitorItems) {
        SoftwareJob softwareJob = new SoftwareJob();
        softwareJob.setJobContent(monitorItems);
        softwareJob.setJob(job);
        softwareJob.setCoreServerCommonService(commonService);
        softwareJob.setDeviceDBService(deviceDBService);
        softwareJob.setSoftwareDBService(softwareDBService);
        softwareJob.setCoreServerAlarmService(alarmService);
        softwareJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(softwareJob);
    }

    /**
     * Given the device, running process, alarm and cache services, but not the common service.
     */
    private void submitRunProcessJob(Task job, List<MonitorItem> monitorItems) {
        RunProcessJob runProcessJob = new RunProcessJob();
        runProcessJob.setJobContent(monitorItems);
        runProcessJob.setJob(job);
        runProcessJob.setDeviceDBService(deviceDBService);
        runProcessJob.setRunProcessDBService(runProcessDBService);
        runProcessJob.setCoreServerAlarmService(alarmService);
        runProcessJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(runProcessJob);
    }

    /**
     * Wired exactly like the run process job, with the storage store in place of the process
     * store.
     */
    private void submitStorageJob(Task job, List<MonitorItem> monitorItems) {
        StorageJob storageJob = new StorageJob();
        storageJob.setJobContent(monitorItems);
        storageJob.setJob(job);
        storageJob.setDeviceDBService(deviceDBService);
        storageJob.setStorageDBService(storageDBService);
        storageJob.setCoreServerAlarmService(alarmService);
        storageJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(storageJob);
    }

    /**
     * Given the common, alarm, device and hourly temperature services plus the cache.
     */
    private void submitTemperatureJob(Task job, List<MonitorItem> monitorItems) {
        TemperatureJob temperatureJob = new TemperatureJob();
        temperatureJob.setJobContent(monitorItems);
        temperatureJob.setJob(job);
        temperatureJob.setCoreServerCommonService(commonService);
        temperatureJob.setCoreServerAlarmService(alarmService);
        temperatureJob.setDeviceDBService(deviceDBService);
        temperatureJob.setTemperatureHourDBService(temperatureHourDBService);
        temperatureJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(temperatureJob);
    }

    /**
     * Same shape as the temperature job, using the hourly fan store.
     */
    private void submitFanJob(Task job, List<MonitorItem> monitorItems) {
        FanJob fanJob = new FanJob();
        fanJob.setJobContent(monitorItems);
        fanJob.setJob(job);
        fanJob.setCoreServerCommonService(commonService);
        fanJob.setDeviceDBService(deviceDBService);
        fanJob.setFanHourDBService(fanHourDBService);
        fanJob.setCoreServerAlarmService(alarmService);
        fanJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(fanJob);
    }

    /**
     * Same shape as the fan job, using the hourly power store.
     */
    private void submitPowerJob(Task job, List<MonitorItem> monitorItems) {
        PowerJob powerJob = new PowerJob();
        powerJob.setJobContent(monitorItems);
        powerJob.setJob(job);
        powerJob.setCoreServerCommonService(commonService);
        powerJob.setDeviceDBService(deviceDBService);
        powerJob.setPowerHourDBService(powerHourDBService);
        powerJob.setCoreServerAlarmService(alarmService);
        powerJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(powerJob);
    }

    /**
     * Unlike the CPU and memory jobs, the flash job gets no common service, only the device,
     * hourly flash, alarm and cache services.
     */
    private void submitFlashUtilizationJob(Task job, List<MonitorItem> monitorItems) {
        FlashUtilizationJob flashUtilizationJob = new FlashUtilizationJob();
        flashUtilizationJob.setJobContent(monitorItems);
        flashUtilizationJob.setJob(job);
        flashUtilizationJob.setDeviceDBService(deviceDBService);
        flashUtilizationJob.setFlashUtiliHourDBService(flashUtiliHourDBService);
        flashUtilizationJob.setCoreServerAlarmService(alarmService);
        flashUtilizationJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(flashUtilizationJob);
    }

    /**
     * Gets the hourly WLAN packets store, the same instance given to the managed AP WLAN packets
     * job.
     */
    private void submitWLANUtiliPacketsJob(Task job, List<MonitorItem> monitorItems) {
        WLANUtiliPacketsJob wlanUtiliPacketsJob = new WLANUtiliPacketsJob();
        wlanUtiliPacketsJob.setJobContent(monitorItems);
        wlanUtiliPacketsJob.setJob(job);
        wlanUtiliPacketsJob.setCoreServerCommonService(commonService);
        wlanUtiliPacketsJob.setDeviceDBService(deviceDBService);
        wlanUtiliPacketsJob.setWlanUtiliPacketsHourDBService(wlanUtiliPacketsHourDBService);
        wlanUtiliPacketsJob.setCoreServerAlarmService(alarmService);
        wlanUtiliPacketsJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(wlanUtiliPacketsJob);
    }

    /**
     * Gets the hourly WLAN bytes store, the same instance given to the managed AP WLAN bytes job.
     */
    private void submitWLANUtiliBytesJob(Task job, List<MonitorItem> monitorItems) {
        WLANUtiliBytesJob wlanUtiliBytesJob = new WLANUtiliBytesJob();
        wlanUtiliBytesJob.setJobContent(monitorItems);
        wlanUtiliBytesJob.setJob(job);
        wlanUtiliBytesJob.setCoreServerCommonService(commonService);
        wlanUtiliBytesJob.setDeviceDBService(deviceDBService);
        wlanUtiliBytesJob.setWlanUtiliBytesHourDBService(wlanUtiliBytesHourDBService);
        wlanUtiliBytesJob.setCoreServerAlarmService(alarmService);
        wlanUtiliBytesJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(wlanUtiliBytesJob);
    }

    /**
     * Given the common, device, hourly wireless error packets, alarm and cache services.
     */
    private void submitWirelessErrorPacketsJob(Task job, List<MonitorItem> monitorItems) {
        WirelessErrorPacketsJob wirelessErrorPacketsJob = new WirelessErrorPacketsJob();
        wirelessErrorPacketsJob.setJobContent(monitorItems);
        wirelessErrorPacketsJob.setJob(job);
        wirelessErrorPacketsJob.setCoreServerCommonService(commonService);
        wirelessErrorPacketsJob.setDeviceDBService(deviceDBService);
        wirelessErrorPacketsJob.setWirelessErrorPacketsHourDBService(wirelessErrorPacketsHourDBService);
        wirelessErrorPacketsJob.setCoreServerAlarmService(alarmService);
        wirelessErrorPacketsJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(wirelessErrorPacketsJob);
    }

    /**
     * Submitted only when the CPU switch is on. The job gets the common, device, hourly CPU, alarm
     * and cache services.
     */
    private void submitCPUUtilizationJob(Task job, List<MonitorItem> monitorItems) {
        CPUUtilizationJob cpuUtilizationJob = new CPUUtilizationJob();
        cpuUtilizationJob.setJobContent(monitorItems);
        cpuUtilizationJob.setJob(job);
        cpuUtilizationJob.setCoreServerCommonService(commonService);
        cpuUtilizationJob.setDeviceDBService(deviceDBService);
        cpuUtilizationJob.setCpuUtiliHourDBService(cpuUtiliHourDBService);
        cpuUtilizationJob.setCoreServerAlarmService(alarmService);
        cpuUtilizationJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(cpuUtilizationJob);
    }

    /**
     * Submitted only when the memory switch is on. The job is wired like the CPU job, with the
     * hourly memory store.
     */
    private void submitMemoryUtilizationJob(Task job, List<MonitorItem> monitorItems) {
        MemoryUtilizationJob memoryUtilizationJob = new MemoryUtilizationJob();
        memoryUtilizationJob.setJobContent(monitorItems);
        memoryUtilizationJob.setJob(job);
        memoryUtilizationJob.setCoreServerCommonService(commonService);
        memoryUtilizationJob.setDeviceDBService(deviceDBService);
        memoryUtilizationJob.setMemoryUtiliHourDBService(memoryUtiliHourDBService);
        memoryUtilizationJob.setCoreServerAlarmService(alarmService);
        memoryUtilizationJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(memoryUtilizationJob);
    }

    /**
     * Given three wireless stores (clients, SSIDs and hourly clients) plus the device, cache,
     * common and alarm services. The SSID store is the same instance given to the wireless info
     * and managed AP status jobs.
     */
    private void submitAuthenticatedClientsInfoJob(Task job, List<MonitorItem> monitorItems) {
        AuthenticatedClientsInfoJob authenticatedClientsInfoJob = new AuthenticatedClientsInfoJob();
        authenticatedClientsInfoJob.setJobContent(monitorItems);
        authenticatedClientsInfoJob.setJob(job);
        authenticatedClientsInfoJob.setDeviceDBService(deviceDBService);
        authenticatedClientsInfoJob.setWirelessClientDBService(wirelessClientDBService);
        authenticatedClientsInfoJob.setWirelessSSIDDBService(wirelessSSIDDBService);
        authenticatedClientsInfoJob.setWirelessClientHourDBService(wirelessClientHourDBService);
        authenticatedClientsInfoJob.setCoreServerCacheService(cacheService);
        authenticatedClientsInfoJob.setCoreServerCommonService(commonService);
        authenticatedClientsInfoJob.setCoreServerAlarmService(alarmService);
        monitorExecutor.submit(authenticatedClientsInfoJob);
    }

    /**
     * Given the device and SSID stores and the cache, with no alarm or common service.
     */
    private void submitWirelessInfoJob(Task job, List<MonitorItem> monitorItems) {
        WirelessInfoJob wirelessInfoJob = new WirelessInfoJob();
        wirelessInfoJob.setJobContent(monitorItems);
        wirelessInfoJob.setJob(job);
        wirelessInfoJob.setDeviceDBService(deviceDBService);
        wirelessInfoJob.setWirelessSSIDDBService(wirelessSSIDDBService);
        wirelessInfoJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(wirelessInfoJob);
    }

    /**
     * Given the AP managed store and the shared hourly WLAN bytes store, plus the common, device,
     * alarm and cache services.
     */
    private void submitManagedAPWLANUtiliBytesJob(Task job, List<MonitorItem> monitorItems) {
        ManagedAPWLANUtiliBytesJob managedAPWLANUtiliBytesJob = new ManagedAPWLANUtiliBytesJob();
        managedAPWLANUtiliBytesJob.setJobContent(monitorItems);
        managedAPWLANUtiliBytesJob.setJob(job);
        managedAPWLANUtiliBytesJob.setCoreServerCommonService(commonService);
        managedAPWLANUtiliBytesJob.setDeviceDBService(deviceDBService);
        managedAPWLANUtiliBytesJob.setApManagedDBService(apManagedDBService);
        managedAPWLANUtiliBytesJob.setWlanUtiliBytesHourDBService(wlanUtiliBytesHourDBService);
        managedAPWLANUtiliBytesJob.setCoreServerAlarmService(alarmService);
        managedAPWLANUtiliBytesJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(managedAPWLANUtiliBytesJob);
    }

    /**
     * Mirrors the managed AP bytes job, using the shared hourly WLAN packets store.
     */
    private void submitManagedAPWLANUtiliPacketsJob(Task job, List<MonitorItem> monitorItems) {
        ManagedAPWLANUtiliPacketsJob managedAPWLANUtiliPacketsJob = new ManagedAPWLANUtiliPacketsJob();
        managedAPWLANUtiliPacketsJob.setJobContent(monitorItems);
        managedAPWLANUtiliPacketsJob.setJob(job);
        managedAPWLANUtiliPacketsJob.setCoreServerCommonService(commonService);
        managedAPWLANUtiliPacketsJob.setDeviceDBService(deviceDBService);
        managedAPWLANUtiliPacketsJob.setApManagedDBService(apManagedDBService);
        managedAPWLANUtiliPacketsJob.setWlanUtiliPacketsHourDBService(wlanUtiliPacketsHourDBService);
        managedAPWLANUtiliPacketsJob.setCoreServerAlarmService(alarmService);
        managedAPWLANUtiliPacketsJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(managedAPWLANUtiliPacketsJob);
    }

    /**
     * The only job given the rack, device monitor setting and configuration template stores. Along
     * with the managed AP status job, it also receives both the task store and the task send
     * service.
     */
    private void submitStackInfoJob(Task job, List<MonitorItem> monitorItems) {
        StackInfoJob stackInfoJob = new StackInfoJob();
        stackInfoJob.setJobContent(monitorItems);
        stackInfoJob.setJob(job);
        stackInfoJob.setDeviceDBService(deviceDBService);
        stackInfoJob.setRackDBService(rackDBService);
        stackInfoJob.setStackInfoDBService(stackInfoDBService);
        stackInfoJob.setCoreServerCacheService(cacheService);
        stackInfoJob.setDeviceMonitorSettingDBService(deviceMonitorSettingDBService);
        stackInfoJob.setTaskDBService(taskDBService);
        stackInfoJob.setTaskSendService(taskSendService);
        stackInfoJob.setConfigTemplateDBService(configurationTemplateDBService);
        monitorExecutor.submit(stackInfoJob);
    }

    /**
     * Given the device store, the RougeAPDBService store and the cache.
     */
    private void submitRougeAPJob(Task job, List<MonitorItem> monitorItems) {
        RougeAPJob rougeAPJob = new RougeAPJob();
        rougeAPJob.setJobContent(monitorItems);
        rougeAPJob.setJob(job);
        rougeAPJob.setDeviceDBService(deviceDBService);
        rougeAPJob.setRougeAPDBService(rougeAPDBService);
        rougeAPJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(rougeAPJob);
    }

    /**
     * Given the device store, the can-managed AP info store and the cache.
     */
    private void submitCanManagedAPInfoJob(Task job, List<MonitorItem> monitorItems) {
        CanManagedAPInfoJob canManagedAPInfoJob = new CanManagedAPInfoJob();
        canManagedAPInfoJob.setJobContent(monitorItems);
        canManagedAPInfoJob.setJob(job);
        canManagedAPInfoJob.setDeviceDBService(deviceDBService);
        canManagedAPInfoJob.setCanManagedAPInfoDBService(canManagedAPInfoDBService);
        canManagedAPInfoJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(canManagedAPInfoJob);
    }

    /**
     * Given the device store, the cluster info store and the cache.
     */
    private void submitClusterInfoJob(Task job, List<MonitorItem> monitorItems) {
        ClusterInfoJob clusterInfoJob = new ClusterInfoJob();
        clusterInfoJob.setJobContent(monitorItems);
        clusterInfoJob.setJob(job);
        clusterInfoJob.setDeviceDBService(deviceDBService);
        clusterInfoJob.setClusterInfoDBService(clusterInfoDBService);
        clusterInfoJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(clusterInfoJob);
    }
   
    /**
     * Builds a ManagedAPStatusV2Job, the most heavily wired job here, with 19 services. It is the
     * only job given the cleaner, profile info and system active info stores. It receives no alarm
     * service. Any new dependency must be added here before submit, like the others.
     */
    private void submitManagedAPStatusJob(Task job, List<MonitorItem> monitorItems) {
        ManagedAPStatusV2Job managedAPStatusJob = new ManagedAPStatusV2Job();
        managedAPStatusJob.setJobContent(monitorItems);
        managedAPStatusJob.setJob(job);
        managedAPStatusJob.setDeviceDBService(deviceDBService);
        managedAPStatusJob.setTaskDBService(taskDBService);
        managedAPStatusJob.setDeviceCategoryDBService(deviceCategoryDBService);
        managedAPStatusJob.setDeviceTemplateDBService(deviceTemplateDBService);
        managedAPStatusJob.setDeviceTypeDBService(deviceTypeDBService);
        managedAPStatusJob.setManagedAPRadioStatusDBService(managedAPRadioStatusDBService);
        managedAPStatusJob.setManagedAPStatusDBService(managedAPStatusDBService);
        managedAPStatusJob.setManagedAPVAPStatusDBService(managedAPVAPStatusDBService);
        managedAPStatusJob.setWirelessSSIDDBService(wirelessSSIDDBService);
        managedAPStatusJob.setProfileInfoDBService(profileInfoDBService);
        managedAPStatusJob.setApManagedDBService(apManagedDBService);
        managedAPStatusJob.setTaskSendService(taskSendService);
        managedAPStatusJob.setCoreServerCommonService(commonService);
        managedAPStatusJob.setCleanerDBService(cleanerDBService);
        managedAPStatusJob.setCoreServerCacheService(cacheService);
        managedAPStatusJob.setSystemActiveInfoDBService(systemActiveInfoDBService);
        managedAPStatusJob.setNetworkDBService(networkDBService);
        managedAPStatusJob.setManagedValidAPDBService(managedValidAPDBService);
        managedAPStatusJob.setDeviceCommonService(deviceCommonService);
        monitorExecutor.submit(managedAPStatusJob);
    }
    /**
     * Given the AP managed store and three statistics stores (AP, radio and VAP level), plus the
     * device store and the cache.
     */
    private void submitManagedApStatisticsJob(Task job, List<MonitorItem> monitorItems) {
        ManagedApStatisticsJob managedApStatisticsJob = new ManagedApStatisticsJob();
        managedApStatisticsJob.setJobContent(monitorItems);
        managedApStatisticsJob.setJob(job);
        managedApStatisticsJob.setApManagedDBService(apManagedDBService);
        managedApStatisticsJob.setDeviceDBService(deviceDBService);
        managedApStatisticsJob.setManagedAPRadioStatisticsDBService(managedAPRadioStatisticsDBService);
        managedApStatisticsJob.setManagedAPStatisticsDBService(managedAPStatisticsDBService);
        managedApStatisticsJob.setManagedAPVAPStatisticsDBService(managedAPVAPStatisticsDBService);
        managedApStatisticsJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(managedApStatisticsJob);
    }

    /**
     * The slot job receives both the slot store and the control module LED store, which the LED
     * job below also uses.
     */
    private void submitChassisSlotJob(Task job, List<MonitorItem> monitorItems) {
        ChassisSlotJob chassisSlotJob = new ChassisSlotJob();
        chassisSlotJob.setJobContent(monitorItems);
        chassisSlotJob.setJob(job);
        chassisSlotJob.setDeviceDBService(deviceDBService);
        chassisSlotJob.setChassisControlModuleLEDDBService(chassisControlModuleLEDDBService);
        chassisSlotJob.setChassisSlotDBService(chassisSlotDBService);
        chassisSlotJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(chassisSlotJob);
    }

    /**
     * Given the device store, the control module LED store and the cache.
     */
    private void submitChassisControlModuleLEDJob(Task job, List<MonitorItem> monitorItems) {
        ChassisControlModuleLEDJob chassisControlModuleLEDJob = new ChassisControlModuleLEDJob();
        chassisControlModuleLEDJob.setJobContent(monitorItems);
        chassisControlModuleLEDJob.setJob(job);
        chassisControlModuleLEDJob.setDeviceDBService(deviceDBService);
        chassisControlModuleLEDJob.setChassisControlModuleLEDDBService(chassisControlModuleLEDDBService);
        chassisControlModuleLEDJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(chassisControlModuleLEDJob);
    }

    /**
     * Given the port LED store, the device store and the cache.
     */
    private void submitChassisPortLEDJob(Task job, List<MonitorItem> monitorItems) {
        ChassisPortLEDJob chassisPortLEDJob = new ChassisPortLEDJob();
        chassisPortLEDJob.setJobContent(monitorItems);
        chassisPortLEDJob.setJob(job);
        chassisPortLEDJob.setChassisPortLEDDBService(chassisPortLEDDBService);
        chassisPortLEDJob.setDeviceDBService(deviceDBService);
        chassisPortLEDJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(chassisPortLEDJob);
    }

    /**
     * Given the device store, the chassis power store and the cache.
     */
    private void submitChassisPowerJob(Task job, List<MonitorItem> monitorItems) {
        ChassisPowerJob chassisPowerJob = new ChassisPowerJob();
        chassisPowerJob.setJobContent(monitorItems);
        chassisPowerJob.setJob(job);
        chassisPowerJob.setDeviceDBService(deviceDBService);
        chassisPowerJob.setChassisPowerDBService(chassisPowerDBService);
        chassisPowerJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(chassisPowerJob);
    }

    /**
     * Submitted only when its switch is on. The job gets the common, device, hourly access point,
     * alarm and cache services.
     */
    private void submitWirelessAccessPointsJob(Task job, List<MonitorItem> monitorItems) {
        WirelessAccessPointsJob wirelessAccessPointsJob = new WirelessAccessPointsJob();
        wirelessAccessPointsJob.setJobContent(monitorItems);
        wirelessAccessPointsJob.setJob(job);
        wirelessAccessPointsJob.setCoreServerCommonService(commonService);
        wirelessAccessPointsJob.setDeviceDBService(deviceDBService);
        wirelessAccessPointsJob.setWirelessAccessPointsHourDBService(wirelessAccessPointsHourDBService);
        wirelessAccessPointsJob.setCoreServerAlarmService(alarmService);
        wirelessAccessPointsJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(wirelessAccessPointsJob);
    }

    /**
     * Besides the private port store, the job gets the port status store, which no other job
     * receives, and the interface store, which it shares with the VLAN job.
     */
    private void submitPrivatePortJob(Task job, List<MonitorItem> monitorItems) {
        PrivatePortJob privatePortJob = new PrivatePortJob();
        privatePortJob.setJobContent(monitorItems);
        privatePortJob.setJob(job);
        privatePortJob.setCoreServerCommonService(commonService);
        privatePortJob.setDeviceDBService(deviceDBService);
        privatePortJob.setPrivatePortDBService(privatePortDBService);
        privatePortJob.setCoreServerAlarmService(alarmService);
        privatePortJob.setPortStatusDBService(portStatusDBService);
        privatePortJob.setCoreServerCacheService(cacheService);
        privatePortJob.setInterfaceDBService(interfaceDBService);
        monitorExecutor.submit(privatePortJob);
    }

    /**
     * Given the common, device, LACP link aggregation, alarm and cache services.
     */
    private void submitLACPLinkAggregationInfoJob(Task job, List<MonitorItem> monitorItems) {
        LACPLinkAggregationInfoJob lacpLinkAggregationInfoJob = new LACPLinkAggregationInfoJob();
        lacpLinkAggregationInfoJob.setJobContent(monitorItems);
        lacpLinkAggregationInfoJob.setJob(job);
        lacpLinkAggregationInfoJob.setCoreServerCommonService(commonService);
        lacpLinkAggregationInfoJob.setDeviceDBService(deviceDBService);
        lacpLinkAggregationInfoJob.setLacpLinkAggreInfoDBService(lacpLinkAggreInfoDBService);
        lacpLinkAggregationInfoJob.setCoreServerAlarmService(alarmService);
        lacpLinkAggregationInfoJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(lacpLinkAggregationInfoJob);
    }

    /**
     * Given the device store, the DLMS store and the cache.
     */
    private void submitSwitchDLMSJob(Task job, List<MonitorItem> monitorItems) {
        SwitchDLMSJob switchDLMSJob = new SwitchDLMSJob();
        switchDLMSJob.setJobContent(monitorItems);
        switchDLMSJob.setJob(job);
        switchDLMSJob.setDeviceDBService(deviceDBService);
        switchDLMSJob.setSwitchDLMSDBService(switchDLMSDBService);
        switchDLMSJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(switchDLMSJob);
    }

    /**
     * Given the device store, the cellular info store and the cache.
     */
    private void submitCellularInfoJob(Task job, List<MonitorItem> monitorItems) {
        CellularInfoJob cellularInfoJob = new CellularInfoJob();
        cellularInfoJob.setJobContent(monitorItems);
        cellularInfoJob.setJob(job);
        cellularInfoJob.setDeviceDBService(deviceDBService);
        cellularInfoJob.setCellularInfoDBService(cellularInfoDBService);
        cellularInfoJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(cellularInfoJob);
    }

    /**
     * Given the device store, the SIM traffic store and the cache.
     */
    private void submitSIMTrafficJob(Task job, List<MonitorItem> monitorItems) {
        SIMTrafficJob simTrafficJob = new SIMTrafficJob();
        simTrafficJob.setJobContent(monitorItems);
        simTrafficJob.setJob(job);
        simTrafficJob.setDeviceDBService(deviceDBService);
        simTrafficJob.setSimTrafficDBService(simTrafficDBService);
        simTrafficJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(simTrafficJob);
    }

    /**
     * Given the device store, the valid AP store and the cache. The valid AP store is the same
     * instance the managed AP status job holds.
     */
    private void submitManagedValidAPJob(Task job, List<MonitorItem> monitorItems) {
        ManagedValidAPJob managedValidAPJob = new ManagedValidAPJob();
        managedValidAPJob.setJobContent(monitorItems);
        managedValidAPJob.setJob(job);
        managedValidAPJob.setDeviceDBService(deviceDBService);
        managedValidAPJob.setManagedValidAPDBService(managedValidAPDBService);
        managedValidAPJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(managedValidAPJob);
    }

    /**
     * Given the common, device, LLDP status, alarm and cache services.
     */
    private void submitLLDPStatusInfoJob(Task job, List<MonitorItem> monitorItems) {
        LLDPStatusInfoJob lldpStatusInfoJob = new LLDPStatusInfoJob();
        lldpStatusInfoJob.setJobContent(monitorItems);
        lldpStatusInfoJob.setJob(job);
        lldpStatusInfoJob.setCoreServerCommonService(commonService);
        lldpStatusInfoJob.setDeviceDBService(deviceDBService);
        lldpStatusInfoJob.setLldpStatusInfoDBService(lldpStatusInfoDBService);
        lldpStatusInfoJob.setCoreServerAlarmService(alarmService);
        lldpStatusInfoJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(lldpStatusInfoJob);
    }

    /**
     * Dispatched for the SFLOW_PROFILE category. The job gets the device store, the sFlow profile
     * store and the cache.
     */
    private void submitSflowAnalyzerJob(Task job, List<MonitorItem> monitorItems) {
        SflowAnalyzerJob sflowAnalyzerJob = new SflowAnalyzerJob();
        sflowAnalyzerJob.setJobContent(monitorItems);
        sflowAnalyzerJob.setJob(job);
        sflowAnalyzerJob.setDeviceDBService(deviceDBService);
        sflowAnalyzerJob.setSflowProfileDBService(sflowProfileDBService);
        sflowAnalyzerJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(sflowAnalyzerJob);
    }

    /**
     * Given the probe store along with the trap status store and the common, device, alarm and
     * cache services.
     */
    private void submitTrapStatusJob(Task job, List<MonitorItem> monitorItems) {

                TrapStatusJob trapStatusJob = new TrapStatusJob();
                trapStatusJob.setJobContent(monitorItems);
                trapStatusJob.setJob(job);
                trapStatusJob.setCoreServerCommonService(commonService);
                trapStatusJob.setDeviceDBService(deviceDBService);
                trapStatusJob.setProbeDBService(probeDBService);
                trapStatusJob.setTrapStatusDBService(trapStatusDBService);
                trapStatusJob.setCoreServerAlarmService(alarmService);
                trapStatusJob.setCoreServerCacheService(cacheService);
                monitorExecutor.submit(trapStatusJob);


    }

    /**
     * Wired like the trap status job, with the syslog status store in place of the trap store.
     */
    private void submitSyslogStatusJob(Task job, List<MonitorItem> monitorItems) {
        SyslogStatusJob syslogStatusJob = new SyslogStatusJob();
        syslogStatusJob.setJobContent(monitorItems);
        syslogStatusJob.setJob(job);
        syslogStatusJob.setCoreServerCommonService(commonService);
        syslogStatusJob.setDeviceDBService(deviceDBService);
        syslogStatusJob.setProbeDBService(probeDBService);
        syslogStatusJob.setSyslogStatusDBService(syslogStatusDBService);
        syslogStatusJob.setCoreServerAlarmService(alarmService);
        syslogStatusJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(syslogStatusJob);
    }

    /**
     * Given the probe store together with the VLAN and interface stores, the device store and the
     * cache, but no alarm service.
     */
    private void submitVlan8021QJob(Task job, List<MonitorItem> monitorItems) {
        Vlan8021QJob vlan8021QJob = new Vlan8021QJob();
        vlan8021QJob.setJobContent(monitorItems);
        vlan8021QJob.setJob(job);
        vlan8021QJob.setDeviceDBService(deviceDBService);
        vlan8021QJob.setProbeDBService(probeDBService);
        vlan8021QJob.setVlan8021QDBService(vlan8021QDBService);
        vlan8021QJob.setCoreServerCacheService(cacheService);
        vlan8021QJob.setInterfaceDBService(interfaceDBService);
        monitorExecutor.submit(vlan8021QJob);
    }

    /**
     * The only job given the monitor alarm utility. It also receives the device template, category
     * and type stores, but no alarm or common service.
     */
    private void submitPublicJob(Task job, List<MonitorItem> monitorItems) {
        PublicJob publicJob = new PublicJob();
        publicJob.setJobContent(monitorItems);
        publicJob.setJob(job);
        publicJob.setDeviceCommonService(deviceCommonService);
        publicJob.setMonitorAlarmCommonUtils(monitorAlarmCommonUtils);
        publicJob.setDeviceDBService(deviceDBService);
        publicJob.setDeviceTemplateDBService(deviceTemplateDBService);
        publicJob.setDeviceCategoryDBService(deviceCategoryDBService);
        publicJob.setDeviceTypeDBService(deviceTypeDBService);
        publicJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(publicJob);
    }

    /**
     * The only job given the discovery service and the configuration task store. It also gets the
     * task, network, alarm and common services.
     */
    private void submitDeviceStatusJob(Task job, List<MonitorItem> monitorItems) {
        DeviceStatusJob deviceStatusJob = new DeviceStatusJob();
        deviceStatusJob.setJobContent(monitorItems);
        deviceStatusJob.setJob(job);
        deviceStatusJob.setCoreServerCommonService(commonService);
        deviceStatusJob.setCoreServerDiscoveryService(discoveryService);
        deviceStatusJob.setDeviceDBService(deviceDBService);
        deviceStatusJob.setCoreServerCacheService(cacheService);
        deviceStatusJob.setCoreServerAlarmService(alarmService);
        deviceStatusJob.setConfigTaskDBService(configTaskDBService);
        deviceStatusJob.setTaskDBService(taskDBService);
        deviceStatusJob.setNetworkDBService(networkDBService);
        monitorExecutor.submit(deviceStatusJob);
    }

    /**
     * The SNTP, DHCP, RMON, Telnet, STP, HTTP, safeguard, SSH and HTTPS jobs all get the same four
     * services: common, device, cache and alarm.
     */
    private void submitSNTPStatusJob(Task job, List<MonitorItem> monitorItems) {
        SNTPStatusJob sntpStatusJob = new SNTPStatusJob();
        sntpStatusJob.setJobContent(monitorItems);
        sntpStatusJob.setJob(job);
        sntpStatusJob.setCoreServerCommonService(commonService);
        sntpStatusJob.setDeviceDBService(deviceDBService);
        sntpStatusJob.setCoreServerCacheService(cacheService);
        sntpStatusJob.setCoreServerAlarmService(alarmService);
        monitorExecutor.submit(sntpStatusJob);
    }

    /**
     * Same four services as the SNTP job.
     */
    private void submitDHCPStatusJob(Task job, List<MonitorItem> monitorItems) {
        DHCPStatusJob dhcpStatusJob = new DHCPStatusJob();
        dhcpStatusJob.setJobContent(monitorItems);
        dhcpStatusJob.setJob(job);
        dhcpStatusJob.setCoreServerCommonService(commonService);
        dhcpStatusJob.setDeviceDBService(deviceDBService);
        dhcpStatusJob.setCoreServerCacheService(cacheService);
        dhcpStatusJob.setCoreServerAlarmService(alarmService);
        monitorExecutor.submit(dhcpStatusJob);
    }

    /**
     * Same four services as the SNTP job.
     */
    private void submitRMONStatusJob(Task job, List<MonitorItem> monitorItems) {
        RMONStatusJob rmonStatusJob = new RMONStatusJob();
        rmonStatusJob.setJobContent(monitorItems);
        rmonStatusJob.setJob(job);
        rmonStatusJob.setCoreServerCommonService(commonService);
        rmonStatusJob.setDeviceDBService(deviceDBService);
        rmonStatusJob.setCoreServerCacheService(cacheService);
        rmonStatusJob.setCoreServerAlarmService(alarmService);
        monitorExecutor.submit(rmonStatusJob);
    }

    /**
     * Same four services as the SNTP job.
     */
    private void submitTelnetStatusJob(Task job, List<MonitorItem> monitorItems) {
        TelnetStatusJob telnetStatusJob = new TelnetStatusJob();
        telnetStatusJob.setJobContent(monitorItems);
        telnetStatusJob.setJob(job);
        telnetStatusJob.setCoreServerCommonService(commonService);
        telnetStatusJob.setDeviceDBService(deviceDBService);
        telnetStatusJob.setCoreServerCacheService(cacheService);
        telnetStatusJob.setCoreServerAlarmService(alarmService);
        monitorExecutor.submit(telnetStatusJob);
    }

    /**
     * Same four services as the SNTP job.
     */
    private void submitSTPStatusJob(Task job, List<MonitorItem> monitorItems) {
        STPStatusJob stpStatusJob = new STPStatusJob();
        stpStatusJob.setJobContent(monitorItems);
        stpStatusJob.setJob(job);
        stpStatusJob.setCoreServerCommonService(commonService);
        stpStatusJob.setDeviceDBService(deviceDBService);
        stpStatusJob.setCoreServerCacheService(cacheService);
        stpStatusJob.setCoreServerAlarmService(alarmService);
        monitorExecutor.submit(stpStatusJob);
    }

    private void submitHttpStatusJob(Task job, List<MonitorItem> monitorItems) {
        // The local variable has the same name as its class. Inside this method the simple name
        // resolves to the variable, so the calls below are instance calls on this job.
        HttpStatusJob HttpStatusJob = new HttpStatusJob();
        HttpStatusJob.setJobContent(monitorItems);
        HttpStatusJob.setJob(job);
        HttpStatusJob.setCoreServerCommonService(commonService);
        HttpStatusJob.setDeviceDBService(deviceDBService);
        HttpStatusJob.setCoreServerCacheService(cacheService);
        HttpStatusJob.setCoreServerAlarmService(alarmService);
        monitorExecutor.submit(HttpStatusJob);
    }

    /**
     * Same four services as the SNTP job.
     */
    private void submitSafeguardStatusJob(Task job, List<MonitorItem> monitorItems) {
        SafeguardStatusJob safeguardStatusJob = new SafeguardStatusJob();
        safeguardStatusJob.setJobContent(monitorItems);
        safeguardStatusJob.setJob(job);
        safeguardStatusJob.setCoreServerCommonService(commonService);
        safeguardStatusJob.setDeviceDBService(deviceDBService);
        safeguardStatusJob.setCoreServerCacheService(cacheService);
        safeguardStatusJob.setCoreServerAlarmService(alarmService);
        monitorExecutor.submit(safeguardStatusJob);
    }

    /**
     * Same four services as the SNTP job.
     */
    private void submitSSHStatusJob(Task job, List<MonitorItem> monitorItems) {
        SSHStatusJob sshStatusJob = new SSHStatusJob();
        sshStatusJob.setJobContent(monitorItems);
        sshStatusJob.setJob(job);
        sshStatusJob.setCoreServerCommonService(commonService);
        sshStatusJob.setDeviceDBService(deviceDBService);
        sshStatusJob.setCoreServerCacheService(cacheService);
        sshStatusJob.setCoreServerAlarmService(alarmService);
        monitorExecutor.submit(sshStatusJob);
    }

    /**
     * Only the device store and the cache are given. This job gets no alarm or common service,
     * unlike the other status jobs.
     */
    private void submitWlanSwitchStatusJob(Task job, List<MonitorItem> monitorItems) {
        WlanSwitchStatusJob wlanSwitchStatusJob = new WlanSwitchStatusJob();
        wlanSwitchStatusJob.setJobContent(monitorItems);
        wlanSwitchStatusJob.setJob(job);
        wlanSwitchStatusJob.setDeviceDBService(deviceDBService);
        wlanSwitchStatusJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(wlanSwitchStatusJob);
    }

    /**
     * Same four services as the SNTP job.
     */
    private void submitHttpsStatusJob(Task job, List<MonitorItem> monitorItems) {
        HttpsStatusJob httpsStatusJob = new HttpsStatusJob();
        httpsStatusJob.setJobContent(monitorItems);
        httpsStatusJob.setJob(job);
        httpsStatusJob.setCoreServerCommonService(commonService);
        httpsStatusJob.setDeviceDBService(deviceDBService);
        httpsStatusJob.setCoreServerCacheService(cacheService);
        httpsStatusJob.setCoreServerAlarmService(alarmService);
        monitorExecutor.submit(httpsStatusJob);
    }

    /**
     * Receives each group whose category id matched no branch. It may therefore run several times
     * for one batch, once per unmatched category, and each run gets only that category's newest
     * item per device.
     */
    private void submitCustomMonitorJob(Task job, List<MonitorItem> monitorItems) {
        CustomMonitorJob customMonitorJob = new CustomMonitorJob();
        customMonitorJob.setJobContent(monitorItems);
        customMonitorJob.setJob(job);
        customMonitorJob.setCoreServerCommonService(commonService);
        customMonitorJob.setDeviceDBService(deviceDBService);
        customMonitorJob.setCustomMonitorDataHourDBService(customMonitorDataHourDBService);
        customMonitorJob.setCoreServerAlarmService(alarmService);
        customMonitorJob.setCoreServerCacheService(cacheService);
        monitorExecutor.submit(customMonitorJob);
    }
}
