/*
 * Persists REST API keys in the DView8_RestApiKey table and looks them up by id, key value, name
 * and owner. Plain CRUD goes through the inherited DViewPersistencePostgresDB helpers.
 * selectRestApiKey and count join each key to its owner in DView8_User and apply the same filters,
 * so a page and its total agree. A key is kept only when its owner's status is 1 and the owner has
 * at least one privilege entry.
 */
package com.drarano.dview8.database.repository.settings.postgresdb;

import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.settings.RestApiKeyPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.stereotype.Service;

@Service
public class RestApiKeyPostgresDB extends DViewPersistencePostgresDB<RestApiKey, String> implements RestApiKeyPersistence {

    @Override
    public void createRestApiKey(RestApiKey restApiKey) {
        super.insert(restApiKey);
    }

    @Override
    public void updateRestApiKey(RestApiKey restApiKey) {
        Map<String, Object> map = super.bean2Map(restApiKey);
        super.updateById(restApiKey.getRestKeyId(), map);
    }

    @Override
    public void deleteRestApiKey(String id) {
        super.deleteById(id);
    }

    @Override
    public RestApiKey queryRestApiKeyById(String id) {
        return super.selectById(id);
    }

    @Override
    public List<RestApiKey> queryAll() {
        return super.selectAll();
    }

    @Override
    public void createRestApiKeys(List<RestApiKey> restApiKey) {
        super.batchInsert(restApiKey);
    }

    @Override
    public void deleteRestApiKeys(List<String> ids) {
        super.deleteAll(ids);
    }

    @Override
    public Boolean checkKey(String key) {
        String sql = " SELECT count(*) FROM DView8_RestApiKey ";
        // ?? is the escaped jsonb ? operator, so a key matches when its stored key is the bound
        // string.
        sql += " WHERE document -> 'key' ?? ?";
        return count(sql, key) > 0;
    }

    @Override
    public Boolean updateRestApiKeyStatus(String id, Integer status) {
        // Only status is in the map, so updateById touches just that field. True is returned
        // whatever the update did.
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        super.updateById(id, map);
        return true;
    }

    @Override
    public RestApiKey selectRestApiKeyBykey(String key) {
        List<RestApiKey> list;
        list = executeQuery(new ArrayList<>(), " SELECT document FROM DView8_RestApiKey " + "WHERE document -> 'key' ?? ?", key);
        // When several rows hold the same key value, only the first row returned is given back.
        if (!Utils.isEmpty(list)) {
            return list.get(0);
        } else {
            return null;
        }
    }

    @Override
    public List<RestApiKey> selectRestApiKeyByUserId(String userId, String... other) {
        String select = " SELECT document FROM DView8_RestApiKey ";
        // Returns every key for the owner, with the extra strings passed to executeQuery as its
        // path list.
        select += " WHERE document -> 'userId' ?? ? ";
        List<String> list = new ArrayList<>();
        for (String item: other) {
            list.add(item);
        }
        return executeQuery(list, select, userId);
    }

    @Override
    public RestApiKey selectRestApiKeyByName(String name) {
        String sql = " SELECT document FROM DView8_RestApiKey ";
        sql += " WHERE document -> 'name' ?? ?";
        // Null when no key has that name. With duplicate names, the first row returned is used.
        List<RestApiKey> list = executeQuery(new ArrayList<>(), sql, name);
        if (list.size()==0){
            return null;
        }
        return list.get(0);
    }

    @Override
    public Boolean removeMigrationData() {
        List<RestApiKey> restApis;
        // Selects keys whose owner userId begins "000000-" and ends "-000000", case-insensitively,
        // then deletes each one by its own id.
        restApis = executeQuery(new ArrayList<>(), " SELECT document FROM DView8_RestApiKey " + " WHERE document ->> 'userId' ~* '^000000-.*?-000000$'");
        for (RestApiKey item : restApis) {
            super.deleteById(item.getRestKeyId());
        }
        return true;
    }

