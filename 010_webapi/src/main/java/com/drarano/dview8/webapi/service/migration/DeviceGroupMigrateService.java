/*
 * Declares device group migration, which needs both the MongoURIParamsV2 connection parameters and
 * a MigrateBaseInfo object.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.webapi.service.migration.impl.MigrateBaseInfo;

/**
 * Unlike most sibling interfaces, callers must supply MigrateBaseInfo alongside the connection
 * parameters.
 */
public interface DeviceGroupMigrateService {
    
    /**
     * 拷贝自定义组到dv8mgtdb.devicegroup， 排除默认组
     * @Title: migrateDeviceGroup 
     */
    public boolean migrateDeviceGroup(MongoURIParamsV2 mongoMigrationParam, MigrateBaseInfo migrateBaseInfo);

}
