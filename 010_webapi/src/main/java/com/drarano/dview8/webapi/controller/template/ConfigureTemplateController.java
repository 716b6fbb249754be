/*
 * Exposes REST endpoints under /dview8/api for managing configuration templates: create, update,
 * delete, show, check, list, paged fuzzy query, listing by category names, and two transform
 * endpoints marked @Deprecated. Incoming DTOs are converted to ConfigurationTemplate models
 * through the shared assembler and handed to ConfigureTemplateService, whose Result is usually
 * returned unchanged. Create and update run while holding one lock owned by the controller
 * instance, so they never overlap for this controller; the other endpoints call the service
 * without it. Request logging in most handlers is switched on and off by the LogPrint.urlRequest
 * flag.
 */
package com.drarano.dview8.webapi.controller.template;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.ConfigurationTemplates;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.template.CategoryNamesInDto;
import com.drarano.dview8.webapi.dto.output.template.TemplateCheckOutDto;
import com.drarano.dview8.webapi.service.template.ConfigureTemplateService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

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

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Template_ConfigureTemplate", description = "Configure template.")
public class ConfigureTemplateController {

    private static final Logger log = LoggerFactory.getLogger(ConfigureTemplateController.class);
    @Autowired
    private ConfigureTemplateService configureTemplateService;
    @Autowired
    private MessageSource messageSource;

    /**
     * Held around the service call in addConfigurationTemplates and updateConfigurationTemplates,
     * so the two never run at the same time through this controller instance.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Logical.OR means holding either the config-template write or the device-template write
     * permission is enough.
     */
    @RequiresPermissions(value = {"Templates_ConfigTemplate_ConfigTemplateWrite", "Templates_DeviceTemplateWrite"}, logical = Logical.OR)
    @PostMapping("/config_templates")
    @ApiOperation(value = "Create configuration templates")
    public Result<ConfigurationTemplates> addConfigurationTemplates(
            @ApiParam("Configuration templates informations.") @RequestBody ConfigurationTemplates inputs) throws Exception {
        System.out.println("--- In addConfigurationTemplates ---");

        if (LogPrint.urlRequest) {
            log.info("REST-API: Add ConfigurationTemplates! param-({})", inputs);
        }
        List<ConfigurationTemplateDTO> configurationTemplateDTOList = inputs.getConfigTemplates();
        // An empty template list is answered with success and the unchanged request body, skipping
        // conversion and the lock.
        if (Utils.isEmpty(configurationTemplateDTOList)) {
            return Utils.success(inputs);
        }
        List<ConfigurationTemplate> configurationTemplates = Lists.newArrayList();
        for (ConfigurationTemplateDTO configDto : configurationTemplateDTOList) {
            ConfigurationTemplate configurationTemplate = AssemblerUtils.getConfigurationTemplateDTOAssembler().toModel(configDto);
            configurationTemplates.add(configurationTemplate);
        }
        // The lock is taken before the try, so the finally only runs once the lock is actually
        // held; an interrupt while waiting throws before entering it.
        lock.lockInterruptibly();
        Result<ConfigurationTemplates> rs;
        try {
            rs = configureTemplateService.addConfigurationTemplates(configurationTemplates);
        } finally {
            // An exception from unlock is logged instead of thrown, leaving the service's result
            // or exception as the outcome.
            try {
                lock.unlock();
            } catch (Exception e) {
                log.error("lock.unlock() failed. {}", e.getMessage());
            }
        }
        return rs;
    }

    /**
     * Either the config-template write or the quick-configuration write permission admits the
     * caller.
     */
    @RequiresPermissions(value = {"Templates_ConfigTemplate_ConfigTemplateWrite", "Configuration_BatchConfiguration_QuickConfigurationWrite"}, logical = Logical.OR)
    @PutMapping("/config_templates")
    @ApiOperation(value = "Update configuration templates")
    public Result<ConfigurationTemplates> updateConfigurationTemplates(
            @ApiParam("Configuration templates informations.") @RequestBody ConfigurationTemplates inputs) throws Exception {
        // The locale is read before the branch because only the error path needs it, to localize
        // the empty-input message.
        Locale locale = LocaleContextHolder.getLocale();
        // Unlike create, a null body or empty template list is an error here, not a silent
        // success.
        if (null != inputs && !Utils.isEmpty(inputs.getConfigTemplates())) {
            List<ConfigurationTemplate> configurationTemplates = Lists.newArrayList();
            for (ConfigurationTemplateDTO configDto : inputs.getConfigTemplates()) {
                ConfigurationTemplate configurationTemplate = AssemblerUtils.getConfigurationTemplateDTOAssembler().toModel(configDto);

                configurationTemplates.add(configurationTemplate);
            }
            if (LogPrint.urlRequest) {
                log.info("update configurationTemplates ,param--{}", configurationTemplates);
            }
            lock.lockInterruptibly();
            try {
                // The service's return value is ignored; success means the call returned without
                // throwing, and the response echoes the request body.
                configureTemplateService.updateConfigurationTemplates(configurationTemplates);
            } finally {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
            return Utils.success(inputs);
        } else {
            log.error("config template is null");
            // The message for key common.param.empty is looked up in the request's locale and
            // thrown inside a ServiceException tagged INVALID_VALUE, with the key passed along as
            // well.
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
    }

    @RequiresPermissions(value = {"Templates_ConfigTemplate_ConfigTemplateWrite"})
    @DeleteMapping("/config_templates")
    @ApiOperation(value = "Delete configuration templates.")
    public Result<Void> removeConfigurationTemplate(
            @ApiParam("Configuration templates Ids.") @RequestBody List<String> ids) throws Exception {
        // The ids go to the service unchecked, null included, and without the lock.
        Result<Void> result = configureTemplateService.removeConfigurationTemplate(ids);
        return result;
    }


    @GetMapping("/config_templates/{id}")
    @ApiOperation(value = "Show configuration template.")
    public Result<ConfigurationTemplateDTO> showConfigurationTemplate(
            @ApiParam("Configuration template Id.") @PathVariable("id") String id) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("show the ConfigurationTemplate ,id={}", id);
        }
        Result<ConfigurationTemplateDTO> rs = null;
        rs = configureTemplateService.showConfigurationTemplate(id);
        return rs;
    }

