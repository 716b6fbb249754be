/*
 * Serves the wireless monitoring views of the web API by reading stored client, SSID, managed-AP,
 * cluster, rogue-AP and profile records through injected database services and turning them into
 * output DTOs, with AP names and IPs filled in from device records. Many methods first narrow the
 * scope to networks the user may read (getUserReadAuthority from AbstractAuthorityService). They
 * then narrow it further to the device ids that queryByNetworkIdsAndRunType returns for run type
 * "1". Client totals are built in memory from the untyped row maps of groupSumBySSID and similar
 * queries, read by the keys "apId", "deviceId", "ssid", "radioInterface" and "sum". The export
 * methods call the paged queries with page 1 and a page size of 10000 and pass the rows to
 * ExportUtils for CSV output. The top-N counters pass straight through to the per-period client
 * services. No field is written after injection, so calls share only the injected services.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.dto.monitor.ClusterPeerSwitchDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPRadioStatisticsDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPRadioStatusDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPStatisticsDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPStatusDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPVAPStatisticsDTO;
import com.drarano.dview8.common.dto.monitor.ManagedAPVAPStatusDTO;
import com.drarano.dview8.common.dto.monitor.ManagedValidAPDTO;
import com.drarano.dview8.common.dto.monitor.RougeAPDTO;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.CanManagedAPInfo;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatus;
import com.drarano.dview8.common.model.monitor.ManagedValidAP;
import com.drarano.dview8.common.model.monitor.ProfileInfo;
import com.drarano.dview8.common.model.monitor.RougeAP;
import com.drarano.dview8.common.model.monitor.WirelessClient;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.ManagedValidAPDBService;
import com.drarano.dview8.database.service.monitor.RougeAPDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.CanManagedAPInfoDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ProfileInfoDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientQuarterDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientWeekDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.monitor.WirelessInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.ClusterInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.RogueAPGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.RougeAPExport;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessApClientSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessApSSIDClientSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessApSSIDSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessClientExport;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessClientOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessSSIDClientSumOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessSSIDExport;
import com.drarano.dview8.webapi.dto.output.monitor.WirelessSSIDOutDto;
import com.drarano.dview8.webapi.service.monitor.WirelessMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无线监测实现类.
 */
@Service
public class WirelessMonitorServiceImpl extends AbstractAuthorityService implements WirelessMonitorService {
    /**
     * deviceDBService.
     */
    @Autowired
    private DeviceDBService deviceDBService;
    /**
     * wirelessClientDBService.
     */
    @Autowired
    private WirelessClientDBService wirelessClientDBService;
    /**
     * wirelessSSIDDBService.
     */
    @Autowired
    private WirelessSSIDDBService wirelessSSIDDBService;
    /**
     * managedAPStatusDBService.
     */
    @Autowired
    private ManagedAPStatusDBService managedAPStatusDBService;
    /**
     * managedValidAPDBService.
     */
    @Autowired
    private ManagedValidAPDBService managedValidAPDBService;
    /**
     * managedAPRadioStatusDBService.
     */
    @Autowired
    private ManagedAPRadioStatusDBService managedAPRadioStatusDBService;
    /**
     * managedAPVAPStatusDBService.
     */
    @Autowired
    private ManagedAPVAPStatusDBService managedAPVAPStatusDBService;
    /**
     * managedAPStatisticsDBService.
     */
    @Autowired
    private ManagedAPStatisticsDBService managedAPStatisticsDBService;
    /**
     * managedAPRadioStatisticsDBService.
     */
    @Autowired
    private ManagedAPRadioStatisticsDBService managedAPRadioStatisticsDBService;
    /**
     * managedAPVAPStatisticsDBService.
     */
    @Autowired
    private ManagedAPVAPStatisticsDBService managedAPVAPStatisticsDBService;
    /**
     * clusterInfoDBService.
     */
    @Autowired
    private ClusterInfoDBService clusterInfoDBService;
    /**
     * rougeAPDBService.
     */
    @Autowired
    private RougeAPDBService rougeAPDBService;
    /**
     * canManagedAPInfoDBService.
     */
    @Autowired
    private CanManagedAPInfoDBService canManagedAPInfoDBService;
    /**
     * profileInfoDBService.
     */
    @Autowired
    private ProfileInfoDBService profileInfoDBService;
    /**
     * apManagedDBService.
     */
    @Autowired
    private APManagedDBService apManagedDBService;

    /**
     * Writes the CSV responses of the three export methods and formats the authenticated time of
     * exported clients.
     */
    @Autowired
    private ExportUtils exportUtils;

    /**
     * 客户端信息.
     */
    @Autowired
    private WirelessClientHourDBService wirelessClientHourDBService;

    /**
     * Day-level client counts, read only by countDayWirlessTopN.
     */
    @Autowired
    private WirelessClientDayDBService wirelessClientDayDBService;

    /**
     * Week-level client counts, read only by countWeekWirlessTopN.
     */
    @Autowired
    private WirelessClientWeekDBService wirelessClientWeekDBService;

    /**
     * Month-level client counts, read only by countMonthWirlessTopN.
     */
    @Autowired
    private WirelessClientMonthDBService wirelessClientMonthDBService;

    /**
     * Quarter-level client counts, read only by countQuarterWirlessTopN.
     */
    @Autowired
    private WirelessClientQuarterDBService wirelessClientQuarterDBService;


    @Override
    public void statisticsClientBySSID(String deviceId) {

    }

    /**
     * Totals clients per AP over every row of groupSumBySSID, with no network or authority filter.
     * Rows for the same AP are added together: rows (A,3), (A,2), (B,4) give A=5 and B=4. One DTO
     * is built for each device that queryDeviceInIds finds, so an AP without a device record is
     * dropped, and the output order is whatever that query returns.
     */
    @Override
    public List<WirelessApClientSumOutDto> getApClientSum() throws Exception {
        List<WirelessApClientSumOutDto> outDtoList = new ArrayList<WirelessApClientSumOutDto>();
        WirelessApClientSumOutDto dto = null;
        List<Map> values = wirelessClientDBService.groupSumBySSID();

        List<String> deviceIds = new ArrayList<String>();
        Map<String, Long> clientCountMap = new HashMap<String, Long>();
        if (!Utils.isEmpty(values)) {
            String deviceId = null;
            Long sum = 0L;
            for (Map value : values) {
                sum = 0L;
                // Rows without an "apId" are skipped after the sum is read, so they add nothing to
                // any total.
                deviceId = value.get("apId") != null ? value.get("apId").toString() : null;
                sum = Long.valueOf(value.get("sum").toString());
                if (Utils.isEmpty(deviceId)) {
                    continue;
                }

                // The first row for an AP seeds the map, and later rows add to the running value.
                if (clientCountMap.get(deviceId) == null) {
                    clientCountMap.put(deviceId, sum);
                } else {
                    sum += clientCountMap.get(deviceId);
                    clientCountMap.put(deviceId, sum);
                }

                // The id is added once per row, so an AP with several SSID rows appears several
                // times in the id list passed to the IN query.
                deviceIds.add(deviceId);
            }
        }

        if (!Utils.isEmpty(deviceIds)) {
            List<Device> devices = deviceDBService.queryDeviceInIds(deviceIds);
            if (!Utils.isEmpty(devices)) {
                for (Device device : devices) {
                    dto = new WirelessApClientSumOutDto();
                    dto.setDeviceId(device.getId());
                    dto.setApName(device.getSysName());
                    dto.setIp(device.getIpAddr());
                    // Every device here came from an id that has a map entry, so the sum is set
                    // for each DTO.
                    dto.setClientSum(clientCountMap.get(device.getId()));
                    outDtoList.add(dto);
                }
            }
        }
        return outDtoList;
    }

    /**
     * Returns SSID client counts in one of two shapes. With an id, there is one entry per matching
     * row, carrying AP id, SSID name and radio interface. Without an id, the counts are merged by
     * SSID name over the run-type-"1" devices in the user's readable networks. When the id has
     * entries in apManagedDBService it is treated as a controller: its APs become the allowed ids
     * and rows must carry it as "deviceId". Otherwise the id itself is the only allowed AP.
     */
    @Override
    public List<WirelessSSIDClientSumOutDto> getSSIDClientSum(String id) throws Exception {
        List<WirelessSSIDClientSumOutDto> outDto = new ArrayList<WirelessSSIDClientSumOutDto>();
        WirelessSSIDClientSumOutDto dto = null;
        List<String> managedIds = new ArrayList<String>();
        String managedAcId = null;
        // Only an empty id triggers the authority-based device list, and that list then feeds the
        // merged-by-name branch.
        if (Utils.isEmpty(id)) {
            List<String> networkIds = this.getUserReadAuthority();
            managedIds = this.deviceDBService.queryByNetworkIdsAndRunType(networkIds, "1");
        }
        List<APManaged> managedAps = this.apManagedDBService.queryBySwitchId(id);
        if (Utils.isEmpty(managedAps)) {
            managedIds.add(id);
        } else {
            managedAcId = id;
            for (APManaged ap : managedAps) {
                managedIds.add(ap.getApId());
            }
        }

        List<Map> values = null;
        // A standalone AP (non-empty id with no managed APs) reads groupSumByAPAndSSID. The
        // controller and no-id cases read groupSumBySSID.
        if (Utils.isEmpty(managedAcId) && !Utils.isEmpty(id)) {
            values = wirelessClientDBService.groupSumByAPAndSSID();
        } else {
            values = wirelessClientDBService.groupSumBySSID();
        }
        if (!Utils.isEmpty(values)) {
            String radioInterface = null;
            String acId = null;
            String deviceId = null;
            String ssid = null;
            Long sum = null;
            List<String> ssids = Lists.newArrayList();
            for (Map value : values) {
                dto = new WirelessSSIDClientSumOutDto();
                acId = value.get("deviceId") == null ? null : value.get("deviceId").toString();
                radioInterface = value.get("radioInterface") == null ? null : value.get("radioInterface").toString();
                deviceId = value.get("apId") == null ? null : value.get("apId").toString();
                ssid = value.get("ssid") == null ? null : value.get("ssid").toString();
                // A missing "sum" counts as zero rather than skipping the row.
                sum = value.get("sum") == null ? 0 : Long.valueOf(value.get("sum").toString());

                // Rows without an AP id or SSID name cannot be placed and are dropped.
                if (deviceId == null || ssid == null) {
                    continue;
                }
                if (!Utils.isEmpty(id)) {
                    // For a controller, rows reported by another controller are dropped. The match
                    // on "deviceId" ignores case.
                    if (!Utils.isEmpty(managedAcId) && !managedAcId.equalsIgnoreCase(acId)) {
                        continue;
                    }
                    if (!managedIds.contains(deviceId)) {
                        continue;
                    }
                    dto.setDeviceId(deviceId);
                    dto.setSsidName(ssid);
                    // The DTO's ssid field receives the radio interface, while ssidName holds the
                    // broadcast name.
                    dto.setSsid(radioInterface);
                    dto.setClientSum(sum);
                    outDto.add(dto);
                } else {
                    if (!managedIds.contains(deviceId)) {
                        continue;
                    }
                    // Merges by name in first-seen order. Rows (AP1,"Office",3), (AP2,"Office",4),
                    // (AP1,"Guest",1) give Office=7 and Guest=1. The ssids list keeps each name
                    // once, so exactly one DTO matches in the update loop.
                    if (!ssids.contains(ssid)) {
                        dto = new WirelessSSIDClientSumOutDto();
                        dto.setSsidName(ssid);
                        dto.setClientSum(sum);
                        outDto.add(dto);
                        ssids.add(ssid);
                    } else {
                        for (WirelessSSIDClientSumOutDto wireless : outDto) {
                            if (wireless.getSsidName().contentEquals(ssid)) {
                                wireless.setClientSum(wireless.getClientSum() + sum);
                            }
                        }
                    }
                }
            }
        }
        return outDto;
    }

