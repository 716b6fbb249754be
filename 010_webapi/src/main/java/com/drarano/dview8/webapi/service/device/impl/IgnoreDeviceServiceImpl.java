/*
 * Removes devices that users chose to drop: conflicted devices and ignored devices, plus the
 * access points those ignored devices manage. Both public methods follow the same order. They
 * check visitor access, reject an empty request, and collect ids, failing the whole call on any
 * blank id. They then load the matching rows, check each row's run type, and only then delete.
 * Errors are thrown as ServiceException with text localised through the MessageSource for the
 * request locale. Ignored-device removal also queues asynchronous reference cleanup after the
 * synchronous delete.
 */
package com.drarano.dview8.webapi.service.device.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.webapi.service.device.IgnoreDeviceService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class IgnoreDeviceServiceImpl extends AbstractAuthorityService implements IgnoreDeviceService {

    private static final Logger log = LoggerFactory.getLogger(IgnoreDeviceServiceImpl.class);

    @Autowired
    private WebApiUtils webApiUtils;
    @Autowired
    private MaintenanceDBService maintenanceDBService;
    @Autowired
    private DeviceDBService deviceDBService;


    @Autowired
    private MessageSource messageSource;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private ManagedAPStatusDBService managedAPStatusDBService;

    @Autowired
    private AsyncDeleteDevicesRefService asyncDeleteDevicesRefService;

    /**
     * Validates that every listed device exists with run type "3", then deletes them by id; unlike
     * ignored-device removal, no reference cleanup is queued.
     */
    @Override
    public Result<Void> removeConflictedDevices(List<Device> conflictedDevices) {

        // Runs before any validation, so a denied visitor gets the access error even for an empty
        // list.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());


        Locale locale = LocaleContextHolder.getLocale();
        List<String> deviceIds;
        if (Utils.isEmpty(conflictedDevices)) {
            log.error("please input valid device's ids or choose devices");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        log.debug("remove ConflictedDevices start!");
        deviceIds = Lists.newArrayList();
        // Any entry with an empty id aborts the call before any query; ids keep input order and
        // duplicates.
        for (Device input : conflictedDevices) {
            if (Utils.isEmpty(input.getId())) {
                log.error("ConflictedDevice input id is null.-{}", input);
                String message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
            deviceIds.add(input.getId());
        }

        // Only deviceRunType is loaded, since it is the only field checked below.
        List<Device> devices = deviceDBService.queryIn(deviceIds, new String[]{"deviceRunType"});
        if (Utils.isEmpty(devices)) {
            log.debug(" ConflictedDevice doesn't exist in database!");
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        // Null rows and null run types pass; any other type than "3" fails the whole request. Ids
        // with no row are not reported. For example, ids [a, b] with only a stored as "3" pass,
        // and deleteDevices still receives [a, b].
        for (Device device : devices) {
            if (device == null) {
                continue;
            }
            if (device.getDeviceRunType() != null && !device.getDeviceRunType().equals("3")) {
                log.debug(" ConflictedDevice doesn't exist in database!");
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
            }
        }

        deviceDBService.deleteDevices(deviceIds);

        return Utils.success(null);
    }

    /**
     * Expands the selection with the APs the selected devices manage, checks every row has run
     * type "2", then deletes all ids and queues asynchronous cleanup of their references.
     */
    @Override
    public Result<Void> removeIgnoreDevices(List<Device> ignoreDevices) throws Exception {

        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        List<String> deviceIds;
        if (Utils.isEmpty(ignoreDevices)) {
            log.error("Please input valid device's ids or choose devices.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        log.debug("Remove IgnoreDevices start!");
        // Filled below with one BasicDevice per loaded row, grouped by that row's network id.
        Map<String/*networkId*/, List<BasicDevice>> networkId2DiscoveryMap = Maps.newHashMap();
        deviceIds = new ArrayList<>();
        // Found APs are appended to the caller's list, so they pass the same id check, type check
        // and delete. For example, one switch managing two APs yields three ids.
        List<BasicDevice> apDevices = queryAPMngedByAC(ignoreDevices);
        if (apDevices != null) {
            for (BasicDevice dev : apDevices) {
                Device delete = new Device();
                delete.setId(dev.getId());
                delete.setNetworkId(dev.getNetworkId());
                delete.setDeviceTemId(dev.getDeviceTemId());
                delete.setSysObjectId(dev.getSysObjectId());
                ignoreDevices.add(delete);
            }
        }
        for (Device input : ignoreDevices) {
            if (Utils.isEmpty(input.getId())) {
                log.error("IgnoreDevice input id is null.-{}", input);
                String message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
            deviceIds.add(input.getId());
        }

        // Loads the network, identity and template fields copied into the per-network BasicDevice
        // entries, plus deviceRunType for the check.
        List<Device> deviceList = deviceDBService.queryIn(deviceIds, new String[]{"networkId", "ipAddr", "deviceType",
                "macAddr", "sysName", "moduleType", "sysObjectId", "siteName", "networkName",
                "deviceRunType", "deviceTemId"});
        if (Utils.isEmpty(deviceList)) {
            log.debug(" IgnoreDevice doesn't exist in database!");
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        for (Device input : deviceList) {
            // Same rule as for conflicted devices but with "2"; a null run type passes, and so
            // does a row whose run type is null.
            if (input != null && input.getDeviceRunType() != null && !input.getDeviceRunType().equals("2")) {
                log.debug(" ConflictedDevice doesn't exist in database!");
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
            }
            String networkId = input.getNetworkId();
            // Creates the list for a network the first time it is seen, so rows from one network
            // share a single list.
            List<BasicDevice> basicDevices = networkId2DiscoveryMap.get(networkId);
            if (basicDevices == null) {
                basicDevices = Lists.newArrayList();
                networkId2DiscoveryMap.put(networkId, basicDevices);
            }
            BasicDevice basicDevice = new BasicDevice();
            basicDevice.setDeviceTemId(input.getDeviceTemId());
            basicDevice.setId(input.getId());
            basicDevice.setSysObjectId(input.getSysObjectId());
            basicDevice.setNetworkId(input.getNetworkId());
            basicDevices.add(basicDevice);
        }

        // Rows are deleted synchronously first; reference cleanup then runs on another thread, so
        // the success result can return before it finishes.
        deviceDBService.deleteDevices(deviceIds);
        asyncDeleteDevicesRefService.asyncDeleteDevicesRef(deviceIds);

        log.debug("Remove IgnoreDevices end!ids----{}", deviceIds);


        return Utils.success(null);
    }

    /**
     * 查询被有线接入设备管理的AP信息。无线控制器。
     */
    private List<BasicDevice> queryAPMngedByAC(List<Device> monitorDevices) {

        // A null or empty input gives an empty list, not null.
        List<BasicDevice> apDevices = new ArrayList<>();
        if (Utils.isEmpty(monitorDevices)) {
            return apDevices;
        }

        List<String> deviceIds = new ArrayList<>();
        // Entries are read as BasicDevice, which Device extends; null entries are skipped, so no
        // null id is queried.
        for (BasicDevice monitorDevice : monitorDevices) {
            if (monitorDevice == null) {
                continue;
            }
            deviceIds.add(monitorDevice.getId());
        }
        // Maps the selected ids to the ids of APs recorded as managed by them, then loads those AP
        // rows.
        List<String> apDeviceIds = managedAPStatusDBService.queryDeviceIdsBySwitchIds(deviceIds);
        List<Device> devices = deviceDBService.queryDeviceInIds(apDeviceIds);
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                // Copies only the identity, address, network, site, template and discovery fields
                // into a new BasicDevice.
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
     * Sends one task per map entry, keyed by probe id, with that entry's devices and the given
     * status. Each call carries a single-element probe list. An exception from a submission stops
     * the remaining entries.
     */
    private void submit2CoreServer(Map<String, List<BasicDevice>> probeId2DevicesMap, String status) throws Exception {
        Iterator<Map.Entry<String, List<BasicDevice>>> itor = probeId2DevicesMap.entrySet().iterator();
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


}
