/*
 * Flat, unmapped record of a status and cause for one ifIndex of a device, with a Date.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PortStatus {
	private String deviceId;
	private Integer ifIndex;
	private String status;
	private String cause;
	private Date createTime;
}
