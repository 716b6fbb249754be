/*
 * Holds the filter values for a network device query as plain mutable fields. Lombok generates the
 * getters, setters, equals, hashCode, toString and both constructors, so the class has no logic of
 * its own.
 */
package com.drarano.dview8.webapi.dto.input.device;

import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The all-args constructor takes every field in declaration order, so adding or reordering fields
 * changes its parameter list for any caller that uses it.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class NetworkDeviceInDto {
    //网元ID
    private List<String> networkIds;

    private String deviceRunType;

    // 离线、在线
    private List<Integer> statuses;

    /**
     * 设备模型名称
     */
    private String modelName;

    /**
     * 模块类型
     */
    private String moduleType;

    /**
     * 站点名称
     */
    private String site;

    /**
     * 设备名称
     */
    private String networkName;

    /**
     * 设备类型
     */
    private String deviceType;

    /***设备的 sysName */
    private String sysName;
    //IP地址
    private String ipAddr;
    //MAC地址
    private String macAddr;

    //开始时间
    private String startDate;

    //停止时间
    private String endDate;

    private List<SiteHierarchy> siteHierarchys;

    //判断查询类型
    private String queryType;

    /**最新备份 备份结果 */
    private String latestBackupResult;
    /**最新恢复结果 */
    private String latestRestoreResult;
    /**最新升级结果*/
    private String latestUpgradeResult;

    /* 设备软件版本字段*/
    private String fwVersion;

    /**供应商字段**/
    private String vendor;

    //设备分组Ids
	private List<String> deviceGroupIds;
}
