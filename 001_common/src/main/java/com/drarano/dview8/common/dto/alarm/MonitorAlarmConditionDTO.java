/*
 * Carries one alarm condition: a consecutive-count, a list of condition parameters with a string
 * relating them, an upgrade flag, and device-level and platform-level actions, each held both as a
 * single command and as a list. Lombok generates accessors, a no-argument and an all-field
 * constructor, and equals/hashCode that also compare the fields inherited from DViewDto.
 */
package com.drarano.dview8.common.dto.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.AlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.AlarmServerCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmServerCmd;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 告警条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class MonitorAlarmConditionDTO extends DViewDto {

    /**
     * Fixed serialization version, so changing it makes previously serialized instances unreadable
     * under Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 是否开启自动升级告警。否则固定一直为当前告警
     */
    private Boolean isOpenUpgrade;

    /**
     * 连续次数
     */
    private Integer repeatTimes;

    /**
     * 规则配置的参数
     */
    private List<MonitorAlarmConditionParameterDTO> condParams;

    /**
     * 各参数之间的关系
     */
    private String paramsRelation;

    /**
     * 设备级别的动作（当前告警）
     */
    private AlarmDeviceCmd deviceCmd;

    /**
     * 设备级别的动作（当前告警）
     */
    private List<BasicAlarmDeviceCmd> deviceCmds;

    /**
     * 平台级别的动作（当前告警）
     */
    private AlarmServerCmd serverCmd;

    /**
     * 平台级别的动作（当前告警）
     */
    private List<BasicAlarmServerCmd> serverCmds;
}
