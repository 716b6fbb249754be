/*
 * Mutable Lombok value object grouping an instance ID, an ifIndex and its monitor conditions, with
 * generated accessors, equals, hashCode and toString.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail.deviceInterface;

import com.drarano.dview8.common.model.monitor.MonitorItemConditorBasic;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * The all-args constructor takes the non-static fields in declaration order.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceMonitorDetailInDto {
    @Transient
    private static final long serialVersionUID = 1L;
    private String instanceId;
    private int ifIndex;
    private List<MonitorItemConditorBasic> monitorConditions;
}
