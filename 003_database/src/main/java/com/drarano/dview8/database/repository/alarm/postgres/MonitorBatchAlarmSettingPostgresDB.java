/*
 * Stores and queries batch alarm rule settings, each kept as a JSON document in the document
 * column of one PostgreSQL table. Whole-object writes, deletes and lookups go through the
 * inherited persistence helpers. The containment queries build their JSON filter by hand and run
 * it on a connection from getPostgresConnectionObj. They then rebuild partial
 * MonitorBatchAlarmSetting objects holding only the requested fields plus id. In the hand-written
 * queries an SQLException is printed and the method returns whatever it had gathered, which may be
 * an empty list or a zero count.
 */
package com.drarano.dview8.database.repository.alarm.postgres;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.alarm.MonitorBatchAlarmSettingPersistence;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.stereotype.Component;

/**
 * 批量程规则PO数据层PostgreSQL数据库操作对象
 *
 */
@Component
public class MonitorBatchAlarmSettingPostgresDB extends DViewPersistencePostgresDB<MonitorBatchAlarmSetting, String> implements MonitorBatchAlarmSettingPersistence {

    /**
     * The whole bean is turned into a property map and written against its own id, so the dto's id
     * must be set.
     */
    @Override
    public MonitorBatchAlarmSetting update(MonitorBatchAlarmSetting dto) {
        Map<String, Object> properties = super.bean2Map(dto);
        return super.updateById(dto.getId(), properties);
    }

