/*
 * Manages mail addresses: batch add, update, show, delete and list, with storage delegated to
 * MailAddressDBService. Add, update and delete first pass the visitor access check under the
 * configured access mode; show and list skip it. Validation failures throw ServiceException with a
 * localized message key.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.basic.MailAddressDTO;
import com.drarano.dview8.common.model.basic.MailAddress;
import com.drarano.dview8.common.model.basic.MailAddresses;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.mail.MailAddressDBService;
import com.drarano.dview8.webapi.service.system.MailAddressService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class MailAddressServiceImpl extends AbstractAuthorityService implements MailAddressService {
    /**
     * Logs each rejected input with its line info before the exception is thrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(MailAddressServiceImpl.class);
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    @Autowired
    private MailAddressDBService mailAddressDBService;
    /**
     * Turns the error message keys into text for the request's locale.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Every entry is checked before the single batch write, so a null entry or an id already in
     * the store rejects the whole list with nothing stored. Entries without an id get a random
     * UUID, and all get a fresh update time. The returned DTOs are built after these changes, and
     * the same list is passed to createMailAddresses.
     */
    @Override
    public Result<MailAddresses> addMailAddresses(List<MailAddress> mailAddresses) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String errorMsg = "";
        List<MailAddressDTO> addressDTOS = Lists.newArrayList();
        for (MailAddress ma : mailAddresses) {
            if (ma == null) {
                logger.error("mailAddress is null, -{}", Utils.getLineInfo());
                errorMsg = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, errorMsg, "common.param.empty", null);
            }
            // The id lookup runs only when an id was supplied; a null id is never treated as a
            // clash.
            if ((ma.getMailId() != null) && (null != this.mailAddressDBService.queryMailAddressById(ma.getMailId()))) {
                logger.error("MailAddress exists in db!--{}", Utils.getLineInfo());
                errorMsg = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, errorMsg, "common.data.exists", null);
            }
            // Assigned here, before the DTO is built, so the caller gets back the id that is
            // stored.
            if (ma.getMailId() == null) {
                ma.setMailId(UUID.randomUUID().toString());
            }
            ma.setUpdateTime(new Date());
            addressDTOS.add(AssemblerUtils.getMailAddressDtoAssembler().toDto(ma));
        }
        this.mailAddressDBService.createMailAddresses(mailAddresses);
        MailAddresses mailAddresses1 = new MailAddresses();
        mailAddresses1.setMailAddresses(addressDTOS);
        return Utils.success(mailAddresses1);
    }

    /**
     * Only a null object and a null address are rejected; every other field goes to
     * updateMailAddress as given, with a fresh update time.
     */
    @Override
    public Result<MailAddress> updateMailAddress(MailAddress mailAddress) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String errorMsg = "";
        if (mailAddress == null) {
            logger.error("mail address is null, -{}", Utils.getLineInfo());
            errorMsg = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, errorMsg, "common.param.empty", null);
        }
        if (mailAddress.getAddress() == null) {
            logger.error("address is null, -{}", Utils.getLineInfo());
            errorMsg = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, errorMsg, "common.param.check.failed", null);
        }
        mailAddress.setUpdateTime(new Date());
        this.mailAddressDBService.updateMailAddress(mailAddress);
        return Utils.success(mailAddress);
    }

    /**
     * Read-only, so there is no visitor check; an unknown id throws DATA_MISSING with the
     * not-exist message.
     */
    @Override
    public Result<MailAddressDTO> showMailAddress(String mailId) {
        Locale locale = LocaleContextHolder.getLocale();
        String errorMsg = "";
        MailAddress mailAddress = this.mailAddressDBService.queryMailAddressById(mailId);
        if (mailAddress == null) {
            logger.error("MailAddress not exists in db!--{}", Utils.getLineInfo());
            errorMsg = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, errorMsg, "common.data.not.exist", null);
        }
        return Utils.success(AssemblerUtils.getMailAddressDtoAssembler().toDto(mailAddress));
    }

    /**
     * Passes the id to the store after the visitor check, without looking it up first.
     */
    @Override
    public Result<Void> removeMailAddress(String mailId) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        this.mailAddressDBService.daleteMailAddress(mailId);
        return Utils.success(null);
    }

    /**
     * A result that Utils.isEmpty flags is replaced by a new empty list before it is wrapped in
     * the success result.
     */
    @Override
    public Result<List<MailAddress>> listMailAddresses() {
        List<MailAddress> mailAddresses = this.mailAddressDBService.queryAll();
        if (Utils.isEmpty(mailAddresses)) {
            mailAddresses = Lists.newArrayList();
        }
        return Utils.success(mailAddresses);
    }
}
