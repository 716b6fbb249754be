/*
 * Holds shared constants for the rest of the program: string, integer and long values grouped into
 * nested static classes. The groups cover status codes, task-type message keys, permission keys,
 * lock keys, regular expressions, date patterns, time spans and license codes. The only logic is
 * one static initializer, which fills a list of real-time monitor ids when its nested class is
 * first loaded. Callers compare incoming strings or numbers against these values, so each value
 * must match exactly, case and separators included. Several groups reuse the same raw value with
 * different meanings, so a value is only meaningful together with its group.
 */
package com.drarano.dview8.common.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so the implicit
 * public one exists, but every member is static and is reached through the class name, for example
 * DViewConstant.TaskStatus.RUNNING. The static final String and primitive fields are compile-time
 * constants, so Java copies their values into each class that references them. Changing a value
 * here therefore means recompiling those callers as well, or they keep the old text.
 */
public final class DViewConstant {

    /**
     * Plain literal with a capital "ID"; comparisons with String.equals are case-sensitive, so
     * "PublicId" would not match.
     */
    public static final String publicId = "PublicID";
    /**
     * Fixed identifier string in UUID layout, kept as an opaque value; only an exact string match
     * against it means anything.
     */
    public static final String adminUserId = "59171d56-e6b4-4789-90ff-a7a27fd48548";
    /**
     * An int equal to 3. It is separate from LoginError.LockTime, which is 10, so the two must not
     * be used in place of each other.
     */
    public static final int lockTime = 3;
    /**
     * 常用类，公共字段
     */
    public static final class Common {
        /**
         * 单个文档大小限制为 20000000 字节
         */
        public static final long MAX_DOCUMENT_SIZE = 20000000;

        /**
         * 删除历史数据接口最小保留量
         */
        public static final long DELETE_DOCUMENT_SIZE = 1000000;

        /**
         * Database 查询语句最大量 20000 行
         */
        public static final int QUERY_MAX_SIZE = 20000;

        /**
         * SFLOW 查询语句最大量 10W 行
         */
        public static final int SFLOW_MAX_SIZE = 100000;

        /**
         * Holds "N/A" with a slash, unlike ConfigOidMethod.NA, which is "NA". A check against one
         * never matches text built from the other.
         */
        public static final String NA = "N/A";

        /**
         * Holds upper-case "OR", while AND below holds mixed-case "And". An exact equals against
         * "AND" therefore fails, and only equalsIgnoreCase would treat the two styles alike.
         */
        public static final String OR = "OR";

        public static final String AND = "And";

        /**
         * DAILY, WEEKLY and MONTHLY here hold the same text as TimeType.DAILY, WEEKLY and MONTHLY.
         * Either group's constant compares equal to a value built from the other.
         */
        public static final String DAILY = "Daily";

        public static final String WEEKLY = "Weekly";

        public static final String MONTHLY = "Monthly";

        public static final String SPECIFIC = "Specific";

        /**
         * NORTH and SOUTH are capitalized words; exact-case comparison applies.
         */
        public static final String NORTH = "North";

        public static final String SOUTH = "South";

        /**
         * Upper-case sort keywords, in the same case SQL uses for ORDER BY, so they can be placed
         * directly after a column name.
         */
        public static final String ASC = "ASC";

        public static final String DESC = "DESC";

        /**
         * "UTC" is an identifier that both ZoneId.of and TimeZone.getTimeZone accept, so it can be
         * passed straight to either.
         */
        public static final String DEFAULT_TIMEZONE = "UTC";

        /**
         * SUPPORTED is a suffix of "Not Supported". A contains or endsWith test for SUPPORTED also
         * matches NOT_SUPPORTED, so equals is needed to tell them apart.
         */
        public static final String NOT_SUPPORTED = "Not Supported";

        public static final String SUPPORTED = "Supported";

        /**
         * ON and OFF are upper-case. SourceType.ON holds lower-case "on", so the two groups do not
         * compare equal.
         */
        public static final String ON = "ON";

        public static final String OFF = "OFF";

        public static final String NO = "NO";

        /**
         * ENABLE and DISABLE are capitalized words. DISABLE equals InterfaceStatus.DISABLE, so a
         * "Disable" string means the same text in both groups.
         */
        public static final String ENABLE = "Enable";

        public static final String DISABLE = "Disable";

        public static final String ACTIVE = "Active";

        /**
         * LENGTH_MIN and LENGTH_MAX are boxed Integer values, 1 and 100. They auto-unbox in
         * comparisons such as length <= LENGTH_MAX, and never throw there because both are
         * non-null.
         */
        public static final Integer LENGTH_MIN = 1;

        public static final Integer LENGTH_MAX = 100;
    }

    /**
     * 日期格式与正则表达式
     */
    public static class RegularString {
        /**
         * Date-time pattern letters as used by SimpleDateFormat and DateTimeFormatter. "MM" is
         * month and "mm" is minutes, "HH" is the 24-hour clock, and formatted output is always 19
         * characters long.
         */
        public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
        /**
         * Despite the name, this pattern holds only the time of day, giving 8 characters in the
         * form hours:minutes:seconds, with no date part.
         */
        public static final String DATE_TIME = "HH:mm:ss";
        /**
         * Despite the name, this pattern holds only the date, giving 10 characters in the form
         * year-month-day, with no time part.
         */
        public static final String DATE_TIME_FORMAT = "yyyy-MM-dd";
        /**
         * Runs from year down to seconds with no separators, giving a 14-digit string. Fixed-width
         * fields ordered largest first mean lexical order of two formatted values equals
         * chronological order.
         */
        public static final String DATE_HOUR_FORMAT = "yyyyMMddHHmmss";
        public static final String DEFAULT_EMAIL = "^[A-Za-z0-9_!#$%&'*+/=?`{|}~^-]+(?:\\.[A-Za-z0-9_!#$%&'*+/=?`{|}~^-]+)*@[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)*$";
        // 至少包含字母和数字，可含特殊字符，6-30位
        public static final String DEFAULT_PASSWORD = "^(?![^A-Za-z]+$)(?![^0-9]+$)[\\x21-\\x7e]{6,30}$";
        // 以数字或字母开头和结尾
        public static final String DEFAULT_USERNAME = "^[0-9a-zA-Z][\\x21-\\x7e]{1,28}[0-9a-zA-Z]$";
        /**
         * The whole input must match, with between 3 and 20 characters taken from the bracketed
         * set.
         */
        public static final String DEFAULT_PHONE = "^[\\d-+()\\s]{3,20}$";
    }

    /**
     * 探测工具
     */
    public static final class DetectionTool {
        /**
         * Capitalized values. PROBE holds the same "Probe" text as ServerType.PROBE, so the two
         * compare equal.
         */
        public static final String PROBE = "Probe";
        public static final String AGENT = "Agent";
        public static final String UNKNOWN = "Unknown";
    }

    /**
     * 告警类型
     */
    public static final class AlarmType {
        /**
         * Capitalized level names. INFO is "Info", while SyslogSeverity uses "Informational", so
         * those two do not compare equal. WARNING and CRITICAL hold the same text as their
         * SyslogSeverity counterparts.
         */
        public static final String NORMAL = "Normal";
        public static final String INFO = "Info";
        public static final String WARNING = "Warning";
        public static final String CRITICAL = "Critical";
        public static final String TOTAL = "Total";
    }

    /**
     * The same seven strings as DevicePortEventType, which differs only in field-name style. A
     * value from either group compares equal to the other, so edits to one set must be mirrored in
     * the other.
     */
    public static final class InterfaceMonitorType {

        public static final String RX_TRAFFIC = "rxTraffic";
        public static final String TX_TRAFFIC = "txTraffic";
        public static final String RX_PACKAGE = "rxPackage";
        public static final String TX_PACKAGE = "txPackage";
        public static final String UTILIZATION = "utilization";
        public static final String ERRORS = "errors";
        public static final String DISCARDS = "discards";
    }

    /**
     * 任务状态
     */
    public static final class TaskStatus {
        /**
         * Status codes are digit strings compared as text. Lexical order puts "10" before "2", so
         * these values only sort numerically while every code stays a single digit, as the ten
         * codes "0" to "9" here do.
         */
        public static final String CREATE = "0";
        public static final String RUNNING = "1";
        public static final String SUCCESS = "2";
        public static final String FAILED = "3";
        public static final String TIMEOUT = "4";
        public static final String UNKNOWN = "5";
        public static final String END = "6";
        public static final String WAITTING = "7";
        public static final String WAIT_PROBE_HANDLE = "8";
        public static final String PROBE_HANDLING = "9";
    }

    /**
     * 当异步任务为配置任务时,配置任务的状态
     */
    public static final class ConfigTaskStatus {
        /**
         * Reuses the digits "0" to "3" with meanings different from TaskStatus. For example, "3"
         * means END here but FAILED there, and "1" means ACTIVE here but RUNNING there. A bare
         * code is only meaningful with its group.
         */
        public static final String INACTIVE = "0";
        public static final String ACTIVE = "1";
        public static final String PAUSE = "2";
        public static final String END = "3";
    }

    /**
     * Several values contain spaces, such as "Waiting Reboot" and "Immediate Rebooting".
     * Comparisons must keep the space and the capital letters exactly.
     */
    public static final class DeviceLastResultStatus {
        public static final String WAITING = "Waiting";
        public static final String DOING = "Doing";
        public static final String WAITING_REBOOT = "Waiting Reboot";
        public static final String REBOOTING = "Rebooting";
        public static final String IMMEDIATE_REBOOTING = "Immediate Rebooting";
        public static final String END = "End";
    }

    /**
     * Full sentence-like texts with colons and hyphens. They are matched as whole strings, so
     * changing any character, spacing included, makes stored values stop matching.
     */
    public static final class DeviceLastResult {
        public static final String WAITING_BACKUP = "Waiting for backup";
        public static final String WAITING_RESTORE = "Waiting for restore";
        public static final String WAITING_UPGRADE = "Waiting for upgrade";
        public static final String UPGRADE_SEND_FILE = "Upgrading: Sending firmware-file";
        public static final String UPGRADE_WAITING_RESTART = "Upgrading: Waiting to reboot manually";
        public static final String RESTORE_SEND_FILE = "Restoring: Sending restore-file";
        public static final String BACKUP_RECEIVE_FILE = "Backuping: Receiving backup-file";
    }

    /**
     * 配置任务状态
     */
    public static final class ConfigResultStatus {
        /**
         * "Failed To Deliver" starts with the text of FAILED, and "Partially Delivered" contains
         * the text of DELIVERED. Prefix or substring checks would conflate them, so only equals
         * separates each status.
         */
        public static final String DELIVERING = "Delivering";
        public static final String DELIVERED = "Delivered";
        public static final String FAILED_DELIVER = "Failed To Deliver";
        public static final String PARTIALLY_DELIVER = "Partially Delivered";
        public static final String DONE = "Done";
        public static final String FAILED = "Failed";
        public static final String TERMINATED = "Task Terminated";
        public static final String PARTIALLY_DONE = "Partially Done";
    }