    /**
     * Returns one page plus a total; both queries share one where clause and one parameter array,
     * so the total always counts the same filter the page uses.
     */
    @Override
    public PageResultDto<MonitorBatchAlarmSetting> selectPage(Integer pageNo, Integer pageSize, LinkedMap<String, String> sortMap, MonitorBatchAlarmSetting param) {
        PageResultDto<MonitorBatchAlarmSetting> result = new PageResultDto<>();

        //总数量查询组件
        Map<String[], Object> conditionMap = new HashMap<>();
        // A null param adds no filters. Empty strings are skipped through Utils.isEmpty, while
        // isBuiltIn is skipped only when null, so false still filters.
        if (null != param) {
            if (!Utils.isEmpty(param.getCategoryId())) {
                conditionMap.put(new String[]{"categoryId", "equal"}, param.getCategoryId());
            }
            if (!Utils.isEmpty(param.getName())) {
                conditionMap.put(new String[]{"name", "regex"}, param.getName());
            }
            if (!Utils.isEmpty(param.getDescription())) {
                conditionMap.put(new String[]{"description", "regex"}, param.getDescription());
            }
            if (null != param.getIsBuiltIn()) {
                conditionMap.put(new String[]{"isBuiltIn", "equal"}, param.getIsBuiltIn());
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionMap);
        String sqlCondition = builder.getWhereClause();
        Object[] conditionValues = builder.getParameters();
        String entityCountSQL = " SELECT document FROM DView8_MonitorBatchAlarmSetting " + sqlCondition;
        // The total is the size of the unpaged result list, so every matching document is fetched
        // just to count it.
        result.setTotal(executeQuery(new ArrayList<>(), entityCountSQL, conditionValues).size());

        //排序组件
        String orderText = sqlSortString(sortMap, pageNo, pageSize);
        String entitySQL = " SELECT document FROM DView8_MonitorBatchAlarmSetting " + sqlCondition + orderText;
        result.setList(executeQuery(new ArrayList<>(), entitySQL, conditionValues));
        return result;
    }

    /**
     * Name must match exactly. A null categoryId drops the category filter, so the search then
     * spans all categories.
     */
    @Override
    public MonitorBatchAlarmSetting selectByName(String batchRuleName, String categoryId) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"name", "equal"}, batchRuleName);
        if (categoryId != null) {
            conditionMap.put(new String[]{"categoryId", "equal"}, categoryId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionMap);
        String sqlCondition = builder.getWhereClause();
        Object[] conditionValues = builder.getParameters();
        String entityCountSQL = " SELECT document FROM DView8_MonitorBatchAlarmSetting " + sqlCondition;
        List<MonitorBatchAlarmSetting> monitorBatchAlarmSettings = executeQuery(new ArrayList<>(), entityCountSQL, conditionValues);
        // No match returns null; with several matches the first row returned wins, and the query
        // sets no order.
        if (monitorBatchAlarmSettings.size() == 0) {
            return null;
        } else {
            return monitorBatchAlarmSettings.get(0);
        }
    }

    /**
     * Finds ids matching the case-insensitive pattern that starts with 000000- and ends with
     * -000000, for example 000000-abc-000000, and deletes each one by id while the result set is
     * still being read.
     */
    @Override
    public void removeMigrationData() {
        String entityCountSQL = " SELECT document ->> 'id'  FROM DView8_MonitorBatchAlarmSetting  WHERE document ->> 'id' ~* '^000000-.*?-000000$' ";
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement ps = connection.prepareStatement(entityCountSQL);
             ResultSet resultSet = ps.executeQuery();) {
            while (resultSet.next()) {
                String id = resultSet.getString(1);
                super.deleteById(id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<MonitorBatchAlarmSetting> queryByCategoryId(String categoryId, String... field) {
        // No field names: the whole documents of the category.
        if (field.length == 0) {
            Map<String[], Object> conditions = new HashMap<>();
            conditions.put(new String[]{"categoryId", "equal"}, categoryId);
            return super.query(conditions);
        }
        // Builds the select list from the field names, placed as text inside single quotes, so
        // each must be a plain document key. For fields (name, deviceIds) this yields document ->
        // 'name',document -> 'deviceIds'.
        String ids = "";
        for (int i = 0; i < field.length; i++) {
            if (i != 0) {
                ids += ",";
            }
            ids += "document -> '" + field[i] + "'";
        }
        // Column 1 is the id as text; field i comes back as JSON text in column i+2. The @> filter
        // matches documents containing {"categoryId": categoryId}.
        String entitySQL = " SELECT document ->> 'id', " + ids + " FROM DView8_MonitorBatchAlarmSetting  WHERE document @> ? ";
        List<MonitorBatchAlarmSetting> dtoList = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement ps = connection.prepareStatement(entitySQL);) {
            JSONObject queryStr = new JSONObject();
            queryStr.put("categoryId", categoryId);
            ps.setString(1, queryStr.toString());
            try (ResultSet resultSet = ps.executeQuery()) {
                Gson gson = new Gson();
                while (resultSet.next()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", resultSet.getString(1));
                    for (int i = 0; i < field.length; i++) {
                        String x = field[i];
                        String y = resultSet.getString(i + 2);
                        // A JSON array in deviceIds is parsed into List<String> so Gson can bind
                        // it to the list property; any other value is parsed as the JSON it is (SQL NULL
                        // when the field is absent stays null).
                        if ("deviceIds".equals(x) && y != null && y.startsWith("[")) {
                            jsonObject.put(x, (List) gson.fromJson(y, new TypeToken<List<String>>() {
                            }.getType()));
                        } else {
                            jsonObject.put(x, JSON.parse(y));
                        }
                    }
                    // Only id and the requested fields are set on the rebuilt object; every other
                    // property keeps Gson's default.
                    dtoList.add(gson.fromJson(jsonObject.toString(), MonitorBatchAlarmSetting.class));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dtoList;
    }

    /**
     * Loads the full objects, then with field names keeps only those properties plus id.
     */
    @Override
    public List<MonitorBatchAlarmSetting> queryInIds(List<String> ids, String... field) {

        List<MonitorBatchAlarmSetting> monitorBatchAlarmSettings = super.selectAllByIds(ids);
        // With no field names the full objects are returned as loaded.
        if (field.length == 0) return monitorBatchAlarmSettings;

        List<MonitorBatchAlarmSetting> dtoList = new ArrayList<>();

        for (MonitorBatchAlarmSetting x : monitorBatchAlarmSettings) {
            String jsonStr = new Gson().toJson(x);
            // Round-trips through Gson so property names become map keys. Gson leaves out null
            // properties, so a requested field that is null is simply not copied.
            HashMap hashMap = new Gson().fromJson(jsonStr, HashMap.class);

            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < field.length; i++) {
                for (String k : (Set<String>) hashMap.keySet()) {
                    if (field[i].equals(k)) {
                        jsonObject.put(field[i], hashMap.get(k));
                    }
                }
            }
            // id is always copied, whether or not it was requested.
            jsonObject.put("id", hashMap.get("id"));
            dtoList.add(new Gson().fromJson(jsonObject.toString(), MonitorBatchAlarmSetting.class));
        }

        return dtoList;
    }

    /**
     * Counts rules whose alarmSetting.curbScheduleIds array contains id. Containment also matches
     * rules that list other schedule ids alongside it. Returns 0 on failure.
     */
    @Override
    public long queryByScheduleRangeId(String id) {

        String sql = "SELECT count(*) FROM DView8_MonitorBatchAlarmSetting WHERE document @> ? ";
        int count = 0;
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql);
        ) {
            // {"alarmSetting": {"curbScheduleIds": [id]}}
            JSONObject alarmSetting = new JSONObject();
            alarmSetting.put("curbScheduleIds", Collections.singletonList(id));
            JSONObject queryStr = new JSONObject();
            queryStr.put("alarmSetting", alarmSetting);
            statement.setString(1, queryStr.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                // count(*) gives a single row; the int is widened to long on return.
                while (resultSet.next()) {
                    count = resultSet.getInt(1);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same schedule filter as queryByScheduleRangeId, but returns partial objects. Unlike
     * queryInIds, an empty fields list yields objects holding only id.
     */
    @Override
    public List<MonitorBatchAlarmSetting> queryAllByRangeScheduleId(String ScheduleId, String... fields) {

        String entitySQL = "SELECT document FROM DView8_MonitorBatchAlarmSetting  WHERE document @> ? ";
        List<MonitorBatchAlarmSetting> dtoList = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement ps = connection.prepareStatement(entitySQL);) {
            // {"alarmSetting": {"curbScheduleIds": [ScheduleId]}}
            JSONObject alarmSetting = new JSONObject();
            alarmSetting.put("curbScheduleIds", Collections.singletonList(ScheduleId));
            JSONObject queryStr = new JSONObject();
            queryStr.put("alarmSetting", alarmSetting);
            ps.setString(1, queryStr.toString());
            try (ResultSet resultSet = ps.executeQuery()) {

                while (resultSet.next()) {
                    String jsonStr = resultSet.getString(1);
                    // The whole document is read into a map and only the named keys are copied, so
                    // a field absent from the document stays unset.
                    HashMap hashMap = new Gson().fromJson(jsonStr, HashMap.class);

                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < fields.length; i++) {
                        for (String k : (Set<String>) hashMap.keySet()) {
                            if (fields[i].equals(k)) {
                                jsonObject.put(fields[i], hashMap.get(k));
                            }
                        }
                    }
                    jsonObject.put("id", hashMap.get("id"));
                    dtoList.add(new Gson().fromJson(jsonObject.toString(), MonitorBatchAlarmSetting.class));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dtoList;

    }

    @Override
    public List<MonitorBatchAlarmSetting> queryByCategoryIds(Collection<String> categoryIds, String... fields) {
        // One placeholder per category id, so three ids give ?,?,? and each id is bound as its own
        // parameter.
        String placeholders = String.join(",", Collections.nCopies(categoryIds.size(), "?"));
        // Compares categoryId as text via ->>, so stored values are matched by their string form.
        String sql = "SELECT document FROM DView8_MonitorBatchAlarmSetting WHERE document ->> 'categoryId' IN (" + placeholders + ")";
        List<MonitorBatchAlarmSetting> dtoList = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement ps = connection.prepareStatement(sql);) {
            // Parameters are numbered from 1 in the collection's iteration order.
            int i = 1;
            for (String x : categoryIds) {
                ps.setString(i++, x);
            }
            try (ResultSet resultSet = ps.executeQuery()) {
                Gson gson = new Gson();
                while (resultSet.next()) {
                    String jsonStr = resultSet.getString(1);
                    HashMap hashMap = new Gson().fromJson(jsonStr, HashMap.class);
                    JSONObject jsonObject = new JSONObject();
                    // As in the other partial queries, no field names leave only id on each
                    // result.
                    for (int j = 0; j < fields.length; j++) {
                        for (String k : (Set<String>) hashMap.keySet()) {
                            if (fields[j].equals(k)) {
                                jsonObject.put(fields[j], hashMap.get(k));
                            }
                        }
                    }
                    jsonObject.put("id", hashMap.get("id"));
                    dtoList.add(gson.fromJson(jsonObject.toString(), MonitorBatchAlarmSetting.class));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dtoList;
    }

    /**
     * Matches rules whose deviceIds array contains every given id, not any of them. For example,
     * [a, b] matches a rule with [a, b, c] but not one with only [a].
     */
    @Override
    public List<MonitorBatchAlarmSetting> queryByDevicesId(List<String> deviceIds, String... fields) {
        String entitySQL = "SELECT document  FROM DView8_MonitorBatchAlarmSetting WHERE document @> ? ";
        List<MonitorBatchAlarmSetting> dtoList = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement ps = connection.prepareStatement(entitySQL);) {
            JSONObject queryStr = new JSONObject();
            // The list is serialized as a JSON array inside the filter object, giving
            // {"deviceIds": [...]}.
            queryStr.put("deviceIds", deviceIds);
            ps.setString(1, queryStr.toString());
            Gson gson = new Gson();
            try (ResultSet resultSet = ps.executeQuery()) {
                while (resultSet.next()) {
                    String jsonStr = resultSet.getString(1);
                    HashMap hashMap = new Gson().fromJson(jsonStr, HashMap.class);

                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < fields.length; i++) {
                        for (String k : (Set<String>) hashMap.keySet()) {
                            if (fields[i].equals(k)) {
                                jsonObject.put(fields[i], hashMap.get(k));
                            }
                        }
                    }
                    jsonObject.put("id", hashMap.get("id"));
                    dtoList.add(gson.fromJson(jsonObject.toString(), MonitorBatchAlarmSetting.class));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dtoList;
    }

    /**
     * Returns whatever queryFields yields for these field names, cast to the caller's element
     * type.
     */
    @Override
    public <T> List<T> queryBatchAlarmRules(Class<T> clazz, String... fields) {
        return (List<T>) super.queryFields(fields);
    }

    /**
     * Writes only the deviceIds property of each rule, keyed by its id. A null deviceIds list is
     * put into the map as null.
     */
    @Override
    public long updateRuleDeviceIds(List<MonitorBatchAlarmSetting> monitorBatchAlarmSettings) {
        List<MonitorBatchAlarmSetting> updated = new ArrayList<>();
        for (MonitorBatchAlarmSetting monitorBatchAlarmSetting : monitorBatchAlarmSettings) {
            String id = monitorBatchAlarmSetting.getId();
            Map<String, Object> properties = new HashMap<>();
            properties.put("deviceIds", monitorBatchAlarmSetting.getDeviceIds());
            updated.add(super.updateById(id, properties));
        }
        // Every updateById result is added to the list, so the returned count equals the number of
        // settings passed in.
        return updated.size();
    }
}
