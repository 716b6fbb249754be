/*
 * Holds one device memory reading; statisticTime is boxed, so it may be null.
 */
package com.drarano.dview8.common.model.report;

import lombok.Data;

@Data
public class MemoryPerformanceData {
    private String deviceIP;
    private Long statisticTime;
    private String memoryUtilization;
}
