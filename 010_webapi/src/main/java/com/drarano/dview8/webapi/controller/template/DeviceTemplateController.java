/*
 * Serves REST endpoints under /dview8/api for device templates: create, update, delete, show and
 * list them, run a paged fuzzy query, query SNMP values by IP, list id/name pairs, page
 * configuration and profile templates by group, and group templates by vendor and category.
 * Incoming DTOs are turned into DeviceTemplate models with the DTO assembler from AssemblerUtils,
 * and then DeviceTemplateService does the work. Some handlers hand back the service's Result as it
 * is. Others wrap a plain value with Utils.success. Shiro's RequiresPermissions guards the
 * write-style endpoints and the paged query. The only state is the two injected beans.
 */
package com.drarano.dview8.webapi.controller.template;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplates;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.template.DeviceOidInDto;
import com.drarano.dview8.webapi.dto.input.template.GroupSearchInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.template.DeviceTemplateService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;
import com.google.inject.internal.Maps;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.validation.Valid;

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
 * Device template
 */
@RestController
@RequestMapping("/dview8/api")
@io.swagger.annotations.Api(tags = "Template_DeviceTemplate", description = "Device template.")
public class DeviceTemplateController {
    private static final Logger log = LoggerFactory.getLogger(DeviceTemplateController.class);

    /**
     * Every endpoint delegates to this service. The controller itself only converts input and
     * builds the response.
     */
    @Autowired
    private DeviceTemplateService deviceTemplateService;
    /**
     * Resolves the localized text for the empty-input error thrown by updateDeviceTemplates.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Creates templates in one batch. The service's Result is returned unchanged, so its status
     * and value reach the caller as the service built them.
     */
    @RequiresPermissions(value = {"Templates_DeviceTemplateWrite"})
    @PostMapping(value = {"/device_templates"})
    @io.swagger.annotations.ApiOperation("Create device templates.")
    public Result<DeviceTemplates> addDeviceTemplates(@ApiParam("Device templates informations.") @RequestBody DeviceTemplates inputs) throws Exception {
        log.info("REST-API: Add Device Templates! -({})", inputs);
        List<DeviceTemplateDTO> deviceTemplateDTOS = inputs.getDeviceTemplates();
        // An empty template list is not an error here. The request body is echoed back as a
        // success and the service is never called.
        if (Utils.isEmpty(deviceTemplateDTOS)) {
            return Utils.success(inputs);
        }
        List<DeviceTemplate> deviceTemplates = Lists.newArrayList();
        for (DeviceTemplateDTO deviceTemplateDTO : deviceTemplateDTOS) {
            // Converts each DTO on its own and keeps the request order in the model list.
            DeviceTemplate deviceTemplate = AssemblerUtils.getDeviceTemplateDtoAssembler().toModel(deviceTemplateDTO);
            deviceTemplates.add(deviceTemplate);
        }
        Result<DeviceTemplates> rs = null;
        rs = deviceTemplateService.addDeviceTemplates(deviceTemplates);
        return rs;
    }

