/*
 * Stores and queries trap log records kept as JSON documents in the DView8_TrapLog table, on top
 * of a generic PostgreSQL persistence base class. Most queries follow the same path. Optional
 * filters go into a map keyed by field name and operator, and a SqlConditionBuilder turns that map
 * into a WHERE clause and a matching parameter array. Hand-written SQL fragments are then
 * appended, and the base class runs the statement and maps each document back to a TrapLog.
 * Sorting and paging come from the inherited sqlSortString, and simple create, update, delete and
 * count calls go straight to the base class.
 */
package com.drarano.dview8.database.repository.event.postgresdb;

import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.event.TrapLogPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * @description TrapLog实体的DAO类，PostgreSQL数据库实现类
 */
@Component
public class TrapLogPostgresoDB extends DViewPersistencePostgresDB<TrapLog, String> implements TrapLogPersistence {

    @Override
    public TrapLog selectTrapLogById(String id) {
        // Lookups by id, single inserts and batch inserts need no SQL here; they delegate to the
        // generic base methods typed on TrapLog with String ids.
        return super.selectById(id);
    }

    @Override
    public void createTrapLog(TrapLog trapLog) {
        super.insert(trapLog);
    }

    @Override
    public void createTrapLogs(List<TrapLog> trapLogs) {
        super.batchInsert(trapLogs);
    }
     
