/*
 * Stores one port's PoE settings as strings, plus Double power, current and voltage, in
 * DView8_PortPoEInfo, with create and update times.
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
@Document(collection = "DView8_PortPoEInfo")
public class PortPoEInfo {
	@Id
	private String id;
	/**
	 * Only deviceId is indexed; portIndex and portGroupIndex are not.
	 */
	@Indexed
	private String deviceId;
	private Integer portIndex;
	private Integer portGroupIndex;
	private String adminMode;
	private String operStatus;
	private String status;
	private String priority;
	private String powerLimit;
	private String userDefined;
	private String timeRange;
	/**
	 * Lombok generates getAClass() and setAClass() for this field name.
	 */
	private String aClass;
	private Double power;
	private Double current;
	private Double voltage;
	private Date createTime;
	private long createTimestamp;
	private Date updateTime;
}
