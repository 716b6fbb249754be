/*
 * Builds the flow-traffic dashboard panels for a set of networks: top DSCP classes, applications,
 * endpoints, conversations and protocols, each returned as a success Result whose map holds the
 * ranked list under "content". Every public method turns the request's timeType into a window that
 * ends now, using generateStartTime. It then resolves the requested networkIds to devices whose
 * deviceRunType is "1", and for most panels also to their sFlow interface indexes. If either step
 * comes back empty, the method returns an empty "content" list. Four panels pass a query map to
 * FlowCommonService for aggregation and ranking. queryTopEndPoints instead reads the
 * per-granularity packet tables itself, turns the rows into hour-shaped records and totals traffic
 * per IP or MAC endpoint.
 */
package com.drarano.dview8.webapi.service.sflow.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.sflow.ApplicationOutDto;
import com.drarano.dview8.common.dto.sflow.ConvertionOutDto;
import com.drarano.dview8.common.dto.sflow.DscpOutDto;
import com.drarano.dview8.common.dto.sflow.ProtocolOutDto;
import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.model.sflow.SflowPacketOneDay;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;
import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;
import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;
import com.drarano.dview8.common.utils.ObjectTransferUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneDayDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneHourDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneMonthDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneQuarterDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneWeekDBService;
import com.drarano.dview8.webapi.dto.input.sflow.FlowDeviceInDto;
import com.drarano.dview8.webapi.dto.output.sflow.EndPointOutDto;
import com.drarano.dview8.webapi.service.sflow.FlowCommonService;
import com.drarano.dview8.webapi.service.sflow.FlowDashboardService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.WebServerConstant;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: Traffic Analyze
 */
@Service
public class FlowDashboardServiceImpl extends AbstractAuthorityService implements FlowDashboardService {

    private static final Logger log = LoggerFactory.getLogger(FlowDashboardServiceImpl.class);


    /**
     * Divisor applied to summed originalLength values in queryTopEndPoints, so an endpoint whose
     * records total 4500 is reported as 4.5.
     */
    private static final double KVALUE = 1000d;

    /**
     * The hour, day, week, month and quarter packet services are used only by queryTopEndPoints.
     * They pick the stored table whose granularity matches timeType; the other panels reach packet
     * data through flowCommonService.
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
     * deviceDBService and sflowInterfaceDBService are used only by generateDeviceIdsByNetworkIds
     * to map networks to devices and interface indexes.
     */
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private SflowInterfaceDBService sflowInterfaceDBService;
    @Autowired
    private FlowCommonService flowCommonService;

    /**
     * @param timeType 时间维度
     * @return startTime
     */
    private static Date generateStartTime(String timeType) {
        // Returns the start of a look-back window that ends at the current instant; an empty
        // timeType gives the current instant itself. Callers also use this with null to obtain the
        // window end.
        Date endTime = new Date();
        if (Utils.isEmpty(timeType)) {
            return endTime;
        }
        Long timestamp = endTime.getTime();

        // The intervals in milliseconds are Current 15 minutes, Hour 1 hour, Day 24 hours, Week 7
        // days, Month 30 days and Quarter 90 days. The checks are separate ifs, but the strings
        // differ, so at most one matches. A timeType that matches none leaves 0, so the start
        // equals now.
        long intervalTime = 0;
        if ("Current".equals(timeType)) {
            intervalTime = 900000;
        }
        if ("Hour".equals(timeType)) {
            intervalTime = 3600000;
        }
        if ("Day".equals(timeType)) {
            intervalTime = 86400000;
        }
        if ("Week".equals(timeType)) {
            intervalTime = 604800000;
        }
        if ("Month".equals(timeType)) {
            intervalTime = 2592000000L;
        }
        if ("Quarter".equals(timeType)) {
            intervalTime = 7776000000L;
        }

        // Example: for "Day" at timestamp 1,000,000,000,000 the start is 1,000,000,000,000 −
        // 86,400,000 = 999,913,600,000.
        Date startTime = new Date(timestamp - intervalTime);
        return startTime;
    }

