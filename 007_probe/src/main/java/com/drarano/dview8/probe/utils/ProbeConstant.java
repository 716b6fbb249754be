/*
 * Holds the probe's fixed values, grouped by use into nested static classes. These cover SNMP MIB
 * OID strings for system, bridge, LLDP and interface data, discovery result codes and time spans,
 * TFTP limits and a working directory, an SNMP text marker, and thread pool names. Every value is
 * a compile-time constant except TftpConstant.CURRENT_DIRECTORY, which a static block sets the
 * first time that nested class is used. The OID strings are plain text and are not consistent
 * about a leading dot, so code that compares them as text must use the same form.
 */
package com.drarano.dview8.probe.utils;

import java.io.File;

/*****
 * 常用的一些配置参数
 */
public final class ProbeConstant {
    /**
     * OIDs for MIB-II system scalars, the bridge and LLDP MIBs, and ifTable columns. Scalar
     * entries end in .0, while table column entries carry no instance suffix.
     */
    public static class PublicMibOid {
        /**
         * The system group root, parent of the seven .0 scalars that follow, from sysDescr to
         * sysServices.
         */
        public final static String SYSTEM_INFO_OID = "1.3.6.1.2.1.1";
        public final static String SYSTEM_DESCR_OID = "1.3.6.1.2.1.1.1.0";
        public final static String SYSTEM_OBJECT_OID = "1.3.6.1.2.1.1.2.0";
        public final static String SYSTEM_UPDATETIME_OID = "1.3.6.1.2.1.1.3.0";
        public final static String SYSTEM_CONTACT_OID = "1.3.6.1.2.1.1.4.0";
        public final static String SYSTEM_NAME_OID = "1.3.6.1.2.1.1.5.0";
        public final static String SYSTEM_LOCAL_OID = "1.3.6.1.2.1.1.6.0";
        public final static String SYSTEM_SERVICES_OID = "1.3.6.1.2.1.1.7.0";
        public final static String BRIDGE_ADDRESS_OID = ".1.3.6.1.2.1.17.1.1.0";
        /**
         * Same string as IF_PHYS_ADDRESS and PORT_MAC below, the ifTable physical address column.
         */
        public final static String BRIDGE_ADDRESS_OID_2 = ".1.3.6.1.2.1.2.2.1.6";
        public final static String LLDP_CLASSIS_ID = ".1.0.8802.1.1.2.1.3.2.0";
        /**
         * The constant two lines below holds this same string, so the two cannot be told apart by
         * value.
         */
        public final static String DGS_1210_24_OID = ".1.3.6.1.4.1.171.10.76.10"; // DGS1210
        // 24
        public final static String DGS_3120_24TC_OID = ".1.3.6.1.4.1.171.10.76.10";

        public final static String NUM_PORTS = ".1.3.6.1.2.1.17.1.2.0";
        public final static String IF_PHYS_ADDRESS = ".1.3.6.1.2.1.2.2.1.6";
        public final static String PORT_INDEX = ".1.3.6.1.2.1.2.2.1.1"; // 索引字段
        public final static String PORT_NAME = ".1.3.6.1.2.1.31.1.1.1.1";
        public final static String PORT_DESCR = ".1.3.6.1.2.1.2.2.1.2";
        public final static String PORT_MAC = ".1.3.6.1.2.1.2.2.1.6";
        public final static String PORT_LINK_STATUS = ".1.3.6.1.2.1.2.2.1.8"; // 端口链路状态
        public final static String PORT_SPEED = ".1.3.6.1.2.1.2.2.1.5"; // 端口速率

