/*
 * Stores topology links as JSON documents in the DView8_TopoLink table and queries them, using the
 * inherited batch insert, batch update, delete and select-by-id helpers for plain writes and
 * reads. Query methods build SQL in one of two ways. Some collect filters in SqlConditionBuilder
 * and append its where clause and bound parameters to a fixed SELECT. Others write jsonb SQL
 * directly, where the doubled ?? reaches PostgreSQL as the jsonb ? operator and a single ? stays a
 * bound parameter. Single-result lookups take the first row and return null when nothing matches.
 * Several list lookups return null, not an empty list, when their key is empty.
 */
package com.drarano.dview8.database.repository.topology.postgresdb;

import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.topology.TopoLinkElementPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class TopoLinkElementPostgresDB extends DViewPersistencePostgresDB<TopoLinkElement, String> implements TopoLinkElementPersistence {

    @Override
    public void addTopoLinkElements(List<TopoLinkElement> topoLinkElements) {
        super.batchInsert(topoLinkElements);
    }

    @Override
    public void modifyTopoLinkElements(List<TopoLinkElement> topoLinkElement) {
        super.batchUpdateById(topoLinkElement);
    }

    @Override
    public void removeTopoLinkByDeviceIds(List<String> deviceIds) {
        // delete by source or target deviceIds
        String sql = " SELECT document FROM DView8_TopoLink ";
        // A null or empty deviceIds list names no device, so no link is selected or deleted.
        if(!Utils.isEmpty(deviceIds)){
            String str = "";
            // Each id gets single quotes, with any embedded quote doubled, and a leading comma.
            // For ["a", "b'c"], str becomes ",'a','b''c'", and substring(1) drops the first comma
            // to give "'a','b''c'".
            for(String deviceId: deviceIds){
                String connect = ",";
                connect += "'" + deviceId.replace("'","''") + "'";
                str += connect;
            }
            // ->> reads source and target as text, so they compare as strings against the quoted
            // list. The same list is used for both sides, so a link touching any listed device on
            // either end is selected.
            sql += " WHERE (document ->> 'source' IN ( " + str.substring(1) +" ))  OR (document ->> 'target' IN ( " + str.substring(1) + " ))";
        } else {
            return;
        }

        // The matching links are read back first so their link ids are known. Each one is then
        // removed by its own deleteById call.
        List<TopoLinkElement> toLink = executeQuery(new ArrayList<>(), sql);
        for(TopoLinkElement topoLink:  toLink){
            super.deleteById(topoLink.getLinkId());
        }
    }

    @Override
    public void removeTopoLinkElements(List<String> linkIds) {
        super.deleteAll(linkIds);
    }

    @Override
    public TopoLinkElement queryTopoLinkElementByLinkId(String linkId) {
        return super.selectById(linkId);
    }

    @Override
    public List<TopoLinkElement> queryTopoLinkElementByNetworkId(String networkId) {
        // Each condition key is a field name paired with an operator name, here "equal", and it
        // maps to the value to bind.
        Map<String[], Object> conditions = new HashMap<>();
        // An empty networkId adds no condition, so the query is not narrowed by network.
        if(!Utils.isEmpty(networkId)){
            conditions.put(new String[] { "networkId", "equal" }, networkId);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] prepareValues = builder.getParameters();

        String sql = " SELECT document FROM DView8_TopoLink ";
        sql += where;

        return executeQuery(new ArrayList<>(), sql, prepareValues);
    }

    /**
     * Returns the first link matching both source and target, or null when none does. Target is
     * only added together with source, so an empty source drops both filters even when target is
     * set.
     */
    @Override
    public TopoLinkElement selectTopoLinkBySoureceAndTarget(String source, String target) {
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(source)){
            conditions.put(new String[] { "source", "equal" }, source);
            conditions.put(new String[] { "target", "equal" }, target);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] prepareValues = builder.getParameters();

        String sql = " SELECT document FROM DView8_TopoLink ";
        sql += where;

        List<TopoLinkElement> topoLinkElements = executeQuery(new ArrayList<>(), sql, prepareValues);
        if(topoLinkElements.size() == 0) {
            return null;
        }
        return topoLinkElements.get(0);
    }

    /**
     * Searches the source side by device and port first. Only when that finds nothing does it
     * repeat the search on the target side. The first row found wins, and null means neither side
     * matched.
     */
    @Override
    public TopoLinkElement selectByDeviceIdAndPort(String deviceId, String portIndex) {
        String sql = " SELECT document FROM DView8_TopoLink ";
        // source
        Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(deviceId)){
            conditions.put(new String[] { "source", "equal" }, deviceId);
        }
        if(!Utils.isEmpty(portIndex)){
            // This key is a jsonb path expression with the arrayEqual operator instead of a plain
            // field name, so the port is matched inside sourceLinkPort.
            conditions.put(new String[] { "document->'sourceLinkPort',portIndex", "arrayEqual" }, portIndex);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] prepareValues = builder.getParameters();

        List<TopoLinkElement> topoLinkElements = executeQuery(new ArrayList<>(), sql + where, prepareValues);
        if(topoLinkElements.size() == 0 ){
            // target
            conditions = new HashMap<>();
            if(!Utils.isEmpty(deviceId)){
                conditions.put(new String[] { "target", "equal" }, deviceId);
            }
            if(!Utils.isEmpty(portIndex)){
                conditions.put(new String[] { "document->'targetLinkPort',portIndex", "arrayEqual" }, portIndex);
            }

            builder = new SqlConditionBuilder();
            builder.addConditions(conditions);
            where = builder.getWhereClause();
            prepareValues = builder.getParameters();
            topoLinkElements = executeQuery(new ArrayList<>(), sql + where, prepareValues);
            if(topoLinkElements.size() == 0) {
                return null;
            }
        }
        return topoLinkElements.get(0);
    }

    /**
     * Returns null for an empty siteId. Otherwise it filters on siteId and on level equal to the
     * constant "Site".
     */
    @Override
    public List<TopoLinkElement> selectBySiteIdAndLevel(String siteId, String level) {
        if(Utils.isEmpty(siteId)) {
            return null;
        }
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[] { "siteId", "equal" }, siteId);
        conditions.put(new String[] { "level", "equal" }, "Site");
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] prepareValues = builder.getParameters();
        String sql = " SELECT document FROM DView8_TopoLink ";
        sql += where;
        return executeQuery(new ArrayList<>(), sql, prepareValues);
    }

    /**
     * Matches links whose sourceNetworkId or targetNetworkId holds the id. The jsonb ? operator is
     * true for an equal string scalar or an array containing that string, so both shapes match.
     * The id is bound twice, once for each side.
     */
    @Override
    public List<TopoLinkElement> selectTopoLinksBySourceOrTargetNetwork(String networkId){
        if(Utils.isEmpty(networkId)){
            return null;
        }
        return executeQuery(new ArrayList<>(), " SELECT document FROM DView8_TopoLink  WHERE document->'sourceNetworkId' ?? ? OR document->'targetNetworkId' ?? ?",
                networkId, networkId);
    }

    @Override
    public List<TopoLinkElement> selectTopoLinksBySourceOrTarget(String deviceId){
        if(Utils.isEmpty(deviceId)){
            return null;
        }
        return executeQuery(new ArrayList<>(), " SELECT document FROM DView8_TopoLink  WHERE document->'source' ?? ? OR document->'target' ?? ?",
                deviceId, deviceId);
    }

    /**
     * A conflict link is one whose isConflictLink reads as the text 'true' through ->>, which
     * holds for a JSON boolean true or the string "true".
     */
    @Override
    public List<TopoLinkElement> selectConflictTopoLinksByNetworkId(String networkId){
        if(Utils.isEmpty(networkId)){
            return null;
        }
        return executeQuery(new ArrayList<>(), " SELECT document FROM DView8_TopoLink  WHERE document->'networkId' ?? ? AND document->>'isConflictLink' = 'true'",
                networkId);
    }

    /**
     * 根据siteId查找站点下所有冲突链路
     */
    @Override
    public List<TopoLinkElement> selectConflictTopoLinksBySite(String siteId){
        if(Utils.isEmpty(siteId)){
            return null;
        }
        return executeQuery(new ArrayList<>(), " SELECT document FROM DView8_TopoLink  WHERE document->'siteId' ?? ? AND document->>'isConflictLink' = 'true'",
                siteId);
    }

    /**
     * detectionSource is compared with the literal USER inside the SQL, so siteId is the only
     * bound value.
     */
    @Override
    public List<TopoLinkElement> selectUserTopoLinksBySiteId(String siteId) {
        if(Utils.isEmpty(siteId)){
            return null;
        }
        return executeQuery(new ArrayList<>(), " SELECT document FROM DView8_TopoLink  WHERE document->'siteId' ?? ? AND document->'detectionSource' ?? 'USER'", siteId);
    }

    @Override
    public List<TopoLinkElement> queryAllUserTopoLinks() {
        return executeQuery(new ArrayList<>(), " SELECT document FROM DView8_TopoLink  WHERE document->'detectionSource' ? 'USER'");
    }

    /**
     * Counts links using the same filter keys as selectPageLinks, so a count and its pages
     * describe the same rows. network becomes an "in" match on networkId, and detectionSource,
     * name and linkType become regex matches. A null map or null entry adds no filter.
     */
    @Override
    public Long selectPageCount(Map<String, Object> params){
        Map<String[], Object> conditions = new HashMap<>();
        if(params != null) {
            if (params.get("network") != null) {
                conditions.put(new String[]{"networkId", "in"}, params.get("network"));
            }

            if (params.get("detectionSource") != null) {
                conditions.put(new String[]{"detectionSource", "regex"}, params.get("detectionSource"));
            }

            if (params.get("name") != null) {
                conditions.put(new String[]{"name", "regex"}, params.get("name"));
            }

            if (params.get("linkType") != null) {
                conditions.put(new String[]{"linkType", "regex"}, params.get("linkType"));
            }

        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] prepareValues = builder.getParameters();

        String sql = " SELECT count(*) FROM DView8_TopoLink ";
        sql += where;
        return count(sql, prepareValues);
    }

    /**
     * Applies the same filters as selectPageCount and then appends the ordering and paging text
     * from sqlSortString. pageNo and pageSize must be present as Integer values for the unboxing
     * casts. With no sorts entry, rows are ordered by lastUpdateTime ascending.
     */
    @Override
    public List<TopoLinkElement> selectPageLinks(Map<String, Object> params) {
        Map<String[], Object> conditions = new HashMap<>();
        if(params != null) {
            if (params.get("network") != null) {
                conditions.put(new String[]{"networkId", "in"}, params.get("network"));
            }

            if (params.get("detectionSource") != null) {
                conditions.put(new String[]{"detectionSource", "regex"}, params.get("detectionSource"));
            }

            if (params.get("name") != null) {
                conditions.put(new String[]{"name", "regex"}, params.get("name"));
            }

            if (params.get("linkType") != null) {
                conditions.put(new String[]{"linkType", "regex"}, params.get("linkType"));
            }

        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] prepareValues = builder.getParameters();

        String orderBy = "";
        Map<String, String> sorts = (Map)params.get("sorts");
        if(Utils.isEmpty(sorts)){
            sorts = new HashMap<>();
            sorts.put("lastUpdateTime", "ASC");
        }

        orderBy  = sqlSortString(sorts,(int)params.get("pageNo"),(int)params.get("pageSize"));
        String sql = " SELECT document FROM DView8_TopoLink ";
        sql += where;
        sql += orderBy;
        return executeQuery(new ArrayList<>(), sql, prepareValues);
    }

    @Override
    public List<TopoLinkElement> queryTopoLinkElementBySiteId(String siteId){
        if(Utils.isEmpty(siteId)){
            return null;
        }
        return executeQuery(new ArrayList<>(), " SELECT document FROM DView8_TopoLink  WHERE document->'siteId' ?? ?", siteId);
    }

    /**
     * Unlike selectTopoLinksBySourceOrTargetNetwork, both sourceNetworkId and targetNetworkId must
     * hold the id, so only links that stay inside one network are returned.
     */
    @Override
    public List<TopoLinkElement> selectTopoLinksBySourceAndTargetNetwork(String networkId){
        if(Utils.isEmpty(networkId)){
            return null;
        }
        return executeQuery(new ArrayList<>(), " SELECT document FROM DView8_TopoLink  WHERE document->'sourceNetworkId' ?? ? AND document->'targetNetworkId' ?? ?",
                networkId, networkId);
    }

    /**
     * A null or empty list returns null before any query runs.
     */
    @Override
    public List<TopoLinkElement> queryTopoLinkElementByNetworkIds(List<String> networkIds) {
        if(Utils.isEmpty(networkIds)){
            return null;
        }
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[] { "networkId", "in" }, networkIds);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] prepareValues = builder.getParameters();

        String sql = " SELECT document FROM DView8_TopoLink ";
        sql += where;

        return executeQuery(new ArrayList<>(), sql, prepareValues);
    }

    /**
     * Uses the same filters and default sort as selectPageLinks, but passes null page number and
     * size to sqlSortString, so it supplies no page values.
     */
    @Override
    public List<TopoLinkElement> selectLinks(Map<String, Object> params) {
        Map<String[], Object> conditions = new HashMap<>();
        if(params != null) {
            if (params.get("network") != null) {
                conditions.put(new String[]{"networkId", "in"}, params.get("network"));
            }

            if (params.get("detectionSource") != null) {
                conditions.put(new String[]{"detectionSource", "regex"}, params.get("detectionSource"));
            }

            if (params.get("name") != null) {
                conditions.put(new String[]{"name", "regex"}, params.get("name"));
            }

            if (params.get("linkType") != null) {
                conditions.put(new String[]{"linkType", "regex"}, params.get("linkType"));
            }

        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] prepareValues = builder.getParameters();

        String orderBy = "";
        Map<String, String> sorts = (Map)params.get("sorts");
        if(Utils.isEmpty(sorts)){
            sorts = new HashMap<>();
            sorts.put("lastUpdateTime", "ASC");
        }

        orderBy  = sqlSortString(sorts, null, null);
        String sql = " SELECT document FROM DView8_TopoLink ";
        sql += where;
        sql += orderBy;
        return executeQuery(new ArrayList<>(), sql, prepareValues);
    }
}
