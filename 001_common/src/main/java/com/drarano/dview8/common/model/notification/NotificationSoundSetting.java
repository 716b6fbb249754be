/*
 * Stores a sound setting document in DView8_NotificationSoundSetting, with a sound file name and
 * one content string for each of the critical, warning and info levels.
 */
package com.drarano.dview8.common.model.notification;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_NotificationSoundSetting")
public class NotificationSoundSetting {
	@Id
	private String id;
	private String type;
	private String soundFile;
	private String criticalSoundFileContext;
	private String warningSoundFileContext;
	private String infoSoundFileContext;
	private Date createTime;
	private Date updateTime;
}
