/*
 * Stores PortBatchAlarmSetting records as JSON documents in the document column of
 * DView8_PortBatchAlarmSetting, and finds them by name, schedule id, id or device id. Update,
 * delete, id lookup and field projection are passed to the inherited base class; the other queries
 * run their own SQL on a connection that is opened and closed within the call. Several queries cut
 * each result down to the fields named in args plus id: the JSON is parsed by Gson into a HashMap,
 * the matching keys are copied into a fastjson JSONObject, and that object is deserialized back
 * into a setting. SQLExceptions are printed and not rethrown, so callers get empty or partial
 * results instead of an error.
 */
package com.drarano.dview8.database.repository.alarm.postgres;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.alarm.PortBatchAlarmSettingPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.stereotype.Component;

@Component
public class PortBatchAlarmSettingPostgresDB extends DViewPersistencePostgresDB<PortBatchAlarmSetting, String> implements PortBatchAlarmSettingPersistence {
    @Override
    public PortBatchAlarmSetting update(PortBatchAlarmSetting portBatchAlarmSetting) {
        // The whole bean becomes a field map that is applied to the row with the bean's id, so
        // every mapped field is written, not just the changed ones.
        Map<String, Object> map = super.bean2Map(portBatchAlarmSetting);
        return super.updateById(portBatchAlarmSetting.getId(), map);
    }

