/*
 * Turns sFlow traffic query results into report rows, and provides helpers that work with them.
 * findProtocolAddress filters application mappings by port, protocol and address rules, then
 * returns the most specific match by a weighted score. generateObjAttr and generateAttrValue work
 * as a pair: the first turns a bean's declared field names into column titles, and the second
 * turns such a title back into a getter and reads its value by reflection. The generate*ReportData
 * methods map each query DTO to a report DTO, using transferTrafficUnit for kilobyte text and a
 * two-decimal percent format. Every method is static and keeps no state.
 */
package com.drarano.dview8.common.utils;

import com.drarano.dview8.common.dto.sflow.AppReortTrafficOutDto;
import com.drarano.dview8.common.dto.sflow.AppTrafficOutDto;
import com.drarano.dview8.common.dto.sflow.ApplicationOutDto;
import com.drarano.dview8.common.dto.sflow.ConversationRepOutDto;
import com.drarano.dview8.common.dto.sflow.ConvertionOutDto;
import com.drarano.dview8.common.dto.sflow.DestinationOutDto;
import com.drarano.dview8.common.dto.sflow.DestinationRepOutDto;
import com.drarano.dview8.common.dto.sflow.DscpOutDto;
import com.drarano.dview8.common.dto.sflow.DscpRepOutDto;
import com.drarano.dview8.common.dto.sflow.ProtocolOutDto;
import com.drarano.dview8.common.dto.sflow.ProtocolReportOutDto;
import com.drarano.dview8.common.dto.sflow.SourceOutDto;
import com.drarano.dview8.common.dto.sflow.SourceRepOutDto;
import com.drarano.dview8.common.model.sflow.AppIpRange;
import com.drarano.dview8.common.model.sflow.IpNetwork;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;

public class ObjectTransferUtils {


