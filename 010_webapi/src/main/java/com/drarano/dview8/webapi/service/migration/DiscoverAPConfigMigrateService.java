/*
 * Declares migration of automatic AP discovery settings as two separate calls, one for IP
 * addresses and one for VLANs, each returning a boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Both methods take the same MongoURIParamsV2 argument and declare no checked exceptions.
 */
public interface DiscoverAPConfigMigrateService {
    
    /**
     *  迁移自动发现ap IP地址
     * @Title: migrateAPDiscoverIp
     */
    public boolean migrateAPDiscoverIp(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     *  迁移自动发现ap VLAN
     * @Title: migrateAPDiscoverVlan 
     */
    public boolean migrateAPDiscoverVlan(MongoURIParamsV2 mongoMigrationParam);
    
}
