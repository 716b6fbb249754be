/*
 * MongoDB document type for CPU readings, each keyed by device id, unit id and CPU id, with a
 * value and an average.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_CPUUtil_Hour")
@CompoundIndexes(@CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}"))
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CPUUtiliHour {
	@Id
	private String id;
	@Indexed
	private String deviceId;
	private long unitId;
	private long cpuId;
	/**
	 * Boxed Longs, so a missing reading stays null, where unitId and cpuId default to 0.
	 */
	private Long value;
	private Long avgValue;

	// TTL index: documents expire 4200 seconds after createTime
	@Indexed(expireAfterSeconds = 4200)
	private Date createTime;
	private long createTimestamp;

}
