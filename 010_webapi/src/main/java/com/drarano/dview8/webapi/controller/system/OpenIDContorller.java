/*
 * Exposes REST endpoints under /dview8/api to create, modify, remove and list OpenID records, and
 * to list those bound to the current user, passing each request to OpenIDService. Each handler
 * logs only when LogPrint.urlRequest is set and wraps the service's plain return value with
 * Utils.success. Because of that wrapping, failures can reach the caller only as exceptions thrown
 * by the service.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.user.OpenIDDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.system.OpenIDService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * OpenID Maintenance functions.
 */

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "System_User_OpenID", description = "OpenID.")
public class OpenIDContorller {

    /**
     * Shared logger; every info line in this controller is gated on LogPrint.urlRequest.
     */
    private static final Logger log = LoggerFactory.getLogger(OpenIDContorller.class);

    @Autowired
    private OpenIDService openIDService;


    /**
     * add OpenID.
     *
     * @param input OpenIDDTO
     * @return created OpenID
     * @throws Exception failure
     */
    @PostMapping("/openID")
    @ApiOperation("Create openID.")
    public Result<OpenIDDTO> addOpenID(@ApiParam("Trap openID.") @RequestBody OpenIDDTO input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/openID", input);
        }
        // The response carries the DTO the service returns, not an echo of the request body.
        OpenIDDTO rs = openIDService.addOpenID(input);
        return Utils.success(rs);
    }


    /**
     * modify OpenID.
     *
     * @param input OpenIDDTO
     * @return modified OpenID
     * @throws Exception failure
     */
    @PutMapping("/openID")
    @ApiOperation("modify openID.")
    public Result<OpenIDDTO> modifyOpenID(@ApiParam("openID informations.") @RequestBody OpenIDDTO input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/openID", input);
        }
        OpenIDDTO rs = openIDService.modifyOpenID(input);
        return Utils.success(rs);
    }


    /**
     * remove OpenID.
     *
     * @param input OpenID id
     * @return removal result
     * @throws Exception failure
     */
    @DeleteMapping("/openID/{id}")
    @ApiOperation("remove openID.")
    public Result<Boolean> removeOpenID(@ApiParam("Trap OID id.") @PathVariable("id") String input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/openID/{id},id={}", input);
        }
        // The Boolean from the service is wrapped as it stands, so a false value still comes back
        // inside a successful Result.
        Boolean rs = openIDService.removeOpenID(input);
        return Utils.success(rs);
    }


    /**
     * Query all openID.
     *
     * @return openID list
     * @throws Exception failure
     */
    @GetMapping("/openID")
    @ApiOperation("query all openID.")
    public Result<List<OpenIDDTO>> queryOpenID() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/openID");
        }
        // The endpoint takes no paging or filter parameters; whatever list the service returns is
        // sent whole.
        List<OpenIDDTO> rs = openIDService.queryOpenID();
        return Utils.success(rs);
    }

    /**
     * Query the openIDs bound to the current user.
     *
     * @return openID list
     * @throws Exception failure
     */
    @GetMapping("/openID/bind")
    @ApiOperation("query all openID.")
    public Result<List<OpenIDDTO>> queryOpenIDByUser() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/openID/bind");
        }
        // No user id is passed; the service resolves the current user itself.
        List<OpenIDDTO> rs = openIDService.queryOpenIDByUser();
        return Utils.success(rs);
    }


}