    /**
     * In a mapping, a null port, null protocol or null mapping type acts as a wildcard, and type
     * "0" also skips the address check. Returns null when inputs is empty or when no record passes
     * the filters. An UnknownHostException from resolving an address propagates to the caller.
     */
    public static ProtocolAddress findProtocolAddress(String port,String ip,String protocol,List<ProtocolAddress> inputs) throws UnknownHostException {

        // 寻找匹配到的ProtocolAddress
        List<ProtocolAddress> findProtocolAddrs = new ArrayList<>();

        if (Utils.isEmpty(inputs)) return null;

        // 筛选出部分匹配到的ProtocolAddress
        for (ProtocolAddress appMapping : inputs) {
            // port 如果该记录port属性不为空

            if (appMapping.getPort() != null && !appMapping.getPort().equals(port)) continue;

            // protocol 如果该记录protocol属性不为空
            if (appMapping.getProtocol() != null && !appMapping.getProtocol().equals(protocol)) continue;

            if(appMapping.getAppmapType() != null && !"0".equals(appMapping.getAppmapType().getType())){
                // ip : appMapType : 1: 主机 ip不为空
                if("1".equals(appMapping.getAppmapType().getType())){
                    String ipMatch = appMapping.getAppmapType().getIpAddress();

                    // For a host mapping, a null ip passes, so only a non-null, different address
                    // rejects the record.
                    if (ip != null && !ip.equals(ipMatch)) continue;
                }
                // ip : appMapType :2 IP网络
                if("2".equals(appMapping.getAppmapType().getType())){
                    IpNetwork ipNetwork = appMapping.getAppmapType().getIpNetwork();
                    String cidr = ipNetwork.getIpNetwork();
                    String mask = ipNetwork.getNetworkMask();

                    int maskInt = IpUtils.changeMask2Int(mask);
                    cidr = cidr + "/" + maskInt;

                    String startIp = IpUtils.getMinIpByCidr(cidr);
                    String endIp = IpUtils.getMaxIpByCidr(cidr);
                    long ipLong = IpUtils.getIP(InetAddress.getByName(ip));
                    long ipStartLong = IpUtils.getIP(InetAddress.getByName(startIp));
                    long ipEndLong = IpUtils.getIP(InetAddress.getByName(endIp));

                    // Both bounds are inclusive, so the network's own boundary addresses still
                    // match.
                    if(ipLong < ipStartLong || ipLong > ipEndLong  ) continue;
                }
                // ip : appMapType :3 IP地址范围 ipRange不为空
                if("3".equals(appMapping.getAppmapType().getType())){
                    AppIpRange ipRange = appMapping.getAppmapType().getAppIpRange();
                    String startIp = ipRange.getStartIp();
                    String endIp = ipRange.getEndIp();
                    // Uses the same inclusive numeric comparison as the network case, but with the
                    // stored start and end addresses.
                    long ipLong = IpUtils.getIP(InetAddress.getByName(ip));
                    long ipStartLong = IpUtils.getIP(InetAddress.getByName(startIp));
                    long ipEndLong = IpUtils.getIP(InetAddress.getByName(endIp));

                    if(ipLong < ipStartLong || ipLong > ipEndLong  ) continue;
                }

            }

            findProtocolAddrs.add(appMapping);

        }

        // 返回匹配分值最高的ProtocolAddress
        int level = 0;
        ProtocolAddress appMapping = null;
        for (ProtocolAddress element : findProtocolAddrs) {
            int levelEle = 0;
            if(element.getAppmapType() != null){
                if("2".equals(element.getAppmapType().getType())){
                    levelEle += 1;
                }
                if("3".equals(element.getAppmapType().getType())){
                    levelEle += 1;
                }
                if("1".equals(element.getAppmapType().getType())){
                    levelEle += 2;
                }
            }

            if(element.getProtocol() != null){
                levelEle += 3;
            }

            if(element.getPort() != null){
                levelEle += 4;
            }

            // Because the test is `<=`, the later record in inputs wins a tie. Because level
            // starts at 0, a score-0 catch-all is still returned when it is the only match.
            if(level <= levelEle){
                level = levelEle;
                appMapping = element;
            }
        }

        return appMapping;
    }

    /**
     * Appends to the caller's list instead of returning a new one, and skips null elements.
     * Spring's copyProperties copies readable properties whose names match writable properties of
     * SflowPacketOneHour; any other target properties keep their defaults.
     */
    public static <T> void generateSflowPacketHours(List<T> datas,List<SflowPacketOneHour> sflowPacketOneHourList){
        datas.forEach(e -> {
            if (e != null) {
                SflowPacketOneHour sflowPacketOneHour = new SflowPacketOneHour();
                BeanUtils.copyProperties(e, sflowPacketOneHour);
                sflowPacketOneHourList.add(sflowPacketOneHour);
            }
        });
    }

    /**
     * Only the first declared field is checked for serialVersionUID. A class with no declared
     * fields fails at fields[0] with an index exception.
     */
    public static String[] generateObjAttr(Object obj){

        Class classObj = obj.getClass();
        Field[] fields = classObj.getDeclaredFields();
        if(fields[0].getName().equals("serialVersionUID")){
            List<Field> fieldList = Arrays.asList(fields);
            List<Field> arrList = new ArrayList<>(fieldList);
            arrList.remove(0);
            fields = arrList.toArray(new Field[arrList.size()]);
        }
        String[] title = new String[fields.length];

        for(int i=0;i<fields.length;i++){
            String titleStr = fields[i].getName();
            // 大写第一个字母
            if(titleStr.contains("dscp")){

                char[] cs = titleStr.toCharArray();
                cs[0] -= 32;
                cs[1] -= 32;
                cs[2] -= 32;
                cs[3] -= 32;
                title[i] = String.valueOf(cs);
            }else{
                char[] cs = titleStr.toCharArray();
                // Applies the same ASCII shift to the first character only, then turns underscores
                // into spaces. For example, "dotOneOne_Protocol" becomes "DotOneOne Protocol",
                // which is then swapped for the fixed title below; generateAttrValue reverses both
                // rewrites.
                cs[0] -= 32;
                //添加replace解决attributeName 有空格的问题
                title[i] = String.valueOf(cs).replace("_"," ");
                if( title[i].equals("DotOneOne Protocol")){
                    title[i]="802.11 Protocol";
                }

            }

        }
        return title;
    }

