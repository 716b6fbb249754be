/*
 * Stores one device's monitoring result as a MongoDB document in the named collection. Lombok
 * generates the accessors, equality, text form and both constructors. It keeps per-row table
 * values, expression outputs and creation and update timestamps.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_DeviceMonitorValue")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceMonitorValue implements Serializable {
	@Transient
	private static final long serialVersionUID = -2087203004927178071L;
	/**
	 * Spring Data maps this field to the document's _id key.
	 */
	@Id
	private String id;
	private String deviceId;
	private String monitorTemplateId;
	private String monitorCategory;
	private String valueCategory;
	/**
	 * These are row values for table-type monitors, kept next to the computed expression outputs.
	 */
	private List<MonitorValue> tableResults;
	private List<String> expressionComputeResultList;
	private String expressionComputeResult;
	private Date createTime;
	private Date updateTime;
}
