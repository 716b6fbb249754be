/*
 * Maps one document of the Netflow_interface collection; unlike the monitor documents, deviceId
 * here carries no index annotation.
 */
package com.drarano.dview8.common.model.netflow;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "Netflow_interface")
public class NetflowInterface {
	@Id
	private String id;
	private String deviceId;
	private String deviceIp;
	private String networkId;
	private String index;
	private String linkStatus;
	/**
	 * lastReceiveTime and createTime are both plain Date fields; nothing in this class updates
	 * either.
	 */
	private Date lastReceiveTime;
	private Date createTime;
}
