/*
 * Runs the north side of a discovery for one network task. runDiscovery loads the network by the
 * task's business id, normalizes the scope's IP list, rewrites the network's discovery history
 * with one entry per IP, starts the discovery in the cache with the network's ignored IPs and
 * marks the network as discovering. It then deletes stored devices whose IP left the scope and
 * notifies the probe about some of them. postHandle sets the stored task's status and moves failed
 * tasks to the failure store.
 */
package com.drarano.dview8.coreserver.service.discovery.job;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.history.DiscoverDevice;
import com.drarano.dview8.common.model.history.DiscoverHistory;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.history.DeviceDiscoverHistoryDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;

public class DiscoveryAddNorthJob extends CoreServerJob<DiscoveryInput, Boolean> {

    private static final Logger log = LoggerFactory.getLogger(DiscoveryAddNorthJob.class);

    /**
     * None of these fields is injected; the builder of the job sets each one through a setter, and
     * none is checked for null before use.
     */
    private TaskDBService taskDBService;
    private NetworkDBService networkDBService;
    private UserInfoDBService userInfoDBService;
    private DeviceDiscoverHistoryDBService discoverHistoryDBService;
    private FailureTaskDBService failureTaskDBService;
    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private DeviceGroupDBService deviceGroupDBService;
    private CleanerDBService cleanerDBService;
    private TaskSendService taskSendService;

    @Override
    public boolean check() {
        return true;
    }

    /**
     * Returns true even when runDiscovery returned early, so a missing network or an FWChange
     * result is not reported as failure through this value.
     */
    @Override
    public Boolean handle() {
        Task job = getJob();

        runDiscovery(job);

        return true;
    }

