/*
 * Extends the ConfigDevice model with device, network, site and file details for output, as a
 * Lombok bean whose equals and hashCode also compare the inherited fields.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import com.drarano.dview8.common.model.maintenance.ConfigDevice;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Lombok's all-field constructor covers only the fields declared here, not those inherited from
 * ConfigDevice.
 */
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class ConfigDeviceOutDto extends ConfigDevice {
    private static final long serialVersionUID = 1L;
    private String status;
    private String ipAddr;
    private String moduleType;
    private String networkId;
    private String networkName;
    private String siteName;
    private String deviceTempalteName;
    private String deviceType;
    private String deviceHierarchy;
    private String fileName;
    private String fileId;
    private String maintenanceFileId;
    /**
     * As a primitive, this defaults to false, and Lombok names its getter isNotExist.
     */
    private boolean notExist;
    private String sysObjectId;
    private String cliCommand;
}
