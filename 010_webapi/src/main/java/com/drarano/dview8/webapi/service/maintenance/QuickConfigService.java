/*
 * Service contract for quick configuration tasks: one call creates a task from a QuickConfigInDTO
 * and one updates it, each reporting through a Result.
 */
package com.drarano.dview8.webapi.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.maintenance.QuickConfigInDTO;

public interface QuickConfigService {

    /**
     * 创建快速配置任务
     *
     * @param advanceConfigInDTO
     * @return
     * @throws Exception
     */
    Result<Void> createQuickConfigTask(QuickConfigInDTO advanceConfigInDTO) throws Exception;

    /**
     * 修改快速配置任务
     *
     * @param input
     * @return
     */
    Result<Void> updateQuickConfig(QuickConfigInDTO input) throws Exception;
}
