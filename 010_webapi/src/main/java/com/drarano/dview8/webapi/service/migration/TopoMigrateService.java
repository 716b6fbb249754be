/*
 * Declares one topology information migration call that takes MongoURIParamsV2 and returns a
 * boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

public interface TopoMigrateService {

    /**
     * topologyinfo表迁移
     * @Title: migrateTopologyInfo 
     */
    public boolean migrateTopologyInfo(MongoURIParamsV2 mongoMigrationParam);
    
}
