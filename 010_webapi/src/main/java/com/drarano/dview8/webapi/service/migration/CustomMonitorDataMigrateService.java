/*
 * Declares custom monitor data migration split into four time granularities. Each granularity is a
 * separate call that takes the same MongoURIParamsV2 and returns a boolean, so buckets are invoked
 * one by one.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * None of the four methods declares a checked exception, unlike the two-hour variants in some
 * sibling interfaces.
 */
public interface CustomMonitorDataMigrateService {
    
    /**
     *  一天
     * @Title: migrateCustomMonitorDataDay 
     */
    public boolean migrateCustomMonitorDataDay(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     *  2小时
     * @Title: migrateCustomMonitorDataTwoHour 
     */
    public boolean migrateCustomMonitorDataTwoHour(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     *  半小时
     * @Title: migrateCustomMonitorDataHalfHour 
     */
    public boolean migrateCustomMonitorDataHalfHour(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     *  实时
     * @Title: migrateCustomMonitorDataReal 
     */
    public boolean migrateCustomMonitorDataReal(MongoURIParamsV2 mongoMigrationParam);
    
}