    @Override
    public Result<Map<String, Object>> queryDashTopQoS(FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.debug("Show qos traffic  top");
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        Date startTime = generateStartTime(timeType);
        Integer topN = flowDeviceInDto.getTopN();
        // With null, either branch of generateStartTime yields the current time. It is taken after
        // startTime, so the window spans at least the full interval.
        Date endTime = generateStartTime(null);
        String field = "dscpName";
        List<DscpOutDto> dscpOutDtos = Lists.newArrayList();
        List<String> networkIds = flowDeviceInDto.getNetworkIds();
        // A request with no networks gets an empty content list rather than an error; every panel
        // here follows the same rule.
        if (Utils.isEmpty(networkIds)) {
            interfaceTrafficMap.put("content", dscpOutDtos);
            return Utils.success(interfaceTrafficMap);
        }
        List<SourceInDto> sourceInDtos = generateSourceInDtosByNetworkIds(networkIds);
        // Empty when none of the requested networks has a device with run type "1" that appears
        // among the sFlow interfaces.
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put("content", dscpOutDtos);
            return Utils.success(interfaceTrafficMap);
        }
        // FlowCommonService reads these keys. The "field" value "dscpName" is what separates this
        // query from queryProtocolTraffic, which sends "protocol" under the same key.
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        queryMap.put("timeType", timeType);
        queryMap.put("field", field);
        queryMap.put("direction", "all");
        queryMap.put("sourceInDtos", sourceInDtos);
        List<SflowPacketOneHour> sflowPacketOneHourList = this.flowCommonService.buildSflowPacketChartDatas(queryMap);
        // topN falls back to WebServerConstant.TOPN only when rows exist; with no rows the content
        // stays an empty list.
        if (!Utils.isEmpty(sflowPacketOneHourList)) {
            if (null == topN) {
                topN = WebServerConstant.TOPN;
            }
            dscpOutDtos = this.flowCommonService.buildDSCPOutDtos(sflowPacketOneHourList, topN);
        }

