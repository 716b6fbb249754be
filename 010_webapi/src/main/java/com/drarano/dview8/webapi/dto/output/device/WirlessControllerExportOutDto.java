/*
 * Holds one wireless controller's export values as a Lombok-generated bean, with every field
 * except the interface count kept as text.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes its parameters in field declaration order, so adding or
 * reordering fields changes its signature for every caller.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor

public class WirlessControllerExportOutDto {

    private String status;
    private String alarm;
    /**
     * The no-args constructor leaves "N/A" here, but the all-args constructor overwrites it with
     * whatever is passed, null included.
     */
    private String system_Name = "N/A";
    private String iP;
    private String network;
    private String mAC;
    private String device_Category;
    private String device_Type;
    private String cPU_Utilization;
    private String memory_Utilization;
    private String fW_Version;
    private String hardware_Version;
    private String vendor;
    private String upTime;
    private String site_Name;
    private String model_Name;
    private String serial_Number;
    private String pOE_Status;
    /**
     * This is the only non-String field, and it stays null when unset.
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
    private String clustered_Device;
    private String cluster_Master;
    private String cluster_ID;
    private String managed_AP;
    private String max_Managed_AP;
    private String wLAN_Switch_Operational_Status;
    private String authenticated_Client;
    private String discovered_Time;
}
