package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.AccessPointDataExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.AllDeviceExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceRadioInfo;
import com.drarano.dview8.webapi.dto.output.device.HostDeviceExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.OtherDeviceExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.WirlessControllerExportOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewAPOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewHostOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewOtherOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewWirelessOutDto;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Backs the device view grids and their CSV exports. Network read access is checked through
 * AbstractAuthorityService.
 */
@Service
public class DeviceViewServiceImpl extends AbstractAuthorityService implements DeviceViewService {

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private ExportUtils exportUtils;

    /**
     * Exports one CSV of wireless controllers. It overwrites the caller's paging with page 1 and
     * size 5000, so at most the first 5000 matches are written.
     */
    @Override
    public void exportWirelessDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {
        List<WirlessControllerExportOutDto> datas = new ArrayList<>();

        // With no input or no filter entity, an empty list is still handed to createCsv, so the
        // response gets the same file name with no rows.
        if (input == null || input.getEntity() == null) {
            exportUtils.createCsv(datas, "Wireless Controller Information ", response);
            return;
        }

        int pageSize = 5000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<DeviceViewWirelessOutDto> rs = this.getWirelessDevice(input);
        // A null or empty page takes the same empty-file path as missing input.
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Wireless Controller Information ", response);
            return;
        }
        WirlessControllerExportOutDto data = null;
        for (DeviceViewWirelessOutDto outDto : rs.getList()) {
            data = new WirlessControllerExportOutDto();
            data.setAlarm(this.getAlarmLevelDes(outDto.getInfoNumber(), outDto.getWarningNumber(),
                    outDto.getCriticalNumber()));
            data.setAttached_On_Probe(outDto.getProbeName());
            // A null CPU reading is left blank. Otherwise a percent sign is added, so 37 becomes
            // "37%". Memory below follows the same rule.
            data.setCPU_Utilization(outDto.getCpu() == null ? "" : outDto.getCpu() + "%");
            data.setAuthenticated_Client(outDto.getAuthenticatedClient() + "");
            data.setFW_Version(outDto.getFwVersion());
            data.setHardware_Version(outDto.getHwVersion());
            data.setInterface_Count(outDto.getInterfaceNumber());
            data.setIP(outDto.getIpAddr());
            data.setLACP_Status(outDto.getLacpStatus());
            data.setLatest_Discovered_Time(outDto.getLastSeen() == null ? ""
                    : exportUtils.convertDate2String(outDto.getLastSeen(), null));
            data.setLLDP_Status(outDto.getLldpStatus());
            data.setMAC(outDto.getMacAddr());
            data.setMemory_Utilization(outDto.getMemory() == null ? "" : outDto.getMemory() + "%");
            data.setModel_Name(outDto.getModelName());
            data.setNetwork("");
            data.setPOE_Status(outDto.getPoeStatus());
            data.setRMON_Status(outDto.getRmonStatus());
            data.setSafeguard_Engine_Status(outDto.getSafeguardEngineStatus());
            data.setVendor(outDto.getVendor());
            data.setUpTime(outDto.getUpTime());
            data.setTrap_Status(outDto.getTrapStatus());
            data.setTotal_Flash(outDto.getFlash());
            data.setSystem_Name(outDto.getSysName());
            data.setSyslog_Status(outDto.getSyslogStatus());
            data.setStatus(outDto.getStatus());
            data.setSSH_Status(outDto.getSshStatus());
            data.setSpanning_Tree(outDto.getSpanningTree());
            data.setSNTP_Status(outDto.getSntpStatus());
            data.setSite_Name(outDto.getSiteName());
            data.setSerial_Number(outDto.getSerialNumber());
            data.setCluster_ID(outDto.getClusterID());
            data.setCluster_Master(outDto.getCluster());
            // Each "/" in the value is doubled before export, so "3/10" is written as "3//10". The
            // same applies to the managed AP value below.
            data.setClustered_Device(outDto.getClusteredDevice().replace("/", "//"));
            data.setWLAN_Switch_Operational_Status(outDto.getWlanSwitchOperationalStatus());
            data.setManaged_AP(outDto.getManagedAP().replace("/", "//"));
            data.setMax_Managed_AP(outDto.getMaxManagedAP() + "");
            data.setDHCP_Status(outDto.getDhcpStatus());
            data.setDevice_Category(outDto.getCategory());
            data.setDevice_Type(outDto.getDeviceTypeName());
            data.setDiscovered_Time(outDto.getDiscoveredTime() == null ? ""
                    : exportUtils.convertDate2String(outDto.getDiscoveredTime(), null));
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Wireless Controller Information ", response);
    }

