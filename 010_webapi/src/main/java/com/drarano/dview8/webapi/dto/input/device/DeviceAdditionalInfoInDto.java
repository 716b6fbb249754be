/*
 * Holds additional details for one device as a Lombok bean with generated accessors, equality and
 * both constructors.
 */
package com.drarano.dview8.webapi.dto.input.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceAdditionalInfoInDto {
    private String deviceId;
    /**
     * Kept as a Long, so this class does no date parsing or checking.
     */
    private Long purchaseData;
    // 负责人
    private String keeper;
    private Long warrantlyExpiration;
    private String serviceVendor;
    // 厂商联系方式
    private String serviceContact;
    private String description;
}
