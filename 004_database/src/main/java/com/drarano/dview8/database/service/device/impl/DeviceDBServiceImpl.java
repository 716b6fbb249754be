/*
 * Checks arguments and fills in defaults before handing device queries, counts and updates to
 * DevicePersistence. Most methods pass straight through once empty input is ruled out, and return
 * null, 0 or an empty collection instead of querying. A few methods build their result from
 * several calls: license capacity combines NetworkPersistence, LicenseServerService and a
 * managed-device count; the per-network and per-probe summaries run one count per run-type code;
 * the status summaries run one query per status. Paging methods default the page number, size and
 * sort, and several of them write paging and alias keys into the caller's map before passing it
 * on. No method changes a field, so calls do not depend on one another's order.
 */
package com.drarano.dview8.database.service.device.impl;

import com.beust.jcommander.internal.Lists;
import com.beust.jcommander.internal.Maps;
import com.beust.jcommander.internal.Sets;
import com.drarano.dview8.common.dto.device.GeneralDeviceDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceCount;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.DevicePersistence;
import com.drarano.dview8.database.repository.network.NetworkPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean whose only fields are the three injected collaborators and the logger; each method
 * works through those collaborators.
 */
@Service
public class DeviceDBServiceImpl implements DeviceDBService {

    /**
     * Used only for the capacity warning in qryCanMngedNodeCnt.
     */
    private static final Logger log = LoggerFactory.getLogger(DeviceDBServiceImpl.class);

    /**
     * Receives almost every call; most public methods below are guarded pass-throughs to it.
     */
    @Autowired
    private DevicePersistence devicePersistence;

    /**
     * Used for network lookups: every network id for the license count, the networks of a probe,
     * and the probe id of a network.
     */
    @Autowired
    private NetworkPersistence networkPersistence;
    /**
     * Supplies the licensed node total that qryCanMngedNodeCnt subtracts the managed count from.
     */
    @Autowired
    private LicenseServerService licenseServer;

    /**
     * Returns how many more devices may be managed: the licensed total minus the number of devices
     * with run type "1" across every network id, never below zero. Exceptions from the license or
     * network lookups propagate through the throws clause.
     */
    @Override
    public long qryCanMngedNodeCnt() throws Exception {
        long canMngedNodeCnt = 0;

        // 根据认证信息计算剩余可纳管数量
        List<String> allNetIds = networkPersistence.selectAllNetworkIds();

        // A null type filter means every device type is counted; a null result from persistence is
        // treated as no managed devices.
        Long mngedDevCnt = this.countByType(null, "1", allNetIds);
        if (mngedDevCnt == null) {
            mngedDevCnt = 0L;
        }
        long canMngedNodeTotalCnt = licenseServer.getActivationNodeCount();
        // Example: a license for 100 nodes with 30 managed gives 70; with 120 managed the
        // difference is -20.
        canMngedNodeCnt = canMngedNodeTotalCnt - mngedDevCnt;

        // Zero or below is clamped to 0 and logged, so the warning also fires when the count
        // exactly fills the license, as with 100 of 100.
        if (canMngedNodeCnt <= 0) {
            canMngedNodeCnt = 0;
            log.warn("The number of equipment to receive the reaches the maximum({}) value.", canMngedNodeTotalCnt);
        }
        return canMngedNodeCnt;
    }