    /**
     * Message-type keys. Most use hyphens, some use underscores ("device_list", "core_heart"), and
     * a few mix styles. Each key is recognized only in its exact form, so a hyphen cannot be
     * swapped for an underscore.
     */
    public static final class TaskType {
        public static final String CS_ACK_PROBE_ONLINE = "coreserver-ack-probe-online";
        public static final String PROBE_ONLINE = "probe-online";
        public static final String PROBE_OFFLINE = "probe-offline";
        public static final String PROBE_DETAILS = "probe-details";
        public static final String CS_ONLINE = "coreserver-online";
        public static final String ADD_DISCOVERY = "add-discovery";
        public static final String UPDATE_DISCOVERY = "update-discovery";
        public static final String REMOVE_DISCOVERY = "remove-discovery";

        // 远程探测任务
        public static final String TOOL_DETECT = "tool-detect";
        // 远程SNMP操作任务
        public static final String SNMP_OPERATION = "snmp-operation";
        /**
         * Uses a hyphen and then an underscore in the same key, and must be sent and matched
         * exactly so.
         */
        public static final String QUICK_CONFIG_COMPLEX = "quick-config_complex";
        public static final String REMOVE_DEVICES = "remove-devices";
        public static final String ADD_MANAGED_DEVICES = "add-managed-devices";
        public static final String REMOVE_MANAGED_DEVICES = "remove-managed-devices";
        /**
         * Underscore form, unlike the hyphenated DEVICE_MONITOR and DEVICE_PORT keys around it.
         */
        public static final String DEVICE_LIST = "device_list";
        public static final String DEVICE_MONITOR = "device-monitor";
        public static final String DEVICE_PORT = "device-port";
        public static final String DEVICE_SYSLOG = "device-syslog";
        public static final String DEVICE_TRAP = "device-trap";
        public static final String DEVICE_PING = "device-ping";
        public static final String DEVICE_ATTRIBUTE = "device-attribute";

        public static final String ADD_REAL_DEVICE_MONITORS = "add-real-device-monitors";
        public static final String REMOVE_REAL_DEVICE_MONITORS = "remove-real-device-monitors";
        public static final String UPDATE_REAL_DEVICE_MONITORS = "update-real-device-monitors";
        public static final String UPDATE_CORE_SERVER_CACHES = "update-core-server-caches";
        public static final String ADD_DEVICE_TEMPLATES = "add-device-templates";
        public static final String UPDATE_DEVICE_TEMPLATES = "update-device-templates";
        public static final String ADD_MONITOR_TEMPLATES = "add-monitor-templates";
        public static final String UPDATE_MONITOR_TEMPLATES = "update-monitor-templates";
        public static final String REMOVE_MONITOR_TEMPLATES = "remove-monitor-templates";
        public static final String ADD_PANEL_TEMPLATES = "add-panel-templates";
        public static final String UPDATE_PANEL_TEMPLATES = "update-panel-templates";
        public static final String REMOVE_PANEL_TEMPLATES = "remove-panel-templates";
        public static final String UPDATE_ATTRIBUTE_TEMPLATES = "update-attribute-templates";
        public static final String ADD_ATTRIBUTE_TEMPLATES = "add-attribute-templates";
        public static final String ADD_FORWARD_TRAPS = "add-forward-traps";
        public static final String REMOVE_FORWARD_TRAPS = "remove-forward-traps";
        public static final String UPDATE_FORWARD_TRAPS = "update-forward-traps";
        public static final String ADD_FORWARD_SYSLOGS = "add-forward-syslogs";
        public static final String REMOVE_FORWARD_SYSLOGS = "remove-forward-syslogs";
        public static final String UPDATE_FORWARD_SYSLOGS = "update-forward-syslogs";
        public static final String ADD_CREDIT = "add-credit";
        public static final String UPDATE_CREDIT = "update-credit";
        public static final String REMOVE_CREDIT = "remove-credit";

        public static final String ADD_ACCOUNT_CREDIT = "add-account-credit";

        public static final String ADD_REAL_TIME_MONITOR = "add-real-time-monitor";
        public static final String REMOVE_REAL_TIME_MONITOR = "remove-real-time-monitor";
        public static final String UPDATE_REAL_TIME_MONITOR = "update-real-time-monitor";

        public static final String ADD_ATTRIBUTE_INFO = "add-attribute-info";

        public static final String ADD_TOPOLOGY_INFO = "add-topology-info";
        public static final String ADD_INTERFACES = "add-interfaces";
        /**
         * ADD_FLOWDATAGRAM holds the plural "add-flowdatagrams". ADD_NETFLOW below holds
         * "add-newflow". Matching is on the string values, not the field names.
         */
        public static final String ADD_FLOWDATAGRAM = "add-flowdatagrams";
        public static final String ADD_NETFLOW = "add-newflow";

        // 同步信息任务
        public static final String SYNC_CREDIT = "sync-credit";
        public static final String SYNC_DISCOVERY = "sync-discovery";

        public static final String SYNC_BASIC_DEVICE = "sync-basic-device";
        public static final String SYNC_DEVICE_TEMPLATE = "sync-device-template";
        public static final String SYNC_MONITOR_TEMPLATE = "sync-monitor-template";
        public static final String SYNC_PANEL_TEMPLATE = "sync-panel-template";
        public static final String SYNC_ATTRIBUTE_TEMPLATE = "sync-attribute-template";
        public static final String ADD_DISCOVERY_SCHEDULE = "add-discovery-schedule";

        // managed-probe-数据库
        public static final String MODIFY_PROBE = "modify-probe";
        public static final String DISABLE_PROBE = "disable-probe";
        public static final String SHUTDOWN_PROBE = "shutdown-probe";
        public static final String UPDATE_NETWORK_PROBES = "update-network-probes";
        public static final String START_PROBE = "start-probe";
        public static final String CLEAR_PROBE_DATA = "clear-probe-data";

        // manged-服务器
        public static final String UPDATE_CORESERVER_INFO = "update-coreserver-info";

        // managed-配置项
        public static final String ADD_ADVANCED_CONFIG = "add-advanced-config";
        public static final String ADD_QUICK_CONFIG = "add-quick-config";
        public static final String UPDATE_DEVICE_STATUS = "update-device-status";
        public static final String ADD_FIRMWARE_UPGRADE = "add-firmware-upgrade";
        /**
         * The value "add-firmware-reboot" omits the word upgrade that the field name carries.
         * Matching is on this value.
         */
        public static final String ADD_FIRMWARE_UPGRADE_REBOOT = "add-firmware-reboot";
        public static final String ADD_CONFIG_BACKUP = "add-config-backup";
        public static final String ADD_CONFIG_RESTORE = "add-config-restore";
        public static final String ADD_ACTION_CLI = "add-action-cli";
        public static final String CLEAR_CACHE = "clear-cache";
        public static final String ADD_RESTORE_CHECK_BACKUP = "add-restore-check-backup";

        public static final String EXECUTE_PING = "execute-ping";
        public static final String TOOL_CLI = "tool-cli";

        public static final String DEVICE_DATA_GET = "device_data_get";

        /**
         * These two keys are lower-case except for the capital "I" in "Invalid". A case-sensitive
         * comparison needs that capital.
         */
        public static final String ADD_LICENSE_NETWORK_INVALID = "add_license_network_Invalid";
        public static final String REMOVE_LICENSE_NETWORK_INVALID = "remove_license_network_Invalid";

        // 获取探针日志
        public static final String PROBE_SYSTEM_LOG = "probe_system_log";

        // 探针请求任务
        public static final String REQUEST_TASK = "request_task";

        // 文件分析任务
        public static final String FILE_CHECK = "file_check";

        // 探针预警任务
        public static final String PROBE_ACTION_SCRIPT = "probe_action_script";
        // 服务器预警任务
        public static final String CORESERVICE_ACTION_SCRIPT = "coreservice_action_script";

        /**
         * The heart keys use underscores, like PROBE_SYSTEM_LOG and REQUEST_TASK, rather than the
         * hyphens of the older keys above.
         */
        public static final String CORE_HEART = "core_heart";

        public static final String PROBE_HEART = "probe_heart";

        public static final String IMMEDIATELY_DEVICE_MONITOR = "immediately_device_monitor";

        public static final String MODIFY_CORESERVER_ADDRESS = "modify_coreserver_address";

        public static final String SHUTDOWN_CORESERVER = "shutdown_coreserver";

        // DDP协议
        public static final String DDP_PROTOCOL = "ddp_protocol";

        /**
         * The two WMI keys are capitalized words joined by hyphens, unlike the all-lower-case keys
         * elsewhere in this group.
         */
        public static final String WMI_WIN32_INFO = "Wmi-Win32-Info";

        public static final String WMI_DISCOVERY = "Wmi-Discovery";

    }

    /**
     * Run types are digit strings "0" to "3". They overlap numerically with TaskStatus and
     * ConfigTaskStatus but carry different meanings.
     */
    public static final class DeviceRunType {

        public static final String UNMANAGED = "0";
        public static final String MANAGED = "1";
        public static final String IGNORED = "2";
        public static final String CONFLICTED = "3";
    }

    /**
     * Boxed Integer codes, not contiguous: 0 to 6 and 9, plus -1 to -4, with 7 and 8 unused. Every
     * value lies in the range -128 to 127 that Integer.valueOf caches, so == happens to agree with
     * equals here. Unboxing a null Integer for comparison still throws NullPointerException.
     */
    public static final class DeviceDiscoveryStatus {

        /**
         * 历史发现状态
         */
        public static final Integer EXISTENCE = 0;

        /**
         * 新增
         */
        public static final Integer NEW = 1;

        /**
         * IP匹配
         */
        public static final Integer MULTI_IP = 2;

        /**
         * Mac匹配
         */
        public static final Integer MULTI_MAC = 3;

        /**
         * 忽略的设备
         */
        public static final Integer IGNORANCE = 4;

        /**
         * 探测过的设备
         */
        public static final Integer DISCOVERED = 9;

        /**
         * 已消失的未管理设备
         */
        public static final Integer DISAPPEAR_UNMANAGED = -1;

        /**
         * 已消失的已管理设备
         */
        public static final Integer DISAPPEAR_MANAGED = -2;

        /**
         * 能被 PING 发现的设备
         */
        public static final Integer PING_REACHABLE = -3;

        /**
         * Negative like PING_REACHABLE, while WMI_REACHABLE is 5 and SNMP_WMI_REACHABLE is 6. A
         * sign test such as status < 0 therefore groups SNMP with PING and the disappeared states,
         * not with WMI.
         */
        public static final Integer SNMP_REACHABLE = -4;
        /**
         * 能被 WMI 发现的设备
         */
        public static final Integer WMI_REACHABLE = 5;

        /**
         * The combined SNMP and WMI code, 6, sits right after WMI_REACHABLE, 5. SNMP alone is -4,
         * so the three reachability codes do not form a run.
         */
        public static final Integer SNMP_WMI_REACHABLE = 6;
    }

