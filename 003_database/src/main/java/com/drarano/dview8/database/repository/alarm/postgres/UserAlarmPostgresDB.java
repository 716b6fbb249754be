/*
 * Stores and queries user alarms as JSON documents in the DView8_User_Alarm table, with each
 * filter reading a field out of the document column. Most methods turn their optional filters into
 * a WHERE clause and a matching parameter array through SqlConditionBuilder, then hand both to the
 * inherited query, count, update or delete helpers. The rest open a connection from
 * getPostgresConnectionObj themselves. On SQLException they print the stack trace and return
 * whatever they had collected, often an empty list. Time bounds are formatted as UTC ISO-8601
 * text, so they compare against the stored strings in time order.
 */
package com.drarano.dview8.database.repository.alarm.postgres;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.alarm.UserAlarm;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.alarm.UserAlarmPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.stereotype.Component;

@Component
public class UserAlarmPostgresDB extends DViewPersistencePostgresDB<UserAlarm, String> implements UserAlarmPersistence {
    @Override
    public List<UserAlarm> selectUserAlarmByUserId(String userId) {
        // The @> containment test matches rows whose document holds a top-level userId equal to
        // the given value, whatever its other fields are.
        String sql = "SELECT document from DView8_User_Alarm WHERE document @> ? ";
        List<UserAlarm> userAlarms = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(sql);
        ) {
            // Builds the containment operand as a JSON object, for example {"userId":"u1"}, so the
            // id is bound as data and not spliced into the SQL text.
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            statement.setString(1, json.toString());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    String sDocument = rs.getString(1);
                    // Each row's document is mapped back to a UserAlarm with Gson.
                    UserAlarm alarm = new Gson().fromJson(sDocument, UserAlarm.class);
                    userAlarms.add(alarm);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userAlarms;
    }

    @Override
    public List<UserAlarm> selectAlarmIdByUserId(String userId, Date startTime, Date endTime) {
        // Bounds are written in UTC, the way createTime is stored, since they are compared as text.
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        sp.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Array keys hash by identity, so each put adds its own entry even when two arrays hold
        // equal strings. A null argument simply leaves its condition out.
        Map<String[], Object> conditionMap = new HashMap<String[], Object>();
        if (startTime != null) {
            String[] conditionStr = {"createTime", "greaterEqual"};
            conditionMap.put(conditionStr, sp.format(startTime));
        }
        if (endTime != null) {
            String[] conditionStr = {"createTime", "lessEqual"};
            conditionMap.put(conditionStr, sp.format(endTime));
        }
        if (userId != null) {
            String[] conditionStr = {"userId", "equal"};
            conditionMap.put(conditionStr, userId);
        }

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        // The clause and the parameters come from the same builder, so their placeholders and
        // values line up.
        String sqlConditions = conditionBuilder.getWhereClause();
        Object[] values = conditionBuilder.getParameters();

        // Returns whole documents, not only alarm ids. Newest first, sorting createTime as text,
        // which follows time order only because every value has the same UTC layout.
        String sql = " SELECT document from DView8_User_Alarm " + sqlConditions + " ORDER BY document ->> 'createTime' DESC; ";

        return executeQuery(new ArrayList<>(), sql, values);
    }

