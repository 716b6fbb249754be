/*
 * Declares CPU utilization migration split by sampling granularity. There is one method per time
 * bucket, each driven by the same MongoURIParamsV2 parameters and returning a boolean success
 * flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Only the two-hour variant declares throws Exception, so a caller invoking all four must wrap
 * that one call in exception handling.
 */
public interface CpuUtilMigrateService {
    
    /**
     *  实时
     * @Title: migrateCpuUtilReal 
     */
    boolean migrateCpuUtilReal(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  半小时
     * @Title: migrateCpuUtilHalfHour 
     */
    boolean migrateCpuUtilHalfHour(MongoURIParamsV2 migrateMongoParam);
    
    /**
     *  2小时
     * @Title: migrateCpuUtilTwoHour 
     */
    boolean migrateCpuUtilTwoHour(MongoURIParamsV2 migrateMongoParam) throws Exception;
    
    /**
     *  1天
     * @Title: migrateCpuUtilDay 
     */
    boolean migrateCpuUtilDay(MongoURIParamsV2 migrateMongoParam);
    
}
