/*
 * Carries one breakpoint collection task's details as an output record, with Lombok generating
 * accessors, equals, hashCode, toString and both constructors. Each time appears twice, as a
 * String or Date plus a long timestamp, and the two are set separately, so the caller keeps them
 * in step.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes the 25 instance fields in declaration order, so reordering or
 * adding fields changes every call of it; the boolean recurrent gets isRecurrent rather than
 * getRecurrent.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConfigTaskOutDto implements Serializable {
    /**
     * Unset primitive fields read as 0 or false, never null, so a zero timestamp cannot be told
     * apart from a missing one.
     */
    private static final long   serialVersionUID     = 1L;

    /**
     * 断点采集任务ID
     */
    private String              configTaskId;

    /**
     * 断点采集任务状态
     */
    private String              status;

    /**
     * 断点采集任务创建类型
     */
    private String              configType;

    /**
     * 协议采集方式
     */
    private String              protocolMethod;

    /**
     * 结果描述
     */
    private String              latestResult;

    /**
     * 结果编码
     */
    private String              latestResultCode;

    /**
     * 断点采集任务名称
     */
    private String              taskName;

    /**
     * 是否为定时任务
     */
    private boolean             recurrent;

    /**
     * 定时任务执行时间
     */
    private String              executeTime;

    /**
     * 定时任务执行时间时间戳
     */
    private long                executeTimestamp;

    /**
     * 创建人登录名
     */
    private String              createUserName;

    /**
     * 采集功能描述
     */
    private String              function;

    /**
     * 下次执行时间
     */
    private String              nextExecuteTime;

    /**
     * 下次执行时间时间戳
     */
    private long                nextExecuteTimestamp;

    /**
     * 创建时间
     */
    private Date                createTime;

    /**
     * 创建时间时间戳
     */
    private long               createTimestamp;

    /**
     * 设备个数
     */
    private int                 deviceCounts;

    /**
     * 开始执行时间
     */
    private Date                startTime;

    /**
     * 开始执行时间时间戳
     */
    private long                startTimestamp;

    /**
     * 结束执行时间
     */
    private Date                endTime;

    /**
     * 结束执行时间时间戳
     */
    private long               endTimestamp;

    /**
     * 更新时间
     */
    private Date                updateTime;

    /**
     * 更新时间时间戳
     */
    private long               updateTimestamp;
}
