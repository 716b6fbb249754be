/*
 * Records a Task that failed, stored in DView8_FailureTask, together with its type, error message,
 * handling count and times.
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
@Document(collection = "DView8_FailureTask")
public class FailureTask {
	@Id
	private String id;
	private String type;
	private Task task;
	private String errorMsg;
	/**
	 * handledTimes is a primitive int, so a new instance starts at 0 and never reads as null.
	 */
	private int handledTimes;
	private Date createTime;
	private Date updateTime;
}
