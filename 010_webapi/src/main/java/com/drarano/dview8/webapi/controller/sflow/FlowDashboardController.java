/*
 * Serves five POST endpoints under /dview8/api/sflow, each returning one dashboard "top" view of
 * sFlow traffic: applications, quality of service, protocols, conversations or endpoints. Every
 * handler reads the same FlowDeviceInDto filter from the JSON body, logs it and passes it
 * unchanged to the matching FlowDashboardService method, returning that method's Result as is.
 * Shiro checks the Dashboard_Analysis_SFlowRead permission before any of these handlers runs.
 */
package com.drarano.dview8.webapi.controller.sflow;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.sflow.FlowDeviceInDto;
import com.drarano.dview8.webapi.service.sflow.FlowDashboardService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * SFlow dashboard controller
 *
 **/
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "sFlow Dashboard", description = "sFlow dashboard")
public class FlowDashboardController {
    private static final Logger log = LoggerFactory.getLogger(FlowDashboardController.class);

    /**
     * Injected by Spring; it holds all the query logic, so the handlers here only log and
     * delegate.
     */
    @Autowired
    private FlowDashboardService flowDashboardService;


    @RequiresPermissions("Dashboard_Analysis_SFlowRead")
    @PostMapping("/sflow/application_dash")
    @ApiOperation(value = "Query application top")
    public Result<Map<String, Object>> listDashApplication(@Valid @RequestBody @ApiParam("input param")
    FlowDeviceInDto flowDeviceInDto) throws Exception {
      log.info("show application top--{}", flowDeviceInDto);
      Result<Map<String, Object>> rs = flowDashboardService.listDashApplication(flowDeviceInDto);
        return rs;
    }


    @RequiresPermissions("Dashboard_Analysis_SFlowRead")
    @PostMapping("/sflow/qos_dash")
    @ApiOperation(value = "Query quality of service top")
    public Result<Map<String, Object>> queryDashTopQoS(@Valid @RequestBody @ApiParam("input param")
                                                                 FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("show quality of service top--{}", flowDeviceInDto);
        // The filter object is passed through as received; any defaulting of its fields must
        // happen in the service.
        Result<Map<String, Object>> rs  = flowDashboardService.queryDashTopQoS(flowDeviceInDto) ;
        return rs;
    }


    @RequiresPermissions("Dashboard_Analysis_SFlowRead")
    @PostMapping("/sflow/protocol_dash")
    @ApiOperation(value = "Query protocol traffic top")
    public Result<Map<String, Object>> queryProtocolTraffic(@Valid @RequestBody @ApiParam("input param")
                                                                  FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("show protocol traffic top--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = flowDashboardService.queryProtocolTraffic(flowDeviceInDto);
        return rs;
    }

    @RequiresPermissions("Dashboard_Analysis_SFlowRead")
    @PostMapping("/sflow/conversation_dash")
    @ApiOperation(value = "Query conversation top")
    public Result<Map<String, Object>> queryDashTopConversation(@Valid @RequestBody @ApiParam("input param")
                                                                  FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("show conversation top--{}", flowDeviceInDto);
        // The null start value is replaced straight away by the service call, so the service's
        // Result, null included, is what the client gets.
        Result<Map<String, Object>> rs = null;
        rs = flowDashboardService.queryDashTopConversation(flowDeviceInDto) ;
        return rs;
    }

    @RequiresPermissions("Dashboard_Analysis_SFlowRead")
    @PostMapping("/sflow/endpoints_dash")
    @ApiOperation(value = "Query endpoints top")
    public Result<Map<String, Object>> queryTopEndPoints(@Valid @RequestBody @ApiParam("input param")
                                                                        FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("show endpoints top--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = flowDashboardService.queryTopEndPoints(flowDeviceInDto);
        // The full result is logged only at debug level, because the info line above already
        // records the request.
        log.debug("show endpoints top,result={}", rs);
        return rs;
    }

}
