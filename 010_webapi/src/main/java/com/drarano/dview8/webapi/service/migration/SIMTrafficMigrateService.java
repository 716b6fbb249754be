/*
 * Declares SIM traffic migration in four time granularities. Each is a separate call that takes
 * MongoURIParamsV2 and returns a boolean success flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Only the two-hour method declares throws Exception, so callers must handle a checked failure for
 * that call.
 */
public interface SIMTrafficMigrateService {
    
    /**
     * SIM相关的数据迁移（实时）
     * @Title: migrateSIMTrafficReal 
     */
    boolean migrateSIMTrafficReal(MongoURIParamsV2 sim_traffic_totalDTO);
    
    /**
     * SIM相关的数据迁移（半小时数据）
     * @Title: migrateSIMTrafficHalfHour 
     */
    boolean migrateSIMTrafficHalfHour(MongoURIParamsV2 sim_traffic_totalDTO);
    
    /**
     * SIM相关的数据迁移（两小时数据）
     * @Title: migrateSIMTrafficTwoHour 
     */
    boolean migrateSIMTrafficTwoHour(MongoURIParamsV2 sim_traffic_totalDTO) throws Exception;
    
    /**
     * SIM相关的数据迁移（一天数据）
     * @Title: migrateSIMTrafficDay 
     */
    boolean migrateSIMTrafficDay(MongoURIParamsV2 sim_traffic_totalDTO);
    
    
}
