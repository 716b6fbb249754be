/*
 * Maps one document of the DView8_Merge_Log collection, recording an action with its merge mode,
 * execution time and creation time.
 */
package com.drarano.dview8.common.model.task;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Merge_Log")
public class CoreTaskLock {
	@Id
	private String id;
	private String action;
	/**
	 * mergeMode is a primitive double, so it holds 0.0 rather than null when unset.
	 */
	private double mergeMode;
	private Date execTime;
	private Date createTime;
}
