/*
 * Stores, queries and deletes system logs in the DView8_SystemLog table on top of
 * DViewPersistencePostgresDB, which provides insert, batch insert, batch update, count and the
 * deletes. Each filtered query turns every argument that is set into a String[]{field, operator}
 * key, and SqlConditionBuilder produces the WHERE clause and its parameters. selectSystemLog adds
 * a sort and page suffix, and countSystemLogsByPage applies the same filters to give a total. Time
 * bounds filter on createTime, formatted as ISO-8601 text, while the default ordering uses
 * createTimestamp.
 */
package com.drarano.dview8.database.repository.log.postgresdb;

import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.log.SystemLogPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SystemLogPostgresDB extends DViewPersistencePostgresDB<SystemLog, String> implements SystemLogPersistence {

    /**
     * Stores one log with a single insert; insertSystemLogs sends a whole list through batchInsert
     * instead.
     */
    @Override
    public void insertSystemLog(SystemLog systemLog) {
        super.insert(systemLog);
    }

    /**
     * 存储系统日志信息
     *
     * @param systemLogs 系统日志
     */
    @Override
    public void insertSystemLogs(List<SystemLog> systemLogs) {
        super.batchInsert(systemLogs);
    }

    /**
     * 按给定条件查询所有系统日志信息
     *
     * @param startTime  起始时间
     * @param endTime    结束时间
     * @param logType    日志类型
     * @param serverType 服务器类型
     * @param networkIds 服务器id列表
     * @param serverIp   服务器IP地址
     * @param page       起始页
     * @param pageSize   每页最大条数
     * @param sorts      排序集合
     * @return List<SystemLog> 系统日志集合
     */
    @Override
    public List<SystemLog> selectSystemLog(Date startTime, Date endTime, String logType, String serverType, List<String> networkIds, String serverIp, Integer page, Integer pageSize, Map<String, String> sorts) {
        String sqlConditionStr;
        Object sqlParams[];
        String field = "document";
        // A local SimpleDateFormat per call avoids sharing this non-thread-safe class across the
        // threads using this singleton component.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>();
        if(startTime != null){
            // Separate String[] keys hash by identity, so the lower and upper createTime bounds
            // both stay in the map.
            conditions.put(new String[]{"createTime" , "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime != null){
            conditions.put(new String[]{"createTime", "lessEqual" }, sdf.format(endTime));
        }
        if(!Utils.isEmpty(serverType)){
            // serverType, serverIp and logType are regex matches, so a value like a partial IP
            // matches any address that contains it as a pattern.
            conditions.put(new String[]{"serverType", "regex" }, serverType);
        }
        if(!Utils.isEmpty(serverIp)){
            conditions.put(new String[]{"serverIp", "regex" }, serverIp);
        }
        // The networkId list only becomes a condition when it is non-empty; otherwise logs from
        // every server are returned.
        if(!Utils.isEmpty(networkIds)){
            conditions.put(new String[]{"networkId", "in"}, networkIds);
        }
        if(!Utils.isEmpty(logType)){
            conditions.put(new String[]{"logType", "regex" }, logType);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        sqlConditionStr = conditionBuilder.getWhereClause();
        sqlParams = conditionBuilder.getParameters();
        String sortStr = "";
        // Caller sorts are passed to sqlSortString unchanged.
        if(sorts != null && sorts.size() > 0){
            sortStr = sqlSortString(sorts, page, pageSize);
        }else{
            // A null map is replaced; an empty map from the caller is reused and gets the default
            // entry added in place.
            if(sorts == null){
                sorts = new HashMap<>();
            }
            // Default order is newest first by createTimestamp, even though the time filters use
            // createTime.
            sorts.put("createTimestamp", "DESC");
            sortStr = sqlSortString(sorts, page, pageSize);
        }
        String querySql = " SELECT " + field + " FROM DView8_SystemLog " +  sqlConditionStr + sortStr;
        return executeQuery(new ArrayList<>(), querySql, sqlParams);

    }

    /**
     * 按条件统计系统日志
     *
     * @param startTime  查询开始时间
     * @param endTime    查询结束时间
     * @param logType    日志类型
     * @param serverType 服务器类型
     * @param networkIds 查询的服务器ID列表
     * @param serverIp   查询服务器IP地址
     * @return 系统日志总条数
     */
    @Override
    public Long countSystemLogsByPage(Date startTime, Date endTime, String logType, String serverType, List<String> networkIds, String serverIp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>();
        if(startTime != null){
            conditions.put(new String[]{"createTime" , "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime != null){
            conditions.put(new String[]{"createTime", "lessEqual" }, sdf.format(endTime));
        }
        if(!Utils.isEmpty(serverType)){
            conditions.put(new String[]{"serverType", "regex" }, serverType);
        }
        if(!Utils.isEmpty(serverIp)){
            conditions.put(new String[]{"serverIp", "regex" }, serverIp);
        }
        if(!Utils.isEmpty(networkIds)){
            conditions.put(new String[]{"networkId", "in"}, networkIds);
        }
        if(!Utils.isEmpty(logType)){
            conditions.put(new String[]{"logType", "regex" }, logType);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String sqlConditionStr = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();
        // No sorting or paging, so the count covers every row matching the filters.
        String querySql = " SELECT count(*) FROM DView8_SystemLog " + sqlConditionStr;
        return count(querySql, sqlParams);
    }

    /**
     * 按时间范围查询系统日志信息
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @return List<SystemLog>系统日志集合
     */
    @Override
    public List<SystemLog> selectSystemLog(Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>();
        if(startTime != null){
            // format receives the millisecond Long here; DateFormat.format(Object) accepts a
            // Number as epoch milliseconds, so the text matches formatting the Date itself.
            conditions.put(new String[]{"createTime" , "greaterEqual"}, sdf.format(startTime.getTime()));
        }
        if(endTime != null){
            conditions.put(new String[]{"createTime", "lessEqual" }, sdf.format(endTime.getTime()));
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String sqlConditionStr = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();
        String field = "document";
        // The order is written out directly instead of using sqlSortString, so this query never
        // pages. ->> extracts the field as text, so rows are ordered by that text.
        String orderCondition = " ORDER BY document ->> 'createTimestamp' DESC ";
        String querySql = " SELECT " + field + " FROM DView8_SystemLog " + sqlConditionStr + orderCondition;
        return executeQuery(new ArrayList<>(), querySql, sqlParams);
    }

    /**
     * 清理数据库中存储的系统日志
     *
     * @param retainCount 要保留的日志条数
     */
    @Override
    public void retainSyetemLogs(int retainCount) {
        long count = super.count();
        // For example, 500 stored logs with retainCount 1000 returns at once; 1500 logs calls
        // deleteAndNumberToRetain(1000).
        if(count <= retainCount) return;
        super.deleteAndNumberToRetain(retainCount);
    }

    /**
     * 修改指定日志信息
     *
     * @param systemLogs 待修改系统日志信息集合
     */
    @Override
    public void updateSystemLogs(List<SystemLog> systemLogs) {
        // Each log in the list is written back by its id in one batch call.
        super.batchUpdateById(systemLogs);
    }

    /**
     * 删除服务器的系统日志信息
     *
     * @param networkId 服务器的id
     */
    @Override
    public void removeSystemLogByNetworkId(String networkId) {
        // With the PostgreSQL JDBC driver, ?? is sent as the jsonb ? operator and the last ? is
        // the bound parameter. It matches a networkId that is that string, or an array holding it.
        String sqlCondition = " WHERE document -> 'networkId' ?? ? ";
        super.deleteByCondition(sqlCondition, networkId);
    }

    /**
     * 删除系统日志
     *
     * @param networkIds 服务器id列表
     */
    @Override
    public void removeSystemLogsByNetworkIds(List<String> networkIds) {
        Map<Object, Object> conditions = new HashMap<>();
        // networkIds is added without an emptiness check, and the builder's clause and parameters
        // are passed straight to deleteByCondition.
        conditions.put(new String[]{"networkId", "in"}, networkIds);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        super.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    /**
     * 清除迁移数据
     */
    @Override
    public void removeMigrationData() {
        // A case-insensitive regex selects ids that start with 000000- and end with -000000, and
        // each match is then deleted by id.
        String querySql = " SELECT document FROM DView8_SystemLog " + " WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List<SystemLog> systemLogs = executeQuery(new ArrayList<>(), querySql);
        for(SystemLog systemLog : systemLogs){
            super.deleteById(systemLog.getId());
        }
    }
}
