/*
 * Schedules batch device configuration backup and restore. Both endpoints take the same
 * ConfigTaskInDto and return the Result built by ConfigurationManagementService unchanged. They
 * require different Shiro permissions, BackupWrite and RestoreWrite, so a user can be allowed one
 * operation without the other. There is no validation or exception handling here; service
 * exceptions propagate out.
 */
package com.drarano.dview8.webapi.controller.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.maintenance.ConfigTaskInDto;
import com.drarano.dview8.webapi.service.maintenance.ConfigurationManagementService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *
 * Batch Device Configuration Backup and Restore.
 *
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Maintenance_ConfigurationManagement", description = "Batch Device Configuration Backup and Restore.")
public class ConfigurationManagementController {
	private static final Logger LOG = LoggerFactory.getLogger(ConfigurationManagementController.class);

    @Autowired
    private ConfigurationManagementService configurationManagementService;

    /**
     * Shiro rejects callers lacking BackupWrite before the service is called.
     */
    @RequiresPermissions(value = "Configuration_ConfigManagement_BackupWrite")
    @PostMapping(value = { "/config_backup" })
    @ApiOperation(value = "Backup configFile of devices to System.")
    public Result<Void> addConfigBackup(@ApiParam(value = "Config BackUp Schedule")
                                                      @RequestBody ConfigTaskInDto taskInfoDto) throws Exception {
		LOG.info("Backup configFile of devices to System.");
        Result<Void> rs = null;
        // The service decides both success and failure; this method adds nothing beyond the log
        // line.
        rs = configurationManagementService.addConfigBackup(taskInfoDto);
        return rs;
    }

	/**
	 * Restore needs its own permission; holding backup rights is not enough.
	 */
	@RequiresPermissions(value = "Configuration_ConfigManagement_RestoreWrite")
	@PostMapping(value = {"/config_restore"})
	@ApiOperation(value = "Restore devices'config to Devices.")
	public Result<Void> addConfigRestore(@ApiParam(value = "Config Restore Schedule")
															 @RequestBody ConfigTaskInDto taskInfoDto) throws Exception {
		LOG.info("Restore devices'config to Devices.");
		// The same task DTO type as backup goes to a different service method.
		Result<Void> rs = configurationManagementService.addConfigRestore(taskInfoDto);
		return rs;
	}

}
