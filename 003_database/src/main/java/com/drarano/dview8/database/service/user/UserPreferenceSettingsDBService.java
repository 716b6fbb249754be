/*
 * Declares storage calls for UserPreferenceSettings records. Lookup by id returns a single record,
 * while create, update and delete all work on lists. The remaining calls list every record, drop
 * all data, or read the records of user dashboards: queryAppleHomeByUserDashboardId takes one
 * dashboard id and queryByUserDashboardId takes a list of them.
 */
package com.drarano.dview8.database.service.user;

import com.drarano.dview8.common.model.user.UserPreferenceSettings;

import java.util.List;

/**
 * Storage operations for UserPreferenceSettings records.
 */
public interface UserPreferenceSettingsDBService {

    UserPreferenceSettings queryUserPreferenceSettingsById(String id);

    void createUserPreferenceSettings(List<UserPreferenceSettings> userPreferenceSettings);

    void updateUserPreferenceSettings(List<UserPreferenceSettings> userPreferenceSettings);

    void deleteUsersPreferenceSettings(List<String> ids);

    List<UserPreferenceSettings> queryAllUserPreferenceSettings();

    List<UserPreferenceSettings> queryAppleHomeByUserDashboardId(String userDashboardId);

    void dropData();

    List<UserPreferenceSettings> queryByUserDashboardId(List<String> dashboardId);
}
