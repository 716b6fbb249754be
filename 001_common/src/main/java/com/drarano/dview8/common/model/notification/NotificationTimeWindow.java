/*
 * Lombok data holder for a one-time flag, repetition and interval settings, and schedule range
 * ids.
 */
package com.drarano.dview8.common.model.notification;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class NotificationTimeWindow  {
    private boolean oneTime;
    /**
     * This is boxed and may be null, while the primitive oneTime defaults to false.
     */
    private Integer repetition;
    private Integer recurentInterval;
    private String recurentIntervalUnit;
    private List<String> scheduleRangeIds;
}
