/*
 * Declares storage calls for WebApi records: lookup by id, save, batch update and an update of the
 * update time. Listing returns every record, only those matching an example WebApi ordered by a
 * sort map, or one page of them wrapped in PageUtils.
 */
package com.drarano.dview8.database.service.webapi;

import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for WebApi records.
 */
public interface WebApiDBService {

    WebApi queryWebApiById(String id);

    void saveWebApi(WebApi api);

    void updateWebApiUpdateTime(WebApi api);

    List<WebApi> queryAllWebApi();

    PageUtils<WebApi> pageWebApis(Integer pageNum, Integer pageSize, WebApi model, Map<String, String> sort);

    void updateWebApis(List<WebApi> list);

    List<WebApi> queryWebApi(WebApi api, Map<String, String> sort);
}