    @Override
    public List<RestApiKey> selectRestApiKey(
            List<String> userIds, String keyName, String username, Integer pageIndex, Integer pageSize, LinkedMap<String, String> orderMap) {
        String orderString = "";
        if (!Utils.isEmpty(orderMap)) {
            // LinkedMap keeps insertion order, so the sort keys apply in the order the caller
            // added them.
            for (String key : orderMap.keySet()) {
                // only ASC/DESC may be appended to the SQL
                String direction = "DESC".equalsIgnoreCase(orderMap.get(key)) ? "DESC" : "ASC";
                // Doubling single quotes keeps a key inside its SQL literal. Example: {name: asc,
                // updateTime: desc} gives ", r.document ->> 'name' ASC, r.document ->>
                // 'updateTime' DESC".
                orderString += ", r.document ->> '" + key.replace("'", "''") + "' " + direction;
            }
            // substring(1) drops the leading comma, giving " ORDER BY  r.document ->> 'name' ASC,
            // ...".
            orderString = " ORDER BY " + orderString.substring(1);
        }
        // Sorts are passed as null because ordering comes from orderString; the page arguments
        // still go to sqlSortString.
        String other = sqlSortString(null, pageIndex, pageSize);
        Map<String[],Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(keyName)) {
            // Each key names the alias's document column and the JSON field, separated by a comma,
            // with the operator beside it.
            conditions.put(new String[]{"r.document,name", "arrayRegex"}, keyName);
        }
        if (!Utils.isEmpty(username)) {
            conditions.put(new String[]{"r.document,createBy", "arrayRegex"}, username);
        }
        if (!Utils.isEmpty(userIds)) {
            conditions.put(new String[]{"u.document,userId", "arrayIn"}, userIds);
        }
        // Always added: only keys of users whose status is 1 are listed.
        conditions.put(new String[]{"u.document,status", "arrayEqual"}, 1);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();
        String select = " SELECT r.document FROM DView8_RestApiKey AS r ";
        // The inner join drops keys whose userId has no matching user row.
        select += " JOIN DView8_User u ON r.document->>'userId' = u.document->>'userId' ";
        // The lateral join gives at most one row per user with a privilege element. A user whose
        // array is empty or missing contributes no rows.
        select += " JOIN LATERAL (SELECT 1 FROM jsonb_array_elements(u.document->'privilege') LIMIT 1) p ON true ";
        select += where;
        select += orderString;
        select += other;
        List<RestApiKey> list;
        list = executeQuery(new ArrayList<>(), select, parameter);
        return list;
    }

    @Override
    public long count(List<String> userIds, String keyName, String username) {
        // Uses the same filters and joins as selectRestApiKey, without order or paging. The total
        // is the number of documents read back.
        Map<String[],Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(keyName)) {
            conditions.put(new String[]{"r.document,name", "arrayRegex"}, keyName);
        }
        if (!Utils.isEmpty(username)) {
            conditions.put(new String[]{"r.document,createBy", "arrayRegex"}, username);
        }
        if (!Utils.isEmpty(userIds)) {
            conditions.put(new String[]{"u.document,userId", "arrayIn"}, userIds);
        }
        conditions.put(new String[]{"u.document,status", "arrayEqual"}, 1);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();
        String select = " SELECT r.document FROM DView8_RestApiKey AS r ";
        select += " JOIN DView8_User u ON r.document->>'userId' = u.document->>'userId' ";
        select += " JOIN LATERAL (SELECT 1 FROM jsonb_array_elements(u.document->'privilege') LIMIT 1) p ON true ";
        select += where;
        List<RestApiKey> list;
        list = executeQuery(new ArrayList<>(), select, parameter);
        return list.size();
    }

    //移除指定用户的APIKEY
    @Override
    public void removeRestApiKeyByUserIds(List<String> userIdList) {
        Map<String[],Object> conditions = new HashMap<>();
        // With a non-empty list, keys owned by any listed user are deleted in one statement by
        // condition.
        if (!Utils.isEmpty(userIdList)) {
            conditions.put(new String[]{"userId", "in"}, userIdList);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        super.deleteByCondition(builder.getWhereClause(), builder.getParameters());
    }
}
