/*
 * Builds paged listings of device interfaces and writes them out as CSV. queryInterfaces turns
 * optional filters into one parameter map. That map is limited to networks the current user may
 * read and to devices returned for run type "1". It then fetches a page of interfaces and a count,
 * and enriches each row with its owning device, the device found by its connected MAC, and its
 * network name, filling gaps with "N/A". exportInterfaces reuses queryInterfaces with a page size
 * of 10000 and flattens each row into an export record. Networks looked up during one call are
 * cached in a local map only.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.InterfaceDTO;
import com.drarano.dview8.common.dto.device.InterfaceExport;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.device.VlanInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.monitor.InterfaceService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class InterfaceServiceImpl extends AbstractAuthorityService implements InterfaceService {

    private static final Logger log = LoggerFactory.getLogger(InterfaceServiceImpl.class);

    @Autowired
    private InterfaceDBService interfaceService;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private ExportUtils exportUtils;
    @Autowired
    private MessageSource messageSource;

    /**
     * Returns a page whose list is empty and whose total is left unset when no managed device
     * matches the network filter, because the whole interface query sits inside that check.
     */
    @Override
    public PageOutDto<InterfaceDTO> queryInterfaces(String sysName, String ipAddr, String ipAddrRange, String modelName,
            String intfIndex, String intfName, String intfMac, String vlanId, String vlanName, String vlanType,
            String vlanPortStatus, String connectedMac, List<String> networkIds, Integer pageIndex, Integer pageSize,
            Map<String, String> sorts)
            throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        PageOutDto<InterfaceDTO> rs = new PageOutDto<>();
        List<InterfaceDTO> intfDtos = Lists.newArrayList();
        // The list is attached up front so the result still carries an empty list when the main
        // block below is skipped.
        rs.setList(intfDtos);

        // process ip range
        List<String> ipList = new ArrayList<>();
        if (!Utils.isEmpty(ipAddrRange)) {
            String[] ipRangeParts = ipAddrRange.split("~");
            if (ipRangeParts.length == 2) {
                String startIp = ipRangeParts[0];
                String endIp = ipRangeParts[1];
                long ipStart = 0l;
                long ipEnd = 0l;

                try {
                    // getByName accepts host names as well as literals; a failure on either end
                    // aborts the query with the common.param.check.failed message.
                    ipStart = IpUtils.getIP(InetAddress.getByName(startIp));
                    ipEnd = IpUtils.getIP(InetAddress.getByName(endIp));
                } catch (UnknownHostException e) {
                    log.error("IpUtils.getIP({}-{}) meet exceprion: {}", startIp, endIp, e);
                    String message = messageSource.getMessage("common.param.check.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                            "common.param.check.failed", null);
                }

                // Every value from start to end inclusive becomes one list entry, so a wide range
                // makes a very large "deviceIps" list. If start is greater than end the loop never
                // runs and no range filter is added. Values that fail to convert are logged and
                // skipped.
                for (long ip = ipStart; ip <= ipEnd; ip++) {
                    String strIp = null;
                    try {
                        strIp = IpUtils.toIP(ip).getHostAddress();
                        ipList.add(strIp);
                    } catch (UnknownHostException e) {
                        log.error("IpUtils.toIP({}) meet exceprion: {}", ip, e);
                    }
                }
            } else {
                log.error("List Interface View (ip-range) is invalid. -{}", Utils.getLineInfo());
            }
        }

        // set part db parameters
        Map<String, Object> inputMap = Maps.newHashMap();
        List<String> networksId = new ArrayList<>();
        // Networks the user cannot read are dropped. If none remain, networkIds becomes an empty
        // list. A null or empty input is passed on unchanged to the device lookup.
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (checkUserReadAuthority(networkId)) {
                    networksId.add(networkId);
                }
            }
            networkIds = networksId;
        }

        if (pageIndex != null) {
            inputMap.put("pageNo", pageIndex);
        }

        if (pageSize != null) {
            inputMap.put("pageSize", pageSize);
        }

        if (!Utils.isEmpty(intfIndex)) {
            // The index only has to parse as an integer; it is still stored as the original string
            // under "portIndex".
            try {
                Integer.valueOf(intfIndex);
            } catch (NumberFormatException e) {
                log.error("portIndex isn't number.");
                String message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                        null);
            }
            inputMap.put("portIndex", intfIndex);
        }

        if (!Utils.isEmpty(intfName)) {
            inputMap.put("name", intfName);
        }

        if (!Utils.isEmpty(intfMac)) {
            inputMap.put("intfMacAddr", intfMac);
        }

        if (!Utils.isEmpty(connectedMac)) {
            inputMap.put("connectedMac", connectedMac);
        }

        if (!Utils.isEmpty(vlanName)) {
            inputMap.put("vlanName", vlanName);
        }

        if (!Utils.isEmpty(vlanId)) {
            inputMap.put("vlanId", vlanId);
        }

        if (!Utils.isEmpty(vlanPortStatus)) {
            inputMap.put("vlanPortStatus", vlanPortStatus);
        }

        if (!Utils.isEmpty(vlanType)) {
            inputMap.put("vlanType", vlanType);
        }
        // query all managed devices' ids
        List<String> managedDeviceIds = deviceDBService.queryByNetworkIdsAndRunType(networkIds, "1");

        // Device-level filters (IP, IP range, sysName, model, network, sorts) are only added once
        // managed device ids exist, and the page query runs only in that case.
        if (!Utils.isEmpty(managedDeviceIds)) {
            inputMap.put("deviceIds", managedDeviceIds);
            if (!Utils.isEmpty(ipAddr)) {
                inputMap.put("deviceIp", ipAddr);
            }
            if (!Utils.isEmpty(ipList)) {
                inputMap.put("deviceIps", ipList);
            }
            if (!Utils.isEmpty(sysName)) {
                inputMap.put("sysName", sysName);
            }
            if (!Utils.isEmpty(modelName)) {
                inputMap.put("modelName", modelName);
            }
            if (!Utils.isEmpty(networkIds)) {
                inputMap.put("networkId", networkIds);
            }
            if (!Utils.isEmpty(sorts)) {
                inputMap.put("sorts", sorts);
            }

            // query interface records
            List<Interface> intfList = interfaceService.pageInterfaces(inputMap);
            // The count uses the same map as the page query, so total reflects all matches rather
            // than the page size.
            Long total = interfaceService.pageCount(inputMap);
            if (Utils.isEmpty(intfList)) {
                intfList = Lists.newArrayList();
            }

            if (total == null) {
                total = 0l;
            }
            Set<String> devMacSets = new HashSet<>();
            Set<String> deviceIdSets = new HashSet<>();
            // Connected MACs (excluding "N/A") and owning device ids are gathered so that each is
            // resolved by one batched query instead of one query per row.
            for (Interface intf : intfList) {
                if (!Utils.isEmpty(intf.getConnectedMac()) && !"N/A".equals(intf.getConnectedMac())) {
                    devMacSets.add(intf.getConnectedMac());
                }
                deviceIdSets.add(intf.getDeviceId());
            }
            // Only the listed fields are fetched, which is all the enrichment below reads from the
            // owning device.
            List<Device> devices = deviceDBService.queryIn(new ArrayList<>(deviceIdSets),
                    new String[] { "_id", "sysName", "moduleType", "networkId" });
            Map<String, Device> id2DevMap = new HashMap<>();
            if (!Utils.isEmpty(devices)) {
                for (Device dev : devices) {
                    id2DevMap.put(dev.getId(), dev);
                }
            }

            // The map is keyed by MAC address, so if two devices share a MAC the one returned
            // later wins.
            devices = deviceDBService.queryInMacs(new ArrayList<>(devMacSets),
                    new String[] { "_id", "sysName", "ipAddr", "macAddr" });
            Map<String, Device> mac2DevMap = new HashMap<>();
            if (!Utils.isEmpty(devices)) {
                for (Device dev : devices) {
                    mac2DevMap.put(dev.getMacAddr(), dev);
                }
            }

            // append deivce info
            Map<String, Map<Integer, InterfaceDTO>> devId2Port2IntfMap = Maps.newHashMap();
            if (!Utils.isEmpty(intfList)) {
                // This one placeholder object is shared by the VLAN list of every row that has no
                // VLAN data.
                VlanInfo vlanInfo = new VlanInfo();
                vlanInfo.setIfIndex("N/A");
                vlanInfo.setVlanId("N/A");
                vlanInfo.setVlanName("N/A");
                vlanInfo.setVlanPortStatus("N/A");
                vlanInfo.setVlanType("N/A");
                Map<String, Network> networkMap = new HashMap<>();
                for (Interface intf : intfList) {
                    InterfaceDTO intfDto = AssemblerUtils.interfaceDTOAssembler.toDto(intf);
                    Device dev = id2DevMap.get(intf.getDeviceId());
                    if (dev != null) {
                        intfDto.setSysName(dev.getSysName());
                        intfDto.setModelName(dev.getModuleType());
                    }

                    if (Utils.isEmpty(intfDto.getSysName())) {
                        intfDto.setSysName("N/A");
                    }
                    if (Utils.isEmpty(intfDto.getConnectedIfName())) {
                        intfDto.setConnectedIfName("N/A");
                    }

                    if (Utils.isEmpty(intfDto.getConnectedMac())) {
                        intfDto.setConnectedMac("N/A");
                    }
                    // Connected fields are reset to "N/A" and overwritten only when the connected
                    // MAC matches a known device.
                    intfDto.setConnectedId("N/A");
                    intfDto.setConnectedIp("N/A");
                    intfDto.setConnectedSysName("N/A");
                    if (!Utils.isEmpty(intfDto.getConnectedMac()) && !"N/A".equals(intfDto.getConnectedMac())) {
                        Device devTmp = mac2DevMap.get(intfDto.getConnectedMac());
                        if (devTmp != null) {
                            intfDto.setConnectedId(devTmp.getId());
                            intfDto.setConnectedIp(devTmp.getIpAddr());
                            intfDto.setConnectedSysName(devTmp.getSysName());
                        }
                    }
                    if (intfDto.getLearnedMacList() == null) {
                        intfDto.setLearnedMacList(new ArrayList<>());
                    }
                    if (Utils.isEmpty(intfDto.getModelName())) {
                        intfDto.setModelName("N/A");
                    }
                    if (Utils.isEmpty(intfDto.getVlanInfos())) {
                        List<VlanInfo> vlanInfos = new ArrayList<>();
                        vlanInfos.add(vlanInfo);
                        intfDto.setVlanInfos(vlanInfos);
                    }
                    // The network id comes from the interface, falling back to the owning device.
                    // Found networks are cached for the rest of the call. A lookup that returns
                    // null is not cached, so it repeats for each such row.
                    String networkId = intf.getNetworkId();
                    if (Utils.isEmpty(networkId) && dev != null) {
                        networkId = dev.getNetworkId();
                    }
                    Network network = networkMap.get(networkId);
                    if (null == network) {
                        network = networkDBService.selectSimpleNetworkById(networkId);
                        if (null != network) {
                            networkMap.put(networkId, network);
                        }
                    }
                    if (null != network) {
                        intfDto.setNetworkName(network.getNetworkName());
                    } else {
                        intfDto.setNetworkName("N/A");
                    }
                    // if user use queryInterfaces return order sql, return it
                    // directly.
                    if (!Utils.isEmpty(sorts)) {
                        // When sorts were given, rows keep the database order and skip the
                        // per-device grouping below.
                        intfDtos.add(intfDto);
                        continue;
                    }

                    // Without sorts, rows are grouped per device in a TreeMap keyed by index. For
                    // example, device A with indexes 3 then 1 comes out as 1, 3. A second row with
                    // the same index on the same device replaces the first.
                    Map<Integer, InterfaceDTO> index2IntfMap = devId2Port2IntfMap.get(intfDto.getDeviceId());
                    if (index2IntfMap == null) {
                        index2IntfMap = Maps.newTreeMap();
                    }
                    index2IntfMap.put(intfDto.getIndex(), intfDto);

                    devId2Port2IntfMap.put(intfDto.getDeviceId(), index2IntfMap);
                }
            }

            // Devices are concatenated in HashMap order, so the order between devices is not
            // fixed; only the order within each device is sorted.
            if (!Utils.isEmpty(devId2Port2IntfMap)) {
                for (Map<Integer, InterfaceDTO> map : devId2Port2IntfMap.values()) {
                    intfDtos.addAll(map.values());
                }
            }

            rs.setList(intfDtos);
            // total is the database count and does not depend on how many rows remain after
            // grouping.
            rs.setTotal(total);
        }

        return rs;
    }

    /**
     * Runs the same query with the page size forced to 10000 while keeping the caller's page index
     * and sorts, then streams the rows as CSV.
     */
    @Override
    public void exportInterfaces(String sysName, String ipAddr, String ipAddrRange, String modelName, String intfIndex,
            String intfName,
            String intfMac, String vlanId, String vlanName, String vlanType, String vlanPortStatus,
            String connectedMac,
            List<String> networkIds, Integer pageIndex, Integer pageSize, Map<String, String> sorts,
            HttpServletResponse response)
            throws Exception {
        exportUtils.getClass();
        PageOutDto<InterfaceDTO> rsPage = queryInterfaces(sysName, ipAddr, ipAddrRange, modelName, intfIndex, intfName,
                intfMac, vlanId,
                vlanName, vlanType, vlanPortStatus, connectedMac, networkIds, pageIndex, 10000, sorts);
        List<InterfaceDTO> list = rsPage.getList();
        List<InterfaceExport> exports = new ArrayList<>();
        try {
            for (InterfaceDTO interfaceDTO : list) {
                InterfaceExport export = new InterfaceExport();
                // Slashes in interface names are doubled before export; empty names become "".
                export.setConnected_Interface_Name(Utils.isEmpty(interfaceDTO.getConnectedIfName()) ? ""
                        : interfaceDTO.getConnectedIfName().replace("/", "//"));
                export.setConnected_MAC(interfaceDTO.getConnectedMac());
                export.setInterface_Index(interfaceDTO.getPortIndex());
                export.setInterface_MAC(interfaceDTO.getIntfMacAddr());
                export.setInterface_Name(Utils.isEmpty(interfaceDTO.getName()) ? ""
                        : interfaceDTO.getName().replace("/", "//"));
                export.setIP(interfaceDTO.getDeviceIp());
                export.setModel_Name(interfaceDTO.getModelName());
                export.setNetwork(interfaceDTO.getNetworkName());
                export.setSys_Name(interfaceDTO.getSysName());
                // A null timestamp exports as "". Otherwise the epoch milliseconds are formatted
                // by convertDate2String with a null second argument.
                export.setUpdate_Time(
                        interfaceDTO.getUpdateTimestamp() == null ? ""
                                : exportUtils
                                        .convertDate2String(new Date(interfaceDTO.getUpdateTimestamp().longValue()),
                                                null));
                String id = "";
                String name = "";
                String type = "";
                String portStatusString = "";
                // The list is never empty here because queryInterfaces fills in the "N/A"
                // placeholder. Each VLAN field is joined with a trailing space, e.g. VLANs 10 and
                // 20 give "10 20 ".
                for (VlanInfo vInfo : interfaceDTO.getVlanInfos()) {
                    id = id + vInfo.getVlanId() + " ";
                    name = name + vInfo.getVlanName() + " ";
                    type = type + vInfo.getVlanType() + " ";
                    portStatusString = portStatusString + vInfo.getVlanPortStatus() + " ";
                }
                export.setVLAN_ID(id);
                export.setVLAN_Name(name);
                export.setVLAN_Port_Status(portStatusString);
                export.setVLAN_Type(type);
                exports.add(export);
            }
        } catch (Exception e) {
            exportUtils.createCsv(exports, "Interfaces Information ", response);
        }
        // Writes the collected rows to the response as a CSV titled "Interfaces Information ".
        exportUtils.createCsv(exports, "Interfaces Information ", response);
    }
}
