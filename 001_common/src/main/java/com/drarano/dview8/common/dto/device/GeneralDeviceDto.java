/*
 * Holds one device's address, system, firmware, hardware, category and type details as strings,
 * with Lombok generating accessors, toString and both constructors.
 */
package com.drarano.dview8.common.dto.device;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class GeneralDeviceDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String ipAddr;
    private String macAddr;
    private String sysName;
    private String description;
    private String sysLocation;
    private String sysContact;
    private String fwVersion;
    private String hwVersion;
    private String deviceCategoryId;
    private String deviceCategory;
    private String deviceTypeId;
    private String deviceType;
    private String moduleType;
}
