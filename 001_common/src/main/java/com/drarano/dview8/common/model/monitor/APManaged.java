/*
 * MongoDB document type linking an access point, by id and MAC, to a switch, with a management
 * status and two flags.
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

@Document(collection = "DView8_APManaged")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class APManaged {
	@Id
	private String id;
	/**
	 * apId and switchId each get their own single-field index, which speeds lookups by either id.
	 */
	@Indexed
	private String apId;
	private String apMac;
	private String mngStatus;
	private String switchMac;
	@Indexed
	private String switchId;
	/**
	 * Primitive booleans, so both read false when never set.
	 */
	private boolean directlyMng;
	private boolean mnged;

	/**
	 * The Date and the epoch long are separate fields, and this class does not keep them in step.
	 */
	private Date createTime;
	private long createTimestamp;
}
