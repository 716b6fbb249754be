/*
 * Collects the filters for a paged alarm query: device identity, level and category, time range,
 * alarm kind and text, site and network scope, confirmation way, interface indexes and PoE
 * support.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The generated all-args constructor takes fields in declaration order, so adding or reordering a
 * field changes its signature. Duration is a primitive long, so it reads 0 when unset, while
 * startTime and endTime are Long and stay null when absent.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AlarmPageInDto {
    /** 设备id */
    private String deviceId;
    /** 设备层级列表 */
    private List<String> level;
    /** 设备名 */
    private String name;
    /** 设备sysName */
    private String sysName;
    /** 设备管理地址 */
    private String ip;
    /** 持续时间 */
    private long duration;
    /** 发生时间开始时间 */
    private Long startTime;
    /** 发生时间结束时间 */
    private Long endTime;
    /** 告警详情 */
    private List<String> detailIds;
    /** 告警分类 */
    private String detailType;
    /** 告警内容（模糊） */
    private String message;
    /** 前台选取站点id */
    private String siteId;
    /** 前台选取的网络管理列表网络id */
    private String networkId;
    /** 前台选取的网络管理列表网络id集合 */
    private List<String> networkIds;
    /** 告警条件分类（警告/通知/临界/紧急） */
    private List<String> type;
    /**设备分类（数组）*/
    private List<String> deviceCategorys;
    /**确认类型（1.无需确认 2.需要确认）*/
    private Integer confirmWay;
    /** 接口ID */
    private List<Integer> ifIndexes;
    /** 是否支持POE */
    private Boolean supportPoE;

}
