package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes eleven Strings in field order, so reordering fields silently
 * swaps values at call sites. Only the no-args constructor keeps system_Name as "N/A".
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AllDeviceExportOutDto {

	/** 设备状态 */
	private String status;
	/** 设备SystemName name */
	private String system_Name="N/A";
	/** 设备IP ipAddr */
	private String iP;
	/** 设备MAC macAddr */
	private String mAC;
	/**  设备类型 deviceType */
	private String device_Type;
	/** 设备模型名称 model_name*/
	private String model_Name;
	/** 拓扑站点名称 site_name*/
	private String site_Name;
	/** 纳管的网络名称 network_name */
	private String network;
	/** 生产商  vendor_name*/
	private String vendor;
	/** 发现时间 */
	private String discovered_Time;
	/** 纳管类型 manage_type */
	private String manage_Type;
}
