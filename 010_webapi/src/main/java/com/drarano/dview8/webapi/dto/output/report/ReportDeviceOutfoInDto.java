package com.drarano.dview8.webapi.dto.output.report;

import com.drarano.dview8.webapi.dto.output.sflow.IfindexDetailOutDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 综合报表 - 监控列表返回类
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReportDeviceOutfoInDto {
    /**
     * 设备Id
     */
    private String id;

    /**
     * 设备IP
     */
    private String ipAddr;


    /**
     * 设备所属的Network的名称
     */
    private String networkName;


    /**
     * 设备类别
     */
    private String deviceType;

    /**
     * 站点名称
     */
    private String siteName;

    /**
     * 设备名称 - 后台启动时监控的设备名称 全程唯一
     */
    private String sysName;

    /**
     * 采集状态 0获取到自定义采集器,1获取数据成功,2获取数据失败
     */
    private Integer status;

    /**
     * 模块类型
     */
    private String moduleType;

    /**
     * 下属的sflow 列表信息
     */
    private List<IfindexDetailOutDto> ifindexDetailOutDtos;


}
