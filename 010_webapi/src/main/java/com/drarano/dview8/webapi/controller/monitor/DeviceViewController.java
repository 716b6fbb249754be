/*
 * Exposes REST endpoints under /dview8/api/deviceView that count, page through and export
 * monitored devices by category: all devices, switches, wireless controllers, APs, hosts and other
 * devices, plus per-switch sFlow and PoE interface lists. Each paged handler runs the same steps:
 * Shiro checks the Monitor_DeviceViewRead permission, and Spring binds and validates the JSON body
 * into a PagesInDto<NetworkInDto>. The handler then returns an INVALID_VALUE failure if there are
 * field errors, optionally logs the request, and hands the input to DeviceViewService. Query
 * handlers wrap the service result with Utils.success, while export handlers return nothing and
 * let the service write straight into the HttpServletResponse. The only state the handlers share
 * is the logger and the injected service.
 */
package com.drarano.dview8.webapi.controller.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewAPOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewDeviceCountOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewHostOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewOtherOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewPoeOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSflowOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSwitchOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewWirelessOutDto;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Monitor_DeviceView", description = "Device Monitor Information.")
public class DeviceViewController {
    private static final Logger log = LoggerFactory.getLogger(DeviceViewController.class);

    /**
     * The single collaborator every handler delegates to. The controller keeps no per-request
     * state of its own, so each handler's result depends only on its input and this service.
     */
    @Autowired
    private DeviceViewService deviceViewService;

