/*
 * Keeps CPU utilisation summaries of one unit and CPU of a device as minimum, average and maximum
 * Double values in DView8_CPUUtil_Day.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_CPUUtil_Day")
@CompoundIndexes({ @CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}") })
public class CPUUtiliDay {
	@Id
	private String id;
	// deviceId and createTime are indexed alone and together in the ascending compound index
	// deviceId_1_createTime_1, which serves lookups by device over a range of times.
	@Indexed
	private String deviceId;
	private long unitId;
	private long cpuId;
	private Double minValue;
	private Double avgValue;
	private Double maxValue;
	@Indexed
	private Date createTime;
}
