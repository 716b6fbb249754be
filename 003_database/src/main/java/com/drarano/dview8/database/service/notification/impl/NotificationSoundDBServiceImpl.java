package com.drarano.dview8.database.service.notification.impl;

import com.drarano.dview8.common.model.notification.NotificationSoundSetting;
import com.drarano.dview8.database.repository.notification.NotificationSoundPersistence;
import com.drarano.dview8.database.service.notification.NotificationSoundDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * All database related operations are implemented here
 *
 */
@Service
public class NotificationSoundDBServiceImpl implements NotificationSoundDBService {

	//region instance

	@Autowired
	private NotificationSoundPersistence notificationSoundPersistence;

	//endregion

	//region operations

	@Override
	public NotificationSoundSetting querySoundSettingByParam(String key, String value) {
		// key and value are passed on without any null check.
		return notificationSoundPersistence.querySoundSettingByParam(key, value);
	}

	/**
	 * add new notification sound setting to database
	 * @param nss the new record to be inserted
	 * @return inserted notification sound setting
	 */
	@Override
	public NotificationSoundSetting addNotificationSoundSetting(NotificationSoundSetting nss) {
		// A null setting is returned as null without an insert.
		if (nss != null) {
			// The persistence result replaces the argument, so the caller gets whatever insert
			// returns.
			nss = notificationSoundPersistence.insert(nss);
		}
		return nss;
	}

	/**
	 * modify notification sound setting
	 */
	@Override
	public NotificationSoundSetting updateNotificationSoundSetting(NotificationSoundSetting setting) {
		if (setting != null) {
			// The same object that was passed in is returned. It is not read back after the
			// update.
			notificationSoundPersistence.updateOne(setting);
		}
		return setting;
	}

	/**
	 * remove batch of notification sound settings by ids
	 * @param ids target ids
	 * @return number of actually removed records
	 */
	@Override
	public int removeByIds(List<String> ids) {
		// ids is passed on without an emptiness check.
		return notificationSoundPersistence.deleteAll(ids);
	}

	/**
	 * get notification sound by id
	 */
	@Override
	public NotificationSoundSetting queryById(String snsId) {
		// There is no guard here: a null or empty id goes straight to the persistence call.
		return notificationSoundPersistence.queryById(snsId);
	}

	/**
	 * query notification sound setting
	 */
	@Override
	public List<NotificationSoundSetting> querySounds() {
		return notificationSoundPersistence.querySounds();
	}

	//endregion

}
