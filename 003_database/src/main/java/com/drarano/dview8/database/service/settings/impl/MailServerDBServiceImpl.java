/*
 * Delegates mail-server settings storage to the injected MailServerPersistence, checking inputs
 * first. Null objects and lists or ids that Utils.isEmpty reports empty turn writes into no-ops,
 * and a null id makes the by-id lookup return null. queryByOrgId, queryAll and removeMigrationData
 * pass straight through with no checks.
 */
package com.drarano.dview8.database.service.settings.impl;

import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.settings.MailServerPersistence;
import com.drarano.dview8.database.service.settings.MailServerDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MailServerDBServiceImpl implements MailServerDBService {

	@Autowired
	private MailServerPersistence mailServerPersistence;

	@Override
	public void createMailServers(List<MailServer> t) {
		if(!Utils.isEmpty(t)){
			mailServerPersistence.insertMailServers(t);
		}
	}

	@Override
	public void updateMailServer(MailServer t) {
		if(t != null){
			mailServerPersistence.updateMailServer(t);
		}
		
	}

	@Override
	public void deleteMailServerById(String id) {
		if(!Utils.isEmpty(id)){
			mailServerPersistence.deleteMailServerById(id);
		}
		
	}

	@Override
	public MailServer queryMailServerById(String id) {
		if(id == null){
			return null;
		}
		return mailServerPersistence.selectMailServerById(id);
	}

	@Override
	public List<MailServer> queryAll() {
		return mailServerPersistence.queryAll();
	}

	/**
	 * Returns a single MailServer for the org; orgId is forwarded even when null.
	 */
	@Override
	public MailServer queryByOrgId(String orgId) {
		return mailServerPersistence.selectByOrgId(orgId);
	}

	@Override
	public void createMailServer(MailServer mailServer) {
		if(mailServer != null){
			mailServerPersistence.insertMailServer(mailServer);
		}		
	}

	/**
	 * No guard and no argument: each call goes straight to persistence.
	 */
	@Override
	public void removeMigrationData() {
		mailServerPersistence.removeMigrationData();
	}

	@Override
	public void deleteMailServers(List<String> ids) {
		if(!Utils.isEmpty(ids)){
			mailServerPersistence.deleteMailServers(ids);
		}		
	}

}
