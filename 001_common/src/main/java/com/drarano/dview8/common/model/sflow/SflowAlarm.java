/*
 * Persists an sFlow alarm in sFlow_alarm with sflowAlarmId as the id, a level and message, and its
 * Event list embedded in the same document.
 */
package com.drarano.dview8.common.model.sflow;

import java.util.Date;
import java.util.List;

import com.drarano.dview8.common.model.event.Event;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "sFlow_alarm")
public class SflowAlarm {
	@Id
	private String sflowAlarmId;
	private String sflowAlertName;
	private String deviceId;
	private String category;
	private String level;
	private String source;
	private String message;
	private List<Event> events;
	private Date lastUpdate;
}
