/*
 * Builds two fixed, in-memory topology responses: a network view with nodes, links and alarm
 * summaries, and a site view whose nodes are grouped by network. Each static method creates every
 * DTO from scratch. It first fills shared defaults in loops, then overwrites chosen fields by list
 * index, and finally returns the map through Utils.success. Nodes and links refer to each other
 * only through string ids: a link's source and target hold node ids, and conflict links repeat the
 * endpoints of an earlier link. The class has no fields, so each call returns new objects with new
 * alarm ids and timestamps, and the two methods can be called in any order.
 */
package com.drarano.dview8.webapi.controller.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.model.topology.TopoLinkPort;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.output.topology.NetworkNodesDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoLinkOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoMapDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoNodeOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoSiteMapDto;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Has no fields and only static methods, so nothing needs to be constructed or configured before
 * calling it; the two builders share no data and produce differently shaped maps.
 */
public class TopologyMockData {

    /**
     * Builds the network-level map of 39 nodes and 40 links. Node ids run from "1" to "39" and
     * equal their list position plus one, so nodes.get(4) is node "5". Every later loop that
     * changes nodes by index depends on this offset. Link ids run from "link0" to "link39" and
     * match their list position exactly.
     */
    public static Result<TopoMapDto> showNetworkDefaultTopology(){
        TopoMapDto map  =  new TopoMapDto();
        map.setDescription("this is for test");
        map.setNetworkId("71ea5acf-9bb7-4067-b68a-38c741645717");
        map.setNetworkName("Topology Lab");
        map.setSite("C.S-Topo Lab");
        map.setName("default");
        map.setOrganization("Org");
        // This count and the status and alarm summaries below are fixed strings. They are not
        // computed from the nodes or links built later, so changing the node loops leaves them as
        // they are.
        map.setManageDeviceCount("10");
        // Insertion order decides the order a client receives the entries: Online, Offline,
        // Unknown.
        List<KeyValue> deviceStatusCount = Lists.newArrayList();
        KeyValue onlineCount = new KeyValue();
        KeyValue offlineCount = new KeyValue();
        KeyValue unknowCount = new KeyValue();
        onlineCount.setKey("Online");
        onlineCount.setValue("10");
        offlineCount.setKey("Offline");
        offlineCount.setValue("7");
        unknowCount.setKey("Unknown");
        unknowCount.setValue("8");
        deviceStatusCount.add(onlineCount);
        deviceStatusCount.add(offlineCount);
        deviceStatusCount.add(unknowCount);
        map.setDeviceStatusCount(deviceStatusCount);
        // Both lists are empty but not null, so a consumer that iterates them sees zero entries
        // rather than a null.
        map.setDownUnknowsLinks(new ArrayList<>());
        map.setDiscoveryRanges(new ArrayList<>());
        // One KeyValue variable is reused, but a new instance is assigned before each key is set,
        // so the three list entries are distinct objects. Setting fields on one shared instance
        // would leave three references to the last Info/"7" pair.
        List<KeyValue> alarmCount = Lists.newArrayList();
        KeyValue alarm = new KeyValue();
        alarm.setKey("Critical");
        alarm.setValue("4");
        alarmCount.add(alarm);
        alarm = new KeyValue();
        alarm.setKey("Warning");
        alarm.setValue("10");
        alarmCount.add(alarm);
        alarm = new KeyValue();
        alarm.setKey("Info");
        alarm.setValue("7");
        alarmCount.add(alarm);
        map.setDeviceAlarmStatistics(alarmCount);
        List<TopoNodeOutDto> nodes = Lists.newArrayList();
        for (int i =1;i<=28;i++){
            TopoNodeOutDto nodeElement = new TopoNodeOutDto();
            nodeElement.setMacAddr(String.valueOf(i));
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setNetworkName("Company");
            nodeElement.setNetworkId("1");
            // Type, status and alarm status set here are only defaults; the index loops after both
            // batches overwrite some of them for list positions 0 to 25.
            nodeElement.setType("Switch");
            nodeElement.setName("linux");
            nodeElement.setModel("3120TC");
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setIp("1.1.1."+i);
            nodeElement.setAlarmStatus("Info");
            nodeElement.setStatus(DeviceStatusEnum.ONLINE.getCode());
            nodeElement.setLocation("Edge");
            nodeElement.setCpu("10");
            nodeElement.setFlashDisk("10");
            nodeElement.setMemory("10");
            nodeElement.setAvailability("10");
            // This empty list is replaced later in the same iteration by the three converted
            // alarms.
            nodeElement.setRecentAlarms(new ArrayList<>());
            // X and Y are empty strings, not null, in both batches, so no layout position is
            // supplied.
            nodeElement.setX("");
            nodeElement.setY("");
            nodeElement.setAssociatedLinks(new ArrayList<>());

            // Each node gets three Alarm models at levels Info, Warning and Critical. Each has a
            // random UUID id and the current time for both timestamps, so ids differ between nodes
            // and between calls.
            List<Alarm> nodeAlarms = Lists.newArrayList();
            Alarm nodeAlarm = new Alarm();
            nodeAlarm.setId(UUID.randomUUID().toString());
            nodeAlarm.setLevel("Info");
            nodeAlarm.setCreateTime(new Date());
            nodeAlarm.setMessage("this is a alarm");
            nodeAlarm.setUpdateTime(new Date());
            nodeAlarms.add(nodeAlarm);

            nodeAlarm = new Alarm();
            nodeAlarm.setId(UUID.randomUUID().toString());
            nodeAlarm.setLevel("Warning");
            nodeAlarm.setCreateTime(new Date());
            nodeAlarm.setMessage("this is a alarm");
            nodeAlarm.setUpdateTime(new Date());
            nodeAlarms.add(nodeAlarm);

            nodeAlarm = new Alarm();
            nodeAlarm.setId(UUID.randomUUID().toString());
            nodeAlarm.setLevel("Critical");
            nodeAlarm.setCreateTime(new Date());
            nodeAlarm.setMessage("this is a alarm");
            nodeAlarm.setUpdateTime(new Date());
            nodeAlarms.add(nodeAlarm);

            List<AlarmDto> recentAlarms = new ArrayList<>();
            // The list was just filled with three alarms. Each one is mapped to an AlarmDto by
            // AssemblerUtils.alarmDtoAssembler in list order, so the recent alarms keep the order
            // Info, Warning, Critical.
            if (!Utils.isEmpty(nodeAlarms)) {
                for (Alarm alarm1 : nodeAlarms) {
                    recentAlarms.add(AssemblerUtils.alarmDtoAssembler.toDto(alarm1));
                }
            }
            nodeElement.setRecentAlarms(recentAlarms);

            nodes.add(nodeElement);
        }
        // Second batch: i from 29 to 39 adds 11 nodes with ids "29" to "39" and IPs in a different
        // range, for example i=30 gives 111.111.111.30. These nodes keep an empty recent-alarm
        // list. They sit at positions 28 to 38, which none of the index loops below touch, so they
        // stay online Switches with Info alarm status.
        for (int i =29;i<=39;i++){
            TopoNodeOutDto nodeElement = new TopoNodeOutDto();
            nodeElement.setMacAddr(String.valueOf(i));
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setNetworkName("Company");
            nodeElement.setNetworkId("1");
            nodeElement.setType("Switch");
            nodeElement.setName("linux");
            nodeElement.setModel("3120TC");
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setIp("111.111.111."+i);
            nodeElement.setAlarmStatus("Info");
            nodeElement.setStatus(DeviceStatusEnum.ONLINE.getCode());
            nodeElement.setLocation("Edge");
            nodeElement.setCpu("10");
            nodeElement.setFlashDisk("10");
            nodeElement.setMemory("10");
            nodeElement.setAvailability("10");
            nodeElement.setRecentAlarms(new ArrayList<>());
            nodeElement.setX("");
            nodeElement.setY("");
            nodeElement.setAssociatedLinks(new ArrayList<>());
            nodes.add(nodeElement);
        }
        // The index loops below address list positions, so position i is node id i+1. Within each
        // group, only odd positions get the new status. Here position 0 (node "1") stays online
        // and position 1 (node "2") becomes offline, while both get type Switch and alarm status
        // Warning.
        for (int i=0;i<2;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.OFFLINE.getCode());
            }
            nodes.get(i).setType("Switch");
            nodes.get(i).setAlarmStatus("Warning");
        }
        // Positions 2 and 3 become Chassis Switches with Normal alarm status; only position 3
        // (node "4") is set to the unknown status.
        for (int i=2;i<4;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.UNKNOWN.getCode());
            }
            nodes.get(i).setType("Chassis Switch");
            nodes.get(i).setAlarmStatus("Normal");
        }
        // Position 4 (node "5") is set to offline directly rather than through the odd test, and
        // it keeps the Info alarm status from the first batch.
        nodes.get(4).setType("Switch");
        nodes.get(4).setStatus(DeviceStatusEnum.OFFLINE.getCode());
        // Positions 5 and 6 become Routers with Critical alarm status; the odd-position rule marks
        // only position 5 (node "6") offline.
        for (int i=5;i<7;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.OFFLINE.getCode());
            }
            nodes.get(i).setAlarmStatus("Critical");
            nodes.get(i).setType("Router");
        }
        // This group spans three positions, 7 to 9. The odd test picks 7 and 9 (nodes "8" and
        // "10") for the unknown status and leaves position 8 online.
        for (int i=7;i<10;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.UNKNOWN.getCode());
            }
            nodes.get(i).setType("Wireless Switch");
                    nodes.get(i).setAlarmStatus("Critical");
        }
        // Positions 10 and 11 get type Unknown but keep the Info alarm status; position 11 (node
        // "12") becomes unmanaged.
        for (int i=10;i<12;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.UNMANAGED.getCode());
            }
            nodes.get(i).setType("Unknown");
        }
        // Positions 12 and 13 become APs with Normal alarm status; position 13 (node "14") becomes
        // unmanaged.
        for (int i=12;i<14;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.UNMANAGED.getCode());
            }
            nodes.get(i).setType("AP");
            nodes.get(i).setAlarmStatus("Normal");
        }
        // Positions 14 and 15 become Wireless Controllers with Warning alarm status; position 15
        // (node "16") becomes offline.
        for (int i=14;i<16;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.OFFLINE.getCode());
            }
            nodes.get(i).setType("Wireless Controller");
            nodes.get(i).setAlarmStatus("Warning");
        }
        // From here to position 25, each pair only changes its type and marks the odd position
        // offline, and alarm status stays Info. Positions 26 and 27 (nodes "27" and "28") fall in
        // no loop and remain online Switches.
        for (int i=16;i<18;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.OFFLINE.getCode());
            }
            nodes.get(i).setType("Radio Station");
        }
        // Positions 18 and 19 become Firewalls, with position 19 (node "20") offline.
        for (int i=18;i<20;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.OFFLINE.getCode());
            }
            nodes.get(i).setType("Firewall");
        }
        // Positions 20 and 21 become VPN Servers, with position 21 (node "22") offline.
        for (int i=20;i<22;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.OFFLINE.getCode());
            }
            nodes.get(i).setType("VPN Server");
        }
        // Positions 22 and 23 become PCs, with position 23 (node "24") offline.
        for (int i=22;i<24;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.OFFLINE.getCode());
            }
            nodes.get(i).setType("PC");
        }
        // Positions 24 and 25 become Cloud nodes, with position 25 (node "26") offline.
        for (int i=24;i<26;i++){
            if (i % 2 != 0){
                nodes.get(i).setStatus(DeviceStatusEnum.OFFLINE.getCode());
            }
            nodes.get(i).setType("Cloud");
        }
        // All 40 links start from the same defaults: status Up, LLDP detection, type General,
        // speed "1000", utilization "80", network "1" and fixed rx/tx rate strings. Link i gets
        // the id and name "link"+i, so links.get(i) always has the id "link"+i.
        List<TopoLinkOutDto> links = Lists.newArrayList();
        for (int i=0;i<40;i++){
            TopoLinkOutDto linkElement = new TopoLinkOutDto();
            linkElement.setLinkId("link"+String.valueOf(i));
            linkElement.setName("link"+String.valueOf(i));
            linkElement.setSpeed("1000");
            linkElement.setStatus("Up");
            linkElement.setDetectionSource("LLDP");
            linkElement.setNetworkId("1");
            linkElement.setUtilization("80");
            // One TopoLinkPort instance is created per link and set as both its source and its
            // target port, so both ends of a link share one object. A change made through one end
            // is seen through the other.
            TopoLinkPort topoLinkPort =  new TopoLinkPort();
            topoLinkPort.setPortName("2/2");
            topoLinkPort.setActivePorts(new  ArrayList<>());
            topoLinkPort.setPortIndex("2");
            topoLinkPort.setBlockPorts(new ArrayList<>());
            linkElement.setSourceLinkPort(topoLinkPort);
            linkElement.setRxRate("5.6Mbps");
            linkElement.setTxRate("522.8Kbps");
            linkElement.setTargetLinkPort(topoLinkPort);
            linkElement.setLinkType("General");
            links.add(linkElement);
        }
        // Four alarm-count lists for links follow. Each list is attached to several links by
        // reference, so all links given the same list share it. Entry order differs:
        // alarmCountLink, alarmCountLink3 and alarmCountLink4 are ordered Info, Warning, Critical,
        // while alarmCountLink2 is ordered Critical, Warning, Info.
        List<KeyValue> alarmCountLink =  Lists.newArrayList();
        KeyValue alarmCritical1 = new KeyValue();
        alarmCritical1.setKey("Critical");
        alarmCritical1.setValue("1");
        KeyValue alarmWarning1 = new KeyValue();
        alarmWarning1.setKey("Warning");
        alarmWarning1.setValue("2");
        KeyValue alarmInfo1 = new KeyValue();
        alarmInfo1.setKey("Info");
        alarmInfo1.setValue("30");
        alarmCountLink.add(alarmInfo1);
        alarmCountLink.add(alarmWarning1);
        alarmCountLink.add(alarmCritical1);
        // All three counts are "0", which gives an all-zero alarm summary.
        List<KeyValue> alarmCountLink2 =  Lists.newArrayList();
        KeyValue alarmCritical2 = new KeyValue();
        alarmCritical2.setKey("Critical");
        alarmCritical2.setValue("0");
        KeyValue alarmWarning2 = new KeyValue();
        alarmWarning2.setKey("Warning");
        alarmWarning2.setValue("0");
        KeyValue alarmInfo2 = new KeyValue();
        alarmInfo2.setKey("Info");
        alarmInfo2.setValue("0");
        alarmCountLink2.add(alarmCritical2);
        alarmCountLink2.add(alarmWarning2);
        alarmCountLink2.add(alarmInfo2);
        // Only the Critical count is nonzero here, and it uses a six-digit value, "178000".
        List<KeyValue> alarmCountLink3 =  Lists.newArrayList();
        KeyValue alarmCritical13 = new KeyValue();
        alarmCritical13.setKey("Critical");
        alarmCritical13.setValue("178000");
        KeyValue alarmWarning13 = new KeyValue();
        alarmWarning13.setKey("Warning");
        alarmWarning13.setValue("0");
        KeyValue alarmInfo13 = new KeyValue();
        alarmInfo13.setKey("Info");
        alarmInfo13.setValue("0");
        alarmCountLink3.add(alarmInfo13);
        alarmCountLink3.add(alarmWarning13);
        alarmCountLink3.add(alarmCritical13);
        // Critical "1" and Warning "555", with Info at "0".
        List<KeyValue> alarmCountLink4 =  Lists.newArrayList();
        KeyValue alarmCritical134 = new KeyValue();
        alarmCritical134.setKey("Critical");
        alarmCritical134.setValue("1");
        KeyValue alarmWarning134 = new KeyValue();
        alarmWarning134.setKey("Warning");
        alarmWarning134.setValue("555");
        KeyValue alarmInfo134 = new KeyValue();
        alarmInfo134.setKey("Info");
        alarmInfo134.setValue("0");
        alarmCountLink4.add(alarmInfo134);
        alarmCountLink4.add(alarmWarning134);
        alarmCountLink4.add(alarmCritical134);
        // From here, links get their endpoints and overrides by index. Links 0 to 9 all start at
        // node "1" and fan out to nodes "2" through "11". Links 0 and 1 become user-detected LACP
        // links with Down and Block status.
        links.get(0).setSource("1");
        links.get(0).setTarget("2");
        links.get(0).setStatus("Down");
        links.get(0).setUtilization("0");
        links.get(0).setDetectionSource("USER");
        links.get(0).setLinkType("LACP");
        links.get(0).setAlarmCount(alarmCountLink);

        links.get(1).setSource("1");
        links.get(1).setTarget("3");
        links.get(1).setStatus("Block");
        links.get(1).setUtilization("10");
        links.get(1).setDetectionSource("USER");
        links.get(1).setLinkType("LACP");
        links.get(1).setAlarmCount(alarmCountLink);

        // Link 2 keeps the default General type, so among links 0 to 3 only links 0, 1 and 3 are
        // LACP.
        links.get(2).setSource("1");
        links.get(2).setTarget("4");
        links.get(2).setStatus("Unknown");
        links.get(2).setUtilization("20");
        links.get(2).setDetectionSource("USER");
        links.get(2).setAlarmCount(alarmCountLink);

        links.get(3).setSource("1");
        links.get(3).setTarget("5");
        links.get(3).setStatus("Down");
        links.get(3).setUtilization("30");
        links.get(3).setLinkType("LACP");
        links.get(2).setAlarmCount(alarmCountLink);

        links.get(4).setSource("1");
        links.get(4).setTarget("6");
        links.get(4).setStatus("Block");
        links.get(4).setUtilization("40");
        links.get(2).setAlarmCount(alarmCountLink);

        links.get(5).setSource("1");
        links.get(5).setTarget("7");
        links.get(5).setStatus("Up");
        links.get(5).setUtilization("50");
        links.get(5).setDetectionSource("USER");
        links.get(2).setAlarmCount(alarmCountLink);

        links.get(6).setSource("1");
        links.get(6).setTarget("8");
        links.get(6).setStatus("Up");
        links.get(6).setUtilization("70");
        links.get(2).setAlarmCount(alarmCountLink2);

        links.get(7).setSource("1");
        links.get(7).setTarget("9");
        links.get(7).setStatus("Down");
        links.get(7).setUtilization("80");
        links.get(0).setAlarmCount(alarmCountLink);

        links.get(8).setSource("1");
        links.get(8).setTarget("10");
        links.get(8).setStatus("Up");
        links.get(8).setUtilization("90");
        links.get(0).setAlarmCount(alarmCountLink);

        links.get(9).setSource("1");
        links.get(9).setTarget("11");
        links.get(9).setStatus("Down");
        links.get(9).setUtilization("100");

        // Links 10 to 12 start at node "2". Link 10 carries the all-zero counts, and links 11 and
        // 12 carry the list with the large Critical count.
        links.get(10).setSource("2");
        links.get(10).setTarget("12");
        links.get(10).setStatus("Up");
        links.get(10).setUtilization("99");
        links.get(10).setAlarmCount(alarmCountLink2);

        links.get(11).setSource("2");
        links.get(11).setTarget("13");
        links.get(11).setStatus("Unknown");
        links.get(11).setUtilization("40");
        links.get(11).setAlarmCount(alarmCountLink3);

        links.get(12).setSource("2");
        links.get(12).setTarget("14");
        links.get(12).setStatus("Block");
        links.get(12).setUtilization("50");
        links.get(12).setAlarmCount(alarmCountLink3);

        // Link 13 is the only holder of alarmCountLink4. Links 14 to 23 only get endpoints and
        // keep every other default. They run from nodes "3" to "9" out to nodes "15" to "25".
        links.get(13).setSource("3");
        links.get(13).setTarget("15");
        links.get(13).setAlarmCount(alarmCountLink4);

        links.get(14).setSource("4");
        links.get(14).setTarget("16");

        links.get(15).setSource("4");
        links.get(15).setTarget("17");

        links.get(16).setSource("5");
        links.get(16).setTarget("18");

        links.get(17).setSource("6");
        links.get(17).setTarget("19");

        links.get(18).setSource("6");
        links.get(18).setTarget("20");

        links.get(19).setSource("6");
        links.get(19).setTarget("21");

        links.get(20).setSource("7");
        links.get(20).setTarget("22");

        links.get(21).setSource("8");
        links.get(21).setTarget("23");

        links.get(22).setSource("9");
        links.get(22).setTarget("24");

        links.get(23).setSource("9");
        links.get(23).setTarget("25");

        // Links 24 to 31 are Multiple links. Their speed, detection source, both ports and name
        // are set to null, and an empty multipleLinks list is set, so a consumer must handle null
        // ports and names for this type. Link 24 joins node "10" to node "26" with Unknown status.
        links.get(24).setSource("10");
        links.get(24).setTarget("26");
        links.get(24).setSpeed(null);
        links.get(24).setStatus("Unknown");
        links.get(24).setDetectionSource(null);
        links.get(24).setUtilization("80");
        links.get(24).setLinkType("Multiple");
        links.get(24).setMultipleLinks(Lists.newArrayList());
        links.get(24).setSourceLinkPort(null);
        links.get(24).setTargetLinkPort(null);
        links.get(24).setName(null);


        // Link 25 joins node "10" to node "27" with Block status.
        links.get(25).setSource("10");
        links.get(25).setTarget("27");
        links.get(25).setSpeed(null);
        links.get(25).setStatus("Block");
        links.get(25).setDetectionSource(null);
        links.get(25).setUtilization("80");
        links.get(25).setLinkType("Multiple");
        links.get(25).setMultipleLinks(Lists.newArrayList());
        links.get(25).setSourceLinkPort(null);
        links.get(25).setTargetLinkPort(null);
        links.get(25).setName(null);


        // Link 26 joins node "11" to node "28" with Down status.
        links.get(26).setSource("11");
        links.get(26).setTarget("28");
        links.get(26).setSpeed(null);
        links.get(26).setStatus("Down");
        links.get(26).setDetectionSource(null);
        links.get(26).setUtilization("80");
        links.get(26).setLinkType("Multiple");
        links.get(26).setMultipleLinks(Lists.newArrayList());
        links.get(26).setSourceLinkPort(null);
        links.get(26).setTargetLinkPort(null);
        links.get(26).setName(null);


        // Links 27 to 31 are flagged as conflict links with conflictLinkId "1" to "5", and each
        // repeats the endpoints of an earlier link. Link 27 repeats link 26 (11 to 28), 28 repeats
        // 24 (10 to 26), 29 repeats 25 (10 to 27), 30 repeats 23 (9 to 25) and 31 repeats 22 (9 to
        // 24).
        links.get(27).setSource("11");
        links.get(27).setTarget("28");
        links.get(27).setSpeed(null);
        links.get(27).setStatus("Down");
        links.get(27).setDetectionSource(null);
        links.get(27).setUtilization("80");
        links.get(27).setLinkType("Multiple");
        links.get(27).setMultipleLinks(Lists.newArrayList());
        links.get(27).setSourceLinkPort(null);
        links.get(27).setTargetLinkPort(null);
        links.get(27).setName(null);
        links.get(27).setIsConflictLink(true);
        links.get(27).setConflictLinkId("1");

        // Its Down status differs from the Unknown status of link 24 on the same node pair, so
        // conflicting links on one pair can disagree on status.
        links.get(28).setSource("10");
        links.get(28).setTarget("26");
        links.get(28).setSpeed(null);
        links.get(28).setStatus("Down");
        links.get(28).setDetectionSource(null);
        links.get(28).setUtilization("80");
        links.get(28).setLinkType("Multiple");
        links.get(28).setMultipleLinks(Lists.newArrayList());
        links.get(28).setSourceLinkPort(null);
        links.get(28).setTargetLinkPort(null);
        links.get(28).setName(null);
        links.get(28).setIsConflictLink(true);
        links.get(28).setConflictLinkId("2");

        links.get(29).setSource("10");
        links.get(29).setTarget("27");
        links.get(29).setSpeed(null);
        links.get(29).setStatus("Down");
        links.get(29).setDetectionSource(null);
        links.get(29).setUtilization("80");
        links.get(29).setLinkType("Multiple");
        links.get(29).setMultipleLinks(Lists.newArrayList());
        links.get(29).setSourceLinkPort(null);
        links.get(29).setTargetLinkPort(null);
        links.get(29).setName(null);
        links.get(29).setIsConflictLink(true);
        links.get(29).setConflictLinkId("3");

        links.get(30).setSource("9");
        links.get(30).setTarget("25");
        links.get(30).setSpeed(null);
        links.get(30).setStatus("Down");
        links.get(30).setDetectionSource(null);
        links.get(30).setUtilization("80");
        links.get(30).setLinkType("Multiple");
        links.get(30).setMultipleLinks(Lists.newArrayList());
        links.get(30).setSourceLinkPort(null);
        links.get(30).setTargetLinkPort(null);
        links.get(30).setName(null);
        links.get(30).setIsConflictLink(true);
        links.get(30).setConflictLinkId("4");

        links.get(31).setSource("9");
        links.get(31).setTarget("24");
        links.get(31).setSpeed(null);
        links.get(31).setStatus("Down");
        links.get(31).setDetectionSource(null);
        links.get(31).setUtilization("80");
        links.get(31).setLinkType("Multiple");
        links.get(31).setMultipleLinks(Lists.newArrayList());
        links.get(31).setSourceLinkPort(null);
        links.get(31).setTargetLinkPort(null);
        links.get(31).setName(null);
        links.get(31).setIsConflictLink(true);
        links.get(31).setConflictLinkId("5");

        // Links 32 to 39 reach the second node batch. Links 32 to 35 go from node "2" to nodes
        // "29" to "32", and links 36 to 39 go from node "12" to nodes "33" to "36". All are Block
        // with utilization "50" and share alarmCountLink3. Nodes "37" to "39" end up with no link.
        links.get(32).setSource("2");
        links.get(32).setTarget("29");
        links.get(32).setStatus("Block");
        links.get(32).setUtilization("50");
        links.get(32).setAlarmCount(alarmCountLink3);

        links.get(33).setSource("2");
        links.get(33).setTarget("30");
        links.get(33).setStatus("Block");
        links.get(33).setUtilization("50");
        links.get(33).setAlarmCount(alarmCountLink3);

        links.get(34).setSource("2");
        links.get(34).setTarget("31");
        links.get(34).setStatus("Block");
        links.get(34).setUtilization("50");
        links.get(34).setAlarmCount(alarmCountLink3);

        links.get(35).setSource("2");
        links.get(35).setTarget("32");
        links.get(35).setStatus("Block");
        links.get(35).setUtilization("50");
        links.get(35).setAlarmCount(alarmCountLink3);

        links.get(36).setSource("12");
        links.get(36).setTarget("33");
        links.get(36).setStatus("Block");
        links.get(36).setUtilization("50");
        links.get(36).setAlarmCount(alarmCountLink3);

        links.get(37).setSource("12");
        links.get(37).setTarget("34");
        links.get(37).setStatus("Block");
        links.get(37).setUtilization("50");
        links.get(37).setAlarmCount(alarmCountLink3);

        links.get(38).setSource("12");
        links.get(38).setTarget("35");
        links.get(38).setStatus("Block");
        links.get(38).setUtilization("50");
        links.get(38).setAlarmCount(alarmCountLink3);

        links.get(39).setSource("12");
        links.get(39).setTarget("36");
        links.get(39).setStatus("Block");
        links.get(39).setUtilization("50");
        links.get(39).setAlarmCount(alarmCountLink3);

        // Gives each of the first 22 nodes a one-element list holding the link at the same
        // position, so nodes.get(i) is associated with links.get(i). The pairing is by position
        // only. For example, node "2" (position 1) receives link1, whose endpoints are "1" and
        // "3". Nodes at positions 22 to 38 keep the empty list set at construction.
        for (int i=0;i<22;i++){
            List<TopoLinkOutDto> outDtos = Lists.newArrayList();
            outDtos.add(links.get(i));
            nodes.get(i).setAssociatedLinks(outDtos);
        }
        map.setNodes(nodes);
        map.setLinks(links);

        return Utils.success(map);
    }


    /**
     * Builds the site-level map: 20 nodes with ids "0" to "19" split across four networks, a fifth
     * network entry for which no node list is set, and 22 links. Unlike the network view, nodes
     * reach the map only inside NetworkNodesDto groups, and no recent alarms are filled in. Node
     * id equals list position here, so nodes.get(12) is node "12".
     */
    public static Result<TopoSiteMapDto> showSiteDefaultTopology(String site){
        TopoSiteMapDto map  =  new TopoSiteMapDto();
        map.setDescription("this is for test");
        map.setSite("T-Lab");
        map.setName("default");
        map.setOrganization("Org");
        // The managed count "56" and the status and alarm summaries are fixed strings. The
        // summaries repeat the network view's values and are not derived from the 20 nodes below.
        map.setManageDeviceCount("56");
        List<KeyValue> deviceStatusCount = Lists.newArrayList();
        KeyValue onlineCount = new KeyValue();
        KeyValue offlineCount = new KeyValue();
        KeyValue unknowCount = new KeyValue();
        onlineCount.setKey("Online");
        onlineCount.setValue("10");
        offlineCount.setKey("Offline");
        offlineCount.setValue("7");
        unknowCount.setKey("Unknown");
        unknowCount.setValue("8");
        deviceStatusCount.add(onlineCount);
        deviceStatusCount.add(offlineCount);
        deviceStatusCount.add(unknowCount);
        map.setDeviceStatusCount(deviceStatusCount);
        map.setDownUnknowsLinks(new ArrayList<>());
        map.setDiscoveryRanges(new ArrayList<>());
        List<KeyValue> alarmCount = Lists.newArrayList();
        KeyValue alarm = new KeyValue();
        alarm.setKey("Critical");
        alarm.setValue("4");
        alarmCount.add(alarm);
        alarm = new KeyValue();
        alarm.setKey("Warning");
        alarm.setValue("10");
        alarmCount.add(alarm);
        alarm = new KeyValue();
        alarm.setKey("Info");
        alarm.setValue("7");
        alarmCount.add(alarm);
        map.setDeviceAlarmStatistics(alarmCount);
        List<TopoNodeOutDto> nodes = Lists.newArrayList();
        for (int i =0;i<10;i++){
            TopoNodeOutDto nodeElement = new TopoNodeOutDto();
            nodeElement.setMacAddr(String.valueOf(i));
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setNetworkName("Topology Lab");
            nodeElement.setNetworkId("0");
            nodeElement.setType("Switch");
            nodeElement.setName("linux");
            nodeElement.setModel("3120TC");
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setIp("1.1.1."+i);
            nodeElement.setAlarmStatus("Info");
            nodeElement.setStatus(DeviceStatusEnum.ONLINE.getCode());
            nodeElement.setLocation("Edge");
            nodeElement.setCpu("10");
            nodeElement.setFlashDisk("10");
            nodeElement.setMemory("10");
            nodeElement.setAvailability("10");
            nodeElement.setRecentAlarms(new ArrayList<>());
            nodeElement.setX("");
            nodeElement.setY("");
            nodeElement.setAssociatedLinks(new ArrayList<>());
            nodes.add(nodeElement);
        }
        for (int i =10;i<15;i++){
            TopoNodeOutDto nodeElement = new TopoNodeOutDto();
            nodeElement.setMacAddr(String.valueOf(i));
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setNetworkName("C.S.7-Lab");
            nodeElement.setNetworkId("1");
            nodeElement.setType("Switch");
            nodeElement.setName("linux");
            nodeElement.setModel("3120TC");
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setIp("1.1.1."+i);
            nodeElement.setAlarmStatus("Info");
            nodeElement.setStatus(DeviceStatusEnum.ONLINE.getCode());
            nodeElement.setLocation("Edge");
            nodeElement.setCpu("10");
            nodeElement.setFlashDisk("10");
            nodeElement.setMemory("10");
            nodeElement.setAvailability("10");
            nodeElement.setRecentAlarms(new ArrayList<>());
            nodeElement.setX("");
            nodeElement.setY("");
            nodeElement.setAssociatedLinks(new ArrayList<>());
            nodes.add(nodeElement);
        }
        for (int i =15;i<18;i++){
            TopoNodeOutDto nodeElement = new TopoNodeOutDto();
            nodeElement.setMacAddr(String.valueOf(i));
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setNetworkName("C.S.9-Lab");
            nodeElement.setNetworkId("2");
            nodeElement.setType("Switch");
            nodeElement.setName("linux");
            nodeElement.setModel("3120TC");
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setIp("1.1.1."+i);
            nodeElement.setAlarmStatus("Info");
            nodeElement.setStatus(DeviceStatusEnum.ONLINE.getCode());
            nodeElement.setLocation("Edge");
            nodeElement.setCpu("10");
            nodeElement.setFlashDisk("10");
            nodeElement.setMemory("10");
            nodeElement.setAvailability("10");
            nodeElement.setRecentAlarms(new ArrayList<>());
            nodeElement.setX("");
            nodeElement.setY("");
            nodeElement.setAssociatedLinks(new ArrayList<>());
            nodes.add(nodeElement);
        }
        for (int i =18;i<20;i++){
            TopoNodeOutDto nodeElement = new TopoNodeOutDto();
            nodeElement.setMacAddr(String.valueOf(i));
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setNetworkName("S.F");
            nodeElement.setNetworkId("3");
            nodeElement.setType("Switch");
            nodeElement.setName("linux");
            nodeElement.setModel("3120TC");
            nodeElement.setNodeId(String.valueOf(i));
            nodeElement.setIp("1.1.1."+i);
            nodeElement.setAlarmStatus("Info");
            nodeElement.setStatus(DeviceStatusEnum.ONLINE.getCode());
            nodeElement.setLocation("Edge");
            nodeElement.setCpu("10");
            nodeElement.setFlashDisk("10");
            nodeElement.setMemory("10");
            nodeElement.setAvailability("10");
            nodeElement.setRecentAlarms(new ArrayList<>());
            nodeElement.setX("");
            nodeElement.setY("");
            nodeElement.setAssociatedLinks(new ArrayList<>());
            nodes.add(nodeElement);
        }

        // Each group picks node objects from the flat list by position, and the flat list itself
        // is never placed on the map. The positions picked match the ranges the loops gave each
        // network id; for example, positions 10 to 14 all carry network id "1".
        NetworkNodesDto networkNodesDto1 = new NetworkNodesDto();
        networkNodesDto1.setNetworkId("0");
        networkNodesDto1.setNetworkName("Topology Lab");
        List<TopoNodeOutDto> nodes1 = Lists.newArrayList();
        networkNodesDto1.setNodes(nodes1);
        nodes1.add(nodes.get(0));
        nodes1.add(nodes.get(1));
        nodes1.add(nodes.get(2));
        nodes1.add(nodes.get(3));
        nodes1.add(nodes.get(4));
        nodes1.add(nodes.get(5));
        nodes1.add(nodes.get(6));
        nodes1.add(nodes.get(7));
        nodes1.add(nodes.get(8));
        nodes1.add(nodes.get(9));

        NetworkNodesDto networkNodesDto2 = new NetworkNodesDto();
        networkNodesDto2.setNetworkId("1");
        networkNodesDto2.setNetworkName("C.S.7-Lab");
        List<TopoNodeOutDto> nodes2 =  Lists.newArrayList();
        networkNodesDto2.setNodes(nodes2);
        nodes2.add(nodes.get(10));
        nodes2.add(nodes.get(11));
        nodes2.add(nodes.get(12));
        nodes2.add(nodes.get(13));
        nodes2.add(nodes.get(14));

        NetworkNodesDto networkNodesDto3 = new NetworkNodesDto();
        networkNodesDto3.setNetworkId("2");
        networkNodesDto3.setNetworkName("C.S.9-Lab");
        List<TopoNodeOutDto> nodes3 =  Lists.newArrayList();
        networkNodesDto3.setNodes(nodes3);
        nodes3.add(nodes.get(15));
        nodes3.add(nodes.get(16));
        nodes3.add(nodes.get(17));

        NetworkNodesDto networkNodesDto4 = new NetworkNodesDto();
        networkNodesDto4.setNetworkId("3");
        networkNodesDto4.setNetworkName("S.F");
        List<TopoNodeOutDto> nodes4 =  Lists.newArrayList();
        networkNodesDto4.setNodes(nodes4);
        nodes4.add(nodes.get(18));
        nodes4.add(nodes.get(19));

        // This fifth group has only an id and a name; setNodes is not called on it.
        NetworkNodesDto networkNodesDto5 = new NetworkNodesDto();
        networkNodesDto5.setNetworkId("5");
        networkNodesDto5.setNetworkName("F.C");

        // Groups are added in the order 4, 3, 2, 1, 5, so the network with id "3" comes first and
        // the one with id "0" comes fourth.
        List<NetworkNodesDto> netNodes = Lists.newArrayList();
        netNodes.add(networkNodesDto4);
        netNodes.add(networkNodesDto3);
        netNodes.add(networkNodesDto2);
        netNodes.add(networkNodesDto1);
        netNodes.add(networkNodesDto5);
        // Site links are built in several batches. Each batch appends to the same list, so link i
        // always has the id "link"+i. The first nine links belong to network "0" and default to
        // type LACP before the overrides below.
        List<TopoLinkOutDto> links = Lists.newArrayList();
        for (int i=0;i<9;i++){
            TopoLinkOutDto linkElement = new TopoLinkOutDto();
            linkElement.setLinkId("link"+String.valueOf(i));
            linkElement.setName("link"+String.valueOf(i));
            linkElement.setSpeed("1000");
            linkElement.setStatus("Up");
            linkElement.setDetectionSource("LLDP");
            linkElement.setNetworkId("0");
            linkElement.setUtilization("80");
            // As in the network view, one port object serves as both the source and the target
            // port of the link.
            TopoLinkPort topoLinkPort =  new TopoLinkPort();
            topoLinkPort.setPortName("2/2");
            topoLinkPort.setActivePorts(new  ArrayList<>());
            topoLinkPort.setPortIndex("2");
            topoLinkPort.setBlockPorts(new ArrayList<>());
            linkElement.setSourceLinkPort(topoLinkPort);
            linkElement.setRxRate("5.6Mbps");
            linkElement.setTxRate("522.8Kbps");
            linkElement.setTargetLinkPort(topoLinkPort);
            linkElement.setLinkType("LACP");
            links.add(linkElement);
        }
        // Links 0 to 8 form a tree over nodes "0" to "9": a chain 0-1-2-3-4-5-6 plus the branches
        // 1-7-8 and 5-9. Link 0 is a Down, user-detected Multiple link, and unlike the network
        // view's Multiple links it keeps its speed, ports and name. Link 1 is a Block,
        // user-detected Logical link.
        links.get(0).setSource("0");
        links.get(0).setTarget("1");
        links.get(0).setStatus("Down");
        links.get(0).setUtilization("50");
        links.get(0).setDetectionSource("USER");
        links.get(0).setLinkType("Multiple");

        links.get(1).setSource("1");
        links.get(1).setTarget("2");
        links.get(1).setStatus("Block");
        links.get(1).setUtilization("60");
        links.get(1).setDetectionSource("USER");
        links.get(1).setLinkType("Logical");

        links.get(2).setSource("2");
        links.get(2).setTarget("3");
        links.get(2).setStatus("Up");
        links.get(2).setUtilization("10");
        links.get(2).setDetectionSource("LLDP");
        links.get(2).setLinkType("LACP");

        // Link 3 is the only General link among links 2 to 8; the rest of these are Up LLDP LACP
        // links.
        links.get(3).setSource("3");
        links.get(3).setTarget("4");
        links.get(3).setStatus("Up");
        links.get(3).setUtilization("10");
        links.get(3).setDetectionSource("LLDP");
        links.get(3).setLinkType("General");

        links.get(4).setSource("4");
        links.get(4).setTarget("5");
        links.get(4).setStatus("Up");
        links.get(4).setUtilization("10");
        links.get(4).setDetectionSource("LLDP");
        links.get(4).setLinkType("LACP");

        links.get(5).setSource("5");
        links.get(5).setTarget("6");
        links.get(5).setStatus("Up");
        links.get(5).setUtilization("10");
        links.get(5).setDetectionSource("LLDP");
        links.get(5).setLinkType("LACP");

        links.get(6).setSource("1");
        links.get(6).setTarget("7");
        links.get(6).setStatus("Up");
        links.get(6).setUtilization("10");
        links.get(6).setDetectionSource("LLDP");
        links.get(6).setLinkType("LACP");

        links.get(7).setSource("7");
        links.get(7).setTarget("8");
        links.get(7).setStatus("Up");
        links.get(7).setUtilization("10");
        links.get(7).setDetectionSource("LLDP");
        links.get(7).setLinkType("LACP");

        links.get(8).setSource("5");
        links.get(8).setTarget("9");
        links.get(8).setStatus("Up");
        links.get(8).setUtilization("10");
        links.get(8).setDetectionSource("LLDP");
        links.get(8).setLinkType("LACP");

        // Links 9 to 11 lie in network "1": node "10" to "11", then "11" to "12" and "11" to "13".
        // None of them reaches node "14".
        for (int i=9;i<12;i++){
            TopoLinkOutDto linkElement = new TopoLinkOutDto();
            linkElement.setLinkId("link"+String.valueOf(i));
            linkElement.setName("link"+String.valueOf(i));
            linkElement.setSpeed("1000");
            linkElement.setStatus("Up");
            linkElement.setDetectionSource("LLDP");
            linkElement.setNetworkId("1");
            linkElement.setUtilization("80");
            TopoLinkPort topoLinkPort =  new TopoLinkPort();
            topoLinkPort.setPortName("2/2");
            topoLinkPort.setActivePorts(new  ArrayList<>());
            topoLinkPort.setPortIndex("2");
            topoLinkPort.setBlockPorts(new ArrayList<>());
            linkElement.setSourceLinkPort(topoLinkPort);
            linkElement.setRxRate("5.6Mbps");
            linkElement.setTxRate("522.8Kbps");
            linkElement.setTargetLinkPort(topoLinkPort);
            linkElement.setLinkType("LACP");
            links.add(linkElement);
        }
        links.get(9).setSource("10");
        links.get(9).setTarget("11");
        links.get(9).setStatus("Up");
        links.get(9).setUtilization("10");
        links.get(9).setDetectionSource("LLDP");
        links.get(9).setLinkType("LACP");

        links.get(10).setSource("11");
        links.get(10).setTarget("12");
        links.get(10).setStatus("Up");
        links.get(10).setUtilization("10");
        links.get(10).setDetectionSource("LLDP");
        links.get(10).setLinkType("LACP");

        links.get(11).setSource("11");
        links.get(11).setTarget("13");
        links.get(11).setStatus("Up");
        links.get(11).setUtilization("10");
        links.get(11).setDetectionSource("LLDP");
        links.get(11).setLinkType("LACP");

        // Links 12 to 14 carry a null network id and cross networks. For example, link 12 joins
        // node "2" in network "0" to node "12" in network "1", and links 13 and 14 do the same for
        // nodes 3 to 13 and 4 to 14.
        for (int i=12;i<15;i++){
            TopoLinkOutDto linkElement = new TopoLinkOutDto();
            linkElement.setLinkId("link"+String.valueOf(i));
            linkElement.setName("link"+String.valueOf(i));
            linkElement.setSpeed("1000");
            linkElement.setStatus("Up");
            linkElement.setDetectionSource("LLDP");
            linkElement.setNetworkId(null);
            linkElement.setUtilization("80");
            TopoLinkPort topoLinkPort =  new TopoLinkPort();
            topoLinkPort.setPortName("2/2");
            topoLinkPort.setActivePorts(new  ArrayList<>());
            topoLinkPort.setPortIndex("2");
            topoLinkPort.setBlockPorts(new ArrayList<>());
            linkElement.setSourceLinkPort(topoLinkPort);
            linkElement.setRxRate("5.6Mbps");
            linkElement.setTxRate("522.8Kbps");
            linkElement.setTargetLinkPort(topoLinkPort);
            linkElement.setLinkType("LACP");
            links.add(linkElement);
        }
        links.get(12).setSource("2");
        links.get(12).setTarget("12");
        links.get(12).setStatus("Up");
        links.get(12).setUtilization("10");
        links.get(12).setDetectionSource("LLDP");
        links.get(12).setLinkType("LACP");

        links.get(13).setSource("3");
        links.get(13).setTarget("13");
        links.get(13).setStatus("Up");
        links.get(13).setUtilization("10");
        links.get(13).setDetectionSource("LLDP");
        links.get(13).setLinkType("LACP");

        links.get(14).setSource("4");
        links.get(14).setTarget("14");
        links.get(14).setStatus("Up");
        links.get(14).setUtilization("10");
        links.get(14).setDetectionSource("LLDP");
        links.get(14).setLinkType("LACP");

        // Links 15 and 16 also have a null network id and join network "0" to network "2": node 0
        // to 15 and node 1 to 16, both General.
        for (int i=15;i<17;i++){
            TopoLinkOutDto linkElement = new TopoLinkOutDto();
            linkElement.setLinkId("link"+String.valueOf(i));
            linkElement.setName("link"+String.valueOf(i));
            linkElement.setSpeed("1000");
            linkElement.setStatus("Up");
            linkElement.setDetectionSource("LLDP");
            linkElement.setNetworkId(null);
            linkElement.setUtilization("80");
            TopoLinkPort topoLinkPort =  new TopoLinkPort();
            topoLinkPort.setPortName("2/2");
            topoLinkPort.setActivePorts(new  ArrayList<>());
            topoLinkPort.setPortIndex("2");
            topoLinkPort.setBlockPorts(new ArrayList<>());
            linkElement.setSourceLinkPort(topoLinkPort);
            linkElement.setRxRate("5.6Mbps");
            linkElement.setTxRate("522.8Kbps");
            linkElement.setTargetLinkPort(topoLinkPort);
            linkElement.setLinkType("General");
            links.add(linkElement);
        }
        links.get(15).setSource("0");
        links.get(15).setTarget("15");
        links.get(15).setStatus("Up");
        links.get(15).setUtilization("10");
        links.get(15).setDetectionSource("LLDP");
        links.get(15).setLinkType("General");

        links.get(16).setSource("1");
        links.get(16).setTarget("16");
        links.get(16).setStatus("Up");
        links.get(16).setUtilization("10");
        links.get(16).setDetectionSource("LLDP");
        links.get(16).setLinkType("General");

        // This loop runs exactly once and builds link 17, which joins node "17" in network "2" to
        // node "18" in network "3". Node "19" never gets a link.
        for (int i=17;i<18;i++){
            TopoLinkOutDto linkElement = new TopoLinkOutDto();
            linkElement.setLinkId("link"+String.valueOf(i));
            linkElement.setName("link"+String.valueOf(i));
            linkElement.setSpeed("1000");
            linkElement.setStatus("Up");
            linkElement.setDetectionSource("LLDP");
            linkElement.setNetworkId(null);
            linkElement.setUtilization("80");
            TopoLinkPort topoLinkPort =  new TopoLinkPort();
            topoLinkPort.setPortName("2/2");
            topoLinkPort.setActivePorts(new  ArrayList<>());
            topoLinkPort.setPortIndex("2");
            topoLinkPort.setBlockPorts(new ArrayList<>());
            linkElement.setSourceLinkPort(topoLinkPort);
            linkElement.setRxRate("5.6Mbps");
            linkElement.setTxRate("522.8Kbps");
            linkElement.setTargetLinkPort(topoLinkPort);
            linkElement.setLinkType("General");
            links.add(linkElement);
        }
        links.get(17).setSource("17");
        links.get(17).setTarget("18");
        links.get(17).setStatus("Up");
        links.get(17).setUtilization("10");
        links.get(17).setDetectionSource("LLDP");
        links.get(17).setLinkType("General");

        // Links 18 to 21 have a null network id and are conflict links with conflictLinkId "1" to
        // "4". Each repeats an earlier pair: 18 repeats link 17 (17 to 18), 19 repeats link 0 (0
        // to 1), 20 repeats link 1 (1 to 2) and 21 repeats link 15 (0 to 15). Their type or status
        // can differ from the link they repeat; for example, link 19 is an Up LACP link while link
        // 0 is a Down Multiple link.
        for (int i=18;i<22;i++){
            TopoLinkOutDto linkElement = new TopoLinkOutDto();
            linkElement.setLinkId("link"+String.valueOf(i));
            linkElement.setName("link"+String.valueOf(i));
            linkElement.setSpeed("1000");
            linkElement.setStatus("Up");
            linkElement.setDetectionSource("LLDP");
            linkElement.setNetworkId(null);
            linkElement.setUtilization("80");
            TopoLinkPort topoLinkPort =  new TopoLinkPort();
            topoLinkPort.setPortName("2/2");
            topoLinkPort.setActivePorts(new  ArrayList<>());
            topoLinkPort.setPortIndex("2");
            topoLinkPort.setBlockPorts(new ArrayList<>());
            linkElement.setSourceLinkPort(topoLinkPort);
            linkElement.setRxRate("5.6Mbps");
            linkElement.setTxRate("522.8Kbps");
            linkElement.setTargetLinkPort(topoLinkPort);
            linkElement.setLinkType("General");
            links.add(linkElement);
        }
        links.get(18).setSource("17");
        links.get(18).setTarget("18");
        links.get(18).setStatus("Up");
        links.get(18).setUtilization("10");
        links.get(18).setDetectionSource("LLDP");
        links.get(18).setLinkType("General");
        links.get(18).setIsConflictLink(true);
        links.get(18).setConflictLinkId("1");

        links.get(19).setSource("0");
        links.get(19).setTarget("1");
        links.get(19).setStatus("Up");
        links.get(19).setUtilization("10");
        links.get(19).setDetectionSource("LLDP");
        links.get(19).setLinkType("LACP");
        links.get(19).setIsConflictLink(true);
        links.get(19).setConflictLinkId("2");

        links.get(20).setSource("1");
        links.get(20).setTarget("2");
        links.get(20).setStatus("Up");
        links.get(20).setUtilization("10");
        links.get(20).setDetectionSource("LLDP");
        links.get(20).setLinkType("Multiple");
        links.get(20).setIsConflictLink(true);
        links.get(20).setConflictLinkId("3");

        links.get(21).setSource("0");
        links.get(21).setTarget("15");
        links.get(21).setStatus("Up");
        links.get(21).setUtilization("10");
        links.get(21).setDetectionSource("LLDP");
        links.get(21).setLinkType("Logical");
        links.get(21).setIsConflictLink(true);
        links.get(21).setConflictLinkId("4");

        // The map carries the grouped networks and all 22 links; node objects reach it only
        // through the groups, since no flat node list is set.
        map.setNetworkNodes(netNodes);
        map.setLinks(links);

        return Utils.success(map);
    }
}
