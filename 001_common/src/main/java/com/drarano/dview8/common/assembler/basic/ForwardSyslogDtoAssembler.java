/*
 * Converts forward-syslog records between the persistence model and its DTO. Each direction builds
 * a new target object and moves five fields across by getter and setter, including the ID, with no
 * checks or transformation.
 */
package com.drarano.dview8.common.assembler.basic;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.basic.ForwardSyslogDTO;
import com.drarano.dview8.common.model.basic.ForwardSyslog;

public class ForwardSyslogDtoAssembler extends DViewDtoAssembler<ForwardSyslogDTO, ForwardSyslog> {

	@Override
	public ForwardSyslogDTO toDto(ForwardSyslog t) {
		
		// No null check is made on the argument, so a null record throws NullPointerException at
		// the first getter call.
		ForwardSyslogDTO forwardSyslogDto = new ForwardSyslogDTO();
		forwardSyslogDto.setCreateTime(t.getCreateTime());
		forwardSyslogDto.setDestinationHost(t.getDestinationHost());
		forwardSyslogDto.setDestinationPort(t.getDestinationPort());
		forwardSyslogDto.setForwardSyslogId(t.getForwardSyslogId());
		forwardSyslogDto.setUpdateTime(t.getUpdateTime());
		return forwardSyslogDto;
	}

	@Override
	public ForwardSyslog toModel(ForwardSyslogDTO t) {
		
		ForwardSyslog forwardSyslog = new ForwardSyslog();
		forwardSyslog.setCreateTime(t.getCreateTime());
		forwardSyslog.setDestinationHost(t.getDestinationHost());
		forwardSyslog.setDestinationPort(t.getDestinationPort());
		forwardSyslog.setForwardSyslogId(t.getForwardSyslogId());
		forwardSyslog.setUpdateTime(t.getUpdateTime());
		return forwardSyslog;
	}

}
