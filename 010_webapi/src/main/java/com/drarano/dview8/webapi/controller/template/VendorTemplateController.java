/*
 * Exposes vendor templates over REST under /dview8/api: create, update, delete, fetch by id, list
 * all, and a paged fuzzy query. Vendor DTOs pass through the vendor assembler into VendorTemplate
 * models, VendorTemplateService does the work, and its Result is usually returned unchanged.
 * Create and update share one lock on this controller instance, so those writes are serialized,
 * while deletes and reads are not. Write and paged-query endpoints carry Shiro permission checks,
 * and create accepts any one of three permissions.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.VendorTemplateDTO;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplates;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.service.template.VendorTemplateService;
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

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Template_VendorTemplate", description = "Vendor template.")
public class VendorTemplateController {
    private static final Logger log = LoggerFactory.getLogger(VendorTemplateController.class);

    @Autowired
    private VendorTemplateService vendorTemplateService;

    /**
     * Guards addVendors and updateVendors. It is acquired with lockInterruptibly, so a waiting
     * request can be abandoned by an interrupt instead of blocking indefinitely.
     */
    private Lock lock = new ReentrantLock();

    @RequiresPermissions(value = {"Templates_DeviceSupport_VendorWrite",
            "Templates_DeviceTemplateWrite", "Templates_MonitorTemplate_MonitorTemplateWrite"}, logical=Logical.OR)
    @PostMapping("/vendors")
    @ApiOperation("Create vendor templates.")
    public Result<VendorTemplates> addVendors(@ApiParam("Vendor templates informations") @RequestBody VendorTemplates inputs) throws Exception {
        log.info("REST-API: Add VendorTemplates! -({})", inputs);

        List<VendorTemplateDTO> vendorTemplateDTOS = inputs.getVendors();
        // An empty vendor list is answered with success and the body echoed back, with no service
        // call.
        if(Utils.isEmpty(vendorTemplateDTOS)){
            return Utils.success(inputs);
        }
        List<VendorTemplate> vendorTemplates = Lists.newArrayList();
        for (VendorTemplateDTO vendorTemplateDTO:vendorTemplateDTOS){
            // Every DTO is converted before locking, so the lock covers only the service call.
            VendorTemplate vendorTemplate = AssemblerUtils.getVendorTemplateDtoAssembler().toModel(vendorTemplateDTO);
            vendorTemplates.add(vendorTemplate);
        }

        Result<VendorTemplates> rs;
        // Taken before the try so the unlock in finally runs only when the lock is actually held.
        // If the thread is interrupted while waiting, InterruptedException propagates and the
        // service is not called.
        lock.lockInterruptibly();
        try {
            rs = vendorTemplateService.addVendors(vendorTemplates);
        } finally {
            // Unlock is not wrapped in a catch here, so any exception it throws propagates from
            // the method.
            lock.unlock();
        }
        return rs;
    }

    @RequiresPermissions(value = "Templates_DeviceSupport_VendorWrite")
    @PutMapping("/vendors")
    @ApiOperation("Update vendor templates.")
    public Result<VendorTemplates> updateVendors(@ApiParam("Vendor templates informations.") @RequestBody VendorTemplates inputs) throws Exception {
        List<VendorTemplateDTO> vendorTemplateDTOS = inputs.getVendors();
        // An empty update is a failure Result with INVALID_VALUE and a fixed English message. It
        // is returned rather than thrown, and no locale lookup is done.
        if (Utils.isEmpty(vendorTemplateDTOS)) {
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "vendorTemplate is null");
        }
        List<VendorTemplate> vendorTemplates = Lists.newArrayList();
        for (VendorTemplateDTO vendorTemplateDTO : vendorTemplateDTOS) {
            VendorTemplate vendorTemplate = AssemblerUtils.getVendorTemplateDtoAssembler().toModel(vendorTemplateDTO);
            vendorTemplates.add(vendorTemplate);
        }
        log.info("update vendorTemplates ,param--{}", vendorTemplates);
        // Same interruptible acquisition as addVendors, on the same lock, so a vendor create and
        // update never overlap on this instance.
        lock.lockInterruptibly();
        try {
            vendorTemplateService.updateVendors(vendorTemplates);
        } finally {
            lock.unlock();
        }
        // Echoes the request body; whatever the service returns is not used.
        return Utils.success(inputs);
    }

    @RequiresPermissions(value = "Templates_DeviceSupport_VendorWrite")
    @DeleteMapping("/vendors")
    @ApiOperation("Delete vendor templates.")
    public Result<Void> removeVendor(@ApiParam("Vendor template Id.") @RequestBody List<String> ids) throws Exception {
        log.info("REST-API: Remove VendorTemplate-{}", ids);
        Result<Void> result = null;
        // Delete calls the service directly, outside the lock.
        result = vendorTemplateService.removeVendor(ids);
        return result;
    }

    @GetMapping("/vendors/{id}")
    @ApiOperation("Show vendor template.")
    public Result<VendorTemplateDTO> showVendor(@ApiParam("Vendor template Id.") @PathVariable("id") String id) throws Exception {
        log.info("show the VendorTemplate ,id={}", id);
        Result<VendorTemplateDTO> rs = null;
        rs = vendorTemplateService.showVendor(id);
        return rs;
    }

    @GetMapping("/vendors")
    @ApiOperation("Show vendor templates.")
    public Result<VendorTemplates> listVendors() throws Exception {
        // Listing all vendors logs only when LogPrint.urlRequest is on, whereas showVendor above
        // always logs.
        if (LogPrint.urlRequest) {
            log.info("show the VendorTemplates list");
        }
        Result<VendorTemplates> rs = null;
        rs = vendorTemplateService.listVendors();
        return rs;
    }

    @RequiresPermissions(value = {"Templates_DeviceSupport_VendorRead", "Templates_DeviceSupport_VendorRead", "Templates_DeviceSupport_DeviceCategoryRead" }, logical=Logical.OR)
    @PostMapping("/query_vendors")
    @ApiOperation("Fuzzy query vendor templates by paging.")
    public Result<Map<String, Object>> listVendorsByPage(@Valid @ApiParam("Vendor templates and page informations.") @RequestBody PagesInDto<VendorTemplateDTO> pagesInDto,
                                                         BindingResult bindingResult) throws Exception {
        // Validation failures from @Valid become an INVALID_VALUE failure with the first field
        // error's default message.
        if (bindingResult.hasErrors()) {
            if (LogPrint.urlRequest) {
                log.info("Call service/query_vendors failed --{}", bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("show the VendorTemplates list by page");
        }
        PageUtils<VendorTemplate> pageUtils = new PageUtils<VendorTemplate>();
        // Substitutes an empty PagesInDto so the getters below never run on null.
        if (null == pagesInDto) {
            pagesInDto = new PagesInDto<>();
        }
        Integer pageSize = pagesInDto.getPageSize();
        Integer pageIndex = pagesInDto.getPageNo();

        VendorTemplate vendorTemplate = null;
        // With no filter entity, the PageUtils entity stays null.
        if (null != pagesInDto.getEntity()){
            VendorTemplateDTO vendorTemplateDTO = pagesInDto.getEntity();
            vendorTemplate = AssemblerUtils.getVendorTemplateDtoAssembler().toModel(vendorTemplateDTO);
        }

        // Page number, size and sorts are copied unchanged, nulls included, with no range check
        // here.
        pageUtils.setPageNo(pageIndex);
        pageUtils.setPageSize(pageSize);
        pageUtils.setEntity(vendorTemplate);
        pageUtils.setSorts(pagesInDto.getSorts());

        Result<Map<String, Object>> rs = null;
        rs = vendorTemplateService.listVendorsByPage(pageUtils);
        return rs;
    }

}
