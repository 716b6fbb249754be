/*
 * Carries one row of syslog alarm settings for a device as a Lombok bean with no logic of its own
 * beyond the generated accessors, constructors, toString, equals and hashCode.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class SyslogAlarmSettingRowOutDto extends DViewDto {
    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String id;
    private String name;
    private Long lastReceivedAtTimestamp;
    private List<String> severities;
    private String message;
    private Boolean isOpen;
    private String description;
}
