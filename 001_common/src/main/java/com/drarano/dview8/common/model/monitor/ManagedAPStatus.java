/*
 * Persists a status snapshot of one AP in DView8_ManagedAP_Status, mostly as strings, with boxed
 * Long counters and the time stored as a Date and as a long.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_ManagedAP_Status")
public class ManagedAPStatus {
	@Id
	private String id;
	/**
	 * Indexed on switchId rather than deviceId, so lookups by switch can use the index; apId, mac
	 * and ip are not indexed.
	 */
	@Indexed
	private String switchId;
	private String managingSwitch;
	private String apId;
	private String mac;
	private String ip;
	private String ipMask;
	private String location;
	private String status;
	private String profileId;
	private String profileName;
	private String hardwareType;
	private String partNumber;
	private String serialNumber;
	private String softwareVersion;
	private String protocolVersion;
	private String vendorId;
	private String codeDownloadStatus;
	private String configFailureErrMsg;
	private String debugStatus;
	private String discoveryReason;
	private String lastFailingConfigElement;
	private String switchIpAddress;
	private String switchMacAddress;
	/**
	 * These three are boxed Longs, so each may be null, unlike createTimestamp, which defaults to
	 * 0.
	 */
	private Long authClientsCount;
	private Long connetionTime;
	private Long sysUpTime;
	private Date createTime;
	private long createTimestamp;
}
