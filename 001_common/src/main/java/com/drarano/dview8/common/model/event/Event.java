package com.drarano.dview8.common.model.event;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * One event of an alarm: the level and message of a matched condition, how many times it
 * repeated, and the details of each occurrence.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "event")
public class Event {

    /**
     * Stored in the collection "event", without the DView8_ prefix used by the other models.
     */
    @Id
    private String id;

    private String level;

    private String message;

    /**
     * Primitive, so a missing field reads back as 0.
     */
    private int repetitions;

    private List<EventInfo> infos;

    private long updateTimestamp;

}
