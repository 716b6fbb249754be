/*
 * Applies null and emptiness guards to forward-trap records, then delegates each call to the
 * Spring-injected ForwardTrapPersistence, holding no other state. Batch inserts, updates and
 * deletes are skipped for input that Utils.isEmpty reports empty, and single-object writes are
 * skipped for null. Exceptions raised inside persistence are not caught and reach the caller.
 */
package com.drarano.dview8.database.service.settings.impl;

import com.drarano.dview8.common.model.basic.ForwardTrap;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.settings.ForwardTrapPersistence;
import com.drarano.dview8.database.service.settings.ForwardTrapDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ForwardTrapDBServiceImpl implements ForwardTrapDBService {
	
	@Autowired
	private ForwardTrapPersistence forwardTrapPersistence;

	@Override
	public void createForwardTraps(List<ForwardTrap> t) {
		if(!Utils.isEmpty(t)){
			forwardTrapPersistence.insertForwardTraps(t);
		}		
	}

	@Override
	public void updateForwardTraps(List<ForwardTrap> t) {
		if(!Utils.isEmpty(t)){
			forwardTrapPersistence.updateForwardTraps(t);
		}		
	}

	@Override
	public ForwardTrap queryForwardTrapById(String id) {
		// A null id yields null without a query, while an empty id is still looked up.
		if(id == null){
			return null;
		}
		return forwardTrapPersistence.selectForwardTrapById(id);
	}

	@Override
	public List<ForwardTrap> queryAll() {
		return forwardTrapPersistence.queryAll();
	}

	@Override
	public void deleteForwardTrapById(String id) {
		if(!Utils.isEmpty(id)){
			forwardTrapPersistence.deleteForwardTrapById(id);
		}	
	}

	@Override
	public void updateForwardTrap(ForwardTrap forwardTrap) {
		if(forwardTrap != null){
			forwardTrapPersistence.updateForwardTrap(forwardTrap);
		}	
	}

	@Override
	public List<ForwardTrap> queryAllByPortAndHost(ForwardTrap forwardTrap) {
		if(forwardTrap == null){
			return null;
		}
		// At least one of destination port or host is required; a trap with neither gives null
		// rather than a list, so callers must null-check the result.
		if(forwardTrap.getDestinationPort() == null && forwardTrap.getDestinationHost() == null){
			return null;
		}
		return forwardTrapPersistence.queryAllByPortAndHost(forwardTrap);
	}

	@Override
	public void deleteForwardTraps(List<String> ids) {
		if(!Utils.isEmpty(ids)){
			forwardTrapPersistence.deleteForwardTraps(ids);
		}	
		
	}

}
