/*
 * Serves paged listings and exports of running processes and installed software for host devices,
 * under the same Monitor_DeviceViewRead permission as the device view. The listing handlers
 * validate the body, unpack the PagesInDto into a filter entity, page number, page size and sort
 * map, and pass these to HostService as separate arguments. The export handlers instead pass the
 * whole PagesInDto together with the HttpServletResponse. Each resource has a plain and an "/all"
 * listing that differ only in which service method they call.
 */
package com.drarano.dview8.webapi.controller.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.monitor.RunProcessDTO;
import com.drarano.dview8.common.dto.monitor.SoftwareDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.monitor.HostService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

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

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Host", description = "Host Information.")
public class HostController {
    private static final Logger log = LoggerFactory.getLogger(HostController.class);
    /**
     * The one service every handler calls; the controller itself holds only this reference and the
     * logger.
     */
    @Autowired
    private HostService hostService;

    @Deprecated
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/host/processes")
    @ApiOperation(value = "Paging and querying host processes.")
    public Result<PageOutDto<RunProcessDTO>> listHostProcess(
            @Valid @ApiParam("Query criteria.") @RequestBody PagesInDto<RunProcessDTO> input,
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            // Two placeholders are used here, so both the first field error's message and the
            // caller location from Utils.getLineInfo appear in the log line.
            log.error("Call service /host/processes failed --{},{}",
                    bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/host/processes -{}", input);
        }
        // The entity inside PagesInDto serves as the filter object and is passed as a separate
        // argument; it may be whatever the client sent, including null if the body omitted it.
        RunProcessDTO inDto = input.getEntity();
        Integer pageSize = input.getPageSize();
        Integer pageNo = input.getPageNo();
        Map<String, String> sorts = input.getSorts();

        // The service signature takes pageNo before pageSize, while the locals above read pageSize
        // first. When editing, keep the argument order as written here, since swapping them would
        // still compile with two Integers.
        PageOutDto<RunProcessDTO> rs = hostService.listRunProcess(inDto, pageNo, pageSize, sorts);
        return Utils.success(rs);
    }

    /**
     * Same body, validation and unpacking as /host/processes, but routed to listAllRunProcess.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/host/processes/all")
    @ApiOperation(value = "Paging and querying host processes.")
    public Result<PageOutDto<RunProcessDTO>> listAllHostProcess(
            @Valid @ApiParam("Query criteria.") @RequestBody PagesInDto<RunProcessDTO> input,
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /host/processes/all failed --{},{}",
                    bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/host/processes/all -{}", input);
        }
        RunProcessDTO inDto = input.getEntity();
        Integer pageSize = input.getPageSize();
        Integer pageNo = input.getPageNo();
        Map<String, String> sorts = input.getSorts();

        PageOutDto<RunProcessDTO> rs = hostService.listAllRunProcess(inDto, pageNo, pageSize, sorts);
        return Utils.success(rs);
    }

    /**
     * Software listing that mirrors the process listing, with SoftwareDTO as both the filter
     * entity and the row type.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/host/softwares")
    @ApiOperation(value = "Paging and querying host softwares.")
    public Result<PageOutDto<SoftwareDTO>> listHostSoftware(
            @Valid @ApiParam("Query criteria.") @RequestBody PagesInDto<SoftwareDTO> input,
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /host/softwares failed --{},{}",
                    bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/host/softwares -{}", input);
        }
        SoftwareDTO inDto = input.getEntity();
        Integer pageSize = input.getPageSize();
        Integer pageNo = input.getPageNo();
        Map<String, String> sorts = input.getSorts();

        // As with the process listings, pageNo goes before pageSize, and both are Integers, so the
        // compiler will not catch a swap.
        PageOutDto<SoftwareDTO> rs = hostService.listSoftware(inDto, pageNo, pageSize,sorts);
        return Utils.success(rs);
    }

    /**
     * Software counterpart of /host/processes/all, delegating to listAllSoftware with the same
     * unpacked arguments.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/host/softwares/all")
    @ApiOperation(value = "Paging and querying host softwares.")
    public Result<PageOutDto<SoftwareDTO>> listAllHostSoftware(
            @Valid @ApiParam("Query criteria.") @RequestBody PagesInDto<SoftwareDTO> input,
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /host/softwares/all failed --{},{}",
                    bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/host/softwares/all -{}", input);
        }
        SoftwareDTO inDto = input.getEntity();
        Integer pageSize = input.getPageSize();
        Integer pageNo = input.getPageNo();
        Map<String, String> sorts = input.getSorts();

        PageOutDto<SoftwareDTO> rs = hostService.listAllSoftware(inDto, pageNo, pageSize,sorts);
        return Utils.success(rs);
    }

    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/devices/host/process/export")
    @ApiOperation(value="table export")
    public void hostProcessDataExport(@RequestBody PagesInDto<RunProcessDTO> input,
                                  HttpServletResponse response,
                                  BindingResult bindingResult)
            throws Exception {
        hostService.processExport(input,response);
    }

    /**
     * Software export, built the same way as the process export, with softwareExport receiving the
     * raw input and the response.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/devices/host/software/export")
    @ApiOperation(value="table export")
    public void hostSoftWareDataExport(@RequestBody PagesInDto<SoftwareDTO> input,
                                      HttpServletResponse response,
                                      BindingResult bindingResult)
            throws Exception {
        hostService.softwareExport(input,response);
    }


}
