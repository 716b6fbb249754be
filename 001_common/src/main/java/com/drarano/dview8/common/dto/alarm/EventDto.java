/*
 * One event inside an alarm's event list, with its level, message, repetition count and last
 * update time.
 */
package com.drarano.dview8.common.dto.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class EventDto {

    private String id;
    private String level;
    private String message;
    private Integer repetitions;
    private Long updateTimestamp;
}
