/*
 * Forwards SMS-server record operations to the Spring-injected SmsServerPersistence after simple
 * guards. Null objects and lists or ids that Utils.isEmpty reports empty make writes silent
 * no-ops. A null id makes the lookup return null, while queryAll always queries.
 */
package com.drarano.dview8.database.service.settings.impl;

import com.drarano.dview8.common.model.basic.SmsServer;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.settings.SmsServerPersistence;
import com.drarano.dview8.database.service.settings.SmsServerDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmsServerDBServiceImpl implements SmsServerDBService {

	@Autowired
	private SmsServerPersistence smsServerPersistence;
	
	@Override
	public void createSmsServers(List<SmsServer> t) {
		if(!Utils.isEmpty(t)){
			smsServerPersistence.insertSmsServers(t);
		}		
	}

	@Override
	public void updateSmsServer(SmsServer t) {
		if(t != null){
			smsServerPersistence.updateSmsServer(t);
		}		
	}

	@Override
	public void deleteSmsServer(String id) {
		if(!Utils.isEmpty(id)){
			smsServerPersistence.deleteSmsServer(id);
		}	
		
	}

	@Override
	public List<SmsServer> queryAll() {
		return smsServerPersistence.queryAll();
	}

	@Override
	public SmsServer querySmsServerById(String id) {
		// Only null short-circuits; an empty id is still passed to the select.
		if(id == null){
			return null;
		}
		return smsServerPersistence.selectSmsServerById(id);
	}

	@Override
	public void createSmsServer(SmsServer smsServer) {
		if(smsServer != null){
			smsServerPersistence.insertSmsServer(smsServer);
		}		
	}

	/**
	 * Uses the batch persistence delete rather than repeating deleteSmsServer for each id.
	 */
	@Override
	public void deleteSmsServers(List<String> ids) {
		if(!Utils.isEmpty(ids)){
			smsServerPersistence.deleteSmsServers(ids);
		}		
	}

}
