/*
 * Describes one port alarm condition for output: repeat and threshold counts, a value held as a
 * set, double or single value, and device and server commands, each given both as one object and
 * as a list.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.AlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.AlarmServerCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmServerCmd;
import com.drarano.dview8.common.model.template.DoubleValue;
import com.drarano.dview8.common.model.template.SetValue;
import com.drarano.dview8.common.model.template.SingleValue;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class PortAlarmConditionOutDto extends DViewDto {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed types let each field stay null when unset.
     */
    private Boolean isOpenUpgrade;
    private Integer repeatTimes;
    private SetValue setValue;
    private DoubleValue doubleValue;
    private SingleValue singleValue;
    private AlarmDeviceCmd deviceCmd;
    private List<BasicAlarmDeviceCmd> deviceCmds;
    private AlarmServerCmd serverCmd;
    private List<BasicAlarmServerCmd> serverCmds;
    private Integer thresholdCount;

}
