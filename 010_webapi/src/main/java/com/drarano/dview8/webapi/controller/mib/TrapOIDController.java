/*
 * Exposes REST endpoints under /dview8/api to create, modify, remove and query trap OID
 * definitions, and to build them in reverse from a trap item. Each handler checks nothing beyond
 * an optional empty or null input, then passes the request straight to TrapOIDService and wraps
 * the service's answer with Utils.success. Endpoints that change data require the TrapLogWrite
 * permission and the paged query requires TrapLogRead, while the single-record and by-oid lookups
 * carry no permission annotation. Request logging happens only while the LogPrint.urlRequest flag
 * is set, and the injected service is the only state the class holds.
 */
package com.drarano.dview8.webapi.controller.mib;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.mib.TrapOIDDto;
import com.drarano.dview8.common.dto.template.TrapOIDItemDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.alarm.TrapOidInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.alarm.TrapOIDService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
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

@RestController
@RequestMapping( "/dview8/api" )
@Api( tags = "Trap OID", description = "Trap OID Restful API." )
public class TrapOIDController
{

    /**
     * Writes output only while LogPrint.urlRequest is true, so request logging can be switched off
     * without changing these handlers.
     */
    private static final Logger log = LoggerFactory.getLogger(TrapOIDController.class);

    /**
     * Injected by Spring, and every handler delegates its real work to it.
     */
    @Autowired
    private TrapOIDService trapOIDService;

    /**
     * Bulk create: the body is a JSON array of TrapOIDDto, and the list the service returns,
     * rather than the input, becomes the response payload.
     */
    @RequiresPermissions("Alarm&Notification_trapSyslogEditor_TrapLogWrite")
    @PostMapping( "/trapOIDs" )
    @ApiOperation( value = "Create Trap OIDs." )
    public Result<List<TrapOIDDto>> addTrapOIDs(
            @ApiParam( value = "Trap OIDinformations.") @RequestBody
                    List<TrapOIDDto> inputs) throws Exception
    {
        if (LogPrint.urlRequest) {log.info("Call service/trapOIDs", inputs); }
        // An empty or missing list is returned unchanged as a success, so the service is never
        // called with nothing to insert.
        if(Utils.isEmpty(inputs)){
            return Utils.success(inputs);
        }
        if (LogPrint.urlRequest) {log.info("Call service/trapOIDs", inputs); }
        List<TrapOIDDto> rs = trapOIDService.addTrapOIDs(inputs);
        return Utils.success(rs);
    }

    /**
     * Bulk update with the same contract as the bulk create: the array goes to the service and its
     * returned list is sent back.
     */
    @RequiresPermissions("Alarm&Notification_trapSyslogEditor_TrapLogWrite")
    @PutMapping( "/trapOIDs" )
    @ApiOperation( value = "modify Trap OIDs." )
    public Result<List<TrapOIDDto>> modifyTrapOIDs(
            @ApiParam( value = "Trap OIDinformations.") @RequestBody
                    List<TrapOIDDto> inputs) throws Exception
    {
        if (LogPrint.urlRequest) {log.info("Call service/trapOIDs", inputs); }
        if(Utils.isEmpty(inputs)){
            return Utils.success(inputs);
        }
        if (LogPrint.urlRequest) {log.info("Call service/trapOIDs", inputs); }
        List<TrapOIDDto> rs = trapOIDService.modifyTrapOIDs(inputs);
        return Utils.success(rs);
    }

    /**
     * Bulk delete keyed by ids sent as a JSON array of strings in the DELETE body, not as path or
     * query parameters.
     */
    @RequiresPermissions("Alarm&Notification_trapSyslogEditor_TrapLogWrite")
    @DeleteMapping( "/trapOIDs" )
    @ApiOperation( value = "remove Trap OIDs." )
    public Result<Boolean> removeTrapOIDs(
            @ApiParam( value = "Trap OIDinformations.") @RequestBody
                    List<String> inputs) throws Exception
    {
        if (LogPrint.urlRequest) {log.info("Call service/trapOIDs", inputs); }
        // An empty id list yields a successful response carrying false, so a client cannot tell it
        // apart from a removal the service reported as not done.
        if(Utils.isEmpty(inputs)){
            return Utils.success(false);
        }
        if (LogPrint.urlRequest) {log.info("Call service/trapOIDs", inputs); }
        Boolean rs = trapOIDService.removeTrapOIDs(inputs);
        return Utils.success(rs);
    }

    /**
     * Single delete, with the id taken from the URL path segment and handed to the service as a
     * string.
     */
    @RequiresPermissions("Alarm&Notification_trapSyslogEditor_TrapLogWrite")
    @DeleteMapping( "/trapOID/{id}" )
    @ApiOperation( value = "remove Trap OID." )
    public Result<Boolean> removeTrapOID(
            @ApiParam( value = "Trap OID id.") @PathVariable(value = "id")
                    String input) throws Exception
    {
        if (LogPrint.urlRequest) {log.info("Call service/trapOID/{id} ", input); }
        if(input == null){
            return Utils.success(false);
        }
        if (LogPrint.urlRequest) {log.info("Call service/trapOID/{id} ", input); }
        Boolean rs = trapOIDService.removeTrapOID(input);
        return Utils.success(rs);
    }

