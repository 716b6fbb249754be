/*
 * Exposes two POST endpoints that filter device interfaces by network ids, both guarded by the
 * Monitor_InterfaceRead permission. One returns a page of interfaces wrapped in a Result; the
 * other hands the servlet response to the service for an export. Both read a NetworkInterfaceInDto
 * from a PagesInDto envelope and stop early when the entity or its network id list is missing or
 * empty. Otherwise they pass the twelve filter fields, the network ids, page number, page size and
 * sort map unchanged to InterfaceService. Request logging in both depends on the static
 * LogPrint.urlRequest flag.
 */
package com.drarano.dview8.webapi.controller.device;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.device.InterfaceDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInterfaceInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.monitor.InterfaceService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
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
 * Spring serializes each handler's return value as the response body, and every mapping here sits
 * under the /dview8/api prefix.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Monitor_Interface", description = "Device Interface Information.")
public class InterfaceController {

    private static final Logger log = LoggerFactory.getLogger(InterfaceController.class);

    /**
     * Field-injected by Spring; all filtering, paging, sorting and export work is delegated to
     * this service.
     */
    @Autowired
    private InterfaceService interfaceService;


    /**
     * Paging and querying interface information according to conditions.
     *
     * @return Returns paging results.
     */
    @RequiresPermissions(value = {"Monitor_InterfaceRead"})
    @PostMapping(value = "/interfaces_by_networks")
    @ApiOperation("Paging and querying interface information according to conditions.")
    public Result<PageOutDto<InterfaceDTO>> listInterfacesWithNetworkIds(@Valid @ApiParam("Query Interfaces.")
                                                                         @RequestBody PagesInDto<NetworkInterfaceInDto> input, BindingResult bindingResult)
            throws Exception {
        //Verify that the parameters are legal.
        if (bindingResult.hasErrors()) {
            // Logs the first field error's message together with the location from
            // Utils.getLineInfo.
            log.error("Call service /interfaces_by_networks failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            // Rejects the request with the INVALID_VALUE tag before the input is logged or the
            // service is called.
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            // The whole input is logged through its toString only when the global flag is on.
            log.info("Call service/interfaces_by_networks -{}", input);
        }

        //Paging parameters.
        Integer pageSize = input.getPageSize();
        // Page number and size are passed on as received, with no defaulting here, so a null
        // reaches the service unchanged.
        Integer pageIndex = input.getPageNo();

        // Building a page with a non-null empty list first means the early return below gives
        // clients an empty list rather than a null one.
        PageOutDto<InterfaceDTO> rs = new PageOutDto<>();
        rs.setList(new ArrayList<>());
        // With no entity, or network ids that Utils.isEmpty reports as empty, the empty page is
        // returned as a success and the service is never called.
        if (input.getEntity() == null || Utils.isEmpty(input.getEntity().getNetworkIds())) {
            return Utils.success(rs);
        }
        //sort field
        Map<String, String> sorts = input.getSorts();

        List<String> networkIds = input.getEntity().getNetworkIds();

        // The service result replaces the placeholder page, so paging totals come entirely from
        // queryInterfaces.
        rs = interfaceService.queryInterfaces(input.getEntity().getSysName(), input.getEntity().getIpAddr(),
                input.getEntity().getIpAddrRange(), input.getEntity().getModelName(), input.getEntity().getInterfaceIndex(),
                input.getEntity().getInterfaceName(), input.getEntity().getInterfaceMac(), input.getEntity().getVlanId(),
                input.getEntity().getVlanName(), input.getEntity().getVlanType(), input.getEntity().getVlanPortStatus(),
                input.getEntity().getConnectedMac(), networkIds, pageIndex, pageSize, sorts);

        return Utils.success(rs);

    }


    /**
     * export interface information according to conditions.
     */

    @RequiresPermissions(value = {"Monitor_InterfaceRead"})
    @PostMapping(value = "/interfaces_by_networks/export")
    @ApiOperation("Export interface information according to conditions.")
    public void exportInterfacesWithNetworkIds(@Valid @ApiParam("Export Interfaces.")
                                               @RequestBody PagesInDto<NetworkInterfaceInDto> input, HttpServletResponse response, BindingResult bindingResult)
            throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            // Unlike the list endpoint, export inspects no binding errors before it logs and
            // continues.
            log.info("Call service/interfaces_by_networks/export -{}", input);
        }

        //Paging parameters.
        Integer pageSize = input.getPageSize();
        Integer pageIndex = input.getPageNo();

        PageOutDto<InterfaceDTO> rs = new PageOutDto<>();
        rs.setList(new ArrayList<>());
        // Without an entity or network ids the method returns before the response is passed
        // anywhere, so no export content is produced.
        if (input.getEntity() == null || Utils.isEmpty(input.getEntity().getNetworkIds())) {
            return;
        }
        //sort field
        Map<String, String> sorts = input.getSorts();

        List<String> networkIds = input.getEntity().getNetworkIds();

        // The servlet response goes to the service along with the same filters, paging values and
        // sorts; the method itself returns nothing.
        interfaceService.exportInterfaces(input.getEntity().getSysName(), input.getEntity().getIpAddr(),
                input.getEntity().getIpAddrRange(), input.getEntity().getModelName(), input.getEntity().getInterfaceIndex(),
                input.getEntity().getInterfaceName(), input.getEntity().getInterfaceMac(), input.getEntity().getVlanId(),
                input.getEntity().getVlanName(), input.getEntity().getVlanType(), input.getEntity().getVlanPortStatus(),
                input.getEntity().getConnectedMac(), networkIds, pageIndex, pageSize, sorts, response);

    }

}
