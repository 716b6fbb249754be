/*
 * Holds one row of a device-list export as a Lombok bean, with generated getters, setters, equals,
 * hashCode and toString plus no-argument and all-arguments constructors. The all-arguments
 * constructor takes every field in declaration order, so adding, removing or reordering fields
 * changes its parameter list and breaks any positional caller.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备列表导出dto
 **/
@AllArgsConstructor
@NoArgsConstructor
@Data
public class DeviceExportOutDto {

    /**
     * Unlike the other fields, this one is protected, so subclasses and classes in this package
     * can read it directly as well as through its generated accessor.
     */
    protected Long lastSeenTimestamp;

    private String status;

    private String alarm;

    /**
     * The "N/A" default holds only for objects built with the no-argument constructor; the
     * all-arguments constructor overwrites it with whatever is passed, null included.
     */
    private String system_Name = "N/A";

    private String iP;

    private String network;

    private String mAC;

    private String device_Category;

    private String device_Type;

    private String cPU_Utilization;

    private String memory_Utilization;

    private String temperature;

    private String fW_Version;

    private String vendor;

    private String upTime;

    private String site_Name;

    private String model_Name;

    private String serial_Number;

    private String pOE_Status;

    private String pOE_Infos;

    private String stack_Status;

    private String stack_Info;

    private String current_Active_License;

    private String activated_License;

    /**
     * Boxed, like the Long fields below, so a missing value stays null instead of becoming zero.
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

    private String lLDP_Infos;

    private String lACP_Status;

    private String rMON_Status;

    private String safeguard_Engine_Status;

    private String sFlow_State;

    private String snmpPrivilege;

    private String deviceTemplateName;

    private String alarmLevel;

    private Long alarmNumber;

    private Long infoNumber;

    private Long warningNumber;

    private Long criticalNumber;

    private String categoryImage;

    private Long updateTime;

    private String managed_Status;

    private String managed_By;

    private Long connection_Time;

    private String operation_Mode;

    private String radio_Status;

    private Long authenticated_Client;

    private String device_Secondary_Type;

    private String rX;

    private String tX;

    private String traffic_Usage;

    private String location;

    private String channel_24G;

    private String channel_5G;

    private String clustered_Device;

    private String cluster_Master;

    private String cluster_ID;

    private String managed_AP;

    private String max_Managed_AP;

    private String wLAN_Switch_Operational_Status;

    private String sFlow_Version;

    private String sFlow_Agent_Address;

    private String hardware_Version;

    /**
     * Kept as a String, unlike the Long time fields above.
     */
    private String discovered_Time;
}
