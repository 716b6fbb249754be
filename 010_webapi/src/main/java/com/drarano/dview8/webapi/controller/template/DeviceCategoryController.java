/*
 * Exposes REST endpoints under /dview8/api for creating, updating, deleting, fetching and paging
 * device categories. Request DTOs are turned into DeviceCategory models through the shared
 * assembler, and the work is passed to DeviceCategoryService. Add and update share one
 * ReentrantLock held by the controller, so within one controller instance those two service calls
 * never overlap. Update also walks the device types that point at each category and rewrites their
 * stored category name through DeviceTypeDBService before the categories themselves are saved. The
 * read endpoints pass straight through to the service, and the paged query builds a PageUtils
 * filter from the request body.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.DeviceCategoryDTO;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceCategorys;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.service.template.DeviceCategoryService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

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
 * @ClassName DeviceCategoryController
 * @Description: Device category restful controller.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Template_DeviceCategory", description = "Device category.")
public class DeviceCategoryController {

    private static final Logger log = LoggerFactory.getLogger(DeviceCategoryController.class);

    @Autowired
    private DeviceCategoryService deviceCategoryService;

    @Autowired
    private DeviceTypeDBService deviceTypeDBService;

    @Autowired
    private MessageSource        messageSource;

    /**
     * Shared by addDeviceCategorys and updateDeviceCategorys only; it guards the service call and
     * nothing else, so the conversion and validation before it run without the lock.
     */
    private Lock lock = new ReentrantLock();

    /***
     * Add device category.
     *
     * @param inputs
     * @return
     * @throws Exception
     */
    @RequiresPermissions(value = {"Templates_DeviceSupport_DeviceCategoryWrite","Templates_DeviceTemplateWrite"},
            logical = Logical.OR)
    @PostMapping(value = {"/device_categories"})
    @ApiOperation("Create Device categories.")
    public Result<DeviceCategorys> addDeviceCategorys(
        @ApiParam(value = "Device categories informations.") @RequestBody DeviceCategorys inputs)
        throws Exception {
        log.info("REST-API: Add DeviceCategorys! -({})", inputs);
        // Resolved from the current request context so the empty-input error message below is
        // localized for the caller.
        Locale locale = LocaleContextHolder.getLocale();
        List<DeviceCategoryDTO> deviceCategoryDTOS = inputs.getDeviceCategories();
        // An empty or missing list is rejected before any conversion, as a DATA_MISSING
        // ServiceException carrying the localized text for "common.param.empty" and that key
        // itself.
        if (Utils.isEmpty(deviceCategoryDTOS)) {
            log.error("device category is null---{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", (Object[])null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,message,"common.param.empty",null);
        }
        // Each DTO is mapped to a model one to one, so the service receives a list of the same
        // length and order as the request.
        List<DeviceCategory> deviceCategorys = deviceCategoryDTOS.stream()
                .map(e1 -> AssemblerUtils.getDeviceCategoryDtoAssembler().toModel(e1)).collect(Collectors.toList());
        Result<DeviceCategorys> rs;
        // The lock is taken before the try block. If the wait is interrupted, lockInterruptibly
        // throws InterruptedException without holding the lock, and the finally block is never
        // reached, so unlock is never called on a lock this thread does not own.
        lock.lockInterruptibly();
        try {
            // Unlike update, this returns the service's own result rather than echoing the
            // request.
            rs = deviceCategoryService.addDeviceCategorys(deviceCategorys);
        } finally {
            lock.unlock();
        }
        return rs;
    }

    /***
     * Update device category.
     *
     * @param inputs
     * @return
     * @throws Exception
     */
    @RequiresPermissions(value = {"Templates_DeviceSupport_DeviceCategoryWrite"})
    @PutMapping(value = {"/device_categories"})
    @ApiOperation("Update Device categories.")
    public Result<DeviceCategorys> updateDeviceCategorys(
        @ApiParam(value = "Device categories informations.") @RequestBody DeviceCategorys inputs)
        throws Exception {
        List<DeviceCategoryDTO> deviceCategoryDTOS = inputs.getDeviceCategories();
        Locale locale = LocaleContextHolder.getLocale();
        // Uses the same empty check and DATA_MISSING error as add, so both write endpoints reject
        // an empty body the same way.
        if (Utils.isEmpty(deviceCategoryDTOS)) {
            log.error("device category is null", DViewError.ErrorTag.INVALID_VALUE);
            String message = messageSource.getMessage("common.param.empty", (Object[])null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,message,"common.param.empty",null);
        }
        List<DeviceCategory> deviceCategorys = Lists.newArrayList();
        // For each category, the linked device types are looked up by category id and brought in
        // line with the new category name before the category list is sent for update.
        for (DeviceCategoryDTO deviceCategoryDTO : deviceCategoryDTOS) {
            DeviceCategory deviceCategory = AssemblerUtils.getDeviceCategoryDtoAssembler().toModel(deviceCategoryDTO);
            deviceCategorys.add(deviceCategory);
            //update device type
            List<DeviceType> deviceTypeList = deviceTypeDBService
                .queryByDeviceCategoryId(deviceCategory.getDeviceCategoryId());
            if (!Utils.isEmpty(deviceTypeList)) {
                for (DeviceType deviceType : deviceTypeList) {
                    // The comparison ignores case. A type stored as "router" is left alone when
                    // the category becomes "Router", but it is rewritten and saved when the
                    // category becomes "Switch".
                    if (!(deviceType.getDeviceCategory().equalsIgnoreCase(deviceCategory.getDeviceCategory()))) {
                        deviceType.setDeviceCategory(deviceCategory.getDeviceCategory());
                        // One Date supplies both the update time and its millisecond timestamp, so
                        // the two fields on the device type always agree.
                        Date now = new Date();
                        deviceType.setUpdateTime(now);
                        deviceType.setUpdateTimestamp(now.getTime());
                        deviceTypeDBService.updateById(deviceType);
                    }
                }
            }
        }
        log.info("update DeviceCategorys ,param--{}", deviceCategorys);
        // The device types above have already been written by this point, outside the lock; only
        // the category update itself is serialized.
        lock.lockInterruptibly();
        try {
            deviceCategoryService.updateDeviceCategorys(deviceCategorys);
        } finally {
            lock.unlock();
        }
        // The response echoes the request body wrapped as a success, not data read back from the
        // service.
        return Utils.success(inputs);
    }

    /***
     * Delete device category.
     *
     * @param ids
     * @return
     * @throws Exception
     */
    @RequiresPermissions(value = {"Templates_DeviceSupport_DeviceCategoryWrite"})
    @DeleteMapping(value = {"/device_categories"})
    @ApiOperation("Delete device category.")
    public Result<Void> removeDeviceCategory(
        @ApiParam(value = "Device category Id.") @RequestBody List<String> ids)
        throws Exception {
        Result<Void> result = null;
        // The id list goes to the service unchecked; any handling of empty or unknown ids is left
        // to the service.
        result = deviceCategoryService.removeDeviceCategory(ids);
        return result;
    }

    /***
     * Show the device category.
     *
     * @param id
     * @return
     * @throws Exception
     */
    @GetMapping(value = {"/device_categories/{id}"})
    @ApiOperation("Show Device category")
    public Result<DeviceCategoryDTO> showDeviceCategory(
        @ApiParam(value = "Device category Id.") @PathVariable(value = "id") String id)
        throws Exception {
        log.info("show the DeviceCategory ,id={}", id);
        Result<DeviceCategoryDTO> rs = null;
        rs = deviceCategoryService.showDeviceCategory(id);
        return rs;
    }

    /***
     * Show all device categories.
     *
     * @return
     * @throws Exception
     */
    @GetMapping(value = {"/device_categories"})
    @ApiOperation("Show all device categories.")
    public Result<DeviceCategorys> listDeviceCategorys() throws Exception {
        // Logging for this read endpoint is switched by the LogPrint.urlRequest flag, so listing
        // stays quiet unless request logging is on.
        if (LogPrint.urlRequest) {
            log.info("show the DeviceCategorys list");
        }
        Result<DeviceCategorys> rs = null;
        rs = deviceCategoryService.listDeviceCategorys();
        return rs;
    }

    /***
     * Fuzzy query for all device categories by paging.
     * @param pagesInDto
     * @param bindingResult
     * @return
     * @throws Exception
     */
    @RequiresPermissions("Templates_DeviceSupport_DeviceCategoryRead")
    @PostMapping(value = {"/query_device_categories"})
    @ApiOperation("Fuzzy query for all device categories by paging.")
    public Result<Map<String, Object>> listDeviceCategorysByPage(
        @Valid @ApiParam(value = "Device categories and page informations.") @RequestBody
            PagesInDto<DeviceCategoryDTO> pagesInDto,
        BindingResult bindingResult)
        throws Exception {
        // Only the first field error's default message is reported, as an INVALID_VALUE failure,
        // and the service is not called.
        if (bindingResult.hasErrors()) {
            if (LogPrint.urlRequest) {
                log.info("Call service/query_device_categories failed --{}",
                        bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("show the DeviceCategorys list by page");
        }
        PageUtils<DeviceCategory> pageUtils = new PageUtils<>();
        // A missing body is replaced by a default PagesInDto, so the page number, size and sorts
        // below come from its defaults instead of causing a null dereference.
        if (pagesInDto == null) {
            pagesInDto = new PagesInDto<>();
        }
        Integer pageSize = pagesInDto.getPageSize();
        Integer pageIndex = pagesInDto.getPageNo();
        DeviceCategory deviceCategory = null;
        // With no entity in the request, the filter passed on is null, which leaves the fuzzy
        // query without field conditions.
        if (pagesInDto.getEntity() != null) {
            DeviceCategoryDTO deviceCategoryDTO = pagesInDto.getEntity();
            deviceCategory = AssemblerUtils.getDeviceCategoryDtoAssembler().toModel(deviceCategoryDTO);
        }
        pageUtils.setPageNo(pageIndex);
        pageUtils.setPageSize(pageSize);
        pageUtils.setEntity(deviceCategory);
        // Sorts are handed over in their request form, with no check on field names.
        pageUtils.setSorts(pagesInDto.getSorts());
        Result<Map<String, Object>> rs = null;
        rs = deviceCategoryService.listDeviceCategorysByPage(pageUtils);
        return rs;
    }



}
