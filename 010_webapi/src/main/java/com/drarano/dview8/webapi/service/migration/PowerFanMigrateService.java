/*
 * Declares two hardware sensor migration calls that take MongoURIParamsV2 and return a boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * migratePowerFanInfo declares throws Exception, while migrateTemperatureInfo does not.
 */
public interface PowerFanMigrateService {

    /**
     * power,fan,temperature数据软件迁移
     * @Title: migratePowerFanInfo 迁移
     */
    public boolean migratePowerFanInfo(MongoURIParamsV2 dataMoveInDto) throws Exception;
    
    /**
     * 温度数据软件迁移
     * @Title: migrateTemperatureInfo 迁移
     */
    public boolean migrateTemperatureInfo(MongoURIParamsV2 dataMoveInDto);    
    
}