    @Override
    public TrapLog selectLastTrapLog(String deviceId, String templateId) {
        // Keys are String arrays of field name and operator, and arrays hash by identity, so two
        // puts never overwrite each other. An empty or null argument just leaves its filter out,
        // so with both arguments empty every trap log is a candidate.
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(deviceId)){
            conditions.put(new String[]{"deviceId","equal"}, deviceId);
        }
        if(!Utils.isEmpty(templateId)){
            conditions.put(new String[]{"trapTemplateId","equal"}, templateId);
        }
        // The clause and the parameters are both read from one builder after every condition is
        // added. Any text appended to the clause later must also add its values to params in the
        // same order.
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
        Map<String, String> sort = new HashMap<>();
        sort.put("updateTime", "DESC");
        // Sorts newest updateTime first and passes no offset or limit, so the newest matching row
        // ends up at index 0 below.
        String sortSQL = sqlSortString(sort,null, null);
        String querySQL = " SELECT document FROM DView8_TrapLog  "
                + conditionSQL + sortSQL;
        List<TrapLog> trapLogs = super.executeQuery(new ArrayList<>(), querySQL, params);
        // If no row matches, null is returned.
        return trapLogs.isEmpty() ? null : trapLogs.get(0);
    }

    /**
     * Returns one page of the logs linked to an alarm; an empty or null alarmId drops the filter
     * entirely.
     */
    @Override
    public List<TrapLog> selectTrapLogByAlarmId(String alarmId, Integer startIndex, Integer limit,
            Map<String, String> order) {
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(alarmId)){
            conditions.put(new String[]{"alarmId","equal"}, alarmId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
        
        // The caller's order map, start index and limit are passed through unchanged, so sorting
        // and paging are whatever sqlSortString builds from them.
        String sortSQL = sqlSortString(order,startIndex, limit);
        String querySQL = " SELECT document FROM DView8_TrapLog "
                + conditionSQL + sortSQL;
        List<TrapLog> trapLogs = super.executeQuery(new ArrayList<>(), querySQL, params);
        return trapLogs;
    }

    /**
     * Uses the same alarmId filter as selectTrapLogByAlarmId but without sorting or paging, so it
     * gives the total that the paged query slices from.
     */
    @Override
    public Long countTrapLogByAlarmId(String alarmId) {
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(alarmId)){
            conditions.put(new String[]{"alarmId","equal"}, alarmId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String querySQL = " SELECT count(*) FROM DView8_TrapLog "
                + conditionSQL;
        Long count = super.count(querySQL, params);
        return count;
    }

    @Override
    public List<TrapLog> selectNoAlarmByDevice(String deviceId, String level, String errorCode,
            String traplogContent,
            Date archiveTime, Integer startIndex, Integer limit) {
        // A new formatter is created on each call and kept out of shared state, because
        // SimpleDateFormat is not thread-safe. The pattern writes milliseconds and a zone offset
        // taken from the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(deviceId)){
            conditions.put(new String[]{"deviceId","equal"}, deviceId);
        }
        if(!Utils.isEmpty(level)){
            conditions.put(new String[]{"level","equal"}, level);
        }
        if(!Utils.isEmpty(errorCode)){
            conditions.put(new String[]{"genericType","equal"}, errorCode);
            
        }

        if(!Utils.isEmpty(traplogContent)){
            // The regex operator treats traplogContent as a pattern on message, so characters such
            // as dot or star keep their pattern meaning.
            conditions.put(new String[]{"message","regex"}, traplogContent);
        }
        if(archiveTime != null){
            // archiveTime is an upper bound: only logs whose updateTime is at or before it are
            // kept.
            conditions.put(new String[]{"updateTime","lessEqual"}, sdf.format(archiveTime));
        }
        
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
            
        // The no-alarm clause is always added. It is prefixed with WHERE when the map is empty and
        // with AND otherwise, matching whether the builder received any condition.
        if(conditions.size() ==0){
            // The doubled question mark is the PostgreSQL JDBC escape for the jsonb key-exists
            // operator, so it is not read as a bind placeholder. The clause keeps documents with
            // no alarmId key, or whose alarmId text is "null" or empty.
            conditionSQL = conditionSQL + " WHERE ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) " ;
        }else{
            conditionSQL = conditionSQL + " AND ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) " ;
        }
        
        Map<String,String> sort = new HashMap<>();
        sort.put("updateTime", "DESC");
        String sortSQL = sqlSortString(sort,startIndex, limit);
        String querySQL = " SELECT document FROM DView8_TrapLog "
                + conditionSQL + sortSQL;
        List<TrapLog> trapLogs = super.executeQuery(new ArrayList<>(), querySQL, params);
        return trapLogs;
    }

    @Override
    public Long countNoAlarmByDevice(String deviceId, String level, String errorCode,
            String traplogContent,
            Date archiveTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(deviceId)){
            conditions.put(new String[]{"deviceId","equal"}, deviceId);
        }
        if(!Utils.isEmpty(level)){
            conditions.put(new String[]{"level","equal"}, level);
        }
        if(!Utils.isEmpty(errorCode)){
            conditions.put(new String[]{"genericType","equal"}, errorCode);
            
        }
        if(!Utils.isEmpty(traplogContent)){
            conditions.put(new String[]{"message","regex"}, traplogContent);
        }
        if(archiveTime != null){
            conditions.put(new String[]{"updateTime","lessEqual"}, sdf.format(archiveTime));
        }
        
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
            
        // Repeats the filters and the no-alarm clause of selectNoAlarmByDevice without sort or
        // paging. Both methods must change together to keep this count equal to the length of the
        // unpaged list.
        if(conditions.size() ==0){
            conditionSQL = conditionSQL + " WHERE ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) " ;
        }else{
            conditionSQL = conditionSQL + " AND ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) " ;
        }

        String querySQL = " SELECT count(*) FROM DView8_TrapLog "
                + conditionSQL;
        Long count = super.count(querySQL, params); 
        return count;
    }

    /**
     * Paged search in which each null or empty argument drops its filter, while orderBy,
     * startIndex and limit go to sqlSortString.
     */
    @Override
    public List<TrapLog> queryTrapLog(String oid, List<String> deviceIds, String globalTrapVersion,
            String trapLevel, Boolean processed,
            String errorCode, Date beforeTime, Date afterTime, Integer startIndex, Integer limit,
            Map<String, String> orderBy) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        // The in operator receives the whole list as one value; an empty or null list removes the
        // device filter.
        if(!Utils.isEmpty(deviceIds)){
            conditions.put(new String[]{"deviceId","in"}, deviceIds);
        }
        if(!Utils.isEmpty(trapLevel)){
            conditions.put(new String[]{"level","equal"}, trapLevel);
        }
        if(!Utils.isEmpty(globalTrapVersion)){
            // version is matched as a regex, not as equal text, so globalTrapVersion acts as a
            // pattern.
            conditions.put(new String[]{"version","regex"}, globalTrapVersion);
        }
        if(!Utils.isEmpty(errorCode)){
            conditions.put(new String[]{"genericType","equal"}, errorCode);
        }
        // beforeTime becomes the lower bound of updateTime and afterTime the upper bound. With
        // both set, the window is inclusive at each end.
        if(beforeTime != null){
            conditions.put(new String[]{"updateTime","greaterEqual"}, sdf.format(beforeTime));
        }
        if(afterTime != null){
            conditions.put(new String[]{"updateTime","lessEqual"}, sdf.format(afterTime));
        }
      
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
        // The processed fragment binds no values, so params stays as the builder produced it. A
        // null processed means no processed filter at all.
        if(processed != null){
            if(conditions.size() ==0){
                conditionSQL += " WHERE ";
            }else{
                conditionSQL += " AND ";
            }
            if(processed){
                // Keeps rows that have an alarmId whose text is not "null". A missing key yields
                // SQL NULL, the comparison is then not true, and the row is dropped.
                conditionSQL =  conditionSQL + " document ->> 'alarmId' != 'null' ";
            }else{
                // Unprocessed means there is no alarmId key, or the alarmId is stored as the text
                // "null".
                conditionSQL =  conditionSQL + " ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' ) ";
            }
        }

        if(!Utils.isEmpty(oid)){
            // A WHERE is needed only when neither the map nor the processed fragment has opened
            // one. The oid is wrapped as '.*?' || oid || '.*' and matched case-insensitively
            // against the document's trapOid or any content element's oid, so it works as a
            // substring or pattern search.
            conditionSQL = conditionSQL + (conditions.size() == 0 && processed == null ? "WHERE " : "AND ") + "(document ->> 'trapOid'  ~* ('.*?' || ? || '.*') OR content ->> 'oid'  ~* ('.*?' || ? || '.*')) ";
            // The oid fragment comes last in the clause, so its two values go at the end of
            // params: builder parameters [d1, L] become [d1, L, oid, oid].
            params = appendParameters(params, oid, oid);
            conditions.put(new String[]{"content,oid","arrayRegex"}, oid);
        }

        String sortString = sqlSortString(orderBy,startIndex, limit);
        // The jsonb_array_elements join gives one row per content element, which the oid fragment
        // needs in order to test each element. GROUP BY document folds these back into one row per
        // trap log. A document whose content array is empty produces no joined row and is not
        // returned.
        String querySQL =  " SELECT document FROM DView8_TrapLog ,jsonb_array_elements(document -> 'content') content " + conditionSQL + " GROUP BY document " + sortString;
        List<TrapLog> trapLogs = super.executeQuery(new ArrayList<>(), querySQL,params);
        return trapLogs;
    }

    @Override
    public Long countTrapLog(String oid, List<String> deviceIds, String globalTrapVersion,
            String trapLevel, Boolean processed,
            String errorCode, Date beforeTime, Date afterTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(deviceIds)){
            conditions.put(new String[]{"deviceId","in"}, deviceIds);
        }
        if(!Utils.isEmpty(trapLevel)){
            conditions.put(new String[]{"level","equal"}, trapLevel);
        }
        if(!Utils.isEmpty(globalTrapVersion)){
            conditions.put(new String[]{"version","regex"}, globalTrapVersion);
        }
        if(!Utils.isEmpty(errorCode)){
            conditions.put(new String[]{"genericType","equal"}, errorCode);
        }
        if(beforeTime != null){
            conditions.put(new String[]{"updateTime","greaterEqual"}, sdf.format(beforeTime));
        }
        if(afterTime != null){
            conditions.put(new String[]{"updateTime","lessEqual"}, sdf.format(afterTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
        if(processed != null){
            if(conditions.size() ==0){
                conditionSQL += " WHERE ";
            }else{
                conditionSQL += " AND ";
            }
            if(processed){
                conditionSQL =  conditionSQL + " document ->> 'alarmId' != 'null' ";
            }else{
                conditionSQL =  conditionSQL + " ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' ) ";
            }
        }

        if(!Utils.isEmpty(oid)){
            conditionSQL = conditionSQL + (conditions.size() == 0 && processed == null ? "WHERE " : "AND ") + "(document ->> 'trapOid'  ~* ('.*?' || ? || '.*') OR content ->> 'oid'  ~* ('.*?' || ? || '.*')) ";
            params = appendParameters(params, oid, oid);
            conditions.put(new String[]{"content,oid","arrayRegex"}, oid);
        }

        // Uses the same filters as the paged queryTrapLog. The grouped query is wrapped in a
        // subquery so that count(*) counts distinct trap log documents, not content elements.
        String querySQL =  "SELECT count(*) FROM " 
                            + "( SELECT document FROM DView8_TrapLog ,jsonb_array_elements(document -> 'content') content " 
                            + conditionSQL + " GROUP BY document ) tb" ;
        return super.count(querySQL, params);
    }

    @Override
    public void updateByAlarmIdAndUserId(String alarmId, String handlerId) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"alarmId","equal"}, alarmId);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
        
        String querySQL = " SELECT document FROM DView8_TrapLog "
        + conditionSQL;
        // Loads every log with this alarmId first, then updates each one by id with the same
        // archiveTime and handlerId map.
        List<TrapLog> trapLogs = super.executeQuery(new ArrayList<>(), querySQL, params);

        // The timestamp is taken once before the loop, so all logs updated by this call share the
        // same archiveTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Date date = new Date();
        String time = sdf.format(date);
        
        Map<String, Object> map = new HashMap<>();
        map.put("archiveTime", time);
        map.put("handlerId", handlerId);

        // Each row gets its own update call, and all of them receive the same shared map.
        for (TrapLog trapLog : trapLogs) {
            super.updateById(trapLog.getId(), map);
        }

    }

    /**
     * Follows the same two-step flow as updateByAlarmIdAndUserId, but selects by a list of device
     * ids instead of one alarm id.
     */
    @Override
    public void updateByDeviceIdsAndUserId(List<String> deviceIds, String handlerId) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId","in"}, deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
        
        String querySQL = " SELECT document FROM DView8_TrapLog "
        + conditionSQL;
        List<TrapLog> trapLogs = super.executeQuery(new ArrayList<>(), querySQL, params);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Date date = new Date();
        String time = sdf.format(date);
        
        Map<String, Object> map = new HashMap<>();
        map.put("archiveTime", time);
        map.put("handlerId", handlerId);

        for (TrapLog trapLog : trapLogs) {
            super.updateById(trapLog.getId(), map);
        }
    }

    @Override
    public TrapLog updateById(TrapLog trapLog) {
        // The whole bean is turned into a field map and written over the stored record with the
        // same id, and the base update's result is returned.
        return super.updateById(trapLog.getId(),super.bean2Map(trapLog));
    }

    @Override
    public List<TrapLog> queryTrapLog(String deviceId, Date bTime, Date eTime) {
        // Runs an unpaged, unsorted fetch of one device's logs within an inclusive updateTime
        // window. Each null argument drops its filter, so with every argument null the whole table
        // is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(deviceId)){
            conditions.put(new String[]{"deviceId","equal"}, deviceId);
        }
        if(bTime != null){
            conditions.put(new String[]{"updateTime","greaterEqual"}, sdf.format(bTime));
        }
        if(eTime != null){
            conditions.put(new String[]{"updateTime","lessEqual"}, sdf.format(eTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String querySQL = " SELECT document FROM DView8_TrapLog "
        + conditionSQL;
        List<TrapLog> trapLogs = super.executeQuery(new ArrayList<>(), querySQL, params);
        return trapLogs;

    }

    @Override
    public Map<String, Long> countTrapLog(List<String> deviceIds, Date bTime, Date eTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(deviceIds)){
            conditions.put(new String[]{"deviceId","in"}, deviceIds);
        }
        if(bTime != null){
            conditions.put(new String[]{"updateTime","greaterEqual"}, sdf.format(bTime));
        }
        if(eTime != null){
            conditions.put(new String[]{"updateTime","lessEqual"}, sdf.format(eTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String querySQL = " SELECT document FROM DView8_TrapLog "
        + conditionSQL;
        List<TrapLog> trapLogs = super.executeQuery(new ArrayList<>(), querySQL, params);
        Map<String, Long> countMap = new HashMap<>();
        // Counting happens in Java over the fetched documents: logs from devices A, A and B give
        // {A=2, B=1}. Devices with no logs get no entry, and a log with a null deviceId is counted
        // under a null key, which HashMap accepts.
        for (TrapLog trapLog : trapLogs) {
            String deviceId = trapLog.getDeviceId();
            if (countMap.get(deviceId) != null) {
                Long countNew = countMap.get(deviceId) + 1;
                countMap.put(deviceId, countNew);
            } else {
                countMap.put(deviceId, 1L);
            }
        } 
        return countMap;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId","in"}, deviceIds);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        // Deletes straight from the builder's clause and parameters without loading rows first,
        // and returns the number reported by the base delete.
        long count = super.deleteByCondition(builder.getWhereClause(), builder.getParameters());
        return count;
    }

    @Override
    public void updateTrapLogs(List<TrapLog> trapLogs) {
        super.batchUpdateById(trapLogs);
        
    } 

    @Override
    public void deleteTrapLogs(Integer archiveCount) {
        // The archive count is passed unchanged to the base class's retention delete.
        super.deleteAndNumberToRetain(archiveCount);
    }

    @Override
    public long countTrapLogs() {
        // Counts every row of the table, with no filter.
        return super.count();
    }

    @Override
    public void removeMigrationData() {
        // The id test is a regex on the document's id text, built only from constant strings, so
        // this statement needs no bound parameters.
        String sql0 =  " SELECT document FROM DView8_TrapLog " + " WHERE document ->> 'id' ~* '^" + "000000" + "-.*?-" + "000000" + "$'";
        List<TrapLog> trapLogs = super.executeQuery(new ArrayList<>(), sql0);
        // Each matching row is removed with its own delete call.
        for (TrapLog trapLog : trapLogs) {
            super.deleteById(trapLog.getId());
        }
        
    }

    /**
     * Returns a new array of params followed by extra, leaving params untouched. A null params is
     * treated as empty, so null plus (x, y) gives [x, y].
     */
    private static Object[] appendParameters(Object[] params, Object... extra) {
        Object[] base = params == null ? new Object[0] : params;
        Object[] result = Arrays.copyOf(base, base.length + extra.length);
        System.arraycopy(extra, 0, result, base.length, extra.length);
        return result;
    }

    @Override
    public List<TrapLog> queryTrapLogs(List<String> deviceIds, Date beforeTime, Date afterTime) {
        // Applies the same device and updateTime filters as the paged queryTrapLog, but has no
        // content join, sort or paging.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(deviceIds)){
            conditions.put(new String[]{"deviceId","in"}, deviceIds);
        }
        if(beforeTime != null){
            conditions.put(new String[]{"updateTime","greaterEqual"}, sdf.format(beforeTime));
        }
        if(afterTime != null){
            conditions.put(new String[]{"updateTime","lessEqual"}, sdf.format(afterTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSQL = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String querySQL = " SELECT document FROM DView8_TrapLog "
        + conditionSQL;
        List<TrapLog> trapLogs = super.executeQuery(new ArrayList<>(), querySQL, params);
        return trapLogs;
    }
}
