/*
 * Holds a notification rule document in DView8_NotificationRule, combining level flags, device and
 * port selections, schedule range ids, subscribers and an embedded NotificationScript.
 */
package com.drarano.dview8.common.model.notification;

import java.util.Date;
import java.util.List;

import com.drarano.dview8.common.model.alarm.DeviceToPorts;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_NotificationRule")
public class NotificationRule {
	@Id
	private String id;
	private String name;
	private String description;
	private String type;
	private String userId;
	private Integer roleLevel;
	/**
	 * Boolean wrappers such as isOpen may be null, while the three level flags are primitives that
	 * default to false.
	 */
	private Boolean isOpen;
	private boolean critical;
	private boolean warning;
	private boolean info;
	private List<String> categoryIds;
	private List<String> deviceIds;
	/**
	 * deviceCount and subscribersCount are stored separately from their lists, so nothing here
	 * keeps them equal to the list sizes.
	 */
	private Integer deviceCount;
	private List<DeviceToPorts> portIndexes;
	private List<String> scheduleRangeIds;
	private String subscriberType;
	private List<String> subscribers;
	private Integer subscribersCount;
	private List<String> subscriptionMethods;
	private Boolean isEnableWebSound;
	private Boolean isEnableAppSound;
	private NotificationScript script;
	private Date createTime;
	private Date updateTime;
}