        // LLDP邻居端口信息
        public final static String LLDP_LOCAL_CHASSISID_SUBTYPE = ".1.0.8802.1.1.2.1.3.1.0"; // LLDP本地ChassisID类型
        public final static String REMTABLE_CHASSISID_SUBTYPE = ".1.0.8802.1.1.2.1.4.1.1.4"; // LLDP远端设备ChassisID类型
        public final static String REMTABLE_CHASSISID = ".1.0.8802.1.1.2.1.4.1.1.5"; // LLDP远端设备ChassisID
        public final static String REMTABLE_PORTID_SUBTYPE = ".1.0.8802.1.1.2.1.4.1.1.6"; // LLDP邻居出获id类型
        public final static String REMTABLE_PORTID = ".1.0.8802.1.1.2.1.4.1.1.7"; // LLDP邻居出口id
        public final static String LOCAL_PORTID_SUBTYPE = "1.0.8802.1.1.2.1.3.7.1.2"; // 本地出口id类型
        public final static String LOCAL_PORTID = ".1.0.8802.1.1.2.1.3.7.1.3"; // 本地出口id
        public final static String LOCAL_PORTDESC = ".1.0.8802.1.1.2.1.3.7.1.4"; // 本地端口dec

        // DOT1Q-BRIDGE-MIB::dot1qTpFdbPort
        public final static String Q_FDB_PORT = ".1.3.6.1.2.1.17.7.1.2.2.1.2"; // 桥接口地址映射到中继接口的端口
        // DOT1Q-BRIDGE-MIB::dot1qTpFdbStatus
        public final static String Q_FDB_STATUS = ".1.3.6.1.2.1.17.7.1.2.2.1.3"; // 桥接端口地址状态

        // dot1dTpFdbPort
        public final static String FDB_PORT = ".1.3.6.1.2.1.17.4.3.1.2"; // 桥接口地址映射到中继接口的端口
        // dot1dTpFdbStatus
        public final static String FDB_STATUS = ".1.3.6.1.2.1.17.4.3.1.3"; // 桥接端口地址状态

        // dot1dBasePortIfIndex
        public final static String DOT1D_BASE_PORT_IF_INDEX = "1.3.6.1.2.1.17.1.4.1.2";

        // STPPortState
        public final static String STP_PORT_STATE = ".1.3.6.1.2.1.17.2.15.1.3";

        /**
         * These LACP columns sit under an enterprise subtree rather than a standard MIB, so only
         * devices that implement that subtree answer them.
         */
        public final static String LACP_PORT_INDEX = ".1.3.6.1.4.1.171.11.117.1.1.2.9.3.1.1"; // LACP端口号
        public final static String LACP_MASTER_PORT_INDEX = ".1.3.6.1.4.1.171.11.117.1.1.2.9.3.1.3"; // 作为聚合逻辑端口号的物理端口号
        public final static String LACP_PORT_LIST = ".1.3.6.1.4.1.171.11.117.1.1.2.9.3.1.4"; // 体现聚合组关系的物理端口列表
        public final static String LACP_PORT_TYPE = ".1.3.6.1.4.1.171.11.117.1.1.2.9.3.1.6"; // 端口作为Master端口或Slave端口的状态,1-master, 2-slave
        public final static String LACP_PORT_STATE = ".1.3.6.1.4.1.171.11.117.1.1.2.9.3.1.7"; // 端口是否已经加入聚合组,1-yes, 2-no
    }

    /**
     * Discovery settings: scan method names, size and retry limits, time spans in milliseconds and
     * device classification codes. The spans are int products except the 30-day one. Thirty days
     * is 1000*60*60*24*30 = 2,592,000,000, which is above the int maximum of 2,147,483,647, so
     * that product starts from 1000L and is computed as a long. The one-week value, 604,800,000,
     * still fits in an int.
     */
    public static class DiscoveryConstant {
        public static final String DISCOVERY_DEVICE_INFO = "deviceInfo";
        public static final String DISCOVERY_TOPOLOGY_INFO = "topologyInfo";

