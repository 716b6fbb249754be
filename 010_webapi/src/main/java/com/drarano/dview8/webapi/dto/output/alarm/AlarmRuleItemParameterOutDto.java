/*
 * Carries one alarm rule item parameter as output data; Lombok generates its getters, setters,
 * equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AlarmRuleItemParameterOutDto {
    private String id;
    private String fatherId;
    private String name;
    private String description;
    private String basicUnit;
    private List<String> optionalUnits;
    private String refFieldName;
}
