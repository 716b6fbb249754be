/*
 * Lombok data holder for one port's counter poller: port, instance and server ids as strings, and
 * a numeric interval.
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
public class SflowCounterPoller {
    private String portId;
    private String sFlowCpInstance;
    private String serverId;
    private long interval;
}
