/*
 * Maps one chassis port LED record, keyed by device, to its own MongoDB collection; Lombok
 * supplies accessors, equality and an all-arguments constructor whose parameters follow field
 * order.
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

@Document(collection = "DView8_ChassisPortLED")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChassisPortLED {

    @Id
    private String id;

	/**
	 * Indexed so lookups of one device's records avoid scanning the whole collection.
	 */
	@Indexed
	private String deviceId;
    
    private int nmscardIfIndex;
    
    private int nmscardIfPortNumber;
    
    private int nmscardIfCardIndex;

    private Date createTime;
    
    private long createTimestamp;
}
