/*
 * REST endpoints under /dview8/api for managing Active Directory server entries: create, update,
 * paged search, lookup by id, bulk delete and listing all. Each handler delegates to
 * ActiveDirectoryService and wraps what the service returns in a success Result via Utils.success.
 * When LogPrint.urlRequest is set, each handler also logs the call. Shiro checks the ADServerWrite
 * permission for writes and ADServerRead for reads before the method body runs, but the list-all
 * endpoint declares no permission. Exceptions thrown by the service propagate out of the handler
 * unchanged.
 */
package com.drarano.dview8.webapi.controller.user;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.user.ActiveDirectoryDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.user.ActiveDirectoryService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.Valid;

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

@Api(tags = "ActiveDirectory", description = "Active Directory. ")
@RestController
@RequestMapping("/dview8/api")
public class ActiveDirectoryController {
    /**
     * Shared by all handlers; request logging through it is also gated by the LogPrint.urlRequest
     * flag.
     */
    private static final Logger log = LoggerFactory.getLogger(ActiveDirectoryController.class);


    /**
     * Field-injected by Spring; every handler forwards its work here.
     */
    @Autowired
    private ActiveDirectoryService activeDirectoryService;


    /**
     * Shiro rejects the call before this method runs unless the current subject holds the write
     * permission.
     */
    @RequiresPermissions("System_UserManagement_ADServerWrite")
    @PostMapping("/activeDirectory")
    @ApiOperation("Create Active Directory.")
    public Result<ActiveDirectoryDTO> addActiveDirectory(@ApiParam("Active Directory informations.") @RequestBody ActiveDirectoryDTO input) throws Exception {
        // The whole input DTO is logged through its toString, and only when URL request logging is
        // switched on.
        if (LogPrint.urlRequest) {
            log.info("Call service/activeDirectory ,param--{}", input);
        }
        ActiveDirectoryDTO rs = activeDirectoryService.addActiveDirectory(input);
        // The client receives the DTO the service returns, not the input it sent.
        return Utils.success(rs);
    }

    @RequiresPermissions("System_UserManagement_ADServerWrite")
    @PutMapping("/activeDirectory")
    @ApiOperation("Update activeDirectory")
    public Result<ActiveDirectoryDTO> updateActiveDirectory(@ApiParam("Active Directory informations.") @RequestBody ActiveDirectoryDTO input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/activeDirectory ,param--{}", input);
        }
        ActiveDirectoryDTO rs = activeDirectoryService.updateActiveDirectory(input);
         return Utils.success(rs);
    }
    
    @RequiresPermissions("System_UserManagement_ADServerRead")
    @PostMapping("/activeDirectory/page")
    @ApiOperation("Fuzzy query ActiveDirectory by paging")
    public Result<PageOutDto<ActiveDirectoryDTO>> listActiveDirectoryByPage(@Valid @ApiParam("ActiveDirectory and paging informations.") @RequestBody PagesInDto<ActiveDirectoryDTO> pagesInDto,
                                                                            BindingResult bindingResult) throws Exception {
        // On a violation, the first field error's message is logged and returned as an
        // INVALID_VALUE failure, and the service is never called.
        if(bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/activeDirectory/page ");
        }
        PageOutDto<ActiveDirectoryDTO> rs = activeDirectoryService.listActiveDirectoryByPage(pagesInDto);
        return Utils.success(rs);
    }

    @Deprecated
    @RequiresPermissions("System_UserManagement_ADServerRead")
    @GetMapping("/activeDirectory/{id}")
    @ApiOperation("Show user.")
    public Result<ActiveDirectoryDTO> showActiveDirectoryById(@ApiParam("activeDirectory Id.") @PathVariable("id") String id) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/{id} ,id={}", id);
        }
        ActiveDirectoryDTO rs = activeDirectoryService.showActiveDirectoryById(id);
        return Utils.success(rs);
    }


    /**
     * The body is a JSON array of ids, so several entries can be removed in one request.
     */
    @RequiresPermissions("System_UserManagement_ADServerWrite")
    @DeleteMapping("/activeDirectory")
    @ApiOperation("Delete Active Directory.")
    public Result<Void> removeActiveDirectory(@ApiParam("activeDirectory Ids.") @RequestBody List<String> ids) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/activeDirectory start!");
        }
        activeDirectoryService.removeActiveDirectory(ids);
        // This end message is reached only if the service call returned without throwing.
        if (LogPrint.urlRequest) {
            log.info("Call service/activeDirectory  end!");
        }
        return Utils.success(null);
    }


    /**
     * The full list from the service is returned without paging or validation.
     */
    @GetMapping("/activeDirectory/all")
    @ApiOperation("Delete Active Directory.")
    public Result<List<ActiveDirectoryDTO>> getActiveDirectorys() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/activeDirectory/all start!");
        }
        List<ActiveDirectoryDTO> rs = activeDirectoryService.getActiveDirectorys();
        if (LogPrint.urlRequest) {
            log.info("Call service/activeDirectory/all  end!");
        }
        return Utils.success(rs);
    }
}