    /**
     * Groups every row of groupSumBySSID under its AP, with no network filter. Each row that has a
     * radio interface, AP id and SSID name becomes one SSID entry on its AP's DTO. Rows are
     * appended, not summed, so two rows with the same AP, SSID and radio give two entries. An AP
     * DTO is created on the AP's first usable row, after a device lookup by id. When no device
     * exists the row is skipped, and the next row for that AP looks it up again.
     */
    @Override
    public List<WirelessApSSIDClientSumOutDto> getApSSIDClientSum() throws Exception {
        List<WirelessApSSIDClientSumOutDto> outDtoList = new ArrayList<WirelessApSSIDClientSumOutDto>();
        WirelessApSSIDClientSumOutDto dto = null;
        List<WirelessSSIDClientSumOutDto> ssidOutDto = null;
        WirelessSSIDClientSumOutDto ssidDto = null;
        List<Map> values = wirelessClientDBService.groupSumBySSID();
        String deviceId = null;
        String ssid = null;
        String radioInterface = null;
        Long sum = 0L;
        Device device = null;
        if (!Utils.isEmpty(values)) {
            for (Map value : values) {
                Boolean isSuccess = false;
                radioInterface = value.get("radioInterface") == null ? null : value.get("radioInterface").toString();
                deviceId = value.get("apId") == null ? null : value.get("apId").toString();
                ssid = value.get("ssid") == null ? null : value.get("ssid").toString();
                sum = value.get("sum") == null ? 0 : Long.valueOf(value.get("sum").toString());
                if (radioInterface == null || deviceId == null || ssid == null) {
                    continue;
                }
                // The first usable row cannot match anything yet, so it goes straight to creating
                // an AP DTO.
                if (Utils.isEmpty(outDtoList)) {
                    device = this.deviceDBService.queryDeviceById(deviceId);
                    if (device == null) {
                        continue;
                    }
                    dto = new WirelessApSSIDClientSumOutDto();
                    dto.setDeviceId(deviceId);
                    dto.setApName(device.getSysName());
                    dto.setIp(device.getIpAddr());
                    ssidOutDto = new ArrayList<WirelessSSIDClientSumOutDto>();
                    ssidDto = new WirelessSSIDClientSumOutDto();
                    ssidDto.setDeviceId(deviceId);
                    ssidDto.setClientSum(sum);
                    ssidDto.setSsid(radioInterface);
                    ssidDto.setSsidName(ssid);
                    ssidOutDto.add(ssidDto);
                    dto.setSsids(ssidOutDto);
                    outDtoList.add(dto);
                } else {
                    // Linear scan for the AP's existing DTO. Each AP DTO is created with one SSID
                    // entry, so its list is never empty and the first id match takes the row.
                    for (WirelessApSSIDClientSumOutDto outDto : outDtoList) {
                        if (outDto.getDeviceId().equals(deviceId)) {
                            if (!Utils.isEmpty(outDto.getSsids())) {
                                ssidDto = new WirelessSSIDClientSumOutDto();
                                ssidDto.setDeviceId(deviceId);
                                ssidDto.setSsid(radioInterface);
                                ssidDto.setClientSum(sum);
                                ssidDto.setSsidName(ssid);
                                outDto.getSsids().add(ssidDto);
                                isSuccess = true;
                                break;
                            }
                            continue;
                        }

                    }
                    // No DTO matched the AP, so a new one is created, the same way as for the
                    // first row.
                    if (!isSuccess) {
                        device = this.deviceDBService.queryDeviceById(deviceId);
                        if (device == null) {
                            continue;
                        }
                        dto = new WirelessApSSIDClientSumOutDto();
                        dto.setDeviceId(deviceId);
                        dto.setApName(device.getSysName());
                        dto.setIp(device.getIpAddr());
                        ssidOutDto = new ArrayList<WirelessSSIDClientSumOutDto>();
                        ssidDto = new WirelessSSIDClientSumOutDto();
                        ssidDto.setDeviceId(deviceId);
                        ssidDto.setSsid(radioInterface);
                        ssidDto.setClientSum(sum);
                        ssidDto.setSsidName(ssid);
                        ssidOutDto.add(ssidDto);
                        dto.setSsids(ssidOutDto);
                        outDtoList.add(dto);
                    }
                }
            }
        }
        return outDtoList;
    }

    /**
     * Lists SSID counts per device from groupSumByDeviceId, with no network filter. There "_id"
     * holds the device id and "deviceNum" the count. Each row costs one device lookup, and rows
     * whose device is not found are dropped.
     */
    @Override
    public List<WirelessApSSIDSumOutDto> getApSSIDSum() {
        List<WirelessApSSIDSumOutDto> outDto = new ArrayList<WirelessApSSIDSumOutDto>();
        WirelessApSSIDSumOutDto dto = null;
        Device device = null;

        List<Map> values = wirelessSSIDDBService.groupSumByDeviceId();
        if (!Utils.isEmpty(values)) {
            for (Map value : values) {
                String deviceId = value.get("_id").toString();

                device = this.deviceDBService.queryDeviceById(deviceId);
                if (device == null) {
                    continue;
                }
                dto = new WirelessApSSIDSumOutDto();
                dto.setApName(device.getSysName());
                dto.setApIp(device.getIpAddr());
                dto.setDeviceId(deviceId);
                dto.setSum(Long.valueOf(value.get("deviceNum").toString()));
                outDto.add(dto);
            }
        }
        return outDto;
    }

    /**
     * Returns one page of SSID records, each with the client count from the matching client row.
     * Without a deviceId, the scope is the run-type-"1" devices in the requested networks the user
     * can read. When no networks are given, all readable networks are used only if isApp is true,
     * and otherwise the network list stays empty. With a deviceId, that single id is used as
     * given. The total comes from countSSID with the same filters, not from the page size.
     */
    @Override
    public PageOutDto<WirelessSSIDOutDto> getSSIDByPage(List<String> networkIds, String deviceId, String mac,
                                                        String ssidName, List<String> status, Integer pageNo, Integer pageSize, Map<String, String> sorts,
                                                        boolean isApp) throws Exception {
        String na = "N/A";
        PageOutDto<WirelessSSIDOutDto> outDto = new PageOutDto<WirelessSSIDOutDto>();
        List<WirelessSSIDOutDto> ssidList = new ArrayList<WirelessSSIDOutDto>();
        WirelessSSIDOutDto dto = null;
        String managedAcId = null;
        List<String> deviceIdList = new ArrayList<String>();
        if (Utils.isEmpty(deviceId)) {
            List<String> networkIdList = new ArrayList<String>();
            List<String> readNetworkIds = this.getUserReadAuthority();
            if (!Utils.isEmpty(networkIds)) {
                for (String networkId : networkIds) {
                    // Requested networks the user cannot read are silently dropped, so a request
                    // for networks [N1, N2] with only N1 readable queries N1 alone.
                    if (readNetworkIds.contains(networkId)) {
                        networkIdList.add(networkId);
                    }
                }
            } else {
                if (isApp) {
                    networkIdList = readNetworkIds;
                }
            }
            List<String> managedDeviceIds = this.deviceDBService
                    .queryByNetworkIdsAndRunType(networkIdList, "1");
            if (!Utils.isEmpty(managedDeviceIds)) {
                deviceIdList.addAll(managedDeviceIds);
            }
        } else {
            deviceIdList.add(deviceId);
        }
        List<WirelessSSID> wirelessSSIDList = this.wirelessSSIDDBService.querySSIDByPage(deviceIdList, mac, ssidName,
                status, pageNo, pageSize, sorts);
        if (!Utils.isEmpty(wirelessSSIDList)) {
            List<String> deviceIds = new ArrayList<String>();
            // Each record becomes a DTO keyed by its AP id. The radio id goes into ssid, the Wi-Fi
            // mode into dotOneOneProtocol, and the IP is fixed at "N/A".
            for (WirelessSSID wirelessSSID : wirelessSSIDList) {
                dto = new WirelessSSIDOutDto();
                dto.setAuthenticationMode(wirelessSSID.getSsidAuthenticationMode());
                dto.setChannel(String.valueOf(wirelessSSID.getChannel()));
                dto.setDeviceId(wirelessSSID.getApId());
                dto.setSsidMac(wirelessSSID.getSsidMac());
                dto.setDotOneOneProtocol(wirelessSSID.getWifiMode());
                dto.setSsidName(wirelessSSID.getSsidName());
                dto.setSsid(wirelessSSID.getRadioId());
                dto.setSsidIp("N/A");
                dto.setStatus(wirelessSSID.getSsidState());
                ssidList.add(dto);
                // Collects the distinct device ids (not AP ids) of the page, so that only one
                // client-count query is made for the whole page.
                if (deviceIds.indexOf(wirelessSSID.getDeviceId()) < 0) {
                    deviceIds.add(wirelessSSID.getDeviceId());
                }
            }

            if (!Utils.isEmpty(deviceIds)) {
                String deviceid = null;
                String ssid = null;
                String radioInterface = null;
                String acId = null;
                Long sum = 0L;
                List<Map> mapList = this.wirelessClientDBService.countClientBySsid(deviceIds);

                for (WirelessSSIDOutDto out : ssidList) {
                    if (out.getDeviceId() == null || out.getSsidName() == null) {
                        continue;
                    }
                    deviceid = null;
                    radioInterface = null;
                    ssid = null;
                    sum = 0L;
                    acId = null;
                    // For each DTO, every count row is scanned. The row must match the AP id and
                    // SSID name, and also the radio interface when the DTO has a radio id. Missing
                    // row fields become "N/A" so the equals calls never see null. A later matching
                    // row overwrites an earlier one. A DTO (AP1,"Office",radio "1") against rows
                    // (AP1,"Office","1",5) and (AP1,"Office","2",3) gets 5.
                    for (Map map : mapList) {
                        acId = map.get("deviceId") != null ? map.get("deviceId").toString() : null;
                        deviceid = map.get("apId") == null ? na : map.get("apId").toString();
                        ssid = map.get("ssid") == null ? na : map.get("ssid").toString();
                        sum = map.get("sum") == null ? 0 : Long.valueOf(map.get("sum").toString());
                        radioInterface = map.get("radioInterface") == null ? na : map.get("radioInterface").toString();
                        if (!Utils.isEmpty(managedAcId) && !managedAcId.equalsIgnoreCase(acId)) {
                            continue;
                        }
                        if (out.getDeviceId().equals(deviceid) && out.getSsidName().equals(ssid)) {
                            if (out.getSsid() != null) {
                                if (out.getSsid().equals(radioInterface)) {
                                    out.setClient(sum);
                                }
                            } else {
                                out.setClient(sum);
                            }
                        }
                    }
                }
            }
        }
        outDto.setList(ssidList);
        outDto.setTotal(this.wirelessSSIDDBService.countSSID(deviceIdList, mac, ssidName, status));
        return outDto;
    }

