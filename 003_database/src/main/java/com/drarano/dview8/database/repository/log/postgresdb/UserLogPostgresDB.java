/*
 * Records and queries user operation logs in the log_user table. Logs arrive fully built through
 * createUserLog or createUserLogs, or are assembled by buildAndCreateUserLog from typed arguments
 * and "key<>value" strings. Missing ids and times are filled with a random UUID and the current
 * time. selectUserLogs and countUserLogsByPage build a filter map for SqlConditionBuilder,
 * including a JSON fragment compared against the params field. Insert, batch insert, count and
 * delete by id are inherited from DViewPersistencePostgresDB.
 */
package com.drarano.dview8.database.repository.log.postgresdb;

import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.log.UserLogPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class UserLogPostgresDB extends DViewPersistencePostgresDB<UserLog, String> implements UserLogPersistence {


    /**
     * 构建并存储用户操作日志
     *
     * @param userId         用户id
     * @param operObjectType 操作对象类型
     * @param operActionType 操作行为类型
     * @param sourceType     来源类型
     * @param operObjectId   操作对象id
     * @param keyValues      以"<>"分隔的键值对参数
     */
    @Override
    public void buildAndCreateUserLog(String userId, OperObjectTypeEnum operObjectType, OperActionTypeEnum operActionType, Integer sourceType, String operObjectId, String... keyValues) {
        UserLog userLog = new UserLog();
        // Each built log gets a new random UUID, so repeated calls with the same arguments create
        // separate rows.
        userLog.setId(UUID.randomUUID().toString());
        userLog.setUserId(userId);
        userLog.setOperObjectType(operObjectType);
        userLog.setOperActionType(operActionType);
        userLog.setSourceType(sourceType);
        userLog.setOperObjectId(operObjectId);

        // The operation time is always the moment this method runs.
        userLog.setOperTime(new Date());
        Map<String, String> params = new HashMap<>();
        if (null != keyValues && keyValues.length > 0) {
            for (String keyValue : keyValues) {
                // Each entry is split on "<>". For example, "name<>core1" becomes name=core1 and
                // "a<>b<>c" keeps only a=b.
                String[] kv = keyValue.split("<>");
                // Entries without a "<>" separator are skipped, and a later entry with the same
                // key overwrites an earlier one.
                if (kv != null && kv.length >= 2) params.put(kv[0], kv[1]);
            }
        }
        userLog.setParams(params);
        super.insert(userLog);
    }

    /**
     * 存储用户操作日志
     *
     * @param userLog 用户操作日志信息
     */
    @Override
    public void createUserLog(UserLog userLog) {
        // Only a missing id or operTime is filled in; values already set by the caller are kept.
        if (Utils.isEmpty(userLog.getId())) userLog.setId(UUID.randomUUID().toString());
        if(userLog.getOperTime() == null) userLog.setOperTime(new Date());
        super.insert(userLog);
    }

    /**
     * 按给定条件查询所有用户操作日志信息
     *
     * @param startTime      起始时间
     * @param endTime        结束时间
     * @param operObjectType 操作对象类型
     * @param operActionType 操作行为类型
     * @param sourceType     来源类型
     * @param params         参数
     * @param userIds        用户id列表
     * @param operObjectId   操作对象id
     * @param page           起始页
     * @param pageSize       每页最大条数
     * @param sorts          排序集合
     * @return 用户操作日志集合
     */
    @Override
    public List<UserLog> selectUserLogs(Date startTime, Date endTime, List<OperObjectTypeEnum> operObjectType, OperActionTypeEnum operActionType, Integer sourceType, Map<String, String> params, List<String> userIds, String operObjectId, Integer page, Integer pageSize, Map<String, String> sorts) {
        String sqlConditionStr;
        Object sqlParams[];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        String paramsJsonStr = "";
        if(!Utils.isEmpty(params)){
            for(String key : params.keySet()){
                // Builds the body of a JSON object. For example, {a:1, b:2} becomes , "a" : "1" ,
                // "b" : "2" before the first character is cut, and every value is written as a
                // JSON string.
                paramsJsonStr += ", \"" + key + "\" : \"" + params.get(key) + "\" ";
            }
            // Drops the leading comma from the first entry; this only runs when params is
            // non-empty, so the string is never empty here.
            paramsJsonStr = paramsJsonStr.substring(1);
        }
        Map<Object, Object> conditions = new HashMap<>();
        if (startTime != null) conditions.put(new String[]{"operTime", "greaterEqual"}, sdf.format(startTime));
        if (endTime != null) conditions.put(new String[]{"operTime", "lessEqual"}, sdf.format(endTime));
        if (!Utils.isEmpty(operObjectType)) {
            List<String> operObjectTypeNameList = new ArrayList<>();
            for(OperObjectTypeEnum operObjectTypeEnum : operObjectType){
                // Object types are filtered by their enum constant names.
                operObjectTypeNameList.add(operObjectTypeEnum.name());
            }
            conditions.put(new String[]{"operObjectType", "in"}, operObjectTypeNameList);
        }
        if (operActionType != null) {
            conditions.put(new String[]{"operActionType", "equal"}, operActionType);
        }
        // A sourceType of 0 is treated the same as null, meaning no source filter.
        if(sourceType != null && sourceType != 0) {
            conditions.put(new String[]{"sourceType", "equal"}, sourceType);
        }
        if(!Utils.isEmpty(userIds)){
            conditions.put(new String[]{"userId" , "in"}, userIds);
        }
        if(!Utils.isEmpty(operObjectId)) {
            conditions.put(new String[]{"operObjectId", "equal"}, operObjectId);
        }
        if(!Utils.isEmpty(params)) {
            // The JSON fragment built above is handed to the builder's equalJson operator for the
            // params field.
            conditions.put(new String[]{"params", "equalJson"}, paramsJsonStr);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        sqlConditionStr = conditionBuilder.getWhereClause();
        sqlParams = conditionBuilder.getParameters();
        String sortStr = "";
        if(!Utils.isEmpty(sorts)){
            sortStr = this.sqlSortString(sorts, page, pageSize);
        }else{
            // The default sort goes into a new map, so a null or empty caller map is never
            // touched; logs come newest first by operTime.
            Map<String, String> sorts2 = new HashMap<>();
            sorts2.put("operTime", "DESC");
            sortStr = this.sqlSortString(sorts2, page, pageSize);
        }
        String querySql = " SELECT document FROM log_user " + sqlConditionStr + sortStr;
        return super.executeQuery(new ArrayList<>(), querySql, sqlParams);
    }

    /**
     * 按条件统计用户操作日志
     *
     * @param startTime      起始时间
     * @param endTime        结束时间
     * @param operObjectType 操作对象类型
     * @param operActionType 操作行为类型
     * @param sourceType     来源类型
     * @param params 参数
     * @param userIds        用户id列表
     * @param operObjectId   操作对象id
     * @return 用户操作日志总条数
     */
    @Override
    public Long countUserLogsByPage(Date startTime, Date endTime, List<OperObjectTypeEnum> operObjectType, OperActionTypeEnum operActionType, Integer sourceType, Map<String, String> params, List<String> userIds, String operObjectId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(params)) {
            String paramsJsonStr = "";
            for(String key : params.keySet()){
                paramsJsonStr += ", \"" + key + "\" : \"" + params.get(key) + "\" ";
            }
            String json = paramsJsonStr.substring(1);
            // Builds the same params fragment as selectUserLogs, e.g. {a:1} gives "a" : "1", and
            // adds it only when params is non-empty.
            conditions.put(new String[]{"params", "equalJson"}, json);
        }
        if (startTime != null) conditions.put(new String[]{"operTime", "greaterEqual"}, sdf.format(startTime));
        if (endTime != null) conditions.put(new String[]{"operTime", "lessEqual"}, sdf.format(endTime));
        if (!Utils.isEmpty(operObjectType)) conditions.put(new String[]{"operObjectType", "in"}, operObjectType);
        if (operActionType != null){ conditions.put(new String[]{"operActionType", "equal"}, operActionType); }
        // As in selectUserLogs, a sourceType of 0 adds no condition.
        if(sourceType != null && sourceType != 0) { conditions.put(new String[]{"sourceType", "equal"}, sourceType); }
        if(!Utils.isEmpty(userIds)) conditions.put(new String[]{"userId" , "in"}, userIds);
        if(!Utils.isEmpty(operObjectId)) conditions.put(new String[]{"operObjectId", "equal"}, operObjectId);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String sqlConditionStr = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();
        String querySql = " SELECT count(*) FROM log_user " + sqlConditionStr;
        return count(querySql, sqlParams);
    }

    /**
     * 清除迁移数据
     */
    @Override
    public void removeMigrationData() {
        // A log is removed if either its own id or its userId matches the case-insensitive pattern
        // starting with 000000- and ending with -000000.
        String querySql = " SELECT document FROM log_user " + " WHERE document ->> 'id' ~* '^000000-.*?-000000$' " + " OR document ->> 'userId' ~* '^000000-.*?-000000$' ";
        List<UserLog> userLogs = executeQuery(new ArrayList<>(), querySql);
        for(UserLog userLog : userLogs){
            super.deleteById(userLog.getId());
        }
    }

    /**
     * 存储用户操作日志
     *
     * @param userLogs 用户日志信息
     */
    @Override
    public void createUserLogs(List<UserLog> userLogs) {
        // The whole list is stored in one batch insert. Unlike createUserLog, no missing id or
        // operTime is filled in here.
        super.batchInsert(userLogs);
    }

    /**
     * 清理数据库中存储的用户日志
     *
     * @param retainCount 要保留的日志条数
     */
    @Override
    public void retainUserLogs(int retainCount) {
        long count = super.count();
        // For example, 900 stored logs with retainCount 1000 returns without deleting; 1100 calls
        // deleteAndNumberToRetain(1000).
        if(count <= retainCount) return;
        super.deleteAndNumberToRetain(retainCount);
    }
}
