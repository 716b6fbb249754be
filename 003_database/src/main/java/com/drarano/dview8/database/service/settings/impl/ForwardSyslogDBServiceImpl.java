/*
 * Guards and forwards storage calls for forward-syslog entries to ForwardSyslogPersistence, the
 * only collaborator, which Spring injects. Batch inserts, updates and deletes are skipped when
 * Utils.isEmpty reports the list or id empty. Single-object writes are skipped for null, and a
 * null id makes the lookup return null. The methods return nothing, so callers cannot tell a
 * skipped write from a performed one.
 */
package com.drarano.dview8.database.service.settings.impl;

import com.drarano.dview8.common.model.basic.ForwardSyslog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.settings.ForwardSyslogPersistence;
import com.drarano.dview8.database.service.settings.ForwardSyslogDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ForwardSyslogDBServiceImpl implements ForwardSyslogDBService {

	@Autowired
	private ForwardSyslogPersistence forwardSyslogPersistence;
	
	@Override
	public void createForwardSyslogs(List<ForwardSyslog> t) {
		if(!Utils.isEmpty(t)){
			forwardSyslogPersistence.insertForwardSyslogs(t);
		}
	}

	@Override
	public void updateForwardSyslogs(List<ForwardSyslog> t) {
		if(!Utils.isEmpty(t)){
			forwardSyslogPersistence.updateForwardSyslogs(t);
		}		
	}

	@Override
	public ForwardSyslog queryForwardSyslogById(String id) {
		// Only null is caught here; an empty string id still goes to the select.
		if(id == null){
			return null;
		}
		return forwardSyslogPersistence.selectForwardSyslogById(id);
	}

	@Override
	public List<ForwardSyslog> queryAll() {
		return forwardSyslogPersistence.queryAll();
	}

	@Override
	public void deleteForwardSyslogById(String id) {
		if(!Utils.isEmpty(id)){
			forwardSyslogPersistence.deleteForwardSyslogById(id);
		}		
	}

	@Override
	public void updateForwardSyslog(ForwardSyslog forwardSyslog) {
		if(forwardSyslog != null){
			forwardSyslogPersistence.updateForwardSyslog(forwardSyslog);
		}		
	}

	@Override
	public List<ForwardSyslog> queryAllByPortAndHost(ForwardSyslog forwardSyslog) {
		if(forwardSyslog == null){
			return null;
		}
		// Null is returned only when both port and host are missing; with either one set, for
		// example port 514 and no host, the object is passed on for the lookup.
		if(forwardSyslog.getDestinationPort() == null && forwardSyslog.getDestinationHost() == null){
			return null;
		}
		return forwardSyslogPersistence.queryAllByPortAndHost(forwardSyslog);
	}

	@Override
	public void deleteForwardSyslogs(List<String> ids) {
		if(!Utils.isEmpty(ids)){
			forwardSyslogPersistence.deleteForwardSyslogs(ids);
		}	
		
	}

}
