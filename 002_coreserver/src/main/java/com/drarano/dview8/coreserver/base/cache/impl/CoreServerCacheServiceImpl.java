/*
 * Acts as the core server's shared in-memory hub: bounded blocking queues pass managed devices,
 * probe results, monitor results and alarm results from producers to consumer threads, and a queue
 * for each probe holds tasks waiting to be handed out. Discovery progress for each network is kept
 * as a JSONObject that startDiscoverTask creates, the update and count methods change, and
 * finishDiscoverTask removes. Settings, alarm rules and schedules are read through Guava caches,
 * and most lookups fill a miss from the matching database service; the refresh methods reload
 * entries, and template lookups go to TemplateCacheService. Tasks go out in a cycle:
 * queryProbeSendTask refills a probe's queue from the database, getRequestTask hands out one task
 * and records its id, and the next queryProbeSendTask writes status 9 for the recorded ids. All
 * queues and maps are static, so every instance of the class shares them.
 */
package com.drarano.dview8.coreserver.base.cache.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.history.DiscoverDevice;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneHour;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.utils.DeviceInfoUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.ZlibUtils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.TemplateCacheService;
import com.drarano.dview8.coreserver.service.sflow.impl.LengthPks;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.SyslogBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleRangeDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose injected caches and database services are instance fields, while all queues,
 * maps and flags below are static and so are shared no matter how many instances exist.
 */
@Component
public class CoreServerCacheServiceImpl implements CoreServerCacheService {
    private static final Logger logger = LoggerFactory.getLogger(CoreServerCacheServiceImpl.class);
    /**
     * Plain static flags that are only written and read through their setter and getter here; no
     * other logic in this class reads either one.
     */
    private static boolean dataMerging = false;
    private static boolean dbConnectAvailable = false;
    /**
     * Capacity of each bounded queue below. When a queue holds 80000 elements, put blocks, offer
     * with a timeout waits and then gives up, and plain offer returns false at once.
     */
    public static final int queue_default_capacity = 80000;
    /**
     * Entries are JSON objects with keys networkId, create and update, built by putManagedDevice
     * and taken out one at a time by getManagedDevice.
     */
    private static BlockingQueue<JSONObject> managedDeviceQueue = new LinkedBlockingQueue<>(queue_default_capacity);
    /**
     * Holds tasks received from probes whose type is in monitorDataTaskTypes; putProbeData fills
     * it and consumers drain it through getMonitorDataQueue.
     */
    private static BlockingQueue<Task> monitorDataQueue = new LinkedBlockingQueue<>(queue_default_capacity);
    /**
     * Entries have the keys monitorCategory and values, as built by putMonitorResultData;
     * consumers read them through getMonitorRsDatas.
     */
    private static BlockingQueue<JSONObject> monitorRsDataQueue = new LinkedBlockingQueue<>(queue_default_capacity);
    /**
     * Holds alarm result objects exactly as passed to putAlarmRsData; consumers read them through
     * getAlarmRsDatas.
     */
    private static BlockingQueue<JSONObject> alarmRsDataQueue = new LinkedBlockingQueue<>(queue_default_capacity);
    /**
     * One unbounded queue of tasks per probe id, waiting to be sent. queryProbeSendTask fills it
     * and getRequestTask polls it one task per call.
     */
    private static ConcurrentHashMap<String, ConcurrentLinkedQueue<Task>> requestTaskQueues = new ConcurrentHashMap<>();
    /**
     * Ids of tasks already handed to probes. updateSendTaskStatus drains them in bulk and writes
     * status 9 for them in one database call.
     */
    private static BlockingQueue<String> taskIdsToUpdate = new LinkedBlockingQueue<>(queue_default_capacity);
    /**
     * One JSONObject per probe id with the keys updateTime, online and loginRequest. getProbeInfo
     * creates it on first access.
     */
    private static ConcurrentHashMap<String, JSONObject> probeInfoCache = new ConcurrentHashMap<>();
    /**
     * Holds tasks received from probes whose type is not in monitorDataTaskTypes.
     */
    private static BlockingQueue<Task> probeQueue = new LinkedBlockingQueue<>(queue_default_capacity);
    /**
     * Named counters that setCountLog adds to; getLogs reports them and then clears the map.
     */
    private static ConcurrentHashMap<String, Integer> countLogs = new ConcurrentHashMap<>();

    /**
     * Keyed by device id and interface index joined with an underscore, for example "d7_12" for
     * device d7 and ifIndex 12.
     */
    private static ConcurrentHashMap<String, Interface> interfaceCache = new ConcurrentHashMap<>();
    /**
     * One entry per device id, with the keys updateTime and ifIndex2Mac, each written whole by
     * putInterfaceFdbInfo.
     */
    private static ConcurrentHashMap<String, JSONObject> fdbCache = new ConcurrentHashMap<>();
    /**
     * Discovery state per network id; starting a new task for a network replaces whatever state
     * was there before.
     */
    private static ConcurrentHashMap<String, JSONObject> discoverTaskCache = new ConcurrentHashMap<>();

    /**
     * Both flow maps are volatile references: the setters swap in a whole new map and the getters
     * return whichever map is current.
     */
    private static volatile Map<SflowPacketOneHour, LengthPks> flow2LengthPksMap = new HashMap<>();
    private static volatile Map<NetflowPacketOneHour, LengthPks> netflowLengthPksMap = new HashMap<>();
    /**
     * Stays null until refreshAllCoreServers runs for the first time.
     */
    private static volatile List<CoreServer> coreServers;


    /**
     * Guava caches injected by bean name. The lookups here use getIfPresent, which never calls a
     * cache's own loader, so each miss is filled from a database service by the method itself.
     */
    @Resource(name = "vendor_cache")
    private LoadingCache<String/*id*/, VendorTemplate> vendorTemplateCache;

    @Resource(name = "device_type_cache")
    private LoadingCache<String/*id*/, DeviceType> deviceTypeCache;

    @Resource(name = "device_category_cache")
    private LoadingCache<String/*id*/, DeviceCategory> deviceCategoryCache;

    @Resource(name = "monitor_alarm_rule")
    private LoadingCache<String/*id*/, AlarmRuleDefine> alarmRuleDefineCache;

    @Resource(name = "device_monitor_setting")
    private LoadingCache<String/*id*/, DeviceMonitorSetting> deviceMonitorSettingCache;

    @Resource(name = "device_alarm_setting")
    private LoadingCache<String/*id*/, DeviceAlarmSetting> deviceAlarmSettingCache;

    @Resource(name = "monitor_batch_alarm_setting")
    private LoadingCache<String/*id*/, MonitorBatchAlarmSetting> monitorBatchAlarmSettingCache;

    @Resource(name = "port_batch_alarm_setting")
    private LoadingCache<String/*id*/, PortBatchAlarmSetting> portBatchAlarmSettingCache;

    @Resource(name = "syslog_batch_alarm_setting")
    private LoadingCache<String/*id*/, SyslogBatchAlarmSetting> syslogBatchAlarmSettingCache;

    @Resource(name = "trap_batch_alarm_setting")
    private LoadingCache<String/*id*/, TrapBatchAlarmSetting> trapBatchAlarmSettingCache;

