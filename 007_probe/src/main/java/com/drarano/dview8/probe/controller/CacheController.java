/*
 * Exposes GET endpoints under /probe for inspecting the probe's runtime state: install settings,
 * cache contents, data queue sizes and thread pool statistics, plus /clear, which empties four
 * caches. showOneCache selects a cache by name and wraps its size, and for some caches its
 * contents, in a Result. showDeviceStatistics reuses it for five cache names and adds queue sizes
 * and output data. The six injected executors are only read here, through getThreadPoolInfo, to
 * build a thread status list sorted by backlog. All cache and queue data comes from static
 * accessors on classes shared with the rest of the probe.
 */
package com.drarano.dview8.probe.controller;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.probe.UpgradeProbeTask;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.cache.MaintenanceCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.cache.RealTimeMonitorCache;
import com.drarano.dview8.probe.base.cache.TemplateCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/probe")
public class CacheController {
    /**
     * Each executor is injected by bean name, so the name must match a registered executor bean
     * for the controller to be created.
     */
    @Resource(name = "mon-pool-t")
    private ThreadPoolTaskExecutor monitorThreadPoolTaskExecutor;

    @Resource(name = "dis-pool-t")
    private ThreadPoolTaskExecutor discoveryThPoolTaskExecutor;

    @Resource(name = "b-config-pool-t")
    private ThreadPoolTaskExecutor configThPoolTaskExecutor;

    @Resource(name = "tftp-recv-t")
    private ThreadPoolTaskExecutor tftpReceiveTaskExecutor;

    @Resource(name = "tftp-send-t")
    private ThreadPoolTaskExecutor tftpSendTaskExecutor;

    @Resource(name = "wmi-mon-t")
    private ThreadPoolTaskExecutor wmiMonThreadPoolTaskExecutor;

    @GetMapping("/probeInfo")
    public String showProbeInfo() {
        // Builds one percent-separated string: install path, OS, core IP and core port always,
        // then probe version and upgrade tool version only when non-null. With only the upgrade
        // version set, it lands in the fifth slot where the probe version would otherwise be, so a
        // reader that splits on % can tell the two apart only by count.
        String returnValue = "";
        // The SysConfigParam bean is looked up from the context on every call rather than injected
        // into a field.
        String installPath = SpringContext.getBean(SysConfigParam.class).getInstallPath();
        String os = SpringContext.getBean(SysConfigParam.class).getOs();
        String coreIp = SpringContext.getBean(SysConfigParam.class).getCoreIp();
        String corePort = SpringContext.getBean(SysConfigParam.class).getCorePort();
        String probeVersion = UpgradeProbeTask.probeVersion;
        String upgradeVersion = UpgradeProbeTask.upgradeToolVersion;

        returnValue = installPath + "%" + os + "%" + coreIp + "%" + corePort;
        if (probeVersion != null) {
            returnValue = returnValue + "%" + probeVersion;
        }
        if (upgradeVersion != null) {
            returnValue = returnValue + "%" + upgradeVersion;
        }


        return returnValue;
    }

    @GetMapping("/one_cache/{cacheType}")
    public Result<Map<String, Object>> showOneCache(@PathVariable("cacheType") final String cacheType) {
        // An empty cacheType is rejected with INVALID_VALUE; an unrecognised name passes this
        // check but matches no branch below, so rs stays null and null is returned.
        if (Utils.isEmpty(cacheType)) {
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "cacheType is null");
        }

        Map<String, Object> returnMap = Maps.newHashMap();
        Result<Map<String, Object>> rs = null;

        // Branches are separate if statements, not else-if; the names are distinct and compared
        // case-sensitively, so at most one matches, and it fills the fresh returnMap.
        if ("devices".equals(cacheType)) {
            final Map<String, MonitorDevice> managerDeviceMap = MonitorCache.getId2MonitorDevMap();
            returnMap.put("Count", managerDeviceMap.size());
            returnMap.put("manageDevices", managerDeviceMap);
            rs = Utils.success(returnMap);
        }
        if ("deviceTemplates".equals(cacheType)) {
            final List<DeviceTemplateDTO> values = TemplateCache.getAllDeviceTemplate();
            returnMap.put("Count", values.size());
            returnMap.put("deviceTemplates", values);
            rs = Utils.success(returnMap);
        }