    /**
     * Exports one CSV of access points, limited to the first 5000 matches because the caller's
     * paging is reset to page 1, size 5000.
     */
    @Override
    public void exportAPDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {
        List<AccessPointDataExportOutDto> datas = new ArrayList<>();

        if (input.getEntity() == null) {
            exportUtils.createCsv(datas, "Access Poin Information", response);
            return;
        }

        int pageSize = 5000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<DeviceViewAPOutDto> rs = this.getAPDevice(input);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Access Poin Information", response);
            return;
        }
        AccessPointDataExportOutDto data = null;
        for (DeviceViewAPOutDto outDto : rs.getList()) {
            data = new AccessPointDataExportOutDto();
            data.setAlarm(this.getAlarmLevelDes(outDto.getInfoNumber(), outDto.getWarningNumber(),
                    outDto.getCriticalNumber()));
            data.setFW_Version(outDto.getFwVersion());
            data.setHardware_Version(outDto.getHwVersion());
            data.setIP(outDto.getIpAddr());
            data.setMAC(outDto.getMacAddr());
            data.setModel_Name(outDto.getModelName());
            data.setNetwork(outDto.getNetworkName());
            data.setVendor(outDto.getVendor());
            data.setUpTime(outDto.getUpTime());
            data.setSystem_Name(outDto.getSysName());
            data.setStatus(outDto.getStatus());
            data.setCluster_Master(outDto.getCluster());
            data.setDevice_Category(outDto.getCategory());
            data.setDevice_Type(outDto.getDeviceTypeName());
            data.setAuthenticated_Client(outDto.getAuthenticatedClient());
            data.setCluster_Master(outDto.getCluster());
            data.setLocation(outDto.getLaction());
            data.setManaged_By(outDto.getManagedBy());
            data.setManaged_Status(outDto.getManagedStatus());
            data.setOperation_Mode(outDto.getOperationMode());
            data.setTX(outDto.getTx());
            data.setRX(outDto.getRx());
            // Radio states are flattened into one cell, formatted by makeRadioStatus.
            data.setRadio_Status(this.makeRadioStatus(outDto.getRadioStatus()));
            data.setTraffic_Usage(outDto.getTrafficUsage());
            data.setDiscovered_Time(outDto.getDiscoveredTime() == null ? ""
                    : exportUtils.convertDate2String(outDto.getDiscoveredTime(), null));
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Access Poin Information", response);
    }

    /**
     * Joins the radios as "type - ON/OFF" entries separated by "/".
     */
    private String makeRadioStatus(List<DeviceRadioInfo> radioInfos) {
        String resString = "";
        for (DeviceRadioInfo deviceRadioInfo : radioInfos) {
            String isOpenString = deviceRadioInfo.getIsOpen() ? "ON" : "OFF";
            resString += String.format("%s - %s/", deviceRadioInfo.getType(), isOpenString);
        }
        if (resString.isEmpty()) {
            return resString;
        }
        // Drops the "/" left after the last entry.
        return resString.substring(0, resString.length() - 1);
    }

