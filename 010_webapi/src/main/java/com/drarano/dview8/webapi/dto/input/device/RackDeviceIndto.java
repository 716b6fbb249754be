/*
 * Query input for listing rack devices. It filters by network IDs, site, network, name, address,
 * device type, secondary type, MAC and module type, and adds paging.
 */
package com.drarano.dview8.webapi.dto.input.device;

import java.util.List;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The no-args constructor keeps the field initializers, so pageNo starts at 1 and pageSize at 10.
 * The all-args constructor overwrites them with whatever is passed, including null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RackDeviceIndto {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 网络域集合
     */
    private List<String> networkIds;

    /**
     * 站点名称
     */
    private String siteName;

    /**
     * 网络名称
     */
    private String networkName;

    /**
     * 名称
     */
    private String sysName;

    /**
     * 地址
     */
    private String ipAddr;

    /**
     * 设备类型
     */
    private String deviceType;

    /**
     * 设备二级类型
     */
    private String deviceSecondaryType;

    /**
     * mac地址
     */
    private String macAddr;

    /**
     * 模块类型
     */
    private String moduleType;

    /**
     * 当前页码
     */
    private Integer pageNo = 1;

    /**
     * 每页显示的条数
     */
    private Integer pageSize = 10;

}
