/*
 * Lombok value object holding an interface monitor instance ID, ifIndex and type string, with
 * generated accessors, equals and hashCode.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail.deviceInterface;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PanelinstanceBaseInDto {
    @Transient
    private static final long serialVersionUID = 1L;
    private String interfaceMonitorInstanceId;
    private int ifIndex;
    private String type;
}
