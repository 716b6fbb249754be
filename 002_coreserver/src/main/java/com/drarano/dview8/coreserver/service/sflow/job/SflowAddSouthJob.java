/*
 * Parses a batch of sFlow datagrams, each carried as a hex string, into per-flow traffic records,
 * sampled-interface rows and port counter items. handle calls prepareMap once for the whole batch
 * to map agent addresses to devices, devices to networks and keys to known interfaces. It then
 * passes each datagram to handleSingleSflowPackage, which splits it into samples: tag-1 samples go
 * to generateSflowPacketOneHour and tag-2 samples to buildPortMonitorItem. Both paths fill maps
 * and lists owned by handle; only after the loop are counter items grouped per device for port
 * monitoring, touched interfaces written in one batch, and flow records merged into a static flow
 * cache. postHandle then stores the task outcome.
 */
package com.drarano.dview8.coreserver.service.sflow.job;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.PortMonitorItem;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.UdpPacket;
import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.impl.CoreServerCacheServiceImpl;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.monitor.impl.PortTrafficUtils;
import com.drarano.dview8.coreserver.service.sflow.impl.LengthPks;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job whose input is one batch of UdpPackets and whose Boolean result is passed to postHandle. The
 * service fields are set through the setters at the end of the class, and every database and cache
 * step calls them, so they must all be set before handle runs.
 */
