/*
 * Declares paged query, update and export of WebApi records; export writes through the servlet
 * response. updateWebApi returns the Void class, so its only possible value is null.
 */
package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import javax.servlet.http.HttpServletResponse;

public interface WebApiService {

    /**
     * 分页查询
     */
    PageOutDto<WebApi> pageWebApis(PagesInDto<WebApi> pagesInDto);

    /**
     * 修改webapi
     */
    Void updateWebApi(WebApi webApi);

    /**
     * 导出数据
     */
    void exportWebApis(WebApi webApi, HttpServletResponse response) throws Exception;

}
