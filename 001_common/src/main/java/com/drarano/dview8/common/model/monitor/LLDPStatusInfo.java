/*
 * Stores a status string for each device and Integer index in DView8_LLDPStatusInfo, with the time
 * stored as a Date and as a long.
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
@Document(collection = "DView8_LLDPStatusInfo")
public class LLDPStatusInfo {
	@Id
	private String id;
	/**
	 * Only this single-field index is declared, so neither time field is indexed.
	 */
	@Indexed
	private String deviceId;
	private Integer index;
	private String status;
	private Date createTime;
	private long createTimestamp;
}
