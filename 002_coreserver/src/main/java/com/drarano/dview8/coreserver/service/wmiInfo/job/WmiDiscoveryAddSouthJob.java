/*
 * Turns a batch of WMI results from a discovery task into devices, grouped by network. handle
 * indexes the results by element id and IP, loads a fixed Windows device template, and drops IPs
 * already held by managed devices. For each network it either builds new devices, which go to the
 * cache, or refreshes existing ones whose run type is "0" or "1". fillDeviceByWmi fills each
 * device from its WMI rows and the template. For auto-managed networks it also collects the device
 * for the template, device and credential pushes to the network's probe. Refreshed devices are
 * then written in one bulk update, and postHandle records the task status in the cache.
 */
package com.drarano.dview8.coreserver.service.wmiInfo.job;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.repository.device.DevicePersistence;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.history.DeviceDiscoverHistoryDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class WmiDiscoveryAddSouthJob extends CoreServerJob<List<WmiWin32Info>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(WmiDiscoveryAddSouthJob.class);

    private TaskDBService taskDBService;

    private TaskSendService taskSendService;

    private FailureTaskDBService failureTaskDBService;

    private NetworkDBService networkDBService;

    private DeviceDBService deviceDBService;

    private DevicePersistence devicePersistence;

    private DeviceTemplateDBService deviceTemplateDBService;

    private SystemActiveInfoDBService systemActiveInfoDBService;

    private DeviceDiscoverHistoryDBService deviceDiscoverHistoryDBService;

    private DeviceCommonService deviceCommonService;

    private CoreServerCacheService coreServerCacheService;

    /**
     * Always passes, so an empty content list still reaches handle, which returns true without
     * doing anything.
     */
    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {

        Task job = getJob();
        List<WmiWin32Info> wmiMsgs = getJobContent();

        if (LogPrint.LogDiscover)
            logger.info("[WMIDiscoverResult @ WMIDiscover] task:{},wmi:{}", Utils.obj2JsonStr(job), Utils.obj2JsonStr
                    (wmiMsgs));

        Map<String, WmiWin32Info> networkId_ip = new HashMap<>();
        // Groups IPs by element id. The loop below uses that id directly as the network id for its
        // queries.
        Map<String, List<String>> networkId_ips = new HashMap<>();

        // Runs after the maps are created, so null or empty content just returns true.
        if (Utils.isEmpty(wmiMsgs)) return true;

        List<String> allIps = Lists.newArrayList();
        for (WmiWin32Info wmi : wmiMsgs) {

            networkId_ip.put(wmi.getElementId() + "#" + wmi.getDeviceIp(), wmi);

            List<String> ips = networkId_ips.get(wmi.getElementId());
            if (ips == null) {
                ips = new ArrayList<>();
                networkId_ips.put(wmi.getElementId(), ips);
            }
            ips.add(wmi.getDeviceIp());

            allIps.addAll(ips);
        }

        // Only these four template fields are loaded, and they are the only ones fillDeviceByWmi
        // reads from the template.
        String[] template_fields = new String[]{"modelName", "vendorName", "deviceTypeId", "deviceOid"};
        // 获取设备模板
        DeviceTemplate template = deviceTemplateDBService.queryBySOID("1.3.6.1.4.1.311.1.1.3.1.2", Arrays.asList
                (template_fields));
        // With no template the whole batch is dropped, because fillDeviceByWmi dereferences the
        // template for every device.
        if (template == null) {
            return true;
        }

        Set<String> networkIds = networkId_ips.keySet();

        // Built once for all networks, keyed by IP alone. A managed device with that IP in any
        // network therefore excludes the IP everywhere.
        Map<String, Device> managedDevIps = queryManagedDevices(allIps);
        Device device;
        WmiWin32Info wmi;
        List<Device> devs = new ArrayList<>();
        for (String networkId : networkIds) {
            // 配置自动纳管时，推送模版消息和纳管设备消息
            String[] field_ids = new String[]{"_id", "autoManaged", "probeId", "networkName", "site"};
            // A network id with no stored network has all of its IPs skipped.
            Network network = networkDBService.queryById(networkId, Arrays.asList(field_ids));
            if (network == null) continue;
            List<String> list = networkId_ips.get(networkId);
            if (Utils.isEmpty(list)) continue;

            // Example: the list is [A, B] and A is managed, so this becomes [B].
            List<String> networkId_newip = Lists.newArrayList();
            for (String newIp : list) {
                if (!Utils.isEmpty(managedDevIps) && managedDevIps.get(newIp) != null) {
                    // 已被纳管
                } else {
                    networkId_newip.add(newIp);
                }
            }
            // Replaces the group with the filtered list, so the device query below sees only the
            // unmanaged IPs.
            networkId_ips.put(networkId, networkId_newip);


            ArrayList<Device> deviceList = new ArrayList<>();

            String[] field = new String[]{"deviceRunType", "ipAddr", "macAddr", "id", "networkId", "networkName",
                    "siteName", "sysName", "moduleType", "sysDescription", "deviceTemId", "sysObjectId", "deviceType",
                    "deviceCategoryId", "deviceSecondaryType", "deviceSecondaryTypeId"};
            // These fields are all that the existing devices carry into fillDeviceByWmi and into
            // the bulk update below.
            List<Device> alreadyExistDevs = deviceDBService.queryDeviceByIpAddrsAndNetworkId(networkId_ips.get(networkId), networkId, field);

            Map<String, Device> existIp_devs = new HashMap<>();

            if (!Utils.isEmpty(alreadyExistDevs)) {
                for (Device alreadyExist : alreadyExistDevs) {
                    // Keyed by IP. If two stored devices share an IP, the later one wins.
                    existIp_devs.put(alreadyExist.getIpAddr(), alreadyExist);
                }
            }

            // May be null; fillDeviceByWmi treats null as not auto-managed.
            Boolean autoManaged = network.getAutoManaged();

            ArrayList<AccountCreditEx> accounts = new ArrayList<>();

            // deviceList collects only the devices that fillDeviceByWmi marks as auto-managed, and
            // it is the list pushed to the probe below.
            for (String ip_ : networkId_newip) {
                device = existIp_devs.get(ip_);
                // No stored device for this IP in this network, so a new one is built from the WMI
                // result.
                if (device == null) {
                    wmi = networkId_ip.get(networkId + "#" + ip_);
                    if (wmi == null) continue;

                    device = new Device();
                    device.setId(Utils.getUUID());
                    device.setNetworkId(network.getNetworkId());
                    device.setIpAddr(ip_);
                    device.setIpAlias(IpUtils.formatIp2Ipv6NoColon(ip_));
                    // The MAC address is taken from the WMI result's id.
                    device.setMacAddr(wmi.getId());
                    device.setNetworkName(network.getNetworkName());
                    device.setSiteName(network.getSite());
                    device.setDiscoveryTime(new Date());
                    // managedTime holds the text form of the date, while discoveryTime holds the
                    // Date itself.
                    device.setManagedTime(new Date().toString());
                    DeviceExtInfo extInfo = new DeviceExtInfo();
                    extInfo.setDeviceId(device.getId());
                    device.setExtInfo(extInfo);
                    if (fillDeviceByWmi(wmi, device, template, deviceList, accounts,
                            autoManaged)) {
                    }

                    // A new device is cached even when fillDeviceByWmi returned false and left its
                    // type fields unset. It is not added to devs, so the bulk update below does
                    // not write it.
                    coreServerCacheService.putManagedDevices(network.getNetworkId(), Arrays.asList(device), null);

                } else {
                    // Stored devices with any other run type are left untouched and do not reach
                    // the update.
                    if ("0".equals(device.getDeviceRunType())
                            || "1".equals(device.getDeviceRunType())) {
                        wmi = networkId_ip.get(device.getNetworkId() + "#" + device.getIpAddr());
                        if (wmi == null) continue;

                        // 更新设备
                        if (fillDeviceByWmi(wmi, device, template, deviceList, accounts,
                                autoManaged)) {
                        }
                        // devs gathers devices across all networks for one bulk write after the
                        // loop.
                        devs.add(device);
                    }
                }
            }

            //	推送模版
            taskSendService.pushTemplates2Probe(deviceList, networkId,
                    network.getProbeId());

            //  推送纳管设备
            taskSendService.pushManagedDevs2Probe(deviceList, networkId, network.getProbeId());

            // 推送账户凭证
            taskSendService.pushWmiCredits2Probe(deviceList, networkId, network.getProbeId());

            // The template, device and credential pushes above run for every network, including
            // one whose deviceList is empty.
            String taskStatus = getJob().getTaskStatus();
            // Records in the cache the IPs of this network that were not already managed.
            updateWmiDiscoverDevices(networkId_newip, taskStatus, networkId);
        }

        // 更新设备
        if (!Utils.isEmpty(devs)) {
            // Only the listed fields are written back to the stored devices.
            deviceDBService.updateDevices(devs, new String[]{"sysName", "moduleType",
                    "sysDescription", "deviceTemId", "sysObjectId", "deviceType", "deviceCategoryId", "deviceSecondaryType",
                    "deviceSecondaryTypeId", "deviceRunType", "wmiCredit", "discoveryStatus"});

            // 初始化设备监控和告警设置
            deviceCommonService.initDeviceMonitorSettings(devs);
            // Monitor and alarm settings are initialised only for the refreshed existing devices.
            deviceCommonService.initDeviceAlarmSettings(devs);
        }

        // Returns true on every path, whatever was skipped.
        return true;
    }

    /**
     * Fills the device from one WMI result and the template. When the network is auto-managed it
     * adds the device to devs and its credential to accounts and returns true. Otherwise it
     * returns false, and also when there are no result rows, in which case the device is left
     * unchanged.
     */
    private boolean fillDeviceByWmi(WmiWin32Info wmi,
                                    Device device,
                                    DeviceTemplate template,
                                    List<Device> devs,
                                    List<AccountCreditEx> accounts,
                                    Boolean autoManaged) {
        Map<String, List<Map<String, String>>> rs = wmi.getRs();
        if (Utils.isEmpty(rs)) return false;

        Set<String> collectorIndex = rs.keySet();

        List<Map<String, String>> data = null;

        // 取最后一个采集项的数据
        for (String collector_index : collectorIndex) {
            // The loop leaves data holding the rows of the last key in the map's iteration order.
            // That order follows the map implementation, not necessarily the order of collection.
            data = rs.get(collector_index);
        }


        if (Utils.isEmpty(data)) return false;

        // 默认的设备类型为：Host:Windows
        String devType = "Host";
        String devSecondaryType = "Windows";
        String devCategoryId = "Host";
        String devSecondaryTypeId = "Windows";

        // Reads "Name" from the first row only. A null name keeps any stored sysName.
        String name = (String) data.get(0).get("Name");
        if (name != null) {
            device.setSysName(name);
        }
        device.setWmiCredit(wmi.getCredit());
        device.setVendor("Other");
        device.setDeviceTemId(template.getDeviceTemId());
        device.setSysObjectId(template.getDeviceOid());
        device.setModuleType(template.getModelName());
        device.setDeviceType(devType);
        device.setDeviceCategoryId(devCategoryId);
        device.setDeviceSecondaryType(devSecondaryType);
        device.setDeviceSecondaryTypeId(devSecondaryTypeId);

        // The run type defaults to "0" only when unset, so a stored "1" survives a refresh.
        if (device.getDeviceRunType() == null) device.setDeviceRunType("0");

        device.setDiscoveryStatus(DViewConstant.DeviceDiscoveryStatus.SNMP_REACHABLE);

        // 设备自动纳管
        if (autoManaged != null && autoManaged) {

            // Auto-management promotes the device to run type "1", including stored devices that
            // were "0".
            device.setDeviceRunType("1");

            devs.add(device);

            AccountCreditEx ex = new AccountCreditEx();

            // Spring's copyProperties rejects a null source, so this needs the WMI result to carry
            // a credential.
            BeanUtils.copyProperties(device.getWmiCredit(), ex);
            ex.setDeviceId(device.getId());

            accounts.add(ex);
            return true;
        }

        return false;
    }

    @Override
    public void postHandle(Boolean result) {
        // Reads the status from the in-memory job. The stored task is fetched below only to check
        // that it still exists.
        Task job = getJob();
        String taskId = job.getTaskId();
        String status = job.getTaskStatus();// 任务状态码

        Task task = taskDBService.queryTaskById(taskId);
        // Status "1", compared case-insensitively, is not copied to the cache. Any other status is
        // stored under the job's business id.
        if (task != null && !("1").equalsIgnoreCase(status)) {
            coreServerCacheService.setDiscoverTaskStatus(job.getBusinessId(), job.getTaskStatus());
        }
    }

    private void updateWmiDiscoverDevices(List<String> ips, String taskStatus, String networkId) {

        coreServerCacheService.updateWmiDiscoverDevice(networkId, ips);
    }


    /**
     * Returns the devices from the query with the fixed "2" argument whose IP is in ips and that
     * have both an IP and a network id, keyed by IP. A null query result gives an empty map.
     */
    private Map<String, Device> queryManagedDevices(List<String> ips) {

        List<Device> devs = deviceDBService.queryByNetworkIds(null, "2", null, null, new String[]{"id",
                "macAddr", "ipAddr", "networkId", "deviceRunType"});
        Map<String, Device> map = new HashMap<>();
        if (Utils.isEmpty(devs)) devs = Lists.newArrayList();
        for (Device dev : devs) {

            if (dev == null) continue;
            // contains is a linear scan of ips for each device returned.
            if (!ips.contains(dev.getIpAddr())) continue;
            if (Utils.isEmpty(dev.getIpAddr()) || Utils.isEmpty(dev.getNetworkId())) continue;
            map.put(dev.getIpAddr(), dev);
        }
        return map;
    }


    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public void setTaskSendService(TaskSendService taskSendService) {
        this.taskSendService = taskSendService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public void setDevicePersistence(DevicePersistence devicePersistence) {
        this.devicePersistence = devicePersistence;
    }

    public void setDeviceTemplateDBService(DeviceTemplateDBService deviceTemplateDBService) {
        this.deviceTemplateDBService = deviceTemplateDBService;
    }

    public void setSystemActiveInfoDBService(SystemActiveInfoDBService systemActiveInfoDBService) {
        this.systemActiveInfoDBService = systemActiveInfoDBService;
    }

    public void setDeviceDiscoverHistoryDBService(DeviceDiscoverHistoryDBService deviceDiscoverHistoryDBService) {
        this.deviceDiscoverHistoryDBService = deviceDiscoverHistoryDBService;
    }

    public void setDeviceCommonService(DeviceCommonService deviceCommonService) {
        this.deviceCommonService = deviceCommonService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }
}