    /**
     * Works as the inverse of generateObjAttr: it rebuilds a no-argument getter name from a column
     * title and invokes it. Any failure, such as no matching public getter or an exception thrown
     * inside the getter, returns null instead of throwing.
     */
    public static Object generateAttrValue(String fieldName, Object obj){

        try{
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            // Raises characters 1 to 3 by 32, turning "DSCPName" back into "DscpName" so the
            // getter becomes getDscpName. The first letter was taken from the title before this
            // step, and this step leaves it unchanged.
            if(fieldName.contains("DSCP")){
                char[] cs = fieldName.toCharArray();
                cs[1] += 32;
                cs[2] += 32;
                cs[3] += 32;
                fieldName = String.valueOf(cs);
            }
            if(fieldName.equals("802.11 Protocol")){
                fieldName="DotOneOne_Protocol";
                firstLetter="D";
            }
            // Spaces go back to underscores, so "Source Ip" looks up getSource_Ip, matching the
            // underscore field name that generateObjAttr had turned into spaces.
            String getter = "get" + firstLetter + fieldName.substring(1).replace(" ","_");
            Method method = obj.getClass().getMethod(getter, new Class[] {});
            return method.invoke(obj, new Object[] {});

        }catch (Exception e){
            return null;
        }

    }

    /**
     * Produces one row per input, in input order. The DSCP name must be non-null because
     * startsWith is called on it. Traffic is treated as kilobytes and rendered by
     * transferTrafficUnit.
     */
    public static List<ConversationRepOutDto> generateConversationReportData(List<ConvertionOutDto> conversationOutDtos) {

        List<ConversationRepOutDto> conversationRepOutDtos = Lists.newArrayList();

        for (ConvertionOutDto dto : conversationOutDtos) {
            ConversationRepOutDto conversationRepOutDto = new ConversationRepOutDto();
            conversationRepOutDto.setConversation("Between " + dto.getSource() + " and " + dto.getDestination());

            conversationRepOutDto.setApplication(dto.getApplication());

            conversationRepOutDto.setProtocol(dto.getProtocol());
            String name = dto.getDscpName();
            if (name.startsWith("0")){
                name = "\t"+name;//解决导出excel时自动识别数字的问题
            }
            conversationRepOutDto.setDscp(name);
            double traffic = dto.getTraffic();
            String trafficStr=transferTrafficUnit(traffic);
            conversationRepOutDto.setTraffic(trafficStr);

            conversationRepOutDtos.add(conversationRepOutDto);
        }

        return conversationRepOutDtos;
    }

    public static List<DestinationRepOutDto> generateDesReportData(List<DestinationOutDto> destinationOutDtos) {

        List<DestinationRepOutDto> destinationRepOutDtos = Lists.newArrayList();

        for (DestinationOutDto destinationOutDto : destinationOutDtos) {
            DestinationRepOutDto destinationRepOutDto = new DestinationRepOutDto();
            destinationRepOutDto.setDestination(destinationOutDto.getDestination());

            double percent = destinationOutDto.getPercent();
            double traffic = destinationOutDto.getTraffic();

            String trafficStr=transferTrafficUnit(traffic);

            destinationRepOutDto.setTraffic(trafficStr);

            // A percent instance multiplies by 100 and uses the default locale; with two fraction
            // digits, a ratio of 0.1234 prints as "12.34%". The percent value must therefore be a
            // fraction of 1, not an already-scaled percentage.
            NumberFormat nt = NumberFormat.getPercentInstance();
            nt.setMinimumFractionDigits(2);
            destinationRepOutDto.setPercentage(nt.format(percent));

            destinationRepOutDtos.add(destinationRepOutDto);
        }

        return destinationRepOutDtos;
    }

