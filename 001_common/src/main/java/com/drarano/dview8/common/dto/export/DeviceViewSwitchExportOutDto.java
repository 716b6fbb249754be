/*
 * Holds one switch's status and inventory values as a flat export row, almost all as strings.
 * Lombok @Data generates the accessors, equals, hashCode and toString. @AllArgsConstructor takes
 * every field in declaration order, so reordering or adding fields changes that constructor's
 * signature for every caller.
 */
package com.drarano.dview8.common.dto.export;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DeviceViewSwitchExportOutDto {
	private String status;
	private String alarm;
	/**
	 * The "N/A" default applies only through the no-arg constructor, because the all-args
	 * constructor overwrites it with the passed value, even null.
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
	private String hardware_Version;
	private String vendor;
	private String upTime;
	private String site_Name;
	private String model_Name;
	private String sNMP_Privilege;
	private String serial_Number;
	private String pOE_Status;
	private String stack_Info;
	private String current_Active_License;
	private String activated_00_Total_License;
	/**
	 * This is the only non-String field, and as an Integer it can be null.
	 */
	private Integer port_Count;
	private String latest_Discovered_Time;
	private String trap_Status;
	private String dHCP_Status;
	private String total_Flash;
	private String syslog_Status;
	private String attached_On_Probe;
	private String sNTP_00_NTP_Status;
	private String sSH_Status;
	private String spanning_Tree;
	private String lLDP_Status;
	private String lACP_Status;
	private String rMON_Status;
	private String safeguard_Engine_Status;
	private String fDB_MAC;
	private String sFlow_State;
	private String discovered_Time;
	/**
	 * Leaves every field null except system_Name, so callers fill values through the generated
	 * setters.
	 */
	public DeviceViewSwitchExportOutDto() {
	}
	
	
}
