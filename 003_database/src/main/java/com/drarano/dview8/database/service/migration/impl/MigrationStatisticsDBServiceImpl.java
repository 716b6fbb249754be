/*
 * Reads and writes per-table migration statistics by passing each call straight to a persistence
 * object. Only updateMigrationSum checks its arguments before it goes on.
 */
package com.drarano.dview8.database.service.migration.impl;

import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.MigrationStatisticsPersistence;
import com.drarano.dview8.database.service.migration.MigrationStatisticsDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MigrationStatisticsDBServiceImpl implements MigrationStatisticsDBService {

    @Autowired
    private MigrationStatisticsPersistence migrationStatisticsPersistence;

    @Override
    public List<MigrationStatistics> queryAll() {
        return migrationStatisticsPersistence.selectAll();
    }

    @Override
    public MigrationStatistics queryMigrationStatisticsByTableName(String tableName) {
        return migrationStatisticsPersistence.queryMigrationStatisticsByTableName(tableName);
    }

    @Override
    public long upsertMgrationStatistics(MigrationStatistics migrationStatistics) {
        // Returns the persistence layer's long result unchanged.
        return migrationStatisticsPersistence.upsertMgrationStatistics(migrationStatistics);
    }

    @Override
    public void stopMigrationStatistics() {
        migrationStatisticsPersistence.stopMigrationStatistics();
    }

    @Override
    public void updateMigrationSum(Integer status, String remark, String tableName, Long totalTableCount, Long successTableCount, Long failTableCount) {
        // Skips the update when no table name is given or when all five values are absent, so each
        // update has a target table and at least one value to write.
        if (Utils.isEmpty(tableName) || (status == null && totalTableCount == null && Utils.isEmpty(remark) && successTableCount == null && failTableCount == null)){
            return;
        }
        migrationStatisticsPersistence.updateMigrationSum(status, remark, tableName, totalTableCount, successTableCount, failTableCount);
    }

}
