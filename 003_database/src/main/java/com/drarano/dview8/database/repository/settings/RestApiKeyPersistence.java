/*
 * Declares storage for RestApiKey records. Keys are created, updated and deleted singly or in
 * lists, and looked up by id, key, name or user id. The contract also covers a status change, a
 * filtered page with its matching count, and bulk removal by user ids.
 */
package com.drarano.dview8.database.repository.settings;

import com.drarano.dview8.common.model.basic.RestApiKey;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage of RestApiKey documents.
 */
public interface RestApiKeyPersistence {

    void createRestApiKey(RestApiKey restApiKey);

    void updateRestApiKey(RestApiKey restApiKey);

    void deleteRestApiKey(String id);

    RestApiKey queryRestApiKeyById(String id);

    List<RestApiKey> queryAll();

    void createRestApiKeys(List<RestApiKey> restApiKey);

    void deleteRestApiKeys(List<String> ids);

    Boolean checkKey(String key);

    Boolean updateRestApiKeyStatus(String id, Integer status);

    RestApiKey selectRestApiKeyBykey(String key);

    List<RestApiKey> selectRestApiKeyByUserId(String userId, String... other);

    RestApiKey selectRestApiKeyByName(String name);

    Boolean removeMigrationData();

    /**
     * Pairs with count, which takes the same userIds, keyName and username filters, so a caller
     * gets one page and its total from matching arguments. orderMap is a LinkedMap, which keeps
     * insertion order, so the order in which the sort keys are put into it is preserved.
     */
    List<RestApiKey> selectRestApiKey(List<String> userIds, String keyName, String username, Integer pageIndex, Integer pageSize, LinkedMap<String, String> orderMap);

    long count(List<String> userIds, String keyName, String username);

    void removeRestApiKeyByUserIds(List<String> userIdList);
}
