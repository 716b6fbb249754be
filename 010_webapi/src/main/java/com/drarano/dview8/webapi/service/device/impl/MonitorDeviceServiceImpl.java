/*
 * Moves chosen devices out of run type "1" (shown as managed by immediatelyMonitorDevice) into run
 * type "0" or "2", and also lists devices by page, reports unfinished config tasks, starts an
 * immediate monitoring task and edits basic device fields. For a move, queryAPMngedByAC first adds
 * the AP devices linked to the selected devices. checkDevicesVaild then loads the devices, sets
 * their new run type and groups reduced device records by probe id in a map the caller owns.
 * submit2CoreServer sends one task per probe, and then the database is updated and the core-server
 * caches are refreshed. Data passes between these steps only through caller-created collections
 * (deviceIds and probeId2DevicesMap), which are filled as side effects.
 */
package com.drarano.dview8.webapi.service.device.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.dto.device.GeneralDeviceDto;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceFuzzyInDto;
import com.drarano.dview8.webapi.service.device.MonitorDeviceService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TaskMgrUtils;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; getUserId() from AbstractAuthorityService supplies the current user for the
 * visitor access checks and for managed2Unmanaged.
 */
@Service
public class MonitorDeviceServiceImpl extends AbstractAuthorityService implements MonitorDeviceService{

    private static final Logger log = LoggerFactory.getLogger(MonitorDeviceServiceImpl.class);

    /**
     * Submits tasks to the core server (per probe or per device) and refreshes its caches by
     * device id.
     */
    @Autowired
    private WebApiUtils webApiUtils;
    /**
     * Lets immediatelyMonitorDevice block on a submitted task until a result is reported.
     */
    @Autowired
    private TaskMgrUtils taskMgrUtils;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private DeviceCommonService deviceCommonService;

    @Autowired
    private ConfigTaskDBService configTaskDBService;

    @Autowired
    private TopologyInfoDBService topoInfoDBService;

    /**
     * Holds the relation between AP devices and the switch ids they are tied to; queryAPMngedByAC
     * reads it.
     */
    @Autowired
    private ManagedAPStatusDBService managedAPStatusDBService;

    @Autowired
    private MessageSource messageSource;
    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;
    @Autowired
    private DeviceTypeDBService deviceTypeDBService;
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    @Autowired
    private SflowInterfaceDBService sflowInterfaceDBService;
    @Autowired
    private ProbeDBService probeDBService;

