/*
 * REST endpoints under /dview8/api for paging, updating and exporting WebApi records, each gated
 * by a Shiro permission: read for paging and export, write for update. Every method passes its
 * request body straight to WebApiService and adds no logic of its own. The page and update calls
 * wrap the service result with Utils.success, while export hands the servlet response to the
 * service and returns no Result envelope.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.system.WebApiService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Web API server management.
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = "System_ServerManage", description = "ServerManage.")
public class WebApiController {
  /**
   * Single collaborator: all querying, persistence and export work for these endpoints happens in
   * this service.
   */
  @Autowired
  private WebApiService webApiService;

  /**
   * Query Allwebapi.
   *
   * @param pagesInDto {@link WebApi}
   * @return Result
   * @throws Exception
   */
  @RequiresPermissions("System_ServerManagement_WebServerRead")
  @PostMapping(value = "/page/webapis")
  @ApiOperation("QueryAll webapi.")
  public Result<PageOutDto<WebApi>> pageWebApis(@RequestBody PagesInDto<WebApi> pagesInDto)
      throws Exception {
    // Paging, filtering and sorting are all read from pagesInDto inside the service; the
    // controller does no defaulting or validation of it.
    PageOutDto<WebApi> pageOutDto = webApiService.pageWebApis(pagesInDto);
    return Utils.success(pageOutDto);
  }

  /**
   * Update webapi.
   *
   * @param webApi {@link WebApi}
   * @return Result
   * @throws Exception
   */
  @RequiresPermissions("System_ServerManagement_WebServerWrite")
  @PutMapping(value = "/webapi")
  @ApiOperation("Update webapi.")
  public Result<Void> updateWebApi(@RequestBody WebApi webApi) throws Exception {
    // Because the service returns Void, rs can only be null, so a successful update always yields
    // a success Result with no data.
    Void rs = webApiService.updateWebApi(webApi);
    return Utils.success(rs);
  }

  /**
   * Table Export.
   *
   * @param pagesInDto {@link WebApi}
   * @param response   HttpServletResponse
   * @throws Exception
   */
  @RequiresPermissions("System_ServerManagement_WebServerRead")
  @PostMapping(value = "/webapi/export")
  @ApiOperation("table export")
  public void webapiExport(@RequestBody WebApi pagesInDto,
      HttpServletResponse response) throws Exception {
    // The body is a single WebApi filter rather than a paged wrapper, and the response object goes
    // to the service, so the export is not wrapped in a Result by this method.
    webApiService.exportWebApis(pagesInDto, response);

  }
}
