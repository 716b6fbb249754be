package com.drarano.dview8.webapi.dto.output.network;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <pre>
 *     组织站点网络统计信息
 * </pre>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrgSiteNetworkInfoOutDto {
    /**
     * 组织id
     */
    private String id;
    /**
     * 组织名
     */
    private String name;
    /**
     * 站点总数
     */
    private Long siteCount;
    /**
     * 网络数量
     */
    private Long networkCount;
    /**
     * 设备数量
     */
    private Long deviceCount;
}
