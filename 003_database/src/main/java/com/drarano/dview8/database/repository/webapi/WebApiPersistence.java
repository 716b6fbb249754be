/*
 * Declares WebApi storage as a standalone interface that does not extend the generic repository,
 * so saving, reading and updating are each declared here.
 */
package com.drarano.dview8.database.repository.webapi;

import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * Storage of WebApi documents.
 */
public interface WebApiPersistence {

    WebApi queryWebApiById(String id);

    void saveWebApi(WebApi webApi);

    void updateWebApiUpdateTime(WebApi webApi);

    List<WebApi> queryAllWebApi();

    /**
     * Filters by a WebApi instance. queryWebApis takes the same filter and sort map but does no
     * paging.
     */
    PageUtils<WebApi> pageWebApis(Integer pageNum, Integer pageSize, WebApi webApi, Map<String, String> sortParams);

    void updateWebApis(List<WebApi> webApiList);

    List<WebApi> queryWebApis(WebApi webApi, Map<String, String> sortParams);
}
