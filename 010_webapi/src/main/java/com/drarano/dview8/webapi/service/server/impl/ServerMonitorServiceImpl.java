/*
 * Runs the scheduled health checks for core servers, probes and this web server, and records their
 * results. checkServerStatus queues a heartbeat task for each core server and probe, waits 20
 * seconds, and then marks a server offline when its task did not succeed and its stored update
 * time is more than three minutes old. When a probe goes offline, passive devices and their ports
 * in networks left without a usable probe are set to Unknown, and a probe-offline task is sent.
 * monitorServers registers or refreshes this web server's record, logs web server online changes,
 * and stores a CPU, memory, disk and traffic sample unless a matching core server is online.
 * initWebApiToDB sets the shared webApi field that the sampling methods read, so it must run
 * before them.
 */
package com.drarano.dview8.webapi.service.server.impl;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.ServerUtil;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusHourDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.webapi.WebApiDBService;
import com.drarano.dview8.webapi.service.server.ServerMonitorService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.hyperic.sigar.Sigar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServerMonitorServiceImpl implements ServerMonitorService {
    private static final Logger log = LoggerFactory.getLogger(ServerMonitorServiceImpl.class);

    public static Map<String, ServerStatusHour> serverMap = new HashMap<String, ServerStatusHour>();
    @Autowired
    private ProbeDBService probeDBService;
    @Autowired
    private CoreServerDBService coreServerDBService;
    @Autowired
    private WebApiDBService webApiDBService;
    /**
     * Stores the ServerStatusHour performance samples written by insertWebApiPerformanceOneHour
     * and getServerStatusOneHour.
     */
    @Autowired
    private ServerStatusHourDBService oneHourDBService;
    /**
     * This web server's record, set by initWebApiToDB on each monitorServers run. It stays null
     * until the first successful run, and until then samples are stored without a server id.
     */
    private WebApi webApi;
    /**
     * Source of this server's id, IP, name and web API port, used to build and refresh its web
     * server record.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    @Autowired
    private TaskDBService taskDBService;
    @Autowired
    private SystemLogDBService systemLogDBService;
    @Autowired
    private WebApiUtils webApiUtils;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private AlarmDBService alarmDBService;
    @Autowired
    private InterfaceDBService interfaceDBService;
    @Autowired
    private PortStatusDBService portStatusDBService;

    /**
     * Check coreserver and probe heartbeats, mark overdue servers offline
     */
    @Override
    public void checkServerStatus() throws Exception {
        // Collects the ids of the heartbeat tasks queued below, so they can be polled after the
        // wait and removed at the end.
        List<String> taskIds = Lists.newArrayList();
        // create task for every probe and core
        List<CoreServer> coreServers = coreServerDBService.queryAllCoreServer();
        for (CoreServer coreServer : coreServers) {
            String serverId = coreServer.getServerId();
            // The server id is passed twice. The check loop reads it back through getBusinessId,
            // so the task must carry it as its business id.
            Task newTask = TaskUtils.buildTask("core_heart", serverId, serverId, null, null);
            taskDBService.addTask(newTask);
            String taskId = newTask.getTaskId();
            taskIds.add(taskId);
        }
        List<Probe> probes = probeDBService.queryAll();
        for (Probe probe : probes) {
            String serverId = probe.getProbeId();
            Task newTask = TaskUtils.buildTask("probe_heart", serverId, serverId, null, null);
            taskDBService.addTask(newTask);
            String taskId = newTask.getTaskId();
            taskIds.add(taskId);
        }

        // With no core servers and no probes nothing was queued, so the 20-second wait and the
        // checks are skipped.
        if (Utils.isEmpty(taskIds)) {
            return;
        }
        // sleep 20 s to wait core and probe send heart
        Thread.sleep(20 * 1000L);
        // check every probeId coreServerId status, update status to db
        for (String taskId : taskIds) {
            // The task is read again to see its status after the wait. A missing task, or one
            // whose status matches SUCCESS ignoring case, counts as an answered heartbeat and is
            // left alone.
            Task task = taskDBService.queryTaskById(taskId);
            if (task == null || TaskStatus.SUCCESS.getValue().equalsIgnoreCase(task.getTaskStatus())) {
                continue;
            }
            String serverId = task.getBusinessId();
            // check if is over 3 minutes not updateTime
            if (task.getTaskType().equals("core_heart")) {
                CoreServer server = coreServerDBService.queryCoreServerById(serverId);
                if (server == null) {
                    continue;
                }
                // The null probe argument makes the helper take its core server branch.
                boolean isCoreOverdue = isServerOverdueByUpdateTime(null, server);
                if (server.getIsOnline() != null && server.getIsOnline() && isCoreOverdue) {
                    server.setIsOnline(false);
                    server.setStatus("offline");
                    // In this branch the core server's update time is reset to now when it is
                    // marked offline; the probe branch below does not do this.
                    server.setUpdateTime(new Date());
                    coreServerDBService.modifyCoreServer(server);
                    systemLogDBService.insertSystemLog("CoreServer", "offline", server.getIp(), "Server Offline");
                }
            }
            if (task.getTaskType().equals("probe_heart")) {
                // check if is over 3 minutes not updateTime
                Probe probe = probeDBService.queryById(serverId);
                if (probe == null) {
                    continue;
                }
                boolean isProbeOverdue = isServerOverdueByUpdateTime(probe, null);
                if (probe.getIsOnline() != null && probe.getIsOnline() && isProbeOverdue) {
                    probe.setIsOnline(false);
                    probe.setStatus("offline");
                    probeDBService.modifyProbe(probe);
                    systemLogDBService.insertSystemLog("Probe", "offline", probe.getIp(), "Server Offline");
                    // 更新该探针相关的设备状态和端口状态
                    handleNoProbeNetworks(serverId);
                    List<String> probeIds = new ArrayList<>();
                    // The offline probe's id is the task target, and the probe list holds the
                    // single entry "N/A".
                    probeIds.add("N/A");
                    webApiUtils.submitTask2CoreServerPro(serverId, null, "probe-offline", probeIds, null, null);
                }
            }
        }
        // clear task
        for (String taskId : taskIds) {
            // Every queued task is removed, whether or not its heartbeat succeeded.
            taskDBService.removeTaskById(taskId);
        }
        log.debug("Finish execute monitor CoreServer/Probe scheduled task");
    }

    /**
     * @Description: Server is overdue by updateTime
     */
    private boolean isServerOverdueByUpdateTime(Probe probe, CoreServer coreServer) {
        // get current datetime
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // minus 3 minutes
        calendar.add(Calendar.MINUTE, -3);
        Date threeeMinutesAgo = calendar.getTime();
        if (probe != null) {
            Date probeUpdateTime = probe.getUpdateTime();
            if (probeUpdateTime == null) {
                return true;
            }
            boolean isProbeOffline = probeUpdateTime.before(threeeMinutesAgo);// 探针是否离线
            return isProbeOffline;
        } else if (coreServer != null) {
            Date coreUpdateTime = coreServer.getUpdateTime();
            if (coreUpdateTime == null) {
                return true;
            }
            boolean isCoreOffline = coreUpdateTime.before(threeeMinutesAgo);// coreserver离线
            return isCoreOffline;
        }
        return true;
    }

    /**
     * @param probeId
     * @Description: 把无可用探针网络下的被动设备及其端口状态标记为未知
     */
    private void handleNoProbeNetworks(String probeId) throws Exception {
        // 获取该探针相关的网络中无可用探针的网络
        List<Network> networks = networkDBService.queryAllByProbeId(probeId, null);
        if (Utils.isEmpty(networks)) {
            return;
        }
        List<String> noProbeNetworkIds = new ArrayList<>();
        for (Network network : networks) {
            // A network is skipped only when this probe is its primary and its standby probe is
            // usable. Example: primary P with a usable standby S is skipped. A network with
            // primary X and P as standby is marked, whatever the state of X.
            if (network.getPrimaryProbeId().equals(probeId) && probeDBService.checkIsUseable(network.getStandbyProbeId())) {
                continue;
            }
            noProbeNetworkIds.add(network.getNetworkId());
        }
        if (Utils.isEmpty(noProbeNetworkIds)) {
            return;
        }
        // 根据网络分页查询设备，只更新被动设备，直连设备忽略
        Map<String, Object> map = Maps.newHashMap();
        map.put("network", noProbeNetworkIds);
        // Limits the query to devices with run type "1"; updateDeviceStatus checks the same value
        // again for each device.
        map.put("deviceRunType", "1");
        long count = deviceDBService.pageCount(map);
        // Pages are numbered from 1 with 100 devices per page, and the loop runs up to the count
        // returned by pageCount. An empty page is skipped rather than ending the loop.
        for (int i = 1; i <= count; i++) {
            map.put("pageNo", i);
            map.put("pageSize", 100);
            // Loads only the run type, status and IP alias fields for each device on the page.
            List<Device> devices = deviceDBService.pageDevicesPro(map, new String[]{"deviceRunType", "status", "ipAlias"});
            if (Utils.isEmpty(devices)) {
                continue;
            }
            List<String> deviceIds = updateDeviceStatus(devices);// 更新设备状态
            if (Utils.isEmpty(deviceIds)) {
                continue;// 该页无被动设备，进到下一页
            }
            // Only the admin and link status fields of each interface are written back.
            List<String> updateInftFileds = Arrays.asList("adminStatus", "linkStatus");
            List<PortStatus> portStatuses = new ArrayList<PortStatus>();
            // 更新该页被动设备的端口状态
            List<Interface> allIntfs = interfaceDBService.queryByDevIds(deviceIds, new String[]{"id", "index", "deviceId", "adminStatus", "linkStatus"});
            if (Utils.isEmpty(allIntfs)) {
                continue;
            }
            for (Interface intf : allIntfs) {
                intf.setAdminStatus("Unknown");
                intf.setLinkStatus("Unknown");
                // 端口状态入库
                PortStatus pStatus = new PortStatus();
                pStatus.setCreateTime(new Date());
                pStatus.setDeviceId(intf.getDeviceId());
                pStatus.setIfIndex(Integer.valueOf(intf.getIndex()));
                pStatus.setStatus("Unknown");
                portStatuses.add(pStatus);
            }
            // The interface updates and the port status history rows for a page are both written
            // after every interface on that page has been set to Unknown.
            interfaceDBService.updateFiledsById(allIntfs, updateInftFileds);
            portStatusDBService.adds(portStatuses);
        }
    }

    /**
     * Monitor web api status
     */
    @Override
    public void monitorServers() {
        log.debug("XXX------Start execute check webapi scheduled task------XXX");
        try {
            // The steps run in order: the library load comes before any Sigar use, and
            // initWebApiToDB sets webApi before the sample is taken. An exception in any step
            // skips the later steps for this run and is only logged.
            new ServerUtil().loadDll();
            initWebApiToDB();
            checkAllWebApiStatus();
            insertWebApiPerformanceOneHour();
        } catch (Exception e) {
            log.error("Monitor servers scheduled task excute failed (reason:{})", e);
        }
        log.debug("Finish execute monitor servers scheduled task");

    }

    /**
     * For each web server row with a non-null isOnline, reads the same id again and acts only when
     * the two online flags differ. It then logs "Server Online" or "Server Offline" with the row's
     * own status text and saves the row.
     */
    public void checkAllWebApiStatus() throws Exception {
        List<WebApi> webApiList = webApiDBService.queryAllWebApi();
        for (WebApi webApi : webApiList) {
            // Don't collect data from db with isOnline = null
            if (webApi.getIsOnline() == null) continue;

            String serverId = webApi.getServerId();
            Boolean isOnline = webApi.getIsOnline();
            WebApi webApiDB = webApiDBService.queryWebApiById(serverId);
            if (isOnline.equals(webApiDB.getIsOnline())) {
                continue;
            }
            if (isOnline) {
                // Website online
                systemLogDBService.insertSystemLog("WebServer", webApi.getStatus(), webApi.getIp(), "Server Online");
            }
            if (!isOnline) {
                // Website offline
                systemLogDBService.insertSystemLog("WebServer", webApi.getStatus(), webApi.getIp(), "Server Offline");
            }
            webApiDBService.saveWebApi(webApi);
        }
    }

    /**
     * Get webapi performance and insert data to database
     */
    public void getServerStatusOneHour() {
        ServerStatusHour oneHour = new ServerStatusHour();
        oneHour.setId(UUID.randomUUID().toString());
        oneHour.setServerType("WebServer");
        if (webApi != null)
            oneHour.setServerId(webApi.getServerId());
        buildServerStatusData(oneHour);
        oneHourDBService.addServerStatusOneHour(oneHour);
    }

    /**
     * Get webapi performance and insert data to database
     */
    private void insertWebApiPerformanceOneHour() {
        // Example: a 20-character server id keeps its last 17 characters. An id of 17 characters
        // or fewer leaves the value empty, so the core server check is skipped and the sample is
        // always stored.
        String serverId = "";
        if (webApi != null && !Utils.isEmpty(webApi.getServerId()) && webApi.getServerId().length() > 17) {
            int length = webApi.getServerId().length();
            serverId = webApi.getServerId().substring(length - 17, length);
        }
        if (!Utils.isEmpty(serverId)) {
            // There dont need to check webapi performance because the core server is online
            List<CoreServer> cores = coreServerDBService.queryAllCoreServer();
            if (!Utils.isEmpty(cores)) {
                for (CoreServer core : cores) {
                    // The core server's id only has to contain the 17-character suffix. The first
                    // online match ends the method without storing a sample.
                    if (core.getServerId().contains(serverId) && core.getIsOnline() != null && core.getIsOnline()) {
                        return;
                    }
                }
            }
        }
        ServerStatusHour oneHour = new ServerStatusHour();
        oneHour.setId(UUID.randomUUID().toString());
        oneHour.setServerType("WebServer");
        if (webApi != null)
            oneHour.setServerId(webApi.getServerId());
        buildServerStatusData(oneHour);
        log.debug("WebServer Performance every min, {}", oneHour.toString());
        oneHourDBService.addServerStatusOneHour(oneHour);
    }

    /**
     * Fill cpu, memory, disk and traffic data of this server
     */
    private void buildServerStatusData(ServerStatusHour serverStatusOneHour) {
        try {
            Sigar sigar = new Sigar();
            serverStatusOneHour.setCpuUsage(ServerUtil.getCpuUsage(sigar));
            serverStatusOneHour.setMemoryUsage(ServerUtil.getMemoryUsage(sigar));
            serverStatusOneHour.setDiskUsage(ServerUtil.getDiskUsage(sigar));
            InetAddress addr = InetAddress.getLocalHost();
            Map<String, Long> currentTrafficMap = ServerUtil.getTraffic(sigar, addr.getHostAddress());
            // Speeds are read from the "rxBytes" and "txBytes" entries of the returned map; a
            // missing key leaves the field null.
            serverStatusOneHour.setCurrentRxSpeed(currentTrafficMap.get("rxBytes"));
            serverStatusOneHour.setCurrentTxSpeed(currentTrafficMap.get("txBytes"));
            serverStatusOneHour.setCurrentRxTraffic(ServerUtil.getRxTraffic(sigar, addr.getHostAddress()));
            serverStatusOneHour.setCurrentTxTraffic(ServerUtil.getTxTraffic(sigar, addr.getHostAddress()));
            Date now = new Date();
            serverStatusOneHour.setCreateTime(now);
        } catch (Throwable e) {
            // ignore, the data stays incomplete
        }
    }

    /**
     * Insert or refresh webApi info in database
     */
    public void initWebApiToDB() {
        try {
            // A blank configured id becomes the empty string, and that value is used both for the
            // lookup and for a new record.
            String serverId = Utils.isEmpty(systemInfoConfig.getServerId()) ? "" : systemInfoConfig.getServerId();
            Date date = new Date();
            WebApi info = webApiDBService.queryWebApiById(serverId);
            String ip = systemInfoConfig.getServerIp();
            // A new record is saved and logged as online, and then it also passes through the
            // refresh block below. Because it is already online there, no second log entry is
            // written.
            if (info == null) {
                // Website direct online
                info = new WebApi();
                info.setIp(ip);
                // Falls back to port 17300 when no web API port is configured; the refresh below
                // applies the same default.
                info.setPort(systemInfoConfig.getWebApiPort() == null ? 17300 : systemInfoConfig.getWebApiPort());
                info.setServerId(serverId);
                info.setStatus("online");
                info.setIsOnline(true);
                info.setServerType("WebServer");
                info.setLocation("NA");
                Properties props = System.getProperties();
                info.setOsName(props.getProperty("os.name"));
                info.setServerName(Utils.isEmpty(systemInfoConfig.getServerName()) ? "" : systemInfoConfig.getServerName());
                info.setUpdateTime(date);
                webApiDBService.saveWebApi(info);
                systemLogDBService.insertSystemLog("WebServer", "online", ip, "Server Online");
            }
            if (info != null) {
                // An existing record that was stored offline gets a "Server Online" log entry
                // before it is switched back online.
                if (!info.getIsOnline()) {
                    // Website online
                    systemLogDBService.insertSystemLog("WebServer", "online", ip, "Server Online");
                }
                info.setUpdateTime(date);
                info.setServerType("WebServer");
                info.setIsOnline(true);
                info.setIp(ip);
                info.setStatus("online");
                info.setPort(systemInfoConfig.getWebApiPort() == null ? 17300 : systemInfoConfig.getWebApiPort());
                // On every run this writes the current time, IP, port and online status from the
                // configuration.
                webApiDBService.updateWebApiUpdateTime(info);
            }

            // The shared field is updated only when no exception occurred; otherwise it keeps its
            // previous value.
            webApi = info;
        } catch (Exception e) {
            log.error("initWebApiToMongo failed", e);
        }
    }

    @Override
    @Deprecated
    public void checkAC() throws Exception {
    }

    /**
     * @param devices
     * @Description: 将被动设备状态更新为未知，返回被动设备的id
     */
    private List<String> updateDeviceStatus(List<Device> devices) {
        List<String> deviceIds = new ArrayList<>();
        if (Utils.isEmpty(devices)) {
            return deviceIds;
        }
        Date now = new Date();
        List<Device> deviceList = new ArrayList<>();
        for (Device device : devices) {
            if (device == null || !"1".equalsIgnoreCase(device.getDeviceRunType())) {
                continue;// 直连设备或者为null
            }
            String deviceId = device.getId();
            deviceIds.add(deviceId);
            // Only devices whose current status is not already UNKNOWN are added to the batch
            // update.
            if (DeviceStatusEnum.UNKNOWN.getValue() != device.getStatus()) {
                Device tempDevice = new Device();
                tempDevice.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
                tempDevice.setId(deviceId);
                tempDevice.setUpdateTime(now);
                deviceList.add(tempDevice);
            }
        }
        if (!Utils.isEmpty(deviceList)) {
            deviceDBService.updateDevices(deviceList, new String[]{"status", "updateTime"});
        }
        return deviceIds;
    }

    /**
     * 创建或更新Alarm
     *
     * @param monitorAlarmSetting
     * @param event
     * @param device
     */
    public void createAlarm(MonitorAlarmSetting monitorAlarmSetting, Event event, Device device) {
        // Returns without doing anything when any argument is null or the setting has no alarm
        // items.
        if (monitorAlarmSetting == null || event == null || device == null || Utils.isEmpty(monitorAlarmSetting.getAlarmItems())) {
            return;
        }
        String deviceId = device.getId();
        String templateId = monitorAlarmSetting.getAlarmItems().get(0).getRuleItemId();
        String level = event.getLevel();
        String message = event.getMessage();
        String categoryId = monitorAlarmSetting.getCategoryId();
        Date now = new Date();
        Alarm lastAlarm = alarmDBService.queryLatelyByDeviceIdAndTemplateId(deviceId, templateId);
        if (lastAlarm == null) {
            List<Event> events = new ArrayList<Event>();
            events.add(event);
            lastAlarm = new Alarm(
                    Utils.getUUID(),
                    deviceId,
                    null,
                    templateId,
                    level,
                    Utils.getLevelOrder(level),
                    categoryId,
                    message,
                    0,
                    0,
                    0L,
                    events,
                    now,
                    now
            );
            alarmDBService.addAlarm(lastAlarm);
        } else {
            List<Event> events = lastAlarm.getEvents();
            // Compares levels by their order values. Example: an existing order of 2 and a new
            // event of order 3 appends the event and raises the alarm's level. A new order of 1
            // changes only the message.
            if (Utils.getLevelOrder(level) > lastAlarm.getLevelOrder()) {//如果新事件比老事件等级高
                events.add(event);
                lastAlarm.setLevel(level);
                lastAlarm.setLevelOrder(Utils.getLevelOrder(level));
                lastAlarm.setEvents(events);
            } else if (Utils.getLevelOrder(level) == lastAlarm.getLevelOrder()) {
                for (Event e : events) {
                    if (e.getLevel().equalsIgnoreCase(level)) {
                        // On a level tie, the new event's infos are appended to every stored event
                        // whose level name matches; the new event itself is not added to the list.
                        e.getInfos().addAll(event.getInfos());
                    }
                }
            }
            lastAlarm.setMessage(message);
            alarmDBService.modifyAlarm(lastAlarm);
        }
        List<Alarm> alarms = Lists.newArrayList();
        alarms.add(lastAlarm);
    }

}
