package com.drarano.dview8.webapi.service.sflow;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.sflow.UserMappingDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.UserMappingInDto;

import java.util.List;
import java.util.Map;

/**
 * Batch maintenance of user mappings plus a paged query. Each write takes the whole list in one
 * call and returns an empty Result on success.
 */
public interface UserMappingService {
    /**
     * 添加用户映射
     *
     * @param userMappingDTOs UserMappingDTO数组
     * @return
     */
    Result<Void> addUserMappings(List<UserMappingDTO> userMappingDTOs);

    /**
     * 更新用户映射
     *
     * @param userMappingDTOs UserMappingDTO数组
     * @return
     */
    Result<Void> updateUserMappings(List<UserMappingDTO> userMappingDTOs);

    /**
     * 删除用户映射
     *
     * @param ids id数组
     * @return
     */
    Result<Void> removeUserMappings(List<String> ids);

    /**
     * 分页查询用户映射
     *
     * @param userMappingInDtoPages 用户映射查询实体
     * @return
     */
    Result<Map<String, Object>> queryUserMappingByPage(PagesInDto<UserMappingInDto> userMappingInDtoPages);
}
