/*
 * Describes one collected metric for a device: its identity, category, interval, last run time and
 * control flags.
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
public class MonitorEntry {
    private String monitorId;//监控指标ID
    private String monitorName;//监控指标名称
    private String monitorCategory;//分类
    private long executeTime = 0;//上一次执行时间
    /**
     * Boxed fields get 0, true and false from the no-arg constructor, but the all-args constructor
     * can set null.
     */
    private Integer monitorInterval = 0;//采集间隔时间
    private Boolean isNeedMonitor = true;//是否需要监控
    private Boolean isUserModify = false;//是否由用户操作变更
}
