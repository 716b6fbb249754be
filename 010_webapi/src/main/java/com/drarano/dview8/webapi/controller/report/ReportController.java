/*
 * Serves report REST routes: reading and downloading reports, generating available reports, saving
 * reports to the user's own list, managing report generators, and looking up devices and links by
 * network for report building. Each handler forwards its body or path variable to ReportService,
 * except the deprecated device lookup, which calls DeviceService. Several handlers return the
 * service's own Result unchanged, so success or failure is decided there, while the others wrap a
 * plain value with Utils.success. Where permissions apply, Logical.OR lets any one of the listed
 * strings grant access; the device and link lookups carry no permission annotation.
 */
package com.drarano.dview8.webapi.controller.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.report.ReportGeneratorDTO;
import com.drarano.dview8.common.dto.report.ReportInDto;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.report.ReportGenerators;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.report.ReportDeviceInfoInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.report.ReportDeviceOutfoInDto;
import com.drarano.dview8.webapi.dto.output.sflow.LinkOutDto;
import com.drarano.dview8.webapi.service.device.DeviceService;
import com.drarano.dview8.webapi.service.report.ReportService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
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
@Api(tags = " Report", description = " report")
public class ReportController {
    /**
     * log and LOG are two handles on the same class logger.
     */
    private static final Logger log = LoggerFactory.getLogger(ReportController.class);

    /**
     * LOG carries all gated request tracing; log is used only for the validation error in the
     * paged generator query.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ReportController.class);

    @Autowired
    private ReportService reportService;

    @Autowired
    private DeviceService deviceService;

    /**
     * Holding any one of the three read permissions is enough. The same three-way read check
     * guards each generator read and the count route below.
     */
    @RequiresPermissions(value = {"Reports_AvailableReportsRead", "Reports_MYReportsRead",
            "Reports_ScheduledReportsRead"}, logical = Logical.OR)
    @GetMapping("/report/data/{id}")
    @ApiOperation(value = "show  report")
    public Result<Report> queryReportData(@ApiParam("report id") @Valid
                                          @PathVariable("id") @NotNull String reportId) throws Exception {
        if (LogPrint.urlRequest) {
            LOG.info("Call service /report/queryReportData --{}", Utils.getLineInfo());
        }
        // The service builds the whole Result, including any failure, so it is returned without
        // wrapping.
        Result<Report> rs = reportService.queryReportData(reportId);
        return rs;
    }

    @RequiresPermissions(value = {"Reports_AvailableReportsWrite",
            "Reports_ScheduledReportsWrite", "Reports_MYReportsWrite"},
            logical = Logical.OR)
    @PostMapping("/report/download")
    @ApiOperation(value = "download report")
    public void downloadReport(@ApiParam("report json") @RequestBody JSONObject jsonObject, HttpServletResponse response) throws Exception {
        if (LogPrint.urlRequest) {
            LOG.info("Call service /report/downloadReport --{}", Utils.getLineInfo());
        }
        // Returns no Result: the service writes the report straight into the servlet response, so
        // whatever it writes there is what the client receives, with no JSON envelope added by
        // this controller.
        reportService.downloadReport(jsonObject, response);
    }

    @RequiresPermissions(value = {"Reports_AvailableReportsWrite",
            "Reports_ScheduledReportsWrite", "Reports_MYReportsWrite"},
            logical = Logical.OR)
    @PostMapping("/report/available")
    @ApiOperation(value = "generate report")
    public Result<JSONArray> generateAvailableReport(@ApiParam("report json") @RequestBody JSONObject jsonObject) throws Exception {
        if (LogPrint.urlRequest) {
            LOG.info("Call service /report/generateAvailableReport --{}", Utils.getLineInfo());
        }
        // The posted JSON goes to the service as is, together with a fixed true argument, and the
        // JSON array produced is wrapped as success.
        JSONArray jsonArray = reportService.generateAvailableReport(jsonObject, true);
        return Utils.success(jsonArray);
    }

    @RequiresPermissions(value = {"Reports_AvailableReportsWrite",
            "Reports_ScheduledReportsWrite", "Reports_MYReportsWrite"},
            logical = Logical.OR)
    @PostMapping("/managed/deviceIds")
    @ApiOperation(value = "generate managed deviceIds")
    public Result<List<String>> getManagedDeviceIds(@ApiParam("device id") @RequestBody List<String> deviceIds) {
        if (LogPrint.urlRequest) {
            LOG.info("Call service /report/managed deviceIds --{}", Utils.getLineInfo());
        }
        // The submitted id list goes to the service, and the id list it returns becomes the result
        // data.
        List<String> deviceIdList = reportService.getManagedDeviceIds(deviceIds);
        return Utils.success(deviceIdList);
    }

