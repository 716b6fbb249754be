/*
 * Exposes REST endpoints that drive the migration of user data from a DView7 database into DView8,
 * and that list DView7 probes and store their upgrade setting. Every handler forwards to
 * MigrationDataService in one call and wraps the result with Utils.success, adding no validation
 * or logging of its own. Calls that act or change state (connect, start, stop, update setting)
 * require D-View7UpgradeWrite, while status, result and probe-list reads require
 * D-View7UpgradeRead. Any required order, such as connecting before starting, is left to the
 * service, because the controller keeps no state besides the injected service.
 */
package com.drarano.dview8.webapi.controller.migration;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.basic.DataMoveInDto;
import com.drarano.dview8.webapi.dto.output.migration.MigrationStatisticsOutDto;
import com.drarano.dview8.webapi.dto.output.system.UpgradeProbesResult;
import com.drarano.dview8.webapi.service.migration.MigrationDataService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping( "/dview8/api" )
@Api( tags = "Data Migration", description = "Data Migration." )
public class MigrantDataController
{

    /**
     * The single collaborator; all migration state lives behind it.
     */
    @Autowired
    private MigrationDataService migrationDataService;

    /**
     * Tests access to the DView7 database using the connection settings in DataMoveInDto and
     * reports the service's boolean outcome.
     */
    @RequiresPermissions("System_D-View7UpgradeWrite")
    @PostMapping( "/migration/userdata/connect" )
    @ApiOperation( value = "Connect dview7 database." )
    public Result<Boolean> migrateConnect(
            @ApiParam( value = "Migration parameter." ) @RequestBody
            DataMoveInDto input ) throws Exception
    {
        boolean rs = migrationDataService.migrateConnect(input);
        return Utils.success(rs);
    }

    /**
     * Asks the service to begin copying user data, using the same DataMoveInDto shape as the
     * connect call.
     */
    @RequiresPermissions("System_D-View7UpgradeWrite")
    @PostMapping( "/migration/userdata/start" )
    @ApiOperation( value = "Start migrate user data of dview7 to dview8." )
    public Result<Boolean> beginMigrateUserData(
            @ApiParam( value = "Migration parameter." ) @RequestBody
            DataMoveInDto input ) throws Exception
    {
        boolean rs = migrationDataService.beginMigrateUserData(input);
        return Utils.success(rs);
    }

    /**
     * A POST with no body. The integer status code comes from the service unchanged, and its
     * meaning is defined there.
     */
    @RequiresPermissions("System_D-View7UpgradeRead")
    @PostMapping( "/migration/userdata/check/status" )
    @ApiOperation( value = "Show migrate user data status." )
    public Result<Integer> checkMigrateUserDataStatus() throws Exception
    {
        Integer rs = migrationDataService.checkMigrateUserDataStatus();
        return Utils.success(rs);
    }

    /**
     * Stop request, which also takes the migration DataMoveInDto body.
     */
    @RequiresPermissions("System_D-View7UpgradeWrite")
    @PostMapping( "/migration/userdata/stop" )
    @ApiOperation( value = "Stop migrate user data of dview7 to dview8." )
    public Result<Boolean> stopMigrateUserData(
            @ApiParam( value = "Migration parameter." ) @RequestBody
            DataMoveInDto input ) throws Exception
    {
        boolean rs = migrationDataService.stopMigrateUserData(input);
        return Utils.success(rs);
    }

    /**
     * Returns the per-item migration statistics the service has gathered.
     */
    @RequiresPermissions("System_D-View7UpgradeRead")
    @GetMapping( "/migration/userdata/result" )
    @ApiOperation( value = "Show migrate user data result." )
    public Result<List<MigrationStatisticsOutDto>> showMigrationResult() throws Exception
    {
        List<MigrationStatisticsOutDto> dataList = migrationDataService.showMigrationResult();
        return Utils.success(dataList);
    }

    /**
     * Lists the DView7 probes recorded in the database, as reported by the service.
     */
    @RequiresPermissions("System_D-View7UpgradeRead")
    @GetMapping( "/dv7probes" )
    @ApiOperation( value = "Show DView7 Probe List in DB." )
    public Result<UpgradeProbesResult> showDv7ProbeList() throws Exception
    {
        UpgradeProbesResult result = migrationDataService.showDv7ProbeList();
        return Utils.success(result);
    }

    /**
     * The autoUpgrade path segment is passed as a raw string, so any parsing of it happens in the
     * service. The response is a success with a null payload.
     */
    @RequiresPermissions("System_D-View7UpgradeWrite")
    @PutMapping( "/dv7probe/{autoUpgrade}" )
    @ApiOperation( value = "Update DView7 Probe Upgrade Settings." )
    public Result<Void> updateDv7ProbeUpgradeSetting(
            @ApiParam( value = "autoUpgrade." ) @PathVariable( "autoUpgrade" )
            String autoUpgrade ) throws Exception
    {
        migrationDataService.updateDv7ProbeUpgradeSetting(autoUpgrade);
        return Utils.success(null);
    }
}
