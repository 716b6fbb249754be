/*
 * Groups the devices of one model in a site and network with two firmware file lists, associated
 * and other, for output.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.dto.maintenance.MaintenanceFileDTO;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceModuleDto implements Serializable {
    
    @Transient
    private static final long serialVersionUID = 1L;

    private String modelName;
    private String siteName;
    private String networkId;
    private String networkName;
    /**
     * A primitive int that defaults to 0 and is set on its own; Lombok does not derive it from the
     * size of devices.
     */
    private int deviceTotal;
    private List<DeviceDto> devices;
    private List<MaintenanceFileDTO> associatedFirmwareFiles;
    private List<MaintenanceFileDTO> otherFirmwareFiles;
}
