/*
 * Holds one access-point row as flat Lombok fields; the all-args constructor takes them in
 * declaration order.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ManageAPData {
    private String deviceIP;
    private String mAC;
    private String discoveryReason;
    private String status;
    private long authClientsCount;
    /**
     * Uptime and age are kept as ready-made strings, not numbers.
     */
    private String systemUpTime;
    private String profileName;
    private String location;
    private String age;
}
