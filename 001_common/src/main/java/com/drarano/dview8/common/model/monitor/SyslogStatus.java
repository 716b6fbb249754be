/*
 * Persists one device's syslog status as a document in the DView8_SyslogStatus MongoDB collection,
 * with Lombok-generated accessors and constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *@ClassName: SyslogStatus 
 *<p>
 *@Description:Syslog Status of Devices
 *
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection="DView8_SyslogStatus")
public class SyslogStatus {
	@Id
	private String id;
	/**
	 * Indexed so that status documents can be looked up by device id without scanning the whole
	 * collection.
	 */
	@Indexed
	private String deviceId;
	private String syslogStatus;
	private boolean managed;
	
	private Date createTime;
	
	private long createTimestamp;
}
