/*
 * Lombok-generated data holder for one wireless client export row. Every column, including the
 * receive and transmit rates, is held as a string.
 */
package com.drarano.dview8.common.dto.export;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessClientExport {
	private String iP;
	private String mAC;
	private String sSID;
	private String associated_AP;
	private String authenticated_Time;
	private String connection_Time;
	private String rX_pps;
	private String tX_pps;
	private String rX_bps;
	private String tX_bps;
}
