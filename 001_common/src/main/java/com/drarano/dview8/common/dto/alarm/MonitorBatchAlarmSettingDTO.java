/*
 * Groups one alarm setting with a category and a list of device ids, under a name, a description
 * and a built-in flag.
 */
package com.drarano.dview8.common.dto.alarm;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class MonitorBatchAlarmSettingDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private String categoryId;
    private List<String> deviceIds;
    private Boolean isBuiltIn;
    private Date createTime;
    private Date updateTime;
    /**
     * A single setting object shared by all the listed device ids, not one setting per device.
     */
    private MonitorAlarmSettingDTO alarmSetting;
}
