/*
 * Stores a document in DView8_ReportLatestQuery that ties a userId and type to a fastjson
 * JSONArray of report data, whose elements this class does not type.
 */
package com.drarano.dview8.common.model.report;

import com.alibaba.fastjson.JSONArray;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_ReportLatestQuery")
public class ReportLatestQuery {
	@Id
	private String id;
	private String userId;
	private String type;
	private JSONArray reportDatas;
}
