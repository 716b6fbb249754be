/*
 * Records one stack unit of a device as a document in DView8_StackInfo; the fields are plain
 * values with Lombok accessors, and the all-args constructor takes them in declaration order, so
 * inserting a field changes every caller.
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
@Document(collection = "DView8_StackInfo")
public class StackInfo {
	@Id
	private String id;
	@Indexed
	private String deviceId;
	/**
	 * Numeric unit fields are Integer, so an absent value stays null rather than 0.
	 */
	private Integer unitId;
	private Integer unitNumberOfPorts;
	private Integer unitStartPort;
	private String unitMac;
	private String unitPromVersion;
	private String unitFwVersion;
	private String unitHwVersion;
	private String unitPriority;
	private String unitUserSet;
	private String unitExistInfo;
	private String unitSN;
	private String unitCurrentMode;
	private String unitModuleName;
	private String unitBoxId;
	private Date createTime;
	private long createTimestamp;
}