    @Override
    public PageResultDto<PortBatchAlarmSetting> selectPage(Integer pageNum, Integer pageSize,
                                                           LinkedMap<String, String> orderColumnMap,
                                                           PortBatchAlarmSetting portBatchAlarmSetting) {
        // Each key is a new {field, operator} array, and arrays hash by identity, so each filter
        // is its own entry. A null filter or empty fields add no conditions.
        Map<Object[], Object> conditionMap = new HashMap<>();
        if(null != portBatchAlarmSetting){
            if (!Utils.isEmpty(portBatchAlarmSetting.getName())) conditionMap.put(new String[]{"name", "regex"}, portBatchAlarmSetting.getName());
            if (!Utils.isEmpty(portBatchAlarmSetting.getDescription())) conditionMap.put(new String[]{"description", "regex"}, portBatchAlarmSetting.getDescription());
            if (null != portBatchAlarmSetting.getIsBuiltIn()) conditionMap.put(new String[]{"isBuiltIn", "equal"}, portBatchAlarmSetting.getIsBuiltIn());
        }

        SqlConditionBuilder whereClause_sql = new SqlConditionBuilder();
        whereClause_sql.addConditions(conditionMap);

        String whereStr = whereClause_sql.getWhereClause();
        Object[] whereParam = whereClause_sql.getParameters();

        // The sort and paging text comes from orderColumnMap, pageNum and pageSize and is appended
        // after the WHERE text.
        String sort = sqlSortString(orderColumnMap, pageNum, pageSize);
        String sql = "SELECT document  FROM DView8_PortBatchAlarmSetting " + whereStr + sort;
        PageResultDto<PortBatchAlarmSetting> pageResultDto = new PageResultDto<>();
        List<PortBatchAlarmSetting> list = new ArrayList<>();
        int total = 0;

        try(Connection conn = getPostgresConnectionObj().getConn();
            PreparedStatement statement = conn.prepareStatement(sql)) {
            // Parameters are bound from index 1 in the order the builder produced them, which must
            // match the placeholders in whereStr.
            for (int i = 0; i < whereParam.length; i++) {
                statement.setObject(i + 1, whereParam[i]);
            }
            try(ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()){
                    String document = resultSet.getString(1);
                    // total counts only the rows this query returns, so it always equals the size
                    // of list.
                    total++;
                    PortBatchAlarmSetting model = new Gson().fromJson(document, PortBatchAlarmSetting.class);
                    list.add(model);
                }
                pageResultDto.setTotal(total);
                pageResultDto.setList(list);
            }
        }catch (SQLException e){
            // On failure the DTO is returned without total or list being set.
            e.printStackTrace();
        }
        return pageResultDto;
    }



    @Override
    public PortBatchAlarmSetting selectByName(String name) {
        List<PortBatchAlarmSetting> list = super.executeQuery(new ArrayList<>(),
                " SELECT document FROM DView8_PortBatchAlarmSetting  WHERE document -> 'name' ?? ? ", name);
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public void removeMigrationData() {
        //找到id前缀为"000000-"且后缀为"-000000"的批量告警配置，并将其删除
        String sql = " SELECT document ->> 'id'  FROM DView8_PortBatchAlarmSetting  WHERE document ->> 'id' ~* '^000000-.*?-000000$' ";
        // Each matching id is removed through the base deleteById one at a time while the result
        // set is still open.
        try(Connection conn = getPostgresConnectionObj().getConn();
            PreparedStatement statement = conn.prepareStatement(sql);
            ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()){
                super.deleteById(resultSet.getString(1));
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    @Override
    public long queryByScheduleRangeId(String scheduleRangeId) {
        // This counts the settings whose alarmSetting.curbScheduleIds array holds the id as an
        // element. The ?? is again the driver's escape for the jsonb ? operator.
        String sql = "SELECT COUNT(*) FROM DView8_PortBatchAlarmSetting  WHERE document -> 'alarmSetting' -> 'curbScheduleIds' ?? ?";
        long total = 0;

        try(Connection conn = getPostgresConnectionObj().getConn();
            PreparedStatement statement = conn.prepareStatement(sql)) {
            statement.setString(1, scheduleRangeId);
            try(ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    // COUNT(*) is read with getInt and widened to long. The value stays 0 if there
                    // is no row or the query fails.
                    total = resultSet.getInt(1);
                }
            }

        }catch (SQLException e){
            e.printStackTrace();
        }
        return total;
    }

    @Override
    public List<PortBatchAlarmSetting> queryAllByRangeScheduleId(String scheduleId, String... args) {
        String sql = "SELECT document FROM DView8_PortBatchAlarmSetting  WHERE document -> 'alarmSetting' -> 'curbScheduleIds' ?? ?";
        List<PortBatchAlarmSetting> list = new ArrayList<>();
        try(Connection conn = getPostgresConnectionObj().getConn();
            PreparedStatement statement = conn.prepareStatement(sql);) {
            statement.setString(1, scheduleId);
            // This ResultSet is not in try-with-resources; it is closed when its statement is
            // closed at the end of the outer block.
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()){
               String json = resultSet.getString(1);
               HashMap hashMap = new Gson().fromJson(json, HashMap.class);
               JSONObject jsonObject = new JSONObject();
               // For each requested field, the keys are scanned for an exact, case-sensitive
               // match. Names that are not in the document are skipped, and a repeated name only
               // overwrites the same key.
               for (int i = 0; i < args.length; i++) {
                    Set<String> set = hashMap.keySet();
                    for (String str : set) {
                        if (args[i].equals(str)) {
                            jsonObject.put(args[i], hashMap.get(str));
                        }
                    }
               }
               // The id is always kept, so with no args each result holds only its id. This
               // differs from queryInIds, which returns full documents.
               jsonObject.put("id", hashMap.get("id"));
               list.add(new Gson().fromJson(jsonObject.toString(), PortBatchAlarmSetting.class));
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<PortBatchAlarmSetting> queryInIds(List<String> ids, String... args) {

        // Full documents are loaded first and then cut down through a JSON round trip to the args
        // fields plus id; with no args the full documents are returned.
        List<PortBatchAlarmSetting> settingList = super.selectAllByIds(ids);
        if (args.length == 0) return settingList;
        List<PortBatchAlarmSetting> list = new ArrayList<>();
        for (PortBatchAlarmSetting portBatchAlarmSetting : settingList) {
            // The model is serialized so that the same key-based projection can be used on loaded
            // beans. For example, args ("name") gives settings that carry only name and id.
            String json = new Gson().toJson(portBatchAlarmSetting);
            HashMap hashMap = new Gson().fromJson(json, HashMap.class);
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < args.length; i++) {
                 Set<String> set = hashMap.keySet();
                    for (String str : set) {
                        if (args[i].equals(str)) {
                            jsonObject.put(args[i], hashMap.get(str));
                        }
                    }
            }
            jsonObject.put("id", hashMap.get("id"));
            list.add(new Gson().fromJson(jsonObject.toString(), PortBatchAlarmSetting.class));
        }
        return list;
    }

    @Override
    public List<PortBatchAlarmSetting> queryInDeviceIds(List<String> deviceIds, String... args) {
        // No device ids match no setting.
        if (Utils.isEmpty(deviceIds)) {
            return new ArrayList<>();
        }
        String deviceIds_str = "";
        for (String deviceId : deviceIds) {
            deviceIds_str += ",?";
        }
        // Three ids build ",?,?,?", which becomes the "?,?,?" placeholder list.
        String sql = "SELECT document from DView8_PortBatchAlarmSetting, jsonb_array_elements(document #> '{portDevicesRefs}') AS port WHERE port->>'deviceId' in (" + deviceIds_str.substring(1) + ")";
        Map<String, PortBatchAlarmSetting> settingMap = new HashMap<>();
        try(Connection conn = getPostgresConnectionObj().getConn();
            PreparedStatement statement = conn.prepareStatement(sql);) {
            for (int i = 0; i < deviceIds.size(); i++) {
                // Each device id fills its own placeholder, in list order.
                statement.setString(i + 1, deviceIds.get(i));
            }
            try(ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()){
                    String json = resultSet.getString(1);
                    HashMap hashMap = new Gson().fromJson(json, HashMap.class);
                    JSONObject jsonObject = new JSONObject();
                    // Here the id is put before the args fields. If "id" is also in args, it is
                    // overwritten with the same value.
                    jsonObject.put("id", hashMap.get("id"));
                    for (int i = 0; i < args.length; i++) {
                        Set<String> set = hashMap.keySet();
                        for (String str : set) {
                            if (args[i].equals(str)) {
                                jsonObject.put(args[i], hashMap.get(str));
                            }
                        }
                    }
                    PortBatchAlarmSetting model = new Gson().fromJson(jsonObject.toString(), PortBatchAlarmSetting.class);
                    // Keying by id collapses the repeated rows, so each setting appears once and a
                    // later duplicate replaces an earlier one.
                    settingMap.put(hashMap.get("id").toString(), model);
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        //去重
        List<PortBatchAlarmSetting> list = new ArrayList<>();
        // The output order follows HashMap iteration, not the order of the query rows or of
        // deviceIds.
        for (PortBatchAlarmSetting portBatchAlarmSetting : settingMap.values()) {
            list.add(portBatchAlarmSetting);
        }
        return list;
    }


    @Override
    @SuppressWarnings({"Duplicates"})
    public <T>List<T> queryBatchAlarmRules(Class<T> clazz, String... args) {

        // The choice of fields is left to the base queryFields with args. The cast to List<T> is
        // unchecked, so the elements are whatever queryFields returns.
        return (List<T>) super.queryFields(args);

    }

    @Override
    public long updateRuleDeviceIds(List<PortBatchAlarmSetting> ruleList) {
        List<PortBatchAlarmSetting> list = new ArrayList<>();
        for (PortBatchAlarmSetting portBatchAlarmSetting : ruleList) {
            String id = portBatchAlarmSetting.getId();
            Map<String, Object> map = new HashMap<>();
            // Only portDevicesRefs is written for each rule, so the rule's other stored fields are
            // left as they are.
            map.put("portDevicesRefs", portBatchAlarmSetting.getPortDevicesRefs());
            list.add(super.updateById(id, map));
        }
        // The count is the number of rules processed, because every updateById result is added to
        // the list whatever it returned.
        return list.size();
    }
}
