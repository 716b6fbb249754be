/*
 * Exposes REST endpoints under /dview8/api for creating, reading, updating, paging and deleting
 * SNMP device credentials, and hands storage to CreditService. Batch create and batch update
 * follow the same path. First comes bean validation through BindingResult. Then checkElementRepeat
 * runs checkElementParam on every entry and rejects duplicate names or ids. Then each CreditInDTO
 * is copied field by field into a Credit, and the service is called under a shared lock. Read and
 * delete endpoints pass straight through to the service, and listCredits also converts entities to
 * DTOs. Validation failures surface as ServiceException, with a message resolved from
 * MessageSource for the request locale.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.credit.CreditDTO;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.Credits;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.network.CreditInDTO;
import com.drarano.dview8.webapi.dto.input.network.CreditsInDto;
import com.drarano.dview8.webapi.dto.input.system.CreditPageInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.network.BaseCreditInfoOutDto;
import com.drarano.dview8.webapi.service.system.CreditService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.validation.Valid;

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
@Api(tags = "System_Credit", description="Credit.")
public class CreditController {
    private static final Logger log = LoggerFactory.getLogger(CreditController.class);

    @Autowired
    private CreditService creditService;

    @Autowired
    private MessageSource messageSource;

    /**
     * Shared by addCredits and updateCredits, so batch writes from concurrent requests run one at
     * a time; reads and deletes never take it. Spring controllers are singletons by default, so
     * this one lock covers all requests to this bean.
     */
    private Lock lock = new ReentrantLock();

    @PostMapping("/credits")
    @ApiOperation("Batch creation of credentials.")
    public Result<Credits> addCredits(@Valid @ApiParam("Credits informations.") @RequestBody CreditsInDto inputs, BindingResult bindingResult) throws Exception {
        // Bean validation errors end the request with a failed Result instead of an exception, and
        // only the first field error's message is reported even when several fields fail.
        if(bindingResult.hasErrors()){
            log.error(bindingResult.getFieldError().getDefaultMessage(),Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
        }
        Locale locale =  LocaleContextHolder.getLocale();
        List<CreditInDTO> creditInputs = inputs.getCredits();
        // This must run before the copy loop. Besides validating every entry, in add mode it
        // writes a generated creditId into any input that lacks one, and the loop below copies
        // that id into the Credit.
        Result<Void> checkElementRepeat = checkElementRepeat(creditInputs,true);
        if (!checkElementRepeat.isSuccess()) {
            log.error("data repeats, -{}", Utils.getLineInfo());
            String message =  this.messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.data.duplicated",null);
        }

        // Each input becomes a new Credit. Port and timeout arrive as strings and are parsed here,
        // and checkElementParam has already parsed and range-checked both.
        List<Credit> snmpCredits = new ArrayList<>();
        Credit credit = null;
        for(CreditInDTO creditDto:creditInputs){
            credit = new Credit();
            credit.setAuthAlgorithm(creditDto.getAuthAlgorithm());
            credit.setAuthenticationType(creditDto.getAuthenticationType());
            credit.setAuthPassword(creditDto.getAuthPassword());
            credit.setContext(creditDto.getContext());
            credit.setCreateTime(creditDto.getCreateTime());
            credit.setCreditId(creditDto.getCreditId());
            credit.setDeviceId(creditDto.getDeviceId());
            credit.setDescription(creditDto.getDescription());
            credit.setMaxRepeaters(creditDto.getMaxRepeaters());
            credit.setMode(creditDto.getMode());
            credit.setName(creditDto.getName());
            credit.setNonRepeaters(creditDto.getNonRepeaters());
            credit.setPassword(creditDto.getPassword());
            credit.setPort(Integer.parseInt(creditDto.getPort()));
            credit.setPrivacyAlgorithm(creditDto.getPrivacyAlgorithm());
            credit.setPrivacyPassword(creditDto.getPrivacyPassword());
            credit.setProtocol(creditDto.getProtocol());
            credit.setReadCommunity(creditDto.getReadCommunity());
            credit.setTimeout(Integer.parseInt(creditDto.getTimeout()));
            credit.setUpdateTime(creditDto.getUpdateTime());
            credit.setUserName(creditDto.getUserName());
            credit.setWriteCommunity(creditDto.getWriteCommunity());
            credit.setRetry(creditDto.getRetry());
            credit.setUserId(creditDto.getUserId());
            credit.setShard(creditDto.getShard());;
            snmpCredits.add(credit);
        }

        // lockInterruptibly lets a waiting request abort with InterruptedException instead of
        // waiting indefinitely. The lock is taken only after validation and mapping, so a rejected
        // batch never queues for it.
        lock.lockInterruptibly();

        Result<Credits> rs;
        try{
            if(LogPrint.urlRequest){
                // the inputs carry passwords and communities, so only their count is logged
                log.info("Call service/credits ,count--{}",creditInputs.size());
            }

            // The service's Result is returned as is, so CreditService decides whether the batch
            // insert counts as success or failure.
            rs = creditService.addSnmpCredits(snmpCredits);
        }finally{
            // Unlocking in finally means an exception from the service cannot leave the lock held
            // and block every later create or update.
            lock.unlock();
        }
        return rs;
    }

    /**
     * Validates a whole batch and checks uniqueness within it. isAdd selects create rules, where
     * missing ids are generated, or update rules, where every entry must already carry an id. It
     * throws ServiceException at the first bad entry.
     */
    private Result<Void> checkElementRepeat(List<CreditInDTO> inputs, boolean isAdd) {
        Locale locale =  LocaleContextHolder.getLocale();
        List<String> creditNameList = Lists.newArrayList();
        List<String> idList = Lists.newArrayList();
        for (CreditInDTO credit : inputs) {
            checkElementParam(credit);
            if (credit.getName() == null) {
                log.error("Please input the credit name, -{}", Utils.getLineInfo());
                String message =  this.messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.empty",null);
            }
            creditNameList.add(credit.getName());
            if(isAdd){
                // The generated id is a random UUID string followed by the current epoch
                // milliseconds, for example 36 UUID characters plus 13 digits. It is set on the
                // input DTO itself so the caller's copy loop picks it up.
                if(Utils.isEmpty(credit.getCreditId())){
                    credit.setCreditId(UUID.randomUUID().toString()+System.currentTimeMillis());
                }
            }else{
                if(Utils.isEmpty(credit.getCreditId())){
                    String message =  this.messageSource.getMessage("common.id.empty", null, locale);
                    // In update mode a missing id is rejected with the DATA_EXISTS tag and the
                    // common.id.empty key.
                    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS,message,"common.id.empty",null);
                }
            }
            idList.add(credit.getCreditId());
        }
        // Duplicates are found by comparing distinct counts with the batch size. Names [a, b, a]
        // give 2 distinct against a size of 3, so the batch is rejected. Comparison uses exact,
        // case-sensitive String equality, and ids are checked the same way. An empty batch passes
        // because 0 >= 0.
        if (creditNameList.stream().distinct().count() >= inputs.size() && idList.stream().distinct().count() >= inputs.size()) {
            return Utils.success(null);
        }
        log.error("data repeats, -{}", Utils.getLineInfo());
        String message =  this.messageSource.getMessage("common.data.duplicated", null, locale);
        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.data.duplicated",null);
    }

    /**
     * Checks one credential against the protocol-specific rules and throws ServiceException at the
     * first failure. The checks run in a fixed order, so the message reflects only the first rule
     * broken.
     */
    private void checkElementParam(CreditInDTO input) {
        Locale locale =  LocaleContextHolder.getLocale();
        String message = "";
        // These required fields are checked first because the range checks below parse or unbox
        // them.
        if(input == null || Utils.isEmpty(input.getAuthenticationType()) || Utils.isEmpty(input.getPort()) || Utils.isEmpty(input.getTimeout()) || null == input.getRetry()){
            message =  this.messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.empty",null);
        }

        // Timeout must parse to a value from 1 to 5 inclusive. A non-numeric value throws
        // NumberFormatException from parseInt rather than the localized ServiceException.
        if(Integer.parseInt(input.getTimeout()) > 5 || Integer.parseInt(input.getTimeout()) < 1){
            message =  this.messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.check.failed",null);
        }

        // Retry allows 0 to 5, so zero retries is accepted while a zero timeout is not.
        if(input.getRetry() > 5 || input.getRetry() < 0){
            message =  this.messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.check.failed",null);
        }

        // The community-based versions, matched case-insensitively, need a read community; the
        // write community is never required here.
        if(("snmpv1".equalsIgnoreCase(input.getAuthenticationType()) || "snmpv2c".equalsIgnoreCase(input.getAuthenticationType())) && Utils.isEmpty(input.getReadCommunity())){
            message =  this.messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.empty",null);
        }

        // For snmpv3 the mode decides the extra fields. AuthNoPriv needs the auth algorithm and
        // password, and AuthPriv also needs the privacy algorithm and password. Any other
        // non-empty mode passes with only the user name set.
        if("snmpv3".equalsIgnoreCase(input.getAuthenticationType())){
            if(Utils.isEmpty(input.getUserName())){
                message =  this.messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.empty",null);
            }
            String mode = input.getMode();
            if(Utils.isEmpty(mode)){
                message =  this.messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.empty",null);
            }
            if("AuthNoPriv".equalsIgnoreCase(mode) && (Utils.isEmpty(input.getAuthAlgorithm()) || Utils.isEmpty(input.getAuthPassword()))){
                message =  this.messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.empty",null);
            }
            if("AuthPriv".equalsIgnoreCase(mode) && (Utils.isEmpty(input.getAuthAlgorithm()) || Utils.isEmpty(input.getAuthPassword()) || Utils.isEmpty(input.getPrivacyAlgorithm()) || Utils.isEmpty(input.getPrivacyPassword()))){
                message =  this.messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.empty",null);
            }
        }

        // Repeater settings are required for snmpv2c and snmpv3 but not for snmpv1. nonRepeaters
        // must be 0 to 10 and maxRepeaters 1 to 50. For example, nonRepeaters 0 with maxRepeaters
        // 10 passes, while maxRepeaters 0 fails.
        if("snmpv3".equalsIgnoreCase(input.getAuthenticationType()) || "snmpv2c".equalsIgnoreCase(input.getAuthenticationType())){
            Integer nonRepeaters = input.getNonRepeaters();
            Integer maxRepeaters = input.getMaxRepeaters();
            if(null == nonRepeaters || null == maxRepeaters){
                message =  this.messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.empty",null);
            }

            if(nonRepeaters > 10 || nonRepeaters < 0){
                message =  this.messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.check.failed",null);
            }

            if(maxRepeaters > 50 || maxRepeaters < 1){
                message =  this.messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.param.check.failed",null);
            }
        }

        // The name is checked after the protocol rules, so an entry with both a bad protocol field
        // and no name reports the protocol error.
        if(Utils.isEmpty(input.getName()) ) {
            log.error("Credit name is null, -{}", Utils.getLineInfo());
            message =  this.messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.name.empty",null);
        }

        // 1 to 65535 is the TCP/UDP port range. As with timeout, a non-numeric port throws
        // NumberFormatException instead of this message.
        if(Integer.parseInt(input.getPort()) > 65535 || Integer.parseInt(input.getPort()) < 1){
            log.error("Credit port is invalid, -{}", Utils.getLineInfo());
            message =  this.messageSource.getMessage("common.port.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.port.invalid",null);
        }
    }

    /**
     * Passes the path id straight to the service and returns its Result unchanged; no lock is
     * taken.
     */
    @GetMapping("/credits/{creditId}")
    @ApiOperation("Query credit based on creditId")
    public Result<CreditDTO> showCredit(@ApiParam("Credit Id.") @PathVariable("creditId") String creditId) throws Exception {
        if(LogPrint.urlRequest){
            log.info("Call service/credits/{id} ,creditId={}",creditId);
        }

        Result<CreditDTO> rs = creditService.showSnmpCredit(creditId);

        return rs;
    }

    @GetMapping("/credits")
    @ApiOperation("Query all credits.")
    public Result<Credits> listCredits() throws Exception {
        if(LogPrint.urlRequest){
            log.info("Call service/credits ");
        }

        // A null value from the service becomes an empty list, so the response always carries a
        // credits array, possibly empty.
        Result<List<Credit>> rs = creditService.listSnmpCredits();

        List<Credit> eleList = rs.getValue();
        if(eleList == null){
            eleList = Lists.newArrayList();
        }

        List<CreditDTO> creditDTOs = Lists.newArrayList();
        for(Credit ele:eleList){
            // Each entity is converted with the shared creditDtoAssembler, keeping the order the
            // service returned.
            creditDTOs.add(AssemblerUtils.creditDtoAssembler.toDto(ele));
        }

        Credits elements = new Credits();
        elements.setCredits(creditDTOs);

        return Utils.success(elements);
    }

    /**
     * Applies the same validation and mapping as addCredits but in update mode, where every entry
     * must carry a creditId. On success it echoes the request body rather than any service output.
     */
    @PutMapping("/credits")
    @ApiOperation("Update credits.")
    public Result<CreditsInDto> updateCredits(@Valid @ApiParam("Credits informations.") @RequestBody CreditsInDto inputs,  BindingResult bindingResult) throws Exception {
        if(bindingResult.hasErrors()){
            log.error(bindingResult.getFieldError().getDefaultMessage(),Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
        }
        Locale locale =  LocaleContextHolder.getLocale();
        List<CreditInDTO> creditInputs = inputs.getCredits();
        Result<Void> checkElementRepeat = checkElementRepeat(creditInputs,false);
        if (!checkElementRepeat.isSuccess()) {
            log.error("data repeats, -{}", Utils.getLineInfo());
            String message =  this.messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.data.duplicated",null);
        }

        List<Credit> snmpCredits = new ArrayList<>();
        Credit credit = null;
        for(CreditInDTO creditDto:creditInputs){
            credit = new Credit();
            credit.setAuthAlgorithm(creditDto.getAuthAlgorithm());
            credit.setAuthenticationType(creditDto.getAuthenticationType());
            credit.setAuthPassword(creditDto.getAuthPassword());
            credit.setContext(creditDto.getContext());
            credit.setCreateTime(creditDto.getCreateTime());
            credit.setCreditId(creditDto.getCreditId());
            credit.setDeviceId(creditDto.getDeviceId());
            credit.setDescription(creditDto.getDescription());
            credit.setMaxRepeaters(creditDto.getMaxRepeaters());
            credit.setMode(creditDto.getMode());
            credit.setName(creditDto.getName());
            credit.setNonRepeaters(creditDto.getNonRepeaters());
            credit.setPassword(creditDto.getPassword());
            credit.setPort(Integer.parseInt(creditDto.getPort()));
            credit.setPrivacyAlgorithm(creditDto.getPrivacyAlgorithm());
            credit.setPrivacyPassword(creditDto.getPrivacyPassword());
            credit.setProtocol(creditDto.getProtocol());
            credit.setReadCommunity(creditDto.getReadCommunity());
            credit.setTimeout(Integer.parseInt(creditDto.getTimeout()));
            credit.setUpdateTime(creditDto.getUpdateTime());
            credit.setUserName(creditDto.getUserName());
            credit.setWriteCommunity(creditDto.getWriteCommunity());
            credit.setRetry(creditDto.getRetry());
            credit.setShard(creditDto.getShard());;
            snmpCredits.add(credit);
        }

        lock.lockInterruptibly();

        try{
            // Each credit is updated in its own service call while the lock is held. The per-call
            // Results are not read, and an exception stops the loop, so later entries in the batch
            // are not sent.
            for(Credit c : snmpCredits){
                creditService.updateSnmpCredit(c);
            }
        }finally{
            lock.unlock();
        }

        // The response shows the submitted inputs, not values read back from storage.
        return Utils.success(inputs);
    }

    @DeleteMapping("/credits/{creditId}")
    @ApiOperation("Delete credit by creditId.")
    public Result<Void> removeCredit(@ApiParam("Credits Id.") @PathVariable("creditId") String creditId) throws Exception {
        if(LogPrint.urlRequest){
            log.info("Call service/credits/{creditId} !--{}",creditId);
        }
        // Single delete forwards the path id without taking the lock, so it can run while a batch
        // create or update is in progress.
        Result<Void> result = creditService.removeSnmpCredit(creditId);
        return result;
    }

    @DeleteMapping("/credits")
    @ApiOperation("Delete credits.")
    public Result<Void> removeCredits(@ApiParam("Credits Ids.") @RequestBody List<String> ids) throws Exception {
        if(LogPrint.urlRequest){
            log.info("Call service/credits !");
        }
        // Bulk delete sends the id list from the body to the service as received; no emptiness or
        // duplicate check happens here.
        Result<Void> result = creditService.removeCredits(ids);
        return result;
    }

    @PostMapping("/credits/page")
    @ApiOperation("Query credits by page.")
    public Result<PageOutDto<CreditDTO>> listCreditsByPage(@Valid @ApiParam("credits and paging informations.") @RequestBody PagesInDto<CreditPageInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        if(bindingResult.hasErrors()){
            log.error(bindingResult.getFieldError().getDefaultMessage(),Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            log.info("Call service/credits/page ");
        }

        // Paging and filter input is only bean-validated here; the service builds the page, which
        // is wrapped in a success Result.
        PageOutDto<CreditDTO> rs = creditService.listCreditsByPage(pagesInDto);

        return Utils.success(rs);
    }

    @GetMapping("/base/credits")
    @ApiOperation("Query all credits base info.")
    public Result<List<BaseCreditInfoOutDto>> listBaseCredits(){
        if(LogPrint.urlRequest){
            log.info("Call service/base/credits ");
        }

        // The base info list comes straight from the service and is wrapped in a success Result,
        // with no conversion in this method.
        List<BaseCreditInfoOutDto> rs = creditService.listBaseCredits();

        return Utils.success(rs);
    }
}
