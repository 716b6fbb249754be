/*
 * Lombok data holder for one port's flow sampler, with string ids, direction and instance, plus
 * rate, tx rate and maximum header size as longs.
 */
package com.drarano.dview8.common.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SflowFlowSampler {
    private String portId;
    private String serverId;
    private long rate;
    private long txRate;
    private long maxHeaderSize;
    private String sFlowFsDirection;
    private String sFlowFsInstance;
}