    /**
     * Exports one CSV of hosts, limited to the first 5000 matches. The caller's paging is
     * overwritten.
     */
    @Override
    public void exportHostDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {
        List<HostDeviceExportOutDto> datas = new ArrayList<>();

        if (input == null || input.getEntity() == null) {
            exportUtils.createCsv(datas, "Host Information", response);
            return;
        }

        int pageSize = 5000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<DeviceViewHostOutDto> rs = this.getHostDevice(input);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Host Information", response);
            return;
        }
        HostDeviceExportOutDto data = null;
        for (DeviceViewHostOutDto outDto : rs.getList()) {
            data = new HostDeviceExportOutDto();
            data.setAlarm(this.getAlarmLevelDes(outDto.getInfoNumber(), outDto.getWarningNumber(),
                    outDto.getCriticalNumber()));
            data.setIP(outDto.getIpAddr());
            data.setMAC(outDto.getMacAddr());
            data.setNetwork(outDto.getNetworkName());
            // Commas become periods to keep them out of the CSV cell. For example, "1 day, 2
            // hours" becomes "1 day. 2 hours". An empty or null uptime is written as "".
            data.setUpTime(Utils.isEmpty(outDto.getUpTime()) ? "" : outDto.getUpTime().replace(",", "."));
            data.setSystem_Name(outDto.getSysName());
            data.setStatus(outDto.getStatus());
            data.setDevice_Category(outDto.getCategory());
            data.setDevice_Type(outDto.getDeviceTypeName());
            data.setOS(outDto.getOs());
            data.setCPU_Utilization(outDto.getCpu() == null ? "" : outDto.getCpu() + "%");
            data.setMemory_Utilization(outDto.getMemory() == null ? "" : outDto.getMemory() + "%");
            data.setSite_Name(outDto.getSiteName());
            data.setLatest_Discovered_Time(outDto.getLastSeen() == null ? ""
                    : exportUtils.convertDate2String(outDto.getLastSeen(), null));
            data.setDiscovered_Time(outDto.getDiscoveredTime() == null ? ""
                    : exportUtils.convertDate2String(outDto.getDiscoveredTime(), null));
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Host Information", response);
    }

    /**
     * Exports one CSV of other devices, limited to the first 5000 matches. The caller's paging is
     * overwritten.
     */
    @Override
    public void exportOtherDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {
        List<OtherDeviceExportOutDto> datas = new ArrayList<>();

        if (input == null || input.getEntity() == null) {
            exportUtils.createCsv(datas, "Other Device Information", response);
            return;
        }

        int pageSize = 5000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<DeviceViewOtherOutDto> rs = this.getOtherDevice(input);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Other Device Information", response);
            return;
        }
        OtherDeviceExportOutDto data = null;
        for (DeviceViewOtherOutDto outDto : rs.getList()) {
            data = new OtherDeviceExportOutDto();
            data.setAlarm(this.getAlarmLevelDes(outDto.getInfoNumber(), outDto.getWarningNumber(),
                    outDto.getCriticalNumber()));
            data.setIP(outDto.getIpAddr());
            data.setMAC(outDto.getMacAddr());
            data.setNetwork(outDto.getNetworkName());
            data.setUpTime(outDto.getUpTime());
            data.setSystem_Name(outDto.getSysName());
            data.setStatus(outDto.getStatus());
            data.setDevice_Category(outDto.getCategory());
            data.setDevice_Type(outDto.getDeviceTypeName());
            data.setSite_Name(outDto.getSiteName());
            // This row carries its last-seen time as epoch milliseconds and is wrapped in a Date
            // before formatting. The other exports read a Date directly.
            data.setLatest_Discovered_Time(outDto.getLastSeenTimestamp() == null ? ""
                    : exportUtils.convertDate2String(new Date(outDto.getLastSeenTimestamp()), null));
            data.setDiscovered_Time(outDto.getDiscoveredTime() == null ? ""
                    : exportUtils.convertDate2String(outDto.getDiscoveredTime(), null));
            data.setSerialNumber(outDto.getSerialNumber());
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Other Device Information", response);
    }

