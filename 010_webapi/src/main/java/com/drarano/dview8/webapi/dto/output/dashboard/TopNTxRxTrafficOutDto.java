/*
 * Serializable Lombok row for one ranked device, giving its identity and its transmit and receive
 * traffic in both chart and display form.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public final class TopNTxRxTrafficOutDto implements Serializable {
	private static final long serialVersionUID = -2893751655071050365L;
	
	private Integer rankingId;
	private String deviceId;
	private String deviceName;
	private String deviceIP;
	private String orgInfo;
	private String extInfo;
	/**
	 * Both chart values share trafficChartUnit, while the display values below each carry their
	 * own unit.
	 */
	private Double txTrafficChartValue;
	private Double rxTrafficChartValue;
	private String trafficChartUnit;
	private Double txTraffic;
	private Double rxTraffic;
	private String txTrafficUnit;
	private String rxTrafficUnit;
	private List<RatioOutDto> ratioes;
}
