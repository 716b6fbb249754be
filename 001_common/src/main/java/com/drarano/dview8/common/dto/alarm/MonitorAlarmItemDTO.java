/*
 * Carries one alarm rule item: its rule-item ID, the configured level names, and a separate
 * condition object for each of four levels (normal, info, warning and critical).
 */
package com.drarano.dview8.common.dto.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Equality also covers DViewDto's fields, so two items with equal fields here can still differ.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class MonitorAlarmItemDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    /**
     * 规则项ID
     */
    private String ruleItemId;

    /**
     * 配置的告警级别
     */
    private List<String> configedLevels;

    /**
     * 正常告警条件
     */
    private MonitorAlarmConditionDTO normalCond;

    /**
     * 提示告警条件
     */
    private MonitorAlarmConditionDTO infoCond;

    /**
     * 警告告警条件
     */
    private MonitorAlarmConditionDTO warningCond;

    /**
     * 严重告警条件
     */
    private MonitorAlarmConditionDTO criticalCond;
}