    /**
     * Returns one page of wireless clients with the associated AP shown as name and IP. Without a
     * deviceId, the scope rules are the same as for SSIDs: readable requested networks, or all
     * readable ones only when isApp. With a deviceId, getApIds expands a controller to its
     * directly managed APs. The page and the total are read with the same device list and filters.
     * A single ssid argument is wrapped in a one-element list, and an empty one leaves the list
     * null.
     */
    @Override
    public PageOutDto<WirelessClientOutDto> getClientByPage(List<String> networkIds, String deviceId, String mac,
                                                            String ssidName, String ssid, String vagueSSIDName, Integer pageNo, Integer pageSize,
                                                            Map<String, String> sorts, boolean isApp) throws Exception {
        PageOutDto<WirelessClientOutDto> outDto = new PageOutDto<WirelessClientOutDto>();
        List<WirelessClientOutDto> clientList = new ArrayList<WirelessClientOutDto>();
        String acId = null;
        WirelessClientOutDto dto = null;
        List<String> ssids = null;
        if (!Utils.isEmpty(ssid)) {
            ssids = new ArrayList<String>();
            ssids.add(ssid);
        }
        List<String> deviceIdList = new ArrayList<String>();
        if (Utils.isEmpty(deviceId)) {
            List<String> networkIdList = new ArrayList<String>();
            List<String> readNetworkIds = this.getUserReadAuthority();
            if (!Utils.isEmpty(networkIds)) {
                for (String networkId : networkIds) {
                    if (readNetworkIds.contains(networkId)) {
                        networkIdList.add(networkId);
                    }
                }
            } else {
                if (isApp) {
                    networkIdList = readNetworkIds;
                }
            }
            List<String> managedDeviceIds = this.deviceDBService
                    .queryByNetworkIdsAndRunType(networkIdList, "1");
            if (!Utils.isEmpty(managedDeviceIds)) {
                // The device list is replaced only when the query returns something, so an empty
                // result keeps the empty list created above.
                deviceIdList = managedDeviceIds;
            }
        } else {
            List<String> managedDeviceIds = this.getApIds(deviceId);
            deviceIdList = managedDeviceIds;
        }
        List<WirelessClient> wirelessClientList = this.wirelessClientDBService.queryClientByPage(null, deviceIdList,
                mac, ssidName, ssids, vagueSSIDName, pageNo, pageSize, sorts);
        List<String> deviceIds = new ArrayList<String>();
        if (!Utils.isEmpty(wirelessClientList)) {
            for (WirelessClient wirelessClient : wirelessClientList) {
                // AP ids of the page are collected for the single device query that fills
                // associatedAP.
                deviceIds.add(wirelessClient.getApId());

                dto = new WirelessClientOutDto();
                // "N/A" stays as the associated AP when no device with the client's AP id is
                // found.
                dto.setAssociatedAP("N/A");
                if (wirelessClient.getAuthTime() != null) {
                    dto.setAuthenticatedTime(wirelessClient.getAuthTime().getTime());
                }
                // connectionTime is stored as the raw value times ten (150 becomes 1500), while
                // the display string is formatted from the unscaled value. A null value leaves
                // both fields unset.
                Long connectionTime = wirelessClient.getConnectionTime();
                if (null != connectionTime) {
                    dto.setConnectionTime(connectionTime * 10);
                    dto.setConnectionTimeStr(Utils.formatSysUpTime(connectionTime));
                }
                dto.setRadioInterface(wirelessClient.getRadioInterface());
                dto.setDeviceId(wirelessClient.getDeviceId());
                dto.setApId(wirelessClient.getApId());
                dto.setIp(Utils.isEmpty(wirelessClient.getIp()) ? "N/A" : wirelessClient.getIp());
                dto.setSsid(wirelessClient.getSsid());
                dto.setMac(wirelessClient.getMac());

                // Receive and transmit rates are multiplied by 8 before
                // Utils.upgradePackage2Higher turns them into a "value" and "unit" pair. The
                // packet rates are passed without scaling. Both entries are read by key, so the
                // helper has to return both.
                Map<String, Object> mapRxBps = Utils.upgradePackage2Higher(wirelessClient.getRxBps() * 8.0, 2);
                dto.setRxBpsUnit(mapRxBps.get("unit").toString());
                dto.setRxBps(Double.valueOf(mapRxBps.get("value").toString()));
                dto.setRadioInterface(wirelessClient.getRadioInterface());
                Map<String, Object> mapTxBps = Utils.upgradePackage2Higher(wirelessClient.getTxBps() * 8.0, 2);
                dto.setTxBps(Double.valueOf(mapTxBps.get("value").toString()));
                dto.setTxBpsUnit(mapTxBps.get("unit").toString());
                Map<String, Object> mapTxPps = Utils.upgradePackage2Higher(wirelessClient.getTxPps(), 2);
                dto.setTxPps(Double.valueOf(mapTxPps.get("value").toString()));
                dto.setTxPpsUnit(mapTxPps.get("unit").toString());
                Map<String, Object> mapRxPps = Utils.upgradePackage2Higher(wirelessClient.getRxPps(), 2);
                dto.setRxPps(Double.valueOf(mapRxPps.get("value").toString()));
                dto.setRxPpsUnit(mapRxPps.get("unit").toString());
                clientList.add(dto);
            }
        }
        if (!Utils.isEmpty(deviceIds) && !Utils.isEmpty(clientList)) {

            List<Device> devices = this.deviceDBService.queryIn(deviceIds, new String[] {"ipAddr", "sysName"});
            if (!Utils.isEmpty(devices)) {
                String deviceName = null;
                String ip = null;
                for (WirelessClientOutDto out : clientList) {
                    for (Device device : devices) {
                        if (out.getApId().equals(device.getId())) {
                            deviceName = (device.getSysName() == null ? "N/A" : device.getSysName());
                            ip = (device.getIpAddr() == null ? "N/A" : device.getIpAddr());
                            out.setAssociatedAP(deviceName + "(" + ip + ")");
                        }
                    }
                }

            }
        }
        outDto.setList(clientList);
        // acId is null here, so the count is filtered the same way as the page query, which
        // receives null in its first argument.
        outDto.setTotal(wirelessClientDBService.countClient(acId, deviceIdList, mac, ssids, ssidName, vagueSSIDName));
        return outDto;
    }

