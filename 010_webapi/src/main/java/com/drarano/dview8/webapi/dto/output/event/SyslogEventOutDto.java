/*
 * Holds one syslog event for web API output; Lombok supplies accessors, equality and constructors,
 * and Serializable allows Java serialization of instances.
 */
package com.drarano.dview8.webapi.dto.output.event;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SyslogEventOutDto implements Serializable {
    /**
     * Fixed so serialized instances stay readable after compatible class changes instead of
     * relying on a computed value.
     */
    private static final long serialVersionUID = 5070153290611388027L;

    private String id;

    private String systemName;

    private String level;

    private String message;

    private String org;

    private String site;

    private String network;

    private String severity;

    private String templateId;

    private String templateName;

    private String ip;

    private Boolean associatedAlarm;

    private Long time;

    private String deviceId;

    private Boolean isHistory;

    private String deviceCategory;
    
}
