/*
 * Serializable Lombok data bean pairing a device ID with a monitor category name; the explicit
 * two-argument constructor sets both, and the generated no-arg one leaves them null.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
public class MonitorCategoryInDto implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private String deviceId;

    private String monitorCategoryName;


    public MonitorCategoryInDto(final String deviceId, final String monitorCategoryName) {
        this.deviceId = deviceId;
        this.monitorCategoryName = monitorCategoryName;
    }
}
