/*
 * Stores and looks up MIB tree nodes, kept as JSON documents in the snmp_mib_node table. Most
 * reads are single SELECTs built either from SqlConditionBuilder conditions or from hand-written
 * jsonb expressions, with results mapped back to MibNode by the inherited executeQuery. The two
 * delete methods open their own connection and prepared statement instead of using the base class
 * helpers. A lookup can work by exact OID, by OID prefix or direct children, by name, by parent
 * and module, or by type.
 */
package com.drarano.dview8.database.repository.mibbrowser.postgresdb;

import com.drarano.dview8.common.model.mib.MibNode;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.mibbrowser.MibNodePersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Spring component bound to MibNode documents with String keys; single and batch inserts go
 * straight to the base class.
 */
@Component
public class MibNodePostgresDB extends DViewPersistencePostgresDB<MibNode, String>
        implements MibNodePersistence {

    @Override
    public void insertMibNode(MibNode n) {
        super.insert(n);
    }
    
    @Override
    public void batchInsertMibNode(List<MibNode> n){
        super.batchInsert(n);
    }

    @Override
    public List<MibNode> queryMibNodes(MibNode mibNode) {
        String where="";
        Object[] para=null;
        // When an OID is given it takes over the whole search, and parentName, moduleName and name
        // are ignored.
        if(!Utils.isEmpty(mibNode.getOid())){
            String escapedOid="";
            int i=0;
            for(String arc:mibNode.getOid().split("\\.")){
                if(i!=0){
                    escapedOid+="\\.";
                }
                escapedOid+=arc;
                i++;
            }
            // direct children: the given OID followed by exactly one more numeric arc
            String regex="^"+escapedOid+"\\.{1}[0-9]+$";
            where=" WHERE document ->> 'oid' ~* ? ";
            List l=new ArrayList<>();
            l.add(regex);
            para=l.toArray();
        }else{    
            // Without an OID, each non-empty field among parentName, moduleName and name adds an
            // exact-match condition.
            Map<String[], Object> params = new HashMap<>();
            
            if (!Utils.isEmpty(mibNode.getParentName())) {
                params.put(new String[]{"parentName", "equal"}, mibNode.getParentName());
            }
            if (!Utils.isEmpty(mibNode.getModuleName())) {
                params.put(new String[]{"moduleName", "equal"}, mibNode.getModuleName());
            }
            if (!Utils.isEmpty(mibNode.getName())) {
                params.put(new String[]{"name", "equal"}, mibNode.getName());
            }
            
            SqlConditionBuilder cBuilder=new SqlConditionBuilder();
            cBuilder.addConditions(params);
            where=cBuilder.getWhereClause();
            para=cBuilder.getParameters();
        }
        
        String sql=" SELECT document FROM snmp_mib_node ";
        sql+=where;
        // index is cast to int so children come back in numeric order; as text, 10 would sort
        // before 2.
        sql+=" ORDER BY (document->>'index')::int ASC ";
        return executeQuery(new ArrayList(), sql, para);
    }

    @Override
    public List<MibNode> queryMibNodes(String moduleName, String parentName) {
        // Returns null, not an empty list, when either argument is null or empty, so callers must
        // check for null.
        if(Utils.isEmpty(parentName)||Utils.isEmpty(moduleName)){
            return null;
        }
        Map<String[],Object> params=new HashMap<>();
        params.put(new String[]{"moduleName","equal"}, moduleName);
        params.put(new String[]{"parentName","equal"}, parentName);
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        Map<String,String> sortMap=new HashMap<>();
        // Sorted by the index field ascending through sqlSortString, with null start and limit.
        sortMap.put("index", "ASC");
        String sql=" SELECT document FROM snmp_mib_node "+whereSql+sqlSortString(sortMap, null, null);
        return executeQuery(new ArrayList(), sql, para);
    }

    @Override
    public void removeMibNodesByModule(String moduleName) {
        String sql=" DELETE FROM snmp_mib_node  WHERE document ->> 'moduleName' = ?";
        // try-with-resources closes the statement and the connection even when the update fails.
        try(Connection con=getPostgresConnectionObj().getConn();PreparedStatement ps=con.prepareStatement(sql)) {
            ps.setString(1, moduleName);
            ps.executeUpdate();
        } catch (SQLException e) {
            // The SQLException is printed and swallowed, so the caller gets no sign that nothing
            // was deleted.
            e.printStackTrace();
        }
    }

    @Override
    public void removeMibNodesByOid(String oid) {
        String sql=" DELETE FROM snmp_mib_node  WHERE document ->> 'oid' = ? ";
        try(Connection con=getPostgresConnectionObj().getConn();PreparedStatement ps=con.prepareStatement(sql)) {
            ps.setString(1, oid);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<MibNode> queryMibNodes(String oid) {
        Map<String[],Object> params=new HashMap<>();
        if(oid.indexOf(".")!=-1){
            params.put(new String[]{"oid","equal"}, oid);
        }else{
            params.put(new String[]{"name","regex2"}, oid);
        }
        SqlConditionBuilder cbuilder=new SqlConditionBuilder();
        cbuilder.addConditions(params);
        String whereSql=cbuilder.getWhereClause();
        Object[] para=cbuilder.getParameters();
        String sql=" SELECT document FROM snmp_mib_node "+whereSql;
        return executeQuery(new ArrayList(), sql, para);
    }

    @Override
    public List<MibNode> queryMibNodesByOidHead(String oid) {
        if(Utils.isEmpty(oid)){
            return null;
        }
        // Case-insensitive regex match on the oid text, capped at 20000 rows.
        String sql=" SELECT document FROM snmp_mib_node   WHERE document ->> 'oid' ~* ?  LIMIT 20000 ";
        // The leading ^ anchors the pattern at the start, so every node whose OID begins with the
        // given text is returned; a blank oid returns null above.
        String oid2="^"+oid;
        return executeQuery(new ArrayList(), sql,oid2);
    }

    @Override
    public List<MibNode> queryMibNodesByType(String typeName) {
        String sql=" SELECT document FROM snmp_mib_node   WHERE document ->> 'type' = ? ";
        return executeQuery(new ArrayList(), sql, typeName);
    }
    
    @Override
    public List<MibNode> queryMibNodesByModuleName(String moduleName){
        String sql=" SELECT document FROM snmp_mib_node  WHERE document ->> 'moduleName' ~* ? ";
        // Anchoring at both ends with the case-insensitive ~* operator makes this a whole-name
        // match that ignores case.
        String moduleName2="^"+moduleName+"$";
        return executeQuery(new ArrayList(), sql, moduleName2);
    }
}
