/*
 * Declares network migration driven by MongoURIParamsV2 and MigrateBaseInfo, plus a separate local
 * probe discovery trigger.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.webapi.service.migration.impl.MigrateBaseInfo;

public interface NetworkMigrateServiceV2 {

    /**
     *  network 迁移
     * @Title: migrateNetwork 
     */
    boolean migrateNetwork(MongoURIParamsV2 mongoMigrationParam, MigrateBaseInfo migrateBaseInfo);

    /**
     * Takes no arguments and returns nothing, so no outcome reaches the caller.
     */
    void localProbeDiscover();

}