    /**
     * Uses the same mapping as generateDesReportData, keyed by source instead of destination.
     */
    public static List<SourceRepOutDto> generateSourceReportData(List<SourceOutDto> sourceOutDtos) {

        List<SourceRepOutDto> sourceRepOutDtos = Lists.newArrayList();

        for (SourceOutDto sourceOutDto : sourceOutDtos) {
            SourceRepOutDto sourceRepOutDto = new SourceRepOutDto();
            sourceRepOutDto.setSource(sourceOutDto.getSource());
            double percent = sourceOutDto.getPercent();
            double traffic = sourceOutDto.getTraffic();

            String trafficStr=transferTrafficUnit(traffic);

            sourceRepOutDto.setTraffic(trafficStr);

            NumberFormat nt = NumberFormat.getPercentInstance();
            nt.setMinimumFractionDigits(2);
            sourceRepOutDto.setPercentage(nt.format(percent));

            sourceRepOutDtos.add(sourceRepOutDto);
        }

        return sourceRepOutDtos;
    }

    //traffic: KB
    public static String transferTrafficUnit(double traffic) {
        // Steps up by decimal factors of 1000, so 2500 KB becomes 2.5, formatted by
        // Utils.formatDouble, plus "MB". The later bounds use 1000.0 because 10^12 would overflow
        // int arithmetic, while 10^9 still fits. Negative values fall into the KB branch, and
        // values of 10^15 KB or more return an empty string.
        String trafficStr="";
        if(traffic < 1000){
            trafficStr = Utils.formatDouble(traffic,2)+"KB";
        }else if(traffic < 1000*1000 ){
            trafficStr = Utils.formatDouble(traffic/1000,2)+"MB";
        }else if(traffic < 1000*1000*1000){
            trafficStr = Utils.formatDouble(traffic/1000/1000,2)+"GB";
        }else if(traffic <1000.0*1000*1000*1000){
            trafficStr = Utils.formatDouble(traffic/1000/1000/1000,2)+"TB";
        }else if(traffic < 1000.0*1000*1000*1000*1000){
            trafficStr = Utils.formatDouble(traffic/1000/1000/1000/1000,2)+"PB";
        }
        return trafficStr;
    }

    /**
     * DSCP names get the same tab prefix as the conversation rows, so the name must be non-null
     * here too.
     */
    public static List<DscpRepOutDto> generateDscpReportData(List<DscpOutDto> dscpOutDtos) {

        List<DscpRepOutDto> dscpRepOutDtos = Lists.newArrayList();

        for (DscpOutDto dscpOutDto : dscpOutDtos) {
            DscpRepOutDto dscpRepOutDto = new DscpRepOutDto();
            String name = dscpOutDto.getDscpName();
            if (name.startsWith("0")){
                name = "\t"+name;//解决导出excel时自动识别数字的问题
            }
            dscpRepOutDto.setDscp(name);
            double percent = dscpOutDto.getPercent();
            double traffic = dscpOutDto.getTraffic();
            String trafficStr=transferTrafficUnit(traffic);
            dscpRepOutDto.setTraffic(trafficStr);

            NumberFormat nt = NumberFormat.getPercentInstance();
            nt.setMinimumFractionDigits(2);
            dscpRepOutDto.setPercentage(nt.format(percent));

            dscpRepOutDtos.add(dscpRepOutDto);
        }

        return dscpRepOutDtos;
    }

