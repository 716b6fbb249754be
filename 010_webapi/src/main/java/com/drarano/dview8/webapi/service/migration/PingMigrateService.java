/*
 * Declares ping data migration in four time granularities. Each is a separate call that takes
 * MongoURIParamsV2 and returns a boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Unlike the memory and CPU interfaces, none of these four methods declares a checked exception.
 */
public interface PingMigrateService {
    
    /**
     * Ping相关的数据迁移（实时数据）
     * @Title: migratePingReal 
     */
    boolean migratePingReal(MongoURIParamsV2 pingReal);
    
    /**
     * Ping相关的数据迁移（半小时数据）
     * @Title: migratePingHalfHour 
     */
    boolean migratePingHalfHour(MongoURIParamsV2 pingReal);
    
    /**
     * Ping相关的数据迁移（两小时数据）
     * @Title: migratePingTwoHour 
     */
    boolean migratePingTwoHour(MongoURIParamsV2 pingReal);
    
    /**
     * Ping相关的数据迁移（一天数据）
     * @Title: migratePingDay 
     */
    boolean migratePingDay(MongoURIParamsV2 pingReal);
    
    
}
