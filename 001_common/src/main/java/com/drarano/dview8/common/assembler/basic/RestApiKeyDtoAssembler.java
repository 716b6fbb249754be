/*
 * Builds a REST API key DTO from the model. The create and update Dates become epoch milliseconds,
 * and the ID, creator, name, status and key pass through as they are.
 */
package com.drarano.dview8.common.assembler.basic;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.basic.RestApiKeyDTO;
import com.drarano.dview8.common.model.basic.RestApiKey;

public class RestApiKeyDtoAssembler extends DViewDtoAssembler<RestApiKeyDTO, RestApiKey> {

	@Override
	public RestApiKeyDTO toDto(RestApiKey t) {
		RestApiKeyDTO restApiKeyDto = new RestApiKeyDTO();
		// Both times must be non-null, because getTime is called on them without a check and a
		// null throws NullPointerException.
		restApiKeyDto.setCreateTimestamp(t.getCreateTime().getTime());
		restApiKeyDto.setRestKeyId(t.getRestKeyId());
		restApiKeyDto.setCreateBy(t.getCreateBy());
		restApiKeyDto.setName(t.getName());
		restApiKeyDto.setStatus(t.getStatus());
		restApiKeyDto.setKey(t.getKey());
		restApiKeyDto.setUpdateTimestamp(t.getUpdateTime().getTime());
		return restApiKeyDto;
	}

	@Override
	public RestApiKey toModel(RestApiKeyDTO t) {
		return null;
	}

}