    // 通讯方式
    public static final class ConfigMethod {
        /**
         * SNMP, CLI and WMI hold the same text as the CreditType entries of the same names. HTTP
         * holds "HTTP(S)" with parentheses, so it needs Pattern.quote if it is ever used inside a
         * regular expression.
         */
        public static final String SNMP = "SNMP";
        public static final String CLI = "CLI";
        public static final String WMI = "WMI";
        public static final String HTTP = "HTTP(S)";
    }

    // 访问方式
    public static final class SnmpAccessMode {
        /**
         * Lower-case values. NOT_SUPPORT contains a space, while the other two are single words.
         */
        public static final String SINGLE_VALUE = "singlevalue";
        public static final String MULTI_VALUE = "multivalue";
        public static final String NOT_SUPPORT = "not support";
    }

    /**
     * Protocol names are upper-case except Telnet, which is capitalized. The version strings are
     * lower-case, and SNMP_V2C_V3 is a single value containing a slash, not two values.
     */
    public static final class CreditType {
        // 凭据
        public static final String SNMP = "SNMP";
        public static final String CLI = "CLI";
        public static final String Telnet = "Telnet";
        public static final String SSH = "SSH";
        public static final String WMI = "WMI";

        public static final String SNMP_V1 = "snmpv1";
        public static final String SNMP_V2C = "snmpv2c";
        public static final String SNMP_V3 = "snmpv3";
        public static final String SNMP_V2C_V3 = "snmpv2c/v3";
    }

    /**
     * NO_CHANGE and NO_MANAGED are single camel-case tokens, unlike the plain capitalized ONLINE
     * and OFFLINE. ServerStatus spells online and offline in lower case.
     */
    public static final class DeviceStatus {
        public static final String ONLINE = "Online";
        public static final String OFFLINE = "Offline";
        public static final String UNKNOWN = "Unknown";
        public static final String NO_CHANGE = "NoChange";

        public static final String NO_MANAGED = "NoManaged";

    }

    // 设备类型为OTHER的所有设备
    public static final class DeviceType {
        /**
         * Single capitalized "Other"; exact-case matching applies.
         */
        public static final String OTHER = "Other"; // 未检测到的设备类型默认设为OTHER
    }

    /**
     * Nine capitalized names: eight severities plus UNKNOWN. These are independent strings, so
     * declaration order gives them no numeric rank.
     */
    public static final class SyslogSeverity {
        public static final String EMERGENCY = "Emergency";
        public static final String ALERT = "Alert";
        public static final String CRITICAL = "Critical";
        public static final String ERROR = "Error";
        public static final String WARNING = "Warning";
        public static final String NOTICE = "Notice";
        public static final String INFORMATIONAL = "Informational";
        public static final String DEBUG = "Debug";
        public static final String UNKNOWN = "Unknown";
    }

    /**
     * Each trap type is a single PascalCase token with no spaces, for example "LinkDown". Matching
     * is case-sensitive.
     */
    public static final class TrapType {
        public static final String COLDSTART = "ColdStart";
        public static final String WARMSTART = "WarmStart";
        public static final String LINKDOWN = "LinkDown";
        public static final String LINKUP = "LinkUp";
        public static final String AUTHENTICATIONFAILURE = "AuthenticationFailure";
        public static final String EGPNEIGHBORLOSS = "EGPNeighborLoss";
        public static final String ENTERPRISESPECIFIC = "EnterpriseSpecific";
    }

    /**
     * 值类型
     */
    public static final class UnitType {
        /**
         * Lower-case value-type names, all single words.
         */
        public static final String NUMBER = "number";
        public static final String STRING = "string";
        public static final String ENUMERATION = "enumeration";
    }

    /**
     * Unit labels: PERCENT is the bare "%" sign, the byte units are upper-case, and the rate units
     * use a capital first letter with a lower-case "bps".
     */
    public static final class UnitValue {
        public static final String PERCENT = "%";
        public static final String KB = "KB";
        public static final String MB = "MB";
        public static final String GB = "GB";
        public static final String Kbps = "Kbps";
        public static final String Mbps = "Mbps";
        public static final String Gbps = "Gbps";
    }

    /**
     * 操作符
     */
    public static final class OperatorType {
        /**
         * Greater-than has two spellings, ">" in GT and "greater" in GREATER, and less-than
         * likewise has "<" and "less". They are distinct strings, so a check against one never
         * matches the other.
         */
        public static final String GT = ">"; // 大于
        public static final String LT = "<"; // 小于
        public static final String CONTAINS = "contains"; // 包含
        public static final String NOT_CONTAINS = "notContains"; // 不包含
        public static final String EMPTY = "empty"; // 空
        public static final String NOT_EMPTY = "notEmpty"; // 非空
        public static final String EQUALS = "equals"; // 等于
        public static final String NOT_EQUALS = "notEquals"; // 不等于
        public static final String GREATER = "greater"; // 大于
        public static final String LESS = "less"; // 小于
    }

    /**
     * 拓扑类
     */
    public static final class TopologyConstant {
        /**
         * 设备连接拓扑图样式
         */
        public static final class DisplayType {
            /**
             * DISPALY_TREE holds "tree" and DISPLAY_STAR holds "star", both lower-case.
             */
            public static final String DISPLAY_STAR = "star";
            public static final String DISPALY_TREE = "tree";
        }

        /**
         * 连接检测方式
         */
        public static final class LinkDetection {
            /**
             * LLDP, FDB and USER are upper-case tokens that record how a link was detected.
             */
            public static final String LLDP = "LLDP";
            public static final String FDB = "FDB"; // 通过问询交换机的FDB表查找；
            public static final String USER = "USER"; // 用户手工添加的连接
        }

        /**
         * 连接类型
         * 正常/聚合/虚拟
         */
        public static final class LinkType {
            /**
             * LINK_SCHEMATIC holds "Logical"; matching uses this value, not the field name.
             */
            public static final String LINK_LACP = "LACP";
            public static final String LINK_GENERAL = "General";
            public static final String LINK_SCHEMATIC = "Logical";
            public static final String LINK_MULTIPLE = "Multiple";
        }

        /**
         * 链路状态： Up/Down/Unknown/Block
         */
        public static final class LinkStatus {
            /**
             * LINK_UP, LINK_DOWN and LINK_UNKNOWN hold the same text as InterfaceStatus UP, DOWN
             * and UNKNOWN, so values compare equal across the two groups.
             */
            public static final String LINK_UP = "Up";
            public static final String LINK_DOWN = "Down";
            public static final String LINK_UNKNOWN = "Unknown";
            public static final String LINK_BLOCK = "Block";
        }

        /**
         * 位置
         */
        public static final class Location {
            /**
             * Same values as LocationType, so either group can be compared against the same
             * strings.
             */
            public static final String CENTER = "center";
            public static final String EDGE = "edge";
        }
    }

    /**
     * 时间
     */
    public static final class TimeType {
        // 时间类型
        public static final String SECONDS = "Seconds";
        /**
         * Capitalized unit names. REAL is upper-case, and the short range codes "M15", "TwoH",
         * "EightH" and "OneD" are mixed-case tokens. ONE_QUARTER holds "OneD".
         */
        public static final String MINUTES = "Minutes";
        public static final String CURRENT = "Current";
        public static final String HOUR = "Hour";
        public static final String DAY = "Day";
        public static final String WEEK = "Week";
        public static final String MONTH = "Month";
        public static final String QUARTER = "Quarter";
        public static final String YEAR = "Year";
        // 实时
        public static final String REAL = "REAL";
        // 15分钟
        public static final String FIFTEEN_MINUTE = "M15";
        // 两小时
        public static final String TWO_HOUR = "TwoH";
        // 八小时
        public static final String EIGHT_HOUR = "EightH";
        // 1天(24小时)
        public static final String ONE_QUARTER = "OneD";
        // 定时时间类型
        public static final String DAILY = "Daily";
        /**
         * Same text as Common.DAILY, WEEKLY and MONTHLY, so values from either group compare
         * equal.
         */
        public static final String WEEKLY = "Weekly";
        public static final String MONTHLY = "Monthly";
        // 特定时间类型
        public static final String LASTHOUR = "lastHour";
        /**
         * Range keys are mostly lower camel case, but LAST12HOUR starts with a capital L. The day
         * ranges are compact: LASTDAY is "last24", LAST7DAYS is "last7" and LAST30DAYS is
         * "last30".
         */
        public static final String LAST6HOUR = "last6Hour";
        public static final String LAST12HOUR = "Last12Hour";
        public static final String LASTDAY = "last24";
        public static final String TODAY = "today";
        /**
         * YESTODAY holds "yesterday", and CUSTOMED below holds "customized". Matching uses these
         * values.
         */
        public static final String YESTODAY = "yesterday";
        public static final String LASTWEEK = "lastWeek";
        public static final String THISWEEK = "thisWeek";
        public static final String LAST7DAYS = "last7";
        public static final String LASTMONTH = "lastMonth";
        public static final String THISMONTH = "thisMonth";
        public static final String LAST30DAYS = "last30";
        public static final String CUSTOMED = "customized";

    }

    /**
     * sflow
     */
    public static final class SourceType {
        // 流量来源类型
        public static final String APPLICATION = "application";

        /**
         * Lower-case or camel-case keys. The IP and MAC variants split into source and destination
         * forms, so a filter keyed on "ip" does not match "sourceIP".
         */
        public static final String SOURCE = "source";
        public static final String DESTINATION = "destination";
        public static final String DSCP = "dscp";
        public static final String IP = "ip";
        public static final String sourceIP = "sourceIP";
        public static final String sourceMac = "sourceMac";
        public static final String destinationIP = "destinationIP";
        public static final String destinationMac = "destinationMac";

        public static final String QOS = "qos";
        public static final String PROTOCOL = "protocol";
        public static final String PORT = "port";
        public static final String CONVERSATION = "conversation";

        // ip地址
        public static final String IPADDRESS = "ipAddress";
        // ip网段
        public static final String IPNETWORK = "ipNetwork";
        /**
         * The network prefix and suffix keys share the "ipNetwork" prefix, so
         * startsWith("ipNetwork") matches all three network keys.
         */
        public static final String IPNETWORKPRE = "ipNetworkPre";
        public static final String IPNETWORKSUFFIX = "ipNetworkSuffix";
        // ip范围
        public static final String IPRANGE = "ipRange";
        /**
         * Start and end keys for an IP range, paired with IPRANGE above.
         */
        public static final String STARTIP = "startIP";
        public static final String ENDIP = "endIP";

        public static final String USEROPERATION = "userOperation";
        public static final String SYSLOG = "syslog";
        /**
         * Lower-case "on", unlike Common.ON, which is "ON".
         */
        public static final String ON = "on";
    }

    /**
     * 流量相关Title和Content
     */
    public static final class TitleContent {
        /**
         * Human-readable titles with spaces. The sFlow titles use a lower-case "s", while
         * SFLOW_PROTOCOL spells "SFlow" with a capital.
         */
        public static final String TOPAPPLICATION = "sFlow Application";
        public static final String TOPSOURCE = "sFlow Source";
        public static final String TOPDESTINATION = "sFlow Destination";
        public static final String TOPQOS = "sFlow Qos";
        public static final String TOPCONVERSATION = "sFlow Conversation";
        public static final String USEROPERATION = "User Operation";

