/*
 * Reads and writes Active Directory settings stored as JSON documents in DView8_ActiveDirectory.
 * The single lookup, the paged listing and the count each turn their non-empty arguments into a
 * condition map. SqlConditionBuilder renders that map as a WHERE clause with its parameter values,
 * which is appended to a fixed SELECT. An argument that is null or empty adds no condition.
 */
package com.drarano.dview8.database.repository.user.postgresdb;

import com.drarano.dview8.common.model.user.ActiveDirectory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.user.ActiveDirectoryPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ActiveDirectoryPostgresDB extends DViewPersistencePostgresDB<ActiveDirectory, String> implements ActiveDirectoryPersistence {
    @Override
    public void updateActiveDirectory(ActiveDirectory activeDirectory) {
        // Every bean property is written through bean2Map, keyed by the entity's own id.
        super.updateById(activeDirectory.getId(), super.bean2Map(activeDirectory));
    }

    @Override
    public ActiveDirectory selectActiveDirectory(String id, String server, Integer port, String domain) {
        // Keys are new String arrays holding a field name and an operator. Arrays hash by
        // identity, so each put adds its own entry.
        Map<String[], Object> attrValueMap = new HashMap<>();
        if (!Utils.isEmpty(id)) {
            // The id argument filters on the orgId field, not on the document id.
            attrValueMap.put(new String[]{"orgId", "equal"}, id);
        }
        if (!Utils.isEmpty(server)) {
            attrValueMap.put(new String[]{"server", "equal"}, server);
        }
        if (port != null) {
            attrValueMap.put(new String[]{"port", "equal"}, port);
        }
        if (!Utils.isEmpty(domain)) {
            attrValueMap.put(new String[]{"domain", "equal"}, domain);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(attrValueMap);
        // The clause and its parameters are read from the same builder after all conditions have
        // been added.
        String conditionClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_ActiveDirectory  " + conditionClause ;
        List<ActiveDirectory> result = this.executeQuery(new ArrayList<>(), sql, params);
        // Several documents can match; only the first is returned, and null when none match.
        if(result.size() == 0) {
            return null;
        }
        return result.get(0);
    }

    @Override
    public List<ActiveDirectory> selectActiveDirectory(String id, String server, Integer port, String domain, Integer pageSize, Integer pageNo, Map<String, String> sort) {
        Map<String[], Object> attrValueMap = new HashMap<>();
        if (!Utils.isEmpty(id)) {
            attrValueMap.put(new String[]{"orgId", "equal"}, id);
        }
        if (!Utils.isEmpty(server)) {
            // Unlike the single lookup, the listing matches server, port and domain with the regex
            // operator, while orgId stays an exact match.
            attrValueMap.put(new String[]{"server", "regex"}, server);
        }
        if (port != null) {
            attrValueMap.put(new String[]{"port", "regex"}, port);
        }
        if (!Utils.isEmpty(domain)) {
            attrValueMap.put(new String[]{"domain", "regex"}, domain);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(attrValueMap);
        String conditionClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        // orderBy
        if (sort.containsKey("server")) {
            // The sort key server is renamed to ipAlias and keeps its direction, so {server: desc}
            // becomes {ipAlias: desc}. This changes the caller's map, and sort must not be null.
            sort.put("ipAlias", sort.get("server"));
            sort.remove("server");
        }
        // The base helper builds the ORDER BY and paging text, which is placed after the WHERE
        // clause.
        String orderBy = sqlSortString(sort, pageSize, pageNo);
        String sql = " SELECT document FROM DView8_ActiveDirectory  " + conditionClause + orderBy ;
        return this.executeQuery(new ArrayList<>(), sql, params);
    }

    @Override
    public Long countActiveDirectory(String id, String server, Integer port, String domain) {
        // Uses the same filters and operators as the paged listing, so the count is that listing's
        // total before paging.
        Map<String[], Object> attrValueMap = new HashMap<>();
        if (!Utils.isEmpty(id)) {
            attrValueMap.put(new String[]{"orgId", "equal"}, id);
        }
        if (!Utils.isEmpty(server)) {
            attrValueMap.put(new String[]{"server", "regex"}, server);
        }
        if (port != null) {
            attrValueMap.put(new String[]{"port", "regex"}, port);
        }
        if (!Utils.isEmpty(domain)) {
            attrValueMap.put(new String[]{"domain", "regex"}, domain);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(attrValueMap);
        String conditionClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        return this.count(" SELECT count(*) FROM DView8_ActiveDirectory " + conditionClause, params);
    }

    @Override
    public List<ActiveDirectory> selectAll(String id) {
        String sql = " SELECT document FROM DView8_ActiveDirectory ";
        List<ActiveDirectory> result;
        // A non-empty id limits the results to documents whose orgId equals it; otherwise every
        // document is returned.
        if(!Utils.isEmpty(id)){
            sql += " WHERE document -> 'orgId' ?? ? ";
            result = this.executeQuery(new ArrayList<>(),sql,id);
        } else {
            result = this.executeQuery(new ArrayList<>(),sql);
        }
        return result;
    }
}
