/*
 * Serializable pairing of a device id and a clusterMatser value with a count.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ClusterGroupOutDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String deviceId;
    private String clusterMatser;
    /**
     * Primitive long, so it is 0, never null, after no-argument construction.
     */
    private long count;
}
