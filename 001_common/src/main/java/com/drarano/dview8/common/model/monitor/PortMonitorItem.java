/*
 * Serializable snapshot of one port's status strings and traffic counters for a device, with no
 * MongoDB mapping declared.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PortMonitorItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String deviceId;
	private String deviceIp;
	/**
	 * index and speed are strings, while each counter below is a boxed Double that may be null.
	 */
	private String index;
	private String name;
	private String type;
	private String description;
	private String speed;
	private String adminStatus;
	private String linkStatus;
	private Double inOctets;
	private Double inUcastPkts;
	private Double inNUcastPkts;
	private Double inDiscards;
	private Double inErrors;
	private Double outOctets;
	private Double outUcastPkts;
	private Double outNUcastPkts;
	private Double outDiscards;
	private Double outErrors;
	private Double portInUnknowProtoss;
}
