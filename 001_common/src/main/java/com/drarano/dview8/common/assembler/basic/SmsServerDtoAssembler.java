/*
 * Converts SMS-server settings between model and DTO by moving eight fields in each direction: ID,
 * server name, port, user name, password, receiver address and the two times. Both methods handle
 * the same set in the same order with no validation or conversion, so a field added to one class
 * needs a line in both methods.
 */
package com.drarano.dview8.common.assembler.basic;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.basic.SmsServerDTO;
import com.drarano.dview8.common.model.basic.SmsServer;

public class SmsServerDtoAssembler extends DViewDtoAssembler<SmsServerDTO, SmsServer>{

	@Override
	public SmsServerDTO toDto(SmsServer t) {
		// A null argument throws NullPointerException on the first getter call.
		SmsServerDTO smsServerDTO = new SmsServerDTO();
		smsServerDTO.setCreateTime(t.getCreateTime());
		smsServerDTO.setSmsServerId(t.getSmsServerId());
		smsServerDTO.setPassword(t.getPassword());
		smsServerDTO.setPort(t.getPort());
		smsServerDTO.setReceiverAddress(t.getReceiverAddress());
		smsServerDTO.setServerName(t.getServerName());
		smsServerDTO.setUpdateTime(t.getUpdateTime());
		smsServerDTO.setUserName(t.getUserName());
		return smsServerDTO;
	}

	@Override
	public SmsServer toModel(SmsServerDTO t) {
		SmsServer smsServer = new SmsServer();
		smsServer.setCreateTime(t.getCreateTime());
		smsServer.setSmsServerId(t.getSmsServerId());
		smsServer.setPassword(t.getPassword());
		smsServer.setPort(t.getPort());
		smsServer.setReceiverAddress(t.getReceiverAddress());
		smsServer.setServerName(t.getServerName());
		smsServer.setUpdateTime(t.getUpdateTime());
		smsServer.setUserName(t.getUserName());
		return smsServer;
	}

}
