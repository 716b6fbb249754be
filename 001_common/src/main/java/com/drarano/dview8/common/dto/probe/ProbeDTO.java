/*
 * Carries one probe's identity, address, resource usage, device counts, version and network lists,
 * status flags, timestamps and listening ports as a serializable transfer object; Lombok generates
 * its accessors, constructors, toString and equality.
 */
package com.drarano.dview8.common.dto.probe;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.probe.AssociatedNetwork;
import com.drarano.dview8.common.model.probe.ProbeDataVersion;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.Date;
import java.util.List;

/**
 * Equality and hash code also cover the fields inherited from DViewDto; the all-args constructor
 * takes every instance field in declaration order, so reordering fields reorders its parameters.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ProbeDTO extends DViewDto {
    private static final long serialVersionUID = 7826476782645321878L;

    private String probeId;

    private String probeName;

    private String ip;

    private Integer port;

    private String location;

    private String sysDescription;

    private String status;

    private String associationCode;

    private Double cpuUsage;

    private Double memoryUsage;

    private Double diskUsage;

    private Long currentRxTraffic;

    private Long currentTxTraffic;

    private String osName;

    private Integer managedDeviceCount;

    private Integer canManagedDeviceCount;

    private Integer discoverDeviceCount;

    private Boolean isMaster;

    private List<ProbeDataVersion> versions;

    private String versionUpdateTime;

    private List<AssociatedNetwork> associatedNetwork;

    private Boolean isOnline;

    private Boolean isEnable;

    private String upgradeStatus;

    private String source;

    protected Date createTime;

    protected Long createTimeTimestamp;

    protected Date updateTime;

    protected Long updateTimeTimestamp;

    /**
     * These defaults, the standard SNMP trap, syslog, sFlow and TFTP ports, apply only through the
     * no-args constructor; the all-args constructor overwrites them, even with null.
     */
    private Integer trapPort = 162;

    private Integer syslogPort = 514;

    private Integer sflowPort = 6343;

    private Integer tftpPort = 69;
}
