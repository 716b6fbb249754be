/*
 * Spring service that passes quick configuration saves, lookups, updates, deletes, year-based
 * removal and full data drops to QuickConfigPersistence. Only the batch save guards against empty
 * input.
 */
package com.drarano.dview8.database.service.maintenance.impl;

import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.maintenance.QuickConfigPersistence;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QuickConfigDBServiceImpl implements QuickConfigDBService {

	@Autowired
	private QuickConfigPersistence quickConfigPersistence;
	
	@Override
	public void saveQuickConfig(QuickConfig QuickConfig){
		quickConfigPersistence.saveQuickConfig(QuickConfig);
	}
	
	@Override
	public QuickConfig queryQuickConfigById(String id){
		return quickConfigPersistence.queryQuickConfigById(id);
	}
	
	@Override
	public void updateQuickConfig(QuickConfig QuickConfig){
		quickConfigPersistence.updateQuickConfig(QuickConfig);
	}
	
	@Override
	public void deleteQuickConfig(String id){
		quickConfigPersistence.deleteQuickConfig(id);
	}
	
	@Override
	public void removeQuickConfigs(int year) {
		// The year is forwarded unchanged; ConfigTaskDBServiceImpl.retainConfigTasks calls this
		// after removing config and schedule tasks with the same value.
		quickConfigPersistence.removeQuickConfigs(year);
	}

	@Override
	public void saveQuickConfigs(List<QuickConfig> quickconfigs) {
		// An empty batch returns early.
		if(Utils.isEmpty(quickconfigs)) {
			return;
		}
		quickConfigPersistence.saveQuickConfigs(quickconfigs);
	}

	@Override
	public void dropData() {
		// The whole drop is delegated to the repository; nothing here limits what is removed.
		quickConfigPersistence.dropData();
	}
}
