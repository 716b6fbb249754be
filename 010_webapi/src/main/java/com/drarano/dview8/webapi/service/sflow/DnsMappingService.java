package com.drarano.dview8.webapi.service.sflow;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.sflow.DnsMappingDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.DnsMappingInDto;

import java.util.List;
import java.util.Map;

/**
 * Batch add, update and remove of DNS mappings, each returning an empty Result, plus a paged
 * query. The plain name list is meant for the Application view.
 */
public interface DnsMappingService {
    /**
     * 添加dns映射
     *
     * @param dnsMappingDTOs DnsMappingDTO数组
     * @return
     */
    Result<Void> addDnsMappings(List<DnsMappingDTO> dnsMappingDTOs);

    /**
     * 更新dns映射
     *
     * @param dnsMappingDTOs DnsMappingDTO数组
     * @return
     */
    Result<Void> updateDnsMappings(List<DnsMappingDTO> dnsMappingDTOs);

    /**
     * 删除dns映射
     *
     * @param ids id数组
     * @return
     */
    Result<Void> removeDnsMappings(List<String> ids);

    /**
     * 分页查询dns映射
     *
     * @param DnsMappingInDto
     * @return
     */
    Result<Map<String, Object>> queryDnsMappingByPage(PagesInDto<DnsMappingInDto> DnsMappingInDto);

    /**
     * <p>
     * Description:查询dns名称,主要给前端Application专用
     * </p>
     *
     * @return List<String>
     */
    List<String> queryDnsMappings();
}
