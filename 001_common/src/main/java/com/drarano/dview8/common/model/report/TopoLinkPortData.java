/*
 * Report row for one port of a topology link, carrying its device, port identity and traffic
 * figures as strings.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoLinkPortData {
    private String deviceIP;
    private String devName;
    private String portIndex;
    private String portName;
    /**
     * These four fields start as "0" under the no-argument constructor; the all-argument
     * constructor overwrites them.
     */
    private String txRate = "0";
    private String rxRate = "0";
    String speed = "0";
    private String utilization = "0";
}
