/*
 * Maps DNS name-to-address entries between model and DTO. toModel also derives an address alias
 * and sets a creation time, and toDto passes neither of these back.
 */
package com.drarano.dview8.common.assembler.sflow;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.sflow.DnsMappingDTO;
import com.drarano.dview8.common.model.sflow.DnsMapping;
import com.drarano.dview8.common.utils.IpUtils;

import java.util.Date;

/**
 * The DNS mapping dto assembler.
 */
public class DnsMappingDtoAssembler extends DViewDtoAssembler<DnsMappingDTO, DnsMapping> {
	@Override
	public DnsMappingDTO toDto(DnsMapping model) {
		DnsMappingDTO dto = new DnsMappingDTO();
		dto.setDnsId(model.getDnsId());
		dto.setDnsName(model.getDnsName());
		dto.setIpAddress(model.getIpAddress());
		return dto;
	}

	@Override
	public DnsMapping toModel(DnsMappingDTO dto) {
		DnsMapping ele = new DnsMapping();
		ele.setDnsId(dto.getDnsId());
		ele.setDnsName(dto.getDnsName());
		String ip = dto.getIpAddress();
		ele.setIpAddress(ip);
		// The alias is built from the same address string through IpUtils, so on models built here
		// it follows ipAddress.
		ele.setIpAlias(IpUtils.formatIp2Ipv6NoColon(ip));
		ele.setCreateTime(new Date());
		return ele;
	}
}
