/*
 * Serializable output object for one configuration delivery run, holding its run time as text and
 * as a timestamp, the delivery status and code, and the per-device results.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

/**
 * The all-args constructor takes the fields in declaration order, so reordering them changes its
 * signature.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class SingleExecutionCfgResultOutDto implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    // 执行时间
    private String executeTime;
    // 执行时间 时间戳
    private long executeTimestamp;
    // 下发状态
    private String deliverStatus;
    // 下发状态码
    private String deliverStatusCode;
    // 下发结果
    private List<DeviceConfigResultOutDto> configResults;
}
