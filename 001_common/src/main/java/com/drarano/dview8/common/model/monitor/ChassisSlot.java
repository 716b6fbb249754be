/*
 * Maps documents of the MongoDB collection DView8_ChassisSlot to a Lombok data class, whose
 * all-args constructor takes the fields in the order they are declared.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_ChassisSlot")
public class ChassisSlot {
	@Id
	private String id;
	/**
	 * Indexed on its own, so all slots of one device can be found by deviceId without a collection
	 * scan.
	 */
	@Indexed
	private String deviceId;
	private Integer index;
	private String model;
	private String firstMacAddress;
	private Integer numberOfMacAddress;
	private String hwVersion;
	private String runtimeVersion;
	private String serialNumber;
	private Double totalFlash;
	private Date createTime;
	/**
	 * Primitive, so it starts at 0 and is never null, unlike the boxed fields above it.
	 */
	private long createTimestamp;
}
