/*
 * Stores and queries user notifications as JSON documents in the DView8_UserNotification table,
 * building SQL on top of the inherited PostgreSQL persistence helpers. Most filters are collected
 * into a map keyed by a field-name and operator pair and handed to SqlConditionBuilder. The
 * resulting WHERE clause and parameter array then run through executeQuery, count or
 * deleteByCondition. Several methods extend that clause with a subscriptionMethods test for the
 * given model, so the clause text and the parameter array must always grow together. The 500-row
 * cap enforced by deleteAllByOneHour matches the threshold queryAllUserIds uses to find users
 * above it.
 */
package com.drarano.dview8.database.repository.user.postgresdb;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.notification.UserNotification;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.user.UserNotificationPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class UserNotificationPostgresDB extends DViewPersistencePostgresDB<UserNotification, String> implements UserNotificationPersistence

{

    @Override
    public List<UserNotification> queryAll(String alarmId, boolean appRead)
    {
        // In the PostgreSQL JDBC driver ?? is sent as the jsonb ? operator, so only the single ?
        // is a parameter. The ->> operator yields text, which is why appRead is bound as
        // String.valueOf(appRead), giving "true" or "false".
        String sql = " SELECT document FROM DView8_UserNotification  WHERE document ->> 'appRead' = ? ";
        String statement = sql;
        if (alarmId != null) {
            // The jsonb ? test is true when userId is a string equal to the argument or an array
            // containing it. The value bound here is alarmId, placed second to match the
            // placeholder order.
            statement = statement + " AND document -> 'userId' ?? ? ";
            return executeQuery(new ArrayList<>(), statement, String.valueOf(appRead), alarmId);
        }
        return executeQuery(new ArrayList<>(), statement, String.valueOf(appRead));
    }

    @Override
    public void deleteByUserId(String userId)
    {
        String sql = " SELECT document FROM DView8_UserNotification ";
        if (userId != null) {
            sql += " WHERE document -> 'userId' ?? ? ";
        }
        List<UserNotification> users = executeQuery(new ArrayList<>(), sql, userId);
        // Every matching row is deleted. If nothing matches, the method does nothing.
        if (users.size() == 0) {
            return;
        }
        for (UserNotification user : users) {
            // Rows are removed one at a time by id through the inherited deleteById, so n matches
            // mean n separate deletes.
            super.deleteById(user.getId());
        }
    }

    @Override
    public void deleteByUserId(String userId, String notificationId)
    {
        // Only non-null arguments become conditions. Each String[] key pairs a document field with
        // the comparison the builder should apply.
        Map<Object, Object> queryParam = new HashMap<>();
        if (userId != null) {
            queryParam.put(new String[] { "userId", "equal" }, userId);
        }
        if (notificationId != null) {
            queryParam.put(new String[] { "notificationId", "equal" }, notificationId);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions((Map) queryParam);
        deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public Boolean readUserNotification(String id)
    {
        // The pattern gives an ISO-8601 timestamp with milliseconds and zone offset, the same
        // pattern these repositories use for updateTime.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("appRead", Boolean.valueOf(true));
        updateMap.put("updateTime", simpleDateFormat.format(new Date()));
        // The update goes through the inherited updateById with just these two fields in the map.
        super.updateById(id, updateMap);
        return null;
    }

    @Override
    public Long countUserNotification(String userId, Boolean appRead, String model, long updateTimeStamp)
    {
        String sql;
        Map<Object, Object> queryParam = new HashMap<>();
        // A timestamp of zero or less means no lower bound on updateTimeStamp.
        if (updateTimeStamp > 0L) {
            queryParam.put(new String[] { "updateTimeStamp", "greaterEqual" }, Long.valueOf(updateTimeStamp));
        }
        if (userId != null) {
            queryParam.put(new String[] { "userId", "equal" }, userId);
        }
        if (appRead != null) {
            queryParam.put(new String[] { "appRead", "equal" }, appRead);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions((Map) queryParam);
        String statement = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();


        // An empty model, or ScreenScrolling in any letter case, adds no subscriptionMethods
        // filter. Otherwise the test starts the clause when no other condition exists, or is ANDed
        // on. The model is appended last so it lines up with the final placeholder; for example,
        // userId u1 with model Email gives parameters [u1, Email].
        if (!Utils.isEmpty(model) && !"ScreenScrolling".equalsIgnoreCase(model)) {
            if (queryParam.size() == 0) {
                statement = " WHERE document -> 'subscriptionMethods' ?? ?";
            } else {
                statement += " AND document -> 'subscriptionMethods' ?? ?";
            }
            List<Object> objectList = new ArrayList<>(Arrays.asList(sqlParams));
            objectList.add(model);
            sqlParams = objectList.toArray();
        }

        Map<String, String> sortMap = new HashMap<>();
        // An empty sort map with no page index or size is passed, and whatever sqlSortString
        // returns for that is appended after the WHERE clause.
        String sort = sqlSortString(sortMap, null, null);

        sql = " SELECT count(*) FROM DView8_UserNotification " + statement + sort;
        return count(sql, sqlParams);
    }

    @Override
    public List<UserNotification> selectByPage(String userId, Boolean appRead, String model, Integer pageIndex, Integer pageSize, Map<String, String> sortMap, long updateTimeStamp)
    {
        Map<Object, Object> queryParam = new HashMap<>();
        if (updateTimeStamp > 0L) {
            queryParam.put(new String[] { "updateTimeStamp", "greaterEqual" }, Long.valueOf(updateTimeStamp));
        }
        if (userId != null) {
            queryParam.put(new String[] { "userId", "equal" }, userId);
        }
        if (appRead != null) {
            queryParam.put(new String[] { "appRead", "equal" }, appRead);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions((Map) queryParam);
        String statement = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();

        // This is the same model filter as countUserNotification, so counted and paged rows use
        // identical conditions.
        if (!Utils.isEmpty(model) && !"ScreenScrolling".equalsIgnoreCase(model)) {
            if (queryParam.size() == 0) {
                statement = " WHERE document -> 'subscriptionMethods' ?? ?";
            } else {
                statement += " AND document -> 'subscriptionMethods' ?? ?";
            }
            List<Object> objectList = new ArrayList<>(Arrays.asList(sqlParams));
            objectList.add(model);
            sqlParams = objectList.toArray();
        }

        // With no sort given, the caller's map is filled in place with updateTimeStamp and
        // levelOrder, both descending.
        if(Utils.isEmpty(sortMap)){
            sortMap.put("updateTimeStamp","DESC");
            sortMap.put("levelOrder","DESC");
        }
        String sort = sqlSortString(sortMap, pageIndex, pageSize);
        String sql = " SELECT document FROM DView8_UserNotification " + statement + sort;

        return executeQuery(new ArrayList<>(), sql, sqlParams);
    }

    @Override
    public UserNotification updateById(String id, UserNotification userNotification)
    {
        // The notification is converted to a field map with the inherited bean2Map before the
        // inherited map-based updateById is called.
        Map<String, Object> objectMap = super.bean2Map(userNotification);
        return super.updateById(id, objectMap);
    }

    @Override
    public void batchUpdate(List<UserNotification> userNotifications)
    {
        // Each notification is updated by its own updateById call keyed by getId(), so an empty
        // list updates nothing.
        for (UserNotification userNotification : userNotifications) {
            Map<String, Object> objectMap = super.bean2Map(userNotification);
            super.updateById(userNotification.getId(), objectMap);
        }
    }


    @Override
    public List<UserNotification> queryByCondition(String userId, String alarmId, List<String> notificationIds, String resourceId, String categoryId, Date startTime, Boolean webRead, Boolean appRead, Boolean alarmChanged, long updateTimeStamp)
    {
        // Conditions are added only for supplied arguments. userId needs only to be non-null,
        // while alarmId, notificationIds, resourceId and categoryId are skipped when Utils.isEmpty
        // reports them empty.
        Map<Object, Object> queryParam = new HashMap<>();
        if (updateTimeStamp > 0L) {
            queryParam.put(new String[] { "updateTimeStamp", "greaterEqual" }, Long.valueOf(updateTimeStamp));
        }

        if (userId != null) {
            queryParam.put(new String[] { "userId", "equal" }, userId);
        }

        if (!Utils.isEmpty(alarmId)) {
            queryParam.put(new String[] { "alarmId", "equal" }, alarmId);
        }
        if (webRead != null) {
            queryParam.put(new String[] { "webRead", "equal" }, webRead);
        }
        if (appRead != null) {
            queryParam.put(new String[] { "appRead", "equal" }, appRead);
        }

        if (alarmChanged != null) {
            // alarmChanged is matched against the stored send field.
            queryParam.put(new String[] { "send", "equal" }, alarmChanged);
        }

        if (!Utils.isEmpty(notificationIds)) {
            queryParam.put(new String[] { "notificationId", "in" }, notificationIds);
        }
        if (!Utils.isEmpty(resourceId)) {
            // resourceId is matched against the deviceId field.
            queryParam.put(new String[] { "deviceId", "equal" }, resourceId);
        }
        if (!Utils.isEmpty(categoryId)) {
            queryParam.put(new String[] { "categoryId", "equal" }, categoryId);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions((Map) queryParam);
        String statement = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();

        String sort = "";
        // When either read flag is given, only the five rows with the latest updateTime text are
        // returned. Otherwise all matches come back with no ORDER BY.
        if (webRead != null || appRead != null){
            sort = " ORDER BY document ->> 'updateTime' DESC LIMIT 5 ";
        }

        String sql = " SELECT document FROM DView8_UserNotification " + statement + sort;

        return executeQuery(new ArrayList<>(), sql, sqlParams);
    }

    @Override
    public void deleteAllByOneHour(List<UserNotification> userNotifications,String userId)
    {
        // The new notifications are inserted first, so they count toward the 500 kept rows and can
        // push older ones past the cutoff. For example, if they carry the latest updateTime, a
        // user holding 480 rows who receives 30 keeps the 500 newest and loses the 10 oldest.
        batchInsert(userNotifications);
        String sortConditions = "";
        // With an empty userId there is no WHERE, so the cutoff applies across all users'
        // notifications together.
        if (!Utils.isEmpty(userId)) {
            sortConditions = sortConditions + " WHERE document -> 'userId' ?? ? ";
        }
        // keep only the 500 most recent notifications, delete the rest
        String sql = " SELECT document FROM DView8_UserNotification " +  sortConditions + " ORDER BY document ->> 'updateTime' DESC " +  " OFFSET 500 ";
        List<UserNotification> userNotificationsBefore1000 = executeQuery(new ArrayList<>(), sql,userId);
        // Each row past the offset is deleted separately through deleteById.
        for (UserNotification userNotification : userNotificationsBefore1000) {
            super.deleteById(userNotification.getId());
        }
    }

    @Override
    public Map<String, Integer> countUserNotificationByLevel(String userId, Boolean appRead, String model, long updateTimeStamp)
    {
        String sql;
        Map<Object, Object> queryParam = new HashMap<>();
        // These filters and the model test below mirror countUserNotification, so the per-level
        // counts use the same conditions as the total count.
        if (updateTimeStamp > 0L) {
            queryParam.put(new String[] { "updateTimeStamp", "greaterEqual" }, Long.valueOf(updateTimeStamp));
        }

        if (userId != null) {
            queryParam.put(new String[] { "userId", "equal" }, userId);
        }

        if (appRead != null) {
            queryParam.put(new String[] { "appRead", "equal" }, appRead);
        }

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions((Map) queryParam);
        String statement = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();

        if (!Utils.isEmpty(model) && !"ScreenScrolling".equalsIgnoreCase(model)) {
            if (queryParam.size() == 0) {
                statement = " WHERE document -> 'subscriptionMethods' ?? ?";
            } else {
                statement += " AND document -> 'subscriptionMethods' ?? ?";
            }
            List<Object> objectList = new ArrayList<>(Arrays.asList(sqlParams));
            objectList.add(model);
            sqlParams = objectList.toArray();
        }

        // COUNT of the alarmLevel text counts only rows where that field is present, and each
        // group yields one row of level name and count.
        sql = " SELECT COUNT(document ->> 'alarmLevel') AS count , document ->> 'alarmLevel' alarmLevel  FROM DView8_UserNotification " + statement + " GROUP BY document ->> 'alarmLevel' ";
        Map<String, Integer> map = new HashMap<>();
        // The three known levels are preset to 0 so a level with no rows still appears. Levels
        // read from the result overwrite these, and any other level name is added as a new key.
        map.put("Critical",0);
        map.put("Warning",0);
        map.put("Info",0);
        try(Connection conn = getPostgresConnectionObj().getConn();
            PreparedStatement preparedStatement = conn.prepareStatement(sql)){
            for (int i = 0; i < sqlParams.length; i++) {
                preparedStatement.setObject(i + 1, sqlParams[i]);
            }
            ResultSet rs = preparedStatement.executeQuery();
            while (rs.next()) {
                String alarmLevel = rs.getString("alarmLevel");
                int count = rs.getInt("count");
                map.put(alarmLevel,count);
            }
        }catch (SQLException e){
            // On SQLException the stack trace is printed and the map is returned as filled so far,
            // so callers get zeros rather than an error.
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public void deleteByAlarmIds(List<String> alarmIds){
        Map<Object, Object> queryParam = new HashMap<>();
        // All alarmIds go into one in condition, so a single deleteByCondition call removes
        // notifications for every listed alarm.
        queryParam.put(new String[] { "alarmId", "in" }, alarmIds);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions((Map) queryParam);
        deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public long deleteByAlarmId(String alarmId){
        Map<Object, Object> queryParam = new HashMap<>();
        queryParam.put(new String[] { "alarmId", "equal" }, alarmId);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions((Map) queryParam);
        // The value returned is whatever deleteByCondition reports for this delete.
        long count = deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
        return count;
    }

    @Override
    public void deleteByUserIdAndDeviceIds(String userId, List<String> deviceIds,
                                           String alarmId){
        Map<Object, Object> queryParam = new HashMap<>();
        if (!Utils.isEmpty(userId)) {
            queryParam.put(new String[] { "userId", "equal" }, userId);
        }
        if (!Utils.isEmpty(deviceIds)) {
            queryParam.put(new String[] { "deviceId", "in" }, deviceIds);
        }
        if (!Utils.isEmpty(alarmId)) {
            // The alarmId argument is matched against the notificationId field.
            queryParam.put(new String[] { "notificationId", "equal" }, alarmId);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions((Map) queryParam);
        deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public List<String> queryAllUserIds(){
        List<String> userIds = Lists.newArrayList();
        // Rows are grouped by userId text, and users with more than 500 notifications are
        // returned. A user with exactly 500 is not listed, which matches the count
        // deleteAllByOneHour keeps.
        String sql = " SELECT userId FROM ( SELECT document->>'userId' userId, COUNT(id) as count FROM DView8_UserNotification GROUP BY document->>'userId' ) AS user_counts  WHERE count > 500; ";
        try (Connection conn = getPostgresConnectionObj().getConn();
             Statement statement = conn.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                String userId = resultSet.getString("userId");
                userIds.add(userId);
            }
        }catch (SQLException e){
            // On SQLException the ids read so far are returned.
            e.printStackTrace();
        }
        return userIds;
    }

}
