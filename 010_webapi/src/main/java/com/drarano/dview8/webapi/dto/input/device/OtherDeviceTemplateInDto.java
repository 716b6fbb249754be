/*
 * Input object that carries a device's ID, OID, type, model, vendor and hardware version as plain
 * strings, with no checks, so any field may be null.
 */
package com.drarano.dview8.webapi.dto.input.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the accessors, equals and hashCode, and both constructors. The all-args
 * constructor takes the fields in declaration order.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OtherDeviceTemplateInDto {


    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * oid
     */
    private String deviceOid;
    /**
     * 设备类型
     */
    private String deviceTypeId;
    /**
     * 设备型号
     */
    private String modelName;


    /**
     * 供应商ID
     */
    private String vendorId;

    /**
     * 供应商名称
     */
    private String vendorName;

    /**
     * 硬件版本
     */
    private String hardwareVersion;

}
