/*
 * Declares a single operation that migrates custom device templates using MongoURIParamsV2
 * connection parameters.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Success is signalled only by the boolean result, and no checked exception is declared.
 */
public interface CustomDeviceTemplateMigrateService {
    
    /**
     *  迁移自定义Device Template数据（包括自定义数据和屏蔽的OID）
     * @Title: migrateCustomDeviceTemplate
     */
    public boolean migrateCustomDeviceTemplate(MongoURIParamsV2 mongoMigrationParam);
    
}
