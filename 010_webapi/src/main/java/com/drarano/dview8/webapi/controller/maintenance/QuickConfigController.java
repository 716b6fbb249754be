/*
 * Exposes two quick device configuration endpoints under /dview8/api. POST creates a quick
 * configuration task and PUT updates one. Both require the QuickConfigurationWrite permission, log
 * the action, pass the QuickConfigInDTO body to QuickConfigService and return its Result
 * unchanged.
 */
package com.drarano.dview8.webapi.controller.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.maintenance.QuickConfigInDTO;
import com.drarano.dview8.webapi.service.maintenance.QuickConfigService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Maintenance_QuickConfig", description = "Quick Device Configuration.")
public class QuickConfigController {

    private static final Logger log = LoggerFactory.getLogger(QuickConfigController.class);

    /**
     * Injected by Spring; the only collaborator, and both handlers delegate to it.
     */
    @Autowired
    private QuickConfigService quickConfigService;

    /**
     * POST creates a task that applies the given configuration to the devices described in the
     * body.
     */
    @RequiresPermissions("Configuration_BatchConfiguration_QuickConfigurationWrite")
    @PostMapping("/quick_config")
    @ApiOperation("Add Quick Configuration To Devices.")
    public Result<Void> createQuickConfigTask(@ApiParam("Configuration and Devices.") @RequestBody QuickConfigInDTO quickConfigDTO) throws Exception {
        log.info("Add Quick Configuration to devices");
        Result<Void> rs = quickConfigService.createQuickConfigTask(quickConfigDTO);
        return rs;
    }

    /**
     * PUT uses the same body type and permission as creation but calls the service's update method
     * instead.
     */
    @RequiresPermissions("Configuration_BatchConfiguration_QuickConfigurationWrite")
    @PutMapping("/quick_config")
    @ApiOperation("Update Quick Configuration.")
    public Result<Void> updateQuickConfig(@ApiParam("Quick Config InDto.") @RequestBody QuickConfigInDTO quickConfigDTO) throws Exception {
        log.info("Update Quick Configuration.");
        Result<Void> rs = quickConfigService.updateQuickConfig(quickConfigDTO);
        return rs;
    }
}
