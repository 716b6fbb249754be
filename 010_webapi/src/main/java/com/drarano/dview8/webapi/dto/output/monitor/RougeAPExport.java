package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * RougeAPExport
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RougeAPExport {
	/**
	 * MAC
	 */
	private String mAC;
	
	/**
	 * ssid
	 */
	private String sSID;
	
	/**
	 * connection time
	 */
	private String connection_Time;
	
	/**
	 * physical mode
	 */
	private String physicalMode;
	
	/**
	 * channel
	 */
	private int channel;
	
}