        public static final String SYSLOG = "Syslog";
        public static final String SFLOW_PROTOCOL = "SFlow Protocol";
    }

    /**
     * 报表
     */
    public static final class ReportRunType {

        /**
         * Report run states are digit strings "0" to "5". "2" means ACTIVE here but SUCCESS in
         * TaskStatus, so a code is only meaningful with its group.
         */
        public static final String NOTEXECUTE = "0";
        public static final String WORKING = "1";
        public static final String ACTIVE = "2";
        public static final String PAUSE = "3";
        public static final String FAILED = "4";
        public static final String FINISHED = "5";
    }

    public static final class ReportType {

        /**
         * Lower camel-case report keys. TRAP, SYSLOG, ALARM and EVENT are single lower-case words.
         */
        public static final String SFLOWGENERAL = "sflowGeneral";
        public static final String ONETIME = "oneTime";
        public static final String RECURRENT = "recurrent";
        public static final String DEVICEMANTENANCE = "deviceMaintenance";
        // 库存报表
        public static final String INVENTORY = "deviceInventory";
        // 设备细节
        public static final String DEVICEDETAIL = "deviceDetail";
        // 设备健康
        public static final String DEVICEHEALTH = "deviceHealth";
        // 设备流量
        public static final String WIREDTRAFFIC = "wiredTraffic";
        // 系统事件
        public static final String EVENT = "event";
        // 设备警报
        public static final String ALARM = "alarm";
        public static final String TRAP = "trap";
        public static final String SYSLOG = "syslog";
        // 设备运行状态
        public static final String RUNNING = "running";

        public static final String LINKMONITOR = "linkMonitor";
        // 无线流量分析
        public static final String WIRELESSTRAFFIC = "wirelessTraffic";
        // 无线终端详情
        public static final String WIRELESSCLIENT = "wirelessClient";
        // 被管理接入点
        public static final String MANAGEDAP = "managedAp";

        public static final String DEVICE_TOP_N = "deviceTopN";
        public static final String WIRED_TOP_N = "wiredTopN";
    }

    /**
     * ERROR_DISABLE holds "Error Disable" with a space. DISABLE equals Common.DISABLE, and UP,
     * DOWN and UNKNOWN equal the topology LinkStatus values.
     */
    public static final class InterfaceStatus {
        public static final String UP = "Up";
        public static final String DOWN = "Down";
        public static final String CONNECTED = "Connected";
        public static final String UNCONNECTED = "Unconnected";
        public static final String DISABLE = "Disable";
        public static final String ERROR_DISABLE = "Error Disable";
        public static final String UNKNOWN = "Unknown";
    }

    public static final class LocationType {
        /**
         * Same two lower-case values as TopologyConstant.Location.
         */
        public static final String CENTER = "center";
        public static final String EDGE = "edge";
    }

    public static final class SnmpAuthentication {
        /**
         * MD5 and SHA are SNMPv3 authentication protocols, and DES and AES are SNMPv3 privacy
         * protocols, all kept in one group.
         */
        public static final String MD5 = "MD5";
        public static final String SHA = "SHA";
        public static final String DES = "DES";
        public static final String AES = "AES";
    }

    public static final class SnmpSecurityLevel {
        /**
         * The three SNMPv3 security levels, as camel-case tokens with no spaces or hyphens.
         */
        public static final String AUTH_PRIV = "AuthPriv";
        public static final String AUTH_NOPRIV = "AuthNoPriv";
        public static final String NOAUTH_NOPRIV = "NoAuthNoPriv";
    }

    public static final class TemplateType {
        /**
         * Lower-case keys ending in "-tmplt". PANEL_TMPLT holds "panle-tmplt", and matching uses
         * that exact value.
         */
        public static final String DEVICE_TMPLT = "device-tmplt";
        public static final String MONITOR_TMPLT = "monitor-tmplt";
        public static final String PANEL_TMPLT = "panle-tmplt";
        public static final String TRAP_TMPLT = "trap-tmplt";
        public static final String SYSLOG_TMPLT = "syslog-tmplt";
    }

    public static final class ConfigType {
        /**
         * Display-style labels with spaces. CONFIG_BACKUP ("Backup") and REBOOT ("Reboot") hold
         * the same text as ConfigCategoryId.Backup and ConfigCategoryId.Reboot.
         */
        public static final String ADVANCED_CONFIG = "Advanced Config";
        public static final String QUICK_CONFIG = "Quick Config";
        public static final String DEVICE_STATUS = "Device Status";
        public static final String CONFIG_BACKUP = "Backup";
        public static final String CHECK_RESTORE = "Check Restore";
        public static final String CONFIG_RESTORE = "Restore";
        public static final String FIRMWARE_UPGRADE = "Firmware Upgrade";
        public static final String FIRMWARE_REBOOT = "Firmware Reboot";
        public static final String REBOOT = "Reboot";
        public static final String DISCOVERY_DEVICE = "Discovery device";
        public static final String DEVICE_ALARM = "Device Alarm";
        public static final String ACTION_CLI = "Action Cli";
        public static final String REPORT_GENERATOR = "Scheduled Report";
    }

    public static final class RebootType {
        /**
         * Three capitalized single words.
         */
        public static final String AUTOMATICALLY = "Automatically"; // 设备自动重启
        public static final String MANUAL = "Manual"; // 用户手动重启
        public static final String SYSTEM = "System"; // 系统通知设备重启
    }

    /**
     * 如：888.8.8 Integer32(888888888)
     */
    public static final class OidSyntax {
        /**
         * Syntax names follow the PascalCase style of the example in the comment above.
         * UInterger32 holds exactly "UInterger32", and that spelling is what comparisons must use.
         */
        public static final String Integer32 = "Integer32";
        public static final String Timeticks = "Timeticks";
        public static final String Counter64 = "Counter64";
        public static final String UInterger32 = "UInterger32";
        public static final String IpAddress = "IpAddress";
        public static final String Opaque = "Opaque";
        public static final String Counter32 = "Counter32";
        public static final String OID = "OID";
        public static final String Nsapaddr = "Nsapaddr";
        public static final String Gauge32 = "Gauge32";
        public static final String Octets = "Octets";
        public static final String OctetString = "OctetString";
        public static final String Bits = "Bits";
        public static final String DisplayString = "DisplayString";
        public static final String PhysAddress = "PhysAddress";
        public static final String NetworkAddress = "NetworkAddress";
    }

    public static final class ConfigOidType {
        /**
         * The numbered EditTable and CreateTable variants are distinct strings; "CreateTable"
         * alone does not equal "CreateTable1".
         */
        public static final String LEAF_NODE = "LeafNode";
        public static final String SINGLE_NODE = "SingleNode";
        public static final String EDIT_TABLE = "EditTable";
        public static final String EDIT_TABLE1 = "EditTable1";
        public static final String EDIT_TABLE2 = "EditTable2";
        public static final String CREATE_TABLE = "CreateTable";
        public static final String CREATE_TABLE1 = "CreateTable1";
        public static final String CREATE_TABLE2 = "CreateTable2";
        public static final String CREATE_TABLE3 = "CreateTable3";
        public static final String CREATE_TABLE4 = "CreateTable4";
        public static final String CREATE_TABLE5 = "CreateTable5";
        public static final String MULTIPLE = "Multiple";
    }

    public static final class OidAccessStatus {
        /**
         * Short access codes (N, R, RW) sit beside longer forms: lower-case words and hyphenated
         * phrases such as "read-only". RAW_STATUS holds "RowStatus". Each form only matches
         * itself.
         */
        public static final String N = "N";
        public static final String R = "R";
        public static final String RW = "RW";
        public static final String RAW_STATUS = "RowStatus";
        public static final String ACTION = "action";
        public static final String DELETE = "delete";
        public static final String ADD = "add";
        public static final String RELATE = "relate";
        public static final String READ_ONLY = "read-only";
        public static final String READ_WRITE = "read-write";
        public static final String NOT_ACCESSIBLE = "not-accessible";
    }

    public static final class RowStatusValue {
        /**
         * Active and Reset both hold "1", so an equals test cannot tell them apart. The other
         * values are "2", "4", "5" and "6"; no entry holds "3".
         */
        public static final String Active = "1"; // 创建成功并可用
        public static final String CreateAndGo = "4"; // 创建
        public static final String Reset = "1"; // 重置为Active
        public static final String NoOp = "2"; // 重置为NoOp
        public static final String CreateAndWait = "5";
        public static final String Destory = "6";
    }

    public static final class TableIndexMethod {
        /**
         * Two capitalized words naming how table indexes are chosen.
         */
        public static final String APPEND = "Append";
        public static final String ORDER = "Order";
    }

    public static final class ServerType {
        /**
         * WEBAPI holds "WebServer". PROBE holds "Probe", the same text as DetectionTool.PROBE.
         */
        public static final String WEBAPI = "WebServer";
        public static final String CORESERVER = "CoreServer";
        public static final String PROBE = "Probe";
    }

    public static final class ServerStatus {
        /**
         * Lower-case, unlike DeviceStatus.ONLINE and OFFLINE, which are capitalized, so values
         * from the two groups never compare equal.
         */
        public static final String ONLINE = "online";
        public static final String OFFLINE = "offline";
    }

    public static final class ConfigOidMethod {
        /**
         * NA holds "NA" without a slash. The two Count values contain "+", which is a regex
         * quantifier, so they must be quoted before use in a pattern.
         */
        public static final String NA = "NA";
        public static final String COUNT_ASCII = "Count+Ascii"; // 第一部分表示字符串的个数，如0表示为空，第2部分表示字符串的ASCII码
        public static final String COUNT_IPADDRESS = "Count+IpAddress"; // 第一部分表示字符串个数，如0表示为空，第2部分表示字符串的IP
        public static final String MAC = "Mac";
        public static final String IP = "ip";
    }

    public static final class Lock {
        /**
         * Each lock name is the prefix "LockKey_" followed by a distinct suffix. A lock is only
         * shared by code that uses the same constant, so reusing one name for two jobs makes them
         * exclude each other.
         */
        public static final String ALARM_SEND_EMAIL = "LockKey_alarmSendEmail";
        public static final String SFLOW_STATUS_MANAGE = "LockKey_sflowStatusManage";
        public static final String GENERATE_REPORT = "LockKey_generateReport";
        public static final String GENERATE_SFLOW_ALARM = "LockKey_sflow_alarm";
        public static final String STATISTICS_DEVICEONLINE = "LockKey_statisticsDeviceOnline";
        public static final String MONITOR_CORESERVER = "LockKey_monitorCoreServer";
        public static final String MERGE_DATAWEEK_TO_MONTH = "LockKey_mergeDataWeekToMonth";
        public static final String MERGE_DATAMONTH_TO_QUARTER = "LockKey_mergeDataMonthToQuarter";
        public static final String MERGE_DATADAY_TO_WEEK = "LockKey_mergeDataDayToWeek";
        public static final String MERGE_PORTDATA_HOUR_TO_DAY = "LockKey_mergePortDataHourToDay";
        public static final String MERGE_DATAHOUR_TO_DAY = "LockKey_mergeDataHourToDay";
        public static final String CREATE_ALARM = "LockKey_createAlarm";
        public static final String EXECUTE_SCHEDULE_TASK = "LockKey_executeScheduleTask";
        public static final String HANDLE_TIMEOUT_TASK = "LockKey_handleTimeoutTask";
        public static final String REMOVE_EVENT_ALARM = "LockKey_removeEventAlarm";
        public static final String GENERATE_ALARM = "LockKey_generateAlarm";
        public static final String CORE_TASK = "LockKey_coreTask";
        public static final String CLEAN_PROBE = "LockKey_cleanProbe";
        public static final String CHECK_POE_STATUS = "LockKey_checkPoeStatus";
        public static final String REMOVE_TASK = "LockKey_removeTask";
        public static final String REMOVE_LOG = "LockKey_removeLog";
        public static final String WEB_TASK = "LockKey_webTask";
        public static final String NETWORK_MODIFY = "LockKey_modifyNetwork";
    }

