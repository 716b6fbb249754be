/*
 * Stores, queries, updates and deletes device configuration logs in the log_DeviceConfig table,
 * where each row keeps the log in a JSON document column. The filtered queries all follow one
 * pattern. Each argument that is set becomes a String[]{field, operator} key with its value. The
 * map goes to a SqlConditionBuilder, and its WHERE clause and parameter array are appended to a
 * SELECT, with a sort and page suffix from the inherited sqlSortString. Times are rendered as
 * ISO-8601 text before they become parameters, and insert, count, deleteById and updateById come
 * from DViewPersistencePostgresDB.
 */
package com.drarano.dview8.database.repository.log.postgresdb;

import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.log.DeviceConfigLogPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Typed on DeviceConfigLog with String ids, so the inherited insert, count, deleteById and
 * updateById work on whole log documents keyed by their string id.
 */
@Component
public class DeviceConfigLogPostgresDB extends DViewPersistencePostgresDB<DeviceConfigLog, String> implements DeviceConfigLogPersistence {

    /**
     * 存储单条设备配置日志
     *
     * @param deviceConfigLog 设备配置日志
     */
    @Override
    public void insertDeviceConfigLog(DeviceConfigLog deviceConfigLog) {
        super.insert(deviceConfigLog);
    }

    /**
     * 按给定条件分页查询设备配置日志
     *
     * @param startTime      起始时间
     * @param endTime        结束时间
     * @param intent         配置功能
     * @param latestResult   最新结果
     * @param deviceIds      设备id列表
     * @param userIds        用户id列表
     * @param page           起始页
     * @param pageSize       每页最大条数
     * @param sorts          排序集合
     * @return List<DeviceConfigLog> 设备配置日志集合
     */
    @Override
    public List<DeviceConfigLog> selectDeviceConfigLogs(Date startTime, Date endTime, String intent, String latestResult, List<String> deviceIds, List<String> userIds, Integer page, Integer pageSize, Map<String, String> sorts) {
        // Only the document column is read, and executeQuery fills the empty list it is given with
        // the matching logs.
        String field = "document";
        // A new formatter per call keeps this Spring singleton from sharing a SimpleDateFormat,
        // which is not thread-safe. The pattern gives milliseconds and a zone offset such as
        // +08:00, taken from the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>();
        if(startTime != null){
            // Keys are new String[] arrays, which hash by identity, so the greaterEqual and
            // lessEqual bounds on logTime are two separate entries and do not overwrite each
            // other.
            conditions.put(new String[]{"logTime" , "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime != null){
            conditions.put(new String[]{"logTime", "lessEqual" }, sdf.format(endTime));
        }
        if(!Utils.isEmpty(intent)){
            // Function and result filters use the regex operator, so the argument is matched as a
            // pattern rather than compared for equality; the latestResult argument is matched
            // against the configType field.
            conditions.put(new String[]{"configFunction", "regex" }, intent);
        }
        if(!Utils.isEmpty(latestResult)){
            conditions.put(new String[]{"configType", "regex" }, latestResult);
        }
        // Unlike userIds, deviceIds is added without an emptiness check, so the device condition
        // is always handed to the builder.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        if(!Utils.isEmpty(userIds)){
            conditions.put(new String[]{"userId", "in"}, userIds);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        // The clause and its parameters are read from the same builder after addConditions, so
        // they describe the same set of conditions.
        String sqlConditionStr = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();

        // An empty sort map is replaced by a new HashMap, so the default branch below has a map it
        // can add the logTime entry to.
        if(Utils.isEmpty(sorts)){
            sorts = new HashMap<>();
        }
        String sortStr = "";
        if(sorts != null && sorts.size() > 0){
            // 将前端排序字段映射为文档字段
            if(sorts.containsKey("latestResult")){
                // Because of the else-if, at most one alias is renamed per call; for example
                // {latestResult: ASC} becomes {configResult: ASC}. The caller's map is changed in
                // place.
                sorts.put("configResult", sorts.get("latestResult"));
                sorts.remove("latestResult");
            }else if(sorts.containsKey("function")){
                sorts.put("configFunction", sorts.get("function"));
                sorts.remove("function");
            }
            // sqlSortString turns the field-to-direction map plus page and pageSize into the ORDER
            // BY and paging suffix.
            sortStr = sqlSortString(sorts, page, pageSize);
        }else{
            // With no sort requested, the newest logs by logTime come first.
            sorts.put("logTime", "DESC");
            sortStr = sqlSortString(sorts, page, pageSize);
        }
        //执行查询
        String querySql = " SELECT " + field + " FROM log_DeviceConfig " + sqlConditionStr + sortStr;
        return executeQuery(new ArrayList<>(), querySql, sqlParams);
    }

    /**
     * 按条件统计设备配置日志
     *
     * @param startTime      开始时间
     * @param endTime        结束时间
     * @param intent         配置功能
     * @param latestResult   最近结果
     * @param deviceIds      设备id列表
     * @param userIds        用户id列表
     * @return 日志总数量
     */
    @Override
    public Long countDeviceConfigLogsByPage(Date startTime, Date endTime, String intent, String latestResult, List<String> deviceIds, List<String> userIds) {
        // Applies the same filters as selectDeviceConfigLogs, including the regex matches and the
        // unconditional deviceId list, without sorting or paging, so it gives the total behind the
        // pages.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>();
        if(startTime != null){
            conditions.put(new String[]{"logTime" , "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime != null){
            conditions.put(new String[]{"logTime", "lessEqual" }, sdf.format(endTime));
        }
        if(!Utils.isEmpty(intent)){
            conditions.put(new String[]{"configFunction", "regex" }, intent);
        }
        if(!Utils.isEmpty(latestResult)){
            conditions.put(new String[]{"configType", "regex" }, latestResult);
        }
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        if(!Utils.isEmpty(userIds)){
            conditions.put(new String[]{"userId", "in"}, userIds);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String sqlConditionStr = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();
        String querySql = " SELECT count(*) FROM log_DeviceConfig  " + sqlConditionStr;
        return count(querySql, sqlParams);
    }

    /**
     * 根据条件去查询相应的设备配置日志
     *
     * @param deviceIds       设备Id
     * @param startTime       配置起始时间
     * @param endTime         配置结束时间
     * @param latestResult    配置结果
     * @return List<DeviceConfigLog> 设备日志配置日志
     */
    @Override
    public List<DeviceConfigLog> selectDeviceConfigLogsBy(Date startTime, Date endTime, List<String> deviceIds, String latestResult) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>();
        if(startTime != null){
            conditions.put(new String[]{"logTime" , "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime != null){
            conditions.put(new String[]{"logTime", "lessEqual" }, sdf.format(endTime));
        }
        if(!Utils.isEmpty(latestResult)){
            // Here the result is compared for equality on configResult, not matched as a regex on
            // configType as in the paged query.
            conditions.put(new String[]{"configResult", "equal" }, latestResult);
        }
        // Device ids are only filtered when the list is non-empty, so an empty list returns logs
        // for every device.
        if(!Utils.isEmpty(deviceIds)){
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String sqlConditionStr = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();
        String field = "document";
        Map<String,String> sorts = new HashMap<>();
        sorts.put("logTime", "DESC");
        // Null page and pageSize mean only the logTime DESC ordering is requested from
        // sqlSortString, with no page values.
        String sortStr = sqlSortString(sorts, null, null);
        String querySql = " SELECT " + field + " FROM log_DeviceConfig  " + sqlConditionStr + sortStr;
        return executeQuery(new ArrayList<>(), querySql, sqlParams);
    }

    /**
     * 清理数据库中存储的设备配置日志
     *
     * @param retainCount 要保留的日志条数
     */
    @Override
    public void retainDeviceConfigLogs(int retainCount) {
        // Counts the whole table first. For example, 800 rows with retainCount 1000 returns at
        // once, while 1200 rows calls deleteAndNumberToRetain(1000).
        long count = super.count();
        if(count <= retainCount) return;
        super.deleteAndNumberToRetain(retainCount);
    }

    /**
     * 清除迁移数据
     */
    @Override
    public void removeMigrationData() {
        // The ~* operator is a case-insensitive PostgreSQL regex, matching ids that start with
        // 000000- and end with -000000.
        String querySql = " SELECT document FROM log_DeviceConfig  WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List<DeviceConfigLog> deviceConfigLogs = executeQuery(new ArrayList<>(), querySql);
        for(DeviceConfigLog deviceConfigLog : deviceConfigLogs){
            // Matches are removed one row at a time, each by its own id.
            super.deleteById(deviceConfigLog.getId());
        }
    }

    /**
     * 根据设备uuid和时间戳查找对应的日志
     *
     * @param createTime  日志时间
     * @param deviceId    设备id
     * @param taskId      任务id
     * @return DeviceConfigLog 第一条匹配的日志，没有则为null
     */
    @Override
    public DeviceConfigLog queryDeviceConfigLogsBy(Date createTime, String deviceId, String taskId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>();
        if(createTime != null){
            // logTime is matched exactly, so createTime must format to the same text, to the
            // millisecond and offset, as the stored value.
            conditions.put(new String[]{"logTime" , "equal"}, sdf.format(createTime));
        }
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId" , "equal"}, deviceId);
        }
        if (!Utils.isEmpty(taskId)) {
            conditions.put(new String[]{"taskId" , "equal"}, taskId);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String sqlConditionStr = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();
        String querySql = " SELECT document FROM log_DeviceConfig " + sqlConditionStr;
        List<DeviceConfigLog> deviceConfigLogs = executeQuery(new ArrayList<>(), querySql, sqlParams);
        // With no ORDER BY, which row comes first among several matches is not fixed. An empty
        // result gives null, and arguments that are null or empty add no condition and widen the
        // match.
        if(deviceConfigLogs != null && deviceConfigLogs.size() > 0) return deviceConfigLogs.get(0);
        return null;
    }

    /**
     * 根据设备uuid和时间戳修改对应的日志结果
     *
     * @param createTime    日志时间
     * @param deviceId      设备id
     * @param taskId        任务id
     * @param configResult  配置结果
     * @return 修改的日志条数
     */
    @Override
    public long updateDeviceConfigLog(Date createTime, String deviceId, String taskId, String configResult) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>();
        if(createTime != null){
            conditions.put(new String[]{"logTime" , "equal"}, sdf.format(createTime));
        }
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId" , "equal"}, deviceId);
        }
        if (!Utils.isEmpty(taskId)) {
            conditions.put(new String[]{"taskId" , "equal"}, taskId);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String sqlConditionStr = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();
        String querySql = " SELECT document FROM log_DeviceConfig  " + sqlConditionStr;
        // Matching logs are read first so that each one can be updated by its id.
        List<DeviceConfigLog> list = executeQuery(new ArrayList<>(), querySql, sqlParams);

        Map<String, Object> sets = new HashMap<>();
        // Only the configResult field is written; the other fields of each document are left as
        // they are.
        sets.put("configResult", configResult);
        long count = 0L;
        for (DeviceConfigLog configLog : list) {
            String id = configLog.getId();
            super.updateById(id, sets);
            // Counts one per matched log, whatever updateById does. For example, three matching
            // logs give three updateById calls and a return value of 3.
            count++;
        }
        return count;
    }
}
