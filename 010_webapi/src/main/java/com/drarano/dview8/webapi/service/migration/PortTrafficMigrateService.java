/*
 * Declares port traffic migration in four time granularities. Each is a separate call that takes
 * MongoURIParamsV2 and returns a boolean success flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Only migratePortTrafficTwoHour declares throws Exception, so that call alone needs checked
 * exception handling.
 */
public interface PortTrafficMigrateService {
    
    /**
     * 端口流量相关的数据迁移（实时数据）
     * @Title: migratePortTrafficReal 
     */
    boolean migratePortTrafficReal(MongoURIParamsV2 port_traffic_totalDTO);
    
    /**
     * 端口流量相关的数据迁移（半小时数据）
     * @Title: migratePortTrafficHalfHour 
     */
    boolean migratePortTrafficHalfHour(MongoURIParamsV2 port_traffic_totalDTO);
    
    /**
     * 端口流量相关的数据迁移（两小时数据）
     * @Title: migratePortTrafficTwoHour 
     */
    boolean migratePortTrafficTwoHour(MongoURIParamsV2 port_traffic_totalDTO) throws Exception;
    
    /**
     * 端口流量相关的数据迁移（一天数据）
     * @Title: migratePortTrafficDay 
     */
    boolean migratePortTrafficDay(MongoURIParamsV2 port_traffic_totalDTO);
    
    
}
