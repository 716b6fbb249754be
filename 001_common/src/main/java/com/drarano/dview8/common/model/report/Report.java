/*
 * Persists a generated report in DView8_Report with reportId as the Mongo id, Long start, end and
 * generate times, a device info list and the report data as a fastjson JSONArray.
 */
package com.drarano.dview8.common.model.report;

import java.util.List;

import com.alibaba.fastjson.JSONArray;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Report")
public class Report {
	@Id
	private String reportId;
	private String generatorId;
	private String reportName;
	private String type;
	private String userId;
	private String creator;
	private String timeInterval;
	private Long generateTime;
	private Long startTime;
	private Long endTime;
	private Boolean isExpired;
	private Integer sourceCount;
	private List<GeneratorDevice> deviceInfos;
	/**
	 * An untyped JSONArray, so the element shape is set by whoever fills it.
	 */
	private JSONArray reportDatas;
}
