/*
 * Builds sFlow traffic reports per device: it lists the devices and interfaces that send sFlow,
 * and it ranks sources, destinations, DSCP classes, protocols, applications and conversations by
 * traffic. Most queries follow the same path. They settle a time window, return empty content when
 * no source devices are given, load packet rows, and turn them into output DTOs whose traffic is
 * originalLength divided by KVALUE. Packet rows come either from the per-granularity DB services
 * (converted to hour rows) or from FlowCommonService.buildSflowPacketChartDatas with a query map.
 * Results go into a map under the keys content, startTime, endTime or total. reportExport reuses
 * the paged queries with page 1 and size 10000 to fill pdf, xls or csv files.
 */
package com.drarano.dview8.webapi.service.sflow.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.sflow.AppDetailOutDto;
import com.drarano.dview8.common.dto.sflow.ApplicationOutDto;
import com.drarano.dview8.common.dto.sflow.ConversationRepOutDto;
import com.drarano.dview8.common.dto.sflow.ConvertionOutDto;
import com.drarano.dview8.common.dto.sflow.DestinationOutDto;
import com.drarano.dview8.common.dto.sflow.DestinationRepOutDto;
import com.drarano.dview8.common.dto.sflow.DscpOutDto;
import com.drarano.dview8.common.dto.sflow.DscpRepOutDto;
import com.drarano.dview8.common.dto.sflow.ProtocolOutDto;
import com.drarano.dview8.common.dto.sflow.ProtocolReportOutDto;
import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.dto.sflow.SourceOutDto;
import com.drarano.dview8.common.dto.sflow.SourceRepOutDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.model.sflow.SflowPacketOneDay;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;
import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;
import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.ObjectTransferUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.sflow.ProtocolAddressDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneDayDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneHourDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneMonthDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneQuarterDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneWeekDBService;
import com.drarano.dview8.webapi.dto.input.report.ReportExportInDto;
import com.drarano.dview8.webapi.dto.input.sflow.FlowDeviceInDto;
import com.drarano.dview8.webapi.dto.output.log.SystemLogOutDto;
import com.drarano.dview8.webapi.dto.output.log.UserLogReportOutDto;
import com.drarano.dview8.webapi.dto.output.sflow.ApplicationPdfOutDto;
import com.drarano.dview8.webapi.dto.output.sflow.DeviceIfindexOutDto;
import com.drarano.dview8.webapi.dto.output.sflow.IfindexDetailOutDto;
import com.drarano.dview8.webapi.dto.output.sflow.ProtocolPdfOutDto;
import com.drarano.dview8.webapi.service.sflow.FlowCommonService;
import com.drarano.dview8.webapi.service.sflow.FlowDeviceService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.drarano.dview8.webapi.utils.WebServerConstant;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * The class Flow device service impl.
 */
@Service
public class FlowDeviceServiceImpl extends AbstractAuthorityService implements FlowDeviceService {

    private static final Logger log = LoggerFactory.getLogger(FlowDeviceServiceImpl.class);

    /**
     * Divisor that scales raw originalLength values into the traffic figures this service reports;
     * for example an originalLength of 2500 becomes 2.5 before rounding to two decimals.
     */
    private static final double KVALUE = 1000;

    /**
     * Response map keys shared by every query method. Top-N methods fill content, startTime and
     * endTime, while paged methods fill content and total, so callers must not expect both shapes
     * at once.
     */
    private static final String CONTENT = "content";
    private static final String START_TIME = "startTime";
    private static final String END_TIME = "endTime";
    private static final String TOTAL = "total";

    /**
     * Used only while checking conversation parameters, to turn an application name into its
     * protocol and port.
     */
    @Autowired
    private ProtocolAddressDBService protocolAddressDBService;

    /**
     * Source of the sFlow interface rows that decide which devices and ifIndexes appear in
     * queryIndexByDevice.
     */
    @Autowired
    private SflowInterfaceDBService sflowInterfaceDBService;

    /**
     * Hour-level packet rows are read directly from this service. The day, week, month and quarter
     * services below return their own row types, which are converted into SflowPacketOneHour so
     * that all later building code handles one type.
     */
    @Autowired
    private SflowPacketOneHourDBService sflowPacketOneHourDBService;

    @Autowired
    private SflowPacketOneDayDBService sflowPacketOneDayDBService;

    @Autowired
    private SflowPacketOneWeekDBService sflowPacketOneWeekDBService;

    @Autowired
    private SflowPacketOneMonthDBService sflowPacketOneMonthDBService;

    @Autowired
    private SflowPacketOneQuarterDBService sflowPacketOneQuarterDBService;

    /**
     * Resolves the localized text of the error keys used when parameters are missing or invalid,
     * using the request locale from LocaleContextHolder.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Loads device records with a restricted field list so that queryIndexByDevice can filter by
     * network and run type.
     */
    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Shared sFlow helper for chart-data queries, DSCP, protocol, application and conversation DTO
     * building, and the address-to-name alias maps.
     */
    @Autowired
    private FlowCommonService flowCommonService;

    /**
     * Supplies interface link status and name, matched to sFlow interfaces by deviceId and index.
     */
    @Autowired
    private InterfaceDBService interfaceDBService;

    /**
     * Writes export files (pdf, Excel, csv) directly into the servlet response in reportExport.
     */
    @Autowired
    private ExportUtils exportUtils;


    /**
     * Returns each running device that has sFlow interfaces, inside the allowed networks, with its
     * de-duplicated interface list sorted by status. Devices are filtered first; interfaces are
     * then grouped only for the kept devices and enriched from the interface table.
     */
    @Override
    public Result<List<DeviceIfindexOutDto>> queryIndexByDevice(List<String> networkIds, String chooseType) {
        List<DeviceIfindexOutDto> deviceIfindexOutDtos = Lists.newArrayList();
        List<DeviceIfindexOutDto> deviceIfindexOutDtosRes = Lists.newArrayList();
        // With no chooseType, the caller's networkIds are discarded and replaced by the user's
        // readable networks. With a chooseType the given list is kept. Either way, an empty list
        // later means no network filter at all.
        if (Utils.isEmpty(chooseType)) {
            networkIds = getUserReadAuthority();
        }
        // If no sFlow interface rows come back, the result is an empty list and no device lookup
        // is made.
        List<SflowInterface> sflowInterfaces = sflowInterfaceDBService.queryDevices(null);

        if (Utils.isEmpty(sflowInterfaces)) {
            return Utils.success(deviceIfindexOutDtos);
        }
        // Collects each device id once, in first-seen order, so that the device query is not asked
        // for the same id twice.
        List<String> deviceIdList = Lists.newArrayList();
        for (SflowInterface sflowInterface : sflowInterfaces) {
            String deviceId = sflowInterface.getDeviceId();
            if (!deviceIdList.contains(deviceId)) {
                deviceIdList.add(deviceId);
            }
        }
        // Only these device fields are requested. The DTO below reads these fields and the id;
        // reading any other Device getter here would yield whatever the projection leaves unset.
        String[] field = new String[]{"networkId", "networkName", "siteName", "deviceType", "sysName", "ipAddr", "moduleType", "status", "deviceRunType"};
        List<Device> deviceList = deviceDBService.queryIn(deviceIdList, field);
        List<String> deviceResIdList = Lists.newArrayList();
        // Three filters in order: a device without a networkId is dropped, a device outside a
        // non-empty networkIds list is dropped, and a device whose deviceRunType is not "1"
        // (case-insensitive) is dropped. Only the survivors enter deviceResIdList and the result.
        for (Device device : deviceList) {
            String networkId = device.getNetworkId();
            if (networkId == null) {
                continue;
            }
            if (!Utils.isEmpty(networkIds) && !networkIds.contains(networkId)) {
                continue;
            }
            String runType = device.getDeviceRunType();
            if (!"1".equalsIgnoreCase(runType)) {
                continue;
            }
            String deviceId = device.getId();
            deviceResIdList.add(deviceId);
            DeviceIfindexOutDto deviceIfindexOutDto = new DeviceIfindexOutDto();
            deviceIfindexOutDto.setNetworkId(networkId);
            deviceIfindexOutDto.setSiteName(device.getSiteName());
            deviceIfindexOutDto.setNetworkName(device.getNetworkName());
            deviceIfindexOutDto.setDeviceIp(device.getIpAddr());
            deviceIfindexOutDto.setDeviceType(device.getDeviceType());
            deviceIfindexOutDto.setModuleType(device.getModuleType());
            deviceIfindexOutDto.setSysName(device.getSysName());
            deviceIfindexOutDto.setStatus(DeviceStatusEnum.getValueString(device.getStatus()));
            deviceIfindexOutDto.setDeviceId(deviceId);
            deviceIfindexOutDtosRes.add(deviceIfindexOutDto);
        }
        // Groups sFlow interfaces per kept device and, in parallel, the raw index list per device
        // for the interface query. Both lists may contain repeated indexes here; duplicates are
        // dropped later when the DTOs are built.
        Map<String, List<SflowInterface>> sflowDevIdToMap = Maps.newHashMap();
        Map<String, List<String>> deviceToIndexesMap = Maps.newHashMap();
        for (SflowInterface sflowInterface : sflowInterfaces) {
            String deviceId = sflowInterface.getDeviceId();
            if (!deviceResIdList.contains(deviceId)) {
                continue;
            }
            if (sflowDevIdToMap.containsKey(deviceId)) {
                sflowDevIdToMap.get(deviceId).add(sflowInterface);
            } else {
                List<SflowInterface> interfaceList = Lists.newArrayList();
                interfaceList.add(sflowInterface);
                sflowDevIdToMap.put(deviceId, interfaceList);
            }

            String index = sflowInterface.getIndex();
            if (deviceToIndexesMap.containsKey(deviceId)) {
                deviceToIndexesMap.get(deviceId).add(index);
            } else {
                List<String> indexList = Lists.newArrayList();
                indexList.add(index);
                deviceToIndexesMap.put(deviceId, indexList);
            }
        }

        // A null or empty answer becomes an empty list, so every interface then falls back to
        // "Unknown" status and name rather than failing.
        List<Interface> interfaceList = interfaceDBService.queryIntfsByDevIds(deviceToIndexesMap, new String[]{"deviceId", "index", "linkStatus", "name"});
        if (Utils.isEmpty(interfaceList)) {
            interfaceList = Lists.newArrayList();
        }
        // The lookup key joins deviceId and index with an underscore, for example "d1_3". The same
        // format is rebuilt for each sFlow interface below, so the two must stay identical.
        Map<String, Interface> devIndexToMap = Maps.newHashMap();
        for (Interface inter : interfaceList) {
            String key = inter.getDeviceId() + "_" + inter.getIndex();
            devIndexToMap.put(key, inter);
        }
        // Attaches interface details to each kept device. A device whose sFlow interfaces were all
        // filtered away still appears, with an empty interface list.
        for (DeviceIfindexOutDto deviceIfindexOutDto : deviceIfindexOutDtosRes) {
            List<String> indexs = new ArrayList<>();
            String deviceId = deviceIfindexOutDto.getDeviceId();
            List<SflowInterface> interfaces = sflowDevIdToMap.get(deviceId);
            List<IfindexDetailOutDto> detailOutDtos = Lists.newArrayList();
            if (!Utils.isEmpty(interfaces)) {
                for (SflowInterface sflowInterface : interfaces) {
                    // Drops repeated ifIndexes within one device, so the first sFlow row for an
                    // index wins and supplies its type and last receive time.
                    if (indexs.contains(sflowInterface.getIndex())) {
                        continue;
                    }
                    indexs.add(sflowInterface.getIndex());
                    IfindexDetailOutDto ifindexDetailOutDto = new IfindexDetailOutDto();
                    String index = sflowInterface.getIndex();
                    ifindexDetailOutDto.setIndex(index);
                    ifindexDetailOutDto.setType(sflowInterface.getType());

                    String key = deviceId + "_" + index;
                    Interface inter = devIndexToMap.get(key);
                    // Falls back to "Unknown" when no interface record matches or when its field
                    // is empty. Status and name fall back independently, so a matched interface
                    // can have a real name and an "Unknown" status.
                    if (inter == null || Utils.isEmpty(inter.getLinkStatus())) {
                        ifindexDetailOutDto.setStatus("Unknown");
                    } else {
                        ifindexDetailOutDto.setStatus(inter.getLinkStatus());
                    }
                    if (inter == null || Utils.isEmpty(inter.getName())) {
                        ifindexDetailOutDto.setName("Unknown");
                    } else {
                        ifindexDetailOutDto.setName(inter.getName());
                    }
                    // The last receive time is set only when it is present and positive, so an
                    // epoch-zero timestamp is left unset instead of being reported as 1970.
                    if (sflowInterface.getLastReceiveTime() != null && sflowInterface.getLastReceiveTime().getTime() > 0) {
                        ifindexDetailOutDto.setLastReceiveTime(sflowInterface.getLastReceiveTime().getTime());
                    }
                    detailOutDtos.add(ifindexDetailOutDto);
                }
            }
            // Sorts by status string in reverse natural order, which is case-sensitive. For
            // example "up", "down" and "Unknown" come out as "up", "down", "Unknown", because
            // uppercase letters sort before lowercase. Status is never null here, thanks to the
            // fallback above.
            detailOutDtos = detailOutDtos.stream().sorted(Comparator.comparing(IfindexDetailOutDto::getStatus).reversed()).collect(Collectors.toList());
            deviceIfindexOutDto.setDeviceId(deviceId);
            deviceIfindexOutDto.setInterfaces(detailOutDtos);
        }
        return Utils.success(deviceIfindexOutDtosRes);
    }

