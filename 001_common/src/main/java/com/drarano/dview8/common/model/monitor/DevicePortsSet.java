/*
 * Describes the port monitor items polled on one device, addressed by id and IP. It also holds
 * panel template details and a timestamp.
 */
package com.drarano.dview8.common.model.monitor;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The primitive isIfxTable and timestamp can never be null, so they are always written to JSON,
 * defaulting to false and 0.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
public class DevicePortsSet implements Serializable{
	private static final long serialVersionUID = 1L;
	private String deviceId;
	private String deviceIp;
	private List<PortMonitorItem> portMonitorItems;
	private String panelTemplateId;
	private Date panelExecuteTime;
	/**
	 * Lombok names the accessors isIfxTable and setIfxTable, so Jackson exposes the property as
	 * ifxTable.
	 */
	private boolean isIfxTable;
	private long timestamp;
}