    @Override
    public void deleteAllByTime(Date date) {
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        sp.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strictly earlier than the cutoff, so an alarm created exactly at the cutoff is kept.
        String sql = "SELECT id from DView8_User_Alarm WHERE document ->> 'createTime' < ? ";

        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(sql);
        ) {
            statement.setString(1, sp.format(date));
            try (ResultSet resultSet = statement.executeQuery()) {

                while (resultSet.next()) {
                    // Each matching id is deleted through the inherited deleteById, one call per
                    // row, while this result set is still being read.
                    super.deleteById(resultSet.getString(1));
                }

                statement.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<UserAlarm> selectUserAlarmByAlarmId(String alarmId) {
        Map<String[], Object> conditions = new HashMap<>();
        // When Utils.isEmpty reports the id as empty, no alarmId condition is added and the query
        // is not filtered by alarm.
        if (!Utils.isEmpty(alarmId)) {
            conditions.put(new String[]{"alarmId", "equal"}, alarmId);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereSql = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String sql = " SELECT document from DView8_User_Alarm " + whereSql;

        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public void deleteByUpdateTime(Date date) {
        // The cutoff is written in UTC, the way updateTime is stored, since it is compared as text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict less-than, so rows updated exactly at the cutoff survive.
        String whereSql = "WHERE document ->> 'updateTime' <  ?";
        deleteByCondition(whereSql, sdf.format(date));
    }

    @Override
    public void deleteByAlarmIds(List<String> alarmIds) {
        // No alarm ids delete nothing.
        if (alarmIds.isEmpty()) {
            return;
        }
        // one bound parameter per alarm id
        String placeholders = "";
        for (String alarmId : alarmIds) {
            placeholders += ",?";
        }
        // Drops the leading comma, so three ids give ",?,?,?" and then "?,?,?".
        String whereSql = "WHERE document ->> 'alarmId'  IN ( " + placeholders.substring(1) + " )";

        // The ids are passed in list order, one per placeholder, as the values for the IN list.
        deleteByCondition(whereSql, alarmIds.toArray());
    }

    @Override
    public void deleteByUserId(String userId, String alarmId) {
        Map<String[], Object> conditions = new HashMap<>();
        // Without an alarm id, every alarm belonging to the user matches and is deleted.
        if (alarmId != null) {
            conditions.put(new String[]{"alarmId", "equal"}, alarmId);
        }
        // The userId condition is added unconditionally, unlike alarmId, so it is part of every
        // delete this method issues.
        conditions.put(new String[]{"userId", "equal"}, userId);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereSql = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        deleteByCondition(whereSql, parameters);
    }

    @Override
    public Long countByIsRead(String userId, Boolean isRead) {

        Map<String[], Object> conditions = new HashMap<>();
        if (userId != null) {
            conditions.put(new String[]{"userId", "equal"}, userId);
        }
        if (isRead != null) {
            // isRead is passed as a Boolean, not as text, so the builder receives its real type.
            conditions.put(new String[]{"isRead", "equal"}, isRead);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereSql = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String sql = " SELECT count(*) from DView8_User_Alarm " + whereSql;

        // The inherited count runs the SELECT count(*) with the same parameters.
        return super.count(sql, parameters);
    }

    @Override
    public List<UserAlarm> selectByPage(String userId, Boolean isRead, Integer page, Integer size, Map<String, String> sortMap) {
        Map<String[], Object> conditions = new HashMap<>();
        if (userId != null) {
            conditions.put(new String[]{"userId", "equal"}, userId);
        }
        if (isRead != null) {
            conditions.put(new String[]{"isRead", "equal"}, isRead);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereSql = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        String sqlSort = "";

        // A caller-supplied non-empty sort map is used as given. Otherwise the order falls back to
        // createTime DESC.
        if (sortMap != null && sortMap.size() > 0) {
            sqlSort = sqlSortString(sortMap, page, size);
        } else {
            if (sortMap == null) {
                // A null map is replaced with a new one. An empty map passed in gets the
                // createTime entry added, and the caller sees that entry.
                sortMap = new HashMap<>();
            }
            sortMap.put("createTime", "DESC");
            // sqlSortString builds the text appended after the WHERE clause from the sort map,
            // page and size.
            sqlSort = sqlSortString(sortMap, page, size);
        }

        String sql = " SELECT document from DView8_User_Alarm " + whereSql + sqlSort;

        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public void readUserAlarm(String userId, String alarmId) {
        Map<String[], Object> conditions = new HashMap<>();
        if (userId != null) {
            conditions.put(new String[]{"userId", "equal"}, userId);
        }
        if (alarmId != null) {
            conditions.put(new String[]{"alarmId", "equal"}, alarmId);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereSql = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String sql = "SELECT document from DView8_User_Alarm " + whereSql;

        // The matching documents are loaded first, so their ids are known for the per-row updates
        // below.
        List<UserAlarm> userAlarms = executeQuery(new ArrayList<>(), sql, parameters);

        Map<String, Object> updateMap = new HashMap<>();

        // The same one-field map is reused for every row, and only isRead changes.
        updateMap.put("isRead", true);

        for (UserAlarm userAlarm : userAlarms) {

            // One update call per matched alarm. With both filters given, this normally marks a
            // single user's copy of one alarm as read.
            super.updateById(userAlarm.getId(), updateMap);

        }
    }

    @Override
    public List<String> selectUserIdByAlarmId(String alarmId) {
        // ->> extracts userId as text, so each row yields a plain string, not a JSON value.
        String sql = "SELECT document->> 'userId' from DView8_User_Alarm WHERE document ->> 'alarmId' = ? ";
        List<String> result = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(sql);
        ) {

            statement.setString(1, alarmId);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    result.add(resultSet.getObject(1).toString());
                }

            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<String> selectAlarmIds(String userId, Boolean isRead) {
        Map<String[], Object> conditions = new HashMap<>();
        if (userId != null) {
            conditions.put(new String[]{"userId", "equal"}, userId);
        }
        if (isRead != null) {
            conditions.put(new String[]{"isRead", "equal"}, isRead);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereSql = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String sql = "SELECT document->> 'alarmId' from DView8_User_Alarm " + whereSql;

        List<String> result = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(sql);
        ) {

            // JDBC parameter indexes start at 1, so the builder's array element i binds to
            // placeholder i + 1, in the order the builder produced.
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }

            try (ResultSet resultSet = statement.executeQuery()) {

                while (resultSet.next()) {
                    // Each row contributes the alarmId text of one document. An alarm matched by
                    // several rows appears once per row.
                    result.add(resultSet.getObject(1).toString());
                }
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public UserAlarm updateById(UserAlarm model) {
        // The whole model is converted to a field map with bean2Map and written to the row with
        // the model's id. The result is whatever the inherited updateById returns.
        return super.updateById(model.getId(), super.bean2Map(model));
    }
}
