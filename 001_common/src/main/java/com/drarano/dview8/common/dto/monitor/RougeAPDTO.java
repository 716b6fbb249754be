/*
 * Carries one detected access point's scan data as a Lombok bean whose equals/hashCode also
 * include the DViewDto superclass result.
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
public class RougeAPDTO extends DViewDto {

	private static final long serialVersionUID = 1L;
	
	private String id;
	private String deviceId;
	private String mac;
	private String ssid;
	/**
	 * Primitive fields such as this, statusInitial and createTimestamp read as 0 when unset, never
	 * null.
	 */
	private int channel;
	private String status;
	private String connectionTime;
	private String physicalMode;
	private String dot11nMode;
	private long statusInitial;
	private long createTimestamp;
}
