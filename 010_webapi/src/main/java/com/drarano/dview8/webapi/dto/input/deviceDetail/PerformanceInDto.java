/*
 * Holds the input for a device performance query: a device id, a time range given as a keyword or
 * a custom start-end range, a metric type, a scatter-chart category, a switch flag and an index.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备性能输入DTO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PerformanceInDto implements Serializable {
    /**
     * Changing this id makes instances serialized earlier fail to deserialize. Unset, the
     * primitive open flag reads false, while index stays null.
     */
    private static final long serialVersionUID = 4160427539208021536L;
    /** 设备id */
    private String deviceId;
    /** hour：最近1小时。day：最近24小时。week：最近一周。month：最近一个月。自定义： yyyy-MM-dd HH:mm:ss-yyyy-MM-dd HH:mm:ss(开始时间-结束时间) */
    private String dateType;
    /** <OL><li>cpuutil：CPU利用率</li><li>memoryutil：内存利用率</li></OL> */
    private String monitorType;
    /** 散点图传此值，分别是cpuutil、memoryutil、channeliousage、swapiousage */
    private String categoryType;
    /** 开关 */
    private boolean open;
    /** 下标值 */
    private Integer index;
}
