package com.drarano.dview8.common.model.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One occurrence of an event: its detail text and when it happened (epoch millis).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EventInfo {

    private String value;

    /**
     * Stored under this exact field name, so queries must spell the key the same way.
     */
    private long createTimetamp;

}
