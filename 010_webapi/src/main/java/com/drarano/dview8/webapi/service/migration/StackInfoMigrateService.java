/*
 * Declares one stack information migration call that takes MongoURIParamsV2 and returns a boolean
 * success flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

public interface StackInfoMigrateService {
    
    /**
     * 轮询迁移StackInfo里面数据，将数据拷贝到dv8mgtdb.deviceinfo表
     * @Title: migrateStackInfo 
     */
    public boolean migrateStackInfo(MongoURIParamsV2 mongoMigrationParam);
    
}
