/*
 * Reports a network discovery task's status, progress and discovered devices for output,
 * Serializable with Lombok accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.network;

import com.drarano.dview8.common.model.history.DiscoverDevice;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 网络发现结果
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class NetworkDiscoveryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskId;

    private String taskStatus;

    private Integer ipCount;

    private List<DiscoverDevice> deviceIps;

    /**
     * Progress is kept as text, not a number.
     */
    private String percent;

    private String networkName;

    /**
     * A boxed Long, so it can be null when no time is set.
     */
    private Long lastDiscoveryTime;

}
