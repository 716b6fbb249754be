/*
 * Declares storage calls for NotificationSoundSetting records: add and update returning the
 * setting, removal by ids returning an int, lookup by id, lookup by a key and value pair, and
 * listing all.
 */
package com.drarano.dview8.database.service.notification;

import com.drarano.dview8.common.model.notification.NotificationSoundSetting;

import java.util.List;

/**
 * Storage operations for NotificationSound records.
 */
public interface NotificationSoundDBService {

	NotificationSoundSetting querySoundSettingByParam(String key, String value);

	NotificationSoundSetting addNotificationSoundSetting(NotificationSoundSetting nss);

	NotificationSoundSetting updateNotificationSoundSetting(NotificationSoundSetting setting);

	int removeByIds(List<String> ids);

	NotificationSoundSetting queryById(String snsId);

	List<NotificationSoundSetting> querySounds();
}
