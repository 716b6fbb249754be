/*
 * Exposes panel templates over REST under /dview8/api: create, update, delete, fetch by id or by
 * id list, list all, and a paged fuzzy query. Request DTOs are turned into PanelTemplate models
 * through the shared assembler, then handed to PanelTemplateService, whose Result is usually
 * returned as is. Create and update share one lock, so on a given controller instance those two
 * writes run one at a time, while deletes and reads go to the service without it. Shiro permission
 * annotations guard the write and paged-query endpoints.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.PanelTemplateDTO;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.PanelTemplates;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.service.template.PanelTemplateService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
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
@Api(tags = "Template_PanelTemplate", description = "Panel template.")
public class PanelTemplateController {

    private static final Logger log = LoggerFactory.getLogger(PanelTemplateController.class);

    @Autowired
    private PanelTemplateService panelTemplateService;

    @Autowired
    private MessageSource messageSource;

    /**
     * Shared by addPanelTemplates and updatePanelTemplates. As a plain instance field it
     * serializes them only within this bean, which under Spring's default singleton scope means
     * one application instance, not several processes.
     */
    private Lock lock = new ReentrantLock();


    @RequiresPermissions(value = {"Templates_PanelTemplateWrite", "Templates_DeviceTemplateWrite"}, logical = Logical.OR)
    @PostMapping("/panel_templates")
    @ApiOperation("Create panel templates.")
    public Result<PanelTemplates> addPanelTemplates(@ApiParam("Panel templates informations.") @RequestBody PanelTemplates inputs) throws Exception {
        log.info("Call /panel_templates -{}", inputs);
        List<PanelTemplateDTO> panelTemplateDTOS = inputs.getPanelTemplates();
        // An empty list is not an error for create: the request body is echoed back as success and
        // the service is never called.
        if (Utils.isEmpty(panelTemplateDTOS)) {
            return Utils.success(inputs);
        }

        List<PanelTemplate> panelTemplates = Lists.newArrayList();
        for (PanelTemplateDTO panelTemplateDTO : panelTemplateDTOS) {
            // All DTOs are converted before the lock is taken, so the lock is held only for the
            // service call and a conversion failure never touches it.
            PanelTemplate panelTemplate = AssemblerUtils.getPanelTemplateDTOAssembler().toModel(panelTemplateDTO);
            panelTemplates.add(panelTemplate);
        }

        // Waits up to 3 seconds, then falls back to an unbounded lock(), so the thread always
        // holds the lock before entering the try block. For example, a create queued behind a slow
        // update still runs after it rather than being rejected. An interrupt during the timed
        // wait propagates as InterruptedException before the lock is held.
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
        }
        Result<PanelTemplates> rs;
        try {
            rs = panelTemplateService.addPanelTemplates(panelTemplates);
        } finally {
            try {
                // Unlock failures are logged and swallowed so they cannot replace the service
                // result or an exception already thrown from the try block.
                lock.unlock();
            } catch (Exception e) {
                log.error("lock.unlock() failed. {}", e.getMessage());
            }
        }
        return rs;
    }

    @RequiresPermissions(value = {"Templates_PanelTemplateWrite"})
    @PutMapping("/panel_templates")
    @ApiOperation("Update panel templates.")
    public Result<PanelTemplates> updatePanelTemplates(@ApiParam("Panel templates informations.") @RequestBody PanelTemplates inputs) throws Exception {

        List<PanelTemplateDTO> panelTemplateDTOS = inputs.getPanelTemplates();

        Locale locale = LocaleContextHolder.getLocale();
        // Unlike create, an empty update is rejected. The message is resolved for the request
        // locale from key common.param.empty and thrown as a DATA_MISSING ServiceException.
        if (Utils.isEmpty(panelTemplateDTOS)) {
            log.error("panel template is null");
            String message = messageSource.getMessage("common.param.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,"common.param.empty",null);
        }

        List<PanelTemplate> panelTemplateList = Lists.newArrayList();
        for (PanelTemplateDTO panelTemplateDTO : panelTemplateDTOS) {
            PanelTemplate panelTemplate = AssemblerUtils.getPanelTemplateDTOAssembler().toModel(panelTemplateDTO);
            panelTemplateList.add(panelTemplate);
        }
        log.info("update panelTemplates ,param--{}", panelTemplateDTOS);
        // Same bounded-then-unbounded wait as in addPanelTemplates, on the same lock, so a create
        // and an update never overlap here.
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
        }
        try {
            panelTemplateService.updatePanelTemplates(panelTemplateList);
        } finally {
            try {
                lock.unlock();
            } catch (Exception e) {
                log.error("lock.unlock() failed. {}", e.getMessage());
            }
        }
        // Responds with the request body as sent; the service call's return value, if any, is not
        // used.
        return Utils.success(inputs);
    }

    @RequiresPermissions(value = {"Templates_PanelTemplateWrite"})
    @DeleteMapping("/panel_templates")
    @ApiOperation("Delete panel templates.")
    public Result<Void> removePanelTemplates(@ApiParam("Panel templates Ids.") @RequestBody List<String> ids) throws Exception {
        log.info("REST-API: Remove PanelTemplates-{}", ids);
        Result<Void> result = null;
        // Deletion passes the id list straight to the service without taking the lock.
        result = panelTemplateService.removePanelTemplates(ids);
        return result;
    }

    @GetMapping("/panel_templates/{id}")
    @ApiOperation("Show panel template.")
    public Result<PanelTemplateDTO> showPanelTemplate(@ApiParam("Panel template Id.") @PathVariable("id") String id) throws Exception {
        log.info("show the PanelTemplates ,id={}", id);
        Result<PanelTemplateDTO> rs = null;
        rs = panelTemplateService.showPanelTemplates(id);
        return rs;
    }

    @PostMapping("/panel_templates/ids")
    @ApiOperation("Query panel templates by ids.")
    public Result<PanelTemplates> listPanelByIds(@ApiParam("Panel template Ids.") @RequestBody List<String> ids) throws Exception {
        log.info("query panel templates by ids");
        PanelTemplates rs = null;
        // The service returns PanelTemplates rather than a Result, so this endpoint wraps it in a
        // success Result itself, unlike the neighbouring reads.
        rs = panelTemplateService.listPanelByIds(ids);
        return Utils.success(rs);
    }

    @GetMapping("/panel_templates")
    @ApiOperation("Show panel templates.")
    public Result<PanelTemplates> listPanelTemplates() throws Exception {
        log.info("show the PanelTemplates list");
        Result<PanelTemplates> rs = null;
        rs = panelTemplateService.listPanelTemplates();
        return rs;
    }


    /**
     * 根据条件模糊查询面版模版
     */
    @RequiresPermissions(value = {"Templates_PanelTemplateRead", "Templates_DeviceTemplateRead"}, logical = Logical.OR)
    @PostMapping("/query_panel_templates")
    @ApiOperation("Fuzzy query panel templates by paging.")
    public Result<Map<String, Object>> listPanelTemplatesByPage(@Valid @ApiParam("Panel templates and page informations.") @RequestBody PagesInDto<PanelTemplateDTO> pagesInDto,
                                                                BindingResult bindingResult) throws Exception {
        // Validation failures from @Valid become an INVALID_VALUE failure carrying the first field
        // error's default message. The log line is written only when LogPrint.urlRequest is set.
        if (bindingResult.hasErrors()) {
            if (LogPrint.urlRequest) {
                log.info("Call service/query_panel_templates failed --{}", bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("show the PanelTemplates list");
        PageUtils<PanelTemplate> pageUtils = new PageUtils<PanelTemplate>();
        // Substitutes an empty PagesInDto so the getters below run on a default object instead of
        // null.
        if (null == pagesInDto) {
            pagesInDto = new PagesInDto<>();
        }
        Integer pageSize = pagesInDto.getPageSize();
        Integer pageIndex = pagesInDto.getPageNo();

        PanelTemplate panelTemplate = null;
        // With no filter entity, the PageUtils entity stays null.
        if (null != pagesInDto.getEntity()){
            PanelTemplateDTO panelTemplateDTO = pagesInDto.getEntity();
            panelTemplate = AssemblerUtils.getPanelTemplateDTOAssembler().toModel(panelTemplateDTO);
        }
        // Page number, size and sorts are copied unchanged, nulls included; no range check is done
        // here.
        pageUtils.setPageNo(pageIndex);
        pageUtils.setPageSize(pageSize);
        pageUtils.setEntity(panelTemplate);
        pageUtils.setSorts(pagesInDto.getSorts());

        Result<Map<String, Object>> rs = null;
        rs = panelTemplateService.listPanelTemplatesByPage(pageUtils);
        return rs;

    }


}
