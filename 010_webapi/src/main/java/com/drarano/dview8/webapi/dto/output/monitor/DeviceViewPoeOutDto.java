/*
 * PoE port reading for the device-view query, holding port index, power limit and measured power,
 * voltage and current; Lombok supplies accessors, value equality and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * <b>功能名：</b>DeviceViewPoeOutDto<br>
 * <b>用途：</b>设备管理-设备视图查询-PoE端口返回对象<br>
 */
@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class DeviceViewPoeOutDto {

    private Integer portIndex;

    private String powerLimit;

    private Double power;

    private Double voltage;

    private Double current;

}
