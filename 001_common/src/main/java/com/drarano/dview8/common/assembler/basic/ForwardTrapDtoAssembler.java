/*
 * Converts forward-trap records between model and DTO the same way as the syslog assembler. Five
 * fields, including the forward-trap ID, are read from the source and set on a freshly built
 * object in each direction. Neither method checks its input, so a null argument throws
 * NullPointerException on the first getter call.
 */
package com.drarano.dview8.common.assembler.basic;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.basic.ForwardTrapDTO;
import com.drarano.dview8.common.model.basic.ForwardTrap;

public class ForwardTrapDtoAssembler extends DViewDtoAssembler<ForwardTrapDTO, ForwardTrap> {

	@Override
	public ForwardTrapDTO toDto(ForwardTrap t) {
		ForwardTrapDTO fochoDto = new ForwardTrapDTO();
		fochoDto.setCreateTime(t.getCreateTime());
		fochoDto.setDestinationHost(t.getDestinationHost());
		fochoDto.setDestinationPort(t.getDestinationPort());
		fochoDto.setForwardTrapId(t.getForwardTrapId());
		fochoDto.setUpdateTime(t.getUpdateTime());
		return fochoDto;
	}

	@Override
	public ForwardTrap toModel(ForwardTrapDTO t) {
		
		ForwardTrap fotra = new ForwardTrap();
		fotra.setCreateTime(t.getCreateTime());
		fotra.setDestinationHost(t.getDestinationHost());
		fotra.setDestinationPort(t.getDestinationPort());
		fotra.setForwardTrapId(t.getForwardTrapId());
		fotra.setUpdateTime(t.getUpdateTime());
		return fotra;
	}

}
