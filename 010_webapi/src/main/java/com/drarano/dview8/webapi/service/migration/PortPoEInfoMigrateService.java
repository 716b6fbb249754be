/*
 * Declares one port PoE information migration call that takes MongoURIParamsV2 and returns a
 * boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

public interface PortPoEInfoMigrateService {

    /**
     * poeinfo 迁移
     * @Title: migratePortPoEInfo 
     */
    public boolean migratePortPoEInfo(MongoURIParamsV2 mongoMigrationParam);
    
}
