/*
 * Holds one process entry of a device as a document of DView8_RunProcess; the Lombok all-args
 * constructor takes fields in declaration order, so inserting or moving a field changes every
 * caller.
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
@Document(collection = "DView8_RunProcess")
public class RunProcess {
	@Id
	private String id;
	@Indexed
	private String deviceId;
	/**
	 * Wrapper types here stay null when never set, unlike the primitive createTimestamp, which
	 * defaults to 0.
	 */
	private Long processIndex;
	private String processId;
	private String name;
	private String type;
	private String path;
	private String parameters;
	private String status;
	private Long cpuUsageTime;
	private Long memoryUsageSize;
	private Date createTime;
	private long createTimestamp;
}
