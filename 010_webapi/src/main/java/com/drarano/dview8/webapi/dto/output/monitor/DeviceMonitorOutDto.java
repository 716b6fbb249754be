/*
 * Carries one monitor's settings and latest polled value for a device as a Lombok data holder; the
 * all-args constructor takes fields in declaration order, so reordering them changes its
 * parameters.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceMonitorOutDto {
    /**
     * Being static, this is left out of the generated constructor and accessors.
     */
    @Transient
    private static final long serialVersionUID = -2399478209319270994L;

    private String instanceId;

    private String deviceId;

    private String templateId;

    private String monitorName;

    private String monitorCategory;

    private String protocol;

    private Integer interval;

    private Long lastPolledTimestamp;

    private String value;

    private Boolean isOpen;

    private Boolean isOpenAlarm;

    private Boolean isSupportThreshold;

    private Boolean isSupportInterval;

}
