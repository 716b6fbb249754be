/*
 * Serializable holder linking latestQueryReportId and deviceId to one JSONObject of report data;
 * without @Document it has no collection of its own.
 */
package com.drarano.dview8.common.model.report;

import java.io.Serializable;

import com.alibaba.fastjson.JSONObject;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportLatestQueryItem implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	private String latestQueryReportId;
	private String deviceId;
	private JSONObject reportData;
}
