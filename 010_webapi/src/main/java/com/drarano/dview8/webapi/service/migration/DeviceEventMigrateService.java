/*
 * Declares one device event migration operation driven by MongoURIParamsV2 connection parameters.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Returns a boolean success flag and declares no checked exception.
 */
public interface DeviceEventMigrateService {
    
    /**
     * 将eventinfo表里面数据拷贝到dv8mgtdb.deviceevent表
     * @Title: migrateEvents 
     */
    public boolean migrateEvents(MongoURIParamsV2 mongoMigrationParam);

}
