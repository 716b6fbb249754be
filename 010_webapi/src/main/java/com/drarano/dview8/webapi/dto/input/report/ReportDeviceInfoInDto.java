/*
 * Holds device filters for a report query, plus id and type lists and an interface-info flag, with
 * Lombok-generated accessors, equals and constructors.
 */
package com.drarano.dview8.webapi.dto.input.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportDeviceInfoInDto {


    /**
     * 设备IP
     */
    private String ipAddr;

    /**
     * 设备网络
     */
    private String networkName;

    /**
     * 设备类型
     */
    private String deviceType;

    /**
     * 现场名称
     */
    private String siteName;

    /**
     * 设备名称
     */
    private String sysName;

    /**
     * 状态
     */
    private String status;

    /**
     * 型号
     */
    private String moduleType;

    private List<String> ids;

    private List<String> types;

    /**
     * As a primitive int this is 0 when unset, while the String and List fields are null.
     */
    private int needInterfaceInfo;



}
