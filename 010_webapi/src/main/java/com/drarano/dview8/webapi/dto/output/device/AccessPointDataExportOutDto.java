/*
 * Holds one access point's values as a flat export row; Lombok's all-args constructor takes
 * parameters in field declaration order, so reordering fields changes it.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data


@AllArgsConstructor
@NoArgsConstructor

public class AccessPointDataExportOutDto {

	private String status;
	private String alarm;
	/**
	 * "N/A" applies only through the no-args constructor; the all-args constructor stores whatever
	 * is passed, null included.
	 */
	private String system_Name="N/A";
	private String iP;
	private String network;
	private String mAC;
	private String device_Category;
	private String device_Type;
	private String fW_Version;
	private String hardware_Version;
	private String vendor;
	private String managed_Status;
	private String managed_By;
	private String model_Name;
	private String upTime;

	/**
	 * Boxed, so it can be null, unlike the primitive authenticated_Client, which defaults to zero.
	 */
	private Long connection_Time;
	private String operation_Mode;
	private String radio_Status;
	private long authenticated_Client;
	private String location;
	private String cluster_Master;
	private String tX;
	private String rX;
	private String traffic_Usage;
	private String discovered_Time;

}