    /**
     * Has no permission annotation; it returns one TemplateCheckOutDto list built by the service
     * for the given ids.
     */
    @PostMapping("/check/config_template")
    @ApiOperation(value = "Check configuration template.")
    public Result<List<TemplateCheckOutDto>> checkConfigurationTemplate(
            @ApiParam("Configuration template Id.") @RequestBody List<String> ids) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Check the ConfigurationTemplate ,ids={}", ids);
        }
        Result<List<TemplateCheckOutDto>> rs = null;
        rs = configureTemplateService.checkConfigurationTemplate(ids);
        return rs;
    }

    /**
     * Returns the service's full template list, with no paging and no permission annotation.
     */
    @GetMapping("/config_templates")
    @ApiOperation(value = "Show configuration templates.")
    public Result<ConfigurationTemplates> listConfigurationTemplates() throws Exception {
        log.info("show the ConfigurationTemplates list");
        Result<ConfigurationTemplates> rs = null;
        rs = configureTemplateService.listConfigurationTemplates();
        return rs;
    }

    /**
     * Reading requires either the config-template read or the device-template read permission.
     */
    @RequiresPermissions(value = {"Templates_ConfigTemplate_ConfigTemplateRead", "Templates_DeviceTemplateRead"}, logical = Logical.OR)
    @PostMapping("/query_config_templates")
    @ApiOperation(value = "Fuzzy query configuration templates by paging.")
    public Result<Map<String, Object>> listConfigurationTemByPage(@Valid
        @ApiParam("Configuration templates and page informations.") @RequestBody PagesInDto<ConfigurationTemplateDTO> pagesInDto, BindingResult bindingResult) throws Exception {

        // The first field error's default message is returned as an INVALID_VALUE failure, with
        // logging only when LogPrint.urlRequest is set.
        if (bindingResult.hasErrors()) {
            if (LogPrint.urlRequest) {
                log.info("Call service/query_config_templates failed --{}", bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("show the ConfigurationTemplates by page list");
        }
        PageUtils<ConfigurationTemplate> pageUtils = new PageUtils<>();
        // A missing body is replaced with a fresh PagesInDto, so paging falls back to that
        // object's initial values.
        if (pagesInDto == null) {
            pagesInDto = new PagesInDto<ConfigurationTemplateDTO>();
        }
        Integer pageSize = pagesInDto.getPageSize();
        Integer pageIndex = pagesInDto.getPageNo();
        ConfigurationTemplate configurationTemplate = null;
        // Without a filter entity the PageUtils entity stays null; otherwise the DTO is converted
        // with the same assembler the write endpoints use.
        if (pagesInDto.getEntity() != null) {
            ConfigurationTemplateDTO configurationTemplateDTO = pagesInDto.getEntity();
            configurationTemplate = AssemblerUtils.getConfigurationTemplateDTOAssembler().toModel(configurationTemplateDTO);
        }
        // Page number, size, filter and sorts are copied into PageUtils unchanged and unchecked.
        pageUtils.setPageNo(pageIndex);
        pageUtils.setPageSize(pageSize);
        pageUtils.setEntity(configurationTemplate);
        pageUtils.setSorts(pagesInDto.getSorts());
        Result<Map<String, Object>> rs = null;
        rs = configureTemplateService.listConfigTemByPage(pageUtils);
        return rs;
    }

    /**
     * Overload of the no-argument listConfigurationTemplates that accepts paging input; the whole
     * PagesInDto of category names goes to the service without conversion.
     */
    @RequiresPermissions(value = {"Configuration_BatchConfiguration_QuickConfigurationRead"})
    @PostMapping("/config_templates_by_categoryNames")
    @ApiOperation(value = "Show configuration templates.")
    public Result<Map<String, Object>> listConfigurationTemplates(
            @RequestBody PagesInDto<CategoryNamesInDto> categoryNamesInDto) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("show the ConfigurationTemplates list");
        }
        Result<Map<String, Object>> rs = null;
        rs = configureTemplateService.listConfigurationTemplates(categoryNamesInDto);
        return rs;
    }

    /**
     * Takes the category from the path and returns the service's list of JSONObject values for it
     * unchanged.
     */
    @RequiresPermissions(value = {"Configuration_BatchConfiguration_QuickConfigurationRead"})
    @PostMapping("/template/tranform/display/{configCategory}")
    @ApiOperation(value = "Show configuration templates.")
    @Deprecated
    public Result<List<JSONObject>> tranformShowTemplate(@PathVariable("configCategory") String configCategory) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Query the tranform ConfigTemplate-{}", configCategory);
        }
        Result<List<JSONObject>> rs = null;
        rs = configureTemplateService.tranformShowTemplate(configCategory);
        return rs;
    }

    /**
     * Passes the request's JSONObject list to the service as is and returns its Result.
     */
    @RequiresPermissions(value = {"Configuration_BatchConfiguration_QuickConfigurationRead"})
    @PostMapping("/save/tranform/template")
    @ApiOperation(value = "Save configuration templates.")
    @Deprecated
    public Result<Void> saveTranformTemplate(@RequestBody List<JSONObject> request) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Save configuration templates");
        }
        Result<Void> rs = null;
        rs = configureTemplateService.saveTranformTemplate(request);
        return rs;
    }

}
