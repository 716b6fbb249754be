/*
 * Holds the filter criteria for a device configuration log query: a time range, single-value
 * device and task attributes, and lists of network and user IDs. Lombok supplies accessors and
 * both constructors; the time bounds are primitive long, so an unset bound reads as 0, not null.
 */
package com.drarano.dview8.webapi.dto.input.log;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备配置类
 * 日志查询
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceConfigLogInDto implements Serializable {

    /**
     * An explicit serialVersionUID keeps deserialization from depending on a computed class hash.
     */
    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * 日志开始时间
     */
    private long startTime;

    /**
     * 日志终止时间
     */
    private long endTime;

    /**
     * 功能
     */
    private String function;

    /**
     * 配置类型
     */
    private String configType;

    /**
     * 设备型号
     */
    private String modelName;

    /**
     * 设备IP
     */
    private String ip;

    /**
     * 设备名称
     */
    private String systemName;

    /**
     * 网络ID
     */
    private List<String> networkIds;

    /**
     * 用户ID
     */
    private List<String> userIds;


    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 任务ID
     */
    private String taskId;

}
