/*
 * Serializable holder for one user's notification, with alarm entries, per-severity related
 * counts, a sound, alarm ids and a creation timestamp. Lombok generates its accessors, equality,
 * toString and both constructors.
 */
package com.drarano.dview8.common.model.notification;

import com.drarano.dview8.common.dto.alarm.AlarmDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Data
@EqualsAndHashCode
@ToString
public class NotificationOutDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String userId;

    /**
     * These counts are boxed, so the no-args constructor leaves them null rather than zero.
     */
    private Integer total;

    private Integer relatedCriticalCount;

    private Integer relatedWarningCount;

    private Integer relatedInfoCount;

    private List<AlarmDto> list;

    private String sound;

    private List<String> alarmIds;

    private Long createTimestamp;


}
