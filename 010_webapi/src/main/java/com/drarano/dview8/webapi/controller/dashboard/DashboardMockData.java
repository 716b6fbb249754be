/*
 * Builds fixed sample data for dashboard widgets: alarm counts per severity, a top-N ranking of
 * percentage values per device, and a top-N list of receive and transmit traffic per device. Each
 * static method creates new lists and DTOs on every call, so a caller can change what it gets back
 * without affecting later calls. Nothing is read from the running system; all names, IPs and
 * figures are hard-coded literals.
 */
package com.drarano.dview8.webapi.controller.dashboard;

import com.drarano.dview8.webapi.dto.output.dashboard.TopNBaseItemOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNBaseOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNTxRxTrafficOutDto;
import com.google.inject.internal.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static factory methods and no fields, so callers use it without creating an instance.
 */
public class DashboardMockData {


    /**
     * mock alarm count
     *
     * @return List of alarm counts by severity
     */
    public static List<Map<String, Object>> mockAlarmCount() {

        // Each severity is its own map with the entries key and value. The list keeps the order
        // Info, Warning, Critical, and the counts 1, 2 and 3 add up to 6 alarms.
        List<Map<String, Object>> list = new  ArrayList<>();
        Map<String, Object> info =  new HashMap<>();
        info.put("key", "Info");
        info.put("value", 1);
        list.add(info);
        Map<String, Object> warning =  new HashMap<>();
        warning.put("key", "Warning");
        warning.put("value", 2);
        list.add(warning);
        Map<String, Object> critical =  new HashMap<>();
        critical.put("key", "Critical");
        critical.put("value", 3);
        list.add(critical);
        return list;
    }

    /**
     * mock top nBase out put dto
     *
     * @return TopNBaseOutDto
     */
    public static TopNBaseOutDto mockTopNBaseOutDto() {
        TopNBaseOutDto dto = new TopNBaseOutDto();
        // The single unit % applies to every item's value, so 95.0 on the first item reads as 95%.
        String unit = "%";
        List<TopNBaseItemOutDto> values = Lists.newArrayList();
        dto.setUnit(unit);
        dto.setValues(values);

        // Items are ranked by value in descending order, from rankingId 1 at 95.0 down to
        // rankingId 7 at 61.0. count is set as a String such as "555", not as a number.
        TopNBaseItemOutDto item1 = new TopNBaseItemOutDto();
        item1.setRankingId(1);
        item1.setValue(95.0);
        item1.setCount("555");
        item1.setDeviceId("123");
        item1.setDeviceName("11a");
        item1.setDeviceIP("1.11.1.1");
        item1.setOrgInfo("123");

        TopNBaseItemOutDto item2 = new TopNBaseItemOutDto();
        item2.setRankingId(2);
        item2.setValue(88.0);
        item2.setCount("522");
        item2.setDeviceId("111");
        item2.setDeviceName("11b/g");
        item2.setDeviceIP("1.11.1.1");
        item2.setOrgInfo("123");

        TopNBaseItemOutDto item3 = new TopNBaseItemOutDto();
        item3.setRankingId(3);
        item3.setValue(75.0);
        item3.setCount("444");
        item3.setDeviceId("109");
        item3.setDeviceName("11a/n");
        item3.setDeviceIP("1.11.1.1");
        item3.setOrgInfo("123");

        TopNBaseItemOutDto item4 = new TopNBaseItemOutDto();
        item4.setRankingId(4);
        item4.setValue(65.0);
        item4.setCount("12");
        item4.setDeviceId("123");
        item4.setDeviceName("802.1b/g/n");
        item4.setDeviceIP("1.11.1.1");
        item4.setOrgInfo("123");

        TopNBaseItemOutDto item5 = new TopNBaseItemOutDto();
        item5.setRankingId(5);
        item5.setValue(64.0);
        item5.setCount("8");
        item5.setDeviceId("123");
        item5.setDeviceName("Open");
        item5.setDeviceIP("1.11.1.1");
        item5.setOrgInfo("123");

        TopNBaseItemOutDto item6 = new TopNBaseItemOutDto();
        item6.setRankingId(6);
        item6.setValue(63.0);
        item6.setCount("7");
        item6.setDeviceId("123");
        item6.setDeviceName("WEP");
        item6.setDeviceIP("1.11.1.1");
        item6.setOrgInfo("123");
        TopNBaseItemOutDto item7 = new TopNBaseItemOutDto();

        item7.setRankingId(7);
        item7.setValue(61.0);
        item7.setCount("7");
        item7.setDeviceId("123");
        item7.setDeviceName("WPA/WPA2");
        item7.setDeviceIP("1.11.1.1");
        item7.setOrgInfo("123");
        // Items are appended in rankingId order, so list index i holds rankingId i+1, e.g. index 0
        // holds the 95.0 item.
        values.add(item1);
        values.add(item2);
        values.add(item3);
        values.add(item4);
        values.add(item5);
        values.add(item6);
        values.add(item7);
        return dto;
    }

    /**
     * mock topN txRx traffic out dto
     *
     * @return List of TopNTxRxTrafficOutDto
     */
    public static List<TopNTxRxTrafficOutDto> mockTopNTxRxTrafficOutDto() {

        // Four entries are built; dto4 repeats dto1's name, IP and traffic figures under device id
        // 4.
        List<TopNTxRxTrafficOutDto> dtoList = Lists.newArrayList();

        TopNTxRxTrafficOutDto dto1 = new TopNTxRxTrafficOutDto();
        dto1.setDeviceId("1");
        dto1.setDeviceName("abc");
        dto1.setOrgInfo("org");
        dto1.setDeviceIP("1.1.1.1");
        // Traffic values are doubles with the receive unit string Mbps, e.g. dto1 receives 89.12
        // and transmits 75.45.
        dto1.setRxTraffic(89.12);
        dto1.setRxTrafficUnit("Mbps");
        dto1.setTxTraffic(75.45);
        dto1.setRxTrafficUnit("Mbps");

        TopNTxRxTrafficOutDto dto2 = new TopNTxRxTrafficOutDto();
        dto2.setDeviceId("2");
        dto2.setDeviceName("abc2");
        dto2.setOrgInfo("org");
        dto2.setDeviceIP("1.1.1.2");
        dto2.setRxTraffic(82.12);
        dto2.setRxTrafficUnit("Mbps");
        dto2.setTxTraffic(72.45);
        dto2.setRxTrafficUnit("Mbps");

        TopNTxRxTrafficOutDto dto3 = new TopNTxRxTrafficOutDto();
        dto3.setDeviceId("3");
        dto3.setDeviceName("abc3");
        dto3.setOrgInfo("org");
        dto3.setDeviceIP("1.1.1.13");
        dto3.setRxTraffic(81.12);
        dto3.setRxTrafficUnit("Mbps");
        dto3.setTxTraffic(71.45);
        dto3.setRxTrafficUnit("Mbps");

        TopNTxRxTrafficOutDto dto4 = new TopNTxRxTrafficOutDto();
        dto4.setDeviceId("4");
        dto4.setDeviceName("abc");
        dto4.setOrgInfo("org");
        dto4.setDeviceIP("1.1.1.1");
        dto4.setRxTraffic(89.12);
        dto4.setRxTrafficUnit("Mbps");
        dto4.setTxTraffic(75.45);
        dto4.setRxTrafficUnit("Mbps");

        // The list keeps insertion order and is not sorted by traffic: dto4's 89.12 receive value
        // comes after dto3's 81.12.
        dtoList.add(dto1);
        dtoList.add(dto2);
        dtoList.add(dto3);
        dtoList.add(dto4);

        return dtoList;
    }
}