    /**
     * Checks devices one by one, with one database lookup per device. It throws if an input id is
     * null or a device is not stored. A device with no IP, no probe for its network or no network
     * id is skipped silently, so it is missing from both the returned list and probeId2DevicesMap.
     * Each kept device gets runStatus and a fresh update time and is added, in reduced form, to
     * the caller's map under its probe id.
     */
    @Override
    public Result<List<Device>> checkDevicesInput(List<BasicDevice> devices,
                                                  Map<String, List<BasicDevice>> probeId2DevicesMap, String runStatus) {

        // The request locale is used only to resolve error message keys through messageSource.
        Locale locale = LocaleContextHolder.getLocale();
        List<Device> deviceList = Lists.newArrayList();
        // Holds the MACs accepted earlier in this call, so two inputs with the same MAC conflict
        // even when neither is stored as run type "1".
        List<String> macList = new ArrayList<>();
        for (BasicDevice input : devices) {
            if (input.getId() == null) {
                log.error("Input device id is empty --{} ", Utils.getLineInfo());
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
            // The stored Device, not the input, is the object that gets changed and returned.
            Device monitorDeviceDTOResult = deviceDBService.queryDeviceById(input.getId(), new String[]{});

            if (null == monitorDeviceDTOResult) {
                log.debug(" MonitorDevice doesn't exist in database!");
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
            }

            Device device = monitorDeviceDTOResult;

            if (device.getIpAddr() == null) {
                log.error("Input ipAddress is null", Utils.getLineInfo());
                continue;
            }
            String probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
            if (probeId == null) {
                log.error("Input probeId is null", Utils.getLineInfo());
                continue;
            }

            if (device.getNetworkId() == null) {
                log.error("input networkId is null", Utils.getLineInfo());
                continue;
            }

            //校验Mac地址重复
            if ("1".equalsIgnoreCase(runStatus) && !Utils.isEmpty(monitorDeviceDTOResult.getMacAddr())) {
                // The MAC check runs only when the target run type is "1". Example: inputs A and B
                // both have MAC m and no stored run-type-"1" device has m. A passes and m goes
                // into macList, then B throws device.mac.conflicted, so the whole call fails and
                // nothing is returned.
                Device managedDevice = deviceDBService.queryByMacAndRunType(monitorDeviceDTOResult.getMacAddr(), "1");

                if (managedDevice != null || macList.contains(monitorDeviceDTOResult.getMacAddr())) {
                    log.debug("Managed failed, There is a MAC conflict devices on the operating devices.");
                    String message = messageSource.getMessage("device.mac.conflicted", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.mac.conflicted", null);
                }
                device.setDeviceRunType(runStatus);
                macList.add(monitorDeviceDTOResult.getMacAddr());
            } else {
                device.setDeviceRunType(runStatus);
            }
            // The run type is set in both branches; only the MAC bookkeeping differs between them.
            device.setUpdateTime(new Date());
            deviceList.add(device);
            input = device;

            // The probe is looked up again here for grouping, so each kept device costs two
            // network-to-probe queries.
            String inputProbeId = networkDBService.queryProbeIdByNetworkId(input.getNetworkId());
            if (inputProbeId != null) {
                // Get-or-create the per-probe list; entries already in the caller's map are kept
                // and appended to.
                List<BasicDevice> tempBasicDevices = probeId2DevicesMap.get(inputProbeId);
                if (tempBasicDevices == null) {
                    tempBasicDevices = Lists.newArrayList();
                    probeId2DevicesMap.put(inputProbeId, tempBasicDevices);
                }
                // The record sent to the core server carries only id, network id, IP, MAC,
                // template id and sysObjectId.
                BasicDevice basicDevice = new BasicDevice();
                basicDevice.setId(input.getId()); //deviceId
                basicDevice.setNetworkId(input.getNetworkId());
                basicDevice.setIpAddr(input.getIpAddr());
                basicDevice.setMacAddr(input.getMacAddr());
                basicDevice.setDeviceTemId(input.getDeviceTemId());

                basicDevice.setSysObjectId(input.getSysObjectId());

                tempBasicDevices.add(basicDevice);
            }
        }
        // Always returns success; each failure surfaces as a ServiceException.
        return Utils.success(deviceList);
    }

    /**
     * Batch form of checkDevicesInput that uses one query each for devices, networks and
     * run-type-"1" MACs instead of per-device lookups. deviceIds is an output parameter: every
     * non-empty input id is appended to it, and the callers pass it on to later database and cache
     * calls. Unlike checkDevicesInput, each kept device also has its status reset to UNKNOWN.
     */
    @Override
    public Result<List<Device>> checkDevicesVaild(List<BasicDevice> devices, List<String> deviceIds,
                                                  Map<String, List<BasicDevice>> probeId2DevicesMap, String runStatus, String filterStatus) {

        Locale locale = LocaleContextHolder.getLocale();
        List<Device> deviceList = Lists.newArrayList();
        List<String> macList = new ArrayList<>();

        List<String> macsDB = new ArrayList<>();

        // Inputs with an empty id are skipped here and take no further part. Ids already in the
        // caller's list are also queried.
        for (BasicDevice input : devices) {
            if (!Utils.isEmpty(input.getId())) {
                deviceIds.add(input.getId());
            }
        }
        // Fails with common.param.check.failed when no input had a usable id.
        if (Utils.isEmpty(deviceIds)) {
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // Ids with no stored device are simply absent from devicesDB but remain in deviceIds; an
        // exception is thrown only when none are found.
        List<Device> devicesDB = deviceDBService.queryDeviceInIds(deviceIds);

        if (Utils.isEmpty(devicesDB)) {
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }

        // Distinct network ids for one bulk probe lookup; the MACs are gathered in the same pass,
        // and only when moving to run type "1".
        List<String> networkIds = Lists.newArrayList();

        for (Device device : devicesDB) {
            String networkId = device.getNetworkId();
            if (!Utils.isEmpty(networkId)
                    & !networkIds.contains(networkId)) {
                networkIds.add(networkId);
            }
            if ("1".equalsIgnoreCase(runStatus) && !Utils.isEmpty(device.getMacAddr())) {
                macsDB.add(device.getMacAddr());
            }
        }

        // Only probeId is requested. A null result is treated as no networks, which makes every
        // device skip later for lack of a probe.
        List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds, new String[]{"probeId"});
        if (Utils.isEmpty(networks)) {
            networks = Lists.newArrayList();
        }

        // Used as a set of MACs already held by run-type-"1" devices. The value only has to be
        // non-empty, so the Utils.isEmpty check below detects a key.
        Map<String, String> mac2ManageDevice = Maps.newHashMap();

        if ("1".equalsIgnoreCase(runStatus)) {
            // Only _id and macAddr are loaded, because only the MAC is read.
            List<Device> managedDevices = deviceDBService.queryByMacsAndRunType(macsDB,
                    "1", new String[]{"_id", "macAddr"});

            if (!Utils.isEmpty(managedDevices)) {
                for (Device device : managedDevices) {
                    mac2ManageDevice.put(device.getMacAddr(), "Vaule");
                }
            }
        }

        // Network id to probe id; if the same network id appears twice, the later entry wins.
        Map<String, String> networkId2probeid = Maps.newHashMap();
        for (Network network : networks) {
            String networkId = network.getNetworkId();
            String probeId = network.getProbeId();
            networkId2probeid.put(networkId, probeId);
        }

        // Second pass over the loaded devices. A null device or id aborts the whole batch, while
        // the skips below only drop one device.
        for (Device device : devicesDB) {
            if(null == device || null == device.getId()){
                log.debug(" MonitorDevice doesn't exist in database!");
                String message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }

            if (device.getIpAddr() == null) {
                log.error("Input ipAddress is null--{}", Utils.getLineInfo());
                continue;
            }

            if (device.getNetworkId() == null) {
                log.error("input networkId is null--{}", Utils.getLineInfo());
                continue;
            }

            // Resolved from the bulk map instead of a query per device.
            String inputProbeId = networkId2probeid.get(device.getNetworkId());

            if (inputProbeId == null) {
                log.error("Input probeId is null--{}", Utils.getLineInfo());
                continue;
            }

            //校验Mac地址重复
            if ("1".equalsIgnoreCase(runStatus) && !Utils.isEmpty(device.getMacAddr())) {
                // Conflict if the MAC is in the stored run-type-"1" set or was accepted earlier in
                // this batch. Example: the stored set is {m1}, and the batch holds devices with
                // m2, m2. The first m2 passes, the second throws.
                if (!Utils.isEmpty(mac2ManageDevice.get(device.getMacAddr()))
                        || macList.contains(device.getMacAddr())) {
                    log.debug("Managed failed, There is a MAC conflict devices on the operating devices.");
                    String message = messageSource.getMessage("device.mac.conflicted", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.mac.conflicted", null);
                }
                device.setDeviceRunType(runStatus);
                macList.add(device.getMacAddr());
            } else {
                device.setDeviceRunType(runStatus);
            }
            // Moved devices start with UNKNOWN status whatever they had before.
            device.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
            device.setUpdateTime(new Date());
            deviceList.add(device);

            if (inputProbeId != null) {
                List<BasicDevice> tempBasicDevices = probeId2DevicesMap.get(inputProbeId);
                if (tempBasicDevices == null) {
                    tempBasicDevices = Lists.newArrayList();
                    probeId2DevicesMap.put(inputProbeId, tempBasicDevices);
                }
                BasicDevice basicDevice = new BasicDevice();
                basicDevice.setId(device.getId()); //deviceId
                basicDevice.setNetworkId(device.getNetworkId());
                basicDevice.setIpAddr(device.getIpAddr());
                basicDevice.setMacAddr(device.getMacAddr());
                basicDevice.setDeviceTemId(device.getDeviceTemId());

                basicDevice.setSysObjectId(device.getSysObjectId());

                tempBasicDevices.add(basicDevice);
            }
        }
        // As in checkDevicesInput, the result is always success and errors are thrown.
        return Utils.success(deviceList);
    }

    /**
     * Order: access check, AP expansion, validation with run type "0", per-probe
     * "remove-managed-devices" tasks, managed2Unmanaged, then cache refresh. If a core-server
     * submission throws, the database step never runs. The response holds the input list,
     * including the added APs.
     */
    @Override
    public Result<BasicDevices> monitorsToDiscoverys(BasicDevices inputs) throws  Exception{
        // Runs before any lookup, so the access rule is applied before input validation.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();

        if (inputs == null || Utils.isEmpty(inputs.getDevices())) {
            log.error("BasicDevice is null");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // 待发现内容, 后台流程需要使用该数据
        List<BasicDevice> monitorDevices = inputs.getDevices();
        Map<String, List<BasicDevice>> probeId2DevicesMap = Maps.newHashMap();

        List<String> deviceIds = new ArrayList<>();

        // The linked APs are appended to the list from inputs.getDevices(), so they go through the
        // same validation and core-server task and appear in the response.
        List<BasicDevice> apDevices = queryAPMngedByAC(monitorDevices);
        monitorDevices.addAll(apDevices);

        // Run type "0" is the target state. deviceIds and probeId2DevicesMap are filled by this
        // call for the steps below.
        Result<List<Device>> deviceDtoListRs = this.checkDevicesVaild(monitorDevices, deviceIds,
                probeId2DevicesMap, "0", "1");
        if (!deviceDtoListRs.isSuccess()) {
            log.error("check device input failed {}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        List<Device> deviceDtoList = deviceDtoListRs.getValue();

        // The core server is told per probe before the database changes.
        submit2CoreServer(probeId2DevicesMap, "remove-managed-devices");

        deviceCommonService.managed2Unmanaged(deviceIds, deviceDtoList, getUserId());
        // Refreshes the five alarm-setting caches for the moved ids.
        updateCoreCache(deviceIds);

        log.debug("move devices from monitors end result:{}", monitorDevices);
        BasicDevices monDevs = new BasicDevices(monitorDevices);
        return Utils.success(monDevs);
    }

    /**
     * Refreshes five cache types for the same id list, one after another; an exception in one
     * leaves the later ones unrefreshed.
     */
    private void updateCoreCache(List<String> deviceIds) throws  Exception{
        webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.DEVICE_ALARM_SETTING);
        webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.PORT_BATCH_ALARM_SETTING);
        webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.SYSLOG_BATCH_ALARM_SETTING);
        webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.MONITOR_BATCH_ALARM_SETTING);
        webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.TRAP_BATCH_ALARM_SETTING);
    }

    /**
     * 查找哪些ap需要与ac一起变更状态
     *
     * @param monitorDevices
     */
    @Override
    public List<BasicDevice> queryAPMngedByAC(List<BasicDevice> monitorDevices) {

        // Returns the devices found by matching the given devices' ids as switch ids in the
        // managed-AP status data, copied to BasicDevice with template, discovery status, id, IP,
        // MAC, network, site name and sysObjectId. Null or empty input gives an empty list, and
        // null elements are skipped.
        List<BasicDevice> apDevices = new ArrayList<>();
        if (Utils.isEmpty(monitorDevices))
            return apDevices;

        List<String> deviceIds = new ArrayList<>();
        for (BasicDevice monitorDevice : monitorDevices) {
            if (null == monitorDevice)
                continue;

            deviceIds.add(monitorDevice.getId());
        }

        // Reads the AP device ids linked to any of the given ids.
        List<String> apDeviceIds = managedAPStatusDBService.queryDeviceIdsBySwitchIds(deviceIds);

        // An empty result leaves the returned list empty.
        List<Device> devices = deviceDBService.queryDeviceInIds(apDeviceIds);
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                BasicDevice basicDevice = new BasicDevice();
                basicDevice.setDeviceTemId(device.getDeviceTemId());
                basicDevice.setDiscoveryStatus(device.getDiscoveryStatus());
                basicDevice.setId(device.getId());
                basicDevice.setIpAddr(device.getIpAddr());
                basicDevice.setMacAddr(device.getMacAddr());
                basicDevice.setNetworkId(device.getNetworkId());
                basicDevice.setSiteName(device.getSiteName());
                basicDevice.setSysObjectId(device.getSysObjectId());
                apDevices.add(basicDevice);
            }
        }
        return apDevices;
    }

    /**
     * Same flow as monitorsToDiscoverys but with run type "2". After managed2Unmanaged and the
     * cache refresh it also deletes the devices' sFlow entries, interfaces, topology info and
     * topology nodes and links.
     */
    @Override
    public Result<BasicDevices> monitorsToIgnores(BasicDevices inputs) throws Exception{
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        // Null-safe extraction, so a null inputs object and an empty device list both give
        // common.param.empty.
        List<BasicDevice> monitorDevices = null == inputs ? null : inputs.getDevices();
        if (null == inputs || Utils.isEmpty(monitorDevices)) {
            log.error("BasicDevice is null.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        List<String> deviceIds = new ArrayList<>();
        // 待发现内容, 后台流程需要使用该数据
        Map<String, List<BasicDevice>> probeId2DevicesMap = Maps.newHashMap();
        // The linked APs are appended to the caller's list and therefore also lose their
        // interfaces and topology below.
        List<BasicDevice> apDevices = queryAPMngedByAC(monitorDevices);
        monitorDevices.addAll(apDevices);

        Result<List<Device>> deviceDtoListRs = this.checkDevicesVaild(monitorDevices, deviceIds,
                probeId2DevicesMap, "2", "1");
        if (!deviceDtoListRs.isSuccess()) {
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        List<Device> deviceDtoList = deviceDtoListRs.getValue();

        // As in monitorsToDiscoverys, a failed submission stops before any database change.
        submit2CoreServer(probeId2DevicesMap, "remove-managed-devices");
        log.debug("move ignoreDevices from monitors end result:{}", monitorDevices);
        // The response is built before cleanup; it wraps the same list, including the appended
        // APs.
        BasicDevices monDevs = new BasicDevices(monitorDevices);

        // sFlow entries are removed before the run-type change, and interfaces and topology after
        // it.
        sflowInterfaceDBService.removeSfowDevice(deviceIds);

        deviceCommonService.managed2Unmanaged(deviceIds, deviceDtoList, getUserId());
        updateCoreCache(deviceIds);

        interfaceDBService.removeByDeviceIds(deviceIds);

        topoInfoDBService.removeTopologyInfos(deviceIds);
        deviceCommonService.removeTopologyNodeAndLink(deviceIds);

        return Utils.success(monDevs);
    }

    /**
     * Builds a filter map from the optional entity and pages through matching devices, setting
     * each one's module type from its template's model name. With a null entity no filters are
     * set, so every device is matched. A non-null entity must give deviceRunType and networkId, or
     * the call throws. The response map holds "devices" (DeviceDto list) and "total".
     */
    @Override
    public Result<Map<String, Object>> listDeviceByPage(PagesInDto<DeviceFuzzyInDto> pagesInDto) {
        log.debug("show  DeviceTemplate list start ");
        Locale locale = LocaleContextHolder.getLocale();
        DeviceFuzzyInDto dto = pagesInDto.getEntity();

        Map<String, Object> map = new HashMap<>();

        if (null != dto) {

            // deviceRunType is required so a page never mixes run types.
            if ( Utils.isEmpty(dto.getDeviceRunType())) {
                log.error("invalid value, deviceRunType is null!--{}", Utils.getLineInfo());
                String[] placeholders = {"deviceRunType"};
                String message = messageSource.getMessage("common.input.empty", placeholders, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty", Lists.newArrayList(placeholders));
            }
            map.put("deviceRunType", dto.getDeviceRunType());

            if( Utils.isEmpty(dto.getNetworkId())){
                log.error("Invaild value, networkId is null!--{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
            // A single network is wrapped in a list under "networkIds".
            List<String> networkIds = new ArrayList<>();
            networkIds.add(dto.getNetworkId());
            map.put("networkIds", networkIds);

            //设备ID,管理IP,设备名称,更新时间
            if (!Utils.isEmpty(dto.getDeviceId())) {
                map.put("deviceId", dto.getDeviceId());
            }
            if (!Utils.isEmpty(dto.getIpAddr())) {
                map.put("ipAddr", dto.getIpAddr());
            }
            if (!Utils.isEmpty(dto.getSysName())) {
                map.put("sysName", dto.getSysName());
            }
            if (!Utils.isEmpty(dto.getStartDate())) {
                map.put("startDate", dto.getStartDate());
            }
            if (!Utils.isEmpty(dto.getEndDate())) {
                map.put("endDate", dto.getEndDate());
            }
        }

        // Paging and sort values are passed through unchanged; likeCount is given the same map, so
        // total matches the filter and not the page.
        List<Device> deviceList = deviceDBService.likeDevices(map, pagesInDto.getPageNo(), pagesInDto.getPageSize(),
                pagesInDto.getSorts(), new String[]{});
        Long total = deviceDBService.likeCount(map);
        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }
        // A null count becomes 0 so the response always carries a number.
        if (null == total)
            total = 0L;

        List<DeviceDto> deviceDTOS = Lists.newArrayList();

        // One template query per device that has a template id.
        for (Device device : deviceList) {
            DeviceTemplate deviceTemplateResult = null;
            if(!Utils.isEmpty(device.getDeviceTemId())){
                deviceTemplateResult = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(), new String[]{});
            }

            if (deviceTemplateResult != null) {
                device.setModuleType(deviceTemplateResult.getModelName());
            } else {
                // A missing template id or an unknown template gives an empty module type instead
                // of null.
                device.setModuleType("");
            }
            DeviceDto templateDTO = AssemblerUtils.getDeviceDtoAssembler().toDto(device);
            deviceDTOS.add(templateDTO);
        }

        Map<String, Object> objectMap = Maps.newHashMap();
        objectMap.put("devices", deviceDTOS);
        objectMap.put("total", total);

        log.debug("show DeviceTemplate list--{}", objectMap);
        return Utils.success(objectMap);

    }

    /**
     * Returns null when the device has no unfinished (status 1 or 2) config tasks. Otherwise it
     * returns a message naming each of them. A blank id or an unknown device throws.
     */
    @Override
    public String checkDeviceCurrentTask(String id) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(id)) {
            log.error("The Device id is empty.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        Device device = deviceDBService.queryDeviceById(id, new String[]{});
        if (null == device) {
            String message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }

        // Selects config tasks with status "1" or "2" that list this device among their related
        // devices.
        Map<String, Object> inputMap = Maps.newHashMap();
        List<String> statues = Lists.newArrayList();
        statues.add("1");
        statues.add("2");
        inputMap.put("status", statues);
        inputMap.put("relationDeviceIds", Sets.newHashSet(id));
        long total = configTaskDBService.countConfigTasks(inputMap);
        if(total == 0L){
            return null;
        }
        // The page size is set to the count so one page returns all matches. Example: total 3
        // gives pageNo 1 and pageSize 3. The count is cast to int.
        inputMap.put("pageNo", 1);
        inputMap.put("pageSize", (int) total);
        List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap, new String[]{"taskName"});
        // Returns null if the page comes back empty even though the count was positive.
        if (Utils.isEmpty(list)) {
            return null;
        }

        // Example: tasks named "a" and "b" give "The device is still running these tasks[a,b]";
        // the text is not localized.
        List<String> taskNames = list.stream().map(e->e.getTaskName()).collect(Collectors.toList());
        return "The device is still running these tasks[" + StringUtils.join(taskNames, ",") + "]";
    }


    /**
     * Submits one core-server task per map entry, each with a one-element probe list and the
     * status string as the task's status argument. An empty map sends nothing. If one submission
     * throws, the remaining probes are not sent and earlier ones are already out.
     */
    private void submit2CoreServer(Map<String, List<BasicDevice>> id2DevicesMap, String status) throws Exception {
        Iterator<Map.Entry<String, List<BasicDevice>>> itor = id2DevicesMap.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, List<BasicDevice>> e = itor.next();
            String probeId = e.getKey();
            List<BasicDevice> basicDevices = e.getValue();
            BasicDevices basicDevicesInput = new BasicDevices(basicDevices);

            List<String> probeIds = Lists.newArrayList();
            probeIds.add(probeId);
            webApiUtils.submitTask2CoreServerPro(basicDevicesInput, null, status, probeIds, null, null);
        }

    }

    @Override
    public Boolean immediatelyMonitorDevice(String deviceId) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        // Only run type and network id are loaded; nothing else is read.
        Device device = deviceDBService.queryDeviceById(deviceId, new String[]{"deviceRunType", "networkId"});
        Locale locale = LocaleContextHolder.getLocale();

        if (null == device ||  !"1".equalsIgnoreCase(device.getDeviceRunType())) {
            log.error("Device is not managed.id-{}", deviceId);
            String message = messageSource.getMessage("device.not.managed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.not.managed", null);
        }

        String probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());

        if(!probeDBService.checkIsUseable(probeId)){
            log.error("Probe is not usable, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("network.primary.probe.not.useable", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "network.primary.probe.not.useable", null);
        }

        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        Task task = webApiUtils.submitTask2CoreServerPro(deviceId, null,
                "immediately_device_monitor", probeIds, null, null);
        String taskId = task.getTaskId();
        Result<String> taskResult = taskMgrUtils.syncWaitTaskResult(taskId, 60, 1000L);
        // The failure text comes from the task result. Only the exact value "Timeout error." is
        // swapped for the localized common.timeout.error text; other text is used as it is. The
        // exception always carries the key common.timeout.error.
        if(!taskResult.isSuccess()){
            String message = taskResult.getValue();
            log.error("Operation failed.{}", message);

            if("Timeout error.".equals(message)){
                message = messageSource.getMessage("common.timeout.error", null, locale);
            }
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
        }

        // Returns true on success; every failure is thrown.
        return true;
    }


    @Override
    public Boolean modifyDeviceInfos(GeneralDeviceDto input) {
        // Validates, then writes device fields from the DTO. The device id, IP, category name and
        // type name are required, and the device must exist. Its discovery status must be
        // PING_REACHABLE, or it must have no status and no sysObjectId. The category and type must
        // exist, the type must belong to that category, and the IP must be IPv4 or IPv6. An empty
        // sysName becomes "N/A".
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        if (null == input || Utils.isEmpty(input.getDeviceId())
                || Utils.isEmpty(input.getIpAddr()) || Utils.isEmpty(input.getDeviceCategory())
                || Utils.isEmpty(input.getDeviceType())) {
            Locale locale = LocaleContextHolder.getLocale();
            log.error("Invalid input.-{}", input);
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.check.failed", null);
        }

        String deviceId = input.getDeviceId();
        // Only discoveryStatus and sysObjectId are loaded, for the check below.
        Device device = deviceDBService.queryBy(deviceId, new String[]{"discoveryStatus", "sysObjectId"});
        if (null == device) {
            Locale locale = LocaleContextHolder.getLocale();
            log.error("Device dose not exist, deviceId-{}", input.getDeviceId());
            String message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.not.exist", null);
        }

        // Example: status null with an empty sysObjectId passes. Status null with a sysObjectId
        // set, or any status other than PING_REACHABLE, gives device.not.ping.reachable.
        if (!DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(device.getDiscoveryStatus())
                && !(null == device.getDiscoveryStatus() && Utils.isEmpty(device.getSysObjectId()))) {
            Locale locale = LocaleContextHolder.getLocale();
            log.error("DiscoveryStatus is not PING_REACHABLE.-{}", input);
            String message = messageSource.getMessage("device.not.ping.reachable", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "device.not.ping.reachable", null);
        }

        String categoryName = input.getDeviceCategory();
        String typeName = input.getDeviceType();
        DeviceCategory category = deviceCategoryDBService.queryByName(categoryName);
        DeviceType type = deviceTypeDBService.selectByName(typeName);
        // The type must point at the category found by name. Example: category "X" has id c1 and
        // type "Y" has category id c2, which throws common.param.check.failed.
        if (null == category || null == type || Utils.isEmpty(type.getDeviceCategoryId())
                || !category.getDeviceCategoryId().equals(type.getDeviceCategoryId())) {
            Locale locale = LocaleContextHolder.getLocale();
            log.error("Invalid DeviceCategory or DeviceType.-{}", input);
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.check.failed", null);
        }

        if(Utils.isEmpty(input.getDeviceCategory()))
            input.setDeviceCategory(category.getDeviceCategory());
        // The ids resolved from the names are written into the DTO, so the stored update uses ids
        // that match the names.
        input.setDeviceCategoryId(category.getDeviceCategoryId());
        input.setDeviceTypeId(type.getId());

        // A value passes if either the IPv4 or the IPv6 check accepts it.
        if (!IpUtils.isIPAddress(input.getIpAddr()) && !IpUtils.isIPV6Address(input.getIpAddr())) {
            Locale locale = LocaleContextHolder.getLocale();
            log.error("Invalid IPAddress.-{}", input.getIpAddr());
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.check.failed", null);
        }
        if (Utils.isEmpty(input.getSysName())) {
            input.setSysName("N/A");
        }

        // The DTO itself, now holding the resolved ids and the default sysName, is the write
        // payload.
        deviceDBService.modifyDeviceInfos(input);
        return true;
    }
}
