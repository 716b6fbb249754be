/*
 * Manages notification sound configuration in two kinds of record. A single settings record uses
 * the fixed id in notificationSoundId with type "Setting", and sound entries get type "Sound".
 * Reading the settings creates a default record on first use, and updating upserts it while
 * keeping its original create time. Adding a sound runs the visitor access check, fills in id,
 * type and timestamps, and rejects a sound file already stored for the requested type.
 */
package com.drarano.dview8.webapi.service.notification.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.notification.NotificationSoundSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.notification.NotificationSoundDBService;
import com.drarano.dview8.webapi.service.notification.NotificationSoundService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class NotificationSoundServiceImpl extends AbstractAuthorityService implements NotificationSoundService {
	private static final Logger log = LoggerFactory.getLogger(NotificationSoundServiceImpl.class);
	@Autowired
	private MessageSource messageSource;
	@Autowired
	private
	NotificationSoundDBService notificationSoundDBService;
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	/**
	 * Fixed key of the one settings record, used by showSoundSetting and by
	 * updateNotificationSoundSetting, which overwrites any caller-supplied id.
	 */
	private String notificationSoundId = "NotificationSoundSetting";

	@Override
	public NotificationSoundSetting showSoundSetting() {
		Locale locale = LocaleContextHolder.getLocale();
		// If the key is empty, fails with INVALID_VALUE and the localized common.id.empty message
		// before any database access.
		if (Utils.isEmpty(notificationSoundId)) {
			log.error("Notification soundSetting id is empty");
			String  message = messageSource.getMessage("common.id.empty",null, locale);
		    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.id.empty",null);
		}
		NotificationSoundSetting soundSetting = notificationSoundDBService.queryById(notificationSoundId);
		// Without a stored record, a default with only id, type and timestamps is saved and
		// returned, so callers never receive null.
		if (soundSetting == null) {
			soundSetting = new NotificationSoundSetting();
			soundSetting.setId(notificationSoundId);
			soundSetting.setType("Setting");
			soundSetting.setCreateTime(new Date());
			soundSetting.setUpdateTime(new Date());
			notificationSoundDBService.addNotificationSoundSetting(soundSetting);
		}
		return soundSetting;
	}

	@Override
	public void updateNotificationSoundSetting(NotificationSoundSetting soundSetting) throws Exception {
		// The visitor access check runs before any field is changed or stored.
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		soundSetting.setId(notificationSoundId);
		soundSetting.setUpdateTime(new Date());
		soundSetting.setType("Setting");
		// With isAdd false, checkSoundSetting makes no changes and runs no duplicate check.
		checkSoundSetting(soundSetting, false);
		// If the settings record exists, its create time is copied forward so the update replaces
		// it without resetting creation.
		NotificationSoundSetting soundSettingDB = notificationSoundDBService.queryById(notificationSoundId);
		if (soundSettingDB == null) {
			soundSetting.setCreateTime(new Date());
			notificationSoundDBService.addNotificationSoundSetting(soundSetting);
		} else {
			soundSetting.setCreateTime(soundSettingDB.getCreateTime());
			notificationSoundDBService.updateNotificationSoundSetting(soundSetting);
		}
	}

	@Override
	public NotificationSoundSetting addNotificationSoundSetting(NotificationSoundSetting soundSetting)
			throws Exception {
		// The visitor check runs before checkSoundSetting assigns an id or checks for duplicates.
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		checkSoundSetting(soundSetting, true);
		NotificationSoundSetting notificationSoundSetting = notificationSoundDBService
				.addNotificationSoundSetting(soundSetting);
		return notificationSoundSetting;

	}

	/**
	 * Only when isAdd is true does this fill in fields and check for duplicates; otherwise it does
	 * nothing.
	 */
	private void checkSoundSetting(NotificationSoundSetting soundSetting, boolean isAdd) {
		Locale locale = LocaleContextHolder.getLocale();
		if (isAdd) {
			// Type and sound file are read before type is overwritten with "Sound", so the
			// duplicate lookup uses the caller's original type.
			String type = soundSetting.getType();
			String soundFile = soundSetting.getSoundFile();
			// An id set by the caller is kept; only an empty one is replaced with a generated
			// UUID.
			if (Utils.isEmpty(soundSetting.getId())) {
				soundSetting.setId(Utils.getUUID());
			}
			soundSetting.setType("Sound");
			soundSetting.setCreateTime(new Date());
			soundSetting.setUpdateTime(new Date());
			NotificationSoundSetting notificationSoundSetting = notificationSoundDBService
					.querySoundSettingByParam(type, soundFile);
			// Rejects the add with common.data.exists when the lookup finds a record whose sound
			// file equals the requested one.
			if (notificationSoundSetting != null && soundFile.equals(notificationSoundSetting.getSoundFile())) {
				log.error("notification sound repeats");
				String  message = messageSource.getMessage("common.data.exists",null, locale);
			    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.data.exists",null);
			}
		}
	}

	/**
	 * Returns the database service's list unchanged, with no filtering by type.
	 */
	@Override
	public List<NotificationSoundSetting> querySounds() {
		return notificationSoundDBService.querySounds();
	}

}
