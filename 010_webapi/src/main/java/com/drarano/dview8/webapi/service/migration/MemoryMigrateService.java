/*
 * Declares memory data migration split into four time granularities. Each is a separate call that
 * takes MongoURIParamsV2 and returns a boolean success flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Only migrateMemoryTwoHour declares throws Exception, like the two-hour CPU and port traffic
 * methods, so callers must wrap that call.
 */
public interface MemoryMigrateService {
    
    /**
     * memory相关的数据迁移(实时数据)
     * @Title: migrateMemoryReal 
     */
    boolean migrateMemoryReal(MongoURIParamsV2 memoryReal);
    
    /**
     * memory相关的数据迁移(半小时数据)
     * @Title: migrateMemoryHalfHour 
     */
    boolean migrateMemoryHalfHour(MongoURIParamsV2 memoryHalfHour);
    
    /**
     * memory相关的数据迁移(两小时数据)
     * @Title: migrateMemoryTwoHour 
     */
    boolean migrateMemoryTwoHour(MongoURIParamsV2 memoryTwoHour) throws Exception;
    
    /**
     * memory相关的数据迁移（一天数据）
     * @Title: migrateMemoryDay 
     */
    boolean migrateMemoryDay(MongoURIParamsV2 memoryDay);
    
    
}
