/*
 * Bare id, name and description, the same fields as AlarmRuleItem but without the parameter list.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlarmRuleMenu {

    private String id;

    private String name;

    private String description;

}
