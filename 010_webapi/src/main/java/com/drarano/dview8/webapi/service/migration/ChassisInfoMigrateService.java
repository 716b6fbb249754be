/*
 * Declares three chassis migration operations. Each takes the same MongoURIParamsV2 connection
 * parameters and reports success only through its boolean result.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * No checked exception is declared, so a caller sees a failure either as false or as an unchecked
 * exception.
 */
public interface ChassisInfoMigrateService {
    
    /**
     * 轮询迁移Slot里面数据，将数据拷贝到dv8mgtdb.slotinfo表
     * @Title: migrateChassisSlot 
     */
    public boolean migrateChassisSlot(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     * 轮询迁移power里面数据，将数据拷贝到dv8mgtdb.powerinfo表
     * @Title: migrateChassisPower 
     */
    public boolean migrateChassisPower(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     * 轮询迁移fanTank里面数据，将数据拷贝到dv8mgtdb.faninfo表
     * @Title: migrateChassisLed 
     */
    public boolean migrateChassisLed(MongoURIParamsV2 mongoMigrationParam);
    
}
