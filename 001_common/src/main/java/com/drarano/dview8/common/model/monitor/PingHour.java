/*
 * Stores a Double responseTime for each device in DView8_Ping_Hour, and is Serializable for Java
 * serialization.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Besides the compound index, createTime carries its own index, so queries on time alone, without
 * deviceId, can also use an index.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Ping_Hour")
@CompoundIndexes({ @CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}") })
public class PingHour implements Serializable {
	private static final long serialVersionUID = 1L;

	// The key field is named pingId rather than id, and @Id still maps it to _id.
	@Id
	private String pingId;
	@Indexed
	private String deviceId;
	private Double responseTime;
	@Indexed
	private Date createTime;
}
