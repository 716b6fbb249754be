/*
 * Holds lists of BasicAlarmDeviceCmd entries keyed by device id, with Lombok generating accessors,
 * constructors, equals and toString.
 */
package com.drarano.dview8.common.model.alarm;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class AlarmDeviceCmd {

    private Map<String, List<BasicAlarmDeviceCmd>> deviceId2Cmds;
}
