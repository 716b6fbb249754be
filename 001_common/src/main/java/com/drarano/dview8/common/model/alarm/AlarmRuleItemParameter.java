package com.drarano.dview8.common.model.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stored only embedded in AlarmRuleItem.ruleParams, inside the AlarmRuleDefine document.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlarmRuleItemParameter {

    private String id;

    private String name;

    private String description;

    /**
     * Field of the monitor value that the parameter is checked against.
     */
    private String refFieldName;

    private String basicUnit;

    private List<String> optionalUnits;

}
