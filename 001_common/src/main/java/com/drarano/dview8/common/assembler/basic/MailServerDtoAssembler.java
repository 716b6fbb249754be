/*
 * Converts mail-server settings between the model and its DTO by moving fourteen fields one by one
 * in each direction. These include the ID, organisation ID, credentials, sender details, security
 * and encoding settings, and the web server domain. Both methods read and write the same fourteen
 * fields in the same order with no conversion. A field added to either class is carried only once
 * a line is added to both methods.
 */
package com.drarano.dview8.common.assembler.basic;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.basic.MailServerDTO;
import com.drarano.dview8.common.model.basic.MailServer;

public class MailServerDtoAssembler extends DViewDtoAssembler<MailServerDTO, MailServer>{

	@Override
	public MailServerDTO toDto(MailServer t) {
		// Neither the argument nor any field is checked: a null argument throws
		// NullPointerException at the first getter, and null field values go straight to the
		// setters.
		MailServerDTO mailServerDTO = new  MailServerDTO();
		mailServerDTO.setCreateTime(t.getCreateTime());
		mailServerDTO.setFromEmail(t.getFromEmail());
		mailServerDTO.setMailServerId(t.getMailServerId());
		mailServerDTO.setPassword(t.getPassword());
		mailServerDTO.setPort(t.getPort());
		mailServerDTO.setServerName(t.getServerName());
		mailServerDTO.setUpdateTime(t.getUpdateTime());
		mailServerDTO.setAuthentication(t.getAuthentication());
		mailServerDTO.setEncodingType(t.getEncodingType());
		mailServerDTO.setSecurityType(t.getSecurityType());
		mailServerDTO.setFromName(t.getFromName());
		mailServerDTO.setOrgId(t.getOrgId());
		mailServerDTO.setUserName(t.getUserName());
		mailServerDTO.setWebServerDomain(t.getWebServerDomain());
		return mailServerDTO;
	}

	@Override
	public MailServer toModel(MailServerDTO t) {
		MailServer mailServer = new  MailServer();
		mailServer.setCreateTime(t.getCreateTime());
		mailServer.setFromEmail(t.getFromEmail());
		mailServer.setMailServerId(t.getMailServerId());
		mailServer.setPassword(t.getPassword());
		mailServer.setPort(t.getPort());
		mailServer.setServerName(t.getServerName());
		mailServer.setUpdateTime(t.getUpdateTime());
		mailServer.setAuthentication(t.getAuthentication());
		mailServer.setEncodingType(t.getEncodingType());
		mailServer.setSecurityType(t.getSecurityType());
		mailServer.setFromName(t.getFromName());
		mailServer.setOrgId(t.getOrgId());
		mailServer.setUserName(t.getUserName());
		mailServer.setWebServerDomain(t.getWebServerDomain());
		return mailServer;
	}

}
