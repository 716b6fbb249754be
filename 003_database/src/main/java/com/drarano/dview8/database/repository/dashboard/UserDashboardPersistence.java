/*
 * Declares storage for user dashboards. It covers create, update, delete and read by id, and
 * lookup by name, device ids or user id. It also lists all dashboards and cleans up migration
 * data.
 */
package com.drarano.dview8.database.repository.dashboard;

import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of UserDashboard documents.
 */
public interface UserDashboardPersistence extends DViewPersistenceRepository<UserDashboard, String> {

    void createUserDashboard(UserDashboard userDashboard);

    void updateUserDashboard(UserDashboard userDashboard);

    void deleteUserDashboard(String dashboardId);

    UserDashboard selectUserDashboard(String dashboardId);

    UserDashboard selectByName(String name);

    List<UserDashboard> selectAllUserDashboards();

    void removeMigrationData();

    /**
     * Takes several device ids at once and returns a list of dashboards.
     */
    List<UserDashboard> selectByDeviceIds(List<String> deviceIds);

    List<UserDashboard> selectUserDashboardsByUserId(String userId);
}