    /**
     * Single update; the service's returned DTO becomes the payload.
     */
    @RequiresPermissions("Alarm&Notification_trapSyslogEditor_TrapLogWrite")
    @PutMapping( "/trapOID" )
    @ApiOperation( value = "odify Trap OID." )
    public Result<TrapOIDDto> modifyTrapOID(
            @ApiParam( value = "Trap OIDinformations.") @RequestBody
                    TrapOIDDto input) throws Exception
    {
        if (LogPrint.urlRequest) {log.info("Call service/trapOID", input); }
        // A missing body is echoed back as a successful null payload, and the service is skipped.
        if(input == null){
            return Utils.success(input);
        }
        if (LogPrint.urlRequest) {log.info("Call service/trapOID", input); }
        TrapOIDDto rs = trapOIDService.modifyTrapOID(input);
        return Utils.success(rs);
    }

    /**
     * Single create, guarded by the same null-body short-circuit as the single update.
     */
    @RequiresPermissions("Alarm&Notification_trapSyslogEditor_TrapLogWrite")
    @PostMapping( "/trapOID" )
    @ApiOperation( value = "Create Trap OID." )
    public Result<TrapOIDDto> addTrapOID(
            @ApiParam( value = "Trap OIDinformations.") @RequestBody
                    TrapOIDDto input) throws Exception
    {
        if (LogPrint.urlRequest) {log.info("Call service/trapOID", input); }
        if(input == null){
            return Utils.success(input);
        }
        if (LogPrint.urlRequest) {log.info("Call service/trapOID", input); }
        TrapOIDDto rs = trapOIDService.addTrapOID(input);
        return Utils.success(rs);
    }

    /**
     * Lookup by id; unlike the write endpoints it has no permission annotation, so any caller who
     * gets past the filters can reach it.
     */
    @GetMapping( "/trapOID/{id}" )
    @ApiOperation( value = "Create Trap OID." )
    public Result<TrapOIDDto> queryTrapOID(
            @ApiParam( value = "Trap OID Id.") @PathVariable(value = "id")
                    String input) throws Exception
    {
        if (LogPrint.urlRequest) {log.info("Call service/trapOID", input); }
        // An empty id returns a freshly constructed, blank TrapOIDDto instead of calling the
        // service.
        if(Utils.isEmpty(input)){
            return Utils.success(new TrapOIDDto());
        }
        if (LogPrint.urlRequest) {log.info("Call service/trapOID", input); }
        TrapOIDDto rs = trapOIDService.queryTrapOID(input);
        return Utils.success(rs);
    }

    /**
     * Returns every TrapOID record the service matches to the given oid. There is no empty-input
     * guard, so the path value always reaches the service.
     */
    @GetMapping( "/trapOID/trapEvent/{oid}" )
    @ApiOperation( value = "query Trap OID by oid." )
    public Result<List<TrapOIDDto>> queryTrapOIDByOid(
            @ApiParam( value = "Trap OID oid.") @PathVariable(value = "oid")
                    String input) throws Exception
    {
        if (LogPrint.urlRequest) {log.info("Call service/trapOID", input); }
        List<TrapOIDDto> rs = trapOIDService.queryTrapOIDByOid(input);
        return Utils.success(rs);
    }

    /**
     * Paged query that needs only read permission; PagesInDto carries the paging settings together
     * with a TrapOidInDto filter, and the service builds the PageOutDto.
     */
    @RequiresPermissions("Alarm&Notification_trapSyslogEditor_TrapLogRead")
    @PostMapping( "/trapOID/page" )
    @ApiOperation( value = "query page Trap OIDs." )
    public Result<PageOutDto<TrapOIDDto>> queryTrapOIDByPage(
            @ApiParam( value = "Trap OIDinformations.") @RequestBody
                    PagesInDto<TrapOidInDto> input) throws Exception
    {
        if (LogPrint.urlRequest) {log.info("Call service/trapOID/page", input); }
        PageOutDto<TrapOIDDto> rs = trapOIDService.queryTrapOIDByPage(input);
        return Utils.success(rs);
    }

    /**
     * Generates trap OID records from one TrapOIDItemDTO and returns the created list. The input
     * is passed through without validation.
     */
    @RequiresPermissions("Alarm&Notification_trapSyslogEditor_TrapLogWrite")
    @PostMapping( "/trapOIDs/reversely" )
    @ApiOperation( value = "Create Trap OIDs reversely." )
    public Result<List<TrapOIDDto>> addTrapOIDsReversely(@ApiParam( value = "TrapOidItem") @RequestBody
                                                                             TrapOIDItemDTO input) throws Exception{
        if (LogPrint.urlRequest) {log.info("Call service/trapOIDs/reversely, input-{}", input); }
        List<TrapOIDDto> rs = trapOIDService.addTrapOIDsReversely(input);
        return Utils.success(rs);
    }

    /**
     * Companion to the reverse create: it takes the same TrapOIDItemDTO, and the service decides
     * the keys and values of the returned map.
     */
    @RequiresPermissions("Alarm&Notification_trapSyslogEditor_TrapLogWrite")
    @PostMapping( "/trapOIDs/reversely/check" )
    @ApiOperation( value = "Check Trap OIDs reversely." )
    public Result<Map<String, Object>> addTrapOIDsReverselyCheck(@ApiParam(value = "TrapOidItem") @RequestBody
                                                         TrapOIDItemDTO input) throws Exception{
        if (LogPrint.urlRequest) {log.info("Call service/trapOIDs/reversely/check, input-{}", input); }
        Map<String, Object> rs = trapOIDService.addTrapOIDsReverselyCheck(input);
        return Utils.success(rs);
    }
}
