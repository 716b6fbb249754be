/*
 * Declares mail server configuration migration, which needs MongoURIParamsV2 connection parameters
 * plus a MigrateBaseInfo object.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.webapi.service.migration.impl.MigrateBaseInfo;

/**
 * The boolean result is the only success signal, and no checked exception is declared.
 */
public interface MailServerMigrateService {

    /**
     *  config mailserver的迁移
     * @Title: migrateMailServer
     * @return 是否迁移成功
     */
    public boolean migrateMailServer(MongoURIParamsV2 dataMoveInDto, MigrateBaseInfo migrateBaseInfo);
    
}
