package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.basic.MailAddressDTO;
import com.drarano.dview8.common.model.basic.MailAddress;
import com.drarano.dview8.common.model.basic.MailAddresses;

import java.util.List;

/**
 * Adding takes a list and returns the MailAddresses aggregate. Update, show and remove handle one
 * address at a time. Show returns a DTO, while listing returns the models.
 */
public interface MailAddressService {
    /**
     * 添加邮箱地址
     * @param inputs List<MailAddress>
     * @return Result<MailAddresses>
     */
    Result<MailAddresses> addMailAddresses(List<MailAddress> inputs);

    /**
     * 修改邮箱地址
     * @param input MailAddress
     * @return Result<MailAddress>
     */
    Result<MailAddress> updateMailAddress(MailAddress input);

    /**
     * 展示该id的mail地址
     * @param id String
     * @return Result<MailAddressDTO>
     */
    Result<MailAddressDTO> showMailAddress(String id);

    /**
     * 删除邮箱地址
     * @param id String
     * @return Result<Void>
     */
    Result<Void> removeMailAddress(String id);

    /**
     * 展示所有email
     * @return Result<List<MailAddress>>
     */
    Result<List<MailAddress>> listMailAddresses();
}
