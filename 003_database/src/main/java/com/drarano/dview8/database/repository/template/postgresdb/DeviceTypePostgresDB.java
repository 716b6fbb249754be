/*
 * Stores and queries DeviceType records kept as JSON in the document column of DView8_DeviceType,
 * selecting rows with PostgreSQL JSON operators. Filtered queries turn the set fields of a
 * DeviceType into a conditions map, and SqlConditionBuilder turns that map into a WHERE clause and
 * its bind parameters. The rows are then read through the inherited executeQuery. selectByPage and
 * count apply the same filter rules, so a page and its total describe the same set of rows. Each
 * single-row lookup returns the first row the query yields, or null when none matches.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.DeviceTypePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 设备种类管理的数据持久化postgres实现类
 * 
 * 
 */
@Component
public class DeviceTypePostgresDB extends DViewPersistencePostgresDB<DeviceType, String> implements DeviceTypePersistence
{

    /**
     * {@inheritDoc}
     */
    @Override
    public DeviceType selectByName(String name)
    {
        // The doubled ?? stands for PostgreSQL's jsonb ? operator, escaped so it is not read as a
        // bind placeholder, and the final ? takes the name. On a JSON string value, ? is true only
        // when the whole string equals the given text, so this is an exact name match.
        String sql = " SELECT document FROM DView8_DeviceType  WHERE document -> 'name' ?? ?";
        List<DeviceType> deviceTypeList = executeQuery(new ArrayList<>(), sql, name);
        // With no ORDER BY, if several rows share the name, nothing fixes which one comes first.
        if(deviceTypeList.size() == 0)
        {
            return null;
        }
        else
        {
            return deviceTypeList.get(0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<DeviceType> selectByPage(Integer pageIndex, Integer pageSize, Map<String, String> sortMap,
            DeviceType deviceType)
    {
        // Keys are {field, operator} arrays, and Java arrays hash by identity, so each put adds
        // its own entry and never replaces an earlier one.
        Map<Object, Object> conditions = new HashMap<>();
        if(deviceType != null)
        {
            if(deviceType.getName() != null)
            {
                // The name is checked only against null, so an empty name still adds a regex
                // condition, unlike description and deviceCategoryId.
                conditions.put(new String[] { "name", "regex" }, deviceType.getName());
            }

            if(!Utils.isEmpty(deviceType.getDescription()))
            {
                conditions.put(new String[] { "description", "regex" }, deviceType.getDescription());
            }

            if(!Utils.isEmpty(deviceType.getDeviceCategoryId()))
            {
                conditions.put(new String[] { "deviceCategoryId", "equal" }, deviceType.getDeviceCategoryId());
            }
             // A null Boolean leaves built-in status unfiltered, while false still filters for
             // non-built-in types.
             if (null != deviceType.getIsBuiltIn()) {
                 conditions.put(new String[]{"isBuiltIn","equal"},deviceType.getIsBuiltIn());
             }
                
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String where = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();
        // The string from sqlSortString is appended straight after the WHERE clause, so it must
        // carry both the ordering and the page limits built from pageIndex and pageSize.
        String orderBy=sqlSortString(sortMap, pageIndex, pageSize);

        // When no field is set, where is whatever the builder gives for an empty map, and the
        // query then covers all rows.
        String strSQL = " SELECT document FROM DView8_DeviceType " + where +   orderBy;

        List<DeviceType> list = executeQuery(new ArrayList<>(), strSQL, params);
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long count(DeviceType deviceType)
    {
        Map<Object, Object> conditions = new HashMap<>();
        if(deviceType != null)
        {
            if(deviceType.getName() != null)
            {
                conditions.put(new String[] { "name", "regex" }, deviceType.getName());
            }

            // An empty description adds no condition here, as in selectByPage.
            if(!Utils.isEmpty(deviceType.getDescription()))
            {
                conditions.put(new String[] { "description", "regex" }, deviceType.getDescription());
            }

            if(!Utils.isEmpty(deviceType.getDeviceCategoryId()))
            {
                conditions.put(new String[] { "deviceCategoryId", "equal" }, deviceType.getDeviceCategoryId());
            }
             if (null != deviceType.getIsBuiltIn()) {
                 conditions.put(new String[]{"isBuiltIn","equal"},deviceType.getIsBuiltIn());
             }
        }

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String where = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();

        String strSQL = " SELECT count(*) FROM DView8_DeviceType " + where;

        // This calls the inherited count(String, Object...) overload, which runs the SQL, not this
        // method again.
        return count(strSQL, params);
    }

    @Override
    public DeviceType updateById(String id, DeviceType deviceType) {
        // The bean is first turned into a field map, because the inherited updateById used here
        // takes a map rather than a DeviceType.
        return super.updateById(id,super.bean2Map(deviceType));
    }

    @Override
    public List<DeviceType> selectByDeviceCategoryId(String deviceCategoryId) {
        Map<Object, Object> conditions = new HashMap<>();
        
        // A null or empty category id adds no condition, so every device type comes back.
        if(!Utils.isEmpty(deviceCategoryId))
        {
            conditions.put(new String[] { "deviceCategoryId", "equal" }, deviceCategoryId);
        }

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String where = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();

        String strSQL = " SELECT document FROM DView8_DeviceType " + where;

        List<DeviceType> list = executeQuery(new ArrayList<>(), strSQL, params);

        return list;
    }

    @Override
    public List<DeviceType> selectAllOrderByName(boolean isAsc) {

        String sql = " SELECT document FROM DView8_DeviceType ";
        if( isAsc){            
            // ->> extracts the name as text, so names sort as plain strings.
            sql += "ORDER BY document ->> 'name' ASC ";
        }
        else{
            sql += "ORDER BY document ->> 'name' DESC ";
        }

        return executeQuery(new ArrayList<>(), sql);

    }

    @Override
    public List<DeviceType> selectByDeviceCategoryIds(List<String> deviceCategoryIds)
    {
        Map<Object, Object> conditions = new HashMap<>();
        
        if(!Utils.isEmpty(deviceCategoryIds))
        {
            // The whole id list is passed as one value under the "in" operator, and the builder
            // expands it. A null or empty list adds no condition and returns all rows.
            conditions.put(new String[] { "deviceCategoryId", "in" }, deviceCategoryIds);
        }

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String where = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();

        String strSQL = " SELECT document FROM DView8_DeviceType " + where + "ORDER BY document ->> 'name' ASC ";

        List<DeviceType> list = executeQuery(new ArrayList<>(), strSQL, params);

        return list;
    }

    @Override
    public DeviceType selectById(String id, String... includes)
    {
        // The lookup uses the ID column rather than a JSON field of the document.
        String sql = " SELECT document FROM DView8_DeviceType  WHERE ID = ?";
        List<String> includeList = new ArrayList<>();
        // The varargs are copied into the include list that executeQuery takes first. With no
        // includes it is empty, the same as the new ArrayList passed elsewhere.
        for(String include:includes){
            includeList.add(include);
        }
        List<DeviceType> deviceTypeList = executeQuery(includeList,sql, id);
        
       
        if(deviceTypeList.size() == 0)
        {
            return null;
        }
        else
        {
            return deviceTypeList.get(0);
        }
    }
    
    @Override
    public void removeMigrationData() {
        List<DeviceType> deviceTypes = executeQuery(new ArrayList<>(),
                " SELECT document FROM DView8_DeviceType  WHERE document ->> 'id' ~* '^000000-.*?-000000$'");
        for (DeviceType deviceType: deviceTypes) {
            // Each match is deleted with its own deleteById call.
            super.deleteById(deviceType.getId());
        }
    }
}
