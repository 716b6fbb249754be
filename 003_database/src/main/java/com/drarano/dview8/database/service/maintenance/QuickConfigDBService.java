/*
 * Keeps quick configuration records: single save, read, update and delete by id, batch save,
 * removal by year, and a full drop.
 */
package com.drarano.dview8.database.service.maintenance;

import com.drarano.dview8.common.model.maintenance.QuickConfig;

import java.util.List;

/**
 * Storage operations for QuickConfig records.
 */
public interface QuickConfigDBService {

	void saveQuickConfig(QuickConfig QuickConfig);

	QuickConfig queryQuickConfigById(String id);

	void updateQuickConfig(QuickConfig QuickConfig);

	void deleteQuickConfig(String id);

	void removeQuickConfigs(int year);

	void saveQuickConfigs(List<QuickConfig> quickconfigs);

	void dropData();
}
