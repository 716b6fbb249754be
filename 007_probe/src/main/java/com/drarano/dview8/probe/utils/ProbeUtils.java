/*
 * Static helpers for the probe. A static initializer copies the simulator, probe and core settings
 * from the Spring-managed SysConfigParam into static fields. The simulator methods use those
 * fields to convert between simulated IPs and ports in both directions. Other methods resolve a
 * device id from an IP through the cache maps and ARP, judge SNMP replies and access level, turn a
 * monitor template into SNMP OID access entries, and fill a Probe with host metrics and configured
 * values.
 */
package com.drarano.dview8.probe.utils;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.MonitorTemplateBasic;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.model.template.MonitorTemplateOIDCopy;
import com.drarano.dview8.common.model.template.RelationalOids;
import com.drarano.dview8.common.utils.IpArp;
import com.drarano.dview8.common.utils.ServerUtil;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.common.utils.snmp.SnmpService;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.drarano.dview8.probe.model.monitor.SnmpOidAccess;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hyperic.sigar.OperatingSystem;
import org.hyperic.sigar.Sigar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class ProbeUtils {

    private static final Logger log = LoggerFactory.getLogger(ProbeUtils.class);

    /**
     * These prefixes are matched with startsWith. getSimulatedIp also builds addresses as prefix +
     * third + "." + last, so each prefix must already hold the first two octets and the dot after
     * them.
     */
    private static String simulatorIpPrefix;
    private static String simulator2IpPrefix;


    private static String simulatorIp;
    private static String simulator2Ip;

    private static Integer simulatorStartPort;
    private static Integer simulator2StartPort;

    private static String probeIp;

    private static String probeId;
    private static String probeName;
    private static Integer port;

    private static String coreIp;
    private static String corePort;


    /**
     * Both fields hold the standard MIB-2 sysObjectID.0 OID. isSnmpProtocolOpenPro sends a get on
     * one and a get-next on the other.
     */
    private static String soid = "1.3.6.1.2.1.1.2.0";
    private static String updateOid = "1.3.6.1.2.1.1.2.0";

    /**
     * Matches six two-digit hex pairs. The separator may be '-', ',' or ':' and can differ from
     * pair to pair.
     */
    private static String macAddressRule = "([A-Fa-f0-9]{2}[-,:]){5}[A-Fa-f0-9]{2}";

    static {
        // Runs once, when the class is first used. Later changes to SysConfigParam are not seen by
        // these fields.
        SysConfigParam config = SpringContext.getBean(SysConfigParam.class);
        ProbeUtils.simulatorIpPrefix = config.getSimulatedIpPrefix();
        ProbeUtils.simulator2IpPrefix = config.getSimulatorProIpPrefix();

        ProbeUtils.simulatorIp = config.getSimulatorIp();

        ProbeUtils.simulator2Ip = config.getSimulatorProIp();

        ProbeUtils.simulatorStartPort = config.getSimulatorStartPort();
        ProbeUtils.simulator2StartPort = config.getSimulatorProStartPort();

        ProbeUtils.probeIp = config.getProbeIp();

        ProbeUtils.probeId = config.getProbeId();
        ProbeUtils.probeName = config.getProbeName();
        ProbeUtils.port = config.getPort();

        ProbeUtils.coreIp = config.getCoreIp();
        ProbeUtils.corePort = config.getCorePort();
    }

    /**
     * <p>
     * 根据Packet中的IP来查询缓存中的DeviceId，首先从Ip-DeviceId缓存中找，如果没找到，从地址解析表中，如果还是为找到， 则调用Arp命令查询，同时更新地址解析表和Ip-deviceId缓存
     * </p>
     *
     * @param ip
     * @return deviceId
     */
    public static String getDeviceIdByPacket(String ip) {
        Map<String, String> ip2DeviceIdMap = MonitorCache.getIp2DeviceIdMap();
        Map<String, String> mac2DeviceIdMap = MonitorCache.getMac2DeviceIdMap();

        String deviceId = ip2DeviceIdMap.get(ip);
        String mac = null;
        // ARP runs only when the IP has neither a cached device id nor a cached MAC. The result is
        // upper-cased before it is cached.
        if (Utils.isEmpty(deviceId)) {
            mac = MonitorCache.getIp2MacMap().get(ip);
            if (mac == null) {
                mac = IpArp.getMacByArpCmd(ip).toUpperCase();
            }
            if (!Utils.isEmpty(mac)) {
                MonitorCache.getIp2MacMap().put(ip, mac);
            } else {
                // Caching "NA" stops later calls from repeating ARP for this IP. On those calls
                // "NA" is not empty, so it is looked up in the MAC map like a real MAC.
                MonitorCache.getIp2MacMap().put(ip, "NA");
            }
        }
        // A MAC-map hit is written back to the IP map, so the next call for this IP returns on the
        // first lookup. A miss returns null and caches nothing.
        if (Utils.isEmpty(deviceId) && !Utils.isEmpty(mac)) {
            deviceId = mac2DeviceIdMap.get(mac);
            if (Utils.isEmpty(deviceId)) {
                return null;
            } else {
                ip2DeviceIdMap.put(ip, deviceId);
            }
        }
        return deviceId;
    }

    /**
     * The byte at offset 56 is read as a count. The MAC is taken from six bytes starting one past
     * 56 + count * 18.
     */
    public static String getMacAddr(byte[] brevdata) {
        if (brevdata == null || brevdata.length <= 56) {
            return null;
        }
        // Example: brevdata[56] = 1 gives i = 74, so the MAC comes from bytes 75 to 80. A negative
        // byte makes i negative and returns null. At least one byte must follow the MAC, or null
        // is returned.
        int i = brevdata[56] * 18 + 56;
        if (i < 0 || i + 6 >= brevdata.length) {
            return null;
        }
        String sAddr = "";
        StringBuffer sb = new StringBuffer(17);
        for (int j = 1; j < 7; j++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" and not "ffffffff".
            // A single digit is padded, so 0x0A becomes "0A".
            sAddr = Integer.toHexString(0xFF & brevdata[i + j]);
            if (sAddr.length() < 2) {
                sb.append(0);
            }
            sb.append(sAddr.toUpperCase());
            if (j < 6) {
                sb.append(':');
            }
        }
        return sb.toString();
    }


    @SuppressWarnings("unused")
    public static String getSnmpPrivilege(SnmpService snmpService, String ip, Credit credit, String tagId) {
        if (LogPrint.LogPing) {
            log.info("[{}][SnmpPrivilege @ Start] IP:{}", tagId, ip);
        }
        String read_only = "read-only";
        String read_write = "read-write";
        String inaccessible = "inaccessible";
        String sysNameOid = "1.3.6.1.2.1.1.5.0";

        if (credit == null) {
            return inaccessible;
        }
        SnmpReturn localtionRead = snmpService.snmpGet(ip, sysNameOid, credit, null);
        if (LogPrint.LogPing) {
            log.info("[{}][SnmpPrivilege @ SnmpGet] IP:{},read-only:{},rs:{}", tagId, ip, isSnmpValueVaild(localtionRead), Utils.obj2JsonStr(localtionRead));
        }
        if (!isSnmpValueVaild(localtionRead)) {
            return inaccessible;
        }

        String location = getSnmpReturnValue(localtionRead);
        // Writing back the value just read means a successful set leaves the device's sysName
        // unchanged.
        SnmpReturn detectWrite = snmpService.snmpSet(ip, sysNameOid, "DisplayString", location, credit);
        if (LogPrint.LogPing) {
            log.info("[{}][SnmpPrivilege @ SnmpSet] IP:{},read-write:{},rs:{}", tagId, ip, isSnmpValueVaild(detectWrite), Utils.obj2JsonStr(detectWrite));
        }
        if (isSnmpValueVaild(detectWrite)) {
            return read_write;
        }

        return read_only;
    }

    /**
     * <p>
     * 获取probe的基本信息
     * </p>
     *
     * @param probe
     * @return Probe
     */
    public static Probe getProbeInfo(Probe probe) {
        Properties props = System.getProperties();
        // Any Throwable from the metric or host lookups is only logged. The configured fields
        // below are still set, and the probe is returned.
        try {
            Sigar sigar = new Sigar();
            probe.setCpuUsage(ServerUtil.getCpuUsage(sigar));
            probe.setMemoryUsage(ServerUtil.getMemoryUsage(sigar));
            probe.setDiskUsage(ServerUtil.getDiskUsage(sigar));
            InetAddress addr = InetAddress.getLocalHost();
            probe.setSysDescription(addr.getHostName());
            Map<String, Long> currentTrafficMap = ServerUtil.getTraffic(sigar, addr.getHostAddress());
            probe.setCurrentRxTraffic(currentTrafficMap.get("rxBytes"));
            probe.setCurrentTxTraffic(currentTrafficMap.get("txBytes"));
        } catch (Throwable e) {
            log.error(e.getMessage());
        }
        probe.setOsName(props.getProperty("os.name"));

        // A null or empty configured id falls back to "0000-0000-0000", and an empty name falls
        // back to "Local Probe".
        probe.setProbeId((probeId != null && !"".equals(probeId)) ? probeId : "0000-0000-0000");
        probe.setProbeName((Utils.isEmpty(probeName)) ? "Local Probe" : probeName);
        // The association code, location and the three device counts are fixed literals, not
        // measured values.
        probe.setAssociationCode("test-ASWSD-5845485858");
        probe.setPort(port);
        probe.setLocation("NA");
        probe.setCoreServerIp(coreIp);
        probe.setCanManagedDeviceCount(512);
        probe.setManagedDeviceCount(50);
        probe.setDiscoverDeviceCount(60);
        probe.setIp(probeIp);
        probe.setSource("DView8");
        probe.setUpdateTime(new Date());
        return probe;
    }

    private static String os() {
        OperatingSystem operatingSystem = OperatingSystem.getInstance();
        return operatingSystem.getArch();
    }

    /**
     * Null or "" gives false. String.matches needs the whole string to match, so
     * "00:1A:2B:3C:4D:5E" passes but the same text with a trailing space fails.
     */
    public static boolean isValidMac(String macStr) {
        if (macStr == null || macStr.equals("")) {
            return false;
        }
        return macStr.matches(macAddressRule);
    }

    @SuppressWarnings("unused")
    public static List<SnmpOidAccess> buildMonitorEntryOid(MonitorTemplateBasic monitorTemplate) {
        Set<SnmpOidAccess> oidSet = Sets.newHashSet();
        if (monitorTemplate == null || monitorTemplate.getMonitorItem() == null) {
            return Lists.newArrayList();
        }
        MonitorTemplateItem item = monitorTemplate.getMonitorItem();
        if (Utils.isEmpty(item.getSnmpOidList())) {
            return Lists.newArrayList();
        }

        String accessMethod = "SingleValue";
        for (MonitorTemplateOID OID : item.getSnmpOidList()) {
            RelationalOids relationalOids = OID.getRelationalOids();
            if (relationalOids != null && !Utils.isEmpty(relationalOids.getSnmpOidList())) {
                List<MonitorTemplateOIDCopy> snmpOidCopys = relationalOids.getSnmpOidList();
                List<MonitorTemplateOID> snmpOidList = transCopy2Value(snmpOidCopys);
                for (MonitorTemplateOID snmpOid : snmpOidList) {
                    accessMethod = "TableValue";
                    // buildSnmpOidAccess sets the access method from the OID's leaf flag. The
                    // value passed in here does not reach the result.
                    SnmpOidAccess oidAccessRelational = buildSnmpOidAccess(snmpOid, accessMethod);
                    oidSet.add(oidAccessRelational);
                }
            } else {
                SnmpOidAccess oidAccess = buildSnmpOidAccess(OID, accessMethod);
                oidSet.add(oidAccess);
            }
        }

        List<SnmpOidAccess> oidList = new ArrayList<SnmpOidAccess>(oidSet);

        return oidList;
    }

    /**
     * Only name, OID, value type and unit are copied into each new MonitorTemplateOID.
     */
    private static List<MonitorTemplateOID> transCopy2Value(List<MonitorTemplateOIDCopy> copys) {
        if (Utils.isEmpty(copys)) {
            return Lists.newArrayList();
        }
        List<MonitorTemplateOID> values = Lists.newArrayList();
        for (MonitorTemplateOIDCopy copy : copys) {
            MonitorTemplateOID value = new MonitorTemplateOID();
            value.setName(copy.getName());
            value.setOid(copy.getOid());
            value.setValueType(copy.getValueType());
            value.setValueUnit(copy.getValueUnit());
            values.add(value);
        }
        return values;
    }

    /**
     * Access "N", in any case, returns an empty SnmpOidAccess rather than null, and the caller
     * still adds it. A leaf flag of true gives SingleValue. A flag of false or null gives
     * TableValue.
     */
    private static SnmpOidAccess buildSnmpOidAccess(MonitorTemplateOID snmpOid, String accessMethod) {
        String options = snmpOid.getAccess();
        String syntax = snmpOid.getValueType();
        SnmpOidAccess oidAccess = new SnmpOidAccess();
        if (!"N".equalsIgnoreCase(options)) {
            if (null != snmpOid.getIsLeafNode() && snmpOid.getIsLeafNode()) {
                accessMethod = "SingleValue";
            } else {
                accessMethod = "TableValue";
            }

            oidAccess.setOid(snmpOid.getOid());
            oidAccess.setSyntax(syntax);
            oidAccess.setAccessMethod(accessMethod);
        }

        return oidAccess;
    }

    /**
     * Returns the current time; neither argument is read.
     */
    public static Date getExecuteTime(String deviceId, String monitorId) {
        return new Date();
    }

    /**
     * Checks substrings, case-sensitively except for the last test. Any value containing "null",
     * such as "nullable", is rejected, while "ERROR" passes.
     */
    public static boolean isSnmpValueVaild(String value) {
        if (value == null || value.contains("Error") || value.contains("noSuchObject") || value.contains("Exception") || value.contains("null") || value.contains("noSuchInstance") || value.equalsIgnoreCase("NOSUCHOBJECT")) {
            return false;
        }
        return true;
    }

    /**
     * True only when there is at least one binding and no binding's value equals one of the four
     * markers, ignoring case. Whole-value comparison means "Error: timeout" still counts as valid.
     */
    public static boolean isSnmpValueVaild(SnmpReturn value) {
        boolean vaild = false;
        if (value != null && !Utils.isEmpty(value.getResultObject())) {
            vaild = true;
            for (VariableBind vb : value.getResultObject()) {
                if ("noSuchObject".equalsIgnoreCase(vb.getValueStr()) || "Exception".equalsIgnoreCase(vb.getValueStr()) || "Error".equalsIgnoreCase(vb.getValueStr()) || "null".equalsIgnoreCase(vb.getValueStr())) {
                    return false;
                }
            }
        }
        return vaild;
    }

    /**
     * Only the first binding's value is returned; later bindings are ignored.
     */
    public static String getSnmpReturnValue(SnmpReturn snmpReturn) {
        if (snmpReturn != null && !Utils.isEmpty(snmpReturn.getResultObject()) && snmpReturn.getResultObject().get(0) != null) {
            return snmpReturn.getResultObject().get(0).getValueStr();
        } else {
            return null;
        }
    }

    public static String getSnmpReturnOid(SnmpReturn snmpReturn) {
        // An empty binding list returns null.
        if (snmpReturn != null && !Utils.isEmpty(snmpReturn.getResultObject()) && snmpReturn.getResultObject().get(0) != null) {
            // Only the first binding's OID is returned; later bindings are ignored.
            return snmpReturn.getResultObject().get(0).getOid();
        } else {
            return null;
        }
    }

    public static boolean isSnmpProtocolOpenPro(SnmpService snmpService, String ip, Credit credit) {
        // A missing retry is set to 1 on the caller's Credit object, so the change lasts after
        // this call.
        if (credit.getRetry() == null) {
            credit.setRetry(1);
        }
        SnmpReturn snmpReturn = snmpService.snmpGet(ip, soid, credit, null);
        if (LogPrint.LogPing) {
            // When LogPing is on, the service must be a Snmp4jProvider because of the cast in this
            // log call.
            log.info("[{}][SnmpProtocolOpenPro @ SnmpGet]3 IP:{},snmpOpen:{},rs:{}", ((Snmp4jProvider) snmpService).getTagId(), ip, isSnmpValueVaild(snmpReturn), Utils.obj2JsonStr(snmpReturn));
        }
        if (isSnmpValueVaild(snmpReturn))
            return true;

        // Falls back to get-next, so a device that lacks this exact instance still counts as open
        // if it returns a valid later object.
        snmpReturn = snmpService.snmpGetNext(ip, updateOid, credit, null);
        if (LogPrint.LogPing) {
            log.info("[{}][SnmpProtocolOpenPro @ SnmpGetNext]3 IP:{},snmpOpen:{},rs:{}", ((Snmp4jProvider) snmpService).getTagId(), ip, isSnmpValueVaild(snmpReturn), Utils.obj2JsonStr(snmpReturn));
        }
        if (isSnmpValueVaild(snmpReturn))
            return true;

        return false;
    }

    /**
     * Same as isSnmpProtocolOpenPro but with the get only and no get-next fallback.
     */
    public static boolean isSnmpProtocolOpen(SnmpService snmpService, String ip, Credit credit) {
        if (credit.getRetry() == null) {
            credit.setRetry(1);
        }
        SnmpReturn snmpReturn = snmpService.snmpGet(ip, soid, credit, null);
        if (LogPrint.LogPing) {
            log.info("[{}][SnmpProtocolOpen @ SnmpGet]3 IP:{},snmpOpen:{},rs:{}", ((Snmp4jProvider) snmpService).getTagId(), ip, isSnmpValueVaild(snmpReturn), Utils.obj2JsonStr(snmpReturn));
        }
        if (isSnmpValueVaild(snmpReturn))
            return true;
        return false;
    }

    @SuppressWarnings("unused")
    public static Boolean isValidIfSpeed(String input) {
        // Requires a numeric value below 4294967295 (2^32 - 1) that also does not start with
        // "4294" or "4,294". For example, "1000000000" passes, but "42940" fails because of its
        // prefix even though it is small.
        if (!Utils.isNumeric(input)) {
            return false;
        }
        long ifSpeedMax = 4294967295L;
        if (Long.parseLong(input) < ifSpeedMax && !input.startsWith("4294") && !input.startsWith("4,294")) {
            return true;
        }
        return false;
    }



    /**
     * The trim is used only for the emptiness check. The untrimmed IP must exactly equal one of
     * the two configured simulator IPs.
     */
    public static boolean isUsedSimulatorRealIP(String ip) {
        if (Utils.isEmpty(ip.trim())) {
            return false;
        }
        if (!ip.equals(ProbeUtils.simulatorIp) && !ip.equals(ProbeUtils.simulator2Ip)) {
            return false;
        }
        return true;
    }



    /**
     * Maps the last two octets to a port: startPort + third * 256 + fourth. With a start port of
     * 20000, an address ending in .3.7 gives 20000 + 768 + 7 = 20775. The second start port is
     * used when the IP starts with the second prefix. The IP must split into at least four numeric
     * dot parts.
     */
    public static int getSimulatedPort(String ip) {
        int rs = 0;
        int startPort = simulatorStartPort;

        if (!Utils.isEmpty(ip) && !Utils.isEmpty(simulator2IpPrefix)) {
            if (ip.startsWith(simulator2IpPrefix)) {
                startPort = simulator2StartPort;
            }
        }

        final int ipBound = 256;
        // FIXME IPv4 normal
        String[] ipIndex = ip.split("\\.");
        int thirdIndex = Integer.valueOf(ipIndex[2]);
        int forthIndex = Integer.valueOf(ipIndex[3]);
        rs = startPort + (thirdIndex * ipBound) + forthIndex;
        return rs;
    }




    /**
     * True only when a real simulator IP is found and the input starts with either configured
     * prefix.
     */
    public static boolean isSimulatedIp(String inputIp) {
        boolean result = false;

        String siumulatorRealIp = getSimulatorRealIp(inputIp);
        if (Utils.isEmpty(siumulatorRealIp)) {
            return result;
        }
        if (!Utils.isEmpty(inputIp) && inputIp.startsWith(simulatorIpPrefix)) {
            result = true;
            return result;
        }
        if (!Utils.isEmpty(inputIp) && inputIp.startsWith(simulator2IpPrefix)) {
            result = true;
        }
        return result;
    }


    /**
     * Input with the second prefix, or equal to the second real IP, gives the second simulator IP.
     * Every other input, including unrelated addresses, gives the first simulator IP.
     */
    public static String getSimulatorRealIp(String inputIp) {
        if (!Utils.isEmpty(inputIp) && !Utils.isEmpty(simulator2IpPrefix)) {
            if (inputIp.startsWith(simulator2IpPrefix)) {
                return simulator2Ip;
            }
        }
        if (simulator2Ip != null && inputIp.equals(simulator2Ip)) {
            return simulator2Ip;
        }
        return simulatorIp;
    }

    public static String getSimulatorProRealIp() {
        return simulator2Ip;
    }

    /**
     * Reverses getSimulatedPort. The second prefix and start port are chosen when the input starts
     * with the second prefix or equals the second real IP.
     */
    public static String getSimulatedIp(Integer port, String inputIp) {
        String ipPrefix = simulatorIpPrefix;
        int startPort = simulatorStartPort;

        String proIp = simulator2Ip;

        if (!Utils.isEmpty(inputIp) && !Utils.isEmpty(simulator2IpPrefix)) {
            if (inputIp.startsWith(simulator2IpPrefix)) {
                ipPrefix = simulator2IpPrefix;
                startPort = simulator2StartPort;
            }
        }
        if (proIp != null && inputIp.equals(proIp)) {
            ipPrefix = simulator2IpPrefix;
            startPort = simulator2StartPort;
        }

        final int ipBound = 256;
        // With a start port of 20000, port 20775 gives base 775, so third = 3 and last = 7,
        // producing prefix + "3.7". A port below the start port gives a negative octet.
        int base = port - startPort;
        int thirdIndex = base / ipBound;
        int lastIndex = base % ipBound;

        String ip = ipPrefix + thirdIndex + "." + lastIndex;

        return ip;
    }

    public static String getSimulatorIpPrefix() {
        return ProbeUtils.simulatorIpPrefix;
    }

    public static String getSimulator2IpPrefix() {
        return ProbeUtils.simulator2IpPrefix;
    }

    public static String getSimulatorIp() {
        return ProbeUtils.simulatorIp;
    }

    public static String getProbeIp() {
        return ProbeUtils.probeIp;
    }

    public static String getProbeId() {
        return ProbeUtils.probeId;
    }

    public static String getCoreIp() {
        return ProbeUtils.coreIp;
    }

    public static String getCorePort() {
        return ProbeUtils.corePort;
    }

}