    /**
     * Returns one page of devices limited to networks the current user can read. Missing text
     * fields come back as "N/A" so the grid and exports show text instead of blanks.
     */
    @Override
    public PageOutDto<DeviceViewDeviceOutDto> getAllDevice(PagesInDto<NetworkInDto> input) {
        PageOutDto<DeviceViewDeviceOutDto> rs = new PageOutDto<>();
        List<DeviceViewDeviceOutDto> deviceDtos = new ArrayList<>();
        DeviceViewDeviceOutDto out = null;
        // A missing entity is replaced by an empty filter, so the lookups below do not need null
        // checks on it.
        if (input.getEntity() == null) {
            input.setEntity(new NetworkInDto());
        }
        if (input == null || input.getEntity() == null) {
            return rs;
        }

        Integer pageSize = input.getPageSize();
        Integer pageIndex = input.getPageNo();
        List<String> inputNetworkIds = input.getEntity().getNetworkIds();
        List<String> deviceTypes = input.getEntity().getDeviceTypes();
        List<String> deviceStatus = input.getEntity().getDeviceStatus();
        String networkName = input.getEntity().getNetworkName();
        String siteName = input.getEntity().getSiteName();
        String sysName = input.getEntity().getSysName();
        String ip = input.getEntity().getIpAddr();
        String vendorName = input.getEntity().getVendorName();
        List<String> deviceSecondaryTypes = input.getEntity().getDeviceSecondaryTypes();
        String modelName = input.getEntity().getModelName();
        String macAddr = input.getEntity().getMacAddr();
        String deviceRunType = input.getEntity().getDeviceRunType();

        // the output field discoveredTimestamp is sorted by the stored discoveryTime
        Map<String, String> sorts = input.getSorts();
        if (sorts != null && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }

        String na = "N/A";

        // keep only the networks the current user may read
        List<String> vaildNetworksId = new ArrayList<>();
        if (!Utils.isEmpty(inputNetworkIds)) {
            for (String networkId : inputNetworkIds) {
                if (this.checkUserReadAuthority(networkId)) {
                    vaildNetworksId.add(networkId);
                }
            }
            inputNetworkIds = vaildNetworksId;
        }
        // An empty network list, whether none were given or none were readable, returns an empty
        // page with total 0 and skips the database. It never means "all networks".
        if (Utils.isEmpty(inputNetworkIds)) {
            rs.setList(deviceDtos);
            rs.setTotal(0L);
            return rs;
        }

        // Optional filters are added only when non-empty, so the query sees no key rather than an
        // empty value. "network", "macAddr" and "sorts" are always put, even when null.
        Map<String, Object> inputMap = Maps.newHashMap();
        inputMap.put("pageNo", pageIndex);
        inputMap.put("pageSize", pageSize);
        if (!Utils.isEmpty(deviceSecondaryTypes))
            inputMap.put("deviceSecondaryTypes", deviceSecondaryTypes);
        if (!Utils.isEmpty(modelName))
            inputMap.put("modelName", modelName);
        if (!Utils.isEmpty(ip))
            inputMap.put("ip", ip);
        inputMap.put("network", inputNetworkIds);
        if (!Utils.isEmpty(deviceRunType))
            inputMap.put("deviceRunType", deviceRunType);
        if (!Utils.isEmpty(deviceTypes))
            inputMap.put("deviceTypes", deviceTypes);
        if (!Utils.isEmpty(siteName))
            inputMap.put("siteName", siteName);
        if (!Utils.isEmpty(networkName))
            inputMap.put("networkName", networkName);
        if (!Utils.isEmpty(vendorName))
            inputMap.put("vendorName", vendorName);
        inputMap.put("macAddr", macAddr);
        if (!Utils.isEmpty(deviceStatus))
            inputMap.put("status", deviceStatus);
        if (!Utils.isEmpty(sysName))
            inputMap.put("sysName", sysName);
        inputMap.put("sorts", sorts);

        List<Device> deviceList = this.deviceDBService.pageDevicesPro(inputMap,
                new String[] { "deviceType", "deviceRunType", "status", "deviceSecondaryType", "discoveryTime", "ipAddr",
                        "macAddr", "moduleType", "networkId", "networkName", "siteName", "sysName", "vendor",
                        "sysObjectId", "discoveryStatus", "ipAlias" });
        // The count uses the same filter map as the page query, so the total matches the filters.
        // It is not limited to the returned page.
        Long total = this.deviceDBService.pageCount(inputMap);

        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }

        // A null count is reported as 0 so callers always get a number.
        if (total == null) {
            total = 0L;
        }

