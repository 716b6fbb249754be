/*
 * Manages account credits over REST: add, update, delete, paged query, listing by type and
 * applying credits, each delegated to AccountCreditService. Bodies marked @Valid are checked by
 * bean validation before the method body runs. When the BindingResult holds errors, the first
 * field error's message is logged and returned as an INVALID_VALUE failure, and the service is
 * never called. Add, update and apply answer with a success carrying no value once the service
 * returns, and exceptions from the service propagate to the caller. Delete passes the service's
 * own Result straight back.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.system.ApplyCreditInDto;
import com.drarano.dview8.webapi.dto.input.system.CreditPageInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.system.AccountCreditService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.Valid;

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
 * AccountCredit
 *
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "System_Credit", description = "AccountCredit.")
public class AccountCreditController {
    private static final Logger log = LoggerFactory.getLogger(AccountCreditController.class);

    /**
     * The only collaborator. The controller keeps no state of its own between requests.
     */
    @Autowired
    private AccountCreditService accountCreditService;

    /**
     * The reply carries no value, even though the declared type is AccountCredit, so a caller
     * needing the stored record must query it again.
     */
    @PostMapping("/accountCredit")
    @ApiOperation(value = "Add AccountCredit.")
    public Result<AccountCredit> addAccountCredits(@Valid @ApiParam(value = "Add AccountCredit.") @RequestBody AccountCredit input,
                                                   BindingResult bindingResult) throws Exception {
        // The BindingResult parameter must directly follow the validated body. Otherwise Spring
        // throws on validation failure instead of letting this check run.
        if (bindingResult.hasErrors()) {
        	log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        accountCreditService.addAccountCredits(input);
        return Utils.success(null);
    }

    /**
     * Same validation flow as add, with the service's update result discarded unless it throws.
     */
    @PutMapping("/accountCredit")
    @ApiOperation(value = "Update AccountCredit.")
    public Result<AccountCredit> updateAccountCredits(@Valid @ApiParam(value = "Update AccountCredit.") @RequestBody AccountCredit input, 
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        accountCreditService.updateAccountCredits(input);
        return Utils.success(null);
    }
    
    /**
     * The id list is not validated here, and the service's Result, including any failure it
     * reports, reaches the client unchanged.
     */
    @DeleteMapping("/accountCredit")
    @ApiOperation(value = "Delete AccountCredits.")  
    public Result<Void> removeAccountCredits(@ApiParam("Delete AccountCredits Ids.") @RequestBody List<String> ids) throws Exception {
    	// 删除账户管理
        Result<Void> result = accountCreditService.removeAccountCredits(ids);
        return result;
    }
    
    @PostMapping("/accountCredits/page")
    @ApiOperation(value = "Query accountCredits by page.")
    public Result<PageOutDto<AccountCredit>> listAccountCreditsByPage(@Valid @ApiParam("query accountCredits and paging informations.") @RequestBody PagesInDto<CreditPageInDto> pagesInDto,
            BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        PageOutDto<AccountCredit> pageOutDto = accountCreditService.listAccountCreditsByPage(pagesInDto);
        return Utils.success(pageOutDto);
    }
    
    /**
     * The path segment type is forwarded as given, with no binding check, and the full list is
     * returned without paging.
     */
    @GetMapping("/accountCredits/{type}")
    @ApiOperation(value = "Query all accountCredits.")
    public Result<List<AccountCredit>> listAccountCredits(@Valid @ApiParam("query all accountCredits.") @PathVariable String type) {
        List<AccountCredit> accountCredits = accountCreditService.listAccountCredits(type);
        return Utils.success(accountCredits);
    }
    
    /**
     * Uses the separate ApplyCreditInDto body rather than AccountCredit, but follows the same
     * reject-on-error then success-with-no-value pattern.
     */
    @PostMapping("/applyAccountCredit")
    @ApiOperation(value = "Apply AccountCredit.")
    public Result<Void> applyAccountCredits(@Valid @ApiParam(value = "Apply AccountCredit.") @RequestBody ApplyCreditInDto input,
                                                   BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        accountCreditService.applyCredits(input);
        return Utils.success(null);
    }
}
