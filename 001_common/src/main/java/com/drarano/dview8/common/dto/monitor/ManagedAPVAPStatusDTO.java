/*
 * Holds one status snapshot for a virtual access point: where it sits, its MAC, SSID, client count
 * and status. Lombok builds the accessors, constructors and equality, which also compares the
 * DViewDto state.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ManagedAPVAPStatusDTO extends DViewDto {
	private static final long serialVersionUID = -7456608944842690074L;

	private String id;
	private String switchId;
	private String apId;
	private String apMac;
	private String radioInterface;
	private String vapId;
	private String mac;
	private String ssid;
	/**
	 * Primitive, so it reads 0 rather than null when never set.
	 */
	private int authClientsCount;
	private String status;
	private Date createTime;
	private long createTimestamp;
}
