/*
 * Maps one hourly memory-usage record to a MongoDB collection, with Lombok generating accessors,
 * equality, toString and both constructors. Records are looked up by device and time, and the
 * createTime TTL index lets MongoDB delete each one about 70 minutes (4200 seconds) after its
 * createTime.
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
 * @description: 小时数据
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
@Document(collection = "DView8_MemoryUtili_Hour")
@CompoundIndexes({
		// Ascending on deviceId then createTime, so a query for one device over a time range can
		// use this index; the expiry sits on createTime's own index, not here.
		@CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}")
})
public class MemoryUtiliHour {

	// Insert generates a UUID when this is null.
	@Id
	private String id;
	// 建单索引
	@Indexed
	private String deviceId; 	// 设备ID
	// Primitive, so it reads 0 when unset, whereas the boxed Long statistics below stay null when
	// absent from a stored document.
	private long unitId;		// 单元ID
	// value均值
	private Long value;
	//totalMemory均值
	private Long totalMemory;
	//usedMemory均值
	private Long usedMemory;
	//freeMemory均值
	private Long freeMemory;

	private Long avgValue;
	//totalMemory·最大值
	private Long totalTotalMemory;
	//usedMemory最大值
	private Long totalUsedMemory;
	//freeMemory最大值
	private Long totalFreeMemory;
	// 数据的产生时间(设备上报存储前)
	// 联合索引
	@Indexed(expireAfterSeconds = 70 * 60)
	private Date createTime;

	// 数据的产生时间(设备上报存储前)
 	private long createTimestamp;
}