    public static final class DefaultTimeInterval {
        // Probe保活相关时间
        public static final Integer DEVICE_KEEP_ALIVE = 1000;
        // 设备监控最小间隔时间
        public static final Integer MONITOR_MIN_INTERVAL = 10000;
        // 设备监控最大间隔时间
        public static final Integer MONITOR_MAX_INTERVAL = 300000;

        /**
         * 1000 * 60 * 15 = 900000, read as milliseconds 15 minutes. The product is computed in
         * int, which is safe because it is far below Integer.MAX_VALUE.
         */
        public static final long DASHBOARD_INTERVAL = 1000 * 60 * 15;

        /**
         * 1000 * 60 * 60 = 3600000, one hour read as milliseconds. Still small enough for int
         * arithmetic before widening to long.
         */
        public static final long DASHBOARD_INTERVAL_Hour = 1000 * 60 * 60;

        /**
         * Multiplies the long hour value, so the arithmetic is done in long: 3600000 * 24 =
         * 86400000.
         */
        public static final long DASHBOARD_INTERVAL_Day = DASHBOARD_INTERVAL_Hour * 24;

        /**
         * 86400000 * 7 = 604800000, still below Integer.MAX_VALUE (2147483647).
         */
        public static final long DASHBOARD_INTERVAL_Week = DASHBOARD_INTERVAL_Day * 7;

        /**
         * 86400000 * 30 = 2592000000. This exceeds Integer.MAX_VALUE, and only the long type of
         * DASHBOARD_INTERVAL_Day prevents an overflow.
         */
        public static final long DASHBOARD_INTERVAL_Month = DASHBOARD_INTERVAL_Day * 30;

        /**
         * 86400000 * 90 = 7776000000, the same number as TimeSetting.TRIAL.
         */
        public static final long DASHBOARD_INTERVAL_Quarter = DASHBOARD_INTERVAL_Day * 90;
    }

    public static final class Permissions {

        /**
         * Each feature has a Read and a Write key. The value is the exact permission text, with
         * sections joined by underscores.
         */
        public static final String DASHBOARD_ANALYSIS_OVERVIEWREAD = "Dashboard_Analysis_OverViewRead";
        public static final String DASHBOARD_ANALYSIS_OVERVIEWWRITE = "Dashboard_Analysis_OverViewWrite";

        public static final String DASHBOARD_ANALYSIS_SWITCHREAD = "Dashboard_Analysis_SwitchRead";
        public static final String DASHBOARD_ANALYSIS_SWITCHWRITE = "Dashboard_Analysis_SwitchWrite";

        public static final String DASHBOARD_ANALYSIS_WIRELESSREAD = "Dashboard_Analysis_WirelessRead";
        /**
         * DASHBOARD_ANALYSIS_WIRELESSWROTE holds "Dashboard_Analysis_WirelessWrite"; the value is
         * what grants are matched against.
         */
        public static final String DASHBOARD_ANALYSIS_WIRELESSWROTE = "Dashboard_Analysis_WirelessWrite";

        public static final String DASHBOARD_ANALYSIS_HOSTREAD = "Dashboard_Analysis_HostRead";
        public static final String DASHBOARD_ANALYSIS_HOSTWRITE = "Dashboard_Analysis_HostWrite";

        public static final String DASHBOARD_ANALYSIS_SFLOWREAD = "Dashboard_Analysis_SFlowRead";
        public static final String DASHBOARD_ANALYSIS_SFLOWWRITE = "Dashboard_Analysis_SFlowWrite";

        public static final String DASHBOARD_ANALYSIS_POEREAD = "Dashboard_Analysis_POERead";
        public static final String DASHBOARD_ANALYSIS_POEWRITE = "Dashboard_Analysis_POEWrite";

        public static final String DASHBOARD_CUSTOMIZEDASHBOARDREAD = "Dashboard_CustomizedDashboardRead";
        public static final String DASHBOARD_CUSTOMIZEDASHBOARDWRITE = "Dashboard_CustomizedDashboardWrite";

        public static final String MONITOR_NETWORKDISCOVERYREAD = "Monitor_NetworkDiscoveryRead";
        public static final String MONITOR_NETWORKDISCOVERYWRITE = "Monitor_NetworkDiscoveryWrite";

        public static final String MONITOR_DEVICEVIEWREAD = "Monitor_DeviceViewRead";
        public static final String MONITOR_DEVICEVIEWWRITE = "Monitor_DeviceViewWrite";

        public static final String MONITOR_DEVICEGROUPREAD = "Monitor_DeviceGroupRead";
        public static final String MONITOR_DEVICEGROUPWRITE = "Monitor_DeviceGroupWrite";

        public static final String MONITOR_INTERFACEREAD = "Monitor_InterfaceRead";
        public static final String MONITOR_INTERFACEWRITE = "Monitor_InterfaceWrite";

        public static final String MONITOR_TOPOLOGYMAPREAD = "Monitor_TopologyMapRead";
        public static final String MONITOR_TOPOLOGYMAPWRITE = "Monitor_TopologyMapWrite";

        public static final String MONITOR_CONNECTIONVIEWREAD = "Monitor_ConnectionViewRead";
        public static final String MONITOR_CONNECTIONVIEWWRITE = "Monitor_ConnectionViewWrite";

        public static final String MONITOR_RACKVIEWREAD = "Monitor_RackViewRead";
        public static final String MONITOR_RACKVIEWWRITE = "Monitor_RackViewWrite";

        public static final String MONITOR_SFLOWANALYSERREAD = "Monitor_SFlowAnalyserRead";
        public static final String MONITOR_SFLOWANALYSERWRITE = "Monitor_SFlowAnalyserWrite";

        public static final String CONFIGURATION_BATCHCONFIGURATION_QUICKCONFIGURATIONREAD = "Configuration_BatchConfiguration_QuickConfigurationRead";
        public static final String CONFIGURATION_BATCHCONFIGURATION_QUICKCONFIGURATIONWRITE = "Configuration_BatchConfiguration_QuickConfigurationWrite";

        public static final String CONFIGURATION_BATCHCONFIGURATION_ADVANCEDCONFIGURATIONREAD = "Configuration_BatchConfiguration_AdvancedConfigurationRead";
        public static final String CONFIGURATION_BATCHCONFIGURATION_ADVANCEDCONFIGURATIONWRITE = "Configuration_BatchConfiguration_AdvancedConfigurationWrite";

        public static final String CONFIGURATION_TASKMANAGEMENT_CURRENTTASKREAD = "Configuration_TaskManagement_CurrentTaskRead";
        public static final String CONFIGURATION_TASKMANAGEMENT_CURRENTTASKWRITE = "Configuration_TaskManagement_CurrentTaskWrite";

        public static final String CONFIGURATION_TASKMANAGEMENT_HISTORICALTASKREAD = "Configuration_TaskManagement_HistoricalTaskRead";
        public static final String CONFIGURATION_TASKMANAGEMENT_HISTORICALTASKWRITE = "Configuration_TaskManagement_HistoricalTaskWrite";

        public static final String CONFIGURATION_FIRMWAREMANAGEMENTREAD = "Configuration_FirmwareManagementRead";
        public static final String CONFIGURATION_FIRMWAREMANAGEMENTWRITE = "Configuration_FirmwareManagementWrite";

        public static final String CONFIGURATION_CONFIGMANAGEMENT_BACKUPREAD = "Configuration_ConfigManagement_BackupRead";
        public static final String CONFIGURATION_CONFIGMANAGEMENT_BACKUPWRITE = "Configuration_ConfigManagement_BackupWrite";

        public static final String CONFIGURATION_CONFIGMANAGEMENT_RESTOREREAD = "Configuration_ConfigManagement_RestoreRead";
        public static final String CONFIGURATION_CONFIGMANAGEMENT_RESTOREWRITE = "Configuration_ConfigManagement_RestoreWrite";

        public static final String CONFIGURATION_FILEMANAGEMENTREAD = "Configuration_FileManagementRead";
        public static final String CONFIGURATION_FILEMANAGEMENTWRITE = "Configuration_FileManagementWrite";

        /**
         * These values contain "&" inside the text, such as "Alarm&Notification". Any encoding
         * step that escapes ampersands must be undone before comparison.
         */
        public static final String ALARM2NOTIFICATION_ALARM_ACTIVEALARMREAD = "Alarm&Notification_Alarm_ActiveAlarmRead";
        public static final String ALARM2NOTIFICATION_ALARM_ACTIVEALARMWRITE = "Alarm&Notification_Alarm_ActiveAlarmWrite";

        public static final String ALARM2NOTIFICATION_ALARM_HISTORICALALARMREAD = "Alarm&Notification_Alarm_HistoricalAlarmRead";
        public static final String ALARM2NOTIFICATION_ALARM_HISTORICALALARMWRITE = "Alarm&Notification_Alarm_HistoricalAlarmWrite";

        public static final String ALARM2NOTIFICATION_ALARM_SFLOWALARMREAD = "Alarm&Notification_Alarm_SFlowAlarmRead";
        public static final String ALARM2NOTIFICATION_ALARM_SFLOWALARMWRITE = "Alarm&Notification_Alarm_SFlowAlarmWrite";

        public static final String ALARM2NOTIFICATION_TRAP2SYSLOG_TRAPLOGREAD = "Alarm&Notification_Trap&SysLog_TrapLogRead";
        public static final String ALARM2NOTIFICATION_TRAP2SYSLOG_TRAPLOGWRITE = "Alarm&Notification_Trap&SysLog_TrapLogWrite";

        public static final String ALARM2NOTIFICATION_TRAP2SYSLOG_SYSLOGREAD = "Alarm&Notification_Trap&SysLog_SysLogRead";
        public static final String ALARM2NOTIFICATION_TRAP2SYSLOG_SYSLOGWRITE = "Alarm&Notification_Trap&SysLog_SysLogWrite";

        /**
         * The editor keys use "trapSyslogEditor", which starts lower-case, unlike the capitalized
         * sections of the other alarm keys.
         */
        public static final String ALARM2NOTIFICATION_TRAPEDITORWRITE = "Alarm&Notification_trapSyslogEditor_TrapLogWrite";