        // Reports a count and the full map for each of the SNMP, WMI and CLI credit accessors, six
        // keys in all.
        if ("credits".equals(cacheType)) {
            returnMap.put("snmpCount", CreditCache.getDeviceId2SnmpCreditMap().size());
            returnMap.put("deviceSnmpCredits", CreditCache.getDeviceId2SnmpCreditMap());
            returnMap.put("wmiCount", CreditCache.getDeviceId2WmicCreditMap().size());
            returnMap.put("deviceWmiCredits", CreditCache.getDeviceId2WmicCreditMap());
            returnMap.put("cliCount", CreditCache.getDeviceId2CliCreditMap().size());
            returnMap.put("deviceCliCredits", CreditCache.getDeviceId2CliCreditMap());

            rs = Utils.success(returnMap);
        }
        // The four maintenance-cache types report only a count, never the cached data.
        if ("firmwareFiles".equals(cacheType)) {
            returnMap.put("Count", MaintenanceCache.getFirmwareCacheDataSize());
            rs = Utils.success(returnMap);
        }
        if ("md5files".equals(cacheType)) {
            returnMap.put("Count", MaintenanceCache.getMD5OfFileNamesCacheSize());
            rs = Utils.success(returnMap);
        }
        if ("backupfiles".equals(cacheType)) {
            returnMap.put("Count", MaintenanceCache.getBackupConfigCacheSize());
            rs = Utils.success(returnMap);
        }
        if ("restorefiles".equals(cacheType)) {
            returnMap.put("Count", MaintenanceCache.getRestoreConfigCahceSzie());
            rs = Utils.success(returnMap);
        }
        if ("ip2DeviceIds".equals(cacheType)) {
            returnMap.put("Count", MonitorCache.getIp2DeviceIdMap().size());
            returnMap.put("ip2DeviceIds", MonitorCache.getIp2DeviceIdMap());
            rs = Utils.success(returnMap);
        }
        if ("realTimeMonitors".equals(cacheType)) {
            returnMap.put("Count", RealTimeMonitorCache.getRealTimeMonitorMap().size());
            returnMap.put("realTimeMonitors", RealTimeMonitorCache.getRealTimeMonitorMap());
            rs = Utils.success(returnMap);
        }

