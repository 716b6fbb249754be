/*
 * Holds a host device's attributes as fifteen strings; Lombok generates accessors, equals,
 * hashCode, toString, an empty constructor and one taking every field in declaration order.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class HostDeviceExportOutDto {

    private String status;
    private String alarm;
    /**
     * Only the no-argument constructor keeps "N/A"; the all-argument constructor overwrites it
     * with the value passed, even null.
     */
    private String system_Name = "N/A";
    private String iP;
    private String network;
    private String mAC;
    private String oS;
    private String device_Category;
    private String device_Type;
    private String cPU_Utilization;
    private String memory_Utilization;
    private String upTime;
    private String site_Name;
    private String latest_Discovered_Time;
    private String discovered_Time;
}
