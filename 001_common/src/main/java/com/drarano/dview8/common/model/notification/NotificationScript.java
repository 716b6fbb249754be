/*
 * Mutable Lombok data holder pairing a device command with handling, repetition and cycle settings
 * plus recorded execution times.
 */
package com.drarano.dview8.common.model.notification;

import com.drarano.dview8.common.model.alarm.NotificationAlarmDeviceCmd;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@Data
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class NotificationScript implements Cloneable {

    private NotificationAlarmDeviceCmd deviceCmd;

    private boolean alarmHandling = false;

    private int numberOfRepetitions = 0;

    private int cycleTime = 0;

    /**
     * This starts as an empty ArrayList under the no-args constructor, so callers can append
     * without a null check.
     */
    private List<Long> executeScriptTimes = new ArrayList<>();

}