        return rs;
    }

    @GetMapping("/all_caches")
    public Result<Object> showDeviceStatistics() {
        final Map<String, Object> rs = Maps.newHashMap();
        // Calls showOneCache directly for five names that each match a branch, so the null result
        // for an unknown name does not arise here; backupfiles, restorefiles, ip2DeviceIds and
        // realTimeMonitors are not included.
        rs.put("deviceTemplates", showOneCache("deviceTemplates").getValue());
        rs.put("devices", showOneCache("devices").getValue());
        rs.put("credits", showOneCache("credits").getValue());
        rs.put("firmwareFiles", showOneCache("firmwareFiles").getValue());
        rs.put("md5files", showOneCache("md5files").getValue());
        // Reads the same eleven queues as showDataQueues, but the keys here carry a " Queue"
        // suffix.
        rs.put("Device Queue", ProbeQueue.getDeviceQueue().size());
        rs.put("Interface Queue", ProbeQueue.getInterfaceQueue().size());
        rs.put("TopoInfo Queue", ProbeQueue.getTopoInfoQueue().size());
        rs.put("DeviceMonitors Queue", ProbeQueue.getDeviceMonitorsQueue().size());
        rs.put("PanelPort Queue", ProbeQueue.getDevicePanelPortsQueue().size());
        rs.put("DeviceAtttributes Queue", ProbeQueue.getDeviceAttributesQueue().size());
        rs.put("Ping Queue", ProbeQueue.getPingQueue().size());
        rs.put("ConfigResult Queue", ProbeQueue.getDeviceConfigResultQueue().size());
        rs.put("Trap Queue", ProbeQueue.getTrapsQueue().size());
        rs.put("Syslog Queue", ProbeQueue.getSyslogQueue().size());
        rs.put("Sflow Queue", ProbeQueue.getSflowQueue().size());

        // Both values are placed in the response as returned, with no copy or size summary.
        rs.put("Large Data", ProbeOutputProvider.getLength2ValueMap());
        rs.put("CoreServer Url", ProbeProvider.getRequestUrl());

        final Set<String> keys = MonitorCache.getIp2OpOidNameOidTime().keySet();
        if (!Utils.isEmpty(keys)) {
            for (final String key : keys) {
                MonitorCache.getIp2OpOidNameOidTime().get(key);
            }
        }

        return Utils.success(rs);
    }

    @GetMapping("/clear")
    public Result<Void> clearCaches() {
        // Clears the credit, monitor, template and maintenance caches in this order; neither
        // RealTimeMonitorCache nor ProbeQueue is called here.
        CreditCache.clear();
        MonitorCache.clear();
        TemplateCache.clear();
        MaintenanceCache.clear();

        // Returns success with no payload once all four clear calls return; an exception from any
        // of them propagates instead.
        return Utils.success(null);
    }

    @GetMapping("/data_queue")
    public Result<Map<Object, Object>> showDataQueues() {
        final Map<Object, Object> rs = Maps.newHashMap();

        rs.put("Device", ProbeQueue.getDeviceQueue().size());
        rs.put("Interface", ProbeQueue.getInterfaceQueue().size());
        rs.put("TopoInfo", ProbeQueue.getTopoInfoQueue().size());
        rs.put("DeviceMonitors", ProbeQueue.getDeviceMonitorsQueue().size());
        rs.put("PanelPort", ProbeQueue.getDevicePanelPortsQueue().size());
        rs.put("DeviceAtttributes", ProbeQueue.getDeviceAttributesQueue().size());
        rs.put("Ping", ProbeQueue.getPingQueue().size());
        rs.put("ConfigResult", ProbeQueue.getDeviceConfigResultQueue().size());
        rs.put("Trap", ProbeQueue.getTrapsQueue().size());
        rs.put("Syslog", ProbeQueue.getSyslogQueue().size());
        rs.put("Sflow", ProbeQueue.getSflowQueue().size());

        return Utils.success(rs);
    }

    @GetMapping("/threadStatus")
    public List<ThreadPoolInfo> statisticThreadPoolInfo() {
        // Unlike the other endpoints, this one returns the bare list rather than wrapping it in a
        // Result.
        List<ThreadPoolInfo> threadPoolInfos = new ArrayList<>();

        threadPoolInfos.add(getThreadPoolInfo(monitorThreadPoolTaskExecutor));
        threadPoolInfos.add(getThreadPoolInfo(discoveryThPoolTaskExecutor));
        threadPoolInfos.add(getThreadPoolInfo(configThPoolTaskExecutor));
        threadPoolInfos.add(getThreadPoolInfo(tftpReceiveTaskExecutor));
        threadPoolInfos.add(getThreadPoolInfo(tftpSendTaskExecutor));
        threadPoolInfos.add(getThreadPoolInfo(wmiMonThreadPoolTaskExecutor));

        // Sorts by queue size descending because the arguments to Integer.compare are swapped:
        // sizes 3, 10, 0 become 10, 3, 0. Collections.sort is stable, so pools with equal queue
        // sizes keep the order in which they were added above.
        Collections.sort(threadPoolInfos, new Comparator<ThreadPoolInfo>() {
            @Override
            public int compare(ThreadPoolInfo o1, ThreadPoolInfo o2) {
                return Integer.compare(o2.getQueueSize(), o1.getQueueSize());
            }
        });

        return threadPoolInfos;
    }

    /**
     * Combines ThreadPoolTaskExecutor getters with values from the underlying ThreadPoolExecutor,
     * each read separately, so under load the figures may not describe a single instant.
     * getThreadPoolExecutor throws IllegalStateException if the executor has not been initialized.
     */
    private ThreadPoolInfo getThreadPoolInfo(ThreadPoolTaskExecutor threadPoolTaskExecutor) {
        ThreadPoolInfo threadPoolInfo = new ThreadPoolInfo();
        threadPoolInfo.setActiveCount(threadPoolTaskExecutor.getActiveCount());
        threadPoolInfo.setCompletedTaskCount(threadPoolTaskExecutor.getThreadPoolExecutor().getCompletedTaskCount());
        threadPoolInfo.setCorePoolSize(threadPoolTaskExecutor.getCorePoolSize());
        threadPoolInfo.setCurrentPoolSize(threadPoolTaskExecutor.getPoolSize());
        threadPoolInfo.setLargestPoolSize(threadPoolTaskExecutor.getThreadPoolExecutor().getLargestPoolSize());
        threadPoolInfo.setMaximumPoolSize(threadPoolTaskExecutor.getThreadPoolExecutor().getMaximumPoolSize());
        // The thread name prefix serves as the pool's display name, so two pools with the same
        // prefix cannot be told apart in the output.
        threadPoolInfo.setName(threadPoolTaskExecutor.getThreadNamePrefix());
        // For a LinkedBlockingQueue with Integer.MAX_VALUE capacity this stays near
        // Integer.MAX_VALUE, and for a SynchronousQueue it is always 0, so a large value means an
        // unbounded queue, not an idle one.
        threadPoolInfo.setQueueRemainingCapacity(threadPoolTaskExecutor.getThreadPoolExecutor().getQueue().remainingCapacity());
        threadPoolInfo.setQueueSize(threadPoolTaskExecutor.getThreadPoolExecutor().getQueue().size());
        // getTaskCount is approximate and counts queued, running and completed tasks, so taskCount
        // minus completedTaskCount roughly gives the work not yet finished.
        threadPoolInfo.setTaskCount(threadPoolTaskExecutor.getThreadPoolExecutor().getTaskCount());
        threadPoolInfo.setThreadPriority(threadPoolTaskExecutor.getThreadPriority());

        return threadPoolInfo;
    }
}
