/*
 * Links a schedule id to one business item, given by id, name, type and function, in
 * DView8_ScheduleTaskInfo, with related device ids, a status string and execution dates.
 */
package com.drarano.dview8.common.model.schedule;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_ScheduleTaskInfo")
public class ScheduleTaskInfo {
	@Id
	private String id;
	private String scheduleId;
	private String userId;
	private String businessId;
	private String businessName;
	private String businessType;
	/**
	 * Field names such as bussinessFunction and realtionDeviceIds become the stored keys as
	 * spelled, so renaming them changes the documents.
	 */
	private String bussinessFunction;
	private String status;
	private List<String> realtionDeviceIds;
	private Date specificDate;
	private Date lastExeceuteTime;
	private Date createTime;
	private Date updateTime;
}
