/*
 * Declares one maintenance data migration call that takes MongoURIParamsV2 and returns a boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Its method declares throws Exception, so callers must handle checked failures.
 */
public interface MaintenanceMigrationService {
    
    /**
     * 迁移关于maintenance的所有数据
     * @Title: migrateMaintenanceData 
     */
    public boolean migrateMaintenanceData(MongoURIParamsV2 mongoURIParamsV2) throws Exception;
    
}
