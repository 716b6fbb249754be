/*
 * Serves the per-device sFlow analyser views under /dview8/api/sflow: interface indexes grouped by
 * device, top lists and paged tables for applications, sources, destinations, QoS, protocols and
 * conversations, a conversation detail view and a report export. Top-list endpoints pass a
 * FlowDeviceInDto body straight to FlowDeviceService. Paged endpoints take a PagesInDto wrapper,
 * split it into filter entity, page number, page size and sort map, and pass those four values as
 * separate arguments. Every handler except the export requires Monitor_SFlowAnalyserRead. The
 * service returns each Result ready-made, except for the paged source view, whose plain map is
 * wrapped here.
 */
package com.drarano.dview8.webapi.controller.sflow;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.report.ReportExportInDto;
import com.drarano.dview8.webapi.dto.input.sflow.FlowDeviceInDto;
import com.drarano.dview8.webapi.dto.output.sflow.DeviceIfindexOutDto;
import com.drarano.dview8.webapi.service.sflow.FlowDeviceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * SFlow device controller
 *
 **/
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "sFlowDevice", description = "sFlow device")
public class FlowDeviceController {
    private static final Logger log = LoggerFactory.getLogger(FlowDeviceController.class);

    /**
     * The only collaborator; every query and the export are delegated to it, so this class holds
     * no state of its own.
     */
    @Autowired
    private FlowDeviceService flowDeviceService;

    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/device_index")
    @ApiOperation(value = "query index group by device")
    public Result<List<DeviceIfindexOutDto>> queryIndexByDevice(@Valid @RequestBody @ApiParam("input param")
                                                                        FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("REST-API: query index group by device--{}", flowDeviceInDto);
        // Only the network ids and the choose type go to the service; other fields of the filter
        // are not passed on by this endpoint.
        List<String> networkIds = flowDeviceInDto.getNetworkIds();
        String chooseType = flowDeviceInDto.getChooseType();
        Result<List<DeviceIfindexOutDto>> rs = null;
        rs = flowDeviceService.queryIndexByDevice(networkIds, chooseType);
        return rs;
    }


    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/application")
    @ApiOperation(value = "Query application top by device")
    public Result<Map<String, Object>> listApplication(@Valid @RequestBody @ApiParam("input param")
                                                            FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("show  application top by device--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = null;
        // The application top list comes from the service's general chart query,
        // querySflowChartDatas, not from a method named for applications.
        rs = flowDeviceService.querySflowChartDatas(flowDeviceInDto);
        return rs;
    }

    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/application/page")
    @ApiOperation(value = "Query application top by device")
    public Result<Map<String, Object>> pageApplication(@Valid @RequestBody @ApiParam("input param")
                                                            PagesInDto<FlowDeviceInDto> flowDeviceInDto) throws Exception {
        log.info("show  application top by device--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = null;

        // The paging values and sort map are read from the wrapper, and the filter from its
        // entity; with page number 2 and page size 20 this leads to pageApplication(entity, 2, 20,
        // sorts). Any range or null checks on these values are left to the service.
        Integer pageSize = flowDeviceInDto.getPageSize();
        Integer pageNo = flowDeviceInDto.getPageNo();
        FlowDeviceInDto entity = flowDeviceInDto.getEntity();
        Map<String, String> sorts = flowDeviceInDto.getSorts();

        rs = flowDeviceService.pageApplication(entity,pageNo,pageSize,sorts);
        return rs;
    }

    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/source")
    @ApiOperation(value = "Query device source top")
    public Result<Map<String, Object>> listSource(@Valid @RequestBody @ApiParam("input param")
                                                          FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("show source top by device --{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = null;
        // Source, destination, QoS and protocol each have a top-list endpoint taking the bare
        // filter and a paged endpoint under a /page path taking the wrapper.
        rs = flowDeviceService.queryDeviceSource(flowDeviceInDto);
        return rs;
    }

    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/source/page")
    @ApiOperation(value = "Query device source top")
    public Result<Map<String, Object>> pageSource(@Valid @RequestBody @ApiParam("input param")
                                                      PagesInDto<FlowDeviceInDto> flowDeviceInDto) throws Exception {
        log.info("show source top by device --{}", flowDeviceInDto);
        Map<String, Object> sflowDeviceTrafficMap = null;

        Integer pageSize = flowDeviceInDto.getPageSize();
        Integer pageNo = flowDeviceInDto.getPageNo();
        FlowDeviceInDto entity = flowDeviceInDto.getEntity();
        Map<String, String> sorts = flowDeviceInDto.getSorts();

        // pageDeviceSource returns a plain map rather than a Result, so this endpoint wraps it
        // with Utils.success itself, unlike the other paged handlers.
        sflowDeviceTrafficMap = flowDeviceService.pageDeviceSource(entity,pageNo,pageSize,sorts);
        return Utils.success(sflowDeviceTrafficMap);
    }


    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/destination")
    @ApiOperation(value = "Query destination top by device")
    public Result<Map<String, Object>> queryDestination(@Valid @RequestBody @ApiParam("input param")
                                                        FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("show destination top by device--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = null;
        rs = flowDeviceService.queryDeviceDestination(flowDeviceInDto);
        return rs;

    }

    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/destination/page")
    @ApiOperation(value = "Query destination top by device")
    public Result<Map<String, Object>> pageDestination(@Valid @RequestBody @ApiParam("input param")
                                                           PagesInDto<FlowDeviceInDto> flowDeviceInDto) throws Exception {
        log.info("show destination top by device--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = null;
        Integer pageSize = flowDeviceInDto.getPageSize();
        Integer pageNo = flowDeviceInDto.getPageNo();
        FlowDeviceInDto entity = flowDeviceInDto.getEntity();
        Map<String, String> sorts = flowDeviceInDto.getSorts();
        // Destination paging follows the same split of wrapper fields as the application and
        // source pages.
        rs = flowDeviceService.pageDestination(entity,pageNo,pageSize,sorts);
        return rs;

    }


    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/qos")
    @ApiOperation(value = "Query quality of service top by device")
    public Result<Map<String, Object>> queryTopQoS(@Valid @RequestBody @ApiParam("input param")
                                                       FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("show  quality of service top by device--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = null;
        // Non-paged QoS top list; the paged table for the same data is served by pageQoS at
        // /sflow/qos/page.
        rs = flowDeviceService.queryDeviceTopQoS(flowDeviceInDto);
        return rs;
    }

    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/protocol")
    @ApiOperation(value = "Query  protocol sflow top by device")
    public Result<Map<String, Object>> queryTopProtocol(@Valid @RequestBody @ApiParam("input param")
                                                                  FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("show  protocol sflow top by device--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = null;
        // Non-paged protocol top list; pageSflowProtocol serves the paged table for the same data
        // through queryDevicePageProtocol.
        rs = flowDeviceService.queryDeviceTopProtocol(flowDeviceInDto);
        return rs;
    }

    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/protocol/page")
    @ApiOperation(value = "Query protocol sflow by device")
    public Result<Map<String, Object>> pageSflowProtocol(@Valid @RequestBody @ApiParam("input param")
                                                                   PagesInDto<FlowDeviceInDto> flowDeviceInDto) throws Exception {
        log.info("show  protocol sflow  by page--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = null;
        Integer pageSize = flowDeviceInDto.getPageSize();
        Integer pageNo = flowDeviceInDto.getPageNo();
        FlowDeviceInDto entity = flowDeviceInDto.getEntity();
        Map<String, String> sorts = flowDeviceInDto.getSorts();
        rs = flowDeviceService.queryDevicePageProtocol(entity,pageNo,pageSize,sorts);
        return rs;
    }

    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/qos/page")
    @ApiOperation(value = "Query quality of service top by device")
    public Result<Map<String, Object>> pageQoS(@Valid @RequestBody @ApiParam("input param")
                                                      PagesInDto<FlowDeviceInDto> flowDeviceInDto) throws Exception {
        log.info("show  quality of service  by page--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = null;
        Integer pageSize = flowDeviceInDto.getPageSize();
        Integer pageNo = flowDeviceInDto.getPageNo();
        FlowDeviceInDto entity = flowDeviceInDto.getEntity();
        Map<String, String> sorts = flowDeviceInDto.getSorts();
        rs = flowDeviceService.queryDevicePageQoS(entity,pageNo,pageSize,sorts);
        return rs;
    }


    /**
     * Conversations are paged at /sflow/conversation with no /page suffix, and this is the only
     * handler in the class that takes a BindingResult.
     */
    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/conversation")
    @ApiOperation(value = "Query conversation top by device")
    public Result<Map<String, Object>> pageConversation(@Valid @RequestBody @ApiParam("input param")
                                                                                 PagesInDto<FlowDeviceInDto> flowDeviceInDtos, BindingResult bindingResult) throws Exception {

        // Because a BindingResult follows the @Valid body, Spring stores validation errors here
        // instead of throwing. This check therefore does the rejecting: it logs the first field
        // error's message and returns it as an INVALID_VALUE failure without calling the service.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        log.info("show conversation top by device--{}", flowDeviceInDtos);
        Integer pageSize = flowDeviceInDtos.getPageSize();
        Integer pageNo = flowDeviceInDtos.getPageNo();
        FlowDeviceInDto flowDeviceInDto = flowDeviceInDtos.getEntity();
        Map<String,String> sorts = flowDeviceInDtos.getSorts();
        Result<Map<String, Object>> rs = null;
        rs = flowDeviceService.pageConversation(flowDeviceInDto,pageNo,pageSize,sorts);

        return rs;
    }


    @RequiresPermissions("Monitor_SFlowAnalyserRead")
    @PostMapping("/sflow/conversation/detail")
    @ApiOperation(value = "Query conversation detail")
    public Result<Map<String, Object>> queryConversationDetail(@Valid @RequestBody @ApiParam("input param")
                                                                 FlowDeviceInDto flowDeviceInDto) throws Exception {
        log.info("show conversation detail param--{}", flowDeviceInDto);
        Result<Map<String, Object>> rs = null;
        // The detail view takes the bare filter rather than a paging wrapper, so the service gets
        // no page number, size or sorts.
        rs = flowDeviceService.queryConversationDetail(flowDeviceInDto);

        return rs;
    }

    @PostMapping(value = "/report/export")
    @ApiOperation(value = "export report")
    @SuppressWarnings("unchecked")
    public <T> void reportExport(@RequestBody ReportExportInDto<T> reportExportInDto, HttpServletResponse response) throws Exception {
       // The type parameter T is only carried through to ReportExportInDto; this method never
       // inspects the request's contents itself.
       log.info("export report--{}", reportExportInDto);
       flowDeviceService.reportExport(reportExportInDto,response);
    }


}
