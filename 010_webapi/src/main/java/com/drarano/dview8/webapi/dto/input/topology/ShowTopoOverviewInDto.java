package com.drarano.dview8.webapi.dto.input.topology;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName ShowTopoOverviewInDto
 * @Description 显示层次拓扑输入类
 **/
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ShowTopoOverviewInDto extends DViewDto {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 网络id
     */
    private String networkId;

    /**
     * 自定义拓扑id
     */
    private String customizedTopoId;

    /**
     * 是否为概览
     */
    private Boolean isOverview;

    /**
     * 节点是否有告警
     */
    private Boolean isNodeAlarm;

    /**
     * 是否有联接关系
     */
    private Boolean isLinkInfo;

    /**
     * 显示类型
     */
    private String displayType;

    /**
     * 中心节点id
     */
    private String centerNodeId;

    /**
     * 是否清空X、Y坐标
     */
    private Boolean xyClear;

    /**
     * VLAN ID
     */
    private String vlanId;

}
