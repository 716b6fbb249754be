/*
 * Lombok value object pairing an instance ID and ifIndex with an on/off flag.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail.deviceInterface;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceMonitorOnOffInDto {
    @Transient
    private static final long serialVersionUID = 1L;
    private String instanceId;
    private int ifIndex;
    /**
     * Lombok names this primitive flag's accessors isOpen() and setOpen().
     */
    private boolean isOpen;
}