    /**
     * Builds the AP list of one controller from three sources. The managed-AP status rows are
     * listed as managed. The configured valid-AP rows are matched to devices by MAC. Profile names
     * are then attached. Status rows with a device record are added first, followed by status rows
     * without one (marked unmanaged), then valid APs found as devices, then valid APs found
     * nowhere. A MAC that already has a status row is not listed again from the valid-AP table.
     */
    @Override
    public List<ManagedValidAPDTO> getManageAp(String deviceId) {
        List<ManagedValidAPDTO> outList = new ArrayList<ManagedValidAPDTO>();
        String na = "N/A";
        ManagedValidAPDTO dto = null;

        // Only the controller's networkId is loaded. It limits the MAC lookup of valid APs to the
        // controller's own network.
        Device manageDevice = deviceDBService.queryDeviceById(deviceId, "networkId");

        List<ManagedValidAP> managedValidAPList = this.managedValidAPDBService.queryBySwitchId(deviceId);
        List<String> macs = new ArrayList<String>();
        List<String> deviceIds = new ArrayList<String>();
        Map<String, ManagedValidAPDTO> macMap = new HashMap<String, ManagedValidAPDTO>();
        Map<String, ManagedValidAPDTO> apMap = new HashMap<String, ManagedValidAPDTO>();
        // Each valid-AP row starts as an unmanaged DTO with "N/A" placeholders, keyed by MAC. A
        // later row with the same MAC replaces the earlier one in macMap.
        if (!Utils.isEmpty(managedValidAPList)) {
            for (ManagedValidAP managedValidAP : managedValidAPList) {
                if (!Utils.isEmpty(managedValidAP.getWsAPMacAddress())) {
                    macs.add(managedValidAP.getWsAPMacAddress());
                }
                dto = new ManagedValidAPDTO();
                dto.setId(managedValidAP.getId().toString());
                dto.setMac(managedValidAP.getWsAPMacAddress());
                dto.setIp(na);
                dto.setApName(na);
                dto.setApId(na);
                dto.setLocation(managedValidAP.getWsAPLocation() == null ? na : managedValidAP.getWsAPLocation());
                dto.setDeviceStatus(null);
                dto.setModelName(na);
                dto.setManagedStatus(managedValidAP.getWsAPMode());
                dto.setSwitchId(managedValidAP.getSwitchId());
                dto.setCreateTimestamp(managedValidAP.getCreateTimestamp());
                dto.setProfileId(managedValidAP.getWsUseAPProfileId());
                dto.setIsManaged(false);
                macMap.put(dto.getMac(), dto);
            }
        }

        List<String> managedMac = new ArrayList<String>();
        // Each status row becomes a managed DTO keyed by AP id. Its MAC is recorded so the
        // valid-AP pass can skip it. Rows with an empty AP id never enter deviceIds and therefore
        // never reach the output.
        List<ManagedAPStatus> managedAPStatusList = this.managedAPStatusDBService.queryBySwitchId(deviceId);
        if (!Utils.isEmpty(managedAPStatusList)) {
            for (ManagedAPStatus ap : managedAPStatusList) {
                if (!Utils.isEmpty(ap.getApId()) && !deviceIds.contains(ap.getApId())) {
                    deviceIds.add(ap.getApId());
                }
                dto = new ManagedValidAPDTO();
                dto.setId(ap.getId().toString());
                dto.setMac(ap.getMac());
                dto.setIp(ap.getIp());
                dto.setApName(na);
                dto.setApId(ap.getApId());
                dto.setLocation(ap.getLocation());
                dto.setDeviceStatus(null);
                dto.setModelName(na);
                dto.setManagedStatus(ap.getStatus());
                dto.setSwitchId(ap.getSwitchId());
                dto.setCreateTimestamp(ap.getCreateTimestamp());
                dto.setProfileId(ap.getProfileId());
                dto.setIsManaged(true);
                apMap.put(dto.getApId(), dto);
                managedMac.add(ap.getMac());
            }
        }
        // Status DTOs whose device is found get name, IP, location, status label and model from
        // the device record. Removing the id leaves deviceIds holding only the APs that have no
        // device record.
        if (!Utils.isEmpty(deviceIds)) {
            List<Device> deviceAp = this.deviceDBService.queryDeviceInIds(deviceIds);
            if (!Utils.isEmpty(deviceAp)) {
                for (Device ap : deviceAp) {
                    dto = apMap.get(ap.getId());
                    if (dto == null) {
                        continue;
                    }
                    dto.setApName(ap.getSysName() == null ? na : ap.getSysName());
                    dto.setIp(ap.getIpAddr() == null ? na : ap.getIpAddr());
                    dto.setLocation(ap.getSysLocation() == null ? na : ap.getSysLocation());
                    dto.setDeviceStatus(ap.getStatus() == null ? na : DeviceStatusEnum.getValueString(ap.getStatus()));
                    dto.setModelName(ap.getModuleType() == null ? na : ap.getModuleType());
                    outList.add(dto);

                    deviceIds.remove(ap.getId());
                }
            }

            // Status rows without a device record are still listed, but marked unmanaged. They
            // take their location from the valid-AP row with the same MAC when one exists.
            if (!Utils.isEmpty(deviceIds)) {
                for (String apId : deviceIds) {
                    dto = apMap.get(apId);
                    if (dto == null) {
                        continue;
                    }
                    ManagedValidAPDTO ap = macMap.get(dto.getMac());
                    dto.setIsManaged(false);
                    if (ap != null) {
                        dto.setLocation(ap.getLocation());
                    }
                    outList.add(dto);
                }

            }
        }
        // Valid-AP MACs are looked up as devices in the controller's network. A found MAC is
        // removed from macs, so the final loop sees only MACs that matched no device.
        if (!Utils.isEmpty(macs)) {
            List<Device> deviceList = this.deviceDBService.queryDeviceByMacAddrsAndNetworkId(macs,
                    manageDevice.getNetworkId());
            if (!Utils.isEmpty(deviceList)) {
                for (Device device : deviceList) {
                    dto = macMap.get(device.getMacAddr());
                    if (dto == null) {
                        continue;
                    }
                    // A MAC already listed from the status rows is skipped so the same AP is not
                    // output twice.
                    if (managedMac.contains(device.getMacAddr())) {
                        continue;
                    }
                    macs.remove(device.getMacAddr());
                    dto.setApName(device.getSysName() == null ? na : device.getSysName());
                    dto.setApId(device.getId() == null ? na : device.getId());
                    dto.setIp(device.getIpAddr() == null ? na : device.getIpAddr());
                    dto.setDeviceStatus(device.getStatus() == null ? na : DeviceStatusEnum.getValueString(device.getStatus()));
                    dto.setModelName(device.getModuleType() == null ? na : device.getModuleType());
                    outList.add(dto);

                }

            }
            // Valid APs matched by neither a status row nor a device are listed with the status
            // "Failed to Manage". For example, a valid AP with MAC M2 that has no device and no
            // status row ends up here.
            for (String mac : macs) {
                dto = macMap.get(mac);
                if (dto == null) {
                    continue;
                }
                if (managedMac.contains(mac)) {
                    continue;
                }
                dto.setManagedStatus("Failed to Manage");
                outList.add(dto);
            }
        }

        // Each profile with both an id and a name labels every output DTO carrying that profile
        // id. Profiles missing either field are ignored.
        List<ProfileInfo> apProfiles = this.profileInfoDBService.queryByDeviceId(deviceId);
        if (!Utils.isEmpty(apProfiles)) {
            for (ProfileInfo profile : apProfiles) {
                if (profile == null || Utils.isEmpty(profile.getProfileName())
                        || Utils.isEmpty(profile.getProfileId())) {
                    continue;
                }
                for (ManagedValidAPDTO out : outList) {
                    if (profile.getProfileId().equals(out.getProfileId())) {
                        out.setProfileName(profile.getProfileName());
                    }
                }
            }
        }

        return outList;
    }

    /**
     * Returns an empty DTO when the controller has no status row for the AP. Otherwise the
     * assembled DTO is enriched from the AP's device record. managedStatus is overwritten with the
     * device's status label, and the hardware version comes from the device's extended info.
     */
    @Override
    public ManagedAPStatusDTO getManageApById(String switchId, String apId) {
        ManagedAPStatusDTO dto = new ManagedAPStatusDTO();
        ManagedAPStatus model = this.managedAPStatusDBService.queryBySwitchIdAndApId(switchId, apId);
        if (model != null) {
            dto = AssemblerUtils.getManagedAPStatusDTOAssembler().toDto(model);
            Device device = this.deviceDBService.queryDeviceById(dto.getApId());
            if (device != null) {
                dto.setApName(device.getSysName() == null ? "N/A" : device.getSysName());
                dto.setManagedStatus(DeviceStatusEnum.getValueString(device.getStatus()));
                dto.setHardwareVersion(device.getExtInfo().getHwVersion());
            }
        }
        return dto;
    }

    /**
     * Lists the radio status rows of one AP. The radio interface is relabelled by band and state
     * using the AP's SSID records. An SSID matches when its radio id equals the interface and its
     * MAC equals the radio MAC (both ignoring case) and it has a Wi-Fi mode. The first match
     * decides.
     */
    @Override
    public List<ManagedAPRadioStatusDTO> getManageApRadio(String switchId, String apId) {
        List<ManagedAPRadioStatusDTO> outList = new ArrayList<ManagedAPRadioStatusDTO>();
        List<ManagedAPRadioStatus> radioList = this.managedAPRadioStatusDBService.queryBySwitchIdAndApId(switchId,
                apId);
        List<WirelessSSID> ssids = this.wirelessSSIDDBService.queryByDeviceId(apId);
        if (!Utils.isEmpty(radioList)) {
            ManagedAPRadioStatusDTO dto = null;
            boolean onoff = false;// 2.4 5 是否启用
            String hz = "";// 2.4 5
            for (ManagedAPRadioStatus radio : radioList) {
                dto = AssemblerUtils.getManagedAPRadioStatusDTOAssembler().toDto(radio);
                onoff = false;
                hz = "";
                if (!Utils.isEmpty(ssids)) {
                    for (WirelessSSID ssid : ssids) {
                        if (ssid.getRadioId().equalsIgnoreCase(dto.getRadioInterface())
                                && !Utils.isEmpty(ssid.getWifiMode()) && !Utils.isEmpty(ssid.getSsidMac())
                                && ssid.getSsidMac().equalsIgnoreCase(dto.getMac())) {
                            // Only the state "Enable" (any case) counts as on. Any other value
                            // gives "-Off".
                            if ("Enable".equalsIgnoreCase(ssid.getSsidState())) {
                                onoff = true;
                            }
                            // The band comes from the start of the Wi-Fi mode: a mode beginning
                            // "2.4" with state Enable yields "2.4GHz-On". A mode starting with
                            // neither "2.4" nor "5" leaves the interface name unchanged.
                            if (ssid.getWifiMode().startsWith("2.4")) {
                                hz = "2.4GHz";
                            } else if (ssid.getWifiMode().startsWith("5")) {
                                hz = "5GHz";
                            }
                            if (!Utils.isEmpty(hz)) {
                                dto.setRadioInterface(hz + (onoff ? "-On" : "-Off"));
                            }
                            break;
                        }
                    }
                }
                outList.add(dto);
            }
        }
        return outList;
    }

    /**
     * Lists the virtual-AP status rows of one AP. Matching and band labelling follow the same
     * rules as for radio status, and the matched SSID's state is also copied into the DTO's
     * status. Rows with no matching SSID keep their assembled values.
     */
    @Override
    public List<ManagedAPVAPStatusDTO> getManageApVAP(String switchId, String apId) {
        List<ManagedAPVAPStatusDTO> outList = new ArrayList<ManagedAPVAPStatusDTO>();
        List<ManagedAPVAPStatus> vapList = this.managedAPVAPStatusDBService.queryBySwitchIdAndApId(switchId, apId);

        List<WirelessSSID> ssids = this.wirelessSSIDDBService.queryByDeviceId(apId);
        if (!Utils.isEmpty(vapList)) {
            ManagedAPVAPStatusDTO dto = null;
            boolean onoff = false;// 2.4 5 是否启用
            String hz = "";// 2.4 5
            for (ManagedAPVAPStatus vap : vapList) {
                dto = AssemblerUtils.getManagedAPVAPStatusDTOAssembler().toDto(vap);
                onoff = false;
                hz = "";
                if (!Utils.isEmpty(ssids)) {
                    for (WirelessSSID ssid : ssids) {
                        if (ssid.getRadioId().equalsIgnoreCase(dto.getRadioInterface())
                                && !Utils.isEmpty(ssid.getWifiMode()) && !Utils.isEmpty(ssid.getSsidMac())
                                && ssid.getSsidMac().equalsIgnoreCase(dto.getMac())) {
                            if ("Enable".equalsIgnoreCase(ssid.getSsidState())) {
                                onoff = true;
                            }
                            if (ssid.getWifiMode().startsWith("2.4")) {
                                hz = "2.4GHz";
                            } else if (ssid.getWifiMode().startsWith("5")) {
                                hz = "5GHz";
                            }
                            if (!Utils.isEmpty(hz)) {
                                dto.setRadioInterface(hz + (onoff ? "-On" : "-Off"));
                            }
                            dto.setStatus(ssid.getSsidState());
                            break;
                        }
                    }
                }


                outList.add(dto);
            }
        }
        return outList;
    }

