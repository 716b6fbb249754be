/*
 * Names the device, the monitoring type and the time type of one hardware monitoring query.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备硬件监控的参数接收实体类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class HardwareInDto {
    private String deviceId;
    /**
     * 监控类型
     */
    private String type;
    private String timeType;
}
