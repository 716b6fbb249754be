/*
 * Carries one network device's monitoring snapshot as a flat, serializable data holder. It covers
 * identity and placement, resource usage with per-metric update times, feature statuses, alarm
 * counts by severity, licensing, and wireless/AP details. Lombok generates the accessors, equals,
 * hashCode, toString and both constructors, so the class has no behavior of its own. Any field
 * added here also joins the all-args constructor's parameter list in declaration order.
 */
package com.drarano.dview8.webapi.dto.output.device;

import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.StackInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceOutDto implements Serializable {

    /**
     * Being static, this value is not part of an instance's serialized field data and gets no
     * Lombok accessor.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    protected Date lastSeen;

    /**
     * lastSeen and lastSeenTimestamp are set independently, and nothing here keeps them in step.
     */
    protected Long lastSeenTimestamp;
    private String id; // 设备ID

    private String macAddr; // mac地址

    private String networkId;

    private String networkName;

    private String probeId;

    private String probeName;

    private String ipAddr; // ip地址

    private String deviceOid;

    /**
     * "N/A" holds only for instances built with the no-args constructor, because the all-args
     * constructor assigns whatever value it is given, including null.
     */
    private String sysName = "N/A"; // 设备名称

    private String status; // 状态

    private Integer interfaceNumber; // 端口数

    private Integer cpu; // CPU使用率

    /**
     * Each usage value (cpu, memory, temperature) has its own update-time field, so a reader can
     * tell when that one metric was last refreshed.
     */
    private Long cpuTime;// CPU最后更新时间

    private Integer memory; // 内存使用率

    private Long memoryTime;// 内存最后更新时间

    private Integer temperature; // 温度

    private Long temperatureTime;// 温度最后更新时间

    private String temperatureUnit;

    private String upTime; // 运行时间

    private Long upTimeStamp;

    private String hwVersion; // 硬件版本

    private String fwVersion; // 软件版本

    private String flash; // 闪存

    private String trapStatus; // SNMP Trap 状态

    private String dhcpStatus; // DHCP状态

    private String syslogStatus; // SYSLOG状态

    private String sntpStatus; // SNTP状态

    private String sshStatus; // SSH状态

    private String spanningTree; // SPANNING TREE

    private String lldpStatus; // LLDP状态

    /**
     * Serializing an instance also needs these list element types, ActivatedLicense and
     * DeviceRadioInfo to be serializable.
     */
    private List<LLDPStatusInfo> lldpInfos;

    private String lacpStatus; // LACP状态

    private String rmonStatus; // RMON状态

    private String safeguardEngineStatus; // Safeguard Engine状态

    private String snmpPrivilege; // SNMP 权限

    private String stackStatus; // stack状态

    private List<StackInfo> stackInfos;

    private String sFlowAgentState;

    private String category; // 分组

    private String deviceTemplateName; // 设备模板名称

    private String modelName; // 型号

    private String serialNumber; // 序列号

    private String poeStatus; // PoE状态

    private List<PortPoEInfo> poeInfos;

    private String vendor; //品牌

    private String alarmLevel; // 告警级别

    /**
     * alarmNumber is stored beside the per-severity counts, and nothing here derives it from them
     * or checks that they add up.
     */
    private Long alarmNumber; // 告警数量

    private Long infoNumber; // 信息告警数量

    private Long warningNumber; // 警告告警数量

    private Long criticalNumber; // 严重告警数量

    private String currentActiveLicense;

    private String activatedLicenseValue;

    private ActivatedLicense activatedLicense;

    private String categoryImage;

    private String siteName; //站点名称

    private String siteId;//站点id

    private Long updateTime;//更新时间

    private String managedStatus; //AP管理状态

    private String managedBy;//AP管理者

    private String connectionTime;//连接时间

    private String operationMode;//运行模式

    private List<DeviceRadioInfo> radioStatus;//频率信息

    private Long authenticatedClient;//认证客户端数

    private String deviceTypeName;

    private String deviceSecondaryTypeName;

    private String cluster;//集群状态

    private String rx; //接收流量

    private String tx;//发送流量

    private String trafficUsage;//流量使用率

    private String laction;//地址

    private String channel24G;//2.4G信道

    private String channel5G;//5G信道

    private String wlanSwitchOperationalStatus; // WLAN交换机运行状态

    private String managedAP; //管理的AP

    private String managedId;//采纳管理id

    /**
     * Unlike the other numeric fields, this one is a primitive int, so it reads 0 rather than null
     * when never set.
     */
    private int maxManagedAP; // 最大管理AP数

    private String clusterID; //集群ID

    private String clusteredDevice;//被集群的设备
    private String os;//操作系统
    private String soid;

}