    /**
     * An empty id returns null without a query; fileds passes through unchanged, and checkDevice
     * calls the persistence method with "deviceRunType" alone.
     */
    @Override
    public Device queryDeviceById(String id, String... fileds) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        return devicePersistence.queryDeviceById(id, fileds);
    }

    /**
     * Returns null only when both the MAC and the network id are empty; if just one is given, the
     * query still runs with the other left empty.
     */
    @Override
    public Device queryByMacAndNetId(String macAddr, String networkId) {
        if (Utils.isEmpty(macAddr) && Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.queryByMacAndNetId(macAddr, networkId);
    }

    /**
     * An empty or null list is ignored, so persistence is not called with an empty batch; the void
     * return gives no sign of whether anything was written.
     */
    @Override
    public void createDevices(List<Device> devices) {
        if (!Utils.isEmpty(devices)) {
            devicePersistence.createDevices(devices);
        }
    }

    /**
     * Same empty-list guard as createDevices; the overload further down updates only named
     * properties.
     */
    @Override
    public void updateDevices(List<Device> devices) {
        if (!Utils.isEmpty(devices)) {
            devicePersistence.updateDevices(devices);
        }
    }

    /**
     * Does nothing for an empty id list, and the caller gets no count of removed devices either
     * way.
     */
    @Override
    public void deleteDevices(List<String> ids) {
        if (!Utils.isEmpty(ids)) {
            devicePersistence.deleteDevices(ids);
        }
    }

    /**
     * Returns a trimmed copy of each device; an empty id, a null result or an empty result all
     * give null rather than an empty list, so callers must null-check.
     * queryDeviceByNetworkIdUndressed returns the same query uncopied.
     */
    @Override
    public List<Device> queryDeviceByNetworkId(String networkId) {
        if (Utils.isEmpty(networkId)) {
            return null;
        }
        List<Device> deviceList = devicePersistence.queryDeviceByNetworkId(networkId);
        List<Device> devices = null;
        if (deviceList != null && deviceList.size() > 0) {
            devices = new ArrayList<Device>();
            for (Device device : deviceList) {
                // A fresh Device per row, so the returned objects carry only id, IP, MAC, device
                // type, sysObjectId and discovery time; every other property keeps its default
                // value.
                Device d = new Device();
                d.setId(device.getId());
                d.setIpAddr(device.getIpAddr());
                d.setMacAddr(device.getMacAddr());
                d.setDeviceType(device.getDeviceType());
                d.setSysObjectId(device.getSysObjectId());
                d.setDiscoveryTime(device.getDiscoveryTime());
                devices.add(d);
            }
        }

        return devices;
    }

    /**
     * A null or empty network id returns null without a query.
     */
    @Override
    public List<Device> queryAllByNetworkId(String networkId) {
        if (networkId == null || Utils.isEmpty(networkId)) {
            return null;
        }

        return devicePersistence.selectAllByNetworkId(networkId);
    }

    /**
     * Builds a filter map from ten device properties, null values included, using the same ten
     * keys that queryDevices puts in its condition map; a null device sends a null map.
     */
    @Override
    public long queryCount(Device device) {
        Map<String, Object> map = null;
        if (device != null) {
            map = new HashMap<String, Object>();
            map.put("siteName", device.getSiteName());
            map.put("networkId", device.getNetworkId());
            map.put("id", device.getId());
            map.put("ipAddr", device.getIpAddr());
            map.put("moduleType", device.getModuleType());
            map.put("deviceRunType", device.getDeviceRunType());
            map.put("deviceTemId", device.getDeviceTemId());
            map.put("macAddr", device.getMacAddr());
            map.put("sysName", device.getSysName());
            map.put("networkName", device.getNetworkName());
        }

        return devicePersistence.queryCount(map);
    }

    /**
     * Page defaults are size 10 and page 1 whenever the value is null or not positive, so pageSize
     * 0 and pageNo -2 become 10 and 1.
     */
    @Override
    public List<Device> queryDevices(Device device, Integer pageSize, Integer pageNo, Map<String, String> sorts) {
        Map<String, Object> condition = null;
        if (device != null) {
            condition = new HashMap<String, Object>();
            condition.put("networkId", device.getNetworkId());
            condition.put("id", device.getId());
            condition.put("ipAddr", device.getIpAddr());
            condition.put("moduleType", device.getModuleType());
            condition.put("deviceRunType", device.getDeviceRunType());
            condition.put("deviceTemId", device.getDeviceTemId());
            condition.put("macAddr", device.getMacAddr());
            condition.put("siteName", device.getSiteName());
            condition.put("sysName", device.getSysName());
            condition.put("networkName", device.getNetworkName());
        }

        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }

        // With no sorts supplied, the newest createTime comes first; LinkedMap keeps its keys in
        // insertion order, and is used here as a raw type.
        if (sorts == null || sorts.isEmpty()) {
            sorts = new LinkedMap();
            sorts.put("createTime", "DESC");
        }
        return devicePersistence.queryDevices(condition, pageSize, pageNo, sorts);
    }

    /**
     * No guard: fileds passes straight through, including an empty varargs array.
     */
    @Override
    public List<Device> queryAll(String... fileds) {
        return devicePersistence.selectAll(fileds);
    }

    /**
     * Needs a device and at least one of network id or run type; otherwise it returns null without
     * a query.
     */
    @Override
    public List<Device> queryAllByNetworkAndType(Device device) {
        if (device == null) {
            return null;
        }
        if (Utils.isEmpty(device.getNetworkId()) && Utils.isEmpty(device.getDeviceRunType())) {
            return null;
        }
        return devicePersistence.selectAllByNetworkAndType(device);
    }

    /**
     * Runs four counts for one network, one per run-type code, reusing a single map whose
     * deviceRunType entry is overwritten before each call, so the network filter stays the same
     * for all four.
     */
    @Override
    public DeviceCount queryCountByNetworkId(String networkId) {
        if (Utils.isEmpty(networkId)) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("networkId", networkId);

        DeviceCount deviceCount = new DeviceCount();

        // 0:发现节点; 1:纳管 ; 2:忽略; 3:冲突
        map.put("deviceRunType", "0");
        Long discoveryDeviceCount = devicePersistence.queryCount(map); // 发现节点
        // Run type 0 fills the unmanaged count; 1, 2 and 3 fill the managed, ignored and
        // conflicted counts.
        deviceCount.setUnManagedCount(discoveryDeviceCount);

        map.put("deviceRunType", "1");
        Long managedDeviceCount = devicePersistence.queryCount(map); // 已纳管
        deviceCount.setManagedCount(managedDeviceCount.intValue());

        map.put("deviceRunType", "2");
        Long ignoreDeviceCount = devicePersistence.queryCount(map); // 忽略
        deviceCount.setIgnoredCount(ignoreDeviceCount.intValue());

        map.put("deviceRunType", "3");
        Long conflictedDeviceCount = devicePersistence.queryCount(map); // 冲突
        deviceCount.setConflictedCount(conflictedDeviceCount.intValue());

        // Discovery is the sum of the four counts, for example 5 + 3 + 1 + 0 = 9, so a device with
        // any other run-type value is not included in it.
        deviceCount.setDiscoveryCount(discoveryDeviceCount + managedDeviceCount + ignoreDeviceCount
                + conflictedDeviceCount);

        return deviceCount;
    }

    /**
     * The same five figures as queryCountByNetworkId, but over every network of a probe and
     * through countByNetIdsAndType. Discovery here is a separate count with a null run type
     * instead of a sum of the other four.
     */
    @Override
    public DeviceCount queryCountByProbeId(String probeId) {
        if (Utils.isEmpty(probeId)) {
            return null;
        }
        List<Network> networks = networkPersistence.queryAllByProbeId(probeId, null);
        // Keyed by network id, so repeated networks collapse into one entry and networks without
        // an id are left out of the id list.
        Map<String, Network> id2NetworkId = new HashMap<>();

        long discoveryCnt = 0;
        if (!Utils.isEmpty(networks)) {
            for (Network network : networks) {
                if (network != null && !Utils.isEmpty(network.getNetworkId())) {
                    id2NetworkId.put(network.getNetworkId(), network);
                }
            }
        }

        // When the probe has no networks this list is empty, and it is still passed to all five
        // count calls.
        List<String> networkIds = new ArrayList<>(id2NetworkId.keySet());
        long unManagedCnt = devicePersistence.countByNetIdsAndType(networkIds, "0", null);
        long managedCnt = devicePersistence.countByNetIdsAndType(networkIds, "1", null);
        long ignoredCnt = devicePersistence.countByNetIdsAndType(networkIds, "2", null);
        long conflictedCnt = devicePersistence.countByNetIdsAndType(networkIds, "3", null);
        discoveryCnt = devicePersistence.countByNetIdsAndType(networkIds, null, null);

        DeviceCount deviceCount = new DeviceCount();
        deviceCount.setConflictedCount(conflictedCnt);
        deviceCount.setIgnoredCount(ignoredCnt);
        deviceCount.setManagedCount(managedCnt);
        deviceCount.setUnManagedCount(unManagedCnt);
        deviceCount.setDiscoveryCount(discoveryCnt);

        return deviceCount;
    }

    /**
     * Collects the distinct probe ids of the networks holding devices built from one template, in
     * the order they are first seen. It makes one probe lookup per device, so the cost grows with
     * the number of devices.
     */
    @Override
    public List<String> queryProbeByDeviceTemplateId(String deviceTemId) {
        if (Utils.isEmpty(deviceTemId)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        // Only networkId is requested, since nothing else is read from these devices.
        List<Device> devices = devicePersistence.queryByDeviceTemplateId(deviceTemId, "networkId");
        for (Device device : devices) {
            String probeId = networkPersistence.queryProbeIdByNetworkId(device.getNetworkId());
            // The indexOf check keeps repeats out of the list and empty probe ids are dropped;
            // with many distinct probes this is a linear scan for each device.
            if (!Utils.isEmpty(probeId) && list.indexOf(probeId) < 0) {
                list.add(probeId);
            }
        }
        return list;
    }

    /**
     * Only null is rejected; an empty id list is passed on to persistence.
     */
    @Override
    public List<Device> queryDeviceIn(List<String> ids) {

        if (ids == null) {
            return null;
        }
        return devicePersistence.queryDeviceIn(ids);
    }

    /**
     * Same null-only guard as queryDeviceIn, but it calls a different persistence method.
     */
    @Override
    public List<Device> queryDeviceInIds(List<String> ids) {
        if (ids == null) {
            return null;
        }
        return devicePersistence.queryDeviceInIds(ids);
    }

    /**
     * Null returns null; an empty list of sysObjectIds is still queried.
     */
    @Override
    public List<Device> queryDeviceBySysObjIds(List<String> sysObjectIds) {
        if (sysObjectIds == null) {
            return null;
        }
        return devicePersistence.queryDeviceBySysObjIds(sysObjectIds);
    }

    /**
     * A null map returns null; otherwise the map and fields go through unchanged.
     */
    @Override
    public List<Device> pageDevicesPro(Map<String, Object> map, String... fields) {
        if (map == null) {
            return null;
        }
        return devicePersistence.pageDevicesPro(map, fields);
    }

    /**
     * Uses the same persistence call as pageDevicesPro, but without a field list.
     */
    @Override
    public List<Device> pageDevices(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        return devicePersistence.pageDevicesPro(map);
    }

    /**
     * A null map counts as 0 without a query.
     */
    @Override
    public Long pageCount(Map<String, Object> map) {
        if (map == null) {
            return 0L;
        }
        return devicePersistence.pageCount(map);
    }

    /**
     * Returns null only when IP, run type and network id are all empty; any one of them is enough
     * to run the query.
     */
    @Override
    public Device queryDeviceByIpAddrNetworkIdAndType(String ipAddr, String networkId, String deviceRunType,
            String... fields) {
        if (Utils.isEmpty(ipAddr) && Utils.isEmpty(deviceRunType) && Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.selectDeviceByIpAddrNetworkIdAndType(ipAddr, networkId, deviceRunType, fields);
    }

    /**
     * Defaults differ from queryDevices: page size falls back to 5, not 10, and page to 1. Status,
     * run type and the readable network list pass unchecked.
     */
    @Override
    public List<Device> queryPageDeviceByStatus(Integer status, String deviceRunType, Integer pageNo,
            Integer pageSize, List<String> readNetworkIds) {
        if (pageSize == null || pageSize <= 0) {
            pageSize = 5;
        }
        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }
        return devicePersistence.selectPageByStatus(status, deviceRunType, pageNo, pageSize, readNetworkIds);
    }

    /**
     * No guard; any null argument goes to persistence as is.
     */
    @Override
    public Long countPageDeviceByStatus(Integer status, String deviceRunType, List<String> readNetworkIds) {
        return devicePersistence.countPageByStatus(status, deviceRunType, readNetworkIds);
    }

    /**
     * Two overloads: this one returns the persistence PageUtils wrapper, and the next returns a
     * plain list restricted to the given fields.
     */
    @Override
    public PageUtils<Device> pageDeviceBySiteHierarchys(List<SiteHierarchy> siteHierarchies,
            Map<String, Object> map, Integer pageNo, Integer pageSize) {
        return devicePersistence.pageDeviceBySiteHierarchys(siteHierarchies, map, pageNo, pageSize);
    }

    @Override
    public List<Device> pageDeviceBySiteHierarchys(List<SiteHierarchy> siteHierarchies,
            Map<String, Object> map, Integer pageNo, Integer pageSize, String... fields) {
        return devicePersistence.pageDeviceBySiteHierarchys(siteHierarchies, map, pageNo, pageSize, fields);
    }

    /**
     * Unlike most counts here, this one returns an int.
     */
    @Override
    public int countDeviceBySiteHierarchys(List<SiteHierarchy> siteHierarchies, Map<String, Object> map) {
        return devicePersistence.countDeviceBySiteHierarchys(siteHierarchies, map);
    }

    /**
     * Skips the write when the id is empty or all three credentials are null; any one non-null
     * credential is enough, and the null ones are still passed along.
     */
    @Override
    public void updateCreditByDeviceId(String deviceId, Credit credit, AccountCredit wmiCredit,
            AccountCredit cliCredit) {
        if (Utils.isEmpty(deviceId) || (credit == null && wmiCredit == null && cliCredit == null)) {
            return;
        }
        devicePersistence.updateCreditByDeviceId(deviceId, credit, wmiCredit, cliCredit);
    }

    /**
     * Copies each of the caller's filter keys under a second name in the same map, so the caller's
     * map is changed: networkIds to network, ipAddr to ip, vendor to vendorName, deviceTemplateIds
     * to deviceTemIds, startDate to startTime and endDate to endTime. The original keys stay. Null
     * or non-positive paging falls back to 10 and 1.
     */
    @Override
    public List<Device> likeDevices(Map<String, Object> device, Integer pageNo, Integer pageSize,
            Map<String, String> sortMap, String... fields) {
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }
        // The casts expect a List and Strings; a value of another type under these keys throws
        // ClassCastException here.
        if (!Utils.isEmpty((List) device.get("networkIds"))) {
            device.put("network", device.get("networkIds"));
        }
        if (!Utils.isEmpty((String) device.get("ipAddr"))) {
            device.put("ip", device.get("ipAddr"));
        }
        if (!Utils.isEmpty((String) device.get("vendor"))) {
            device.put("vendorName", device.get("vendor"));
        }
        // deviceTemplateIds is copied only when it is a List; any other value is left without the
        // alias.
        if (null != device.get("deviceTemplateIds") && (device.get("deviceTemplateIds") instanceof List)) {
            device.put("deviceTemIds", device.get("deviceTemplateIds"));
        }
        if (!Utils.isEmpty((String) device.get("startDate"))) {
            device.put("startTime", device.get("startDate"));
        }
        if (!Utils.isEmpty((String) device.get("endDate"))) {
            device.put("endTime", device.get("endDate"));
        }

        // The paging keys go into the caller's map as well; sortMap is passed as given, null
        // included, with no default sort, unlike queryDevices.
        device.put("pageNo", pageNo);
        device.put("pageSize", pageSize);
        device.put("sorts", sortMap);

        return devicePersistence.pageDevicesPro(device, fields);
    }

    /**
     * Counts the map exactly as given; the alias keys that likeDevices adds are not added here. A
     * null map gives 0.
     */
    @Override
    public Long likeCount(Map<String, Object> device) {
        if (device == null) {
            return 0L;
        }
        return devicePersistence.pageCount(device);
    }

    @Override
    public Map<String, Map<String, Long>> countVariousRunType(String networkId) {
        return devicePersistence.countVariousRunType(networkId);
    }

    /**
     * countDeviceSumByStatus calls this with a null run type and null category lists, so only
     * status and ids filter.
     */
    @Override
    public Long countByStatusAndDeviceIds(Integer status, String deviceRunType, List<String> ids,
            List<String> deviceCategorys, List<String> deviceSecondaryTypes) {
        return devicePersistence.countByStatusAndDeviceIds(status, deviceRunType, ids, deviceCategorys,
                deviceSecondaryTypes);
    }

    @Override
    public Long countByStatusAndNetworkIds(Integer status, String deviceRunType, List<String> ids,
            List<String> deviceCategorys, List<String> deviceSecondaryTypes) {
        return devicePersistence.countByStatusAndNetworkIds(status, deviceRunType, ids, deviceCategorys,
                deviceSecondaryTypes);
    }

    @Override
    public Long countByDevTypeAndDevRunTypeAndNetworkIds(String deviceType, String deviceSecondType,
            String deviceRunType, List<String> ids, String managedAPStatus) {
        return devicePersistence.countByDevTypeAndDevRunTypeAndNetworkIds(deviceType, deviceSecondType,
                deviceRunType, ids, managedAPStatus);
    }

    @Override
    public List<String> queryIdsByNetworkIdsAndDeviceCategory(List<String> ids, String deviceRunType,
            List<String> deviceCategorys, Integer deviceStatus, List<String> deviceSecondaryTypes) {
        return devicePersistence.selectIdsByNetworkIdsAndDeviceCategory(ids, deviceRunType, deviceCategorys,
                deviceStatus, deviceSecondaryTypes);
    }

    /**
     * An empty network id returns null without a query.
     */
    @Override
    public Map<Integer, Integer> queryGroupCountByStatusAndNetworkId(String networkId, String deviceRunType) {

        if (Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.selectGroupCountByStatusAndNetworkId(networkId, deviceRunType);
    }

    /**
     * qryCanMngedNodeCnt calls this with a null type and run type "1".
     */
    @Override
    public Long countByType(String type, String deviceRunType, List<String> readNetworkIds) {
        return devicePersistence.countByType(type, deviceRunType, readNetworkIds);
    }

    @Override
    public List<Device> queryByVendorAndTypeNetAndTmplt(String vendor, String type, String network, String tmplt) {
        return devicePersistence.selectByVendorAndTypeNetAndTmplt(vendor, type, network, tmplt);
    }

    /**
     * Same persistence query as queryDeviceByNetworkId, but returns its list uncopied and without
     * the empty-id guard.
     */
    @Override
    public List<Device> queryDeviceByNetworkIdUndressed(String networkId) {
        return devicePersistence.queryDeviceByNetworkId(networkId);
    }

    /**
     * Turns a 1-based page into a row offset: page 3 with size 10 skips (3 - 1) * 10 = 20 rows. A
     * null or negative page or size falls back to 1 and 10; an empty id list returns null.
     */
    @Override
    public List<Device> queryByIdsPage(List<String> ids, Integer page, Integer pageSize) {
        if (Utils.isEmpty(ids)) {
            return null;
        }
        if (pageSize == null || pageSize < 0) {
            pageSize = 10;
        }
        if (page == null || page < 0) {
            page = 1;
        }
        return devicePersistence.selectByIdsPage(ids, (page - 1) * pageSize, pageSize);
    }

    /**
     * An empty id list counts as 0 without a query.
     */
    @Override
    public Long countByIdsPage(List<String> ids) {
        if (Utils.isEmpty(ids)) {
            return 0L;
        }
        return devicePersistence.countByIdsPage(ids);

    }

    /**
     * Empty input gives null here, while queryByNetworkIdsAndRunType below gives an empty list.
     */
    @Override
    public List<String> queryByNetworkIds(List<String> networkIds) {
        if (Utils.isEmpty(networkIds)) {
            return null;
        }
        return devicePersistence.selectByNetworkIds(networkIds);
    }

    @Override
    public List<String> queryByNetworkIdsAndRunType(List<String> networkIds, String deviceRunType) {
        if (Utils.isEmpty(networkIds)) {
            return new ArrayList<String>();
        }
        return devicePersistence.selectByNetworkIdsAndRunType(networkIds, deviceRunType);
    }

    /**
     * Returns null only when both IP and network id are empty, like queryByMacAndNetId.
     */
    @Override
    public Device queryByIpAndNetId(String ip, String networkId) {
        if (Utils.isEmpty(ip) && Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.selectByIpAndNetId(ip, networkId);
    }

    @Override
    public List<String> queryIgnoreIpByNetworkId(String networkId) {
        return devicePersistence.selectIgnoreIpByNetworkId(networkId);
    }

    @Override
    public PageUtils<Device> pageDevicesByDeviceIds(Map<String, Object> map) {
        return devicePersistence.pageDevicesByDeviceIds(map);
    }

    @Override
    public List<Device> queryDeviceIdsByIpAndNetIds(List<String> devIps, String deviceRuntype,
            Integer status, List<String> networkIds, String... fields) {
        return devicePersistence.queryDeviceIdsByIpAndNetIds(devIps, deviceRuntype, status, networkIds,
                fields);
    }

    /**
     * Declares throws Exception but does no check of its own; a null list goes to persistence.
     */
    @Override
    public List<Device> queryDeviceByNetworkIds(List<String> networkIds) throws Exception {
        return devicePersistence.queryDeviceByNetworkIds(networkIds);

    }

    @Override
    public List<String> queryAlarmDeviceIds(String ip, String name, List<String> networkIds,
            List<String> devicCategorys, String deviceRunType, List<String> deviceIds) {
        return devicePersistence.selectAlarmDeviceIds(ip, name, networkIds, devicCategorys, deviceRunType,
                deviceIds);
    }

    @Override
    public List<String> queryAlarmDeviceIds2(String ip, String name, List<String> networkIds,
            List<String> devicCategorys, String deviceRunType, List<String> deviceIds, boolean isIn) {
        return devicePersistence.selectAlarmDeviceIds2(ip, name, networkIds, devicCategorys, deviceRunType,
                deviceIds, isIn);
    }

    @Override
    public long countByDiscoveryStatus(String networkId, int discoveryStatus) {
        return devicePersistence.countByDiscoveryStatus(networkId, discoveryStatus);
    }

    @Override
    public List<Device> queryDeviceByNetworkIdsAndType(List<String> networkIds,
            List<String> types, String runType, String... fields) throws Exception {
        return devicePersistence.queryDeviceByNetworkIdsAndTYpe(networkIds, types, runType, fields);
    }

    /**
     * Only a null MAC returns early; an empty string is still queried.
     */
    @Override
    public Device queryByMacAndRunType(String mac, String runType) {
        if (mac == null) {
            return null;
        }
        return devicePersistence.selectByMacAndRunType(mac, runType);
    }

    /**
     * Needs both a MAC list and a network id; if either is empty it returns null.
     */
    @Override
    public List<Device> queryDeviceByMacAddrsAndNetworkId(List<String> macAddrs, String networkId) {
        if (Utils.isEmpty(macAddrs) || Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.selectDeviceByMacAddrsAndNetworkId(macAddrs, networkId);
    }

    /**
     * Same rule as the MAC lookup above: both an IP list and a network id are required.
     */
    @Override
    public List<Device> queryDeviceByIpAddrsAndNetworkId(List<String> ipAddrs, String networkId,
            String... fields) {
        if (Utils.isEmpty(ipAddrs) || Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.selectDeviceByIpAddrsAndNetworkId(ipAddrs, networkId, fields);
    }

    /**
     * Deprecated map query; a null map gives null.
     */
    @Override
    @Deprecated
    public List<Device> queryDevices(Map<String, Object> map) {
        if (map == null) {
            return null;
        }

        return devicePersistence.queryDevices(map);
    }

    /**
     * An empty or null condition map returns null, so no query runs without conditions.
     */
    @Override
    public List<Device> queryWithConditions(Map<String, Object> condition, String... fields) {
        if (Utils.isEmpty(condition)) {
            return null;
        }
        return devicePersistence.queryWithConditions(condition, fields);
    }

    @Override
    public Long countByDevTypeAndDevRunType(String deviceType, String devRunType,
            List<String> readNetworkIds) {
        return devicePersistence.countByDevTypeAndDevRunType(deviceType, devRunType, readNetworkIds);
    }

    /**
     * Only null page and size are defaulted to 1 and 10; zero or negative values pass through. The
     * default sort is newest updateTime first.
     */
    @Override
    public List<Device> queryDevciesCanPlaced2Rack(List<String> deviceIds, Device device,
            Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        if (null == pageNo) {
            pageNo = 1;
        }
        if (null == pageSize) {
            pageSize = 10;
        }

        if (Utils.isEmpty(sorts)) {
            sorts = new LinkedMap();
            sorts.put("updateTime", "DESC");
        }
        return devicePersistence.queryDevciesCanPlaced2Rack(deviceIds, device, pageNo, pageSize,
                sorts);
    }

    @Override
    public long queryCountCanPlaced2Rack(List<String> deviceIds, Device device) {
        return devicePersistence.queryCountCanPlaced2Rack(deviceIds, device);

    }

    /**
     * Runs three counts over the given ids, one per status, under the keys Online, Offline and
     * Unknown; a device in any other status is counted under none of them.
     */
    @Override
    public Map<String, Long> countDeviceSumByStatus(List<String> deviceIds) {
        Map<String, Long> map = new HashMap<>();

        Long onLineSum = this.countByStatusAndDeviceIds(DeviceStatusEnum.ONLINE.getValue(), null, deviceIds, null,
                null);
        map.put("Online", onLineSum);
        Long offLineSum = this.countByStatusAndDeviceIds(DeviceStatusEnum.OFFLINE.getValue(), null, deviceIds, null,
                null);
        map.put("Offline", offLineSum);
        Long unKnownSum = this.countByStatusAndDeviceIds(DeviceStatusEnum.UNKNOWN.getValue(), null, deviceIds, null,
                null);
        map.put("Unknown", unKnownSum);
        return map;
    }

    /**
     * Same three status keys as countDeviceSumByStatus, but each maps to the matching device ids
     * instead of a count.
     */
    @Override
    public Map<String, List<String>> countDeviceIdsByStatus(List<String> deviceIds) {
        Map<String, List<String>> map = new HashMap<>();

        List<String> onLineDeviceIds = devicePersistence.selectDeviceIdsByStatus(deviceIds,
                DeviceStatusEnum.ONLINE.getValue());
        map.put("Online", onLineDeviceIds);

        List<String> offLineDeviceIds = devicePersistence.selectDeviceIdsByStatus(deviceIds,
                DeviceStatusEnum.OFFLINE.getValue());
        map.put("Offline", offLineDeviceIds);
        List<String> unknownDeviceIds = devicePersistence.selectDeviceIdsByStatus(deviceIds,
                DeviceStatusEnum.UNKNOWN.getValue());
        map.put("Unknown", unknownDeviceIds);

        return map;
    }

    /**
     * An empty template list returns null.
     */
    @Override
    public List<Device> queryByDeviceTemplateIds(List<String> deviceTemplateIds, String... fields) {
        if (Utils.isEmpty(deviceTemplateIds)) {
            return null;
        }

        return devicePersistence.selectByDeviceTemplateIds(deviceTemplateIds, fields);
    }

    /**
     * An empty id list counts as 0 without a query.
     */
    @Override
    public Long countStandaloneApBy(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return 0l;
        }

        return devicePersistence.countStandaloneApBy(deviceIds);
    }

    /**
     * Loads a fixed set of fourteen properties for the given ids, matched through the _id key;
     * devIds goes in unchecked and the three trailing arguments are null.
     */
    @Override
    public List<Device> qrySimpleInfoByDevIds(List<String> devIds) {
        List<String> specFields = new ArrayList<>();
        specFields.add("id");
        specFields.add("status");
        specFields.add("lastPingTime");
        specFields.add("deviceRunType");
        specFields.add("sysName");
        specFields.add("moduleType");
        specFields.add("macAddr");
        specFields.add("ipAddr");
        specFields.add("deviceTemId");
        specFields.add("updateTime");
        specFields.add("networkId");
        specFields.add("networkName");
        specFields.add("siteName");
        specFields.add("snmpPrivilege");

        Map<String, Object> conds = new HashMap<>();
        conds.put("_id", devIds);
        return devicePersistence.selectSpecFields(specFields, conds, null, null, null);
    }

    /**
     * No guard, unlike modifyDevSysInfoById below; an empty list still reaches persistence.
     */
    @Override
    public long modifyStatusAndPingTime(List<Device> devices) {
        return devicePersistence.updateStatusAndPingTime(devices);
    }

    /**
     * An empty list reports 0 modified without a call.
     */
    @Override
    public long modifyDevSysInfoById(List<Device> devices) {
        if (Utils.isEmpty(devices)) {
            return 0;
        }
        return devicePersistence.modifyDevSysInfoById(devices);
    }

    @Override
    public List<Device> queryByDeviceIds(List<String> deviceIds, String deviceRunType,
            Integer deviceStatus, List<String> deviceCategorys, String... fields) {
        return devicePersistence.selectByDeviceIds(deviceIds, deviceRunType, deviceStatus, deviceCategorys,
                fields);
    }

    @Override
    public List<Device> queryByNetworkIds(List<String> networkIds, String deviceRunType,
            Integer deviceStatus, List<String> deviceCategorys, String... fields) {
        return devicePersistence.selectByNetworkIds(networkIds, deviceRunType, deviceStatus, deviceCategorys,
                fields);
    }

    /**
     * Empty input returns a new empty map instead of null; the next three methods do the same with
     * a set and lists.
     */
    @Override
    public Map<String, Long> countNetworkAndDevTemByNetworkIds(List<String> networkIds) {
        if (Utils.isEmpty(networkIds)) {
            return Maps.newHashMap();
        }
        return devicePersistence.countNetworkAndDevTemByNetworkIds(networkIds);
    }

    @Override
    public Set<String> queryDeviceTemIdsByNetworkIds(List<String> networkIds) {
        if (Utils.isEmpty(networkIds)) {
            return Sets.newHashSet();
        }
        return devicePersistence.queryDeviceTemIdsByNetworkIds(networkIds);
    }

    @Override
    public List<Device> queryDeviceByNetworkIds(List<String> networkIds, boolean isManaged,
            String... fields) {
        if (Utils.isEmpty(networkIds)) {
            return Lists.newArrayList();
        }
        return devicePersistence.queryDeviceByNetworkIds(networkIds, isManaged, fields);
    }

    @Override
    public List<Device> queryDeviceInNetworkIds(List<String> networkIds, List<String> deviceTemIds,
            String devRunType, String... fields) {
        if (Utils.isEmpty(networkIds)) {
            return Lists.newArrayList();
        }
        return devicePersistence.queryDeviceInNetworkIds(networkIds, deviceTemIds, devRunType, fields);
    }

    /**
     * A null or negative size and page fall back to 10 and 1, but zero is kept. Paging keys and
     * the sort map are written into the caller's search map, and ten fixed properties are
     * requested.
     */
    @Override
    public List<Device> pageDevicesByMap(Integer pageNo, Integer pageSize,
            Map<String, String> sorts, Map<String, Object> serach) {
        if (pageSize == null || pageSize < 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo < 0) {
            pageNo = 1;
        }
        if (Utils.isEmpty(sorts)) {
            sorts = new LinkedMap();
            sorts.put("updateTime", "DESC");
        }
        serach.put("pageNo", pageNo);
        serach.put("pageSize", pageSize);
        serach.put("sorts", sorts);
        return devicePersistence.pageDevicesPro(serach, "sysName", "ipAlias", "ipAddr", "networkName",
                "moduleType", "macAddr", "status", "siteName", "deviceType", "updateTime");
    }

    /**
     * Uses selectDeviceById, a different persistence call from queryDeviceById, and takes no field
     * list.
     */
    @Override
    public Device queryDeviceByDeviceId(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return devicePersistence.selectDeviceById(deviceId);
    }

    @Override
    public Long countDevicesByMap(Map<String, Object> serach) {
        return devicePersistence.conutDevicesByMap(serach);
    }

    /**
     * An empty id list returns null; the map-based overload of queryIn below has no guard.
     */
    @Override
    public List<Device> queryIn(List<String> deviceIds, String... fileds) {
        if (Utils.isEmpty(deviceIds)) {
            return null;
        }
        return devicePersistence.queryIn(deviceIds, fileds);
    }

    @Override
    public List<Device> queryInMacs(List<String> deviceMacs, String... fileds) {
        if (Utils.isEmpty(deviceMacs)) {
            return null;
        }
        return devicePersistence.queryInMacs(deviceMacs, fileds);
    }

    /**
     * No guard; a null or empty MAC goes to persistence.
     */
    @Override
    public Device queryByMac(String deviceMac, String... fileds) {
        return devicePersistence.queryByMac(deviceMac, fileds);
    }

    @Override
    public long updateSpecifiedExtInfo(List<DeviceExtInfo> devices, List<String> fieldNames) {
        return devicePersistence.updateSpecifiedExtInfo(devices, fieldNames);
    }

    /**
     * A null device returns null; includeFieldNames is passed unchecked.
     */
    @Override
    public List<Device> queryByDevice(Device device, List<String> includeFieldNames) {
        if (device == null) {
            return null;
        }
        return devicePersistence.queryByDevice(device, includeFieldNames);
    }

    @Override
    public Device queryBy(String deviceId, String... includeNames) {
        return devicePersistence.queryBy(deviceId, includeNames);
    }

    @Override
    public List<Device> queryIn(Map<String, Object> inParams, String... fields) {
        return devicePersistence.queryIn(inParams, fields);
    }

    /**
     * Update overload limited to the named properties; an empty list is a no-op.
     */
    @Override
    public void updateDevices(List<Device> devices, String... updateNames) {
        if (Utils.isEmpty(devices)) {
            return;
        }
        devicePersistence.updateDevices(devices, updateNames);
    }

    @Override
    public void removeMigrationData() {
        devicePersistence.removeMigrationData();
    }

    /**
     * True only when a device exists for the id and has a non-empty run type; an empty id, a
     * missing device or a blank run type all give false. Only deviceRunType is loaded.
     */
    @Override
    public boolean checkDevice(String deviceId) {
        if (!Utils.isEmpty(deviceId)) {
            Device device = devicePersistence.queryDeviceById(deviceId, "deviceRunType");
            if (device == null || Utils.isEmpty(device.getDeviceRunType())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Indexes the loaded devices by id; an empty id list gives an empty map, and if two devices
     * share an id the later one wins.
     */
    @Override
    public Map<String, Device> getId2Device(List<String> deviceIds, String... fields) {
        Map<String, Device> rs = new HashMap<>();
        if (Utils.isEmpty(deviceIds)) {
            return rs;
        }
        List<Device> devices = devicePersistence.queryIn(deviceIds, fields);
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                rs.put(device.getId(), device);
            }
        }
        return rs;
    }

    /**
     * Returns 0 when the DTO is null or has no device id; otherwise returns the persistence
     * result.
     */
    @Override
    public long modifyDeviceInfos(GeneralDeviceDto device) {
        if (null != device && !Utils.isEmpty(device.getDeviceId())) {
            return devicePersistence.modifyDeviceInfos(device);
        }
        return 0;
    }

    /**
     * Always restricts to run type "1", the code counted as managed in queryCountByNetworkId, and
     * requests eleven fixed properties. A null or negative page and size fall back to 1 and 10,
     * with newest updateTime first.
     */
    @Override
    public List<Device> queryDevcieByDashboard(List<String> deviceIds, List<String> networkIds, String ip,
            String modelName, String deviceType, String networkName, String sysName, Integer pageNo,
            Integer pageSize, Map<String, String> sorts) {
        if (pageSize == null || pageSize < 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo < 0) {
            pageNo = 1;
        }
        if (Utils.isEmpty(sorts)) {
            sorts = new LinkedMap();
            sorts.put("updateTime", "DESC");
        }
        Map<String, Object> inputMap = Maps.newHashMap();
        inputMap.put("pageNo", pageNo);
        inputMap.put("pageSize", pageSize);
        inputMap.put("sorts", sorts);
        inputMap.put("deviceRunType", "1");

        // networkIds is added whenever it is non-null, so an empty list still goes in as a filter;
        // the other filters are added only when non-empty.
        if (null != networkIds) {
            inputMap.put("network", networkIds);
        }

        if (!Utils.isEmpty(ip)) {
            inputMap.put("ip", ip);
        }
        if (!Utils.isEmpty(sysName)) {
            inputMap.put("sysName", sysName);
        }
        if (!Utils.isEmpty(modelName)) {
            inputMap.put("modelName", modelName);
        }

        if (!Utils.isEmpty(deviceType)) {
            inputMap.put("deviceType", deviceType);
        }

        if (!Utils.isEmpty(networkName)) {
            inputMap.put("networkName", networkName);
        }

        if (!Utils.isEmpty(deviceIds)) {
            inputMap.put("deviceIds", deviceIds);
        }
        return devicePersistence.pageDevicesPro(inputMap, "networkId", "macAddr", "siteName",
                "deviceSecondaryType", "deviceTemId", "moduleType", "status", "sysName", "networkName", "ipAddr",
                "deviceType");
    }

    /**
     * Sets every filter key, null values included, together with run type "1"; the paging variant
     * above adds a key only when it carries a value.
     */
    @Override
    public Long countDevcieByDashboard(List<String> deviceIds, List<String> networkIds, String ip,
            String modelName, String deviceType, String networkName, String sysName) {

        Map<String, Object> inputMap = Maps.newHashMap();
        inputMap.put("deviceRunType", "1");

        inputMap.put("network", networkIds);

        inputMap.put("ip", ip);

        inputMap.put("sysName", sysName);

        inputMap.put("modelName", modelName);

        inputMap.put("deviceType", deviceType);

        inputMap.put("networkName", networkName);

        inputMap.put("deviceIds", deviceIds);

        return devicePersistence.pageCount(inputMap);

    }

    @Override
    public void dropData() {
        devicePersistence.dropData();

    }

    @Override
    public List<Device> queryDevcieByRunType(String runType, String... fields) {
        return devicePersistence.queryDevcieByRunType(runType, fields);
    }

    /**
     * An empty template id returns null.
     */
    @Override
    public List<Device> queryByDeviceTemplateId(String deviceTemId, String... fields) {
        if (Utils.isEmpty(deviceTemId)) {
            return null;
        }
        return devicePersistence.queryByDeviceTemplateId(deviceTemId, fields);
    }

    /**
     * An empty network list returns null.
     */
    @Override
    public List<Device> queryByNetworkIdsSortIp(List<String> networkIds, String... fields) {
        if (Utils.isEmpty(networkIds)) {
            return null;
        }
        return devicePersistence.queryByNetworkIdsSortIp(networkIds, fields);
    }

    /**
     * An empty AC id list returns a new empty list.
     */
    @Override
    public List<String> queryAPIdsByAcIds(List<String> acIds) {
        if (Utils.isEmpty(acIds)) {
            return new ArrayList<>();
        }
        return devicePersistence.queryAPIdsByAcIds(acIds);
    }

    /**
     * Requires a device id and sysName; location and contact may be empty and are passed as given.
     * Returns 0 when skipped.
     */
    @Override
    public long modifyBasic(String deviceId, String sysName, String sysLocation, String sysContact) {
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(sysName)) {
            return 0;
        }
        return devicePersistence.modifyBasic(deviceId, sysName, sysLocation, sysContact);
    }

    @Override
    public Map<String, Long> countDeviceRunTypeDevice(List<String> networkIds) {
        return devicePersistence.countDeviceRunTypeDevice(networkIds);
    }

    @Override
    public List<Device> queryByMacsAndRunType(List<String> macs, String runType, String... fields) {
        return devicePersistence.queryByMacsAndRunType(macs, runType, fields);
    }

    @Override
    public List<Device> queryRebootingDevices(List<String> deviceIds, String... fields) {
        return devicePersistence.queryRebootingDevices(deviceIds, fields);
    }

    /**
     * No defaults or guards: paging, search and sort maps go to persistence unchanged.
     */
    @Override
    public List<Device> pageDeviceByNetworkIdsAndType(List<String> networkIds, List<String> ids,
            List<String> types, String runType, LinkedMap<String, String> serachMap, Integer pageNo,
            Integer pageSize, LinkedMap<String, String> map, String... fields) throws Exception {
        return devicePersistence.pageDeviceByNetworkIdsAndType(networkIds, ids, types, runType, serachMap,
                pageNo, pageSize, map, fields);
    }

    /**
     * Takes the same filters as the paging method above, without paging or sort.
     */
    @Override
    public Long countDeviceByNetworkIdsAndType(List<String> networkIds, List<String> ids,
            List<String> types, String runType, LinkedMap<String, String> serachMap) throws Exception {
        return devicePersistence.countDeviceByNetworkIdsAndType(networkIds, ids, types, runType,
                serachMap);
    }
}