    /**
     * Returns an empty statistics DTO when no row exists for the controller and AP, so callers
     * never receive null.
     */
    @Override
    public ManagedAPStatisticsDTO getManageApStatistics(String switchId, String apId) {
        ManagedAPStatisticsDTO out = new ManagedAPStatisticsDTO();
        ManagedAPStatistics managedAPStatistics = this.managedAPStatisticsDBService.queryBySwitchIdAndApId(switchId,
                apId);
        if (managedAPStatistics != null) {
            out = AssemblerUtils.getManagedAPStatisticsDTOAssembler().toDto(managedAPStatistics);
        }
        return out;
    }

    /**
     * Lists the radio statistics of one AP with the same band and on/off relabelling. Here an SSID
     * matches on radio id and Wi-Fi mode only, without the MAC check, so the first SSID on that
     * radio decides the label.
     */
    @Override
    public List<ManagedAPRadioStatisticsDTO> getManageApRadioStatistics(String switchId, String apId) {
        List<ManagedAPRadioStatisticsDTO> outList = new ArrayList<ManagedAPRadioStatisticsDTO>();
        List<ManagedAPRadioStatistics> radioList = this.managedAPRadioStatisticsDBService.queryBySwitchIdAndApId(
                switchId, apId);
        List<WirelessSSID> ssids = this.wirelessSSIDDBService.queryByDeviceId(apId);
        if (!Utils.isEmpty(radioList)) {
            ManagedAPRadioStatisticsDTO dto = null;
            boolean onoff = false;// 2.4 5 是否启用
            String hz = "";// 2.4 5
            for (ManagedAPRadioStatistics radio : radioList) {
                dto = AssemblerUtils.getManagedAPRadioStatisticsDTOAssembler().toDto(radio);
                onoff = false;
                hz = "";
                if (!Utils.isEmpty(ssids)) {
                    for (WirelessSSID ssid : ssids) {
                        if (ssid.getRadioId().equalsIgnoreCase(dto.getRadioInterface())
                                && !Utils.isEmpty(ssid.getWifiMode())) {
                            if ("Enable".equalsIgnoreCase(ssid.getSsidState())) {
                                onoff = true;
                            }
                            if (ssid.getWifiMode().startsWith("2.4")) {
                                hz = "2.4GHz";
                            } else if (ssid.getWifiMode().startsWith("5")) {
                                hz = "5GHz";
                            }
                            if (!Utils.isEmpty(hz)) {
                                dto.setRadioInterface(hz + (onoff ? "-On" : "-Off"));
                            }
                            break;
                        }
                    }


                }
                outList.add(dto);
            }
        }
        return outList;
    }

    /**
     * Lists the virtual-AP statistics of one AP. Like the radio statistics, it matches SSIDs on
     * radio id and Wi-Fi mode only and relabels the interface with band and on/off state.
     */
    @Override
    public List<ManagedAPVAPStatisticsDTO> getManageApVapStatistics(String switchId, String apId) {
        List<ManagedAPVAPStatisticsDTO> outList = new ArrayList<ManagedAPVAPStatisticsDTO>();
        List<ManagedAPVAPStatistics> vapList = this.managedAPVAPStatisticsDBService.queryBySwitchIdAndApId(switchId,
                apId);
        List<WirelessSSID> ssids = this.wirelessSSIDDBService.queryByDeviceId(apId);
        if (!Utils.isEmpty(vapList)) {
            ManagedAPVAPStatisticsDTO dto = null;
            boolean onoff = false;// 2.4 5 是否启用
            String hz = "";// 2.4 5
            for (ManagedAPVAPStatistics vap : vapList) {
                dto = AssemblerUtils.getManagedAPVAPStatisticsDTOAssembler().toDto(vap);
                onoff = false;
                hz = "";
                if (!Utils.isEmpty(ssids)) {
                    for (WirelessSSID ssid : ssids) {
                        if (ssid.getRadioId().equalsIgnoreCase(dto.getRadioInterface())
                                && !Utils.isEmpty(ssid.getWifiMode())) {
                            if ("Enable".equalsIgnoreCase(ssid.getSsidState())) {
                                onoff = true;
                            }
                            if (ssid.getWifiMode().startsWith("2.4")) {
                                hz = "2.4GHz";
                            } else if (ssid.getWifiMode().startsWith("5")) {
                                hz = "5GHz";
                            }
                            if (!Utils.isEmpty(hz)) {
                                dto.setRadioInterface(hz + (onoff ? "-On" : "-Off"));
                            }
                            break;
                        }
                    }
                }


                outList.add(dto);
            }
        }
        return outList;
    }

    /**
     * Returns the controller's cluster record with each peer switch resolved to a device by IP
     * within the controller's network. An empty DTO is returned when no cluster record exists.
     * Peers whose IP matches no device keep a null device id and the name "N/A".
     */
    @Override
    public ClusterInfoOutDto getManageApCluster(String deviceId) {
        ClusterInfoOutDto out = new ClusterInfoOutDto();
        Device device = deviceDBService.queryDeviceById(deviceId, "networkId");
        ClusterInfo clusterInfo = this.clusterInfoDBService.queryByDeviceId(deviceId);
        if (clusterInfo != null) {
            out.setClusterId(clusterInfo.getClusterId());
            out.setClusterMatser(clusterInfo.getClusterMatser());
            out.setCreateTime(clusterInfo.getCreateTime());
            out.setCreateTimestamp(clusterInfo.getCreateTimestamp());
            out.setDeviceId(clusterInfo.getDeviceId());
            out.setId(clusterInfo.getId().toString());

            List<ClusterPeerSwitch> switchs = clusterInfo.getPeerSwitchs();
            if (!Utils.isEmpty(switchs)) {
                List<ClusterPeerSwitchDTO> peerSwitchs = new ArrayList<ClusterPeerSwitchDTO>();

                Map<String, String> ipDeviceMap = new HashMap<String, String>();
                Map<String, String> deviceIp2Name = Maps.newHashMap();
                ClusterPeerSwitchDTO peerSwitch = null;
                List<String> ips = new ArrayList<String>();
                for (ClusterPeerSwitch clusterPeerSwitch : switchs) {
                    ips.add(clusterPeerSwitch.getIp());
                }

                List<Device> devices = this.deviceDBService.queryDeviceByIpAddrsAndNetworkId(ips, device.getNetworkId());
                if (!Utils.isEmpty(devices)) {
                    for (Device d : devices) {
                        // When several devices share an IP, the first one returned supplies both
                        // the id and the name. The empty checks keep later devices from
                        // overwriting them.
                        if (Utils.isEmpty(ipDeviceMap.get(d.getIpAddr()))) {
                            ipDeviceMap.put(d.getIpAddr(), d.getId());
                        }

                        if (Utils.isEmpty(deviceIp2Name.get(d.getIpAddr()))) {
                            deviceIp2Name.put(d.getIpAddr(), d.getSysName());
                        }
                    }
                }
                for (ClusterPeerSwitch clusterPeerSwitch : switchs) {
                    peerSwitch = new ClusterPeerSwitchDTO();
                    peerSwitch.setClusterControllerIndicator(clusterPeerSwitch.isClusterControllerIndicator());
                    peerSwitch.setConnectionTime(clusterPeerSwitch.getConnectionTime());
                    peerSwitch.setDeviceId(ipDeviceMap.get(clusterPeerSwitch.getIp()));
                    peerSwitch.setDiscoveryReason(clusterPeerSwitch.getDiscoveryReason());
                    // A fresh UUID is generated per peer on every call, so peer ids differ between
                    // calls.
                    peerSwitch.setId(Utils.getUUID());
                    peerSwitch.setIp(clusterPeerSwitch.getIp());
                    peerSwitch.setManagedAPCount(clusterPeerSwitch.getManagedAPCount());
                    peerSwitch.setName("N/A");
                    peerSwitch.setProtocolVersion(clusterPeerSwitch.getProtocolVersion());
                    peerSwitch.setSoftwareVersion(clusterPeerSwitch.getSoftwareVersion());
                    peerSwitch.setTotalPeerSwitches(clusterPeerSwitch.getTotalPeerSwitches());
                    peerSwitch.setVendorId(clusterPeerSwitch.getVendorId());
                    if (deviceIp2Name != null && deviceIp2Name.containsKey(clusterPeerSwitch.getIp())) {
                        peerSwitch.setName(deviceIp2Name.get(clusterPeerSwitch.getIp()));
                    }
                    peerSwitchs.add(peerSwitch);
                }
                out.setSwitchs(peerSwitchs);
            }
        }
        return out;
    }

