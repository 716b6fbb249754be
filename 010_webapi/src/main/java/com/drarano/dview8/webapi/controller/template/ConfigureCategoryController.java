/*
 * Exposes REST endpoints under /dview8/api for creating, updating, deleting, showing and listing
 * configuration categories, passing each request to ConfigureCategoryService. Write requests
 * arrive as DTOs, are converted one by one into ConfigurationCategory models through the shared
 * assembler, and then reach the service. Create and update run while holding the controller's
 * single lock, so two of them handled by this instance never overlap in the service, while delete
 * and the read endpoints call the service without it. The paged query builds a PageUtils from the
 * request's page number, size, sorts and optional filter entity before delegating.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.ConfigurationCategoryDTO;
import com.drarano.dview8.common.model.template.ConfigurationCategories;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.service.template.ConfigureCategoryService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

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
@Api(tags = "Template_ConfigureCategory", description = "ConfigureCategory.")
public class ConfigureCategoryController {

    private static final Logger log = LoggerFactory.getLogger(ConfigureCategoryController.class);
    @Autowired
    private ConfigureCategoryService configureCategoryService;

    /**
     * One lock per controller instance, shared by addConfigCategories and updateConfigCategories,
     * so a create and an update through this controller are handled one at a time.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Requires the category write permission; the service's Result is returned as is, so its
     * success or failure reaches the client directly.
     */
    @RequiresPermissions(value = {"Templates_ConfigTemplate_ConfigCategoryWrite"})
    @PostMapping("/config_categories")
    @ApiOperation(value = "Create configuration categories")
    public Result<ConfigurationCategories> addConfigCategories(
            @ApiParam("Configuration categories informations.") @RequestBody ConfigurationCategories inputs) throws Exception {
        log.info("REST-API: Add ConfigurationCategorys! -({})", inputs);
        List<ConfigurationCategoryDTO> configurationCategoryDTOS = inputs.getConfigCategories();
        // When Utils.isEmpty reports no categories, the request body is echoed back as a success
        // without converting anything or taking the lock.
        if (Utils.isEmpty(configurationCategoryDTOS)) {
            return Utils.success(inputs);
        }
        List<ConfigurationCategory> configurationCategories = Lists.newArrayList();
        // Each DTO becomes exactly one model, in input order, so the service sees as many
        // categories as the client sent.
        for (ConfigurationCategoryDTO configDto : configurationCategoryDTOS) {
            ConfigurationCategory configurationCategory = AssemblerUtils.getConfigurationCategoryDTOAssembler().toModel(configDto);
            configurationCategories.add(configurationCategory);
        }
        Result<ConfigurationCategories> rs = null;
        // lockInterruptibly lets a thread interrupted while waiting give up with an
        // InterruptedException, which the method's throws clause passes on instead of blocking.
        lock.lockInterruptibly();
        try {
            rs = configureCategoryService.addConfigCategories(configurationCategories);
        } finally {
            // The unlock is wrapped in its own try so an exception from unlock is logged and does
            // not replace the service's result or exception.
            try {
                lock.unlock();
            } catch (Exception e) {
                log.error("lock.unlock() failed. {}", e.getMessage());
            }
        }
        return rs;
    }

    @RequiresPermissions(value = {"Templates_ConfigTemplate_ConfigCategoryWrite"})
    @PutMapping("/config_categories")
    @ApiOperation(value = "Update configuration categories.")
    public Result<ConfigurationCategories> updateConfigCategories(
            @ApiParam("Configuration categories informations.") @RequestBody ConfigurationCategories inputs) throws Exception {
        // Same empty-input short cut and DTO-to-model conversion as addConfigCategories.
        List<ConfigurationCategoryDTO> configurationCategoryDTOS = inputs.getConfigCategories();
        if (Utils.isEmpty(configurationCategoryDTOS)) {
            return Utils.success(inputs);
        }
        List<ConfigurationCategory> configurationCategories = Lists.newArrayList();
        for (ConfigurationCategoryDTO configDto : configurationCategoryDTOS) {
            ConfigurationCategory configurationCategory = AssemblerUtils.getConfigurationCategoryDTOAssembler().toModel(configDto);
            configurationCategories.add(configurationCategory);
        }
        log.info("update Configuration Categorys ,param--{}", configurationCategories);
        lock.lockInterruptibly();
        try {
            // The service's return value is not used here; once the call returns without throwing,
            // the update counts as successful.
            configureCategoryService.updateConfigCategories(configurationCategories);
        } finally {
            try {
                lock.unlock();
            } catch (Exception e) {
                log.error("lock.unlock() failed. {}", e.getMessage());
            }
        }
        // The response is rebuilt from the original request DTOs, so it echoes what the client
        // sent rather than anything the service stored.
        ConfigurationCategories configurationCategorys = new ConfigurationCategories();
        configurationCategorys.setConfigCategories(configurationCategoryDTOS);
        log.info("update ConfigurationCategorys, result--{}", configurationCategorys);
        return Utils.success(configurationCategorys);
    }

    @RequiresPermissions(value = {"Templates_ConfigTemplate_ConfigCategoryWrite"})
    @DeleteMapping("/config_categories")
    @ApiOperation(value = "Delete configuration categories.")
    public Result<Void> removeConfigCategories(@ApiParam("Configuration categories Ids.") @RequestBody List<String> ids) throws Exception {
        // Only a missing body is rejected, with INVALID_VALUE; an empty list goes on to the
        // service.
        if (ids == null) {
            log.error("please input the config category id", Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "please input the config category id !");
        }
        Result<Void> result = null;
        // Deletion calls the service directly, without taking the lock used by create and update.
        result = configureCategoryService.removeConfigCategories(ids);
        return result;
    }

    @GetMapping("/config_category/{id}")
    @ApiOperation(value = "Show configuration category.")
    public Result<ConfigurationCategoryDTO> showConfigurationCategory(
            @ApiParam("Configuration category Id.") @PathVariable("id") String id) throws Exception {
        // A null id produces an INVALID_VALUE failure before the service is called.
        if (id == null) {
            log.error("please input the config category id", Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "please input the id !");
        }
        log.info("show the ConfigurationCategory ,id={}", id);
        Result<ConfigurationCategoryDTO> rs = null;
        rs = configureCategoryService.showConfigurationCategory(id);
        return rs;

    }

    /**
     * Has no permission annotation; it returns every category the service lists, with no paging.
     */
    @GetMapping("/config_categories")
    @ApiOperation(value = "Show configuration categories.")
    public Result<ConfigurationCategories> listConfigurationCata() throws Exception {
        log.info("show the ConfigurationCategory by page list");
        Result<ConfigurationCategories> rs = null;
        rs = configureCategoryService.listConfigCata();
        System.out.println("---In listConfigurationCata---");
        return rs;
    }

    /**
     * Guarded by the quick-configuration read permission instead of the template permissions, and
     * delegates to a separate service listing.
     */
    @RequiresPermissions(value = {"Configuration_BatchConfiguration_QuickConfigurationRead"})
    @GetMapping("/quick_config_categories")
    @ApiOperation(value = "Show quick configuration categories.")
    public Result<ConfigurationCategories> listQuickConfigurationCata() throws Exception {
        log.info("show the quick configuration ConfigurationCategory by page list");
        Result<ConfigurationCategories> rs = null;
        rs = configureCategoryService.listQuickConfigurationCata();
        return rs;
    }

    /**
     * Builds a PageUtils from the request and returns the service's result map; the map's keys are
     * whatever listConfigCataByPage puts in it.
     */
    @RequiresPermissions(value = {"Templates_ConfigTemplate_ConfigCategoryRead"})
    @PostMapping("/query_config_categories")
    @ApiOperation(value = "Fuzzy query configuration categories by paging.")
    public Result<Map<String, Object>> listConfigurationCataByPage(
            @ApiParam("Configuration and page informations.") @RequestBody PagesInDto<ConfigurationCategoryDTO> pagesInDto,
            BindingResult bindingResult) throws Exception {
        // Any binding error is answered with INVALID_VALUE carrying the first field error's
        // default message, before any paging work.
        if (bindingResult.hasErrors()) {
            if (LogPrint.urlRequest) {
                log.info("Call service/query_config_categories failed --{}", bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("show the ConfigurationCategory by page list");
        PageUtils<ConfigurationCategory> pageUtils = new PageUtils<>();
        // A missing body is replaced by a fresh PagesInDto, so page number, size and sorts become
        // whatever a new PagesInDto holds.
        if (pagesInDto == null) {
            pagesInDto = new PagesInDto<ConfigurationCategoryDTO>();
            System.out.println("---pagesInDto is null---");
        }
        Integer pageSize = pagesInDto.getPageSize();
        Integer pageIndex = pagesInDto.getPageNo();
        ConfigurationCategory configurationCategory = null;
        // With no filter entity, configurationCategory stays null and the PageUtils carries a null
        // entity to the service.
        if (pagesInDto.getEntity() != null) {
            ConfigurationCategoryDTO categoryDTO = pagesInDto.getEntity();
            configurationCategory = AssemblerUtils.getConfigurationCategoryDTOAssembler().toModel(categoryDTO);
            System.out.println("pagesInDto.getEntity() is not null");
        } else {
            System.out.println("pagesInDto.getEntity() is null");
        }
        // Page number and size are copied as Integer objects and may be null; they are passed
        // through without range checks.
        pageUtils.setPageNo(pageIndex);
        pageUtils.setPageSize(pageSize);
        pageUtils.setEntity(configurationCategory);
        pageUtils.setSorts(pagesInDto.getSorts());
        System.out.println("pageIndex:" + pageIndex);
        System.out.println("pageSize:" + pageSize);
        if (configurationCategory == null) {
            System.out.println("configurationCategory is null");
        } else {
            System.out.println("configurationCategory is not null: " + configurationCategory);
        }
        System.out.println("pagesInDto.getSorts():" + pagesInDto.getSorts());
        Result<Map<String, Object>> rs = null;
        rs = configureCategoryService.listConfigCataByPage(pageUtils);
        return rs;
    }

}
