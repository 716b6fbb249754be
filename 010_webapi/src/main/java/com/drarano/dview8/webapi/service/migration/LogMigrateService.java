package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

/**
 * Log日志的迁移
 */
public interface LogMigrateService {

    /**
     * close Log软件迁移
     * @Title: migrateLog 迁移
     * @param dataMoveInDto 数据库连接DTO
     * @return 是否迁移成功
     */
    public boolean migrateLog(MongoURIParamsV2 dataMoveInDto);
    
}
