/*
 * Output form of a syslog alarm setting: which log severities are watched, whether it is on, one
 * EventThresholdV2 for each of the info, warning and critical levels, and suppression schedule
 * ids.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Without callSuper, the generated equals and hashCode compare only the fields declared here and
 * ignore those inherited from DViewDto.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SyslogAlarmSettingOutDto extends DViewDto {

    /**
     * Fixed version id for Java serialization; keep it unchanged so stored instances stay
     * readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    private String id;

    /**
     * 告警设置的名称
     */
    private String name;

    /**
     * 描述
     */
    private String description;

    /**
     * 监控的日志等级
     */
    private List<String> severities;

    /**
     * 是否开启该功能
     */
    private Boolean isOpen;

    /**
     * info级别的阈值配置
     */
    private EventThresholdV2 infoCond;

    /**
     * warning级别的阈值配置
     */
    private EventThresholdV2 warningCond;

    /**
     * critical级别的阈值配置
     */
    private EventThresholdV2 criticalCond;

    /**
     * 抑制id列表
     */
    private List<String> curbScheduleIds;

    /**
     * 启用的等级
     */
    private List<String> configedLevels;

}
