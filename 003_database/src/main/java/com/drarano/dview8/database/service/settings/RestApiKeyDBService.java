/*
 * Declares the operations used on REST API keys: lookup by name, user, id or key value, single and
 * bulk create and delete, status changes, filtered paging with a matching count, and removal by
 * user ids.
 */
package com.drarano.dview8.database.service.settings;

import com.drarano.dview8.common.model.basic.RestApiKey;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;

public interface RestApiKeyDBService {
    /**
     * Search ApiKeyTable with Name
     * 
     * @param name
     */
    RestApiKey selectRestApiKeyByName(String name);

    /**
     * User Id search apikey
     * 
     * @param userId
     */
    List<RestApiKey> queryRestApiKeyByUserId(String userId, String... userFields);

    void createRestApiKey(RestApiKey restApiKey);

    void createRestApiKeys(List<RestApiKey> apiKeyList);

    void updateRestApiKey(RestApiKey restApiKey);

    void deleteRestApiKey(String apiKeyId);

    void deleteRestApiKeys(List<String> apiKeyIds);

    RestApiKey queryRestApiKeyById(String apiKeyId);

    RestApiKey queryRestApiKeyBykey(String apiKey);

    /**
     * checkKey, modifyRestApiKeyStatus and removeMigrationData return a boxed Boolean, so
     * implementations may yield null as well as true or false.
     */
    Boolean checkKey(String key);

    Boolean modifyRestApiKeyStatus(String id, Integer status);

    Boolean removeMigrationData();

    /**
     * order is a LinkedMap, which keeps insertion order, so the sequence of sort keys the caller
     * adds is preserved; countRestApiKey takes the same filters without paging.
     */
    List<RestApiKey> queryRestApiKey(List<String> excludedUserIds, String sourceApp, String name, Integer pageNum, Integer pageSize,
            LinkedMap<String, String> order);

    long countRestApiKey(List<String> excludedUserIds, String sourceApp, String name);

    void removeRestApiKeyByUserIds(List<String> userIds);

}
