/*
 * Declares MigrationStatistics lookup by table name, an upsert that returns a long, a stop call,
 * and updateMigrationSum, which takes status, error text, table name, counts and duration.
 */
package com.drarano.dview8.database.repository.migration;

import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

/**
 * Storage of MigrationStatistics documents.
 */
public interface MigrationStatisticsPersistence extends DViewPersistenceRepository<MigrationStatistics, String> {

    MigrationStatistics queryMigrationStatisticsByTableName(String tableName);

    long upsertMgrationStatistics(MigrationStatistics migrationStatistics);

    void stopMigrationStatistics();

    void updateMigrationSum(Integer status, String errorMsg, String tableName, Long migrationCount, Long sourceCount, Long duration);
}
