package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 堆栈列表信息对象
 * 
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StackListInfoDto {
	/**
	 * 主键ID
	 */
	private String id;
	
	/**
	 * Stack Unit ID
	 */
	private int unitId;
	
	/**
	 * User Set State
	 */
	private String userSetState;
	
	/**
	 * model name
	 */
	private String modelName;
	
	/**
	 * Exist State
	 */
	private String existState;
	
	/**
	 * Priority
	 */
	private int priority;
	
	/**
	 * MAC
	 */
	private String mac;
	
	/**
	 * Prom version 
	 */
	private String promVersion;
	
	/**
	 * FW version
	 */
	private String fwVersion;
	
	/**
	 * HW version
	 */
	private String hwVersion;
	
	/**
	 * Serial number
	 */
	private String serialNumber;
	
	
}
