/*
 * Holds one switch's values as a flat record for export, all as text except the interface count.
 * Lombok generates the accessors, equals, hashCode, toString and both constructors, so the class
 * has no hand-written logic.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceViewSwitchExportOutDto {



    private String status;
    private String alarm;
    /**
     * The "N/A" default survives only the no-args constructor; the all-args constructor assigns
     * its argument afterwards, so passing null there replaces it.
     */
    private String system_Name="N/A";
    private String iP;
    private String network;
    private String mAC;
    private String device_Category;
    private String device_Type;
    private String cPU_Utilization;
    private String memory_Utilization;
    private String temperature;
    private String fW_Version;
    private String hardware_Version;
    private String vendor;
    private String upTime;
    private String site_Name;
    private String model_Name;
    private String serial_Number;
    private String pOE_Status;
    private String stack_Info;
    private String current_Active_License;
    private String activated_License;
    /**
     * The only non-string field; as a boxed Integer it stays null until set rather than defaulting
     * to zero.
     */
    private Integer interface_Count;
    private String latest_Discovered_Time;
    private String trap_Status;
    private String dHCP_Status;
    private String total_Flash;
    private String syslog_Status;
    private String attached_On_Probe;
    private String sNTP_Status;
    private String sSH_Status;
    private String spanning_Tree;
    private String lLDP_Status;
    private String lACP_Status;
    private String rMON_Status;
    private String safeguard_Engine_Status;
    private String sFlow_State;
    private String discovered_Time;
}