    /**
     * Maps a log's hash code to a log id. Only get and put use it, and a miss does not fall back
     * to the database.
     */
    @Resource(name = "log_hash_code")
    private LoadingCache<Integer/*hashcode*/, Integer> logHashCodeCache;

    @Resource(name = "schedule")
    private LoadingCache<String/*id*/, Schedule> scheduleCache;

    @Resource(name = "schedule_range")
    private LoadingCache<String/*id*/, ScheduleRange> scheduleRangeCache;

    /**
     * Database services that fill cache misses and reload entries for the refresh methods.
     */
    @Autowired
    private AlarmRuleDefineDBService alarmRuleDefineDBService;

    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    @Autowired
    private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;

    @Autowired
    private PortBatchAlarmSettingDBService portBatchAlarmSettingDBService;

    @Autowired
    private SyslogBatchAlarmSettingDBService syslogBatchAlarmSettingDBService;

    @Autowired
    private TrapBatchAlarmSettingDBService trapBatchAlarmSettingDBService;

    @Autowired
    private ScheduleDBService scheduleDBService;

    @Autowired
    private ScheduleRangeDBService scheduleRangeDBService;

    /**
     * All template and monitor-category lookups below go straight to this service.
     */
    @Autowired
    private TemplateCacheService templateCacheService;

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private VendorTemplateDBService vendorTemplateDBService;

    @Autowired
    private DeviceTypeDBService deviceTypeDBService;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;

    @Autowired
    private CoreServerDBService coreServerDBService;

    @Override
    public void setDateMerging(boolean dataMerging) {
        CoreServerCacheServiceImpl.dataMerging = dataMerging;
    }

    @Override
    public boolean isDataMerging() {
        return dataMerging;
    }

    @Override
    public void setDbConnectAvailable(boolean dbConnectAvailable) {
        CoreServerCacheServiceImpl.dbConnectAvailable = dbConnectAvailable;
    }

    @Override
    public boolean isDBConnectAvailable() {
        return dbConnectAvailable;
    }

    @Override
    public JSONObject startDiscoverTask(String networkId, String taskId, List<DiscoverDevice> discoverDevice, List<String> ignoredIps) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("taskId", taskId);

        jsonObject.put("taskStatus", "1");

        jsonObject.put("discoverDevice", discoverDevice);

        jsonObject.put("discoverCount", 0);

        jsonObject.put("handleDiscoverCount", 0);

        jsonObject.put("ignoredIps", ignoredIps);

        // updateTime is refreshed by handleDiscoverCount and the two device-update methods;
        // createTime stays fixed, and finishDiscoverTask uses it to log the elapsed minutes.
        jsonObject.put("updateTime", new Date());

        jsonObject.put("discoveryTaskCompleted", false);

        jsonObject.put("createTime", new Date());

