/*
 * Declares three log-related migration calls covering syslog, trap log and trap OIDs. Each takes
 * the same MongoURIParamsV2 and returns a boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * None of the three methods declares a checked exception.
 */
public interface MonitorLogMigrateService {
    
    /**
     * 轮询迁移SysLog里面数据，将数据拷贝到dv8mgtdb.event表
     * @Title: migrateSysLog 
     */
    public boolean migrateSysLog(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     * 轮询迁移traplog里面数据，将数据拷贝到dv8mgtdb.event表
     * @Title: migrateTrapLog 
     */
    public boolean migrateTrapLog(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     * 轮询迁移trap oid 数据，将数据拷贝到dv8mgtdb.trapoid表
     * @Title: migrateTrapOID 
     */
    public boolean migrateTrapOID(MongoURIParamsV2 mongoMigrationParam);
    
}
