/*
 * Serves REST endpoints under /dview8/api for monitor templates: batch create, update and delete,
 * single and paged lookup, two OID-expression test calls, and query, save and reset of monitor
 * events. Handlers that take @Valid input check BindingResult first and answer INVALID_VALUE with
 * the first field error's message, then delegate to MonitorTemplateService. Create and update pass
 * the DTOs to the service unchanged and run under a ReentrantLock owned by this controller,
 * separate from the monitor category controller's lock. Request logging is written only while the
 * LogPrint.urlRequest flag is set.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.MonitorTemplateDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateItemDTO;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplates;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorOidExpressionInDto;
import com.drarano.dview8.webapi.dto.input.template.MonitorEventInDto;
import com.drarano.dview8.webapi.dto.input.template.MonitorTemplateInstanceEventInDto;
import com.drarano.dview8.webapi.service.template.MonitorTemplateService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.validation.Valid;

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

/**
 * The type Monitor template controller.
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags="Template_MonitorTemplate",description="Monitor template.")
public class MonitorTemplateController {

    /**
     * The constant log.
     */
    private static final Logger log = LoggerFactory.getLogger(MonitorTemplateController.class);

    /**
     * The Monitor template service.
     */
    @Autowired
    private MonitorTemplateService monitorTemplateService;

    /**
     * The Lock.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Add monitor templates result.
     *
     * @param inputs the inputs
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions(value = {"Templates_MonitorTemplate_MonitorTemplateWrite","Templates_DeviceTemplateWrite"},logical = Logical.OR)
    @PostMapping("/monitor_templates")
    @ApiOperation("Create monitor templates.")
    public Result<MonitorTemplates> addMonitorTemplates(@ApiParam("Monitor templates informations.")@RequestBody MonitorTemplates inputs) throws Exception {
        // Logging is gated on LogPrint.urlRequest throughout this class, so with the flag off
        // these calls write nothing.
        if(LogPrint.urlRequest) {
            log.info("REST-API: Add MonitorTemplates! -({})", inputs);
        }
        //1.添加
        //1.1 监测模板
        List<MonitorTemplateDTO> monitorTemplateDTOS = inputs.getMonitorTemplates();
        // As with categories, an empty template list counts as success and returns the input
        // unchanged, skipping both the lock and the service.
        if(Utils.isEmpty(monitorTemplateDTOS)){
            return Utils.success(inputs);
        }
        if(LogPrint.urlRequest) {
            log.info("batch create MonitorTemplates start ,param--{}", inputs);
        }
        // Only one create or update of templates through this controller proceeds at a time.
        // lockInterruptibly lets a waiting request be abandoned by interrupting its thread, and
        // because it sits outside the try, an interrupted wait never reaches the unlock.
        lock.lockInterruptibly();
        try {
            // The finally block still runs after this return, releasing the lock whether the
            // service returns or throws. The DTOs reach the service as received, with no assembler
            // conversion or field defaulting here.
            return monitorTemplateService.addMonitorTemplates(monitorTemplateDTOS);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Update monitor templates result.
     *
     * @param inputs the inputs
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions("Templates_MonitorTemplate_MonitorTemplateWrite")
    @PutMapping("/monitor_templates")
    @ApiOperation("Update monitor templates.")
    public Result<MonitorTemplates> updateMonitorTemplates(@ApiParam("Monitor templates informations.")@RequestBody MonitorTemplates inputs) throws Exception {
        List<MonitorTemplateDTO> monitorTemplateDTOS = inputs.getMonitorTemplates();
        // Update treats an empty list as invalid input and fails with INVALID_VALUE, the opposite
        // of create.
        if(Utils.isEmpty(monitorTemplateDTOS)){
            log.error("monitor template is null--{}",Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "monitor template is null");
        }
        if(LogPrint.urlRequest) {
            // Logs only the template list, not the whole wrapper object.
            log.info("update MonitorTemplates ,param--{}", monitorTemplateDTOS);
        }
        // Create and update use the same lock, so the two cannot overlap.
        lock.lockInterruptibly();
        try {
            return monitorTemplateService.updateMonitorTemplates(monitorTemplateDTOS);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Remove monitor template result.
     *
     * @param idList the id list
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions("Templates_MonitorTemplate_MonitorTemplateWrite")
    @DeleteMapping("/monitor_templates")
    @ApiOperation("Delete monitor templates.")
    public Result<Void> removeMonitorTemplate(@ApiParam("Monitor templates Ids.")@RequestBody List<String> idList) throws Exception {
        if(LogPrint.urlRequest) {
            log.info("REST-API: Remove MonitorTemplate-{}", idList);
        }
        Result<Void> result=null;
        // Deletion runs without the lock and returns the service's Result unchanged.
        result=monitorTemplateService.removeMonitorTemplate(idList);
        return result;
    }

    /**
     * Show monitor template result.
     *
     * @param id the id
     * @return the result
     * @throws Exception the exception
     */
    @GetMapping(value = "/monitor_templates/{id}")
    @ApiOperation("Show monitor template.")
    public Result<MonitorTemplateDTO> showMonitorTemplate(@ApiParam("Monitor template Id.")@PathVariable("id") String id) throws Exception {
        if(LogPrint.urlRequest) {
            log.info("show the MonitorTemplate ,id={}", id);
        }
        Result<MonitorTemplateDTO> rs = null;
        // Single-template lookup by path id, returned exactly as the service builds it.
        rs = monitorTemplateService.showMonitorTemplate(id);
        return rs;
    }

    /**
     * List monitor templates by page result.
     *
     * @param pagesInDto the pages in dto
     * @param result     the result
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions(value={"Templates_MonitorTemplate_MonitorTemplateRead","Templates_DeviceTemplateRead"},logical= Logical.OR)
    @PostMapping("/query_monitor_templates")
    @ApiOperation("Fuzzy query monitoring templates by paging.")
    public Result<Map<String,Object>> listMonitorTemplatesByPage(@Valid @ApiParam("Monitor templates and page informations.") @RequestBody PagesInDto<MonitorTemplateDTO> pagesInDto,
                                                                 BindingResult result) throws Exception {
        // Validation errors arrive here because BindingResult directly follows the @Valid body;
        // the first field error's default message is logged and returned.
        if(result.hasErrors()){
            if(LogPrint.urlRequest) {
                log.info("Call service/query_monitor_templates failed --{}",result.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest) {
            log.info("show the MonitorTemplates list by page");
        }
        PageUtils<MonitorTemplate> pageUtils = new PageUtils<>();
        // A null body becomes an empty PagesInDto so the page getters below can be called; the
        // page values then come from that class's defaults.
        if(pagesInDto==null){
            pagesInDto = new PagesInDto<>();
        }
        MonitorTemplate monitorTemplate=null;
        Integer pageSize = pagesInDto.getPageSize();
        Integer pageIndex = pagesInDto.getPageNo();
        // The optional filter entity is converted to a MonitorTemplate model; when it is absent,
        // PageUtils receives null as its entity.
        if(pagesInDto.getEntity()!=null){
            MonitorTemplateDTO monitorTemplateDTO= pagesInDto.getEntity();
            monitorTemplate= AssemblerUtils.getMonitorTemplateDTOAssembler().toModel(monitorTemplateDTO);
        }
        // For example, a body with pageNo 2, pageSize 20 and no entity yields a PageUtils with
        // pageNo 2, pageSize 20, a null entity and the request's sorts, which the service then
        // pages over.
        pageUtils.setPageNo(pageIndex);
        pageUtils.setPageSize(pageSize);
        pageUtils.setEntity(monitorTemplate);
        pageUtils.setSorts(pagesInDto.getSorts());

        Result<Map<String,Object>> rs = null;
        rs = monitorTemplateService.listMonitorTemplatesByPage(pageUtils);
        return rs;
    }

    /**
     * Test monitor oid expression result.
     *
     * @param input         the input
     * @param bindingResult the binding result
     * @return the result
     * @throws Exception the exception
     */
    @PostMapping(value = "/monitor_oid_expression_test")
    @ApiOperation("Testing the legality of oids")
    public Result<Boolean> testMonitorOidExpression(@Valid @ApiParam("Input MonitorOidExpression and so on.") @RequestBody MonitorOidExpressionInDto input, BindingResult bindingResult) throws Exception {
        // A validation failure ends the call with INVALID_VALUE before the service sees the
        // expression.
        if(bindingResult.hasErrors()){
            if(LogPrint.urlRequest) {
                log.info("Call service/monitor_oid_expression_test failed --{}",bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest) {
            log.info("Test Monitor OID Expression, param--{}", input);
        }
        Result<Boolean> rs = null;
        // The service decides whether the expression is acceptable, and its Result<Boolean> is
        // passed through as is.
        rs = monitorTemplateService.testMonitorOidExpression(input);
        return rs;
    }


    /**
     * Test monitors result.
     *
     * @param input         the input
     * @param bindingResult the binding result
     * @return the result
     * @throws Exception the exception
     */
    @PostMapping(value = "/testMonitors")
    @ApiOperation("Testing the legality of oids")
    public Result<Map<String,List<String>>> testMonitors(@Valid @ApiParam("MonitorTemplateItemDTO.") @RequestBody MonitorTemplateItemDTO input, BindingResult bindingResult) throws Exception {
        // Same validation guard as the other @Valid endpoints, using the first field error's
        // message.
        if(bindingResult.hasErrors()){
            if(LogPrint.urlRequest) {
                log.info("Call service/testMonitors failed --{}",bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest) {
            log.info("Test Monitor OID Expression, param--{}", input);
        }
        Map<String,List<String>> rs = null;
        // The service returns a bare map of string lists, which is wrapped in a success Result
        // here.
        rs = monitorTemplateService.testMonitors(input);
        return Utils.success(rs);
    }

    /**
     * Query monitor events result.
     *
     * @param monitorEventInDto the monitor event in dto
     * @param bindingResult     the binding result
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @PostMapping("/query/monitor/events")
    @ApiOperation("Query monitor event .")
    public Result<Map<String,Object>> queryMonitorEvents(@Valid @ApiParam("Device id and monitor category ." ) @RequestBody MonitorEventInDto monitorEventInDto, BindingResult bindingResult)
            throws Exception {
        // Malformed event query input is rejected with INVALID_VALUE and the first field error's
        // message.
        if(bindingResult.hasErrors()){
            if(LogPrint.urlRequest) {
                log.info("Call service/query/monitor/events failed --{}",bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        Map<String,Object> rs = null;
        // The service returns a plain map, which is wrapped here in a success Result.
        rs = monitorTemplateService.queryMonitorEvents(monitorEventInDto);
        return Utils.success(rs);
    }

    /**
     * Save monitor events result.
     *
     * @param monitorTemplateInstanceEventInDto the monitor template instance event in dto
     * @param bindingResult                     the binding result
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PostMapping("/save/monitor/events")
    @ApiOperation("Save monitor event .")
    public Result<Map<String,Object>> saveMonitorEvents(@Valid @ApiParam("Device id and monitor category ." ) @RequestBody MonitorTemplateInstanceEventInDto monitorTemplateInstanceEventInDto, BindingResult bindingResult)
            throws Exception {
        // Validation runs before the service is called, so an invalid body changes nothing through
        // this endpoint.
        if(bindingResult.hasErrors()){
            if(LogPrint.urlRequest) {
                log.info("Call service/save/monitor/events failed --{}",bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        Map<String,Object> rs = null;
        // Saved results come back as a map and are wrapped in success. The event endpoints do not
        // take the template lock.
        rs = monitorTemplateService.saveMonitorEvents(monitorTemplateInstanceEventInDto);
        return Utils.success(rs);
    }

    /**
     * Reset monitor events result.
     *
     * @param monitorEventInDto the monitor event in dto
     * @param bindingResult     the binding result
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PostMapping("/reset/monitor/events")
    @ApiOperation("Save monitor event .")
    public Result<Boolean> resetMonitorEvents(@Valid @ApiParam("Device id and monitor category ." ) @RequestBody MonitorEventInDto monitorEventInDto, BindingResult bindingResult)
            throws Exception {
        // Reset takes the same input type as the query endpoint and is guarded by the same
        // validation check.
        if(bindingResult.hasErrors()){
            if(LogPrint.urlRequest) {
                log.info("Call service/reset/monitor/events failed --{}", bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        Boolean rs = null;
        // Whatever Boolean the service returns is wrapped by Utils.success rather than turned into
        // a failure here.
        rs = monitorTemplateService.resetMonitorEvents(monitorEventInDto);
        return Utils.success(rs);
    }


}
