/*
 * Maps the collection device_config_info, whose only field, the device id, is the document key.
 */
package com.drarano.dview8.common.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "device_config_info")
public class DeviceConfigInfo {
	/**
	 * Because it is the _id, each device id can appear at most once in the collection.
	 */
	@Id
	private String deviceId;
}
