/*
 * Stores UserDashboard objects in the PostgreSQL table DView8_UserDashboard, where each row keeps
 * the whole dashboard as a JSON value in the column "document". Create, update, delete and select
 * by id go through the inherited DViewPersistencePostgresDB methods, keyed by a String id. Lookups
 * by name, device and user build SQL against JSON fields and run it through the inherited
 * executeQuery. Writes with a null dashboard or a null id return without touching the table.
 */
package com.drarano.dview8.database.repository.dashboard.postgresdb;

import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.dashboard.UserDashboardPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 用户DashBoard PostgresDB 实现
 */
@Component
public class UserDashboardPostgresDB
    extends DViewPersistencePostgresDB<UserDashboard, String>
    implements UserDashboardPersistence {
    @Override
    public void createUserDashboard(UserDashboard userDashboard) {
        if (userDashboard == null) {
            return;
        }

        super.insert(userDashboard);
    }

    @Override
    public void updateUserDashboard(UserDashboard userDashboard) {
        // An update needs the id, because bean2Map turns the dashboard into a field map and
        // updateById writes that map to the row with this id.
        if (userDashboard == null || userDashboard.getId() == null) {
            return;
        }

        Map<String, Object> map = super.bean2Map(userDashboard);
        super.updateById(userDashboard.getId(), map);
    }

    @Override
    public void deleteUserDashboard(String dashboardId) {
        if (dashboardId == null) {
            return;
        }
        super.deleteById(dashboardId);
    }

    @Override
    public UserDashboard selectUserDashboard(String dashboardId) {
        if (dashboardId == null) {
            return null;
        }
        return super.selectById(dashboardId);
    }

    @Override
    public UserDashboard selectByName(String name) {
        Map<String[], Object> conditions = new HashMap<>();
        // A null or empty name adds no condition to the builder.
        if (!Utils.isEmpty(name)) {
            // The key pairs the JSON field name with the operator "equal", and the builder binds
            // the name as a parameter.
            conditions.put(new String[]{"dashboardName", "equal"}, name);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String condition = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sql = " SELECT document FROM "
            + "DView8_UserDashboard"
            + " " + condition;
        List<UserDashboard> docs = super.executeQuery(new ArrayList<>(), sql, params);
        // The query has no ORDER BY, so when several dashboards share a name, PostgreSQL may
        // return any one of them.
        if (docs.size() == 0) {
            return null;
        }
        return docs.get(0);
    }

    @Override
    public List<UserDashboard> selectAllUserDashboards() {
        // ->> yields text, so updateTime is sorted as a string, newest first.
        String sql = "SELECT document FROM " + "DView8_UserDashboard" + " " + "ORDER BY document ->> 'updateTime' DESC ";
        return super.executeQuery(new ArrayList<>(), sql);
    }

    @Override
    public void removeMigrationData() {
        // ~* is a case-insensitive regex match, so ids such as "000000-abc-000000" are picked, but
        // "000000-abc" is not.
        String sql = " SELECT document ->> 'id' "
                + " FROM "
                + "DView8_UserDashboard"
                + "  "
                + " WHERE document ->> 'id' ~* '^000000-.*?-000000$' ";
        // Try-with-resources closes the result set, the statement and the connection in reverse
        // order. Each matching row is deleted while the result set is still open. A SQLException
        // is printed and swallowed, and rows deleted before it stay deleted.
        try (Connection conn = super.getPostgresConnectionObj().getConn();
            PreparedStatement statement = conn.prepareStatement(sql);
            ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                super.deleteById(rs.getString(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<UserDashboard> selectByDeviceIds(List<String> deviceIds) {
        // Adds one ",?" placeholder per id, and substring(1) drops the leading comma, so three ids
        // give "?,?,?". deviceIds must not be empty, because substring(1) on "" throws
        // StringIndexOutOfBoundsException.
        String ids = "";
        for (String id : deviceIds) {
            ids += ",?";
        }

        // jsonb_array_elements turns each customizeDashboard array element into its own row, so a
        // dashboard comes back once for every element whose devices match.
        String sql = "SELECT document FROM "
                + "DView8_UserDashboard"
                + " ,jsonb_array_elements(document #> '{customizeDashboard}') AS dashboard "
                + "WHERE  "
                + "jsonb_exists_any(dashboard -> 'devices', "
                + "ARRAY[" + ids.substring(1) + "]::text[])";
        return super.executeQuery(new ArrayList<>(), sql, deviceIds.toArray());

    }

    @Override
    public List<UserDashboard> selectUserDashboardsByUserId(String userId) {
        // An empty or null userId returns null, not an empty list.
        if (Utils.isEmpty(userId)) {
            return null;
        }
        // Matches dashboards owned by userId, plus those whose userId is JSON null or has no
        // userId key at all.
        String sql = " SELECT document FROM " + "DView8_UserDashboard" + " "
                + " WHERE document ->> 'userId' = ? "
                + "OR document @> '{\"userId\": null}' "
                + "  OR document ->> 'userId' IS NULL ";
        return super.executeQuery(new ArrayList<>(), sql, userId);
    }
}
