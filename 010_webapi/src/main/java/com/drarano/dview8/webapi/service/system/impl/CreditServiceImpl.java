/*
 * Manages SNMP credits: batch creation, single update, show, listing, paging and deletion of one
 * or many. Each write first passes the visitor access check under the configured access mode. It
 * then validates against stored credits through SnmpCreditDBService, and every rule failure throws
 * ServiceException with a localized message key instead of returning a failed Result. Access is
 * decided by checkCreditOwner: a credit is reachable by its owner, by one fixed user id, and by
 * everyone when its userId is "PublicID", which is set whenever the shard flag is true. A stored
 * update is also sent as an "update-credit" task to every known probe.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.credit.CreditDTO;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.Credits;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.system.CreditPageInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.network.BaseCreditInfoOutDto;
import com.drarano.dview8.webapi.service.system.CreditService;
import com.drarano.dview8.webapi.utils.SpringClientUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * The caller's id comes from the inherited getUserId on each call; no per-user state is kept in
 * fields.
 */
@Service
public class CreditServiceImpl extends AbstractAuthorityService implements CreditService {
    private static final Logger logger = LoggerFactory.getLogger(CreditServiceImpl.class);
    /**
     * Used only to send the update-credit task to the probes after an update is stored.
     */
    @Autowired
    private WebApiUtils webApiUtils;
    /**
     * Store for credits; every credit lookup, duplicate check and write in this class goes through
     * it.
     */
    @Autowired
    private SnmpCreditDBService snmpCreditDBService;
    /**
     * Read only to collect the ids of all probes that receive an updated credit.
     */
    @Autowired
    private ProbeDBService probeDBService;
    /**
     * Supplies the access mode that decides whether the current user may write.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    /**
     * Turns the error message keys into text for the request's locale.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * The checks run in the loop before the single bulk insert, so one duplicate id or name aborts
     * the whole batch with nothing stored. Each credit is stamped with the current user and new
     * create and update times, and its shard flag defaults to false. The returned DTOs are built
     * from the credits after these changes, and the same mutated list is handed to addSnmpCredits.
     */
    @Override
    public Result<Credits> addSnmpCredits(List<Credit> creditList) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String errorMsg = "";
        List<CreditDTO> creditDTOList = Lists.newArrayList();
        for (Credit credit : creditList) {
            if (!this.checkCredit(credit, true).isSuccess()) {
                logger.error("Data existed in db ---{}", Utils.getLineInfo());
                errorMsg = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, errorMsg, "common.data.exists", null);
            }
            credit.setCreateTime(new Date());
            credit.setUpdateTime(new Date());
            credit.setUserId(getUserId());
            // A null shard flag counts as not shared; writing false back means the stored record
            // and the returned DTO both carry it.
            if (credit.getShard() == null) {
                credit.setShard(false);
            }
            // Shared credits are stored under the "PublicID" owner, which checkCreditOwner lets
            // every user reach; otherwise the creator owns the credit.
            if (credit.getShard()) {
                credit.setUserId("PublicID");
            }
            creditDTOList.add(AssemblerUtils.getCreditDtoAssembler().toDto(credit));
        }
        snmpCreditDBService.addSnmpCredits(creditList);
        Credits credits = new Credits();
        credits.setCredits(creditDTOList);
        return Utils.success(credits);
    }

    /**
     * Validation comes first and copies the stored name, authentication type and owner onto the
     * input. An update therefore cannot rename a credit, change its authentication type or move it
     * to another owner, except by marking it shared. Ownership is then checked against that stored
     * owner, and the probes are told only after the write.
     */
    @Override
    public Result<Credit> updateSnmpCredit(Credit credit) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String errorMsg = "";
        if (!this.checkCredit(credit, false).isSuccess()) {
            logger.error("Data existed in db ---{}", Utils.getLineInfo());
            errorMsg = messageSource.getMessage("common.data.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, errorMsg, "common.data.exists", null);
        }
        checkCreditOwner(credit);
        credit.setUpdateTime(new Date());
        // A missing shard flag means false, and then the owner copied from the stored record is
        // kept; with true the owner becomes "PublicID".
        if (credit.getShard() == null) {
            credit.setShard(false);
        }
        if (credit.getShard()) {
            credit.setUserId("PublicID");
        }
        snmpCreditDBService.updateSnmpCredit(credit);
        //向命令服务器发送数据任务下发
        List<Probe> probes = probeDBService.queryAll();
        // With no probes the task is still submitted, with an empty id list.
        if (Utils.isEmpty(probes)) {
            probes = Lists.newArrayList();
        }
        List<String> probeIds = Lists.newArrayList();
        for (Probe probe : probes) {
            probeIds.add(probe.getProbeId());
        }
        // The full updated credit goes to the command server as an "update-credit" task addressed
        // to the ids of every probe that queryAll returned.
        webApiUtils.submitTask2CoreServerPro(credit, null, "update-credit", probeIds, null, null);
        return Utils.success(credit);
    }

    /**
     * Shared by add (isAdd true) and update (false); each rule failure throws ServiceException, so
     * a call that returns always returns success. On add, both the credit id and the name must be
     * unused. On update the id must exist. The stored name, authentication type and owner are then
     * copied onto the input, and the caller relies on that copy for its later ownership check.
     */
    private Result<Void> checkCredit(Credit credit, boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        String errorMsg = "";
        Credit snmpCredit = snmpCreditDBService.querySnmpCreditById(credit.getCreditId());
        if (isAdd && null != snmpCredit) {
            logger.error("Data existed in db ---{}", Utils.getLineInfo());
            errorMsg = messageSource.getMessage("common.data.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, errorMsg, "common.data.exists", null);
        }
        if (!isAdd) {
            if (null == snmpCredit) {
                logger.error("Data not exists in db--{}", Utils.getLineInfo());
                errorMsg = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, errorMsg, "common.data.not.exist", null);
            }
            // Because the name is overwritten from the stored record, the name lookup below finds
            // a credit with that stored name. For example, updating id A stored as "core" finds A
            // by "core", the ids match and the check passes.
            credit.setName(snmpCredit.getName());
            credit.setAuthenticationType(snmpCredit.getAuthenticationType());
            credit.setUserId(snmpCredit.getUserId());
        }
        // On add, any credit already holding the name is a clash, whatever its id.
        Credit queryCredit = snmpCreditDBService.queryCreditByName(credit.getName());
        if (isAdd && null != queryCredit) {
            logger.error("Data existed in db ---{}", Utils.getLineInfo());
            errorMsg = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, errorMsg, "common.name.repeat", null);
        }
        if (!isAdd) {
            if (null != queryCredit) {
                // A name match under another id is a clash; a match under the same id is the
                // credit itself and passes.
                if (!credit.getCreditId().equals(queryCredit.getCreditId())) {
                    logger.error("Data has existed, -{}", Utils.getLineInfo());
                    errorMsg = messageSource.getMessage("common.name.repeat", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, errorMsg, "common.name.repeat", null);
                }
            } else {
                if (null == queryCredit) {
                    return Utils.success(null);
                }
            }
        }
        return Utils.success(null);
    }

    /**
     * Access passes for the fixed user id compared here, for any credit owned by "PublicID", or
     * when the credit's owner equals the caller; a credit with a null owner passes only the first
     * two tests. A refusal is reported as DATA_MISSING with the not-exist message, the same as an
     * unknown id.
     */
    private void checkCreditOwner(Credit credit) {
        String userId = this.getUserId();
        if ("59171d56-e6b4-4789-90ff-a7a27fd48548".equals(userId) || "PublicID".equals(credit.getUserId())
                || (credit.getUserId() != null && credit.getUserId().equals(userId))) {
            return;
        }
        logger.error("Credit not accessible--{}", Utils.getLineInfo());
        String errorMsg = messageSource.getMessage("common.data.not.exist", null, LocaleContextHolder.getLocale());
        throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, errorMsg, "common.data.not.exist", null);
    }

    /**
     * Read-only, so there is no visitor check; a missing id and a credit the caller may not reach
     * both end in the not-exist error.
     */
    @Override
    public Result<CreditDTO> showSnmpCredit(String creditId) {
        Locale locale = LocaleContextHolder.getLocale();
        String errorMsg = "";
        Credit credit = snmpCreditDBService.querySnmpCreditById(creditId);
        if (null == credit) {
            logger.error("Credit not exists in db!--{}", Utils.getLineInfo());
            errorMsg = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, errorMsg, "common.data.not.exist", null);
        }
        checkCreditOwner(credit);
        return Utils.success(AssemblerUtils.getCreditDtoAssembler().toDto(credit));
    }

    /**
     * Checks run in this order: non-empty id, credit exists, caller may reach it, credit not bound
     * to any network. Only after all four does the row get deleted.
     */
    @Override
    public Result<Void> removeSnmpCredit(String creditId) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String errorMsg = "";
        if (Utils.isEmpty(creditId)) {
            errorMsg = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, errorMsg, "common.id.empty", null);
        }
        Credit credit = snmpCreditDBService.querySnmpCreditById(creditId);
        if (credit == null) {
            errorMsg = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, errorMsg, "common.data.not.exist", null);
        }
        checkCreditOwner(credit);
        // A credit still linked to a network in the credit-network store is refused with
        // common.data.used until that link is removed.
        if (!Utils.isEmpty(SpringClientUtils.getCreditNetworkDBService().queryCreditNetworks(creditId))) {
            logger.error("Please unbind the relation with network--{}", Utils.getLineInfo());
            errorMsg = messageSource.getMessage("common.data.used", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, errorMsg, "common.data.used", null);
        }
        snmpCreditDBService.deleteSnmpCreditById(creditId);
        return Utils.success(null);
    }

    /**
     * The fixed user id is passed to queryAll as an empty string and every other caller as their
     * own id, so the query scope rests on that one value.
     */
    @Override
    public Result<List<Credit>> listSnmpCredits() {
        String userId = "";//超级管理员可以查看所有的凭证
        if (!"59171d56-e6b4-4789-90ff-a7a27fd48548".equals(this.getUserId())) {
            userId = this.getUserId();
        }
        return Utils.success(snmpCreditDBService.queryAll(userId));
    }

    /**
     * The network-binding check covers all requested ids at once and runs before any ownership
     * check. Ids with no stored credit skip the ownership check but are still passed to the batch
     * delete. Any failure throws before deleteSnmpCredits, so nothing is deleted when a check
     * fails.
     */
    @Override
    public Result<Void> removeCredits(List<String> creditIds) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String errorMsg = "";
        if (!Utils.isEmpty(SpringClientUtils.getCreditNetworkDBService().queryByCreditIds(creditIds))) {
            logger.error("Please unbind the relation with network--{}", Utils.getLineInfo());
            errorMsg = messageSource.getMessage("common.data.used", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, errorMsg, "common.data.used", null);
        }
        if (!Utils.isEmpty(creditIds)) {
            for (String creditId : creditIds) {
                Credit credit = snmpCreditDBService.querySnmpCreditById(creditId);
                if (credit != null) {
                    checkCreditOwner(credit);
                }
            }
        }
        snmpCreditDBService.deleteSnmpCredits(creditIds);
        return Utils.success(null);
    }

    /**
     * Filters are read from the request entity, and the same user scope and filters go to both the
     * page query and the count, so the page and the total come from one filter set.
     */
    @Override
    public PageOutDto<CreditDTO> listCreditsByPage(PagesInDto<CreditPageInDto> creditPageInDtoPagesInDto) {
        PageOutDto<CreditDTO> creditDTOPageOutDto = new PageOutDto<>();
        String name = creditPageInDtoPagesInDto.getEntity().getName();
        String authenticationType = creditPageInDtoPagesInDto.getEntity().getAuthenticationType();
        String description = creditPageInDtoPagesInDto.getEntity().getDescription();
        Boolean shard = creditPageInDtoPagesInDto.getEntity().getShard();
        Integer pageNo = creditPageInDtoPagesInDto.getPageNo();

        Integer pageSize = creditPageInDtoPagesInDto.getPageSize();
        LinkedMap sorts = creditPageInDtoPagesInDto.getSorts();
        String userId = "";//超级管理员可以查看所有的凭证
        if (!"59171d56-e6b4-4789-90ff-a7a27fd48548".equals(this.getUserId())) {
            userId = this.getUserId();
        }
        List<Credit> credits = this.snmpCreditDBService.queryCreditByPage(userId, name, authenticationType, description, shard, pageNo, pageSize, sorts);
        Long total = this.snmpCreditDBService.countCredit(userId, name, authenticationType, description, shard);
        List<CreditDTO> creditDTOS = new ArrayList<>();
        // A null or empty page yields an empty list, never null.
        if (!Utils.isEmpty(credits)) {
            for (Credit credit : credits) {
                creditDTOS.add(AssemblerUtils.getCreditDtoAssembler().toDto(credit));
            }
        }
        creditDTOPageOutDto.setList(creditDTOS);
        creditDTOPageOutDto.setTotal(total);
        return creditDTOPageOutDto;
    }

    /**
     * Returns only id and name for each credit, under the same user scope as listSnmpCredits; with
     * no credits the list is empty.
     */
    @Override
    public List<BaseCreditInfoOutDto> listBaseCredits() {
        List<BaseCreditInfoOutDto> result = new ArrayList<>();
        String[] ignoreProperties = null;
        String userId = "";//超级管理员可以查看所有的凭证
        if (!"59171d56-e6b4-4789-90ff-a7a27fd48548".equals(this.getUserId())) {
            userId = this.getUserId();
        }
        List<Credit> credits = this.snmpCreditDBService.queryAll(userId, "name");
        if (!Utils.isEmpty(credits)) {
            for (Credit credit : credits) {
                BaseCreditInfoOutDto dto = new BaseCreditInfoOutDto();
                dto.setCreditId(credit.getCreditId());
                dto.setName(credit.getName());
                result.add(dto);
            }
        }
        return result;
    }
}
