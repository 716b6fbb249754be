/*
 * One item an alarm rule can use, with its AlarmRuleItemParameter list describing the values it
 * checks.
 */
package com.drarano.dview8.common.model.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlarmRuleItem {

    private String id;

    private String name;

    private String description;

    private List<AlarmRuleItemParameter> ruleParams;

}
