/*
 * Stores one statistics record per migrated table as JSON in the document column of
 * DView8_MigrationStatistics, using the base class's query, insert and update helpers. Each record
 * holds status, counts, duration, error message and creation time, and lookups match on the
 * tableName key of that JSON. The upsert reads matching records first, then either rewrites each
 * one by id or inserts the whole object. The two bulk updates pass the base class's updateMulti a
 * condition map keyed by a {field, operator} String array, plus a map of only the fields to
 * change.
 */
package com.drarano.dview8.database.repository.migration.postgresdb;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.migration.MigrationStatisticsPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class MigrationStatisticsPostgresDB
       extends DViewPersistencePostgresDB<MigrationStatistics,String> implements  MigrationStatisticsPersistence {



    /**
     * 根据表名获取同步信息
     */
    @Override
    public MigrationStatistics queryMigrationStatisticsByTableName (String tableName){
        Map<Object, Object> conditions= new HashMap<>();
        if (!Utils.isEmpty(tableName)) {
            // The key is a two-element {field, operator} array, and an empty or null name adds no
            // condition at all.
            conditions.put(new String[]{"tableName", "equal"},tableName);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String where = sqlConditionBuilder.getWhereClause();
        Object[] parameter = sqlConditionBuilder.getParameters();
        String sql = "SELECT document FROM DView8_MigrationStatistics " +where;
        List<MigrationStatistics> resultList = new ArrayList<MigrationStatistics>();
        List<MigrationStatistics> queryList=executeQuery(resultList,sql,parameter);
        // With no matching record this gives null, and when several records share a table name
        // only the first is returned.
        if (queryList.size()==0){
            return null;
        }
        return queryList.get(0);
    }

    /**
     * 修改已有的迁移记录
     */
    @Override
    public long upsertMgrationStatistics(MigrationStatistics migrationStatistics){
        // Returns how many stored records were written: 0 for null input, 1 for a table name not
        // stored yet, whose record is inserted.
        long count=0;
        if(migrationStatistics==null) return count;
        // The ->> operator reads the tableName key as text, and the name is bound as a parameter
        // rather than placed in the SQL string.
        String sql = " SELECT document FROM DView8_MigrationStatistics  WHERE document ->> 'tableName' = ?; ";
        List<MigrationStatistics> resultList = new ArrayList<MigrationStatistics>();
        List<MigrationStatistics> queryList=executeQuery(resultList,sql,new Object[]{migrationStatistics.getTableName()});

        // Every field is put even when its getter returns null, unlike updateMigrationSum, which
        // leaves null arguments out; the id is not in this map.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tableName", migrationStatistics.getTableName());
        map.put("status", migrationStatistics.getStatus());
        map.put("migrationCount", migrationStatistics.getMigrationCount());
        map.put("sourceCount", migrationStatistics.getSourceCount());
        map.put("duration", migrationStatistics.getDuration());
        map.put("errorMsg", migrationStatistics.getErrorMsg());
        map.put("createTime", migrationStatistics.getCreateTime());

        // Each stored record with this table name gets the same values, so two duplicate records
        // give a count of 2.
        for (MigrationStatistics stastics : queryList) {
        	
        	super.updateById(stastics.getId(), map);//修改
            count++;
        }
        if (queryList.isEmpty()) {
            super.insert(migrationStatistics);
            count++;
        }
        return count;
    }

    /**
     * 强制设置所有未开始/运行迁移的状态为失败
     */
    @Override
    public void stopMigrationStatistics(){
        List<Object> status = new ArrayList<>();
        status.add(MigrationStatusEnum.NOT_START.getValue());
        status.add(MigrationStatusEnum.RUN.getValue());
        Map<String[], Object> queryCondition=new HashMap<String[], Object>();
        // The in operator matches records whose status is either value in the list, and the update
        // record carries only the new status.
        queryCondition.put(new String[]{"status","in"},status);
        Map<String, Object> record = new HashMap<String, Object>();
        record.put("status",MigrationStatusEnum.Failure.getValue());

        super.updateMulti(queryCondition, record);
    }

    /**
     * 通过表名获取迁移记录并更新
     * @param status
     * @param errorMsg
     * @param tableName
     * @param migrationCount
     * @param sourceCount
     * @param duration
     */
    @Override
    public void updateMigrationSum(Integer status, String errorMsg,String tableName,Long migrationCount,Long sourceCount,Long duration){
        Map<String[], Object> queryCondition=new HashMap<String[], Object>();
        // Unlike the single-record lookup, this tableName condition is added even when the name is
        // null or empty.
        queryCondition.put(new String[]{"tableName","equal"},tableName);

        Map<String, Object> record = new HashMap<String, Object>();
        // Each field goes into the update only when given (errorMsg only when non-empty), so
        // callers pass null for fields they do not mean to set; createTime is never set here.
        if (status!=null){
            record.put("status",status);
        }
        if (migrationCount!=null){
            record.put("migrationCount",migrationCount);
        }
        if (!Utils.isEmpty(errorMsg)){
            record.put("errorMsg",errorMsg);
        }
        if (sourceCount!=null){
            record.put("sourceCount",sourceCount);
        }
        if (duration!=null){
            record.put("duration",duration);
        }

        super.updateMulti(queryCondition, record);
    }

}
