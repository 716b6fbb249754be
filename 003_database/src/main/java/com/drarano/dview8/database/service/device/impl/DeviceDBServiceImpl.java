/*
 * A Spring service that sits between device callers and DevicePersistence. Most methods check
 * their arguments for null or empty values and then either return a fixed result (null, zero or an
 * empty collection) or forward to the persistence method of matching purpose. Some methods build
 * condition maps from a Device or from loose parameters, fill in default page size, page number
 * and sort order, copy caller keys to the key names the persistence query reads, or call
 * persistence several times and combine the counts. The only state is the injected persistence
 * reference, so no method keeps data between calls and none depends on call order. What an empty
 * input returns varies by method (null, 0 or a new empty collection), so callers must check each
 * case.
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
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.DevicePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean; besides the injected persistence reference it holds no fields, so
 * every result comes straight from persistence.
 */
@Service
public class DeviceDBServiceImpl implements DeviceDBService {

    /**
     * Set by Spring field injection; nearly every method reads it, so an instance built with new
     * outside the container has a null reference here.
     */
    @Autowired
    private DevicePersistence devicePersistence;

    @Override
    public Device queryDeviceById(String deviceId, String... includeFields) {
        // An empty id returns null without reaching persistence; includeFields is passed through
        // as given, including an empty varargs array.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return devicePersistence.queryBy(deviceId, includeFields);
    }

