/*
 * Holds one exported alarm row as plain strings. Lombok adds accessors and an all-args constructor
 * taking the fields in declared order. The explicit no-args constructor is needed because
 * declaring any constructor removes Java's implicit default one.
 */
package com.drarano.dview8.common.dto.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ACtionAlarmExport {

    /**
     * 告警级别
     */
    private String level;

    /**
     * 最后修改时间
     */
    private String last_update;

    /**
     * 持续时间
     */
    private String duration;

    /**
     * 系统名称
     */
    private String system_Name;

    /**
     * IP地址
     */
    private String iP;

    /**
     * 告警类型
     */
    private String alarm_Type;

    /**
     * 最后一条告警消息
     */
    private String last_Message;

    /**
     * 站点
     */
    private String site;

    /**
     * 网络
     */
    private String network;

    /**
     * 系统分类
     */
    private String device_Category;

    /**
     * 产生时间
     */
    private String time_Generated;

    public ACtionAlarmExport() {
    }

}
