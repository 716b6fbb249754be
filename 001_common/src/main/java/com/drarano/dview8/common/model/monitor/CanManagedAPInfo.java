package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 可管理AP
 * 
 *
 */
@Document(collection = "DView8_CanManagedAPInfo")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CanManagedAPInfo {
	/**
	 * The row id in DView8_CanManagedAPInfo; left null, insert generates a UUID.
	 */
	@Id
	private String id;

	/**
	 * Indexed because records are looked up by device ID.
	 */
	@Indexed
	private String deviceId;// 相关设备ID

	private String mac;
	private String ip;

	private String vendor;// 厂家

	private String softVersion;// 软件版本

	private String hwType;// 硬件类型

	private String failureType;// 故障类型

	private String protocolVersion;// 协议版本

	private String reportingSwitch;// 上报交换机

	private String switchMac;// 可管交换机MAC

	private String switchIp;// 可管交换机IP
	
	/**
	 * Holds the same moment as createTimestamp; both are set independently, so writers must keep
	 * them in step.
	 */
	private Date createTime;// 首次发现时间

	private long createTimestamp;// 首次发现时间戳
}
