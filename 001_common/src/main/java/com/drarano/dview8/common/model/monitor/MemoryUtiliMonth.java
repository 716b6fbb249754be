/*
 * Maps one per-device memory-usage summary to its own MongoDB collection, holding the minimum,
 * average and maximum of value as Double plus Long memory totals. Lombok generates accessors,
 * equality, toString and both constructors; createTime has a plain index with no expiry, so
 * MongoDB does not remove these records on its own.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * @description: 天数据
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
@Document(collection = "DView8_MemoryUtili_Month")
@CompoundIndexes({
		// Same deviceId-then-createTime ascending index as the hourly collection, serving
		// per-device time-range queries.
		@CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}")
})
public class MemoryUtiliMonth {

	// Left null before saving so insert generates a UUID.
	@Id
	private String id;
	// 建单索引
	@Indexed
	private String deviceId; 	// 设备ID
	// Primitive long defaults to 0 when missing, while the Double and Long fields below default to
	// null.
	private long unitId;		// 单元ID
	// value最小值
	private Double minValue;
	// value均值
	private Double avgValue;
	// value最大值
	private Double maxValue;
	//totalMemory·最大值
	private Long totalTotalMemory;
	//usedMemory最大值
	private Long totalUsedMemory;
	//freeMemory最大值
	private Long totalFreeMemory;
	// 数据的产生时间(设备上报存储前)
	@Indexed
	private Date createTime;
}
