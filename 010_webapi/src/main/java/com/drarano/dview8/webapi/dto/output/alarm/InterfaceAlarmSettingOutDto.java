/*
 * Groups a type string, a list of level strings and four condition objects, one for each level
 * name, into one output object; Lombok supplies the accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class InterfaceAlarmSettingOutDto extends DViewDto {
    private static final long serialVersionUID = 1L;
    private String type;
    private List<String> configedLevels;
    private PortAlarmConditionOutDto normalCond;
    private PortAlarmConditionOutDto infoCond;
    private PortAlarmConditionOutDto warningCond;
    private PortAlarmConditionOutDto criticalCond;
}
