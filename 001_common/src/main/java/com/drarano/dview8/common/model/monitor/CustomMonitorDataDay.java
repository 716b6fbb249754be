/*
 * Holds one category's list of values for a device in DView8_CustomMonitorData_Day, with its time
 * stored as a long rather than a Date.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The compound index sorts by deviceId and then createTime, so queries that fix the device and
 * range over time can use it, while a filter on createTime alone cannot.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_CustomMonitorData_Day")
@CompoundIndexes({ @CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}") })
public class CustomMonitorDataDay {
	@Id
	private String id;
	@Indexed
	private String deviceId;
	private String categoryId;
	// Written fully qualified because the short name Document already means the imported Spring
	// mapping annotation.
	private List<com.drarano.dview8.common.utils.Document> value;
	private long createTime;
}
