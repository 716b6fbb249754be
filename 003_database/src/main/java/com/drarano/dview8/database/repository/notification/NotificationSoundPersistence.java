/*
 * Declares NotificationSoundSetting storage on the shared repository. It adds a lookup by two
 * Strings, a lookup by id, a single-object update and a listing of all sound settings with no
 * filter.
 */
package com.drarano.dview8.database.repository.notification;

import com.drarano.dview8.common.model.notification.NotificationSoundSetting;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of NotificationSoundSetting documents.
 */
public interface NotificationSoundPersistence extends DViewPersistenceRepository<NotificationSoundSetting, String> {

    NotificationSoundSetting querySoundSettingByParam(String typeNow, String soundFileNow);

    void updateOne(NotificationSoundSetting notificationSoundSetting);

    NotificationSoundSetting queryById(String soundId);

    List<NotificationSoundSetting> querySounds();
}