        interfaceTrafficMap.put("content", dscpOutDtos);
        return Utils.success(interfaceTrafficMap);
    }

    private List<SourceInDto> generateSourceInDtosByNetworkIds(List<String> networkIds) throws Exception {
        // Passes a fresh map so that generateDeviceIdsByNetworkIds also fills in each kept
        // device's interface indexes. Each device then becomes one SourceInDto carrying its id and
        // its index list.
        Map<String, List<String>> deviceId2Indexes = Maps.newHashMap();
        List<String> deviceResIdList = generateDeviceIdsByNetworkIds(networkIds, deviceId2Indexes);
        List<SourceInDto> sourceInDtos = Lists.newArrayList();
        for (String devId : deviceResIdList) {
            SourceInDto sourceInDto = new SourceInDto();
            sourceInDto.setDeviceId(devId);
            sourceInDto.setIfIndexList(deviceId2Indexes.get(devId));

            sourceInDtos.add(sourceInDto);
        }
        return sourceInDtos;
    }

    private List<String> generateDeviceIdsByNetworkIds(List<String> networkIds, Map<String, List<String>> deviceId2Indexes) {
        // The interface query is not given the network ids and asks only for deviceId and index.
        // Network filtering is applied to the devices further down.
        List<SflowInterface> sflowInterfaces = sflowInterfaceDBService.queryIdsByNetworkIds(null, new String[]{"deviceId", "index"});
        if (Utils.isEmpty(sflowInterfaces)) {
            sflowInterfaces = Lists.newArrayList();
        }
        // Holds one entry per interface, so a device with several interfaces appears several times
        // in the id list passed to queryIn.
        List<String> deviceIdList = sflowInterfaces.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
        List<Device> deviceList = deviceDBService.queryIn(deviceIdList, new String[]{"networkId", "deviceRunType"});
        List<String> deviceResIdList = Lists.newArrayList();
        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }
        for (Device device : deviceList) {
            String networkId = device.getNetworkId();
            // Skips devices with no network. An empty networkIds would keep every network, but
            // every caller in this class returns before reaching here in that case.
            if (networkId == null || (!Utils.isEmpty(networkIds) && !networkIds.contains(networkId))) {
                continue;
            }
            // Only devices whose deviceRunType equals "1", ignoring case, are kept.
            if (!"1".equalsIgnoreCase(device.getDeviceRunType())) {
                continue;
            }
            String deviceId = device.getId();
            deviceResIdList.add(deviceId);
        }
        // A null map means the caller wants device ids only, as queryTopEndPoints does, so index
        // grouping is skipped.
        if (deviceId2Indexes == null) {
            return deviceResIdList;
        }
        // Groups interface indexes by kept device, drops repeated indexes and keeps first-seen
        // order. Example: interfaces (d1,3), (d1,5), (d1,3), (d2,1) with d2 filtered out give {d1:
        // [3, 5]}.
        for (SflowInterface sflowInterface : sflowInterfaces) {
            String deviceId = sflowInterface.getDeviceId();
            // contains on the list is a linear scan per interface.
            if (!deviceResIdList.contains(deviceId)) {
                continue;
            }
            String index = sflowInterface.getIndex();
            if (deviceId2Indexes.containsKey(deviceId)) {
                List<String> indexes = deviceId2Indexes.get(deviceId);
                if (!indexes.contains(index))
                    indexes.add(index);
            } else {
                List<String> indexList = Lists.newArrayList();
                indexList.add(index);
                deviceId2Indexes.put(deviceId, indexList);
            }
        }
        return deviceResIdList;
    }

    @Override
    public Result<Map<String, Object>> listDashApplication(FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.debug("Show dashboard application traffic top ");
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        String showType = flowDeviceInDto.getShowType();

        // Unlike the QoS and conversation panels, topN is defaulted before any data is read,
        // because it is always passed on.
        Integer topN = flowDeviceInDto.getTopN();
        if (null == topN) {
            topN = WebServerConstant.TOPN;
        }

        Date startTime = generateStartTime(timeType);
        Date endTime = generateStartTime(null);
        List<ApplicationOutDto> applicationOutDtos = Lists.newArrayList();
        List<SflowPacketOneHour> sflowPacketOneHourList = Lists.newArrayList();
        List<String> networkIds = flowDeviceInDto.getNetworkIds();
        if (Utils.isEmpty(networkIds)) {
            interfaceTrafficMap.put("content", applicationOutDtos);
            return Utils.success(interfaceTrafficMap);
        }
        List<SourceInDto> sourceInDtos = generateSourceInDtosByNetworkIds(networkIds);
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put("content", applicationOutDtos);
            return Utils.success(interfaceTrafficMap);
        }
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        queryMap.put("direction", "all");
        queryMap.put("sourceInDtos", sourceInDtos);
        // Only this panel adds the "app" key to the query map.
        queryMap.put("app", "app");
        queryMap.put("timeType", timeType);
        sflowPacketOneHourList = this.flowCommonService.buildSflowPacketChartDatas(queryMap);
        // Called even when no rows came back. showType, resolveDns, topN and a false flag are
        // handed to the shared builder.
        applicationOutDtos = this.flowCommonService.generateApplicationOutDtoResult(sflowPacketOneHourList, showType,
                flowDeviceInDto.getResolveDns(), topN, false);

        interfaceTrafficMap.put("content", applicationOutDtos);
        return Utils.success(interfaceTrafficMap);
    }


    @Override
    public Result<Map<String, Object>> queryTopEndPoints(FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.debug("Show dashboard top endpoints");
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        String showType = flowDeviceInDto.getShowType();
        // This panel forwards the caller's direction to the packet queries; the others always send
        // "all".
        String direction = flowDeviceInDto.getDirection();
        Integer topN = flowDeviceInDto.getTopN();
        if (null == topN) {
            topN = WebServerConstant.TOPN;
        }
        Date startTime = generateStartTime(timeType);
        Date endTime = generateStartTime(null);
        List<SflowPacketOneHour> sflowPacketOneHourList = Lists.newArrayList();
        List<EndPointOutDto> endPointOuts = Lists.newArrayList();
        List<String> networkIds = flowDeviceInDto.getNetworkIds();
        if (Utils.isEmpty(networkIds)) {
            interfaceTrafficMap.put("content", endPointOuts);
            return Utils.success(interfaceTrafficMap);
        }
        // Passing null skips index grouping, so endpoint queries filter by device only, not by
        // interface index.
        List<String> deviceIds = generateDeviceIdsByNetworkIds(networkIds, null);
        if (Utils.isEmpty(deviceIds)) {
            interfaceTrafficMap.put("content", endPointOuts);
            return Utils.success(interfaceTrafficMap);
        }
        // The table is chosen by timeType with equals, so timeType must be non-null here.
        // "Current" and unrecognised values match no branch, leaving the list empty and the
        // content empty.
        if (timeType.equals("Hour")) {
            sflowPacketOneHourList = sflowPacketOneHourDBService.queryDashSourceHour(deviceIds, direction, startTime, endTime, showType);
        }

        if (timeType.equals("Day")) {
            // Day, week, month and quarter rows are converted by
            // ObjectTransferUtils.generateSflowPacketHours into sflowPacketOneHourList. The
            // aggregation below therefore handles only SflowPacketOneHour records.
            List<SflowPacketOneDay> sflowPacketOneDayList =
                    sflowPacketOneDayDBService.queryDashSourceDay(deviceIds, direction, startTime, endTime, showType);

            if (!Utils.isEmpty(sflowPacketOneDayList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneDayList, sflowPacketOneHourList);
            }
        }
        if (timeType.equals("Week")) {
            List<SflowPacketOneWeek> sflowPacketOneWeekList =
                    sflowPacketOneWeekDBService.queryDashSourceWeek(deviceIds, direction, startTime, endTime, showType);
            if (!Utils.isEmpty(sflowPacketOneWeekList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneWeekList, sflowPacketOneHourList);
            }
        }
        if (timeType.equals("Month")) {
            List<SflowPacketOneMonth> sflowPacketOneMonthList =
                    sflowPacketOneMonthDBService.queryDashSourceMonth(deviceIds, direction, startTime, endTime, showType);
            if (!Utils.isEmpty(sflowPacketOneMonthList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneMonthList, sflowPacketOneHourList);
            }
        }

        if (timeType.equals("Quarter")) {
            List<SflowPacketOneQuarter> sflowPacketOneQuarterList =
                    sflowPacketOneQuarterDBService.queryDashSourceQuarter(deviceIds, direction, startTime, endTime, showType);
            if (!Utils.isEmpty(sflowPacketOneQuarterList)) {
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneQuarterList, sflowPacketOneHourList);
            }
        }
        if (!Utils.isEmpty(sflowPacketOneHourList)) {
            Map<String, List<SflowPacketOneHour>> sourceIpMaps = Maps.newHashMap();
            Map<String, List<SflowPacketOneHour>> destinationMaps = Maps.newHashMap();

            Map<String, List<SflowPacketOneHour>> sourceMacMaps = Maps.newHashMap();
            Map<String, List<SflowPacketOneHour>> destinationMacMaps = Maps.newHashMap();
            Set<String> ipList = Sets.newHashSet();
            Set<String> macList = Sets.newHashSet();
            // Each record is filed twice: once under its source key and once under its destination
            // key. The sets collect every distinct endpoint seen on either side.
            for (SflowPacketOneHour sflowPacketOneHour : sflowPacketOneHourList) {
                // showType is compared ignoring case. Only "ip" and "mac" produce endpoints; any
                // other value yields an empty list.
                if ("ip".equalsIgnoreCase(showType)) {
                    String sourceKey = sflowPacketOneHour.getSourceIp();
                    if (!Utils.isEmpty(sourceKey)) {
                        ipList.add(sourceKey);
                        if (sourceIpMaps.containsKey(sourceKey)) {
                            sourceIpMaps.get(sourceKey).add(sflowPacketOneHour);
                        } else {
                            List<SflowPacketOneHour> sflowPacketOneHours = Lists.newArrayList();
                            sflowPacketOneHours.add(sflowPacketOneHour);
                            sourceIpMaps.put(sourceKey, sflowPacketOneHours);
                        }
                    }
                    String destinationKey = sflowPacketOneHour.getDestinationIp();
                    if (!Utils.isEmpty(destinationKey)) {
                        ipList.add(destinationKey);
                        if (destinationMaps.containsKey(destinationKey)) {
                            destinationMaps.get(destinationKey).add(sflowPacketOneHour);
                        } else {
                            List<SflowPacketOneHour> sflowPacketOneHours = Lists.newArrayList();
                            sflowPacketOneHours.add(sflowPacketOneHour);
                            destinationMaps.put(destinationKey, sflowPacketOneHours);
                        }
                    }
                }
                // The same grouping as the IP branch, keyed by source and destination MAC instead
                // of IP.
                if ("Mac".equalsIgnoreCase(showType)) {
                    String sourceMac = sflowPacketOneHour.getSourceMac();
                    if (!Utils.isEmpty(sourceMac)) {
                        macList.add(sourceMac);
                        if (sourceMacMaps.containsKey(sourceMac)) {
                            sourceMacMaps.get(sourceMac).add(sflowPacketOneHour);
                        } else {
                            List<SflowPacketOneHour> sflowPacketOneHours = Lists.newArrayList();
                            sflowPacketOneHours.add(sflowPacketOneHour);
                            sourceMacMaps.put(sourceMac, sflowPacketOneHours);
                        }
                    }
                    String destinationMac = sflowPacketOneHour.getDestinationMac();
                    if (!Utils.isEmpty(destinationMac)) {
                        macList.add(destinationMac);
                        if (destinationMacMaps.containsKey(destinationMac)) {
                            destinationMacMaps.get(destinationMac).add(sflowPacketOneHour);
                        } else {
                            List<SflowPacketOneHour> sflowPacketOneHours = Lists.newArrayList();
                            sflowPacketOneHours.add(sflowPacketOneHour);
                            destinationMacMaps.put(destinationMac, sflowPacketOneHours);
                        }
                    }
                }
            }
            // One row per distinct IP. Out traffic sums originalLength where the IP is the source,
            // in traffic sums it where the IP is the destination, and each sum is divided by
            // KVALUE and passed through Utils.formatDouble with 2.
            if ("ip".equalsIgnoreCase(showType)) {
                Map<String, String> userIp2Name = flowCommonService.getUserIp2Name(ipList);
                for (String ip : ipList) {
                    EndPointOutDto endPointOutDto = new EndPointOutDto();

                    double outTraffic = 0d;
                    if (sourceIpMaps.containsKey(ip)) {
                        List<SflowPacketOneHour> sflowPacketOneHours = sourceIpMaps.get(ip);
                        double originTotalLength = sflowPacketOneHours.stream().mapToDouble(e -> e.getOriginalLength()).sum();
                        // Example: source records of 1500 and 2500 give 4000 / 1000 = 4.0 out. A
                        // destination record of 500 gives 0.5 in, and total traffic is 4.5.
                        outTraffic = Utils.formatDouble(originTotalLength / KVALUE, 2);
                    }
                    endPointOutDto.setOutTraffic(outTraffic);

                    double inTraffic = 0d;
                    if (destinationMaps.containsKey(ip)) {
                        List<SflowPacketOneHour> sflowPacketOneHours = destinationMaps.get(ip);
                        double originTotalLength = sflowPacketOneHours.stream().mapToDouble(e -> e.getOriginalLength()).sum();
                        inTraffic = Utils.formatDouble(originTotalLength / KVALUE, 2);
                    }
                    endPointOutDto.setInTraffic(inTraffic);

                    endPointOutDto.setEndPoint(ip);
                    // The raw IP is replaced by a user name when the lookup has one for it. The
                    // lookup can be null, so it is checked first.
                    if (userIp2Name != null && userIp2Name.containsKey(ip)) {
                        endPointOutDto.setEndPoint(userIp2Name.get(ip));
                    }

                    // Total traffic is the sum of the two already formatted values, not a
                    // re-rounded raw sum.
                    endPointOutDto.setTraffic(outTraffic + inTraffic);
                    endPointOuts.add(endPointOutDto);
                }
            }
            if ("Mac".equalsIgnoreCase(showType)) {
                // MAC rows are built exactly like IP rows, using the MAC-to-name lookup for
                // display names.
                Map<String, String> userNameMap = flowCommonService.getUserMacToName(macList);
                for (String mac : macList) {
                    EndPointOutDto endPointOutDto = new EndPointOutDto();
                    double outTraffic = 0d;
                    if (sourceMacMaps.containsKey(mac)) {
                        List<SflowPacketOneHour> sflowPacketOneHours = sourceMacMaps.get(mac);
                        double originTotalLength = sflowPacketOneHours.stream().mapToDouble(e -> e.getOriginalLength()).sum();
                        outTraffic = Utils.formatDouble(originTotalLength / KVALUE, 2);
                    }
                    endPointOutDto.setOutTraffic(outTraffic);
                    double inTraffic = 0d;
                    if (destinationMacMaps.containsKey(mac)) {
                        List<SflowPacketOneHour> sflowPacketOneHours = destinationMacMaps.get(mac);
                        double originTotalLength = sflowPacketOneHours.stream().mapToDouble(e -> e.getOriginalLength()).sum();
                        inTraffic = Utils.formatDouble(originTotalLength / KVALUE, 2);
                    }
                    endPointOutDto.setInTraffic(inTraffic);
                    endPointOutDto.setTraffic(outTraffic + inTraffic);
                    endPointOutDto.setEndPoint(mac);
                    if (userNameMap != null && userNameMap.containsKey(mac)) {
                        endPointOutDto.setEndPoint(userNameMap.get(mac));
                    }
                    endPointOuts.add(endPointOutDto);
                }
            }
        }
        // size and the three totals are taken over all endpoints before truncation. They are
        // needed afterwards for the percentages and the remainder row.
        int size = endPointOuts.size();
        double trafficTotal = endPointOuts.stream().filter((x) -> x != null).mapToDouble(EndPointOutDto::getTraffic).sum();
        double trafficTotalIn = endPointOuts.stream().filter((x) -> x != null).mapToDouble(EndPointOutDto::getInTraffic).sum();
        double trafficTotaOut = endPointOuts.stream().filter((x) -> x != null).mapToDouble(EndPointOutDto::getOutTraffic).sum();

        // percent is each endpoint's share of all traffic, formatted to 4 places. Example: 4.5 out
        // of a total of 18 gives 0.25.
        endPointOuts.forEach(endPointOutDto1Para ->
                endPointOutDto1Para.setPercent(Utils.formatDouble(endPointOutDto1Para.getTraffic() / trafficTotal, 4)));

        // Sorted by traffic, largest first, and cut to topN. Stream.limit throws
        // IllegalArgumentException for a negative topN.
        endPointOuts = endPointOuts.stream()
                .sorted(Comparator.comparing(EndPointOutDto::getTraffic).reversed())
                .limit(topN)
                .collect(Collectors.toList());
        // When endpoints were dropped, one "Remaining traffic" row is appended. Its in, out and
        // percent values are the totals minus what the kept rows hold. Example: 12 endpoints with
        // topN 10 give 11 rows.
        if (size > topN) {
            double traffic = endPointOuts.stream().filter((x) -> x != null).mapToDouble(EndPointOutDto::getTraffic).sum();
            double trafficIn = endPointOuts.stream().filter((x) -> x != null).mapToDouble(EndPointOutDto::getInTraffic).sum();
            double trafficOut = endPointOuts.stream().filter((x) -> x != null).mapToDouble(EndPointOutDto::getOutTraffic).sum();
            EndPointOutDto endPointOutDto = new EndPointOutDto();
            endPointOutDto.setEndPoint("Remaining traffic");
            endPointOutDto.setInTraffic((Utils.formatDouble(trafficTotalIn - trafficIn, 2)));
            endPointOutDto.setOutTraffic((Utils.formatDouble(trafficTotaOut - trafficOut, 2)));
            // Example: a total of 18 with 15 kept gives (18 − 15) / 18 ≈ 0.1667.
            endPointOutDto.setPercent(Utils.formatDouble((trafficTotal - traffic) / trafficTotal, 4));
            endPointOuts.add(endPointOutDto);
        }

        interfaceTrafficMap.put("content", endPointOuts);
        return Utils.success(interfaceTrafficMap);
    }

    @Override
    public Result<Map<String, Object>> queryDashTopConversation(FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.debug("Show conversation traffic top ");
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        String resolveDns = flowDeviceInDto.getResolveDns();
        Integer topN = flowDeviceInDto.getTopN();

        Date startTime = generateStartTime(timeType);
        Date endTime = generateStartTime(null);
        List<ConvertionOutDto> convertionOutDtos = Lists.newArrayList();
        List<String> networkIds = flowDeviceInDto.getNetworkIds();
        if (Utils.isEmpty(networkIds)) {
            interfaceTrafficMap.put("content", convertionOutDtos);
            return Utils.success(interfaceTrafficMap);
        }
        List<SourceInDto> sourceInDtos = generateSourceInDtosByNetworkIds(networkIds);
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put("content", convertionOutDtos);
            return Utils.success(interfaceTrafficMap);
        }
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        // Only this panel puts the "conversation" key, alongside the common time, direction and
        // source keys.
        queryMap.put("conversation", "");
        queryMap.put("timeType", timeType);
        queryMap.put("direction", "all");
        queryMap.put("sourceInDtos", sourceInDtos);
        List<SflowPacketOneHour> sflowPacketList =
                this.flowCommonService.buildSflowPacketChartDatas(queryMap);
        if (!Utils.isEmpty(sflowPacketList)) {
            if (null == topN) {
                topN = WebServerConstant.TOPN;
            }
            // Only the rows, resolveDns and topN are supplied to the conversation builder; the
            // remaining parameters are passed as null.
            convertionOutDtos = this.flowCommonService
                    .buildConversationOutDtos(sflowPacketList,
                            null, resolveDns, null, null,
                            null, null, topN);
        }
        interfaceTrafficMap.put("content", convertionOutDtos);
        return Utils.success(interfaceTrafficMap);
    }

    @Override
    public Result<Map<String, Object>> queryProtocolTraffic(FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.debug("Show Protocol traffic  top");
        Map<String, Object> interfaceTrafficMap = Maps.newHashMap();
        String timeType = flowDeviceInDto.getTimeType();
        Date startTime = generateStartTime(timeType);
        Integer topN = flowDeviceInDto.getTopN();
        Date endTime = generateStartTime(null);
        String field = "protocol";
        List<ProtocolOutDto> protocols = Lists.newArrayList();
        List<String> networkIds = flowDeviceInDto.getNetworkIds();
        if (Utils.isEmpty(networkIds)) {
            interfaceTrafficMap.put("content", protocols);
            return Utils.success(interfaceTrafficMap);
        }
        List<SourceInDto> sourceInDtos = generateSourceInDtosByNetworkIds(networkIds);
        if (Utils.isEmpty(sourceInDtos)) {
            interfaceTrafficMap.put("content", protocols);
            return Utils.success(interfaceTrafficMap);
        }
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("startTime", startTime);
        queryMap.put("endTime", endTime);
        // The "field" value "protocol" is the only query difference from the DSCP panel's map.
        queryMap.put("field", field);
        queryMap.put("timeType", timeType);
        queryMap.put("direction", "all");
        queryMap.put("sourceInDtos", sourceInDtos);
        List<SflowPacketOneHour> sflowPacketOneHourList =
                flowCommonService.buildSflowPacketChartDatas(queryMap);
        // topN is defaulted unconditionally here, and handleProtocolData is called even when no
        // rows came back.
        if (null == topN) {
            topN = WebServerConstant.TOPN;
        }
        protocols = this.flowCommonService.handleProtocolData(sflowPacketOneHourList, topN);
        interfaceTrafficMap.put("content", protocols);
        return Utils.success(interfaceTrafficMap);
    }


}
