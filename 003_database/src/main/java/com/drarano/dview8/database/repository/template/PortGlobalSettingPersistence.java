/*
 * Declares storage for PortGlobalSetting records on the generic repository with String keys. It
 * adds a delete of all records, a lookup by type, a listing of bandwidth settings, and an update
 * that takes the whole setting.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of PortGlobalSetting documents.
 */
public interface PortGlobalSettingPersistence extends DViewPersistenceRepository<PortGlobalSetting, String> {

    void deleteAll();

    PortGlobalSetting queryByType(String type);

    List<PortGlobalSetting> queryAllBandwidths();

    void updateById(PortGlobalSetting setting);
}
