/*
 * Carries one device's dashboard display fields as a serializable value object; Lombok generates
 * accessors, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@SuppressWarnings("serial")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserDashboardDeviceOutDto implements Serializable {

	private static final long serialVersionUID = 2966055695773047253L;

	private String status;
	private String sysName;

	private String ipAddr;

	private String modelName;
	private String networkName;
	private String siteName;

	private String deviceTypeName;

	private String macAddr;

	private String id;
	private String networkId;
	private String category;
	/**
	 * Starts false only through the no-args constructor; the all-args constructor sets it from its
	 * last argument.
	 */
	private boolean isport=false;
}