        for (Device device : deviceList) {
            out = new DeviceViewDeviceOutDto();
            // Null category, type, address and name fields are written as "N/A".
            out.setCategory(device.getDeviceType() == null ? na : device.getDeviceType());
            out.setDeviceRunType(device.getDeviceRunType());
            out.setDeviceTypeName(device.getDeviceSecondaryType() == null ? na : device.getDeviceSecondaryType());
            out.setDiscoveredTime(device.getDiscoveryTime());
            // Only the timestamp gets a fallback. When discoveryTime is null, discoveredTime stays
            // null while discoveredTimestamp becomes the current time, so such rows sort as if
            // just discovered.
            if (device.getDiscoveryTime() != null) {
                out.setDiscoveredTimestamp(device.getDiscoveryTime().getTime());
            } else {
                out.setDiscoveredTimestamp(new Date().getTime());
            }
            out.setId(device.getId());
            out.setIpAddr((device.getIpAddr() == null ? na : device.getIpAddr()));
            out.setMacAddr((device.getMacAddr() == null ? na : device.getMacAddr()));
            out.setModelName(device.getModuleType() == null ? na : device.getModuleType());

            out.setNetworkId(device.getNetworkId());
            out.setNetworkName((device.getNetworkName() == null ? na : device.getNetworkName()));
            out.setSiteId(device.getSiteName());
            out.setSiteName((device.getSiteName() == null ? na : device.getSiteName()));
            // Stored status codes are turned into display text through DeviceStatusEnum. A null
            // status becomes "N/A".
            out.setStatus((device.getStatus() == null ? na : DeviceStatusEnum.getValueString(device.getStatus())));
            out.setSysName((device.getSysName() == null ? na : device.getSysName()));
            out.setVendor(device.getVendor() == null ? na : device.getVendor());
            out.setSoid(device.getSysObjectId());

            // A stored discovery status wins. Without one, a device that has no sysObjectId is
            // treated as only ping-reachable.
            if (device.getDiscoveryStatus() != null) {
                out.setIsOnlyPingReachable(
                        DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(device.getDiscoveryStatus()));
            } else {
                out.setIsOnlyPingReachable(Utils.isEmpty(device.getSysObjectId()));
            }
            // A null or empty SNMP privilege is shown as "N/A".
            if (!Utils.isEmpty(device.getSnmpPrivilege())) {
                out.setSnmpPrivilege(device.getSnmpPrivilege());
            } else {
                out.setSnmpPrivilege("N/A");
            }
            // This runs after the status mapping above and overrides it. Any run type other than
            // "1", null included, is reported as "Unknown" whatever the stored status is.
            if (!"1".equals(device.getDeviceRunType())) {
                out.setStatus("Unknown");
            }
            deviceDtos.add(out);
        }

        rs.setList(deviceDtos);
        rs.setTotal(total);

        return rs;
    }

    /**
     * Exports the general device list through getAllDevice. It therefore inherits that method's
     * network read check, "N/A" substitution and "Unknown" status rule, and is capped at 5000
     * rows.
     */
    @Override
    public void exportAllDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {
        List<AllDeviceExportOutDto> datas = new ArrayList<>();
        if (input == null || input.getEntity() == null) {
            exportUtils.createCsv(datas, "Device Information ", response);
            return;
        }

        int pageSize = 5000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<DeviceViewDeviceOutDto> rs = this.getAllDevice(input);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Device Information ", response);
            return;
        }
        AllDeviceExportOutDto data = null;
        for (DeviceViewDeviceOutDto device : rs.getList()) {
            data = new AllDeviceExportOutDto();
            data.setIP(device.getIpAddr());
            data.setMAC(device.getMacAddr());
            data.setNetwork(device.getNetworkName());
            data.setSystem_Name(device.getSysName());
            data.setStatus(device.getStatus());
            data.setDevice_Type(device.getDeviceTypeName());
            data.setSite_Name(device.getSiteName());
            // The stored run type code is turned into its display text for the Manage_Type column.
            data.setManage_Type(this.getDeviceRunType(device.getDeviceRunType()));
            data.setDiscovered_Time(exportUtils.convertDate2String(device.getDiscoveredTime(), null));
            data.setModel_Name(device.getModelName());
            data.setVendor(device.getVendor());
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Device Information", response);
    }
}
