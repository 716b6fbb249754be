/*
 * Declares one LACP information migration call that takes MongoURIParamsV2 and returns a boolean
 * success flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

public interface LACPInfoMigrateService {

    /**
     * LACPInfo软件迁移
     * @Title: migrateLACPInfo 迁移
     */
    public boolean migrateLACPInfo(MongoURIParamsV2 dataMoveInDto);
    
}
