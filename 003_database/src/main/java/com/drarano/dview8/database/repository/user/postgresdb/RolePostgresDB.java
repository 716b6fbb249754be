/*
 * Reads and updates role documents in DView8_Role. Lookups by name, by level range and by exact
 * level build their filters through SqlConditionBuilder, while selectAll writes its JSON filter
 * directly. Range lookups return roles sorted by numeric level, and single lookups return the
 * first match or null.
 */
package com.drarano.dview8.database.repository.user.postgresdb;

import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.user.RolePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RolePostgresDB extends DViewPersistencePostgresDB<Role, String> implements RolePersistence {
    @Override
    public Role selectByName(String versionType, String name) {
        Map<String[], Object> attrValueMap = new HashMap<>();
        // Both conditions are always added, so a role must match the given name and versionType
        // together.
        attrValueMap.put(new String[]{"name", "equal"}, name);
        attrValueMap.put(new String[]{"versionType", "equal"}, versionType);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(attrValueMap);
        String conditionClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_Role " + conditionClause ;
        List<Role> result = this.executeQuery(new ArrayList<>(), sql, params);
        if(result.size() == 0) {
            return null;
        }
        return result.get(0);
    }
    @Override
    public List<Role> selectByLevel(String versionType, Integer level, Boolean isGreater, String... exclude) {
        Map<String[], Object> attrValueMap = new HashMap<>();
        // versionType is added only inside the level branch, so a null level or flag drops the
        // version filter as well as the level filter.
        if(level != null && isGreater != null) {
            // With isGreater true, only roles strictly above the level are kept; with false, roles
            // equal to it are kept too. For example, level 3 with false gives levels 3, 4, 5 and
            // up.
            if(isGreater) {
                attrValueMap.put(new String[]{"level", "greater"}, level);
            } else {
                attrValueMap.put(new String[]{"level", "greaterEqual"}, level);
            }
            if(!Utils.isEmpty(versionType)) {
                attrValueMap.put(new String[]{"versionType", "equal"}, versionType);
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(attrValueMap);
        String conditionClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        List<Object>ids = new ArrayList<>();
        // The excluded ids are passed in the list argument of executeQuery, separate from the
        // condition parameters.
        for (String s : exclude) {
            ids.add(s);
        }

        // levels are cast to integers so they sort numerically, level 9 before level 10.
        String sql = " SELECT document FROM DView8_Role " + conditionClause + " ORDER BY (document ->> 'level')::integer ASC ";
        return this.executeQuery(ids, sql, params);
    }
    @Override
    public Role updateById(String id, Role role) {
        // All bean properties are written through bean2Map, and the base class's result is
        // returned.
        return super.updateById(id, super.bean2Map(role));
    }
    @Override
    public List<Role> selectByThanLevel(String versionType, Integer level, Boolean isLess) {
        Map<String[], Object> attrValueMap = new HashMap<>();
        // Works like selectByLevel but with less. A level of 3 with isLess true gives levels below
        // 3; with false it also includes 3. versionType again applies only when both level and
        // isLess are set.
        if(level != null && isLess != null) {
            if(isLess) {
                attrValueMap.put(new String[]{"level", "less"}, level);
            } else {
                attrValueMap.put(new String[]{"level", "lessEqual"}, level);
            }
            if(!Utils.isEmpty(versionType)) {
                attrValueMap.put(new String[]{"versionType", "equal"}, versionType);
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(attrValueMap);
        String conditionClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        // Sorting uses the same integer cast as selectByLevel, so the results run from the lowest
        // level up.
        String sql = " SELECT document FROM DView8_Role " + conditionClause + " ORDER BY (document ->> 'level')::integer ASC ";
        return this.executeQuery(new ArrayList<>(), sql, params);
    }
    @Override
    public List<Role> selectAll(String versionType) {
        String sql = " SELECT document FROM DView8_Role ";
        // An empty versionType returns every role, in no guaranteed order, since there is no ORDER
        // BY.
        if(!Utils.isEmpty(versionType)) {
            sql += "WHERE document -> 'versionType' ?? ? ";
            return this.executeQuery(new ArrayList<>(), sql, versionType);
        }
        return this.executeQuery(new ArrayList<>(), sql);
    }
    @Override
    public Role selectByLevel(String versionType, Integer level) {
        Map<String[], Object> attrValueMap = new HashMap<>();
        // Level and versionType must both match exactly. If several roles share them, the first
        // row is returned.
        attrValueMap.put(new String[]{"level", "equal"}, level);
        attrValueMap.put(new String[]{"versionType", "equal"}, versionType);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(attrValueMap);
        String conditionClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_Role " + conditionClause ;
        List<Role> result = this.executeQuery(new ArrayList<>(), sql, params);
        if(result.size() == 0) {
            return null;
        }
        return result.get(0);
    }
}
