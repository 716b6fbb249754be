/*
 * Converts device credential records between the model and its DTO. These records hold login
 * details, read and write community strings, authentication and privacy algorithms with their
 * passwords, repeater limits, context, retry, timeout and device ID. toDto moves twenty-three
 * fields, adds epoch-millisecond timestamps derived from the two Dates, and copies the shard when
 * present. toModel moves the same twenty-three fields back but reads neither the timestamps nor
 * the shard.
 */
package com.drarano.dview8.common.assembler.credit;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.credit.CreditDTO;
import com.drarano.dview8.common.model.credit.Credit;

public class CreditDtoAssembler extends DViewDtoAssembler<CreditDTO, Credit> {

	@Override
	public CreditDTO toDto(Credit credit) {
			CreditDTO creditDto = new CreditDTO();
			creditDto.setCreditId(credit.getCreditId());
			creditDto.setAuthenticationType(credit.getAuthenticationType());
			creditDto.setName(credit.getName());
			creditDto.setDescription(credit.getDescription());
			creditDto.setPort(credit.getPort());
			creditDto.setTimeout(credit.getTimeout());
			creditDto.setWriteCommunity(credit.getWriteCommunity());
			creditDto.setReadCommunity(credit.getReadCommunity());
			creditDto.setUserName(credit.getUserName());
			creditDto.setPassword(credit.getPassword());
			creditDto.setProtocol(credit.getProtocol());
			creditDto.setMode(credit.getMode());
			creditDto.setAuthAlgorithm(credit.getAuthAlgorithm());
			creditDto.setAuthPassword(credit.getAuthPassword());
			creditDto.setPrivacyAlgorithm(credit.getPrivacyAlgorithm());
			creditDto.setPrivacyPassword(credit.getPrivacyPassword());
			creditDto.setNonRepeaters(credit.getNonRepeaters());
			creditDto.setMaxRepeaters(credit.getMaxRepeaters());
			creditDto.setCreateTime(credit.getCreateTime());
			// Each timestamp is derived only when its Date is non-null, so missing times leave the
			// timestamp fields unset rather than throwing. An update time 2.5 seconds after the
			// epoch gives 2500.
			if(credit.getCreateTime() !=null)
			{
				creditDto.setCreateTimeTimestamp(credit.getCreateTime().getTime());
			}
			 creditDto.setUpdateTime(credit.getUpdateTime());
			 if(credit.getUpdateTime() != null)
				{
					creditDto.setUpdateTimeTimestamp(credit.getUpdateTime().getTime());
				}
			 // The shard is set only when the model has one, so a null shard never overwrites
			 // whatever the new DTO holds after construction.
			 if(credit.getShard()!=null) {
				 creditDto.setShard(credit.getShard());
			 }
			 creditDto.setDeviceId(credit.getDeviceId());
			 creditDto.setContext(credit.getContext());
			 creditDto.setRetry(credit.getRetry());
			return creditDto;
	}


	@Override
	public Credit toModel(CreditDTO creditDto) {
		// Times come only from the DTO's Date fields. A caller that fills just the timestamp
		// numbers or the shard on the DTO passes none of them into the model built here.
		Credit credit = new Credit();
		credit.setCreditId(creditDto.getCreditId());
		credit.setAuthenticationType(creditDto.getAuthenticationType());
		credit.setName(creditDto.getName());
		credit.setDescription(creditDto.getDescription());
		credit.setPort(creditDto.getPort());
		credit.setTimeout(creditDto.getTimeout());
		credit.setWriteCommunity(creditDto.getWriteCommunity());
		credit.setReadCommunity(creditDto.getReadCommunity());
		credit.setUserName(creditDto.getUserName());
		credit.setPassword(creditDto.getPassword());
		credit.setProtocol(creditDto.getProtocol());
		credit.setMode(creditDto.getMode());
		credit.setAuthAlgorithm(creditDto.getAuthAlgorithm());
		credit.setAuthPassword(creditDto.getAuthPassword());
		credit.setPrivacyAlgorithm(creditDto.getPrivacyAlgorithm());
		credit.setPrivacyPassword(creditDto.getPrivacyPassword());
		credit.setNonRepeaters(creditDto.getNonRepeaters());
		credit.setMaxRepeaters(creditDto.getMaxRepeaters());
		credit.setCreateTime(creditDto.getCreateTime());
		credit.setUpdateTime(creditDto.getUpdateTime());
		credit.setDeviceId(creditDto.getDeviceId());
		credit.setContext(creditDto.getContext());
		credit.setRetry(creditDto.getRetry());
		return credit;
	}
	
}
