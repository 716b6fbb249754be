/*
 * Exposes the maintenance tools as REST endpoints under /dview8/api: ICMP ping, SNMP test, trace
 * route, CLI command execution, and create, update, delete and list for saved CLI connections.
 * Each handler carries a Shiro permission annotation, binds the JSON body or path id, hands it
 * straight to MaintenanceToolService and returns that service's Result unchanged. The controller
 * keeps no state beyond the injected service. Ping, SNMP and trace route all take the same
 * PingParamDTO, and only the CLI command endpoint also forwards the servlet request.
 */
package com.drarano.dview8.webapi.controller.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.maintenance.PingParamDTO;
import com.drarano.dview8.common.model.maintenance.CliConnection;
import com.drarano.dview8.common.model.maintenance.PingResult;
import com.drarano.dview8.common.model.maintenance.TraceRouteResult;
import com.drarano.dview8.webapi.service.maintenance.MaintenanceToolService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Maintenance_Tool", description = "Maintenance Tool.")
public class MaintenanceToolController {
    /**
     * Injected by Spring; every handler in this class delegates to this one service.
     */
    @Autowired
    private MaintenanceToolService maintenanceToolService;

    /**
     * Requires only Tools_ICMPPingRead; the service's Result, a list of strings, is returned as
     * is.
     */
    @RequiresPermissions("Tools_ICMPPingRead")
    @PostMapping("/ping")
    @ApiOperation("ping.")
    public Result<List<String>> ping(@ApiParam("ping param.") @RequestBody PingParamDTO param) throws Exception {
        Result<List<String>> rs = maintenanceToolService.ping(param);
        return rs;
    }

    /**
     * Reuses PingParamDTO as the input type, bound here under the name oidInDto, and returns a
     * single PingResult rather than a list.
     */
    @RequiresPermissions("Tools_SNMPTestRead")
    @PostMapping("/snmpPing")
    @ApiOperation("snmp ping.")
    public Result<PingResult> snmpPing(@ApiParam("snmp param.") @RequestBody PingParamDTO oidInDto) throws Exception {
        Result<PingResult> rs = maintenanceToolService.snmpPing(oidInDto);
        return rs;
    }

    /**
     * Same input type as ping, but the result is a list of TraceRouteResult objects instead of
     * plain strings.
     */
    @RequiresPermissions("Tools_TraceRouteRead")
    @PostMapping("/traceRoute")
    @ApiOperation("trace route.")
    public Result<List<TraceRouteResult>> traceRoute(@ApiParam("trace param.") @RequestBody PingParamDTO param) throws Exception {
        Result<List<TraceRouteResult>> rs = maintenanceToolService.traceRoute(param);
        return rs;
    }
    
    /**
     * With Logical.OR, holding either Tools_CLIRead or Tools_CLIWrite is enough; the four
     * connection endpoints below use the same rule.
     */
    @RequiresPermissions(value = {"Tools_CLIRead","Tools_CLIWrite"}, logical = Logical.OR)
    @PostMapping("/maintenance/cli")
    @ApiOperation("cli.")
    public Result<List<String>> cli(@ApiParam("cli param.") @RequestBody PingParamDTO param, HttpServletRequest request) throws Exception {
    	System.out.println("--- in MaintenanceToolController: cli ---");
    	System.out.println("cli command: "+param.getCommand());
        // Unlike the other tools, this call also passes the current HttpServletRequest to the
        // service along with the parameters.
        Result<List<String>> rs = maintenanceToolService.cli(param, request);
        return rs;
    }

    /**
     * POST adds a connection from the body and returns the CliConnection that the service puts in
     * its Result.
     */
    @RequiresPermissions(value = {"Tools_CLIRead","Tools_CLIWrite"}, logical = Logical.OR)
    @PostMapping("/maintenance/cli/connection")
    @ApiOperation("cli connection.")
    public Result<CliConnection> addCliConnection(@ApiParam("cli param.") @RequestBody CliConnection param) throws Exception {
        Result<CliConnection> rs = maintenanceToolService.addCliConnection(param);
        return rs;
    } 
    
    /**
     * PUT takes the same CliConnection body as the add endpoint but returns no payload.
     */
    @RequiresPermissions(value = {"Tools_CLIRead","Tools_CLIWrite"}, logical = Logical.OR)
    @PutMapping("/maintenance/cli/connection")
    @ApiOperation("cli connection.")
    public Result<Void> updateCliConnection(@ApiParam("cli param.") @RequestBody CliConnection param) throws Exception {
        Result<Void> rs = maintenanceToolService.updateCliConnection(param);
        return rs;
    }
    
    /**
     * The connection id comes from the URL path segment, not from a body.
     */
    @RequiresPermissions(value = {"Tools_CLIRead","Tools_CLIWrite"}, logical = Logical.OR)
    @DeleteMapping("/maintenance/cli/connection/{id}")
    @ApiOperation("cli connection.")
    public Result<Void> deleteCliConnection(@ApiParam("cliConnection id.") @PathVariable("id") String id) throws Exception {
        Result<Void> rs = maintenanceToolService.deleteCliConnection(id);
        return rs;
    }
    
    /**
     * Takes no parameters; it returns whatever connection list the service's Result holds.
     */
    @RequiresPermissions(value = {"Tools_CLIRead","Tools_CLIWrite"}, logical = Logical.OR)
    @GetMapping("/maintenance/cli/connection")
    @ApiOperation("cli connection.")
    public Result<List<CliConnection>> queryCliConnections() throws Exception {
        Result<List<CliConnection>> rs = maintenanceToolService.queryCliConnections();
        return rs;
    }
}
