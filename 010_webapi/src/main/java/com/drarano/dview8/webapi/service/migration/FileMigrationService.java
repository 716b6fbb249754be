/*
 * Declares a single file migration call that takes MongoURIParamsV2 and returns a boolean success
 * flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

public interface FileMigrationService {

    /**
     *  文件的迁移
     * @Title: migrateFile
     */
    public boolean migrateFile(MongoURIParamsV2 dataMoveInDto);
    
}