    /**
     * Removal of stale devices runs last, so its failure cannot affect the history, cache and
     * network writes already made.
     */
    private void runDiscovery(Task job) {
        String networkId = job.getBusinessId();
        // The network comes from the business id; the DiscoveryInput content of the job is not
        // read here.
        Network network = networkDBService.queryById(networkId, null);
        if (network == null) {
            log.error("Invalid network(newtwork Id : {})", networkId);
            return;
        }

        // A result of exactly FWChange skips the whole discovery, leaving history, cache and
        // network untouched.
        if (null != job.getResult() && "FWChange".equals(job.getResult())) {
            return;
        }

        List userInfos = userInfoDBService.queryByNetworkId(networkId, null);
        if (Utils.isEmpty(userInfos)) {
            userInfos = new ArrayList<>();
        }

        /**配置discovery scope*/
        List<String> discoveryIpList = IpUtils.getDiscoveryScopeIPs(network.getDiscoveryScope());
        if (Utils.isEmpty(discoveryIpList)) {
            discoveryIpList = new ArrayList<>();
        }

        // Normalization works in place, so the returned list must support set; blank entries are
        // skipped and stay as they are.
        if (Utils.isEmpty(discoveryIpList)) {
            discoveryIpList = new ArrayList<>();
        } else {
            for (int i = 0; i < discoveryIpList.size(); i++) {
                String ip = discoveryIpList.get(i);
                if (Utils.isEmpty(ip)) {
                    continue;
                }
                // Upper-casing plus an IPv6 round trip through the full form gives each address
                // one spelling; removeDisappearedDevices applies matching steps to stored IPs, and
                // both must stay in step for its contains check to match.
                ip = ip.toUpperCase();
                if (IpUtils.isIPV6Address(ip)) {
                    String fullIp = IpUtils.parseAbbreviationToFullIPv6(ip);
                    ip = IpUtils.parseFullIPv6ToAbbreviation(fullIp).toUpperCase();
                }
                discoveryIpList.set(i, ip);
            }
        }

        Date now = new Date();
        //更新发现历史
        List<DiscoverDevice> devices = new ArrayList<>();
        DiscoverHistory discoverHistory = null;
        for (String ip : discoveryIpList) {
            DiscoverDevice discoverDevice = new DiscoverDevice();
            discoverDevice.setIpAddr(ip);
            // Every scope IP, blank ones included, gets a fresh entry with status "0", and this
            // list replaces the history's previous device list.
            discoverDevice.setStatus("0");
            devices.add(discoverDevice);
        }
        discoverHistory = discoverHistoryDBService.queryByNetworkId(networkId);
        if (discoverHistory == null) {
            discoverHistory = new DiscoverHistory();
        }
        discoverHistory.setStatus(1);
        discoverHistory.setNetworkId(job.getBusinessId());
        discoverHistory.setNetworkName(network.getNetworkName());
        discoverHistory.setDiscoveryTime(now);
        discoverHistory.setUserIds(userInfos);
        discoverHistory.setDeviceList(devices);
        // An empty id marks a history not yet stored: it gets a UUID and is created, otherwise the
        // existing record is modified by id.
        if (Utils.isEmpty(discoverHistory.getId())) {
            discoverHistory.setId(Utils.getUUID());
            discoverHistoryDBService.createOne(discoverHistory);
        } else {
            discoverHistoryDBService.modifyById(discoverHistory.getId(), discoverHistory);
        }

        // cache discovery info
        List<String> ignoreIPList = deviceDBService.queryIgnoreIpByNetworkId(networkId);
        if (Utils.isEmpty(ignoreIPList)) {
            ignoreIPList = new ArrayList<>();
        }
        coreServerCacheService.startDiscoverTask(job.getBusinessId(), job.getTaskId(), discoverHistory.getDeviceList(), ignoreIPList);

        //更新网络集合的发现信息
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", job.getTaskId());
        params.put("discoveryState", "1");
        params.put("latestDiscoveryTime", new Date());
        networkDBService.modifyNetwork(networkId, params);

        // Exceptions from removal are caught and printed, so the job still returns normally.
        try {
            removeDisappearedDevices(networkId, network.getProbeId(), discoveryIpList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeDisappearedDevices(String networkId, String probeId, List<String> discoveryIpList) {
        // Without both ids nothing is removed and the probe is not notified.
        if (com.drarano.dview8.common.utils.Utils.isEmpty(networkId) || com.drarano.dview8.common.utils.Utils.isEmpty(probeId)) {
            return;
        }
        List<Device> unmanagedDevices = new ArrayList<>();
        List<String> deviceIds = new ArrayList<>();
        List<Device> devices = deviceDBService.queryDeviceInNetworkIds(Arrays.asList(networkId), null, null,
                new String[]{"_id", "ipAddr", "macAddr", "networkId", "deviceTemId", "sysObjectId", "deviceRunType"});
        // When two devices share an IP the later one wins, so only that device can be selected for
        // deletion.
        Map<String, Device> deviceMaps2Ip = devices.stream().collect(Collectors.toMap(Device::getIpAddr, Function.identity(), (key1, key2) -> key2));

        Map<String, String> deviceIpsMap = new HashMap<>();
        for (Map.Entry<String, Device> deviceEntry : deviceMaps2Ip.entrySet()) {
            String ip = deviceEntry.getKey();
            if (!com.drarano.dview8.common.utils.Utils.isEmpty(ip) && com.drarano.dview8.common.utils.IpUtils.isIPV6Address(ip)) {
                String fullIp = com.drarano.dview8.common.utils.IpUtils.parseAbbreviationToFullIPv6(ip).toUpperCase();
                ip = com.drarano.dview8.common.utils.IpUtils.parseFullIPv6ToAbbreviation(fullIp).toUpperCase();
            }
            // An exact string match against the list normalized in runDiscovery.
            if (!discoveryIpList.contains(ip)) {
                Device device = deviceEntry.getValue();
                deviceIds.add(device.getId());

                // Of the devices being deleted, only those with run type "1" go into the list
                // pushed to the probe.
                if ("1".equalsIgnoreCase(device.getDeviceRunType())) {
                    unmanagedDevices.add(device);
                }
                // Maps device id to its stored, unnormalized IP, used only for the log line below.
                deviceIpsMap.put(device.getId(), device.getIpAddr());
            }
        }

        // The push to the probe happens even when both lists are empty.
        deleteDevicesByIds(deviceIds);
        taskSendService.pushRemovedManagedDevs2Probe(unmanagedDevices, networkId, probeId);
        if (com.drarano.dview8.coreserver.utils.LogPrint.LogDiscoverTask) {
            log.info("[InitDiscoveryTask] removeDisapperedDevices:{}", com.drarano.dview8.common.utils.Utils.obj2JsonStr(deviceIpsMap));
        }
    }

    /**
     * Removes devices, then their group memberships, then their cleaner data; an empty id list
     * does nothing.
     */
    @Async
    private void deleteDevicesByIds(List<String> deviceIds) {
        if (com.drarano.dview8.common.utils.Utils.isEmpty(deviceIds)) {
            return;
        }
        deviceDBService.deleteDevices(deviceIds);
        // device group data
        deviceGroupDBService.removeDevice(deviceIds);
        // cleaner data
        cleanerDBService.removeDeviceByIds(deviceIds);
    }

    /**
     * Re-reads the task by id and sets WAIT_PROBE_HANDLE on true, FAILED on false or null. If the
     * task is missing from the database the update is skipped, yet a failure still moves the job
     * to the failure store under North.
     */
    @Override
    public void postHandle(Boolean isSuccess) {
        Task job = getJob();
        String taskId = job.getTaskId();
        Task task = taskDBService.queryTaskById(taskId);
        if (task != null) {
            if (isSuccess != null && isSuccess) {
                task.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
            } else {
                task.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            task.setErrorMessage(getMsg());
            task.setUpdateTime(new Date());
            taskDBService.modifyTaskById(task);
        }

        if (isSuccess == null || !isSuccess) {
            failureTaskDBService.moveTask2FailureTaskWithCheck(job, "North");
        }
    }

    /**
     * The TaskDBService field uses DataServerTaskService accessor names;
     * CoreServerDiscoveryServiceImpl fills it through setDataServerTaskService.
     */
    public TaskDBService getDataServerTaskService() {
        return taskDBService;
    }

    public void setDataServerTaskService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public UserInfoDBService getUserInfoDBService() {
        return userInfoDBService;
    }

    public void setUserInfoDBService(UserInfoDBService userInfoDBService) {
        this.userInfoDBService = userInfoDBService;
    }

    public DeviceDiscoverHistoryDBService getDiscoverHistoryDBService() {
        return discoverHistoryDBService;
    }

    public void setDiscoverHistoryDBService(DeviceDiscoverHistoryDBService discoverHistoryDBService) {
        this.discoverHistoryDBService = discoverHistoryDBService;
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

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public DeviceGroupDBService getDeviceGroupDBService() {
        return deviceGroupDBService;
    }

    public void setDeviceGroupDBService(DeviceGroupDBService deviceGroupDBService) {
        this.deviceGroupDBService = deviceGroupDBService;
    }

    public CleanerDBService getCleanerDBService() {
        return cleanerDBService;
    }

    public void setCleanerDBService(CleanerDBService cleanerDBService) {
        this.cleanerDBService = cleanerDBService;
    }

    public TaskSendService getTaskSendService() {
        return taskSendService;
    }

    public void setTaskSendService(TaskSendService taskSendService) {
        this.taskSendService = taskSendService;
    }


}
