/*
 * Declares two port interface migration operations that share the same MongoURIParamsV2 input,
 * each reporting its outcome as a boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Neither method declares a checked exception, and the two are separate calls with no state shared
 * through this interface.
 */
public interface InterfaceInfoMigrateService {

    /**
     * 轮询迁移port_interface里面数据，将数据拷贝到dv8mgtdb.portinterface表
     * @Title: migratePortInterface 
     */
    public boolean migratePortInterface(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     *  轮询迁移interface里面私有port数据，根据slot_number和module number拆分并拷贝到dv8mgtdb.slotinfo和dv8mgtdb.portinterface表
     * @Title: migratePrivatePortInterface 
     */
    public boolean migratePrivatePortInterface(MongoURIParamsV2 mongoMigrationParam);
    
}