    /**
     * Top-N source hosts for the selected devices. The rows come from the granularity service
     * chosen by timeType and are built by buildSourceOutDtos. The list is sorted by traffic
     * descending and truncated to topN, and a "Remaining traffic" row may be appended.
     */
    @Override
    public Result<Map<String, Object>> queryDeviceSource(FlowDeviceInDto flowDeviceInDto) {
        log.debug("Show device source info top");
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        String showType = flowDeviceInDto.getShowType();
        String resolveDns = flowDeviceInDto.getResolveDns();
        String direction = flowDeviceInDto.getDirection();
        Integer topN = flowDeviceInDto.getTopN();
        // The window defaults to the start derived from timeType through now. It is replaced only
        // when both explicit startTime and endTime are positive, so a single explicit bound is
        // ignored.
        Date startTime = Utils.typeToTime(timeType);
        List<SourceOutDto> sourceOutDtos = Lists.newArrayList();
        Date endTime = new Date();
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date( flowDeviceInDto.getEndTime());
        }
        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        // An empty source list returns empty content together with the resolved window; no packet
        // query is made.
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put(CONTENT, sourceOutDtos);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        // Despite its name, this list holds device ids. It only guards against an empty mapping
        // before querying.
        List<String> ipList = sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        if (Utils.isEmpty(ipList)) {
            interfaceTrafficMap.put(CONTENT, sourceOutDtos);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        // timeType must be one of Hour, Day, Week, Month or Quarter for any rows to come back; see
        // getSourceSflowPacket.
        List<SflowPacketOneHour> sflowPacketList = getSourceSflowPacket(timeType, sourceInDtos, showType, direction, startTime, endTime);
        if (!Utils.isEmpty(sflowPacketList)) {
            sourceOutDtos = buildSourceOutDtos(sflowPacketList, showType, resolveDns);
            // A missing topN falls back to the shared default WebServerConstant.TOPN.
            if (null == topN) {
                topN = WebServerConstant.TOPN;
            }
            // size counts the raw packet rows, not the built DTOs. It is this count that is
            // compared with topN to decide whether a remainder row is added.
            int size = sflowPacketList.size();

            // The total is taken over all DTOs before truncation, so the remainder row can be
            // derived from it.
            double trafficTotal = sourceOutDtos.stream().mapToDouble(SourceOutDto::getTraffic).sum();

            sourceOutDtos = sourceOutDtos.stream().sorted(Comparator.comparing(SourceOutDto::getTraffic).reversed())
                    .limit(topN).collect(Collectors.toList());

            // The remainder row carries the traffic outside the top N. For example, with a total
            // of 100 and top rows summing to 80, it shows traffic 20.0 and percent 0.2. Percent is
            // a fraction rounded to four decimals, not a value out of 100.
            if (size > topN) {
                double traffic = sourceOutDtos.stream().mapToDouble(SourceOutDto::getTraffic).sum();
                SourceOutDto sourceOutDto = new SourceOutDto();
                sourceOutDto.setSource("Remaining traffic");
                sourceOutDto.setTraffic(Utils.formatDouble(trafficTotal - traffic, 2));
                // Guards the division when all traffic is zero, giving a 0.0 percent instead of
                // NaN.
                if (trafficTotal == 0) {
                   sourceOutDto.setPercent(Utils.formatDouble(0.0, 4));
               } else {
                   sourceOutDto.setPercent(Utils.formatDouble((trafficTotal - traffic) / trafficTotal, 4));
               }
               sourceOutDtos.add(sourceOutDto);
            }
        }
        interfaceTrafficMap.put(CONTENT, sourceOutDtos);
        interfaceTrafficMap.put(START_TIME, startTime.getTime());
        interfaceTrafficMap.put(END_TIME, endTime.getTime());
        return Utils.success(interfaceTrafficMap);
    }

    /**
     * Turns each packet row that has a source address into one SourceOutDto. For showType "mac"
     * the MAC is used; for "ip" the IP is used. Traffic and percent are computed against the total
     * of the kept rows.
     */
    private List<SourceOutDto> buildSourceOutDtos(List<SflowPacketOneHour> sflowPacketOneHourList, String showType, String resolveDns) {
        List<SourceOutDto> sourceOutDtos = new ArrayList<>();
        // Rows are filtered before the total is taken, so percentages are relative to rows with a
        // usable address only. Any showType other than "mac" filters on source IP.
        if ("mac".equals(showType)) {
            sflowPacketOneHourList = sflowPacketOneHourList.stream().filter(x -> !Utils.isEmpty(x.getSourceMac())).collect(Collectors.toList());
        } else {
            sflowPacketOneHourList = sflowPacketOneHourList.stream().filter(x -> !Utils.isEmpty(x.getSourceIp())).collect(Collectors.toList());
        }
        // The total is expressed in the same scaled unit as each row's traffic, which is
        // originalLength / KVALUE.
        double trafficTotal = sflowPacketOneHourList.stream().mapToDouble(SflowPacketOneHour::getOriginalLength).sum() / KVALUE;
        Map<String, String> userNameMap = Maps.newHashMap();
        Map<String, String> userNameMacMap = Maps.newHashMap();
        // Alias maps are loaded once, and only for the matching showType. For any other showType
        // both maps stay empty, and the DTOs get traffic and percent but no source fields.
        if ("ip".equals(showType)) {
            userNameMap = flowCommonService.getUserIp2Name(null);
        }
        if ("mac".equals(showType)) {
            userNameMacMap = flowCommonService.getUserMacToName(null);
        }
        for (SflowPacketOneHour out : sflowPacketOneHourList) {
            SourceOutDto sourceOutDto = new SourceOutDto();
            if ("ip".equals(showType)) {
                String sourceIp = out.getSourceIp();
                if (Utils.isEmpty(sourceIp)) {
                    continue;
                }
                sourceOutDto.setSourceHost(sourceIp);
                sourceOutDto.setSource(sourceIp);
                // With resolveDns "on", the displayed source becomes the user-assigned name when
                // one exists, while sourceHost always keeps the raw address for later sorting and
                // lookup.
                if ("on".equals(resolveDns) && sourceIp != null) {
                    if (userNameMap.containsKey(sourceIp)) {
                        sourceOutDto.setSource(userNameMap.get(sourceIp));
                    }
                }
            }
            if ("mac".equals(showType)) {
                String sourceMac = out.getSourceMac();
                if (Utils.isEmpty(sourceMac)) {
                    continue;
                }
                sourceOutDto.setSourceHost(sourceMac);
                sourceOutDto.setSource(sourceMac);
                if ("on".equals(resolveDns) && sourceMac != null) {
                    if (userNameMacMap.containsKey(sourceMac)) {
                        sourceOutDto.setSource(userNameMacMap.get(sourceMac));
                    }
                }
            }
            // Traffic is rounded to two decimals and percent to four. For example, originalLength
            // 2500 with a kept total of 10.0 gives traffic 2.5 and percent 0.25.
            double traffic =  Utils.formatDouble(out.getOriginalLength() / KVALUE, 2);
            double percent = Utils.formatDouble(out.getOriginalLength() / KVALUE / trafficTotal, 4);
            sourceOutDto.setTraffic(traffic);
            sourceOutDto.setPercent(percent);
            // ipAlias is derived from the displayed source and never left null, because
            // pageDeviceSource sorts on it with Comparator.comparing, which would throw on a null
            // key.
            String ipAlias = IpUtils.formatIp2Ipv6NoColon(sourceOutDto.getSource());
            sourceOutDto.setIpAlias(ipAlias == null ? "" : ipAlias);
            sourceOutDtos.add(sourceOutDto);
        }

        return sourceOutDtos;
    }