        // 按IP段扫描
        public static final String RANGE_METHOD = "range";
        // 按协议范围扫描
        public static final String PROTOOL_METHOD = "protocol";
        //每次扫描存储的设备最大数
        public static final int MAX_DEVICES_SIZE = 5000;
        //获取拓扑时扫描重传的最大次数
        public static final int MAX_TOPO_SEND_SIZE = 2;
        //一小时转化为毫秒
        public static final int ONE_HOUR_MS = 1000 * 60 * 60;
        //一天转化为毫秒
        public static final int ONE_DAY_MS = 1000 * 60 * 60 * 24;
        //一周转化为毫秒
        public static final int ONE_WEEK_MS = 1000 * 60 * 60 * 24 * 7;
        //30天转化为毫秒
        public static final long DAY_30_MS = 1000L * 60 * 60 * 24 * 30;
        //设备分类
        public static final Integer DEVICE_FIND = 9;
        /**
         * The classification codes are boxed Integer objects, so compare them with equals; ==
         * compares object identity, not value.
         */
        public static final Integer DEVICE_EXIST = 0;
        public static final Integer DEVICE_ADD = 1;
        public static final Integer MULTI_IP_DEVICE = 2;
        public static final Integer MULTI_MAC_DEVICE = 3;
        public static final Integer IGNORE_DEVICE = 4;
        public static final Integer DEVICE_DISAPPEAR = -1;
        public static final Integer DEVICE_DISAPPEAR_MANAGER = -2;
        public static final Integer DEVICE_SIMULATOR_NUM = 10;

        public static final String PROBE_ONLINE = "online";
        public static final String PROBE_OFFLINE = "offline";
    }

    /**
     * Interface OIDs written without a leading dot. The first entries are ifTable columns for
     * identity, status and 32-bit counters; the later ones are ifXTable columns for names, speed
     * in megabits and 64-bit HC counters.
     */
    public static class PublicPortMibOid {
        // 接口基础信息
        public static final String IF_INDEX = "1.3.6.1.2.1.2.2.1.1";
        public static final String IF_DESCR = "1.3.6.1.2.1.2.2.1.2";
        public static final String IF_TYPE = "1.3.6.1.2.1.2.2.1.3";
        public static final String IF_SPEED = "1.3.6.1.2.1.2.2.1.5";
        public static final String IF_MAC_ADDRESS = "1.3.6.1.2.1.2.2.1.6";
        public static final String IF_ADMIN_STATUS = "1.3.6.1.2.1.2.2.1.7";
        public static final String IF_LINK_STATUS = "1.3.6.1.2.1.2.2.1.8";

        // 接口数据信息--包
        public static final String IF_IN_OCTETS = "1.3.6.1.2.1.2.2.1.10";
        public static final String IF_IN_UCAST_PKTS = "1.3.6.1.2.1.2.2.1.11";
        public static final String IF_IN_NUCAST_PKTS = "1.3.6.1.2.1.2.2.1.12";
        public static final String IF_IN_DISCARDS = "1.3.6.1.2.1.2.2.1.13";
        public static final String IF_IN_ERRORS = "1.3.6.1.2.1.2.2.1.14";
        public static final String IF_IN_UNKNOW_PROTOS = "1.3.6.1.2.1.2.2.1.15";

        public static final String IF_OUT_OCTETS = "1.3.6.1.2.1.2.2.1.16";
        public static final String IF_OUT_UCAST_PKTS = "1.3.6.1.2.1.2.2.1.17";
        public static final String IF_OUT_NUCAST_PKTS = "1.3.6.1.2.1.2.2.1.18";
        public static final String IF_OUT_DISCARDS = "1.3.6.1.2.1.2.2.1.19";
        public static final String IF_OUT_ERRORS = "1.3.6.1.2.1.2.2.1.20";

        // 接口扩展信息
        public static final String IFX_NAME = "1.3.6.1.2.1.31.1.1.1.1";
        public static final String IFX_HIGH_SPEED = "1.3.6.1.2.1.31.1.1.1.15";
        public static final String IFX_HC_IN_OCTETS = "1.3.6.1.2.1.31.1.1.1.6";
        public static final String IFX_HC_OUT_OCTETS = "1.3.6.1.2.1.31.1.1.1.10";
        public static final String IFX_HC_IN_UCAST_PKTS = "1.3.6.1.2.1.31.1.1.1.7";
        public static final String IFX_HC_OUT_UCAST_PKTS = "1.3.6.1.2.1.31.1.1.1.11";
        /**
         * In ifXTable, columns 8 and 12 are the high-capacity multicast packet counters, and 9 and
         * 13 are the broadcast ones.
         */
        public static final String IFX_HC_IN_MUTIL_PKTS = "1.3.6.1.2.1.31.1.1.1.8";
        public static final String IFX_HC_OUT_MUTIL_PKTS = "1.3.6.1.2.1.31.1.1.1.12";
        public static final String IFX_HC_IN_BROADCAST_PKTS = "1.3.6.1.2.1.31.1.1.1.9";
        public static final String IFX_HC_OUT_BROADCAST_PKTS = "1.3.6.1.2.1.31.1.1.1.13";

    }

