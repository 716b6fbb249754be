/*
 * Records one port number and its open flag, a boxed Boolean that can be null.
 */
package com.drarano.dview8.probe.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class PortMonitorEntry {
    private String portNo;//端口号
    private Boolean isOpen;//是否开放
}
