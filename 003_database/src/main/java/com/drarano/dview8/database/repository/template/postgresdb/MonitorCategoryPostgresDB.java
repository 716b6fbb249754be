/*
 * Stores and queries MonitorCategory records kept as JSON in the document column of
 * DView8_MonitorCategory. Lookups go by monitorCategoryId, name, Boolean flags or an id list, and
 * return null or an empty result when nothing matches. The paged query and its count read the same
 * optional keys from a filter map and hand them to SqlConditionBuilder, so both share one WHERE
 * clause. The batch create, update and delete methods pass straight to the inherited base class.
 * Include names given as varargs are copied into the list that executeQuery takes as its first
 * argument.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.MonitorCategoryPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * @Description 采集项的数据持久化postgres实现类
 * 
 */
@Component
public class MonitorCategoryPostgresDB extends DViewPersistencePostgresDB<MonitorCategory, String> implements MonitorCategoryPersistence
{

    /**
     * 通过ID查询
     * 
     * @param monitorCategoryId 采集项目标识
     * @return 采集项
     */
    @Override
    public MonitorCategory queryMonitorCategoryById(String monitorCategoryId,String... includes)
    {
        // ?? is the escaped jsonb ? operator, so the row matches when the stored monitorCategoryId
        // string equals the bound value exactly.
        String sql = " SELECT document FROM DView8_MonitorCategory  WHERE document -> 'monitorCategoryId' ?? ?";

        List<String> includeList = new ArrayList<>();
        for(String include:includes){
            includeList.add(include);
        }

        // Single quotes in the id are doubled before binding, and a null id throws
        // NullPointerException at this replace call.
        List<MonitorCategory> monitorCategoryList = executeQuery(includeList,sql, monitorCategoryId.replace("'", "''"));

        if(monitorCategoryList.size() == 0)
        {
            return null;
        }
        else
        {
            return monitorCategoryList.get(0);
        }
    }

    /**
     * 批量新增
     * 
     * @param list list
     */
    @Override
    public void createMonitorCategorys(List<MonitorCategory> list)
    {
        // The whole list is inserted by the inherited batch insert, and this method adds no checks
        // of its own.
        super.batchInsert(list);
    }

    /**
     * 批量修改
     * 
     * @param list list
     */
    @Override
    public void updateMonitorCategorys(List<MonitorCategory> list)
    {
        // Records are updated by their ids through the inherited batch update.
        super.batchUpdateById(list);
    }

    /**
     * 批量删除
     * 
     * @param ids ids
     */

    @Override
    public void deleteMonitorCategorys(List<String> ids)
    {
        // The given ids are removed in one inherited deleteAll call.
        super.deleteAll(ids);
    }

    @Override
    public List<MonitorCategory> queryAllByMonitorCategoryName(MonitorCategory m) {
        List<MonitorCategory> monitorCategoryList;
        String strSQL = " SELECT document FROM DView8_MonitorCategory ";
        // With a null filter or a null name, every row is returned. Otherwise the match is exact
        // on monitorCategoryName through the ?? operator.
        if(m==null ||  m.getMonitorCategoryName()==null){
            monitorCategoryList=executeQuery(new ArrayList<>(), strSQL);
        }else{
            strSQL +=" WHERE document -> 'monitorCategoryName' ?? ?";
            monitorCategoryList=executeQuery(new ArrayList<>(), strSQL,m.getMonitorCategoryName());
        }
        return monitorCategoryList;
    }

    @Override
    public List<MonitorCategory> queryMonitorCategorys(Map<String, Object> sqlBuilderMap, Integer pageIndex,Integer pageSize, Map<String,String> orderMap) {

        // Only non-null values of six known keys become conditions. monitorCategoryName and
        // description match by regex, while isBuiltIn, valueUnit, isSupportDataMerge and protocol
        // must be equal. Any other key in the map is ignored.
        Map<Object, Object> conditions = new HashMap<>();

        if (sqlBuilderMap != null) {
            if (sqlBuilderMap.get("monitorCategoryName") != null) {
                conditions.put(new String[]{"monitorCategoryName", "regex"}, sqlBuilderMap.get("monitorCategoryName"));
            }
            if (sqlBuilderMap.get("isBuiltIn") != null) {
                conditions.put(new String[]{"isBuiltIn", "equal"}, sqlBuilderMap.get("isBuiltIn"));
            }
            if (sqlBuilderMap.get("description") != null) {
                conditions.put(new String[]{"description", "regex"}, sqlBuilderMap.get("description"));
            }
            if (sqlBuilderMap.get("valueUnit") != null) {
                conditions.put(new String[]{"valueUnit", "equal"}, sqlBuilderMap.get("valueUnit"));
            }
            if (sqlBuilderMap.get("isSupportDataMerge") != null) {
                conditions.put(new String[]{"isSupportDataMerge", "equal"}, sqlBuilderMap.get("isSupportDataMerge"));
            }
            if (sqlBuilderMap.get("protocol") != null) {
                conditions.put(new String[]{"protocol", "equal"}, sqlBuilderMap.get("protocol"));
            }
        }

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        String orderBy = sqlSortString(orderMap, pageSize, pageIndex);

        // The order and paging text from sqlSortString follows the WHERE clause directly, so it
        // must begin with its own keywords.
        String strSQL = " SELECT document FROM DView8_MonitorCategory " + whereClause + orderBy;

        List<MonitorCategory> list = executeQuery(new ArrayList<>(), strSQL,parameters);
        return list;

    }

