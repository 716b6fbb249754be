/*
 * Input for one device's monitoring alarm setting: its rule and category, an on/off switch, the
 * alarm items and the curb schedule IDs. Lombok's equals and hashCode here compare only these
 * fields, not DViewDto's.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 点监控详情入参
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
public class MonitorAlarmSettingInDto extends DViewDto{

    /**
     * Kept constant so serialized instances stay readable after compatible field changes to this
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * 告警规则ID
     */
    private String alarmRuleDefineId;
    /**
     * 规则分类ID
     */
    private String categoryId;
    /**
     * 是否开启
     */
    private Boolean isOpen;
    /**
     * 告警项
     */
    private List<MonitorAlarmItem> alarmItems;
    /**
     * 静默时间表ID
     */
    private List<String> curbScheduleIds;
}
