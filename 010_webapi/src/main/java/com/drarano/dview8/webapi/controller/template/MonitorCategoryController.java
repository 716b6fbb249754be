/*
 * Exposes REST endpoints under /dview8/api that create, update, delete, read and page monitor
 * categories, delegating the real work to MonitorCategoryService; most handlers are gated by Shiro
 * permission annotations. Create and update first convert each incoming DTO to a model through the
 * shared assembler and default a missing data-merge flag to false. They then call the service
 * while holding one ReentrantLock, so batch writes through this controller run one at a time.
 * Deletes and reads call the service without the lock. The paged query turns a PagesInDto into a
 * PageUtils filter before delegating.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.MonitorCategoryDTO;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorCategorys;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.service.template.MonitorCategoryService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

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
 * The type Monitor category controller.
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags="Template_MonitorCategory",description="Monitor category.")
public class MonitorCategoryController {

    /**
     * The constant log.
     */
    private static final Logger log = LoggerFactory.getLogger(MonitorCategoryController.class);

    /**
     * The Monitor category service.
     */
    @Autowired
    private MonitorCategoryService monitorCategoryService;

    /**
     * The Lock.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Add monitor categorys result.
     *
     * @param inputs the inputs
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions(value = {"Templates_MonitorTemplate_MonitorCategoryWrite","Templates_MonitorTemplate_MonitorTemplateWrite"},logical = Logical.OR)
    @PostMapping("/monitor_categories")
    @ApiOperation("Create monitor categories.")
    public Result<MonitorCategorys> addMonitorCategorys(@ApiParam("Monitor categories informations.")@RequestBody MonitorCategorys inputs)
            throws Exception {
        // Logs the raw request body before any checks, so even an empty batch is recorded.
        log.info("REST-API: Add MonitorCategories! -({})",inputs);
        List<MonitorCategoryDTO> monitorCategoryDTOS = inputs.getMonitorCategorys();
        // An empty category list is not an error here: the request body is echoed back as success,
        // and neither the lock nor the service is touched. The update endpoint rejects the same
        // input.
        if(Utils.isEmpty(monitorCategoryDTOS)){
            return Utils.success(inputs);
        }
        // Conversion runs before the lock is taken, so time spent in the assembler does not hold
        // up other writers.
        List<MonitorCategory>  monitorCategoryList = Lists.newArrayList();
        for(MonitorCategoryDTO monitorCategoryDTO : monitorCategoryDTOS){
            MonitorCategory monitorCategory = AssemblerUtils.getMonitorCategoryDTOAssembler().toModel(monitorCategoryDTO);
            // A DTO that left the data-merge flag unset is stored as false, so the service never
            // receives null for it; an explicit true or false is kept.
            if(monitorCategory.getIsSupportDataMerge()==null){
                monitorCategory.setIsSupportDataMerge(false);
            }
            monitorCategoryList.add(monitorCategory);
        }
        log.info("batch create MonitorCategories, param--{}",inputs);
        // lockInterruptibly throws InterruptedException if the request thread is interrupted while
        // waiting. Because it sits outside the try, the finally only unlocks a lock this thread
        // actually holds. With Spring's default singleton scope, this one lock is shared by every
        // create and update request to this controller.
        lock.lockInterruptibly();

        Result<MonitorCategorys> rs;
        try {
            // Unlike update, the client receives the service's own Result.
            rs = monitorCategoryService.addMonitorCategorys(monitorCategoryList);
        } finally {
            lock.unlock();
        }
        return rs;
    }

    /**
     * Update monitor categorys result.
     *
     * @param inputs the inputs
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions("Templates_MonitorTemplate_MonitorCategoryWrite")
    @PutMapping("/monitor_categories")
    @ApiOperation("Update monitor categories.")
    public Result<MonitorCategorys> updateMonitorCategorys(@ApiParam("Monitor categories informations.")@RequestBody MonitorCategorys inputs)
            throws Exception {

        // An empty list is rejected with INVALID_VALUE before any conversion or locking, so no
        // service call is made.
        List<MonitorCategoryDTO> monitorCategoryDTOS = inputs.getMonitorCategorys();
        if(Utils.isEmpty(monitorCategoryDTOS)){
            log.error("monitorCategory is null--{}",Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,"monitorCategory is null");
        }
        List<MonitorCategory> monitorCategoryList = Lists.newArrayList();
        for(MonitorCategoryDTO monitorCategoryDTO : monitorCategoryDTOS){
            MonitorCategory monitorCategory = AssemblerUtils.getMonitorCategoryDTOAssembler().toModel(monitorCategoryDTO);
            if(monitorCategory.getIsSupportDataMerge()==null){
                monitorCategory.setIsSupportDataMerge(false);
            }
            monitorCategoryList.add(monitorCategory);
        }
        log.info("update MonitorCategories ,param--{}",inputs);
        // Same locking rule as create: the lock is acquired outside the try and released in
        // finally even if the service throws.
        lock.lockInterruptibly();

        try {
            monitorCategoryService.updateMonitorCategorys(monitorCategoryList);
        } finally {
            lock.unlock();
        }

        // The reply echoes the submitted categories; whatever the service call returns is not
        // used.
        return Utils.success(inputs);
    }

    /**
     * Remove monitor category result.
     *
     * @param ids the ids
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions("Templates_MonitorTemplate_MonitorCategoryWrite")
    @DeleteMapping("/monitor_categories")
    @ApiOperation("Delete monitor categories.")
    public Result<Void> removeMonitorCategory(@ApiParam("Monitor categories Ids.")@RequestBody List<String> ids) throws Exception {
        // Deletion passes the id list straight to the service without taking the write lock, so it
        // can run alongside a create or update.
        log.info("REST-API: Remove MonitorCategory-{}",ids);
        Result<Void> result = null;
        result = monitorCategoryService.removeMonitorCategory(ids);
        return result;
    }

    /**
     * Show monitor category result.
     *
     * @param id the id
     * @return the result
     * @throws Exception the exception
     */
    @GetMapping(value = "/monitor_category/{id}")
    @ApiOperation("Show monitor category.")
    @Deprecated
    public Result<MonitorCategoryDTO> showMonitorCategory(@ApiParam("Monitor category Id.")@PathVariable("id") String id) throws Exception {
        // Deprecated single-category lookup; the service's Result is returned unchanged.
        log.info("show the MonitorCategory ,id={}",id);
        Result<MonitorCategoryDTO> rs = null;
        rs = monitorCategoryService.showMonitorCategory(id);
        return rs;
    }

    /**
     * List monitor categories result.
     *
     * @return the result
     * @throws Exception the exception
     */
    @GetMapping(value = "/monitor_categories")
    @ApiOperation("Show monitor categories.")
    public Result<MonitorCategorys> listMonitorCategories() throws Exception {
        // Returns the service's full category list as is, with no filtering or paging done here.
        log.info("show the MonitorCategory list");
        Result<MonitorCategorys> rs = null;
        rs = monitorCategoryService.listMonitorCategories();
        return rs;
    }

    /**
     * List monitor categorys by page result.
     *
     * @param pagesInDto the pages in dto
     * @param result     the result
     * @return the result
     * @throws Exception the exception
     */
    @RequiresPermissions(value={"Templates_MonitorTemplate_MonitorCategoryRead","Templates_DeviceTemplateRead"},logical= Logical.OR)
    @PostMapping("/query_monitor_categories")
    @ApiOperation("Show monitor categories by paging")
    public Result<Map<String,Object>> listMonitorCategorysByPage(@Valid @ApiParam("Monitor categories and page informations.") @RequestBody PagesInDto<MonitorCategoryDTO> pagesInDto,
                                                                 BindingResult result) throws Exception {
        // 验证入参
        if(result.hasErrors()){
            // Spring fills BindingResult here only because it directly follows the @Valid body.
            // The first field error's default message becomes both the log entry, written when
            // LogPrint.urlRequest is on, and the failure text.
            if(LogPrint.urlRequest ) {
                log.info("Call service/query_monitor_categories failed --{}",result.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        log.info("show the MonitorCategory list by page");
        PageUtils<MonitorCategory> pageUtils = new PageUtils<MonitorCategory>();
        // A missing body is replaced by a new PagesInDto so the getters below do not fail. Page
        // number, size and sorts then take whatever defaults that class holds.
        if(pagesInDto==null){
            pagesInDto = new PagesInDto<MonitorCategoryDTO>();
        }
        Integer pageSize = pagesInDto.getPageSize();
        Integer pageIndex = pagesInDto.getPageNo();

        MonitorCategory monitorCategory=null;
        // With no entity the filter stays null; otherwise the DTO is converted to a model so the
        // service filters on model fields.
        if(pagesInDto.getEntity()!=null){
            MonitorCategoryDTO monitorCategoryDTO = pagesInDto.getEntity();
            monitorCategory = AssemblerUtils.getMonitorCategoryDTOAssembler().toModel(monitorCategoryDTO);
        }

        // The paging request is copied field by field into PageUtils, the form the service takes:
        // page number, page size, filter entity and sort list.
        pageUtils.setPageNo(pageIndex);
        pageUtils.setPageSize(pageSize);
        pageUtils.setEntity(monitorCategory);
        pageUtils.setSorts(pagesInDto.getSorts());

        Result<Map<String,Object>> rs = null;
        rs = monitorCategoryService.listMonitorCategorysByPage(pageUtils);
        return rs;
    }

    /**
     * List monitor categories.
     *
     * @return the list
     * @throws Exception the exception
     */
    @RequiresPermissions(value={"Templates_MonitorTemplate_MonitorCategoryRead","Templates_MonitorTemplate_MonitorTemplateRead","Alarm&Notification_Monitor&AlarmSettings_AlarmRuleDefinitionRead"},logical= Logical.OR)
    @GetMapping(value = "/monitor/categories/basic")
    @ApiOperation("Get basic info of monitor categories.")
    public Result<List<MonitorCategory>> listBasicForAlarmRule() throws Exception {
        log.info("Get basic info of monitor categories.");
        List<MonitorCategory> rs = null ;
        rs = monitorCategoryService.listBasicForAlarmRule();
        // The service returns a plain list, so it is wrapped in a success Result here rather than
        // passed through.
        return Utils.success(rs);
    }
}
