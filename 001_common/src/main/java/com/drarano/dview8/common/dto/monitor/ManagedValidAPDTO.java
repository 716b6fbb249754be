/*
 * Holds one access point's fields as plain data. Lombok generates the accessors, both
 * constructors, and an equals/hashCode that includes the DViewDto superclass result.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper=true)
public class ManagedValidAPDTO extends DViewDto {

	private static final long serialVersionUID = -7456608944842690074L;
	
	private String id;
	private String switchId;
	private String mac;
	private String deviceStatus;
	private String managedStatus;
	private String modelName;
	private String profileId;
	private String profileName;
	private String apId;
	private String apName;
	private String ip;
	private String location;
	private long createTimestamp;
	private long updateTimestamp;
	/**
	 * Only the no-args constructor leaves this false by default; the all-args constructor and the
	 * setter can still set it to null.
	 */
	private Boolean isManaged = false;
	private String mangedBy;
	private String wsAPConfigRowStatus;

}
