/*
 * Declares one report configuration migration call that takes MongoURIParamsV2 and returns a
 * boolean success flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

public interface ReportMigrateService {

    /**
     *  迁移key_report_configuration表中数据到reports库中的user_report表
     * @Title: migrateReport 
     */
    public boolean migrateReport(MongoURIParamsV2 mongoMigrationParam);
    
}
