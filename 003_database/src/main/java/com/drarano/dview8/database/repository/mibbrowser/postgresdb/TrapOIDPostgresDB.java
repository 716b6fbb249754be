/*
 * Reads and maintains trap OID records, kept as JSON documents in the DView8_TrapOID table, using
 * the shared PostgreSQL persistence base class. Each lookup maps its optional arguments to
 * conditions through SqlConditionBuilder. An argument that is null or empty adds no condition, so
 * the query then covers the whole table. The paged select and its count share the same three regex
 * filters. Updates convert the bean to a map before writing it by id, and one method deletes
 * records chosen by an id pattern, one at a time.
 */
package com.drarano.dview8.database.repository.mibbrowser.postgresdb;

import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.mibbrowser.TrapOIDPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Spring component bound to TrapOID documents with String keys.
 */
@Component
public class TrapOIDPostgresDB extends DViewPersistencePostgresDB<TrapOID, String>
        implements TrapOIDPersistence {

    @Override
    public List<TrapOID> selectTrapOIDByOid(String oid) {
        Map<String[],Object> params=new HashMap<>();
        // The oid is matched as a pattern ("regex"), unlike selectByOid and selectOneByOid, which
        // use exact equality.
        if(!Utils.isEmpty(oid)){
            params.put(new String[]{"oid","regex"}, oid);
        }
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT document FROM DView8_TrapOID ";
        sql+=whereSql;
        return executeQuery(new ArrayList(), sql, para);
    }

    @Override
    public List<TrapOID> selectTrapOIDsByType(String type) {
        Map<String[],Object> params=new HashMap<>();
        if(!Utils.isEmpty(type)){
            // Type is matched exactly here, while selectTrapOIDByPage matches it as a pattern.
            params.put(new String[]{"type","equal"}, type);
        }
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT document FROM DView8_TrapOID ";
        sql+=whereSql;
        return executeQuery(new ArrayList(), sql, para);
    }

    @Override
    public List<TrapOID> selectTrapOIDByPage(String oid, String type, String description,
            Integer start,Integer stop,Map<String,String> sortedFields) {
        Map<String[],Object> params=new HashMap<>();
        // Each non-empty argument among oid, type and description adds its own "regex" condition,
        // and the conditions combine in one WHERE clause.
        if(!Utils.isEmpty(oid)){
            params.put(new String[]{"oid","regex"}, oid);
        }
        if(!Utils.isEmpty(type)){
            params.put(new String[]{"type","regex"}, type);
        }
        if(!Utils.isEmpty(description)){
            params.put(new String[]{"description","regex"}, description);
        }
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        // sqlSortString builds the sort and paging text from sortedFields, start and stop, and it
        // is appended after the WHERE clause.
        String sql=sqlSortString(sortedFields, start, stop);
        sql=" SELECT document FROM DView8_TrapOID "+whereSql+sql;
        return executeQuery(new ArrayList(), sql, para);
    }

    @Override
    public Long countTrapOIDByPage(String oid, String type, String description) {
        // These filters must stay the same as in selectTrapOIDByPage so the total fits the pages.
        Map<String[],Object> params=new HashMap<>();
        if(!Utils.isEmpty(oid)){
            params.put(new String[]{"oid","regex"}, oid);
        }
        if(!Utils.isEmpty(type)){
            params.put(new String[]{"type","regex"}, type);
        }
        if(!Utils.isEmpty(description)){
            params.put(new String[]{"description","regex"}, description);
        }
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT document FROM DView8_TrapOID "+whereSql;
        // The total is found by loading every matching document and taking the list size, not with
        // a SQL count.
        return (long) executeQuery(new ArrayList(), sql, para).size();
    }

    @Override
    public List<TrapOID> selectByOid(String oid) {
        Map<String[],Object> params=new HashMap<>();
        if(!Utils.isEmpty(oid)){
            params.put(new String[]{"oid","equal"}, oid);
        }
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT document FROM DView8_TrapOID ";
        sql+=whereSql;
        return executeQuery(new ArrayList(), sql, para);
    }

    @Override
    public List<TrapOID> selectTrapOIDInOids(List<String> oids) {
        Map<String[],Object> params=new HashMap<>();
        // A null or empty list adds no condition, so every trap OID is returned rather than none.
        if(!Utils.isEmpty(oids)){
            params.put(new String[]{"oid","in"}, oids);
        }
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT document FROM DView8_TrapOID ";
        sql+=whereSql;
        return executeQuery(new ArrayList(), sql, para);
    }

    @Override
    public TrapOID updateById(TrapOID obj) {
        // bean2Map turns the object into a field map, and the record whose id matches obj.getId()
        // is updated with it.
        return super.updateById(obj.getId(), super.bean2Map(obj));
    }

    @Override
    public TrapOID selectOneByOid(String oid) {
        Map<String[],Object> params=new HashMap<>();
        if(!Utils.isEmpty(oid)){
            params.put(new String[]{"oid","equal"}, oid);
        }
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT document FROM DView8_TrapOID ";
        sql+=whereSql;
        List<TrapOID> trapOIDs=executeQuery(new ArrayList(), sql, para);
        // Returns only the first match when several records share the OID, and null when none
        // match.
        if(trapOIDs.size()>0){
            return trapOIDs.get(0);
        }else{
            return null;
        }
        
    }

    @Override
    public void removeMigrationData() {
        // Selects records whose id starts with "000000-" and ends with "-000000"; the
        // case-insensitive regex is written into the SQL, so no parameters are bound.
        String sql=" SELECT document FROM DView8_TrapOID  WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List list=new ArrayList();
        List<TrapOID> trapOIDS=executeQuery(list,sql);
        // Each matching record is removed by its id in a separate deleteById call.
        for(TrapOID oid:trapOIDS){
            super.deleteById(oid.getId());
        }
    }
}