public class SflowAddSouthJob extends CoreServerJob<UdpPackets, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(SflowAddSouthJob.class);

    private static final Integer wordLeng = 8; // hex characters per 32-bit word

    private static final Integer hexLeng = 16; // hex radix

    /**
     * Seven 8-character words. The parser reads word 2 (agent address), word 4 (sequence number)
     * and word 6 (sample count) and skips words 3 and 5, so sample data starts at character 56.
     */
    private static final Integer ethernetLeng = 56; // sflow IPv4 header length in hex characters

    /**
     * Per-instance cache of Interface lookups keyed "deviceId#ifIndex". It also stores null
     * results, and because it is a field rather than a local it lasts as long as the job object
     * does.
     */
    private Map<String, Interface> ipIndex2InterfaceMap = new HashMap<>();

    private CoreServerCacheService coreServerCacheService;

    private SflowInterfaceDBService sflowInterfaceDBService;

    private InterfaceDBService interfaceDBService;

    private TaskDBService taskDBService;

    private FailureTaskDBService failureTaskDBService;

    private DeviceDBService deviceDBService;

    private NetworkDBService networkDBService;

    private PortTrafficUtils portTrafficUtils;

    /**
     * Turns eight hex characters into dotted decimal, one octet per pair; for example "c0a80001"
     * gives 192.168.0.1. Shorter input throws StringIndexOutOfBoundsException and non-hex input
     * throws NumberFormatException, so callers depend on their own try blocks.
     */
    private static String ipv4string(String str) {
        String ip = null;
        Integer val1 = Integer.valueOf(str.substring(0, 2), hexLeng);
        Integer val2 = Integer.valueOf(str.substring(2, 4), hexLeng);
        Integer val3 = Integer.valueOf(str.substring(4, 6), hexLeng);
        Integer val4 = Integer.valueOf(str.substring(6, 8), hexLeng);
        ip = val1 + "." + val2 + "." + val3 + "." + val4;
        return ip;
    }

    /**
     * Inserts a colon after every two characters by recursion, so "001122334455" becomes
     * "00:11:22:33:44:55"; an odd length leaves a one-character last group.
     */
    private static String getMacString(String macString) {
        if (macString.length() <= 2) {
            return macString;
        } else {
            return macString.substring(0, 2) + ":" + getMacString(macString.substring(2));
        }
    }

    /**
     * Groups in fours the same way: 32 hex characters become eight groups such as "fe80:0000:…",
     * which is the shape ipv6Exc expects.
     */
    private static String getIpv6String(String ipv6String) {
        if (ipv6String.length() <= 4) {
            return ipv6String;
        } else {
            return ipv6String.substring(0, 4) + ":" + getIpv6String(ipv6String.substring(4));
        }
    }

    /**
     * 压缩ipv6的字符串
     */
    private static String ipv6Exc(String ipv6) {
        // Input comes from getIpv6String, so "0000" can only match a whole group. The first run
        // of all-zero groups becomes "::"; later all-zero groups are kept and shortened below.
        // "fe80:0000:0000:0000:0202:…" becomes "fe80::0202:…".
        ipv6 = ipv6.replaceFirst("(^|:)0000(:0000)*(:|$)", "::");
        // Splitting with limit -1 keeps empty pieces, so the "::" left by replaceFirst becomes an
        // empty string at its place, including at the very start or end.
        String[] data = ipv6.split(":", -1);
        StringBuffer sb = new StringBuffer();
        // tag turns true once the first empty piece (the "::") has been passed; the check below
        // reads it before the current piece can set it.
        boolean tag = false;
        for (int i = 0; i < data.length; i++) {
            String value = data[i];
            // After that point, an empty piece whose predecessor is non-empty is written as a
            // single "0" group, so only the first run stays compressed.
            if (tag && "".equalsIgnoreCase(value) && !"".equalsIgnoreCase(data[i - 1])) {
                value = "0";
            }

            if ("".equalsIgnoreCase(value)) {
                tag = true;
            } else if (value.matches("[0-9]+")) {// 全为数字
                if (Integer.parseInt(value) == 0) {
                    value = data[i].replaceFirst("^0*", "0");
                } else {
                    value = value.replaceFirst("^0*", "");
                }
            } else if (value.startsWith("0")) {
                value = value.replaceFirst("^0*", "");
            }
            // Colons go back between pieces, so the empty piece rejoins as a double colon. Trace:
            // ["fe80","","0202","b3ff"] gives "fe80:", then ":", then "202:", then "b3ff", which
            // makes "fe80::202:b3ff".
            if (i < data.length - 1) {
                sb.append(value + ":");
            } else {
                sb.append(value);
            }
        }
        return sb.toString();
    }

    /**
     * The execution date comes from the task's extended timestamp when it is positive and from its
     * create time otherwise. That date goes to port monitoring, while the batch's own timestamp
     * stamps the DevicePortsSet objects. Returns true whenever it completes; per-packet failures
     * are logged inside handleSingleSflowPackage and do not change the result.
     */
    @Override
    public Boolean handle() {

        Task task = this.getJob();
        long excuteTime = task.getExtTimestamp();

        Date excuteDate;
        if (excuteTime > 0) {
            excuteDate = new Date(excuteTime);
        } else {
            excuteDate = task.getCreateTime();
        }

        UdpPackets udpPackets = this.getJobContent();

        long timestamp = udpPackets.getTimeStamp();
        List<UdpPacket> udpPackageList = udpPackets.getUdpPacketList();

        if (LogPrint.LogsFlowTraffic) {
            logger.info("[MonitorResult @ sFlowTraffic] udpPacketList:{}", udpPackageList.size());
        }

        // prepareMap fills these maps, and the per-packet pass then only reads them, except
        // id2SflowIntfMap, which the interface update methods extend with their database lookups.
        Map<String, String> ipDevMap = new HashMap<>(); // <IP, DeviceId> ,检查设备
        Map<String, Device> id2DevMap = new HashMap<>(); // <DeviceId, Device> ,检查设备

        // probeId2NetworkIdsMap, probeId2IpsMap and ip2Indexs are used only inside prepareMap, to
        // decide which devices and interfaces to load.
        Map<String, List<String>> probeId2NetworkIdsMap = new HashMap<>(); // <ProbeId, NetworkIds>
        Map<String, String> devId2NetIdMap = new HashMap<>(); // <DeviceId, networkID>, 待入库的数据，需要设备id

        Map<String, Set<String>> probeId2IpsMap = new HashMap<>(); // <ProbeId,
        // Ips>

        Map<String, Set<String>> ip2Indexs = new HashMap<>(); // <IP, Indexs>
        Map<String, SflowInterface> id2SflowIntfMap = new HashMap<>(); // <DeviceId#IfIndex,
        // SflowInterface>

        this.prepareMap(udpPackageList, ipDevMap, id2DevMap, probeId2NetworkIdsMap, devId2NetIdMap, probeId2IpsMap,
                ip2Indexs, id2SflowIntfMap);

        // Sinks filled during parsing. The interface map is keyed by interface id, so a port seen
        // in several samples is written once, with the last state winning.
        List<SflowPacketOneHour> sflowPacketOneHourList = Lists.newArrayList();

        Map<String, SflowInterface> id2SflowInterfaceInsertMap = new HashMap<>();
        List<PortMonitorItem> portMonitorItemList = new ArrayList<>();

        for (UdpPacket udpPacket : udpPackageList) {

            this.handleSingleSflowPackage(udpPacket, ipDevMap, id2DevMap, devId2NetIdMap, id2SflowIntfMap,
                    sflowPacketOneHourList, id2SflowInterfaceInsertMap, portMonitorItemList, timestamp);

        }

        // Counter items are grouped per device; the result is null when no counter item was built.
        List<DevicePortsSet> devicePortsSetList = this.handleMonitor(portMonitorItemList, timestamp);

        if (!Utils.isEmpty(devicePortsSetList)) {

            this.portTrafficUtils.handleDevicePortsMonitor(devicePortsSetList, true, excuteDate);

        }

        // Every interface row touched by flow or counter samples is written in one call;
        // interfaces seen for the first time were already inserted during parsing.
        if (!Utils.isEmpty(id2SflowInterfaceInsertMap)) {

            this.sflowInterfaceDBService.modifyDeviceInterfaces(new ArrayList<>(id2SflowInterfaceInsertMap.values()));

        }

        // Flow records are not stored here; they are merged into the shared cache map.
        if (!Utils.isEmpty(sflowPacketOneHourList)) {
            this.submitFlow2Cache(sflowPacketOneHourList);
        }

        // The summary log is wrapped so that an exception while building it prints a stack trace
        // and does not fail the job.
        try {

            if (LogPrint.LogsFlowTraffic) {
                logger.info("[sFlowTraffic] udpPacketList:{},devicePortsSet:{},id2SflowIntfUpdate:{},sflowPacketOneHourList:{}",
                        udpPackageList.size(), devicePortsSetList.size(),id2SflowInterfaceInsertMap.size(), sflowPacketOneHourList.size());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The run status counts every datagram in the batch, whether it parsed or not.
        this.getJob().setRunStatus(udpPackageList.size() + " sflow package");

        return true;

    }

    /**
     * Merges flow records into the static map from CoreServerCacheServiceImpl, where each distinct
     * record key carries running packet and byte totals in a LengthPks value. Once that map holds
     * more than 80000 keys, the whole batch is dropped with an error log and the map is not grown
     * further.
     */
    private void submitFlow2Cache(List<SflowPacketOneHour> sflowPacketOneHourList) {
        Map<SflowPacketOneHour, LengthPks> flow2LengthPksMap = CoreServerCacheServiceImpl.getFlow2LengthPksMap();

        if (!Utils.isEmpty(flow2LengthPksMap) && flow2LengthPksMap.size() > 80000) {
            logger.error("SFlow Data Submit to Cache, Cache is error. - {}", flow2LengthPksMap.size());
            return;
        }

        for (SflowPacketOneHour spoh : sflowPacketOneHourList) {

            // The counts are saved in locals first. Then the create time is set to now and the id,
            // packets and length are cleared, all before get and put, so the record is not changed
            // after it becomes a map key.
            spoh.setCreateTime(new Date());
            spoh.setSFlowPacketId(null);

            long packets_tmp = spoh.getPackets();
            double l_tmp = spoh.getOriginalLength();

            spoh.setOriginalLength(0.0);
            spoh.setPackets(null);

            LengthPks pks = flow2LengthPksMap.get(spoh);

            // A new key starts with this record's counts. A key already present, from this batch
            // or an earlier one, has them added: 2048 packets plus 1024 gives 3072, and the byte
            // totals add the same way.
            if (pks == null) {
                pks = new LengthPks();
                pks.setPackets(packets_tmp);
                pks.setOriginalLength(l_tmp);
                flow2LengthPksMap.put(spoh, pks);
            } else {

                pks.setPackets(pks.getPackets() + packets_tmp);
                pks.setOriginalLength(pks.getOriginalLength() + l_tmp);
            }

        }

        try {
            if (LogPrint.LogsFlowTraffic) {
                logger.info("[submitFlow2Cache] sFlowCache:{}", flow2LengthPksMap.size());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // device2PortMonitorItems
    private List<DevicePortsSet> handleMonitor(List<PortMonitorItem> portMonitorItemList, long timestamp) {

        // Groups counter items by device id into one DevicePortsSet each and returns null when
        // there are no items. If items for one device carry different IPs, the last one read
        // becomes the set's IP.
        if (Utils.isEmpty(portMonitorItemList)) {
            return null;
        }

        Map<String, String> deviceId2Ip = new HashMap<>();

        Map<String, List<PortMonitorItem>> deviceId2PortMonitorItems = new HashMap<>();

        for (PortMonitorItem m : portMonitorItemList) {

            String deviceId = m.getDeviceId();

            deviceId2Ip.put(deviceId, m.getDeviceIp());

            List<PortMonitorItem> tempList = deviceId2PortMonitorItems.get(deviceId);

            if (tempList == null) {
                tempList = new ArrayList<>();
                deviceId2PortMonitorItems.put(deviceId, tempList);
            }

            tempList.add(m);

        }

        Set<String> deviceSet = deviceId2PortMonitorItems.keySet();

        if (Utils.isEmpty(deviceSet)) {
            return null;
        }

        List<DevicePortsSet> devicePortsSetList = new ArrayList<>();

        for (String deviceId : deviceSet) {

            List<PortMonitorItem> temp = deviceId2PortMonitorItems.get(deviceId);

            if (Utils.isEmpty(temp)) {
                continue;
            }

            DevicePortsSet devicePortsSet = new DevicePortsSet();
            devicePortsSet.setDeviceId(deviceId);
            devicePortsSet.setDeviceIp(deviceId2Ip.get(deviceId));
            // Each set is marked as ifX-table data, and the batch timestamp serves as both the
            // panel execution time and the set timestamp.
            devicePortsSet.setIfxTable(true);
            devicePortsSet.setPanelExecuteTime(new Date(timestamp));
            devicePortsSet.setTimestamp(timestamp);

            devicePortsSet.setPortMonitorItems(temp);

            devicePortsSetList.add(devicePortsSet);
        }

        return devicePortsSetList;
    }

    /**
     * Parses one datagram: reads the header, resolves the agent to a device, cuts the sample area
     * into samples by their own length fields and dispatches each one by tag. Any Throwable,
     * including index errors from truncated hex, is caught and logged, so a bad datagram ends only
     * its own processing. Samples handled before the failure keep their effects on the shared maps
     * and lists.
     */
    private void handleSingleSflowPackage(UdpPacket udpPacket, Map<String, String> ipDevMap,
                                          Map<String, Device> id2DevMap, Map<String, String> devId2NetIdMap, Map<String, SflowInterface> id2SflowIntfMap,
                                          List<SflowPacketOneHour> sflowPacketOneHourList, Map<String, SflowInterface> id2SflowInterfaceInsertMap,
                                          List<PortMonitorItem> portMonitorItemList, long timestamp) {

        try {

            String updPacketString = udpPacket.getUdpPacket();

            /**
             * * 根据十六进制的字符串，解析出 1bit版本号 1bit代理地址 子代理地址自动检测功能(IP version of the Agent IP address)
             * 2bit字符串表示sflow agent address type（1:表示IPv4;2：表示IPv6） 3bit字符串表示达到最终目的地的IP地址
             * 4bit 数据报的序列号 5bit、字符串表示AgentIP位置的相关信息，在SNMP源实例中子代理建议设置为0 6bit
             * 数据报里流量样本的数量，可以简化为0于某些设备当中（设置为0时接收不受影响） 以便测试处于持续工作状态的产生器
             */
            String ipVersion = this.hexToBinary(
                    updPacketString.substring(1 * wordLeng, 2 * wordLeng));
            /**
             * ipVersion确定以后，初始化对应的变量
             */
            Integer agentIPVersion = Integer.valueOf(ipVersion, 2);

            // Word 1 of the header gives the address type: 1 means a four-byte agent address and 2
            // a sixteen-byte one. Any other value leaves numSamples at zero, so no sample is read.
            // The address supplied with the packet takes precedence, and the one inside the
            // datagram is decoded only when that is empty.
            String agentIPAddress = udpPacket.getUdpPacketIp();

            // 预先看看所有的sample的数目以及所有样本的总字符数目，如果碰到样本总字符串小于计算出来的位数，
            // 该判断出现在华为NE的很多包一起的情况，通过此处进行截取
            int numSamples = 0;
            // numSamples and sampleDataLength drive the sample loop; sampleDataLength is measured
            // again each time the remaining string is shortened.
            int sampleDataLength = 0;

            String sampleDataString = null;
            StringBuffer sb_sampleDataString = null;
            Integer sequenceNumber = 0;
            if (agentIPVersion == 1) {// ipv4

                // The IPv4 header is seven words: agent address in word 2, sequence number in word
                // 4 (used only in error logs) and sample count in word 6; samples start at
                // character 56.
                String etherString = updPacketString.substring(0, ethernetLeng);

                if (Utils.isEmpty(agentIPAddress)) {
                    agentIPAddress = ipv4string(etherString.substring(2 * wordLeng, 3 * wordLeng));
                }

                sequenceNumber = Integer.valueOf(etherString.substring(4 * wordLeng, 5 * wordLeng), hexLeng);

                numSamples = Integer.valueOf(etherString.substring(6 * wordLeng, 7 * wordLeng), hexLeng);

                sampleDataString = updPacketString.substring(ethernetLeng);
                sampleDataLength = sampleDataString.length();

            } else if (agentIPVersion == 2) {// ipv6
                logger.info("ipv6 test  updPacketString --{}", updPacketString);

                // The IPv6 header is ten words because the agent address fills words 2 to 5. The
                // sample count sits in word 9, samples start at character 80, and the sequence
                // number is not read on this path.
                String etherString = updPacketString.substring(0, 80);

                String ipv6AgentString = getIpv6String(etherString.substring(2 * wordLeng, 6 * wordLeng));

                if (Utils.isEmpty(agentIPAddress)) {
                    agentIPAddress = SflowAddSouthJob.ipv6Exc(ipv6AgentString);
                }

                numSamples = Integer.valueOf(etherString.substring(9 * wordLeng, 10 * wordLeng), hexLeng);

                sampleDataString = updPacketString.substring(80);
                sampleDataLength = sampleDataString.length();

            }

            String probeId = udpPacket.getProbeId();

            // The lookup is an exact string match against device IPs loaded by prepareMap, and
            // datagrams whose agent address matches none are skipped with only a debug log.
            String devId = ipDevMap.get(agentIPAddress);

            if (devId == null) {
                logger.debug("can not find device, probe id is ----{}", probeId);
                return;
            }

            // netId is null when the device's IP had no interface index recorded in prepareMap;
            // the samples are still processed and carry the null along.
            String netId = devId2NetIdMap.get(devId);

            while (numSamples > 0) {

                String arrowInfoString;

                // Each sample starts with a tag word and a length word. The code adds 8 bytes for
                // those two words and doubles the total to get hex characters: a length of 0x58
                // (88) gives 96 bytes, which is 192 characters.
                Integer dataOneLength = Integer
                        .valueOf(
                                sampleDataString.substring(1 * wordLeng,
                                        2 * wordLeng),
                                hexLeng)
                        + 8;

                // The last sample takes all remaining text. If more samples are announced but too
                // little text is left for this one, the rest is taken as one final sample and
                // numSamples is forced to 1, which ends the loop after it.
                if (numSamples == 1) {
                    arrowInfoString = sampleDataString;
                } else if (numSamples > 1) {
                    if (sampleDataLength > dataOneLength * 2) {
                        arrowInfoString = sampleDataString.substring(0, dataOneLength * 2);
                    } else {
                        arrowInfoString = sampleDataString;
                        numSamples = 1;
                    }
                } else {
                    break;
                }

                // The low 12 bits of the tag word select the handler: 1 goes to flow parsing, 2 to
                // counter parsing, and any other value is skipped. Each handler's exceptions are
                // caught here so that one bad sample does not stop the rest.
                String ss_t = this.hexToBinary(
                        arrowInfoString.substring(0, 1 * wordLeng));
                Long mtag = Long.valueOf(ss_t.substring(20, 32), 2);

                if (mtag == 2) {
                    try {
                        this.buildPortMonitorItem(arrowInfoString, devId, udpPacket.getReceiveUdpTime(), agentIPAddress,
                                id2SflowInterfaceInsertMap, id2DevMap, id2SflowIntfMap, portMonitorItemList, netId);
                    } catch (Exception e) {

                        logger.error("generateSflowPacketOneHour meet exception. -{}", Utils.getErrorMsg(e));
                    }
                }

                if (mtag == 1) {
                    SflowPacketOneHour sflowPacketOneHour = null;
                    try {
                        sflowPacketOneHour = this.generateSflowPacketOneHour(arrowInfoString, devId,
                                udpPacket.getReceiveUdpTime(), agentIPAddress, netId, id2SflowInterfaceInsertMap,
                                id2SflowIntfMap);
                    } catch (Exception e) {

                        logger.error("generateSflowPacketOneHour meet exception. -{},{}", Utils.getErrorMsg(e), sequenceNumber);
                    }
                    if (sflowPacketOneHour != null) {
                        sflowPacketOneHourList.add(sflowPacketOneHour);
                    }
                }

                // The string advances past this sample only when more text follows it.
                if (sampleDataLength - dataOneLength * 2 > 0) {
                    sampleDataString = sampleDataString.substring(dataOneLength * 2);
                    sampleDataLength = sampleDataString.length();
                }
                numSamples--;

            }

        } catch (Throwable e) {

            // The stack trace is rendered into a string so that the whole trace lands in a single
            // log entry.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            String str = sw.toString();

            logger.error("handleSingleSflowPackage meet exception. -{}", str);

        }

    }

    /**
     * 计算数据的时候，根据信息将关系表盒定属性表内容找出来统一处理，避免重复读取数据库，或者重复生成海量的信息然后从缓存中读取。
     *
     * @param udpPackages      包列表
     * @param ipDevMap         ip到设备关系map
     * @param id2DevMap        deviceId到设备关系map
     * @param probeId2NetIdMap probeId到networkId的关系
     * @param devId2NetIdMap   devId到networkId的关系
     * @param probeId2IpsMap   probeId到ip的关系
     * @param ip2Indexs        ip到ifindex的映射关系
     * @param id2SflowIntfMap  deviceId#ifIndex到sflow接口的映射关系
     */
    private void prepareMap(List<UdpPacket> udpPackages, Map<String, String> ipDevMap, Map<String, Device> id2DevMap,
                            Map<String, List<String>> probeId2NetIdMap, Map<String, String> devId2NetIdMap,
                            Map<String, Set<String>> probeId2IpsMap, Map<String, Set<String>> ip2Indexs,
                            Map<String, SflowInterface> id2SflowIntfMap) {

        // Device ids carried on the packets themselves; the device query below loads exactly these
        // ids.
        List<String> deviceIdList = new ArrayList<>();

        for (UdpPacket udpPacket : udpPackages) {
            String updPacketString = udpPacket.getUdpPacket();

            String agentIPAddress = null;
            String ifIndex;

            // Unlike handleSingleSflowPackage, this pass always decodes the agent address from the
            // datagram and never uses the packet's own IP field.
            try {
                String ipVersion = this.hexToBinary(
                        updPacketString.substring(1 * wordLeng, 2 * wordLeng));
                Integer agentIPVersion = Integer.valueOf(ipVersion, 2);

                String sampleDataString = null;

                String deviceId = udpPacket.getDeviceId();

                if (!Utils.isEmpty(deviceId)) {
                    deviceIdList.add(deviceId);
                }

                /**
                 * ipVersion确定以后，初始化对应的变量
                 */
                if (agentIPVersion == 1) {// ipv4

                    String etherString = updPacketString.substring(0, ethernetLeng);

                    agentIPAddress = ipv4string(etherString.substring(2 * wordLeng, 3 * wordLeng));

                    sampleDataString = updPacketString.substring(ethernetLeng);

                } else if (agentIPVersion == 2) {// ipv6

                    logger.info("ipv6 test  updPacketString --{}", updPacketString);

                    String etherString = updPacketString.substring(0, 80);

                    String ipv6AgentString = getIpv6String(etherString.substring(2 * wordLeng, 6 * wordLeng));

                    agentIPAddress = SflowAddSouthJob.ipv6Exc(ipv6AgentString);

                    sampleDataString = updPacketString.substring(80);

                }

                // agentIPAddress stays null when the address type is neither 1 nor 2, and such
                // packets add nothing to the IP and index maps.
                if (agentIPAddress == null) {
                    continue;
                }

                // Only the first sample of each datagram is inspected: the low 24 bits of its word
                // 3 are taken as the interface index, so 0x00000005 gives "5".
                Long mtag = Long.valueOf(
                        this.hexToBinary(sampleDataString.substring(3 * wordLeng, 4 * wordLeng)).substring(8, 32),
                        2);
                ifIndex = mtag.toString();
            } catch (RuntimeException e) {
                logger.error("prepareMap meet exception. -{}", Utils.getErrorMsg(e));
                continue;
            }

            String probeId = udpPacket.getProbeId();

            List<String> networkIdList = probeId2NetIdMap.get(probeId);

            // Network ids are queried once per probe and then reused. A probe with no networks is
            // never cached, and its packets are skipped.
            if (networkIdList == null) {

                List<Network> discoveryInputList = networkDBService.queryByProbeId(probeId, "_id");

                if (Utils.isEmpty(discoveryInputList)) {
                    continue;
                }

                List<String> networkIds = discoveryInputList.stream().map(Network::getNetworkId)
                        .collect(Collectors.toList());

                if (Utils.isEmpty(networkIds)) {
                    continue;
                }

                probeId2NetIdMap.put(probeId, networkIds);

            }

            // IPs and interface indexes are kept as sets, so repeated datagrams from the same
            // agent and index add nothing.
            Set<String> ips = probeId2IpsMap.get(probeId);
            if (ips == null) {
                ips = new HashSet<>();
                probeId2IpsMap.put(probeId, ips);
            }

            ips.add(agentIPAddress);

            Set<String> indexSet = ip2Indexs.get(agentIPAddress);

            if (indexSet == null) {
                indexSet = new HashSet<>();
                ip2Indexs.put(agentIPAddress, indexSet);
            }

            indexSet.add(ifIndex);
        }

        // Second phase: for each probe that has both networks and seen IPs, load devices and their
        // known sFlow interfaces into the lookup maps.
        Set<String> probeIdSet = probeId2NetIdMap.keySet();

        if (!Utils.isEmpty(probeIdSet)) {

            for (String probeId : probeIdSet) {

                List<String> networkIds = probeId2NetIdMap.get(probeId);

                if (Utils.isEmpty(networkIds)) {
                    continue;
                }

                Set<String> ips = probeId2IpsMap.get(probeId);

                if (Utils.isEmpty(ips)) {
                    continue;
                }

                // The query uses the ids collected from all packets and is not filtered by probe
                // or network.
                List<Device> devices = deviceDBService.queryIn(deviceIdList, "_id", "ipAddr", "macAddr",
                        "networkId", "sysName");

                if (Utils.isEmpty(devices)) {
                    continue;
                }

                Set<String> indexSet = new HashSet<>();

                List<String> devIds = new ArrayList<>();

                for (Device device : devices) {

                    devIds.add(device.getId());

                    id2DevMap.put(device.getId(), device);

                    // Devices are indexed by their stored IP, the key handleSingleSflowPackage
                    // looks up. A device gets a network id here only when its IP had at least one
                    // interface index in the batch.
                    ipDevMap.put(device.getIpAddr(), device.getId());

                    Set<String> ifIndexs = ip2Indexs.get(device.getIpAddr());

                    if (!Utils.isEmpty(ifIndexs)) {

                        indexSet.addAll(ifIndexs);

                        devId2NetIdMap.put(device.getId(), device.getNetworkId());

                    }

                }

                // Known interfaces are stored under "deviceId#ifIndex", the same key form the two
                // update methods build.
                List<SflowInterface> sflowIntfList = this.sflowInterfaceDBService
                        .queryByDeviceIdsOrIfIndexs(devIds, new ArrayList<>(indexSet), null);

                if (!Utils.isEmpty(sflowIntfList)) {

                    for (SflowInterface intf : sflowIntfList) {

                        id2SflowIntfMap.put(intf.getDeviceId() + "#" + intf.getIndex(), intf);
                    }
                }
            }

        }

    }

    /**
     * Records that a flow sample arrived for deviceId#ifIndex. The interface is taken from the
     * batch map; failing that, from the database, with the result stored in the map even when
     * null; failing that, it is created with sample type "1" and inserted at once. Its state then
     * joins the update map for the batch write in handle.
     */
    private void updateSampledInterface(String devId, String tmDestinationAddress, String networkId, Integer mtag,
                                        Date receiveDate, Map<String, SflowInterface> id2SflowInterfaceUpdateMap, Map<String, SflowInterface> id2SflowIntfMap) {

        SflowInterface sflowInterface = id2SflowIntfMap.get(devId + "#" + mtag.toString());

        if (sflowInterface == null) {
            sflowInterface = this.sflowInterfaceDBService.queryDeviceInterfaceByIpAndIndex(devId, mtag.toString());
            id2SflowIntfMap.put(devId + "#" + mtag.toString(), sflowInterface);
        }

        // 如果数据库中不存在，则新建并入库
        if (sflowInterface == null) {

            List<SflowInterface> tempSflowInterfaceList = new ArrayList<>();

            sflowInterface = new SflowInterface();
            sflowInterface.setDeviceId(devId);
            sflowInterface.setNetworkId(networkId);
            sflowInterface.setDeviceIp(tmDestinationAddress);
            sflowInterface.setIndex(mtag.toString());
            sflowInterface.setId(UUID.randomUUID().toString());
            sflowInterface.setSampleType("1");
            sflowInterface.setCreateTime(receiveDate);
            sflowInterface.setLinkStatus("Up");
            sflowInterface.setLastReceiveTime(receiveDate);
            sflowInterface.setSampleLastReceiveTime(receiveDate.getTime());
            tempSflowInterfaceList.add(sflowInterface);

            this.sflowInterfaceDBService.addDeviceInterfaces(tempSflowInterfaceList);
        }

        if (sflowInterface != null) {



            Long cLastTime = sflowInterface.getCounterLastReceiveTime();
            if (cLastTime == null) {
                cLastTime = 0L;
            }
            Date d = new Date();
            long now_time = d.getTime();

            // The gap is in seconds from the last counter sample to the current wall-clock time,
            // not to receiveDate. A missing counter time counts as 0, which gives a very large
            // gap.
            long gap = (now_time - cLastTime)/1000;

            // With a counter sample under 120 s old, type "2" turns "3"; with none for over 120 s,
            // any type other than "1" falls back to "1". For example, type "3" with its last
            // counter sample 300 s ago becomes "1". A gap of exactly 120 s changes nothing.
            if ("2".equals(sflowInterface.getSampleType()) && gap < 120){
                sflowInterface.setSampleType("3");
            }

            if (!"1".equals(sflowInterface.getSampleType()) && gap > 120) {
                sflowInterface.setSampleType("1");
            }
            sflowInterface.setLastReceiveTime(receiveDate);
            sflowInterface.setLinkStatus("Up");
            sflowInterface.setDeviceId(devId);
            sflowInterface.setNetworkId(networkId);
            sflowInterface.setSampleLastReceiveTime(receiveDate.getTime());
            // Keyed by interface id, so several samples for one port leave a single entry holding
            // the latest state.
            id2SflowInterfaceUpdateMap.put(sflowInterface.getId(), sflowInterface);
        }

    }

    /**
     * 翻译IFIndex，同时去掉DSCP等不想要的字符
     */
    private SflowPacketOneHour generateSflowPacketOneHour(String src, String devId, Date receiveDate,
                                                          String tmDestinationAddress, String netId, Map<String, SflowInterface> id2SflowInterfaceUpdateMap,
                                                          Map<String, SflowInterface> id2SflowIntfMap) {
        SflowPacketOneHour sflowPacketOneHour = new SflowPacketOneHour();
        sflowPacketOneHour.setDeviceId(devId);
        // intf index
        Integer mtag = Integer.valueOf(
                this.hexToBinary(src.substring(3 * wordLeng, 4 * wordLeng)).substring(8, 32),
                2);

        // Flow sample header words: word 3 holds the source id (its low 24 bits become ifIndex),
        // word 4 the sampling rate, and words 7 and 8 the input and output interfaces; words 5 and
        // 6 are not read.
        long sampleRate = Long.valueOf(src.substring(4 * wordLeng, 5 * wordLeng), hexLeng);
        Long inInt = Long.valueOf(
                src.substring(7 * wordLeng, 8 * wordLeng),
                hexLeng);
        Long outInt = Long.valueOf(
                src.substring(8 * wordLeng, 9 * wordLeng),
                hexLeng);
        sflowPacketOneHour.setIfIndex(mtag.toString());
        sflowPacketOneHour.setInputIndex(inInt.toString());
        sflowPacketOneHour.setOutputIndex(outInt.toString());
        sflowPacketOneHour.setCreateTime(receiveDate);

        // At least 112 characters (14 words) are needed: the ten-word sample header plus four
        // words of the first flow record. Shorter samples return null, so nothing is added and
        // updateSampledInterface is not called.
        if (src.length() < 112) {
            return null;
        }

        // The first flow record starts after the ten header words; its word 3 becomes
        // sampleLength, which is later multiplied by the scaled rate.
        src = src.substring(80);
        long sampleLength = Long.valueOf(
                src.substring(3 * wordLeng, 4 * wordLeng), hexLeng);


        // The record needs its six leading words (48 characters) before the captured bytes;
        // stripedByte comes from word 5 of the record.
        if (src.length() < 48) {
            return null;
        }
        String recordString = src;
        // src now starts at the captured frame bytes: destination MAC in characters 0–12, source
        // MAC in 12–24 and the type field in 24–28.
        src = src.substring(6 * wordLeng);

        if (src.length() < 32) {
            return null;
        }
        String dmac = src.substring(0 * wordLeng,
                1 * wordLeng + 4);
        dmac = SflowAddSouthJob.getMacString(dmac);

        String smac = src.substring(1 * wordLeng + 4,
                3 * wordLeng);
        smac = SflowAddSouthJob.getMacString(smac);

        String mtagString = src.substring(3 * wordLeng,
                3 * wordLeng + 4);

        long stripedByte = Long.valueOf(recordString.substring(5 * wordLeng, 6 * wordLeng), hexLeng);

        Long port1 = null;
        Long port2 = null;
        String sip = null;
        String dip = null;
        String qinQ = null;
        String protocol = null;
        String type = null;
        String arrowInfoString = src;

        // 华为qinQ
        if ("8100".equalsIgnoreCase(mtagString)) {

            // For a tagged frame the real type sits four bytes later, at characters 32–36. The
            // four characters after "8100" and the inner type are cut out while "8100" stays at
            // 24–28, so the payload offsets below match an untagged frame whose payload starts at
            // character 28.
            mtagString = src.substring(4 * wordLeng, 4 * wordLeng + 4);

            String headString = src.substring(0, 3 * wordLeng + 4);
            String tailString = src.substring(4 * wordLeng + 4);

            arrowInfoString = headString + tailString;

        }

        if ("0806".equalsIgnoreCase(mtagString)) {

            protocol = "ARP";

            // When stripedByte exceeds 40, sender and target IPv4 addresses are read at payload
            // offsets 28 and 48, which are characters 56–64 and 76–84 of the frame text.
            if (stripedByte > 40) {

                sip = ipv4string(arrowInfoString
                        .substring(7 * wordLeng, 8 * wordLeng));
                dip = ipv4string(arrowInfoString
                        .substring(9 * wordLeng + 4, 10 * wordLeng + 4));
            }
        }
        else if ("0800".equalsIgnoreCase(mtagString)) {

            // The top six bits of the byte after the version byte become qinQ, later stored as the
            // DSCP name; for example "b8" (10111000) gives "101110".
            qinQ = this.hexToBinary(arrowInfoString.substring(3 * wordLeng + 6,
                    3 * wordLeng + 8)).substring(0, 6);

            // Fixed offsets from a payload start of 28: protocol byte at 46–48, addresses at 52–60
            // and 60–68. Ports at 68–72 and 72–76 are read only for TCP and UDP and only when the
            // text is longer than 79 characters.
            if (arrowInfoString.length() > 72) {

                sip = SflowAddSouthJob.ipv4string(arrowInfoString
                        .substring(6 * wordLeng + 4, 7 * wordLeng + 4));
                dip = SflowAddSouthJob.ipv4string(arrowInfoString.substring(
                        7 * wordLeng + 4, 8 * wordLeng + 4));

                protocol = IpUtils.generateProtocol(Integer.valueOf(arrowInfoString.substring(5 * wordLeng + 6,
                        6 * wordLeng), hexLeng));

                if (null != protocol && arrowInfoString.length() > 79) {
                    if (protocol.equals("TCP")) {
                        port1 = Long.valueOf(arrowInfoString.substring(8 * wordLeng + 4, 9 * wordLeng), hexLeng);
                        port2 = Long.valueOf(arrowInfoString.substring(9 * wordLeng, 9 * wordLeng + 4), hexLeng);
                    } else if (protocol.equals("UDP")) {
                        port1 = Long.valueOf(arrowInfoString.substring(8 * wordLeng + 4, 9 * wordLeng), hexLeng);
                        port2 = Long.valueOf(arrowInfoString.substring(9 * wordLeng, 9 * wordLeng + 4), hexLeng);
                    } else if (protocol.equals("ICMP")) {

                    }

                }
            }

        }
        // LLDP - Link Layer Discovery Protocol
        else if ("08cc".equalsIgnoreCase(mtagString)) {

            type = "LLDP";
            protocol = "LLDP";

        }
        // IPv6 - Internet Protocol Version 6
        else if ("86dd".equalsIgnoreCase(mtagString)) {

            // Characters 29–31 are the traffic class byte, shifted by the four-bit version field;
            // its top six bits are kept, as in the IPv4 branch.
            qinQ = this.hexToBinary(arrowInfoString.substring(3 * wordLeng + 5,
                    3 * wordLeng + 7)).substring(0, 6);

            type = "IPv6";
            protocol = "IPv6";

            // The next-header byte is at 40–42. The addresses at 44–76 and 76–108 are grouped and
            // compressed like the agent address, and ports sit at 108–112 and 112–116 for TCP and
            // UDP. Each read needs a minimum length, and protocol stays "IPv6" when the text is
            // too short.
            if (arrowInfoString.length() > 41) {
                protocol = IpUtils.generateProtocol(Integer.valueOf(arrowInfoString.substring(5 * wordLeng, 5 * wordLeng + 2), hexLeng));
            }

            String sipTemp = "";
            String dipTemp = "";

            if (arrowInfoString.length() > 75) {
                sipTemp = SflowAddSouthJob.getIpv6String(arrowInfoString.substring(5 * wordLeng + 4, 9 * wordLeng + 4));
                sip = SflowAddSouthJob.ipv6Exc(sipTemp);
            }
            if (arrowInfoString.length() > 107) {
                dipTemp = SflowAddSouthJob.getIpv6String(arrowInfoString.substring(9 * wordLeng + 4, 13 * wordLeng + 4));
                dip = SflowAddSouthJob.ipv6Exc(dipTemp);
            }

            if (null != protocol && arrowInfoString.length() > 115) {
                if (protocol.equals("TCP")) {
                    port1 = Long.valueOf(arrowInfoString.substring(13 * wordLeng + 4, 14 * wordLeng), hexLeng);
                    port2 = Long.valueOf(arrowInfoString.substring(14 * wordLeng, 14 * wordLeng + 4), hexLeng);
                } else if (protocol.equals("UDP")) {
                    port1 = Long.valueOf(arrowInfoString.substring(13 * wordLeng + 4, 14 * wordLeng), hexLeng);
                    port2 = Long.valueOf(arrowInfoString.substring(14 * wordLeng, 14 * wordLeng + 4), hexLeng);
                }
            }
        }
        // MS NLB - Microsoft Network Load Balancing heartbeat and convergence notification
        else if ("886f".equalsIgnoreCase(mtagString)) {

            type = "MS NLB";
            protocol = "MS NLB";

        }
        // RARP - Reverse ARP
        else if ("0835".equalsIgnoreCase(mtagString)) {

            type = "RARP";
            protocol = "RARP";

        }
        // MPLS Unicast
        else if ("0847".equalsIgnoreCase(mtagString)) {

            type = "MPLS";
            protocol = "MPLS";

        }
        // MPLS Multicast
        else if ("0848".equalsIgnoreCase(mtagString)) {

            type = "MPLS";
            protocol = "MPLS";

        }
        // 802.1X - Port Based Network Access Control
        else if ("888e".equalsIgnoreCase(mtagString)) {

            type = "802.1x";
            protocol = "802.1x";

        } else if ("8809".equalsIgnoreCase(mtagString)) {

            type = "LACP";
            protocol = "LACP";

        } else if ("8864".equalsIgnoreCase(mtagString)) {

            type = "PPPoE";
            protocol = "PPPoE";

        } else if ("8137".equalsIgnoreCase(mtagString)) {

            type = "IPX_SPX";
            protocol = "IPX_SPX";

        } else if ("88b5".equalsIgnoreCase(mtagString)) {

        }

        // Every sample that gets this far updates its interface row, whatever its frame type,
        // including types that no branch matched.
        this.updateSampledInterface(devId, tmDestinationAddress, netId, mtag, receiveDate, id2SflowInterfaceUpdateMap, id2SflowIntfMap);

        sflowPacketOneHour.setDestinationMac(dmac);
        sflowPacketOneHour.setSourceMac(smac);
        sflowPacketOneHour.setProtocol(protocol);
        sflowPacketOneHour.setSourceIp(sip);
        sflowPacketOneHour.setDestinationIp(dip);

        if (port1 != null) {
            sflowPacketOneHour.setSourcePort(port1.toString());
        }
        if (port2 != null) {
            sflowPacketOneHour.setDestinationPort(port2.toString());
        }

        // The packet count is the sampling rate scaled by scaleSampleRate, and bytes =
        // sampleLength × packets; rate 1024 with length 1500 gives 1024 packets and 1,536,000
        // bytes.
        long packets = this.scaleSampleRate(sampleRate);

        // 字节数由字符串转化成为long型
        sflowPacketOneHour.setOriginalLength(sampleLength * packets);

        // 转化成为long型
        sflowPacketOneHour.setPackets(packets);

        sflowPacketOneHour.setDscpName(qinQ);

        return sflowPacketOneHour;
    }

    // Reduces the sampling rate by a factor chosen from the highest threshold it exceeds
    private long scaleSampleRate(long sampleRate) {
        // The checks run in rising order without else, so the last threshold exceeded wins. For
        // example, 30000 passes 7680, 12800, 20480 and 25600 and ends as 30000 / 2 = 15000, and
        // 300000 ends as 300000 / 16 = 18750. Values at or below 7680 come back unchanged, and
        // integer division truncates.
        long packets = sampleRate;

        if (sampleRate > 7680) {
            packets = sampleRate * 5 / 6;
        }
        if (sampleRate > 12800) {
            packets = sampleRate * 3 / 4;
        }
        if (sampleRate > 20480) {
            packets = sampleRate * 2 / 3;
        }
        if (sampleRate > 25600) {
            packets = sampleRate / 2;
        }
        if (sampleRate > 128000) {
            packets = sampleRate / 8;
        }
        if (sampleRate > 256000) {
            packets = sampleRate / 16;
        }
        if (sampleRate > 1280000) {
            packets = sampleRate / 128;
        }
        if (sampleRate > 2560000) {
            packets = sampleRate / 160;
        }
        if (sampleRate > 7680000) {
            packets = sampleRate / 512;
        }
        return packets;
    }

    /**
     * 根据阻慢开关来判断是否需要进行端口监控
     */
    private boolean isPortMonitorOpen(String devId, Integer mtag) {
        // Returns true only when the device's cached monitor settings hold a port setting with
        // this ifIndex whose isOpen is true. When several settings share the index, the last one
        // in the list decides, and a null isOpen counts as false.
        boolean flag = false;

        if (mtag == null) {
            return flag;
        }

        DeviceMonitorSetting deviceMonitorSetting = this.coreServerCacheService.getDeviceMonitorSetting(devId);

        if (deviceMonitorSetting == null) {
            return flag;
        }

        if (Utils.isEmpty(deviceMonitorSetting.getPortMonitorSettings())) {
            return flag;
        }

        for (PortMonitorSetting portMonitorSetting : deviceMonitorSetting.getPortMonitorSettings()) {
            if (portMonitorSetting == null) {
                continue;
            }

            if (portMonitorSetting.getIfIndex() == null) {
                continue;
            }

            if (portMonitorSetting.getIfIndex().intValue() == mtag.intValue()) {
                flag = portMonitorSetting.getIsOpen() != null ? portMonitorSetting.getIsOpen() : false;
            }
        }

        return flag;
    }

    /**
     * Counter-sample counterpart of updateSampledInterface, using the same map-then-database
     * lookup. A new interface is inserted with sample type "2" and an id from
     * StringUtils.getInterfaceId, but since only a local object is built, it does not enter the
     * update map in this call. An existing interface always takes the new speed, link status,
     * times and network, and gets type and duplex only when they are missing.
     */
    private void updateCounterInterface(String devId, String tmDestinationAddress, String networkId, Integer mtag,
                                        String speed, String linkStatus, Long duxType, String type, Date receiveDate,
                                        Map<String, SflowInterface> id2SflowInterfaceUpdateMap, Map<String, SflowInterface> id2SflowIntfMap) {

        SflowInterface sflowInterface = id2SflowIntfMap.get(devId + "#" + mtag.toString());

        if (sflowInterface == null) {
            sflowInterface = this.sflowInterfaceDBService.queryDeviceInterfaceByIpAndIndex(devId, mtag.toString());
            id2SflowIntfMap.put(devId + "#" + mtag.toString(), sflowInterface);
        }

        // 如果不存在与数据库表，则新建入库，不更新
        if (sflowInterface == null) {

            List<SflowInterface> tempSflowInterfaceList = new ArrayList<>();

            SflowInterface newInterface = new SflowInterface();
            newInterface.setDeviceId(devId);
            newInterface.setDeviceIp(tmDestinationAddress);
            newInterface.setIndex(mtag.toString());
            newInterface.setSpeed(Long.valueOf(speed));
            newInterface.setSampleType("2");

            newInterface.setLinkStatus(linkStatus);

            newInterface.setType(type);
            newInterface.setDuplexType(duxType.toString());
            newInterface.setId(StringUtils.getInterfaceId(devId, mtag));

            newInterface.setCreateTime(receiveDate);
            newInterface.setLastReceiveTime(receiveDate);
            newInterface.setCounterLastReceiveTime(receiveDate.getTime());
            newInterface.setNetworkId(networkId);

            tempSflowInterfaceList.add(newInterface);

            this.sflowInterfaceDBService.addDeviceInterfaces(tempSflowInterfaceList);
        }

        if (sflowInterface != null) {

            Long lastTime = sflowInterface.getSampleLastReceiveTime();
            if (lastTime == null) {
                lastTime = 0L;
            }
            Date d = new Date();
            long now_time = d.getTime();

            // The gap is in seconds since the last flow sample, by wall clock. Type "1" with a
            // flow sample under 240 s old turns "3", and any non-empty type other than "2" with
            // none for over 240 s becomes "2"; an empty type is left alone. For example, type "3"
            // whose last flow sample was 600 s ago becomes "2".
            long gap = (now_time - lastTime)/1000;
            sflowInterface.setSpeed(Long.valueOf(speed));
            if (sflowInterface.getType() == null) {
                sflowInterface.setType(type);
            }
            if (sflowInterface.getDuplexType() == null) {
                sflowInterface.setDuplexType(duxType.toString());
            }
            if (!Utils.isEmpty(sflowInterface.getSampleType())
                    && "1".equals(sflowInterface.getSampleType()) && gap < 240){
                sflowInterface.setSampleType("3");
            }
            if (!Utils.isEmpty(sflowInterface.getSampleType())
                    && !"2".equals(sflowInterface.getSampleType())&& gap > 240){
                sflowInterface.setSampleType("2");
            }
            sflowInterface.setLastReceiveTime(receiveDate);
            sflowInterface.setLinkStatus(linkStatus);
            sflowInterface.setDeviceId(devId);
            sflowInterface.setNetworkId(networkId);
            sflowInterface.setCounterLastReceiveTime(receiveDate.getTime());
            id2SflowInterfaceUpdateMap.put(sflowInterface.getId(), sflowInterface);

        }

    }

    /**
     * Parses a counter sample into interface state and, when the port's monitor switch is on and
     * the core counters are non-zero, into a PortMonitorItem. Word positions within the sample:
     * low 24 bits of word 3 give ifIndex, 8 is the type, 10 the speed, 11 the duplex, 12 the
     * status bits, 13–14 in-octets, 15–19 in-counters, 21–22 out-octets, and 23–27 out-counters.
     */
    private void buildPortMonitorItem(String src, String devId, Date receiveDate, String tmDestinationAddress,
                                      Map<String, SflowInterface> id2SflowInterfaceUpdateMap, Map<String, Device> id2DevMap, Map<String, SflowInterface> id2SflowIntfMap,
                                      List<PortMonitorItem> portMonitorItemInsertList, String networkId) {

        PortMonitorItem portMonitorItem = new PortMonitorItem();
        portMonitorItem.setDeviceId(devId);
        portMonitorItem.setDeviceIp(tmDestinationAddress);

        String t = this.hexToBinary(src.substring(3 * wordLeng, 4 * wordLeng));

        // 整理counter接口信息

        if (src.length() < 64) {
            return;
        }
        // Minimum lengths are checked in steps: 64 characters before the type, 96 before speed and
        // status, and 144 before the in-counters; words 24–27 are read only beyond 192 characters
        // and default to 0.
        Integer type = Integer.valueOf(src.substring(8 * wordLeng, 9 * wordLeng), hexLeng);

        Integer mtag = Integer.valueOf(t.substring(8, 32), 2);

        if (src.length() < 96) {
            return;
        }

        // Only word 10 is read for speed, so 0x3b9aca00 gives "1000000000".
        String speed = Long.valueOf(src.substring(10 * wordLeng, 11 * wordLeng), hexLeng).toString();
        String lnkStatus = this.hexToBinary(src.substring(12 * wordLeng, 13 * wordLeng));
        // In the status word's binary text, index 30 (second-lowest bit) gives the link status and
        // index 31 (lowest bit) the admin status, with 1 meaning Up and 0 Down. So 0x00000003
        // gives both Up, and 0x00000001 gives link Down and admin Up.
        String linkStatus = lnkStatus.substring(30, 31);
        String adminStatus = lnkStatus.substring(31);
        if (linkStatus.equals("0")) {
            linkStatus = "Down";
        }
        if (linkStatus.equals("1")) {
            linkStatus = "Up";
        }
        if (adminStatus.equals("0")) {
            adminStatus = "Down";
        }
        if (adminStatus.equals("1")) {
            adminStatus = "Up";
        }

        // 根据信息配置查看是否开启阻慢开关
        boolean isOpen = this.isPortMonitorOpen(devId, mtag);
        // A closed or unset monitor switch stops here, before the interface row is updated, so
        // such a port leaves only this log line in the batch.
        if (!isOpen) {
            logger.error("The port(ifIndex:{}) of device(id: {}) monitor setting is not set or closed", mtag, devId);
            return;
        }

        Long dux = Long.valueOf(src.substring(11 * wordLeng, 12 * wordLeng), hexLeng);

        // In-octets span two words (16 characters) read as a single Long; a value with the top bit
        // set does not fit a Long and throws, which the caller logs.
        Long inOct = Long.valueOf(
                src.substring(13 * wordLeng, 15 * wordLeng), hexLeng);
        if (src.length() < 144) {
            return;
        }
        Long inUCast = Long.valueOf(
                src.substring(15 * wordLeng, 16 * wordLeng), hexLeng);

        Long inBroad1 = Long.valueOf(
                src.substring(16 * wordLeng, 17 * wordLeng), hexLeng);
        Long inBroad2 = Long.valueOf(
                src.substring(17 * wordLeng, 18 * wordLeng), hexLeng);

        Long inDiscards = Long.valueOf(
                src.substring(18 * wordLeng, 19 * wordLeng), hexLeng);
        Long inErrors = Long.valueOf(
                src.substring(19 * wordLeng, 20 * wordLeng), hexLeng);

        Long outOct = Long.valueOf(
                src.substring(21 * wordLeng, 23 * wordLeng), hexLeng);
        Long outUCast = Long.valueOf(
                src.substring(23 * wordLeng, 24 * wordLeng), hexLeng);

        Long outBroad1 = 0L;
        Long outBroad2 = 0L;
        Long outDiscards = 0L;
        Long outErrors = 0L;
        if (src.length() > 192) {
            outBroad1 = Long.valueOf(
                    src.substring(24 * wordLeng, 25 * wordLeng), hexLeng);
            outBroad2 = Long.valueOf(
                    src.substring(25 * wordLeng, 26 * wordLeng), hexLeng);
            outDiscards = Long.valueOf(
                    src.substring(26 * wordLeng, 27 * wordLeng), hexLeng);
            outErrors = Long.valueOf(
                    src.substring(27 * wordLeng, 28 * wordLeng), hexLeng);
        }
        String typeString = this.ifTypeName(type);

        // The Interface is looked up through the per-instance cache, with a database query on a
        // miss whose result, null included, is cached.
        Interface intf = ipIndex2InterfaceMap.get(devId + "#" + mtag.toString());

        if (intf == null) {
            intf = this.interfaceDBService.queryByDevIdAndIfIndex(devId, mtag.toString());
            ipIndex2InterfaceMap.put(devId + "#" + mtag.toString(), intf);
        }

        // The interface row is refreshed before the zero checks, so a port with zero traffic still
        // updates its status and speed.
        this.updateCounterInterface(devId, tmDestinationAddress, networkId, mtag, speed, linkStatus, dux, typeString, receiveDate, id2SflowInterfaceUpdateMap,
                id2SflowIntfMap);

        // No item is built unless in-octets, out-octets and the in- and out-unicast counts are all
        // non-zero.
        if (inOct == null || inOct.longValue() == 0L) {
            return;
        }
        if (outOct == null || outOct.longValue() == 0L) {
            return;
        }
        if (inUCast == null || inUCast.longValue() == 0L) {
            return;
        }
        if (outUCast == null || outUCast.longValue() == 0L) {
            return;
        }

        if (inBroad2 == null) {
            inBroad2 = 0L;
        }
        if (inBroad1 == null) {
            inBroad1 = 0L;
        }
        if (outBroad2 == null) {
            outBroad2 = 0L;
        }
        if (outBroad1 == null) {
            outBroad1 = 0L;
        }
        if (inDiscards == null) {
            inDiscards = 0L;
        }
        if (outDiscards == null) {
            outDiscards = 0L;
        }
        if (inErrors == null) {
            inErrors = 0L;
        }
        if (outErrors == null) {
            outErrors = 0L;
        }

        portMonitorItem.setIndex(mtag.toString());
        portMonitorItem.setType(typeString);
        portMonitorItem.setSpeed(speed);
        portMonitorItem.setAdminStatus(adminStatus);
        portMonitorItem.setLinkStatus(linkStatus);
        portMonitorItem.setInOctets(inOct.doubleValue());
        portMonitorItem.setInUcastPkts(inUCast.doubleValue());
        // Non-unicast counts are the sums of the two words after the unicast count in each
        // direction; unknown protocols are always reported as 0.
        portMonitorItem.setInNUcastPkts(inBroad1.doubleValue() + inBroad2.doubleValue());
        portMonitorItem.setInDiscards(inDiscards.doubleValue());
        portMonitorItem.setInErrors(inErrors.doubleValue());
        portMonitorItem.setOutOctets(outOct.doubleValue());
        portMonitorItem.setOutUcastPkts(outUCast.doubleValue());
        portMonitorItem.setOutDiscards(outDiscards.doubleValue());
        portMonitorItem.setOutErrors(outErrors.doubleValue());
        portMonitorItem.setOutNUcastPkts(outBroad1.doubleValue() + outBroad2.doubleValue());
        portMonitorItem.setPortInUnknowProtoss(0D);

        portMonitorItemInsertList.add(portMonitorItem);
    }

    /**
     * Expands each hex digit to four left-padded bits, so an 8-character word becomes 32
     * characters with index 0 as the most significant bit; for example "0000000a" ends in "1010".
     * Null or empty input returns null, and a non-hex digit throws NumberFormatException.
     */
    private String hexToBinary(String hex) {

        if (hex != null && !hex.equals("")) {
            StringBuffer bf = new StringBuffer();
            for (int i = 0; i < hex.length(); i++) {
                String binary = Integer.toBinaryString(Integer.parseInt(hex.substring(i, i + 1), 16));
                while (binary.length() < 4) {
                    binary = "0" + binary;
                }

                bf.append(binary);
            }

            return bf.toString();
        }

        return null;

    }

    /**
     * Always lets the job run.
     */
    @Override
    public boolean check() {
        return true;
    }

    /**
     * Maps interface type numbers to display names. Numbers not listed, such as 33 or 63, return
     * null, which becomes the stored type of a new interface.
     */
    private String ifTypeName(Integer mtag) {
        String type = null;
        switch (mtag) {
            case 1: {
                type = "Other";
                break;
            }
            case 2: {
                type = "Regular1822";
                break;
            }
            case 3: {
                type = "Hdh1822";
                break;
            }
            case 4: {
                type = "Ddn-x25";
                break;
            }
            case 5: {
                type = "Rfc877-x25";
                break;
            }
            case 6: {
                type = "Ethernet-csmacd";
                break;
            }
            case 7: {
                type = "Iso88023-csmacd";
                break;
            }
            case 8: {
                type = "Iso88024-tokenBus";
                break;
            }
            case 9: {
                type = "Iso88025-tokenRing";
                break;
            }
            case 10: {
                type = "Iso88026-man";
                break;
            }
            case 11: {
                type = "StarLan";
                break;
            }
            case 12: {
                type = "Proteon-10Mbit";
                break;
            }
            case 13: {
                type = "Proteon-80Mbit";
                break;
            }
            case 14: {
                type = "Hyperchannel";
                break;
            }
            case 15: {
                type = "Fddi";
                break;
            }
            case 16: {
                type = "Lapb";
                break;
            }
            case 17: {
                type = "Sdlc";
                break;
            }
            case 18: {
                type = "Ds1";
                break;
            }
            case 19: {
                type = "E1";
                break;
            }
            case 20: {
                type = "BasicISDN";
                break;
            }
            case 21: {
                type = "PrimaryISDN";
                break;
            }
            case 22: {
                type = "PropPointToPointSerial";
                break;
            }
            case 23: {
                type = "ppp";
                break;
            }
            case 24: {
                type = "SoftwareLoopback";
                break;
            }
            case 25: {
                type = "Eon";
                break;
            }
            case 26: {
                type = "Ethernet-3Mbit";
                break;
            }
            case 27: {
                type = "Nsip";
                break;
            }
            case 28: {
                type = "Slip";
                break;
            }
            case 29: {
                type = "Ultra";
                break;
            }
            case 30: {
                type = "Ds3";
                break;
            }
            case 31: {
                type = "Sip";
                break;
            }
            case 32: {
                type = "FrameRelay";
                break;
            }
            case 62: {
                type = "FastEthernet";
                break;
            }
            case 117: {
                type = "GigabitEthernet";
                break;
            }
            case 131: {
                type = "Tunnel";
                break;
            }
            default:
                break;
        }
        return type;
    }

    /**
     * Re-reads the task by id and writes the outcome onto that stored copy: failed when ret is
     * false or null and success otherwise, along with the message, update time and result from the
     * in-memory task. On failure the in-memory task is also marked failed and handed to the
     * failure store tagged "South", even when no stored copy was found.
     */
    @Override
    public void postHandle(Boolean ret) {
        Task task = this.getJob();
        String id = task.getTaskId();
        Task tempTask = this.taskDBService.queryTaskById(id);

        if (tempTask != null) {

            if (ret == null || !ret) {
                task.setTaskStatus(TaskStatus.FAILED.getValue());
                tempTask.setTaskStatus(TaskStatus.FAILED.getValue());
            } else {
                tempTask.setTaskStatus(TaskStatus.SUCCESS.getValue());
            }

            tempTask.setErrorMessage(this.getMsg());
            tempTask.setUpdateTime(new Date());

            tempTask.setResult(task.getResult());

            this.taskDBService.modifyTaskById(tempTask);
        }

        if (ret == null || !ret) {
            this.failureTaskDBService.moveTask2FailureTaskWithCheck(task, "South");

        }

    }

    /**
     * The service fields are set through these accessors; handle and postHandle call the services
     * without null checks.
     */
    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    public SflowInterfaceDBService getSflowInterfaceDBService() {
        return sflowInterfaceDBService;
    }

    public void setSflowInterfaceDBService(SflowInterfaceDBService sflowInterfaceDBService) {
        this.sflowInterfaceDBService = sflowInterfaceDBService;
    }

    public InterfaceDBService getInterfaceDBService() {
        return interfaceDBService;
    }

    public void setInterfaceDBService(InterfaceDBService interfaceDBService) {
        this.interfaceDBService = interfaceDBService;
    }

    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public PortTrafficUtils getPortTrafficUtils() {
        return portTrafficUtils;
    }

    public void setPortTrafficUtils(PortTrafficUtils portTrafficUtils) {
        this.portTrafficUtils = portTrafficUtils;
    }

}