    @RequiresPermissions(value = {"Reports_AvailableReportsWrite",
            "Reports_ScheduledReportsWrite", "Reports_MYReportsWrite"},
            logical = Logical.OR)
    @PostMapping("/report")
    @ApiOperation(value = "add owner report")
    public Result<Void> addToMyReport(@ApiParam("report json") @RequestBody JSONObject jsonObject) throws Exception {
        if (LogPrint.urlRequest) {
            LOG.info("Call service /report/addOwnerReport --{}", Utils.getLineInfo());
        }
        // Saves the posted report JSON through the service; nothing is echoed back.
        reportService.addToMyReport(jsonObject);
        return Utils.success(null);
    }

    /**
     * Creation accepts the SFlow reports write permission, where the update and delete routes
     * accept the scheduled reports write permission instead; the other two permission strings are
     * the same on all three routes.
     */
    @RequiresPermissions(value = {"Reports_AvailableReportsWrite", "Reports_SFlowReportsWrite",
            "Reports_MYReportsWrite"},
            logical = Logical.OR)
    @PostMapping("/report/generator")
    @ApiOperation(value = "Create Report Generators.")
    public Result<ReportGenerators> addReportGenerators(@ApiParam("Report generator information.")
                                                        @RequestBody ReportGeneratorDTO input) throws Exception {

        if (LogPrint.urlRequest) {
            LOG.info("REST-API: Add ReportGenerators! -({})", input);
        }
        Result<ReportGenerators> rs = null;
        // The service's Result, carrying whatever generator it reports back, is returned as is.
        rs = reportService.addReportGenerator(input);

        return rs;
    }

    @RequiresPermissions(value = {"Reports_AvailableReportsWrite",
            "Reports_ScheduledReportsWrite", "Reports_MYReportsWrite"},
            logical = Logical.OR)
    @PutMapping("/report/generator")
    @ApiOperation(value = "Update Report Generators.")
    public Result<ReportGenerators> updateReportGenerators(@ApiParam("Report generators informations.")
                                                           @RequestBody ReportGeneratorDTO input) throws Exception {

        if (LogPrint.urlRequest) {
            LOG.info("update ReportGenerators ,param--{}", input);
        }

        // Unlike creation, a normal return from the service always yields an empty success here,
        // and no return value of the update call is used.
        reportService.updateReportGenerator(input);
        return Utils.success(null);
    }

    @RequiresPermissions(value = {"Reports_AvailableReportsWrite",
            "Reports_ScheduledReportsWrite", "Reports_MYReportsWrite"},
            logical = Logical.OR)
    @DeleteMapping("/report/generator")
    @ApiOperation(value = "Delete Report Generator.")
    public Result<Void> removeReportGenerator(@ApiParam("Report Generator Id.")
                                              @RequestBody List<String> ids) throws Exception {

        if (LogPrint.urlRequest) {
            LOG.info("REST-API: Remove ReportGenerator by ids---{}", ids);
        }
        // The ids come from the request body, and the service's Result is passed through
        // unchanged.
        Result<Void> result = reportService.removeReportGenerator(ids);
        return result;

    }

    /**
     * Looks up a generator by id over POST. The GET route below uses the same
     * /report/generator/{...} pattern and is told apart only by HTTP method, so a GET carrying an
     * id is treated as a name lookup.
     */
    @RequiresPermissions(value = {"Reports_AvailableReportsRead", "Reports_MYReportsRead",
            "Reports_ScheduledReportsRead"}, logical = Logical.OR)
    @PostMapping("/report/generator/{id}")
    @ApiOperation(value = "Query Report Generator.")
    public Result<ReportGeneratorDTO> queryReportGenerator(@ApiParam("Report Generator Id.")
                                                           @PathVariable("id") String id) throws Exception {

        if (LogPrint.urlRequest) {
            LOG.info("REST-API: query reportGenerator by id ---{}", id);

        }
        Result<ReportGeneratorDTO> result = reportService.queryReportGeneratorById(id);
        return result;
    }

    @RequiresPermissions(value = {"Reports_AvailableReportsRead", "Reports_MYReportsRead",
            "Reports_ScheduledReportsRead"}, logical = Logical.OR)
    @GetMapping("/report/generator/{name}")
    @ApiOperation(value = "Query Report Generator.")
    public Result<String> queryReportGeneratorByName(@ApiParam("Report Generator name.")
                                                     @PathVariable("name") String name) throws Exception {
        if (LogPrint.urlRequest) {
            LOG.info("REST-API: query reportGenerator name start!");
        }
        // The name lookup yields a String inside the service's Result, which is returned
        // unchanged.
        Result<String> result = reportService.queryReportGeneratorByName(name);
        return result;
    }