    /**
     * Chooses the packet source by timeType, which must be non-null and match exactly
     * (case-sensitive). "Hour" reads hour rows directly. Day, Week, Month and Quarter read their
     * own tables and fill the hour-typed list through
     * ObjectTransferUtils.generateSflowPacketHours. Any other value yields an empty list.
     */
    private List<SflowPacketOneHour> getSourceSflowPacket(String timeType, List<SourceInDto> sourceInDtos, String showType, String direction, Date startTime, Date endTime) {
        List<SflowPacketOneHour> sflowPacketList = Lists.newArrayList();
        if (timeType.equals("Hour")) {
            sflowPacketList = sflowPacketOneHourDBService.queryDeviceSourceHourV2(sourceInDtos, showType, direction, startTime, endTime);
        }

        if (timeType.equals("Day")) {
            List<SflowPacketOneDay> sflowPacketOneDayList = Lists.newArrayList();
            sflowPacketOneDayList = sflowPacketOneDayDBService.queryDeviceSourceDayV2(sourceInDtos, showType, direction, startTime, endTime);
            // The conversion runs only when rows exist, so an empty or null result from the
            // granularity table leaves the list empty.
            if (!Utils.isEmpty(sflowPacketOneDayList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneDayList, sflowPacketList);
            }
        }

        if (timeType.equals("Week")) {
            List<SflowPacketOneWeek> sflowPacketOneWeekList = Lists.newArrayList();
            sflowPacketOneWeekList = sflowPacketOneWeekDBService.queryDeviceSourceWeekV2(sourceInDtos, showType, direction, startTime, endTime);
            if (!Utils.isEmpty(sflowPacketOneWeekList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneWeekList, sflowPacketList);
            }
        }

        if (timeType.equals("Month")) {
            List<SflowPacketOneMonth> sflowPacketOneMonthList = Lists.newArrayList();
            sflowPacketOneMonthList = sflowPacketOneMonthDBService.queryDeviceSourceMonthV2(sourceInDtos, showType, direction, startTime, endTime);
            if (!Utils.isEmpty(sflowPacketOneMonthList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneMonthList, sflowPacketList);
            }
        }

        if (timeType.equals("Quarter")) {
            List<SflowPacketOneQuarter> sflowPacketOneQuarterList = Lists.newArrayList();
            sflowPacketOneQuarterList = sflowPacketOneQuarterDBService.queryDeviceSourceQuarter(sourceInDtos, showType, direction, startTime, endTime);
            if (!Utils.isEmpty(sflowPacketOneQuarterList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneQuarterList, sflowPacketList);
            }
        }

        return sflowPacketList;
    }

    /**
     * Top-N destination hosts for the selected devices. It mirrors queryDeviceSource but uses
     * destination addresses and buildDeviceOutDtos.
     */
    @Override
    public Result<Map<String, Object>> queryDeviceDestination(FlowDeviceInDto flowDeviceInDto) {
        log.debug("Show interface destination info top");
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        Date startTime = Utils.typeToTime(timeType);
        String showType = flowDeviceInDto.getShowType();
        String resolveDns = flowDeviceInDto.getResolveDns();
        String direction = flowDeviceInDto.getDirection();
        Integer topN = flowDeviceInDto.getTopN();
        Date endTime = new Date();
        List<DestinationOutDto> destinationOutDtoList = Lists.newArrayList();
        // Both explicit bounds must be positive to replace the timeType default window.
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date(flowDeviceInDto.getEndTime());
        }
        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put(CONTENT, destinationOutDtoList);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        List<String> idList = sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        if (Utils.isEmpty(idList)) {
            interfaceTrafficMap.put(CONTENT, destinationOutDtoList);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        // Packet rows are read per granularity by getDestinationDeviceSflowPacket, using the same
        // timeType values as the source query.
        List<SflowPacketOneHour> sflowPacketOneHourList = getDestinationDeviceSflowPacket(timeType, sourceInDtos, showType, direction, startTime, endTime);
        if (!Utils.isEmpty(sflowPacketOneHourList)) {
            destinationOutDtoList = buildDeviceOutDtos(sflowPacketOneHourList, showType, resolveDns);
            if (null == topN) {
                topN = WebServerConstant.TOPN;
            }
            // Unlike the source query, size here counts the built DTOs, so the remainder row
            // appears only when there really are more destinations than topN.
            int size = destinationOutDtoList.size();

            double trafficTotal = destinationOutDtoList.stream().mapToDouble(DestinationOutDto::getTraffic).sum();

            destinationOutDtoList = destinationOutDtoList.stream().sorted(Comparator.comparing(DestinationOutDto::getTraffic).reversed())
                    .limit(topN).collect(Collectors.toList());

            // The remainder row is computed like the source case. For example, with a total of 50
            // and a top sum of 45, it shows traffic 5.0 and percent 0.1.
            if (!Utils.isEmpty(destinationOutDtoList)) {
                if (size > topN) {
                    double traffic = destinationOutDtoList.stream().mapToDouble(DestinationOutDto::getTraffic).sum();
                    DestinationOutDto dto = new DestinationOutDto();
                    dto.setDestination("Remaining traffic");
                    dto.setTraffic(Utils.formatDouble(trafficTotal - traffic, 2));
                    if (trafficTotal == 0) {
                        dto.setPercent(Utils.formatDouble(0.0, 4));
                    } else {
                        dto.setPercent(Utils.formatDouble((trafficTotal - traffic) / trafficTotal, 4));
                    }
                    destinationOutDtoList.add(dto);
                }
            }
        }
        interfaceTrafficMap.put(CONTENT, destinationOutDtoList);
        interfaceTrafficMap.put(START_TIME, startTime.getTime());
        interfaceTrafficMap.put(END_TIME, endTime.getTime());
        return Utils.success(interfaceTrafficMap);
    }

    /**
     * Destination counterpart of buildSourceOutDtos. It keeps rows with a destination MAC or IP
     * according to showType and builds one DestinationOutDto per kept row, with traffic and
     * percent against the kept total.
     */
    private List<DestinationOutDto> buildDeviceOutDtos(List<SflowPacketOneHour> sflowPacketOneHourList, String showType, String resolveDns) {
        List<DestinationOutDto> destinationOutDtoList = Lists.newArrayList();
        if ("mac".equals(showType)) {
            sflowPacketOneHourList = sflowPacketOneHourList.stream().filter(x -> !Utils.isEmpty(x.getDestinationMac())).collect(Collectors.toList());
        } else {
            sflowPacketOneHourList = sflowPacketOneHourList.stream().filter(x -> !Utils.isEmpty(x.getDestinationIp())).collect(Collectors.toList());
        }
        // All percentages below are divided by this scaled total of the kept rows only.
        double trafficTotal = sflowPacketOneHourList.stream().mapToDouble(SflowPacketOneHour::getOriginalLength).sum() / KVALUE;
        Map<String, String> userNameMap = Maps.newHashMap();
        Map<String, String> userMac2Name = Maps.newHashMap();
        // Only the alias map for the active showType is fetched; the other stays empty.
        if ("ip".equals(showType)) {
            userNameMap = flowCommonService.getUserIp2Name(null);
        }
        if ("mac".equals(showType)) {
            userMac2Name = flowCommonService.getUserMacToName(null);
        }
        for (SflowPacketOneHour out : sflowPacketOneHourList) {
            DestinationOutDto outDto = new DestinationOutDto();

            if ("ip".equals(showType)) {
                String destinationIp = out.getDestinationIp();
                if (Utils.isEmpty(destinationIp)) {
                    continue;
                }
                outDto.setDestinationHost(destinationIp);
                outDto.setDestination(destinationIp);
                // Resolved names replace only the displayed destination; destinationHost keeps the
                // raw address.
                if ("on".equals(resolveDns) && destinationIp != null) {
                    if (userNameMap.containsKey(destinationIp)) {
                        outDto.setDestination(userNameMap.get(destinationIp));
                    }
                }
            }
            if ("mac".equals(showType)) {
                String destinationMac = out.getDestinationMac();
                if (Utils.isEmpty(destinationMac)) {
                    continue;
                }
                outDto.setDestinationHost(destinationMac);
                outDto.setDestination(destinationMac);
                if ("on".equals(resolveDns) && destinationMac != null) {
                    if (userMac2Name.containsKey(destinationMac)) {
                        outDto.setDestination(userMac2Name.get(destinationMac));
                    }
                }
            }
            // The rounding matches the source side: two decimals for traffic and four for percent.
            double traffic =  Utils.formatDouble(out.getOriginalLength() / KVALUE, 2);
            double percent = Utils.formatDouble(out.getOriginalLength() / KVALUE / trafficTotal, 4);
            outDto.setTraffic(traffic);
            outDto.setPercent(percent);
            // An empty string replaces a null alias, so the ipAlias sort in pageDestination never
            // compares a null.
            String ipAlias = IpUtils.formatIp2Ipv6NoColon(outDto.getDestination());
            outDto.setIpAlias(ipAlias == null ? "" : ipAlias);
            destinationOutDtoList.add(outDto);
        }

        return destinationOutDtoList;
    }

    /**
     * Per-granularity dispatch for destination rows, mirroring getSourceSflowPacket. Non-hour rows
     * are converted into the returned hour-typed list, and an unknown timeType gives an empty
     * list.
     */
    private List<SflowPacketOneHour> getDestinationDeviceSflowPacket(String timeType, List<SourceInDto> sourceInDtos, String showType, String direction, Date startTime, Date endTime) {
        List<SflowPacketOneHour> sflowPacketList = Lists.newArrayList();
        if (timeType.equals("Hour")) {
            sflowPacketList = sflowPacketOneHourDBService.queryDeviceDestinationHourV2(sourceInDtos, showType, direction, startTime, endTime);
        }

        if (timeType.equals("Day")) {
            List<SflowPacketOneDay> sflowPacketOneDayList = Lists.newArrayList();
            sflowPacketOneDayList = sflowPacketOneDayDBService.queryDeviceDestinationDayV2(sourceInDtos, showType, direction, startTime, endTime);
            if (!Utils.isEmpty(sflowPacketOneDayList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneDayList, sflowPacketList);
            }
        }

        if (timeType.equals("Week")) {
            List<SflowPacketOneWeek> sflowPacketOneWeekList = Lists.newArrayList();
            sflowPacketOneWeekList = sflowPacketOneWeekDBService.queryDeviceDestinationWeekV2(sourceInDtos, showType, direction, startTime, endTime);
            if (!Utils.isEmpty(sflowPacketOneWeekList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneWeekList, sflowPacketList);
            }
        }

        if (timeType.equals("Month")) {
            List<SflowPacketOneMonth> sflowPacketOneMonthList = Lists.newArrayList();
            sflowPacketOneMonthList = sflowPacketOneMonthDBService.queryDeviceDestinationMonthV2(sourceInDtos, showType, direction, startTime, endTime);
            if (!Utils.isEmpty(sflowPacketOneMonthList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneMonthList, sflowPacketList);
            }
        }

        if (timeType.equals("Quarter")) {
            List<SflowPacketOneQuarter> sflowPacketOneQuarterList = Lists.newArrayList();
            sflowPacketOneQuarterList = sflowPacketOneQuarterDBService.queryDeviceDestinationQuarter(sourceInDtos, showType, direction, startTime, endTime);
            if (!Utils.isEmpty(sflowPacketOneQuarterList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneQuarterList, sflowPacketList);
            }
        }

        return sflowPacketList;
    }

