/*
 * Serves the deprecated REST endpoints under /dview8/api/mails for creating, showing, listing,
 * updating and deleting mail addresses. Request bodies wrap MailAddressDTO lists in MailAddresses,
 * and each DTO is turned into a MailAddress model through AssemblerUtils.mailAddressDtoAssembler
 * before it reaches MailAddressService. The list endpoint runs the reverse conversion. Request
 * logging depends on the static LogPrint.urlRequest flag, and the injected service is the only
 * state the endpoints share.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.basic.MailAddressDTO;
import com.drarano.dview8.common.model.basic.MailAddress;
import com.drarano.dview8.common.model.basic.MailAddresses;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.system.MailAddressService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: This controller mainly deals with mail addresses.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = {"System_MailAddress"}, description = "Mail address.")
public class MailController {

    // Shared by all endpoints, but written to only while LogPrint.urlRequest is true.
    private static final Logger log = LoggerFactory.getLogger(MailController.class);

    // Spring field injection; every endpoint delegates to this service, so it must be set before
    // any request is handled.
    @Autowired
    private MailAddressService mailAddressService;

    /**
     * @Description : This interface is used for creating mail addresses.
     * @Input: MailAddresses
     * @Return: Result<MailAddresses>
     */
    @PostMapping(path = "/mails")
    @ApiOperation(value = "Create mail addresses.")
    @Deprecated
    public Result<MailAddresses> addMailAddresses(
            @ApiParam(value = "Mail addresses informations.") @RequestBody MailAddresses inputs) throws Exception {
        List<MailAddressDTO> mailAddressDTOList = inputs.getMailAddresses();
        // When Utils.isEmpty reports no addresses, the body is echoed back in a success result and
        // the service is never called.
        if (Utils.isEmpty(mailAddressDTOList)) {
            return Utils.success(inputs);
        }
        // Converts each DTO in input order, so a body with two DTOs gives the service a list of
        // two models in the same order.
        List<MailAddress> mailAddresses = Lists.newArrayList();
        for (MailAddressDTO mailAddressDTO : mailAddressDTOList) {
            mailAddresses.add(AssemblerUtils.mailAddressDtoAssembler.toModel(mailAddressDTO));
        }
        // The service's Result is returned unchanged, so the response carries what the service
        // built rather than the request body.
        Result<MailAddresses> rs = mailAddressService.addMailAddresses(mailAddresses);
        return rs;
    }

    /**
     * @Description : This interface is used for querying a mail address.
     * @Input: mailId
     * @Return: Result<MailAddressDTO>
     */
    @GetMapping(path = "/mails/{mailId}")
    @ApiOperation(value = "Show mail address.")
    @Deprecated
    public Result<MailAddressDTO> showMailAddress(
            @ApiParam(value = "Mail addresses Id.") @PathVariable("mailId") String mailId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/mails/{mailId} ,id={}", mailId);
        }
        // The service builds the whole Result, including the DTO, and it is passed through as is.
        Result<MailAddressDTO> rs = mailAddressService.showMailAddress(mailId);
        return rs;
    }

    /**
     * @Description : This interface is used for querying all mail addresses.
     * @Input: null
     * @Return: Result<MailAddresses>
     */
    @GetMapping(path = "/mails")
    @ApiOperation(value = "Show mail addresses.")
    @Deprecated
    public Result<MailAddresses> listMailAddresses() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/mails ");
        }
        Result<List<MailAddress>> rs = mailAddressService.listMailAddresses();
        // A missing Result or value becomes a success with a null value rather than an empty
        // MailAddresses.
        if (null == rs || null == rs.getValue()) {
            return Utils.success(null);
        }
        List<MailAddress> eleList = rs.getValue();
        if (eleList == null) {
            eleList = Lists.newArrayList();
        }
        // Maps each model back to a DTO in order, for example three stored addresses give three
        // DTOs.
        List<MailAddressDTO> mailDTOs = Lists.newArrayList();
        for (MailAddress ele : eleList) {
            mailDTOs.add(AssemblerUtils.mailAddressDtoAssembler.toDto(ele));
        }
        // Wraps the DTOs in MailAddresses, giving the same shape as the create and update bodies.
        MailAddresses elements = new MailAddresses();
        elements.setMailAddresses(mailDTOs);
        return Utils.success(elements);
    }

    /**
     * @Description : This interface is used for updating mail addresses.
     * @Input: MailAddresses
     * @Return: Result<MailAddresses>
     */
    @PutMapping(path = "/mails")
    @ApiOperation(value = "Update mail addresses.")
    @Deprecated
    public Result<MailAddresses> updateMailAddresses(
            @ApiParam(value = "Mail addresses informations.") @RequestBody MailAddresses inputs) throws Exception {
        List<MailAddressDTO> mailAddressList = inputs.getMailAddresses();
        // Updates run one entry at a time and the service's return values are ignored; an
        // exception from the service ends the loop, so later entries are not processed.
        for (MailAddressDTO mailAddressDTO : mailAddressList) {
            if (LogPrint.urlRequest) {
                log.info("Call service/mails ,param--{}", mailAddressDTO);
            }
            MailAddress mailAddress = AssemblerUtils.mailAddressDtoAssembler.toModel(mailAddressDTO);
            mailAddressService.updateMailAddress(mailAddress);
        }
        // Echoes the request body, not values read back from storage.
        return Utils.success(inputs);
    }

    /**
     * @Description : This interface is used for deleting a mail address.
     * @Input: mailId
     * @Return: Result<Void>
     */
    @DeleteMapping("/mails/{mailId}")
    @ApiOperation(value = "Remove mail addresses.")
    @Deprecated
    public Result<Void> removeMailAddress(
            @ApiParam(value = "Mail addresses Id.") @PathVariable("mailId") String mailId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/mails/{mailId} !");
        }
        // The service's Result, including any failure status it sets, goes back to the client
        // unchanged.
        Result<Void> result = mailAddressService.removeMailAddress(mailId);
        return result;
    }

}