        public static final String ALARM2NOTIFICATION_TRAPEDITORREAD = "Alarm&Notification_trapSyslogEditor_TrapLogRead";

        public static final String ALARM2NOTIFICATION_SYSLOGEDITORWRITE = "Alarm&Notification_trapSyslogEditor_SysLogWrite";

        public static final String ALARM2NOTIFICATION_SYSLOGEDITORREAD = "Alarm&Notification_trapSyslogEditor_SysLogRead";

        public static final String ALARM2NOTIFICATION_MONITOR2ALARMSETTING_BATCHALARMSETTINGREAD = "Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead";
        public static final String ALARM2NOTIFICATION_MONITOR2ALARMSETTING_BATCHALARMSETTINGWRITE = "Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite";

        public static final String ALARM2NOTIFICATION_MONITOR2ALARMSETTING_BATCHMONITORSETTINGREAD = "Alarm&Notification_Monitor&AlarmSettings_BatchMonitorSettingRead";
        public static final String ALARM2NOTIFICATION_MONITOR2ALARMSETTING_BATCHMONITORSETTINGWRITE = "Alarm&Notification_Monitor&AlarmSettings_BatchMonitorSettingWrite";

        public static final String ALARM2NOTIFICATION_MONITOR2ALARMSETTING_ALARMRULEDEFINITIONREAD = "Alarm&Notification_Monitor&AlarmSettings_AlarmRuleDefinitionRead";
        public static final String ALARM2NOTIFICATION_MONITOR2ALARMSETTING_ALARMRULEDEFINITIONWRITE = "Alarm&Notification_Monitor&AlarmSettings_AlarmRuleDefinitionWrite";

        public static final String ALARM2NOTIFICATION_NOTIFICATIONMANAGEMEENTREAD = "Alarm&Notification_NotificationManagementRead";
        public static final String ALARM2NOTIFICATION_NOTIFICATIONMANAGEMEENTWRITE = "Alarm&Notification_NotificationManagementWrite";

        public static final String TEMPLATES_DEVICETEMPLATEREAD = "Templates_DeviceTemplateRead";
        public static final String TEMPLATES_DEVICETEMPLATEWRITE = "Templates_DeviceTemplateWrite";

        public static final String TEMPLATES_DEVICESUPPORT_VENDORREAD = "Templates_DeviceSupport_VendorRead";
        public static final String TEMPLATES_DEVICESUPPORT_VENDORWRITE = "Templates_DeviceSupport_VendorWrite";

        public static final String TEMPLATES_DEVICESUPPORT_DEVICECATEGORYREAD = "Templates_DeviceSupport_DeviceCategoryRead";
        public static final String TEMPLATES_DEVICESUPPORT_DEVICECATEGORYWRITE = "Templates_DeviceSupport_DeviceCategoryWrite";

        public static final String TEMPLATES_DEVICESUPPORT_DEVICETYPEREAD = "Templates_DeviceSupport_DeviceTypeRead";
        public static final String TEMPLATES_DEVICESUPPORT_DEVICETYPEWRITE = "Templates_DeviceSupport_DeviceTypeWrite";

        public static final String TEMPLATES_PANELTEMPLATEREAD = "Templates_PanelTemplateRead";
        public static final String TEMPLATES_PANELTEMPLATEWRITE = "Templates_PanelTemplateWrite";

        public static final String TEMPLATES_MONITORTEMPLATE_MONITORCATEGORYREAD = "Templates_MonitorTemplate_MonitorCategoryRead";
        public static final String TEMPLATES_MONITORTEMPLATE_MONITORCATEGORYWRITE = "Templates_MonitorTemplate_MonitorCategoryWrite";

        public static final String TEMPLATES_MONITORTEMPLATE_MONITORTEMPLATEREAD = "Templates_MonitorTemplate_MonitorTemplateRead";
        public static final String TEMPLATES_MONITORTEMPLATE_MONITORTEMPLATEWRITE = "Templates_MonitorTemplate_MonitorTemplateWrite";

        public static final String TEMPLATES_CONFIGTEMPLATE_CONFIGCATEGORYREAD = "Templates_ConfigTemplate_ConfigCategoryRead";
        public static final String TEMPLATES_CONFIGTEMPLATE_CONFIGCATEGORYWRITE = "Templates_ConfigTemplate_ConfigCategoryWrite";

        public static final String TEMPLATES_CONFIGTEMPLATE_CONFIGTEMPLATEREAD = "Templates_ConfigTemplate_ConfigTemplateRead";
        public static final String TEMPLATES_CONFIGTEMPLATE_CONFIGTEMPLATEWRITE = "Templates_ConfigTemplate_ConfigTemplateWrite";

        public static final String REPORTS_AVAILABLEREPORTSREAD = "Reports_AvailableReportsRead";
        public static final String REPORTS_AVAILABLEREPORTSWRITE = "Reports_AvailableReportsWrite";

        public static final String REPORTS_SCHEDULEDREPORTSREAD = "Reports_ScheduledReportsRead";
        public static final String REPORTS_SCHEDULEDREPORTSWRITE = "Reports_ScheduledReportsWrite";

        public static final String REPORTS_MYREPORTSREAD = "Reports_MYReportsRead";
        /**
         * REPORTS_MYEPORTSWRITE holds "Reports_MYReportsWrite", matching its Read partner's
         * "MYReports" text.
         */
        public static final String REPORTS_MYEPORTSWRITE = "Reports_MYReportsWrite";

        public static final String REPORTS_SFLOWREPORTSREAD = "Reports_SFlowReportsRead";
        public static final String REPORTS_SFLOWREPORTSWRITE = "Reports_SFlowReportsWrite";

        public static final String REPORTS_SYSTEMREPORTSREAD = "Reports_SystemReportsRead";
        public static final String REPORTS_SYSTEMREPORTSWRITE = "Reports_SystemReportsWrite";

        public static final String TOOLS_MIBBROWSERREAD = "Tools_MIBBrowserRead";
        public static final String TOOLS_MIBBROWSERWRITE = "Tools_MIBBrowserWrite";

        public static final String TOOLS_MIBCOMPILERRREAD = "Tools_MIBCompilerRead";
        public static final String TOOLS_MIBCOMPILERWRITE = "Tools_MIBCompilerWrite";

        public static final String TOOLS_ICMPPINGREAD = "Tools_ICMPPingRead";
        public static final String TOOLS_ICMPPINGWRITE = "Tools_ICMPPingWrite";

        public static final String TOOLS_SNMPTESTREAD = "Tools_SNMPTestRead";
        public static final String TOOLS_SNMPTESTWRITE = "Tools_SNMPTestWrite";

        public static final String TOOLS_TRACEROUTEREAD = "Tools_TraceRouteRead";
        public static final String TOOLS_TRACEROUTEWRITE = "Tools_TraceRouteWrite";

        public static final String TOOLS_CLIREAD = "Tools_CLIRead";
        public static final String TOOLS_CLIWRITE = "Tools_CLIWrite";

        public static final String TOOLS_FILECOMPARISONREAD = "Tools_FileComparisonRead";
        public static final String TOOLS_FILECOMPARISONWRITE = "Tools_FileComparisonWrite";

        public static final String SYSTEM_BASICSETTINGS_ORGANIZATIONREAD = "System_BasicSettings_OrganizationRead";
        public static final String SYSTEM_BASICSETTINGS_ORGANIZATIONWRITE = "System_BasicSettings_OrganizationWrite";

        public static final String SYSTEM_BASICSETTINGS_MAILSERVERSETTINGSREAD = "System_BasicSettings_MailServerSettingsRead";
        public static final String SYSTEM_BASICSETTINGS_MAILSERVERSETTINGSWRITE = "System_BasicSettings_MailServerSettingsWrite";

        public static final String SYSTEM_BASICSETTINGS_FORWARDTRAPREAD = "System_BasicSettings_ForwardTrapRead";
        public static final String SYSTEM_BASICSETTINGS_FORWARDTRAPWRITE = "System_BasicSettings_ForwardTrapWrite";

        public static final String SYSTEM_BASICSETTINGS_FORWARDSYSLOGREAD = "System_BasicSettings_ForwardSyslogRead";
        public static final String SYSTEM_BASICSETTINGS_FORWARDSYSLOGWRITE = "System_BasicSettings_ForwardSyslogWrite";

        public static final String SYSTEM_BASICSETTINGS_RESTAPIREAD = "System_BasicSettings_RESTAPIRead";
        public static final String SYSTEM_BASICSETTINGS_RESTAPIWRITE = "System_BasicSettings_RESTAPIWrite";

        /**
         * Both SNMPPROTOCOLPREFERENCE constants hold "Credentials" values. Permission checks match
         * the value, not the field name.
         */
        public static final String SYSTEM_BASICSETTINGS_SNMPPROTOCOLPREFERENCEREAD = "System_BasicSettings_CredentialsRead";
        public static final String SYSTEM_BASICSETTINGS_SNMPPROTOCOLPREFERENCEWRITE = "System_BasicSettings_CredentialsWrite";

        public static final String SYSTEM_BASICSETTINGS_SFLOWSETTINGSREAD = "System_BasicSettings_SFlowSettingsRead";
        public static final String SYSTEM_BASICSETTINGS_SFLOWSETTINGSWRITE = "System_BasicSettings_SFlowSettingsWrite";

        public static final String SYSTEM_BASICSETTINGS_SYSTEMPREFERENCESREAD = "System_BasicSettings_SystemPreferencesRead";
        public static final String SYSTEM_BASICSETTINGS_SYSTEMPREFERENCESWRITE = "System_BasicSettings_SystemPreferencesWrite";

        public static final String SYSTEM_USERMANAGEMENT_USERSTATUSREAD = "System_UserManagement_UserStatusRead";
        public static final String SYSTEM_USERMANAGEMENT_USERSTATUSWRITE = "System_UserManagement_UserStatusWrite";

        public static final String SYSTEM_USERMANAGEMENT_ROLEPRIVILEGEREAD = "System_UserManagement_RolePrivilegeRead";
        public static final String SYSTEM_USERMANAGEMENT_ROLEPRIVILEGEWRITE = "System_UserManagement_RolePrivilegeWrite";

        public static final String SYSTEM_USERMANAGEMENT_ADSERVERREAD = "System_UserManagement_ADServerRead";
        public static final String SYSTEM_USERMANAGEMENT_ADSERVERWRITE = "System_UserManagement_ADServerWrite";

        public static final String SYSTEM_USERMANAGEMENT_RADIUSSERVERREAD = "System_UserManagement_RADIUSServerRead";
        public static final String SYSTEM_USERMANAGEMENT_RADIUSSERVERWRITE = "System_UserManagement_RADIUSServerWrite";

        public static final String SYSTEM_SCHEDULINGREAD = "System_SchedulingRead";
        public static final String SYSTEM_SCHEDULINGWRITE = "System_SchedulingWrite";

        public static final String SYSTEM_SERVERMANAGEMENT_PROBEREAD = "System_ServerManagement_ProbeRead";
        public static final String SYSTEM_SERVERMANAGEMENT_PROBEWRITE = "System_ServerManagement_ProbeWrite";