    /**
     * Returns one page of rogue APs and the matching total. The scope is built from the readable
     * requested networks, or all readable ones only when isApp. A deviceId, when given, replaces
     * that scope with the single id. Each record is converted by the rogue-AP assembler with no
     * further lookups.
     */
    @Override
    public PageOutDto<RougeAPDTO> getRogueAPByPage(List<String> networkIds, String deviceId, String mac,
                                                   String ssidName, String physicalMode, Integer pageNo, Integer pageSize, Map<String, String> sorts,
                                                   boolean isApp) {
        PageOutDto<RougeAPDTO> out = new PageOutDto<RougeAPDTO>();
        List<RougeAPDTO> rougeAPDTOs = new ArrayList<RougeAPDTO>();

        List<String> networkIdList = new ArrayList<String>();
        List<String> readNetworkIds = this.getUserReadAuthority();
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (readNetworkIds.contains(networkId)) {
                    networkIdList.add(networkId);
                }
            }
        } else {
            if (isApp) {
                networkIdList = readNetworkIds;
            }
        }
        List<String> managedDeviceIds = this.deviceDBService.queryByNetworkIdsAndRunType(networkIdList, "1");

        if (!Utils.isEmpty(deviceId)) {
            managedDeviceIds = new ArrayList<String>();
            managedDeviceIds.add(deviceId);
        }
        List<RougeAP> rougeAPs = this.rougeAPDBService.queryByPage(managedDeviceIds, mac, ssidName, physicalMode,
                pageNo, pageSize, sorts);
        if (!Utils.isEmpty(rougeAPs)) {
            for (RougeAP rougeAP : rougeAPs) {
                rougeAPDTOs.add(AssemblerUtils.getRougeAPDTOAssembler().toDto(rougeAP));
            }
        }
        out.setList(rougeAPDTOs);
        out.setTotal(this.rougeAPDBService.countRougeAP(managedDeviceIds, mac, ssidName, physicalMode));
        return out;
    }

    /**
     * Lists the APs a switch could manage. Candidate records come first, followed by rogue APs not
     * already listed, deduplicated by MAC in first-seen order. Candidates M1, M1, M2 plus rogue
     * APs M2, M3 give M1, M2, M3. A blank IP on a candidate is replaced with "N/A" on the returned
     * object itself. Rogue entries carry only the MAC and "N/A".
     */
    @Override
    public List<CanManagedAPInfo> getCanManagedAPInfos(String deviceId) {
        List<CanManagedAPInfo> result = Lists.newArrayList();

        List<String> outList = new ArrayList<String>();
        List<CanManagedAPInfo> list = canManagedAPInfoDBService.queryBySwitchId(deviceId);
        if (!Utils.isEmpty(list)) {
            for (CanManagedAPInfo info : list) {
                if (info == null || Utils.isEmpty(info.getMac())) {
                    continue;
                }
                if (outList.indexOf(info.getMac()) >= 0) {
                    continue;
                }
                outList.add(info.getMac());

                if (Utils.isEmpty(info.getIp())) {
                    info.setIp("N/A");
                }

                result.add(info);
            }
        }
        List<RougeAP> rougeAPs = this.rougeAPDBService.queryBySwitch(deviceId);
        if (!Utils.isEmpty(rougeAPs)) {
            for (RougeAP ap : rougeAPs) {
                if (ap == null || Utils.isEmpty(ap.getMac())) {
                    continue;
                }
                if (outList.indexOf(ap.getMac()) >= 0) {
                    continue;
                }
                outList.add(ap.getMac());
                CanManagedAPInfo info = new CanManagedAPInfo();
                info.setMac(ap.getMac());
                info.setIp("N/A");

                result.add(info);
            }

        }
        return result;
    }

    /**
     * Never returns null: an empty or null query result becomes a new empty list.
     */
    @Override
    public List<ProfileInfo> getManageApProfile(String deviceId) {
        List<ProfileInfo> outDto = this.profileInfoDBService.queryByDeviceId(deviceId);
        if (Utils.isEmpty(outDto)) {
            outDto = new ArrayList<ProfileInfo>();
        }
        return outDto;
    }

    /**
     * Lists the devices that have rogue-AP records. Ids come from groupRogueAP, and names and IPs
     * from the device records. No network or authority filter is applied.
     */
    @Override
    public List<RogueAPGroupOutDto> getRogueAPGroup() {
        List<RogueAPGroupOutDto> outList = new ArrayList<RogueAPGroupOutDto>();
        RogueAPGroupOutDto out = null;
        List<String> deviceIds = this.rougeAPDBService.groupRogueAP();
        List<Device> devices = this.deviceDBService.queryDeviceInIds(deviceIds);
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                out = new RogueAPGroupOutDto();
                out.setDeviceName(device.getSysName());
                out.setDeviceId(device.getId());
                out.setDeviceIp(device.getIpAddr());
                outList.add(out);
            }
        }
        return outList;
    }

    /**
     * Lists SSID counts per device, limited to run-type-"1" devices in the requested networks the
     * user can read. Unlike the paged queries, an empty networkIds never widens to all readable
     * networks. An empty device list returns an empty result before the SSID query runs.
     */
    @Override
    public List<WirelessApSSIDSumOutDto> getApSSIDSum(List<String> networkIds) {
        List<WirelessApSSIDSumOutDto> outDto = new ArrayList<WirelessApSSIDSumOutDto>();
        WirelessApSSIDSumOutDto dto = null;
        List<String> networkIdList = new ArrayList<String>();

        List<String> readNetworkIds = this.getUserReadAuthority();
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (readNetworkIds.contains(networkId)) {
                    networkIdList.add(networkId);
                }
            }
        }
        List<String> managedDeviceIds = this.deviceDBService.queryByNetworkIdsAndRunType(networkIdList, "1");
        if (Utils.isEmpty(managedDeviceIds)) {
            return outDto;
        }


        List<Map> values = wirelessSSIDDBService.groupSumByDeviceId();
        Map<String, Long> ssidCountMap = new HashMap<String, Long>();
        List<String> deviceIds = new ArrayList<String>();
        if (!Utils.isEmpty(values)) {
            String deviceId = null;
            long sum = 0;
            for (Map value : values) {
                if (value == null) {
                    continue;
                }
                // Rows without "_id" are skipped before the count is parsed.
                if (value.get("_id") == null) {
                    continue;
                }
                deviceId = value.get("_id").toString();
                sum = Long.valueOf(value.get("deviceNum").toString());

                if (!managedDeviceIds.contains(deviceId)) {
                    continue;
                }

                if (Utils.isEmpty(deviceId)) {
                    continue;
                }
                // A device appearing in several rows keeps the last row's count, unlike the client
                // totals, which add.
                ssidCountMap.put(deviceId, sum);

                if (!deviceIds.contains(deviceId)) {
                    deviceIds.add(deviceId);
                }
            }
        }
        if (!Utils.isEmpty(deviceIds)) {
            List<Device> devices = this.deviceDBService.queryIn(deviceIds, new String[] {"sysName", "ipAddr"});
            if (!Utils.isEmpty(devices)) {
                for (Device devicedto : devices) {
                    dto = new WirelessApSSIDSumOutDto();
                    dto.setApName(devicedto.getSysName());
                    dto.setApIp(devicedto.getIpAddr());
                    dto.setDeviceId(devicedto.getId());
                    dto.setSum(ssidCountMap.get(devicedto.getId()));
                    outDto.add(dto);
                }
            }
        }
        return outDto;
    }

    /**
     * Totals clients per AP like the no-argument version, but only for run-type-"1" devices in the
     * requested readable networks. Each AP id is kept once for the device query. No managed
     * devices means an empty result before the client query runs.
     */
    @Override
    public List<WirelessApClientSumOutDto> getApClientSum(List<String> networkIds) throws Exception {
        List<WirelessApClientSumOutDto> outDtoList = new ArrayList<WirelessApClientSumOutDto>();
        WirelessApClientSumOutDto dto = null;

        List<String> networkIdList = new ArrayList<String>();
        List<String> readNetworkIds = this.getUserReadAuthority();
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (readNetworkIds.contains(networkId)) {
                    networkIdList.add(networkId);
                }
            }
        }

        List<String> managedDeviceIds = this.deviceDBService.queryByNetworkIdsAndRunType(networkIdList, "1");
        if (Utils.isEmpty(managedDeviceIds)) {
            return outDtoList;
        }


        List<Map> values = wirelessClientDBService.groupSumBySSID();

        Map<String, Long> clientCountMap = new HashMap<String, Long>();
        List<String> deviceIds = new ArrayList<String>();
        if (!Utils.isEmpty(values)) {
            String deviceId = null;
            Long sum = 0L;
            for (Map value : values) {
                sum = 0L;
                deviceId = value.get("apId") != null ? value.get("apId").toString() : null;
                sum = Long.valueOf(value.get("sum").toString());
                if (Utils.isEmpty(deviceId) || !managedDeviceIds.contains(deviceId)) {
                    continue;
                }

                if (clientCountMap.get(deviceId) == null) {
                    clientCountMap.put(deviceId, sum);
                } else {
                    sum += clientCountMap.get(deviceId);
                    clientCountMap.put(deviceId, sum);
                }
                if (!deviceIds.contains(deviceId)) {
                    deviceIds.add(deviceId);
                }
            }
        }

        if (!Utils.isEmpty(deviceIds)) {
            List<Device> devices = this.deviceDBService.queryIn(deviceIds, new String[] {"sysName", "ipAddr"});
            if (!Utils.isEmpty(devices)) {
                for (Device device : devices) {
                    dto = new WirelessApClientSumOutDto();
                    dto.setDeviceId(device.getId());
                    dto.setApName(device.getSysName());
                    dto.setIp(device.getIpAddr());
                    dto.setClientSum(clientCountMap.get(device.getId()));
                    outDtoList.add(dto);
                }
            }
        }
        return outDtoList;
    }

    /**
     * Totals clients per AP for one id. If the id has managed APs it is a controller, and only
     * rows for its APs reported with it as "deviceId" (ignoring case) count. Otherwise the id is
     * an AP, and its rows count whichever controller reported them. For controller C with AP a1,
     * rows (C,a1,3), (C,a1,2) and (D,a1,4) give a1=5.
     */
    @Override
    public List<WirelessApClientSumOutDto> getApClientSum(String id) throws Exception {
        List<WirelessApClientSumOutDto> outDtoList = new ArrayList<WirelessApClientSumOutDto>();
        WirelessApClientSumOutDto dto = null;
        List<String> managedIds = new ArrayList<String>();
        String managedAcId = null;

        List<APManaged> managedAps = this.apManagedDBService.queryBySwitchId(id);
        if (Utils.isEmpty(managedAps)) {
            managedIds.add(id);
        } else {
            managedAcId = id;
            for (APManaged ap : managedAps) {
                managedIds.add(ap.getApId());
            }
        }

        List<Map> values = wirelessClientDBService.groupSumBySSID();

        Map<String, Long> clientCountMap = new HashMap<String, Long>();
        List<String> deviceIds = new ArrayList<String>();
        if (!Utils.isEmpty(values)) {
            String deviceId = null;
            String acId = null;
            Long sum = 0L;
            for (Map value : values) {
                sum = 0L;
                acId = value.get("deviceId") != null ? value.get("deviceId").toString() : null;
                deviceId = value.get("apId") != null ? value.get("apId").toString() : null;
                sum = Long.valueOf(value.get("sum").toString());
                if (Utils.isEmpty(deviceId) || !managedIds.contains(deviceId)) {
                    continue;
                }
                // With no controller id every row passes, and with one, the row's reporting
                // controller must equal it.
                if (!(Utils.isEmpty(managedAcId) || managedAcId.equalsIgnoreCase(acId))) {
                    continue;
                }
                if (clientCountMap.get(deviceId) == null) {
                    clientCountMap.put(deviceId, sum);
                } else {
                    sum += clientCountMap.get(deviceId);
                    clientCountMap.put(deviceId, sum);
                }
                if (!deviceIds.contains(deviceId)) {
                    deviceIds.add(deviceId);
                }

            }
        }

        if (!Utils.isEmpty(deviceIds)) {
            List<Device> devices = this.deviceDBService.queryDeviceInIds(deviceIds);
            if (!Utils.isEmpty(devices)) {
                for (Device device : devices) {
                    dto = new WirelessApClientSumOutDto();
                    dto.setDeviceId(device.getId());
                    dto.setApName(device.getSysName());
                    dto.setIp(device.getIpAddr());
                    dto.setClientSum(clientCountMap.get(device.getId()));
                    outDtoList.add(dto);
                }
            }
        }
        return outDtoList;
    }

    /**
     * Groups client counts per AP and per SSID for one id, summing rows with the same radio
     * interface and SSID name. The APs come from queryDirectlyBySwitchId, or the id alone when
     * there are none. Every row must also carry the id exactly as "deviceId", with a
     * case-sensitive list match. For AP a1, rows ("1","Office",3), ("1","Office",2) and
     * ("2","Office",4) give entries ("1","Office",5) and ("2","Office",4).
     */
    @Override
    public List<WirelessApSSIDClientSumOutDto> getApSSIDClientSum(String id) throws Exception {
        List<WirelessApSSIDClientSumOutDto> outDtoList = new ArrayList<WirelessApSSIDClientSumOutDto>();
        WirelessApSSIDClientSumOutDto dto = null;
        List<WirelessSSIDClientSumOutDto> ssidOutDto = null;
        WirelessSSIDClientSumOutDto ssidDto = null;
        List<String> managedIds = new ArrayList<String>();

        List<String> acIds = new ArrayList<String>();
        acIds.add(id);
        List<String> apIds = this.apManagedDBService.queryDirectlyBySwitchId(id);
        if (Utils.isEmpty(apIds)) {
            managedIds.add(id);
        } else {
            managedIds.addAll(apIds);
        }


        List<Map> values = wirelessClientDBService.groupSumBySSID();

        Map<String, List<WirelessSSIDClientSumOutDto>> clentCountMap =
                new HashMap<String, List<WirelessSSIDClientSumOutDto>>();
        List<String> deviceIds = new ArrayList<String>();
        if (!Utils.isEmpty(values)) {
            String acId = null;
            String deviceId = null;
            String ssid = null;
            String radioInterface = null;
            Long sum = 0L;
            boolean isUse = false;
            for (Map value : values) {
                isUse = false;
                acId = value.get("deviceId") == null ? null : value.get("deviceId").toString();
                radioInterface = value.get("radioInterface") == null ? null : value.get("radioInterface").toString();
                deviceId = value.get("apId") == null ? null : value.get("apId").toString();
                ssid = value.get("ssid") == null ? null : value.get("ssid").toString();
                sum = value.get("sum") == null ? 0 : Long.valueOf(value.get("sum").toString());

                // A row needs a radio interface here, since the merge key includes it.
                if (radioInterface == null || deviceId == null || ssid == null) {
                    continue;
                }
                if (!managedIds.contains(deviceId)) {
                    continue;
                }

                if (!acIds.contains(acId)) {
                    continue;
                }


                ssidOutDto = clentCountMap.get(deviceId);
                ssidDto = new WirelessSSIDClientSumOutDto();
                // An existing list is searched for the same radio and name to add to. Otherwise a
                // new entry is appended, and an AP's first row starts a new list.
                if (!Utils.isEmpty(ssidOutDto)) {
                    for (WirelessSSIDClientSumOutDto out : ssidOutDto) {
                        if (out.getSsid().equals(radioInterface) && out.getSsidName().equals(ssid)) {
                            out.setClientSum(sum + out.getClientSum());
                            isUse = true;
                            break;
                        }
                    }
                    if (!isUse) {
                        ssidDto.setDeviceId(deviceId);
                        ssidDto.setClientSum(sum);
                        ssidDto.setSsid(radioInterface);
                        ssidDto.setSsidName(ssid);
                        ssidOutDto.add(ssidDto);
                    }
                } else {
                    ssidOutDto = new ArrayList<WirelessSSIDClientSumOutDto>();
                    ssidDto.setDeviceId(deviceId);
                    ssidDto.setClientSum(sum);
                    ssidDto.setSsid(radioInterface);
                    ssidDto.setSsidName(ssid);
                    ssidOutDto.add(ssidDto);
                }
                clentCountMap.put(deviceId, ssidOutDto);
                if (!deviceIds.contains(deviceId)) {
                    deviceIds.add(deviceId);
                }


            }
        }
        if (!Utils.isEmpty(deviceIds)) {
            List<Device> devices = this.deviceDBService.queryDeviceInIds(deviceIds);
            if (!Utils.isEmpty(devices)) {
                for (Device device : devices) {
                    dto = new WirelessApSSIDClientSumOutDto();
                    dto.setDeviceId(device.getId());
                    dto.setApName(device.getSysName());
                    dto.setIp(device.getIpAddr());
                    // Each device id here came from the map keys, so every DTO gets its SSID list.
                    dto.setSsids(clentCountMap.get(device.getId()));
                    outDtoList.add(dto);
                }
            }

        }
        return outDtoList;
    }

    /**
     * Groups client rows per AP for the run-type-"1" devices in the requested readable networks.
     * Every row becomes its own SSID entry with no summing. Rows with a null radio interface are
     * kept, as long as they have an AP id and SSID name. No managed devices means an empty result
     * before the client query runs.
     */
    @Override
    public List<WirelessApSSIDClientSumOutDto> getApSSIDClientSum(List<String> networkIds) throws Exception {
        List<WirelessApSSIDClientSumOutDto> outDtoList = new ArrayList<WirelessApSSIDClientSumOutDto>();
        WirelessApSSIDClientSumOutDto dto = null;
        List<WirelessSSIDClientSumOutDto> ssidOutDto = null;
        WirelessSSIDClientSumOutDto ssidDto = null;

        List<String> networkIdList = new ArrayList<String>();
        List<String> readNetworkIds = this.getUserReadAuthority();
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (readNetworkIds.contains(networkId)) {
                    networkIdList.add(networkId);
                }
            }
        }
        List<String> managedDeviceIds = this.deviceDBService.queryByNetworkIdsAndRunType(networkIdList, "1");
        if (Utils.isEmpty(managedDeviceIds)) {
            return outDtoList;
        }

        List<Map> values = wirelessClientDBService.groupSumBySSID();

        Map<String, List<WirelessSSIDClientSumOutDto>> clentCountMap =
                new HashMap<String, List<WirelessSSIDClientSumOutDto>>();
        List<String> deviceIds = new ArrayList<String>();
        if (!Utils.isEmpty(values)) {
            String deviceId = null;
            String ssid = null;
            String radioInterface = null;
            Long sum = 0L;
            for (Map value : values) {
                radioInterface = value.get("radioInterface") == null ? null : value.get("radioInterface").toString();
                deviceId = value.get("apId") == null ? null : value.get("apId").toString();
                ssid = value.get("ssid") == null ? null : value.get("ssid").toString();
                sum = value.get("sum") == null ? 0 : Long.valueOf(value.get("sum").toString());
                if (deviceId == null || ssid == null) {
                    continue;
                }
                if (!managedDeviceIds.contains(deviceId)) {
                    continue;
                }

                ssidOutDto = clentCountMap.get(deviceId);
                ssidDto = new WirelessSSIDClientSumOutDto();
                // Both branches append one entry, and the first row of an AP also creates its
                // list.
                if (Utils.isEmpty(ssidOutDto)) {
                    ssidOutDto = new ArrayList<WirelessSSIDClientSumOutDto>();
                    ssidDto.setDeviceId(deviceId);
                    ssidDto.setClientSum(sum);
                    ssidDto.setSsid(radioInterface);
                    ssidDto.setSsidName(ssid);
                    ssidOutDto.add(ssidDto);
                } else {
                    ssidDto.setDeviceId(deviceId);
                    ssidDto.setSsid(radioInterface);
                    ssidDto.setClientSum(sum);
                    ssidDto.setSsidName(ssid);
                    ssidOutDto.add(ssidDto);
                }
                clentCountMap.put(deviceId, ssidOutDto);
                if (!deviceIds.contains(deviceId)) {
                    deviceIds.add(deviceId);
                }
            }
        }

        if (!Utils.isEmpty(deviceIds)) {
            List<Device> devices = this.deviceDBService.queryDeviceInIds(deviceIds);
            if (!Utils.isEmpty(devices)) {
                for (Device device : devices) {
                    dto = new WirelessApSSIDClientSumOutDto();
                    dto.setDeviceId(device.getId());
                    dto.setApName(device.getSysName());
                    dto.setIp(device.getIpAddr());
                    dto.setSsids(clentCountMap.get(device.getId()));
                    outDtoList.add(dto);
                }
            }

        }
        return outDtoList;
    }

    /**
     * Merges client counts by SSID name over the run-type-"1" devices in the requested readable
     * networks, in first-seen order. It does this the same way as the no-id branch of
     * getSSIDClientSum. Rows (AP1,"Office",3) and (AP2,"Office",4) give one "Office" entry of 7.
     */
    @Override
    public List<WirelessSSIDClientSumOutDto> getSSIDClientSumByNetwork(List<String> networkIds) throws Exception {
        List<WirelessSSIDClientSumOutDto> outDto = new ArrayList<WirelessSSIDClientSumOutDto>();
        WirelessSSIDClientSumOutDto dto = null;

        List<String> networkIdList = new ArrayList<String>();
        List<String> readNetworkIds = this.getUserReadAuthority();
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (readNetworkIds.contains(networkId)) {
                    networkIdList.add(networkId);
                }
            }
        }
        List<String> managedDeviceIds = this.deviceDBService.queryByNetworkIdsAndRunType(networkIdList, "1");
        if (Utils.isEmpty(managedDeviceIds)) {
            return outDto;
        }

        List<Map> values = wirelessClientDBService.groupSumBySSID();
        if (!Utils.isEmpty(values)) {
            List<String> ssids = new ArrayList<String>();
            String deviceId = null;
            String ssid = null;
            Long sum = null;
            for (Map value : values) {
                deviceId = value.get("apId") == null ? null : value.get("apId").toString();
                ssid = value.get("ssid") == null ? null : value.get("ssid").toString();
                sum = value.get("sum") == null ? 0 : Long.valueOf(value.get("sum").toString());
                if (deviceId == null || ssid == null) {
                    continue;
                }
                if (!managedDeviceIds.contains(deviceId)) {
                    continue;
                }
                if (!ssids.contains(ssid)) {
                    dto = new WirelessSSIDClientSumOutDto();
                    dto.setSsidName(ssid);
                    dto.setClientSum(sum);
                    outDto.add(dto);
                    ssids.add(ssid);
                } else {
                    for (WirelessSSIDClientSumOutDto wireless : outDto) {
                        if (wireless.getSsidName().contentEquals(ssid)) {
                            wireless.setClientSum(wireless.getClientSum() + sum);
                        }
                    }
                }
            }
        }

        return outDto;
    }


    /**
     * Expands a device id into the AP ids to query clients for. A device whose type is "Unified
     * Switch" or "Wireless Controller" (ignoring case) yields its directly managed APs, or an
     * empty list if it has none. Any other device yields itself. An id with no device record
     * yields an empty list.
     */
    private List<String> getApIds(String deviceId) {
        List<String> apIds = new ArrayList<String>();
        Device device = this.deviceDBService.queryBy(deviceId, "deviceType");
        if (device == null) {
            return apIds;
        }
        if (!Utils.isEmpty(device.getDeviceType()) && (device.getDeviceType().equalsIgnoreCase("Unified Switch")
                || device.getDeviceType().equalsIgnoreCase("Wireless Controller"))) {
            List<String> managedApIds = this.apManagedDBService.queryDirectlyBySwitchId(deviceId);
            if (!Utils.isEmpty(managedApIds)) {
                apIds = managedApIds;
            }
        } else {
            apIds.add(deviceId);
        }

        return apIds;
    }

    /**
     * Exports SSID rows as CSV. A null input or entity produces an empty file. Otherwise it calls
     * getSSIDByPage with page 1, size 10000 and isApp false, so a request without networkIds or
     * deviceId gets an empty network scope. "--" is removed from SSID names, so "--Guest--"
     * exports as "Guest".
     */
    @Override
    public void exportSSIDInfo(PagesInDto<WirelessInDto> input, HttpServletResponse response) throws Exception {
        List<WirelessSSIDExport> datas = new ArrayList<WirelessSSIDExport>();

        if (input != null && input.getEntity() != null) {
            WirelessInDto wirelessInDto = input.getEntity();
            String deviceId = wirelessInDto.getDeviceId();
            String mac = wirelessInDto.getMac();
            String ssidName = wirelessInDto.getSsidName();
            List<String> status = wirelessInDto.getStatus();
            List<String> networkIds = wirelessInDto.getNetworkIds();

            int pageSize = 10000;

            PageOutDto<WirelessSSIDOutDto> rs = this.getSSIDByPage(networkIds, deviceId, mac, ssidName, status,
                    1, pageSize, input.getSorts(), false);
            if (rs == null || Utils.isEmpty(rs.getList())) {
                exportUtils.createCsv(datas, "SSID Information", response);
                return;
            }
            for (WirelessSSIDOutDto outDto : rs.getList()) {
                WirelessSSIDExport data = new WirelessSSIDExport();
                data.setAuthentication_Mode(outDto.getAuthenticationMode());
                data.setChannel(outDto.getChannel() == null ? "" : String.valueOf(outDto.getChannel()));
                data.setMAC(outDto.getSsidMac());
                data.setDotOneOne_Protocol(outDto.getDotOneOneProtocol());
                data.setSSID(outDto.getSsidName() == null ? "" : outDto.getSsidName().replace("--", ""));
                data.setStatus(outDto.getStatus());
                data.setClient(outDto.getClient());
                data.setChannel(outDto.getChannel());
                datas.add(data);
            }
            exportUtils.createCsv(datas, "SSID Information ", response);
        } else {
            exportUtils.createCsv(datas, "SSID Information", response);
        }

    }

    /**
     * Exports wireless clients as CSV through getClientByPage with isApp false. The input must not
     * be null, though a null entity gives an empty file. The caller's input object is changed to
     * page 1 and size 10000 before the query.
     */
    @Override
    public void exportClient(PagesInDto<WirelessInDto> input, HttpServletResponse response) throws Exception {
        List<WirelessClientExport> datas = new ArrayList<WirelessClientExport>();

        WirelessInDto wirelessInDto = input.getEntity();
        if (wirelessInDto == null) {
            exportUtils.createCsv(datas, "Client Information", response);
            return;
        }
        String deviceId = wirelessInDto.getDeviceId();
        String mac = wirelessInDto.getMac();
        String ssidName = wirelessInDto.getSsidName();
        String ssid = wirelessInDto.getSsid();
        String vagueSSIDName = wirelessInDto.getVagueSSIDName();
        List<String> networkIds = wirelessInDto.getNetworkIds();

        int pageSize = 10000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<WirelessClientOutDto> rs = this.getClientByPage(networkIds, deviceId, mac, ssidName, ssid,
                vagueSSIDName, input.getPageNo(), input.getPageSize(), input.getSorts(), false);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Client Information", response);
            return;
        }
        for (WirelessClientOutDto outDto : rs.getList()) {
            WirelessClientExport clientExport = new WirelessClientExport();
            clientExport.setAssociated_AP(outDto.getAssociatedAP());
            // A null authenticated time exports as an empty string. Otherwise the epoch
            // milliseconds are turned back into a Date and formatted with ExportUtils, with no
            // pattern given.
            clientExport.setAuthenticated_Time(outDto.getAuthenticatedTime() == null ? ""
                    : exportUtils.convertDate2String(new Date(outDto.getAuthenticatedTime()), null));
            clientExport.setConnection_Time(outDto.getConnectionTimeStr());
            clientExport.setIP(outDto.getIp());
            clientExport.setSSID(outDto.getSsid());
            clientExport.setMAC(outDto.getMac());
            // Rates are written as the value followed directly by its unit, and a null value
            // exports as "0".
            clientExport.setRX_bps(outDto.getRxBps() == null ? "0" : outDto.getRxBps() + (outDto.getRxBpsUnit()));
            clientExport.setTX_bps(outDto.getTxBps() == null ? "0" : outDto.getTxBps() + (outDto.getTxBpsUnit()));
            clientExport.setRX_pps(outDto.getRxPps() == null ? "0" : outDto.getRxPps() + (outDto.getRxPpsUnit()));
            clientExport.setTX_pps(outDto.getTxPps() == null ? "0" : outDto.getTxPps() + (outDto.getTxPpsUnit()));
            datas.add(clientExport);
        }
        exportUtils.createCsv(datas, "Client Information ", response);
    }

    /**
     * Exports rogue APs as CSV through getRogueAPByPage with isApp false. The input must not be
     * null, and a null entity gives an empty file. Page 1 and size 10000 are written into the
     * caller's input object before the query.
     */
    @Override
    public void exportRogueAP(PagesInDto<WirelessInDto> input, HttpServletResponse response) throws Exception {
        List<RougeAPExport> datas = new ArrayList<RougeAPExport>();

        WirelessInDto wirelessInDto = input.getEntity();
        if (wirelessInDto == null) {
            exportUtils.createCsv(datas, "Rogue AP Information", response);
            return;
        }
        String deviceId = input.getEntity().getDeviceId();
        String mac = input.getEntity().getMac();
        String ssidName = input.getEntity().getSsidName();
        String physicalMode = input.getEntity().getPhysicalMode();
        List<String> networkIds = input.getEntity().getNetworkIds();

        int pageSize = 10000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<RougeAPDTO> rs = this.getRogueAPByPage(networkIds, deviceId, mac, ssidName, physicalMode,
                input.getPageNo(), input.getPageSize(), input.getSorts(), false);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Rogue AP Information", response);
            return;
        }
        for (RougeAPDTO rougeAP : rs.getList()) {
            RougeAPExport rougeAPExport = new RougeAPExport();
            rougeAPExport.setChannel(rougeAP.getChannel());
            rougeAPExport.setConnection_Time(rougeAP.getConnectionTime());
            rougeAPExport.setMAC(rougeAP.getMac());
            rougeAPExport.setPhysicalMode(rougeAP.getPhysicalMode());
            rougeAPExport.setSSID(rougeAP.getSsid());
            datas.add(rougeAPExport);
        }
        exportUtils.createCsv(datas, "Rogue AP Information ", response);
    }

    /**
     * Passes through to the hourly client service. topN moves ahead of the sort flag in the
     * delegate's parameter order.
     */
    @Override
    public List<Map<String, Object>> countHourWirlessTopN(List<String> deviceIds, Boolean isDescendingOrder,
                                                          Date startTime, Date endTime, Integer topN) {
        return wirelessClientHourDBService.countClientTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
    }

    /**
     * Passes through to the daily service, with topN moved ahead of the sort flag.
     */
    @Override
    public List<Map<String, Object>> countDayWirlessTopN(List<String> deviceIds, Boolean isDescendingOrder, Date startTime, Date endTime, Integer topN) {
        return wirelessClientDayDBService.countDayWirlessTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
    }

    /**
     * Passes through to the weekly service, with topN moved ahead of the sort flag.
     */
    @Override
    public List<Map<String, Object>> countWeekWirlessTopN(List<String> deviceIds, Boolean isDescendingOrder, Date startTime, Date endTime, Integer topN) {
        return wirelessClientWeekDBService.countWeekWirlessTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
    }

    /**
     * Passes through to the monthly service, with topN moved ahead of the sort flag.
     */
    @Override
    public List<Map<String, Object>> countMonthWirlessTopN(List<String> deviceIds, Boolean isDescendingOrder, Date startTime, Date endTime, Integer topN) {
        return wirelessClientMonthDBService.countMonthWirlessTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
    }

    /**
     * Passes through to the quarterly service, with topN moved ahead of the sort flag.
     */
    @Override
    public List<Map<String, Object>> countQuarterWirlessTopN(List<String> deviceIds, Boolean isDescendingOrder, Date startTime, Date endTime, Integer topN) {
        return wirelessClientQuarterDBService.countQuarterWirlessTopN(deviceIds, topN, isDescendingOrder, startTime, endTime);
    }
}
