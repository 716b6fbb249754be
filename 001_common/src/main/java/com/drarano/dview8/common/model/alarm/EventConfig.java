/*
 * Pairs a threshold event type with the device and server commands it triggers, each as one
 * command or a list, and can compare configs by event type alone.
 */
package com.drarano.dview8.common.model.alarm;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EventConfig {

    //阈值类型（触发事件）
    private String eventType;
    //触发单个告警命令（设备）
    private AlarmDeviceCmd deviceCmd;
    //触发多个告警命令（设备）
    private List<BasicAlarmDeviceCmd> deviceCmds;
    //触发单个告警命令（服务器）
    private AlarmServerCmd serverCmd;
    //触发多个告警命令（服务器）
    private List<BasicAlarmServerCmd> serverCmds;

    /**
     * 仅比较事件类型，忽略告警命令
     */
    public boolean thresholdEquals(EventConfig other) {
        if (this == other) {
            return true;
        }
        // A null argument is never equal, so the comparison below cannot dereference null.
        if (other == null) {
            return false;
        }
        // Objects.equals counts two null event types as equal, so configs that differ only in
        // their commands still match.
        return Objects.equals(getEventType(), other.getEventType());
    }

}
