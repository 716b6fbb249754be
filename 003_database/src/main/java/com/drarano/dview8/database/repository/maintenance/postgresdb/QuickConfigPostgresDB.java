/*
 * Thin QuickConfig store over the shared persistence base: single insert, lookup, update and
 * delete by quickConfigId, plus a batch insert and a trim that keeps a fixed number of rows.
 */
package com.drarano.dview8.database.repository.maintenance.postgresdb;

import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.maintenance.QuickConfigPersistence;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class QuickConfigPostgresDB extends DViewPersistencePostgresDB<QuickConfig, String> implements QuickConfigPersistence {

    @Override
    public void saveQuickConfig(QuickConfig quickConfig) {
        super.insert(quickConfig);
    }

    @Override
    public QuickConfig queryQuickConfigById(String quickConfigId) {
        return super.selectById(quickConfigId);
    }

    @Override
    public void updateQuickConfig(QuickConfig quickConfig) {
        Map<String, Object> fields = super.bean2Map(quickConfig);
        super.updateById(quickConfig.getQuickConfigId(), fields);
    }

    @Override
    public void deleteQuickConfig(String quickConfigId) {
        super.deleteById(quickConfigId);
    }

    @Override
    public void removeQuickConfigs(int number) {
        // With number 10 and a count of 12, deleteAndNumberToRetain(10) runs; with a count of 10
        // or fewer nothing is deleted.
        long count = super.count();
        if (count <= number) {
            return;
        }
        super.deleteAndNumberToRetain(number);
    }

    @Override
    public void saveQuickConfigs(List<QuickConfig> quickConfigList) {
        // An empty list returns early, so batchInsert is never called with no rows.
        if (Utils.isEmpty(quickConfigList)) {
            return;
        }
        super.batchInsert(quickConfigList);
    }
}
