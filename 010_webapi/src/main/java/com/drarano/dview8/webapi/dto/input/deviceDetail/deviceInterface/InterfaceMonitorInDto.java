/*
 * Mutable Lombok value object naming an interface by instance ID and ifIndex, with generated
 * accessors, equals and hashCode.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail.deviceInterface;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceMonitorInDto {
    @Transient
    private static final long serialVersionUID = 1L;
    private String instanceId;
    private int ifIndex;
}
