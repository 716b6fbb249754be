/*
 * Pairs a device id and an oid with a MonitorValue in DView8_DeviceAttributeValue, and is
 * Serializable for Java serialization.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_DeviceAttributeValue")
public class DeviceAttributeValue implements Serializable {
	/**
	 * Static, so Lombok leaves it out of the all-args constructor.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	@Indexed
	private String deviceId;
	private String oid;
	/**
	 * Java serialization of this object also serializes the value held here, so that value's
	 * runtime class must be serializable too.
	 */
	private MonitorValue attributeValue;
}
