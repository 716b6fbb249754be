/*
 * Declares UserPreferenceSettings storage on the generic String-keyed repository. It offers lookup
 * by id, list-based create and update, deletion by user ids, and lookups by one or several user
 * dashboard ids.
 */
package com.drarano.dview8.database.repository.user;

import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of UserPreferenceSettings documents.
 */
public interface UserPreferenceSettingsPersistence extends DViewPersistenceRepository<UserPreferenceSettings, String> {

    UserPreferenceSettings queryUserPreferenceSettingsById(String id);

    void updateUserPreferenceSettings(List<UserPreferenceSettings> userPreferenceSettings);

    void createUserPreferenceSettings(List<UserPreferenceSettings> userPreferenceSettings);

    void deleteUsersPreferenceSettings(List<String> userIds);

    /**
     * Takes a single dashboard id, whereas queryByUserDashboardId accepts a list of them.
     */
    List<UserPreferenceSettings> queryAppleHomeByUserDashboardId(String userDashboardId);

    List<UserPreferenceSettings> queryByUserDashboardId(List<String> userDashboardIds);
}
