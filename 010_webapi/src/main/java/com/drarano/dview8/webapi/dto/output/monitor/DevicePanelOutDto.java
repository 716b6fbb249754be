/*
 * Describes one port on a device panel as a Lombok data holder whose all-args constructor follows
 * field order.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DevicePanelOutDto {
    @Transient
    private static final long serialVersionUID = -2399478209319270994L;

    private String portIndex;

    private String ifIndex;

    private String location;

    private String type;

    private Boolean isBothUse;

    private String port;

    /**
     * Boxed, so speed stays null unless set.
     */
    private Long speed;

}
