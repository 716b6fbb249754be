/*
 * Maps a user to a MAC address, stored as a MongoDB document in the sFlow_mapping_user collection;
 * Lombok generates accessors, equality and both constructors.
 */
package com.drarano.dview8.common.model.sflow;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "sFlow_mapping_user")
public class UserMapping implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * userId is the document _id, so each user has at most one mapping document in this
	 * collection.
	 */
	@Id
	private String userId;
	private String userName;
	private String macAddress;
	private String description;
	private Date createTime;
}
