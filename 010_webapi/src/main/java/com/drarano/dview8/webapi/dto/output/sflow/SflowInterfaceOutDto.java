/*
 * Describes one device interface's sFlow collection state, covering counter poller and sampler
 * settings, sample type and timing fields.
 */
package com.drarano.dview8.webapi.dto.output.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SflowInterfaceOutDto {

    private String deviceIp;
    private String index;
    private String status;
    private String interfaceType;
    private Long counterTime;
    private Long samplerTime;
    private String sampleType;
    private String rx;
    private String tx;
    private String counterPoller;
    private String sampler;
    /**
     * Counter and sample data each keep their own last-receive time, next to a separate
     * lastReceiveTime field.
     */
    private Long counterLastReceiveTime;
    private Long sampleLastReceiveTime;
    private Long lastReceiveTime;

}
