/*
 * Gives table-wide access to port global settings: read all of them, read only bandwidth data,
 * insert a batch, update a batch by id, clear every row, or look one up by link category. Each
 * call goes directly to PortGlobalSettingPersistence. The only guards are the empty checks on the
 * type lookup and the batch update.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.PortGlobalSettingPersistence;
import com.drarano.dview8.database.service.template.PortGlobalSettingDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortGlobalSettingDBServiceImpl implements PortGlobalSettingDBService {

    /**
     * Injected by Spring; each method delegates to it.
     */
    @Autowired
    private PortGlobalSettingPersistence portGlobalSettingPersistence;

    @Override
    public List<PortGlobalSetting> queryAll() {
        return portGlobalSettingPersistence.selectAll();
    }

    /**
     * Returns whatever list batchInsert produces, with no empty check on the input.
     */
    @Override
    public List<PortGlobalSetting> batchAdd(List<PortGlobalSetting> list) {
        return portGlobalSettingPersistence.batchInsert(list);
    }

    /**
     * Deletes all rows through deleteAll with no filter.
     */
    @Override
    public void removeAll() {
        portGlobalSettingPersistence.deleteAll();
    }

    @Override
    public PortGlobalSetting queryByType(String linkCategory) {
        // A blank link category returns null without a query.
        if (Utils.isEmpty(linkCategory)) {
            return null;
        }
        return portGlobalSettingPersistence.queryByType(linkCategory);
    }

    @Override
    public void batchModify(List<PortGlobalSetting> list) {
        // An empty list returns early, so batchUpdateById is not called.
        if (Utils.isEmpty(list)) {
            return;
        }
        portGlobalSettingPersistence.batchUpdateById(list);
    }

    @Override
    public List<PortGlobalSetting> queryAllBandwidths() {
        return portGlobalSettingPersistence.queryAllBandwidths();
    }

}