    @Override
    public Long queryCount(Map<String, Object> sqlBuilderMap) {
        // The key rules here must stay the same as in queryMonitorCategorys, or the count will
        // stop matching the paged rows. For example, a map holding only protocol gives the same
        // single equality condition in both methods.
        Map<Object, Object> conditions = new HashMap<>();

        if (sqlBuilderMap != null) {
            if (sqlBuilderMap.get("monitorCategoryName") != null) {
                conditions.put(new String[]{"monitorCategoryName", "regex"}, sqlBuilderMap.get("monitorCategoryName"));
            }
            if (sqlBuilderMap.get("isBuiltIn") != null) {
                conditions.put(new String[]{"isBuiltIn", "equal"}, sqlBuilderMap.get("isBuiltIn"));
            }
            if (sqlBuilderMap.get("description") != null) {
                conditions.put(new String[]{"description", "regex"}, sqlBuilderMap.get("description"));
            }
            if (sqlBuilderMap.get("valueUnit") != null) {
                conditions.put(new String[]{"valueUnit", "equal"}, sqlBuilderMap.get("valueUnit"));
            }
            if (sqlBuilderMap.get("isSupportDataMerge") != null) {
                conditions.put(new String[]{"isSupportDataMerge", "equal"}, sqlBuilderMap.get("isSupportDataMerge"));
            }
            if (sqlBuilderMap.get("protocol") != null) {
                conditions.put(new String[]{"protocol", "equal"}, sqlBuilderMap.get("protocol"));
            }

        }

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        String strSQL = " SELECT count(*) FROM DView8_MonitorCategory " + whereClause;
        return count(strSQL,parameters);

    }

    /**
     * 通过采集项名称查询
     *
     * @param name 采集项名称
     * @return 采集项
     */
    @Override
    public MonitorCategory selectByName(String name,String... includes)
    {
        // ->> extracts the name as text and compares it with =, so this is an exact,
        // case-sensitive name match.
        String sql = " SELECT document FROM DView8_MonitorCategory  WHERE document ->> 'monitorCategoryName' = ?";
        List<String> includeList = new ArrayList<>();
        for(String include:includes){
            includeList.add(include);
        }
        List<MonitorCategory> monitorCategoryList = executeQuery(includeList,sql, name);

        if(monitorCategoryList.size() == 0)
        {
            return null;
        }
        else
        {
            return monitorCategoryList.get(0);
        }
    }

    /**
     * 按是否内置、是否支持报表统计查询采集项
     * 
     * @param isBuiltIn 是否内置
     * @param isSupportDataMerge 是否支持报表统计
     * @return 采集项集合
     */
    @Override
    public List<MonitorCategory> selectByBuiltInAndSupportReport(Boolean isBuiltIn, Boolean isSupportDataMerge,String... includes)
    {
        Map<Object, Object> conditions = new HashMap<>();

        // A null flag is left unfiltered, so passing null for both flags returns every row.
        if(isBuiltIn != null)
        {
            conditions.put(new String[] { "isBuiltIn", "equal" }, isBuiltIn);
        }
        if(isSupportDataMerge != null)
        {
            conditions.put(new String[] { "isSupportDataMerge", "equal" }, isSupportDataMerge);
        }

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        String strSQL = " SELECT document FROM DView8_MonitorCategory " + whereClause;

        List<String> includeList = new ArrayList<>();
        for(String include:includes){
            includeList.add(include);
        }

        List<MonitorCategory> list = executeQuery(includeList,strSQL, parameters);

        return list;
    }

    @Override
    public String queryUnitById(String monitorCategoryId) {
        String sql = " SELECT document FROM DView8_MonitorCategory ";
        if(!Utils.isEmpty(monitorCategoryId)){            
            sql += " WHERE document -> 'monitorCategoryId' ?? ?";
        }

        // The query yields MonitorCategory rows, but only the valueUnit of the first one is
        // returned.
        List<MonitorCategory> monitorCategoryList = executeQuery(new ArrayList<>(), sql, monitorCategoryId);

        // When no row matches, the result is null rather than an empty unit.
        if(monitorCategoryList.size() == 0)
        {
            return null;
        }
        else
        {
            return monitorCategoryList.get(0).getValueUnit();
        }
    }

    @Override
    public List<MonitorCategory> queryAll(String... includes) {
        // Names are sorted as text, ascending.
        String sql = " SELECT document FROM DView8_MonitorCategory  ORDER BY document ->> 'monitorCategoryName' ASC";

        List<String> includeList = new ArrayList<>();
        for(String include:includes){
            includeList.add(include);
        }

        return executeQuery(includeList,sql);
    }

	@Override
	public List<MonitorCategory> queryByIds(List<String> ids, String...includes) {
		
		Map<Object, Object> conditions = new HashMap<>();
		// The ids go in without a null or empty check, so what the "in" condition does with them
		// is left to SqlConditionBuilder.
		conditions.put(new String[]{"monitorCategoryId","in"},ids);
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String where = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();
		
        String sql = " SELECT document FROM DView8_MonitorCategory " +  where ;
        
        List<String> includeList = new ArrayList<>();
        for(String include:includes){
        	includeList.add(include);
        }
        
        return executeQuery(includeList,sql, params);
	}
    
	/**
     * 删除迁移数据
     */
	@Override
    public long removeMigrationData() {

        // The migration rows are removed in one statement. The case-insensitive regex matches ids
        // that begin with 000000- and end with -000000, and it is bound as a parameter. The long
        // returned is the one deleteByCondition gives back.
        return deleteByCondition(" WHERE document ->> 'monitorCategoryId' ~* ? ", 
        		"^000000-.*?-000000$");

    }
	
}
