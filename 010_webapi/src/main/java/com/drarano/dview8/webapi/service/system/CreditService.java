package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.credit.CreditDTO;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.Credits;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.system.CreditPageInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.network.BaseCreditInfoOutDto;

import java.util.List;

/**
 * SNMP credential operations. Adding takes a list and returns the Credits aggregate, while update,
 * show and remove work on one credential. Paged listing returns a PageOutDto directly, without a
 * Result wrapper, so its failures can only arrive as exceptions.
 */
public interface CreditService {
    /**
     * 添加 SNMP 凭据参数
     * @param inputs List<Credit>
     * @return Result<Credits>
     */
    Result<Credits> addSnmpCredits(List<Credit> inputs) throws Exception;

    /**
     * 修改 SNMP 凭据参数
     * @param input Credit
     * @return Result<Credit>
     */
    Result<Credit> updateSnmpCredit(Credit input) throws Exception;

    /**
     * 显示 SNMP 凭据参数
     * @param id String
     * @return Result<CreditDTO>
     */
    Result<CreditDTO> showSnmpCredit(String id);

    /**
     * 删除 SNMP 凭据参数
     * @param id String
     * @return Result<Void>
     */
    Result<Void> removeSnmpCredit(String id);

    /**
     * 显示所有 SNMP 凭据参数
     * @return Result<List<Credit>>
     */
    Result<List<Credit>> listSnmpCredits();

    /**
     * 删除多个SNMP凭据参数
     * @param idList List<String>
     * @return Result<Void>
     */
    Result<Void> removeCredits(List<String> idList);

    /**
     * 在分页参数下获得凭据列表
     * @param creditPageIn PagesInDto<CreditPageInDto>
     * @return PageOutDto<CreditDTO>
     */
    PageOutDto<CreditDTO> listCreditsByPage(PagesInDto<CreditPageInDto> creditPageIn);

    /**
     * 获得基本凭据信息列表
     * @return List<BaseCreditInfoOutDto>
     */
    List<BaseCreditInfoOutDto> listBaseCredits();

}
