/*
 * Lombok data holder for one SSID export row. Only the client count is numeric (a long); the other
 * columns are strings.
 */
package com.drarano.dview8.common.dto.export;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessSSIDExport {
	private String status;
	private String sSID;
	private String mAC;
	private long client;
	private String channel;
	private String dotOneOne_Protocol;
	private String authentication_Mode;

}
