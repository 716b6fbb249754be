/*
 * Maps one document of the DView8_ManagedAP_Profile collection through Spring Data MongoDB, with
 * Lombok generating accessors, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_ManagedAP_Profile")
public class ProfileInfo {
	@Id
	private String id;
	/**
	 * Marked for a single-field index, which serves queries that filter on deviceId.
	 */
	@Indexed
	private String deviceId;
	private String profileId;
	private String profileName;
	private Date createTime;
	private long createTimestamp;
}
