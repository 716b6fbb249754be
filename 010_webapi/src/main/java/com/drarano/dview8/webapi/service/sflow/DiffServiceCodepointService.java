package com.drarano.dview8.webapi.service.sflow;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.sflow.DiffServiceCodepointDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.DiffServiceCodepointInDto;

import java.util.List;
import java.util.Map;

/**
 * Paged listing and the name list are the current calls. Single-record add, update, remove and
 * lookup are marked deprecated. The implementation returns each page under the keys "dscp" and
 * "total".
 */
public interface DiffServiceCodepointService {
    /**
     * 区分服务代码点名称分页查询
     *
     * @param diffServiceCodepointPageIn 区分服务代码点分页对象
     * @return Result
     */
    Result<Map<String, Object>> queryDSCPByPage(PagesInDto<DiffServiceCodepointInDto> diffServiceCodepointPageIn);

    /**
     * 添加区别服务代码点
     *
     * @param dscpDTOS 区分服务代码点数组对象
     * @return Result
     */
    @Deprecated
    Result<Void> addDSCP(List<DiffServiceCodepointDTO> dscpDTOS);

    /**
     * 更新区别服务代码点信息
     *
     * @param dscpDTOS 区分服务代码点数组对象
     * @return Result
     */
    @Deprecated
    Result<Void> updateDSCP(List<DiffServiceCodepointDTO> dscpDTOS);

    /**
     * 删除区分服务代码点
     *
     * @param ids id数组
     * @return Result
     */
    @Deprecated
    Result<Void> removeDSCP(List<String> ids);

    /**
     * 查询区别服务代码点
     *
     * @param id id
     * @return Result
     */
    @Deprecated
    Result<DiffServiceCodepointDTO> queryDSCP(String id);

    /**
     * 查询区分服务代码点名称组
     *
     * @return List<String>
     */
    List<String> queryDSCPNames();
}
