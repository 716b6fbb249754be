/*
 * Spring service that forwards user preference-settings reads, batch creates and updates, deletes
 * and a full data drop to UserPreferenceSettingsPersistence. Most calls are skipped when the id or
 * list is empty.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.user.UserPreferenceSettingsPersistence;
import com.drarano.dview8.database.service.user.UserPreferenceSettingsDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserPreferenceSettingsDBServiceImpl implements UserPreferenceSettingsDBService {

    @Autowired
    private UserPreferenceSettingsPersistence userPreferenceSettingsPersistence;

    @Override
    public UserPreferenceSettings queryUserPreferenceSettingsById(String id) {
        // Only null is checked, so an empty id still reaches the store.
        if (id == null) {
            return null;
        }
        return userPreferenceSettingsPersistence.queryUserPreferenceSettingsById(id);
    }

    @Override
    public void createUserPreferenceSettings(List<UserPreferenceSettings> userPreferenceSettings) {
        // A null or empty list returns before the batch call, so the store never receives an empty
        // batch.
        if (Utils.isEmpty(userPreferenceSettings)) {
            return;
        }
        userPreferenceSettingsPersistence.createUserPreferenceSettings(userPreferenceSettings);
    }

    @Override
    public void updateUserPreferenceSettings(List<UserPreferenceSettings> userPreferenceSettings) {
        if (Utils.isEmpty(userPreferenceSettings)) {
            return;
        }
        userPreferenceSettingsPersistence.updateUserPreferenceSettings(userPreferenceSettings);
    }

    @Override
    public void deleteUsersPreferenceSettings(List<String> ids) {
        // An empty id list deletes nothing and skips the persistence call.
        if (Utils.isEmpty(ids)) {
            return;
        }
        userPreferenceSettingsPersistence.deleteUsersPreferenceSettings(ids);
    }

    @Override
    public List<UserPreferenceSettings> queryAllUserPreferenceSettings() {
        // Returns every stored settings record with no filter.
        return userPreferenceSettingsPersistence.selectAll();
    }

    @Override
    public List<UserPreferenceSettings> queryAppleHomeByUserDashboardId(String userDashboardId) {
        // An empty dashboard id gives null without querying.
        if (Utils.isEmpty(userDashboardId)) {
            return null;
        }
        return userPreferenceSettingsPersistence.queryAppleHomeByUserDashboardId(userDashboardId);
    }

    @Override
    public void dropData() {
        // Drops stored data with no guard or argument.
        userPreferenceSettingsPersistence.dropData();
    }

    @Override
    public List<UserPreferenceSettings> queryByUserDashboardId(List<String> dashboardId) {
        // An empty or null id list gives null rather than an empty list.
        if (Utils.isEmpty(dashboardId)) {
            return null;
        }
        return userPreferenceSettingsPersistence.queryByUserDashboardId(dashboardId);
    }
}
