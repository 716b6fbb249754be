/*
 * Declares port error packet migration for half-hour, two-hour and one-day granularities. Each
 * call takes MongoURIParamsV2 and returns a boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * No real-time variant is declared here, unlike the port traffic interface, and no method declares
 * a checked exception.
 */
public interface PortErrorPackageMigrateService {
    
    /**
     * 端口错包相关的数据迁移（半小时数据）
     * @Title: migratePortErrorPackageHalfHour 
     */
    boolean migratePortErrorPackageHalfHour(MongoURIParamsV2 port_error_packets_totalDTO);
    
    /**
     * 端口错包相关的数据迁移（两小时数据）
     * @Title: migratePortErrorPackageTwoHour 
     */
    boolean migratePortErrorPackageTwoHour(MongoURIParamsV2 port_error_packets_totalDTO);
    
    /**
     * 端口错包相关的数据迁移（一天数据）
     * @Title: migratePortErrorPackageDay 
     */
    boolean migratePortErrorPackageDay(MongoURIParamsV2 port_error_packets_totalDTO);
    
    
}
