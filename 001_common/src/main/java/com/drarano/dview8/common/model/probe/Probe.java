/*
 * Describes a monitoring probe stored as a MongoDB document in the DView8_Probe collection and
 * sent as JSON without null fields. Lombok generates its accessors and constructors, except for
 * setStatus, which is written out by hand. Calling setStatus("offline") marks the syslog, trap,
 * TFTP and sFlow listeners as failed. The all-args constructor assigns fields directly, so it
 * bypasses this step and replaces every listener default.
 */
package com.drarano.dview8.common.model.probe;

import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 探针信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_Probe")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Probe implements Serializable {
    /**
     * Fixes the Java serialization version. Transient keeps the mapping layer from treating it as
     * a stored property.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 探针id
     */
    @Id
    private String probeId;

    /**
     * 探针昵称
     */
    private String probeName;

    /**
     * 探针IP
     */
    private String ip;

    /**
     * 探针IP别名
     */
    private String ipAlias;

    /**
     * 核心服务器IP
     */
    private String coreServerIp;

    /**
     * 核心服务器IP别名
     */
    private String coreServerIpAlias;

    /**
     * 核心服务器id
     */
    private String coreServerId;

    /**
     * 探针Port
     */
    private Integer port;

    /**
     * 探针SysDescription
     */
    private String sysDescription;

    /**
     * 探针位置
     */
    private String location;

    /**
     * 探针状态
     */
    private String status;

    // 探针离线时，syslog/trap/tftp/sflow 监听状态置为 failed
    public void setStatus(String status) {
        this.status = status;
        // The literal comes first, so a null status is stored without error. Only the exact
        // lowercase "offline" matches. Any other value, such as "online", leaves the four listener
        // statuses as they were rather than resetting them to "success".
        if ("offline".equals(status)) {
            syslogListenStatus = "failed";
            trapListenStatus = "failed";
            tftpListenStatus = "failed";
            sflowListenStatus = "failed";
        }
    }

    /**
     * 探针是否激活
     */
    private Boolean probeIsActivated;

    /**
     * 探针激活码
     */
    private String associationCode;

    /**
     * 探针CPU占用率
     */
    private Double cpuUsage;

    /**
     * 内存占用率
     */
    private Double memoryUsage;

    /**
     * 磁盘占用率
     */
    private Double diskUsage;

    /**
     * 接收流量
     */
    private Long currentRxTraffic;

    /**
     * 发送流量
     */
    private Long currentTxTraffic;

    /**
     * 操作系统名称
     */
    private String osName;

    /**
     * 纳管设备数量
     */
    private Integer managedDeviceCount;

    /**
     * 可纳管设备数量
     */
    private Integer canManagedDeviceCount;

    /**
     * 发现模式下已发现设备数量
     */
    private Integer discoverDeviceCount;

    /**
     * 版本更新时间
     */
    private String versionUpdateTime;

    /**
     * 该探针下所有ip范围列表
     */
    private List<DiscoveryRange> allRangeIp;

    /**
     * 是否在线
     */
    private Boolean isOnline;

    /**
     * 探针是否启用
     */
    private Boolean isEnable;

    /**
     * 升版状态
     */
    private String upgradeStatus;

    /**
     * 探针来源
     */
    private String source;

    // 该探针的创建时间
    private Date createTime;

    // 该探针的最后更新时间
    private Date updateTime;

    // 升级时间
    private Long upgradeTime;

    // 监听状态 success failed
    private String trapListenStatus = "success";
    /**
     * Listener statuses default to "success" when built with the no-args constructor. Once
     * setStatus has set them to "failed", they change only through their own setters.
     */
    private String syslogListenStatus = "success";
    private String sflowListenStatus = "success";
    private String tftpListenStatus = "success";
    /**
     * Default ports 162, 514, 6343 and 69 are the well-known UDP ports for SNMP traps, syslog,
     * sFlow and TFTP.
     */
    private Integer trapPort = 162;
    private Integer syslogPort = 514;
    private Integer sflowPort = 6343;
    private Integer tftpPort = 69;
    /**
     * NetFlow's status is not among the listener statuses that setStatus sets to failed.
     */
    private String netflowListenStatus = "success";
    private Integer netflowPort = 9996;

}
