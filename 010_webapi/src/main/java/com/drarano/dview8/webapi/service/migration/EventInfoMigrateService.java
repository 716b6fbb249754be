/*
 * Declares one event migration operation that takes MongoURIParamsV2 parameters and returns a
 * boolean success flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Its single method declares no checked exception.
 */
public interface EventInfoMigrateService {
    
    /**
     *  轮询迁移Event里面数据，将数据拷贝到dv8mgtdb.event表
     * @Title: migrateEvent 
     */
    public boolean migrateEvent(MongoURIParamsV2 mongoMigrationParam);
    
}