    public static List<ProtocolReportOutDto> generateProtocolReportData(List<ProtocolOutDto> protocolOutDtos) {

        List<ProtocolReportOutDto> protocolReportOutDtos = Lists.newArrayList();

        for (ProtocolOutDto protocolOutDto : protocolOutDtos) {
            ProtocolReportOutDto protocolReportOutDto = new ProtocolReportOutDto();

            // The report's protocol column comes from protocolName.
            protocolReportOutDto.setProtocol(protocolOutDto.getProtocolName());
            double percent = protocolOutDto.getPercent();
            double traffic = protocolOutDto.getTraffic();
            String trafficStr=transferTrafficUnit(traffic);
            protocolReportOutDto.setTraffic(trafficStr);

            NumberFormat nt = NumberFormat.getPercentInstance();
            nt.setMinimumFractionDigits(2);
            protocolReportOutDto.setPercentage(nt.format(percent));

            protocolReportOutDtos.add(protocolReportOutDto);
        }
        return protocolReportOutDtos;
    }



    /**
     * Each application's timeDetail must be non-null; its entries are summed and rounded to two
     * places before the rows are built.
     */
    public static List<AppReortTrafficOutDto> generateAppReportData(
            List<ApplicationOutDto> applicationOutDtos) {

        List<AppReortTrafficOutDto> appReortTrafficOutDtos = Lists.newArrayList();

        List<ApplicationOutDto> applicationOutDtosTemp = Lists.newArrayList();
        for (ApplicationOutDto applicationOutDto : applicationOutDtos) {
            ApplicationOutDto outDto = new ApplicationOutDto();
            List<AppTrafficOutDto> trafficOutDtos = applicationOutDto.getTimeDetail();

            outDto.setName(applicationOutDto.getName());
            double traffic = Utils.formatDouble(trafficOutDtos.stream().mapToDouble(AppTrafficOutDto::getTraffic).sum(),2);
            outDto.setTraffic(traffic);
            applicationOutDtosTemp.add(outDto);
        }

        // Sorts descending so the largest applications come first. Stream sorting on a list is
        // stable, so ties keep their input order.
        applicationOutDtosTemp = applicationOutDtosTemp.stream()
                .sorted(Comparator.comparingDouble(ApplicationOutDto::getTraffic).reversed())
                .collect(Collectors.toList());

        // 总流量
        double trafficTotal = applicationOutDtosTemp.stream()
                .mapToDouble(ApplicationOutDto::getTraffic)
                .sum() / 1000;
        // Both trafficTotal and each application's traffic are divided by 1000, so the ratio is
        // unchanged. The ratio is rounded to four places before percent formatting, which yields
        // two decimals such as "12.34%".
        for (ApplicationOutDto applicationOutDto : applicationOutDtosTemp) {
            AppReortTrafficOutDto outDto = new AppReortTrafficOutDto();
            outDto.setName(applicationOutDto.getName());
            // The default text is Java's double string plus "KB", e.g. "2500.0KB". It remains only
            // when the value divided by 1000 matches neither branch below.
            outDto.setTraffic(applicationOutDto.getTraffic() + "KB");

            double traffic = applicationOutDto.getTraffic() / 1000;
            double percent = Utils.formatDouble(traffic / trafficTotal, 4);

            NumberFormat nt = NumberFormat.getPercentInstance();
            nt.setMinimumFractionDigits(2);
            outDto.setPercent(nt.format(percent));
            // For example, 2500 KB gives 2.5 and "2.5MB", and 3,000,000 KB gives 3000 and "3.0GB".
            // Values of exactly 1 or 1000 after division, or values at or below 1 or at or above
            // 1,000,000, keep the KB text.
            if (traffic < 1000 && traffic > 1){
                outDto.setTraffic(Utils.formatDouble(traffic,2)+"MB");
            }
            else if (traffic < 1000*1000 && traffic>1000 ){
                outDto.setTraffic(Utils.formatDouble(traffic/1000,2)+"GB");
            }
            appReortTrafficOutDtos.add(outDto);
        }

        return appReortTrafficOutDtos;
    }
}