        discoverTaskCache.put(networkId, jsonObject);
        if (LogPrint.LogDiscoverTask) {
            logger.info("[startDiscoverTask] \nnetworkId:{}\ntaskId:{}\njson:{}", networkId, taskId, Utils.obj2JsonStr(jsonObject));
        }
        return jsonObject;
    }

    @Override
    public void updateDiscoverCache(String networkId, String key, Object value) {
        // Changes only keys that startDiscoverTask already created: a call with "taskStatus"
        // overwrites the status, while an unknown key is ignored. An empty network id or a network
        // with no task does nothing.
        if (!Utils.isEmpty(networkId)) {
            JSONObject jsonObject = discoverTaskCache.get(networkId);
            if (jsonObject != null && jsonObject.containsKey(key)) {
                jsonObject.put(key, value);
            }
        }
    }

    /**
     * Synchronized on this instance, like handleDiscoverCount, so the read-then-write of the two
     * counters by these methods cannot interleave. It relies on startDiscoverTask having put 0;
     * for example, 4 plus 1 is stored as 5.
     */
    private synchronized void addDiscoverCount(String networkId, int count) {
        if (!Utils.isEmpty(networkId)) {
            JSONObject jsonObject = discoverTaskCache.get(networkId);
            if (jsonObject != null) {
                jsonObject.put("discoverCount", jsonObject.getInteger("discoverCount") + count);
            }
        }
    }

    @Override
    public synchronized void handleDiscoverCount(String networkId, int count) {
        if (!Utils.isEmpty(networkId)) {
            JSONObject jsonObject = discoverTaskCache.get(networkId);
            if (jsonObject != null) {
                jsonObject.put("handleDiscoverCount", jsonObject.getInteger("handleDiscoverCount") + count);
                jsonObject.put("updateTime", new Date());
            }
        }
    }

    @Override
    public void updateDiscoverDevice(String networkId, List<Device> devices) {

        // Does nothing unless a task exists for the network and the device list is non-empty. Each
        // device with an IP has its status set on the first matching entry of the task's
        // discoverDevice list.
        if (discoverTaskCache.containsKey(networkId) && !Utils.isEmpty(devices)) {
            if (LogPrint.LogDiscoverTask)
                logger.info("[updateDiscoverDevice] networkId:{},devices:{}", networkId, devices.size());

            JSONObject jsonObject = discoverTaskCache.get(networkId);
            jsonObject.put("updateTime", new Date());
            // Reads the ignored IPs and the device list that startDiscoverTask stored, through
            // fastjson's list conversion.
            List<String> ignoredIps = jsonObject.getJSONArray("ignoredIps").toJavaList(String.class);
            List<DiscoverDevice> discoverDevices = jsonObject.getJSONArray("discoverDevice").toJavaList(DiscoverDevice.class);
            if (!Utils.isEmpty(discoverDevices)) {
                for (int i = 0; i < devices.size(); i++) {
                    Device device = devices.get(i);
                    if (device != null) {
                        String ipAddr = device.getIpAddr();
                        if (!Utils.isEmpty(ipAddr)) {
                            Integer discoveryStatus = device.getDiscoveryStatus();
                            // Status starts at "3" when discoveryStatus is null. If it equals
                            // SNMP_REACHABLE it becomes "2", and any other non-null value gives
                            // "4".
                            String status = "3";
                            if (discoveryStatus != null) {
                                if (DViewConstant.DeviceDiscoveryStatus.SNMP_REACHABLE == discoveryStatus) {
                                    status = "2";
                                } else {
                                    status = "4";
                                }
                            }
                            // Checked after the status is worked out, so an ignored IP always ends
                            // at "3", even when it was SNMP reachable and would otherwise be "2".
                            if (ignoredIps.contains(ipAddr)) {
                                status = "3";
                            }

                            // IPs are compared ignoring case. A device whose IP has no entry in
                            // the task's list is skipped without error.
                            DiscoverDevice discoverDevice = discoverDevices.stream().filter(r -> ipAddr.equalsIgnoreCase(r.getIpAddr()))
                                    .findFirst().orElse(null);

                            if (discoverDevice != null) {
                                discoverDevice.setStatus(status);
                                // The description takes the device type, and the entry's IP is
                                // overwritten with the device's own spelling of it.
                                discoverDevice.setDescription(device.getDeviceType());
                                discoverDevice.setIpAddr(device.getIpAddr());
                            }


                        }
                    }
                }
            }
        }

    }

    @Override
    public void updateWmiDiscoverDevice(String networkId, List<String> deviceIps) {
        // Does nothing unless a task exists for the network and the IP list is non-empty. Unlike
        // updateDiscoverDevice, IPs must match exactly, including case.
        if (discoverTaskCache.containsKey(networkId) && !Utils.isEmpty(deviceIps)) {
            if (LogPrint.LogDiscoverTask)
                logger.info("[updateWmiDiscoverDevice] networkId:{},deviceIps:{}", networkId, deviceIps.size());

            JSONObject jsonObject = discoverTaskCache.get(networkId);
            jsonObject.put("updateTime", new Date());

            List<DiscoverDevice> discoverDevices = jsonObject.getJSONArray("discoverDevice").toJavaList(DiscoverDevice.class);
            if (!Utils.isEmpty(discoverDevices)) {
                for (int i = 0; i < deviceIps.size(); i++) {
                    String deviceIp = deviceIps.get(i);
                    if (deviceIp != null) {

                        DiscoverDevice discoverDevice = discoverDevices.stream().filter(r -> deviceIp.equals(r.getIpAddr()))
                                .findFirst().orElse(null);

                        if (discoverDevice != null) {
                            // The combined SNMP_WMI_REACHABLE status is set only when
                            // updateDiscoverDevice has already marked this IP "2". Every other
                            // matched entry, including one marked "4", becomes WMI_REACHABLE.
                            if ("2".equals(discoverDevice.getStatus())) {
                                discoverDevice.setStatus(DViewConstant.DeviceDiscoveryStatus.SNMP_WMI_REACHABLE.toString());
                            } else {
                                discoverDevice.setStatus(DViewConstant.DeviceDiscoveryStatus.WMI_REACHABLE.toString());
                            }
                            discoverDevice.setDescription("Host");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void finishDiscoverTask(String networkId) {
        // Removes the network's state, after which the update and count methods become no-ops for
        // that network. The logged duration uses integer division, so 150000 ms is reported as 2
        // minutes.
        if (discoverTaskCache.containsKey(networkId)) {
            if (LogPrint.LogDiscoverTask) {
                long times = discoverTaskCache.get(networkId).getDate("createTime").getTime();
                long now = System.currentTimeMillis();
                logger.info("[finishDiscoverTask] networkId:{},times:{}min", networkId, ((now - times) / (1000 * 60)));
            }

            discoverTaskCache.remove(networkId);
        }
    }

    @Override
    public void setDiscoverTaskStatus(String networkId, String status) {
        // Changes taskStatus only when a task for the network exists; otherwise the call is
        // silently ignored.
        if (discoverTaskCache.containsKey(networkId)) {
            discoverTaskCache.get(networkId).put("taskStatus", status);
            if (LogPrint.LogDiscoverTask)
                logger.info("[setDiscoverTaskStatus] networkId:{},status:{}", networkId, status);
        }
    }

    @Override
    public JSONObject getCurrentDiscoverTask(String networkId) {
        // Returns null when the network has no running discovery task.
        return discoverTaskCache.getOrDefault(networkId, null);
    }

    @Override
    public JSONObject getManagedDevice() {
        // Returns null at once when the queue is empty; otherwise it waits up to 3 seconds for an
        // entry. An interrupt prints the stack trace and returns null.
        if (!managedDeviceQueue.isEmpty()) {
            try {
                return managedDeviceQueue.poll(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * put blocks while the queue holds 80000 entries. discoverCount goes up by one only after the
     * entry has been queued, so an interrupted put leaves the count unchanged.
     */
    public void putManagedDevice(String networkId, Device createDevice, Device updateDevice) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("networkId", networkId);
            jsonObject.put("create", createDevice);
            jsonObject.put("update", updateDevice);
            managedDeviceQueue.put(jsonObject);
            addDiscoverCount(networkId, 1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加管理设备
     *
     * @param networkId
     * @param createDevices
     * @param updateDevices
     */
    @Override
    public void putManagedDevices(String networkId, List<Device> createDevices, List<Device> updateDevices) {
        // Queues one entry per device, all creates before all updates, each carrying its device
        // under create or update with the other key null. Nothing is queued when the network id is
        // empty.
        if (!Utils.isEmpty(networkId)) {
            if (!Utils.isEmpty(createDevices)) {
                for (Device device : createDevices) {
                    putManagedDevice(networkId, device, null);
                }
            }
            if (!Utils.isEmpty(updateDevices)) {
                for (Device device : updateDevices) {
                    putManagedDevice(networkId, null, device);
                }
            }
        }
    }

    /**
     * 查询接口Mac
     *
     * @param deviceId
     */
    @Override
    public JSONObject getInterfaceFdbByDeviceId(String deviceId) {
        // Returns null for a device that has no forwarding-table entry.
        return fdbCache.get(deviceId);
    }

    @Override
    public void putInterfaceFdbInfo(String deviceId, Map<String, String> ifIndex2Mac, Date updateTime) {
        // Replaces the device's whole entry, so the interface-to-MAC map and its time are always
        // written together.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("updateTime", updateTime);
        jsonObject.put("ifIndex2Mac", ifIndex2Mac);
        fdbCache.put(deviceId, jsonObject);
    }

    @Override
    public ConcurrentHashMap<String, JSONObject> getFdbCache() {
        // Returns the static map itself, so any change a caller makes acts directly on the cache.
        return fdbCache;
    }

    @Override
    public Interface getInterfaceByDeviceIdAndIfIndex(String deviceId, int ifIndex) {
        Interface intf = null;
        // Both a non-empty device id and an index above 0 are required, otherwise the result is
        // null. Device "d7" with ifIndex 12 is looked up under "d7_12".
        if (!Utils.isEmpty(deviceId) && ifIndex > 0) {
            String key = String.format("%s_%d", deviceId, ifIndex);
            intf = interfaceCache.get(key);
        }
        return intf;
    }

    @Override
    public void updateInterface(String deviceId, Interface intf) {
        // Ignores a null interface, an empty device id or an index of 0 or less, and stores under
        // the same "deviceId_index" key the lookup builds.
        if (!Utils.isEmpty(deviceId) && intf != null && intf.getIndex() > 0) {
            String key = String.format("%s_%d", deviceId, intf.getIndex());
            interfaceCache.put(key, intf);
        }
    }

    @Override
    public ConcurrentHashMap<String, Interface> getInterfaceCache() {
        return interfaceCache;
    }

    @Override
    public DeviceType getDeviceTypeById(String deviceTypeId) {
        // Read-through lookup: cache first, then the database. A null result is not cached, so an
        // unknown id goes to the database again on every call.
        if (Utils.isEmpty(deviceTypeId)) {
            return null;
        }
        DeviceType deviceType = deviceTypeCache.getIfPresent(deviceTypeId);
        if (deviceType == null) {
            deviceType = deviceTypeDBService.selectById(deviceTypeId);
            if (deviceType != null) {
                deviceTypeCache.put(deviceTypeId, deviceType);
            }
        }
        return deviceType;
    }

    @Override
    public DeviceCategory getDeviceCategoryById(String categoryId) {
        // Same read-through pattern, with null passed as the second argument to the category
        // query.
        if (Utils.isEmpty(categoryId)) {
            return null;
        }
        DeviceCategory category = deviceCategoryCache.getIfPresent(categoryId);
        if (category == null) {
            category = deviceCategoryDBService.queryById(categoryId, null);
            if (category != null) {
                deviceCategoryCache.put(categoryId, category);
            }
        }
        return category;
    }

    @Override
    public VendorTemplate getTemplateByOID(String oid) {
        // Keyed by the OID string and filled by queryByOid on a miss; a null result is not cached.
        if (Utils.isEmpty(oid)) {
            return null;
        }
        VendorTemplate vendorTemplate = vendorTemplateCache.getIfPresent(oid);
        if (vendorTemplate == null) {
            vendorTemplate = vendorTemplateDBService.queryByOid(oid);
            if (vendorTemplate != null) {
                vendorTemplateCache.put(oid, vendorTemplate);
            }
        }
        return vendorTemplate;
    }

    @Override
    public String getLogs() {
        // Serializes the counters and then clears them, so each call reports the counts gathered
        // since the previous call, for example {"probeSend":42}.
        String log = Utils.obj2JsonStr(countLogs);
        countLogs.clear();
        return log;
    }

    @Override
    public void setCountLog(String key, int value) {
        // Adds value to the named counter, starting from 0 for a new key; with "probeSend" at 5, a
        // value of 1 stores 6.
        int count = countLogs.computeIfAbsent(key, k -> 0);
        count += value;
        countLogs.put(key, count);
    }

    @Override
    public ConcurrentHashMap<String, Integer> getMapLogs() {
        return countLogs;
    }

    /**
     * 将监控采集结果信息放到对列（每个监控类型）
     *
     * @param monitorCategory
     * @param values
     */
    @Override
    public void putMonitorResultData(String monitorCategory, List values) {
        // Waits up to 3000 ms for room in the queue. If it times out or is interrupted, the data
        // is dropped and a warning logs the queue size and the category.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("monitorCategory", monitorCategory);
        jsonObject.put("values", values);

        boolean bOfferResult = false;
        try {
            bOfferResult = monitorRsDataQueue.offer(jsonObject, 3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!bOfferResult) {
            logger.warn("[MonitorRsQueue] Failed to add data to monitorRs queue({}). monitorCategoryEnum:{}",
                    monitorRsDataQueue.size(), monitorCategory);
        }
    }

    @Override
    public BlockingQueue<JSONObject> getMonitorRsDatas() {
        // Hands out the live queue so consumer threads can take from it directly.
        return monitorRsDataQueue;
    }

    @Override
    public void putAlarmRsData(JSONObject object) {
        // Same 3000 ms wait as putMonitorResultData; an object that cannot be queued in that time
        // is dropped with a warning.
        boolean bOfferResult = false;
        try {
            bOfferResult = alarmRsDataQueue.offer(object, 3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!bOfferResult) {
            logger.warn("[AlarmRsQueue] Failed to add data to alarmRs queue({}).", alarmRsDataQueue.size());
        }
    }

    @Override
    public BlockingQueue<JSONObject> getAlarmRsDatas() {
        return alarmRsDataQueue;
    }

    /**
     * 下发探针任务请求
     *
     * @param probeId
     */
    @Override
    public String getRequestTask(String probeId) {
        // Hands out at most one task per call. It returns null when the probe has no queue or the
        // queue is empty, and otherwise returns the task as a JSON string.
        Task task = null;
        ConcurrentLinkedQueue<Task> queue = requestTaskQueues.get(probeId);
        if (queue != null) {
            task = queue.poll();
        }
        if (task != null) {
            if (LogPrint.LogSendProbe) {
                logger.info("[SendProbe @ {}] {}", task.getTaskType(), Utils.obj2JsonStr(task));
            }

            if (LogPrint.LogFirmware
                    && "add-firmware-upgrade".equals(task.getTaskType())) {
                logger.info("[FirmwareUpgrade @ SendToProbe] probeId:{},taskId:{},taskType:{}",
                        task.getProbeId(), task.getTaskId(), task.getTaskType());
            }
            //修改任务状态ID
            addTaskIdToUpdate(task.getTaskId());

            return Utils.obj2JsonStr(task);
        }
        return null;
    }

    /**
     * computeIfAbsent creates a probe's queue atomically the first time, so tasks added at the
     * same time for a new probe all end up in the same queue.
     */
    private void addRequestTask(Task task) {
        //每个probeId分配一个队列缓存
        requestTaskQueues.computeIfAbsent(task.getProbeId(), k -> new ConcurrentLinkedQueue<>()).add(task);
    }

    /**
     * @param probeId 查询该Probe的SendTask且未下发的任务
     */
    @Override
    public boolean queryProbeSendTask(String probeId) {
        //更新任务状态
        updateSendTaskStatus();
        // updateSendTaskStatus runs before the status-8 query, so the ids of tasks handed out
        // since the last call are written as status 9 before the database is read again.
        boolean bResult = false;

        long start = System.currentTimeMillis();
        //最近15分钟创建的任务
        Calendar c = Calendar.getInstance();
        // The lower bound is 15 minutes before now: at 10:20, only tasks created from 10:05 on are
        // read.
        c.setTime(new Date());
        c.add(Calendar.MINUTE, -15);
        Date left = c.getTime();
        // Reads this probe's tasks in status "8" created since that bound, with 500 as the last
        // argument of the query.
        List<Task> tasks = taskDBService.queryTaskByStatusAndProbeIdAndDate("8", probeId, left, 500);
        if (!Utils.isEmpty(tasks)) {
            bResult = true;
            // replace only acts when the probe already has a queue. It empties the queue so the
            // tasks just read are not added on top of undelivered copies; for a probe with no
            // queue it does nothing, and addRequestTask creates one.
            requestTaskQueues.replace(probeId, new ConcurrentLinkedQueue<>());
            for (int i = 0; i < tasks.size();i++) {
                Task task = tasks.get(i);
                if (LogPrint.LogFirmware
                        && "add-firmware-upgrade".equals(task.getTaskType())) {
                    logger.info("[FirmwareUpgrade @ CacheTask] taskId:{},task:{}", task.getTaskId(), Utils.obj2JsonStr(task));
                }
                String context = task.getContext();
                if (!Utils.isEmpty(context)) {
                    // The context is compressed with zlib from its bytes in the platform default
                    // charset and moved into contextArray, so the JSON that getRequestTask sends
                    // carries only the compressed form.
                    byte[] content = ZlibUtils.compress(context.getBytes());
                    task.setContext(null);
                    task.setContextArray(content);
                }
                addRequestTask(task);
            }
        }
        long useTime = System.currentTimeMillis() - start;
        // Logs only when the whole query took longer than one second.
        if (LogPrint.LogProbeInfo && useTime > 1000) {
            logger.info("[QuerySendTask @ {}] Query send task time:{},taskCount:{}", probeId, useTime, tasks != null ? tasks.size() : 0);
        }
        return bResult;
    }

    /**
     * 更改下发任务状态
     */
    private void updateSendTaskStatus() {
        // drainTo moves every id queued so far into a local list in one step. Nothing is written
        // when that list is empty.
        long start = System.currentTimeMillis();

        List<String> taskIds = Lists.newArrayList();
        taskIdsToUpdate.drainTo(taskIds);
        if (!Utils.isEmpty(taskIds)) {
            //已下发
            taskDBService.modifyTaskStatusByIds(taskIds, "9");
        }

        long useTime = System.currentTimeMillis() - start;
        if (LogPrint.LogProbeInfo && useTime > 1000) {
            logger.info("[UpdateSendTask] time:{},taskCount:{}", useTime, taskIds.size());
        }
    }

    /**
     * 添加任务ID到更新队列
     *
     * @param id
     */
    private void addTaskIdToUpdate(String id) {
        // offer does not block: if 80000 ids are already waiting, this id is not recorded and its
        // task is not set to status 9.
        taskIdsToUpdate.offer(id);
    }

    @Override
    public ConcurrentHashMap<String, JSONObject> getProbeInfoCache() {
        return probeInfoCache;
    }

    /**
     * Creates the probe's entry first if needed, then sets the key.
     */
    private void putProbeInfo(String probeId, String key, Object value) {
        getProbeInfo(probeId).put(key, value);
    }

    private JSONObject getProbeInfo(String probeId) {
        // computeIfAbsent makes even a read create an empty entry, so a lookup for a probe that
        // has never reported adds that probe to the cache.
        return probeInfoCache.computeIfAbsent(probeId, k -> new JSONObject());
    }

    private void updateProbeTime(String probeId, Date time) {
        putProbeInfo(probeId, "updateTime", time);
    }

    @Override
    public Date getProbeUpdateTime(String probeId) {
        // Returns null for a probe that has never sent a task.
        return getProbeInfo(probeId).getDate("updateTime");
    }

    @Override
    public void updateProbeStatus(String probeId, boolean bOnline) {
        putProbeInfo(probeId, "online", bOnline);
    }

    @Override
    public boolean probeIsOnline(String probeId) {
        // fastjson's getBooleanValue gives false for a missing key, so a probe whose status was
        // never set counts as offline.
        return getProbeInfo(probeId).getBooleanValue("online");
    }

    @Override
    public void updateProbeLoginRequest(String probeId) {
        // This method only ever sets the flag to true.
        putProbeInfo(probeId, "loginRequest", true);
    }

    @Override
    public boolean probeIsLoginRequest(String probeId) {
        return getProbeInfo(probeId).getBooleanValue("loginRequest");
    }

    @Override
    public void putProbeData(Task task) {

        // A null task is logged and ignored before the probe's time or counters are touched.
        if (task == null) {
            logger.info("[Receive @ Probe] Received NULL task from probe");
            return;
        }

        // The probe's updateTime and the "probeSend" counter are updated before routing, so a task
        // that then fails to queue still counts as activity from the probe.
        boolean bOfferResult = false;
        //任务完成分类存储
        String taskType = task.getTaskType();
        //更新探针超时时间
        updateProbeTime(task.getProbeId(), new Date());

        setCountLog("probeSend", 1);
        // Example: "device-monitor" goes to monitorDataQueue, and "device-ping" goes to probeQueue
        // because it is not among the three monitor types. Either offer waits 3000 ms and then
        // drops the task with a warning.
        if (monitorDataTaskTypes.contains(taskType)) {//监控数据放入对列
            try {
                bOfferResult = monitorDataQueue.offer(task, 3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!bOfferResult) {
                logger.warn("[MonitorDataQueue] Failed to add data to queue({}). task:{}",
                        monitorDataQueue.size(), task.getTaskId());
            }
        } else {
            try {
                bOfferResult = probeQueue.offer(task, 3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!bOfferResult) {
                logger.warn("[ProbeQueue] Failed to add data to queue({}). task:{}",
                        probeQueue.size(), task.getTaskId());
            }
        }
    }

    @Override
    public BlockingQueue<Task> getProbeQueue() {
        return probeQueue;
    }

    @Override
    public BlockingQueue<Task> getMonitorDataQueue() {
        return monitorDataQueue;
    }

    @Override
    public AlarmRuleDefine getAlarmRuleDefine(String categoryId) {
        // Rules are keyed by category id; this uses the same read-through pattern, and a missing
        // rule is not cached.
        if (Utils.isEmpty(categoryId)) {
            return null;
        }
        AlarmRuleDefine ruleDefine = alarmRuleDefineCache.getIfPresent(categoryId);
        if (ruleDefine == null) {
            ruleDefine = alarmRuleDefineDBService.queryByCategoryId(categoryId);
            if (ruleDefine != null) {
                alarmRuleDefineCache.put(categoryId, ruleDefine);
            }
        }
        return ruleDefine;
    }

    @Override
    public List<AlarmRuleDefine> getAlarmRuleDefines(List<String> categoryIds) {
        // Cached hits come first in the result, followed by rows from one database query for the
        // misses. For ids [a, b, c] with a cached and only c in the database, the result is [a,
        // c]. Input order is not kept, and a duplicate id appears twice if it is cached.
        if (Utils.isEmpty(categoryIds)) {
            return null;
        }

        List<AlarmRuleDefine> result = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        AlarmRuleDefine ruleDefine = null;
        for (String categoryId : categoryIds) {
            ruleDefine = alarmRuleDefineCache.getIfPresent(categoryId);
            if (null == ruleDefine) {
                ids.add(categoryId);
            } else {
                result.add(ruleDefine);
            }
        }
        if (!Utils.isEmpty(ids)) {
            List<AlarmRuleDefine> list = alarmRuleDefineDBService.queryByCategoryIds(ids);
            if (!Utils.isEmpty(list)) {
                for (AlarmRuleDefine define : list) {
                    // Cache entries are keyed by each row's own category id, not by the requested
                    // id.
                    alarmRuleDefineCache.put(define.getCategoryId(), define);
                }
                result.addAll(list);
            }
        }

        return result;
    }

    @Override
    public AlarmRuleDefine refreshAlarmRuleDefine(String categoryId) {
        if (Utils.isEmpty(categoryId)) {
            return null;
        }
        AlarmRuleDefine ruleDefine = alarmRuleDefineDBService.queryByCategoryId(categoryId);
        if (ruleDefine != null) {
            alarmRuleDefineCache.put(categoryId, ruleDefine);
        } else {
            alarmRuleDefineCache.invalidate(categoryId);
        }
        return ruleDefine;
    }

    @Override
    public List<AlarmRuleDefine> refreshAlarmRuleDefines(List<String> categoryIds) {
        if (Utils.isEmpty(categoryIds)) {
            return null;
        }
        alarmRuleDefineCache.invalidateAll(categoryIds);
        List<AlarmRuleDefine> list = alarmRuleDefineDBService.queryByCategoryIds(categoryIds);
        if (!Utils.isEmpty(list)) {
            for (AlarmRuleDefine define : list) {
                alarmRuleDefineCache.put(define.getCategoryId(), define);
            }
        }
        return list;
    }

    @Override
    public DeviceMonitorSetting getDeviceMonitorSetting(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingCache.getIfPresent(deviceId);

        if (deviceMonitorSetting == null) {
            deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId);
            if (deviceMonitorSetting != null) {
                putDeviceMonitorSetting(deviceId, deviceMonitorSetting);
            }
        }
        return deviceMonitorSetting;
    }

    @Override
    public List<DeviceMonitorSetting> getDeviceMonitorSettings(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return null;
        }
        List<DeviceMonitorSetting> result = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        DeviceMonitorSetting deviceMonitorSetting = null;
        for (String deviceId : deviceIds) {
            deviceMonitorSetting = deviceMonitorSettingCache.getIfPresent(deviceId);
            if (null == deviceMonitorSetting) {
                ids.add(deviceId);
            } else {
                result.add(deviceMonitorSetting);
            }
        }
        if (!Utils.isEmpty(ids)) {
            List<DeviceMonitorSetting> list = deviceMonitorSettingDBService.queryByDeviceIds(ids);
            if (!Utils.isEmpty(list)) {
                for (DeviceMonitorSetting setting : list) {
                    putDeviceMonitorSetting(setting.getDeviceId(), setting);
                }
                result.addAll(list);
            }
        }

        return result;
    }

    @Override
    public DeviceMonitorSetting refreshDeviceMonitorSetting(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId);
        if (deviceMonitorSetting != null) {
            putDeviceMonitorSetting(deviceId, deviceMonitorSetting);
        } else {
            deviceMonitorSettingCache.invalidate(deviceId);
        }
        return deviceMonitorSetting;
    }

    @Override
    public List<DeviceMonitorSetting> refreshDeviceMonitorSettings(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return null;
        }
        deviceMonitorSettingCache.invalidateAll(deviceIds);
        List<DeviceMonitorSetting> list = deviceMonitorSettingDBService.queryByDeviceIds(deviceIds);
        if (!Utils.isEmpty(list)) {
            for (DeviceMonitorSetting monitorSetting : list) {
                putDeviceMonitorSetting(monitorSetting.getDeviceId(), monitorSetting);
            }
        }
        return list;
    }

    @Override
    public void putDeviceMonitorSetting(String refId, DeviceMonitorSetting deviceMonitorSetting) {
        if (!Utils.isEmpty(refId)) {
            DeviceInfoUtils.removeUnrelated(deviceMonitorSetting);
            deviceMonitorSettingCache.put(refId, deviceMonitorSetting);
        }
    }

    @Override
    public void putDeviceMonitorSettings(List<DeviceMonitorSetting> deviceMonitorSettings) {
        if (!Utils.isEmpty(deviceMonitorSettings)) {
            for (DeviceMonitorSetting monitorSetting : deviceMonitorSettings) {
                putDeviceMonitorSetting(monitorSetting.getDeviceId(), monitorSetting);
            }
        }
    }

    /**
     * Shared read-through lookup for the four per-device alarm getters below; a miss passes
     * through putDeviceAlarmSetting and so through removeInvalid.
     */
    private DeviceAlarmSetting getCachedDeviceAlarmSetting(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettingCache.getIfPresent(deviceId);
        if (deviceAlarmSetting == null) {
            deviceAlarmSetting = deviceAlarmSettingDBService.queryByDeviceId(deviceId);
            if (deviceAlarmSetting != null) {
                putDeviceAlarmSetting(deviceId, deviceAlarmSetting);
            }
        }
        return deviceAlarmSetting;
    }

    @Override
    public MonitorAlarmSetting getMonitorAlarmSetting(String deviceId, String categoryId) {
        // Returns the first monitor alarm setting whose category id matches, or null when the
        // device, its list or a match is missing.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryId)) {
            return null;
        }
        DeviceAlarmSetting deviceAlarmSetting = getCachedDeviceAlarmSetting(deviceId);
        if (null == deviceAlarmSetting || Utils.isEmpty(deviceAlarmSetting.getMonitorAlarmSettings())) {
            return null;
        }
        for (MonitorAlarmSetting monitorAlarmSetting : deviceAlarmSetting.getMonitorAlarmSettings()) {
            if (categoryId.equals(monitorAlarmSetting.getCategoryId())) {
                return monitorAlarmSetting;
            }
        }
        return null;
    }

    @Override
    public List<PortAlarmSetting> getPortAlarmSettings(String deviceId) {
        // Returns null both when the id is empty and when the device has no alarm setting;
        // otherwise it returns whatever port list the setting holds.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        DeviceAlarmSetting deviceAlarmSetting = getCachedDeviceAlarmSetting(deviceId);
        if (null == deviceAlarmSetting) {
            return null;
        }
        return deviceAlarmSetting.getPortAlarmSettings();
    }

    @Override
    public List<SyslogAlarmSetting> getSyslogAlarmSettings(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        DeviceAlarmSetting deviceAlarmSetting = getCachedDeviceAlarmSetting(deviceId);
        if (null == deviceAlarmSetting) {
            return null;
        }
        return deviceAlarmSetting.getSyslogAlarmSettings();
    }

    @Override
    public List<TrapAlarmSetting> getTrapAlarmSettings(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        DeviceAlarmSetting deviceAlarmSetting = getCachedDeviceAlarmSetting(deviceId);
        if (null == deviceAlarmSetting) {
            return null;
        }
        return deviceAlarmSetting.getTrapAlarmSettings();
    }

    @Override
    public List<DeviceAlarmSetting> getDeviceAlarmSettings(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return null;
        }
        List<DeviceAlarmSetting> result = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        DeviceAlarmSetting deviceAlarmSetting = null;
        for (String deviceId : deviceIds) {
            deviceAlarmSetting = deviceAlarmSettingCache.getIfPresent(deviceId);
            if (null == deviceAlarmSetting) {
                ids.add(deviceId);
            } else {
                result.add(deviceAlarmSetting);
            }
        }
        if (!Utils.isEmpty(ids)) {
            List<DeviceAlarmSetting> list = deviceAlarmSettingDBService.queryByDeviceIds(ids);
            if (!Utils.isEmpty(list)) {
                for (DeviceAlarmSetting setting : list) {
                    putDeviceAlarmSetting(setting.getDeviceId(), setting);
                }
                result.addAll(list);
            }
        }
        return result;
    }

    @Override
    public DeviceAlarmSetting refreshDeviceAlarmSetting(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettingDBService.queryByDeviceId(deviceId);
        if (deviceAlarmSetting != null) {
            putDeviceAlarmSetting(deviceId, deviceAlarmSetting);
        } else {
            deviceAlarmSettingCache.invalidate(deviceId);
        }
        return deviceAlarmSetting;
    }

    @Override
    public List<DeviceAlarmSetting> refreshDeviceAlarmSettings(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return null;
        }
        deviceAlarmSettingCache.invalidateAll(deviceIds);
        List<DeviceAlarmSetting> list = deviceAlarmSettingDBService.queryByDeviceIds(deviceIds);
        putDeviceAlarmSettings(list);
        return list;
    }

    @Override
    public void putDeviceAlarmSetting(String refId, DeviceAlarmSetting deviceAlarmSetting) {
        if (!Utils.isEmpty(refId)) {
            DeviceInfoUtils.removeInvalid(deviceAlarmSetting);
            deviceAlarmSettingCache.put(refId, deviceAlarmSetting);
        }
    }

    @Override
    public void putDeviceAlarmSettings(List<DeviceAlarmSetting> deviceAlarmSettings) {
        if (!Utils.isEmpty(deviceAlarmSettings)) {
            for (DeviceAlarmSetting setting : deviceAlarmSettings) {
                putDeviceAlarmSetting(setting.getDeviceId(), setting);
            }
        }
    }

    @Override
    public Integer getLogHashCode(Integer logHashcode) {
        if (null == logHashcode) {
            return null;
        }
        return logHashCodeCache.getIfPresent(logHashcode);
    }

    @Override
    public void putLogHashCode(Integer logHashcode, Integer logId) {
        if (null != logHashcode && null != logId) {
            logHashCodeCache.put(logHashcode, logId);
        }
    }

    @Override
    public MonitorBatchAlarmSetting getMonitorBatchAlarmSetting(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        MonitorBatchAlarmSetting monitorBatchAlarmSetting = monitorBatchAlarmSettingCache.getIfPresent(id);
        if (monitorBatchAlarmSetting == null) {
            monitorBatchAlarmSetting = monitorBatchAlarmSettingDBService.queryById(id);
            if (monitorBatchAlarmSetting != null) {
                putMonitorBatchAlarmSetting(id, monitorBatchAlarmSetting);
            }
        }
        return monitorBatchAlarmSetting;
    }

    /**
     * Shared by the monitor batch getter and refresh, so both pass entries through removeInvalid
     * before caching them.
     */
    private void putMonitorBatchAlarmSetting(String id, MonitorBatchAlarmSetting monitorBatchAlarmSetting) {
        if (!Utils.isEmpty(id)) {
            DeviceInfoUtils.removeInvalid(monitorBatchAlarmSetting);
            monitorBatchAlarmSettingCache.put(id, monitorBatchAlarmSetting);
        }
    }

    @Override
    public PortBatchAlarmSetting getPortBatchAlarmSetting(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        PortBatchAlarmSetting portBatchAlarmSetting = portBatchAlarmSettingCache.getIfPresent(id);
        if (portBatchAlarmSetting == null) {
            portBatchAlarmSetting = portBatchAlarmSettingDBService.queryById(id);
            if (portBatchAlarmSetting != null) {
                putPortBatchAlarmSetting(id, portBatchAlarmSetting);
            }
        }
        return portBatchAlarmSetting;
    }

    private void putPortBatchAlarmSetting(String id, PortBatchAlarmSetting portBatchAlarmSetting) {
        if (!Utils.isEmpty(id)) {
            DeviceInfoUtils.removeInvalid(portBatchAlarmSetting);
            portBatchAlarmSettingCache.put(id, portBatchAlarmSetting);
        }
    }

    @Override
    public SyslogBatchAlarmSetting getSyslogBatchAlarmSetting(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        SyslogBatchAlarmSetting syslogBatchAlarmSetting = syslogBatchAlarmSettingCache.getIfPresent(id);
        if (syslogBatchAlarmSetting == null) {
            syslogBatchAlarmSetting = syslogBatchAlarmSettingDBService.queryById(id);
            if (syslogBatchAlarmSetting != null) {
                putSyslogBatchAlarmSetting(id, syslogBatchAlarmSetting);
            }
        }
        return syslogBatchAlarmSetting;
    }

    private void putSyslogBatchAlarmSetting(String id, SyslogBatchAlarmSetting syslogBatchAlarmSetting) {
        if (!Utils.isEmpty(id)) {
            DeviceInfoUtils.removeInvalid(syslogBatchAlarmSetting);
            syslogBatchAlarmSettingCache.put(id, syslogBatchAlarmSetting);
        }
    }

    @Override
    public TrapBatchAlarmSetting getTrapBatchAlarmSetting(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        TrapBatchAlarmSetting trapBatchAlarmSetting = trapBatchAlarmSettingCache.getIfPresent(id);
        if (trapBatchAlarmSetting == null) {
            trapBatchAlarmSetting = trapBatchAlarmSettingDBService.queryById(id);
            if (trapBatchAlarmSetting != null) {
                putTrapBatchAlarmSetting(id, trapBatchAlarmSetting);
            }
        }
        return trapBatchAlarmSetting;
    }

    private void putTrapBatchAlarmSetting(String id, TrapBatchAlarmSetting trapBatchAlarmSetting) {
        if (!Utils.isEmpty(id)) {
            DeviceInfoUtils.removeInvalid(trapBatchAlarmSetting);
            trapBatchAlarmSettingCache.put(id, trapBatchAlarmSetting);
        }
    }

    @Override
    public List<MonitorBatchAlarmSetting> refreshMonitorBatchAlarmSettings(List<String> batchId) {
        if (Utils.isEmpty(batchId)) {
            return null;
        }
        monitorBatchAlarmSettingCache.invalidateAll(batchId);
        List<MonitorBatchAlarmSetting> list = monitorBatchAlarmSettingDBService.queryInIds(batchId);

        if (!Utils.isEmpty(list)) {
            for (MonitorBatchAlarmSetting setting : list) {
                putMonitorBatchAlarmSetting(setting.getId(), setting);
            }
        }
        return list;
    }

    @Override
    public List<PortBatchAlarmSetting> refreshPortBatchAlarmSettings(List<String> batchId) {
        if (Utils.isEmpty(batchId)) {
            return null;
        }
        portBatchAlarmSettingCache.invalidateAll(batchId);
        List<PortBatchAlarmSetting> list = portBatchAlarmSettingDBService.queryInIds(batchId);

        if (!Utils.isEmpty(list)) {
            for (PortBatchAlarmSetting setting : list) {
                putPortBatchAlarmSetting(setting.getId(), setting);
            }
        }
        return list;
    }

    @Override
    public List<SyslogBatchAlarmSetting> refreshSyslogBatchAlarmSettings(List<String> batchId) {
        if (Utils.isEmpty(batchId)) {
            return null;
        }
        syslogBatchAlarmSettingCache.invalidateAll(batchId);
        List<SyslogBatchAlarmSetting> list = syslogBatchAlarmSettingDBService.queryInIds(batchId);

        if (!Utils.isEmpty(list)) {
            for (SyslogBatchAlarmSetting setting : list) {
                putSyslogBatchAlarmSetting(setting.getId(), setting);
            }
        }
        return list;
    }

    @Override
    public List<TrapBatchAlarmSetting> refreshTrapBatchAlarmSettings(List<String> batchId) {
        if (Utils.isEmpty(batchId)) {
            return null;
        }
        trapBatchAlarmSettingCache.invalidateAll(batchId);
        List<TrapBatchAlarmSetting> list = trapBatchAlarmSettingDBService.queryInIds(batchId);

        if (!Utils.isEmpty(list)) {
            for (TrapBatchAlarmSetting setting : list) {
                putTrapBatchAlarmSetting(setting.getId(), setting);
            }
        }
        return list;
    }

    @Override
    public List<Schedule> getSchedules(List<String> scheduleIds) {
        // Unlike the other batch getters, empty input returns an empty list rather than null.
        // Cached hits come first, then rows from the database.
        if (Utils.isEmpty(scheduleIds)) {
            return Lists.newArrayList();
        }
        List<Schedule> result = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        Schedule schedule = null;
        for (String id : scheduleIds) {
            schedule = scheduleCache.getIfPresent(id);
            if (null == schedule) {
                ids.add(id);
            } else {
                result.add(schedule);
            }
        }
        if (!Utils.isEmpty(ids)) {
            List<Schedule> list = scheduleDBService.queryByIds(ids);
            if (!Utils.isEmpty(list)) {
                for (Schedule s : list) {
                    putSchedule(s.getId(), s);
                }
                result.addAll(list);
            }
        }
        return result;
    }

    @Override
    public List<ScheduleRange> getScheduleRanges(List<String> scheduleRangeIds) {
        if (Utils.isEmpty(scheduleRangeIds)) {
            return Lists.newArrayList();
        }
        List<ScheduleRange> result = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        ScheduleRange scheduleRange = null;
        for (String id : scheduleRangeIds) {
            // Null ids are skipped here, before the cache lookup, so they never reach the cache or
            // the database query.
            if (id == null) {
                continue;
            }
            scheduleRange = scheduleRangeCache.getIfPresent(id);
            if (null == scheduleRange) {
                ids.add(id);
            } else {
                result.add(scheduleRange);
            }
        }
        if (!Utils.isEmpty(ids)) {
            List<ScheduleRange> list = scheduleRangeDBService.queryByIds(ids);
            if (!Utils.isEmpty(list)) {
                for (ScheduleRange range : list) {
                    putScheduleRange(range.getId(), range);
                }
                result.addAll(list);
            }
        }
        return result;
    }

    @Override
    public void putSchedule(String scheduleId, Schedule schedule) {
        // Stores nothing unless both the id and the schedule are present.
        if (!Utils.isEmpty(scheduleId) && schedule != null) {
            scheduleCache.put(scheduleId, schedule);
        }
    }

    @Override
    public void putScheduleRange(String scheduleRangeId, ScheduleRange scheduleRange) {
        if (!Utils.isEmpty(scheduleRangeId) && scheduleRange != null) {
            scheduleRangeCache.put(scheduleRangeId, scheduleRange);
        }
    }

    @Override
    public List<Schedule> refreshSchedules(List<String> scheduleIds) {
        if (Utils.isEmpty(scheduleIds)) {
            return null;
        }
        scheduleCache.invalidateAll(scheduleIds);
        List<Schedule> list = scheduleDBService.queryByIds(scheduleIds);
        if (!Utils.isEmpty(list)) {
            for (Schedule schedule : list) {
                putSchedule(schedule.getId(), schedule);
            }
        }
        return list;
    }

    @Override
    public List<ScheduleRange> refreshScheduleRanges(List<String> scheduleRangeIds) {
        if (Utils.isEmpty(scheduleRangeIds)) {
            return null;
        }
        scheduleRangeCache.invalidateAll(scheduleRangeIds);
        List<ScheduleRange> list = scheduleRangeDBService.queryByIds(scheduleRangeIds);
        if (!Utils.isEmpty(list)) {
            for (ScheduleRange scheduleRange : list) {
                putScheduleRange(scheduleRange.getId(), scheduleRange);
            }
        }
        return list;
    }

    @Override
    public MonitorCategory getMonitorCategory(String categoryId) {
        return templateCacheService.getMonitorCategory(categoryId);
    }

    @Override
    public MonitorCategory refreshMonitorCategory(String categoryId) {
        return templateCacheService.getMonitorCategory(categoryId);
    }

    @Override
    public List<MonitorCategory> refreshMonitorCategories(List<String> categoryIds) {
        return templateCacheService.getMonitorCategorys(categoryIds);
    }

    @Override
    public MonitorTemplate getMonitorTemplate(String categoryId) {
        return templateCacheService.getMonitorTemplate(categoryId);
    }

    @Override
    public DeviceTemplate getDeviceTmpltByModuleName(String moduleName) {
        return templateCacheService.getDeviceTemplateByModuleName(moduleName);
    }

    /**
     * 取得设备信息
     *
     * @param szSoid
     */
    @Override
    public DeviceTemplate getDeviceTemplateBySOID(String szSoid) {
        return templateCacheService.getDeviceTemplateBySOID(szSoid);
    }

    @Override
    public List<MonitorTemplate> getMonitorTemplates(List<String> templateIds) {
        return templateCacheService.getMonitorTemplates(templateIds);
    }

    @Override
    public DeviceTemplate getDeviceTemplateByModuleNameAndHw(String moduleName, String hardwareVersion) {
        return templateCacheService.getDeviceTemplateByModuleNameAndHw(moduleName, hardwareVersion);
    }

    @Override
    public DeviceTemplate getDeviceTemplateById(String templateId) {
        return templateCacheService.getDeviceTemplate(templateId);
    }

    /**
     * 取得设备模板
     *
     * @param szSoid
     */
    @Override
    public DeviceTemplate loadTemplateBySOID(String szSoid) {
        return templateCacheService.loadTemplateBySOID(szSoid);
    }

    @Override
    public List<DeviceTemplate> getAllDeviceTemplates() {
        return templateCacheService.getAllDeviceTemplates();
    }

    @Override
    public void putDeviceTemplate(String templateId, DeviceTemplate deviceTemplate) {
        templateCacheService.putDeviceTemplate(templateId, deviceTemplate);
    }

    @Override
    public List<CoreServer> refreshAllCoreServers() {
        coreServers = coreServerDBService.queryAllCoreServer();
        return coreServers;
    }

    /**
     * The core servers read by the last refreshAllCoreServers; null until the first refresh.
     */
    public static List<CoreServer> getCoreServers() {
        return coreServers;
    }

    /**
     * Swaps in the whole map; readers calling the getter afterwards see the new map through the
     * volatile field.
     */
    public static void setFlow2LengthPksMap(Map<SflowPacketOneHour, LengthPks> flow2LengthPksMap) {
        CoreServerCacheServiceImpl.flow2LengthPksMap = flow2LengthPksMap;
    }

    public static Map<SflowPacketOneHour, LengthPks> getFlow2LengthPksMap() {
        return flow2LengthPksMap;
    }

    /**
     * Same whole-map swap for the netflow statistics.
     */
    public static void setNetflowLengthPksMap(Map<NetflowPacketOneHour, LengthPks> netflowLengthPksMap) {
        CoreServerCacheServiceImpl.netflowLengthPksMap = netflowLengthPksMap;
    }

    public static Map<NetflowPacketOneHour, LengthPks> getNetflowLengthPksMap() {
        return netflowLengthPksMap;
    }

    private static final List<String> allTaskTypes = Arrays.asList(
            "device-ping",
            "device-info-monitor",
            "immediately_device_monitor",
            "device-monitor",
            "add-flowdatagrams",
            "add-newflow");

    /**
     * putProbeData sends these three task types to monitorDataQueue. Any other type, including
     * null, goes to probeQueue.
     */
    private static final List<String> monitorDataTaskTypes = Arrays.asList(
            "device-info-monitor",
            "immediately_device_monitor",
            "device-monitor");

}
