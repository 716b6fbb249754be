/*
 * Holds one batch syslog alarm setting shared by a list of device IDs, with a single nested alarm
 * setting object and creation and update times kept as Date values.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Date;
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
public class SyslogBatchAlarmSettingOutDto extends DViewDto {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private List<String> deviceIds;
    private SyslogAlarmSettingOutDto alarmSetting;
    private Boolean isBuiltIn;
    private Date createTime;
    private Date updateTime;

}
