/*
 * Turns stored sFlow packet rows into chart and table results: protocol and DSCP shares,
 * conversation lists and per-host, per-DSCP or per-application breakdowns. Rows arrive as
 * SflowPacketOneHour lists, read either from period-specific services in
 * getConversationSflowPackets or from the hourly persistence in buildSflowPacketChartDatas. The
 * build methods group rows by a key, sum getOriginalLength divided by KVALUE, sort by traffic
 * descending and optionally cut the list to topN. Name maps loaded from the DNS, user, DSCP and
 * protocol-address services swap raw IPs, MACs, DSCP codes and ports for readable names. The class
 * keeps no mutable state, so each call builds its own maps.
 */
package com.drarano.dview8.webapi.service.sflow.impl;

import com.drarano.dview8.common.dto.sflow.AppDetailOutDto;
import com.drarano.dview8.common.dto.sflow.AppTrafficOutDto;
import com.drarano.dview8.common.dto.sflow.ApplicationOutDto;
import com.drarano.dview8.common.dto.sflow.ConvertionOutDto;
import com.drarano.dview8.common.dto.sflow.DscpOutDto;
import com.drarano.dview8.common.dto.sflow.ProtocolOutDto;
import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.DiffServiceCodepoint;
import com.drarano.dview8.common.model.sflow.DnsMapping;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.model.sflow.SflowPacketOneDay;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;
import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;
import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;
import com.drarano.dview8.common.model.sflow.UserMapping;
import com.drarano.dview8.common.utils.ObjectTransferUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneHourPersistence;
import com.drarano.dview8.database.service.sflow.DiffServiceCodepointDBService;
import com.drarano.dview8.database.service.sflow.DnsMappingDBService;
import com.drarano.dview8.database.service.sflow.ProtocolAddressDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneDayDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneHourDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneMonthDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneQuarterDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneWeekDBService;
import com.drarano.dview8.database.service.sflow.UserMappingDBService;
import com.drarano.dview8.webapi.service.sflow.FlowCommonService;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.compress.utils.Lists;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlowCommonServiceImpl implements FlowCommonService {
    /**
     * Divisor applied to every getOriginalLength value before it is reported, so a row with length
     * 2500 adds 2.5 to traffic totals and percentages.
     */
    private static final double KVALUE = 1000.0;
    @Autowired
    private DiffServiceCodepointDBService diffServiceCodepointDBService;
    @Autowired
    private DnsMappingDBService dnsMappingDBService;
    @Autowired
    private UserMappingDBService userMappingDBService;
    @Autowired
    private SflowPacketOneHourDBService sflowPacketOneHourDBService;
    /**
     * The day, week, month and quarter services are used only by getConversationSflowPackets;
     * buildSflowPacketChartDatas reads every period through the hourly persistence instead.
     */
    @Autowired
    private SflowPacketOneDayDBService sflowPacketOneDayDBService;
    @Autowired
    private SflowPacketOneWeekDBService sflowPacketOneWeekDBService;
    @Autowired
    private SflowPacketOneMonthDBService sflowPacketOneMonthDBService;
    @Autowired
    private SflowPacketOneQuarterDBService sflowPacketOneQuarterDBService;
    @Autowired
    private ProtocolAddressDBService protocolAddressDBService;
    /**
     * In buildSflowPacketChartDatas, the entity class passed to this persistence picks the period
     * to read.
     */
    @Autowired
    private SflowPacketOneHourPersistence sflowPacketOneHourPersistence;

    /**
     * Queries DSCP records with a null filter, asking for the codePointBinary and dscpName fields,
     * and maps each binary code point to its name. Records that are null or have an empty name are
     * dropped, so those codes stay unmapped and callers show the raw code. When two records share
     * a code, the later one wins. An empty query result gives an empty map.
     */
    @Override
    public Map<String,String> generateDscpCode2Name() {
        Map<String,String> dscpNameMap = Maps.newHashMap();
        List<DiffServiceCodepoint> diffServiceCodepoints = diffServiceCodepointDBService.queryDSCPByDscpCodeBPs(null,new String[]{"codePointBinary","dscpName"});
        if(!Utils.isEmpty(diffServiceCodepoints)){
            for(DiffServiceCodepoint dscp: diffServiceCodepoints){
                if(dscp==null || Utils.isEmpty(dscp.getDscpName())){
                    continue;
                }
                dscpNameMap.put(dscp.getCodePointBinary(),dscp.getDscpName());
            }
        }
        return dscpNameMap;
    }

    /**
     * Maps IP address to DNS name, with ipSet passed unchanged to the query as its filter; callers
     * in this class pass null. Entries with an empty DNS name are skipped, and an IP that appears
     * more than once keeps the last name returned.
     */
    @Override
    public Map<String, String> getUserIp2Name(Set<String> ipSet) {
        List<DnsMapping> ipMappings = dnsMappingDBService.queryDnsByFields(ipSet, new String[]{"ipAddress","dnsName"});
        Map<String, String> userNameMap = Maps.newHashMap();
        if(!Utils.isEmpty(ipMappings)){
            for(DnsMapping dnsMapping : ipMappings){
                if(dnsMapping==null || Utils.isEmpty(dnsMapping.getDnsName())){
                    continue;
                }
                userNameMap.put(dnsMapping.getIpAddress(),dnsMapping.getDnsName());
            }
        }
        return userNameMap;
    }

    /**
     * As in getUserIp2Name, MACs with an empty user name are left out.
     */
    @Override
    public Map<String, String> getUserMacToName(Set<String> macSet) {
        // The set is passed to the query as the filter, and a MAC returned more than once keeps
        // the last user name.
        List<UserMapping> userMappings = userMappingDBService.queryUserMappingByFields(macSet,new String[]{"macAddress","userName"});
        Map<String,String> userNameMacMap = Maps.newHashMap();
        if(!Utils.isEmpty(userMappings)){
            for(UserMapping userMapping:userMappings){
                if(userMapping==null || Utils.isEmpty(userMapping.getUserName())){
                    continue;
                }
                userNameMacMap.put(userMapping.getMacAddress(),userMapping.getUserName());
            }
        }
        return userNameMacMap;
    }

    @Override
    public Map<String, String> buildIpAlias2Ip() {
        List<DnsMapping> ipMappings = dnsMappingDBService.queryDnsByFields(null, new String[]{"ipAddress", "dnsName"});
        Map<String, String> ipAlias2Ip = Maps.newHashMap();
        if(!Utils.isEmpty(ipMappings)){
            for(DnsMapping dnsMapping : ipMappings){
                if(dnsMapping==null){
                    continue;
                }
                ipAlias2Ip.put(dnsMapping.getDnsName(),dnsMapping.getIpAddress());
            }
        }
        return ipAlias2Ip;
    }

    /**
     * Reverse of getUserMacToName, mapping user name to MAC. It is built like buildIpAlias2Ip:
     * empty names are kept, and a name shared by several MACs keeps the last MAC.
     */
    @Override
    public Map<String, String> buildMacAlias2Mac() {
        List<UserMapping> userMappings = userMappingDBService.queryUserMappingByFields(null,new String[]{"macAddress","userName"});
        Map<String,String> macAlias2Mac = Maps.newHashMap();
        if(!Utils.isEmpty(userMappings)){
            for(UserMapping userMapping:userMappings){
                if(userMapping==null){
                    continue;
                }
                macAlias2Mac.put(userMapping.getUserName(),userMapping.getMacAddress());
            }
        }
        return macAlias2Mac;
    }

    /**
     * Groups rows by protocol, summing traffic and each row's share of the grand total, then sorts
     * by traffic descending. With topN set, the list is cut to topN and a Remaining traffic row
     * holds whatever was dropped. Example: TCP 2000, UDP 1000, TCP 500 and ICMP 500 give a total
     * of 4.0, with TCP 2.5 (0.625), UDP 1.0 (0.25) and ICMP 0.5 (0.125). With topN 2, TCP and UDP
     * are kept and a Remaining row of 0.5 at 0.125 follows. An empty input returns an empty list.
     */
    @Override
    public List<ProtocolOutDto> handleProtocolData(List<SflowPacketOneHour> sflowPacketOneHourList, Integer topN) {
        List<ProtocolOutDto> protocols = Lists.newArrayList();
        if(!Utils.isEmpty(sflowPacketOneHourList)){
            // The grand total is fixed before grouping, so every percentage is measured against
            // the whole input and not only the rows kept after topN.
            double trafficTotal = sflowPacketOneHourList.stream().mapToDouble(SflowPacketOneHour::getOriginalLength).sum()/KVALUE;
            // Keyed by protocol name and holding the same DTO instances as protocols, so updating
            // a map value also updates the list entry.
            HashedMap map = new HashedMap();
            // Stays 0 unless topN is given and at least one group exists. It then holds the
            // distinct protocol count taken before the list is cut.
            int size = 0;
            for(SflowPacketOneHour out:sflowPacketOneHourList){
                ProtocolOutDto outDto = new ProtocolOutDto();
                String portocol = out.getProtocol();
                // Null and empty protocols are grouped together under N/A.
                if(Utils.isEmpty(portocol)){
                    portocol = "N/A";
                }
                outDto.setProtocolName(portocol);
                double traffic = out.getOriginalLength()/KVALUE;
                // Each row's share is formatted to five places before it is added, so a group's
                // percent is a sum of formatted shares and not its own traffic divided by the
                // total.
                double percent = Utils.formatDouble(out.getOriginalLength()/KVALUE/trafficTotal,5);
                if(map!=null && map.containsKey(portocol)){
                    double trafficTemp = ((ProtocolOutDto)map.get(portocol)).getTraffic();
                    double percentTemp = ((ProtocolOutDto)map.get(portocol)).getPercent();
                    ((ProtocolOutDto)map.get(portocol)).setTraffic(trafficTemp+traffic);
                    ((ProtocolOutDto)map.get(portocol)).setPercent(percentTemp+percent);
                }else {
                    outDto.setTraffic(traffic);
                    outDto.setPercent(percent);
                    map.put(portocol,outDto);
                    protocols.add(outDto);
                }
            }
            if(!Utils.isEmpty(protocols)){
                if(topN!=null){
                    size = protocols.size();
                    // size must be read before limit replaces the list, because the Remaining
                    // check compares the count from before trimming with topN.
                    protocols =protocols.stream().sorted(Comparator.comparing(ProtocolOutDto::getTraffic).reversed()).limit(topN).collect(Collectors.toList());
                }else {
                    protocols =protocols.stream().sorted(Comparator.comparing(ProtocolOutDto::getTraffic).reversed()).collect(Collectors.toList());
                }
            }
            if(topN!=null){
                //条数为1,百分比直接是1
                if(protocols.size() == 1){
                    protocols.get(0).setPercent(1.0);
                }
                // The Remaining row carries the grand total minus the traffic of the kept rows,
                // with its percent formatted to four places. It is added only when trimming
                // dropped protocols. The single-row 1.0 above is set first, so with topN 1 and
                // several protocols the kept row shows 1.0 and a Remaining row is still appended.
                if(size>topN){
                    ProtocolOutDto protocolOutDto = new ProtocolOutDto();
                    double traffic = protocols.stream().mapToDouble(ProtocolOutDto::getTraffic).sum();
                    protocolOutDto.setProtocolName("Remaining traffic");
                    protocolOutDto.setTraffic(trafficTotal-traffic);
                    protocolOutDto.setPercent(Utils.formatDouble((trafficTotal-traffic)/trafficTotal,4));
                    protocols.add(protocolOutDto);
                }
            }
        }
        return protocols;
    }

    /**
     * Uses the same grouping, sorting and Remaining logic as handleProtocolData, but keys groups
     * by the raw DSCP code from getDscpName and formats percentages to four places. When a code is
     * mapped by generateDscpCode2Name, the first row of that code swaps in the mapped display
     * name. Later rows still find the group through the raw code, so the swap does not change
     * grouping. There is no empty-input guard here: an empty list gives a zero total, no groups
     * and an empty result.
     */
    @Override
    public List<DscpOutDto> buildDSCPOutDtos(List<SflowPacketOneHour> sflowPacketOneHourList, Integer topN) {
        List<DscpOutDto> dscpOutDtoList = Lists.newArrayList();
        double trafficTotal = sflowPacketOneHourList.stream().mapToDouble(SflowPacketOneHour::getOriginalLength).sum()/KVALUE;
        Map<String,String> dscpCode2NameMap = generateDscpCode2Name();
        Map<String,DscpOutDto> dscpName2DSCP= Maps.newHashMap();
        // Counts distinct DSCP codes as their groups are created, whether or not topN is set, and
        // decides below whether a Remaining row is needed.
        int size = 0;
        for(SflowPacketOneHour out:sflowPacketOneHourList){
            DscpOutDto outDto = new DscpOutDto();
            String dscp = out.getDscpName();
            if(Utils.isEmpty(dscp)){
                dscp = "N/A";
            }
            outDto.setDscpName(dscp);
            double traffic = out.getOriginalLength()/KVALUE;
            double percent = Utils.formatDouble((out.getOriginalLength()/KVALUE/trafficTotal),4);
            if(dscpName2DSCP!=null && dscpName2DSCP.containsKey(dscp)){
                double trafficTemp = dscpName2DSCP.get(dscp).getTraffic();
                double percentTemp = dscpName2DSCP.get(dscp).getPercent();
                dscpName2DSCP.get(dscp).setTraffic(trafficTemp+traffic);
                dscpName2DSCP.get(dscp).setPercent(percentTemp+percent);
            }else {
                outDto.setTraffic(traffic);
                outDto.setPercent(percent);
                if(dscpCode2NameMap!=null && dscpCode2NameMap.containsKey(dscp)){
                    outDto.setDscpName(dscpCode2NameMap.get(dscp));
                }
                dscpName2DSCP.put(dscp,outDto);
                dscpOutDtoList.add(outDto);
                //记录除重后的条数
                size++;
            }
        }
        if(!Utils.isEmpty(dscpOutDtoList)){
            if(topN!=null){
                dscpOutDtoList =dscpOutDtoList.stream().sorted(Comparator.comparing(DscpOutDto::getTraffic).reversed()).limit(topN).collect(Collectors.toList());
            }else {
                dscpOutDtoList =dscpOutDtoList.stream().sorted(Comparator.comparing(DscpOutDto::getTraffic).reversed()).collect(Collectors.toList());
            }
        }
        if(topN!=null && !Utils.isEmpty(dscpOutDtoList)){
            if(dscpOutDtoList.size() == 1){
                dscpOutDtoList.get(0).setPercent(1.0);
            }
            // Example: with 5 codes totalling 10.0 and topN 3, if the three kept rows sum to 8.5,
            // a Remaining row of 1.5 at 0.15 is appended.
            if(size > topN){
                double traffic = dscpOutDtoList.stream().mapToDouble(DscpOutDto::getTraffic).sum();
                DscpOutDto dscpOutDto = new DscpOutDto();
                dscpOutDto.setDscpName("Remaining traffic");
                dscpOutDto.setTraffic(trafficTotal-traffic);
                dscpOutDto.setPercent(Utils.formatDouble((trafficTotal-traffic)/trafficTotal,4));
                dscpOutDtoList.add(dscpOutDto);
            }
        }
        return dscpOutDtoList;
    }

    /**
     * Fetches conversation rows for the devices in sourceInDtos from the store that matches
     * timeType: Hour, Day, Week, Month or Quarter, matched case-sensitively. Non-hourly rows are
     * passed, together with the still-empty result list, to
     * ObjectTransferUtils.generateSflowPacketHours. Any other timeType returns an empty list. A
     * null timeType throws NullPointerException because equals is called on it.
     */
    @Override
    public List<SflowPacketOneHour> getConversationSflowPackets(List<SourceInDto> sourceInDtos, String direction, String timeType, Date startTime, Date endTime) {
        List<SflowPacketOneHour> sflowPacketList = com.google.common.collect.Lists.newArrayList();
        if(timeType.equals("Hour")){
            sflowPacketList = sflowPacketOneHourDBService.queryDeviceConversationHour(sourceInDtos,direction,startTime,endTime);
        }
        if(timeType.equals("Day")){
            List<SflowPacketOneDay> sflowPacketOneDayList = sflowPacketOneDayDBService.queryDeviceConversationDay(sourceInDtos,direction,startTime,endTime);
            if(!Utils.isEmpty(sflowPacketOneDayList)){
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneDayList,sflowPacketList);
            }
        }
        if(timeType.equals("Week")){
            List<SflowPacketOneWeek> sflowPacketOneWeekList = sflowPacketOneWeekDBService.queryDeviceConversationWeek(sourceInDtos,direction,startTime,endTime);
            if(!Utils.isEmpty(sflowPacketOneWeekList)){
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneWeekList,sflowPacketList);
            }
        }
        if(timeType.equals("Month")){
            List<SflowPacketOneMonth> sflowPacketOneMonthList = sflowPacketOneMonthDBService.queryDeviceConversationMonth(sourceInDtos,direction,startTime,endTime);
            if(!Utils.isEmpty(sflowPacketOneMonthList)){
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneMonthList,sflowPacketList);
            }
        }
        if(timeType.equals("Quarter")){
            List<SflowPacketOneQuarter> sflowPacketOneQuarterList = sflowPacketOneQuarterDBService.queryDeviceConversationQuarter(sourceInDtos,direction,startTime,endTime);
            if(!Utils.isEmpty(sflowPacketOneQuarterList)){
                ObjectTransferUtils.generateSflowPacketHours(sflowPacketOneQuarterList,sflowPacketList);
            }
        }
        return sflowPacketList;
    }

    /**
     * generateConversationOutDto first sums traffic per composite key. Each key is then split back
     * into its five parts, endpoints are optionally replaced by aliases, and the list is filtered
     * and optionally cut to topN. Without topN nothing is sorted, and the order follows HashMap
     * iteration.
     */
    @Override
    public List<ConvertionOutDto> buildConversationOutDtos(List<SflowPacketOneHour> sflowPacketList, String showType, String resolveDns, String dscpNameParam, String protocol, String source, String destination, Integer topN) throws Exception{
        // Both alias maps are loaded in full on every call, even when resolveDns is not on.
        Map<String,String> ipToUserName = getUserIp2Name(null);
        Map<String,String> macToUserNameMap = getUserMacToName(null);
        Map<String,Double> conversation2Traffic = Maps.newHashMap();
        List<ConvertionOutDto> convertionOutDtos = Lists.newArrayList();
        //key为 source@destination#appName$dscpName%protocol
        generateConversationOutDto(sflowPacketList,conversation2Traffic,showType);
        Iterator<Map.Entry<String,Double>> iterator = conversation2Traffic.entrySet().iterator();
        while(iterator.hasNext()){
            ConvertionOutDto convertionOutDto = new ConvertionOutDto();
            Map.Entry<String, Double> map = iterator.next();
            String key = map.getKey();
            String sourceIp = key.substring(0,key.indexOf("@"));
            String destinationIp = key.substring(key.indexOf("@")+1,key.indexOf("#"));
            String appName = key.substring(key.indexOf("#")+1,key.indexOf("$"));
            String dscpName = key.substring(key.indexOf("$")+1,key.indexOf("%"));
            String protocolCode = key.substring(key.indexOf("%")+1,key.length());
            Double trafficTemp = conversation2Traffic.get(key);
            convertionOutDto.setSource(sourceIp);
            convertionOutDto.setDestination(destinationIp);
            // When showType is set, ip uses the DNS alias map and any other value uses the MAC
            // user map, matching the addresses generateConversationOutDto put in the key; here
            // resolveDns must be exactly on. When showType is empty, the key may hold IPs or MACs
            // but only the DNS map is tried, and on is matched case-insensitively.
            if(!Utils.isEmpty(showType)){
                if("on".equals(resolveDns) && sourceIp!=null && "ip".equals(showType) && ipToUserName.containsKey(sourceIp)){
                    convertionOutDto.setSource(ipToUserName.get(sourceIp));
                }
                if("on".equals(resolveDns) && destinationIp!=null && "ip".equals(showType) && ipToUserName.containsKey(destinationIp)){
                    convertionOutDto.setDestination(ipToUserName.get(destinationIp));
                }
                if("on".equals(resolveDns) && sourceIp!=null && !"ip".equals(showType) && macToUserNameMap.containsKey(sourceIp)){
                    convertionOutDto.setSource(macToUserNameMap.get(sourceIp));
                }
                if("on".equals(resolveDns) && destinationIp!=null && !"ip".equals(showType) && macToUserNameMap.containsKey(destinationIp)){
                    convertionOutDto.setDestination(macToUserNameMap.get(destinationIp));
                }
            }else {
                if("on".equalsIgnoreCase(resolveDns) && sourceIp!=null && ipToUserName.containsKey(sourceIp)){
                    convertionOutDto.setSource(ipToUserName.get(sourceIp));
                }
                if("on".equalsIgnoreCase(resolveDns) && destinationIp!=null && ipToUserName.containsKey(destinationIp)){
                    convertionOutDto.setDestination(ipToUserName.get(destinationIp));
                }
            }
            convertionOutDto.setApplication(appName);
            // Concatenating a null into the key writes the text null, and that text is shown as
            // N/A.
            if("null".equalsIgnoreCase(dscpName)){
                dscpName= "N/A";
            }
            convertionOutDto.setDscpName(dscpName);
            convertionOutDto.setProtocol(protocolCode);
            // The summed traffic is formatted to two places only at this step.
            convertionOutDto.setTraffic(Utils.formatDouble(trafficTemp,2));
            convertionOutDtos.add(convertionOutDto);
        }
        //根据dscp名称进行筛选
        if(!Utils.isEmpty(dscpNameParam)){
            // Filters run after alias resolution, so a user can match on a resolved name. This
            // DSCP filter is a case-insensitive substring match.
            convertionOutDtos = convertionOutDtos.stream().filter(x->x.getDscpName().toLowerCase().contains(dscpNameParam.toLowerCase())).collect(Collectors.toList());
        }
        //根据protocol进行筛选
        if(!Utils.isEmpty(protocol)){
            // The protocol must match exactly, including case.
            convertionOutDtos = convertionOutDtos.stream().filter(x->x.getProtocol().equals(protocol)).collect(Collectors.toList());
        }
        //根据source进行筛选
        if(!Utils.isEmpty(source)){
            // The source text is matched case-insensitively against both endpoints, so a
            // conversation is found whichever side the address landed on after direction merging.
            // The destination filter below works the same way.
            convertionOutDtos = convertionOutDtos.stream().filter(x->x.getSource().toLowerCase().contains(source.toLowerCase()) || x.getDestination().toLowerCase().contains(source.toLowerCase())).collect(Collectors.toList());
        }
        //根据destination进行筛选
        if(!Utils.isEmpty(destination)){
            convertionOutDtos = convertionOutDtos.stream().filter(x->x.getDestination().toLowerCase().contains(destination.toLowerCase()) || x.getSource().toLowerCase().contains(destination.toLowerCase())).collect(Collectors.toList());
        }
        if(topN!=null){
            // Sorting runs after every filter, so topN keeps the largest conversations that passed
            // them all.
            convertionOutDtos = convertionOutDtos.stream().sorted(Comparator.comparing(ConvertionOutDto::getTraffic).reversed()).limit(topN).collect(Collectors.toList());
        }
        return  convertionOutDtos;
    }

    /**
     * Groups rows into named buckets chosen by showType (sourceIP, destinationIP, sourceMac,
     * destinationMac, qos, application or protocol) and can resolve those names to aliases. Each
     * bucket becomes one ApplicationOutDto with its summed traffic, an optional time series and,
     * when topN is given and is not 10, a per-row detail list. Rows whose bucket field is empty,
     * and non-TCP/UDP rows in application mode, are left out. handlesFlowApplication then sorts
     * the buckets and sets their percentages.
     */
    @Override
    public List<ApplicationOutDto> generateApplicationOutDtoResult(List<SflowPacketOneHour> sflowPacketOneHourList,String showType,String resolveDns,Integer topN,boolean isTime) throws Exception {
        Map<String,String> ipPortProto2AppName = Maps.newHashMap();
        Map<String,String> appName2Protocol = Maps.newHashMap();
        Map<String,String> dscpCode2NameMap = Maps.newHashMap();
        Map<String,String> ipAddr2NameMap = Maps.newHashMap();
        Map<String,String> mac2NameMap = Maps.newHashMap();
        Map<String,List<AppDetailOutDto>> chartName2PktList = Maps.newHashMap();
        // All protocol-address mappings are loaded once per call and searched for each TCP or UDP
        // row in application mode.
        List<ProtocolAddress> appMappings = protocolAddressDBService.queryProtocolAddresses(null);
        // Only the map that showType needs is loaded. The others stay empty, so the isEmpty checks
        // below skip resolution for them.
        if("on".equals(resolveDns)){
            //加载名称映射
            if("sourceIP".equals(showType) || "destinationIP".equals(showType)){
                ipAddr2NameMap = getUserIp2Name(null);
            }
            if("sourceMac".equals(showType) || "destinationMac".equals(showType)){
                mac2NameMap = getUserMacToName(null);
            }
            if("qos".equals(showType)){
                dscpCode2NameMap = generateDscpCode2Name();
            }
        }
        for(SflowPacketOneHour sflowPacketOneHour:sflowPacketOneHourList){
            String protocol = sflowPacketOneHour.getProtocol();
            // This name is used when no mapping is found; for example, protocol GRE gives
            // Unknown_App_GRE. ICMP, IGMP, ARP and RARP use the protocol itself, and a missing
            // protocol sets both the protocol and the name to N/A.
            String appNameDes = "Unknown_App_" + protocol; //通过代码查找对应的应用名称
            if("ICMP".equalsIgnoreCase(protocol) || "IGMP".equalsIgnoreCase(protocol) || "ARP".equalsIgnoreCase(protocol) || "RARP".equalsIgnoreCase(protocol)){
                appNameDes = protocol;
            }
            if(Utils.isEmpty(protocol)){
                protocol = "N/A";
                appNameDes = "N/A";
            }
            String destinationIp = sflowPacketOneHour.getDestinationIp();
            String sourceIp = sflowPacketOneHour.getSourceIp();
            String sourceMac = sflowPacketOneHour.getSourceMac();
            String destinationMac = sflowPacketOneHour.getDestinationMac();
            String desPort = sflowPacketOneHour.getDestinationPort();
            String sourcePort = sflowPacketOneHour.getSourcePort();
            String qos = sflowPacketOneHour.getDscpName();
            AppDetailOutDto appDetailOutDto = new AppDetailOutDto();
            appDetailOutDto.setSourceIp(sourceIp);
            appDetailOutDto.setDestinationIp(destinationIp);
            appDetailOutDto.setSourcePort(sourcePort);
            appDetailOutDto.setDestinationPort(desPort);
            appDetailOutDto.setProtocol(protocol);
            appDetailOutDto.setTraffic(Utils.formatDouble(sflowPacketOneHour.getOriginalLength()/KVALUE,4));
            // startTime is filled only when isTime is set. generateAppTimeTraffic groups by it,
            // and Collectors.groupingBy rejects a null key, so that call is gated by the same
            // flag.
            if(isTime){
                appDetailOutDto.setStartTime(sflowPacketOneHour.getCreateTime().getTime());
            }
            if("sourceIP".equals(showType) && !Utils.isEmpty(sourceIp)){
                String keyName = sourceIp;
                //解析dns
                if("on".equals(resolveDns) && !Utils.isEmpty(ipAddr2NameMap) && ipAddr2NameMap.get(sourceIp)!=null){
                    keyName = ipAddr2NameMap.get(sourceIp);
                }
                buildChartName2PktList(keyName,appDetailOutDto,chartName2PktList);
            }
            if("sourceMac".equals(showType) && !Utils.isEmpty(sourceMac)){
                String keyName = sourceMac;
                //解析别名
                if("on".equals(resolveDns) && !Utils.isEmpty(mac2NameMap) && mac2NameMap.get(sourceMac)!=null){
                    keyName = mac2NameMap.get(sourceMac);
                }
                buildChartName2PktList(keyName,appDetailOutDto,chartName2PktList);
            }
            if("destinationIP".equals(showType) && !Utils.isEmpty(destinationIp)){
                String keyName = destinationIp;
                //解析dns
                if("on".equals(resolveDns) && !Utils.isEmpty(ipAddr2NameMap) && ipAddr2NameMap.get(destinationIp)!=null){
                    keyName = ipAddr2NameMap.get(destinationIp);
                }
                buildChartName2PktList(keyName,appDetailOutDto,chartName2PktList);
            }
            if("destinationMac".equals(showType) && !Utils.isEmpty(destinationMac)){
                String keyName = destinationMac;
                //解析别名
                if("on".equals(resolveDns) && !Utils.isEmpty(mac2NameMap) && mac2NameMap.get(destinationMac)!=null){
                    keyName = mac2NameMap.get(destinationMac);
                }
                buildChartName2PktList(keyName,appDetailOutDto,chartName2PktList);
            }
            if("qos".equals(showType) && !Utils.isEmpty(qos)){
                String keyName = qos;
                //解析dscp名称
                if("on".equals(resolveDns) && !Utils.isEmpty(dscpCode2NameMap) && dscpCode2NameMap.get(qos)!=null){
                    keyName = dscpCode2NameMap.get(qos);
                }
                buildChartName2PktList(keyName,appDetailOutDto,chartName2PktList);
            }
            // Application mode first resolves a name from the source IP, port and protocol, then
            // from the destination. A cached destination name replaces the source result. A
            // destination found by a fresh lookup is used only when this row's source lookup found
            // nothing and the source key is not cached. Only successful lookups are cached, so a
            // miss is searched again on later rows. Protocol matching is case-sensitive.
            if("application".equals(showType) && ("TCP".equals(protocol) || "UDP".equals(protocol))){
                ProtocolAddress protocolAddressSour = null;
                ProtocolAddress protocolAddressDes = null;
                //sourceIP_sourcePort_protocol
                if(ipPortProto2AppName.containsKey(sourceIp+"_"+sourcePort+"_"+protocol)){
                    appNameDes = ipPortProto2AppName.get(sourceIp+"_"+sourcePort+"_"+protocol);
                }else {
                    protocolAddressSour = ObjectTransferUtils.findProtocolAddress(sourcePort,sourceIp,protocol,appMappings);
                    if(protocolAddressSour!=null && protocolAddressSour.getApplication()!=null){
                        appNameDes = protocolAddressSour.getApplication();
                        ipPortProto2AppName.put(sourceIp+"_"+sourcePort+"_"+protocol,appNameDes);
                    }
                }
                if(ipPortProto2AppName.containsKey(destinationIp+"_"+desPort+"_"+protocol)){
                    appNameDes = ipPortProto2AppName.get(destinationIp+"_"+desPort+"_"+protocol);
                }else {
                    protocolAddressDes = ObjectTransferUtils.findProtocolAddress(desPort,destinationIp,protocol,appMappings);
                    if(protocolAddressSour==null && !ipPortProto2AppName.containsKey(sourceIp+"_"+sourcePort+"_"+protocol) && protocolAddressDes!=null && protocolAddressDes.getApplication()!=null){
                        appNameDes = protocolAddressDes.getApplication();
                        ipPortProto2AppName.put(destinationIp+"_"+desPort+"_"+protocol,appNameDes);
                    }
                }
                buildChartName2PktList(appNameDes,appDetailOutDto,chartName2PktList);
                // When one name is reached through both TCP and UDP, the protocol of the last such
                // row is the one reported.
                appName2Protocol.put(appNameDes,protocol);
            }
            if("protocol".equals(showType) && !Utils.isEmpty(protocol)){
                buildChartName2PktList(protocol,appDetailOutDto,chartName2PktList);
            }
        }
        // Second pass: each bucket becomes one ApplicationOutDto. HashMap iteration sets the order
        // here, and the traffic sort replaces it later.
        Iterator<Map.Entry<String, List<AppDetailOutDto>>> portAppDetails = chartName2PktList.entrySet().iterator();
        List<ApplicationOutDto> applicationOutDtoListTemp = Lists.newArrayList();
        while(portAppDetails.hasNext()){
            Map.Entry<String, List<AppDetailOutDto>> mapEntry = portAppDetails.next();
            String appName = mapEntry.getKey();
            if(appName==null){
                continue;
            }
            List<AppDetailOutDto> appDetailOutDtosTemp = mapEntry.getValue();
            List<AppDetailOutDto> appDetailOutDtos = Lists.newArrayList();
            //topN不为10时,去除不必要的字段，主要是去除startTime
            if(topN != null && topN != 10){
                if(!Utils.isEmpty(appDetailOutDtosTemp)){
                    for(AppDetailOutDto appDetailOutDto : appDetailOutDtosTemp){
                        AppDetailOutDto outDtoTemp = new AppDetailOutDto();
                        outDtoTemp.setTraffic(appDetailOutDto.getTraffic());
                        outDtoTemp.setSourceIp(appDetailOutDto.getSourceIp());
                        outDtoTemp.setSourcePort(appDetailOutDto.getSourcePort());
                        outDtoTemp.setDestinationIp(appDetailOutDto.getDestinationIp());
                        outDtoTemp.setDestinationPort(appDetailOutDto.getDestinationPort());
                        appDetailOutDtos.add(outDtoTemp);
                    }
                }
                appDetailOutDtos = appDetailOutDtos.stream().sorted(Comparator.comparing(AppDetailOutDto::getTraffic).reversed()).collect(Collectors.toList());
            }
            ApplicationOutDto outDto = new ApplicationOutDto();
            //按照时间的获取网络条数
            if(isTime){
                // The time series is built from the original details, which still carry startTime.
                List<AppTrafficOutDto> appTrafficOutDtos = generateAppTimeTraffic(appDetailOutDtosTemp);
                outDto.setTimeDetail(appTrafficOutDtos);
            }else{
                outDto.setTimeDetail(new ArrayList<>());
            }
            // Protocol is set only in application mode; in other modes it is left unset.
            if("application".equals(showType) && appName2Protocol.containsKey(appName)){
                outDto.setProtocol(appName2Protocol.get(appName));
            }
            // Bucket traffic is the sum of the four-place per-row values, formatted to two places
            // afterwards. For example, 0.1234 plus 0.2001 is 0.3235 before that formatting.
            double appTrafficTotal = appDetailOutDtosTemp.stream().mapToDouble(AppDetailOutDto::getTraffic).sum();
            outDto.setTraffic(Utils.formatDouble(appTrafficTotal,2));
            outDto.setName(appName);
            outDto.setSourceDetail(appDetailOutDtos);
            applicationOutDtoListTemp.add(outDto);
        }
        //topN为10时只取前10
        return handlesFlowApplication(applicationOutDtoListTemp,topN);
    }

    /**
     * Reads the latest rows for queryMap's timeType, which defaults to Hour when the key is
     * absent. The matching period entity class and SflowPacketOneHour are passed to
     * queryLastDatas, and the whole queryMap is forwarded as the query. An unrecognised timeType,
     * matched case-sensitively, returns an empty list.
     */
    @Override
    public List<SflowPacketOneHour> buildSflowPacketChartDatas(Map<String, Object> queryMap) throws Exception {
        List<SflowPacketOneHour> sflowPacketList = com.google.common.collect.Lists.newArrayList();
        String timeType = "Hour";
        if(queryMap.get("timeType")!=null){
            timeType = queryMap.get("timeType").toString();
        }
        if("Hour".equals(timeType)){
            sflowPacketList = sflowPacketOneHourPersistence.queryLastDatas(queryMap,SflowPacketOneHour.class,SflowPacketOneHour.class);
        }
        if("Day".equals(timeType)){
            sflowPacketList = sflowPacketOneHourPersistence.queryLastDatas(queryMap,SflowPacketOneDay.class,SflowPacketOneHour.class);
        }
        if("Week".equals(timeType)){
            sflowPacketList = sflowPacketOneHourPersistence.queryLastDatas(queryMap,SflowPacketOneWeek.class,SflowPacketOneHour.class);
        }
        if("Month".equals(timeType)){
            sflowPacketList = sflowPacketOneHourPersistence.queryLastDatas(queryMap,SflowPacketOneMonth.class,SflowPacketOneHour.class);
        }
        if("Quarter".equals(timeType)){
            sflowPacketList = sflowPacketOneHourPersistence.queryLastDatas(queryMap,SflowPacketOneQuarter.class,SflowPacketOneHour.class);
        }
        return sflowPacketList;
    }
    /**
     * Appends the detail to chartName's list, creating the list on first use, so each bucket keeps
     * its rows in input order.
     */
    private void buildChartName2PktList(String chartName, AppDetailOutDto appDetailOutDto, Map<String,List<AppDetailOutDto>> chartName2Pkts){
        if(chartName2Pkts.containsKey(chartName)){
            chartName2Pkts.get(chartName).add(appDetailOutDto);
        }else {
            List<AppDetailOutDto> pktDetails = com.google.common.collect.Lists.newArrayList();
            pktDetails.add(appDetailOutDto);
            chartName2Pkts.put(chartName,pktDetails);
        }
    }

    /**
     * Builds one bucket's time series by grouping details by startTime, summing each group's
     * traffic and sorting the points by time, oldest first. Every detail must have a non-null
     * startTime. Example: details at t1 with 1.5 and 0.5 and at t2 with 2.0 give the points (t1,
     * 2.0) and (t2, 2.0).
     */
    private List<AppTrafficOutDto> generateAppTimeTraffic(List<AppDetailOutDto> appDetailOutDtos) {
        List<AppTrafficOutDto> appTrafficOutDtos = Lists.newArrayList();
        Map<Long,List<AppDetailOutDto>> startTime2PktList = appDetailOutDtos.stream().collect(Collectors.groupingBy(AppDetailOutDto::getStartTime));
        Iterator<Map.Entry<Long, List<AppDetailOutDto>>> iteratorTemp = startTime2PktList.entrySet().iterator();
        while(iteratorTemp.hasNext()){
            AppTrafficOutDto outDtoTemp = new AppTrafficOutDto();
            Map.Entry<Long,List<AppDetailOutDto>> entry = iteratorTemp.next();
            if(entry==null){
                continue;
            }
            Long time = entry.getKey();
            List<AppDetailOutDto> detailOutTemp = entry.getValue();
            Double traffic = detailOutTemp.stream().mapToDouble(AppDetailOutDto::getTraffic).sum();
            outDtoTemp.setTraffic(traffic);
            outDtoTemp.setTime(time);
            appTrafficOutDtos.add(outDtoTemp);
        }
        appTrafficOutDtos = appTrafficOutDtos.stream().sorted(Comparator.comparing(AppTrafficOutDto::getTime)).collect(Collectors.toList());
        return appTrafficOutDtos;
    }

    /**
     * Sorts buckets by traffic descending. Only when topN is exactly 10 does it keep the first
     * ten; a null or any other topN keeps them all. Each kept bucket's percent is its traffic over
     * the sum of the kept buckets, formatted to four places, so percentages are shares of the
     * returned list: buckets of 6, 3 and 1 give 0.6, 0.3 and 0.1.
     */
    private List<ApplicationOutDto> handlesFlowApplication(List<ApplicationOutDto> applicationOutDtoListTemp, Integer topN) {
        List<ApplicationOutDto> applicationOutDtoResult = Lists.newArrayList();
        List<ApplicationOutDto> applicationOutDtoList = Lists.newArrayList();
        if(topN!=null && topN == 10){
            applicationOutDtoList = applicationOutDtoListTemp.stream().sorted(Comparator.comparing(ApplicationOutDto::getTraffic).reversed()).limit(topN).collect(Collectors.toList());
        }else {
            applicationOutDtoList = applicationOutDtoListTemp.stream().sorted(Comparator.comparing(ApplicationOutDto::getTraffic).reversed()).collect(Collectors.toList());
        }
        double appTrafficTotal = applicationOutDtoList.stream().mapToDouble(ApplicationOutDto::getTraffic).sum();
        for(ApplicationOutDto applicationOutDto : applicationOutDtoList){
            double percent = Utils.formatDouble(applicationOutDto.getTraffic()/appTrafficTotal,4);
            applicationOutDto.setPercent(percent);
            applicationOutDtoResult.add(applicationOutDto);
        }
        return applicationOutDtoResult;
    }

    /**
     * Fills conversation2Traffic with traffic per conversation, keyed
     * source@destination#application$dscp%protocol. Both directions of a pair are merged under the
     * key of whichever direction came first. Endpoints are IPs or MACs depending on showType, a
     * mapped DSCP code is replaced by its name, and each row adds its length over KVALUE,
     * formatted to four places.
     */
    private void generateConversationOutDto(List<SflowPacketOneHour> sflowPacketList, Map<String, Double> conversation2Traffic,String showType) throws Exception {
        // Records every row's source_destination string plus its application, DSCP and protocol,
        // so a later row in the opposite direction can find the earlier key.
        Set<String> ipList = Sets.newHashSet();
        // Caches application names per endpoint, port and protocol, including unknown and empty
        // names, so a repeated combination reuses its first result.
        Map<String,String> appMap = Maps.newHashMap();
        ProtocolAddress protocolAddressSour = null;
        ProtocolAddress protocolAddressDes = null;
        Map<String,String> dscpCode2Name = generateDscpCode2Name();
        List<ProtocolAddress> appMappings = protocolAddressDBService.queryProtocolAddresses(null);
        for(SflowPacketOneHour sflowPacketOneHour :sflowPacketList){
            String protocol = sflowPacketOneHour.getProtocol();
            String destination = sflowPacketOneHour.getDestinationIp();
            String source = sflowPacketOneHour.getSourceIp();
            String dscpCode = sflowPacketOneHour.getDscpName();
            String appNameDes = "Unknown_App_" + protocol; //通过代码查找对应的应用名称
            if("ICMP".equalsIgnoreCase(protocol) || "IGMP".equalsIgnoreCase(protocol) || "ARP".equalsIgnoreCase(protocol) || "RARP".equalsIgnoreCase(protocol)){
                appNameDes = protocol;
            }
            if(Utils.isEmpty(protocol)){
                appNameDes = "N/A";
                protocol = "N/A";
            }
            // Protocols other than TCP and UDP, N/A included, start with an empty application
            // name, but the lookups below can still set one.
            if(!"UDP".equals(protocol) && !"TCP".equals(protocol)){
                appNameDes = "";
            }
            if(Utils.isEmpty(dscpCode)){
                dscpCode = "N/A";
            }
            // A non-empty showType other than ip switches both endpoints to MACs, and rows missing
            // either endpoint are dropped. With no showType, IPs are used, and a row falls back to
            // MACs only when one of its IPs is missing.
            if(!Utils.isEmpty(showType)){
                if(!"ip".equals(showType)){
                    destination = sflowPacketOneHour.getDestinationMac();
                    source = sflowPacketOneHour.getSourceMac();
                }
                if(Utils.isEmpty(source) || Utils.isEmpty(destination)){
                    continue;
                }
            }else {
                if(Utils.isEmpty(source) || Utils.isEmpty(destination)){
                    destination = sflowPacketOneHour.getDestinationMac();
                    source = sflowPacketOneHour.getSourceMac();
                    if(Utils.isEmpty(source) || Utils.isEmpty(destination)){
                        continue;
                    }
                }
            }
            String desPort = sflowPacketOneHour.getDestinationPort();
            String sourcePort = sflowPacketOneHour.getSourcePort();
            //根据源ip和源Port  端口找到对应的应用名称
            //该源ip_sourcePort个数为1(key)，相同的源ip_sourcePort为value。没有则从应用中查找，查找到之后返回。
            //其他次数一样的，则直接从map中取出
            if(appMap.containsKey(source+"_"+sourcePort+"_"+protocol)){
                appNameDes = appMap.get(source+"_"+sourcePort+"_"+protocol);
            }else {
                // The cache key uses the chosen endpoint, which may be a MAC, while the lookup
                // always uses the row's IP addresses.
                protocolAddressSour = ObjectTransferUtils.findProtocolAddress(sourcePort,sflowPacketOneHour.getSourceIp(),protocol,appMappings);
                if(protocolAddressSour!=null && protocolAddressSour.getApplication()!=null){
                    appNameDes = protocolAddressSour.getApplication();
                }
                appMap.put(source+"_"+sourcePort+"_"+protocol,appNameDes);
            }
            //destinationIP_destinationPort_protocol
            if(appMap.containsKey(destination+"_"+desPort+"_"+protocol)){
                appNameDes = appMap.get(destination+"_"+desPort+"_"+protocol);
            }else {
                // On a destination miss the source is looked up again, and the destination's
                // application is used only when that source lookup finds nothing, so a source
                // mapping takes precedence. A cached destination name, however, replaces whatever
                // the source step chose.
                protocolAddressDes = ObjectTransferUtils.findProtocolAddress(desPort,sflowPacketOneHour.getDestinationIp(),protocol,appMappings);
                protocolAddressSour = ObjectTransferUtils.findProtocolAddress(sourcePort,sflowPacketOneHour.getSourceIp(),protocol,appMappings);
                if(protocolAddressSour==null && protocolAddressDes!=null && protocolAddressDes.getApplication()!=null){
                    appNameDes = protocolAddressDes.getApplication();
                }
                appMap.put(destination+"_"+desPort+"_"+protocol,appNameDes);
            }
            if(dscpCode2Name.containsKey(dscpCode)){
                dscpCode = dscpCode2Name.get(dscpCode);
            }
            String key = source + "@" + destination +"#"+ appNameDes+"$"+dscpCode+"%"+protocol;
            Double traffic = Utils.formatDouble(sflowPacketOneHour.getOriginalLength()/KVALUE,4);
            Double trafficTemp = 0d;
            if(conversation2Traffic.containsKey(key)){
                trafficTemp = conversation2Traffic.get(key)+traffic;
            }else if(ipList.contains(destination+"_"+source+appNameDes+dscpCode+"%"+protocol)){
                key = destination + "@" + source +"#"+ appNameDes+"$"+dscpCode+"%"+protocol;
                trafficTemp = conversation2Traffic.get(key)+traffic;
            }else {
                trafficTemp = traffic;
            }
            conversation2Traffic.put(key,trafficTemp);
            // The row's own direction is recorded even when its traffic went to the reversed key.
            ipList.add(source+"_"+destination+appNameDes+dscpCode+"%"+protocol);
        }
    }


}
