/*
 * Stores a report generation setting in DView8_ReportSetting with generatorId as its id; it
 * carries schedule fields, target device ids and content names, and is Serializable.
 */
package com.drarano.dview8.common.model.report;

import java.io.Serializable;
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
@Document(collection = "DView8_ReportSetting")
public class ReportGenerator implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String generatorId;
	private String reportName;
	private String type;
	private String description;
	private String userId;
	private String creator;
	private String status;
	/**
	 * expired, emails and frequency are free strings; this class enforces no format on them.
	 */
	private String expired;
	private String timeSpan;
	private String timeInterval;
	private String emails;
	private String frequency;
	/**
	 * The Boolean flags may be null, which is distinct from false for any code that checks them.
	 */
	private Boolean recurrent;
	private String scheduleId;
	private Boolean firstExecute;
	private Boolean immediatelyExecute;
	private Long specificDatestamp;
	private List<String> deviceIds;
	private List<String> contents;
	private Date startTime;
	private Date endTime;
	private Date nextExecuteTime;
	private Date createTime;
	private Date updateTime;
}
