/*
 * Carries the settings and results of a report generator as a plain data object. Lombok builds
 * accessors and constructors, and equals/hashCode also covers the DViewDto superclass fields.
 * Targets come as device ids and device-interface pairs.
 */
package com.drarano.dview8.common.dto.report;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.dto.schedule.ScheduleDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReportGeneratorDTO extends DViewDto {

	/**
	 * Changing this id makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3055005522993802920L;
	private String generatorId;
	private String reportName;
	private String type;
	private String frequency;
	private String description;
	private String expired;
	private String timeInterval;
	private String timeSpan;
	private String emails;
	private String userId;
	private List<String> deviceIds;
	private List<DeviceIdIndexDTO> interfaces;
	private String status;
	private List<String> contents;
	private String creator;
	/**
	 * Boxed flags can also be null, so callers must handle the unset case.
	 */
	private Boolean immediatelyExecute;
	private Long specificDatestamp;
	private String scheduleId;
	private Boolean recurrent;
	private ScheduleDto scheduleDto;
	private Long startTime;
	private Long endTime;
	private Long createTime;
	private Long nextExecuteTime;
	private Long updateTime;
	private List<ReportDTO> reports;
	/**
	 * Stored as a string, and nothing here keeps it equal to the size of reports.
	 */
	private String reportCount;

}
