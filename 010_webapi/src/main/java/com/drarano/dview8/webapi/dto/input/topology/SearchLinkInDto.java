package com.drarano.dview8.webapi.dto.input.topology;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName SearchLinkInDto
 * @Description 查询链路类
 **/
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SearchLinkInDto extends DViewDto {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 网络id列表
     */
    private List<String> networkIds;

    /**
     * 探测源
     */
    private String detectionSource;

    /**
     * 名称
     */
    private String name;

    /**
     * 链路类型
     */
    private String linkType;

}
