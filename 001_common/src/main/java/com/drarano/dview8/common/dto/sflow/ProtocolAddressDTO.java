/*
 * Links an application name to a port and protocol plus an IpRangeSetting, as a DViewDto subclass.
 */
package com.drarano.dview8.common.dto.sflow;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.sflow.IpRangeSetting;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Using callSuper = true makes equals and hashCode also compare inherited DViewDto state, so
 * entries match only when that state matches too.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class ProtocolAddressDTO extends DViewDto
{
	private static final long serialVersionUID = -2637369913453727204L;
	private String protocolAddressId;
    private String application;
    private String port;
    private String protocol;
	private IpRangeSetting appmapType;
}
