/*
 * Holds one notification for a user as a document in DView8_UserNotification, copying rule, alarm
 * and device details together with the Event list it refers to, plus separate web, app and send
 * flags.
 */
package com.drarano.dview8.common.model.notification;

import java.util.Date;
import java.util.List;

import com.drarano.dview8.common.model.event.Event;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_UserNotification")
public class UserNotification {
	@Id
	private String id;
	/**
	 * Only userId carries an index annotation here, so queries on other fields such as deviceId
	 * get no index from this class.
	 */
	@Indexed
	private String userId;
	private String notificationId;
	private String notificationName;
	private String alarmId;
	private String alarmName;
	private String alarmLevel;
	private Integer levelOrder;
	private String type;
	private String categoryId;
	private String deviceId;
	private String deviceName;
	private String siteNetworkIp;
	private String description;
	private List<String> subscriptionMethods;
	private List<Event> events;
	private Boolean isEnableWebSound;
	private Boolean isEnableAppSound;
	private boolean webRead;
	private boolean appRead;
	private boolean send;
	private Date createTime;
	/**
	 * Each Date has a matching long stamp; the class does not derive one from the other, so
	 * writers need to set both.
	 */
	private long createTimeStamp;
	private Date updateTime;
	private long updateTimeStamp;
}
