/*
 * Declares module temperature migration as real-time, half-hour, two-hour and one-day calls. Each
 * takes MongoURIParamsV2 and returns a boolean success flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Only the two-hour method declares throws Exception, and the other three report failure solely
 * through their boolean result.
 */
public interface ModuleTemperatureMigrateService {
    
    /**
     * ModuleTemperature相关的数据迁移（实时数据）
     * @Title: migrateModuleTemperatureReal 
     */
    boolean migrateModuleTemperatureReal(MongoURIParamsV2 ModuleTemperatureReal);
    
    /** 
     * ModuleTemperature相关的数据迁移（半小时数据）
     * @Title: migrateModuleTemperatureHalfHour 
     */
    boolean migrateModuleTemperatureHalfHour(MongoURIParamsV2 ModuleTemperatureHalfHour);
    
    /**
     *  ModuleTemperature相关的数据迁移（两小时数据）
     * @Title: migrateModuleTemperatureTwoHour 
     */
    boolean migrateModuleTemperatureTwoHour(MongoURIParamsV2 ModuleTemperatureTwoHour) throws Exception;
    
    /**
     * ModuleTemperature相关的数据迁移（一天数据）
     * @Title: migrateModuleTemperatureDay 
     */
    boolean migrateModuleTemperatureDay(MongoURIParamsV2 ModuleTemperatureDay);
    
}
