/*
 * Stores, per device, a list of VlanStaticEntry values as one document in DView8_Vlan8021Q, so all
 * entries of a device are read and written together.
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
@Document(collection = "DView8_Vlan8021Q")
public class Vlan8021Q {
	@Id
	private String id;
	@Indexed
	private String deviceId;
	private String deviceIp;
	/**
	 * Stays null after the no-args constructor, since no list is created here.
	 */
	private List<VlanStaticEntry> vlanEntrys;
	private Date createTime;
	private long createTimestamp;
}
