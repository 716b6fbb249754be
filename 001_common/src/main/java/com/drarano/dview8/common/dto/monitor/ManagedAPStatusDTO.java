/*
 * Holds one access point's status fields as a serializable DViewDto; Lombok generates accessors,
 * both constructors, toString, and equals/hashCode that also compare the superclass fields.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.Date;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class ManagedAPStatusDTO extends DViewDto {
	private static final long serialVersionUID = -7456608944842690074L;
	/**
	 * The all-args constructor takes fields in declaration order, so reordering fields changes its
	 * parameters.
	 */
	private String id;
	private String switchId;
	private String managedStatus;
	private String apId;
	private String apName;
	private String ip;
	private String mac;
	private String vendorId;
	private String softwareVersion;
	private String hardwareType;
	private String hardwareVersion;
	private String serialNumber;
	private String partNumber;
	private String discoveryReason;
	private String status;
	/**
	 * Primitive longs default to 0, not null, after the no-args constructor.
	 */
	private long authClientsCount;
	private long sysUpTime;
	private String sysUpTimeString;
	private String profileId;
	private String profileName;
	private String protocolVersion;
	private String codeDownloadStatus;
	private String location;
	private String lastFailingConfigElement;
	private String configFailureErrMsg;
	private String debugStatus;
	/**
	 * The misspelled name also fixes the generated accessor names.
	 */
	private long connetionTime;
	private String connetionTimeString;
	private String ipMask;
	private String managingSwitch;
	private Date createTime;
	/**
	 * Nothing here keeps this in step with createTime.
	 */
	private long createTimestamp;

}
