/*
 * Converts the mail-server view type, marked deprecated, between model and DTO by moving thirteen
 * fields in each direction. These cover the ID, server name, port, timeout, sender address,
 * authentication name, password, key password, secure connection details, certificate and file
 * name, and the two times. Its field set differs from the other mail-server assembler: it has no
 * organisation ID, sender name or encoding type.
 */
package com.drarano.dview8.common.assembler.basic;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.basic.MailServerVDTO;
import com.drarano.dview8.common.model.basic.MailServerV;

@Deprecated
public class MailServerVDtoAssembler extends DViewDtoAssembler<MailServerVDTO, MailServerV>{

	@Override
	public MailServerVDTO toDto(MailServerV t) {
		// Both methods list the same thirteen fields in the same order and do no validation or
		// conversion. A null argument throws NullPointerException at its first getter.
		MailServerVDTO mailServerDTO = new  MailServerVDTO();
		mailServerDTO.setAuthenticationName(t.getAuthenticationName());
		mailServerDTO.setCreateTime(t.getCreateTime());
		mailServerDTO.setFileName(t.getFileName());
		mailServerDTO.setFromEmail(t.getFromEmail());
		mailServerDTO.setMailServerId(t.getMailServerId());
		mailServerDTO.setKeyPassword(t.getKeyPassword());
		mailServerDTO.setPassword(t.getPassword());
		mailServerDTO.setPort(t.getPort());
		mailServerDTO.setSecureConnectionDetails(t.getSecureConnectionDetails());
		mailServerDTO.setServerName(t.getServerName());
		mailServerDTO.setSslCertificate(t.getSslCertificate());
		mailServerDTO.setTimeOut(t.getTimeOut());
		mailServerDTO.setUpdateTime(t.getUpdateTime());
		return mailServerDTO;
	}

	@Override
	public MailServerV toModel(MailServerVDTO t) {
		MailServerV mailServer = new  MailServerV();
		mailServer.setAuthenticationName(t.getAuthenticationName());
		mailServer.setCreateTime(t.getCreateTime());
		mailServer.setFileName(t.getFileName());
		mailServer.setFromEmail(t.getFromEmail());
		mailServer.setMailServerId(t.getMailServerId());
		mailServer.setKeyPassword(t.getKeyPassword());
		mailServer.setPassword(t.getPassword());
		mailServer.setPort(t.getPort());
		mailServer.setSecureConnectionDetails(t.getSecureConnectionDetails());
		mailServer.setServerName(t.getServerName());
		mailServer.setSslCertificate(t.getSslCertificate());
		mailServer.setTimeOut(t.getTimeOut());
		mailServer.setUpdateTime(t.getUpdateTime());
		return mailServer;
	}

}
