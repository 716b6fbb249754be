/*
 * Carries one configured parameter of an alarm condition: its rule-parameter ID, name,
 * description, base unit, optional units and threshold count. Its configured value sits in three
 * separate fields (set, double and single), and nothing here makes them exclusive. Lombok supplies
 * accessors, both constructors, and equals/hashCode that include DViewDto's fields.
 */
package com.drarano.dview8.common.dto.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.DoubleValue;
import com.drarano.dview8.common.model.template.SetValue;
import com.drarano.dview8.common.model.template.SingleValue;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 告警条件参数信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class MonitorAlarmConditionParameterDTO extends DViewDto {

    /**
     * Fixed serialization version, kept stable so serialized copies remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 规则参数ID
     */
    private String ruleParamId;

    /**
     * 规则参数名
     */
    private String name;

    /**
     * 规则参数描述
     */
    private String description;

    /**
     * 基本单位
     */
    private String basicUnit;

    /**
     * 可选单位
     */
    private List<String> optionalUnits;

    /**
     * 规则参数配置值
     */
    private SetValue setValue;

    /**
     * 规则参数配置值
     */
    private DoubleValue doubleValue;

    /**
     * 规则参数配置值
     */
    private SingleValue singleValue;

    /**
     * 阈值次数
     */
    private Integer thresholdCount;
}
