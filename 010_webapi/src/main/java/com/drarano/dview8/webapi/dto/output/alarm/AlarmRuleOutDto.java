/*
 * Root of the alarm rule output: a rule id and category id with its list of rule items, each
 * holding its own parameters.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 报警规则
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor()
public class AlarmRuleOutDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;

	private String categoryId;

	private List<AlarmRuleItemOutDto> ruleItems;
}