        public static final String SYSTEM_SERVERMANAGEMENT_CORESERVERREAD = "System_ServerManagement_CoreServerRead";
        public static final String SYSTEM_SERVERMANAGEMENT_CORESERVERWRITE = "System_ServerManagement_CoreServerWrite";

        public static final String SYSTEM_SERVERMANAGEMENT_WEBSERVERREAD = "System_ServerManagement_WebServerRead";
        public static final String SYSTEM_SERVERMANAGEMENT_WEBSERVERWRITE = "System_ServerManagement_WebServerWrite";

        /**
         * These log keys contain a hyphen inside the section name, so splitting a key on "-" would
         * break them apart.
         */
        public static final String SYSTEM_DVIEW8LOG_USEROPERATIONREAD = "System_D-View8Log_UserOperationRead";
        public static final String SYSTEM_DVIEW8LOG_USEROPERATIONWRITE = "System_D-View8Log_UserOperationWrite";

        public static final String SYSTEM_DVIEW8LOG_SYSTEMLOGREAD = "System_D-View8Log_SystemLogRead";
        public static final String SYSTEM_DVIEW8LOG_SYSTEMLOGWRITE = "System_D-View8Log_SystemLogWrite";

        public static final String SYSTEM_DVIEW8LOG_DEVICECONFIGREAD = "System_D-View8Log_DeviceConfigRead";
        public static final String SYSTEM_DVIEW8LOG_DEVICECONFIGWRITE = "System_D-View8Log_DeviceConfigWrite";

        public static final String SYSTEM_DVIEW7UPGRADEREAD = "System_D-View7UpgradeRead";
        public static final String SYSTEM_DVIEW7UPGRADEWRITE = "System_D-View7UpgradeWrite";

        public static final String SYSTEM_ABOUTEREAD = "System_AboutRead";
        public static final String SYSTEM_ABOUTWRITE = "System_AboutWrite";

    }

    public static final class ProfileUsedStatus {
        /**
         * Same two values as FileUsedStatus. "Not used" has a space and a lower-case second word.
         */
        public static final String NOT_USED = "Not used";

        public static final String Using = "Using";
    }

    public static final class FileUsedStatus {
        /**
         * Identical to ProfileUsedStatus, so the values compare equal across both groups.
         */
        public static final String NOT_USED = "Not used";

        public static final String Using = "Using";
    }

    public static final class FileType {
        /**
         * Two long file-kind labels plus four lower-case format tokens. EXCEL ("excel") and XLS
         * ("xls") are different strings.
         */
        public static final String Configuration = "Configuration File";
        public static final String Firmware = "Firmware File";
        public static final String EXCEL = "excel";
        public static final String XLS = "xls";
        public static final String CSV = "csv";
        public static final String PDF = "pdf";
    }

    public static final class DefaultCategoryName {
        /**
         * UTILIZATON holds "Utilization". The values are capitalized words, matched exactly.
         */
        public static final String VOLUME = "Volume";
        public static final String UTILIZATON = "Utilization";
        public static final String PACKETS = "Packets";
        public static final String SPEED = "Speed";
    }

    // 用户状态
    public static final class UserStatus {
        /**
         * Boxed Integer codes -1, 1 and 2; no status holds 0. As in other boxed groups, unboxing a
         * null user status throws NullPointerException.
         */
        public static final Integer Inactive = -1;
        public static final Integer Active = 1;
        public static final Integer Disabled = 2;
    }

    public static final class UserType {
        /**
         * User kinds are numbered 1 to 5 in declaration order.
         */
        public static final Integer Ordinary = 1;
        public static final Integer OpenID = 2;
        public static final Integer AD = 3;
        public static final Integer Radius = 4;
        public static final Integer Portal = 5;
    }

    // 登录方式
    public static final class LoginType {
        /**
         * Login channels are numbered 1 to 4. Pc and App share 1 and 2 with LoginStatus.PcLogin
         * and AppLogin.
         */
        public static final Integer Pc = 1;
        public static final Integer App = 2;
        public static final Integer ApiKey = 3;
        public static final Integer PC_Portal = 4;
    }

    public static final class LoginStatus {
        /**
         * LoginOut is 0, while the two login states reuse 1 and 2 from LoginType.
         */
        public static final Integer PcLogin = 1;
        public static final Integer AppLogin = 2;
        public static final Integer LoginOut = 0;
    }

    public static final class LoginError {
        /**
         * ErrorCount and LockTime both hold 10 and SurplusCount holds 3. These are separate
         * constants and are unrelated to the outer lockTime, which is 3.
         */
        public static final Integer ErrorCount = 10;
        public static final Integer LockTime = 10;
        public static final Integer SurplusCount = 3;
    }

    // 邮件类型
    public static final class EmailType {
        /**
         * EmailType and CodeType both have EditEmail 3 and Reset 4. ActivateUser is 1 here but 6
         * in CodeType, and ActivateOpenID is 2 here but 5 there. A bare number is only meaningful
         * within its group.
         */
        public static final Integer ActivateUser = 1;

        public static final Integer ActivateOpenID = 2;
        public static final Integer EditEmail = 3;
        public static final Integer Reset = 4;
        public static final Integer Forget = 5;
        public static final Integer PasswordReset = 6;
    }

    // 邮件主题
    public static final class EmailTheme {
        // 用户激活主题
        public static final String ActivateUser = "User Welcome to D-View 8";
        // OpenID 激活主题
        public static final String ActivateOpenID = "OpenID Welcome to D-View 8";
        // 邮箱修改验证码
        public static final String EditEmail = "Verify your email";
        /**
         * Subject lines as plain text with spaces, used as given.
         */
        public static final String Reset = "Reset Password";
        // 找回密码主题
        public static final String Forget = "Retrieve Password";
        // 新密码主题
        public static final String NEWPASSWORD = "New login password";
        // 密码重设通知 （忘记密码）
        public static final String PasswordResetNotification = "Password Reset Notification";
    }

    public static final class CodeType {
        /**
         * Codes 1 to 6. Phone and Email take 1 and 2, which EmailType uses for user and OpenID
         * activation.
         */
        public static final Integer Phone = 1;
        public static final Integer Email = 2;
        // 修改邮箱
        public static final Integer EditEmail = 3;
        // 修改密码验证
        public static final Integer Reset = 4;

        // 邮箱验证-激活OpenID
        public static final Integer ActivateOpenID = 5;
        // 激活用户
        public static final Integer ActivateUser = 6;
    }

    public static final class InvalidTokenTips {
        /**
         * Dotted lower-case keys sharing the "user.token." prefix. The value carries the
         * camel-case suffix.
         */
        public static final String Modify_Password = "user.token.modifyPassword";
        public static final String Modify_Role = "user.token.modifyRole";
    }

    /**
     * Each value is the field's own name as a string, not a duration. The strings serve as keys
     * that identify which token time limit is meant.
     */
    public static final class TokenTime {
        // Pc登录Token 时限
        public static final String Pc_token = "Pc_token";
        // App登录Token 时限
        public static final String App_token = "App_token";
        // Pc短时效Token 时限
        public static final String Short_token = "Short_token";
        // Pc长时效Token 时限
        public static final String Long_token = "Long_token";
    }

    public static final class RoleLevel {
        /**
         * Role levels are numbered from SuperAdministrator 1 to NetworkAdministrator 4 in
         * declaration order.
         */
        public static final Integer SuperAdministrator = 1;

        public static final Integer OrgAdministrator = 2;

        public static final Integer SiteAdministrator = 3;

        public static final Integer NetworkAdministrator = 4;
    }

    public static final class ReturnHtml {
        // 远程调用webapi 服务错误
        public static final String CallServerError = "Call Server Error";

        // 邮箱校验成功
        public static final String VerificationEmailSuccess = "Verification Email Success";
        // 邮箱校验失败
        public static final String VerificationEmailFailed = "Verification Email Failed";

        // 激活校验成功
        public static final String ActivateUserSuccess = "Activate User Success";
        // 激活校验失败
        public static final String ActivateUserFailed = "Activate User Failed";

        // 链接无效
        public static final String LinkInvalid = "Link Invalid";
    }

    public static final class LinkLevel {
        /**
         * Capitalized words. CustomLevel holds the same words in lower case, so the two groups
         * never compare equal.
         */
        public static final String ORG = "Organization";
        public static final String SITE = "Site";
        public static final String NETWORK = "Network";
    }

    /**
     * 约定 交换机类型有
     * <p/>
     * rxTraffic
     * txTraffic
     * utilization
     * rxPackage
     * txPackage
     * errors
     * discards
     */
    public static final class DevicePortEventType {

        /**
         * Same seven values as InterfaceMonitorType.
         */
        public static final String RxTraffic = "rxTraffic";

        public static final String TxTraffic = "txTraffic";

        public static final String RxPackage = "rxPackage";

        public static final String TxPackage = "txPackage";

        public static final String Errors = "errors";

        public static final String Discards = "discards";

        public static final String Utilization = "utilization";

    }

    public static final class DevicePortMonitorUnit {

        // 流量 bits
        public static final String RxTraffic = "bps";

        /**
         * The traffic fields hold "bps" and the package fields "pps". Errors, Discards and
         * Utilization all hold "%", so the unit alone does not tell those three apart.
         */
        public static final String TxTraffic = "bps";

        // 包数 包
        public static final String RxPackage = "pps";

        public static final String TxPackage = "pps";

        // 错误 百分比
        public static final String Errors = "%";

        // 丢包 百分比
        public static final String Discards = "%";

        // 带宽利用率 百分比
        public static final String Utilization = "%";

    }

    /**
     * WMI and CLI hold the same text as ConfigMethod.WMI and ConfigMethod.CLI. Snmp_Ping and
     * Trace_Route contain spaces.
     */
    public static final class PingType {
        // Ping
        public static final String Ping = "Ping";

        // Snmp Ping
        public static final String Snmp_Ping = "Snmp Ping";

        // Trace Route
        public static final String Trace_Route = "Trace Route";

        // wmi info
        public static final String WMI = "WMI";

        public static final String CLI = "CLI";

    }

    /**
     * Syslog holds "SysLog" with a capital L and SFLOW holds "sFlow". ModifyConfiguration contains
     * a space.
     */
    public static final class AlarmRuleType {

        // Trap
        public static final String Trap = "Trap";

        // Monitor
        public static final String Monitor = "Monitor";

        // Syslog
        public static final String Syslog = "SysLog";

        // Port
        public static final String Port = "Port";

        // Modify Configuration
        public static final String ModifyConfiguration = "Modify Configuration";

        // sFlow
        public static final String SFLOW = "sFlow";

    }

    /**
     * 注意 这些id表示来自config.ConfigCategory表中
     */
    public static final class ConfigCategoryId {

        /**
         * Most categories come in pairs: a capitalized name and a "v2_" lower-case form. Each form
         * is a separate id, so a check for one does not cover the other.
         */
        public static final String Backup = "Backup";

        public static final String Backup_v2 = "v2_backup";

        public static final String Restore = "Restore";

        public static final String Restore_v2 = "v2_restore";