    /**
     * Top-N DSCP classes by traffic. It uses the common chart-data query grouped on the dscpName
     * field, then buildDSCPOutDtos with topN, and returns the resolved window with the content.
     */
    @Override
    public Result<Map<String, Object>> queryDeviceTopQoS(FlowDeviceInDto flowDeviceInDto) throws Exception{
        log.debug("Show qos traffic  top");
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        String direction = flowDeviceInDto.getDirection();
        Integer topN = flowDeviceInDto.getTopN();

        Date startTime = Utils.typeToTime(timeType);
        Date endTime = new Date();
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date(flowDeviceInDto.getEndTime());
        }
        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        List<DscpOutDto> dscpOutDtoList = Lists.newArrayList();
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put(CONTENT, dscpOutDtoList);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        List<String> ipList = sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        if (Utils.isEmpty(ipList)) {
            interfaceTrafficMap.put(CONTENT, dscpOutDtoList);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }

        // The "field" entry tells buildSflowPacketChartDatas which column to aggregate on. The
        // protocol queries below pass "protocol" instead.
        String field = "dscpName";
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        queryMap.put("field", field);
        queryMap.put("direction", direction);
        queryMap.put("timeType", timeType);
        queryMap.put("sourceInDtos", sourceInDtos);
        List<SflowPacketOneHour> sflowPacketList = flowCommonService.buildSflowPacketChartDatas(queryMap);

