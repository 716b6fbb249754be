/*
 * Describes one running process on a device, together with that device's name, IP and network. It
 * holds the process index and id, name, type, path, parameters, status, CPU time and memory size.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class RunProcessDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String deviceId;
    private String sysName;
    private String ipAddr;
    private String networkId;
    private String networkName;
    /**
     * A list of network ids kept beside the single networkId, so one record can carry both.
     */
    private List<String> networkIds;
    private Long processIndex;
    private String processId;
    private String name;
    private String type;
    private String path;
    private String parameters;
    private String status;
    private Long cpuUsageTime;
    private String memoryUsageSize;
    private long createTimestamp;
}
