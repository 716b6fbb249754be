/*
 * Declares QuickConfig save, lookup, update and delete by id on top of DViewPersistenceRepository
 * with QuickConfig and String type arguments. It adds a list save and removeQuickConfigs, which
 * takes an int number.
 */
package com.drarano.dview8.database.repository.maintenance;

import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of QuickConfig documents.
 */
public interface QuickConfigPersistence extends DViewPersistenceRepository<QuickConfig, String> {

    void saveQuickConfig(QuickConfig quickConfig);

    QuickConfig queryQuickConfigById(String quickConfigId);

    void updateQuickConfig(QuickConfig quickConfig);

    void deleteQuickConfig(String quickConfigId);

    void removeQuickConfigs(int number);

    void saveQuickConfigs(List<QuickConfig> quickConfigList);
}
