/*
 * Declares the storage contract for PortGlobalSetting records: listing all or all bandwidths,
 * batch add and modify, removing everything, and lookup by link category.
 */
package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.PortGlobalSetting;

import java.util.List;

/**
 * Storage operations for PortGlobalSetting records.
 */
public interface PortGlobalSettingDBService {

    List<PortGlobalSetting> queryAll();

    /**
     * Returns a list of PortGlobalSetting after adding the batch.
     */
    List<PortGlobalSetting> batchAdd(List<PortGlobalSetting> list);

    void removeAll();

    PortGlobalSetting queryByType(String linkCategory);

    void batchModify(List<PortGlobalSetting> list);

    List<PortGlobalSetting> queryAllBandwidths();
}
