/*
 * Declares user dashboard migration, which needs MongoURIParamsV2 connection parameters plus a
 * MigrateBaseInfo object.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.webapi.service.migration.impl.MigrateBaseInfo;

/**
 * Returns a boolean and declares no checked exception.
 */
public interface UserDashboardMigrateService {

    /**
     * userdashboard迁移
     * @Title: migrateUserDashboard 
     */
    public boolean migrateUserDashboard(MongoURIParamsV2 mongoMigrationParam, MigrateBaseInfo migrateBaseInfo);
    
}
