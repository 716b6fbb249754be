/*
 * Carries the conditions for showing a topology: network, site and org, a customized topology, a
 * center node, a display type, and a flag for whether x/y coordinates are cleared.
 */
package com.drarano.dview8.webapi.dto.input.topology;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * xyClear is a Boolean wrapper, so callers must allow for null besides true and false.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ShowTopoConditionInDto extends DViewDto {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 网络ID
     */
    private String networkId;

    /**
     * 网络site
     */
    private String site;

    /**
     * 网络org
     */
    private String org;

    /**
     * 自定义拓扑ID
     */
    private String customizedTopoId;

    /**
     * 中心节点ID
     */
    private String centerNodeId;

    /**
     * 查询类型
     */
    private String displayType;

    /**
     * x、y坐标是否清空
     */
    private Boolean xyClear;

}