    /**
     * Updates templates in one batch. Unlike the add endpoint, an empty list is rejected with an
     * exception.
     */
    @RequiresPermissions(value = {"Templates_DeviceTemplateWrite"})
    @PutMapping(value = {"/device_templates"})
    @ApiOperation("Update device templates.")
    public Result<DeviceTemplates> updateDeviceTemplates(@ApiParam("Device templates informations.") @RequestBody DeviceTemplates inputs) throws Exception {
        List<DeviceTemplateDTO> deviceTemplateDTOS = inputs.getDeviceTemplates();
        // Takes the locale from the current request context, so the error message follows the
        // client's language.
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceTemplateDTOS)) {
            log.error("device template is null: -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            // The error carries the INVALID_VALUE tag plus the message key, alongside the resolved
            // text.
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        List<DeviceTemplate> deviceTemplates = Lists.newArrayList();
        for (DeviceTemplateDTO deviceTemplateDTO : deviceTemplateDTOS) {// update device
            DeviceTemplate deviceTemplate = AssemblerUtils.getDeviceTemplateDtoAssembler().toModel(deviceTemplateDTO);
            deviceTemplates.add(deviceTemplate);
        }
        log.info("update DeviceTemplates(size:{})", deviceTemplates.size());
        Result<DeviceTemplates> rs = deviceTemplateService.updateDeviceTemplates(deviceTemplates);
        // When the service returns no value, the caller's own input becomes the response body.
        if (rs.getValue() != null) {
            inputs = rs.getValue();
        }
        log.info("update DeviceTemplates, result--{}", inputs);
        // The service Result is always re-wrapped with Utils.success, so only its value is passed
        // on and its own status is not.
        return Utils.success(inputs);
    }

    /**
     * The id list from the request body goes straight to the service, and its Result is returned
     * as it is.
     */
    @RequiresPermissions(value = {"Templates_DeviceTemplateWrite"})
    @DeleteMapping(value = {"/device_templates"})
    @ApiOperation("Delete device templates.")
    public Result<Void> removeDeviceTemplate(@ApiParam("Device templates Ids.") @RequestBody List<String> ids) throws Exception {
        log.info("REST-API: Remove DeviceTemplates-{}", ids);
        Result<Void> result = null;
        result = deviceTemplateService.removeDeviceTemplate(ids);
        return result;
    }

    /**
     * Looks up one template by the path id. This endpoint and the plain list endpoint below have
     * no RequiresPermissions annotation.
     */
    @GetMapping(value = {"/device_templates/{templateId}"})
    @ApiOperation("Show device template.")
    public Result<DeviceTemplateDTO> showDeviceTemplate(@ApiParam("Device template Id.") @PathVariable("templateId") String templateId) throws Exception {
        log.info("show the DeviceTemplate ,templateId={}", templateId);
        Result<DeviceTemplateDTO> rs = null;
        rs = deviceTemplateService.showDeviceTemplate(templateId);
        return rs;
    }

    @GetMapping(value = {"/device_templates"})
    @ApiOperation("Show device templates.")
    public Result<DeviceTemplates> listDeviceTemplates() throws Exception {
        log.info("show the deviceTemplate list");
        Result<DeviceTemplates> rs = null;
        rs = deviceTemplateService.listDeviceTemplates();
        return rs;
    }

    /**
     * Runs a paged fuzzy query. The DTO filter is converted to a model and wrapped in PageUtils
     * along with page number, size and sorts.
     */
    @RequiresPermissions(value = {"Templates_DeviceTemplateRead"})
    @PostMapping(value = "/query_device_templates")
    @ApiOperation("Fuzzy query device template by paging.")
    public Result<Map<String, Object>> listDeviceTempByPage(@Valid
                                                            @ApiParam("Device templates and page informations.")
                                                            @RequestBody PagesInDto<DeviceTemplateDTO> pagesInDto, BindingResult bindingResult) throws Exception {
        // Validation errors from @Valid return a failed INVALID_VALUE result carrying the first
        // field error's message. The log line is written only when LogPrint.urlRequest is on.
        if (bindingResult.hasErrors()) {
            if (LogPrint.urlRequest) {
                log.info("Call service/query_device_templates failed --{}", bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("show the deviceTemplate list");
        PageUtils<DeviceTemplate> pageUtils = new PageUtils<>();
        // A missing body is replaced by a fresh PagesInDto, so paging values come from that
        // object's defaults.
        if (pagesInDto == null) {
            pagesInDto = new PagesInDto<>();
        }
        Integer pageSize = pagesInDto.getPageSize();
        Integer pageIndex = pagesInDto.getPageNo();
        // Stays null when the request has no entity, so the service receives a null filter.
        DeviceTemplate deviceTemplate = null;
        if (pagesInDto.getEntity() != null) {
            DeviceTemplateDTO deviceTemplateDTO = pagesInDto.getEntity();
            deviceTemplate = AssemblerUtils.getDeviceTemplateDtoAssembler().toModel(deviceTemplateDTO);
        }
        pageUtils.setPageNo(pageIndex);
        pageUtils.setPageSize(pageSize);
        pageUtils.setEntity(deviceTemplate);
        pageUtils.setSorts(pagesInDto.getSorts());
        Result<Map<String, Object>> rs = null;
        rs = deviceTemplateService.listDeviceTempByPage(pageUtils);
        return rs;
    }

    /**
     * Passes the device/OID request straight to the service and returns its SnmpReturn result
     * unchanged.
     */
    @PostMapping(value = "/query_value_by_ip")
    @ApiOperation(value = "Query devices based on IP and create task tasks.")
    public Result<SnmpReturn> submitQueryValueByOid(@ApiParam("Device informations.") @RequestBody DeviceOidInDto input) throws Exception {
        log.info("show the ToolCommand list");
        Result<SnmpReturn> rs = null;
        rs = deviceTemplateService.submitQueryValueByOid(input);
        return rs;
    }

    /**
     * The service returns a bare list of maps, which is wrapped here as a success.
     */
    @GetMapping(value = "/template/device/name")
    @ApiOperation("Query all device template id and name.")
    public Result<List<Map<String, String>>> queryAllDeviceTemplateIdAndName() throws Exception {
        log.info("Query all device template id and name start");
        List<Map<String, String>> rs = null;
        rs = deviceTemplateService.queryAllDeviceTemplateIdAndName();
        return Utils.success(rs);
    }

    /**
     * Pages configuration templates by group. The service's page object is wrapped as a success.
     */
    @PostMapping(value = "/page/config_template/by_group_id")
    @ApiOperation(value = "Query Config Template by groupId.")
    public Result<PageOutDto<ConfigurationTemplateDTO>> queryConfigTemplate(@RequestBody PagesInDto<GroupSearchInDto> groupSearch) throws Exception {
        log.info("Query Config Template by device templateId.");
        PageOutDto<ConfigurationTemplateDTO> rs = null;
        rs = deviceTemplateService.pageQueryConfigTemplate(groupSearch);
        return Utils.success(rs);
    }

    /**
     * Takes the same group search input as queryConfigTemplate, but the rows come back as
     * JSONObject.
     */
    @PostMapping(value = "/page/profile/templates")
    @ApiOperation(value = "Query Config Template by groupId.")
    public Result<PageOutDto<JSONObject>> pageProfileConfigTemplate(@RequestBody PagesInDto<GroupSearchInDto> groupSearch) throws Exception {
        log.info("Query Config Template by device templateId.");
        PageOutDto<JSONObject> rs = null;
        rs = deviceTemplateService.pageProfileConfigTemplate(groupSearch);
        return Utils.success(rs);
    }

    /**
     * Looks up templates by vendor and category. It requires the write permission, not the read
     * one.
     */
    @RequiresPermissions(value = {"Templates_DeviceTemplateWrite"})
    @PostMapping(value = {"/vendor_category_devicetemplate"})
    @ApiOperation("Query device templates.")
    public Result<Map<String, List<DeviceTemplate>>> queryDeviceTemplatesBy(@ApiParam("Device templates informations.") @RequestBody DeviceTemplate input) throws Exception {
        log.info("REST-API: Query Device Templates by Vendor and Category! -({})", input);
        Map<String, List<DeviceTemplate>> deviceTemplatesMap = Maps.newHashMap();
        // A null body returns an empty map as a success without calling the service.
        if (input == null) {
            return Utils.success(deviceTemplatesMap);
        }
        log.info("batch create deviceTemplates start");
        deviceTemplatesMap = deviceTemplateService.queryDeviceTemplatesBy(input);
        return Utils.success(deviceTemplatesMap);
    }
}