        // topN is only defaulted when there are rows to rank. With no rows, the response carries
        // an empty list.
        if (!Utils.isEmpty(sflowPacketList)) {
            if (null == topN) {
                topN = WebServerConstant.TOPN;
            }
            dscpOutDtoList = flowCommonService.buildDSCPOutDtos(sflowPacketList, topN);
        }
        interfaceTrafficMap.put(CONTENT, dscpOutDtoList);
        interfaceTrafficMap.put(START_TIME, startTime.getTime());
        interfaceTrafficMap.put(END_TIME, endTime.getTime());
        return Utils.success(interfaceTrafficMap);
    }

    /**
     * Full conversation list, sorted and paged. A null request becomes an empty request, and an
     * empty source list returns empty content. A source list whose device ids map to an empty list
     * is rejected with an exception instead.
     */
    @Override
    public Result<Map<String, Object>> pageConversation(FlowDeviceInDto flowDeviceInDto, Integer pageNo,
                                                 Integer pageSize, Map<String, String> sorts) throws Exception{
        log.debug("Show conversation traffic top ");
        if (flowDeviceInDto == null) {
            flowDeviceInDto = new FlowDeviceInDto();
        }

        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        String resolveDns = flowDeviceInDto.getResolveDns();
        String showType = flowDeviceInDto.getShowType();
        String direction = flowDeviceInDto.getDirection();

        String dscpNameParam = flowDeviceInDto.getDscpName();
        String protocol = flowDeviceInDto.getProtocol();
        String source = flowDeviceInDto.getSourceIp();
        String destination = flowDeviceInDto.getDestinationIp();

        Date startTime = Utils.typeToTime(timeType);
        Date endTime = new Date();
        // total counts all conversations after filtering and before paging, so the client can
        // compute the page count.
        int total = 0;
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date(flowDeviceInDto.getEndTime());
        }
        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        Locale locale = LocaleContextHolder.getLocale();
        List<ConvertionOutDto> convertionOutDtos = Lists.newArrayList();
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put(CONTENT, convertionOutDtos);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        // Unlike the other queries, which return empty content, an empty device id list here
        // raises a ServiceException with the localized "common.param.check.failed" text.
        List<String> deviceIdList = sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        if (Utils.isEmpty(deviceIdList)) {
            log.debug("deviceId data null : {}", deviceIdList);
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        // The showType is passed under the "conversation" key; that is how
        // buildSflowPacketChartDatas receives it for conversation queries.
        queryMap.put("conversation", showType);
        queryMap.put("timeType", timeType);
        queryMap.put("direction", direction);
        queryMap.put("sourceInDtos", sourceInDtos);
        List<SflowPacketOneHour> sflowPacketList = flowCommonService.buildSflowPacketChartDatas(queryMap);
        if (!Utils.isEmpty(sflowPacketList)) {
            // The DSCP name, protocol, source and destination filters are applied while the
            // conversation DTOs are built, so total already reflects them.
            convertionOutDtos = flowCommonService.buildConversationOutDtos(sflowPacketList, showType, resolveDns, dscpNameParam, protocol, source, destination, null);
            total = convertionOutDtos.size();
            // Without sort instructions the default order is traffic descending.
            if (Utils.isEmpty(sorts)) {
                convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getTraffic).reversed());
            } else {
                // Each entry re-sorts the whole list. List.sort is stable, so the entry iterated
                // last becomes the primary order and earlier entries survive only among its ties,
                // in the given map's iteration order. Values must be exactly "DESC" or "ASC", and
                // unknown keys are skipped. The sorted field must be non-null in every row,
                // because Comparator.comparing throws on null keys.
                for (Entry<String, String> item : sorts.entrySet()) {
                    String key = item.getKey();
                    String value = item.getValue();
                    if (Utils.isEmpty(key) || Utils.isEmpty(value)) {
                        continue;
                    }
                    if (value.equals("DESC")) {
                        if (key.equals("source")) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getSource).reversed());
                            continue;
                        } else if (key.equals(("destination"))) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getDestination).reversed());
                            continue;
                        } else if (key.equals("application")) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getApplication).reversed());
                            continue;
                        } else if (key.equals("dscpName")) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getDscpName).reversed());
                            continue;
                        } else if (key.equals("protocol")) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getProtocol).reversed());
                            continue;
                        } else if (key.equals("traffic")) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getTraffic).reversed());
                            continue;
                        }
                    } else if (value.equals("ASC")) {
                        if (key.equals("source")) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getSource));
                            continue;
                        } else if (key.equals(("destination"))) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getDestination));
                            continue;
                        } else if (key.equals("application")) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getApplication));
                            continue;
                        } else if (key.equals("dscpName")) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getDscpName));
                            continue;
                        } else if (key.equals("protocol")) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getProtocol));
                            continue;
                        } else if (key.equals("traffic")) {
                            convertionOutDtos.sort(Comparator.comparing(ConvertionOutDto::getTraffic));
                            continue;
                        }
                    }
                }
            }
            // Pages are 1-based. For example, pageNo 3 with pageSize 20 skips 40 rows and returns
            // up to 20, which are rows 41 to 60. pageNo must be at least 1, since a negative skip
            // makes Stream.skip throw, and null page values fail on unboxing.
            convertionOutDtos = convertionOutDtos.stream().skip(pageSize * (pageNo - 1))
                    .limit(pageSize).collect(Collectors.toList());
        }
        // The paged response carries content and total but no window. Only the early empty return
        // above includes startTime and endTime.
        interfaceTrafficMap.put(CONTENT, convertionOutDtos);
        interfaceTrafficMap.put(TOTAL, total);
        return Utils.success(interfaceTrafficMap);
    }

    /**
     * Application chart data. checkSflowChartDataParam validates the request and fills the query
     * map, then the rows are aggregated by generateApplicationOutDtoResult with topN.
     */
    @Override
    public Result<Map<String, Object>> querySflowChartDatas(FlowDeviceInDto flowDeviceInDto) throws Exception{
        log.debug("Show application traffic top ");
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        if (flowDeviceInDto == null) {
            flowDeviceInDto = new FlowDeviceInDto();
        }
        Integer topN = flowDeviceInDto.getTopN();
        if (null == topN) {
            topN = WebServerConstant.TOPN;
        }
        Map<String, Object> queryMap = Maps.newHashMap();
        String showType = flowDeviceInDto.getShowType();
        // The request's showType is passed as the sFlow type, so the conversation checks run only
        // when showType is "conversation", and the large size limit is set only when it is
        // "application".
        checkSflowChartDataParam(flowDeviceInDto, flowDeviceInDto.getShowType(), interfaceTrafficMap, queryMap);
        // checkSflowChartDataParam signals "nothing to query" by putting CONTENT into the response
        // map. In that case the empty result is returned as is.
        if (interfaceTrafficMap.containsKey(CONTENT)) {
            return Utils.success(interfaceTrafficMap);
        }
        List<SflowPacketOneHour> sflowPacketList = flowCommonService.buildSflowPacketChartDatas(queryMap);
        List<ApplicationOutDto> applicationOutDtoResult = Lists.newArrayList();
        if (!Utils.isEmpty(sflowPacketList)) {
            applicationOutDtoResult = flowCommonService.generateApplicationOutDtoResult(sflowPacketList, showType,
                    flowDeviceInDto.getResolveDns(), topN, true);
        }
        interfaceTrafficMap.put(CONTENT, applicationOutDtoResult);
        return Utils.success(interfaceTrafficMap);
    }

    /**
     * Validates a chart request and fills queryMap for buildSflowPacketChartDatas. It puts empty
     * CONTENT into interfaceTrafficMap when there are no source devices. It throws
     * ServiceException ("common.param.empty") when timeType, showType or direction is empty, or,
     * for conversations, when dscp, source, destination or resolveDns is empty.
     */
    private void checkSflowChartDataParam(FlowDeviceInDto flowDeviceInDto, String sFlowType,
                                          Map<String, Object> interfaceTrafficMap, Map<String, Object> queryMap) {
        Locale locale = LocaleContextHolder.getLocale();
        String dscp = flowDeviceInDto.getDscpName();
        String resolveDns = flowDeviceInDto.getResolveDns();
        String source = flowDeviceInDto.getSourceIp();
        String destination = flowDeviceInDto.getDestinationIp();
        String application = flowDeviceInDto.getApplication();
        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        String showType = flowDeviceInDto.getShowType();
        String direction = flowDeviceInDto.getDirection();
        String timeType = flowDeviceInDto.getTimeType();
        // The early exits return without touching queryMap. The caller must check
        // interfaceTrafficMap for CONTENT before running the query.
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put(CONTENT, new ArrayList<>());
            return;
        }
        List<String> idList = sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        if (Utils.isEmpty(idList)) {
            interfaceTrafficMap.put(CONTENT, new ArrayList<>());
            return;
        }
        if (Utils.isEmpty(timeType) || Utils.isEmpty(showType) || Utils.isEmpty(direction)) {
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // Conversation requests arrive with display values. This block turns them back into stored
        // codes and addresses and adds the protocol, dscp, source, destination and showType
        // filters.
        if ("conversation".equals(sFlowType)) {
            if (Utils.isEmpty(dscp) || Utils.isEmpty(source) || Utils.isEmpty(destination)
                    || Utils.isEmpty(resolveDns)) {
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
            // Reverse lookup from DSCP display name to code; the first matching entry wins. When
            // no name matches, the given value is kept and used as the code as is.
            Map<String, String> dscpCode2Name = flowCommonService.generateDscpCode2Name();
            Set<String> dscpCodes = dscpCode2Name.keySet();
            if (!Utils.isEmpty(dscpCodes)) {
                for (String dscpCode : dscpCodes) {
                    String dscpName = dscpCode2Name.get(dscpCode);
                    if (dscp.equals(dscpName)) {
                        dscp = dscpCode;
                        break;
                    }
                }
            }

            // The protocol filter comes from the application name when one is given, otherwise
            // from the request's protocol. A known application supplies its protocol and adds a
            // port filter. An unknown name keeps only the text after its last underscore, for
            // example "web_TCP" becomes "TCP". An unknown name without an underscore is used
            // unchanged.
            String protocol = application;
            if (Utils.isEmpty(protocol)) {
                protocol = flowDeviceInDto.getProtocol();
            } else {
                ProtocolAddress protocolAddress = protocolAddressDBService.queryAppByName(protocol);
                if (protocolAddress != null) {
                    protocol = protocolAddress.getProtocol();
                    queryMap.put("port", protocolAddress.getPort());
                } else {
                    if (application.contains("_")) {
                        protocol = application.substring(application.lastIndexOf("_") + 1);
                    }
                }
            }
            // With name resolution on, the client shows aliases. They are mapped back to raw IP or
            // MAC addresses so the query matches stored values, and a value without an alias
            // passes through.
            if ("ip".equals(showType) && "on".equals(resolveDns)) {
                Map<String, String> ipAlias2Ip = flowCommonService.buildIpAlias2Ip();
                if (ipAlias2Ip != null && ipAlias2Ip.containsKey(source)) {
                    source = ipAlias2Ip.get(source);
                }
                if (ipAlias2Ip.containsKey(destination)) {
                    destination = ipAlias2Ip.get(destination);
                }
            }
            if ("mac".equals(showType) && "on".equals(resolveDns)) {
                Map<String, String> macAlias2Mac = flowCommonService.buildMacAlias2Mac();
                if (macAlias2Mac != null && macAlias2Mac.containsKey(source)) {
                    source = macAlias2Mac.get(source);
                }
                if (macAlias2Mac.containsKey(destination)) {
                    destination = macAlias2Mac.get(destination);
                }
            }

            // "N/A" means "no value", so the protocol or dscp filter is omitted rather than
            // matching the literal text.
            if (!"N/A".equals(protocol)) {
                queryMap.put("protocol", protocol);
            }
            if (!"N/A".equals(dscp)) {
                queryMap.put("dscp", dscp);
            }
            queryMap.put("source", source);
            queryMap.put("destination", destination);
            queryMap.put("showType", showType);
        }
        // Unlike the top-N queries, no default window is derived from timeType here. Without both
        // explicit positive bounds, null start and end are passed along with timeType.
        Date startTime = null;
        Date endTime = null;
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date(flowDeviceInDto.getEndTime());
        }
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        queryMap.put("direction", direction);
        queryMap.put("sourceInDtos", sourceInDtos);
        // Application queries get a size cap of 100000 rows in the query map.
        if ("application".equals(sFlowType)) {
            queryMap.put("size", 100000);
        }
        queryMap.put("timeType", timeType);
    }

    /**
     * Builds an export file. The case-insensitive source selects which report to gather, and
     * fileType, which must be exactly "pdf", "xls" or "csv", selects the writer. Report rows come
     * from the paged query methods, limited to page 1 with up to 10000 rows, and are converted to
     * report DTOs before writing.
     */
    @Override
    public <T> void reportExport(ReportExportInDto<T> reportExportInDto, HttpServletResponse response) throws Exception{
        T datas = reportExportInDto.getDatas();
        String base64 = reportExportInDto.getBase64();
        String source = reportExportInDto.getSource();
        String timeType = reportExportInDto.getTimeType();
        String fileType = reportExportInDto.getFileType();
        String showType = reportExportInDto.getShowType();
        String resolveDns = reportExportInDto.getResolveDns();
        String direction = reportExportInDto.getDirection();
        // The window is resolved here (explicit positive bounds, otherwise the timeType default
        // through now). Both values are then set explicitly on the request, so every paged query
        // below, including pageApplication, receives a concrete window.
        Date startTime = Utils.typeToTime(timeType);
        Date endTime = new Date();
        Map<String, String> sorts = reportExportInDto.getSorts();
        List<SourceInDto> sourceInDtos = reportExportInDto.getSourceInDtos();
        if (reportExportInDto.getStartTime() > 0 && reportExportInDto.getEndTime() > 0) {
            startTime = new Date(reportExportInDto.getStartTime());
            endTime = new Date(reportExportInDto.getEndTime());
        }
        FlowDeviceInDto flowDeviceInDto = new FlowDeviceInDto();
        flowDeviceInDto.setTimeType(timeType);
        flowDeviceInDto.setShowType(showType);
        flowDeviceInDto.setResolveDns(resolveDns);
        flowDeviceInDto.setDirection(direction);
        flowDeviceInDto.setStartTime(startTime.getTime());
        flowDeviceInDto.setEndTime(endTime.getTime());
        flowDeviceInDto.setSource(sourceInDtos);
        // The client-supplied datas is serialized to JSON once. The log exports deserialize it,
        // and the application export only checks it for the text "protocol".
        String dataStr = Utils.obj2JsonStr(datas);
        if ("source".equalsIgnoreCase(source)) {
            List<SourceOutDto> sourceOutDtos = new ArrayList<>();
            // pageDeviceSource returns a plain map rather than a Result. The content is cast
            // unchecked to SourceOutDto rows.
            Map<String, Object> data = pageDeviceSource(flowDeviceInDto, 1, 10000, sorts);
            if (null != data && null != data.get("content")) {
                sourceOutDtos = (List<SourceOutDto>) data.get("content");
            }
            List<SourceRepOutDto> sourceRepOutDtos = ObjectTransferUtils.generateSourceReportData(sourceOutDtos);
            if ("pdf".equals(fileType)) {
                exportUtils.createPdf(sourceRepOutDtos, base64, "sFlow Source",response);
            }
            if ("xls".equals(fileType)) {
                exportUtils.createExcelPoi(sourceRepOutDtos, base64, "sFlow Source", response);
            }

            if ("csv".equals(fileType)) {
                exportUtils.createCsv(sourceRepOutDtos, "sFlow Source", response);
            }
        }
        // Destination rows come through pageDestination's Result wrapper. Each null level is
        // checked before the unchecked cast.
        if ("destination".equalsIgnoreCase(source)) {
            List<DestinationOutDto> destinationOutDtos = new ArrayList<>();
            Result<Map<String, Object>> data = pageDestination(flowDeviceInDto, 1, 10000, sorts);
            if (null != data && null != data.getValue() && null != data.getValue().get("content")) {
                destinationOutDtos = (List<DestinationOutDto>) data.getValue().get("content");
            }
            List<DestinationRepOutDto> destinationRepOutDtos = ObjectTransferUtils.generateDesReportData(destinationOutDtos);
            if ("pdf".equals(fileType)) {
                exportUtils.createPdf(destinationRepOutDtos, base64, "sFlow Destination",response);
            }
            if ("xls".equals(fileType)) {
                exportUtils.createExcelPoi(destinationRepOutDtos, base64, "sFlow Destination", response);
            }

            if ("csv".equals(fileType)) {
                exportUtils.createCsv(destinationRepOutDtos, "sFlow Destination", response);
            }
        }
        // The QoS export uses queryDevicePageQoS, so user sorts apply before the 10000-row page is
        // taken.
        if ("qos".equalsIgnoreCase(source)) {
            List<DscpOutDto> dscpOutDtoList = Lists.newArrayList();
            Result<Map<String, Object>> data = queryDevicePageQoS(flowDeviceInDto, 1, 10000, sorts);
            if (null != data && null != data.getValue() && null != data.getValue().get("content")) {
                dscpOutDtoList = (List<DscpOutDto>) data.getValue().get("content");
            }
            List<DscpRepOutDto> dscpRepOutDtos = ObjectTransferUtils.generateDscpReportData(dscpOutDtoList);
            if ("pdf".equals(fileType)) {
                exportUtils.createPdf(dscpRepOutDtos, base64, "sFlow Qos",response);
            }
            if ("xls".equals(fileType)) {
                exportUtils.createExcelPoi(dscpRepOutDtos, base64, "sFlow Qos", response);
            }

            if ("csv".equals(fileType)) {
                exportUtils.createCsv(dscpRepOutDtos, "sFlow Qos", response);
            }
        }
        // The protocol export reuses queryDevicePageProtocol with the same page limits and
        // sorting.
        if ("protocol".equalsIgnoreCase(source)) {
            List<ProtocolOutDto> protocolOutDtoList = Lists.newArrayList();
            Result<Map<String, Object>> data = queryDevicePageProtocol(flowDeviceInDto, 1, 10000, sorts);
            if (null != data && null != data.getValue() && null != data.getValue().get("content")) {
                protocolOutDtoList = (List<ProtocolOutDto>) data.getValue().get("content");
            }
            List<ProtocolReportOutDto> protocolReportOutDtos = ObjectTransferUtils.generateProtocolReportData(protocolOutDtoList);
            if ("pdf".equals(fileType)) {
                exportUtils.createPdf(protocolReportOutDtos, base64, "SFlow Protocol",response);
            }
            if ("xls".equals(fileType)) {
                exportUtils.createExcelPoi(protocolReportOutDtos, base64, "SFlow Protocol", response);
            }

            if ("csv".equals(fileType)) {
                exportUtils.createCsv(protocolReportOutDtos, "SFlow Protocol", response);
            }
        }
        // Conversations additionally need the dscp, protocol and address filters copied onto the
        // request, since pageConversation applies them while building rows.
        if ("conversation".equalsIgnoreCase(source)) {
            String dscpNameParam = reportExportInDto.getDscpName();
            String protocol = reportExportInDto.getProtocol();
            String sourceIp = reportExportInDto.getSourceIp();
            String destinationIp = reportExportInDto.getDestinationIp();
            flowDeviceInDto.setDscpName(dscpNameParam);
            flowDeviceInDto.setProtocol(protocol);
            flowDeviceInDto.setSourceIp(sourceIp);
            flowDeviceInDto.setDestinationIp(destinationIp);
            List<ConvertionOutDto> conversationOutDtoList = Lists.newArrayList();
            Result<Map<String, Object>> data = pageConversation(flowDeviceInDto, 1, 10000, sorts);
            if (null != data && null != data.getValue() && null != data.getValue().get("content")) {
                conversationOutDtoList = (List<ConvertionOutDto>) data.getValue().get("content");
            }
            List<ConversationRepOutDto>  conversationRepOutDtos = ObjectTransferUtils.generateConversationReportData(conversationOutDtoList);
            if ("pdf".equals(fileType)) {
                exportUtils.createPdf(conversationRepOutDtos, base64, "sFlow Conversation", response);
            }
            if ("xls".equals(fileType)) {
                exportUtils.createExcelPoi(conversationRepOutDtos, base64, "sFlow Conversation", response);
            }

            if ("csv".equals(fileType)) {
                exportUtils.createCsv(conversationRepOutDtos, "sFlow Conversation", response);
            }
        }
        // Application exports build two row shapes from the same data. Protocol rows hold name,
        // traffic and percentage; application rows may also hold a protocol column. showType
        // "protocol" chooses the protocol rows for every file type.
        if ("application".equalsIgnoreCase(source)) {
            List<ApplicationOutDto> applicationOutDtoResult = Lists.newArrayList();
            Result<Map<String, Object>> data = pageApplication(flowDeviceInDto, 1, 10000, sorts);
            if (null != data && null != data.getValue() && null != data.getValue().get("content")) {
                applicationOutDtoResult = (List<ApplicationOutDto>) data.getValue().get("content");
            }
            List<ApplicationPdfOutDto> applicationPdfOutDtoList = Lists.newArrayList();
            List<ProtocolPdfOutDto> protocolPdfOutDtos = Lists.newArrayList();
            ApplicationPdfOutDto applicationPdfOutDto;
            ProtocolPdfOutDto protocolPdfOutDto;
            for (ApplicationOutDto applicationOutDto : applicationOutDtoResult) {
                applicationPdfOutDto = new ApplicationPdfOutDto();
                protocolPdfOutDto = new ProtocolPdfOutDto();
                protocolPdfOutDto.setProtocol(applicationOutDto.getName());
                applicationPdfOutDto.setName(applicationOutDto.getName());
                // The application protocol column is filled when the serialized datas contains
                // "protocol" or when showType is "application". A null protocol is shown as "N/A".
                if (dataStr.contains("protocol") || "application".equalsIgnoreCase(showType)) {
                    applicationPdfOutDto.setProtocol(applicationOutDto.getProtocol());
                    applicationPdfOutDto.setProtocol(applicationOutDto.getProtocol() == null ? "N/A":applicationOutDto.getProtocol());
                }
                // Traffic goes through ObjectTransferUtils.transferTrafficUnit for display.
                double traffic = applicationOutDto.getTraffic();
                applicationPdfOutDto.setTraffic(ObjectTransferUtils.transferTrafficUnit(traffic));
                protocolPdfOutDto.setTraffic(ObjectTransferUtils.transferTrafficUnit(traffic));
                // Percent is a fraction turned into a two-decimal percentage string; for example
                // 0.1234 becomes "12.34%".
                applicationPdfOutDto.setPercentage(Utils.formatDouble(applicationOutDto.getPercent() * 100, 2) +"%" );
                protocolPdfOutDto.setPercentage(Utils.formatDouble(applicationOutDto.getPercent() * 100, 2) + "%");
                applicationPdfOutDtoList.add(applicationPdfOutDto);
                protocolPdfOutDtos.add(protocolPdfOutDto);
            }

            if ("pdf".equals(fileType)) {
                if ("protocol".equalsIgnoreCase(showType)) {
                    exportUtils.createPdf(protocolPdfOutDtos, base64, "sFlow Application", response);
                } else {
                    exportUtils.createPdf(applicationPdfOutDtoList, base64, "sFlow Application", response);
                }
            }
            if ("xls".equals(fileType)) {
                if ("protocol".equalsIgnoreCase(showType)) {
                    exportUtils.createExcelPoi(protocolPdfOutDtos, base64, "sFlow Application", response);
                } else {
                    exportUtils.createExcelPoi(applicationPdfOutDtoList, base64, "sFlow Application", response);
                }
            }

            if ("csv".equals(fileType)) {
                if ("protocol".equalsIgnoreCase(showType)) {
                    exportUtils.createCsv(protocolPdfOutDtos, "sFlow Application", response);
                } else {
                    exportUtils.createCsv(applicationPdfOutDtoList, "sFlow Application", response);
                }
            }
        }
        // Log exports take their rows from the client's datas, not from a query, and only pdf
        // output is written. Other file types produce no file.
        if ("userOperation".equalsIgnoreCase(source)) {
            List<UserLogReportOutDto> logReportOutDtos = Utils.jsonStr2List(dataStr, UserLogReportOutDto.class);
            if ("pdf".equals(fileType)) {
                exportUtils.createPdf(logReportOutDtos, base64, "User Operation", response);
            }
        }
        if ("syslog".equalsIgnoreCase(source)) {
            List<SystemLogOutDto> logReportOutDtos = Utils.jsonStr2List(dataStr, SystemLogOutDto.class);
            if ("pdf".equals(fileType)) {
                exportUtils.createPdf(logReportOutDtos, base64, "Syslog", response);
            }
        }
    }

    /**
     * Paged DSCP list for the selected devices, using the same dscpName aggregation as
     * queryDeviceTopQoS. buildDSCPOutDtos receives null in place of topN, then the rows are sorted
     * and paged.
     */
    @Override
    public Result<Map<String, Object>> queryDevicePageQoS(FlowDeviceInDto flowDeviceInDto, Integer pageNo, Integer pageSize, Map<String, String> sorts) throws Exception{
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        long total = 0;

        String timeType = flowDeviceInDto.getTimeType();
        String direction = flowDeviceInDto.getDirection();

        // The window defaults to the timeType start through now, unless both explicit bounds are
        // positive.
        Date startTime = Utils.typeToTime(timeType);
        Date endTime = new Date();
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date(flowDeviceInDto.getEndTime());
        }
        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        List<DscpOutDto> dscpOutDtoList = Lists.newArrayList();
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put(CONTENT, dscpOutDtoList);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        List<String> ipList = sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        if (Utils.isEmpty(ipList)) {
            interfaceTrafficMap.put(CONTENT, dscpOutDtoList);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }

        String field = "dscpName";
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        queryMap.put("field", field);
        queryMap.put("direction", direction);
        queryMap.put("timeType", timeType);
        queryMap.put("sourceInDtos", sourceInDtos);
        List<SflowPacketOneHour> sflowPacketList = flowCommonService.buildSflowPacketChartDatas(queryMap);
        if (!Utils.isEmpty(sflowPacketList)) {
            // total counts every DSCP row before paging.
            dscpOutDtoList = flowCommonService.buildDSCPOutDtos(sflowPacketList, null);
            total = dscpOutDtoList.size();
            if (Utils.isEmpty(sorts)) {
                dscpOutDtoList.sort(Comparator.comparing(DscpOutDto::getTraffic).reversed());
            } else {
                // Sort keys are dscpName, percent and traffic, each with exact "DESC" or "ASC".
                // Because the sort is stable, the entry iterated last takes precedence, and
                // unknown keys or values leave the order unchanged.
                for (Entry<String, String> item : sorts.entrySet()) {
                    String key = item.getKey();
                    String value = item.getValue();
                    if (Utils.isEmpty(key) || Utils.isEmpty(value)) {
                        continue;
                    }
                    if (value.equals("DESC")) {
                        if (key.equals("dscpName")) {
                            dscpOutDtoList.sort(Comparator.comparing(DscpOutDto::getDscpName).reversed());
                            continue;
                        } else if (key.equals(("percent"))) {
                            dscpOutDtoList.sort(Comparator.comparing(DscpOutDto::getPercent).reversed());
                            continue;
                        } else if (key.equals("traffic")) {
                            dscpOutDtoList.sort(Comparator.comparing(DscpOutDto::getTraffic).reversed());
                            continue;
                        }
                    } else if (value.equals("ASC")) {
                        if (key.equals("dscpName")) {
                            dscpOutDtoList.sort(Comparator.comparing(DscpOutDto::getDscpName));
                            continue;
                        } else if (key.equals(("percent"))) {
                            dscpOutDtoList.sort(Comparator.comparing(DscpOutDto::getPercent));
                            continue;
                        } else if (key.equals("traffic")) {
                            dscpOutDtoList.sort(Comparator.comparing(DscpOutDto::getTraffic));
                            continue;
                        }
                    }
                }
            }
            // 1-based paging: pageNo 2 with pageSize 10 returns rows 11 to 20.
            dscpOutDtoList = dscpOutDtoList.stream().skip(pageSize * (pageNo - 1))
                    .limit(pageSize).collect(Collectors.toList());
        }
        interfaceTrafficMap.put(CONTENT, dscpOutDtoList);
        interfaceTrafficMap.put(TOTAL, total);
        return Utils.success(interfaceTrafficMap);
    }

    /**
     * Paged source hosts. It builds the rows like queryDeviceSource but keeps every row, sorts
     * them by user request, and returns a plain map instead of a Result, which reportExport relies
     * on.
     */
    @Override
    public Map<String, Object> pageDeviceSource(FlowDeviceInDto flowDeviceInDto, Integer pageNo,
                                         Integer pageSize, Map<String, String> sorts) {
        log.debug("Show device source info top");
        Map<String, Object> sflowDeviceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        String showType = flowDeviceInDto.getShowType();
        String resolveDns = flowDeviceInDto.getResolveDns();
        String direction = flowDeviceInDto.getDirection();
        Date startTime = Utils.typeToTime(timeType);
        Date endTime = new Date();
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date( flowDeviceInDto.getEndTime());
        }
        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        // Device ids are mapped only when sources exist, so a null source list takes the empty
        // path without a stream over null.
        List<String> deviceIdList = Utils.isEmpty(sourceInDtos) ? new ArrayList<>() : sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        List<SourceOutDto> sourceOutDtos = Lists.newArrayList();
        if (Utils.isEmpty(sourceInDtos) || Utils.isEmpty(deviceIdList)) {
            sflowDeviceTrafficMap.put(CONTENT, sourceOutDtos);
            sflowDeviceTrafficMap.put(START_TIME, startTime.getTime());
            sflowDeviceTrafficMap.put(END_TIME, endTime.getTime());
            return sflowDeviceTrafficMap;
        }
        // total stays 0 when no packet rows are found; otherwise it counts all built rows before
        // paging.
        long total = 0;
        List<SflowPacketOneHour> sflowPacketList = getSourceSflowPacket(timeType, sourceInDtos, showType, direction, startTime, endTime);
        if (!Utils.isEmpty(sflowPacketList)) {
            sourceOutDtos =  buildSourceOutDtos(sflowPacketList, showType, resolveDns);
            total = sourceOutDtos.size();
            if (Utils.isEmpty(sorts)) {
                sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getTraffic).reversed());
            } else {
                for (Entry<String, String> item : sorts.entrySet()) {
                    String key = item.getKey();
                    String value = item.getValue();
                    if (Utils.isEmpty(key) || Utils.isEmpty(value)) {
                        continue;
                    }
                    // For key "source" with showType "ip", the order uses ipAlias, which is never
                    // null, instead of the displayed name. Other showTypes sort the displayed
                    // source. showType must be non-null whenever "source" is a sort key.
                    if (value.equals("DESC")) {
                        if (key.equals(("source"))) {
                            if (showType.equals("ip")) {
                                sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getIpAlias).reversed());
                            } else {
                                sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getSource).reversed());
                            }
                            continue;
                        } else if (key.equals("sourceHost")) {
                            sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getSourceHost).reversed());
                            continue;
                        } else if (key.equals("percent")) {
                            sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getPercent).reversed());
                            continue;
                        } else if (key.equals("traffic")) {
                            sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getTraffic).reversed());
                            continue;
                        }
                    } else if (value.equals("ASC")) {
                        if (key.equals(("source"))) {
                            if (showType.equals("ip")) {
                                sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getIpAlias));
                            } else {
                                sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getSource));
                            }
                            continue;
                        } else if (key.equals("sourceHost")) {
                            sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getSourceHost));
                            continue;
                        } else if (key.equals("percent")) {
                            sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getPercent));
                            continue;
                        } else if (key.equals("traffic")) {
                            sourceOutDtos.sort(Comparator.comparing(SourceOutDto::getTraffic));
                            continue;
                        }
                    }
                }
            }
            // Same 1-based paging as the other list queries: the skip count is pageSize * (pageNo
            // - 1).
            sourceOutDtos = sourceOutDtos.stream().skip(pageSize * (pageNo - 1)).limit(pageSize).collect(Collectors.toList());
        }
        sflowDeviceTrafficMap.put(CONTENT, sourceOutDtos);
        sflowDeviceTrafficMap.put(TOTAL, total);
        return sflowDeviceTrafficMap;
    }

    /**
     * Paged destination hosts. It builds rows with buildDeviceOutDtos from the per-granularity
     * destination query, then sorts and pages them like pageDeviceSource, but wraps the map in a
     * Result.
     */
    @Override
    public Result<Map<String, Object>> pageDestination(FlowDeviceInDto flowDeviceInDto,  Integer pageNo,
                                                Integer pageSize, Map<String, String> sorts) {
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        Date startTime = Utils.typeToTime(timeType);
        String showType = flowDeviceInDto.getShowType();
        String resolveDns = flowDeviceInDto.getResolveDns();
        String direction = flowDeviceInDto.getDirection();
        long total = 0;
        Date endTime = new Date();
        List<DestinationOutDto> destinationOutDtoList = Lists.newArrayList();
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date(flowDeviceInDto.getEndTime());
        }
        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put(CONTENT, destinationOutDtoList);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        List<String> idList = sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        if (Utils.isEmpty(idList)) {
            interfaceTrafficMap.put(CONTENT, destinationOutDtoList);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        // With no packet rows, total stays 0 and content is an empty list.
        List<SflowPacketOneHour> sflowPacketList = getDestinationDeviceSflowPacket(timeType, sourceInDtos, showType, direction, startTime, endTime);
        if (!Utils.isEmpty(sflowPacketList)) {
            destinationOutDtoList = buildDeviceOutDtos(sflowPacketList, showType, resolveDns);
            total = destinationOutDtoList.size();
            if (Utils.isEmpty(sorts)) {
                destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getTraffic).reversed());
            } else {
                for (Entry<String, String> item : sorts.entrySet()) {
                    String key = item.getKey();
                    String value = item.getValue();
                    if (Utils.isEmpty(key) || Utils.isEmpty(value)) {
                        continue;
                    }
                    // The destination key sorts by ipAlias for showType "ip" and by displayed
                    // destination otherwise. destinationHost always sorts by the raw address.
                    if (value.equals("DESC")) {
                        if (key.equals(("destination"))) {
                            if (showType.equals("ip")) {
                                destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getIpAlias).reversed());
                            } else {
                                destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getDestination).reversed());
                            }
                            continue;
                        } else if (key.equals("destinationHost")) {
                            destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getDestinationHost).reversed());
                            continue;
                        } else if (key.equals("percent")) {
                            destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getPercent).reversed());
                            continue;
                        } else if (key.equals("traffic")) {
                            destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getTraffic).reversed());
                            continue;
                        }
                    } else if (value.equals("ASC")) {
                        if (key.equals(("destination"))) {
                            if (showType.equals("ip")) {
                                destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getIpAlias));
                            } else {
                                destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getDestination));
                            }
                            continue;
                        } else if (key.equals("destinationHost")) {
                            destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getDestinationHost));
                            continue;
                        } else if (key.equals("percent")) {
                            destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getPercent));
                            continue;
                        } else if (key.equals("traffic")) {
                            destinationOutDtoList.sort(Comparator.comparing(DestinationOutDto::getTraffic));
                            continue;
                        }
                    }
                }
            }
            // Paging happens after sorting, so each page is a slice of the fully ordered list.
            destinationOutDtoList = destinationOutDtoList.stream().skip(pageSize * (pageNo - 1)).limit(pageSize).collect(Collectors.toList());
        }
        interfaceTrafficMap.put(CONTENT, destinationOutDtoList);
        interfaceTrafficMap.put(TOTAL, total);
        return Utils.success(interfaceTrafficMap);
    }

    /**
     * Paged application list. The chart-data query runs with an "app" marker, the rows are
     * aggregated with generateApplicationOutDtoResult (limit argument 1000, flag false), and then
     * they are sorted and paged.
     */
    @Override
    public Result<Map<String, Object>> pageApplication(FlowDeviceInDto flowDeviceInDto, Integer pageNo,
                                                Integer pageSize, Map<String, String> sorts) throws Exception{
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        String showType = flowDeviceInDto.getShowType();
        long total = 0;
        String direction = flowDeviceInDto.getDirection();
        // No default window is computed here. Without both explicit bounds, null start and end go
        // into the query with timeType; reportExport always supplies them.
        Date startTime = null;
        Date endTime = null;
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date(flowDeviceInDto.getEndTime());
        }
        List<ApplicationOutDto> applicationOutDtos = Lists.newArrayList();

        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        // The empty responses here carry content only, with no window and no total.
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put(CONTENT, applicationOutDtos);
            return Utils.success(interfaceTrafficMap);
        }
        List<String> idList = sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        if (Utils.isEmpty(idList)) {
            interfaceTrafficMap.put(CONTENT, applicationOutDtos);
            return Utils.success(interfaceTrafficMap);
        }
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        queryMap.put("direction", direction);
        queryMap.put("sourceInDtos", sourceInDtos);
        queryMap.put("app", "app");
        queryMap.put("timeType", timeType);
        List<SflowPacketOneHour> sflowPacketOneHourList = flowCommonService.buildSflowPacketChartDatas(queryMap);
        List<ApplicationOutDto> applicationOutDtoResult = Lists.newArrayList();
        if (!Utils.isEmpty(sflowPacketOneHourList)) {
            applicationOutDtoResult = flowCommonService.generateApplicationOutDtoResult(sflowPacketOneHourList,
                    showType, flowDeviceInDto.getResolveDns(), 1000, false);
            total = applicationOutDtoResult.size();
            if (Utils.isEmpty(sorts)) {
                applicationOutDtoResult.sort(Comparator.comparing(ApplicationOutDto::getTraffic).reversed());
            } else {
                // Sort keys are name, protocol, percent and traffic. A protocol sort requires
                // every row to have a non-null protocol, since Comparator.comparing throws on null
                // keys.
                for (Entry<String, String> item : sorts.entrySet()) {
                    String key = item.getKey();
                    String value = item.getValue();
                    if (Utils.isEmpty(key) || Utils.isEmpty(value)) {
                        continue;
                    }
                    if (value.equals("DESC")) {
                        if (key.equals("name")) {
                            applicationOutDtoResult.sort(Comparator.comparing(ApplicationOutDto::getName).reversed());
                            continue;
                        } else if (key.equals("protocol")) {
                            applicationOutDtoResult.sort(Comparator.comparing(ApplicationOutDto::getProtocol).reversed());
                            continue;
                        } else if (key.equals("percent")) {
                            applicationOutDtoResult.sort(Comparator.comparing(ApplicationOutDto::getPercent).reversed());
                            continue;
                        } else if (key.equals("traffic")) {
                            applicationOutDtoResult.sort(Comparator.comparing(ApplicationOutDto::getTraffic).reversed());
                            continue;
                        }
                    } else if (value.equals("ASC")) {
                        if (key.equals("name")) {
                            applicationOutDtoResult.sort(Comparator.comparing(ApplicationOutDto::getName));
                            continue;
                        } else if (key.equals("protocol")) {
                            applicationOutDtoResult.sort(Comparator.comparing(ApplicationOutDto::getProtocol));
                            continue;
                        } else if (key.equals("percent")) {
                            applicationOutDtoResult.sort(Comparator.comparing(ApplicationOutDto::getPercent));
                            continue;
                        } else if (key.equals("traffic")) {
                            applicationOutDtoResult.sort(Comparator.comparing(ApplicationOutDto::getTraffic));
                            continue;
                        }
                    }
                }
            }
            // The page is cut after sorting; total still reflects all applications.
            applicationOutDtoResult = applicationOutDtoResult.stream().skip(pageSize * (pageNo - 1))
                    .limit(pageSize).collect(Collectors.toList());
        }
        interfaceTrafficMap.put(CONTENT, applicationOutDtoResult);
        interfaceTrafficMap.put(TOTAL, total);
        return Utils.success(interfaceTrafficMap);
    }

    /**
     * Packet-level detail for one conversation. The request must pass the conversation checks in
     * checkSflowChartDataParam, and each returned row becomes one AppDetailOutDto with addresses,
     * traffic and time.
     */
    @Override
    public Result<Map<String, Object>> queryConversationDetail(FlowDeviceInDto flowDeviceInDto) throws Exception {
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        if (flowDeviceInDto == null) {
            flowDeviceInDto = new FlowDeviceInDto();
        }
        Map<String, Object> queryMap = Maps.newHashMap();
        String resolveDns = flowDeviceInDto.getResolveDns();

        // The "conversation" type is forced here, so the full checks run and the dscp, protocol,
        // source and destination filters are added regardless of showType.
        checkSflowChartDataParam(flowDeviceInDto, "conversation", interfaceTrafficMap, queryMap);
        if (interfaceTrafficMap.containsKey(CONTENT)) {
            return Utils.success(interfaceTrafficMap);
        }
        List<SflowPacketOneHour> sflowPacketOneHours = flowCommonService.buildSflowPacketChartDatas(queryMap);
        String showType = flowDeviceInDto.getShowType();
        List<AppDetailOutDto> appDetailOutDtos = buildConversationDetailDtos(sflowPacketOneHours, showType, resolveDns);
        interfaceTrafficMap.put(CONTENT, appDetailOutDtos);
        return Utils.success(interfaceTrafficMap);
    }

    /**
     * Maps each packet row to a detail DTO. For "ip" it copies IP addresses and for "mac" it
     * copies MAC addresses, in both cases into the sourceIp and destinationIp fields, optionally
     * replacing them with user aliases. Traffic and start time are always set, and an empty or
     * null input gives an empty list.
     */
    private List<AppDetailOutDto> buildConversationDetailDtos(List<SflowPacketOneHour> sflowPacketOneHours,
                                                              String showType, String resolveDns) {
        List<AppDetailOutDto> appDetailOutDtos = Lists.newArrayList();
        if (!Utils.isEmpty(sflowPacketOneHours)) {
            AppDetailOutDto appDetailOutDto;
            for (SflowPacketOneHour sflowPacketOneHour : sflowPacketOneHours) {
                appDetailOutDto = new AppDetailOutDto();
                if ("ip".equals(showType)) {
                    String sourceIp = sflowPacketOneHour.getSourceIp();
                    String destinationIp = sflowPacketOneHour.getDestinationIp();
                    // The alias map is fetched inside the loop, so it is requested once per row
                    // while resolution is on.
                    if ("on".equals(resolveDns)) {
                        Map<String, String> ip2IpAlias = flowCommonService.getUserIp2Name(null);
                        if (ip2IpAlias.containsKey(sourceIp)) {
                            sourceIp = ip2IpAlias.get(sourceIp);
                        }
                        if (ip2IpAlias.containsKey(destinationIp)) {
                            destinationIp = ip2IpAlias.get(destinationIp);
                        }
                    }
                    appDetailOutDto.setSourceIp(sourceIp);
                    appDetailOutDto.setDestinationIp(destinationIp);
                }
                // MAC addresses reuse the IP fields of the DTO; clients read sourceIp and
                // destinationIp for both show types.
                if ("mac".equals(showType)) {
                    String sourceMac = sflowPacketOneHour.getSourceMac();
                    String destinationMac = sflowPacketOneHour.getDestinationMac();
                    if ("on".equals(resolveDns)) {
                        Map<String, String> mac2MacAlias = flowCommonService.getUserMacToName(null);
                        if (mac2MacAlias.containsKey(sourceMac)) {
                            sourceMac = mac2MacAlias.get(sourceMac);
                        }
                        if (mac2MacAlias.containsKey(destinationMac)) {
                            destinationMac = mac2MacAlias.get(destinationMac);
                        }
                    }
                    appDetailOutDto.setSourceIp(sourceMac);
                    appDetailOutDto.setDestinationIp(destinationMac);
                }
                // Traffic is originalLength / KVALUE rounded to two decimals. startTime is the
                // row's createTime in epoch milliseconds, so createTime must be non-null.
                appDetailOutDto.setTraffic( Utils.formatDouble(sflowPacketOneHour.getOriginalLength() / KVALUE, 2));
                appDetailOutDto.setStartTime(sflowPacketOneHour.getCreateTime().getTime());
                appDetailOutDtos.add(appDetailOutDto);
            }
        }
        return appDetailOutDtos;
    }

    /**
     * Top-N protocols by traffic, aggregated on the "protocol" field through the chart-data query
     * and ranked by handleProtocolData with topN.
     */
    @Override
    public Result<Map<String, Object>> queryDeviceTopProtocol(FlowDeviceInDto flowDeviceInDto) throws Exception {
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        String direction = flowDeviceInDto.getDirection();
        Integer topN = flowDeviceInDto.getTopN();
        Date startTime = Utils.typeToTime(timeType);
        Date endTime = new Date();
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date(flowDeviceInDto.getEndTime());
        }
        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        List<ProtocolOutDto> protocols = Lists.newArrayList();
        // An empty source list returns empty content with the resolved window and runs no query.
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put(CONTENT, protocols);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        List<String> ipList = sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        if (Utils.isEmpty(ipList)) {
            interfaceTrafficMap.put(CONTENT, protocols);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }

        String field = "protocol";
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        queryMap.put("field", field);
        queryMap.put("timeType", timeType);
        queryMap.put("direction", direction);
        queryMap.put("sourceInDtos", sourceInDtos);
        List<SflowPacketOneHour> sflowPacketList = flowCommonService.buildSflowPacketChartDatas(queryMap);

        // Unlike the DSCP query, handleProtocolData is called even when the packet list is empty,
        // so its handling of empty input decides the content.
        if (null == topN) {
            topN = WebServerConstant.TOPN;
        }
        protocols = flowCommonService.handleProtocolData(sflowPacketList, topN);
        interfaceTrafficMap.put(CONTENT, protocols);
        interfaceTrafficMap.put(START_TIME, startTime.getTime());
        interfaceTrafficMap.put(END_TIME, endTime.getTime());
        return Utils.success(interfaceTrafficMap);
    }

    /**
     * Paged protocol list. All protocols come from handleProtocolData with a null topN and are
     * then sorted by user request and paged.
     */
    @Override
    public Result<Map<String, Object>> queryDevicePageProtocol(FlowDeviceInDto flowDeviceInDto, Integer pageNo,
                                                               Integer pageSize, Map<String, String> sorts) throws Exception{
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        long total = 0;
        String timeType = flowDeviceInDto.getTimeType();
        String direction = flowDeviceInDto.getDirection();
        Date startTime = Utils.typeToTime(timeType);
        Date endTime = new Date();
        if (flowDeviceInDto.getStartTime() > 0 && flowDeviceInDto.getEndTime() > 0) {
            startTime = new Date(flowDeviceInDto.getStartTime());
            endTime = new Date(flowDeviceInDto.getEndTime());
        }
        List<SourceInDto> sourceInDtos = flowDeviceInDto.getSource();
        List<ProtocolOutDto> protocols = Lists.newArrayList();
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put(CONTENT, protocols);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }
        List<String> ipList = sourceInDtos.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        if (Utils.isEmpty(ipList)) {
            interfaceTrafficMap.put(CONTENT, protocols);
            interfaceTrafficMap.put(START_TIME, startTime.getTime());
            interfaceTrafficMap.put(END_TIME, endTime.getTime());
            return Utils.success(interfaceTrafficMap);
        }

        String field = "protocol";
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        queryMap.put("field", field);
        queryMap.put("timeType", timeType);
        queryMap.put("direction", direction);
        queryMap.put("sourceInDtos", sourceInDtos);
        List<SflowPacketOneHour> sflowPacketOneHourList = flowCommonService.buildSflowPacketChartDatas(queryMap);
        // Sorting and paging run only when there are protocols; otherwise content is whatever
        // handleProtocolData returned and total stays 0.
        protocols = flowCommonService.handleProtocolData(sflowPacketOneHourList, null);
        if (!Utils.isEmpty(protocols)) {
            if (Utils.isEmpty(sorts)) {
                protocols.sort(Comparator.comparing(ProtocolOutDto::getTraffic).reversed());
            } else {
                // Sort keys are protocolName, percent and traffic. The last iterated entry becomes
                // the primary order because List.sort is stable.
                for (Entry<String, String> item : sorts.entrySet()) {
                    String key = item.getKey();
                    String value = item.getValue();
                    if (Utils.isEmpty(key) || Utils.isEmpty(value)) {
                        continue;
                    }
                    if (value.equals("DESC")) {
                        if (key.equals("protocolName")) {
                            protocols.sort(Comparator.comparing(ProtocolOutDto::getProtocolName).reversed());
                            continue;
                        } else if (key.equals("percent")) {
                            protocols.sort(Comparator.comparing(ProtocolOutDto::getPercent).reversed());
                            continue;
                        } else if (key.equals("traffic")) {
                            protocols.sort(Comparator.comparing(ProtocolOutDto::getTraffic).reversed());
                            continue;
                        }
                    } else if (value.equals("ASC")) {
                        if (key.equals("protocolName")) {
                            protocols.sort(Comparator.comparing(ProtocolOutDto::getProtocolName));
                            continue;
                        } else if (key.equals("percent")) {
                            protocols.sort(Comparator.comparing(ProtocolOutDto::getPercent));
                            continue;
                        } else if (key.equals("traffic")) {
                            protocols.sort(Comparator.comparing(ProtocolOutDto::getTraffic));
                            continue;
                        }
                    }
                }
            }
            // total is counted after sorting and before paging, so it reflects all protocols
            // rather than the page size.
            total = protocols.size();
            protocols = protocols.stream().skip(pageSize * (pageNo - 1))
                    .limit(pageSize).collect(Collectors.toList());
        }
        interfaceTrafficMap.put(CONTENT, protocols);
        interfaceTrafficMap.put(TOTAL, total);
        return Utils.success(interfaceTrafficMap);
    }
}
