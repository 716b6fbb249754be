/*
 * Declares one notification configuration migration call that takes MongoURIParamsV2 and returns a
 * boolean success flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

public interface NotificationMigrateService {

    /**
     * 轮询迁移notificationinfoconfig里面数据，将数据拷贝到dv8mgtdb.notificationinfoconfig表
     * @Title: migrateNotification 
     */
    public boolean migrateNotification(MongoURIParamsV2 mongoMigrationParam);
    
}
