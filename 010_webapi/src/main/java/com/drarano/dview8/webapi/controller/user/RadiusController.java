/*
 * REST endpoints under /dview8/api for one RADIUS server setting: save, read and delete. Each
 * handler delegates to RadiusService and wraps the service's value with Utils.success, logging
 * only when LogPrint.urlRequest is set. Shiro requires the RADIUSServerWrite permission for the
 * save and for both deletes, while the read endpoint declares none. A read returns a single
 * RadiusDTO rather than a list.
 */
package com.drarano.dview8.webapi.controller.user;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.user.RadiusDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.user.RadiusService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "Radius", description = "Radius. ")
@RestController
@RequestMapping("/dview8/api")
public class RadiusController {
    private static final Logger log = LoggerFactory.getLogger(RadiusController.class);


    /**
     * Field-injected by Spring; all four handlers delegate to it.
     */
    @Autowired
    private RadiusService radiusService;

    @RequiresPermissions("System_UserManagement_RADIUSServerWrite")
    @PostMapping("/radius")
    @ApiOperation("sava Radius.")
    public Result<RadiusDTO> savaRadius(@ApiParam("Radius informations.") @RequestBody RadiusDTO input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/radius ,param--{}", input);
        }
        RadiusDTO rs = radiusService.savaRadius(input);
        return Utils.success(rs);
    }


    @GetMapping("/radius")
    @ApiOperation("get Radius.")
    public Result<RadiusDTO> getRadius() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/radius/all start!");
        }
        // The service's one RadiusDTO is returned without any request parameters.
        RadiusDTO rs = radiusService.getRadius();
        if (LogPrint.urlRequest) {
            log.info("Call service/radius/all  end!");
        }
        return Utils.success(rs);
    }

    @Deprecated
    @RequiresPermissions("System_UserManagement_RADIUSServerWrite")
    @DeleteMapping("/radius")
    @ApiOperation("Delete Radius.")
    public Result<Void> _removeRadiusById(@ApiParam("Radius Id.") @RequestBody String id) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/radius start!");
        }
        radiusService.removeRadius(id);
        if (LogPrint.urlRequest) {
            log.info("Call service/radius  end!");
        }
        return Utils.success(null);
    }


    @RequiresPermissions("System_UserManagement_RADIUSServerWrite")
    @DeleteMapping("/radius/all")
    @ApiOperation("query Radius.")
    public Result<Void> removeRadius() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/radius/all start!");
        }
        radiusService.removeRadius();
        if (LogPrint.urlRequest) {
            log.info("Call service/radius/all  end!");
        }
        return Utils.success(null);
    }

}