    /**
     * Takes a bare JSON array of network ids rather than a PagesInDto, and returns one count
     * object instead of a page. It declares no BindingResult, so a validation failure is raised by
     * Spring as an exception instead of being returned as an INVALID_VALUE Result like in the
     * paged handlers.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/count")
    @ApiOperation(value = "Paging and querying switch device information according to conditions.")
    public Result<DeviceViewDeviceCountOutDto> listDeviceCriteriasCount(@Valid @ApiParam("count device.") @RequestBody List<String> networkIds)
            throws Exception {
        // Request bodies are written to the info log only while the LogPrint.urlRequest switch is
        // on, so normal traffic does not flood the log.
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/count -{}", networkIds);
        }
        DeviceViewDeviceCountOutDto rs = deviceViewService.countDevice(networkIds);
        return Utils.success(rs);
    }

    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/all")
    @ApiOperation(value = "Paging and querying switch device information according to conditions.")
    public Result<PageOutDto<DeviceViewDeviceOutDto>> listDeviceCriterias(@Valid @ApiParam("Query device.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult) throws Exception {
        // BindingResult must stay directly after the @Valid @RequestBody parameter. That placement
        // makes Spring hand the validation errors to this method instead of throwing, and this
        // check then reports only the first field error's default message, with the INVALID_VALUE
        // tag.
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceView/all failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/all -{}", input);
        }
        // The whole PagesInDto, with its filter entity, page number, page size and sorts, goes to
        // the service unchanged, so paging and filtering are decided there, not here.
        PageOutDto<DeviceViewDeviceOutDto> rs = deviceViewService.getAllDevice(input);
        return Utils.success(rs);
    }

    /**
     * Accepts the same PagesInDto<NetworkInDto> body as /deviceView/all but returns void, because
     * exportAllDevice writes the output into the response itself. Code added here must not write
     * to or commit the response before that call.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/all/export")
    @ApiOperation(value = "export switch device information ")
    public void exportDeviceCriterias(@Valid @ApiParam("export device.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult, HttpServletResponse response) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/all/export -{}", input);
        }
        // The response object is owned by the service for the rest of the request; any exception
        // thrown here propagates out of the handler.
        deviceViewService.exportAllDevice(input, response);
    }

    /**
     * Switch listing with the standard paged flow; the switch endpoints below share this body and
     * result type and differ only in the service method they call.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/switch")
    @ApiOperation(value = "Paging and querying switch device information according to conditions.")
    public Result<PageOutDto<DeviceViewSwitchOutDto>> listDeviceSwithCriterias(@Valid @ApiParam("Query switch.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceView/switch failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/switch -{}", input);
        }
        PageOutDto<DeviceViewSwitchOutDto> rs = deviceViewService.getSwitchDevice(input);
        return Utils.success(rs);
    }

    /**
     * Same request and result types as /deviceView/switch, but delegates to
     * getSwitchDeviceLowFreq. The rows are still DeviceViewSwitchOutDto, so a client can use one
     * parser for all switch variants.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/switch/lowFreq")
    @ApiOperation(value = "Paging and querying switch device information according to conditions.")
    public Result<PageOutDto<DeviceViewSwitchOutDto>> listDeviceSwithCriteriasLowFreq(
            @Valid @ApiParam("Query switch.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceView/switch/lowFreq failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/switch -{}", input);
        }
        PageOutDto<DeviceViewSwitchOutDto> rs = deviceViewService.getSwitchDeviceLowFreq(input);
        return Utils.success(rs);
    }

    /**
     * Counterpart of the low-frequency handler that calls getSwitchDeviceHighFreq, with identical
     * validation and error handling.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/switch/highFreq")
    @ApiOperation(value = "Paging and querying switch device information according to conditions.")
    public Result<PageOutDto<DeviceViewSwitchOutDto>> listDeviceSwithCriteriasHighFreq(
            @Valid @ApiParam("Query switch.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceView/switch/highFreq failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/switch -{}", input);
        }
        PageOutDto<DeviceViewSwitchOutDto> rs = deviceViewService.getSwitchDeviceHighFreq(input);
        return Utils.success(rs);
    }

    /**
     * Another switch variant, routed to getSwitchDeviceClientNumber, with the same paged input and
     * DeviceViewSwitchOutDto rows.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/switch/clientNumber")
    @ApiOperation(value = "Paging and querying switch device information according to conditions.")
    public Result<PageOutDto<DeviceViewSwitchOutDto>> listDeviceSwithCriteriaClientNumber(
            @Valid @ApiParam("Query switch.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceView/switch/clientNumber failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/switch/clientNumber -{}", input);
        }
        PageOutDto<DeviceViewSwitchOutDto> rs = deviceViewService.getSwitchDeviceClientNumber(input);
        return Utils.success(rs);
    }

    /**
     * Export counterpart of /deviceView/switch: the service streams the result into the response,
     * so no Result envelope is returned.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/switch/export")
    @ApiOperation(value = "Export the switch equipment information according to the conditions.")
    public void exportsDeviceSwithCriterias(@Valid @ApiParam("export switch.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult, HttpServletResponse response) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/switch/export  -{}", input);
        }
        deviceViewService.exportSwitchDevice(input, response);
    }

    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping("/deviceView/switch/sflow/interface/{deviceId}")
    @ApiOperation(value = "querying switch device sflow interface information according to conditions.")
    public Result<List<DeviceViewSflowOutDto>> listDeviceSflowCriterias(
            @ApiParam("Device id.") @PathVariable("deviceId") String deviceId)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/switch/sflow/interface -{}", deviceId);
        }
        // Returns a plain list wrapped in Result, not a PageOutDto, so this endpoint has no paging
        // or sort parameters.
        List<DeviceViewSflowOutDto> rs = deviceViewService.listDeviceSflowCriterias(deviceId);
        return Utils.success(rs);
    }

    @Deprecated
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping("/deviceView/switch/poe/interface/on/{deviceId}")
    @ApiOperation(value = "querying switch device poe interface information according to conditions.")
    public Result<List<DeviceViewPoeOutDto>> listDevicePoeCriterias(@ApiParam("Device id.") @PathVariable("deviceId") String deviceId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/switch/poe/interface/on -{}", deviceId);
        }
        List<DeviceViewPoeOutDto> rs = deviceViewService.listDevicePoeCriterias(deviceId);
        return Utils.success(rs);
    }

    /**
     * Wireless controller listing, following the same validate, log and delegate flow as the other
     * paged handlers.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/wireless/controller")
    @ApiOperation(value = "Paging and querying wireless device information according to conditions.")
    public Result<PageOutDto<DeviceViewWirelessOutDto>> listDevicesWirelessCriterias(
            @Valid @ApiParam("Query wireless controller.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceView/wireless/controller failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/wireless/controller -{}", input);
        }
        PageOutDto<DeviceViewWirelessOutDto> rs = deviceViewService.getWirelessDevice(input);
        return Utils.success(rs);
    }

    /**
     * Export for wireless controllers, which writes through the response like the other export
     * handlers.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/wireless/controller/export")
    @ApiOperation(value = " Export the switch wireless device information according to conditions.")
    public void exportDevicesWirelessCriterias(
            @Valid @ApiParam("export wireless controller.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult, HttpServletResponse response)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/wireless/controller/export -{}", input);
        }
        deviceViewService.exportWirelessDevice(input, response);
    }

    /**
     * AP listing, whose pages hold DeviceViewAPOutDto rows.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/wireless/ap")
    @ApiOperation(value = "Paging and querying ap device information according to conditions.")
    public Result<PageOutDto<DeviceViewAPOutDto>> listDevicesAPCriterias(
            @Valid @ApiParam("Query AP.") @RequestBody PagesInDto<NetworkInDto> input, BindingResult bindingResult)
            throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceView/wireless/ap failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/wireless/ap -{}", input);
        }
        PageOutDto<DeviceViewAPOutDto> rs = deviceViewService.getAPDevice(input);
        return Utils.success(rs);
    }

    /**
     * AP export; getAPDevice and exportAPDevice receive the same input type.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/wireless/ap/export")
    @ApiOperation(value = "export ap device information according to conditions.")
    public void exportDevicesAPCriterias(
            @Valid @ApiParam("export AP.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult, HttpServletResponse response)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/wireless/ap/export -{}", input);
        }
        deviceViewService.exportAPDevice(input, response);
    }

    /**
     * Host listing with the standard paged flow and DeviceViewHostOutDto rows.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/host")
    @ApiOperation(value = "Paging and querying host device information according to conditions.")
    public Result<PageOutDto<DeviceViewHostOutDto>> listDevicesHostCriterias(
            @Valid @ApiParam("Query Host.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult)
            throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceView/host failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/host -{}", input);
        }
        PageOutDto<DeviceViewHostOutDto> rs = deviceViewService.getHostDevice(input);
        return Utils.success(rs);
    }

    /**
     * Host export, delegating to exportHostDevice with the request input and the response.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/host/export")
    @ApiOperation(value = "export host device information according to conditions.")
    public void exportDevicesHostCriterias(
            @Valid @ApiParam("export Host.") @RequestBody PagesInDto<NetworkInDto> input,
            BindingResult bindingResult, HttpServletResponse response)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/host/export -{}", input);
        }
        deviceViewService.exportHostDevice(input, response);
    }

    /**
     * Listing for devices in the "other" category, with the same validation and INVALID_VALUE
     * handling as the other listings.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/other")
    @ApiOperation(value = "Paging and querying other device information according to conditions.")
    public Result<PageOutDto<DeviceViewOtherOutDto>> listDevicesOtherCriterias(
            @Valid @ApiParam("Query other.") @RequestBody PagesInDto<NetworkInDto> input, BindingResult bindingResult)
            throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceView/other failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/other -{}", input);
        }
        PageOutDto<DeviceViewOtherOutDto> rs = deviceViewService.getOtherDevice(input);
        return Utils.success(rs);
    }

    /**
     * Export for the "other" category; as with every export here, the HTTP output comes from the
     * service.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping("/deviceView/other/export")
    @ApiOperation(value = "export other device information according to conditions.")
    public void exportDevicesOtherCriterias(
            @Valid @ApiParam("export other.") @RequestBody PagesInDto<NetworkInDto> input, BindingResult bindingResult, HttpServletResponse response)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service /deviceView/other/export -{}", input);
        }
        deviceViewService.exportOtherDevice(input, response);
    }


}
