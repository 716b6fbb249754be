/*
 * Serves REST endpoints under /dview8/api for probes: create, update, delete, show, list, paged
 * query, export, a report, enable, disable and address change. Most handlers convert between
 * ProbeDTO and Probe with AssemblerUtils' probe assembler, delegate to ProbeService and return its
 * Result unchanged. Enable, disable and address change instead submit tasks through WebApiUtils,
 * and only the address change waits for its task's result through TaskMgrUtils. Request logging is
 * switched by the static LogPrint.urlRequest flag. Errors come back either as a failed Result or
 * as a ServiceException whose message MessageSource resolves for the request locale.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.probe.ProbeDTO;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.probe.Probes;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.probe.ReportSearchInDto;
import com.drarano.dview8.webapi.dto.output.report.ProbeReportOutDto;
import com.drarano.dview8.webapi.service.system.ProbeService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.drarano.dview8.webapi.utils.TaskMgrUtils;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Title: ProbeController.
 * <p>
 * Description: ProbeController
 * <p>
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "System_Probe", description = "Probe.")
public class ProbeController {
    private static final Logger log = LoggerFactory.getLogger(ProbeController.class);

    /**
     * Submits the enable, disable and address-change tasks; those handlers hand it a one-element
     * list holding the path's probe id.
     */
    @Autowired
    private WebApiUtils webApiUtils;
    /**
     * Used only by modifyProbeAddress, to block until the submitted task reports a result.
     */
    @Autowired
    private TaskMgrUtils taskMgrUtils;
    @Autowired
    private ProbeService probeService;
    /**
     * Turns message keys such as common.param.empty into text for the locale taken from
     * LocaleContextHolder.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Converts every incoming ProbeDTO to a Probe first, then hands the whole list to the service
     * in one call. Unlike updateProbes, an empty list is passed on as empty.
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    @PostMapping("/probes")
    @ApiOperation("Create probes.")
    public Result<Probes> addProbes(@ApiParam("Probes informations.") @RequestBody Probes inputs) throws Exception {
        if(LogPrint.urlRequest) {
            log.info("Call service/probes ! -({})", inputs);
        }

        List<ProbeDTO> probeDTOs = inputs.getProbes();

        List<Probe> probes = Lists.newArrayList();
        for (ProbeDTO probeDTO : probeDTOs) {
            probes.add(AssemblerUtils.probeDtoAssembler.toModel(probeDTO));
        }

        Result<Probes> rs = probeService.addProbes(probes);
        return rs;
    }


    /**
     * Updates go one probe at a time through updateProbeNameAndLocation, so probes handled before
     * a throwing one stay updated. Success(null) is returned only when no call throws.
     */
    @SuppressWarnings("unchecked")
    @RequiresPermissions("System_ServerManagement_ProbeWrite")
    @PutMapping("/probes")
    @ApiOperation("Update probes.")
    public Result<Void> updateProbes(@ApiParam("Probes informations.") @RequestBody Probes inputs) throws Exception {
        List<ProbeDTO> probeDTOs = inputs.getProbes();
        // An empty list still triggers one update with a blank probe
        if (Utils.isEmpty(probeDTOs)) {
            ProbeDTO probeDTO = new ProbeDTO();
            probeDTOs = Lists.newArrayList();
            probeDTOs.add(probeDTO);
        }

        for (ProbeDTO probeDTO : probeDTOs) {
            if (LogPrint.urlRequest) {
                log.info("Call service/probes ,param--{}", probeDTO);
            }
            // Each DTO is converted on its own, so a blank DTO yields a Probe with whatever
            // defaults the assembler gives it.
            Probe probe = AssemblerUtils.probeDtoAssembler.toModel(probeDTO);
            probeService.updateProbeNameAndLocation(probe);
        }

        return Utils.success(null);
    }

    @Deprecated
    @DeleteMapping("/probes/{probeId}")
    @ApiOperation("Delete probes.")
    public Result<Void> removeProbe(@ApiParam("Probe Id.") @PathVariable("probeId") String probeId) throws Exception {
        if(LogPrint.urlRequest) {
            log.info("Call service/probes/{probeId} !");
        }
        // The service's Result, success or failure, goes back to the caller as it is.
        Result<Void> result = probeService.removeProbe(probeId);
        if(LogPrint.urlRequest) {
            log.info("Call service/probes/{probeId} !");
        }
        return result;
    }

    @Deprecated
    @GetMapping("/probes/{probeId}")
    @ApiOperation("Show probe.")
    public Result<ProbeDTO> showProbe(@ApiParam("Probe Id.") @PathVariable("probeId") String probeId) throws Exception {

        if(LogPrint.urlRequest) {
            log.info("Call service/probes/{probeId} ,id={}", probeId);
        }

        Result<ProbeDTO> rs = probeService.showProbe(probeId);

        return rs;
    }

    /**
     * Logical.OR means holding either permission is enough to call this.
     */
    @RequiresPermissions(value = {"System_ServerManagement_ProbeRead", "Monitor_NetworkDiscoveryRead"}, logical = Logical.OR)
    @GetMapping("/probes_detail")
    @ApiOperation("Show all probes.")
    public Result<Map<String, Object>> queryAllProbes() throws Exception {
        return probeService.queryAllProbe();
    }

    /**
     * export probe list
     */
    @RequiresPermissions(value = {"System_ServerManagement_ProbeRead", "Monitor_NetworkDiscoveryRead"}, logical = Logical.OR)
    @PostMapping("/probes/export")
    @ApiOperation("table export")
    public void probesExport(@RequestBody ProbeDTO pagesInDto,HttpServletResponse response, BindingResult result) throws Exception {
        // The service writes the export straight into the servlet response, which is why the
        // handler returns nothing. The posted ProbeDTO is passed along unconverted.
        probeService.exportProbes(pagesInDto, response);
        return;
    }


    @Deprecated
    @GetMapping("/probes")
    @ApiOperation("Show all probes.")
    public Result<Probes> listProbes() throws Exception {
        if(LogPrint.urlRequest) {
            log.info("Call service/probes ");
        }
        // Only the value of the service Result is used; its status is not checked here.
        Result<List<Probe>> rs = probeService.listProbe();
        List<Probe> eleList = rs.getValue();
        // A null list becomes empty, so the response always carries a Probes wrapper, possibly
        // with no entries.
        if(eleList == null) {
            eleList = Lists.newArrayList();
        }

        List<ProbeDTO> probeDTOs = Lists.newArrayList();
        for (Probe ele : eleList) {
            probeDTOs.add(AssemblerUtils.probeDtoAssembler.toDto(ele));
        }

        Probes eles = new Probes();
        eles.setProbes(probeDTOs);
        // Each Probe goes back through toDto, so callers get the same DTO shape they send to
        // addProbes.
        return (Result<Probes>) Utils.success(eles);
    }

    @RequiresPermissions(value = {"System_ServerManagement_ProbeRead", "Monitor_NetworkDiscoveryRead"}, logical = Logical.OR)
    @PostMapping("/query_probes")
    @ApiOperation("Show probes by page.")
    public Result<Map<String, Object>> listProbesByPage(
            @Valid @ApiParam("Probes and page informations.") @RequestBody PagesInDto<ProbeDTO> pagesInDto,
            BindingResult bindingResult) throws Exception {

        // With a BindingResult right after the @Valid parameter, Spring binds validation errors
        // here instead of throwing. The first field error's message is returned as an
        // INVALID_VALUE failure.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/query_probes ");
        }
        PageUtils<Probe> pageUtils = new PageUtils<Probe>();

        // A missing body is replaced by a fresh PagesInDto, so page number, size and sorts take
        // that object's defaults.
        if (pagesInDto == null) {
            pagesInDto = new PagesInDto<ProbeDTO>();
        }

        Integer pageSize = pagesInDto.getPageSize();
        Integer pageIndex = pagesInDto.getPageNo();

        // Stays null when no entity is sent, so pageUtils then carries a null entity alongside the
        // paging and sort values.
        Probe probe = null;
        if (pagesInDto.getEntity() != null) {
            ProbeDTO probeDTO = pagesInDto.getEntity();
            probe = AssemblerUtils.getProbeDtoAssembler().toModel(probeDTO);
        }

        pageUtils.setPageNo(pageIndex);
        pageUtils.setPageSize(pageSize);
        pageUtils.setEntity(probe);
        pageUtils.setSorts(pagesInDto.getSorts());

        // The map in the result is built entirely by the service; this method only packs the page
        // request.
        Result<Map<String, Object>> rs = probeService.listProbeByPage(pageUtils);

        return rs;
    }

    @Deprecated
    @PostMapping("/probe_report")
    @ApiOperation("Create probe report.")
    public Result<ProbeReportOutDto> createProbeReport(
            @ApiParam("Probe report informations.") @RequestBody ReportSearchInDto input) throws Exception {
        if(LogPrint.urlRequest) {
            log.info("Call service/probe_report , param--{}", input);
        }

        // The locale is read before the check so the DATA_MISSING message is in the caller's
        // language.
        Locale locale = LocaleContextHolder.getLocale();
        if (input == null) {
            log.error("create Probe Report, but  ReportSearchInDto is null.", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.param.empty", null);
        }

        Result<ProbeReportOutDto> rs = probeService.showProbeReport(input);
        return rs;
    }


    /**
     * Checks, in order, that the probe exists and that it is currently enabled, throwing
     * INVALID_VALUE with a localized message for either failure. Returns true once the
     * disable-probe task is submitted, without waiting for it to finish.
     */
    @Deprecated
    @RequiresPermissions("System_ServerManagement_ProbeWrite")
    @PostMapping("/probe_disable/{probeId}")
    @ApiOperation("Disable probe .")
    public Result<Boolean> disableProbe(@ApiParam("Disable probe .") @PathVariable("probeId") String probeId) throws Exception{

        Probe probe = probeService.queryProbeById(probeId);
        Locale locale = LocaleContextHolder.getLocale();
        if (null == probe) {
            log.error("Disable probe, but probe doesn't exist.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }

        if (!probe.getIsEnable()) {
            log.error("Disable probe, but probe is already disabled now.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("probe.disabled", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "probe.disabled", null);
        }

        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        // The task result is not awaited.
        webApiUtils.submitTask2CoreServerPro("test", null, "disable-probe", probeIds, null, null);

        return Utils.success(true);
    }


    /**
     * Only checks that the probe exists before submitting the modify-probe task. True means the
     * task was submitted, not that the probe is enabled.
     */
    @Deprecated
    @RequiresPermissions("System_ServerManagement_ProbeWrite")
    @PostMapping("/probe_enable/{probeId}")
    @ApiOperation("Enable probe .")
    public Result<Boolean> enbleProbe(@ApiParam("Enable probe .") @PathVariable("probeId") String probeId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/probe_enable/{probeId} , param--{}", probeId);
        }
        Locale locale = LocaleContextHolder.getLocale();
        Probe probe = probeService.queryProbeById(probeId);
        if (null == probe) {
            log.error("Enable probe, but probe doesn't exist.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }

        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        webApiUtils.submitTask2CoreServerPro("test", null, "modify-probe", probeIds, null, null);

        return Utils.success(true);
    }

    @Deprecated
    @RequiresPermissions("System_ServerManagement_ProbeWrite")
    @PutMapping("/probe/connection/{address}")
    @ApiOperation("modify probe connection.")
    public Result<String> modifyProbeAddress(@ApiParam("Ip and Port.") @PathVariable("address") String address) throws Exception{
        if (LogPrint.urlRequest) {
            log.info("Call service/probe/connection:{}", address);
        }
        // address has the form probeId&ip:port
        String[] probeIdAndAddress = address.split("&");
        if (probeIdAndAddress != null && probeIdAndAddress.length >= 2) {
            String probeId = probeIdAndAddress[0];
            String coreAddress = probeIdAndAddress[1];
            // Only the first two colon-separated parts are read, so "a:b:c" would take "a" as the
            // ip and "b" as the port.
            String[] ipAndPort = coreAddress.split(":");
            if (ipAndPort != null && ipAndPort.length >= 2) {
                String ip = ipAndPort[0];
                // A port that is not a number makes parseInt throw NumberFormatException, which
                // propagates out instead of producing a "failed" Result.
                int port = Integer.parseInt(ipAndPort[1]);
                if (!IpUtils.isIPAddress(ip)) {
                    return Utils.failed("failed");
                }
                if (!(port >= 1 && port <= 65535)) {
                    return Utils.failed("failed");
                }

                List<String> probeIds = Lists.newArrayList();
                probeIds.add(probeId);

                // The full "ip:port" string, not the parsed parts, is sent as the task address.
                Task task = webApiUtils.submitTask2CoreServerPro(coreAddress, null, "modify_coreserver_address", probeIds, null, null);
                // Waits synchronously and returns the task's own Result as the response, so the
                // caller sees whatever the task reported.
                Result<String> taskResult = taskMgrUtils.syncWaitTaskResult(task.getTaskId(), 30, 1000L);

                return taskResult;
            } else {
                return Utils.failed("failed");
            }

        } else {
            return Utils.failed("failed");
        }

    }


}
