/*
 * Declares user account migration as four separate calls covering credentials, identifiers, API
 * keys and login records. All of them take MongoURIParamsV2 and return a boolean.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.webapi.service.migration.impl.MigrateBaseInfo;

/**
 * Only migrateOpenID omits MigrateBaseInfo, which the other three require, and none of the four
 * declares a checked exception.
 */
public interface UserMigrateService {

    /**
     * user登录账户密码迁移
     * @Title: migrateUser 
     */
    public boolean migrateUser(MongoURIParamsV2 mongoMigrationParam, MigrateBaseInfo migrateBaseInfo);
    
    /**
     * 获取openID
     * @Title: migrateOpenID 
     */
    public boolean migrateOpenID(MongoURIParamsV2 mongoMigrationParam);
    
    /**
     * restapikey迁移
     * @Title: migrateRestAPIKey 
     */
    public boolean migrateRestAPIKey(MongoURIParamsV2 mongoMigrationParam, MigrateBaseInfo migrateBaseInfo);
    
    /**
     * user登录信息迁移
     * @Title: migrateUserLoginInfo 
     */
    public boolean migrateUserLoginInfo(MongoURIParamsV2 mongoMigrationParam, MigrateBaseInfo migrateBaseInfo);
    
}
