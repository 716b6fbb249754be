package com.drarano.dview8.webapi.service.sflow;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.sflow.ProtocolAddressDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.ProtocolAddressInDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maintains protocol address (application) entries: paged listing, batch add, update and remove,
 * and single lookup by id. It also serves the application names and the protocol list.
 * queryApplicationNames returns a Set, so each name appears only once, while queryProtocols
 * returns a List.
 */
public interface ProtocolAddressService {
    /**
     * 区应用名称分页查询
     *
     * @param protocolAddressInDtoPages 区应用分页对象
     * @return Result
     */
    Result<Map<String, Object>> queryProtocolAddressByPage(PagesInDto<ProtocolAddressInDto> protocolAddressInDtoPages);

    /**
     * 添加区别应用
     *
     * @param protocolAddressDTOS 区应用数组对象
     * @return Result
     */
    Result<Void> addProtocolAddress(List<ProtocolAddressDTO> protocolAddressDTOS);

    /**
     * 更新区别应用
     *
     * @param protocolAddressDTOS 区应用数组对象
     * @return Result
     */
    Result<Void> updateProtocolAddress(List<ProtocolAddressDTO> protocolAddressDTOS);

    /**
     * 删除区别应用
     *
     * @param ids id数组
     * @return Result
     */
    Result<Void> removeProtocolAddress(List<String> ids);

    /**
     * 查询区别应用
     *
     * @param id id
     * @return Result
     */
    Result<ProtocolAddressDTO> queryProtocolAddress(String id);

    /**
     * <p>
     * Description:查询appName,主要给前端Application专用
     * </p>
     *
     * @return Set<String>
     */
    public Set<String> queryApplicationNames();

    /**
     * <p>
     * Description:查询协议
     * </p>
     *
     * @return List<String>
     */
    public List<String> queryProtocols();
}