    @RequiresPermissions(value = {"Reports_AvailableReportsRead", "Reports_MYReportsRead",
            "Reports_ScheduledReportsRead"}, logical = Logical.OR)
    @PostMapping("/report/generator_page")
    @ApiOperation("Fuzzy query for all Report generators by paging.")
    public Result<Map<String, Object>> listReportGeneratorsByPage(@Valid
                                                                  @ApiParam("Report generators and page information.")
                                                                  @RequestBody PagesInDto<ReportInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        // A BindingResult follows the @Valid body, so constraint violations arrive here instead of
        // being thrown. The first field error is logged and returned as INVALID_VALUE without
        // calling the service.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            LOG.info("show the ReportGenerators by page");
        }

        // The whole paging wrapper goes to the service, which returns a map-shaped Result that is
        // passed through.
        Result<Map<String, Object>> rs = reportService.reportGeneratorsByPage(pagesInDto);
        return rs;

    }

    @RequiresPermissions(value = {"Reports_AvailableReportsRead", "Reports_MYReportsRead",
            "Reports_ScheduledReportsRead"}, logical = Logical.OR)
    @GetMapping("/report/count")
    @ApiOperation("Fuzzy query  Report counts.")
    public Result<Map<String, Object>> listReportCountsByUserId() throws Exception {

        if (LogPrint.urlRequest) {
            LOG.info("show the ReportGenerators counts");
        }
        // No user id is passed in, so the service works out the counts on its own; the map it
        // returns is wrapped as success.
        Map<String, Object> rs = reportService.listReportCountsByUserId();

        return Utils.success(rs);
    }

    @PostMapping("/report/getDevices")
    @ApiOperation(value = "query Devices by Network Ids.")
    public Result<List<Device>> queryDevicesByNetworkIds(@ApiParam("Network Ids.") @RequestBody List<String> inputs) throws Exception {

        if (LogPrint.urlRequest) {
            LOG.info("queryDevicesByNetworkIds start:network ids -({})", inputs.toString());
        }

        Result<List<Device>> rs = null;
        // The network id list is passed straight to the service, whose Result is returned
        // unchanged.
        rs = reportService.queryDevicesByNetworkIds(inputs);
        return rs;
    }

    @PostMapping("/report/getDevicesByType")
    @ApiOperation(value = "query Devices by Network Ids.")
    public Result<List<Device>> queryDevicesByType(@RequestBody JSONObject input) throws Exception {

        if (LogPrint.urlRequest) {
            LOG.info("query devices by type start:types -({})", input);
        }

        Result<List<Device>> result = null;
        // The type list is read from the typeList key of the posted JSON. A missing key gives
        // null, and that null is what the service receives.
        List<String> typeList = (List<String>) input.get("typeList");
        result = reportService.queryDevicesByNetworkIdsAndType(typeList);
        return result;
    }

    @PostMapping("/report/pageDevicesByType")
    @ApiOperation(value = "query Devices by Network Ids.")
    public Result<PageOutDto<ReportDeviceOutfoInDto>> pageDevicesByType(@RequestBody PagesInDto<ReportDeviceInfoInDto> input) throws Exception {

        if (LogPrint.urlRequest) {
            LOG.info("page devices by type start:types -({})", input);
        }

        Result<PageOutDto<ReportDeviceOutfoInDto>> result = null;
        // A null body returns null rather than a Result, so no Result envelope is sent and the
        // service is skipped.
        if (input == null) {
            return null;
        }

        // The full paging wrapper goes to the service, which builds the paged Result.
        result = reportService.pageDevicesByNetworkIdsAndType(input);
        return result;
    }

    @PostMapping("/report/getLinkByNetworkIds")
    @ApiOperation(value = "query Link by Network Id.")
    public Result<List<LinkOutDto>> queryLinkByNetworkIds(@ApiParam("network ids.") @RequestBody List<String> inputs) throws Exception {

        if (LogPrint.urlRequest) {
            LOG.info("query link by network ids start:network ids -({})", inputs.toString());
        }

        Result<List<LinkOutDto>> rs = null;
        // The network id list is passed to the service, and the link list comes back inside its
        // Result.
        rs = reportService.queryLinkByNetworkIds(inputs);
        return rs;
    }

    @Deprecated
    @GetMapping("/deviceById/{deviceId}")
    public Result<Device> queryDeviceById(@PathVariable("deviceId") String deviceId) {
        if (LogPrint.urlRequest) {
            LOG.info("REST-API: query device by deviceId ---{}", deviceId);
        }
        // Delegates to DeviceService rather than ReportService and returns its Result unchanged.
        // The route sits directly under /dview8/api, outside the /report prefix, and carries no
        // permission annotation.
        return deviceService.queryDeviceById(deviceId);
    }
}
