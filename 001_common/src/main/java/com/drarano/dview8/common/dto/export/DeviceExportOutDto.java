/*
 * Holds one device's exported attributes as a flat set of mostly nullable values. Lombok generates
 * the getters, setters, equals, hashCode, toString and both constructors, so this class has no
 * hand-written behaviour. Values are set either all at once through the all-args constructor or
 * one by one through setters after no-arg construction.
 */
package com.drarano.dview8.common.dto.export;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes one parameter per field in declaration order, from
 * lastSeenTimestamp first to discovered_Time last. Adding, removing or reordering fields changes
 * its signature and can quietly shift values between adjacent String parameters.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class DeviceExportOutDto {

    /**
     * Protected rather than private, so subclasses and same-package code can read it directly as
     * well as through its generated accessor.
     */
    protected Long    lastSeenTimestamp;			
    private String	  status = null;				
    private String	  alarm  = null; 				
    /**
     * Only the no-arg constructor keeps this "N/A" default; the all-args constructor overwrites it
     * with whatever is passed, including null.
     */
    private String	  system_Name=  "N/A"; 			
    private String	  iP  = null; 				
    private String	  network  = null; 			
    private String	  mAC  = null; 					
    private String	  device_Category;				
    private String	  device_Type  = null; 			
    private String	  cPU_Utilization   = null; 			
    private String	  memory_Utilization   = null; 			
    private String	  temperature   = null; 			
    private String	  fW_Version  = null; 			
    private String	  vendor   = null; 				       
    private String	  upTime           = null; 	  		
    private String	  site_Name  = null; 				
    private String	  model_Name  = null; 				
    private String	  serial_Number  = null; 			 
    private String	  pOE_Status   = null; 				
    private String	  pOE_Infos   = null; 				
    private String	  stack_Status  = null; 			
    private String	  stack_Info   = null; 	 
    private String	  current_Active_License = null; 			
    private String	  activated_00_Total_License   = null; 	
    /**
     * Boxed Integer, like the Long fields further down, can stay null, so code that unboxes it
     * must check for null first.
     */
    private Integer	  port_Count  = null; 				
    private String	  latest_Discovered_Time  = null; 	
    private String	  trap_Status  = null; 				
    private String	  dHCP_Status  = null; 				
    private String	  total_Flash  = null; 				
    private String	  syslog_Status  = null; 			 
    private String	  attached_On_Probe = null; 				
    private String	  sNTP_00_NTP_Status  = null; 		
    private String	  sSH_Status  = null; 				
    private String	  spanning_Tree   = null; 			
    private String	  lLDP_Status  = null; 				
    private String	  lLDP_Infos  = null; 				
    private String	  lACP_Status   = null; 			
    private String	  rMON_Status   = null; 			
    private String	  safeguard_Engine_Status   = null; 		
    private String	  fDB_MAC   = null; 	  			 
    private String	  sFlow_State  = null; 	 
    private String	  sNMP_Privilege = null; 	 
    private String	  deviceTemplateName = null; 	 
    private String	  alarmLevel = null; 	 
    private Long	  alarmNumber = null; 	 
    private Long	  infoNumber = null; 	 
    private Long	  warningNumber = null; 	 
    private Long	  criticalNumber = null; 	 
    private String	  categoryImage = null; 	 
    private Long	  updateTime = null; 	 
    private String	  managed_Status = null; 	 
    private String	  managed_By = null; 	 
    private Long	  connection_Time = null; 	 
    private String	  operation_Mode = null; 	 
    private String	  radio_Status = null; 	 
    private Long	  authenticated_Client = null; 	 
    private String	  device_Secondary_Type = null; 	 
    /**
     * Lombok builds accessor names from these exact field names, so renaming a field renames its
     * getter and setter for every caller.
     */
    private String	  rX = null; 	 
    private String	  tX = null; 	 
    private String	  traffic_Usage = null; 	 
    private String	  location = null; 	 
    private String	  channel_24G = null; 	 
    private String	  channel_5G = null; 	 
    private String	  clustered_Device = null; 	 
    private String	  cluster_Master = null; 	 
    private String	  cluster_ID = null; 	 
    private String	  managed_AP = null; 	 
    private String	  max_Managed_AP = null; 	
    private String	  wLAN_Switch_Operational_Status = null; 	
    private String	  sFlow_Version = null; 	 
    private String	  sFlow_Agent_Address = null; 	
    private String	  hardware_Version = null; 	 
    /**
     * As the last field, this is the final all-args constructor parameter.
     */
    private String	  discovered_Time = null; 	 
    

}
