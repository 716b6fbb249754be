/*
 * Stores one device's monitor settings as a MongoDB document, keeping general settings and
 * per-port settings as embedded lists.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection="DView8_DeviceMonitorSetting")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceMonitorSetting {

	/**
	 * Mapped to the document's _id field.
	 */
	@Id
	private String id;
	/**
	 * Indexed so that queries filtering on deviceId avoid a full collection scan.
	 */
	@Indexed
	private String deviceId;
	private List<GeneralMonitorSetting> generalMonitorSettings;
	/**
	 * The list includes the ports which are monitored and their monitor
	 * settings.
	 */
	private List<PortMonitorSetting> portMonitorSettings;

}
