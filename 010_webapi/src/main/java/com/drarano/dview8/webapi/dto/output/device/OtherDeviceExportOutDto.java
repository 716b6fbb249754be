/*
 * Holds a device's attributes as thirteen strings, like the host export DTO but without OS, CPU
 * and memory fields and with a serial number.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OtherDeviceExportOutDto {

    private String status;
    private String alarm;
    private String system_Name = "N/A";
    private String iP;
    private String network;
    private String mAC;
    private String device_Category;
    private String device_Type;
    private String upTime;
    private String site_Name;
    private String latest_Discovered_Time;
    private String discovered_Time;
    /**
     * As with system_Name, this default survives only the no-argument constructor; the
     * all-argument constructor replaces it.
     */
    private String serialNumber = "Not Supported";
}
