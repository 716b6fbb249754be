/*
 * Declares two rack migration calls, one for rack devices and one for rack groups. Each takes
 * MongoURIParamsV2 and returns a boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

public interface RackMigrateService {

	/**
	 * 迁移Rack2Device表并生成rackDevice表
	 */
    public boolean migrateRackV2(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     * 迁移RackGroupTofile表并生成rackGroup表
     */
    public boolean migrateRackGroup(MongoURIParamsV2 mongoMigrationParam);
    
}
