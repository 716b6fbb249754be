/*
 * Summarizes one batch syslog alarm setting as a table row, giving a device count and action flag
 * instead of the nested setting, with times as Long values.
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
@EqualsAndHashCode
public class SyslogBatchAlarmSettingRowOutDto extends DViewDto {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private List<String> deviceIds;
    /**
     * This count is set separately from deviceIds, and nothing here keeps it equal to that list's
     * size.
     */
    private Integer deviceCount;
    private Boolean hasAction;
    private Boolean isBuiltIn;
    private Long createTime;
    private Long updateTime;
}