    @Override
    public Device queryByMacAndNetId(String macAddr, String networkId) {
        // Null is returned only when both values are empty; if just one is empty, the lookup still
        // runs with both values as passed.
        if (Utils.isEmpty(macAddr) && Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.queryByMacAndNetId(macAddr, networkId);
    }

    @Override
    public void createDevices(List<Device> devices) {
        // An empty list skips the persistence call; nothing is returned, so the caller cannot tell
        // a skip from a write.
        if (Utils.isEmpty(devices)) {
            return;
        }
        devicePersistence.createDevices(devices);
    }

    @Override
    public void updateDevices(List<Device> devices) {
        // As in createDevices, an empty list is a silent no-op.
        if (Utils.isEmpty(devices)) {
            return;
        }
        devicePersistence.updateDevices(devices);
    }

    @Override
    public void deleteDevices(List<String> deviceIds) {
        // The call happens only for a non-empty id list; otherwise the method does nothing.
        if (!Utils.isEmpty(deviceIds)) {
            devicePersistence.deleteDevices(deviceIds);
        }
    }

    /**
     * 查询网络下的设备，只返回基本字段
     */
    @Override
    public List<Device> queryDeviceByNetworkId(String networkId) {
        // An empty network id returns null rather than an empty list.
        if (Utils.isEmpty(networkId)) {
            return null;
        }
        List<Device> multiDevices = devicePersistence.queryDeviceByNetworkId(networkId);
        List<Device> singleDevices = null;
        // A null or empty persistence result leaves singleDevices null, so a network with no
        // devices also gives null.
        if (multiDevices != null && multiDevices.size() > 0) {
            singleDevices = new ArrayList<Device>();
            Device singleDevice = null;
            for (Device device : multiDevices) {
                // Each copy holds only id, IP, MAC, device type, sysObjectId and discovery time;
                // every other field keeps Device's default, and setting fields on the copies
                // leaves the persistence objects unchanged.
                singleDevice = new Device();
                singleDevice.setId(device.getId());
                singleDevice.setIpAddr(device.getIpAddr());
                singleDevice.setMacAddr(device.getMacAddr());
                singleDevice.setDeviceType(device.getDeviceType());
                singleDevice.setSysObjectId(device.getSysObjectId());
                singleDevice.setDiscoveryTime(device.getDiscoveryTime());
                singleDevices.add(singleDevice);
            }
        }
        return singleDevices;
    }

    @Override
    public List<Device> queryAllByNetworkId(String networkId) {
        // Unlike queryDeviceByNetworkId, this returns the persistence list as is, with all fields,
        // and does not turn an empty result into null.
        if (networkId != null && !Utils.isEmpty(networkId)) {
            List<Device> multiDevices = devicePersistence.queryDeviceByNetworkId(networkId);
            return multiDevices;
        }
        return null;
    }

    @Override
    public long queryCount(Device device) {
        // A null device leaves params null, and it is handed to persistence as is. This count
        // filters on the same ten keys as queryDevices.
        Map<String, Object> params = null;
        if (device != null) {
            params = new HashMap<String, Object>();
            // A null getter value is still put as a null entry; how a null entry affects the
            // filter is decided by persistence.
            params.put("siteName", device.getSiteName());
            params.put("networkId", device.getNetworkId());
            params.put("id", device.getId());
            params.put("ipAddr", device.getIpAddr());
            params.put("moduleType", device.getModuleType());
            params.put("deviceRunType", device.getDeviceRunType());
            params.put("deviceTemId", device.getDeviceTemId());
            params.put("macAddr", device.getMacAddr());
            params.put("sysName", device.getSysName());
            params.put("networkName", device.getNetworkName());
        }
        return devicePersistence.queryCount(params);
    }

    @Override
    public List<Device> queryDevices(Device device, Integer pageSize, Integer pageNo, Map<String, String> sorts) {
        // Uses the same ten keys as queryCount, so a count and a page built from the same Device
        // use the same filters.
        Map<String, Object> params = null;
        if (device != null) {
            params = new HashMap<String, Object>();
            params.put("networkId", device.getNetworkId());
            params.put("id", device.getId());
            params.put("ipAddr", device.getIpAddr());
            params.put("moduleType", device.getModuleType());
            params.put("deviceRunType", device.getDeviceRunType());
            params.put("deviceTemId", device.getDeviceTemId());
            params.put("macAddr", device.getMacAddr());
            params.put("siteName", device.getSiteName());
            params.put("sysName", device.getSysName());
            params.put("networkName", device.getNetworkName());
        }
        // Non-positive or missing values fall back to defaults: pageSize 0 and pageNo -3 become 10
        // and 1.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }
        if (sorts == null || sorts.isEmpty()) {
            // LinkedMap keeps insertion order, which keeps sort priority when there are several
            // keys; a caller's non-empty sorts map is used unchanged.
            sorts = new LinkedMap();
            sorts.put("createTime", "DESC");
        }
        return devicePersistence.queryDevices(params, pageSize, pageNo, sorts);
    }

    @Override
    public List<Device> queryAll(String... includeFields) {
        // No guard: includeFields goes straight to persistence.
        return devicePersistence.selectAll(includeFields);
    }

    /**
     * Devices of the device's network and run type; either may be left empty, not both.
     */
    @Override
    public List<Device> queryAllByNetworkAndType(Device device) {
        if (device == null) {
            return null;
        }
        if (Utils.isEmpty(device.getNetworkId()) && Utils.isEmpty(device.getDeviceRunType())) {
            return null;
        }
        // The list holds at most one id, the device's own network; it stays empty when only the
        // run type is set.
        List<String> networkIds = new ArrayList<>();
        if (!Utils.isEmpty(device.getNetworkId())) {
            networkIds.add(device.getNetworkId());
        }
        // An empty network list or run type adds no filter; the device type list stays empty.
        return devicePersistence.queryDeviceByNetworkIdsAndTYpe(networkIds, null, device.getDeviceRunType());
    }

    @Override
    public List<Device> queryByNetworkAndRunType(String networkId, String runType, String... includeFields) {
        // Both values are required here, whereas queryAllByNetworkAndType needs only one of them.
        if (Utils.isEmpty(networkId) || Utils.isEmpty(runType)) {
            return null;
        }
        return devicePersistence.queryByNetworkAndRunType(networkId, runType, includeFields);
    }

    @Override
    public DeviceCount queryCountByNetworkId(String networkId) {
        if (Utils.isEmpty(networkId)) {
            return null;
        }

        // One map is reused for all four counts; each put replaces deviceRunType, so networkId
        // stays and only the run type changes between calls.
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("networkId", networkId);

        DeviceCount supportedDeviceCount = new DeviceCount();
        conditions.put("deviceRunType", "0");
        Long unManagedCount = devicePersistence.queryCount(conditions);
        // The unmanaged count is stored as a Long, while the next three go through intValue
        // because their setters take int.
        supportedDeviceCount.setUnManagedCount(unManagedCount);

        conditions.put("deviceRunType", "1");
        Long managedCount = devicePersistence.queryCount(conditions);
        supportedDeviceCount.setManagedCount(managedCount.intValue());

        conditions.put("deviceRunType", "2");
        Long ignoredCount = devicePersistence.queryCount(conditions);
        supportedDeviceCount.setIgnoredCount(ignoredCount.intValue());

        conditions.put("deviceRunType", "3");
        Long conflictedCount = devicePersistence.queryCount(conditions);
        supportedDeviceCount.setConflictedCount(conflictedCount.intValue());
        // The discovery count is the sum of the four Long counts, taken before any narrowing: 3 +
        // 5 + 1 + 0 gives 9. Run types other than "0" to "3" are not included.
        supportedDeviceCount.setDiscoveryCount((unManagedCount + managedCount + ignoredCount + conflictedCount));
        return supportedDeviceCount;
    }

    @Override
    public List<Device> queryDeviceIn(List<String> ids) {
        // Only null is rejected; an empty list is forwarded to persistence.
        if (ids == null) {
            return null;
        }
        return devicePersistence.queryDeviceIn(ids);
    }

    @Override
    public List<Device> queryDeviceInIds(List<String> ids) {
        // Same behaviour and persistence call as queryDeviceIn.
        if (ids == null) {
            return null;
        } else {
            return devicePersistence.queryDeviceIn(ids);
        }
    }

    @Override
    public List<Device> queryDeviceBySysObjIds(List<String> sysObjIds) {
        // Only null is rejected; an empty id list is forwarded.
        if (sysObjIds == null) {
            return null;
        } else {
            return devicePersistence.queryDeviceBySysObjIds(sysObjIds);
        }
    }

    /**
     * 根据条件进行设备翻页
     */
    @Override
    public List<Device> pageDevicesPro(Map<String, Object> conditions, String... includeFields) {
        // The map is forwarded unchanged, so no paging keys are added here, unlike likeDevices and
        // pageDevicesByMap, which put pageNo, pageSize and sorts.
        if (conditions == null) {
            return null;
        }
        return devicePersistence.pageDevicesPro(conditions, includeFields);
    }

    /**
     * 根据条件进行设备翻页
     */
    @Override
    public List<Device> pageDevices(Map<String, Object> conditions) {
        // Same persistence call as pageDevicesPro, with no include fields.
        if (conditions == null) {
            return null;
        }
        return devicePersistence.pageDevicesPro(conditions);
    }

    /**
     * 查询设备数量
     */
    @Override
    public Long pageCount(Map<String, Object> conditions) {
        // A null map gives 0L, not null, so the result can be unboxed directly.
        if (conditions == null) {
            return 0L;
        }
        return devicePersistence.pageCount(conditions);
    }

    @Override
    public Device queryDeviceByIpAddrNetworkIdAndType(String ipAddr, String networkId, String deviceType,
            String... includeFields) {
        // Null is returned only when all three values are empty; any one of them is enough to run
        // the lookup.
        if (Utils.isEmpty(ipAddr) && Utils.isEmpty(deviceType) && Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.selectDeviceByIpAddrNetworkIdAndType(ipAddr, networkId, deviceType, includeFields);
    }

    /**
     * 已废弃，始终返回 null
     */
    @Override
    @Deprecated
    public List<Device> queryPageDeviceByStatus(Integer status, String networkId, Integer pageNo, Integer pageSize,
            List<String> deviceIds) {
        if (pageSize == null || pageSize <= 0) {
            pageSize = 5;
        }
        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }
        return null;
    }

    /**
     * 根据设备状态和网络id统计设备数量
     */
    @Override
    public Long countPageDeviceByStatus(Integer status, String networkId, List<String> deviceIds) {
        // No guards: a null status, network id or id list reaches persistence as is.
        return devicePersistence.countPageByStatus(status, networkId, deviceIds);
    }

    /**
     * 根据行政区域结构和设备条件分页查询设备
     */
    @Override
    public List<Device> pageDeviceBySiteHierarchys(List<SiteHierarchy> siteHierarchys,
            Map<String, Object> conditions, Integer pageNo, Integer pageSize, String... includeFields) {
        // pageNo and pageSize are passed without defaults, unlike queryDevices, so null or zero
        // values reach persistence.
        return devicePersistence.pageDeviceBySiteHierarchys(siteHierarchys, conditions, pageNo, pageSize,
                includeFields);
    }

    /**
     * 根据行政区域结构和设备条件查询设备总数
     */
    @Override
    public int countDeviceBySiteHierarchys(List<SiteHierarchy> siteHierarchys, Map<String, Object> conditions) {
        return devicePersistence.countDeviceBySiteHierarchys(siteHierarchys, conditions);
    }


    /**
     * 根据设备id和凭据信息，更新设备的凭据id
     */
    @Override
    public void updateCreditByDeviceId(String deviceId, Credit credit, AccountCredit readAccountCredit,
            AccountCredit writeAccountCredit) {
        // The update is skipped when the id is empty or all three credit objects are null; if any
        // one of them is set, all three are forwarded, nulls included.
        if (Utils.isEmpty(deviceId) || (credit == null && readAccountCredit == null && writeAccountCredit == null)) {
            return;
        }
        devicePersistence.updateCreditByDeviceId(deviceId, credit, readAccountCredit, writeAccountCredit);
    }

    /**
     * 分页查询设备，支持like查询
     */
    @Override
    public List<Device> likeDevices(Map<String, Object> conditions, Integer pageNo, Integer pageSize,
            Map<String, String> sorts, String... includeFields) {
        // Non-positive values are replaced: pageSize 10 and pageNo 1 are the defaults.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }
        // The map must be non-null because it is read without a check. Each cast assumes the
        // stored type, and a value of another type throws ClassCastException. Values are copied to
        // the names persistence reads: networkIds to network, ipAddr to ip, vendor to vendorName,
        // deviceTemplateIds to deviceTemIds, startDate to startTime, endDate to endTime. The
        // original keys stay, and the caller's map is modified.
        if (!Utils.isEmpty((List<String>) conditions.get("networkIds"))) {
            conditions.put("network", conditions.get("networkIds"));
        }
        if (!Utils.isEmpty((String) conditions.get("ipAddr"))) {
            conditions.put("ip", conditions.get("ipAddr"));
        }
        if (!Utils.isEmpty((String) conditions.get("vendor"))) {
            conditions.put("vendorName", conditions.get("vendor"));
        }
        // This key is copied only when its value is a List, so any other type is skipped instead
        // of failing a cast.
        if (null != conditions.get("deviceTemplateIds")
                && conditions.get("deviceTemplateIds") instanceof List<?>) {
            conditions.put("deviceTemIds", conditions.get("deviceTemplateIds"));
        }

        if (!Utils.isEmpty((String) conditions.get("startDate"))) {
            conditions.put("startTime", conditions.get("startDate"));
        }
        if (!Utils.isEmpty((String) conditions.get("endDate"))) {
            conditions.put("endTime", conditions.get("endDate"));
        }
        // Paging and sorting are written into the same map, overwriting any values the caller set;
        // sorts is not defaulted here, so a null sorts map is passed as null.
        conditions.put("pageNo", pageNo);
        conditions.put("pageSize", pageSize);
        conditions.put("sorts", sorts);
        return devicePersistence.pageDevicesPro(conditions, includeFields);
    }

    /**
     * 分页查询设备数量，支持like查询
     */
    @Override
    public Long likeCount(Map<String, Object> conditions) {
        // No key copying is done here; if a map is reused after likeDevices, pageCount also
        // receives the copied keys plus pageNo, pageSize and sorts.
        if (conditions == null) {
            return 0L;
        }
        return devicePersistence.pageCount(conditions);
    }

    @Override
    public Map<String, Map<String, Long>> countVariousRunType(String networkId) {
        // The network id is forwarded without a check, even when null.
        return devicePersistence.countVariousRunType(networkId);
    }

    /**
     * 根据状态，设备运行类型，设备id，网络id，排除id 统计设备数量
     */
    @Override
    public Long countByStatusAndDeviceIds(Integer status, String runType, List<String> deviceIds,
            List<String> networkIds, List<String> extraIds) {
        // No guards; every filter, including null ones, is passed to persistence.
        return devicePersistence.countByStatusAndDeviceIds(status, runType, deviceIds, networkIds, extraIds);
    }

    /**
     * 根据状态，设备运行类型，设备id，网络id，排除id 统计网络数量
     */
    @Override
    public Long countByStatusAndNetworkIds(Integer status, String runType, List<String> deviceIds,
            List<String> networkIds, List<String> extraIds) {
        // Takes the same arguments as countByStatusAndDeviceIds but forwards them to a different
        // persistence count.
        return devicePersistence.countByStatusAndNetworkIds(status, runType, deviceIds, networkIds, extraIds);
    }

    /**
     * 根据设备的类型，设备的运行类型，网络ids，设备模板的Id数目
     */
    @Override
    public Long countByDevTypeAndDevRunTypeAndNetworkIds(String devType, String devRunType, String templateId,
            List<String> networkIds, String modelName) {
        // Forwarded without checks; null filters reach persistence.
        return devicePersistence.countByDevTypeAndDevRunTypeAndNetworkIds(devType, devRunType, templateId, networkIds,
                modelName);
    }

    /**
     * 搜索指定状态网络下指定的设备 id 集合
     */
    @Override
    public List<String> queryIdsByNetworkIdsAndDeviceCategory(List<String> networkIds, String deviceType, List<String> devTempIds,
            Integer status, List<String> deviceIds) {
        // Forwarded unchanged; an empty list is passed on, not short-circuited.
        return devicePersistence.selectIdsByNetworkIdsAndDeviceCategory(networkIds, deviceType, devTempIds, status, deviceIds);
    }

    @Override
    public Map<Integer, Integer> queryGroupCountByStatusAndNetworkId(String networkId, String siteName) {
        // An empty network id returns null; siteName is not checked and may be null.
        if (Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.selectGroupCountByStatusAndNetworkId(networkId, siteName);
    }

    /**
     * 根据设备类型，设备类型二级，设备id，统计设备数量
     */
    @Override
    public Long countByType(String type, String secondaryType, List<String> deviceIds) {
        // No guards on the type values or the id list.
        return devicePersistence.countByType(type, secondaryType, deviceIds);
    }

    /**
     * 根据厂商，设备类型，网络id，设备模板id，查询设备
     */
    @Override
    public List<Device> queryByVendorAndTypeNetAndTmplt(String vendor, String type, String networkId, String templtId) {
        // All four filters are forwarded without checks.
        return devicePersistence.selectByVendorAndTypeNetAndTmplt(vendor, type, networkId, templtId);
    }

    @Override
    public List<Device> queryDeviceByNetworkIdUndressed(String networkId) {
        // Unlike queryDeviceByNetworkId, this returns full persistence objects with no empty-id
        // check, so an empty id still reaches persistence.
        return devicePersistence.queryDeviceByNetworkId(networkId);
    }

    /**
     * 根据ids分页查询
     */
    @Override
    public List<Device> queryByIdsPage(List<String> ids, Integer pageNo, Integer pageSize) {
        // An empty id list returns null without a query.
        if (Utils.isEmpty(ids)) {
            return null;
        }
        // Only negative values are replaced; zero is kept, whereas queryDevices also replaces
        // zero.
        if (pageSize == null || pageSize < 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo < 0) {
            pageNo = 1;
        }
        // Converts the 1-based page number to a row offset: pageNo 3 with pageSize 20 skips 40
        // rows and takes 20.
        return devicePersistence.selectByIdsPage(ids, (pageNo - 1) * pageSize, pageSize);
    }

    /**
     * 根据ids分页统计数量
     */
    @Override
    public Long countByIdsPage(List<String> ids) {
        // Returns zero as a Long, so the empty case is never null.
        if (Utils.isEmpty(ids)) {
            return Long.valueOf(0L);
        }
        return devicePersistence.countByIdsPage(ids);
    }

    @Override
    public List<String> queryByNetworkIds(List<String> networkIds) {
        // An empty list returns null, while queryByNetworkIdsAndRunType returns an empty list in
        // the same case.
        if (Utils.isEmpty(networkIds)) {
            return null;
        }
        return devicePersistence.selectByNetworkIds(networkIds);
    }

    /**
     * 查询指定网络下指定状态的设备
     */
    @Override
    public List<String> queryByNetworkIdsAndRunType(List<String> networkIds, String runType) {
        // A new empty list is returned, so callers can iterate without a null check; runType is
        // not checked.
        if (Utils.isEmpty(networkIds)) {
            return new ArrayList<>();
        }
        return devicePersistence.selectByNetworkIdsAndRunType(networkIds, runType);
    }

    @Override
    public Device queryByIpAndNetId(String ipAddr, String networkId) {
        // Null is returned only when both are empty; one value alone still triggers the lookup.
        if (Utils.isEmpty(ipAddr) && Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.selectByIpAndNetId(ipAddr, networkId);
    }

    /**
     * 查询指定 网络内不被管理的设备ip
     */
    @Override
    public List<String> queryIgnoreIpByNetworkId(String networkId) {
        // Forwarded without checks, even for an empty network id.
        return devicePersistence.selectIgnoreIpByNetworkId(networkId);
    }

    @Override
    public PageUtils<Device> pageDevicesByDeviceIds(Map<String, Object> conditions) {
        // The map goes straight through; the PageUtils result is built by persistence.
        return devicePersistence.pageDevicesByDeviceIds(conditions);
    }

    @Override
    public List<String> queryAlarmDeviceIds(String alarmLevel, String deviceType, List<String> deviceIds,
            List<String> networkIds, String runType, List<String> loginUserIds) {
        // All filters, including the login user ids, are forwarded unchanged.
        return devicePersistence.selectAlarmDeviceIds(alarmLevel, deviceType, deviceIds, networkIds, runType,
                loginUserIds);
    }

    @Override
    public List<String> queryAlarmDeviceIds2(String alarmLevel, String deviceType, List<String> deviceIds,
        List<String> networkIds, String runType, List<String> loginUserIds, boolean b) {
        // Same filters as queryAlarmDeviceIds plus a boolean passed unchanged as the last argument
        // to a separate persistence query.
        return devicePersistence.selectAlarmDeviceIds2(alarmLevel, deviceType, deviceIds, networkIds, runType,
            loginUserIds, b);
    }

    @Override
    public long countByDiscoveryStatus(String networkId, int discoveryStatus) {
        // Forwarded without a check on the network id.
        return devicePersistence.countByDiscoveryStatus(networkId, discoveryStatus);
    }

    @Override
    public List<Device> queryDeviceByNetworkIdsAndType(List<String> networkIds, List<String> templateIds,
            String deviceType, String... includeFields) {
        // Same persistence query as queryAllByNetworkAndType, but it takes the caller's template
        // ids and include fields and checks nothing.
        return devicePersistence.queryDeviceByNetworkIdsAndTYpe(networkIds, templateIds, deviceType, includeFields);
    }

    @Override
    public Device queryByMacAndRunType(String macAddr, String runType) {
        // Only a null MAC is rejected; an empty string and a null run type are forwarded.
        if (macAddr == null) {
            return null;
        }
        return devicePersistence.selectByMacAndRunType(macAddr, runType);
    }

    @Override
    public List<Device> queryDeviceByMacAddrsAndNetworkId(List<String> macs, String networkId) {
        // Both the MAC list and the network id are required; either one empty returns null.
        if (Utils.isEmpty(macs) || Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.selectDeviceByMacAddrsAndNetworkId(macs, networkId);
    }

    @Override
    public List<Device> queryDeviceByIpAddrsAndNetworkId(List<String> ips, String networkId, String... includeFields) {
        // Both the IP list and the network id are required; include fields are passed through.
        if (Utils.isEmpty(ips) || Utils.isEmpty(networkId)) {
            return null;
        }
        return devicePersistence.selectDeviceByIpAddrsAndNetworkId(ips, networkId, includeFields);
    }

    /**
     * @see com.drarano.dview8.database.service.device.DeviceDBService#queryWithConditions(java.util.Map, java.lang.String[])
     */
    @Override
    public List<Device> queryWithConditions(Map<String, Object> conditions, String... includeFields) {
        // A null or empty map returns null rather than querying with no filter.
        if (Utils.isEmpty(conditions)) {
            return null;
        }
        return devicePersistence.queryWithConditions(conditions, includeFields);
    }

    @Override
    public Long countByDevTypeAndDevRunType(String deviceType, String deviceRunType, List<String> deviceIds) {
        // Forwarded without checks on any of the three filters.
        return devicePersistence.countByDevTypeAndDevRunType(deviceType, deviceRunType, deviceIds);
    }

    @Override
    public List<Device> queryDevciesCanPlaced2Rack(List<String> deviceIds, Device cond, Integer pageNo,
            Integer pageSize, Map<String, String> sorts) {
        // Only null values are replaced, so zero or negative page values pass through; the default
        // sort is updateTime descending, not createTime as in queryDevices.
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
        return devicePersistence.queryDevciesCanPlaced2Rack(deviceIds, cond, pageNo, pageSize, sorts);
    }

    @Override
    public long queryCountCanPlaced2Rack(List<String> deviceIds, Device cond) {
        // Forwarded unchanged; the count uses the same id list and condition as the page query.
        return devicePersistence.queryCountCanPlaced2Rack(deviceIds, cond);
    }

    @Override
    public Map<String, Long> countDeviceSumByStatus(List<String> deviceIds) {
        // Three separate counts through this class's countByStatusAndDeviceIds, with null run
        // type, network ids and excluded ids. Only the three status values under the keys Online,
        // Offline and Unknown are counted.
        Map<String, Long> result = new HashMap<>();
        result.put("Online", this.countByStatusAndDeviceIds(DeviceStatusEnum.ONLINE.getValue(), null, deviceIds, null,
                null));
        result.put("Offline", this.countByStatusAndDeviceIds(DeviceStatusEnum.OFFLINE.getValue(), null, deviceIds, null,
                null));
        result.put("Unknown", this.countByStatusAndDeviceIds(DeviceStatusEnum.UNKNOWN.getValue(), null, deviceIds, null,
                null));
        return result;
    }

    @Override
    public Map<String, List<String>> countDeviceIdsByStatus(List<String> deviceIds) {
        // Uses the same three keys as countDeviceSumByStatus, but each value is the list of
        // matching ids from selectDeviceIdsByStatus, not a count.
        Map<String, List<String>> result = new HashMap<>();
        result.put("Online",
                devicePersistence.selectDeviceIdsByStatus(deviceIds, DeviceStatusEnum.ONLINE.getValue()));
        result.put("Offline",
                devicePersistence.selectDeviceIdsByStatus(deviceIds, DeviceStatusEnum.OFFLINE.getValue()));
        result.put("Unknown",
                devicePersistence.selectDeviceIdsByStatus(deviceIds, DeviceStatusEnum.UNKNOWN.getValue()));
        return result;
    }

    @Override
    public List<Device> queryByDeviceTemplateIds(List<String> templateIds, String... includeFields) {
        // An empty template list returns null without a query.
        if (Utils.isEmpty(templateIds)) {
            return null;
        }
        return devicePersistence.selectByDeviceTemplateIds(templateIds, includeFields);
    }

    @Override
    public Long countStandaloneApBy(List<String> ids) {
        // An empty id list gives 0L instead of a query.
        if (Utils.isEmpty(ids)) {
            return 0L;
        }
        return devicePersistence.countStandaloneApBy(ids);
    }

    @Override
    public List<Device> qrySimpleInfoByDevIds(List<String> deviceIds) {
        // Projects a fixed set of fourteen fields, so other Device fields in the result stay at
        // their defaults.
        List<String> includeFields = new ArrayList<>();
        includeFields.add("id");
        includeFields.add("status");
        includeFields.add("lastPingTime");
        includeFields.add("deviceRunType");
        includeFields.add("sysName");
        includeFields.add("moduleType");
        includeFields.add("macAddr");
        includeFields.add("ipAddr");
        includeFields.add("deviceTemId");
        includeFields.add("updateTime");
        includeFields.add("networkId");
        includeFields.add("networkName");
        includeFields.add("siteName");
        includeFields.add("snmpPrivilege");

        // Each key is a field and operator pair, here id with in; arrays hash by identity, so a
        // lookup with a new but equal array would not find this entry. deviceIds is not checked
        // and may be null.
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[] { "id", "in" }, deviceIds);
        // The third argument is passed as null.
        return devicePersistence.selectSpecFields(includeFields, conditions, null);
    }


    @Override
    public long modifyStatusAndPingTime(List<Device> devices) {
        // No empty check, unlike modifyDevSysInfoById; the returned count comes from persistence.
        return devicePersistence.updateStatusAndPingTime(devices);
    }

    @Override
    public long modifyDevSysInfoById(List<Device> devices) {
        // An empty list returns 0 without a persistence call.
        if (Utils.isEmpty(devices)) {
            return 0;
        }
        return devicePersistence.modifyDevSysInfoById(devices);
    }

    @Override
    public List<Device> queryByDeviceIds(List<String> ids, String deviceRunType, Integer status,
            List<String> networkIds, String... includeFields) {
        // All filters are forwarded unchanged, nulls included.
        return devicePersistence.selectByDeviceIds(ids, deviceRunType, status, networkIds, includeFields);
    }

    @Override
    public List<Device> queryByNetworkIds(List<String> networkIds, String deviceRunType, Integer status,
            List<String> deviceIds, String... includeFields) {
        // Same pattern as queryByDeviceIds, but keyed first on network ids.
        return devicePersistence.selectByNetworkIds(networkIds, deviceRunType, status, deviceIds, includeFields);
    }

    @Override
    public Map<String, Long> countNetworkAndDevTemByNetworkIds(List<String> networkIds) {
        // An empty list returns a new empty map, never null.
        if (Utils.isEmpty(networkIds)) {
            return Maps.newHashMap();
        }
        return devicePersistence.countNetworkAndDevTemByNetworkIds(networkIds);
    }

    /**
     * @see com.drarano.dview8.database.service.device.DeviceDBService#queryDeviceTemIdsByNetworkIds(java.util.List)
     */
    @Override
    public Set<String> queryDeviceTemIdsByNetworkIds(List<String> networkIds) {
        // An empty list returns a new empty set, never null.
        if (Utils.isEmpty(networkIds)) {
            return Sets.newHashSet();
        }
        return devicePersistence.queryDeviceTemIdsByNetworkIds(networkIds);
    }

    /**
     * 根据networkIds获取设备
     */
    @Override
    public List<Device> queryDeviceByNetworkIds(List<String> networkIds, boolean isClusterAp, String... includeFields) {
        // An empty list returns a new empty list; isClusterAp and include fields are passed
        // through.
        if (Utils.isEmpty(networkIds)) {
            return Lists.newArrayList();
        }
        return devicePersistence.queryDeviceByNetworkIds(networkIds, isClusterAp, includeFields);
    }

    @Override
    public List<Device> queryDeviceInNetworkIds(List<String> networkIds, List<String> macAddrs, String deviceSecondaryType,
                                                String... includeFields) {
        // Only the network list is required; macAddrs and the secondary type may be null or empty.
        if (Utils.isEmpty(networkIds)) {
            return Lists.newArrayList();
        }
        return devicePersistence.queryDeviceInNetworkIds(networkIds, macAddrs, deviceSecondaryType, includeFields);
    }

    @Override
    public List<Device> pageDevicesByMap(Integer pageNo, Integer pageSize, Map<String, String> sorts,
            Map<String, Object> conditions) {
        // Only negative values are replaced; zero is kept.
        if (pageSize == null || pageSize < 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo < 0) {
            pageNo = 1;
        }
        // An empty or null sort map falls back to updateTime descending in a LinkedMap.
        if (Utils.isEmpty(sorts)) {
            sorts = new LinkedMap();
            sorts.put("updateTime", "DESC");
        }
        // The caller's map is modified and must be non-null; existing paging keys are overwritten.
        conditions.put("pageNo", pageNo);
        conditions.put("pageSize", pageSize);
        conditions.put("sorts", sorts);
        // The ten named fields are projected; other fields in the returned devices are not filled.
        return devicePersistence.pageDevicesPro(conditions, "sysName", "ipAlias", "ipAddr", "networkName", "moduleType",
                "macAddr", "status", "siteName", "deviceType", "updateTime");
    }

    @Override
    public Device queryDeviceByDeviceId(String deviceId) {
        // Like queryDeviceById, but with no include fields.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return devicePersistence.queryBy(deviceId);
    }

    @Override
    public Long countDevicesByMap(Map<String, Object> conditions) {
        // Forwarded without a null check on the map.
        return devicePersistence.conutDevicesByMap(conditions);
    }

    @Override
    public List<Device> queryIn(List<String> ids, String... includeFields) {
        // An empty id list returns null.
        if (Utils.isEmpty(ids)) {
            return null;
        }
        return devicePersistence.queryIn(ids, includeFields);
    }

    @Override
    public List<Device> queryInMacs(List<String> macs, String... includeFields) {
        // An empty MAC list returns null.
        if (Utils.isEmpty(macs)) {
            return null;
        }
        return devicePersistence.queryInMacs(macs, includeFields);
    }

    @Override
    public Device queryByMac(String mac, String... includeFields) {
        // No check: a null or empty MAC reaches persistence.
        return devicePersistence.queryByMac(mac, includeFields);
    }

    @Override
    public long updateSpecifiedExtInfo(List<DeviceExtInfo> deviceExtInfos, List<String> updateFields) {
        // Both lists are forwarded without checks; the returned count comes from persistence.
        return devicePersistence.updateSpecifiedExtInfo(deviceExtInfos, updateFields);
    }

    /**
     * @see com.drarano.dview8.database.service.device.DeviceDBService#queryBy(java.lang.String, java.lang.String[])
     */
    @Override
    public Device queryBy(String id, String... includeFields) {
        // Same persistence call as queryDeviceById, but without the empty-id guard.
        return devicePersistence.queryBy(id, includeFields);
    }

    /**
     * @see com.drarano.dview8.database.service.device.DeviceDBService#queryIn(java.util.Map, java.lang.String[])
     */
    @Override
    public List<Device> queryIn(Map<String, Object> conditions, String... includeFields) {
        // This overload takes a condition map instead of an id list; the map is not checked.
        return devicePersistence.queryIn(conditions, includeFields);
    }

    /**
     * @see com.drarano.dview8.database.service.device.DeviceDBService#updateDevices(java.util.List, java.lang.String[])
     */
    @Override
    public void updateDevices(List<Device> devices, String... updateFields) {
        // An empty list skips the call; updateFields limits which fields persistence writes.
        if (Utils.isEmpty(devices)) {
            return;
        }
        devicePersistence.updateDevices(devices, updateFields);
    }

    /**
     * @see DeviceDBService#removeMigrationData()
     */
    @Override
    public void removeMigrationData() {
        // Forwarded with no arguments; what gets removed is decided by persistence.
        devicePersistence.removeMigrationData();
    }

    @Override
    public boolean checkDevice(String deviceId) {
        // Loads only the run type. The result is true only when the device exists and its run type
        // is non-empty; an empty id, a missing device or an empty run type all give false.
        if (!Utils.isEmpty(deviceId)) {
            Device device = devicePersistence.queryBy(deviceId, "deviceRunType");
            if (device != null && !Utils.isEmpty(device.getDeviceRunType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Map<String, Device> getId2Device(List<String> deviceIds, String... includeFields) {
        // Always returns a map, never null; it is empty when the ids are empty or nothing matches.
        Map<String, Device> id2Device = new HashMap<>();
        if (Utils.isEmpty(deviceIds)) {
            return id2Device;
        }
        List<Device> devicesTmp = devicePersistence.queryIn(deviceIds, includeFields);
        if (!Utils.isEmpty(devicesTmp)) {
            for (Device device : devicesTmp) {
                // Ids with no device are absent from the map, and a repeated id keeps the later
                // device.
                id2Device.put(device.getId(), device);
            }
        }
        return id2Device;
    }

    /**
     * @see DeviceDBService#modifyDeviceInfos(GeneralDeviceDto)
     */
    @Override
    public long modifyDeviceInfos(GeneralDeviceDto deviceDto) {
        // A null dto or an empty device id returns 0 without a write.
        if (null != deviceDto && !Utils.isEmpty(deviceDto.getDeviceId())) {
            return devicePersistence.modifyDeviceInfos(deviceDto);
        }
        return 0;
    }

    @Override
    public List<Device> queryDevcieByDashboard(List<String> deviceIds, List<String> networkIds, String ip,
            String modelName, String deviceType, String networkName, String sysName, Integer pageNo, Integer pageSize,
            Map<String, String> sorts) {
        // Only negative values get defaults; zero page values are kept.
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
        // Builds a fresh condition map, so the caller's data is not modified; it uses the key
        // names network and ip, the same names likeDevices copies into.
        Map<String, Object> conditions = Maps.newHashMap();
        conditions.put("pageNo", pageNo);
        conditions.put("pageSize", pageSize);
        conditions.put("sorts", sorts);
        // Always filters on run type "1", the code that queryCountByNetworkId stores as the
        // managed count.
        conditions.put("deviceRunType", "1");
        // 网络id
        if (networkIds != null) {
            // networkIds is added whenever it is non-null, even if empty; the filters below are
            // added only when non-empty.
            conditions.put("network", networkIds);
        }
        // ip
        if (!Utils.isEmpty(ip)) {
            conditions.put("ip", ip);
        }
        // 设备名称
        if (!Utils.isEmpty(sysName)) {
            conditions.put("sysName", sysName);
        }
        // 设备型号
        if (!Utils.isEmpty(modelName)) {
            conditions.put("modelName", modelName);
        }
        // 设备类型
        if (!Utils.isEmpty(deviceType)) {
            conditions.put("deviceType", deviceType);
        }
        // 网络名称
        if (!Utils.isEmpty(networkName)) {
            conditions.put("networkName", networkName);
        }
        // 设备id
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put("deviceIds", deviceIds);
        }
        // Eleven named fields are projected for each device.
        return devicePersistence.pageDevicesPro(conditions, "networkId", "macAddr", "siteName", "deviceSecondaryType",
                "deviceTemId", "moduleType", "status", "sysName", "networkName", "ipAddr", "deviceType");
    }

    @Override
    public Long countDevcieByDashboard(List<String> deviceIds, List<String> networkIds, String ip, String modelName,
            String deviceType, String networkName, String sysName) {
        // Every filter is put unconditionally, including nulls and empty strings, whereas
        // queryDevcieByDashboard adds only non-empty ones; it uses the same run type "1" and no
        // paging keys.
        Map<String, Object> conditions = Maps.newHashMap();
        conditions.put("deviceRunType", "1");
        // 网络id
        conditions.put("network", networkIds);
        // ip
        conditions.put("ip", ip);
        // 设备名称
        conditions.put("sysName", sysName);
        // 设备型号
        conditions.put("modelName", modelName);
        // 设备类型
        conditions.put("deviceType", deviceType);
        // 网络名称
        conditions.put("networkName", networkName);
        // 设备id
        conditions.put("deviceIds", deviceIds);
        return devicePersistence.pageCount(conditions);
    }

    @Override
    public void dropData() {
        // Forwarded with no arguments or checks.
        devicePersistence.dropData();
    }

    @Override
    public List<Device> queryDevcieByRunType(String deviceRunType, String... includeFields) {
        // The run type is forwarded without a check, even when null.
        return devicePersistence.queryDevcieByRunType(deviceRunType, includeFields);
    }

    @Override
    public List<Device> queryByDeviceTemplateId(String deviceTemId, String... includeFields) {
        // An empty template id returns null.
        if (Utils.isEmpty(deviceTemId)) {
            return null;
        }
        return devicePersistence.queryByDeviceTemplateId(deviceTemId, includeFields);
    }

    @Override
    public List<Device> queryByNetworkIdsSortIp(List<String> networkIds, String... includeFields) {
        // An empty network list returns null.
        if (Utils.isEmpty(networkIds)) {
            return null;
        }
        return devicePersistence.queryByNetworkIdsSortIp(networkIds, includeFields);
    }

    @Override
    public List<String> queryAPIdsByAcIds(List<String> acIds) {
        // An empty list returns a new empty list, not null.
        if (Utils.isEmpty(acIds)) {
            return new ArrayList<>();
        }
        return devicePersistence.queryAPIdsByAcIds(acIds);
    }

    @Override
    public long modifyBasic(String id, String sysName, String location, String contact) {
        // The update is skipped and 0 returned when the id or sysName is empty; location and
        // contact may be null.
        if (Utils.isEmpty(id) || Utils.isEmpty(sysName)) {
            return 0L;
        }
        return devicePersistence.modifyBasic(id, sysName, location, contact);
    }

    @Override
    public Map<String, Long> countDeviceRunTypeDevice(List<String> deviceId) {
        // The id list is forwarded without checks.
        return devicePersistence.countDeviceRunTypeDevice(deviceId);
    }

    @Override
    public List<Device> queryByMacsAndRunType(List<String> macs, String deviceRunType, String... includeFields) {
        // MACs and run type are forwarded without checks.
        return devicePersistence.queryByMacsAndRunType(macs, deviceRunType, includeFields);
    }

    @Override
    public void setAllDeviceStatus(List<String> deviceIds, DeviceStatusEnum deviceStatusEnum) {
        // An empty id list makes this a no-op.
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        devicePersistence.setAllDeviceStatus(deviceIds, deviceStatusEnum);
    }



}
