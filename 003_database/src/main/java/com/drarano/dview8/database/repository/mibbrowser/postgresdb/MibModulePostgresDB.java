/*
 * Stores and queries MIB module records, kept as JSON documents in the snmp_mib_module table,
 * through the shared PostgreSQL persistence base class. Most queries turn optional filter values
 * into a map keyed by a pair of field name and match type. SqlConditionBuilder turns that map into
 * a WHERE clause and its bound parameters, and the method then adds ordering or paging and runs
 * executeQuery or count. The paged list and count methods build the same filters from the same
 * inputs, so a page and its reported total agree only while the two stay in step.
 */
package com.drarano.dview8.database.repository.mibbrowser.postgresdb;

import com.drarano.dview8.common.model.mib.MibModule;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.mibbrowser.MibModulePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.stereotype.Component;

/**
 * Spring component bound to MibModule documents with String keys; inserts go straight to the
 * inherited insert.
 */
@Component
public class MibModulePostgresDB extends DViewPersistencePostgresDB<MibModule, String>
        implements MibModulePersistence {

    @Override
    public void insertMibModule(MibModule m) {
        super.insert(m);
    }
    
    @Override
    /**
     * query modules information.
     */
    public List<MibModule> queryMibModules(Integer start, Integer limit,
            LinkedMap<String, String> sorts, MibModule searchValue) {
        // Each key is a two-element array of document field and match type; a field left null or
        // empty in searchValue adds no condition, and a null searchValue means no filtering at
        // all.
        Map<String[], Object> params = new HashMap<>();
        if (searchValue != null) {
            // Text filters use the "regex" match type, while parseSuccess and nodeCount below use
            // "equal".
            if (!Utils.isEmpty(searchValue.getModuleName())) {
                params.put(new String[]{"moduleName", "regex"}, searchValue.getModuleName());
            }
            if (!Utils.isEmpty(searchValue.getRootOid())) {
                params.put(new String[]{"rootOid", "regex"}, searchValue.getRootOid());
            }
            // The value from getSrc is matched against the document field fileName, not src.
            if (!Utils.isEmpty(searchValue.getSrc())) {
                params.put(new String[]{"fileName", "regex"}, searchValue.getSrc());
            }
            if (searchValue.getParseSuccess() != null) {
                params.put(new String[]{"parseSuccess", "equal"}, searchValue.getParseSuccess());
            }
            // A node count of zero or less counts as no filter, so 0 cannot be searched for here.
            if (searchValue.getNodeCount() != null && searchValue.getNodeCount() > 0) {
                params.put(new String[]{"nodeCount", "equal"}, searchValue.getNodeCount());
            }
        }
        SqlConditionBuilder cbuilder = new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT document FROM snmp_mib_module ";
        sql+=whereSql;
        
        String sortSql="";
        String orders="";
        // With no sorts given, results fall back to newest upload first; this also keeps orders
        // non-empty, which the substring call further down relies on.
        if(Utils.isEmpty(sorts)){
            sorts=new LinkedMap<String, String>();
            sorts.put("uploadTime", "DESC");
        }
        
        Iterator it=sorts.keySet().iterator();
        while (it.hasNext()){
            String key=(String) it.next();
            String orderBy="DESC";
            // Only the exact string "ASC" sorts ascending; any other value, including "asc" or
            // null, gives DESC.
            if(sorts.get(key).equals("ASC")){
                orderBy="ASC";
            }
            // nodeCount is cast to int so it sorts by number; as text, "10" would sort before "9".
            if(key.equals("nodeCount")){
                orders += ", CAST(document->>'nodeCount' AS int) "+orderBy;
            }else {
                // The sort key is placed inside a SQL string literal rather than bound as a
                // parameter, so single quotes are doubled to keep the literal closed.
                orders += ", document ->> '"+key.replace("'", "''")+"' "+orderBy;
            }
        }
        
        // Every term starts with ", ", so substring(1) drops the first comma; for example
        // {nodeCount: ASC, moduleName: DESC} gives " ORDER BY  CAST(document->>'nodeCount' AS int)
        // ASC, document ->> 'moduleName' DESC".
        sql +=" ORDER BY "+orders.substring(1);
        // No sort map is passed here because the ORDER BY is already built; only start and limit
        // go into the text appended next.
        String sortStr = sqlSortString(null, start, limit);
        
        sql+=sortStr;
        List params2=new ArrayList<>();
        List<MibModule> modules=executeQuery(params2,sql,para);
        return modules;
    }

    @Override
    /**
     * count modules number by searchValue
     */
    public Long countMibModules(MibModule searchValue) {
        // These filters must match those in the paged queryMibModules, or the total shown beside a
        // page will not fit its rows.
        Map<String[], Object> params = new HashMap<>();
        if (searchValue != null) {
            if (!Utils.isEmpty(searchValue.getModuleName())) {
                params.put(new String[]{"moduleName", "regex"}, searchValue.getModuleName());
            }
            if (!Utils.isEmpty(searchValue.getRootOid())) {
                params.put(new String[]{"rootOid", "regex"}, searchValue.getRootOid());
            }
            if (!Utils.isEmpty(searchValue.getSrc())) {
                params.put(new String[]{"fileName", "regex"}, searchValue.getSrc());
            }
            if (searchValue.getParseSuccess() != null) {
                params.put(new String[]{"parseSuccess", "equal"}, searchValue.getParseSuccess());
            }
            if (searchValue.getNodeCount() != null && searchValue.getNodeCount() > 0) {
                params.put(new String[]{"nodeCount", "equal"}, searchValue.getNodeCount());
            }
        }
        SqlConditionBuilder cbuilder = new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT count(*) FROM snmp_mib_module "+whereSql;
        return count(sql,para);
    }

    @Override
    public void deleteMibModule(String name) {
        Map<String[], Object> params = new HashMap<>();
        // Deletion matches the module name exactly, not by pattern, through the inherited
        // deleteByCondition.
        params.put(new String[]{"moduleName", "equal"}, name);
        SqlConditionBuilder cbuilder = new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        deleteByCondition(whereSql, para);
    }

    @Override
    public MibModule findMibModule(String moduleName) {
        // A null or blank name returns null without reaching the database.
        if(moduleName==null || moduleName.trim().isEmpty()){
            return null;
        }
        // The doubled question mark reaches PostgreSQL as the jsonb ? operator, so the JDBC driver
        // does not take it for a placeholder; only the last ? is bound, to the module name.
        String sql="SELECT document FROM snmp_mib_module WHERE document -> 'moduleName' ?? ?";
        try {
            List params=new ArrayList();
            String moduleName2=moduleName.replace("'", "''");
            List<MibModule> modules=executeQuery(params, sql, moduleName2);
            // Only the first match is returned, and null when there is none; any exception from
            // the query also yields null instead of being thrown.
            return modules.isEmpty()?null:modules.get(0);
        } catch (Exception e) {
            return null;
        } 
    }

    @Override
    public List<MibModule> queryMibModules(MibModule searchValue) {
        Map<String[], Object> params=new HashMap<>();
        // searchValue is read without a null check, so it must not be null; only parseSuccess is
        // used as a filter here.
        if (searchValue.getParseSuccess() != null) {
            params.put(new String[]{"parseSuccess", "equal"}, searchValue.getParseSuccess());
        }
        SqlConditionBuilder cbuilder = new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        
        Map<String,String> sortMap=new HashMap<>();
        sortMap.put("uploadTime", "DESC");
        // Sorted newest upload first, with null start and limit passed to sqlSortString.
        String sql=" SELECT document FROM snmp_mib_module "+whereSql+sqlSortString(sortMap, null, null);
        return executeQuery(new ArrayList(), sql, para);
    }

    @Override
    public List<MibModule> queryMibModules(List<String> modulenames) {
        Map<String[],Object> params=new HashMap<>();
        // The whole list of names goes in as one value under the "in" match type.
        params.put(new String[]{"moduleName","in"}, modulenames);
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT document FROM snmp_mib_module ";
        sql+=whereSql;
        List params2=new ArrayList<>();
        List<MibModule> modules=executeQuery(params2,sql,para);
        return modules;
    }

    @Override
    public MibModule findMibModuleBySrc(String src) {
        Map<String[],Object> params=new HashMap<>();
        params.put(new String[]{"src","in"}, src);
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT document FROM snmp_mib_module ";
        sql+=whereSql;
        List params2=new ArrayList<>();
        List<MibModule> mibModules=executeQuery(params2,sql,para);
        // Only the first matching module is returned, and null when nothing matches.
        if(mibModules.size()==0){
            return null;
        }
        return mibModules.get(0);
    }

    @Override
    public List<MibModule> findMibModuleBy(String moduleName, boolean parseSuccess,
            Integer start, Integer limit, Map<String, String> sorts) {
        Map<String[], Object> params = new HashMap<>();
        if (!Utils.isEmpty(moduleName)) {
            params.put(new String[]{"moduleName", "in"}, moduleName);
        }
        // parseSuccess is a primitive boolean, so this condition is always added, while the name
        // condition above is optional.
        params.put(new String[]{"parseSuccess", "in"}, parseSuccess);
        SqlConditionBuilder cbuilder = new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        
        // The sort and paging text is built first and then appended after the WHERE clause.
        String sql=sqlSortString(sorts,start,limit);
        sql=" SELECT document FROM snmp_mib_module "+whereSql+sql;
        return executeQuery(new ArrayList(), sql, para);
    }

    @Override
    public Long countMibModulesby(String moduleName, boolean parseSuccess) {
        // Builds the same conditions as findMibModuleBy, so this count matches the rows that
        // method can page through.
        Map<String[], Object> params = new HashMap<>();
        if (!Utils.isEmpty(moduleName)) {
            params.put(new String[]{"moduleName", "in"}, moduleName);
        }
        params.put(new String[]{"parseSuccess", "in"}, parseSuccess);
        SqlConditionBuilder cbuilder = new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT count(*) FROM snmp_mib_module "+whereSql;
        return count(sql,para);
    }
}