    /**
     * A full TFTP packet is 516 bytes: 512 data bytes plus a 4-byte header made of a 2-byte opcode
     * and a 2-byte block number. A data packet shorter than that carries the last block.
     */
    public static class TftpConstant {
        /**
         * Maximum size of a TFTP data packet.
         */
        public static final int MAX_DATA_LENGTH = 512;
        /**
         * Maximum size of a TFTP packet.
         */
        public static final int MAX_PACKET_LENGTH = 516;

        /**
         * Maximum number of timeouts for file transfer
         */
        public static final int MAX_TIMEOUTS = 3;
        public static final int MAX_INVALIDS = 5;
        public static final int TIMEOUT = 5000;
        /**
         * Not final; the static block below assigns it once, when TftpConstant is first
         * initialized. It ends with a separator so a file name can be appended directly.
         */
        public static String CURRENT_DIRECTORY;

        static {
            // new File("").getAbsolutePath() resolves to the process working directory, so a probe
            // started in /opt/probe keeps files under /opt/probe/tftpfile/.
            File fileDir = new File(new File("").getAbsolutePath() + File.separator + "tftpfile");
            if (!fileDir.exists()) {
                // mkdir creates only the last path level, which is enough here because the parent
                // is the existing working directory.
                fileDir.mkdir();
            }
            CURRENT_DIRECTORY = fileDir.getAbsolutePath() + File.separator;
        }
    }

    public static class SnmpInfo{
        /**
         * Matches the text SNMP4J gives a noSuchObject exception value, so it can be compared with
         * a variable's toString.
         */
        public static final String NO_SUCH_OBJECT = "noSuchObject";
    }

    /**
     * Plain name strings; nothing in this class creates threads or pools.
     */
    public static class ThreadPoolName {
        public static final String PREFIX_NAME = "pb-";
        public static final String REST_REQUEST_TASK = "rest-request-task";
        public static final String ACQUIRE_API_TASK = "acquire-task";
        public static final String IMMEDIATE_API_TASK = "immediate-task";
        public static final String DISOCVERY_DEV_API_TASK = "dis-dev-task";
        public static final String DISOCVERY_TOPO_API_TASK = "dis-topo-task";
        public static final String MONITOR_API_TASK = "monitor-task";
        public static final String CONFIG_API_TASK = "config-task";
        public static final String TOOL_DETECT_API_TASK = "tool_detect_task";

        public static final String DISOCVERY_ATTRIBUTE_API_TASK = "dis-attr-task";

        public static final String DISCOVERY_THREAD_POOL = "dis-pool-t";
        public static final String ATTRIBUTE_THREAD_POOL = "attr-pool-t";
        public static final String MONITOR_THREAD_POOL = "mon-pool-t";
        public static final String WMI_MON_THREAD_POOL = "wmi-mon-t";

        public static final String PING_THREAD_POOL = "ping-pool-t";
        public static final String BATCH_CONFIG_THREAD_POOL = "b-config-pool-t";
        public static final String SINGLE_CONFIG_THREAD_POOL = "s-config-pool-t";
        public static final String SCHEDULE_PING = "schedule_ping";
        public static final String SCHEDULE_MONITOR = "schedule_monitor";
        public static final String TFTP_RECEIVE_POOL = "tftp-recv-t";
        public static final String TFTP_SEND_POOL = "tftp-send-t";

        public static final String TOOL_PING_POOL = "tool-ping-pool";
        public static final String TOOL_CLI_POOL = "tool-cli-pool";
        public static final String SCRIPT_THREAD_POOL = "script-pool";
    }
}
