/*
 * Spring service that forwards mail address creation, update, deletion and lookups to
 * MailAddressPersistence. Before a call reaches the repository, it drops input that is null or
 * that Utils.isEmpty reports as empty.
 */
package com.drarano.dview8.database.service.mail.impl;

import com.drarano.dview8.common.model.basic.MailAddress;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.mail.MailAddressPersistence;
import com.drarano.dview8.database.service.mail.MailAddressDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MailAddressDBServiceImpl implements MailAddressDBService{

	@Autowired
	private MailAddressPersistence mailAddressPersistence;
	
	@Override
	public void createMailAddresses(List<MailAddress> mailAddresses) {
		// An empty batch is ignored, so callers need no guard of their own.
		if(!Utils.isEmpty(mailAddresses)) {
			mailAddressPersistence.createMailAddresses(mailAddresses);
		}
	}

	@Override
	public void updateMailAddress(MailAddress mailAddress) {
		if(mailAddress != null) {
			mailAddressPersistence.updateMailAddress(mailAddress);
		}
	}

	@Override
	public void daleteMailAddress(String id) {
		if(!Utils.isEmpty(id)) {
			mailAddressPersistence.deleteMailAddress(id);
		}
	}
	@Override
	public MailAddress queryMailAddressById(String id){
		// Only null is screened here; an empty string still goes to the repository.
		if(id==null){
			return null;
		}
		return mailAddressPersistence.queryMailAddressById(id);
	}

	@Override
	public List<MailAddress> queryAll() {
		// No filter is applied, and the repository's list is returned as is.
		return mailAddressPersistence.queryAll();
	}
}
