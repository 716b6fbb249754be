package com.drarano.dview8.common.model.device;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters, setters, equals, hashCode, toString and both constructors, so the
 * all-args constructor's parameter order follows field declaration order; reordering or inserting
 * fields changes that signature for every caller.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceExtInfo {
    /**
     * The generated toString and equals include every field, authPassword among them, so any
     * logging of this object prints the credential as stored here.
     */
    private String deviceId;
    private String authUserName;
    private String authPassword;
    private String authProtocol;
    private Integer snmp;
    private String snmpPara;
    private Long sysUpTime;
    private String bridgeMac;
    private String ifMac;
    private String privateMac;
    private String services;
    /**
     * Primitive boolean flags default to false and can never be null, unlike the Integer and Long
     * fields, so "not reported" and "not supported" look the same.
     */
    private boolean supportTotalFlash; // 是否支持totalflash
    private Long totalFlash;  // Flash存储空间大小
    private Long totalMemory; // 内存存储空间大小
    private boolean requireFWReboot; // 是否需要重启

    private boolean supportDHCP;  // 是否支持dhcp
    private String dhcpStatus;    // dhcp状态

    private boolean supportSyslog;  // 是否支持syslog
    private String syslogStatus;    // syslog状态

    private boolean supportTrap;  // 是否支持trap
    private String trapStatus;    // trap状态

    private boolean supportWeb;  // 是否支持web
    private Integer webPort;    // web端口号

    private boolean supportTelnet;  // 是否支持telnet
    private String telnetStatus;    // telnet状态

    private boolean supportTelnetPort;   // 是否支持telnet端口
    private Integer telnetPort; // telnet端口号

    private boolean supportSNTP;  // 是否支持sntp
    private String sntpStatus;    // sntp状态

    private boolean supportSSH;  // 是否支持ssh
    private String sshStatus;    // ssh状态

    private boolean supportSSHPort; // 是否支持ssh端口
    private Integer sshPort;    // ssh端口号
    private Integer sshVersion; // ssh版本号
    private Integer sshMaxAuthFailAttempts; // ssh最大尝试次数
    private Integer sshSessionKeyRekeying;  // ssh会话密钥重新设置间隔
    private Integer sshMaxSession;  // ssh最大会话数
    private Integer sshConnectionTimeout;   // ssh连接超时时间

    private boolean supportHTTPS;  // 是否支持https
    private String httpsStatus;    // https状态
    private Integer httpsPort;    // https端口号

    private boolean supportPanel;  // 是否支持panel

    /**
     * For a boolean field named isSupport, Lombok generates isSupport() and setSupport(), so
     * serializers that follow bean naming expose it under the property name "support".
     */
    private boolean isSupport;  // 是否支持

    private boolean supportStack;  // 是否支持stack
    /**
     * The field keeps this spelling, and Lombok derives getStatckCount and setStatckCount from it;
     * renaming it renames the accessors too.
     */
    private Integer statckCount;  // stack数量

    private boolean supportPOE;  // 是否支持poe
    private String poeStatus;    // poe状态

    private String lldpId;
    private boolean supportLLDP;  // 是否支持lldp
    private List<LLDPStatus> lldpStatus; // lldp状态

    private boolean supportSpanning;  // 是否支持spanning
    private String spanningStatus;    // spanning状态

    private boolean supportLACP;  // 是否支持lacp
    private List<LACPPortStatus> lacpPortStatus;  // lacp端口状态

    private boolean supportSafeguard;  // 是否支持safeguard
    private String safeguardStatus;    // safeguard状态

    private boolean supportRMON;  // 是否支持rmon
    private String rmonStatus;    // rmon状态
    private Integer portCount;   // 端口数

    private boolean supportPrivatePort;  // 是否支持私有端口

    private boolean supportDLMS; // 是否支持DLMS

    private String switchDLMSStatus;   // 交换机DLMS状态

    private String wlanStatus;  // wlan状态
    private Integer maxMngAPCount;   // 最大管理AP数

    private String wsMode;
    private String fwVersion;    // 固件版本
    private String hwVersion;    // 硬件版本
    private String serialNumber;    // 序列号
    private String webHttpsStatus;    // web https状态

    private Set<String> wirelessDiscoveryIps;  // 无线发现ip
    private Set<String> wirelessDiscoveryVlans;  // 无线发现vlan
    private String ipDiscoveryStatus;    // ip发现状态
    /**
     * The field keeps this spelling, and Lombok derives getValnDiscoveryStatus from it; renaming
     * it renames the accessors too.
     */
    private String valnDiscoveryStatus;    // vlan发现状态
    private boolean acManagedAp; // 是否AC管理AP
    private String acManagedApStatus;    // AC管理AP状态
    private String acIdMngAp;  // ac id 管理ap

    private Map<String, Object> deviceSpecifications; // 设备规范
    private Map<String, Object> windowsSpecifications;  // windows规范
    private Map<String, Object> domainWorkgroupSettings; // 域工作组设置

    private boolean slaveSupportPoE;  // slave 支持POE功能
    private String slavePoEMonitorTemplateId;  // slave PoE 监控模板ID
    private String slavePoEConfigTemplateId; // slave PoE 配置模板ID
}
