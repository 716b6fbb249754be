/*
 * Holds one statistics snapshot for a virtual access point: its switch, AP and radio, its failure
 * counts and its traffic records. Lombok builds the accessors, both constructors, and equality
 * that also compares the inherited DViewDto state.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.monitor.ManagedAPTraffic;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

//VAP: Virtual Access Point
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ManagedAPVAPStatisticsDTO extends DViewDto {
	private static final long serialVersionUID = -7456608944842690074L;
	
	private String id;
	private String switchId;
	private String apId;
	private String apMac;
	private String radioInterface;
	private String vapId;
	/**
	 * Primitive counters default to 0 under the no-args constructor, while the reference fields
	 * start null.
	 */
	private long clientAssociationFailures;
	private long clientAuthenticationFailures;
	private List<ManagedAPTraffic> vapTraffic;
	private Date createTime;
	private long createTimestamp;
}
