package com.drarano.dview8.webapi.dto.output.sflow;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 设备索引输出Dto
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceIfindexOutDto {

	/**
	 * 网络id
	 */
    private String networkId;
    /**
     * 网络名
     */
    private String networkName;
    /**
     * 站点名
     */
    private String siteName;
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 设备名
     */
    private String sysName;
    /**
     * 设备ip
     */
    private String deviceIp;
    /**
     * 设备类型
     */
    private String deviceType;
    /**
     * 设备型号
     */
    private String moduleType;
    /**
     * 状态
     */
    private String status;
    /**
     * 接口集合
     */
    private List<IfindexDetailOutDto> interfaces;
}
