/*
 * Declares a cleanup step that runs with MongoURIParamsV2 parameters and a MigrateBaseInfo object
 * and returns a boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.webapi.service.migration.impl.MigrateBaseInfo;

/**
 * dropMigrationData declares throws Exception, so callers must handle a checked failure as well as
 * a false result.
 */
public interface DropMigrationDataService {

    /**
     * 清除迁移后无用的数据
     * @Title: dropMigrationData 
     */
    public boolean dropMigrationData(MongoURIParamsV2 dropMigrationData, MigrateBaseInfo migrateBaseInfo) throws Exception;

}
