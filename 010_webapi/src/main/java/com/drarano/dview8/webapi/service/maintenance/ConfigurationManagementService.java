package com.drarano.dview8.webapi.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.maintenance.ConfigTaskInDto;

/**
 * Creates configuration backup and restore tasks. Both return only a status and may throw.
 */
public interface ConfigurationManagementService {

    /**
     * 创建配置备份任务
     *
     * @param configTask
     * @return
     * @throws Exception
     */
    Result<Void> addConfigBackup(ConfigTaskInDto configTask) throws Exception;

    /**
     * 创建配置恢复任务
     *
     * @param configTask
     * @return
     * @throws Exception
     */
    Result<Void> addConfigRestore(ConfigTaskInDto configTask) throws Exception;
}
