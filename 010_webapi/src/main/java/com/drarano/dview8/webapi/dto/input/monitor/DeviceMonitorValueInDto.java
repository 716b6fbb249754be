/*
 * Names one device, one monitoring category and a time, for reading a single monitored value.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询设备某一监控项数值的参数接收实体类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceMonitorValueInDto {
    private String deviceId;
    /**
     * 监控类型, MonitorCategoryEnum 的值
     */
    private String monitorType;
    private Long time;
}
