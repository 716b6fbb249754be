/*
 * MongoDB document stored in the DView8_RougeAP collection, holding an access point's MAC, SSID,
 * channel, mode and status fields tied to a device id; Lombok generates accessors and both
 * constructors.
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

@Document(collection = "DView8_RougeAP")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RougeAP {
	/**
	 * Spring Data maps this to the document's _id field.
	 */
	@Id
	private String id;
	/**
	 * A MongoDB index on this field lets queries that filter by device avoid scanning the whole
	 * collection.
	 */
	@Indexed
	private String deviceId;
	private String mac;
	private String ssid;
	private int channel;
	private String status;
	private String connectionTime;
	private String physicalMode;
	private String dot11nMode;
	private long statusInitial;
	private Date createTime;
	private long createTimestamp;
}
