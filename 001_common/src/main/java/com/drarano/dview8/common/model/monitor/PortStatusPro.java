/*
 * Keeps a list of PortStatusItem entries for each device and ifIndex in DView8_PortStatus, with
 * create and update times.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_PortStatus")
public class PortStatusPro {
	@Id
	private String id;
	@Indexed
	private String deviceId;
	private Integer ifIndex;
	/**
	 * Embedded in the document itself, so each added entry grows that single document.
	 */
	private List<PortStatusItem> portStatusList;
	private Date createTime;
	private Date updateTime;
}
