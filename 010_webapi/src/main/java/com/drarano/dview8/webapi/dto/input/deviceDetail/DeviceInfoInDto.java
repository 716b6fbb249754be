/*
 * Holds a device id, an interface index and a start and end time as one serializable input object,
 * with Lombok generating accessors, both constructors and equality.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.data.annotation.Transient;

/**
 * Equality ignores superclass state, since callSuper is false and the class only extends Object.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class DeviceInfoInDto implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 接口索引
     */
    private Integer index;

    /**
     * 开始时间
     */
    private Long startTime;

    /**
     * 结束时间
     */
    private Long endTime;
}
