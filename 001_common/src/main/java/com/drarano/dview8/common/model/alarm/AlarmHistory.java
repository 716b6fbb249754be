/*
 * Stores archived alarm records as MongoDB documents in the DView8_AlarmHistory collection, with
 * Lombok supplying accessors and constructors. Fields marked @Indexed get MongoDB indexes, so
 * queries filtering by device, template, level, category, handler or any of the three timestamps
 * can use them.
 */
package com.drarano.dview8.common.model.alarm;

import com.drarano.dview8.common.model.event.Event;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Document(collection = "DView8_AlarmHistory")
public class AlarmHistory {

    @Id
    private String id;

    @Indexed
    private String deviceId;

    private Integer ifIndex;

    @Indexed
    private String templateId;

    @Indexed
    private String level;

    private Integer levelOrder;

    @Indexed
    private String categoryId;

    private String message;

    /**
     * Primitive, so a record built with the no-arg constructor starts with a duration of 0 rather
     * than null.
     */
    private long duration;

    private List<Event> events;

    private String archiveMessage;

    //确认人
    @Indexed
    private String handlerId;

    //确认方式
    private Integer confirmWay;
    
    @Indexed
    private Date createTime;

    @Indexed
    private Date updateTime;

    @Indexed
    private Date archiveTime;

    private String sourceAlarmId;

}