        public static final String Firmware_Upgrade = "FirmwareUpgrade";
        public static final String Firmware_Upgrade_v2 = "v2_firmware_upgrade";

        public static final String Reboot = "Reboot";

        public static final String Reboot_v2 = "v2_reboot";

        /**
         * ValidAp holds "VaildAP"; matching uses this exact text.
         */
        public static final String ApDiscoverIP = "ApDiscoverIP";

        public static final String ApDiscoveryVlan = "ApDiscoveryVlan";

        public static final String ValidAp = "VaildAP";

        public static final String Save = "Save";

        public static final String Save_v2 = "v2_save";

        public static final String FwNextBootImg = "FwNextBootImg";
        public static final String FwNextBootImg_v2 = "v2_fw_next_boot_img";

        /**
         * An opaque UUID-style id, kept as given. It is compared only as a whole string.
         */
        public static final String AAA_Status = "3184083c-4937-42b1-8294-7659802abcde";

        /**
         * The older sFlow id is UUID-style, while its v2 counterpart follows the "v2_" naming.
         */
        public static final String sFlow = "38eb14d2-a571-480b-a0e0-48fafb155868";
        public static final String sFlow_v2 = "v2_sflow";

    }

    public static final class OidType {

        /**
         * Values contain spaces, such as "Trap OID".
         */
        public static final String TrapOID = "Trap OID";

        public static final String BindingVariableOID = "Binding Variable OID";

    }

    public static final class NotificationType {

        /**
         * Monitor and Port equal AlarmRuleType.Monitor and Port, and SysLog equals the value of
         * AlarmRuleType.Syslog.
         */
        public static final String Monitor = "Monitor";

        public static final String Port = "Port";

        public static final String TrapLog = "TrapLog";

        public static final String SysLog = "SysLog";

    }

    /**
     * Values are PascalCase or upper-case, with no spaces.
     */
    public static final class SubscriptionType {
        // 邮件
        public static final String Email = "Email";

        // APP
        public static final String APP = "APP";

        // 屏幕滚动
        public static final String ScreenScrolling = "ScreenScrolling";

        // 脚本
        public static final String Script = "Script";

    }

    public static final class WirelessType {

        /**
         * UnifiedSwitch and WirelessController contain spaces.
         */
        public static final String UnifiedSwitch = "Unified Switch";

        public static final String WirelessController = "Wireless Controller";

        public static final String AP = "AP";

    }

    public static final class CustomLevel {

        /**
         * Lower-case counterparts of LinkLevel.
         */
        public static final String ORGANIZATION = "organization";

        public static final String SITE = "site";

        public static final String NETWORK = "network";

    }

    /**
     * SERVICCE holds "service"; matching uses the value.
     */
    public static final class ScriptType {
        // 服务器
        public static final String SERVICCE = "service";

        // 设备
        public static final String DEVICE = "device";

    }

    /**
     * 定量限制
     */
    public static final class QuantitativeRestrictions {

        // TRAP 个数
        public static final Integer TRAP = 1000000;
        // SYSLOG 个数
        public static final Integer SYSLOG = 1000000;

    }

    /**
     * START is -1 and STOP is 1, boxed Integer values.
     */
    public static final class MigrationButtonStatus {
        // 切换按钮
        public static final Integer START = -1;
        public static final Integer STOP = 1;
    }

    /**
     * TRIAL is a Long because 7776000000 exceeds Integer.MAX_VALUE (2147483647), so the literal
     * needs the L suffix. It equals DefaultTimeInterval.DASHBOARD_INTERVAL_Quarter.
     */
    public static final class TimeSetting {
        // 试用授权时间跨度
        public static final Long TRIAL = 7776000000L;
    }

    /**
     * DELETEREGEXP is assembled as "^000000-.*?-000000$". It matches ids wrapped in both PREFIX
     * and SUFFIX, for example "000000-abc-000000". Both ends are anchored, so the lazy ".*?"
     * behaves like ".*". The fixed text uses only hyphens and digits, so it needs no escaping.
     */
    public static final class MigrationString {
        // uid后缀
        public static final String SUFFIX = "-000000";
        // uid前缀
        public static final String PREFIX = "000000-";
        // 解除关联正则式
        public static final String DELETEREGEXP = "^" + PREFIX + ".*?" + SUFFIX + "$";

        // 默认迁移标识
        public static String fromDV7 = "<From DV7>";
        // 迁移文字描述
        public static String fromDV7DES = "Migrated from the DV7 %s sensor named '%n'.";
    }

    public static final class RogueAPStatus {
        /**
         * Single capitalized word.
         */
        public static final String ROGUE = "Rogue";

    }

    /**
     * 批量设置配置
     */
    public static final class BatchSetting {

        // 默认应答时间
        public static final String DEFAULT_RESPONSE_TIME = "DefaultResponseTime";

    }

    /**
     * 实时监控表示符
     */
    public static class RealTimeMonitorCategoryId {

        /**
         * Private, so these ids are reachable only through realTimeMonitorIds.
         */
        private static final String ManagedAPWLANUtilizationPackets = "ManagedAPWLANUtilizationPackets";
        private static final String ManagedAPWLANUtilizationBytes = "ManagedAPWLANUtilizationBytes";
        private static final String WLANUtilizationPackets = "WLANUtilizationPackets";
        private static final String WLANUtilizationBytes = "WLANUtilizationBytes";
        private static final String M2M_SIMTraffic = "M2M_SIMTraffic";
        private static final String CPU_Utilization = "CPU Utilization";
        private static final String Memory_Utilization = "Memory Utilization";

        // 实时id集合
        public static final List<String> realTimeMonitorIds = new ArrayList<>();

        static {
            // Runs once, when the class is first initialized, and adds the seven ids in this
            // order: the Bytes id comes before the Packets id for the managed-AP pair, but after
            // it for the plain WLAN pair. The list is a plain ArrayList, so callers can still add
            // or remove entries.
            realTimeMonitorIds.add(ManagedAPWLANUtilizationBytes);
            realTimeMonitorIds.add(ManagedAPWLANUtilizationPackets);
            realTimeMonitorIds.add(WLANUtilizationPackets);
            realTimeMonitorIds.add(WLANUtilizationBytes);
            realTimeMonitorIds.add(M2M_SIMTraffic);
            realTimeMonitorIds.add(CPU_Utilization);
            realTimeMonitorIds.add(Memory_Utilization);
        }

    }

    /**
     * The keys equal their field names, as capitalized words.
     */
    public static class BaseDataKey {

        // 模板版本
        public static final String TemplateVersion = "TemplateVersion";

        // MongoDB版本
        public static final String MongoDBVersion = "MongoDBVersion";

        // 数据库版本
        public static final String DatabaseVersion = "DatabaseVersion";

    }

    /**
     * 授权用途
     */
    public static final class LicensePurpose {
        // DEFAULT_TRIAL
        public static final String default_trial = "default_trial";

        // TRIAL
        public static final String trial = "trial";

        // STANDARD PRODUCT - or - ANNUAL PRODUCT(年度会员)
        public static final String annual = "annual";
        //升级授权
        public static final String legacy = "legacy";

        /**
         * legacyUpgrade uses a hyphen, while upgradeDlmsAc uses underscores. Each must be matched
         * exactly.
         */
        public static final String legacyUpgrade = "legacy-upgrade";

        public static final String upgradeDlmsAc = "upgrade_dlms_ac";

    }

    /**
     * 授权类型
     */
    public static final class LicenseType {

        /**
         * Lower-case words. trial equals LicensePurpose.trial.
         */
        public static final String none = "none";

        // trial
        public static final String trial = "trial";

        // standard
        public static final String standard = "standard";

        // enterprise
        public static final String enterprise = "enterprise";

    }

    /**
     * 授权状态
     */
    public static final class LicenseState {
        // 未试用状态
        public static final String not_tried = "not_tried";

        // 默认状态下的状态, 当未更新到正式授权后，一直存在的.
        public static final String def_trial = "def_trial";
        /**
         * Each state has a paired "_exp" form. A startsWith test on a state also matches its
         * expired form, so equals is needed to separate them.
         */
        public static final String def_trial_exp = "def_trial_exp";

        // TRIAL 授权状态
        public static final String trial_lic = "trial_lic";
        public static final String trial_lic_exp = "trial_lic_exp";

        // 正式商用授权的状态
        public static final String main_lic = "main_lic";
        public static final String main_lic_exp = "main_lic_exp";

        /**
         * The annual pair follows the same base-and-"_exp" layout as the states above.
         */
        public static final String anul_lic = "anul_lic";
        public static final String anul_lic_exp = "anul_lic_exp";

        public static final String need_upgrade = "need_upgrade";
    }

    /**
     * 授权型号
     */
    public static final class LicenseModel {

        // standard_main
        public static final String standard_main_license_key = "DV-800S-LIC";

        // enterprise_main
        public static final String enterprise_main_license_key = "DV-800E-LIC";

        // standard_to_enterprise_main
        public static final String standard_to_enterprise_main_license_key = "DV-800-SE-LIC";

        // trial
        public static final String trial_license_key = "DV-800ME-3M-LIC";

        // standard_annual
        public static final String standard_annual_1year_license_key = "DV-800MS-Y1-LIC";
        /**
         * The annual model codes differ only in the digit after "Y", 1 to 5, in both the standard
         * and enterprise series.
         */
        public static final String standard_annual_2year_license_key = "DV-800MS-Y2-LIC";
        public static final String standard_annual_3year_license_key = "DV-800MS-Y3-LIC";
        public static final String standard_annual_4year_license_key = "DV-800MS-Y4-LIC";
        public static final String standard_annual_5year_license_key = "DV-800MS-Y5-LIC";

        // enterprise_annual
        public static final String enterprise_annual_1year_license_key = "DV-800ME-Y1-LIC";
        /**
         * The enterprise annual codes follow the same digit-per-year layout as the standard ones,
         * but use a different series letter.
         */
        public static final String enterprise_annual_2year_license_key = "DV-800ME-Y2-LIC";
        public static final String enterprise_annual_3year_license_key = "DV-800ME-Y3-LIC";
        public static final String enterprise_annual_4year_license_key = "DV-800ME-Y4-LIC";
        public static final String enterprise_annual_5year_license_key = "DV-800ME-Y5-LIC";

    }

    /**
     * 授权版本
     */
    public static final class LicenseVersion {

        // license_version, 主要进程版本，这里所使用的是1.X或 2.X开头.
        public static final String version1 = "1.0";

        // license_version, 主要进程版本，这里所使用的是1.X或 2.X开头.
        public static final String version2 = "2.0";

    }

    public static final class LicenseStatusCode {

        /**
         * none is null, so calling none.equals(x) throws NullPointerException.
         * Objects.equals(code, LicenseStatusCode.none) handles it.
         */
        public static final String none = null;

        /**
         * Status codes are three-digit strings, not ints, so they are compared with equals and not
         * ==.
         */
        public static final String success = "200";

        public static final String connect_error = "400";

        public static final String return_error = "401";

        public static final String data_error = "402";

        public static final String unknown_error = "404";

        public static final String upgrade_failed = "405";

    }


}
