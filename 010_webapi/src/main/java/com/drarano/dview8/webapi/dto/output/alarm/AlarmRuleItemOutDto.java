/*
 * One item of an alarm rule for output: id, name and description plus its parameter DTOs, and it
 * is nested inside AlarmRuleOutDto.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 报警规则项
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor()
public class AlarmRuleItemOutDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    
    private String name;

    private String description;

    private List<AlarmRuleItemParameterOutDto> ruleParams;
}
