/*
 * Names a group of device ids owned by a userId in DView8_Group, with creation and update times
 * stored as longs.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Group")
public class DeviceGroup {
	@Id
	private String id;
	private String name;
	private String description;
	/**
	 * Member devices are referenced by id only and are not embedded.
	 */
	private List<String> deviceIds;
	private String userId;
	private String level;
	private String levelId;
	private long createTime;
	private long updateTime;
}
