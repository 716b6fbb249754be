package com.drarano.dview8.common.model.alarm;

import com.drarano.dview8.common.model.event.Event;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Active alarm of a device; archived to AlarmHistory when it is cleared. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Alarm")
public class Alarm {

    /**
     * Spring Data maps this field to the document's _id.
     */
    @Id
    private String id;

    private String deviceId;

    private Integer ifIndex;

    private String templateId;

    private String level;

    /**
     * Numeric rank that goes with level, so alarms can be ordered by severity.
     */
    private Integer levelOrder;

    private String categoryId;

    private String message;

    /**
     * Consecutive matches counted towards raising the level.
     */
    private int upgradeCnt;

    /**
     * Consecutive non-matches counted towards clearing the alarm.
     */
    private int relievingCnt;

    /**
     * These are primitives, so a stored document that lacks them reads them as 0.
     */
    private long duration;

    /**
     * The events are embedded in the alarm document.
     */
    private List<Event> events;

    private Date createTime;

    private Date updateTime;

}
