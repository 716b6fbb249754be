/*
 * Declares the credential operations: applying for credentials from an input DTO, adding, updating
 * and removing them, and listing them by page or for one organization id.
 */
package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.system.ApplyCreditInDto;
import com.drarano.dview8.webapi.dto.input.system.CreditPageInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;

/**
 * Removal is the only operation that returns a Result; apply, add and update are void.
 */
public interface AccountCreditService {

    /**
    * 申请凭据
    * @param applyCredit ApplyCreditInDto
    */
    void applyCredits(ApplyCreditInDto applyCredit);

    //增加凭据
    void addAccountCredits(AccountCredit credit);

    //修改凭据
    void updateAccountCredits(AccountCredit credit);

    //删除凭据
    Result<Void> removeAccountCredits(List<String> idList);

    //分页查询凭据
    PageOutDto<AccountCredit> listAccountCreditsByPage(PagesInDto<CreditPageInDto> pagesInDto);

    //查询所有凭据
    List<AccountCredit> listAccountCredits(String orgId);
}
